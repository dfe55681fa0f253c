/*
 * Keeps outgoing SendMessage and SendMessageBatch protos keyed by message id and decides when each
 * is sent again. The owner adds a proto with addMessage, then calls getSendData, which picks one
 * due entry through getMessage and encodes it with its protocol id. While entries are pending,
 * each getMessage call also posts a retrySend callback to the main looper one second later, so the
 * listener can pull again. Entries leave the map on an accepted server reply through
 * removeMessageForOK, after their retries run out (reported through retrySendFail), or on
 * clearMessage.
 */
package com.lenovo.imsdk.work;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.ProtobufEncoder;
import com.lenovo.imsdk.pushclient.protocol.ProtocolConfig;
import com.lenovo.imsdk.pushclient.protocol.ProtocolManager;
import com.lenovo.imsdk.pushclient.protocol.SendProtocol;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSendMessageBatchResult;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSendMessageResult;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveStatus;
import com.lenovo.imsdk.pushclient.protocol.send.SendMessage;
import com.lenovo.imsdk.pushclient.protocol.send.SendMessageBatch;
import com.lenovo.imsdk.util.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

public class RetrySendMessage {
	/**延迟重发发送时间*/
	private final long TIME_DELAY = 1000L;
	/**重发次数*/
	private final int MAX_NUM=2;
	/**重复发送间隔时间*/
	private final long TIME_OUT = 10*1000L;
	
	/**
	 * Keys come from selectMsgId, so protos without a recognised id are never stored.
	 * ConcurrentHashMap iteration tolerates puts and removes made during a scan.
	 */
	private ConcurrentHashMap<String,ClientData> mPendingClientCommands = 
    		new ConcurrentHashMap<String,ClientData>();
	private Handler mHandler;
	private RetrySendMessageListener mListener;
	
	/**
	 * num counts the sends made so far, and time is when the entry was added or last resent,
	 * measured against TIME_OUT.
	 */
	public class ClientData{
		BaseProto proto;
		int num;
		long time;
		ClientData(BaseProto proto,int num,long time){
			this.proto = proto;
			this.num = num;
			this.time = time;
		}
		@Override
		public String toString() {
			return "msgId= "+selectMsgId(proto)+", num="+num+", time="+time+"]";
		}
		
		
	}
	public class SendData{
		int protoid;
		byte[] data;
		BaseProto proto;
	}
	public RetrySendMessage(RetrySendMessageListener listener){
		mHandler = new Handler(Looper.getMainLooper());
		mListener = listener;
	}
	
	public interface RetrySendMessageListener{
		void retrySend();
		void retrySendFail(ClientData cdata);
	}
	
	private Runnable mRunnable  = new Runnable(){
		@Override
		public void run()
		{
			postCommandForPendding();
		}
	};
	public void postCommandForPendding(){
		if(mListener!=null)mListener.retrySend();
	}
	
	public SendData getSendData(){
		SendData sd = null;
		ClientData data = getMessage();
		if(data!=null){
			LogUtil.log(getClass().getSimpleName(), data.toString());
			sd = getSendData(data.proto);
		}
		return sd;
	}
	
	public SendData getSendData(BaseProto proto){
		SendData sd = null;
		// Protos without the SendProtocol annotation yield null, so callers must handle a null
		// SendData.
		if(proto.getClass().isAnnotationPresent(SendProtocol.class)){
			SendProtocol annotation = proto.getClass().getAnnotation(SendProtocol.class);
			ProtocolConfig config = ProtocolManager.getProtocolConfig(annotation.id());
			sd = new SendData();
			sd.protoid = config.getProtoId();
			sd.data = ProtobufEncoder.encode(proto);
			sd.proto = proto;
		}
		return sd;
	}
	
