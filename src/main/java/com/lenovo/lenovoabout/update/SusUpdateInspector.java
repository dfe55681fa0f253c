/*
 * Checks a package for a newer version through the SUS query API and reacts to the answer with
 * toasts, a notification or an update dialog. asyncCheckUpdate first consults the per-package
 * UpdateStatus and the network state, then marks a check as running and starts the query. The
 * answer arrives in onUpdateNotification, which wraps it in an UpdateInfo, dispatches by result
 * through mUiTaskExcutor and then sets the status back to idle in finishCheckingUpdate. Prompt
 * decisions and timestamps are kept in UpdatePrefHelper, so inspectors for the same package share
 * that state as well as the status.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.lenovoabout.LenovoUpdateInfoActivity;
import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.update.base.NetworkHelper;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.update.base.UiTaskExcutor;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.QueryResult;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.SUSSetting;

public class SusUpdateInspector implements UpdateInspector, SUSListener {
	Context mContext;
	String mPackageName;

	UiTaskExcutor mUiTaskExcutor;
	NetworkHelper mNetworkHelper;
	ToastHelper mToastHelper;
	UpdatePrefHelper mUpdatePrefHelper;
	NotificationHelper mNotificationHelper;
	UpdateStatus mUpdateStatus;

	AboutConfig mAboutConfig;

	LocalAppInfo mLocalAppInfo = null;

	/**
	 * Set on each accepted asyncCheckUpdate call and read later in onUpdateInternal, so they
	 * reflect the most recent request when the answer arrives.
	 */
	boolean isShowNotification = false;
	boolean isShowDialog = false;
	
	/**
	 * When true, onUpdateInternal prompts even for an already prompted version or while prompting
	 * is switched off in preferences.
	 */
	private boolean isForceShowPromt = false;
	
	public SusUpdateInspector(Context context) {
		this(context, context.getPackageName());
	}

	public SusUpdateInspector(Context context, String package_name) {
		// Only the application context is stored, and every helper below is built from it.
		mContext = context.getApplicationContext();
		mPackageName = package_name;

		mUiTaskExcutor = new UiTaskExcutor();
		mNetworkHelper = new NetworkHelper(mContext);
		mToastHelper = new ToastHelper(mContext);
		mUpdatePrefHelper = new UpdatePrefHelper(mContext, package_name);
		mNotificationHelper = new NotificationHelper(mContext, package_name);
		// The same instance is returned for the same package name, so a second inspector for that
		// package sees a check that is already running.
		mUpdateStatus = UpdateStatus.getInstance(package_name);
		mAboutConfig = new AboutConfig(mContext);
	}

	@Override
	public void showToast() {
		mToastHelper.setEnable(true);
	}

	@Override
	public void hideToast() {
		mToastHelper.setEnable(false);
	}

	@Override
	public void enableToast(boolean enable) {
		mToastHelper.setEnable(enable);
	}

	@Override
	public void asyncCheckUpdate(boolean show_notification, boolean show_dialog) {
		// Rejected while the shared status is checking or downloading; a rejected call leaves the
		// flags and the listener unchanged.
		if (!mUpdateStatus.canCheckingUpdate()) {
			Log.e("UpdateInspectorImpl", "checkUpdate: checking update.");
			return;
		}

		if (!mNetworkHelper.isConnected()) {
			Log.e("UpdateInspectorImpl", "checkUpdate: No available network.");
			return;
		}

		// The status is marked busy before the query starts, so further calls are rejected until
		// finishCheckingUpdate runs.
		startCheckingUpdate();

		isShowNotification = show_notification;
		isShowDialog = show_dialog;

		LocalAppInfo localAppInfo = getLocalAppInfo();

		// Patch updates are enabled and the library's own prompts are disabled, because this class
		// shows its own toasts, notification and dialog.
		SUSSetting.setPatchUpdateEnableFlag(true);
		SUS.setAllPromptDisableFlag(true);
		SUS.setDebugModeFlag(true);
		SUS.AsyncQueryLatestVersionByPackageName(mContext, localAppInfo.package_name,
				localAppInfo.version_code, localAppInfo.app_channel);
	}

	void startCheckingUpdate() {
		Log.d("UpdateInspectorImpl", "startCheckingUpdate");
		// Registers this instance with SUS so the answer reaches onUpdateNotification;
		// finishCheckingUpdate unregisters it again.
		SUS.setSUSListener(this);
		mUpdateStatus.markCheckingUpdate();

		
		// The check time is stored and onStart is called through mUiTaskExcutor, not inline on the
		// calling thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mUpdatePrefHelper.setLastCheckUpdateTime(System.currentTimeMillis());
				onStart();
			}
        });
	}

	void finishCheckingUpdate() {
		Log.d("UpdateInspectorImpl", "finishCheckingUpdate");

		// Status returns to idle here, which is what lets the next asyncCheckUpdate through.
		SUS.setSUSListener(null);
		mUpdateStatus.markCheckingUpdateFinished();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
        });
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFinish() {
	}
	
	/**
	 * True when no check was ever recorded (stored -1), when the configured interval is negative,
	 * or when more than the interval has passed. Example: last check at 1000, interval 500, now
	 * 1600 gives 600 > 500, so true; at now 1400 it gives 400, so false.
	 */
	public boolean shouldCheckingUpdateNow() {
		long last_checking_time = mUpdatePrefHelper.getLastCheckUpdateTime();
		long min_checking_interval = mAboutConfig.getMinCheckIntervalTime();

		return (last_checking_time < 0) 
				|| (min_checking_interval < 0) 
				|| (System.currentTimeMillis() - last_checking_time > min_checking_interval);
	}

	void handleUpdateInfo(final UpdateInfo update_info) {
		// Any other result string triggers no callback, though the caller still resets the status
		// afterwards.
		if ("SUCCESS".equals(update_info.resultion)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onUpdateInternal(update_info);
				}
			});

		} else if ("LATESTVERSION".equals(update_info.resultion)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onLatesVersion();
				}
			});

		} else if ("NOTFOUND".equals(update_info.resultion)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onNotFound();
				}
			});

		} else if ("EXCEPTION".equals(update_info.resultion)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onError("resultion is EXCEPTION.");
				}
			});
		}
	}
	
	@Override
	public void setForceShowPromt(boolean force) {
		isForceShowPromt = force;
	}

	void onUpdateInternal(final UpdateInfo update_info) {
		// The fetched version code is stored whether or not a prompt is shown.
		int new_version_code = update_info.getVersionCode();
		mUpdatePrefHelper.setLastUpdateVersionCode(new_version_code);

		int lastPromtVersionCode = mUpdatePrefHelper.getLastPromtVersionCode();
		boolean isPromptNewVersion = mUpdatePrefHelper.isPromtNewVersion();

		// Prompts for a version newer than the last prompted one while prompting is enabled, or
		// always when forced. Example: last prompted 10, new 12 prompts; new 10 does not unless
		// forced. The last prompted code is updated only if a notification or a dialog is actually
		// shown.
		if ((isPromptNewVersion && new_version_code > lastPromtVersionCode)
				|| isForceShowPromt) {
			if (isShowNotification) {
				showNotification(update_info);
				mUpdatePrefHelper.setLastPromtVersionCode(new_version_code);
			}

			if (isShowDialog) {
				showDialog(update_info);
				mUpdatePrefHelper.setLastPromtVersionCode(new_version_code);
			}
		}

		// Kept in the in-memory cache keyed by this package's suffix, with the fetch time written
		// to preferences.
		mUpdatePrefHelper.setLastUpdateInfo(update_info);
		mUpdatePrefHelper.setLastUpdateInfoFetchedTime(System.currentTimeMillis());

		onUpdate(update_info);
	}

	@Override
	public void onUpdate(UpdateInfo update_info) {
		Log.d("UpdateInspectorImpl", "onUpdate");
	}

	@Override
	public void onLatesVersion() {
		Log.d("UpdateInspectorImpl", "onLatesVersion");
		mToastHelper.shortToast(R.string.SUS_MSG_LATESTVERSION);
	}

	@Override
	public void onNotFound() {
		Log.d("UpdateInspectorImpl", "onNotFound");
		mToastHelper.shortToast(R.string.SUS_MSG_NOTFOUND);
	}

	@Override
	public void onError(String error) {
		Log.d("UpdateInspectorImpl", "onError: " + error);
		mToastHelper.shortToast(R.string.SUS_MSG_UPDATE_EXCEPTION);
	}

	protected void showNotification(UpdateInfo update_info) {
		Log.d("UpdateInspectorImpl", "showNotification");

		LocalAppInfo local_app = getLocalAppInfo();
		mNotificationHelper.notifyNewVersion(local_app, update_info);
	}

	protected void showDialog(UpdateInfo update_info) {
		Log.d("UpdateInspectorImpl", "showDialog");

		try {
			Intent intent = new Intent(mContext, LenovoUpdateInfoActivity.class);
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("package_name", mPackageName);

			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	void runOnUiThread(Runnable task) {
    	mUiTaskExcutor.execute(task);
    }

	@Override
	public LocalAppInfo getLocalAppInfo() {
		// Built on first use and reused for the life of this inspector.
		if (mLocalAppInfo == null) {
			mLocalAppInfo = new LocalAppInfo(mContext, mPackageName);
		}

		return mLocalAppInfo;
	}

	@Override
	public void onUpdateNotification(EventType eventType, String param, Object data,
			long time) {
		switch (eventType) {
        case SUS_QUERY_RESP:
            Log.d("SusUpdateInspector", "onUpdateNotification: " + param);
            
            // Only query responses are handled, and their data is cast to QueryResult.
            UpdateInfo update_info = new UpdateInfo((QueryResult)data);
            handleUpdateInfo(update_info);
            
        	break;

		default:
			break;
		}

        // Runs for every event type, including unhandled ones, so the first event received ends
        // the check and removes the listener.
        finishCheckingUpdate();
	}
}
