/*
 * Holds the host, port, callbacks, timeouts and connection state shared by the blocking and
 * selector-based connections, and leaves connect, close and send to subclasses. Subclasses move
 * the state between closed, connecting and connected through setState, and report events through
 * the helpers here. handleConnectTimeout closes the connection, handleDisconnect closes it and
 * notifies the connection callback, and handleReceive passes data on to the receive callback. stop
 * marks the connection as stopped so that later disconnect and receive notifications are dropped,
 * then closes it.
 */
package com.lenovo.pushservice.tcp;

import android.content.Context;

import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPTimerUtil;

public abstract class Connection {

	/** 连接超时时长，默认20s */
	private int CONNECT_TIMEOUT = 20 * 1000;

	/** 读超时时长，默认1s */
	private int SO_TIMEOUT = 1000;
	
	/**
	 * Only stop sets this, and nothing clears it, so a stopped connection stays silent for all
	 * later disconnects and receives.
	 */
	private boolean isStopped;
	
	/**
	 * Starts closed, so connect is allowed on a new instance.
	 */
	private ConnState mConnState = ConnState.closed;
	
	private Context mContext;
	
	private ConnectionCallback mConnectCallback;
	
	private ReceiveCallback mReceiveCallback;
	
	private String mHost;
	
	private int mPort;
	
	public enum ConnState {connecting,connected,closed};
	
	public Connection(Context ctx,String host,int port,ConnectionCallback connectCallback,ReceiveCallback receiveCallback) {
		mContext = ctx;
		mConnectCallback = connectCallback;
		mReceiveCallback = receiveCallback;
		mHost = host;
		mPort = port;
	}
	
	/** 连接,因为要处理状态因此该方法需要同步 */
	public abstract void connect();
	
	/** 关闭连接 */
	public abstract void close();
	
	/** 发送 */
	public abstract boolean send(byte[] msg);
	
	/** 获取当前状态 */
	public ConnState getState() {
		synchronized(mConnState) {
			return mConnState;
		}
	}
	
	/** 设置当前状态 */
	protected void setState(ConnState state) {
		synchronized(mConnState) {
			this.mConnState = state;
		}
	}

	/** 设置连接超时时长 */
	public void setConnectTimeout(int timeoutInMilliseconds) {
		CONNECT_TIMEOUT = timeoutInMilliseconds;
	}
	
	/** 获取连接超时时长 */
	public int getConnectTimeout() {
		return CONNECT_TIMEOUT;
	}
	
	public void stop() {
		LPLogUtil.stack(getClass(), "stop");

		// Set before closing so that a disconnect callback already queued by handleDisconnect sees
		// it and is not delivered.
		this.isStopped = true;
		
		if(getState() != ConnState.closed) {
			close();
		}
	}
	
	public boolean isStopped() {
		return isStopped;
	}
	
	/** 处理连接超时 */
	protected void handleConnectTimeout() {
		LPLogUtil.stack(getClass(), "handleConnectTimeout");
		
		close();
	}
	
	/** 处理连接断开 */
	protected void handleDisconnect() {
		// Acts once per open connection: close sets the state to closed, so later calls do
		// nothing.
		if(mConnState != ConnState.closed) {
			LPLogUtil.stack(getClass(), "handleDisconnect");
			
			close();
			
			if(mConnectCallback != null) {
				// onDisconnect runs after a delay of 10 ms on the timer, and only if stop has not
				// been called by then.
				LPTimerUtil.runDelay(mContext, new Runnable() {
					public void run() {
						if(isStopped == false) {
							mConnectCallback.onDisconnect();
						}
					}
				}, 10);
			}
		}
	}
	
	/** 处理接收到消息 */
	protected void handleReceive(byte[] data) {
		// Data is dropped when there is no receive callback, when the connection is no longer
		// connected, or after stop.
		if(mReceiveCallback != null && getState() == ConnState.connected && isStopped == false) {
			mReceiveCallback.onReceive(data);
		}
	}
	
	/** 获取读超时时长 */
	protected int getReadTimeout() {
		return SO_TIMEOUT;
	}

	public Context getContext() {
		return mContext;
	}

	public ConnectionCallback getConnectionCallback() {
		return mConnectCallback;
	}

	public ReceiveCallback getReceiveCallback() {
		return mReceiveCallback;
	}

	public String getHost() {
		return mHost;
	}
	
	public int getPort() {
		return mPort;
	}
}
