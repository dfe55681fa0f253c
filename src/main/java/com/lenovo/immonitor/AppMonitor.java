/*
 * Picks the IMonitor that receives HTTP and TCP traffic callbacks and forwards every call to it.
 * The constructor looks for a jar at a fixed path under external storage, loads a named class from
 * it with a DexClassLoader and builds it with the application context and a shared main-thread
 * Handler. If the jar is missing or loading fails for any reason, an empty DefaultMonitor is used
 * instead. The Handler turns WHAT_ERROR messages into an error activity launch. init must run
 * before getInstance, which returns null until then.
 */
package com.lenovo.immonitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.util.LogUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;

@SuppressLint("NewApi")
public class AppMonitor implements IMonitor {
	/**
	 * Message code the Handler reacts to; the four KEY_ constants name strings read from the
	 * message Bundle and copied into the Intent extras.
	 */
	private static final int WHAT_ERROR = 111;
	private static final String KEY_TITLE = "title";
	private static final String KEY_MSG = "msg";
	private static final String KEY_FILE = "file";
	private static final String KEY_EXTRA = "extra";

	private IMonitor mMonitor;
	private Context mContext;
	/**
	 * Static, so it is created once and shared by every instance, and handed to the loaded
	 * monitor.
	 */
	private static Handler mHandler;

	private static AppMonitor sInstance;
	private static boolean mInited;

	/**
	 * Synchronized with getInstance; only the first call creates the instance, and later calls
	 * ignore their context.
	 */
	public static synchronized void init(Context context) {
		if (!mInited) {
			sInstance = new AppMonitor(context);
			mInited = true;
		}
	}

	public static synchronized AppMonitor getInstance() {
		return sInstance;
	}

	private AppMonitor(Context context) {
		// The application context is kept so that no Activity is held by the singleton.
		mContext = context.getApplicationContext();
		String pluginPath = Environment.getExternalStorageDirectory()
				+ "/leimplug/ideamonitor.jar";
		File plugin = new File(pluginPath);
		if (plugin.exists()) {
			try {
				// The exit status and any IOException are ignored; loading goes ahead either way.
				Runtime.getRuntime().exec("chmod 600 " + pluginPath);
			} catch (IOException e) {
			}
			// Optimized dex output goes to the app-private "dex" directory, mode 0.
			String dexOutputDir = mContext.getDir("dex", 0)
					.getAbsolutePath();
			DexClassLoader dexClassLoader = new DexClassLoader(pluginPath,
					dexOutputDir, null, mContext.getClassLoader());
			try {
				Class<?> clazz = dexClassLoader
						.loadClass("com.lenovo.immonitor.ImMonitor");
				
				if (mHandler == null) {
					mHandler = getHandler();
				}
				// The loaded class must expose a public (Context, Handler) constructor; anything
				// else throws and falls through to the fallback.
				Constructor<?> initConstructor = clazz.getConstructor(Context.class, Handler.class);
				mMonitor = (IMonitor) initConstructor.newInstance(mContext,mHandler);
			} catch (Exception e) {
				mMonitor = new DefaultMonitor();
			}
		} else {
			mMonitor = new DefaultMonitor();
		}
		LogUtil.log("AppMonitor", "init:"+mMonitor.getClass().getSimpleName());
	}

	@Override
	public void onHttpReqeust(BaseReq req) {
		mMonitor.onHttpReqeust(req);
	}

	@Override
	public void onHttpResponse(BaseReply reply, Exception e, String content,
			HttpEventEnum event) {
		mMonitor.onHttpResponse(reply, e, content, event);
	}
	@Override
	public void onTcpSend(BaseProto proto) {
		mMonitor.onTcpSend(proto);
	}
	@Override
	public void onTcpRecv(BaseProto proto) {
		mMonitor.onTcpRecv(proto);
	}
	/**
	 * Callbacks with empty bodies, used whenever no plugin could be loaded.
	 */
	private class DefaultMonitor implements IMonitor {
		@Override
		public void onHttpReqeust(BaseReq req) {
		}

		@Override
		public void onHttpResponse(BaseReply reply, Exception e,
				String content, HttpEventEnum event) {
		}
		@Override
		public void onTcpSend(BaseProto proto) {
		}
		@Override
		public void onTcpRecv(BaseProto proto) {
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler getHandler() {
		// Bound to the main Looper, so handleMessage runs on the UI thread whichever thread sends
		// the message.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_ERROR:
					String title = msg.getData().getString(KEY_TITLE);
					String errmsg = msg.getData().getString(KEY_MSG);
					String errfile = msg.getData().getString(KEY_FILE);
					String errextra = msg.getData().getString(KEY_EXTRA);
					showErrorDialog(title, errmsg, errfile, errextra);
					break;
				}
			}
		};
	}
	private void showErrorDialog(String title, String msg, String file,
			String extra) {
		Class<?> clazz = null;
		try {
			// Looked up by name at run time; if the class is absent, nothing is shown and only an
			// error is logged.
			clazz = Class.forName("com.lenovo.lenovoim.ErrorTipDialog");
		} catch (ClassNotFoundException e) {
			LogUtil.error(getClass(), "ErrorTipDialog can't find");
			return;
		}
		Intent intent = new Intent(mContext, clazz);
		// mContext is the application context, not an Activity, so the launch needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_MSG, msg);
		intent.putExtra(KEY_FILE, file);
		intent.putExtra(KEY_EXTRA, extra);
		mContext.startActivity(intent);
	}
}
