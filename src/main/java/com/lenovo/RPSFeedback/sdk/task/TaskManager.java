/*
 * Turns caller requests into configured HTTP tasks and queues them on the TaskHandler pools. The
 * constructor creates the config managers, the handler and the environments as static fields.
 * init(Context) must follow before any dispatch, because tasks read these shared objects through
 * the static getters while they build and send requests. dispatch picks a builder by task type: a
 * send fills a CommitMessageTask and returns its message ID, while a query or vote fills a
 * QueryMessageTask or VoteTask and returns null, with results coming back only through listeners.
 */
package com.lenovo.RPSFeedback.sdk.task;

import android.content.Context;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnSendMessageListener;
import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;
import com.lenovo.RPSFeedback.sdk.config.server.ServerConfigManager;
import com.lenovo.RPSFeedback.sdk.model.local.FetchFilter;
import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.model.server.HardEnvironment;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.MsgInfo;
import com.lenovo.RPSFeedback.sdk.model.server.QueryParam;
import com.lenovo.RPSFeedback.sdk.model.server.ServerFetchFilter;
import com.lenovo.RPSFeedback.sdk.model.server.SoftEnvironment;
import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.PlusUtil;
import com.lenovo.RPSFeedback.sdk.util.StringUtil;

import java.io.File;
import java.util.List;

public class TaskManager {
	private static TaskHandler taskHandler;
	private static LocalConfigManager localCfgMgr;
	private static ServerConfigManager serverConfig;
	private static OnSendMessageListener sendMessageListener;
	private static HardEnvironment hardEnvironment;
	private static SoftEnvironment softEnvironment;

	/**
	 * The fields are static, so each new instance replaces the shared objects seen by all tasks
	 * and by other instances, and those new objects need init again.
	 */
	public TaskManager() {
		localCfgMgr = new LocalConfigManager();
		serverConfig = new ServerConfigManager();
		taskHandler = new TaskHandler();
		hardEnvironment = new HardEnvironment();
		softEnvironment = new SoftEnvironment();
	}

	/**
	 * Order matters: the environments are initialized from localCfgMgr, so localCfgMgr has to be
	 * initialized first.
	 */
	public void init(Context ctx) {
		localCfgMgr.initialize(ctx);
		serverConfig.initialize(ctx);
		getHardEnvironment().init(localCfgMgr);
		getSoftEnvironment().init(localCfgMgr);
	}



	private void addConfigTask() {
		if (PlusUtil.NetworkStatus.isOnline()) {
			if (!getServerConfig().isUpdating()) {
				if (getServerConfig().checkUpdateTimestamp()) {
					ConfigurationUpdateTask config = new ConfigurationUpdateTask();
					taskHandler.addTask(Constants.Task.TaskType.TASK_TYPE_CONFIG, config);
				}
			}
		}
	}

	/**
	 * Builds and queues an upload task, then returns the message ID held in the task's MsgInfo
	 * before the upload has run.
	 */
	private String commitMessageTask(DispatchSendMessageModel sendMessageModel) {
		CommitMessageTask upload = new CommitMessageTask();
		upload.init();

		Header.Mode mode = sendMessageModel.getMode();

		MsgInfo msgInfo = upload.getUploadParamJson().getMsgInfo();

		//deal with mode
		if (mode.equals(Header.Mode.NEW)) {
			// A new message starts its own topic, so its topic ID is its own message ID.
			msgInfo.setTopicID(msgInfo.getMessageID());
		} else if (mode.equals(Header.Mode.REPLY)) {
			// A reply records the ID of the message it answers.
			msgInfo.setReplyToID(sendMessageModel.getMessageID());
		} else if(mode.equals(Header.Mode.ATTACH)){
			// An attachment upload reuses the ID of the existing message, so the files join that
			// message instead of creating a new one.
			msgInfo.setMessageID(sendMessageModel.getMessageID());
		}

		UserInfo userinfo = upload.getUploadParamJson().getUserInfo();
		// Without stored user info, a device-based identity is created, with "DEVICE_" plus the
		// device ID type as its login type, and saved to local config.
		if (userinfo == null ) {
			userinfo = new UserInfo();
			userinfo.setLoginID(getLocalCfgMgr().getDeviceId());
			userinfo.setLoginIDType("DEVICE_"
					+ getLocalCfgMgr().getDeviceIdType());
			getLocalCfgMgr().setUserInfo(userinfo);
			upload.getUploadParamJson().setUserInfo(userinfo);
		}

		StringBuilder sbLocalFileName = new StringBuilder();
		StringBuilder sbDataType = new StringBuilder();
		List<FileAttachment> fileAttachments = sendMessageModel
				.getFileAttachments();
		// Builds two parallel comma-separated lists, with one attachment type and one bare file
		// name (no directory) per attachment, each followed by a comma.
		if (fileAttachments != null && fileAttachments.size() > 0) {
			upload.setAttachment(fileAttachments);

			int len = fileAttachments.size();

			for (int i = 0; i < len; i++) {
				sbDataType.append(fileAttachments.get(i).getType());
				sbDataType.append(",");

				File file = new File(fileAttachments.get(i).getFilePath());
				sbLocalFileName.append(StringUtil.replaceInvalidFileName(file
						.getName()));
				sbLocalFileName.append(",");
			}
		}

		String dataType = null;
		String localFileName = null;
		// Example with attachments of types A and B named x.jpg and y.log: a NEW or REPLY send
		// ends with the message entry, giving "A,B,MSG" and "x.jpg,y.log,null". An ATTACH send
		// only trims the trailing comma, giving "A,B" and "x.jpg,y.log". A non-ATTACH send without
		// attachments gets "MSG" and "null".
		if (mode != Header.Mode.ATTACH) {
			sbDataType.append(Constants.MsgConstants.DataType.MSG.name());
			sbLocalFileName.append("null");
			dataType = sbDataType.toString();
			localFileName = sbLocalFileName.toString();
		} else {
			dataType = sbDataType.toString().substring(0,
					sbDataType.length() - 1);
			localFileName = sbLocalFileName.toString().substring(0,
					sbLocalFileName.length() - 1);
		}

		msgInfo.setDataType(dataType);
		msgInfo.setLocalFileName(localFileName);

		Header header = upload.getHeaderJson();
		header.setMode(mode);
		// A send always carries one message, while a query sets the count to 0.
		header.setCount(1);

		// An attachment upload carries no body, label or title of its own.
		if (!mode.equals(Header.Mode.ATTACH)) {
			upload.setMsgBody(sendMessageModel.getBody());
			upload.setMsgLabel(sendMessageModel.getLabel());
			upload.setMsgTitle(sendMessageModel.getTitle());
		}

		taskHandler.addTask(Constants.Task.TaskType.TASK_TYPE_MSG_SEND, upload);

		return msgInfo.getMessageID();
	}

