package com.lenovo.RPSFeedback.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnQueryMessageListener;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnSendMessageListener;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnVoteListener;
import com.lenovo.RPSFeedback.sdk.model.local.FetchFilter;
import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.ServerFetchFilter;
import com.lenovo.RPSFeedback.sdk.task.DispatchQueryMessageModel;
import com.lenovo.RPSFeedback.sdk.task.DispatchSendMessageModel;
import com.lenovo.RPSFeedback.sdk.task.DispatchVoteModel;
import com.lenovo.RPSFeedback.sdk.task.TaskManager;
import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.PlusUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.util.List;

/**
 * <h2>The <i>RPSFeedback</i> API provides techniques for developers to integrate the user-experience system</h2>
 * <p>
 * The central API Class for the SDK.
 * <p>
 * The <i>RPSFeedback</i> API features:
 * <ul>
 * <li>Send a new topic, with or without attachments.</li>
 * <li>Send attachments.</li>
 * <li>Reply a topic, with or without attachments.</li>
 * <li>Query all topics that meet the filters.</li>
 * <li>Query one's own topics that meet the filters.</li>
 * <li>Query replies of the specified topic.</li>
 * </ul>
 */
public final class RPSFeedback {

	private static final String TAG = "RPSFeedback";
	
	/**
	 * This flag indicates if the <i>RPSFeedback</i> for Jar Package is enabled.
	 */
	private static boolean isEnabled = true;
	/**
	 * This flag indicates if the <i>RPSFeedback</i> for Jar Package has been initialized.
	 */
	private static boolean isInitialized = false;
	
	protected static Context context;
	
	private static TaskManager taskMgr = new TaskManager();
	
    private static BroadcastReceiver receiver = null;
	
	/**
	 * This method clear the user infomation in lecal configuration.
	 */
	public static void clearUserInfo() {
		try {
			TaskManager.getLocalCfgMgr().clearUserInfo();
		} catch (Exception e) {
			TLog.e(TAG, "clearUserInfo", e);
		}
	}
	
	/**
	 * This method disables the <i>RPSFeedback</i>.
	 * A developer can temporarily disable the <i>RPSFeedback</i> in case some important UI activities are coming to front.
	 * After the UI work is finished, the <i>RPSFeedback</i> can be enabled by calling the <i>enable</i> method.
	 */
	public static void disable() {
		// Only the flag changes here. None of the methods shown read isEnabled, so queries and
		// sends still dispatch while disabled.
		isEnabled = false;
	}
	
	/**
	 * This method enables the <i>RPSFeedback</i>.
	 * After the UI work is finished, a developer can enable the liberary using this method.
	 */
	public static void enable() {   
		isEnabled = true;    
	}
	
