/*
 * Runs the heartbeat cycle with two runnables. mSendRunnable fires every five minutes on the wake
 * timer, asks the listener to send a heartbeat, and arms a 10 s reply timeout. A reply cancels
 * that timeout and zeroes the miss count. A timeout resends once and rearms, and the next
 * consecutive miss is reported through onReceiveHeartbeatReplyTimeout.
 */
package com.lenovo.pushservice.message;

import android.content.Context;

import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPTimerUtil;
import com.lenovo.pushservice.util.LPWakeTimer;

public class LPHeartbeat {
	private HeartbeatListener mListener;
	private final String TAG = LPHeartbeat.class.getSimpleName();
	private final int RESENT_COUNT = 1;
	/**
	 * Starts at 2, so until a reply or stopSendHeartbeat resets it, the very first timeout already
	 * reaches the limit.
	 */
	private int mReplyTimeoutTimes = 2;
	private final int HEART_TIMEOUT = 10*1000;
	//心跳间隔5分钟
	private final int HEART_INTERVAL = 5*60*1000;
	private Context mContext;
	public interface HeartbeatListener {
		//发送心跳
		public void onSendHeartbeat();
		//连续心跳接收超时
		public void onReceiveHeartbeatReplyTimeout();
	}
	
	public LPHeartbeat(Context context, HeartbeatListener listener) {
		mContext = context;
		mListener = listener;
	}

	//向服务器发送心跳
	public void sendHeartbeat() {
		// Cancelling both runnables first restarts the cycle, so the first send comes one full
		// interval after this call.
		LPWakeTimer.getInstance(mContext).cancel(mSendRunnable);
		LPTimerUtil.cancel(mContext, mTimeoutRunnable);
		LPWakeTimer.getInstance(mContext).runRepeat(mSendRunnable, HEART_INTERVAL, HEART_INTERVAL);//每过5分钟触发
	}

	//接收心跳
	public void receiveHeartbeatReply() {
		LPLogUtil.stack(TAG, "receiveHeartbeatReply");
		mReplyTimeoutTimes = 0;
		LPTimerUtil.cancel(mContext, mTimeoutRunnable);
	}
	
	//关闭心跳发送
	public void stopSendHeartbeat() {
		LPLogUtil.stack(TAG, "stopSendHeartbeat");
		mReplyTimeoutTimes = 0;
		LPWakeTimer.getInstance(mContext).cancel(mSendRunnable);
		LPTimerUtil.cancel(mContext, mTimeoutRunnable);
	}

	//-----------------------------------------------------------------------
		private Runnable mTimeoutRunnable = new Runnable() {
			@Override
			public void run() {
				mReplyTimeoutTimes++;
				LPLogUtil.stack(TAG, "send heartbeat timeout:"+mReplyTimeoutTimes);
				// Counting from 0, the first miss makes 1 and resends; the second makes 2, resets
				// the count and reports.
				if (mReplyTimeoutTimes >= 2) {
					mReplyTimeoutTimes = 0;
					mListener.onReceiveHeartbeatReplyTimeout();//连续心跳失败达到2次
				} else {
					mListener.onSendHeartbeat();//重发心跳
					LPTimerUtil.runDelay(mContext, this, HEART_TIMEOUT);//10秒后再超时
				}
			}
		};
		
		//定时向服务器发心跳
		private Runnable mSendRunnable = new Runnable() {
			@Override
			public void run() {
				mListener.onSendHeartbeat();
				LPTimerUtil.runDelay(mContext, mTimeoutRunnable, HEART_TIMEOUT);
			}
		};

}
