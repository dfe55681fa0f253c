/*
 * Bridges the IM client to the phone's SMS and MMS stores: outgoing texts and media go out through
 * the per-phone client action, and incoming server events are written into the SMS inbox or MMS
 * store and reported to listeners. Each IM message is tied to its SMS row by storing the IM msgId
 * in the row's service_center column, which is how later status events find the row to update.
 * Media sends take two steps: the upload request's id waits in a pending map until UPLOAD_MEDIA_OK
 * arrives, and then the message with the attachment is sent. Received media is first recorded as
 * an MMS plus a stored media-info row; the download result later fills in the MMS and removes that
 * row. Listener callbacks are posted to the main looper, while some event batches are processed on
 * their own threads.
 */
package com.lenovo.lenovoim.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.imsdk.api.ContactApi;
import com.lenovo.imsdk.gconst.bean.Attachment;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyDownloadMedia;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyQueryImSmsStats;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyQueryOfflineSystemMessages;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyUploadMedia;
import com.lenovo.imsdk.httpclient.message.bean.in.SSystemMessage;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveMessage;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveOfflineMsgs;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSendMessageResult;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveStatus;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSystemMessage;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiverOfflineStatus;
import com.lenovo.imsdk.pushclient.protocol.send.SendMessage;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.ThreadUtil;
import com.lenovo.imsdk.work.ClientActionException;
import com.lenovo.imsdk.work.ServerEvent;
import com.lenovo.imsdk.work.bean.SendFail;
import com.lenovo.lenovoim.model.api.MmsApi;
import com.lenovo.lenovoim.model.bean.IMInfo;
import com.lenovo.lenovoim.model.bean.IMMediaInfo;
import com.lenovo.lenovoim.model.bean.IMStatus;
import com.lenovo.lenovoim.model.bean.RegisterPerson;
import com.lenovo.lenovoim.model.db.MmsSmsDbConst;
import com.lenovo.lenovoim.model.listener.IMListener;
import com.lenovo.ormdb.DbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Network requests go through getClientAction(phone) only after isClientActionStarted(phone) is
 * true. When the client is not started, or its call throws ClientActionException, the request is
 * skipped and the id it would have returned stays null.
 */
public class IMModel extends BaseModel<IMListener> {
	/**
	 * Uploads awaiting UPLOAD_MEDIA_OK, keyed by the id returned from uploadMedia. An entry is
	 * removed when its upload succeeds, and the attachment message is then sent with that same id.
	 */
	private HashMap<String, MediaInfo> mPendingMedias = new HashMap<String, IMModel.MediaInfo>();

