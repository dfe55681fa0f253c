/*
 * Schedules a reconnect callback on the main looper after a growing delay, but only while the
 * network is connected. Each startReLogin posts one delayed run that calls the listener.
 * stopReLogin cancels pending runs and resets the backoff, so the next start fires with zero
 * delay.
 */
package com.lenovo.imsdk.work;

import android.content.Context;
import android.os.Handler;

import com.lenovo.imsdk.util.NetworkUtil;

/**
 * 断线重连功能
 */
public class ReLogin {
	
	private Context mContext;
	private ReLoginTimeupListener mListener;
	
	private Handler mHandler;
	
	private final long minDelay = 1000;
	private final long maxDelay=5*60*1000;
	/**
	 * A value of -1 means no attempt since construction or the last stop; getDelay first moves it
	 * to 0.
	 */
	private long mCurDelay = -1;
	
	public interface ReLoginTimeupListener {
		void onReLoginTimeup();
	}
	
	public ReLogin(Context context, ReLoginTimeupListener listener) {
		mContext = context;
		mListener = listener;
		
		mHandler = new Handler(mContext.getMainLooper());
	}
	
	public void startReLogin() {
		boolean connected = NetworkUtil.isNetConnected(mContext);
		// When offline, nothing is posted and the backoff state is left unchanged.
		if(connected){		
			long delay = getDelay();	//获取延迟时间
			mHandler.postDelayed(mReLoginRunnable, delay);
		}
	}
	
	public void stopReLogin() {
		mHandler.removeCallbacks(mReLoginRunnable);
		mCurDelay = -1;
	}
	
	/**
	 * 延迟时间的生成规则，如下：
	 * 第一次为0
	 * 第二次为1s
	 * 第三次为2s
	 * 第四次为4s
	 * 第五次为8s
	 * 最多为5min
	 * @return
	 */
	private long getDelay() {
		// Starting from reset, the delays run 0, 1000, 2000, 4000 … 256000, then 300000. Doubling
		// 256000 gives 512000, which is capped to maxDelay, and the value then stays there because
		// it is no longer below maxDelay.
		if(mCurDelay == -1) {
			mCurDelay=0;
		}else if(mCurDelay == 0){
			mCurDelay=minDelay;
		}else if(mCurDelay < maxDelay){
			mCurDelay = Math.min(mCurDelay * 2, maxDelay);
		}
		
		return mCurDelay;
	}
	
	private Runnable mReLoginRunnable = new Runnable() {
		@Override
		public void run() {
			if(mListener != null) {
				mListener.onReLoginTimeup();
			}
		}
	};
}