	/**
	 * This method clean up the work for <i>RPSFeedback</i>.
	 * Should be called when the <i>RPSFeedback</i> is not being used anymore.
	 */
	public static void finish() {
		TLog.d(TAG, "finish");
		try {
			// finish() does nothing unless initialize() completed. A receiver registered during a
			// failed initialization therefore stays registered until a later initialize succeeds
			// and finish() runs.
			if(isInitialized) {
                if (receiver != null) {
                    // This must use the same Context the receiver was registered on. Unregistering
                    // clears receiver to null so that a later initialize can register a new one.
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
				isInitialized = false;
			}
		} catch (Exception e) {
			TLog.e(TAG, "finish", e);
		}		
	}
	
	/**
	 * Always returns true, even when setup throws. In that case isInitialized stays false, so the
	 * next public call retries the whole sequence. The synchronized keyword serializes the
	 * retries, but callers check isInitialized before entering without holding the lock.
	 */
	private synchronized static boolean initialize(Context context){
		if(!isInitialized){
			try {
				// This is stored before anything else because setOnNetworkListener registers its
				// receiver on this static context, not on the parameter. The application Context
				// of whichever Context first initializes successfully is kept until finish().
				RPSFeedback.context = context.getApplicationContext();
				
				//update network
				PlusUtil.NetworkStatus.setNetworkStatus(context);
				
				//Init Task Manager
				taskMgr.init(RPSFeedback.context);
				
				setOnNetworkListener();
				
				// This is set last, so a failure in any earlier step leaves the SDK uninitialized
				// and retryable. An exception after registerReceiver still leaves the receiver in
				// place, and the null check in setOnNetworkListener stops it being registered
				// twice.
				isInitialized = true;
				
			} catch (Exception e) {
				TLog.e(TAG, "initialize", e);
			}			
		}
		return true;
	}
	
	/**
	 * This method indicates if the <i>RPSFeedback</i> is enabled.
	 * @return <i>true</i> if the <i>RPSFeedback</i> is enabled.
	 */
	public static boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * This initializes ahead of time. Every public operation also initializes on first use, so
	 * calling this is optional.
	 */
	public static void initForFeedback(Context context){
		if (!isInitialized){
			initialize(context);
		}
	}
	
	/**
	 * Dispatches a topic or reply query to the task manager.
	 */
	private static void queryTopic(Context context,FetchFilter filter, OnQueryMessageListener queryMessageListener, ServerFetchFilter.FetchType fetchType, DispatchQueryMessageModel.USER user, String topicID) {
		try {
			if(!isInitialized){
				initialize(context);
			}
			
			DispatchQueryMessageModel model = new DispatchQueryMessageModel();
			
			// A null filter leaves the model's default filter in place, which the public API
			// documents as "all topics".
			if(filter != null) {
				model.setFilter(filter);
			}
			
			model.setMode(Header.Mode.QUERY);
			model.setFetchType(fetchType);
			model.setListener(queryMessageListener);
			
			// Reply queries are keyed by topicID, and the user scope is never set. Topic queries
			// are keyed by user, and topicID is ignored. This is why queryTopicReply passes a null
			// user.
			if (fetchType.equals(ServerFetchFilter.FetchType.REPLY)){
				model.setMessageID(topicID);
			}
			else{
				model.setUser(user);
			}
			taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_QUERY, model);			
		} catch (Exception e) {
			TLog.e(TAG, "queryTopic", e);
		}
	}
	
	/**
     *
     * This method allows user to get all topics that meet the filters.
     *
     * @param context The Context.
     * @param filter The Filter information. Can be omitted to get all topics.
     * @param queryMessageListener Listener to query a message.
     */
	public static void queryAllTopic(Context context,FetchFilter filter, OnQueryMessageListener queryMessageListener) throws Exception {
		TLog.d(TAG, "query all topic");
		if(context == null) {
			TLog.e(TAG, "query all topic: context is null");
			// Only a null context is reported to the caller as an exception. Failures after
			// validation are logged and swallowed, so the caller gets no error for them.
			throw new Exception (RPSFeedbackException.InvalidParameters); 
		}
		
		try {
			queryTopic(context,filter,queryMessageListener,ServerFetchFilter.FetchType.TOPIC,DispatchQueryMessageModel.USER.ALL,null);
		} catch (Exception e) {
			TLog.e(TAG, "queryAllTopic", e);
		}
	}

    /**
     *
     * This method allows user to get topics that one's own or from one's device.
     *
     * @param context The Context.
     * @param filter The Filter information. Can be omitted to get all topics.
     * @param queryMessageListener Listener to query a message.
     */
	public static void queryMyTopic(Context context,  FetchFilter filter, OnQueryMessageListener queryMessageListener) throws Exception   {
		TLog.d(TAG, "query user own or device topic");
		if(context == null) {
			TLog.e(TAG, "query user own or device topic: context is null");
			throw new Exception (RPSFeedbackException.InvalidParameters); 
		}
		try {
			queryTopic(context,filter,queryMessageListener,ServerFetchFilter.FetchType.TOPIC,DispatchQueryMessageModel.USER.OWN,null);	
		} catch (Exception e) {
			TLog.e(TAG, "queryMyTopic", e);
		}
	}
	