	/**
	 * Builds the outgoing record as PENDING and hands it to addIM, which writes the returned msgId
	 * into the existing SMS row at smsUri. If the client is not started or sending fails, msgId
	 * stays null, but the row is still tagged and listeners are still told. smsUri must be
	 * non-null.
	 */
	public IMInfo netSendText(String phone, long to, String senderPhone,
			String message, Uri smsUri) {
		IMInfo smsInfo = new IMInfo();
		smsInfo.account = to;
		smsInfo.phone = senderPhone;
		smsInfo.content = message;
		smsInfo.time = System.currentTimeMillis();
		smsInfo.type = "out";

		smsInfo.status = IMStatus.PENDING;
		try {
			if(isClientActionStarted(phone)){
				smsInfo.msgId = getClientAction(phone).sendText(to, message);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSendText", e);
		}
		smsInfo.smsUri = smsUri.toString();
		addIM(phone, smsInfo);
		return smsInfo;
	}

	/**
	 * Normalizes the number and looks up its registered account. An unregistered number (account
	 * -1) yields null without sending or touching the SMS row. The normalized number becomes the
	 * record's phone.
	 */
	public IMInfo netSendText(String phone, String to, String message,
			Uri smsUri) {
		to = ContactApi.filterNumber(to);
		long toAccount = getRegisterPersonModel().getRegisterPersonAccount(to);
		if (toAccount == -1) {
			return null;
		}
		return netSendText(phone, toAccount, to, message, smsUri);
	}

	/**
	 * Sends one mass request, then creates one record per recipient. to, senderPhones, smsUris and
	 * the returned msgIds are matched by index, so they must have the same length and order; with
	 * two recipients, msgIds.get(1) tags smsUris.get(1). If the request did not go out, every
	 * record keeps a null msgId.
	 */
	public List<IMInfo> netSendMassText(String phone, List<Long> to, List<String> senderPhones, String message, List<Uri> smsUris) {
		List<String> msgIds = null;

		try {
			if(isClientActionStarted(phone)){
				msgIds = getClientAction(phone).sendMassText(to, message);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSendMassText", e);
		}
		
		List<IMInfo> imInfos = new ArrayList<IMInfo>();
		for(int i = 0; i < to.size(); i++){
			IMInfo smsInfo = new IMInfo();
			smsInfo.account = to.get(i);
			smsInfo.phone = senderPhones.get(i);
			smsInfo.content = message;
			smsInfo.time = System.currentTimeMillis();
			smsInfo.type = "out";

			smsInfo.status = IMStatus.PENDING;
			smsInfo.msgId = msgIds != null ? msgIds.get(i) : null;
			smsInfo.smsUri = smsUris.get(i).toString();
			addIM(phone, smsInfo);
			imInfos.add(smsInfo);
		}
		return imInfos;
	}
	
	/**
	 * Unlike the single-recipient overload, an unregistered number is not dropped. Its account -1
	 * is passed on with the normalized number, which keeps the lists aligned with smsUris.
	 */
	public List<IMInfo> netSendMassText(String phone, List<String> to, String message,List<Uri> smsUris) {
		List<String> senderPhones = new ArrayList<String>();
		List<Long> senders = new ArrayList<Long>();
		for(String t : to){
			t = ContactApi.filterNumber(t);
			senderPhones.add(t);
			senders.add(getRegisterPersonModel().getRegisterPersonAccount(t));
		}
		return netSendMassText(phone, senders, senderPhones, message, smsUris);
	}
	
	/**
	 * Resolves the MMS part at uri to a file path. Returns null without uploading when no path is
	 * found or the recipient is unregistered.
	 */
	public String netSendMedia(String phone, String to, String mimeType, Uri uri, String message){
		to = ContactApi.filterNumber(to);
		long toAccount = getRegisterPersonModel().getRegisterPersonAccount(to);
		
		String path = MmsApi.getFileFromMmsUri(getContext(), uri);
		if(TextUtils.isEmpty(path) || toAccount == -1){
			return null;
		}
		File file = new File(path);
		
		return netSendMedia(phone, toAccount, mimeType, file, message);
	}

	/**
	 * Only starts the upload; the message itself is sent from onRecvServerMessage when
	 * UPLOAD_MEDIA_OK carries this pending id. The returned id is null when nothing was uploaded,
	 * and no pending entry is made then.
	 */
	public String netSendMedia(String phone, long account, String mimeType, File file, String message) {
		String pendingId = null;

		try {
			if(isClientActionStarted(phone)){
				pendingId = getClientAction(phone).uploadMedia(mimeType, file);
				
				MediaInfo mediaInfo = new MediaInfo();
				mediaInfo.msgId = pendingId;
				mediaInfo.account = account;
				mediaInfo.file = file;
				mediaInfo.mimeType = mimeType;
				mediaInfo.message = message;
				// The media type code comes from the first matching substring: "image/png" gives
				// 1, "video/mp4" gives 3, and an unmatched type such as "application/pdf" falls
				// back to 1.
				if(mimeType.contains("image")){
					mediaInfo.type = 1;
				} else if(mimeType.contains("audio")){
					mediaInfo.type = 2;
				} else if(mimeType.contains("video")){
					mediaInfo.type = 3;
				} else if(mimeType.contains("text")){
					mediaInfo.type = 4;
				} else {
					mediaInfo.type = 1;
				}
				mPendingMedias.put(pendingId, mediaInfo);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSendMedia", e);
		}

		return pendingId;
	}

	/**
	 * Asks for system messages newer than the timestamp saved in settings. RECEIVE_SYSTEM_MESSAGE
	 * and QUERY_OFFLINE_SYSTEM_MESSAGES_OK advance that timestamp, so each query starts from the
	 * latest one seen.
	 */
	public String netQueryOfflineSystemMessages(String phone) {
		String msgId = null;
		try {
			if(isClientActionStarted(phone)){
				msgId = getClientAction(phone).queryOfflineSystemMessages(getSettingModel()
						.getSystemMessageTimestamp(phone));
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netQueryOfflineSystemMessages", e);
		}
		return msgId;
	}

	/**
	 * Reports a status for a message received from sender to. It is used with IMStatus.RECEIVE
	 * after an incoming message is stored.
	 */
	private String netSendMsgStatus(String phone, long to, String msgId, int status) {
		String pendingId = null;
		try {
			if(isClientActionStarted(phone)){
				pendingId = getClientAction(phone).sendMsgStatus(to, msgId, status);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSendMsgStatus", e);
		}
		return pendingId;
	}

	/**
	 * Acknowledges a status received for one of our sent messages. It is called from
	 * updateIMStatus in the RECEIVE case.
	 */
	private String netSendStatusAck(String phone, String msgId, int status) {
		String pendingId = null;

		try {
			if(isClientActionStarted(phone)){
				pendingId = getClientAction(phone).sendStatusAck(msgId, status);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSendStatusAck", e);
		}

		return pendingId;
	}

	private String netSendSystemMessageAck(String phone, String msgId) {
		String pendingId = null;
		try {
			if(isClientActionStarted(phone)){
				pendingId = getClientAction(phone).sendSystemMessageAck(msgId);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSendSystemMessageAck", e);
		}
		return pendingId;
	}

	/**
	 * Batch acknowledgement for offline status updates; msgIds and statuss are matched by index.
	 */
	private List<String> netSendOfflineStatusAck(String phone, List<String> msgIds, List<Integer> statuss) {
		List<String> pendingIds = null;
		try {
			if(isClientActionStarted(phone)){
				pendingIds = getClientAction(phone).sendOfflineStatusAck(msgIds, statuss);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSendOfflineStatusAck", e);
		}
		return pendingIds;
	}

	/**
	 * Batch receipt for offline messages; the three lists are matched by index.
	 */
	private List<String> netSendOfflineStatus(String phone, List<Long> senderIds,
			List<String> msgIds, List<Integer> statuss) {
		List<String> pendingIds = null;
		try {
			if(isClientActionStarted(phone)){
				pendingIds = getClientAction(phone).sendOfflineMsgsAck(senderIds,msgIds, statuss);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSendOfflineStatus", e);
		}
		return pendingIds;
	}

	public String netDownloadMedia(String msgId) {
		IMMediaInfo mediaInfo = queryImMediaInfo(msgId);
		return netDownloadMedia(msgId, mediaInfo);
	}

	public String netDownloadMedia(String msgId, IMMediaInfo mediaInfo) {
		// Without stored media info there is nothing to download, so the MMS message for this
		// msgId is deleted through MmsApi.
		if(mediaInfo == null){
			MmsApi.deleteMessage(getContext(), msgId);
			return null;
		}
		
		// The target is the app's image directory with the attachment md5 as file name. The check
		// below refuses an md5 that would resolve outside that directory. The phone used is the
		// user model's available phone, which need not be the one the message arrived on.
		String imageDir = String.valueOf(getAppDir().getImageDir());
		String path = imageDir + "/" + mediaInfo.md5;
		if (!isInsideDir(imageDir, path)) {
			return null;
		}
		
		String phone = ModelFactory.getUserModel(getContext()).getAvailablePhone();
		
		return netDownloadMedia(phone, mediaInfo.msgId, mediaInfo.url, path, mediaInfo.md5);
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first. The separator is appended so
	 * a sibling such as "/data/img2/x" is not taken as inside "/data/img". The length test rejects
	 * a path equal to the directory itself, as an empty md5 would give. Any IOException answers
	 * false.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Hands the download to the client; the result arrives later as DOWNLOAD_MEDIA_OK or
	 * DOWNLOAD_MEDIA_FAIL.
	 */
	private String netDownloadMedia(String phone, String msgId, String url, String path, String md5) {
		String pendingId = null;
		try {
			if(isClientActionStarted(phone)){
				pendingId = getClientAction(phone).downloadMedia(msgId, url, path, md5);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netDownloadMedia", e);
		}
		return pendingId;
	}
	
	/**
	 * Requests IM/SMS statistics; the reply's histo value is stored as the free SMS count under
	 * QUERY_IM_SMS_STATS_OK.
	 */
	public String queryImSmsStats(String phone){
		String msgId = null;
		try {
			if(isClientActionStarted(phone)){
				msgId = getClientAction(phone).queryImSmsStats();
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "queryImSmsStats", e);
		}
		return msgId;
	}
	
	/**
	 * Returns true for the events onRecvServerMessage deals with. DOWNLOAD_MEDIA_FAIL,
	 * QUERY_OFFLINE_SYSTEM_MESSAGES_FAIL and QUERY_IM_SMS_STATS_FAIL are among them but reach only
	 * its default branch.
	 */
	@Override
	public boolean interestServerMessage(ServerEvent event){
		return event == ServerEvent.RECEIVE_SEND_MESSAGE_RESULT
				|| event == ServerEvent.SEND_MESSAGE_FAIL
				|| event == ServerEvent.RECEIVE_MESSAGE
				|| event == ServerEvent.RECEIVE_STATUS
				|| event == ServerEvent.RECEIVE_OFFLINE_MSGS
				|| event == ServerEvent.RECEIVE_OFFLINE_STATUS
				|| event == ServerEvent.UPLOAD_MEDIA_OK
				|| event == ServerEvent.UPLOAD_MEDIA_FAIL
				|| event == ServerEvent.DOWNLOAD_MEDIA_OK
				|| event == ServerEvent.DOWNLOAD_MEDIA_FAIL
				|| event == ServerEvent.RECEIVE_SYSTEM_MESSAGE
				|| event == ServerEvent.QUERY_OFFLINE_SYSTEM_MESSAGES_OK
				|| event == ServerEvent.QUERY_OFFLINE_SYSTEM_MESSAGES_FAIL
				|| event == ServerEvent.QUERY_IM_SMS_STATS_OK
				|| event == ServerEvent.QUERY_IM_SMS_STATS_FAIL;
	}
	
	/**
	 * Dispatches by event and casts data to that event's reply type. Offline message, offline
	 * status and offline system message batches run on new threads. addIM, being synchronized,
	 * serializes their inserts with those from other callers.
	 */
	@Override
	public void onRecvServerMessage(final String phone, ServerEvent event, Object data){
		switch (event) {
		case RECEIVE_MESSAGE:
			ReceiveMessage push = (ReceiveMessage) data;
			// Type 0 is plain text and goes to the SMS inbox. Any other type carries an attachment
			// string and is recorded as MMS media. In both cases the sender gets a RECEIVE status.
			if (push.type == 0) {
				IMInfo smsInfo = new IMInfo();
				smsInfo.account = push.senderId;
				smsInfo.phone = push.senderPhoneStr;
				smsInfo.content = push.message;
				smsInfo.msgId = push.msgId;
				smsInfo.time = push.timestamp;
				smsInfo.type = "in";
				smsInfo.chatType = push.chatType;
				addIM(phone, smsInfo);
				netSendMsgStatus(phone, push.senderId, push.msgId, IMStatus.RECEIVE);
			} else {
				addImMedia(phone, push.msgId, push.senderId, push.senderPhoneStr, push.message, push.attachment);
				netSendMsgStatus(phone, push.senderId, push.msgId, IMStatus.RECEIVE);
			}

			// to do 同时更新联系人（这样需要一个单一的数据管理供各使用者分别注册）？
			RegisterPerson rp = new RegisterPerson();
			// Records the sender's account and phone so that later lookups by account, as in addIM
			// when phone is null, can resolve them.
			rp.account = push.senderId;
			rp.phone = push.senderPhoneStr;
			getRegisterPersonModel().addRegisterPerson(rp);
			break;
		case RECEIVE_SEND_MESSAGE_RESULT:
			ReceiveSendMessageResult result = (ReceiveSendMessageResult) data;
			// Results 0, 200 and 1008 count as sent. The code is passed on as pushContent because
			// updateIMStatus treats 1008 differently when offline messaging is enabled. Any other
			// code marks the message failed.
			if (result.result == 0 || result.result == 200
					|| result.result == 1008) {
				updateIMStatus(phone, result.msgId, IMStatus.SENT, result.result);
			} else {
				updateIMStatus(phone, result.msgId, IMStatus.FAIL, result.result);
			}
			break;
		case SEND_MESSAGE_FAIL:
			SendFail ack = (SendFail) data;
			// The failed send carries the original SendMessage, whose msgId identifies the SMS
			// row.
			SendMessage msg = (SendMessage) ack.sendData;
			updateIMStatus(phone, msg.msgId, IMStatus.FAIL, 0);
			break;
		case RECEIVE_STATUS:
			ReceiveStatus receiveStatus = (ReceiveStatus) data;
			if (receiveStatus != null) {
				updateIMStatus(phone, receiveStatus.msgId, receiveStatus.status, 0);
			}
			break;
		case RECEIVE_OFFLINE_MSGS:
			new Thread(new Runnable() {
				@Override
				public void run() {
					ReceiveOfflineMsgs receiveOfflineMsgs = (ReceiveOfflineMsgs) data;
					List<Integer> statuss = new ArrayList<Integer>();
					// The batch lists (msgIds, types, senderIds, senderPhoneStrs, messages,
					// timestamps, attachments) are read at the same index, so each must be at
					// least as long as msgIds. One RECEIVE entry is added per message, so statuss
					// lines up with msgIds for the batch receipt.
					for (int i = 0; i < receiveOfflineMsgs.msgIds.size(); i++) {
						if(receiveOfflineMsgs.types.get(i) == 0){
							IMInfo smsInfo = new IMInfo();
							smsInfo.account = receiveOfflineMsgs.senderIds.get(i);
							smsInfo.phone = receiveOfflineMsgs.senderPhoneStrs
									.get(i);
							smsInfo.content = receiveOfflineMsgs.messages.get(i);
							smsInfo.msgId = receiveOfflineMsgs.msgIds.get(i);
							smsInfo.time = receiveOfflineMsgs.timestamps.get(i);
							smsInfo.type = "in";
							addIM(phone, smsInfo);
						}else{
							addImMedia(phone, receiveOfflineMsgs.msgIds.get(i), 
									receiveOfflineMsgs.senderIds.get(i), 
									receiveOfflineMsgs.senderPhoneStrs.get(i), 
									receiveOfflineMsgs.messages.get(i),
									receiveOfflineMsgs.attachments.get(i));
						}
						statuss.add(IMStatus.RECEIVE);
					}
					// to do 同时更新联系人（这样需要一个单一的数据管理供各使用者分别注册）？

					netSendOfflineStatus(phone,
							receiveOfflineMsgs.senderIds,
							receiveOfflineMsgs.msgIds,
							statuss);
				}
			}).start();
			break;
		case RECEIVE_OFFLINE_STATUS:
			new Thread(new Runnable() {
				@Override
				public void run() {
					ReceiverOfflineStatus receiverOfflineStatus = (ReceiverOfflineStatus) data;
					// Each id goes through updateIMStatus with RECEIVE, which also sends a single
					// acknowledgement and increments the free SMS count per message before the
					// batch acknowledgement below.
					for (int i = 0; i < receiverOfflineStatus.msgIds.size(); i++) {
						updateIMStatus(phone, receiverOfflineStatus.msgIds.get(i),
								IMStatus.RECEIVE, 0);
					}

					netSendOfflineStatusAck(phone, receiverOfflineStatus.msgIds,
							receiverOfflineStatus.statuses);
				}
			}).start();
			break;
		case UPLOAD_MEDIA_OK:
			ReplyUploadMedia replyUploadMedia = (ReplyUploadMedia) data;
			// The entry is removed before sending, so a repeated UPLOAD_MEDIA_OK for the same id
			// finds null and sends nothing.
			MediaInfo mediaInfo = mPendingMedias.remove(replyUploadMedia.msgId);
			if (mediaInfo != null) {
				// 上传完成后在后台线程发送带附件的消息
				ThreadUtil.run(new Runnable() {

					@Override
					public void run() {
						// The attachment pairs the local file path with the server URL and expiry
						// from the upload reply. The message is sent with the upload's id as
						// msgId, and later status events carry that id.
						Attachment attachment = new Attachment(mediaInfo.file.getAbsolutePath(),
								replyUploadMedia.data.url, mediaInfo.type, mediaInfo.mimeType,
								replyUploadMedia.data.expireTime);
						if(isClientActionStarted(phone)){
							try {
								getClientAction(phone).sendMessage(
										mediaInfo.msgId, mediaInfo.account,
										mediaInfo.message, mediaInfo.type,
										attachment);
							} catch (ClientActionException e) {
								LogUtil.error(IMModel.class, "sendMessage", e);
							}
						}
					}
				});
			}
			break;
		case UPLOAD_MEDIA_FAIL:
			MmsApi.updatePendingMessageFail(getContext());
			break;
		case DOWNLOAD_MEDIA_OK:
			ReplyDownloadMedia replyDownloadMedia = (ReplyDownloadMedia) data;
			IMMediaInfo imMediaInfo = queryImMediaInfo(replyDownloadMedia.msgId);
			if(imMediaInfo != null){
				Uri mmsUri = null;
				// A stored mmsUri means addImMedia already created the MMS, so it is updated in
				// place. Without one, a new MMS is saved on the SIM of this phone.
				if(imMediaInfo.mmsUri != null){
					mmsUri = Uri.parse(imMediaInfo.mmsUri);
				}
				if(mmsUri == null){
					mmsUri = MmsApi.saveMediaToMms(getContext(), imMediaInfo.msgId,
							imMediaInfo.senderPhone, imMediaInfo.type, replyDownloadMedia.filePath,
							null, getSimIdGemini(phone));
				} else {
					mmsUri = MmsApi.updateMediaToMms(getContext(), replyDownloadMedia.msgId, 
							imMediaInfo.senderPhone, imMediaInfo.type, replyDownloadMedia.filePath, 
							null, mmsUri);
				}
				
				// Only after the MMS write succeeded are the downloaded file and the media-info
				// row removed. Otherwise both stay, and queryImMediaInfo can still find the row by
				// msgId.
				if (mmsUri != null) {
					File file = new File(replyDownloadMedia.filePath);
					file.delete();
					deleteImMediaInfo(replyDownloadMedia.msgId);
				}
			}
			break;
		case RECEIVE_SYSTEM_MESSAGE:
			ReceiveSystemMessage systemMessage = (ReceiveSystemMessage) data;
			// to do 待整改为
			// 不需要构造IMInfo类型，直接传递两个sms字段，即body和address，省去一步拼装动作
			if (systemMessage != null) {
				IMInfo smsInfo = new IMInfo();
				smsInfo.account = systemMessage.senderId;
				smsInfo.phone = systemMessage.senderPhoneStr;
				smsInfo.content = systemMessage.message;
				smsInfo.msgId = systemMessage.msgId;
				smsInfo.time = systemMessage.timestamp;
				smsInfo.type = "in";
				addIM(phone, smsInfo);

				// msgTime is saved before acknowledging, which moves the offline-query starting
				// point past this message.
				getSettingModel().saveSystemMessageTimestamp(phone,
						systemMessage.msgTime);
				netSendSystemMessageAck(phone, systemMessage.msgId);
			}

			break;
		case QUERY_OFFLINE_SYSTEM_MESSAGES_OK:
			new Thread(new Runnable() {
				@Override
				public void run() {
					ReplyQueryOfflineSystemMessages qSystemMessages = (ReplyQueryOfflineSystemMessages) data;
					if (qSystemMessages != null && qSystemMessages.data != null) {
						// The reply's time is saved before the messages are inserted, so the next
						// offline query starts after this batch.
						getSettingModel().saveSystemMessageTimestamp(phone,
								qSystemMessages.data.time);

						if (qSystemMessages.data.managers != null
								&& qSystemMessages.data.managers.size() > 0) {
							for (SSystemMessage sSystemMessage : qSystemMessages.data.managers) {
								
								IMInfo smsInfo = new IMInfo();
								smsInfo.account = sSystemMessage.senderId;
								smsInfo.phone = sSystemMessage.senderPhone;
								smsInfo.content = sSystemMessage.content;
								smsInfo.time = sSystemMessage.timestamp;
								smsInfo.msgId = sSystemMessage.msgId;
								smsInfo.type = "in";
								addIM(phone, smsInfo);
							}
						}
					}
				}
			}).start();
			break;
		case QUERY_IM_SMS_STATS_OK:
			ReplyQueryImSmsStats replyQueryImSmsStats = (ReplyQueryImSmsStats)data;
			if(replyQueryImSmsStats != null 
			&& replyQueryImSmsStats.data != null 
			&& replyQueryImSmsStats.data.sendStats != null){
				// histo replaces the stored free SMS count; each later RECEIVE status adds one to
				// it.
				int n = replyQueryImSmsStats.data.sendStats.histo;
				getSettingModel().setFreeSmsNum(phone, n);
				LogUtil.stack(getClass(), "查询个人IM免费短信数："+n);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Outgoing records (smsUri set) only get their msgId written into the existing SMS row.
	 * Incoming ones need a phone: a null phone is filled from the registered person for the
	 * account, and an unknown account returns null without notifying. An incoming msgId already in
	 * the inbox is not inserted again, and listeners then get a null uri.
	 */
	public synchronized Uri addIM(String phone, IMInfo im) {
		if (im == null) {
			return null;
		}
		Uri uri = null;
		if (im.smsUri != null) {
			uri = Uri.parse(im.smsUri);
			updateSMSToIM(uri, im.msgId);
		} else {
			if(im.phone == null){
				RegisterPerson rp = getRegisterPersonModel().getRegisterPerson(im.account);
				if(rp == null){
					return null;
				} else {
					im.phone = rp.phone;
				}
			}
			
			if(queryIMFromSmsInbox(im.msgId) == null){
				// 查看是否是消息重复
				if (IdeafriendAdapter.DUALCARD_SUPPORT) {
					// With dual-card support the message is stored against the SIM id of the
					// receiving phone; otherwise 0 is passed.
					int simId = getSimIdGemini(phone);
					uri = IdeafriendMsgAdapter.SmsAp.addMessagetoSmsInbox(getContext()
							.getContentResolver(), im.phone, im.content, null, im.msgId, im.time, false,
							simId);
				} else {
					uri = IdeafriendMsgAdapter.SmsAp.addMessagetoSmsInbox(getContext()
							.getContentResolver(), im.phone, im.content, null, im.msgId, im.time, false, 0);
				}
			}

			if (uri != null) {
				updateSMSToIM(uri, im.msgId);
			}
		}
		
		notifyAddIm(phone, uri, im);
		return uri;
	}
	
	/**
	 * Creates an MMS entry through MmsApi using the auto-download setting. The media info is saved
	 * only when that entry exists, so each saved row has an mmsUri that DOWNLOAD_MEDIA_OK can
	 * update. The download starts at once only if the info was saved and auto-download is on;
	 * otherwise it waits for netDownloadMedia(msgId). Listeners get the MMS uri with a null
	 * IMInfo. Returns the MMS uri string, or null when creation failed.
	 */
	private String addImMedia(String phone, String msgid, long senderId,
			String senderPhone, String message, String attachmentString){
		IMMediaInfo imMediaInfo = new IMMediaInfo();
		Attachment attachment = Attachment.from(attachmentString);
		imMediaInfo.md5 = attachment.md5;
		imMediaInfo.senderId = senderId;
		imMediaInfo.type = attachment.mimeType;
		imMediaInfo.url = attachment.url;
		imMediaInfo.size = attachment.fileSize;
		imMediaInfo.expireTime = attachment.expireTime;
		imMediaInfo.senderPhone = senderPhone;
		imMediaInfo.msgId = msgid;
		
		boolean isAutoDownload = getSettingModel().isAutoDownloadMedia(phone);
		Uri mmsUri = MmsApi.addMideaToMMs(getContext(), 
				imMediaInfo.senderPhone, imMediaInfo.msgId, 
				getSimIdGemini(phone), isAutoDownload, message, 
				imMediaInfo.expireTime,imMediaInfo.size);
		if(mmsUri != null){
			imMediaInfo.mmsUri = mmsUri.toString();
		}
		boolean status = false;
		if(imMediaInfo.mmsUri != null){
			status = saveImMediaInfo(imMediaInfo);
		}
		if (status && isAutoDownload) {
			netDownloadMedia(imMediaInfo.msgId, imMediaInfo);
		}
		notifyAddIm(phone, mmsUri, null);
		return imMediaInfo.mmsUri;
	}

	/**
	 * 返回-1或0时表示数据库出错或者没有找到
	 */
	public int updateIMStatus(String phone, String refId, int status, int pushContent) {
		// First tries the SMS row whose service_center holds refId. A result of -1 (exception) or
		// 0 (no row) sends refId to the MMS branch below. For example, SENT with pushContent 200
		// sets a matching OUTBOX row to SENT; if no row matches, the MMS with that id is marked
		// sent.
		int result = -1;
		if (refId != null) {
			Uri mmsUri = null;
			ContentValues values = new ContentValues();
			switch (status) {
			case IMStatus.SENT:
				// With offline messaging enabled, code 1008 puts the row back to queued and clears
				// service_center. The row is then no longer linked to the msgId and waits as a
				// plain SMS.
				if (pushContent == 1008 && getSettingModel().isOffLineMsg(phone)) {
					values.put("type", MmsSmsDbConst.Type.queued);
					values.put("service_center", "");
					result = updateSMS(MmsSmsDbConst.Type.OUTBOX, refId, values);
				} else {
					values.put("type", MmsSmsDbConst.Type.SENT);
					result = updateSMS(MmsSmsDbConst.Type.OUTBOX, refId, values);
				}
				break;
			case IMStatus.RECEIVE:
				// Only rows already SENT are matched, so a receipt that arrives while the row is
				// still OUTBOX updates no SMS row and falls through to the MMS branch. The
				// acknowledgement and the free SMS increment happen whatever the update returned.
				values.put("type", MmsSmsDbConst.Type.SENT);
				values.put("status", MmsSmsDbConst.Status.COMPLETE);
				result = updateSMS(MmsSmsDbConst.Type.SENT, refId, values);
				netSendStatusAck(phone, refId, IMStatus.RECEIVE);
				updateFreeSmsNum(phone);
				break;
			case IMStatus.FAIL:
				if (getSettingModel().isOffLineMsg(phone)) {
					values.put("type", MmsSmsDbConst.Type.queued);
					values.put("service_center", "");
					result = updateSMS(MmsSmsDbConst.Type.OUTBOX, refId, values);
				} else {
					result = updateSMSFail(refId);
				}
				break;
			case IMStatus.OFFLINE:
				values.put("type", MmsSmsDbConst.Type.queued);
				values.put("service_center", "");
				result = updateSMS(MmsSmsDbConst.Type.OUTBOX, refId, values);
				break;
			default:
				result = updateSMSFail(refId);
				break;
			}
			
			// Here refId is treated as an MMS id. Only the resend paths assign mmsUri, so those
			// are the only cases in which listeners receive a non-null mmsUri.
			if (result == -1 || result == 0) {
				// to do 更新待发送状态
				switch (status) {
				case IMStatus.SENT:
					if (pushContent == 1008 && getSettingModel().isMediaOffLineMsg(phone)){
						mmsUri = MmsApi.updatePendingMessageForResend(getContext(), refId);
					} else {
						MmsApi.updatePendingMessageOk(getContext(), refId);
					}
					break;
				case IMStatus.RECEIVE:
					MmsApi.updateMessageReceive(getContext(), refId);
					break;
				case IMStatus.FAIL:
					if (getSettingModel().isMediaOffLineMsg(phone)) {
						mmsUri = MmsApi.updatePendingMessageForResend(getContext(), refId);
					} else {
						MmsApi.updatePendingMessageFail(getContext());
					}
					break;
				case IMStatus.OFFLINE:
					mmsUri = MmsApi.updatePendingMessageForResend(getContext(), refId);
					break;
				default:
					MmsApi.updatePendingMessageFail(getContext());
					break;
				}
			}
			// Listeners are told for every non-null refId, whether or not any row changed. A null
			// refId returns -1 without notifying.
			notifyUpdateIMStatus(phone, refId, status, mmsUri, pushContent);
		}
		return result;
	}
	
	private void updateFreeSmsNum(String phone) {
		int num = getSettingModel().getFreeSmsNum(phone);
		// Read, then write back one more: 5 becomes 6.
		getSettingModel().setFreeSmsNum(phone, ++num);
	}
	
	/**
	 * service_center holds the IM msgId, and this link is what updateSMS, updateSMSFail and the
	 * inbox duplicate check match on.
	 */
	private void updateSMSToIM(Uri uri, String msgId){
		if (uri != null) {
			ContentValues values = new ContentValues();
			values.put("service_center", msgId);
			getContext().getContentResolver().update(uri, values, null, null);
		}
	}
	
	/**
	 * 消息重发时，将该IM消息改回待发送的普通短信（清空service_center）
	 * @param uri
	 */
	public void updateIMToSMSForResend(Uri uri) {
		if (uri != null) {
			ContentValues values = new ContentValues();
			// The queued type with an empty service_center turns the row into a plain pending SMS
			// that no msgId matches any more.
			values.put("type", MmsSmsDbConst.Type.queued);
			values.put("service_center", "");
			getContext().getContentResolver().update(uri, values, null, null);
		}
	}

	/**
	 * Reads body and address from the cursor's first row and closes the cursor. Returns null when
	 * the cursor is null or empty.
	 */
	private IMInfo getIMFormSMS(Cursor cursor) {
		IMInfo smsInfo = null;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				smsInfo = new IMInfo();
				smsInfo.content = cursor
						.getString(cursor.getColumnIndex("body"));
				smsInfo.phone = cursor.getString(cursor
						.getColumnIndex("address"));
			}
		} catch (Exception e) {
			LogUtil.error(getClass(), "queryIMFormSMS", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return smsInfo;
	}
	
	/**
	 * A non-null result means an inbox row already carries this msgId in service_center; addIM
	 * uses this to skip duplicates.
	 */
	private IMInfo queryIMFromSmsInbox(String msgId){
		IMInfo smsInfo = null;
		Cursor cursor = null;
		try {
			cursor = getContext().getContentResolver().query(MmsSmsDbConst.SMSURI, 
					new String[] {
							"body", "address" },
							"service_center =? AND type=?",
							new String[] { msgId, String.valueOf(MmsSmsDbConst.Type.INBOX) },
							null);
			if(cursor != null && cursor.moveToFirst()){
				smsInfo = getIMFormSMS(cursor);
			}
		} catch (Exception e) {
			LogUtil.error(getClass(), "queryIMFormSMS", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return smsInfo;
	}

	/**
	 * 将发件箱中对应msgId的短信标记为发送失败，可能更新多行。
	 * 
	 * @param msgId
	 * @return
	 */
	private int updateSMSFail(String msgId) {
		// Returns the number of rows changed, or -1 when the provider update throws.
		int result = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("type", MmsSmsDbConst.Type.FAILED);
			result = getContext()
					.getContentResolver()
					.update(
							MmsSmsDbConst.SMSURI,
							values,
							"service_center=? AND type=?",
							new String[] { msgId,
									String.valueOf(MmsSmsDbConst.Type.OUTBOX) });
		} catch (Exception e) {
			LogUtil.error(getClass(), "updateSMSFail", e);
		}
		return result;
	}

	/**
	 * Changes only rows of messageType whose service_center equals refId. Returns the row count,
	 * or -1 on an exception.
	 */
	private int updateSMS(int messageType, String refId, ContentValues values) {
		int result = -1;
		try {
			result = getContext()
					.getContentResolver()
					.update(MmsSmsDbConst.SMSURI,
							values,
							"service_center=? AND type=?",
							new String[] { refId, String.valueOf(messageType) });
		} catch (Exception e) {
			LogUtil.error(getClass(), "updateSMS", e);
		}
		return result;
	}

	private boolean saveImMediaInfo(IMMediaInfo IMMediaInfo) {
		return getDbManager().insert(IMMediaInfo);
	}

	/**
	 * Returns the row only when exactly one row matches msgId. Zero or several matches give null,
	 * and netDownloadMedia(msgId) then deletes the MMS.
	 */
	private IMMediaInfo queryImMediaInfo(String msgId) {
		DbManager.DbFieldValue[] where = new DbManager.DbFieldValue[1];
		where[0] = new DbManager.DbFieldValue("msgId", msgId);
		List<IMMediaInfo> results = getDbManager()
				.query(IMMediaInfo.class, where, null);
		return (results != null && results.size() == 1) ? results.get(0) : null;
	}

	private void deleteImMediaInfo(String msgId) {
		ContentValues where = new ContentValues(1);
		where.put("msgId", msgId);
		getDbManager().delete(IMMediaInfo.class, where);
	}

	/**
	 * Deletes every stored media-info row.
	 */
	public void deleteImMediaFromDb() {
		getDbManager().delete(IMMediaInfo.class);
	}
	
	/**
	 * Posts to the main looper so listeners run on the UI thread even when called from the batch
	 * threads. The loop reads mListeners when it runs, not when it is posted.
	 */
	public void notifyAddIm(final String phone, final Uri smsUri, final IMInfo imInfo){
		(new Handler(getContext().getMainLooper())).post(new Runnable(){
			@Override
			public void run() {
				for (IMListener listener : mListeners) {
					listener.onAddIM(phone, smsUri, imInfo);
				}
			}
		});
	}
	
	/**
	 * The same main-thread hand-off for status changes; mmsUri is null except after an MMS resend
	 * update.
	 */
	public void notifyUpdateIMStatus(final String phone, final String refId, final int status, 
			final Uri mmsUri, final int pushContent) {
		(new Handler(getContext().getMainLooper())).post(new Runnable(){
			@Override
			public void run() {
				for (IMListener listener : mListeners) {
					listener.onUpdateIMStatus(phone, refId, status, mmsUri, pushContent);
				}
			}
		});
	}
	
	/**
	 * SIM id assigned to this phone, used when inserting into the SMS inbox or the MMS store.
	 */
	private int getSimIdGemini(String phone){
		return ModelFactory.getUserModel(getContext()).getSimIdByPhone(phone);
	}

	private RegisterPersonModel getRegisterPersonModel(){
		return ModelFactory.getRegisterPersonModel(getContext());
	}
	
	private SettingModel getSettingModel(){
		return ModelFactory.getSettingModel(getContext());
	}

	/**
	 * Holds what a pending upload needs to send its attachment message once the upload succeeds;
	 * type is the 1 to 4 code chosen in netSendMedia.
	 */
	private class MediaInfo {
		String msgId;
		long account;
		File file;
		String mimeType;
		int type;
		String message;
	}
}
