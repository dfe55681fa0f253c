/*
 * Drives one list row that checks for and downloads an update for a single package, and keeps the
 * row's text in step with the status object that UpdateStatus.getInstance returns for that
 * package. The update manager and inspector are subclassed inline so that their start and finish
 * callbacks all call refreshUpdateViews. That method reads the status, recomputes
 * mCheckUpdateStatus and rewrites the row. onCreate must run before the row is usable: it may
 * start an automatic check, clears stored update info that the installed version has already
 * reached, and installs the click handler that uses mCheckUpdateStatus to choose between starting
 * a check and downloading a known update.
 */
package com.lenovo.lenovoabout;

import android.util.Log;
import android.view.View;

import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.update.LocalAppInfo;
import com.lenovo.lenovoabout.update.SusUpdateInspector;
import com.lenovo.lenovoabout.update.UpdateInspector;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.UpdateStatus;
import com.lenovo.lenovoabout.utils.UpdateInfo;

import java.io.File;

/**
 * 负责处理单软件升级相关的UI逻辑
 * 
 */
public class SingleCheckUpdateUIHelper implements CheckUpdateUIHelper {
	ListItemView tivView;
	LenovoAboutActivity mActivity;

	public static final int CHECK_UPDATE_STATUS_NORMAL = 1;
	public static final int CHECK_UPDATE_STATUS_CHECKING = 2;
	public static final int CHECK_UPDATE_STATUS_DOWNLOADING = 3;
	public static final int CHECK_UPDATE_STATUS_HAS_NEW_VERSION = 4;
	/**
	 * Row state, recomputed only in refreshUpdateViews; the click handler reads it to decide
	 * whether to ignore the click, check or download.
	 */
	int mCheckUpdateStatus = CHECK_UPDATE_STATUS_NORMAL;

	/**
	 * When true, status text goes in the title and the summary is hidden; when false, the title
	 * holds the app name and the status or version goes in the summary.
	 */
	boolean isStatusOnTitle = true;
	String mPackageName;

	LocalAppInfo mLocalAppInfo;
	UpdateManager mUpdateManager;
	UpdateInspector mUpdateInspector;
	UpdatePrefHelper mUpdatePrefHelper;
	UpdateStatus mUpdateStatus;

	public SingleCheckUpdateUIHelper(LenovoAboutActivity context,
			ListItemView toolItem, String packageName, boolean isStatusOnTitle) {
		mActivity = context;
		tivView = toolItem;
		mPackageName = packageName;
		this.isStatusOnTitle = isStatusOnTitle;

		mUpdateStatus = UpdateStatus.getInstance(mPackageName);
		mUpdatePrefHelper = new UpdatePrefHelper(context, mPackageName);
		mLocalAppInfo = new LocalAppInfo(context, mPackageName);
		// Both anonymous subclasses redraw the row when a download or check starts and when it
		// ends, so the label follows the work in progress.
		mUpdateManager = new UpdateManager(context, mPackageName) {

			@Override
			public void onStart() {
				refreshUpdateViews();
			}

			@Override
			public void onComplete(File file) {
				refreshUpdateViews();
			}
		};
		mUpdateInspector = new SusUpdateInspector(context, mPackageName) {

			@Override
			public void onStart() {
				refreshUpdateViews();
			}

			@Override
			public void onFinish() {
				refreshUpdateViews();
			}
		};
	}

	/**
	 * 从新读取本地APP的信息
	 */
	public void refreshLocalAppInfo() {
		// A fresh LocalAppInfo picks up the version installed now; TwoAppCheckUpdateUIHelper calls
		// this on every resume before redrawing.
		mLocalAppInfo = new LocalAppInfo(mActivity, mPackageName);
		refreshUpdateViews();
	}