    /**
     *
     * This method allows user to get reply of the specified topic.
     *
     * @param context The Context.
     * @param topicID This is the Message ID.
     * @param filter The Filter information. 
     * @param queryMessageListener Listener to query a message.
     */
	public static void queryTopicReply(Context context, String topicID, FetchFilter filter, OnQueryMessageListener queryMessageListener) throws Exception  {
		TLog.d(TAG, "query reply of the specified topic");
		if(context == null) {
			TLog.e(TAG, "query reply of the specified topic: context is null");
			throw new Exception (RPSFeedbackException.InvalidParameters); 
		}
		
		// TextUtils.isEmpty rejects both null and "", so an empty topic ID fails here instead of
		// reaching the server.
		if(TextUtils.isEmpty(topicID)) {
			TLog.e(TAG, "query reply of the specified topic: topicID is null");
			throw new Exception (RPSFeedbackException.InvalidParameters); 
		}
		try {
			queryTopic(context,filter,queryMessageListener,ServerFetchFilter.FetchType.REPLY,null,topicID);	
		} catch (Exception e) {
			TLog.e(TAG, "queryTopicReply", e);
		}
	}
	
	/**
     *
     * This method allows user to send a message with attachment.
     *
     * @param context The Context.
     * @param messageID This is the Message ID.
     * @param fileAttachments List of file attachments to upload.
     *
     * @throws Exception <br>1. RPSFeedbackException.InvalidParameters <br> 2. RPSFeedbackException.FileNotFound <br> 3. RPSFeedbackException.FileTooLarger
     */
	public static void sendMessage(Context context,String messageID, List<FileAttachment> fileAttachments) throws Exception  {
		TLog.d(TAG, "sendMessage add an attachment");
		if(TextUtils.isEmpty(messageID) || context == null ) {
			TLog.e(TAG, "sendMessage add an attachment: messageID is null");
			throw new Exception (RPSFeedbackException.InvalidParameters); 
		}
		
		// fileAttachments must not be null, because it is iterated without a check and a null list
		// throws NullPointerException before any dispatch. An empty list passes validation.
		// Validation stops at the first bad file, and nothing is dispatched in that case.
		for (FileAttachment file : fileAttachments) {
			if(!file.exists()) {
				TLog.e(TAG, "filePath is null");
				throw new Exception (RPSFeedbackException.FileNotFound);
			} else {
				// The size limit itself is decided by FileAttachment.isLengthLimit(). The 30M in
				// the log text and in the exception docs is not enforced here.
				if(!file.isLengthLimit()) {
					TLog.e(TAG, "the file size is larger than 30M");
					throw new Exception (RPSFeedbackException.FileTooLarger);
				}
			}
		}
		
		try {
			if(!isInitialized){
				initialize(context);
			}
			DispatchSendMessageModel model = new DispatchSendMessageModel();
			// ATTACH mode adds files to an existing message. No title, body or label is set, and
			// the dispatch result is discarded.
			model.setMode(Header.Mode.ATTACH);
			model.setMessageID(messageID);
			model.setFileAttachments(fileAttachments);
			taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_SEND, model);
		} catch (Exception e) {
			TLog.e(TAG, "sendMessage add an attachment", e);
		}
	}

    /**
     *
     * This method allows user to send a message without attachment.
     *
     * @param context The Context.
     * @param title The message Title.
     * @param body Feedback Body
     * @param label The message Label.
     *
     * @return The message ID returned by the dispatch, or an empty string on failure.
     */

    public static String sendMessage( Context context, String title, String body, String label) throws Exception {
		TLog.d(TAG, "sendMessage a new message without attachment");
		// The empty string is the failure value. The caller gets it back when initialization or
		// dispatch throws, because those exceptions are logged and not rethrown.
		String tmpMsgID = "";
		// Parameters verification should be the first thing to do.
		if(TextUtils.isEmpty(body) || context == null ) {
			TLog.e(TAG, "sendMessage a new message: body is null");
			throw new Exception (RPSFeedbackException.InvalidParameters); 
		}		
		
		try {
			if(!isInitialized){
				initialize(context);
			}
			DispatchSendMessageModel model = new DispatchSendMessageModel();
			
			model.setBody(body);
			model.setLabel(label);
			model.setTitle(title);
			model.setMode(Header.Mode.NEW);
			
			tmpMsgID = taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_SEND,model);
			
		} catch (Exception e) {
			TLog.e(TAG, "sendMessage a new message without attachment", e);
		}

		return tmpMsgID;
		
	}

    /**
     *
     * This method allows user to send a message with attachment.
     *
     * @param context The Context.
     * @param title The message Title.
     * @param body Feedback Body 
     * @param label The message Label.
     * @param fileAttachments List of file attachments to upload.
     *
     * @return The message ID returned by the dispatch, or an empty string on failure.
     *
     * @throws Exception <br>1. RPSFeedbackException.InvalidParameters <br> 2. RPSFeedbackException.FileNotFound <br> 3. RPSFeedbackException.FileTooLarger
     */

    public static String sendMessage(Context context, String title, String body, String label,List<FileAttachment> fileAttachments) throws Exception {
		TLog.d(TAG, "sendMessage a new message with attachment");
		String tmpMsgID = "";
		// Parameters verification should be the first thing to do.
		if(TextUtils.isEmpty(body) || context == null ) {
			TLog.e(TAG, "sendMessage a new message with attachment: body is null");
			throw new Exception (RPSFeedbackException.InvalidParameters); 
		}
		
		// As with the attachment-only overload, a null list throws and an empty list is accepted.
		// The result then behaves like the overload without attachments, apart from an empty
		// attachment list being set on the model.
		for (FileAttachment file : fileAttachments) {
			if(!file.exists()) {
				TLog.e(TAG, "filePath is null");
				throw new Exception (RPSFeedbackException.FileNotFound);
			} else {
				if(!file.isLengthLimit()) {
					TLog.e(TAG, "the file size is larger than 30M");
					throw new Exception (RPSFeedbackException.FileTooLarger);
				}
			}
		}
		
		try {
			if(!isInitialized){
				initialize(context);
			}
			DispatchSendMessageModel model = new DispatchSendMessageModel();
			
			model.setBody(body);
			model.setLabel(label);
			model.setTitle(title);
			model.setMode(Header.Mode.NEW);	
			//SetAttach
			model.setFileAttachments(fileAttachments);
			
			tmpMsgID = taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_SEND,model);
			
		} catch (Exception e) {
			TLog.e(TAG, "sendMessage a new message without attachment", e);
		}
		
		return tmpMsgID;
		
	}

    /**
     *
     * This method allows user to reply a message without attachment.
     *
     * @param context The Context.
     * @param messageID The message ID to reply to.
     * @param title The message Title.
     * @param body Feedback Body 
     * @param label The message Label.
     *
     * @return The message ID returned by the dispatch, or an empty string on failure.
     */

    public static String sendMessage(Context context, String messageID, String title, String body, String label) throws Exception {
		TLog.d(TAG, "reply message without attachment");
		String tmpMsgID = "";
		// Parameters verification should be the first thing to do.
		if(TextUtils.isEmpty(body) || context == null ) {
			TLog.e(TAG, "reply message without attachment: body is null or context is null");
			throw new Exception (RPSFeedbackException.InvalidParameters); 
		}
		
		try {
			if(!isInitialized){
				initialize(context);
			}

			DispatchSendMessageModel model = new DispatchSendMessageModel();
			model.setBody(body);
			model.setLabel(label);
			model.setTitle(title);
			model.setMode(Header.Mode.REPLY);
			model.setMessageID(messageID);
			
			tmpMsgID = taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_SEND, model);	
		} catch (Exception e) {
			TLog.e(TAG, "reply message without attachment", e);
		}
		
		return tmpMsgID;
		
	}

    /**
     *
     * This method allows user to reply a message with attachment.
     *
     * @param context The Context.
     * @param messageID The message ID to reply to.
     * @param title The message Title.
     * @param body Feedback Body 
     * @param label The message Label.
     * @param fileAttachments List of file attachments to upload.
     *
     * @return The message ID returned by the dispatch, or an empty string on failure.
     *
     * @throws Exception <br>1. RPSFeedbackException.InvalidParameters <br> 2. RPSFeedbackException.FileNotFound <br> 3. RPSFeedbackException.FileTooLarger
     */
	public static String sendMessage(Context context,String messageID, String title, String body,  String label, List<FileAttachment> fileAttachments) throws Exception {
		TLog.d(TAG, "sendMessage: reply with attachment");
		String tmpMsgID = "";
		// Parameters verification should be the first thing to do.
		if(TextUtils.isEmpty(body) || context == null ) {
			TLog.e(TAG, "sendMessage: reply message with attachment: body is null or context is null");
			throw new Exception (RPSFeedbackException.InvalidParameters); 
		}
		
		for (FileAttachment file : fileAttachments) {
			if(!file.exists()) {
				TLog.e(TAG, "filePath is null");
				throw new Exception (RPSFeedbackException.FileNotFound);
			} else {
				if(!file.isLengthLimit()) {
					TLog.e(TAG, "the file size is larger than 30M");
					throw new Exception (RPSFeedbackException.FileTooLarger);
				}
			}
		}
		
		try {
			if(!isInitialized){
				initialize(context);
			}

			DispatchSendMessageModel model = new DispatchSendMessageModel();
			model.setBody(body);
			model.setLabel(label);
			model.setTitle(title);
			model.setMode(Header.Mode.REPLY);
			model.setMessageID(messageID);
			
			model.setFileAttachments(fileAttachments);	
			
			tmpMsgID = taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_SEND, model);	
		} catch (Exception e) {
			TLog.e(TAG, "reply message without attachment", e);
		}
		
		return tmpMsgID;
		
	}

    private static void setOnNetworkListener() {
        //监听网络状况变化，更新网络状态
        TLog.v(TAG, "Setting On Network Listener...");
        IntentFilter mIntenFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // The null check keeps one receiver registered across repeated initialize attempts.
            // Without it, each retry would register another listener for CONNECTIVITY_ACTION.
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        TLog.i(TAG, "network listener onReceive.");
                        // The Context passed to onReceive is the one supplied by the broadcast.
                        // Every connectivity change refreshes the cached network status that was
                        // first set during initialize.
                        PlusUtil.NetworkStatus.setNetworkStatus(context);
                    }
                };

                context.registerReceiver(receiver, mIntenFilter);
                PlusUtil.DeviceIdentify.setOffWifiListener();
            }
        } catch (Exception e) {
            TLog.e(TAG, "setOnNetworkListener", e);
        }
    }
	/**
     *
     * This method sets the callback for send message.
     *
     * @param context The Context.
     * @param listener Listener to send message and add attachment.
     *
     * @return <i>true</i> if successful.
     **/
	public static boolean setOnSendMessageListener(Context context,OnSendMessageListener listener) {
		if(context == null) {
			TLog.e(TAG, "setOnSendMessageListener: context is null");
			return false;
		}
		
		try {
			if(!isInitialized){
				initialize(context);
			}
			// A null listener leaves any previously set listener in place. It does not clear it.
			// The method returns true whenever context is non-null, even if initialization or the
			// set failed.
			if(listener != null){
				taskMgr.setOnSendMessageListener(listener);
			}
		} catch (Exception e) {
			TLog.e(TAG, "setOnSendMessageListener", e);
			
		}
		
		return true;
	}

    /**
     *
     * This method sets the user info.
     *
     * @param userInfo The User info.
     *
     * @return <i>true</i> If successful.
     */
	public static boolean setUserInfo(UserInfo userInfo) {
		// Login ID and its type are both required as non-empty. No initialization is done here, so
		// this relies on TaskManager's local config manager being reachable statically.
		if(userInfo == null || TextUtils.isEmpty(userInfo.getLoginID()) || TextUtils.isEmpty(userInfo.getLoginIDType())) {
			return false;
		}
		boolean isOK = false;
		try {
			// A false result from the config manager and an exception both lead to a return of
			// false.
			isOK = TaskManager.getLocalCfgMgr().setUserInfo(userInfo);
		} catch (Exception e) {
			TLog.e(TAG, "setUserInfo", e);
			isOK = false;
		}
		
		return isOK;
	}
	
	/**
     *
     * This method sets vote command for one's device.
     *
     * @param context The Context.
     * @param messageID The message ID to vote up.
     * @param listener Listener to vote.
     *
     */
	public static void vote(Context context,String messageID,OnVoteListener listener) throws Exception {
		// A null listener is accepted and passed on to the model unchanged.
		if(TextUtils.isEmpty(messageID) || context == null ) {
			TLog.e(TAG, "vote: messageID is null or context is null");
			throw new Exception (RPSFeedbackException.InvalidParameters); 
		}
		try {
			if(!isInitialized){
				initialize(context);
			}
			DispatchVoteModel model = new DispatchVoteModel();
			model.setListener(listener);
			model.setMessageID(messageID);
			taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_VOTE, model);
		} catch (Exception e) {
			TLog.e(TAG, "vote", e);
		}
	}

}