	public ClientData getMessage(){
		if (mPendingClientCommands.size() > 0) { 
			// This is posted on every call while anything is pending, so a listener that pulls
			// again keeps polling every TIME_DELAY until the map empties.
			mHandler.postDelayed(mRunnable, TIME_DELAY);
			// Returns the first due entry in map order; entries that are not yet due are skipped.
			for(String key:mPendingClientCommands.keySet()){
				ClientData data = mPendingClientCommands.get(key);
				//第一次无条件发送数据
				if(data.num==0){
					// The first send does not refresh time, so the timeout for the first resend is
					// counted from addMessage.
					data.num++;
					return data;
				}
				//重发次数在2次之内
				else if(data.num>0 && data.num<MAX_NUM){
					// Example: the entry is added at t=0 and sent at once with num 1; it is resent
					// after more than 10 s with num 2; once another 10 s pass it fails. So a
					// message goes out at most twice.
					if(System.currentTimeMillis()-data.time>TIME_OUT){
						data.num++;
						data.time = System.currentTimeMillis();
						return data;
					}
				}
				//重发次数在2次已上
				else{
					if(System.currentTimeMillis()-data.time>TIME_OUT){
						if(mListener!=null){
							mListener.retrySendFail(data);
						}
						// Returns null here even if other entries are due; those are picked up on
						// a later call.
						removeMessageForFail(data.proto);
						return null;
					}
				}
			}
		}
		return null;
	}
	
	public String addMessage(BaseProto proto){
		String msgId = selectMsgId(proto); 
		// A duplicate id keeps the existing entry and its counters, and a null id is returned
		// without being stored.
		if(msgId!=null && !mPendingClientCommands.containsKey(msgId)){
			ClientData data = new ClientData(proto, 0, System.currentTimeMillis());
			mPendingClientCommands.put(msgId, data);
		}
		return msgId;
	}
	
	public void removeMessageForFail(BaseProto proto){
		String msgId = selectMsgId(proto);
		if(mPendingClientCommands.size()>0&&msgId!=null && mPendingClientCommands.containsKey(msgId)){
			mPendingClientCommands.remove(msgId);
		}
	}
	
	public void clearMessage(){
		// The already posted runnable is not removed, so one more retrySend may still fire.
		mPendingClientCommands.clear();
	}
	
	public void removeMessageForOK(BaseProto proto){
		String msgId = null;
		if(proto instanceof ReceiveStatus){
			ReceiveStatus receiveStatus = (ReceiveStatus) proto;
			msgId = receiveStatus.msgId;
		}else if(proto instanceof ReceiveSendMessageBatchResult){
			ReceiveSendMessageBatchResult receiveSendTextBatchResult = (ReceiveSendMessageBatchResult) proto; 
			msgId = receiveSendTextBatchResult.msgIds.get(0);
		}else if(proto instanceof ReceiveSendMessageResult){
			ReceiveSendMessageResult receiveSendTextResult = (ReceiveSendMessageResult) proto; 
			// Only results 1008 or 200 clear the entry; any other result leaves it to be retried
			// or to fail. Batch replies match on their first id, which is how selectMsgId keys
			// batches.
			if(receiveSendTextResult.result==1008||receiveSendTextResult.result==200){
				msgId = receiveSendTextResult.msgId;
			}
		}
		if(mPendingClientCommands.size()>0&&msgId!=null && mPendingClientCommands.containsKey(msgId)){
			mPendingClientCommands.remove(msgId);
		}
	}

	private String selectMsgId(BaseProto proto){
		String msgId = null;
		if(proto instanceof SendMessage){
			SendMessage sendText = (SendMessage) proto;
			msgId = sendText.msgId;
		}else if(proto instanceof SendMessageBatch){
			SendMessageBatch sendTextBatch = (SendMessageBatch) proto;
			// A batch is keyed by its first msgId, so an empty msgIds list throws
			// IndexOutOfBoundsException here.
			msgId = sendTextBatch.msgIds.get(0);
		}
		return msgId;
	}
}
