/*
 * Client side of a Messenger link between an app and a push service found by intent action inside
 * the app's own package. startWork stores the server address and token, listens for the
 * service-created broadcast, then starts and binds the service; on each connect it posts auth,
 * bind and a repeating heartbeat. Commands leave through postCommand, which queues them while no
 * service messenger exists and queues most of them again when the binder is dead. Events return on
 * a main-looper Handler and go to the PushMessageCallback, and auth failure, bind failure or a
 * kick each stop the work. mServiceMessenger is replaced only under mSyncObject.
 */
package com.lenovo.imsdk.pushclient.message;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.lenovo.imsdk.pushclient.protocol.util.ProtobufUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.MessageWhat;
import com.lenovo.imsdk.util.WakeTimer;

import java.util.concurrent.CopyOnWriteArrayList;

public class ClientMessenger
{
	private final String TAG = ClientMessenger.class.getSimpleName();
	/**
	 * Gate checked by postCommand and the event handler; it is true from startWork until the end
	 * of stopWork, and commands and events outside that window are dropped.
	 */
	private boolean isStarted;
	//请求服务超时
	private long BIND_TIMEOUT;

	private Context mContext;
	/**
	 * Wraps the main-looper handler; built on the first startWork and reused after restarts.
	 */
	private Messenger mClientMessenger;
	/**
	 * Set on connect and cleared on disconnect, on stop or on a dead binder; while it is null,
	 * commands are queued.
	 */
	private Messenger mServiceMessenger;
	/**
	 * Commands posted while no service was connected, in posting order; they are replayed only
	 * when onServiceStart is called.
	 */
	private CopyOnWriteArrayList<PendingCommand> mPendingCommands = new CopyOnWriteArrayList<PendingCommand>();
	private MessageWhat mMessageWhat;
	private ServiceConnection mConnection;

	private ServiceBroadcastReceiver mServiceBroadcastReceiver;
	private final String SERVICE_CREATE_ACTION = "com.lenovo.action.push.SERVICE_CREATE";
	
	//用户绑定相关的用户信息
	private String mPhone;
	private String mUserid;
	private String mToken;
	private PushMessageCallback mMessageCallback;
	private String mIp;
	private int mPort;
	//当前程序的包名
	private String mPkg;

	/**
	 * Lock for reading and replacing mServiceMessenger, separate from the instance monitor held by
	 * the synchronized methods.
	 */
	private Object mSyncObject = new Object();
	
	/**
	 * Rejects an empty phone or a null callback; userid is stored as given, and the package name
	 * is cached for every command bundle.
	 */
	public ClientMessenger(Context context,String phone,String userid,PushMessageCallback messageCallback) throws IllegalArgumentException
	{
		if(TextUtils.isEmpty(phone))
		{
			throw new IllegalArgumentException("phone is null");
		}

		if(messageCallback == null)
		{
			throw new IllegalArgumentException("callback is null");
		}
		mContext = context;
		mPhone = phone;
		mUserid = userid;
		mMessageCallback = messageCallback;
		mPkg = mContext.getPackageName();
	}

	/**
	 * @return 结果代码，总是RequestCode.OK
	 */
	public synchronized int startWork(String ip,int port,String token)
	{
		LogUtil.stack(TAG,"startWork");
		
		// Restarting an active instance runs stopWork first, so the old link is unbound before the
		// new ip, port and token take effect.
		if (isStarted)
		{
			stopWork();
		}
		isStarted = true;
		
		mIp = ip;
		mPort = port;
		mToken = token;
		
		if (mMessageWhat == null)
		{
			mMessageWhat = new MessageWhat();
		}
		
		if (mServiceBroadcastReceiver == null)
		{
			mServiceBroadcastReceiver = new ServiceBroadcastReceiver();
		}

		try
		{
			// Any registration failure is swallowed, which leaves only the direct bind to make the
			// connection.
			mContext.registerReceiver(mServiceBroadcastReceiver, new IntentFilter(SERVICE_CREATE_ACTION));
		}
		catch (Throwable t)
		{}

		if (mClientMessenger == null)
		{
			mClientMessenger = new Messenger(getServerMessageHandler());
		}
		
		// Binding is asynchronous: the auth and bind commands are sent from onServiceConnected,
		// not from here.
		connectService();
		return RequestCode.OK;
	}

