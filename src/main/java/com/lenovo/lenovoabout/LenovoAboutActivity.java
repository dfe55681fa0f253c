package com.lenovo.lenovoabout;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.BaseActivity;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.ui.screen.AboutScreen;
import com.lenovo.lenovoabout.ui.screen.NormalAboutScreen;
import com.lenovo.lenovoabout.ui.screen.TabletAboutScreen;
import com.lenovo.lenovoabout.update.BackgroundDataPromptHelper;
import com.lenovo.lenovoabout.update.CmccPromptHelper;
import com.lenovo.lenovoabout.update.LocalAppInfo;
import com.lenovo.lenovoabout.update.base.HandlerTimer;
import com.lenovo.lenovoabout.update.base.IntentHelper;
import com.lenovo.lenovoabout.update.base.NetworkHelper;
import com.lenovo.lenovoabout.update.base.PackageHelper;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.AboutItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LenovoAboutActivity extends BaseActivity {

	/**
	 * Bundle key that carries the flipper page index across activity recreation.
	 */
	public static final String SAVE_STATE_VIEW_FLIPPER_INDEX = "view_flipper_index";
	/**
	 * Page indices used with setListIndex and displayList; onRestoreInstanceState falls back to
	 * LIST_INDEX_TOP when no index was saved.
	 */
	public static final int LIST_INDEX_TOP = 0;
	public static final int LIST_INDEX_CONTACT = 1;
	public static final int LIST_INDEX_CHECK_UPDATE = 2;

	TextView tvCopyrightCN;
	TextView tvCopyrightEN;
	ImageView ivAppIcon;
	TextView tvAppName;
	TextView tvAppVersion;
	ListItemView tivSina;
	ListItemView tivEmail;
	ListItemView tivQQGroup;
	ListItemView tivWebsite;
	ListItemView tivContact;
	ListItemView tivCheckUpdate;
	ListItemView tivFeedback;
	ListItemView tivNewVersionIntroduction;
	ViewFlipper vfList;
	View llCenter;
	ViewGroup llListTop;
	View vCenterLine;
	View vTopLine;
	TextView tvTitle;

	// Helper
	LocalAppInfo mLocalAppInfo;
	NetworkHelper mNetworkHelper;
	CmccPromptHelper mCmccPromptHelper;
	IntentHelper mIntentHelper;
	AboutConfig mAboutConfig;
	ToastHelper mToastHelper;
	PackageHelper mPackageHelper;
	ClipboardHelper mClipboardHelper;
	BackgroundDataPromptHelper mBackPromptHelper;
	AboutCheckerHiddenInvoker mAboutCheckerHiddenInvoker;

	// UI helper
	ContactsUIHelper mContactsUIHelper;
	CheckUpdateUIHelper mCheckUpdateUIHelper;
	FeedbackUIHelper mFeedbackUIHelper;
	AboutScreen mAboutScreen;

	PendingIntent mVersionIntroduction;

	/**
	 * Built with a 3000 ms value and the refreshUpdateViews runnable; started in onResume and
	 * stopped in onPause, so the update helper is only refreshed through it while the activity is
	 * resumed.
	 */
	HandlerTimer mRefreshTimer = new HandlerTimer(new Runnable() {

		@Override
		public void run() {
			refreshUpdateViews();
		}

	}, 3000);

	/**
	 * Set by checkListTop; true when no child of llListTop is VISIBLE, and it also stops
	 * showCenterView from showing the center line.
	 */
	private boolean isAllListInvisible = false;

	/**
	 * Current flipper page, written by setListIndex and restored from the saved Bundle.
	 */
	int mListIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLocalAppInfo = new LocalAppInfo(this);
		mNetworkHelper = new NetworkHelper(this);
		mCmccPromptHelper = new CmccPromptHelper(this);
		mIntentHelper = new IntentHelper(this);
		mAboutConfig = new AboutConfig(this);
		mToastHelper = new ToastHelper(this);
		mPackageHelper = new PackageHelper(this);
		mClipboardHelper = new ClipboardHelper(this);
		mBackPromptHelper = new BackgroundDataPromptHelper(this);

		configTheme();
		setContentView(R.layout.ab_about);
		// initExtras must run before setViews, because setViews reads the AboutConfig values and
		// mVersionIntroduction that initExtras writes.
		initExtras();
		// findViews must run before setTitle, since the overridden setTitle writes into tvTitle.
		findViews();
		setListeners();
		setViews();
		setTitle(R.string.lenovo_about);
		configActionBar();

		// A resource boolean, which can differ by device configuration, selects the tablet or
		// normal screen implementation.
		boolean tablet_land = getResources().getBoolean(R.bool.ab_tablet_land);
		if (tablet_land) {
			mAboutScreen = new TabletAboutScreen(this);
		} else {
			mAboutScreen = new NormalAboutScreen(this);
		}
		// NOTE:这里的顺序不能乱

		// UI helpers
		mFeedbackUIHelper = new FeedbackUIHelper(this);
		mContactsUIHelper = new ContactsUIHelper(this);
		// If at least one configured sub app is installed, the two-app helper is used; otherwise
		// the single helper checks only this package and drives the tivCheckUpdate row.
		if (isSubAppInstalled()) {
			mCheckUpdateUIHelper = new TwoAppCheckUpdateUIHelper(this);
		} else {
			mCheckUpdateUIHelper = new SingleCheckUpdateUIHelper(this,
					tivCheckUpdate, getPackageName(), true);
		}

		// toggle
		mAboutCheckerHiddenInvoker = new AboutCheckerHiddenInvoker(this);
		mAboutCheckerHiddenInvoker.onCreate();

		// UI listners
		mFeedbackUIHelper.onCreate();
		mContactsUIHelper.onCreate();

		// NOTE:把这行代码放到所有listener的后面
		mCheckUpdateUIHelper.onCreate();

		// screens
		mAboutScreen.onCreate();
		// Runs last so it sees the final row visibility, including the rows that setViews hid.
		checkListTop();
	}

	/**
	 * 检查是否存在双引擎APP
	 */
	boolean isSubAppInstalled() {
		// Returns true at the first installed package, so an empty sub-app list yields false and
		// the single update helper is chosen.
		List<String> subApps = mAboutConfig.getSubApps();
		for (String packageName : subApps) {
			if (mPackageHelper.isPackageInstalled(packageName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVE_STATE_VIEW_FLIPPER_INDEX, mListIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key gives LIST_INDEX_TOP; the AboutScreen then decides how to display that
		// page.
		mListIndex = savedInstanceState.getInt(SAVE_STATE_VIEW_FLIPPER_INDEX,
				LIST_INDEX_TOP);
		displayList(mListIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRefreshTimer.start();
		// The timer is restarted before the helper's own onResume, so both resume together each
		// time the activity returns to the foreground.
		mCheckUpdateUIHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mRefreshTimer.stop();
	}

	// 显示数据
	private void setViews() {
		// A positive icon resource from AboutConfig takes priority; zero or a negative value falls
		// back to the installed app's own icon.
		if (mAboutConfig.getAppIcon() > 0) {
			ivAppIcon.setImageResource(mAboutConfig.getAppIcon());
		} else {
			ivAppIcon.setImageDrawable(mLocalAppInfo.loadIcon());
		}
		tvAppName.setText(mLocalAppInfo.app_name);
		ivAppIcon.setContentDescription(mLocalAppInfo.app_name);

		tvAppVersion.setText("V" + mLocalAppInfo.version_name);

		// 英文版权
		int year = Calendar.getInstance().get(Calendar.YEAR);
		if (year < 2014) {
			year = 2014;
		}
		tvCopyrightEN.setText(getString(R.string.lenovo_about_AboutInfoCopyRight_En)
				.replaceFirst("\\d{4}", Integer.toString(year)));

		// The version introduction row appears only when the launching intent carried a
		// PendingIntent, which keeps its click handler from running against a null field.
		tivNewVersionIntroduction.setVisibility(mVersionIntroduction != null ? View.VISIBLE : View.GONE);

		if (mAboutConfig.isRow()) {
			tvCopyrightCN.setVisibility(View.GONE);
			tivSina.setVisibility(View.GONE);
			tivQQGroup.setVisibility(View.GONE);
		}

		if (!mAboutConfig.isShowCheckUpdate()) {
			tivCheckUpdate.setVisibility(View.GONE);
		}

		if (!mAboutConfig.isShowFeedback()) {
			tivFeedback.setVisibility(View.GONE);
		}

		// The background-data prompt is shown only when background data is disabled and isRow is
		// false.
		if (!mAboutConfig.isBackgroundDataEnabled() && !mAboutConfig.isRow()) {
			mBackPromptHelper.prompt();
		}
	}

	/**
	 * Any VISIBLE child clears the flag, while INVISIBLE and GONE children both count as hidden.
	 * With zero children the flag stays true, so the list and the center line are hidden.
	 */
	void checkListTop() {
		isAllListInvisible = true;
		int count = llListTop.getChildCount();
		View child;
		for (int i = 0; i < count; i++) {
			child = llListTop.getChildAt(i);
			switch (child.getVisibility()) {
			case View.VISIBLE:
				isAllListInvisible = false;
			}
		}
		if (isAllListInvisible) {
			vCenterLine.setVisibility(View.GONE);
			vfList.setVisibility(View.GONE);
		}
	}

	void refreshUpdateViews() {
		mCheckUpdateUIHelper.refreshUpdateViews();
	}

	// 控件引入
	private void findViews() {
		tvCopyrightCN = (TextView) findViewById(R.id.tvCopyrightCN);
		tvCopyrightEN = (TextView) findViewById(R.id.tvCopyrightEN);
		ivAppIcon = (ImageView) findViewById(R.id.ivAppIcon);
		tvAppName = (TextView) findViewById(R.id.tvAppName);
		tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
		tivSina = (ListItemView) findViewById(R.id.tivSina);
		tivEmail = (ListItemView) findViewById(R.id.tivEmail);
		tivQQGroup = (ListItemView) findViewById(R.id.tivQQGroup);
		tivWebsite = (ListItemView) findViewById(R.id.tivWebsite);
		tivContact = (ListItemView) findViewById(R.id.tivContact);
		tivCheckUpdate = (ListItemView) findViewById(R.id.tivCheckUpdate);
		tivFeedback = (ListItemView) findViewById(R.id.tivFeedback);
		tivNewVersionIntroduction = (ListItemView)findViewById(R.id.tivNewVersionIntroduction);
		vfList = (ViewFlipper) findViewById(R.id.vfList);
		tvTitle = (TextView) findViewById(R.id.title);
		llCenter = findViewById(R.id.llCenter);
		llListTop = (ViewGroup) findViewById(R.id.llListTop);
		vCenterLine = findViewById(R.id.vCenterLine);
		vTopLine = findViewById(R.id.vTopLine);
	}

	@Override
	public void setTitle(int titleId) {
		tvTitle.setText(titleId);
		super.setTitle(titleId);
	}

	/**
	 * Switches the flipper page directly and records it for saving, unlike displayList, which
	 * leaves the switch to the AboutScreen.
	 */
	public void setListIndex(int index) {
		mListIndex = index;
		vfList.setDisplayedChild(mListIndex);
	}

	public ViewFlipper getList() {
		return vfList;
	}

	public int getListIndex() {
		return mListIndex;
	}

	public View getCenterView() {
		return llCenter;
	}

	/**
	 * The center line is shown only if checkListTop found at least one visible list row.
	 */
	public void showCenterView() {
		llCenter.setVisibility(View.VISIBLE);
		if (isAllListInvisible) {
			vCenterLine.setVisibility(View.GONE);
		} else {
			vCenterLine.setVisibility(View.VISIBLE);
		}
	}

	public void hideCenterView() {
		llCenter.setVisibility(View.GONE);
		vCenterLine.setVisibility(View.GONE);
	}

	void displayList(int index) {
		// Used on restore, so the screen implementation chooses how the saved page is shown.
		mAboutScreen.displayList(index);
	}

	public AboutScreen getAboutScreen() {
		return mAboutScreen;
	}

	@Override
	public void onBackPressed() {
		// The screen handles back first, for example to step back through list pages; only an
		// unhandled press closes the activity.
		boolean handled = mAboutScreen.onBackPressed();
		if (!handled) {
			super.onBackPressed();
		}
	}

	void setListeners() {
		tivSina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking does nothing when no Weibo URL is configured. Otherwise the URL is
				// opened through the Runnable passed to CmccPromptHelper under its prompt key.
				if (!TextUtils.isEmpty(mAboutConfig.getWeiboUrl())) {
					mCmccPromptHelper.prompt("cmcc_prompt_weibo", new Runnable() {

						@Override
						public void run() {
							mIntentHelper.openUrl(mAboutConfig.getWeiboUrl());
						}

					});
				}
			}
		});
		tivSina.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no click follows it.
				mClipboardHelper.setText(mAboutConfig.getWeiboUrl());
				return true;
			}
		});
		tivSina.setLongClickable(true);

		tivEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prompt key selects the CmccPromptHelper prompt, and the Runnable holds the
				// action that sends mail to the configured address.
				mCmccPromptHelper.prompt("cmcc_prompt_eamil", new Runnable() {
					@Override
					public void run() {
						mIntentHelper.sendEmail(mAboutConfig.getEmail());
					}
				});
			}
		});
		tivEmail.setLongClickable(true);
		tivEmail.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mClipboardHelper.setText(mAboutConfig.getEmail());
				return true;
			}
		});

		tivWebsite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCmccPromptHelper.prompt("cmcc_prompt_website", new Runnable() {

					@Override
					public void run() {
						mIntentHelper.openUrl(mAboutConfig.getWebSite());
					}

				});
			}

		});

		// The QQ group row has no click action; only a long press, which copies the group value.
		tivQQGroup.setLongClickable(true);
		tivQQGroup.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mClipboardHelper.setText(mAboutConfig.getQQGroup());
				return true;
			}
		});
		
		tivNewVersionIntroduction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Fires the caller-supplied PendingIntent; a cancelled one is only logged.
					mVersionIntroduction.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// Only the first AboutItem is applied, and all its fields are committed to AboutConfig
			// in one edit. A missing or empty list leaves the stored config untouched.
			ArrayList<AboutItem> listItems = intent
					.getParcelableArrayListExtra("key_about_list");
			if (listItems != null && !listItems.isEmpty()) {
				AboutItem extras = listItems.get(0);
				mAboutConfig.edit()
						.appIcon(extras.getIcon())
						.email(extras.getEmail())
						.QQGroup(extras.getQQGroup())
						.weibo(extras.getWeibo())
						.weiboUrl(extras.getWeiboURL())
						.channel(extras.getProjectName())
						.cmcc(extras.getCmcc())
						.row(extras.getRowVersion())
						.autoCheckUpdateOnAboutActivityCreate(
								extras.getAutoUpdate()).commit();
			}
			// Read whether or not the list extra was present; null hides the version introduction
			// row in setViews.
			mVersionIntroduction = intent.getParcelableExtra("version_introduction");
		}
	}
}
