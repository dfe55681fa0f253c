/*
 * Implements the connection with a blocking socket. connect moves the state from closed to
 * connecting and opens the socket on a new thread, while a timer closes the connection if the
 * connect takes longer than the connect timeout. On success the state becomes connected, a daemon
 * thread repeatedly reads whatever bytes have arrived and hands each batch to handleReceive, and
 * send writes straight to the output stream. Any read or write exception goes to handleDisconnect,
 * which closes the socket.
 */
package com.lenovo.pushservice.tcp;

import android.content.Context;

import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPTimerUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 使用bio实现的连接
 */
public class BioConnection extends Connection {

	private final String TAG = BioConnection.class.getSimpleName();
	
	private InputStream is ;
	
	private OutputStream os ;
	
	private Socket mSocket;
	
	/**
	 * Posted on the timer when a connect starts and cancelled when the connect thread finishes; if
	 * it fires first, the connection is closed and the connect thread then reports failure.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		public void run() {
			handleConnectTimeout();
		}
	};
	
	public BioConnection(Context ctx,String host,int port,ConnectionCallback connectCallback,ReceiveCallback receiveCallback) {
		super(ctx, host, port, connectCallback, receiveCallback);
		mSocket = new Socket();
	}
	
	@Override
	public synchronized void connect() {
		// Only a closed connection starts connecting; calls made while connecting or connected do
		// nothing.
		if(getState() == ConnState.closed) {
			LPLogUtil.stack(TAG, "connect");
			
			setState(ConnState.connecting);
			
			new Thread(new Runnable() {
				public void run() {
					// 启动超时计时器
					LPTimerUtil.runDelay(getContext(), mTimeoutRunnable, getConnectTimeout());
					
					boolean success = false;
					
					try {
						SocketAddress address = new InetSocketAddress(getHost(), getPort());
						// A new socket is made for each attempt, because a closed socket cannot be
						// reconnected and close sets mSocket to null.
						mSocket = new Socket();
						mSocket.connect(address, getConnectTimeout());
						// Reads then block for at most the read timeout (1 s by default), so the
						// read loop wakes up regularly to recheck the state.
						mSocket.setSoTimeout(getReadTimeout());
						is = mSocket.getInputStream();
						os = mSocket.getOutputStream();
						
						success = true;
					}catch(Exception e) {
						LPLogUtil.error(TAG, "connect", e);
					}
					
					// 取消超时计时器
					LPTimerUtil.cancel(getContext(), mTimeoutRunnable);
					
					// The state is checked again because the timeout or another caller may have
					// closed the connection while the socket was connecting.
					if(success && getState() != BioConnection.ConnState.closed) {
						setState(ConnState.connected);
						
						startReadLooper();
					
						getConnectionCallback().onConnected();
					}else {
						close();
						
						getConnectionCallback().onConnectFail();
					}
				}
			}).start();
		}
	}

	@Override
	public synchronized void close() {
		if(getState() != ConnState.closed) {
			LPLogUtil.stack(TAG, "close");
			
			try {
				if(mSocket != null) {
					mSocket.close();
					mSocket = null;
				}
			}catch(Exception e) {
				LPLogUtil.error(TAG, "close", e);
			}finally {
				setState(ConnState.closed);
			}
		}
	}

	@Override
	public synchronized boolean send(byte[] msg) {
		boolean isSuc = false;
		
		// Returns false without writing when msg is null or the state is not connected; a failed
		// write closes the connection through handleDisconnect and also returns false.
		if(msg != null && getState() == ConnState.connected) {
			try {
				os.write(msg);
				
				isSuc = true;
			}catch(Exception e) {
				LPLogUtil.error(TAG, "send", e);
				
				handleDisconnect();
			}
		}
		
		return isSuc;
	}
	
	private void startReadLooper() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				readLooper();
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
	
	private void readLooper() {
		try {
			// Each readByte call delivers at most one batch, and the loop ends when the state
			// leaves connected; any exception, including the remote close thrown in readByte,
			// triggers handleDisconnect.
			while(getState() == ConnState.connected) {
				readByte(is);
			}
		}catch(Exception e) {
			LPLogUtil.error(TAG, "readLooper", e);
			
			handleDisconnect();
		}
	}
	
	private void readByte(InputStream is) throws Exception {
		byte[] buffer = null;
		
		while(getState() == ConnState.connected) {
			// Asks for every byte already waiting, and at least one, so the read blocks until data
			// arrives or the read timeout expires.
			int avaLen = is.available();
			avaLen = avaLen > 0 ? avaLen : 1;
			byte[] tmpArray = new byte[avaLen];
			try {
				int readLen = is.read(tmpArray);
				if(readLen == -1) {
					throw new SocketException("remote socket closed");
				}
			}catch(SocketTimeoutException e) {
				// A read timeout ends this batch, but bytes already gathered are still delivered
				// below.
				break;
			}
			
			// 将本次读取到的数据拷贝到总的buffer里
			if(buffer != null) {
				// With 3 bytes gathered and 2 new, a 5-byte array receives the old bytes at 0..2
				// and the new ones at 3..4.
				byte[] oldArray = buffer;
				buffer = new byte[oldArray.length + tmpArray.length];
				
				for(int i=0;i<oldArray.length;i++) {
					buffer[i] = oldArray[i];
				}
				for(int i=0;i<tmpArray.length;i++) {
					buffer[oldArray.length + i] = tmpArray[i];
				}
			}else {
				buffer = tmpArray;
			}
			
			// 记录本次读完之后缓存区剩余的大小，如果>0，则继续读
			int len = is.available();
			// Stops once nothing more is waiting, so bytes that arrive together are delivered as
			// one array.
			if(len <= 0) {
				break;
			}
		}
		
		if(buffer != null) {
			handleReceive(buffer);
		}
	}
}
