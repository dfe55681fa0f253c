/*
 * Runs one phone account's messaging session over two channels: HTTP requests go through
 * HttpManager, and chat, status and ack traffic goes through a ClientMessenger TCP connection that
 * exists only after a login succeeds. startWork must be called before any request. login sends an
 * HTTP request, and a successful reply stores the token and the TCP host and port, opens the
 * connection and replays commands that were queued while not logged in. A failed login schedules a
 * relogin (except for result 1007) and reports each queued command as failed with -201. Every HTTP
 * reply, pushed message and send failure reaches MessageCallback tagged with this account's phone.
 */
package com.lenovo.imsdk.work;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.imsdk.gconst.bean.Attachment;
import com.lenovo.imsdk.httpclient.message.HttpEventEnum;
import com.lenovo.imsdk.httpclient.message.HttpManager;
import com.lenovo.imsdk.httpclient.message.HttpRequestCallback;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyLogin;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.httpclient.message.bean.send.CSyncContacts;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqAddGroupMember;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqAddRosters;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqCreateGroup;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqDelRosters;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqDownloadMedia;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqDownloadRosters;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqDownloadUsers;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqEditUserInfo;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqExitGroup;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGenerateChat;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetSetting;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqLogin;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqQueryGroupMembers;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqQueryGroups;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqQueryImSmsStats;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqQueryManagerAccounts;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqQueryOfflineSystemMessages;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqRecommendFriend;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqSendGroupMessage;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqSwitchSetting;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqSyncContactsAndGetRosters;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqSyncContactsAndGetUsers;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqUPloadPhoneInfo;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqUploadMedia;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqUploadUserIcon;
import com.lenovo.imsdk.httpclient.message.bean.send.RequestConfig;
import com.lenovo.imsdk.httpclient.message.bean.send.TokenField;
import com.lenovo.imsdk.pushclient.message.ClientMessenger;
import com.lenovo.imsdk.pushclient.message.ProtocolParser;
import com.lenovo.imsdk.pushclient.message.PushMessageCallback;
import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.ProtobufDecoder;
import com.lenovo.imsdk.pushclient.protocol.ProtocolConfig;
import com.lenovo.imsdk.pushclient.protocol.ProtocolEnum;
import com.lenovo.imsdk.pushclient.protocol.ProtocolManager;
import com.lenovo.imsdk.pushclient.protocol.SendProtocol;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSendMessageBatchResult;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSendMessageResult;
import com.lenovo.imsdk.pushclient.protocol.send.SendMessage;
import com.lenovo.imsdk.pushclient.protocol.send.SendMessageBatch;
import com.lenovo.imsdk.pushclient.protocol.send.SendOfflineMsgsAck;
import com.lenovo.imsdk.pushclient.protocol.send.SendOfflineStatusAck;
import com.lenovo.imsdk.pushclient.protocol.send.SendStatus;
import com.lenovo.imsdk.pushclient.protocol.send.SendStatusAck;
import com.lenovo.imsdk.pushclient.protocol.send.SendSystemMessageAck;
import com.lenovo.imsdk.sign.SignUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.LoginStateUitl;
import com.lenovo.imsdk.util.LoginStateUitl.LoginState;
import com.lenovo.imsdk.util.StatisticsUtil;
import com.lenovo.imsdk.util.TimerUtil;
import com.lenovo.imsdk.work.bean.SendFail;
import com.lenovo.imsdk.work.bean.Unbind;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the HTTP, push-parsing, retry and relogin callback interfaces so that HttpManager,
 * ClientMessenger, RetrySendMessage and ReLogin all report back into this one object. Only
 * startWork, stopWork and restartWork are synchronized. The request methods and the callbacks read
 * and write the same fields without a lock.
 */
public class ClientActionImpl implements ClientAction, HttpRequestCallback, ProtocolParser, RetrySendMessage.RetrySendMessageListener, ReLogin.ReLoginTimeupListener {

    /**
     * Ends in a space, and getTag appends "-" and the phone, so log lines from several accounts
     * can be told apart.
     */
    private final String TAG = ClientActionImpl.class.getSimpleName() + " ";

    private Context mContext;
    private String mPhone;
    private String mPkg;

    private MessageCallback mMessageCallback;
    private HttpManager mHttpManager;
    private ClientMessenger mTcpManager;
    private RetrySendMessage mRetrySendMessage;
    /**
     * Holds HTTP requests and TCP protos that were issued while not logged in. onLogined replays
     * them in order, and onLoginFail answers each one with a -201 failure. stopWork does not empty
     * this list.
     */
    private CopyOnWriteArrayList<PendingCommand> mPendingCommands = new CopyOnWriteArrayList<PendingCommand>();

    /**
     * Parsed from the "host:port" server string in the login reply and handed to
     * ClientMessenger.startWork. stopWork resets both.
     */
    private String mHost;
    private int mPort;

