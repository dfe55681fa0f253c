/*
 * Fetches an anonymous TCP auth token over HTTP and reports it through GetAnonTokenCallback,
 * either as a TcpAuthInfo or as an error code. startWork must come first: it sets isStarted, which
 * gates every reply and callback, and registers for network changes. getToken logs in at once, or
 * when offline sets mHangup so that the next CONNECTED event starts the login. mRequesting stops a
 * second login while one is in flight, and the wake-timer looper can call getToken again five
 * minutes later. stopWork clears all three flags, unregisters and cancels the looper.
 */
package com.lenovo.pushservice.message;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.pushservice.http.message.LPHttpEventEnum;
import com.lenovo.pushservice.http.message.LPHttpManager;
import com.lenovo.pushservice.http.message.LPHttpRequestCallback;
import com.lenovo.pushservice.http.message.bean.in.LPBaseReply;
import com.lenovo.pushservice.http.message.bean.in.LPReplyAnonLogin;
import com.lenovo.pushservice.http.message.bean.send.LPBaseReq;
import com.lenovo.pushservice.http.message.bean.send.LPReqAnonLogin;
import com.lenovo.pushservice.util.LPDevUtil;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPNetworkUtil;
import com.lenovo.pushservice.util.LPTcpHost;
import com.lenovo.pushservice.util.LPWakeTimer;

public class LPAnonTokenHandler implements LPNetStateMonitor.NetStateObserver {
	private final String TAG = LPAnonTokenHandler.class.getSimpleName();
	
	public static interface GetAnonTokenCallback {
		//请求结果处理
		public void processGetAnonTokenResult(int result, String msg, LPTcpManager.TcpAuthInfo info);
	}
	
	private Context mContext;
	private boolean isStarted;
	private boolean mHangup;//等待网络
	private boolean mRequesting;//处于request过程中
	private GetAnonTokenCallback mCallback;
	
	//构造
	public LPAnonTokenHandler(Context context, GetAnonTokenCallback callback) {
		mContext = context;
		mCallback = callback;
	}
	
	public void startWork() {
		LPLogUtil.stack(TAG, "startWork");
		isStarted = true;
		LPNetStateMonitor.getInstance(mContext).register(this);
	}
	
	public void stopWork() {
		LPLogUtil.stack(TAG, "stopWork");
		isStarted = mHangup = mRequesting = false;
		LPNetStateMonitor.getInstance(mContext).unregister(this);
		LPWakeTimer.getInstance(mContext).cancel(mGetTokenLooper);
	}
	
	/**
	 * Does nothing while a login is in flight or waiting for the network, so repeated calls
	 * collapse into one request.
	 */
	public synchronized void getToken() {
		LPLogUtil.stack(TAG, "getToken");
		if (!mHangup && !mRequesting) {
			if (LPNetworkUtil.isNetConnected(mContext)) {
				login();
			} else {
				mHangup = true;
			}
		}
	}
	
	/**
	 * 5 * 60 * 1000 = 300000 ms; the l suffix makes the product a long.
	 */
	private final long LOOPER_DELAY = 5*60l*1000;
	private Runnable mGetTokenLooper = new Runnable() {
		@Override
		public void run() {
			// Guards against a run that fires after stopWork has cleared isStarted.
			if (isStarted) {
				LPLogUtil.stack(TAG, "auto get timeup");
				getToken();
			}
		}
	};
	/**
	 * Schedules only while started and idle; cancelling first makes repeated calls reschedule
	 * rather than stack.
	 */
	public void startAutoGetTokenLooper() {
		if (isStarted && !mHangup && !mRequesting) {
			LPLogUtil.stack(TAG, "startAutoGetTokenLooper");
			LPWakeTimer.getInstance(mContext).cancel(mGetTokenLooper);
			LPWakeTimer.getInstance(mContext).run(mGetTokenLooper, LOOPER_DELAY);
		}
	}
	public void stopAutoGetTokenLooper() {
		LPLogUtil.stack(TAG, "stopAutoGetTokenLooper");
		LPWakeTimer.getInstance(mContext).cancel(mGetTokenLooper);
	}
	
	//-----------------------------------------------------------------------
	//获取token流程
	//-----------------------------------------------------------------------
	//回调消息给调用者
	private void notifyGetTokenFail(int ret, String msg) {
		notifyGetTokenResult(ret, msg, null);
	}
	
	private void notifyGetTokenOk(LPTcpManager.TcpAuthInfo ret) {
		notifyGetTokenResult(0, "success", ret);
	}
	
	private void notifyGetTokenResult(int ret, String msg, LPTcpManager.TcpAuthInfo info) {
		LPLogUtil.stack(TAG, "notifyGetTokenResult:"+ret+"--"+msg);
		// Results are dropped after stopWork, because isStarted is then false.
		if (isStarted && mCallback != null)	{
			mCallback.processGetAnonTokenResult(ret, msg, info);
		}
	}
	
	//登录
	private void login() {
		// Set before the request, so getToken ignores further calls until the reply callback
		// clears it.
		mRequesting = true;
		LPHttpManager httpLogin = new LPHttpManager(new LPHttpRequestCallback() {
			@Override
			public void onHttpRequestCallback(LPHttpEventEnum event, LPBaseReq reqData, LPBaseReply replyData) {
				// Cleared even when stopped, so a later getToken can log in again; the reply
				// itself is only handled while started.
				mRequesting = false;
				if (isStarted) {
					onAnonLoginResult(replyData);
				}
			}
		});
		// Sends the Android ID as deviceid and the IMEI as imei, and leaves info null.
		LPReqAnonLogin reqLogin = new LPReqAnonLogin(LPDevUtil.getAndroidId(mContext), LPDevUtil.getImei(mContext), null);
		// Each login uses its own LPHttpManager, which is started before the request goes out.
		httpLogin.startWork();
		httpLogin.request(reqLogin);
	}
	
	private void onAnonLoginResult(LPBaseReply data) {
		// A non-zero server result passes through unchanged, along with the server's msg.
		int ret = data.result;
		String msg = data.msg;
		if (data.result == 0) {
			LPReplyAnonLogin replyData = (LPReplyAnonLogin) data;
			// Success needs a non-empty token, server and uid; if any is missing, the result
			// becomes -25 "server data error".
			if (replyData.data == null || TextUtils.isEmpty(replyData.data.token) || 
					TextUtils.isEmpty(replyData.data.server) || TextUtils.isEmpty(replyData.data.uid)) {
				ret = -25;
				msg = "server data error";
			} else {
				// server must also parse into a host; a null from LPTcpHost.from yields the same
				// -25.
				LPTcpHost host = LPTcpHost.from(replyData.data.server);//登录成功
				if(host == null){
					ret = -25;
					msg = "server data error";
				}else{
					//回调token以及后续流程通知调用方
					notifyGetTokenOk(new LPTcpManager.TcpAuthInfo(host.ip, host.port, replyData.data.token, replyData.data.uid, false));
				}
			}
		}
		
		// ret stays 0 only on the success path, which has already notified, so each handled reply
		// leads to one notification.
		if (ret != 0) {
			notifyGetTokenFail(ret, msg);
		}
	}
	
	//网络状态监听------------------------------------------------------
	@Override
	public void onNetworkStateChange(LPNetStateMonitor.NetState state) {
		switch (state) {
			case CONNECTED:
				// Only a pending hang-up triggers a login; CONNECTING and CLOSE are ignored.
				if (mHangup) {
					mHangup = false;
					login();
				}
				break;
			default:
				break;
		}
	}
}
