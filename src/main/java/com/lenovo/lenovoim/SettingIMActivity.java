/*
 * Settings screen for the IM feature of one SIM slot, built from a preference XML and driven by
 * the user and setting models that ModelFactory returns. Login state decides which entries are
 * shown and whether the message switches are enabled. Each switch change is saved locally and sent
 * to the network at once, then rolled back if the user listener reports that the server call
 * failed. The friend-photo sync downloads missing icons, waits for every download callback, then
 * writes contact photos in ContactsContract batches on a worker thread and reports completion
 * through a main-looper handler and a notification.
 */
package com.lenovo.lenovoim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperPreferenceActivity;
import com.lenovo.imclientlib.common.util.ToastUtil;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.util.FileUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.LoginStateUitl;
import com.lenovo.imsdk.util.Md5Util;
import com.lenovo.imsdk.work.ClientAction;
import com.lenovo.lenovoim.model.LoginModel;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.RegisterPersonModel;
import com.lenovo.lenovoim.model.SettingModel;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.bean.RegisterPerson;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.lenovoim.model.listener.RegisterPersonsListener;
import com.lenovo.lenovoim.model.listener.UserListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingIMActivity extends LenovoReaperPreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Keys for preferences looked up in the preference XML; the switch keys are written inline in
	 * setSettingPreferences.
	 */
	private static final String KEY_SET_ACCOUNT = "pref_key_im_set_account";
	private static final String KEY_SET_USERINFO = "pref_key_im_set_user_info";
	private static final String KEY_SET_SYNC_FRIEND_PHOTO = "pref_key_im_set_sync_friend_photo";
	private static final String KEY_SET_FREE_SMS = "pref_key_im_free_sms_info";
	/**
	 * Intent extra key for the SIM slot, read in onCreate and passed on to SetPersonalInfo and
	 * PhoneNumActivity so they act on the same slot.
	 */
	public static final String BUNDEL_SLOT = "slot";
	private int mSlot;

	private Preference mSetAccount;
	private Preference mSetUserInfo;
	private Preference mSyncFriendPhoto;
	private Preference mFreeSmsNum;
	private SwitchPreference mSetOffLineMsg;
	private SwitchPreference mSetMediaOffLineMsg;
	private SwitchPreference mSetAutoDownloadMedia;
	private SwitchPreference mSetShieldMassMessage;
	private PreferenceCategory mSettingCategory;
	private View mActionBarView;
	private ImageView mActionBarTopLeft;
	/**
	 * Number of icon downloads started by the current sync; the OK and fail counters climb until
	 * their sum equals this value.
	 */
	private int mDownloadCount;
	private int mDownloadOkCount;
	private int mDownloadFailCount;
	/**
	 * Set when the user confirms a sync and cleared when it ends, so a second tap on the sync
	 * entry cannot start an overlapping run.
	 */
	private boolean mIsDownloadingIcons = false;

	/**
	 * Persons whose contact photo the worker thread will write: every registered person with a raw
	 * contact and an icon URL, whether or not the download was needed.
	 */
	private List<RegisterPerson> mInsertPhotoRegistersPersons;
	/**
	 * Pending contact operations, filled by insertOrUpdateContactPhoto and flushed by the worker
	 * thread; only that thread touches the list during a sync.
	 */
	private ArrayList<ContentProviderOperation> mOperations = new ArrayList<ContentProviderOperation>();
	private static final int MAX_OP_COUNT_IN_ONE_BATCH = 400;

	private List<RegisterPerson> mRegisterPersons;

	private static final String TAG = SettingIMActivity.class.getSimpleName();

	private String mPhone;

	private final int MSG_SHOW_TOAST = 1;

	/**
	 * Switch whose change was last accepted, kept so onSwitchSettingFail knows which value to roll
	 * back.
	 */
	private Preference mLastChangedPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With the feature off, the activity closes before any listener is registered; onDestroy
		// checks the same condition before removing listeners.
		if (!LenovoimController.getInstance().isActive()) {
			ToastUtil.show(this, R.string.im_tip_open_feature_first);
			finish();
			return;
		}
		// Slot defaults to 0 when the extra is missing; mPhone is read once here, while
		// getUserPhone reads the current user info on every call.
		mSlot = getIntent().getIntExtra(BUNDEL_SLOT, 0);
		mPhone = getUserModel().getUserPhoneBySlot(mSlot);
		if (IdeafriendAdapter.DUALCARD_SUPPORT) {
			if (mSlot == SimApi.SLOT1) {
				String title = getString(R.string.im_name) + "("
						+ getString(R.string.im_sim1) + ")";
				getIdeafriendBaseInterface().setActionBarTitle(title);
			} else {
				String title = getString(R.string.im_name) + "("
						+ getString(R.string.im_sim2) + ")";
				getIdeafriendBaseInterface().setActionBarTitle(title);
			}
		}
		getUserModel().addListener(mUserListener);
		getRegisterPersonModel().addListener(mRegisterPersonsListener);

		// Preferences are loaded before the login check, so the screen is built even while the
		// login activity opens on top of it.
		setSettingPreferences();
		if (!isLoginUser()) {
			startLoginActivity();
		}

		mActionBarView = getIdeafriendBaseInterface().getActionBarView(false);
		mActionBarTopLeft = (ImageView) mActionBarView
				.findViewById(R.id.action_bar_up);
		// The action bar up arrow reports RESULT_OK and closes, the same as the back key.
		mActionBarTopLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login state can change in PhoneNumActivity or SetPersonalInfo, so titles, visibility and
		// switch states are rebuilt each time the screen returns.
		refreshPreferences();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (LenovoimController.getInstance().isActive()) {
			getUserModel().removeListener(mUserListener);
			getRegisterPersonModel().removeListener(mRegisterPersonsListener);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// The account entry opens login when no credentials are stored, and otherwise asks whether
		// to log out.
		if (preference == mSetAccount) {
			if (!isLoginUser()) {
				startLoginActivity();
			} else {
				dialog();
			}
		}
		if (preference == mSetUserInfo) {
			Intent intent = new Intent(this, SetPersonalInfo.class);
			intent.putExtra(BUNDEL_SLOT, mSlot);
			startActivity(intent);
		}

		// Ignored while a sync is running, so only one download pass and one batch writer exist at
		// a time.
		if ((preference == mSyncFriendPhoto) && !mIsDownloadingIcons) {
			showAskDownloadPersonIconsDialog();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void setSettingPreferences() {
		addPreferencesFromResource(R.xml.im_setting_im_preference);
		mSettingCategory = (PreferenceCategory) findPreference("pref_key_im_setting");
		mSetAccount = findPreference(KEY_SET_ACCOUNT);
		mSetUserInfo = findPreference(KEY_SET_USERINFO);
		mSyncFriendPhoto = findPreference(KEY_SET_SYNC_FRIEND_PHOTO);
		mFreeSmsNum = findPreference(KEY_SET_FREE_SMS);
		mSetOffLineMsg = (SwitchPreference) findPreference("pref_key_im_set_off_line_msg");
		// Each switch starts from the value saved for the current phone and reports changes to
		// onPreferenceChange.
		mSetOffLineMsg.setChecked(getSettingModel().isOffLineMsg(getUserPhone()));
		mSetOffLineMsg.setOnPreferenceChangeListener(this);
		mSetMediaOffLineMsg = (SwitchPreference) findPreference("pref_key_im_set_media_off_line_msg");
		mSetMediaOffLineMsg.setChecked(getSettingModel().isMediaOffLineMsg(getUserPhone()));
		mSetMediaOffLineMsg.setOnPreferenceChangeListener(this);
		mSetAutoDownloadMedia = (SwitchPreference) findPreference("pref_key_im_set_auto_download_media");
		mSetAutoDownloadMedia.setChecked(getSettingModel().isAutoDownloadMedia(getUserPhone()));
		mSetAutoDownloadMedia.setOnPreferenceChangeListener(this);
		mSetShieldMassMessage = (SwitchPreference) findPreference("pref_key_im_set_shield_mass_message");
		mSetShieldMassMessage.setChecked(getSettingModel().isShieldMassMessage(getUserPhone()));
		mSetShieldMassMessage.setOnPreferenceChangeListener(this);
		// Title, summaries and enabled state are set here as well as in onResume.
		refreshPreferences();
	}

	private void refreshPreferences() {
		if (isLoginUser()) {
			if (mSetAccount != null) {
				LoginStateUitl.LoginState ls = LoginStateUitl.LoginState.NOT_LOGIN;
				ClientAction action = getUserModel().getClientAction(getUserPhone());
				if (action != null) {
					ls = action.getLoginState();
				}
				// A missing ClientAction leaves the state at NOT_LOGIN, so the title then reads as
				// not logged in.
				switch (ls) {
				case NOT_LOGIN:
					mSetAccount
							.setTitle(R.string.im_pref_title_account_notlogin);
					break;
				case LOGINING:
					mSetAccount
							.setTitle(R.string.im_pref_title_account_logining);
					break;
				case LOGINED:
					mSetAccount
							.setTitle(R.string.im_pref_title_account_logined);
					break;
				default:
					mSetAccount
							.setTitle(R.string.im_pref_title_account_notlogin);
					break;
				}
				mSetAccount.setSummary(getString(
						R.string.im_pref_summary_account, getUserInfo().phone));
				// Entries removed while logged out are added back to the category; the fields
				// still hold them because the references were taken from the XML at startup.
				mSettingCategory.addPreference(mSetUserInfo);
				mSettingCategory.addPreference(mSyncFriendPhoto);
				mSettingCategory.addPreference(mFreeSmsNum);
				int num = getSettingModel().getFreeSmsNum(getUserPhone());
				// The free SMS count is divided by ten for the money figure, e.g. 25 messages give
				// "2.5"; both values fill the summary format string.
				String money = num / 10.0f + "";
				String formatStr = getResources().getString(
						R.string.im_pref_summary_free_sms_info);
				String debris = String.format(formatStr, num, money);
				mFreeSmsNum.setSummary(debris);
			}
			setPreferenceEnable(true);
		} else {
			if (mSetAccount != null) {
				mSetAccount.setTitle(R.string.im_pref_title_set_account);
				mSetAccount
						.setSummary(this
								.getString(R.string.im_pref_summary_set_account));
				// Per-user entries are hidden while no login is stored, since they need a phone
				// number.
				mSettingCategory.removePreference(mSetUserInfo);
				mSettingCategory.removePreference(mSyncFriendPhoto);
				mSettingCategory.removePreference(mFreeSmsNum);
			}
			setPreferenceEnable(false);
		}
	}

	/**
	 * Besides enabling or disabling, each switch is reset to the stored value, which brings back
	 * local values that changed while the screen was away.
	 */
	private void setPreferenceEnable(boolean isEnable) {
		if (mSetOffLineMsg != null) {
			mSetOffLineMsg.setEnabled(isEnable);
			mSetOffLineMsg.setChecked(getSettingModel().isOffLineMsg(getUserPhone()));
		}
		if (mSetMediaOffLineMsg != null) {
			mSetMediaOffLineMsg.setEnabled(isEnable);
			mSetMediaOffLineMsg.setChecked(getSettingModel().isMediaOffLineMsg(getUserPhone()));
		}
		if (mSetAutoDownloadMedia != null) {
			mSetAutoDownloadMedia.setEnabled(isEnable);
			mSetAutoDownloadMedia.setChecked(getSettingModel().isAutoDownloadMedia(getUserPhone()));
		}
		if(mSetShieldMassMessage != null){
			mSetShieldMassMessage.setEnabled(isEnable);
			mSetShieldMassMessage.setChecked(getSettingModel().isShieldMassMessage(getUserPhone()));
		}
	}

	/**
	 * Returning true lets the switch keep its new checked state; an unknown preference returns
	 * false and the change is rejected.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean ret = false;
		if (preference == mSetOffLineMsg) {
			// The local setting is saved before the network request, so the UI shows the new value
			// at once; a failure reply restores it in mUserListener.
			getSettingModel().setOffLineMsg(getUserPhone(), (Boolean) newValue);
			getUserModel().netSetOffLineMsg(getUserPhone(), (Boolean) newValue);
			ret = true;
		} else if (preference == mSetMediaOffLineMsg) {
			getSettingModel().setMediaOffLineMsg(getUserPhone(), (Boolean) newValue);
			getUserModel().netSetMediaOffLineMsg(getUserPhone(), (Boolean) newValue);
			ret = true;
		} else if (preference == mSetAutoDownloadMedia) {
			getSettingModel().setAutoDownloadMedia(getUserPhone(),(Boolean) newValue);
			getUserModel().netSetAutoDownload(getUserPhone(), (Boolean) newValue);
			ret = true;
		}else if(preference == mSetShieldMassMessage){
			getSettingModel().setShieldMassMessage(getUserPhone(),(Boolean)newValue);
			getUserModel().netSetShieldMassMessage(getUserPhone(), (Boolean)newValue);
			ret = true;
		}
		if (ret) {
			mLastChangedPreference = preference;
		}
		return ret;
	}

	/**
	 * Counts as logged in only when user info exists and has both a non-empty phone and a
	 * non-empty password.
	 */
	private boolean isLoginUser() {
		boolean ret = false;
		UserInfo info = getUserInfo();
		if (info != null && !TextUtils.isEmpty(info.phone)
				&& !TextUtils.isEmpty(info.pass)) {
			ret = true;
		}

		return ret;
	}

	private void startLoginActivity() {
		Intent intent = new Intent(this, PhoneNumActivity.class);
		intent.putExtra(BUNDEL_SLOT, mSlot);
		startActivity(intent);
	}

	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String msg = getString(R.string.im_account_left_dialog_message,
				getUserInfo().phone);
		builder.setMessage(msg);
		builder.setTitle(R.string.im_account_left_dialog_title);
		// The negative button logs out and the positive button only closes the dialog; after
		// logout the screen is rebuilt for the logged-out state.
		builder.setNegativeButton(R.string.im_account_left_dialog_exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getLoginModel().exitLogin(getUserPhone());
						refreshPreferences();
					}
				});
		builder.setPositiveButton(R.string.im_account_left_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private UserModel getUserModel() {
		return ModelFactory.getUserModel(this);
	}

	private RegisterPersonModel getRegisterPersonModel() {
		return ModelFactory.getRegisterPersonModel(this);
	}
	
	private UserInfo getUserInfo(){
		return getUserModel().getUserInfoBySlot(mSlot);
	}
	
	private String getUserName(){
		return getUserModel().getUserNameBySlot(mSlot);
	}
	
	private String getUserPhone(){
		return getUserInfo() != null ? getUserInfo().phone : null;
	}

	private SettingModel getSettingModel() {
		return ModelFactory.getSettingModel(this);
	}
	
	private LoginModel getLoginModel(){
		return ModelFactory.getLoginModel(this);
	}
	
	private UserListener mUserListener = new UserListener() {
		@Override
		public void onSwitchSettingOK(String phone) {
		}

		// By the time this runs the switch already shows the new value, so negating isChecked
		// gives the old one, e.g. a switch turned on fails and is set back to off in both the
		// model and the UI.
		@Override
		public void onSwitchSettingFail(String phone, BaseReply response) {
			if(response.msg != null) {
				LogUtil.error(this.getClass(), response.msg);
				ToastUtil.show(SettingIMActivity.this, response.msg);
			}
			if (mLastChangedPreference instanceof SwitchPreference) {
				SwitchPreference sp = (SwitchPreference) mLastChangedPreference;
				boolean value = !sp.isChecked();
				if (sp == mSetOffLineMsg) {
					getSettingModel().setOffLineMsg(getUserPhone(), value);
				} else if (sp == mSetMediaOffLineMsg) {
					getSettingModel().setMediaOffLineMsg(getUserPhone(), value);
				} else if (sp == mSetAutoDownloadMedia) {
					getSettingModel().setAutoDownloadMedia(getUserPhone(), value);
				} else if (sp == mSetShieldMassMessage) {
					getSettingModel().setShieldMassMessage(getUserPhone(), value);
				}
				sp.setChecked(value);
			}
		}
	};

	protected void showAskDownloadPersonIconsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingIMActivity.this);
		builder.setMessage(R.string.im_dialog_sync_friend_photo_message);
		builder.setTitle(R.string.im_pref_title_set_sync_friend_photo);
		// From KITKAT on, confirm sits on the positive button; on older levels the two buttons
		// swap slots, but both confirm handlers do the same thing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			builder.setNegativeButton(R.string.im_btn_cancel, null);
			builder.setPositiveButton(R.string.im_btn_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flag is set before the work starts, so the sync entry is locked
							// at once.
							mIsDownloadingIcons = true;
							showNotification();
							downloadPersonIcons();
						}
					});
		} else {
			builder.setPositiveButton(R.string.im_btn_cancel, null);
			builder.setNegativeButton(R.string.im_btn_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mIsDownloadingIcons = true;
							showNotification();
							downloadPersonIcons();
						}
					});
		}
		AlertDialog ad = builder.create();
		ad.show();
	}

	private void showNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.multi_save_normal;
		notification.when = System.currentTimeMillis();
		notification.tickerText = getString(R.string.im_tip_sync_friend_photo);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(this, getString(R.string.im_tip_sync_friend_photo), null, null);
		// Tag TAG with id 0 is shared with cancelNotification, so the later call replaces this
		// ongoing notice.
		nm.notify(TAG, 0, notification);
	}

	private void cancelNotification(boolean isSuccess) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		// On success the finished notice is posted and then cancelled under the same tag and id;
		// on failure it stays until tapped, because FLAG_AUTO_CANCEL replaces the ongoing flag.
		if (isSuccess) {
			notification.icon = R.drawable.multi_confirm_normal;
			notification.tickerText = getString(R.string.im_sync_friend_photo_complete);
			notification.setLatestEventInfo(this, getString(R.string.im_sync_friend_photo_complete), null, null);
			nm.notify(TAG, 0, notification);
			nm.cancel(TAG, 0);
		} else {
			notification.icon = R.drawable.ic_call_autorejected_holo_dark;
			notification.tickerText = getString(R.string.im_sync_friend_photo_fail);
			notification.setLatestEventInfo(this, getString(R.string.im_sync_friend_photo_fail), null, null);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(TAG, 0, notification);
		}
	}

	private void downloadPersonIcons() {
		// counters of a previous sync must not leak into this one
		mDownloadCount = 0;
		mDownloadOkCount = 0;
		mDownloadFailCount = 0;
		mRegisterPersons = getRegisterPersonModel().getRegisterPersons();
		mInsertPhotoRegistersPersons = new ArrayList<RegisterPerson>();
		if (mRegisterPersons != null && mRegisterPersons.size() > 0) {
			for (int i = 0; i < mRegisterPersons.size(); i++) {
				RegisterPerson rp = mRegisterPersons.get(i);
				String imgUrl = rp.icon;
				long registerPersonAccount = rp.account;
				// A raw contact id of -1 means the person has no local contact to attach a photo
				// to, so that person is skipped, as is anyone without an icon URL.
				long rawContactId = getRegisterPersonModel().getRawContactId(mPhone, registerPersonAccount);
				if (rawContactId == -1L || TextUtils.isEmpty(imgUrl)) {
					continue;
				}

				// Icons are cached under the MD5 of their URL, so a file already on disk is reused
				// and only missing files are downloaded and counted.
				String localName = Md5Util.md5(imgUrl);
				String localPath = getRegisterPersonModel().getIconPath(localName);
				if (!FileUtil.fileExist(localPath)) {
					mDownloadCount++;
					getRegisterPersonModel().downloadRegisterPersonIcon(mPhone, imgUrl);
				}
				mInsertPhotoRegistersPersons.add(rp);
			}
		}

		// If every icon is already cached, no download callback will come, so the batch writer is
		// started here; otherwise the listener starts it after the last callback.
		if (mDownloadCount == 0 && mInsertPhotoRegistersPersons.size() > 0) {
			newThreadForDbOperations();
		}
		
		// With nobody to update, the failure notice is shown, the lock is cleared and the activity
		// closes.
		if(mInsertPhotoRegistersPersons.size() == 0) {
			cancelNotification(false);
			mIsDownloadingIcons = false;
			finish();
		}
	}

	/**
	 * Both callbacks count toward mDownloadCount, so a failed download still lets the batch run;
	 * that person's file is missing and the worker thread skips it.
	 */
	private RegisterPersonsListener mRegisterPersonsListener = new RegisterPersonsListener() {

		@Override
		public void onDownloadRegisterPersonIconOK(String iconUrl) {
			// Callbacks arriving when this activity started no downloads are ignored.
			if (mDownloadCount == 0) {
				return;
			}
			mDownloadOkCount++;
			// With three downloads, two OK and one fail, the sum reaches 3 on the third callback
			// and the writer starts exactly once.
			if ((mDownloadOkCount + mDownloadFailCount) == mDownloadCount) {
				newThreadForDbOperations();
			}
		}

		@Override
		public void onDownloadRegisterPersonIconFail(String iconUrl,
				BaseReply response) {
			if (mDownloadCount == 0) {
				return;
			}
			mDownloadFailCount++;
			if ((mDownloadOkCount + mDownloadFailCount) == mDownloadCount) {
				newThreadForDbOperations();
			}
		}
	};

	private void newThreadForDbOperations() {
		// Contact reads and batch writes run off the main thread; only the final message returns
		// to the UI thread through mHandler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mInsertPhotoRegistersPersons.size(); i++) {
					RegisterPerson rp = mInsertPhotoRegistersPersons.get(i);
					String imgUrl = rp.icon;
					long registerPersonAccount = rp.account;
					// The raw contact id is looked up again here rather than stored during the
					// download pass.
					long rawContactId = getRegisterPersonModel().getRawContactId(mPhone, registerPersonAccount);
					String localName = Md5Util.md5(imgUrl);
					String localPath = getRegisterPersonModel().getIconPath(localName);
					if (FileUtil.fileExist(localPath)) {
						Bitmap bitmap = LenovoimUtil.getLocalBitmap(localPath);
						insertOrUpdateContactPhoto(bitmap, rawContactId);
					}
					// The list is flushed as soon as it exceeds 400 operations, so one batch holds
					// at most 401; a failed batch is logged and its operations are still cleared.
					if (mOperations.size() > MAX_OP_COUNT_IN_ONE_BATCH) {
						try {
							LogUtil.log(TAG, "ONT BATCH the ops size is "+ mOperations.size());
							getContentResolver().applyBatch(
									ContactsContract.AUTHORITY, mOperations);
						} catch (Exception e) {
							LogUtil.error(TAG, "newThreadForDbOperations", e);
						}
						mOperations.clear();
					}
				}
				// Operations left after the loop go in one last batch, skipped when the list is
				// empty.
				try {
					LogUtil.log(TAG, "newThreadForDbOperations: the ops size is "+ mOperations.size());
					if (mOperations.size() > 0) {
						getContentResolver().applyBatch(ContactsContract.AUTHORITY, mOperations);
					}
				} catch (Exception e) {
					LogUtil.error(TAG, "newThreadForDbOperations", e);
				}
				mOperations.clear();
				// Sent whether or not the batches succeeded; the handler shows the success notice
				// and releases the sync lock.
				mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
			}
		});
		thread.start();
	}

	/**
	 * Queues one operation per bitmap and writes nothing itself; a null bitmap queues nothing.
	 */
	private void insertOrUpdateContactPhoto(Bitmap bmp, Long rawContactId) {

		LogUtil.log(TAG, "insertOrUpdateContactPhoto: rawContactId = "+ rawContactId);
		if (bmp != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The bitmap is encoded as JPEG at quality 100 and recycled right after, since only
			// the encoded bytes go to the provider.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			bmp.recycle();
			ContentValues imageValues = new ContentValues();
			imageValues.put(Photo.PHOTO, stream.toByteArray());
			// Marks the photo as super primary so it becomes the photo shown for the aggregate
			// contact.
			imageValues.put(Data.IS_SUPER_PRIMARY, 1);
			Uri rawContactPhotoUri = Uri.withAppendedPath(
					ContentUris.withAppendedId(RawContacts.CONTENT_URI,
							rawContactId), RawContacts.Data.CONTENT_DIRECTORY);

			long fileId = -1;
			// Looks for an existing photo row in this raw contact's data directory; the first
			// row's id decides between update and insert.
			Cursor cPhoto = getContentResolver().query(rawContactPhotoUri,
					new String[] { Photo._ID }, Data.MIMETYPE + "=?",
					new String[] { Photo.CONTENT_ITEM_TYPE }, null);
			if (cPhoto != null) {
				if (cPhoto.getCount() > 0) {
					if (cPhoto.moveToFirst()) {
						fileId = cPhoto.getLong(0);
					}
					// When the raw contact has more than one photo row, the updated one is also
					// marked primary within the raw contact.
					if (cPhoto.getCount() > 1) {
						imageValues.put(Data.IS_PRIMARY, 1);
					}
				}
				cPhoto.close();
			}
			// Updates target the existing row by its _ID; withYieldAllowed lets the provider yield
			// between operations of a large batch.
			if (fileId > 0) {
				mOperations
						.add(ContentProviderOperation
								.newUpdate(rawContactPhotoUri)
								.withSelection(Data._ID + "=?",
										new String[] { String.valueOf(fileId) })
								.withValues(imageValues).withYieldAllowed(true)
								.build());
			} else {
				// A new data row needs its MIME type so the provider stores it as a photo.
				imageValues.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				mOperations.add(ContentProviderOperation
						.newInsert(rawContactPhotoUri).withValues(imageValues)
						.withYieldAllowed(true).build());
			}
		}
	}

	/**
	 * Bound to the main looper so the notification and mIsDownloadingIcons are updated on the UI
	 * thread after the worker finishes.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				cancelNotification(true);
				mIsDownloadingIcons = false;
				break;
			}
		}
	};

}
