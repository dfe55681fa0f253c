/*
 * Bridges client apps and the push server: apps send commands through a Messenger whose handler
 * runs on the main looper, and each command is turned into a typed object, recorded in the client
 * map, sent over the TCP manager, or answered directly. Server events come back through the
 * LPReceiveServerMessage callbacks and are routed to matching clients by app id and open id, or by
 * IM user id, through each client's own Messenger. The shared client map, locked by synchronizing
 * on itself, drives the connection mode. With no IM client bound, the connection falls back to an
 * anonymous token, and stopWork runs once the map is empty. startWork must run before commands are
 * handled, because it creates the Messenger, the message-id counter, the token handler and the
 * re-auth helper; an auth or bind command received while stopped calls it again.
 */
package com.lenovo.pushservice.message;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.lenovo.pushservice.message.client.LPClientCommand;
import com.lenovo.pushservice.message.client.LPCommandFields;
import com.lenovo.pushservice.message.client.command.LPSendBindApp;
import com.lenovo.pushservice.message.client.command.LPSendBindIm;
import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.client.command.LPSendLenovoimAuth;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatus;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatusBatch;
import com.lenovo.pushservice.message.client.command.LPSendUnbindApp;
import com.lenovo.pushservice.message.client.command.LPSendUnbindIm;
import com.lenovo.pushservice.message.client.command.LPUnknownCommand;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;
import com.lenovo.pushservice.message.server.LPPushResult;
import com.lenovo.pushservice.message.server.LPReceiveServerMessage;
import com.lenovo.pushservice.message.server.LPServerEvent;
import com.lenovo.pushservice.message.server.LPServerMessageHandler;
import com.lenovo.pushservice.message.server.event.LPReceiveAuthResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindAppResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindImResult;
import com.lenovo.pushservice.message.server.event.LPReceiveIm;
import com.lenovo.pushservice.message.server.event.LPReceiveKickApp;
import com.lenovo.pushservice.message.server.event.LPReceiveKickIm;
import com.lenovo.pushservice.message.server.event.LPReceiveMessage;
import com.lenovo.pushservice.message.server.event.LPReceiveMessageBatch;
import com.lenovo.pushservice.message.server.event.LPReceiveUnbindAppResult;
import com.lenovo.pushservice.service.PushService;
import com.lenovo.pushservice.tcp.TcpException;
import com.lenovo.pushservice.util.LPCollectionUtil;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPMessageWhat;
import com.lenovo.pushservice.util.LPProcessUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Plays three roles: it is the context handed to the TCP manager, the receiver of parsed server
 * events, and the callback for anonymous token requests.
 */
public class LPServiceMessenger implements LPServiceContext, LPReceiveServerMessage, LPAnonTokenHandler.GetAnonTokenCallback {
	private final String TAG = LPServiceMessenger.class.getSimpleName();

	/**
	 * Set by startWork and cleared by stopWork; while false, handleClientCommand refuses every
	 * command except auth and bind, which restart work first.
	 */
	private boolean isStarted;//是否启动服务内容性逻辑操作标识

	private PushService mService;//推送服务类
	/**
	 * Created once in startWork and exposed through onBind, so every message a bound client sends
	 * lands in handleClientCommand.
	 */
	private Messenger mServiceMessenger;//请求信使
	private LPTcpManager mTcpManager;//tcp长连接管理者
	private LPAnonTokenHandler mAnonTokenHandler;//获取匿名Token处理者
	/**
	 * Reset after a successful auth and before each anonymous reconnect; its continueReauth result
	 * decides whether app clients are told about a failed anonymous auth.
	 */
	private LPReAnonAuth mReauth;
	/**
	 * Its next() supplies the what field of every Message sent to clients, including heartbeat
	 * replies.
	 */
	private LPMessageWhat mMessageWhat;//消息自增性标识

	/**
	 * Holds both app and IM clients, keyed by generateClientKey and told apart by Client.im; every
	 * direct read or write is wrapped in synchronized(mClients).
	 */
	private HashMap<String, Client> mClients = new HashMap<String, Client>();//所有客户端容器

	/**
	 * The package name is appended to this prefix to form the broadcast action used by
	 * wakeClientIfDead.
	 */
	private final String WAKE_CLIENT_ACTION_HEAD = "com.lenovo.action.push.CLIENT_WAKE.";//消息客户端唤醒广播行为

	public LPServiceMessenger(PushService service) {
		this.mService = service;
	}

	/*************************开始和停止*****************************/

	public void startWork() {
		LPLogUtil.stack(TAG, "startWork");

		// Each helper is created only when null, so repeated calls keep the existing Messenger,
		// counter and helpers, but the token handler's startWork runs on every call.
		isStarted = true;

		if (mServiceMessenger == null) {
			mServiceMessenger = new Messenger(getClientMessageHandler());
		}
		if (mMessageWhat == null) {
			mMessageWhat = new LPMessageWhat();
		}
		if (mAnonTokenHandler == null) {
			mAnonTokenHandler = new LPAnonTokenHandler(mService, this);
		}
		mAnonTokenHandler.startWork();
		if (mReauth == null) {
			mReauth = new LPReAnonAuth(mService.getApplicationContext(), this);
		}
	}

	/**
	 * Clears every client, stops the TCP connection, stops the token handler and resets re-auth;
	 * it dereferences mAnonTokenHandler and mReauth, so startWork must have run at least once.
	 */
	public void stopWork() {
		LPLogUtil.stack(TAG, "stopWork");

		isStarted = false;

		synchronized (mClients) {
			mClients.clear();
		}
		this.releaseManagers();
		mAnonTokenHandler.stopWork();
		mReauth.reset();
	}

	/**
	 * Returns the binder of the Messenger made in startWork, so startWork has to come before the
	 * first bind.
	 */
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	public void onUnbind(Intent intent) {

	}

	@Override
	public Context getContext() {
		return mService.getApplicationContext();
	}