	@Override
	public void onCreate() {
		// The automatic check runs with its toast hidden and only for the activity's own package;
		// see isAutoCheckUpdate.
		if (isAutoCheckUpdate()) {
			mUpdateInspector.hideToast();
			mUpdateInspector.asyncCheckUpdate(true, true);
		}
		// 清除旧的升级信息
		UpdateInfo last_update_info = mUpdatePrefHelper.getLastUpdateInfo();
		// Example: stored update info for version 12 with version 12 or higher installed means the
		// update is done, so the info is cleared and the last update version code reset to 0,
		// which makes refreshUpdateViews report no new version.
		if (last_update_info == null
				|| mLocalAppInfo.version_code >= last_update_info
						.getVersionCode()) {
			// 如果之前已经升级到保存的版本或者之后更高的版本，清除之前保存的升级信息
			mUpdatePrefHelper.clearLastLastUpdateInfo();
			mUpdatePrefHelper.setLastUpdateVersionCode(0);
		}
		refreshUpdateViews();

		// 设置检查升级的按钮事件处理程序
		tivView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The finally block redraws the row on every exit path, including the early
				// returns for no network or work in progress.
				try {
					// 没有网络提醒网络不可用
					if (!mActivity.mNetworkHelper.isConnected()) {
						mActivity.mToastHelper
								.shortToast(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE);
						return;
					}

					// 检查升级或者下载升级包中，不处理事件
					if (mCheckUpdateStatus == CHECK_UPDATE_STATUS_CHECKING
							|| mCheckUpdateStatus == CHECK_UPDATE_STATUS_DOWNLOADING) {
						Log.d("LenovoAboutActivity",
								"tivCheckUpdate.onClick: in progress-"
										+ mCheckUpdateStatus);
						return;
					}

					// CMCC对话框的逻辑处理
					mActivity.mCmccPromptHelper.prompt(
							"cmcc_prompt_btn", new Runnable() {

								@Override
								public void run() {
									// Only HAS_NEW_VERSION and NORMAL lead to work here; any other
									// state does nothing.
									if (mCheckUpdateStatus == CHECK_UPDATE_STATUS_HAS_NEW_VERSION) {
										// 如果已经有新版本，直接下载升级包
										UpdateInfo update_info = mUpdatePrefHelper
												.getLastUpdateInfo();
										// The download is skipped if no update info is stored,
										// even when the row showed a new version.
										if (update_info != null) {
											// 下载最新的升级包
											mUpdateManager.downloadUpdate();
										}
									} else if (mCheckUpdateStatus == CHECK_UPDATE_STATUS_NORMAL) {
										// 检查是否有新版本
										mUpdateInspector.showToast();
										// A manual check shows its toast and forces the prompt,
										// unlike the automatic check in onCreate, which hides the
										// toast.
										mUpdateInspector
												.setForceShowPromt(true);
										mUpdateInspector.asyncCheckUpdate(true,
												true);
									}
								}
							});
				} finally {
					refreshUpdateViews();
				}
			}
		});

		// In summary mode the title shows the app name and the summary the version name, until the
		// next refresh writes the summary again.
		if (!isStatusOnTitle) {
			tivView.setTitle(mLocalAppInfo.app_name);
			tivView.setTitleVisibility(View.VISIBLE);
			tivView.setSummary(mLocalAppInfo.version_name);
			tivView.setSummaryVisibility(View.VISIBLE);
		}
	}

	/**
	 * 一下情况，启动时进行自动升级检查：
	 * 
	 * 1）必须自动检查升级功能（AboutConfig.AUTO_CHECK_UPDATE_ON_ABOUTACTIVITY_CREATE）是开启的
	 * 
	 * 2）当前正在检查这个软件包（this.mPackageName）是不是AboutActivity的主APK来决定是不是进行自动升级，如果不是，
	 * 将不进行自动升级检查
	 * 
	 * 3）如果只有WiFi下可以进行自动升级检查，当前必须是WiFi网络才能进行自动升级检查
	 * 
	 * @return 如果进行自动检查更新，返回true, 否则返回false
	 */
	boolean isAutoCheckUpdate() {
		// Example: auto check enabled, connected, package equal to the activity's own, WiFi-only
		// set but no WiFi connection gives false; any failing outer test also leaves false.
		boolean flag = false;

		if (mActivity.mAboutConfig
				.isAutoCheckUpdateOnAboutActivityCreate()) {
			// 网络可行
			if (mActivity.mNetworkHelper.isConnected()) {
				// 检查的软件包必须是AboutActivity所在的主APK
				if (mActivity.getPackageName()
						.equals(mPackageName)) {
					// 只有在WiFi网络下，才能进行检查
					if (this.mActivity.mAboutConfig
							.isAutoCheckUpdateOnlyWiFi()) {
						flag = this.mActivity.mNetworkHelper
								.isWiFiConnected();
					} else {
						flag = true;
					}
				}
			}
		}

		return flag;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	/**
	 * 刷新升级的信息
	 */
	@Override
	public void refreshUpdateViews() {
		
		// For CMCC and ROW configurations the row is not redrawn and mCheckUpdateStatus is not
		// recomputed, so clicks act on its last value.
		if (mActivity.mAboutConfig.isCmcc() || mActivity.mAboutConfig.isRow()) {
			return;
		}

		int status = mUpdateStatus.getStatus();
		switch (status) {
		// The three UpdateStatus states map to the NORMAL, CHECKING and DOWNLOADING constants; any
		// other value leaves both the state and the row as they were.
		case UpdateStatus.STATUS_IDLE:
			// 空闲状态
			mCheckUpdateStatus = CHECK_UPDATE_STATUS_NORMAL;

			// 如果在Title上显示状态，就显示升级的文字；否则显示版本号
			if (isStatusOnTitle) {
				updateStatusInfo(R.string.lenovo_about_update);
			} else {
				updateStatusInfo(mLocalAppInfo.version_name);
			}

			// 是否有新版本发布
			boolean has_new_version_flag = false;
			UpdateInfo local_update_info = mUpdatePrefHelper.getLastUpdateInfo();

			// A new version counts only when the stored update version code exceeds the installed
			// one and update info is still stored; e.g. stored 15, installed 12, info present
			// gives HAS_NEW_VERSION and the lenovo_about_update_now label.
			if (mUpdatePrefHelper.getLastUpdateVersionCode() <= mLocalAppInfo.version_code) {
				has_new_version_flag = false;
			} else {
				if (local_update_info == null) {
					has_new_version_flag = false;
				} else {
					has_new_version_flag = true;
				}
			}

			// 如果有新版本发布更新状态，提示“有新版本发布”
			if (has_new_version_flag) {
				mCheckUpdateStatus = CHECK_UPDATE_STATUS_HAS_NEW_VERSION;
				updateStatusInfo(R.string.lenovo_about_update_now);
			}

			break;
		case UpdateStatus.STATUS_CHECKING_UPDATE:
			// 正在检查中
			mCheckUpdateStatus = CHECK_UPDATE_STATUS_CHECKING;
			updateStatusInfo(R.string.ab_checking_update);
			break;
		case UpdateStatus.STATUS_DOWNLOADING:
			// 正在下载中
			mCheckUpdateStatus = CHECK_UPDATE_STATUS_DOWNLOADING;
			updateStatusInfo(R.string.ab_downloading_update);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示资源表中的一个值
	 * 
	 * @param status_info
	 *            :
	 * 			  资源ID
	 */
	void updateStatusInfo(int status_info) {
		// The title is always made visible; in title mode the summary is hidden, otherwise the
		// text goes to the summary, which is shown.
		tivView.setTitleVisibility(View.VISIBLE);
		if (isStatusOnTitle) {
			tivView.setTitle(status_info);
			tivView.setSummaryVisibility(View.GONE);
		} else {
			tivView.setSummary(status_info);
			tivView.setSummaryVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示指定的值
	 * 
	 * @param status_info
	 *            : 显示信息
	 */
	void updateStatusInfo(String status_info) {
		// Same as the resource-ID overload, for literal text such as the version name.
		tivView.setTitleVisibility(View.VISIBLE);
		if (isStatusOnTitle) {
			tivView.setTitle(status_info);
			tivView.setSummaryVisibility(View.GONE);
		} else {
			tivView.setSummary(status_info);
			tivView.setSummaryVisibility(View.VISIBLE);
		}
	}

}