    private String mToken;
    private String mUserid;
    /**
     * Moves NOT_LOGIN -> LOGINING in login, then LOGINING -> LOGINED in onLogined. It falls back
     * to NOT_LOGIN on a login failure, on stopWork, or on any HTTP reply with result 1001.
     * checkLogin reads it to decide between sending and queueing.
     */
    private LoginStateUitl.LoginState mState;
    private boolean isStarted;
    private ReLogin mReLogin;
    /**
     * Kept so onReLoginTimeup can resend the same login. mLoginMsgId also lets
     * onHttpRequestCallback drop login replies whose msgId does not match the latest login
     * request.
     */
    private String mPass;
    private String mLoginMsgId;

    /**
     * Only wires up collaborators and loads the HTTP server configuration from the context.
     * Nothing runs until startWork is called, and the state starts at NOT_LOGIN.
     */
    public ClientActionImpl(Context context, String phone, MessageCallback messageCallback) {
        mContext = context;
        mPhone = phone;
        mMessageCallback = messageCallback;
        mPkg = mContext.getPackageName();
        com.lenovo.imsdk.httpclient.Config.loadServerUrl(mContext);

        mHttpManager = new HttpManager(this);
        mRetrySendMessage = new RetrySendMessage(this);
        mReLogin = new ReLogin(mContext, this);
        mState = LoginState.NOT_LOGIN;
    }

    @Override
    public synchronized int startWork() throws ClientActionException {
        LogUtil.stack(getTag(), "startWork");
        if (isStarted) {
            throw new ClientActionException("is already started, you need to call stopWork() first");
        }

        isStarted = true;
        mHttpManager.startWork();

        return 0;
    }

    @Override
    public synchronized void stopWork() throws ClientActionException {
        LogUtil.stack(getTag(), "stopWork");
        if (!isStarted) {
            throw new ClientActionException("is already stopped, you need to call startWork() first");
        }
        isStarted = false;
        mState = LoginState.NOT_LOGIN;

        mReLogin.stopReLogin();
        mRetrySendMessage.clearMessage();

        mToken = null;
        mHost = null;
        mPort = 0;

        if (mTcpManager != null) {
            mTcpManager.stopWork();
            mTcpManager = null;
        }

        mHttpManager.stopWork();
    }