	/**
	 * 获取当前所有的App绑定指令
	 */
	@Override
	public ArrayList<LPSendBindApp> getBindApps() {
		ArrayList<LPSendBindApp> apps = new ArrayList<LPSendBindApp>();

		HashMap<String, Client> clients = (HashMap<String, Client>)LPCollectionUtil.clone(mClients);
		if (!LPCollectionUtil.isEmpty(clients)) {
			Iterator<Map.Entry<String, Client>> it = clients.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Client> entry = it.next();
				Client ca = entry.getValue();
				if (ca.im) {
					continue;
				}

				LPSendBindApp app = new LPSendBindApp();
				app.openid = ca.userid;
				app.appid = ca.appid;
				app.timestamp = ca.timestamp;

				apps.add(app);
			}
		}
		return apps;
	}

	/**
	 * 获取当前所有IM绑定指令
	 */
	@Override
	public ArrayList<LPSendBindIm> getBindIms() {
		ArrayList<LPSendBindIm> ims = new ArrayList<LPSendBindIm>();

		HashMap<String, Client> clients = (HashMap<String, Client>)LPCollectionUtil.clone(mClients);
		if (!LPCollectionUtil.isEmpty(clients)) {
			Iterator<Map.Entry<String, Client>> it = clients.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Client> entry = it.next();
				Client ca = entry.getValue();
				if (!ca.im) {
					continue;
				}

				LPSendBindIm app = new LPSendBindIm();
				app.token = ca.token;

				ims.add(app);
			}
		}
		return ims;
	}

	/**
	 * One bound client; app clients fill appid, userid (the open id) and timestamp, IM clients
	 * fill userid and token, and messenger is where all events for it are sent.
	 */
	private class Client {
		String pkg;
		String appid;
		String userid;
		String token;
		/**
		 * Raised by processReceiveMessage to the newest timestamp seen, so getBindApps reports the
		 * latest one.
		 */
		long timestamp;
		Messenger messenger;
		boolean im;
	}

	/**
	 * 结束相关管理者
	 */
	private void releaseManagers() {
		if (mTcpManager != null) {
			try {
				mTcpManager.stopWork();
			} catch (TcpException e) {
				LPLogUtil.error(TAG, "releaseManagers", e);
			}
		}
	}

	/**
	 * False when no manager exists; the send paths for IM data and message status check this
	 * state.
	 */
	private boolean isTcpStarted() {
		return mTcpManager != null && mTcpManager.isStarted();
	}

	/**
	 * False when no manager exists; bind handling, auth info comparison and anonymous reconnect
	 * decisions check this stricter state.
	 */
	private boolean isTcpActive() {
		return mTcpManager != null && mTcpManager.isActive();
	}

	/************************客户端指令相关*************************/

	/**
	 * 客户端消息处理者
	 */
	@SuppressLint("HandlerLeak")
	private Handler getClientMessageHandler() {
		// Bound to the main looper, so client commands are handled one at a time on the main
		// thread.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleClientCommand(msg);
			}
		};
	}

	/**
	 * 处理客户端指令
	 * @param msg 客户端消息，arg1为指令
	 */
	private void handleClientCommand(Message msg) {
		// arg1 carries the command code; heartbeats skip validation and the isStarted check, so
		// they are answered even after stopWork.
		int cmd = msg.arg1;
		if (cmd == LPClientCommand.HEARTBEAT) {
			executeHeartbeatCommand(msg.replyTo);
		} else {
			LPLogUtil.stack(TAG, "客户端指令：" + cmd);

			LPCommandFields cf = LPClientCommand.getCommandFields(cmd);
			// A code with no field descriptor, or one mapped to LPUnknownCommand, is dropped
			// without any reply to the client.
			if (cf == null || cf.infoClass().isAssignableFrom(LPUnknownCommand.class)) {
				LPLogUtil.error(TAG, "未知的客户端指令：" + cmd);
				return;
			}

			// 服务停止时只接受鉴权和绑定指令，并重新启动服务
			if (!isStarted) {
				// Only the three commands able to open a connection are accepted while stopped,
				// and they call startWork before being executed.
				if (cmd != LPClientCommand.LENOVOIM_AUTH && cmd != LPClientCommand.BIND_IM && cmd != LPClientCommand.BIND_APP) {
					LPLogUtil.error(TAG, "服务已终止，请求(" + cf.describe() + ")被拒绝");
					return;
				} else {
					startWork();
				}
			}

			// Sending IM reads its Bundle by hand in executeSendImCommand instead of using the
			// reflective mapping of getSendData.
			if (cmd == LPClientCommand.SEND_IM) {
				executeSendImCommand(msg);
			} else {
				Object cmdObj = getSendData(cmd, msg);
				// Null means reflection failed and the command is dropped; a code with a
				// descriptor but no case in the switch is also ignored.
				if (cmdObj != null) {
					switch (cmd) {
						case LPClientCommand.LENOVOIM_AUTH:
							executeLenovimAuth((LPSendLenovoimAuth)cmdObj);
							break;
						case LPClientCommand.BIND_IM:
							executeBindImCommand(msg.replyTo, (LPSendBindIm)cmdObj);
							break;
						case LPClientCommand.BIND_APP:
							executeBindAppCommand(msg.replyTo, (LPSendBindApp)cmdObj);
							break;
						case LPClientCommand.UNBIND_IM:
							executeUnbindImCommand((LPSendUnbindIm)cmdObj);
							break;
						case LPClientCommand.UNBIND_APP:
							executeUnbindAppCommand((LPSendUnbindApp)cmdObj);
							break;
						case LPClientCommand.SEND_MSG_STATUS:
							executeSendMsgStatus((LPSendMsgStatus)cmdObj);
							break;
						case LPClientCommand.SEND_MSG_STATUS_BATCH:
							executeSendMsgStatusBatch((LPSendMsgStatusBatch)cmdObj);
							break;
					}
				}
			}
		}
	}

	/**
	 * 获取客户端传递的数据内容
	 * @param cmd 客户端指令
	 * @param msg 客户端消息
	 */
	private Object getSendData(int cmd, Message msg) {
		// Creates the command's info class with its no-argument constructor and copies each public
		// field whose name matches a Bundle key; for example, a Bundle holding pkg "a.b" and
		// openid "u1" fills those two fields of a bind-app command and leaves the rest at their
		// defaults. Any reflection error, such as a value of the wrong type, yields null.
		Object o = null;
		LPCommandFields cf = LPClientCommand.getCommandFields(cmd);
		// cf is not null here because handleClientCommand has already rejected codes without a
		// descriptor.
		if (cf.infoClass().isAssignableFrom(LPUnknownCommand.class)) {
			LPLogUtil.error(TAG, "未知的指令:" + cmd);
		} else {
			try {
				o = cf.infoClass().newInstance();
				Field[] fields = cf.infoClass().getFields();
				Bundle data = msg.getData();
				if (fields != null) {
					for (Field field : fields) {
						Object value = data.get(field.getName());
						if (value != null) {
							field.setAccessible(true);
							field.set(o, value);
						}
					}
				}
			} catch (Exception e) {
				LPLogUtil.error(TAG, "getSendData", e);
				o = null;
			}
		}
		return o;
	}

	//----------------------通用方法-----------------------

	/**
	 * 产生客户端唯一键
	 * @param pkg 包名
	 * @param userid 用户id
	 */
	private String generateClientKey(String pkg, String userid) {
		// Example: pkg "com.x" with userid "u1" gives "com.x_u1", and an empty userid gives just
		// "com.x"; a second bind with the same package and user replaces the first entry.
		return TextUtils.isEmpty(userid) ? pkg : pkg + "_" + userid;
	}

	private String generateClientKey(final Client client) {
		return generateClientKey(client.pkg, client.userid);
	}

	/**
	 * 通过客户键获取包名
	 */
	private String getPkgFromClientKey(final String key) {
		String s = null;
		if (!TextUtils.isEmpty(key)) {
			// Returns the text before the first underscore, so "com.x_u1" gives "com.x"; an empty
			// key gives null.
			String[] strs = key.split("_");
			if (!LPCollectionUtil.isEmpty(strs)) {
				s = strs[0];
			}
		}
		return s;
	}

	/**
	 * 启动Tcp管理者
	 * @return true-正常发起连接 false-已在连接中不重连
	 */
	private boolean startTcpManager(LPTcpManager.TcpAuthInfo authInfo) {
		LPLogUtil.stack(TAG, "startTcpManager");

		if (mTcpManager == null) {
			mTcpManager = new LPTcpManager(this, getServerMessageHandler());
		}

		boolean ret = true;
		if (this.isTcpActive() && authInfo.equals(mTcpManager.getCurAuthInfo())) {
			LPLogUtil.log(TAG, "与正在运行的授权信息一致，不重连");
			ret = false;
		} else {
			if (this.isTcpStarted()) {
				try {
					mTcpManager.stopWork();
				} catch (Exception e) {
				}
			}

			try {
				mTcpManager.startWork(authInfo);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	//----------------------执行指令方法-----------------------

	/**
	 * 执行Lenovim验证
	 */
	private void executeLenovimAuth(LPSendLenovoimAuth auth) {
		// Rejects the command when it is null or paramLost reports missing fields.
		if (auth == null || auth.paramLost()) {
			LPLogUtil.error(TAG, "executeLenovimAuth:参数缺失");
			return;
		}

		LPLogUtil.log(TAG, "【IM鉴权】：" + auth.userid);

		if (mTcpManager == null) {
			mTcpManager = new LPTcpManager(this, getServerMessageHandler());
		}
		// The final true marks this auth info as an IM one (imGet), which later bind and reconnect
		// decisions test.
		LPTcpManager.TcpAuthInfo authInfo = new LPTcpManager.TcpAuthInfo(auth.ip, auth.port, auth.token, auth.userid, true);
		// A running connection is stopped first only if it uses anonymous auth info; a running IM
		// connection goes straight to startWork with the new info.
		if (this.isTcpStarted() && !mTcpManager.getCurAuthInfo().imGet) {
			try {
				mTcpManager.stopWork();
			} catch (Exception e) {
			}
		}

		try {
			mTcpManager.startWork(authInfo);
		} catch (Exception e) {
		}
	}

	/**
	 * 执行app绑定
	 * 	Tcp正常连接时发送绑定数据，否则尝试以Anon_Token重新建立连接
	 * @param messenger 绑定接口
	 * @param data 绑定数据
	 */
	private void executeBindAppCommand(Messenger messenger, LPSendBindApp data) {
		// Bad input is answered at once with -26 and "param lost"; a valid bind is answered later
		// by processReceiveBindAppResult, which finds the client through the entry stored here, so
		// the entry has to be in the map before anything is sent.
		int ret = 0;
		String msg = null;
		if (messenger == null || data == null || data.paramLost()) {
			LPLogUtil.error(TAG, "executeBindAppCommand:参数缺失");
			ret = -26;
			msg = "param lost";
		} else {
			String clientKey = generateClientKey(data.pkg, data.openid);
			LPLogUtil.log(TAG, "【绑定app】：" + clientKey + "--" + data.appid);

			Client app = new Client();
			app.pkg = data.pkg;
			app.appid = data.appid;
			app.userid = data.openid;
			app.timestamp = data.timestamp;
			app.messenger = messenger;
			app.im = false;

			synchronized (mClients) {
				mClients.put(clientKey, app);
			}

			// With an active link the bind goes out now; otherwise an anonymous reconnect is
			// attempted, and it only happens when no IM client is bound.
			if (this.isTcpActive()) {
				try {
					mTcpManager.send(data);
				} catch (Exception e) {
				}
			} else {
				this.restartTcpManagerIfNoIMClient();
			}
		}
		if (ret != 0) {
			this.notifyBindAppResult(null, messenger, ret, msg, null);
		}
	}

	/**
	 * 执行绑定IM
	 *
	 * 【规则】须先完成IM鉴权；Tcp正常连接才发送绑定数据，否则缓存各自对应的客户端
	 *
	 * @param messenger 绑定接口
	 * @param data 绑定数据
	 */
	private void executeBindImCommand(Messenger messenger, LPSendBindIm data) {
		// Binding IM requires an earlier IM auth: with no manager, no current auth info, or non-IM
		// auth info, the client gets -27 and is not stored.
		int ret = 0;
		String msg = null;
		if (messenger == null || data == null || data.paramLost()) {
			LPLogUtil.error(TAG, "executeBindImCommand:参数缺失");
			ret = -26;
			msg = "param lost";
		} else {
			String clientKey = generateClientKey(data.pkg, data.userid);
			LPLogUtil.log(TAG, "【绑定IM】：" + clientKey);

			if (mTcpManager == null || mTcpManager.getCurAuthInfo() == null || !mTcpManager.getCurAuthInfo().imGet) {
				ret = -27;
				msg = "forgot to auth before";
			} else {
				Client app = new Client();
				app.pkg = data.pkg;
				app.userid = data.userid;
				app.token = data.token;
				app.messenger = messenger;
				app.im = true;

				synchronized (mClients) {
					mClients.put(clientKey, app);
				}

				// When the link is not active the client is only cached in the map and nothing is
				// sent.
				if (this.isTcpActive()) {
					try {
						mTcpManager.send(data);
					} catch (Exception e) {
					}
				}
			}
		}

		if (ret != 0) {
			this.notifyBindImResult(null, messenger, ret, msg);
		}
	}

	/**
	 * 执行App解绑定
	 */
	private void executeUnbindAppCommand(LPSendUnbindApp data) {
		// Invalid input is only logged, and the client gets no reply.
		if (data == null || data.paramLost()) {
			LPLogUtil.error(TAG, "executeUnbindAppCommand:参数缺失");
			return;
		}

		String key = generateClientKey(data.pkg, data.openid);

		LPLogUtil.log(TAG, "【解绑app】：" + key);

		// The app id for the server request comes from the stored client, and the request is sent
		// only if the client was bound and the link is active.
		Client client = unbindClient(key);
		if (client != null && this.isTcpActive()) {
			data.appid = client.appid;
			try {
				mTcpManager.send(data);
			} catch (TcpException e) {
			}
		}

		// Unlike IM unbinding, this only stops work once no client remains and never switches to
		// anonymous auth.
		this.stopWorkIfNoClientBind();
	}

	/**
	 * 执行IM解绑定
	 */
	private void executeUnbindImCommand(LPSendUnbindIm data) {
		if (data == null || data.paramLost()) {
			LPLogUtil.error(TAG, "executeUnbindImCommand:参数缺失");
			return;
		}

		// Removes the IM client, notifies the server if the link is active, then doWhenUnbind
		// stops work or falls back to anonymous auth.
		String key = generateClientKey(data.pkg, data.userid);

		LPLogUtil.log(TAG, "【解绑IM】：" + key);

		Client client = unbindClient(key);
		if (client != null && this.isTcpActive()) {
			try {
				mTcpManager.send(data);
			} catch (TcpException e) {
			}
		}

		this.doWhenUnbind();
	}

	/**
	 * 执行发送IM
	 * @param msg 消息
	 */
	private void executeSendImCommand(Message msg) {
		// Only the protoid, data, pkg and userid keys are read; other keys are ignored and missing
		// ones leave the defaults.
		Bundle bundle = msg.getData();
		Set<String> keySet = bundle.keySet();
		if (LPCollectionUtil.isEmpty(keySet)) {
			LPLogUtil.error(TAG, "executeSendImCommand:参数缺失");
			return;
		}

		LPSendIm data = new LPSendIm();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (key.equals(BundleConst.PROTOID)) {
				data.protoid = bundle.getInt(key);
			} else if (key.equals(BundleConst.DATA)) {
				data.data = bundle.getByteArray(key);
			} else if (key.equals(BundleConst.PKG)) {
				data.pkg = bundle.getString(key);
			} else if (key.equals(BundleConst.USERID)) {
				data.userid = bundle.getString(key);
			}
		}

		String key = generateClientKey(data.pkg, data.userid);

		LPLogUtil.log(TAG, "【发送IM】：" + key + "--" + LPProtobufUtil.getStringProtoid(data.protoid));

		// When the link has not started, the failure is reported at once with the default error
		// result through processSendImFail, which notifies the IM client matched by userid, if
		// there is one.
		if (this.isTcpStarted()) {
			try {
				mTcpManager.sendim(data);
			} catch (TcpException e) {
			}
		} else {
			LPPushResult result = LPPushResult.getDefaultErrorResult();
			this.processSendImFail(data, result);
		}
	}

	/**
	 * 处理客户端心跳
	 */
	private void executeHeartbeatCommand(Messenger clientMessenger) {
		// Uses a null key, so a dead client messenger here does not remove any map entry.
		Message msg = new Message();
		msg.what = mMessageWhat.next();
		msg.arg1 = LPServerEvent.HEARTBEAT_REPLY;

		this.notifyClientMessenger(null, clientMessenger, msg);
	}

	/**
	 * 执行发送消息状态
	 * @param status 消息状态
	 */
	private void executeSendMsgStatus(LPSendMsgStatus status) {
		if (status == null || status.paramLost()) {
			LPLogUtil.error(TAG, "executeSendMsgStatus:参数缺失");
			return;
		}

		// The status is dropped silently when the TCP link has not started; the batch variant
		// below behaves the same way.
		if (this.isTcpStarted()) {
			try {
				mTcpManager.send(status);
			} catch (TcpException e) {
			}
		}
	}

	/**
	 * 执行发送消息批量状态
	 * @param status 消息批量状态
	 */
	private void executeSendMsgStatusBatch(LPSendMsgStatusBatch status) {
		if (status == null || status.paramLost()) {
			LPLogUtil.error(TAG, "executeSendMsgStatusBatch:参数缺失");
			return;
		}

		if (this.isTcpStarted()) {
			try {
				mTcpManager.send(status);
			} catch (TcpException e) {
			}
		}
	}

	/**
	 * 解绑指定客户端
	 */
	private Client unbindClient(String key) {
		// An empty key removes nothing and returns null; otherwise it returns the removed client,
		// or null when the key was not bound.
		Client client = null;
		if (!TextUtils.isEmpty(key)) {
			synchronized (mClients) {
				client = mClients.remove(key);
			}
		}
		return client;
	}

	/**
	 * 停止工作，当不存在客户端绑定时
	 */
	private void stopWorkIfNoClientBind() {
		if (this.isNoClient()) {
			LPLogUtil.log(TAG, "没有客户端绑定，终止服务");
			this.stopWork();
		}
	}

	/**
	 * 不存在IM客户端时，若连接不存在或以IM鉴权连接，则以Anon_Token重连
	 */
	private boolean restartTcpManagerIfNoIMClient() {
		boolean ret = false;
		// Reconnects only when no IM client is bound and the link is either inactive or running on
		// IM auth; for example, an app bind while an anonymous link is active does nothing here.
		// When no manager exists, isTcpActive is false, so the second operand is never evaluated.
		if (this.isNoIMClient() && (!this.isTcpActive() || mTcpManager.getCurAuthInfo().imGet)) {
			LPLogUtil.log(TAG, "使用Anon_Token建立连接");

			if (mTcpManager != null) {
				try {
					mTcpManager.stopWork();
				} catch (Exception e) {
				}
			}
			mReauth.reset();//重置匿名再认证

			// Reuses the anonymous auth info the manager already holds; otherwise it asks for a
			// new token, and the reply arrives in processGetAnonTokenResult.
			if (mTcpManager != null && mTcpManager.getAnonAuthInfo() != null) {
				try {
					mTcpManager.startWork(mTcpManager.getAnonAuthInfo());
				} catch (Exception e) {
				}
			} else {
				mAnonTokenHandler.getToken();
			}

			// True means a reconnect was started, either directly or through a token request.
			ret = true;
		}
		return ret;
	}

	/**
	 * 当解绑之后无客户端与IM客户端时的处理
	 */
	private void doWhenUnbind() {
		// Stops work when no client is left; otherwise, if only app clients remain, it moves the
		// connection to anonymous auth.
		if (this.isNoClient()) {
			this.stopWorkIfNoClientBind();
		} else if (this.isNoIMClient()) {
			this.restartTcpManagerIfNoIMClient();
		}
	}

	/**
	 * 获取服务端消息监听者
	 */
	private LPServerMessageHandler getServerMessageHandler() {
		return new LPServerMessageHandler(this);
	}

	/**
	 * True for an empty map, and false as soon as one IM client is found.
	 */
	private boolean isNoIMClient() {
		synchronized (mClients) {
			boolean ret = true;
			Iterator<Map.Entry<String, Client>> it = mClients.entrySet().iterator();
			while (it != null && it.hasNext()) {
				Client app = it.next().getValue();
				if (app != null && app.im) {
					ret = false;
					break;
				}
			}
			return ret;
		}
	}

	private boolean isNoClient() {
		synchronized (mClients) {
			return mClients.isEmpty();
		}
	}

	//------------------外部匹配客户端-------------------

	/**
	 * 获取所有针对同一个用户在同一个APP里的客户端
	 * @param appid
	 * @param openid 可能为空，所以匹配结果不一定只有一个
	 */
	private ArrayList<Client> getMatchAppClient(String appid, String openid) {
		// An empty openid matches every app client with that appid, so appid "A" with a null
		// openid returns both "p_u1" and "p_u2" if both bound app "A"; a non-empty openid must
		// also equal the client's userid. IM clients and clients without an appid are skipped.
		ArrayList<Client> dest = new ArrayList<Client>();
		HashMap<String, Client> clients;
		synchronized (mClients) {
			clients = (HashMap<String, Client>)LPCollectionUtil.clone(mClients);
		}
		if (!LPCollectionUtil.isEmpty(clients)) {
			Iterator<Map.Entry<String, Client>> it = clients.entrySet().iterator();
			while (it != null && it.hasNext()) {
				Client client = it.next().getValue();
				if (client == null || client.im || client.appid == null) {
					continue;
				}
				if (TextUtils.isEmpty(openid) && client.appid.equals(appid)) {
					dest.add(client);
				} else if (!TextUtils.isEmpty(openid) && client.appid.equals(appid) && openid.equals(client.userid)) {
					dest.add(client);
				}
			}
		}
		return dest;
	}

	/**
	 * 获取IM客户端
	 * @param userid 用户唯一标识
	 */
	private Client getMatchIMClient(String userid) {
		// Returns the first IM client whose userid is equal; HashMap order is unspecified, so with
		// several packages sharing a userid the one returned is not fixed.
		Client dest = null;
		HashMap<String, Client> clients;
		synchronized (mClients) {
			clients = (HashMap<String, Client>)LPCollectionUtil.clone(mClients);
		}
		if (!LPCollectionUtil.isEmpty(clients)) {
			Iterator<Map.Entry<String, Client>> it = clients.entrySet().iterator();
			while (it != null && it.hasNext()) {
				Client client = it.next().getValue();
				if (client == null || !client.im || client.userid == null) {
					continue;
				}
				if (client.userid.equals(userid)) {
					dest = client;
					break;
				}
			}
		}
		return dest;
	}

	/**
	 * 当客户端已经退出时，唤醒客户端
	 */
	private boolean wakeClientIfDead(String pkg) {
		// Broadcasts the wake action only when no running process is found for the package, and
		// returns whether it did so.
		boolean wake = false;
		if (!TextUtils.isEmpty(pkg)) {
			ActivityManager.RunningAppProcessInfo info = LPProcessUtil.getProcessInfo(getContext(), pkg);
			if (info == null) {
				getContext().sendBroadcast(new Intent(WAKE_CLIENT_ACTION_HEAD + pkg));
				wake = true;
			}
		}
		return wake;
	}

	//----------------------客户端通知方法-----------------------

	private class NotifyResult {
		static final int OK = 0;
		static final int PARAM_LOST = 1;
		static final int CLIENT_DEAD = 2;
		static final int EXCEPTION = 3;
	}

	/**
	 * 通知指定客户端消息(参数校验，异常处理)
	 * @param key 当客户端死亡之后解绑客户端键，为空-不处理
	 * @param messenger 客户端信使
	 * @param msg 消息
	 */
	private int notifyClientMessenger(String key, Messenger messenger, Message msg) {
		// A DeadObjectException with a non-empty key removes that client and runs doWhenUnbind
		// while still holding the map lock; the lock is reentrant, so the nested synchronized
		// blocks do not block, but stopWork may run from inside this call.
		int ret = NotifyResult.OK;
		if (messenger == null || msg == null) {
			ret = NotifyResult.PARAM_LOST;
		} else {
			try {
				LPLogUtil.stack(TAG, "notifyClient:" + msg.arg1);
				messenger.send(msg);
			} catch (DeadObjectException e) {
				if (!TextUtils.isEmpty(key)) {
					LPLogUtil.error(TAG, key + "对应的信使已死");
					synchronized (mClients) {
						mClients.remove(key);
						doWhenUnbind();
					}
				}
				ret = NotifyResult.CLIENT_DEAD;
			} catch (Exception e) {
				LPLogUtil.error(TAG, "notifyClientApp", e);
				ret = NotifyResult.EXCEPTION;
			}
		}
		return ret;
	}

	/**
	 * 通知绑定App消息给客户端
	 * @param key 客户端键
	 */
	private void notifyBindAppResult(String key, Messenger messenger, int ret, String msg, String userid) {
		// Sends ret, msg and the client's open id; the null key used for immediate parameter
		// errors means a dead messenger then unregisters nothing.
		LPLogUtil.stack(TAG, "notifyBindAppResult:" + key);

		Message message = new Message();
		message.what = mMessageWhat.next();
		message.arg1 = LPServerEvent.BIND_APP_RESULT;

		Bundle bundle = new Bundle();
		message.setData(bundle);
		bundle.putInt(BundleConst.RET, ret);
		bundle.putString(BundleConst.MSG, msg);
		bundle.putString(BundleConst.OPENID, userid);

		this.notifyClientMessenger(key, messenger, message);
	}

	/**
	 * 通知Kick App消息
	 */
	private void notifyKickApp(String key, Messenger messenger, String openid, String reason) {
		Message msg = new Message();
		msg.what = mMessageWhat.next();
		msg.arg1 = LPServerEvent.KICK_APP;

		Bundle bundle = new Bundle();
		msg.setData(bundle);
		bundle.putString(BundleConst.OPENID, openid);
		bundle.putString(BundleConst.REASON, reason);
		// Kick notices always carry a fixed ret of -22, and the server reason goes in REASON.
		bundle.putInt(BundleConst.RET, - 22);

		this.notifyClientMessenger(key, messenger, msg);
	}

	/**
	 * 通知绑定IM消息给客户端
	 */
	private void notifyBindImResult(String key, Messenger messenger, int ret, String msg) {
		LPLogUtil.stack(TAG, "notifyBindImResult:" + key);

		Message message = new Message();
		message.what = mMessageWhat.next();
		message.arg1 = LPServerEvent.BIND_IM_RESULT;

		Bundle bundle = new Bundle();
		message.setData(bundle);
		bundle.putInt(BundleConst.RET, ret);
		bundle.putString(BundleConst.MSG, msg);

		this.notifyClientMessenger(key, messenger, message);
	}

	/**
	 * 通知Kick IM消息
	 */
	private void notifyKickIm(String key, Messenger messenger, String userid, String reason) {
		Message msg = new Message();
		msg.what = mMessageWhat.next();
		msg.arg1 = LPServerEvent.KICK_IM;

		Bundle bundle = new Bundle();
		msg.setData(bundle);
		bundle.putString(BundleConst.USERID, userid);
		bundle.putString(BundleConst.REASON, reason);
		bundle.putInt(BundleConst.RET, - 22);

		this.notifyClientMessenger(key, messenger, msg);
	}

	/**
	 * With a nonzero ret, each app client is removed before being told; a zero ret keeps them all
	 * and just reports success.
	 */
	private void notifyAllAppBindResult(final int ret, final String msg) {
		HashMap<String, Client> clients;
		synchronized (mClients) {
			clients = (HashMap<String, Client>)LPCollectionUtil.clone(mClients);
		}
		if (!LPCollectionUtil.isEmpty(clients)) {
			Iterator<Map.Entry<String, Client>> it = clients.entrySet().iterator();
			while (it != null && it.hasNext()) {
				Client client = it.next().getValue();
				if (client.im) {
					continue;
				}
				String key = generateClientKey(client);
				if (ret != 0) {
					synchronized (mClients) {
						mClients.remove(key);
					}
				}
				notifyBindAppResult(key, client.messenger, ret, msg, client.userid);
			}
		}
	}

	/**
	 * IM counterpart of notifyAllAppBindResult, with the same removal rule for a nonzero ret.
	 */
	private void notifyAllImBindResult(final int ret, final String msg) {
		HashMap<String, Client> clients;
		synchronized (mClients) {
			clients = (HashMap<String, Client>)LPCollectionUtil.clone(mClients);
		}
		if (!LPCollectionUtil.isEmpty(clients)) {
			Iterator<Map.Entry<String, Client>> it = clients.entrySet().iterator();
			while (it != null && it.hasNext()) {
				Client client = it.next().getValue();
				if (!client.im) {
					continue;
				}
				String key = generateClientKey(client);
				if (ret != 0) {
					synchronized (mClients) {
						mClients.remove(key);
					}
				}
				notifyBindImResult(key, client.messenger, ret, msg);
			}
		}
	}

	/**
	 * 通知客户端接收到消息
	 */
	private void notifyReceiveMessage(String key, Messenger messenger, String openid, long timestamp, String msg, String msgid) {
		// If the messenger is dead, notifyClientMessenger removes the client, and the package is
		// then woken by broadcast.
		Message message = new Message();
		message.what = mMessageWhat.next();
		message.arg1 = LPServerEvent.MESSAGE_PUSH;

		Bundle bundle = new Bundle();
		message.setData(bundle);
		bundle.putString(BundleConst.OPENID, openid);
		bundle.putLong(BundleConst.TIMESTAMP, timestamp);
		bundle.putString(BundleConst.MSG, msg);
		bundle.putString(BundleConst.MSGID, msgid);

		if (this.notifyClientMessenger(key, messenger, message) == NotifyResult.CLIENT_DEAD) {
			wakeClientIfDead(getPkgFromClientKey(key));
		}
	}

	/**
	 * 通知客户端批量消息
	 */
	private void notifyReceiveMessageBatch(String key, Messenger messenger, LPReceiveMessageBatch msg) {
		// A batch without messages is skipped; timestamp and message id arrays are added only when
		// present.
		if (msg == null || LPCollectionUtil.isEmpty(msg.msgs)) {
			return;
		}

		Message message = new Message();
		message.what = mMessageWhat.next();
		message.arg1 = LPServerEvent.MESSAGE_PUSH_BATCH;


		Bundle bundle = new Bundle();
		message.setData(bundle);
		bundle.putString(BundleConst.OPENID, msg.openid);
		if (!LPCollectionUtil.isEmpty(msg.timestamps)) {
			bundle.putLongArray(BundleConst.TIMESTAMPS, LPCollectionUtil.toLongArray(msg.timestamps));
		}
		if (!LPCollectionUtil.isEmpty(msg.msgids)) {
			bundle.putStringArray(BundleConst.MSGIDS, msg.msgids.toArray(new String[msg.msgids.size()]));
		}
		bundle.putStringArray(BundleConst.MSGS, msg.msgs.toArray(new String[msg.msgs.size()]));

		if (this.notifyClientMessenger(key, messenger, message) == NotifyResult.CLIENT_DEAD) {
			wakeClientIfDead(getPkgFromClientKey(key));
		}
	}

	/**
	 * 通知所有Im客户端
	 */
	private void notifyReceiveIm(final int protoid, final byte[] data) {
		// Fans the payload out to every bound IM client, whatever their userid.
		Message msg = new Message();
		msg.what = mMessageWhat.next();
		msg.arg1 = LPServerEvent.IM_PUSH;

		Bundle bundle = new Bundle();
		msg.setData(bundle);
		bundle.putInt(BundleConst.PROTOID, protoid);
		bundle.putByteArray(BundleConst.DATA, data);

		notifyAllImApps(msg);
	}

	/**
	 * 通知客户端发送IM失败
	 */
	private void notifySendImFail(String key, Messenger messenger, LPSendIm data, int ret, String msg) {
		Message message = new Message();
		message.what = mMessageWhat.next();
		message.arg1 = LPServerEvent.SEND_IM_FAIL;

		Bundle bundle = new Bundle();
		message.setData(bundle);
		bundle.putInt(BundleConst.PROTOID, data.protoid);
		bundle.putString(BundleConst.USERID, data.userid);
		bundle.putByteArray(BundleConst.DATA, data.data);
		bundle.putInt(BundleConst.RET, ret);
		bundle.putString(BundleConst.MSG, msg);

		if (this.notifyClientMessenger(key, messenger, message) == NotifyResult.CLIENT_DEAD) {
			wakeClientIfDead(getPkgFromClientKey(key));
		}
	}

	/**
	 * The same Message is passed to each IM client, with a fresh what value for each one.
	 */
	private void notifyAllImApps(Message msg) {
		HashMap<String, Client> clients;
		synchronized (mClients) {
			clients = (HashMap<String, Client>)LPCollectionUtil.clone(mClients);
		}
		if (!LPCollectionUtil.isEmpty(clients)) {
			Iterator<Map.Entry<String, Client>> it = clients.entrySet().iterator();
			while (it != null && it.hasNext()) {
				Map.Entry<String, Client> entry = it.next();
				Client client = entry.getValue();
				if (client.im) {
					msg.what = mMessageWhat.next();
					if (notifyClientMessenger(generateClientKey(client), client.messenger, msg) == NotifyResult.CLIENT_DEAD) {
						wakeClientIfDead(client.pkg);
					}
				}
			}
		}
	}

	/**
	 * Bundle keys shared with clients; for reflectively decoded commands they must also match the
	 * public field names of the command classes.
	 */
	private class BundleConst {
		static final String PROTOID = "protoid";
		static final String DATA = "data";
		static final String PKG = "pkg";
		static final String USERID = "userid";
		static final String RET = "ret";
		static final String MSG = "msg";
		static final String OPENID = "openid";
		static final String REASON = "reason";
		static final String TIMESTAMP = "timestamp";
		static final String MSGID = "msgid";
		static final String MSG_PARAM_LOST = "param lost";
		static final String TIMESTAMPS = "timestamps";
		static final String MSGIDS = "msgids";
		static final String MSGS = "msgs";
	}

	@Override
	public void processGetAnonTokenResult(int ret, String msg, LPTcpManager.TcpAuthInfo authInfo) {
		LPLogUtil.log(TAG, "processGetAnonTokenResult: (ret)" + ret + " (msg)" + msg);

		if (this.isTcpActive()) {
			mAnonTokenHandler.stopAutoGetTokenLooper();
			if (authInfo != null) {
				mTcpManager.setAnonAuthInfo(authInfo);
			}
		} else {
			if (ret == 0) {
				mAnonTokenHandler.stopAutoGetTokenLooper();
				this.startTcpManager(authInfo);
			} else {
				mAnonTokenHandler.startAutoGetTokenLooper();
			}
		}
	}

	@Override
	public void processReceiveAuthResult(LPReceiveAuthResult result) {
		if (result != null) {

			LPLogUtil.log(TAG, "processReceiveAuthResult: (ret)" + result.ret + " (msg)" + result.msg);

			if (result.ret == 0) {
				mReauth.reset();
			} else {
				if (mTcpManager.getCurAuthInfo().imGet) {
					notifyAllImBindResult(result.ret, result.msg);
					doWhenUnbind();
				} else {
					try {
						mTcpManager.stopWork();
					} catch (Exception e) {}

					if (!mReauth.continueReauth()) {
						notifyAllAppBindResult(result.ret, result.msg);
						stopWorkIfNoClientBind();
					}
				}
			}
		}
	}

	@Override
	public void processReceiveBindAppResult(LPReceiveBindAppResult result) {
		if (result != null) {
			LPLogUtil.log(TAG, "processReceiveBindAppResult: (appid)" + result.appid + " (openid)" + result.openid + " (ret)" + result.ret + " (msg)" + result.msg);

			ArrayList<Client> clients = getMatchAppClient(result.appid, result.openid);
			if (!LPCollectionUtil.isEmpty(clients)) {
				for (Client client : clients) {
					String key = generateClientKey(client);
					if (result.ret != 0) {
						unbindClient(key);
					}
					notifyBindAppResult(key, client.messenger, result.ret, result.msg, client.userid);
				}
			}
		}
	}

	@Override
	public void processReceiveUnbindAppResult(LPReceiveUnbindAppResult result) {
		if (result != null) {
			LPLogUtil.log(TAG, "processReceiveUnbindAppResult: (appid)" + result.appid + " (userid)" + result.openid + " (ret)" + result.ret + " (msg)" + result.msg);
		}
	}

	@Override
	public void processReceiveKickApp(LPReceiveKickApp unbind) {
		if (unbind != null) {
			LPLogUtil.log(TAG, "processReceiveKickApp: (appid)" + unbind.appid + " (userid)" + unbind.openid + " (reason)" + unbind.reason);

			ArrayList<Client> clients = getMatchAppClient(unbind.appid, unbind.openid);
			if (!LPCollectionUtil.isEmpty(clients)) {
				for (Client client : clients) {
					String key = generateClientKey(client);
					unbindClient(key);
					notifyKickApp(key, client.messenger, client.userid, unbind.reason);
				}
			}

			this.stopWorkIfNoClientBind();
		}
	}

	@Override
	public void processReceiveBindImResult(LPReceiveBindImResult result) {
		if (result != null) {
			LPLogUtil.log(TAG, "processReceiveBindImResult: (userid)" + result.userid + " (ret)" + result.ret + " (msg)" + result.msg);

			Client client = getMatchIMClient(result.userid);
			if (client != null) {
				String key = generateClientKey(client);
				if (result.ret != 0) {
					unbindClient(key);
				}
				notifyBindImResult(key, client.messenger, result.ret, result.msg);
			}

			this.doWhenUnbind();
		}

	}

	@Override
	public void processReceiveKickIm(LPReceiveKickIm unbind) {
		if (unbind != null) {
			LPLogUtil.log(TAG, "processReceiveKickIm: (userid)" + unbind.userid + " (ret)" + unbind.ret + " (msg)" + unbind.msg);

			Client client = getMatchIMClient(unbind.userid);
			if (client != null) {
				String key = generateClientKey(client);
				unbindClient(key);
				notifyKickIm(key, client.messenger, client.userid, unbind.msg);
			}

			this.doWhenUnbind();
		}
	}

	@Override
	public void processReceiveMessage(LPReceiveMessage message) {
		if (message != null) {
			LPLogUtil.log(TAG, "processReceiveMessage: (appid)" + message.appid + " (userid)" + message.openid + " (timestamp)" + message.timestamp + " (msg)" + message.msg);

			ArrayList<Client> clients = getMatchAppClient(message.appid, message.openid);
			if (!LPCollectionUtil.isEmpty(clients)) {
				for (Client client : clients) {
					if (client.timestamp < message.timestamp) {
						client.timestamp = message.timestamp;
					}
					notifyReceiveMessage(generateClientKey(client), client.messenger, client.userid, message.timestamp, message.msg, message.msgid);
				}
			}
		}
	}

	@Override
	public void processReceiveMessageBatch(LPReceiveMessageBatch message) {
		if (message != null) {
			LPLogUtil.log(TAG, "processReceiveMessageBatch: (appid)" + message.appid + " (userid)" + message.openid);

			ArrayList<Client> clients = getMatchAppClient(message.appid, message.openid);
			if (!LPCollectionUtil.isEmpty(clients)) {
				for (Client client : clients) {
					notifyReceiveMessageBatch(generateClientKey(client), client.messenger, message);
				}
			}
		}
	}

	@Override
	public void processReceiveIm(LPReceiveIm im) {
		if (im != null) {
			LPLogUtil.log(TAG, "processReceiveIm:(protoid)" + im.protoid);

			notifyReceiveIm(im.protoid, im.data);
		}
	}

	@Override
	public void processSendImFail(LPSendIm data, LPPushResult result) {

		if (data != null && result != null) {

			LPLogUtil.log(TAG, "processSendImFail: (protoid)" + LPProtobufUtil.getStringProtoid(data.protoid) + " (ret)" + result.ret + " (msg)" + result.msg);

			Client client = getMatchIMClient(data.userid);
			if (client != null) {
				notifySendImFail(generateClientKey(client), client.messenger, data, result.ret, result.msg);
			}
		}
	}
}
