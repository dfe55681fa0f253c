/*
 * Counts reconnect attempts and, once they are used up, schedules onReconnectTimeup on the wake
 * timer.
 */
package com.lenovo.pushservice.message;

import android.content.Context;

import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPWakeTimer;

//连接失败后最多重试RECONNECT_TIME次，超过后间隔NEXT_WAIT_INTERVAL再次尝试。
//每次间隔尝试都会恢复初始的尝试上限次数
public class LPReconnection {
	private final String TAG = LPReconnection.class.getSimpleName();
	public static interface ReconnectTimeupListener {
		public void onReconnectTimeup();
	}
	
	private int RECONNECT_TIME = 2;//每次重连2次
	private long NEXT_WAIT_INTERVAL = 5*60*1000;//每次间隔5分钟
	private int mCurReconnectTime = 0;
	private Context mContext;
	private ReconnectTimeupListener mListener;
	
	public LPReconnection(Context context, ReconnectTimeupListener listener) {
		mContext = context;
		mListener = listener;
	}
	
	public int getReconnectTime() {
		return RECONNECT_TIME;
	}
	
	public void setReconnectTime(int time) {
		this.RECONNECT_TIME = time;
	}
	
	public long getNextWaitInterval() {
		return NEXT_WAIT_INTERVAL;
	}
	
	public void setNextWaitInterval(long interval) {
		this.NEXT_WAIT_INTERVAL = interval;
	}
	
	//是否还可以继续连接
	public boolean continueConnect(){
		boolean connectable = false;
		// With the defaults of 2 and 5 min, calls one and two return true; the third returns
		// false, zeroes the count and schedules the timeup. RECONNECT_TIME <= 0 always gives
		// false, and an interval <= 0 allows every attempt without counting.
		if (RECONNECT_TIME > 0) { 
			if (NEXT_WAIT_INTERVAL <= 0) {
				connectable = true;
			} else if (mCurReconnectTime < RECONNECT_TIME) {
				connectable = true;
				mCurReconnectTime++;
			} else {
				mCurReconnectTime = 0;
				delayResume();
			}
		}
		return connectable;
	}
	
	public void reset() {
		reset(false);
	}
	
	//外部重置限制连接次数（connect success）
	public void reset(boolean isResume) {
		LPLogUtil.stack(TAG, "reset:"+isResume);
		mCurReconnectTime = 0;
		LPWakeTimer.getInstance(mContext).cancel(mTimeupRunnable);
		// reset(true) also schedules a timeup one interval later; reset() only clears the count
		// and any pending timeup.
		if (isResume) {
			delayResume();
		}
	}
	
	//---------------------------------------
	private void delayResume() {
		//间隔NEXT_WAIT_INTERVAL后通知重连
		LPWakeTimer.getInstance(mContext).cancel(mTimeupRunnable);
		// The cancel just before this keeps only one timeup pending.
		LPWakeTimer.getInstance(mContext).run(mTimeupRunnable, NEXT_WAIT_INTERVAL);
	}
	
	private Runnable mTimeupRunnable = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onReconnectTimeup();
			}
		}
	};
}
