/*
 * Runs the away-mode screen: a countdown clock, an auto-reply reminder that is either SMS text or
 * a playable voice file, and counters for calls and voice messages received while away mode is on.
 * The start/stop button toggles enterAwayMode and quitAwayMode. Those methods register or
 * unregister AwayModeReceiver, drive the clock and update the shared AwayModeSettings. Broadcasts,
 * the countdown listener and a background detection thread all post to mHandler, which does the UI
 * work on the main thread. The detection thread starts in onStop and is stopped in onResume. While
 * it runs, it polls the top task and quits away mode when a black-listed activity comes to the
 * front. It also quits when the top activity is neither white-listed nor this app while visible.
 */
package com.lenovo.ideafriend.awaymode;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Single screen that owns the away-mode session state; most persistent values live in
 * AwayModeSettings, while call records and thread control live in fields here.
 */
public class AwayModeMainActivity extends LenovoReaperActivity {
	private static final String TAG = "AwayModeMainActivity";

	/**
	 * Extra read by onNewIntent with a default of true, so a new intent without it re-runs init
	 * and resets the views and the call list.
	 */
	private static String RESET_PARAM = "resetParam";

	/**
	 * Top-activity class names that may cover this screen without ending away mode; compared
	 * case-insensitively and checked after the black list and the visibility test.
	 */
	private static final String[] WHITE_LIST = {
			"com.android.soundrecorder.SoundRecorder",
			"com.android.phone.IncallScreen",

			"com.lenovo.deskclock.AlarmAlertFullScreen",
			"com.lenovo.deskclock.AlarmAlert",

			"com.android.systemui.recent.RecentsActivity",
			"com.android.incallui.InCallActivity",
			"com.android.incallui.MSimInCallActivity",
			"com.android.settings.deviceinfo.lenovousb.UsbPicker",
			"com.miui.home.lockscreen.LockscreenActivity",
			"com.lenovo.ideafriend.mms.android.ui.DialogModeActivity",
			"com.android.mms.ui.NewMessagePopupActivity",
			"com.lenovo.safecenter.lenovoAntiSpam.views.SpamConfirm",
			"com.lenovo.safecenter.lenovoAntiSpam.newview.FirstHarssActivity",

	};

	/**
	 * Top-activity class names that end away mode at once, checked before the visibility and
	 * white-list tests in handleBackgroundDetect.
	 */
	private static final String[] BLACK_LIST = {
			"com.lenovo.ideafriend.alias.DialtactsActivity",
			"com.lenovo.ideafriend.alias.MmsActivity",
			"com.lenovo.ideafriend.alias.PeopleActivity",
			"com.lenovo.ideafriend.alias.callLogsActivity",

	};

	private TextView mOpenButton;
	private ImageView mSettingButton;
	private TextView mRemindContent;
	private ImageView mPlayBtn;
	private AwayModeClockView mAwayModeClockView = null;
	private ImageView mVoiceMsgBtn;
	private ImageView mIncallBtn;
	private TextView mIncallHint;
	private TextView mVoiceMsgHint;

	private ImageView mIVToolbarSeperator = null;
	private FrameLayout mVoiceMsgLayout = null;

	private AwayModeSettings mAwayModeSettings = null;
	private AwayModeReceiver mAwayModeReceiver = null;

	/**
	 * Player shared by the play button and resetRemindPlayStatus, which stops it on pause, on
	 * entering and on quitting away mode.
	 */
	private AwayModeMediaPlay mAwayModeMediaPlay = new AwayModeMediaPlay();
	/**
	 * Set by onBackPressed so that the onStop which follows a back exit does not start the
	 * detection thread; cleared again in initParam.
	 */
	private boolean mIsBackKeyExit = false;
	/**
	 * One entry per RINGING broadcast during a session; cleared in enterAwayMode and initParam,
	 * and its size is both the call badge and the result of getIncallNum.
	 */
	private ArrayList<InCallInfo> mInCallList = new ArrayList<InCallInfo>();