	/**
	 * 结束工作
	 */
	public synchronized void stopWork()
	{
		LogUtil.stack(TAG,"stopWork");
		
		// Both timers are cancelled first, so no heartbeat or bind-timeout callback fires against
		// a stopped instance.
		WakeTimer.getInstance(mContext).cancel(mBindTimeoutRunnable);
		WakeTimer.getInstance(mContext).cancel(mHeartbeaRunnable);
		
		try
		{
			mContext.unregisterReceiver(mServiceBroadcastReceiver);
		}
		catch (Throwable t)
		{}

		// Must run while isStarted is still true, because postCommand drops every command once it
		// is false.
		postUnbindServiceCommand();
		
		disconnectService();
		
		//放到下面的地方进行服务置空,防止解除绑定时候出现服务为空的问题(postUnbindServiceCommand)
		synchronized (mSyncObject)
		{
			mServiceMessenger = null;
		}
	
		isStarted = false;
	}

	public boolean isStarted()
	{
		return isStarted;
	}
	
	/**
	 * @param timeout
	 *            如果大于0就是请求服务的超时，小于0就是不做请求超时监控
	 */
	public void setStartTimeout(long timeout)
	{
		// Read on every bind, including rebinds after a reconnect; zero behaves like a negative
		// value and disables the timer.
		BIND_TIMEOUT = timeout;
	}

	public synchronized boolean sendMessage(int protoid,byte[] data)
	{
		LogUtil.stack(TAG,"sendMessage:" + ProtobufUtil.getStringProtoid(protoid));
		// Returns false only when not started; a true result can still mean the command was queued
		// or lost while sending.
		return postSendImCommand(protoid, data);
	}

	/**
	 * 连接服务器
	 */
	private void connectService()
	{
		Intent serviceIntent = new Intent("com.lenovo.action.push.PUSHER");
		serviceIntent.setPackage(mContext.getPackageName());
		// Starting the service before binding keeps it running independently of this binding.
		ComponentName svcName = mContext.startService(serviceIntent);
		
		if (svcName != null)
		{
			LogUtil.log(TAG, "connectService:"+svcName.getClassName()+"--"+svcName.getPackageName());
		}
		
		// Drops any previous connection, so only one ServiceConnection is bound at a time.
		disconnectService();

		this.mConnection = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// Clearing the messenger makes later commands queue until the reconnect below
				// succeeds.
				LogUtil.error(TAG,"onServiceDisconnected");
				synchronized (mSyncObject)
				{
					mServiceMessenger = null;
				}
				//尝试重新连接
				connectService();
			}

