/*
 * Keeps one long-lived TCP push connection for a session: it starts and stops it, authenticates
 * with a token after each connect, sends outgoing objects and IM messages, and dispatches decoded
 * server messages. Connection events, received bytes, reconnect timer ticks, heartbeat events,
 * push-server host lookups and network changes all call back into this single object. Sends made
 * before authentication succeeds are parked in two pending lists, and a successful auth result
 * re-sends the stored bindings and then flushes those lists after a short delay. Connection errors
 * reset the auth state, report pending IM messages as failed and schedule a reconnect; when the
 * reconnection helper stops allowing retries, a new server host is fetched instead. startWork must
 * run before send and sendim, which otherwise throw.
 */
package com.lenovo.pushservice.message;

import android.text.TextUtils;

import com.google.protobuf.Buf;
import com.lenovo.pushservice.message.client.command.LPSendBindApp;
import com.lenovo.pushservice.message.client.command.LPSendBindIm;
import com.lenovo.pushservice.message.client.command.LPSendHeartbeat;
import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.client.command.LPSendLenovoimAuth;
import com.lenovo.pushservice.message.client.command.LPSendObject;
import com.lenovo.pushservice.message.client.command.LPSendUnbindApp;
import com.lenovo.pushservice.message.client.command.LPSendUnbindIm;
import com.lenovo.pushservice.message.protocol.LPParseProto;
import com.lenovo.pushservice.message.protocol.LPProtoParser;
import com.lenovo.pushservice.message.protocol.LPProtobufDecoder;
import com.lenovo.pushservice.message.protocol.LPProtobufEncoder;
import com.lenovo.pushservice.message.protocol.LPWrapProtocol;
import com.lenovo.pushservice.message.server.LPPushResult;
import com.lenovo.pushservice.message.server.LPServerMessageHandler;
import com.lenovo.pushservice.message.server.event.LPReceiveAuthResult;
import com.lenovo.pushservice.message.server.event.LPReceiveHeartbeat;
import com.lenovo.pushservice.message.server.event.LPReceiveIm;
import com.lenovo.pushservice.message.server.event.LPReceiveObject;
import com.lenovo.pushservice.message.server.event.LPReceiveServerChange;
import com.lenovo.pushservice.tcp.BioConnection;
import com.lenovo.pushservice.tcp.Connection;
import com.lenovo.pushservice.tcp.ConnectionCallback;
import com.lenovo.pushservice.tcp.ReceiveCallback;
import com.lenovo.pushservice.tcp.TcpException;
import com.lenovo.pushservice.util.LPCollectionUtil;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPNetworkUtil;
import com.lenovo.pushservice.util.LPTcpHost;
import com.lenovo.pushservice.util.LPTimerUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class LPTcpManager implements ConnectionCallback, ReceiveCallback,
        LPReconnection.ReconnectTimeupListener, LPHeartbeat.HeartbeatListener,
        LPPushServerHost.Callback, LPNetStateMonitor.NetStateObserver {
    private final String TAG = LPTcpManager.class.getSimpleName();
    /**
     * Delay in milliseconds before a deferred connect after a restart, a reconnect or a network
     * recovery.
     */
    private final int RECONNECT_INTERVAL = 500;
    private Connection mConnection;
    private LPProtoParser mProtoParser;// 解析协议
    private LPReconnection mReconnection;// 重连
    private LPHeartbeat mHeartbeat;
    private LPServerMessageHandler mServerMessageHandler;
    private LPServiceContext mContext;
    private AuthState mAuthState = AuthState.NO_AUTH;// 是否已经鉴权成功
    /**
     * Copy-on-write lists iterate over a snapshot, so the flush and failure loops can run while
     * other calls add entries.
     */
    private CopyOnWriteArrayList<LPSendIm> mPendingIms = new CopyOnWriteArrayList<LPSendIm>();// 待发送的消息，必须在鉴权成功的情况下成功才发送；否则放到该缓存中
    private CopyOnWriteArrayList<LPSendObject> mPendingMsgs = new CopyOnWriteArrayList<LPSendObject>();// 普通消息，也会临时放在缓存中
    /**
     * Set by startWork and cleared by stopWork; it gates sends, connects and the handling of
     * received data.
     */
    private boolean isStart;
    /**
     * After the first start this one object is filled in place, and auth failover can replace it
     * with an entry taken from mImAuthInfos.
     */
    private TcpAuthInfo mCurAuthInfo;// 当前的auth参数。外部startWork的时候传进来
    private CopyOnWriteArrayList<TcpAuthInfo> mImAuthInfos = new CopyOnWriteArrayList<TcpAuthInfo>();// im 登录账号，最多保留两个
    private TcpAuthInfo mAnonAuthInfo;// 匿名登录信息
    private LPPushServerHost mPushServerHost;// 重新获取tcp，重连

    /**
     * Each helper gets this manager as its listener; the connection itself is only built in
     * startWork, once mCurAuthInfo holds an ip and port.
     */
    public LPTcpManager(LPServiceContext context,
            LPServerMessageHandler serverMessageHandler) {
        mContext = context;
        mServerMessageHandler = serverMessageHandler;
        mProtoParser = new LPProtoParser();
        mReconnection = new LPReconnection(mContext.getContext(), this);
        mHeartbeat = new LPHeartbeat(mContext.getContext(), this);
        mPushServerHost = new LPPushServerHost(this);
    }

    /**
     * If already started, info for the same userid that differs in ip, port or token (equals
     * ignores imGet) stops the session and restarts it. Anything else, including identical info,
     * is cached as a backup IM account if imGet is set, and the call throws. A null authInfo
     * returns silently.
     */
    public synchronized void startWork(final TcpAuthInfo authInfo) throws TcpException {
        if (authInfo == null) {
            return;
        }
        LPLogUtil.stack(TAG, "startWork");
        // 记录匿名账户信息，含host ip
        if (!authInfo.imGet) {
            // The anonymous info is recorded before the started check, so it is kept even when
            // this call ends by throwing.
            mAnonAuthInfo = authInfo;
        }
        if (isStart == true) {
            if (mCurAuthInfo.userid.equals(authInfo.userid)
                    && !mCurAuthInfo.equals(authInfo)) {
                LPLogUtil.log(TAG, "same user, but token change");
                try {
                    // Errors are swallowed; stopWork clears both pending lists and the backup
                    // accounts, closes the connection and stops it.
                    stopWork();
                } catch (Exception e) {
                }
            } else {
                LPLogUtil.log(TAG, "already start, put the token to cache");
                addImAuthInfo(authInfo);
                throw new TcpException("already started, please call stopWork() first");
            }
        } else {
            LPLogUtil.log(TAG, "restart with token");
        }
        isStart = true;
        // The first start copies authInfo, so mCurAuthInfo is not the caller's object, and
        // connects at once; later starts overwrite the stored fields, build a new connection and
        // connect after RECONNECT_INTERVAL.
        if (null == mCurAuthInfo) {
            mCurAuthInfo = new TcpAuthInfo(authInfo);
            createConnection();
            connect();
        } else {
            mCurAuthInfo.fill(authInfo);
            createConnection();
            runDelay(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, RECONNECT_INTERVAL);
        }
        LPNetStateMonitor.getInstance(mContext.getContext())
                .register(this);
    }

    /**
     * Passes the stored info to itself. When stopped, this restarts with a delayed connect. When
     * started, the info equals itself, so it may be cached as a backup account and then
     * TcpException is thrown.
     */
    public synchronized void startWork() throws TcpException {
        if (mCurAuthInfo == null) {
            throw new TcpException("no auth info exist");
        }
        startWork(mCurAuthInfo);
    }

    /**
     * Throws if not started. mCurAuthInfo and mAnonAuthInfo survive, so startWork() can resume the
     * session later.
     */
    public synchronized void stopWork() throws TcpException {
        LPLogUtil.stack(TAG, "stopWork");
        if (isStart != true) {
            throw new TcpException("already stopped");
        }
        isStart = false;
        mPendingIms.clear();
        mPendingMsgs.clear();
        mImAuthInfos.clear();
        // 停止网络监听
        LPNetStateMonitor.getInstance(mContext.getContext())
                .unregister(this);
        // close() resets the auth state, the retry counter, the heartbeat and the parser before
        // the connection is stopped.
        close();
        mConnection.stop();
    }

    public boolean isStarted() {
        return isStart;
    }

    /**
     * True only when the session is started, the socket is connected and the token has been
     * accepted.
     */
    public boolean isActive() {
        return isStart && mConnection.getState() == Connection.ConnState.connected
                && mAuthState == AuthState.AUTHED;
    }

    public AuthState getAuthState() {
        return mAuthState;
    }

    /**
     * A closed connection caches the message and triggers a connect, and onConnected will
     * authenticate. Before AUTHED, only the auth request itself goes out. A false return from the
     * connection re-caches the message. An encode or IO exception is only logged, and the message
     * is dropped.
     */
    public synchronized void send(LPSendObject data) throws TcpException {
        if (isStart != true) {
            throw new TcpException("do you forgot to call startWork() at first");
        }
        // 连接已断开，要重新连接，缓存发送的消息
        if (mConnection.getState() == Connection.ConnState.closed) {
            LPLogUtil.log(TAG, "send:长连接已断开，建立连接");
            // addMsgToCache drops auth, bind and unbind requests, so they are not queued here;
            // bindings are resent from the context after auth.
            addMsgToCache(data);
            mConnection.connect();
            return;
        }
        // The auth request is the only object allowed through before AUTHED, because its reply is
        // what sets AUTHED.
        if (mAuthState != AuthState.AUTHED && !(data instanceof LPSendLenovoimAuth)) {
            addMsgToCache(data);
            return;
        }
        StringBuilder sb = new StringBuilder();
        try {
            byte[] stream = LPProtobufEncoder.encode(data, sb);
            LPLogUtil.log(TAG, "【SEND】" + sb.toString());
            boolean ret = mConnection.send(stream);
            if (!ret) {
                // 长连接可能正在连接过程中，请求被延后，此时还没到发送阶段，添加到缓存中
                LPLogUtil.log(TAG, "长连接未连接完成，请求被延后");
                addMsgToCache(data);
            }
        } catch (Exception e) {
            LPLogUtil.error(TAG, "send", e);
        }
        mHeartbeat.sendHeartbeat();
    }

    /**
     * Same flow as send, except that every IM is cached and an exception is reported to the
     * handler as a send failure.
     */
    public synchronized void sendim(LPSendIm data) throws TcpException {
        if (isStart != true) {
            throw new TcpException("do you forgot to call startWork() at first");
        }
        // 连接已断开，要重新连接 缓存发送的消息
        if (mConnection.getState() == Connection.ConnState.closed) {
            LPLogUtil.log(TAG, "sendim:长连接已断开，建立连接");
            addImToCache(data);
            mConnection.connect();
            return;
        }
        if (mAuthState != AuthState.AUTHED) {
            LPLogUtil.log(TAG, "sendim:尚未鉴权成功，消息被放到待发区");
            addImToCache(data);
            return;
        }
        StringBuilder sb = new StringBuilder();
        try {
            byte[] stream = LPProtobufEncoder.encode(data, sb);
            LPLogUtil.log(TAG, "【SENDIM】" + sb.toString());
            boolean ret = mConnection.send(stream);
            if (!ret) {
                // 长连接可能正在连接过程中，请求被延后，此时还没到发送阶段，添加到缓存中
                LPLogUtil.log(TAG, "长连接未连接完成，请求被延后");
                addImToCache(data);
            }
        } catch (Exception e) {
            LPLogUtil.error(TAG, "sendim", e);
            mServerMessageHandler.sendimFail(data, LPPushResult.getDefaultErrorResult());
        }
        mHeartbeat.sendHeartbeat();
    }

    public TcpAuthInfo getCurAuthInfo() {
        return mCurAuthInfo;
    }

    public TcpAuthInfo getAnonAuthInfo() {
        return mAnonAuthInfo;
    }

    /**
     * Null and imGet infos are ignored, so only anonymous accounts reach this field.
     */
    public void setAnonAuthInfo(TcpAuthInfo authInfo) {
        if (authInfo != null && !authInfo.imGet) {
            mAnonAuthInfo = authInfo;
        }
    }

    /**
     * 长连接建立后的鉴权处理
     */
    @Override
    public void onConnected() {
        LPLogUtil.stack(TAG, "onConnected");
        mReconnection.reset();
        LPSendLenovoimAuth auth = new LPSendLenovoimAuth();
        auth.token = mCurAuthInfo.token;
        try {
            send(auth);
        } catch (TcpException e) {
            LPLogUtil.error(TAG, "onAuthResult", e);
        }
    }

    /**
     * 长连接连接不上
     */
    @Override
    public void onConnectFail() {
        // Connect failures and disconnects are handled the same way.
        LPLogUtil.stack(TAG, "onConnectFail");
        notifyErrorAndTryReconnect();
    }

    /**
     * 长连接断开
     */
    @Override
    public void onDisconnect() {
        LPLogUtil.stack(TAG, "onDisconnect");
        notifyErrorAndTryReconnect();
    }

    /**
     * 重连时间到
     */
    @Override
    public void onReconnectTimeup() {
        // connect() rechecks the started flag, the closed state and the network before it dials.
        LPLogUtil.stack(TAG, "onReconnectTimeup");
        connect();
    }

    @Override
    public void onReceive(byte[] data) {
        // Bytes that arrive after stopWork are ignored.
        if (isStart) {
            Buf buf = Buf.wrappedBuffer(data);
            parseProto(buf);
            mHeartbeat.sendHeartbeat();
        }
    }

    /**
     * 定时发送心跳包
     */
    @Override
    public void onSendHeartbeat() {
        // Goes straight to the connection and bypasses send(), so there is no auth check and no
        // caching, and the send result is ignored.
        LPLogUtil.stack(TAG, "onSendHeartbeat");
        try {
            mConnection.send(LPProtobufEncoder.encode(new LPSendHeartbeat()));
        } catch (Exception e) {
            LPLogUtil.error(TAG, "sendHeartbeat", e);
        }
    }

    /**
     * 心跳包丢失，尝试重连
     */
    @Override
    public void onReceiveHeartbeatReplyTimeout() {
        // Unlike a disconnect, this keeps the pending IMs; reconnect still sets the auth state to
        // NO_AUTH through close(false, false).
        LPLogUtil.stack(TAG, "onReceiveHeartbeatReplyTimeout");
        reconnect();

    }

    /**
     * Other objects are appended in call order and wait for the flush after a successful auth.
     */
    private void addMsgToCache(LPSendObject msg) {
        if (!(msg instanceof LPSendLenovoimAuth) && !(msg instanceof LPSendBindApp)
                && !(msg instanceof LPSendUnbindApp) && !(msg instanceof LPSendBindIm)
                && !(msg instanceof LPSendUnbindIm)) {
            mPendingMsgs.add(msg);
        }
    }

    private void addImToCache(LPSendIm im) {
        mPendingIms.add(im);
    }

    /**
     * 用imget=true的登录账号，最多保留两个
     */
    private boolean addImAuthInfo(TcpAuthInfo info) {
        if (info != null && info.imGet) {
            // 相同的不再存入缓存中
            for (TcpAuthInfo item : mImAuthInfos) {
                if (item.equals(info)) {
                    return false;
                }
            }
            mImAuthInfos.add(0, info);
            // 内存中最多保存两个im登录账号
            if (mImAuthInfos.size() > 2) {
                ArrayList<TcpAuthInfo> retains = new ArrayList<TcpAuthInfo>();
                for (int i = 0; i < 2; i++) {
                    retains.add(mImAuthInfos.get(i));
                }
                mImAuthInfos.retainAll(retains);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops the entry equal to the failed info, then pops the head. For example, with [C, B] and
     * old C, it returns B and leaves the cache empty; if old is not cached, it returns C.
     */
    private TcpAuthInfo getNextAuthInfo(TcpAuthInfo oldInfo) {
        for (TcpAuthInfo item : mImAuthInfos) {
            if (item.equals(oldInfo)) {
                mImAuthInfos.remove(item);
                break;
            }
        }
        if (mImAuthInfos.size() > 0) {
            return mImAuthInfos.remove(0);
        }
        return null;
    }

    /**
     * Runs under this manager's lock, as close() does, so the parser's lock is always taken
     * second and a close racing a read cannot deadlock.
     */
    private synchronized void parseProto(Buf buf) {
        try {
            // The parser calls this once per decoded frame; heartbeat replies only acknowledge the
            // heartbeat and are not logged or forwarded.
            mProtoParser.onRead(buf, new LPParseProto() {
                @Override
                public void onParseProto(LPWrapProtocol proto) {
                    StringBuilder sb = new StringBuilder();
                    Object object = LPProtobufDecoder.decodeObject(proto, sb);
                    // 非优雅关闭连接，当前同时还在链接中
                    if (isStart) {
                        if (object instanceof LPReceiveHeartbeat) {
                            mHeartbeat.receiveHeartbeatReply();
                        } else {
                            LPLogUtil.log(TAG, "【RECV】" + sb.toString());
                            // 拦截不需要业务处理的消息，其余消息送达给业务去处理
                            if (!notifyIntercept(object)) {
                                if (object instanceof LPReceiveObject) {
                                    mServerMessageHandler
                                            .receive((LPReceiveObject) object);
                                } else if (object instanceof LPReceiveIm) {
                                    mServerMessageHandler.receiveIm((LPReceiveIm) object);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            LPLogUtil.error(TAG, "parseProto", e);
        }
    }

    /**
     * 拦截不需要业务处理的消息，也就是组件内部要处理和业务层没有关系的消息
     * 
     * @param object
     * @return 是拦截不处理的消息 true
     */
    private boolean notifyIntercept(Object object) {
        if (object instanceof LPReceiveAuthResult) {
            return onAuthResult((LPReceiveAuthResult) object);
        } else if (object instanceof LPReceiveServerChange) {
            return onServerChange((LPReceiveServerChange) object);
        }
        return false;
    }

    /**
     * Only the pending IM messages are reported as failed; pending plain messages stay queued for
     * the next successful auth.
     */
    private void notifyErrorAndTryReconnect() {
        mAuthState = AuthState.NO_AUTH;
        // 通知缓存中的消息发送失败
        notifySendFail(LPPushResult.getDefaultErrorResult());
        reconnect();
    }

    // 有错误的时候，将缓存中的发送发给业务方
    private void notifySendFail(LPPushResult result) {
        for (LPSendIm im : mPendingIms) {
            mServerMessageHandler.sendimFail(im, result);
        }
        mPendingIms.clear();
    }

    /**
     * 连接服务器，在service已经启动，长链接未连接的时候
     */
    private synchronized boolean connect() {
        if (isStart && mConnection.getState() == Connection.ConnState.closed
                && LPNetworkUtil.isNetConnected(mContext.getContext())) {
            mConnection.connect();
            return true;
        } else {
            LPLogUtil.stack(TAG, "connect：isStart|" + isStart + "--state|"
                    + mConnection.getState() + "--net|"
                    + LPNetworkUtil.isNetConnected(mContext.getContext()));
        }
        return false;
    }

    /**
     * 重连
     */
    private synchronized void reconnect() {

        // 已经在重连的过程中，不重复触发重连
        if (mConnection.getState() == Connection.ConnState.connecting) {
            LPLogUtil.stack(TAG, "已经在重连中，本次重连取消");
            return;
        }

        if (mReconnection.continueConnect()) {
            LPLogUtil.stack(TAG, "reconnect");
            // The retry counter is kept here so that continueConnect can count successive
            // attempts.
            close(false, false);
            runDelay(new Runnable() {
                @Override
                public void run() {
                    if (!connect()) {
                        mReconnection.reset(true);
                    }
                }
            }, RECONNECT_INTERVAL);
        } else {
            LPLogUtil.stack(TAG, "多次重连失败，重新获取服务器域名");
            mPushServerHost.getServerHost(mCurAuthInfo.token, mCurAuthInfo.imGet);
        }

    }

    /**
     * A full close also clears the retry counter.
     */
    private synchronized void close() {
        close(false, true);
    }

    /**
     * The connection is closed but not stopped; only stopWork and createConnection stop it.
     * AUTH_FAIL is set only for rejected tokens.
     */
    private synchronized void close(boolean authFail, boolean resetReconnection) {
        LPLogUtil.stack(TAG, "close");
        if (authFail) {
            mAuthState = AuthState.AUTH_FAIL;
        } else {
            mAuthState = AuthState.NO_AUTH;
        }
        if (resetReconnection) {
            mReconnection.reset();
        }
        mHeartbeat.stopSendHeartbeat();
        mConnection.close();
        mProtoParser.reset();
    }

    /**
     * A null host is ignored. Otherwise the new address is written into the current info and into
     * the cached IM accounts or the anonymous account, then a new connection is built to that
     * address before reconnecting.
     */
    private void processChangeHost(LPTcpHost host, boolean imGet) {
        if (null != host) {
            mCurAuthInfo.ip = host.ip;
            mCurAuthInfo.port = host.port;

            if (imGet) {
                // 对于已登录im账号，重置缓存中账户连接信息
                for (TcpAuthInfo info : mImAuthInfos) {
                    info.ip = host.ip;
                    info.port = host.port;
                }
            }
            // 对于匿名登录，重置匿名账号信息
            else {
                if (mAnonAuthInfo != null) {
                    mAnonAuthInfo.ip = host.ip;
                    mAnonAuthInfo.port = host.port;
                }
            }
            close();
            createConnection();
            reconnect();
        }
    }

    /**
     * 鉴权结果处理
     */
    private boolean onAuthResult(LPReceiveAuthResult result) {

        LPLogUtil.stack(TAG, "onAuthResult:" + result.ret + "--" + mCurAuthInfo.ip + "--"
                + mCurAuthInfo.port + "--" + mCurAuthInfo.userid + "--" + mCurAuthInfo.imGet);
        if (result.ret == 0) {
            mAuthState = AuthState.AUTHED;
            // 鉴权成功时，清空之前缓存的im登录账号
            mImAuthInfos.clear();
            // 重新绑定以前存在的消息渠道
            for (LPSendBindIm bind : mContext.getBindIms()) {
                try {
                    send(bind);
                } catch (TcpException e) {
                    LPLogUtil.error(TAG, "onAuthResult", e);
                }
            }
            for (LPSendBindApp bind : mContext.getBindApps()) {
                try {
                    send(bind);
                } catch (TcpException e) {
                    LPLogUtil.error(TAG, "onAuthResult", e);
                }
            }
            // 发送上次的延后请求
            if (!LPCollectionUtil.isEmpty(mPendingIms)
                    || !LPCollectionUtil.isEmpty(mPendingMsgs)) {
                // 延时执行
                runDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnection.getState() == Connection.ConnState.connected) {
                            CopyOnWriteArrayList<LPSendIm> imlist = (CopyOnWriteArrayList) LPCollectionUtil
                                    .clone(mPendingIms);
                            mPendingIms.clear();
                            if (!LPCollectionUtil.isEmpty(imlist)) {
                                for (LPSendIm im : imlist) {
                                    try {
                                        sendim(im);
                                    } catch (TcpException e) {
                                        LPLogUtil.error(TAG, "onAuthResult", e);
                                    }
                                }
                            }
                            CopyOnWriteArrayList<LPSendObject> msgList = (CopyOnWriteArrayList) LPCollectionUtil
                                    .clone(mPendingMsgs);
                            mPendingMsgs.clear();
                            if (!LPCollectionUtil.isEmpty(msgList)) {
                                for (LPSendObject msg : msgList) {
                                    try {
                                        send(msg);
                                    } catch (TcpException e) {
                                        LPLogUtil.error(TAG, "onAuthResult", e);
                                    }
                                }
                            }
                        }
                    }
                }, 200);
            }
        } else {// 鉴权失败处理，如果鉴权的是已登录的im账号，而且还有其它后备账号，尝试用其它账号鉴权
            if (!mCurAuthInfo.imGet) {
                close(true, true);
            } else {
                TcpAuthInfo nextAuthInfo = getNextAuthInfo(mCurAuthInfo);
                if (nextAuthInfo != null) {
                    LPLogUtil.log(TAG,
                            "IM鉴权失败，使用下一个IM鉴权信息：" + nextAuthInfo.ip + "--"
                                    + nextAuthInfo.port + "--" + nextAuthInfo.userid);
                    // The cached instance becomes the current info; the connection object is not
                    // rebuilt here, and the next onConnected sends its token.
                    mCurAuthInfo = nextAuthInfo;
                    mReconnection.reset();
                    reconnect();
                    return true;
                } else {
                    close(true, true);
                    // The server's own code and message are passed to the handler for each pending
                    // IM.
                    notifySendFail(new LPPushResult(result.ret, result.msg));
                }
            }
        }
        return false;
    }

    /**
     * Always returns true, so a server-change message is never forwarded, even when its server
     * string is empty and ignored.
     */
    private boolean onServerChange(LPReceiveServerChange change) {
        LPLogUtil.stack(TAG, "onServerChange");
        // 服务器返回可用的推送服务器，然后进行连接
        if (null != change && !TextUtils.isEmpty(change.server)) {
            LPTcpHost host = LPTcpHost.from(change.server);
            processChangeHost(host, mCurAuthInfo.imGet);
        }
        return true;
    }

    @Override
    public void onGetPushServerHost(LPTcpHost host) {
        LPLogUtil.stack(TAG, "onGetPushServerHost");
        // 获取到新的host以后需要重置IP地址，同时尝试连接
        if (isStart && host != null
                && !mCurAuthInfo.equals(new TcpAuthInfo(host.ip, host.port,
                        mCurAuthInfo.token, mCurAuthInfo.userid, mCurAuthInfo.imGet))) {
            processChangeHost(host, mCurAuthInfo.imGet);
        }
    }

    @Override
    public void onNetworkStateChange(LPNetStateMonitor.NetState state) {
        if (isStart && state != LPNetStateMonitor.NetState.CONNECTING) {
            if (state == LPNetStateMonitor.NetState.CONNECTED) {
                runDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (LPNetworkUtil.isNetConnected(mContext.getContext())
                                && mConnection.getState() == Connection.ConnState.closed) {
                            mConnection.connect();
                        }
                    }
                }, RECONNECT_INTERVAL);

            } else {
                close();
            }
        }
    }

    /**
     * Delegates the scheduling to LPTimerUtil with the service's Android context.
     */
    private void runDelay(Runnable runnable, long delay) {
        LPTimerUtil.runDelay(mContext.getContext(), runnable, delay);
    }

    /**
     * Stops the previous connection unless it is already stopped. mCurAuthInfo must be set first,
     * because its ip and port are read here; this manager serves as both the connection and the
     * receive callback.
     */
    private void createConnection() {
        if (null != mConnection && !mConnection.isStopped()) {
            mConnection.stop();
        }
        mConnection = new BioConnection(mContext.getContext(), mCurAuthInfo.ip,
                mCurAuthInfo.port, this, this);
    }

    /**
     * NO_AUTH after any close; AUTHED after a result with ret 0; AUTH_FAIL after a rejected
     * anonymous token or once the backup IM accounts run out.
     */
    public enum AuthState {
        NO_AUTH, AUTHED, AUTH_FAIL;
    }

    /**
     * Mutable holder; shared instances are changed in place by fill and by processChangeHost.
     */
    public static class TcpAuthInfo {
        public String ip;
        public int port;
        public String token;
        public String userid;
        public boolean imGet;// 纯匿名登录false，如果true则是已经登录的im账号

        public TcpAuthInfo(String ip, int port, String token, String userid,
                boolean imGet) {
            fill(ip, port, token, userid, imGet);
        }

        public TcpAuthInfo(TcpAuthInfo authInfo) {
            fill(authInfo);
        }

        public void fill(String ip, int port, String token, String userid,
                boolean imGet) {
            this.ip = ip;
            this.port = port;
            this.token = token;
            this.userid = userid;
            this.imGet = imGet;
        }

        /**
         * info must be non-null; all five fields are copied, including imGet.
         */
        public void fill(TcpAuthInfo info) {
            fill(info.ip, info.port, info.token, info.userid, info.imGet);
        }

        /**
         * Compares ip, port, token and userid but not imGet; this object's ip, token and userid
         * must be non-null.
         */
        public boolean equals(TcpAuthInfo info) {
            return ip.equals(info.ip) && port == info.port && token.equals(info.token)
                    && userid.equals(info.userid);
        }

        @Override
        public String toString() {
            return new StringBuilder(String.valueOf(ip)).append("--").append(port).append("--")
                    .append(token).append("--").append(userid).append("--")
                    .append(imGet).toString();
        }
    }
}