	/**
	 * Thread running BackgroundDetectRunnable; onStop only replaces it when it is null or has
	 * finished, so at most one poller is started from here.
	 */
	private Thread mBgDetectThread = null;

	private KeyguardManager mKeyguardManager = null;

	private boolean mNeedMoveTaskToFront = false;

	BackgroundDetectTask mBackgroundDetectTask = null;
	UpdateVoiceMsgNumTask mUpdateVoiceMsgNumTask = null;
	/**
	 * Most recent ringing call; later non-idle states overwrite its callState, and the
	 * voice-message button builds its folder path from its dateString.
	 */
	private InCallInfo mLatestInCallInfo;
	/**
	 * Loop flag for BackgroundDetectRunnable: forceQuitBgDetectThread sets it to true, and onStop
	 * sets it to false just before starting a new thread.
	 */
	private boolean mForceQuitBgDetect = false;

	/**
	 * Built as a field, so it is bound to the main thread's looper; background callers such as the
	 * detection thread post here instead of touching views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AwayModeGlobalVariable.MSG_AWAY_MODE_QUIT:
				Log.i(TAG, "====GlobalVariable.MSG_AWAY_MODE_QUIT quit====");
				Toast.makeText(getApplicationContext(),
						R.string.away_mode_quit_notice, Toast.LENGTH_LONG)
						.show();
				quitAwayMode();
				finish();
				break;
			case AwayModeGlobalVariable.MSG_TIMER_OUT: // count down finished
				Log.i(TAG, "====GlobalVariable.MSG_TIMER_OUT quit====");
				Toast.makeText(AwayModeMainActivity.this,
						R.string.away_mode_time_out, Toast.LENGTH_LONG).show();
				quitAwayMode();
				finish();
				break;
			// msg.obj is the phone-state broadcast intent handed over by AwayModeReceiver.
			case AwayModeGlobalVariable.MSG_HANDLE_PHONE_STATE_CHANGE: {
				Intent intent = (Intent) msg.obj;
				String state = intent
						.getStringExtra(TelephonyManager.EXTRA_STATE);
				Log.i(TAG, "State: " + state);

				String number = intent
						.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				Log.i(TAG, "Incomng Number: " + number);
				// Each ring adds a record stamped with today's date as yyyy-MM-dd and shows the
				// list size on the call badge, so a third ring shows "3".
				if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
					mLatestInCallInfo = new InCallInfo();
					mLatestInCallInfo.inCallNumber = number;
					mLatestInCallInfo.callState = state;
					long curTime = System.currentTimeMillis();

					SimpleDateFormat dataFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date curDate = new Date(curTime);
					String date = dataFormat.format(curDate);
					Log.i(TAG, "incall date=" + date);
					mLatestInCallInfo.dateString = date;
					mInCallList.add(mLatestInCallInfo);
					mIncallHint.setVisibility(View.VISIBLE);
					String incallNum = Integer.toString(mInCallList.size());
					mIncallHint.setText(incallNum);
				} else if (state
						.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
					if (mLatestInCallInfo != null
							&& mAwayModeSettings.getAutoReplyType() == 1) {
						updateVoiceMsgNum();
					}
				} else {
					if (mLatestInCallInfo != null) {
						mLatestInCallInfo.callState = state;
					}
				}
			}
				break;
			case AwayModeGlobalVariable.MSG_HANDLE_SCREEN_ON:
				Log.i(TAG, "handle MSG_HANDLE_SCREEN_ON");
				break;
			case AwayModeGlobalVariable.MSG_HANDLE_SCREEN_OFF:
				Log.i(TAG, "handle MSG_HANDLE_SCREEN_OFF");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate...");
		// Lets this screen appear over the lock screen and dismiss a non-secure keyguard.
		this.getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.away_mode_main);
		// Settings must exist before initViewParam and init, which both read from them.
		mAwayModeSettings = AwayModeSettings
				.getInstance(getApplicationContext());
		this.initViewParam();
		this.init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Missing extra counts as true, so only an explicit false keeps the current screen state.
		boolean isResetParam = intent.getBooleanExtra(RESET_PARAM, true);
		Log.i(TAG, "onNewIntent...isResetParam=" + isResetParam);
		if (isResetParam) {
			this.init();
		}
	}

	/**
	 * Writes 1 or 0 under the system setting key depending on the flag.
	 */
	public void setAwayModeFlagInSystemSetting(boolean flag) {
		ContentResolver resolver = getContentResolver();
		if (flag == true) {
			Settings.System.putInt(resolver,
					"lenovoAwayModeEnable", 1);
		} else {
			Settings.System.putInt(resolver,
					"lenovoAwayModeEnable", 0);
		}
	}

