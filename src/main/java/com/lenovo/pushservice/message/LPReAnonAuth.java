/*
 * Limits anonymous re-authentication to MAX_REAUTH_TIMES attempts, each of which starts the token
 * handler and requests a token. The handler is given the caller's callback, so its results reach
 * that callback directly.
 */
package com.lenovo.pushservice.message;

import android.content.Context;

import com.lenovo.pushservice.util.LPLogUtil;

/** 匿名认证 */
public class LPReAnonAuth implements LPAnonTokenHandler.GetAnonTokenCallback {
	private int MAX_REAUTH_TIMES = 1;
	
	private int mReauthTimes;
	private LPAnonTokenHandler mTokenHandler;
	private LPAnonTokenHandler.GetAnonTokenCallback mCallback;
	
	public LPReAnonAuth(Context context, LPAnonTokenHandler.GetAnonTokenCallback callback) {
		mCallback = callback;
		mTokenHandler = new LPAnonTokenHandler(context, mCallback);
	}
	
	public void setMaxReauthTimes(int times) {
		MAX_REAUTH_TIMES = times;
	}
	
	public int getMaxReauthTimes() {
		return MAX_REAUTH_TIMES;
	}
	
	//重新认证
	//返回值：是否还在进行连接
	public boolean continueReauth() {
		boolean reConnecting = false;
		// A limit of 0 or less returns false without touching the handler. With the default of 1,
		// the first call starts a login and returns true, and the next call resets and returns
		// false.
		if (MAX_REAUTH_TIMES > 0) {
			if (mReauthTimes == MAX_REAUTH_TIMES) {//达到认证上限
				reset();//重置状态
			} else {
				mReauthTimes++;
				LPLogUtil.stack(getClass(), "reauth");
				reConnecting = true;
				//登录
				mTokenHandler.startWork();
				mTokenHandler.getToken();
			}
		}
		return reConnecting;
	}
	
	//重置重连接操作
	public void reset() {
		mReauthTimes = 0;
		mTokenHandler.stopWork();
	}

	@Override
	public void processGetAnonTokenResult(int result, String msg, LPTcpManager.TcpAuthInfo info) {
		if (result == 0) {
			mCallback.processGetAnonTokenResult(result, msg, info);//直接回调结果
		} else {
			// On failure, the count is reset and the handler stopped before the error is passed on
			// with null info.
			reset();
			mCallback.processGetAnonTokenResult(result, msg, null);
		}
	}

}