	/**
	 * Casts task to the model that matches taskType, so a mismatched pair throws
	 * ClassCastException; the config type and unknown types do nothing and return null.
	 */
	public String dispatch(Constants.Task.TaskType taskType, final Object task) {
		String messageID = null;
		switch (taskType) {
		case TASK_TYPE_MSG_SEND:
			messageID = commitMessageTask((DispatchSendMessageModel) task);
			break;
		case TASK_TYPE_MSG_QUERY:
			queryMessageTask((DispatchQueryMessageModel) task);
			break;
		case TASK_TYPE_MSG_VOTE:
			voteTask((DispatchVoteModel) task);
			break;
		default:
			break;
		}
		return messageID;
	}

	private void voteTask(DispatchVoteModel vote) {
		VoteTask voteTask = new VoteTask();
		voteTask.setMessageID(vote.getMessageID());
		voteTask.setVoteListener(vote.getListener());
		taskHandler.addTask(Constants.Task.TaskType.TASK_TYPE_MSG_VOTE, voteTask);
	}

	public static OnSendMessageListener getSendMessageListener() {
		return sendMessageListener;
	}

	/**
	 * Copies the caller's query model into the task's Header and ServerFetchFilter, then queues
	 * the task on the query pool.
	 */
	private void queryMessageTask(DispatchQueryMessageModel dispatchQueryMessageModel) {
		QueryMessageTask query = new QueryMessageTask();
		query.init();
		query.setQueryMessageListener(dispatchQueryMessageModel.getListener());
		Header header = query.getHeaderJson();
		header.setCount(0);
		header.setMode(dispatchQueryMessageModel.getMode());

		QueryParam qp = query.getQueryParamJson();
		ServerFetchFilter serverFilter = qp.getFetchFilter();
		serverFilter.setUser(dispatchQueryMessageModel.getUser());
		serverFilter.setFetchID(dispatchQueryMessageModel.getMessageID());
		serverFilter.setFetchType(dispatchQueryMessageModel.getFetchType());

		// The FetchFilter is optional; without it, only the user, fetch ID and fetch type reach
		// the server.
		FetchFilter filter = dispatchQueryMessageModel.getFilter();
		if (filter != null) {
			serverFilter.setFromMessageID(filter.getFromMessageID());
			serverFilter.setLimit(filter.getLimit());
			serverFilter.setMatchEnvironment(filter.getMatchEnvironment());
			serverFilter.setMatchField(filter.getMatchField());
			serverFilter.setMatchValue(filter.getMatchValue());
			serverFilter.setTimeLimitFar(filter.getTimeLimitFar());
			serverFilter.setTimeLimitNear(filter.getTimeLimitNear());
		}

		qp.setFetchFilter(serverFilter);

		// The user is compared with the string form of USER.OWN. For the caller's own messages the
		// query needs an identity, so a device-based one is created and stored when none exists
		// yet; any other user value sends no user info at all.
		if (dispatchQueryMessageModel.getUser().equals(
				String.valueOf(DispatchQueryMessageModel.USER.OWN))) {
			if (localCfgMgr.getUserInfo() == null) {
				UserInfo userInfo = new UserInfo();
				userInfo.setLoginID(localCfgMgr.getDeviceId());
				userInfo.setLoginIDType("DEVICE_"
						+ localCfgMgr.getDeviceIdType());
				localCfgMgr.setUserInfo(userInfo);
			}
		}

		if (dispatchQueryMessageModel.getUser().equals(String
				.valueOf(DispatchQueryMessageModel.USER.OWN))) {
			qp.setUserInfo(getLocalCfgMgr().getUserInfo());
		} else {
			qp.setUserInfo(null);
		}

		taskHandler.addTask(Constants.Task.TaskType.TASK_TYPE_MSG_QUERY, query);
	}

	/**
	 * Stored in a static field shared by all instances; null is ignored and keeps the previous
	 * listener.
	 */
	public void setOnSendMessageListener(OnSendMessageListener sendMsgListener) {
		if (null != sendMsgListener) {
			sendMessageListener = sendMsgListener;
		}
	}

	public static LocalConfigManager getLocalCfgMgr() {
		return localCfgMgr;
	}

	public static ServerConfigManager getServerConfig() {
		return serverConfig;
	}

	public static HardEnvironment getHardEnvironment() {
		return hardEnvironment;
	}

	public static SoftEnvironment getSoftEnvironment() {
		return softEnvironment;
	}
}