    @Override
    public synchronized void restartWork() {
        LogUtil.stack(getTag(), "restartWork");
        try {
            stopWork();
        } catch (ClientActionException e) {
            LogUtil.error(getTag(), "restartWork", e);
        }

        try {
            startWork();
        } catch (ClientActionException e) {
            LogUtil.error(getTag(), "restartWork", e);
        }
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * A caller-supplied id is kept as-is so the caller can match the reply later. A null or empty
     * id is replaced by a random UUID string.
     */
    private String generateMsgId(String msgid) {
        return TextUtils.isEmpty(msgid) ? UUID.randomUUID().toString() : msgid;
    }

    private String getTag() {
        return TAG + "-" + mPhone;
    }

    /**
     * The order matters. The state becomes LOGINED before postPendingCommands, so replayed
     * commands pass checkLogin instead of being queued again. The new ClientMessenger is started
     * with the host, port and token just stored by onHttpRequestCallback before the replay, so
     * queued TCP protos find mTcpManager set. Any still-running messenger from an earlier login is
     * stopped first.
     */
    private void onLogined(ReplyLogin replyData) {
        LogUtil.log(getTag(), "onLogined");

        mUserid = replyData.data.user.id;

        mState = LoginState.LOGINED;
        mReLogin.stopReLogin();

        if (replyData != null) {
            mMessageCallback.processReceiveMessage(mPhone, ServerEvent.LOGIN_OK, replyData);
        }

        if (mTcpManager != null && mTcpManager.isStarted()) {
            mTcpManager.stopWork();
        }
        mTcpManager = new ClientMessenger(mContext, mPhone, mUserid, getPushMessageCallback());
        mTcpManager.startWork(mHost, mPort, mToken);

        postPendingCommands();
    }

    /**
     * Result 1007 is the only failure code that does not start the relogin timer. The listener is
     * told about the failure at once, while the queued commands are failed after a TimerUtil delay
     * of 20.
     */
    private void onLoginFail(final BaseReply replyData) {
        LogUtil.log(getTag(), "onLoginFail");
        mState = LoginState.NOT_LOGIN;
        if (replyData.result != 1007) {
            mReLogin.startReLogin();
        }
        mMessageCallback.processReceiveMessage(mPhone, ServerEvent.LOGIN_FAIL, replyData);

        TimerUtil.runDelay(new Runnable() {
            @Override
            public void run() {
                // Cloning and then clearing means commands queued while this loop runs go to the
                // fresh list and are kept for the next login rather than being failed here.
                CopyOnWriteArrayList<PendingCommand> commands = (CopyOnWriteArrayList<PendingCommand>) mPendingCommands.clone();
                mPendingCommands.clear();

                PendingCommand command;
                Iterator<PendingCommand> iterator = commands.iterator();
                while (iterator.hasNext()) {
                    command = iterator.next();
                    try {
                        if (command.isHttp) {
                            BaseReq req = (BaseReq) command.data;
                            // The failure reply is built reflectively from the request class's
                            // @RequestConfig failEvent. This needs that annotation and a
                            // no-argument reply constructor; any exception is logged and the loop
                            // moves on to the next command.
                            RequestConfig config = req.getClass().getAnnotation(RequestConfig.class);
                            Class<? extends BaseReply> replyClass = config.failEvent().getReplyClass();
                            BaseReply reply = replyClass.newInstance();
                            // Each failed HTTP command gets result -201 and its own msgid, so the
                            // caller can match the failure to the id it was given. For example, a
                            // queued getSetting with id "x" produces a reply with result -201 and
                            // msgId "x".
                            reply.result = -201;
                            reply.msgId = req.msgid;
                            mMessageCallback.processReceiveMessage(mPhone, ServerEvent.getEvent(config.failEvent()), reply);
                        } else {
                            processSendTcpFail((BaseProto) command.data, -201, null);
                        }
                    } catch (Exception e) {
                        LogUtil.error(getTag(), "onLoginFail", e);
                    }
                }
            }
        }, 20);
    }

    private void addPendingCommand(boolean isHttp, Object data) {
        mPendingCommands.add(new PendingCommand(isHttp, data));
    }

    /**
     * Replays queued commands in the order they were queued. Each is sent with checkLogin true, so
     * if the state has dropped again the command goes back into the queue.
     */
    private void postPendingCommands() {
        CopyOnWriteArrayList<PendingCommand> commands = (CopyOnWriteArrayList<PendingCommand>) mPendingCommands.clone();
        mPendingCommands.clear();

        PendingCommand command;
        Iterator<PendingCommand> iterator = commands.iterator();
        while (iterator.hasNext()) {
            command = iterator.next();
            try {
                if (command.isHttp) {
                    executeHttpRequest(true, (BaseReq) command.data);
                } else {
                    // TCP protos get pkg and userid stamped again because they were built, and
                    // first stamped, before this login set mUserid.
                    setBaseTcp((BaseProto) command.data);
                    executeTcpRequest(true, (BaseProto) command.data);
                }
            } catch (Exception e) {
                LogUtil.error(getTag(), "postPendingCommands", e);
            }
        }
    }

    /**
     * checkLogin true either sends the request or queues it until login. false sends it as soon as
     * work is started; login and uploadPhoneInfo use this path. ReqDownloadMedia goes to
     * downloadRequest and every other request to request.
     */
    private void executeHttpRequest(boolean checkLogin, BaseReq req) throws ClientActionException {
        //add token
        if (!TextUtils.isEmpty(mToken)) {
            // getFields returns only public fields, inherited ones included. Only the first field
            // carrying @TokenField is looked at because of the break, and it is filled only when
            // null. Reflection errors are ignored, which leaves the field unset.
            Field[] fields = req.getClass().getFields();

            for (Field field : fields) {
                if (field.isAnnotationPresent(TokenField.class)) {
                    try {
                        if (field.get(req) == null) {
                            field.set(req, mToken);
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }

        if (checkLogin) {
            if (checkLogin(true, req)) {
                if (req instanceof ReqDownloadMedia) {
                    mHttpManager.downloadRequest((ReqDownloadMedia) req);
                } else {
                    mHttpManager.request(req);
                }
            }
        } else {
            checkStart();
            if (req instanceof ReqDownloadMedia) {
                mHttpManager.downloadRequest((ReqDownloadMedia) req);
            } else {
                mHttpManager.request(req);
            }
        }
    }

    @Override
    public void onHttpRequestCallback(HttpEventEnum event, BaseReq reqData, BaseReply replyData) {
        LogUtil.stack(getTag(), "onHttpRequestCallback:" + event);

        if (event == HttpEventEnum.LOGIN_OK) {
            ReplyLogin replyLogin = (ReplyLogin) replyData;
            if (mLoginMsgId != null && !mLoginMsgId.equals(replyData.msgId)) {
                LogUtil.error(getTag(), "请求过期");
            } else {
                if (replyLogin.data == null) {
                    onLoginFail(replyData);
                } else {
                    //save token
                    mToken = replyLogin.data.token;

                    try {
                        // For example, "host:5222" gives mHost "host" and mPort 5222. A string
                        // with no colon throws ArrayIndexOutOfBoundsException, and a non-numeric
                        // port throws NumberFormatException; both end in onLoginFail.
                        String[] tcpStrings = replyLogin.data.server.split(":");
                        mHost = tcpStrings[0];
                        mPort = Integer.valueOf(tcpStrings[1]);

                        onLogined(replyLogin);
                    } catch (Exception e) {
                        LogUtil.error(getTag(), "parse tcp host", e);

                        onLoginFail(replyData);
                    }
                }
            }
        } else if (event == HttpEventEnum.LOGIN_FAIL) {
            if (mLoginMsgId != null && !mLoginMsgId.equals(replyData.msgId)) {
                LogUtil.error(getTag(), "请求过期");
            } else {
                onLoginFail(replyData);
            }
        } else {
            if (replyData.result == 1001) {
                mState = LoginState.NOT_LOGIN;
                mReLogin.startReLogin();
            }

            mMessageCallback.processReceiveMessage(mPhone, ServerEvent.getEvent(event), replyData);
        }
    }

    /**
     * Sends the next item chosen by RetrySendMessage. It does nothing when the queue has nothing
     * to send or there is no TCP connection.
     */
    private void executeTcp() throws ClientActionException {
        RetrySendMessage.SendData sendData = mRetrySendMessage.getSendData();
        if (sendData != null && mTcpManager != null) {
            StatisticsUtil.sendTcpLog(sendData.proto);
            mTcpManager.sendMessage(sendData.protoid, sendData.data);
        }
    }

    /**
     * Both branches share the retry-queue logic and differ only in the gate: the login check
     * (which may queue the proto) or the start check alone. When mTcpManager is null the proto is
     * neither sent nor added to mPendingCommands.
     */
    private void executeTcpRequest(boolean checkLogin, BaseProto proto) throws ClientActionException {
        if (checkLogin) {
            if (checkLogin(false, proto) && mTcpManager != null) {

                // 先检查全局队列是否有未发送的，没有就是空，
                if (mRetrySendMessage.addMessage(proto) != null) {
                    // 如果有，就先发全局队列里的，返回这次拿到的，并加入到全局队列里，重试机制里拿一个来发送
                    executeTcp();
                } else {
                    // 如果没有，直接发就可以了
                    RetrySendMessage.SendData sendData = mRetrySendMessage.getSendData(proto);
                    if (sendData != null) {
                        StatisticsUtil.sendTcpLog(sendData.proto);
                        mTcpManager.sendMessage(sendData.protoid, sendData.data);
                    }
                }
            }
        } else {
            checkStart();

            if (mTcpManager != null) {
                if (mRetrySendMessage.addMessage(proto) != null) {
                    executeTcp();
                } else {
                    RetrySendMessage.SendData sendData = mRetrySendMessage.getSendData(proto);
                    if (sendData != null) {
                        StatisticsUtil.sendTcpLog(sendData.proto);
                        mTcpManager.sendMessage(sendData.protoid, sendData.data);
                    }
                }
            }
        }
    }

    @Override
    public ProtocolData onParse(int protoid, byte[] data) {
        ProtocolData protocolData = new ProtocolData();
        BaseProto proto = ProtobufDecoder.decode(protoid, data);
        if (proto == null) {
            protocolData = null;
        } else {
            ProtocolConfig config = ProtocolManager.getProtocolConfig(protoid);
            protocolData.protocol = config.getProto();
            protocolData.data = proto;
        }

        return protocolData;
    }

    /**
     * A new callback is built for each ClientMessenger. Every handler reports under mPhone and
     * ignores its phone argument.
     */
    private PushMessageCallback getPushMessageCallback() {
        return new PushMessageCallback(this) {

            @Override
            public void onUnbind(String phone, int ret, String reason) {
                LogUtil.stack(getTag(), "onUnbind:" + ret + "--" + reason);
                Unbind unbind = new Unbind();
                unbind.ret = ret;
                unbind.reason = reason;
                mMessageCallback.processReceiveMessage(mPhone, ServerEvent.UNBIND, unbind);
            }

            @Override
            public void onSendFail(String phone, ProtocolEnum cmd, BaseProto data, int code, String msg) {
                LogUtil.stack(getTag(), "onSendFail:" + cmd + "--" + code);
                processSendTcpFail(data, code, msg);
            }

            @Override
            public void onReceive(String phone, ProtocolEnum event, BaseProto data) {
                LogUtil.stack(getTag(), "onReceive:" + event);
                StatisticsUtil.receiveTcpLog(data);
                // Every received proto is offered to the retry queue first, so a server answer
                // stops the resending of the message it answers.
                mRetrySendMessage.removeMessageForOK(data);

                // A batch result carries three parallel lists, ids, msgIds and rets. It becomes
                // one RECEIVE_SEND_MESSAGE_RESULT per index, with the count taken from ids, so 3
                // ids give 3 events using msgIds and rets at indexes 0 to 2.
                if (event == ProtocolEnum.receiveSendMessageBatchResult) {
                    ReceiveSendMessageBatchResult batchResult = (ReceiveSendMessageBatchResult) data;
                    for (int i = 0; i < batchResult.ids.size(); i++) {
                        ReceiveSendMessageResult result = new ReceiveSendMessageResult();
                        result.msgId = batchResult.msgIds.get(i);
                        result.pkg = batchResult.pkg;
                        result.userid = batchResult.userid;
                        result.result = batchResult.rets.get(i);

                        mMessageCallback.processReceiveMessage(mPhone, ServerEvent.RECEIVE_SEND_MESSAGE_RESULT, result);
                    }
                } else {
                    mMessageCallback.processReceiveMessage(mPhone, ServerEvent.getEvent(event), data);
                }
            }
        };
    }

    public void processSendTcpFail(BaseProto data, int ret, String msg) {
        SendProtocol sendProtocol = data.getClass().getAnnotation(SendProtocol.class);
        ProtocolConfig config = ProtocolManager.getProtocolConfig(sendProtocol.id());

        SendFail sendFail = new SendFail();
        sendFail.sendData = data;
        sendFail.ret = ret;
        sendFail.msg = msg;

        mMessageCallback.processReceiveMessage(mPhone, ServerEvent.getEvent(config.getProto()), sendFail);
    }

    @Override
    public void retrySend() {
        try {
            executeTcp();
        } catch (ClientActionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void retrySendFail(RetrySendMessage.ClientData clientData) {
        processSendTcpFail(clientData.proto, -202, "重试超过3次");
    }

    @Override
    public void onReLoginTimeup() {
        try {
            login(mLoginMsgId, mPass);
        } catch (ClientActionException | LoginedException e) {
            mReLogin.startReLogin();
        }
    }

    /**
     * Must run before a proto is sent, because pkg and userid identify the sender. mUserid is null
     * until the first login reply arrives.
     */
    private void setBaseTcp(BaseProto proto) {
        proto.pkg = mPkg;
        proto.userid = mUserid;
    }

    private void checkStart() throws ClientActionException {
        if (!isStarted) {
            throw new ClientActionException("do you forget to call startWork()");
        }
    }

    /**
     * Throws when work is not started, in which case nothing is queued. When not logged in, it
     * queues the command and returns false, so the caller skips sending now and the command is
     * replayed or failed when the login settles.
     */
    private boolean checkLogin(boolean isHttp, Object data) throws ClientActionException {
        checkStart();

        if (!LoginStateUitl.isLogined(mState)) {
            // queued until login finishes
            addPendingCommand(isHttp, data);
            return false;
        }

        return true;
    }

    /**
     * isHttp tells the replay and fail paths whether to cast data to BaseReq or to BaseProto.
     */
    private class PendingCommand {
        boolean isHttp;
        Object data;

        PendingCommand(boolean isHttp, Object data) {
            this.isHttp = isHttp;
            this.data = data;
        }
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    @Override
    public String login(String pass) throws ClientActionException, LoginedException {
        return login(null, pass);
    }

    @Override
    public String login(String msgid, String pass) throws ClientActionException, LoginedException {
        LogUtil.stack(getTag(), "login");
        if (mPass != null && !mPass.equals(pass)) {
            mPass = pass;
        } else {
            if (LoginStateUitl.isLogined(mState)) {
                throw new LoginedException("already logined, please call restartWork() first");
            } else if (LoginStateUitl.isLogining(mState)) {
                return null;
            } else {
                mPass = pass;
            }
        }

        mState = LoginState.LOGINING;

        ReqLogin req = new ReqLogin(generateMsgId(msgid), mPhone, pass, null);
        // Recording the id here makes replies to any earlier login request stale.
        mLoginMsgId = req.msgid;
        // Sent with checkLogin false, so the login request is not queued behind the login it is
        // performing.
        executeHttpRequest(false, req);
        return req.msgid;
    }

    @Override
    public String syncContactsAndGetRosters(CSyncContacts contacts, String timestamp) throws ClientActionException {
        return syncContactsAndGetRosters(null, contacts, timestamp);
    }

    @Override
    public String syncContactsAndGetRosters(String msgid, CSyncContacts contacts, String timestamp) throws ClientActionException {
        LogUtil.stack(getTag(), "syncContactsAndGetRosters");
        // mToken may still be null when the request is built before login. If so,
        // executeHttpRequest fills the @TokenField field from the current token when the request
        // is finally sent.
        ReqSyncContactsAndGetRosters req = new ReqSyncContactsAndGetRosters(generateMsgId(msgid), mToken, contacts, timestamp);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String syncContactsAndGetUsers(CSyncContacts contacts, String timestamp) throws ClientActionException {
        return syncContactsAndGetUsers(null, contacts, timestamp);
    }

    @Override
    public String syncContactsAndGetUsers(String msgid, CSyncContacts contacts, String timestamp) throws ClientActionException {
        LogUtil.stack(getTag(), "syncContactsAndGetUsers");
        ReqSyncContactsAndGetUsers req = new ReqSyncContactsAndGetUsers(generateMsgId(msgid), mToken, contacts, timestamp);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String downloadRosters(String timestamp) throws ClientActionException {
        return downloadRosters(null, timestamp);
    }

    @Override
    public String downloadRosters(String msgid, String timestamp) throws ClientActionException {
        LogUtil.stack(getTag(), "downloadRosters");
        ReqDownloadRosters req = new ReqDownloadRosters(generateMsgId(msgid), mToken, timestamp);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String addRosters(List<Integer> rosters) throws ClientActionException {
        return addRosters(null, rosters);
    }

    @Override
    public String addRosters(String msgid, List<Integer> rosters) throws ClientActionException {
        LogUtil.stack(getTag(), "addRosters");
        ReqAddRosters req = new ReqAddRosters(generateMsgId(msgid), mToken, rosters);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String delRosters(List<Integer> rosters) throws ClientActionException {
        return delRosters(null, rosters);
    }

    @Override
    public String delRosters(String msgid, List<Integer> rosters) throws ClientActionException {
        LogUtil.stack(getTag(), "delRosters");
        ReqDelRosters req = new ReqDelRosters(generateMsgId(msgid), mToken, rosters);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String sendMessage(long userid, String content, int type, Attachment attachment) throws ClientActionException {
        return sendMessage(null, userid, content, type, attachment);
    }

    @Override
    public String sendMessage(String msgid, long userid, String content, int type, Attachment attachment) throws ClientActionException {
        LogUtil.stack(getTag(), "sendText");

        // Stamped and given its id at build time. If it is queued, postPendingCommands stamps it
        // again after login, while the returned msgId stays the same.
        SendMessage req = new SendMessage();
        setBaseTcp(req);
        req.msgId = generateMsgId(msgid);
        req.content = content;
        req.target = userid;
        req.type = type;
        if (attachment != null) {
            req.attachment = attachment.toString();
        }
        executeTcpRequest(true, req);
        return req.msgId;
    }

    @Override
    public List<String> sendMassMessage(List<Long> receivers, String content, int type, Attachment attachment) throws ClientActionException {
        return sendMassMessage(null, receivers, content, type, attachment);
    }

    @Override
    public List<String> sendMassMessage(List<String> msgids, List<Long> receivers, String content, int type, Attachment attachment) throws ClientActionException {
        LogUtil.stack(getTag(), "sendMassText");
        SendMessageBatch req = new SendMessageBatch();
        setBaseTcp(req);
        req.content = content;
        req.type = type;
        if (attachment != null) {
            req.attachment = attachment.toString();
        }
        req.ids = receivers;
        req.msgIds = new ArrayList<String>();
        // With no caller ids, one UUID is generated per receiver, so 3 receivers get 3 ids. Caller
        // ids are copied as given, with no check that their count matches receivers.
        if (msgids == null || msgids.isEmpty()) {
            for (int i = 0; i < receivers.size(); i++) {
                req.msgIds.add(generateMsgId(null));
            }
        } else {
            req.msgIds.addAll(msgids);
        }
        executeTcpRequest(true, req);
        return req.msgIds;
    }

    @Override
    public String sendText(long userid, String content) throws ClientActionException {
        return sendText(null, userid, content);
    }

    @Override
    public String sendText(String msgid, long userid, String content) throws ClientActionException {
        // The type is 0 and there is no attachment.
        return sendMessage(msgid, userid, content, 0, null);
    }

    @Override
    public List<String> sendMassText(List<Long> receivers, String content) throws ClientActionException {
        return sendMassText(null, receivers, content);
    }

    @Override
    public List<String> sendMassText(List<String> msgids, List<Long> receivers, String content) throws ClientActionException {
        return sendMassMessage(msgids, receivers, content, 0, null);
    }

    @Override
    public String downloadUsers(String timestamp) throws ClientActionException {
        return downloadUsers(null, timestamp);
    }

    @Override
    public String downloadUsers(String msgid, String timestamp) throws ClientActionException {
        LogUtil.stack(getTag(), "downloadUsers");
        ReqDownloadUsers req = new ReqDownloadUsers(generateMsgId(msgid), mToken, timestamp);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String sendMsgStatus(long senderId, String msgIds, int status) throws ClientActionException {
        LogUtil.stack(getTag(), "sendMsgStatus" + msgIds);
        SendStatus req = new SendStatus();
        setBaseTcp(req);
        // The msgIds string is used as this proto's single msgId. An empty value gets a random
        // UUID.
        req.msgId = generateMsgId(msgIds);
        req.senderId = senderId;
        req.status = status;
        executeTcpRequest(true, req);
        return req.msgId;
    }

    @Override
    public String editUserInfo(String nickname, String signature) throws ClientActionException {
        return editUserInfo(null, nickname, signature);
    }

    @Override
    public String editUserInfo(String msgid, String nickname, String signature) throws ClientActionException {
        LogUtil.stack(getTag(), "editUserInfo");
        ReqEditUserInfo req = new ReqEditUserInfo(generateMsgId(msgid), mToken, nickname, signature);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String uploadUserIcon(File iconFile, String iconFileName, String iconContentType) throws ClientActionException {
        return uploadUserIcon(null, iconFile, iconFileName, iconContentType);
    }

    @Override
    public String uploadUserIcon(String msgid, File iconFile, String iconFileName, String iconContentType) throws ClientActionException {
        LogUtil.stack(TAG + mPhone, "uploadUserIcon");
        ReqUploadUserIcon req = new ReqUploadUserIcon(generateMsgId(msgid), mToken, iconFile, iconFileName, iconContentType);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String switchSetting(String caller, String paramName) throws ClientActionException {
        return switchSetting(null, caller, paramName);
    }

    @Override
    public String switchSetting(String msgid, String caller, String paramName) throws ClientActionException {
        LogUtil.stack(getTag(), "setOffLineMsg");
        ReqSwitchSetting req = new ReqSwitchSetting(generateMsgId(msgid), mToken, paramName, caller);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String sendStatusAck(String msgId, int status) throws ClientActionException {
        LogUtil.stack(getTag(), "sendStatusAck" + msgId);
        SendStatusAck req = new SendStatusAck();
        setBaseTcp(req);
        req.msgId = generateMsgId(msgId);
        req.status = status;
        executeTcpRequest(true, req);
        return req.msgId;
    }

    @Override
    public List<String> sendOfflineMsgsAck(List<Long> senderIds, List<String> msgIds, List<Integer> statuses) throws ClientActionException {
        LogUtil.stack(getTag(), "sendOfflineMsgsAck");
        SendOfflineMsgsAck req = new SendOfflineMsgsAck();
        setBaseTcp(req);
        req.senderIds = senderIds;
        req.msgIds = msgIds;
        req.statuses = statuses;
        executeTcpRequest(true, req);
        return req.msgIds;
    }

    @Override
    public List<String> sendOfflineStatusAck(List<String> msgIds, List<Integer> statuses) throws ClientActionException {
        LogUtil.stack(getTag(), "sendOfflineStatusAck");
        SendOfflineStatusAck req = new SendOfflineStatusAck();
        setBaseTcp(req);
        req.msgIds = msgIds;
        req.statuses = statuses;
        executeTcpRequest(true, req);
        return req.msgIds;
    }

    @Override
    public String sendSystemMessageAck(String msgId) throws ClientActionException {
        LogUtil.stack(getTag(), "sendSystemMessageAck" + msgId);
        SendSystemMessageAck req = new SendSystemMessageAck();
        setBaseTcp(req);
        req.msgId = generateMsgId(msgId);
        executeTcpRequest(true, req);
        return req.msgId;
    }

    @Override
    public String getSetting() throws ClientActionException {
        return getSetting(null);
    }

    @Override
    public String getSetting(String msgid) throws ClientActionException {
        LogUtil.stack(getTag(), "getSetting");
        ReqGetSetting req = new ReqGetSetting(generateMsgId(msgid), mToken);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String queryManagerAccounts(String timestamp) throws ClientActionException {
        return queryManagerAccounts(null, timestamp);
    }

    @Override
    public String queryManagerAccounts(String msgid, String timestamp) throws ClientActionException {
        LogUtil.stack(getTag(), "queryManagerAccounts");
        ReqQueryManagerAccounts req = new ReqQueryManagerAccounts(generateMsgId(msgid), mToken, timestamp);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String uploadMedia(String mediaType, File media) throws ClientActionException {
        return uploadMedia(null, mediaType, media);
    }

    @Override
    public String uploadMedia(String msgid, String mediaType, File media) throws ClientActionException {
        LogUtil.stack(getTag(), "uploadMedia");
        ReqUploadMedia req = new ReqUploadMedia(generateMsgId(msgid), mToken, mediaType, media);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String downloadMedia(String url, String path, String md5) throws ClientActionException {
        return downloadMedia(null, url, path, md5);
    }

    @Override
    public String downloadMedia(String msgid, String url, String path, String md5) throws ClientActionException {
        LogUtil.stack(getTag(), "downloadMedia");
        // Built without a token; executeHttpRequest adds one only if the request class has a
        // @TokenField field. The request is routed to HttpManager.downloadRequest.
        ReqDownloadMedia req = new ReqDownloadMedia(generateMsgId(msgid), url, path, md5);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String queryOfflineSystemMessages(String timestamp) throws ClientActionException {
        return queryOfflineSystemMessages(null, timestamp);
    }

    @Override
    public String queryOfflineSystemMessages(String msgid, String timestamp) throws ClientActionException {
        LogUtil.stack(getTag(), "queryOfflineSystemMessages");
        ReqQueryOfflineSystemMessages req = new ReqQueryOfflineSystemMessages(generateMsgId(msgid), mToken, timestamp);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public LoginState getLoginState() {
        return mState;
    }

    @Override
    public String generateChat(String otherAccount) throws ClientActionException {
        return generateChat(null, otherAccount);
    }

    @Override
    public String generateChat(String msgid, String otherAccount) throws ClientActionException {
        LogUtil.stack(getTag(), "generateChat");

        String priKey = "YOUR_DSA_PRIVATE_KEY";
        // The signature covers a map that holds only memberPhone. SignUtil.signByDSA signs it with
        // priKey, and the result travels with the request.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("memberPhone", otherAccount);
        String signature = SignUtil.signByDSA(params, priKey);
        ReqGenerateChat req = new ReqGenerateChat(generateMsgId(msgid), mToken, otherAccount, signature);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String recommentFriend() throws ClientActionException {
        return recommentFriend(null);
    }

    @Override
    public String recommentFriend(String msgid) throws ClientActionException {
        // Carries mUserid as it is at build time. Before the first login reply that is null, and
        // the replay does not change it.
        ReqRecommendFriend reqRecommendFriend = new ReqRecommendFriend(generateMsgId(msgid), mToken, mUserid);
        executeHttpRequest(true, reqRecommendFriend);
        return reqRecommendFriend.msgid;
    }

    @Override
    public String queryImSmsStats() throws ClientActionException {
        return queryImSmsStats(null);
    }

    @Override
    public String queryImSmsStats(String msgid) throws ClientActionException {
        LogUtil.stack(getTag(), "queryImSmsStats");
        ReqQueryImSmsStats req = new ReqQueryImSmsStats(generateMsgId(msgid), mToken);
        executeHttpRequest(true, req);
        return req.msgid;
    }

    @Override
    public String createGroup(List<String> fIds, String groupName) throws ClientActionException {
        return createGroup(null, fIds, groupName);
    }

    @Override
    public String createGroup(String msgid, List<String> fIds, String groupName) throws ClientActionException {
        ReqCreateGroup reqCreateGroup = new ReqCreateGroup(generateMsgId(msgid), mToken, fIds, groupName);
        executeHttpRequest(true, reqCreateGroup);
        return reqCreateGroup.msgid;
    }

    @Override
    public String sendGroupMessage(String content, long gId) throws ClientActionException {
        return sendGroupMessage(null, content, gId);
    }

    @Override
    public String sendGroupMessage(String msgid, String content, long gId) throws ClientActionException {
        // Group messages go over HTTP, so they bypass the TCP retry queue and are reported through
        // the HTTP reply events.
        ReqSendGroupMessage sendGroupMessage = new ReqSendGroupMessage(generateMsgId(msgid), mToken, content, gId);
        executeHttpRequest(true, sendGroupMessage);
        return sendGroupMessage.msgid;
    }

    @Override
    public String exitGroup(long gId) throws ClientActionException {
        return exitGroup(null, gId);
    }

    @Override
    public String exitGroup(String msgid, long gId) throws ClientActionException {
        ReqExitGroup reqExitGroup = new ReqExitGroup(generateMsgId(msgid), mToken, gId);
        executeHttpRequest(true, reqExitGroup);
        return reqExitGroup.msgid;
    }

    @Override
    public String addGroupMember(long gId, long fId) throws ClientActionException {
        return addGroupMember(null, gId, fId);
    }

    @Override
    public String addGroupMember(String msgid, long gId, long fId) throws ClientActionException {
        ReqAddGroupMember reqAddGroupMember = new ReqAddGroupMember(generateMsgId(msgid), mToken, gId, fId);
        executeHttpRequest(true, reqAddGroupMember);
        return reqAddGroupMember.msgid;
    }

    @Override
    public String queryGroups() throws ClientActionException {
        return queryGroups(null);
    }

    @Override
    public String queryGroups(String msgid) throws ClientActionException {
        ReqQueryGroups reqQueryGroups = new ReqQueryGroups(generateMsgId(msgid), mToken);
        executeHttpRequest(true, reqQueryGroups);
        return reqQueryGroups.msgid;
    }

    @Override
    public String queryGroupMembers(long gId) throws ClientActionException {
        return queryGroupMembers(null, gId);
    }

    @Override
    public String queryGroupMembers(String msgid, long gId) throws ClientActionException {
        ReqQueryGroupMembers reqQueryGroupMembers = new ReqQueryGroupMembers(generateMsgId(msgid), mToken, gId);
        executeHttpRequest(true, reqQueryGroupMembers);
        return reqQueryGroupMembers.msgid;
    }

    @Override
    public String uploadPhoneInfo(String phone, String imsi, String iccid) throws ClientActionException {
        return uploadPhoneInfo(null, phone, imsi, iccid);
    }

    @Override
    public String uploadPhoneInfo(String msgid, String phone, String imsi, String iccid) throws ClientActionException {
        if (TextUtils.isEmpty(imsi) && TextUtils.isEmpty(iccid)) {
            new ClientActionException("imsi iccid must one not null");
        }

        ReqUPloadPhoneInfo req = new ReqUPloadPhoneInfo(generateMsgId(msgid), phone, imsi, iccid);
        // Sent with checkLogin false, so only a started instance is needed and it is never queued
        // for login.
        executeHttpRequest(false, req);
        return req.msgid;
    }
}