			@Override
			public void onServiceConnected(ComponentName name,IBinder service)
			{
				LogUtil.error(TAG,"onServiceConnected");
				synchronized (mSyncObject)
				{
					mServiceMessenger = new Messenger(service);
				}
				// Posted in this order on every connect and reconnect, so the service receives
				// auth ahead of bind.
				postAuthCommand();
				postBindServiceCommand();
				postHeartbeatCommand();
			}
		};

		mContext.bindService(serviceIntent,this.mConnection,Context.BIND_AUTO_CREATE);
	}

	private void disconnectService()
	{
		if (mConnection != null)
		{
			try
			{
				// Unbinding a connection the system no longer knows may throw; the error is
				// ignored and the reference is cleared anyway.
				mContext.unbindService(this.mConnection);
			}
			catch (Exception localException)
			{ }
			mConnection = null;
		}
	}

	private void onServiceCreate()
	{
		// Called from the broadcast receiver when the service announces its creation, so a fresh
		// bind is made.
		LogUtil.stack(TAG,"onServiceCreate");
		//服务重新创建后需要重建连接
		connectService();
	}

	@SuppressLint("HandlerLeak")
	private Handler getServerMessageHandler()
	{
		// Runs on the main thread; the event code is in arg1 and the payload is in the data
		// Bundle.
		return new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (!isStarted)
				{
					return;
				}

				int event = msg.arg1;
				LogUtil.stack(TAG,"服务事件:" + event);
				
				switch (event)
				{
				// 鉴权结果
				case PushSeviceEvent.AUTH_RESULT:
				{
					// Any nonzero ret is a failure; stopWork runs before the callback, so the app
					// is told of the unbind after the channel is closed.
					int ret = msg.getData().getInt(BundleConst.RET);
					// 如果鉴权失败，就通知解绑
					if (ret != RequestCode.OK)
					{
						//关闭消息推送通道
						stopWork();
						String msgs = msg.getData().getString(BundleConst.MSG);
						mMessageCallback.processUnbind(mPhone, -21, msgs);
					}
				}
					break;
				// 绑定结果;失败时解绑状态回调
				case PushSeviceEvent.BIND_IM_RESULT:
				{
					// Cancelled on any bind result, success or failure, so the timeout fires only
					// when no result arrives.
					WakeTimer.getInstance(mContext).cancel(mBindTimeoutRunnable);
					
					int ret = msg.getData().getInt(BundleConst.RET);
					// On failure the service's own ret is passed through, unlike the fixed code
					// used for auth failure.
					if (ret != RequestCode.OK)
					{
						stopWork();
						String msgs = msg.getData().getString(BundleConst.MSG);
						mMessageCallback.processUnbind(mPhone, ret, msgs);
					}
				}
					break;
				case PushSeviceEvent.IM_PUSH:
				{
					int protoid = msg.getData().getInt(BundleConst.PROTOID);
					byte[] data = msg.getData().getByteArray(BundleConst.DATA);
					// Forwarded raw; PushMessageCallback parses it and filters it by package and
					// userid.
					mMessageCallback.processReceiveMessage(mPkg, mPhone, mUserid, protoid, data);
				}
					break;
				case PushSeviceEvent.SEND_IM_FAIL:
				{
					int protoid = msg.getData().getInt(BundleConst.PROTOID);
					byte[] data = msg.getData().getByteArray(BundleConst.DATA);

					int ret = msg.getData().getInt(BundleConst.RET);
					String msgs = msg.getData().getString(BundleConst.MSG);

					mMessageCallback.processSendMessageFail(mPhone, protoid, data, ret, msgs);
				}
					break;
				// 踢APP下线的消息
				case PushSeviceEvent.KICK_IM:
				{
					//关闭消息推送通道
					stopWork();
					// The unbind text here comes from REASON, not from MSG.
					String reason = msg.getData().getString(BundleConst.REASON);
					int ret = msg.getData().getInt(BundleConst.RET);
					mMessageCallback.processUnbind(mPhone, ret, reason);
				}
					break;
				}
			}
		};
	}

	private boolean isConnectedService()
	{
		// Reads the field without mSyncObject; postCommand takes the lock before it uses the
		// messenger.
		return this.mServiceMessenger != null;
	}

	/**
	 * Returns false only if not started; otherwise it returns true whether the message was sent,
	 * queued or dropped after an error.
	 */
	private synchronized boolean postCommand(int cmd,Bundle data)
	{
		LogUtil.stack(getClass(),"postCommand:" + cmd);
		
		if (!isStarted)
		{
			return false;
		}
		
		if (isConnectedService())//将命令发送给service
		{
			synchronized (mSyncObject)
			{
				try
				{
					Message msg = new Message();
					// Only BIND_IM carries mClientMessenger as replyTo, so it is the one command
					// that hands the service this client's messenger.
					if(cmd == ClientCommand.BIND_IM)
					{
						msg.replyTo = mClientMessenger;
					}
					// what takes the next value from mMessageWhat, while the command code goes in
					// arg1.
					msg.what = mMessageWhat.next();
					msg.arg1 = cmd;
					msg.setData(data);
					this.mServiceMessenger.send(msg);
				}
				catch (DeadObjectException localRemoteException)
				{
					// 如果是解绑的命令，则不用记录
					if (cmd != ClientCommand.UNBIND_IM)
					{
						//服务已非法销毁,尝试重新连接
						LogUtil.error(getClass(),"服务信使已死，重新绑定");
						// On a dead binder the command is queued and a rebind is started, except
						// UNBIND_IM, which is dropped.
						this.mServiceMessenger = null;
						addPendingCommand(cmd, data);
						connectService();
					}
				}
				catch (Exception e)
				{
					// Other send errors are logged and the command is lost rather than queued.
					LogUtil.error(getClass(),"postCommand",e);
				}
			}
		}
		else
		{
			// 记下来命令等待新连接上在送入服务执行
			addPendingCommand(cmd,data);
		}
		return true;
	}

	private void postHeartbeatCommand()
	{
		// This runs on every connect, so the previous schedule is cancelled before a new one
		// starts.
		WakeTimer.getInstance(mContext).cancel(mHeartbeaRunnable);
		// Both timing arguments are SEND_HEARTBEAT_INTERVAL: 10 × 60 × 1000 = 600000 ms, which is
		// ten minutes.
		WakeTimer.getInstance(mContext).runRepeat(mHeartbeaRunnable, SEND_HEARTBEAT_INTERVAL, SEND_HEARTBEAT_INTERVAL);
	}

	private void postAuthCommand()
	{
		Bundle b = new Bundle();
		b.putString(BundleConst.TOKEN, mToken);
		b.putString(BundleConst.USERID, mUserid);
		b.putString(BundleConst.IP, mIp);
		b.putInt(BundleConst.PORT, mPort);
		postCommand(ClientCommand.LENOVOIM_AUTH,b);
	}

	/**
	 * 发送绑定自己push的命令
	 */
	private void postBindServiceCommand()
	{
		Bundle b = new Bundle();
		b.putString(BundleConst.PKG, mPkg);
		b.putString(BundleConst.TOKEN, mToken);
		b.putString(BundleConst.USERID, mUserid);
		b.putBoolean(BundleConst.IS_IM, true);
		postCommand(ClientCommand.BIND_IM, b);
		
		//设置绑定服务超时
		if (BIND_TIMEOUT > 0)
		{
			// Skipped when the timeout is zero or negative; otherwise mBindTimeoutRunnable fires
			// after BIND_TIMEOUT unless a BIND_IM_RESULT cancels it first.
			WakeTimer.getInstance(mContext).run(mBindTimeoutRunnable, BIND_TIMEOUT);
		}
	}

	private void postUnbindServiceCommand()
	{
		Bundle b = new Bundle();
		b.putString(BundleConst.PKG, mPkg);
		b.putString(BundleConst.USERID, mUserid);
		postCommand(ClientCommand.UNBIND_IM, b);
	}

	private boolean postSendImCommand(int protoid,byte[] content)
	{
		Bundle b = new Bundle();
		b.putString(BundleConst.PKG, mPkg);
		b.putString(BundleConst.USERID, mUserid);
		b.putInt(BundleConst.PROTOID, protoid);
		b.putByteArray(BundleConst.DATA, content);
		return postCommand(ClientCommand.SEND_IM, b);
	}

	/**
	 * The only caller of postPendingCommands in this class; queued commands stay held until this
	 * is called.
	 */
	public void onServiceStart()
	{
		LogUtil.log(getClass(),"onServiceStart");
		postPendingCommands();
	}

	// 等待服务连接上后执行的命令
	private void addPendingCommand(int cmd,Bundle data)
	{
		mPendingCommands.add(new PendingCommand(cmd, data));
	}

	private void postPendingCommands()
	{
		// Takes a snapshot and then clears, so commands that still cannot be sent are re-added by
		// postCommand instead of being appended to the list under iteration.
		CopyOnWriteArrayList<PendingCommand> list = (CopyOnWriteArrayList<PendingCommand>) mPendingCommands.clone();
		mPendingCommands.clear();
		for (PendingCommand p : list)
		{
			postCommand(p.cmd, p.data);
		}
	}

	/**
	 * Pairs a command code with its bundle for later replay; the bundle is kept by reference.
	 */
	private class PendingCommand
	{
		int cmd;
		Bundle data;

		PendingCommand(int event,Bundle data)
		{
			this.cmd = event;
			this.data = data;
		}
	}

	/**
	 * Reconnects whenever the service broadcasts SERVICE_CREATE_ACTION.
	 */
	private class ServiceBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context,Intent intent)
		{
			if (SERVICE_CREATE_ACTION.equals(intent.getAction()))
			{
				onServiceCreate();
			}
		}
	}
	//发送心跳时间
	private final long SEND_HEARTBEAT_INTERVAL = 10 * 60*1000;
	/**
	 * The heartbeat carries no bundle; while disconnected it is queued like any other command.
	 */
	private Runnable mHeartbeaRunnable = new Runnable()
	{
		public void run()
		{
			postCommand(ClientCommand.HEARTBEAT, null);
		}
	};
	
	/**
	 * Calls onUnbind directly with code -2, skipping processUnbind, and leaves the work running.
	 */
	private Runnable mBindTimeoutRunnable = new Runnable()
	{
		public void run()
		{
			LogUtil.stack(TAG,"bind timeout");
			mMessageCallback.onUnbind(mPhone,-2,"bind timeout");
		}
	};

	/**
	 * Bundle keys shared by every command and event payload in this class.
	 */
	private class BundleConst
	{
		static final String DATA = "data";
		static final String PROTOID = "protoid";
		static final String TOKEN = "token";
		static final String USERID = "userid";
		static final String PKG = "pkg";
		static final String IS_IM = "isIm";
		static final String RET = "ret";
		static final String MSG = "msg";
		static final String REASON = "reason";
		static final String IP = "ip";
		static final String PORT = "port";
	}
}