	/**
	 * REQUEST_AWAY_MODE_PREFERENCE_ID is the settings screen. After it returns, the ringer icon,
	 * the ringer broadcast and the reminder text are refreshed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AwayModeGlobalVariable.REQUEST_AWAY_MODE_PREFERENCE_ID) {
			updateRingerMode();
			initRemindContentView();
		}
	}

	/**
	 * Maps the stored ringer type to a clock icon; an unknown type leaves the icon unchanged but
	 * is still broadcast.
	 */
	private void updateRingerMode() {
		int ringerType = mAwayModeSettings.getAwayModeRingerType();
		switch (ringerType) {
		case AwayModeGlobalVariable.AWAY_MODE_RINGER_MODE_SILENCE:
			mAwayModeClockView.setRingerModeIcon(R.drawable.away_mode_silence);
			break;
		case AwayModeGlobalVariable.AWAY_MODE_RINGER_MODE_RINGING:
			mAwayModeClockView.setRingerModeIcon(R.drawable.away_mode_ringing);
			break;
		case AwayModeGlobalVariable.AWAY_MODE_RINGER_MODE_VIBRATION:
			mAwayModeClockView
					.setRingerModeIcon(R.drawable.away_mode_vibration);
			break;
		}
		AwayModeUtils.sendAwayModeRingerModeBroadcast(
				getApplicationContext(), ringerType);
	}

