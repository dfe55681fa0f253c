/*
 * Implements the connection with a socket channel and a selector. connect opens the channel in
 * blocking mode on a new thread under the same timeout timer as the blocking version, then
 * switches it to non-blocking and registers it for read and connect events. A daemon thread runs
 * select, which hands readable events to handleRead and drains the send queue in handleWrite after
 * each round. send only queues the bytes and wakes the selector, so every socket write happens on
 * the select thread. close clears the queue and closes the channel and selector, and any exception
 * on the select thread goes to handleDisconnect.
 */
package com.lenovo.pushservice.tcp;

import android.content.Context;

import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPTimerUtil;

import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 长连接，使用nio的实现
 */
public class NioConnection extends Connection {

	private final String TAG = NioConnection.class.getSimpleName();
	
	private Selector mSelector;
	
	private SocketChannel mSocketChannel;
	
	/**
	 * Holds at most 1024 pending messages; handleWrite writes them in queue order on the select
	 * thread, and close clears them.
	 */
	private ArrayBlockingQueue<ByteBuffer> mSendBuffers = new ArrayBlockingQueue<ByteBuffer>(1024);
	
	private Runnable mTimeoutRunnable = new Runnable() {
		public void run() {
			handleConnectTimeout();
		}
	};
	
	public NioConnection(Context ctx,String host,int port,ConnectionCallback connectCallback,ReceiveCallback receiveCallback) {
		super(ctx, host, port, connectCallback, receiveCallback);
	}

	/** 启动select线程 */
	private boolean startSelect() {
		boolean isSuc = true;
		
		// Registering needs a non-blocking channel, which connect sets up before calling here; a
		// failure returns false, so connect reports onConnectFail.
		try {
			// 监听channel
			mSocketChannel.register(mSelector, SelectionKey.OP_READ | SelectionKey.OP_CONNECT);
		}catch(Exception e) {
			LPLogUtil.error(TAG, "startSelect", e);
			
			return false;
		}
		
		// 启动select线程
		Thread thread = new Thread(new Runnable() {
			public void run() {
				select();
			}
		});
		thread.setDaemon(true);
		thread.start();
		
		return isSuc;
	}
	
