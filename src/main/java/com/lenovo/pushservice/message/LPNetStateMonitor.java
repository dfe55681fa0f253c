/*
 * Process-wide singleton that listens for connectivity broadcasts and forwards each one, reduced
 * to a NetState, to every registered NetStateObserver. The receiver is registered once in the
 * private constructor, and failures there are swallowed. destroy unregisters it, clears the
 * observers and drops the instance, so the next getInstance builds a fresh one.
 */
package com.lenovo.pushservice.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPNetworkUtil;

import java.util.ArrayList;

public class LPNetStateMonitor {
	private static LPNetStateMonitor sInstance = null;
	private Context mContext;
	private ArrayList<NetStateObserver> mObservers = new ArrayList<NetStateObserver>();
	
	public enum NetState {
		CLOSE, CONNECTING, CONNECTED
	};
	
	
	private LPNetStateMonitor(Context context) {
		mContext = context;
		try{
		mContext.registerReceiver(mNetworkStateChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		}catch(Throwable e){
			
		}
	}
	
	/**
	 * Only the first caller's context is kept; later contexts are ignored while the instance
	 * lives.
	 */
	public static LPNetStateMonitor getInstance(Context context) {
		synchronized (LPNetStateMonitor.class) {
			if (sInstance == null) {
				sInstance = new LPNetStateMonitor(context);
			}
			return sInstance;
		}
	}
	
	//业务绑定/解绑网络状态监听
	public void register(NetStateObserver o) {
		// Null and duplicate observers are skipped, so each observer is notified once per
		// broadcast.
		if (o != null && !mObservers.contains(o)) {
			mObservers.add(o);
		}
	}
	
	public void unregister(NetStateObserver o) {
		if (o != null) {
			mObservers.remove(o);
		}
	}
	
	public void destroy() {
		LPLogUtil.stack(getClass(), "destroy");
		try {
			mContext.unregisterReceiver(mNetworkStateChangeReceiver);
		} catch(Throwable e) {}
		mObservers.clear();
		sInstance = null;
	}
	
	//-----------------------------------------------------------------------
		private int mNetworkStateChangeTimes = 0;
		public interface NetStateObserver {
			public void onNetworkStateChange(NetState state);
		}
		
		private BroadcastReceiver mNetworkStateChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The post-increment means only the very first delivery sees 0 and returns.
				if ((mNetworkStateChangeTimes++)==0) return;//不响应启动时刻的广播
				NetState union = null;
				// Connecting is tested before connected, so a network that reports both counts as
				// CONNECTING.
				if (LPNetworkUtil.isNetConnecting(mContext)) {
					union = NetState.CONNECTING;
				} else if (LPNetworkUtil.isNetConnected(mContext)) {
					LPLogUtil.log("NetStateMonitor", "连上网络");
					union = NetState.CONNECTED;
				} else {
					LPLogUtil.log("NetStateMonitor", "网络断开");
					//断开
					union = NetState.CLOSE;
				}
				for (NetStateObserver o : mObservers) {
					o.onNetworkStateChange(union);
				}
			}
		};
}