	@Override
	protected void onPause() {

		super.onPause();
		Log.i(TAG, "onPause...");
		// Stops any reminder playback and re-enables the play button when the screen loses focus.
		resetRemindPlayStatus();


	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume...");
		// The screen is in front again, so the poller that onStop may have started is stopped
		// first.
		forceQuitBgDetectThread();
		
		if (mAwayModeSettings.isAwayModeStart()) {
			// When the timer was not reset, elapsed seconds since the stored start time are saved.
			// When it was reset, only the reset flag is consumed.
			if (!mAwayModeSettings.isTimerReset()) {
				// The int cast applies to the millisecond difference before the division, so 90500
				// ms becomes 90500 and then 90 seconds.
				int elapsedTimeSec = (int) (SystemClock.elapsedRealtime() - mAwayModeSettings
						.getAwayModeStartTime()) / 1000;
				mAwayModeSettings.setAwayModeElapsedTime(elapsedTimeSec);
			} else {
				mAwayModeSettings.setTimerResetFlag(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed...");
		super.onBackPressed();
		// Marked before finish so the later onStop sees a back exit and does not start background
		// detection.
		mIsBackKeyExit = true;
		Toast.makeText(getApplicationContext(),
				R.string.away_mode_quit_notice, Toast.LENGTH_LONG).show();
		quitAwayMode();
		finish();
		overridePendingTransition(0, R.anim.away_mode_exit);
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart...");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop...");
		// Detection runs only while away mode is on and the stop was not caused by the back key.
		if (!mIsBackKeyExit && mAwayModeSettings.isAwayModeStart()) {

			
			if (mBgDetectThread == null || !mBgDetectThread.isAlive()) {
				// onResume left this true, so it must be cleared or the new loop would exit before
				// its first poll.
				mForceQuitBgDetect = false;
				mBgDetectThread = new Thread(new BackgroundDetectRunnable());
				mBgDetectThread.setName("AwaymodeBackgroundDetectThread");
				mBgDetectThread.start();
			}
		}
	}
	
	/**
	 * Setting the flag ends the loop at its next check, and the interrupt wakes a thread that is
	 * sleeping between polls.
	 */
	private void forceQuitBgDetectThread() {
		Log.i(TAG, "forceQuitBgDetectThread in");
		mForceQuitBgDetect = true;
		if (mBgDetectThread != null && mBgDetectThread.isAlive()) {
			if (!mBgDetectThread.isInterrupted()) { 
		        mBgDetectThread.interrupt();
		        Log.i(TAG, "forceQuitBgDetectThread mBgDetectThread interrupt");
			}
		}
	}
	
	class BackgroundDetectRunnable implements Runnable {
		@Override
		public void run() {
			// Polls until handleBackgroundDetect returns false or the flag is set, sleeping the
			// default interval between polls. An interrupt during the sleep is logged and the loop
			// re-checks the flag.
			while(!mForceQuitBgDetect) {
				if (handleBackgroundDetect(AwayModeMainActivity.this)) {
					try {
						Thread.sleep(AwayModeGlobalVariable.DEFAULT_BACKGROUND_DETECT_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
				
				if (mForceQuitBgDetect) { 
					Log.i(TAG, "BackgroundDetectRunnable force quit!");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy...");

		// Releases the shared settings instance obtained in onCreate.
		mAwayModeSettings.releaseInstance();
	}

	/**
	 * Registers for phone-state and screen broadcasts, starts the countdown and locks the
	 * settings, call and voice buttons until quitAwayMode.
	 */
	private void enterAwayMode() {
		Log.i(TAG, "enterAwayMode...");
		resetRemindPlayStatus();
		mAwayModeReceiver = new AwayModeReceiver(this, mHandler);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.addAction("android.intent.action.SCREEN_ON");
		intentFilter.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(mAwayModeReceiver, intentFilter);
		mAwayModeSettings.enterAwayMode();

		// The dial's current countdown is saved as the effective time, which quitAwayMode and
		// initView later use to reset the dial.
		int awayTime = mAwayModeClockView.getCountDownTime();
		Log.i(TAG, "enterAwayMode awayTime = " + awayTime);
		mAwayModeSettings.setAwayModeEffectiveTime(awayTime);
		mAwayModeClockView.startCountDown();

		mIncallBtn.setEnabled(false);
		mVoiceMsgBtn.setEnabled(false);
		mSettingButton.setEnabled(false);
		mIncallHint.setVisibility(View.GONE);
		mVoiceMsgHint.setVisibility(View.GONE);
		mOpenButton.setText(R.string.away_mode_stop);


		// Starts the session with an empty call list so the badge counts only calls from this
		// session.
		if (mInCallList != null) {
			mInCallList.clear();
		}

	}

	/**
	 * Can run more than once, for example after the timer runs out and again on back. The null
	 * check keeps unregisterReceiver from being called on a receiver that is already unregistered,
	 * which would throw.
	 */
	private void quitAwayMode() {

		Log.i(TAG, "quitAwayMode...");
		mAwayModeClockView.stopCountDown();
		mAwayModeClockView.setCountDownTimeBySec(mAwayModeSettings
				.getAwayModeEffectiveTime());

		resetRemindPlayStatus();
		if (mAwayModeReceiver != null) {
			this.unregisterReceiver(mAwayModeReceiver);
			mAwayModeReceiver = null;
		}
		mAwayModeSettings.quitAwayMode();

		mIncallBtn.setEnabled(true);
		mVoiceMsgBtn.setEnabled(true);
		mSettingButton.setEnabled(true);
		mOpenButton.setText(R.string.away_mode_start);


	}

	private void initViewParam() {

		mOpenButton = (TextView) findViewById(R.id.btn_open);
		mSettingButton = (ImageView) findViewById(R.id.btn_setting);

		mRemindContent = (TextView) findViewById(R.id.tv_reminding_name);
		mPlayBtn = (ImageView) findViewById(R.id.btn_play);
		// Button stays disabled while the reminder plays and is re-enabled by the completion
		// listener; if startPlaying returns false nothing changes.
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAwayModeMediaPlay.startPlaying(mAwayModeSettings
						.getVoiceRemindingFilePath())) {
					mPlayBtn.setEnabled(false);
					mAwayModeMediaPlay
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mPlayBtn.setEnabled(true);
								}
							});
				}
			}
		});

		mAwayModeClockView = (AwayModeClockView) findViewById(R.id.clock_view);
		mAwayModeClockView
				.setonDownCountfinishListener(new AwayModeClockView.onDownCountfinishListener() {
					@Override
					public void onFinishDownCountEvent() {
						mHandler.sendEmptyMessage(AwayModeGlobalVariable.MSG_TIMER_OUT);
					}
				});

		mIncallBtn = (ImageView) findViewById(R.id.btn_incall);
		mIncallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the call-log list only when at least one call was recorded, and finishes
				// this screen only if that activity was actually started.
				if (getIncallNum() != 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android.cursor.dir/calls");
					if (startActivitySafe(getApplicationContext(), intent, null)) {
						finish();
					}
				}
			}
		});
		mIncallHint = (TextView) findViewById(R.id.tv_incall_num);

		mVoiceMsgBtn = (ImageView) findViewById(R.id.btn_voice_msg);
		mVoiceMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs both a recorded call and a positive voice-message count. The folder opened
				// is the default voice path plus the latest call's date.
				if (getIncallNum() != 0 && getVoiceMsgNum() != 0) {
					String path = AwayModeGlobalVariable.VOICE_MAIL_DEFAUTL_PATH
							+ "/" + mLatestInCallInfo.dateString;
					Log.i(TAG, "voice path=" + path);
					File file = new File(path);
					if (!file.exists()) {
						Toast.makeText(
								getApplicationContext(),
								R.string.away_mode_voice_record_not_found,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent();
						intent.setAction("com.lenovo.filebrowser.ENTER_SPECIFICPATH");
						intent.putExtra("file_path", path);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						String string = getResources()
								.getString(R.string.away_mode_file_explore_not_found);
						// On failure the toast shows the "not found" text followed by the folder
						// path.
						if (startActivitySafe(getApplicationContext(), intent,
								string + "\r\n" + path)) {
							finish();
						}
					}
				}
			}
		});
		mVoiceMsgHint = (TextView) findViewById(R.id.tv_voice_msg_num);

		mOpenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles by the stored session state, not by the button text.
				if (mAwayModeSettings.isAwayModeStart()) {
					quitAwayMode();
				} else {
					enterAwayMode();
				}
			}
		});

		mSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AwayModeMainActivity.this,
						AwayModePreferenceActivity.class);
				startActivityForResult(intent,
						AwayModeGlobalVariable.REQUEST_AWAY_MODE_PREFERENCE_ID);
			}
		});
		mIVToolbarSeperator = (ImageView) findViewById(R.id.toolbar_seperator_v);
		mVoiceMsgLayout = (FrameLayout) findViewById(R.id.voice_msg_layout);
		
		// Devices without voice reply lose the voice-message button and its separator.
		if (!mAwayModeSettings.isSupportVoiceReply(this)) {
			mIVToolbarSeperator.setVisibility(View.GONE);
			mVoiceMsgLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Restores the reminder text, the dial time from settings and the ringer icon, and hides both
	 * badges.
	 */
	private void initView() {
		initRemindContentView();
		mAwayModeClockView.setCountDownTimeBySec(mAwayModeSettings
				.getAwayModeEffectiveTime());
		updateRingerMode();
		mIncallHint.setVisibility(View.GONE);
		mVoiceMsgHint.setVisibility(View.GONE);
	}

	private void initParam() {
		if (mInCallList != null) {
			mInCallList.clear();
		}

		// The keyguard manager is fetched here, before any onStop, so isScreenLockOn has it once
		// the detection thread runs.
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mIsBackKeyExit = false;
		mNeedMoveTaskToFront = false;
	}

	/**
	 * Views are refreshed before parameters; called from onCreate and from onNewIntent when a
	 * reset is requested.
	 */
	private void init() {
		initView();
		initParam();
	}

	/**
	 * Type 0 shows the SMS text and hides the play button. Any other type shows the voice file
	 * name when the file exists and voice reply is supported. Otherwise the settings are switched
	 * back to type 0 with an empty path and the SMS text is shown.
	 */
	private void initRemindContentView() {

		if (mAwayModeSettings.getAutoReplyType() == 0) {
			mPlayBtn.setVisibility(View.GONE);
			mRemindContent
					.setText(mAwayModeSettings.getSmsReplyContentNoSuffix());
		} else {
			String remindingPath = mAwayModeSettings
					.getVoiceRemindingFilePath();
			if (AwayModeUtils.isFileExist(remindingPath) && mAwayModeSettings.isSupportVoiceReply(this)) {
				mPlayBtn.setVisibility(View.VISIBLE);
				mPlayBtn.setEnabled(true);
				String voiceFileName = AwayModeUtils
						.getFileNameWithExt(remindingPath);
				mRemindContent.setText(voiceFileName);
			} else {
				mAwayModeSettings
						.setAutoReplyType(0);
				mAwayModeSettings.setVoiceRemindingFilePath("");
				mPlayBtn.setVisibility(View.GONE);
				mRemindContent.setText(mAwayModeSettings
						.getSmsReplyContentNoSuffix());
			}
		}
	}

	/**
	 * Stops playback and re-enables the play button, which the completion listener would otherwise
	 * do.
	 */
	private void resetRemindPlayStatus() {
		mAwayModeMediaPlay.stopPlaying();
		mPlayBtn.setEnabled(true);
	}

	private int getIncallNum() {
		return mInCallList != null ? mInCallList.size() : 0;
	}

	/**
	 * Returns false and shows a toast instead of throwing when no activity handles the intent; a
	 * null hint selects the generic "activity not found" string.
	 */
	private boolean startActivitySafe(Context context, Intent intent,
			String hintStr) {
		boolean success = true;
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			if (hintStr != null) {
				Toast.makeText(context, hintStr, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context,
						R.string.away_mode_activity_not_found,
						Toast.LENGTH_LONG).show();
			}
			success = false;
		}
		return success;
	}

	/**
	 * Each idle-after-ring starts a fresh scan task, and getVoiceMsgNum reads the count of the
	 * latest one.
	 */
	private void updateVoiceMsgNum() {
		mUpdateVoiceMsgNumTask = new UpdateVoiceMsgNumTask();
		mUpdateVoiceMsgNumTask.execute();
	}

	/**
	 * Zero until a scan has been started; the latest task's count stays 0 until its scan finishes.
	 */
	private int getVoiceMsgNum() {
		return mUpdateVoiceMsgNumTask != null ? mUpdateVoiceMsgNumTask.mCurVoiceMsgNum
				: 0;
	}

	/**
	 * Returns whether polling should continue. It is true only while this screen is the top of its
	 * own task behind the keyguard, or while a white-listed activity is on top, or while this
	 * app's process is still visible. Black-listed or other top activities post MSG_AWAY_MODE_QUIT
	 * and return false, and an empty task list also returns false.
	 */
	private boolean handleBackgroundDetect(Context context) {
		boolean keepRunning = false;
		boolean isScreenLockOn = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the front task is requested.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

		if (!tasks.isEmpty()) {
			keepRunning = true;
			ComponentName topActivity = tasks.get(0).topActivity;
			String baseName = tasks.get(0).baseActivity.getClassName();
			String topName = topActivity.getClassName();
			Log.d(TAG, "handleBackgroundDetect baseActivity=" + baseName
					+ " topActivity=" + topName);
			// Own task is in front; if this screen is its top, the keyguard decides whether
			// polling continues.
			if (baseName.equalsIgnoreCase(AwayModeMainActivity.class.getName())) {
				if (topName
						.equalsIgnoreCase(AwayModeMainActivity.class.getName())) {
					Log.i(TAG, "top is awaymode main activity, then quit bg detect. "
							+ topActivity.getClassName());
					 // Waits half a second before reading the keyguard state.
					 try { 
		                    Thread.sleep(500); 
		                } catch (InterruptedException e) { 
		                    e.printStackTrace(); 
		                } 
					isScreenLockOn = isScreenLockOn();
					// Keyguard shown: keep polling. Keyguard gone: stop polling, since the screen
					// is usable again.
					if(isScreenLockOn) {
						mNeedMoveTaskToFront = true;
						Log.i(TAG, "handleBackgroundDetect mNeedMoveTaskToFront=" + mNeedMoveTaskToFront);
					} else {
						mNeedMoveTaskToFront = false;
						Log.i(TAG, "handleBackgroundDetect mNeedMoveTaskToFront=" + mNeedMoveTaskToFront);
						keepRunning = false;
					}

				}
			} else {
				for (String blackAppClassName : BLACK_LIST) {
					if (blackAppClassName.equalsIgnoreCase(topActivity
							.getClassName())) {
						Log.i(TAG, "away mode black list in foreground = "
								+ blackAppClassName);
						keepRunning = false;
						Log.i(TAG, "exit MSG_AWAY_MODE_QUIT");
						mHandler.sendEmptyMessage(AwayModeGlobalVariable.MSG_AWAY_MODE_QUIT);
						return keepRunning;
					}
				}

				// When this app's process still counts as visible, polling continues without a
				// quit; keepRunning is still true here.
				isScreenLockOn = isVisible(context);
				if(isScreenLockOn) {
					Log.i(TAG, "awaymode is visible");
					return keepRunning;
				}				
				
				for (String whiteAppClassName : WHITE_LIST) {
					if (whiteAppClassName.equalsIgnoreCase(topActivity
							.getClassName())) {
						Log.i(TAG, "away mode white list in foreground = "
								+ whiteAppClassName);
						return keepRunning;
					}
				}

				Log.i(TAG, "exit top activity class="
						+ topActivity.getClassName() + " shortClass="
						+ topActivity.getShortClassName());
				Log.i(TAG, "exit top activity packageName="
						+ topActivity.getPackageName());
				// Any other foreground activity ends away mode. MSG_AWAY_MODE_QUIT shows the quit
				// toast, calls quitAwayMode and then finish.
				keepRunning = false;

				Log.i(TAG, "exit MSG_AWAY_MODE_QUIT");
				mHandler.sendEmptyMessage(AwayModeGlobalVariable.MSG_AWAY_MODE_QUIT);
			}
		} else {
			Log.i(TAG, "top tasks is NULL ");
		}

		return keepRunning;
	}
	
	/**
	 * Decided by the first running process whose name equals the package name: foreground, visible
	 * or perceptible importance gives true, anything else false, and no match gives false.
	 */
	private boolean isVisible(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
					Log.i(TAG, "Visible App:"+ appProcess.processName + " importance=" + appProcess.importance);
					return true;
				}
				else
				{
					Log.i(TAG, "unvisible App:"+ appProcess.processName + " importance=" + appProcess.importance);
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * True while the keyguard restricts input, as reported by inKeyguardRestrictedInputMode.
	 */
	private boolean isScreenLockOn() {
		boolean ret = false;
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			Log.i(TAG, "keyguard on");
			ret = true;
		} else {
			Log.i(TAG, "keyguard off");
		}
		return ret;
	}

	/**
	 * Same polling loop as BackgroundDetectRunnable on an AsyncTask worker, with a flag set before
	 * the loop starts and cleared on the main thread after it ends.
	 */
	private class BackgroundDetectTask extends AsyncTask<Void, Void, Void> {

		private boolean mIsBgDetectTaskRunning = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mIsBgDetectTaskRunning = true;
		}

		@Override
		protected Void doInBackground(Void... params) {

			while (handleBackgroundDetect(AwayModeMainActivity.this)) {
				try {
					Thread.sleep(AwayModeGlobalVariable.DEFAULT_BACKGROUND_DETECT_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mIsBgDetectTaskRunning = false;
		}
	}

	/**
	 * Counts voice-message files created since away mode started. The input is copied on the main
	 * thread, the scan runs in the background, and the badge is set back on the main thread.
	 */
	private class UpdateVoiceMsgNumTask extends AsyncTask<Void, Void, Void> {

		private int mCurVoiceMsgNum = 0;
		private ArrayList<InCallInfo> mInCallSnapshot = new ArrayList<InCallInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInCallSnapshot = new ArrayList<InCallInfo>(mInCallList);
		}

		@Override
		protected Void doInBackground(Void... params) {
			scanVoiceMsg();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// A zero count leaves the voice badge as it was.
			if (mCurVoiceMsgNum > 0) {
				mVoiceMsgHint.setVisibility(View.VISIBLE);
				mVoiceMsgHint.setText(Integer.toString(mCurVoiceMsgNum));
			}
		}

		/**
		 * For each recorded call date, counts non-hidden files in that date folder whose
		 * lastModified is at or after the UTC start time. Files older than the start time are only
		 * logged.
		 */
		private void scanVoiceMsg() {
			Log.i(TAG, "VoiceMailScanRunnable in...");
			String curDate = "";
			int remindingFileNum = 0;
			long awayModeStartTime = mAwayModeSettings
					.getAwayModeStartTimeUTC();
			// A copy of mInCallList taken on the main thread is read here, so later additions do not affect it.
			for (InCallInfo inCallInfo : mInCallSnapshot) {

				// Only repeats of the date just scanned are skipped, so calls dated A, A, B scan
				// folder A once and then folder B.
				if (inCallInfo.dateString.equalsIgnoreCase(curDate)) {
					continue;
				}

				String path = AwayModeGlobalVariable.VOICE_MAIL_DEFAUTL_PATH
						+ "/" + inCallInfo.dateString;
				Log.i(TAG, "VoiceMailScanRunnable voice path=" + path);

				if (!AwayModeUtils.isFileExist(path)) {
					continue;
				}

				File dir = new File(path);
				File[] files = dir.listFiles();
				// curDate changes only after a successful listing, so a folder that cannot be
				// listed is tried again for the next call with that date.
				if (files != null) {
					for (File file : files) {
						if (!file.isHidden() && !file.isDirectory()) {
							if (file.lastModified() >= awayModeStartTime) {
								Log.i(TAG, "new file:" + file.getAbsolutePath());
								remindingFileNum++;
							} else {
								Log.i(TAG, "old file:" + file.getAbsolutePath());
							}
						}
					}
					curDate = inCallInfo.dateString;
				}
			}
			// Published once, after all folders are counted.
			mCurVoiceMsgNum = remindingFileNum;
		}
	}

	/**
	 * Record of one incoming call: number, last seen phone state and the call date as yyyy-MM-dd.
	 */
	class InCallInfo {
		String inCallNumber;
		String callState;
		String dateString;
		String timeString;
	}
}