	@Override
	public synchronized void connect() {
		if(getState() == ConnState.closed) {
			LPLogUtil.stack(TAG, "connect");
			
			setState(ConnState.connecting);
			
			new Thread(new Runnable() {
				public void run() {
					// 启动超时计时
					LPTimerUtil.runDelay(getContext(), mTimeoutRunnable, getConnectTimeout());
					
					boolean isSuc = true;
					try {
						// A new selector and channel are opened for each attempt, because close
						// closes both and sets them to null.
						mSelector = Selector.open();
						
						mSocketChannel = SocketChannel.open();
						// In blocking mode connect returns only once the connection is made, or it
						// throws, so true here means connected.
						mSocketChannel.configureBlocking(true);
						isSuc = mSocketChannel.connect(new InetSocketAddress(getHost(), getPort()));
						if(isSuc) {
							mSocketChannel.configureBlocking(false);
							
							isSuc = startSelect();
						}
					}catch(Exception e) {
						LPLogUtil.error(TAG, "connect", e);
						
						isSuc = false;
					}
					
					// 取消超时计时
					LPTimerUtil.cancel(getContext(), mTimeoutRunnable);
					
					if(isSuc) {
						setState(ConnState.connected);
						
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
				mSendBuffers.clear();
				
				if(mSocketChannel != null) {
					if(mSocketChannel.keyFor(mSelector) != null) {
						mSocketChannel.keyFor(mSelector).cancel();
					}
					mSocketChannel.close();
					mSocketChannel = null;
				}
				
				if(mSelector != null) {
					mSelector.close();
					mSelector = null;
				}
		    
			} catch (Exception e) {
				LPLogUtil.error(TAG, "close", e);
		    
			} finally {
		    	// The state becomes closed even if closing throws, which ends the select loop at
		    	// its next check.
		    	setState(ConnState.closed);
		    }
		}
	}

	@Override
	public synchronized boolean send(byte[] msg) {
		boolean isSuc = false;
		
		// Returns true as soon as the message is queued; the write itself, and any failure,
		// happens later on the select thread.
		if(msg != null && getState() == ConnState.connected) {
			mSendBuffers.offer(ByteBuffer.wrap(msg));
			// Wakes the blocked select so the loop reaches handleWrite without waiting for
			// incoming data.
			mSelector.wakeup();
			
			isSuc = true;
		}
		
		return isSuc;
	}
	
	private void select() {
		try {
			while(getState() != ConnState.closed) { //未关闭时持续处理事件
				// Blocks until an event arrives; send() wakes the selector so queued sends are
				// written promptly.
				mSelector.select();
				
				Iterator<SelectionKey> it = mSelector.selectedKeys().iterator();
				while(it.hasNext() && getState() != ConnState.closed) {
					//取得事件
				    SelectionKey sk = (SelectionKey)it.next();
				    // Selected keys have to be removed by hand, or the same event is reported
				    // again on the next select.
				    it.remove();
				    
				    // A key that is invalid or belongs to another channel is treated as a closed
				    // connection and reported as a disconnect.
				    if(sk.isValid() && sk.channel() == mSocketChannel) { //只处理当前socket产生的事件
				    	if (sk.isReadable()) {
				    		//读
				    		handleRead();
				    	}
				    	 
					    if (sk.isConnectable()) {
							//连接
							handleConnect();
					    }
				    }else {
				    	throw new SocketException("connection has been closed");
				    }
			    }
				
				//写（发送消息），连接前不写
				handleWrite();
			}
		} catch (Exception e) {
			LPLogUtil.error(TAG, "select", e);
			
			handleDisconnect();
		}
	}
	
	/** 连接 */
	private void handleConnect() throws Exception {
		// Every connectable event ends the connection: this exception reaches the catch in select,
		// which calls handleDisconnect.
		throw new SocketException("connection close");
	}
	
	/** 读取 */
	private void handleRead() throws Exception {
		// 读取数据
		byte[] buffer = null;
		// Reads 1024-byte chunks until a read returns 0 or a chunk comes back short, then delivers
		// all the chunks as one array; -1 means the peer closed and becomes a disconnect.
		while(getState() == ConnState.connected) {
			ByteBuffer receive = ByteBuffer.allocate(1024);
			int num = mSocketChannel.read(receive);
			if(num == -1){//判断本次读取是否到了流的末尾，-1为流尾
			    throw new SocketException("remote socket closed");
			}else if(num == 0){//0，读到0字节，正常退出
			    break;
			}
			
			// 将本次读取到的数据追加到总的buffer里
			if(buffer == null){
				buffer = new byte[num];
		        for(int i=0;i<num;i++){
		            buffer[i] = receive.get(i);
		        }
		    }else{
		        byte[] originArray = buffer;
		        buffer = new byte[num+originArray.length];
		        // With 1024 bytes gathered and 300 new, lastindex ends at 1023 and the new bytes
		        // land at 1024..1323.
		        int lastindex = 0;
		        for(int i=0;i<originArray.length;i++){
		        	buffer[i] = originArray[i];
		        	lastindex = i;
		        }
		        for(int i=0;i<num;i++){
		        	buffer[i+lastindex+1] = receive.get(i);
		        }
		    }
			
			// A short chunk is taken to mean no more data is ready, so reading stops without
			// another read call.
			if(num <1024){
				break;
			}
		}
		
		if(buffer != null) {
			handleReceive(buffer);
		}
	}
	
	/** 发送消息 */
	private void handleWrite() throws Exception {
		// The key registered in startSelect; its interest set includes write only while a message
		// is partly written.
		SelectionKey key = mSocketChannel.keyFor(mSelector);
		ByteBuffer buf;
		while((buf = mSendBuffers.peek()) != null) {
			try {
				// A partially written buffer stays queued and the key waits for the channel to
				// become writable again.
				mSocketChannel.write(buf);
				if(buf.hasRemaining()) {
					key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_CONNECT | SelectionKey.OP_WRITE);
					return;
				}
				// A message is removed only after it is fully written, so messages go out whole
				// and in order.
				mSendBuffers.poll();
			}catch(Exception e) {
				LPLogUtil.error(TAG, "send", e);
				
				// Rethrown so that select's catch closes the connection through handleDisconnect.
				throw e;
			}
		}
		// With the queue empty, write interest is dropped so select does not keep waking for a
		// writable channel.
		key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_CONNECT);
	}
}
