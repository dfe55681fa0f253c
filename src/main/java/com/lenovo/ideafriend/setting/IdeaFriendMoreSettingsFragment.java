/*
 * Builds the "more settings" screen from an XML preference layout and prunes it to what the device
 * and user can use: voice capability, tablet form, owner versus secondary user, and adapter
 * feature flags each decide which items stay. Removal happens once in onCreate, while onResume
 * re-reads stored switches and registers SIM and airplane-mode receivers that keep the
 * call-settings item's enabled state current until onPause unregisters them. Taps are routed by
 * preference key in onPreferenceTreeClick, either to the hosting activity, to a sub-screen started
 * here, or to single-choice dialogs. Those dialogs write their choice back to default shared
 * preferences.
 */
package com.lenovo.ideafriend.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.UserHandle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lenovo.ideafriend.LenovoAvataCommon;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.StaticUtility;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.base.activity.FeatureSwitchSettingActivity;
import com.lenovo.ideafriend.call.common.CallFeature;
import com.lenovo.ideafriend.entities.CombineContact.CombineSelectActivity;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.utils.phonecity.PhoneCityActivity;
import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.lenovoabout.utils.AboutItem;

import java.util.ArrayList;

public class IdeaFriendMoreSettingsFragment extends PreferenceFragment {

    private final String KEY_PREF_SMART_CALL = "pref_smart_call";

    /**
     * Held in static fields, so the last chosen call-log style survives fragment recreation. It is
     * also used as the pre-checked row of the style dialog and as an index into
     * callogStyleItemStr.
     */
    private static int callogDisplayType = -1;

    /**
     * Static like callogDisplayType and used the same way: as the checked row of the message-icon
     * dialog and as an index into messIconClickItemStr.
     */
    private static int messIconClickType = -1;

    PreferenceCategory callAndDialPref;

    private SwitchPreference mSmartCallSwitchPref;
    
    PreferenceCategory advancedOptionsPref;

    private EnablePreference mDialerSoundPref;
    private EnablePreference mMercuryPref;

    private EnablePreference blockSettingPref;
    private EnablePreference recordSettingPref;
    private Preference privateCommunicationSettingPref;

    /**
     * Both flags are read from default shared preferences in the init methods and re-read on every
     * resume by refeshSetting. The spam default is true and the recording default is false.
     */
    private boolean mAntiSpamServiceEnable;
    private boolean mAutoRecordServiceEnable;

    private Context mContext;

    private final String KEY_PREF_LOCATION_SEARCH = "pref_location_search";
    private final String KEY_PREF_DIALER_SOUND = "pref_dialer_sound";
    private final String KEY_PREF_MERCURY_KEYBOARD = "pref_mercury_keyboard";
    private final String KEY_PREF_SPEED_DIAL = "pref_speed_dial";

    private Preference combineContactPref;

    private CharSequence[] callogStyleItemStr = null;

    private Preference callogDisplayStyle;
    private final String KEY_PREF_CALLLOG_DISPLAY_STYLE = "pref_callog_display_style";

    private CharSequence[] messIconClickItemStr = null;

    private Preference messIconClickAction;
    private final String KEY_PREF_MESSAGE_ICON_CLICK_ACTION = "pref_message_icon_click_action";

    private final String KEY_PREF_CALL_SETTING = "pref_call_settings";

    private final String KEY_PREF_IM_EXPORT = "pref_imexport";
    private final String KEY_PREF_DISPLAY_CONTACT = "prefer_contact_display";
    private final String KEY_PREF_MORE_CONTACT_SET = "pref_more_contact_setting";
    private final String KEY_COMINE_CONTACT = "pref_combine_contact";

    private final String KEY_PREF_ADVANCED_OPTIONS_SET = "pref_advanced_options";
    private final String KEY_PREF_BLOCK_MODE_ENABLE = "pref_block_enable";
    private final String KEY_PREF_PRIVATE_MODE_ENABLE = "pref_private_enable";
    private final String KEY_PREF_AUTO_RECORD_ENABLE = "pref_auto_record_enable"; 

    private final String KEY_PREF_LENOVO_ABOUT = "pref_lenovo_about";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The host activity doubles as the Context and is later cast to
        // IdeaFriendMoreSettingsActivity for routing. Without an attached activity nothing is
        // inflated, and every other field stays null.
        mContext = getActivity();

        if (mContext == null) {
            return;
        }

        addPreferencesFromResource(R.xml.setting_more_menu);

        PreferenceCategory contact_setting = (PreferenceCategory) findPreference("contact_setting");
        // The location-search item is removed unconditionally from the contact category on every
        // create.
        contact_setting.removePreference(findPreference(KEY_PREF_LOCATION_SEARCH));

        // These two lookups must run before the call category may be removed below. findPreference
        // no longer finds items once their category is detached, and refeshSetting calls setEnable
        // on both fields each resume.
        mDialerSoundPref = (EnablePreference) findPreference(KEY_PREF_DIALER_SOUND);
        
        mMercuryPref = (EnablePreference) findPreference(KEY_PREF_MERCURY_KEYBOARD);

        callAndDialPref = (PreferenceCategory) findPreference("call_and_dial_setting");
        // Devices without voice lose the whole call-and-dial category; voice-capable devices keep
        // it but trim individual items.
        if (!IdeafriendAdapterManager.getFeatureAdapter().isVoiceCapable()) {
            if (callAndDialPref != null) {
                getPreferenceScreen().removePreference(callAndDialPref);
            }
        } else {
            if (IdeafriendAdapterManager.getPlatformAdapter().isTablet()) {
                Preference mercuryKeyboardPref = findPreference(KEY_PREF_MERCURY_KEYBOARD);
                if (callAndDialPref != null && mercuryKeyboardPref != null) {
                    callAndDialPref.removePreference(mercuryKeyboardPref);
                }
            }
            
            // Only the owner user keeps the call-settings entry. On the owner, its enabled state
            // is computed right away rather than waiting for a broadcast.
            if (UserHandle.myUserId() != UserHandle.USER_OWNER) {
                if (callAndDialPref != null) {
                    callAndDialPref.removePreference(findPreference(KEY_PREF_CALL_SETTING));
                }
            } else {
                updateCallSettingItem();
            }

            // The smart-call switch is removed in every voice-capable case. When voice is off, the
            // whole category is already gone.
            mSmartCallSwitchPref = (SwitchPreference) findPreference(KEY_PREF_SMART_CALL);
            if (callAndDialPref != null && mSmartCallSwitchPref != null) {
                callAndDialPref.removePreference(mSmartCallSwitchPref);
            }
        }

        callogDisplayStyle = findPreference(KEY_PREF_CALLLOG_DISPLAY_STYLE);
        // When the category exists and voice is off, the style item is removed. Otherwise the
        // stored style index is loaded and shown as the item's summary.
        if (!IdeafriendAdapterManager.getFeatureAdapter().isVoiceCapable() && callAndDialPref != null) {
            if (callogDisplayStyle != null) {
                callAndDialPref.removePreference(callogDisplayStyle);
            }
        } else {
            callogStyleItemStr = mContext.getResources().getTextArray(R.array.callog_display_style);
            if (callogStyleItemStr == null || callogStyleItemStr.length <= 0) {
                getActivity().finish();
            }
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            // The stored int is used directly as an array index, so it must stay below the length
            // of R.array.callog_display_style. With no stored value it defaults to 0, the first
            // entry.
            callogDisplayType = sharedPreferences
                    .getInt("pref_key_callog_display_style",
                            CalllogDisplayStyleType.withDateType);
            if (callogDisplayStyle != null) {
                callogDisplayStyle.setSummary(callogStyleItemStr[callogDisplayType]);
            }
        }

        messIconClickAction = findPreference(KEY_PREF_MESSAGE_ICON_CLICK_ACTION);
        if (!IdeafriendAdapterManager.getFeatureAdapter().isVoiceCapable() && callAndDialPref != null) {
            if (messIconClickAction != null) {
                callAndDialPref.removePreference(messIconClickAction);
            }
        } else {
            messIconClickItemStr = mContext.getResources().getTextArray(R.array.message_icon_click_action);
            if (messIconClickItemStr == null || messIconClickItemStr.length <= 0) {
                getActivity().finish();
            }
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            // As with the call-log style, the stored value indexes messIconClickItemStr and
            // defaults to entry 0 when nothing is stored.
            messIconClickType = sharedPreferences.getInt("pref_key_message_icon_click_action",
                            MessageIconClickAction.enterMessageList);
            if (messIconClickAction != null) {
                messIconClickAction.setSummary(messIconClickItemStr[messIconClickType]);
            }
        }

        combineContactPref = findPreference(KEY_COMINE_CONTACT);
        // The combine-contact entry stays only when the feature adapter reports duplicate-contact
        // auto-merge support.
        if (!(IdeafriendAdapterManager.getFeatureAdapter()
                .isAutoMergeDupContactCapable())) {
            if (combineContactPref != null) {
                contact_setting.removePreference(combineContactPref);
            }
        }
        
        advancedOptionsPref = (PreferenceCategory) findPreference(KEY_PREF_ADVANCED_OPTIONS_SET);
        // Blocking needs adapter support, the owner user, and either phone capability or a
        // registered SMS intent. For example, a tablet with an SMS handler on the owner account
        // keeps the item, and its title is switched to the SMS wording in initInterceptSetting.
        boolean isBlockSetDisable = !(IdeafriendAdapterManager.getFeatureAdapter().isSpamBlockerSupported(getActivity())
        		&& UserHandle.myUserId() == UserHandle.USER_OWNER 
        		&& (PhoneCapabilityTester.isPhone(mContext)
        				|| PhoneCapabilityTester.isSmsIntentRegistered(mContext)));
        
        boolean isPrivateSetDisable = !IdeafriendAdapterManager.getFeatureAdapter()
        		.isPrivateCommunicationSupported(getActivity());
        
        boolean isRecordingSetDisable = !(IdeafriendAdapterManager.getFeatureAdapter().isAutoRecordingInCallSupported(getActivity())
        		&& UserHandle.myUserId() == UserHandle.USER_OWNER);
        
        // The three init methods dereference advancedOptionsPref, so the advanced category must
        // exist in the XML whenever any of its items is disabled. Each method removes only its own
        // item.
        initInterceptSetting(isBlockSetDisable);
        initPrivateSetting(isPrivateSetDisable);        
        initAutoRecordSetting(isRecordingSetDisable);
        // The category is dropped only when all three of its items are disabled, so no empty
        // heading is left on screen.
        if (isBlockSetDisable && isPrivateSetDisable && isRecordingSetDisable && advancedOptionsPref != null) {
			getPreferenceScreen().removePreference(advancedOptionsPref);
		}
    }

    /**
     * Loads the stored anti-spam flag, binds the block item, and retitles it for SMS-only devices.
     * The field keeps the object even after removal, which keeps refeshSetting's later setEnable
     * call valid.
     */
    private void initInterceptSetting(boolean isDisable) {		
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		mAntiSpamServiceEnable = sharedPreferences.getBoolean(
				"pref_anti_spam_service", true);
		blockSettingPref = (EnablePreference) findPreference(KEY_PREF_BLOCK_MODE_ENABLE);
        if (!PhoneCapabilityTester.isPhone(mContext)) {
        	blockSettingPref.setTitle(R.string.sms_block_setting_title);
        }
		if (isDisable) {
			advancedOptionsPref.removePreference(blockSettingPref);
		}	
	}
    
    /**
     * The private-communication item has no stored flag, so it is only looked up and possibly
     * removed.
     */
    private void initPrivateSetting(boolean isDisable) {
    	privateCommunicationSettingPref = findPreference(KEY_PREF_PRIVATE_MODE_ENABLE);
    	if (isDisable) {    		
			advancedOptionsPref.removePreference(privateCommunicationSettingPref);
		}    	
    }
    
    /**
     * Loads the stored auto-record flag (default false) and binds or removes the recording item.
     * The bound field stays valid for refeshSetting either way.
     */
    private void initAutoRecordSetting(boolean isDisable) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		mAutoRecordServiceEnable = sharedPreferences.getBoolean(
				"pref_auto_record_service", false);
		recordSettingPref = (EnablePreference) findPreference(KEY_PREF_AUTO_RECORD_ENABLE);
        if (isDisable) {
        	advancedOptionsPref.removePreference(recordSettingPref);
		}
    }
    
    /**
     * Runs on every resume, so changes made on the sub-screens show up when the user returns. It
     * pushes the stored anti-spam and auto-record flags and the DTMF and mercury-keyboard switch
     * states into the EnablePreference items' indicators.
     */
    private void refeshSetting() {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    	mAntiSpamServiceEnable = sharedPreferences.getBoolean("pref_anti_spam_service", true);
		boolean dtmf = FeatureSwitchSettingActivity.isDTMFOn(mContext);
		boolean mercuray = FeatureSwitchSettingActivity.isMercuryKeyboardOn(mContext);
        blockSettingPref.setEnable(mAntiSpamServiceEnable);
        mDialerSoundPref.setEnable(dtmf);
        mMercuryPref.setEnable(mercuray);
        
        mAutoRecordServiceEnable = sharedPreferences.getBoolean("pref_auto_record_service", false);
        recordSettingPref.setEnable(mAutoRecordServiceEnable);
    }

    /**
     * Re-evaluates the call-settings item whenever airplane mode toggles. The action check guards
     * against any other action reaching this receiver.
     */
    private final BroadcastReceiver mAirplaneModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                updateCallSettingItem();
            }
        }
    };

    /**
     * Registered only for SIM state changes, so any delivery triggers a re-evaluation without
     * checking the action.
     */
    private final BroadcastReceiver mSimReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCallSettingItem();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The first filter matches SIM state changes and feeds mSimReceiver; the second matches
        // airplane-mode changes.
        IntentFilter airplaneModeFilter = new IntentFilter(
                "android.intent.action.SIM_STATE_CHANGED");
        getActivity().registerReceiver(mSimReceiver, airplaneModeFilter);
        IntentFilter airplaneModeFilter1 = new IntentFilter(
                Intent.ACTION_AIRPLANE_MODE_CHANGED);
        getActivity().registerReceiver(mAirplaneModeReceiver, airplaneModeFilter1);

        // Refreshing after registration means the indicators reflect stored state each time the
        // screen becomes visible.
        refeshSetting();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistration mirrors the registration in onResume. The two must stay paired, because
        // unregistering a receiver that was never registered throws.
        getActivity().unregisterReceiver(mSimReceiver);
        getActivity().unregisterReceiver(mAirplaneModeReceiver);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Keys are compared case-insensitively. Everything inside the try, including the casts to
        // IdeaFriendMoreSettingsActivity and a missing key, fails into the unsupported-feature
        // toast instead of crashing.
        String key_str = preference.getKey();
        try {
            if (key_str.equalsIgnoreCase(KEY_PREF_LENOVO_ABOUT)) {
                startLenovoAboutActivity();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_IM_EXPORT)) {
                ((IdeaFriendMoreSettingsActivity) mContext).startContactImportExportActivity();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_DISPLAY_CONTACT)) {
                ((IdeaFriendMoreSettingsActivity) mContext).startContactDisplayOptionActivity();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_MORE_CONTACT_SET)) {
                ((IdeaFriendMoreSettingsActivity) mContext).startContactMoreSettingActivity();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_DIALER_SOUND)) {
                ((IdeaFriendMoreSettingsActivity) mContext).startDialerSoundActivity();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_MERCURY_KEYBOARD)) {
                ((IdeaFriendMoreSettingsActivity) mContext).startMercuryKeyboardActivity();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_CALL_SETTING)) {
                ((IdeaFriendMoreSettingsActivity) mContext).startCallSettingActivity();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_SPEED_DIAL)) {
                ((IdeaFriendMoreSettingsActivity) mContext).startSpeedDialActivity();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_LOCATION_SEARCH)) {
            	startCallerlocHander();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_CALLLOG_DISPLAY_STYLE)) {
                // Opens a single-choice dialog pre-checked at the current style index. Picking an
                // entry is handled by mCallogDisplayStyleListener, and Cancel just dismisses the
                // dialog.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.callog_display_style_title)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setSingleChoiceItems(
                                getResources().getTextArray(R.array.callog_display_style),
                                callogDisplayType, mCallogDisplayStyleListener).create().show();

            } else if (key_str.equalsIgnoreCase(KEY_PREF_MESSAGE_ICON_CLICK_ACTION)) {
                // Same pattern for the message icon: the current action is pre-checked and the
                // choice is handled by mMessageIconClickActionListener.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.message_icon_click_action_title)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setSingleChoiceItems(
                                getResources().getTextArray(R.array.message_icon_click_action),
                                messIconClickType, mMessageIconClickActionListener).create().show();

            } else if (key_str.equalsIgnoreCase(KEY_PREF_BLOCK_MODE_ENABLE)) {
            	startBlockSettingActivity();
            } else if (key_str.equalsIgnoreCase(KEY_COMINE_CONTACT)) {
                startCombineContactActivity();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_PRIVATE_MODE_ENABLE)) {
            	startPrivateCommunicationSettingActivity();
            } else if (key_str.equalsIgnoreCase(KEY_PREF_AUTO_RECORD_ENABLE)) {
            	startAutoRecordSettingActivity();
            }
        } catch (Exception e) {
        	showUnsupportToast();
        }

        // Whatever branch ran, the click is still passed to the framework, and its result is
        // returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Maps the tapped row to a style and persists it. For example, which = 1 sets the summary to
     * entry 1 and stores withNumberType (1). Any row past 1 maps to withContactType.
     */
    private DialogInterface.OnClickListener mCallogDisplayStyleListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The length check keeps a row index outside the loaded array from reaching the
            // summary lookup.
            if (callogDisplayStyle != null && callogStyleItemStr.length > which) {
                callogDisplayStyle.setSummary(callogStyleItemStr[which]);
            }
            if (which == 0) {
                callogDisplayType = CalllogDisplayStyleType.withDateType;
            } else if (which == 1) {
                callogDisplayType = CalllogDisplayStyleType.withNumberType;
            } else {
                callogDisplayType = CalllogDisplayStyleType.withContactType;
            }
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("pref_key_callog_display_style",
                    callogDisplayType);

            // commit writes synchronously, so the value is on disk before the dialog closes.
            editor.commit();
            // The choice is also copied into CallFeature's static field, which lets the call-log
            // code pick up the new style without re-reading preferences.
            CallFeature.callogDisplayType = callogDisplayType;

            dialog.dismiss();

        }
    };

    /**
     * Row 0 stores enterMessageList and any other row stores sendMessage. Unlike the call-log
     * listener, nothing besides the preference and the summary is updated.
     */
    private DialogInterface.OnClickListener mMessageIconClickActionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (messIconClickAction != null && messIconClickItemStr.length > which) {
                messIconClickAction.setSummary(messIconClickItemStr[which]);
            }
            if (which == 0) {
                messIconClickType = MessageIconClickAction.enterMessageList;
            } else {
                messIconClickType = MessageIconClickAction.sendMessage;
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("pref_key_message_icon_click_action", messIconClickType);

            editor.commit();

            dialog.dismiss();

        }
    };

    /**
     * These values are at once the stored preference ints and the indices into
     * R.array.callog_display_style. Their order must match that array's entries.
     */
    public static class CalllogDisplayStyleType {
        public static int withDateType = 0;
        public static int withNumberType = 1;
        public static int withContactType = 2;
    }

    /**
     * As with the style type, these values double as stored ints and as indices into
     * R.array.message_icon_click_action.
     */
    public static class MessageIconClickAction {
        public static int enterMessageList = 0;
        public static int sendMessage = 1;

    }

    /**
     * Reports the selection through specialFeatureSelect, then opens the combine screen with
     * autoMerge set to 1. Any start failure becomes the unsupported toast.
     */
    private void startCombineContactActivity() {
        LenovoAvataCommon.specialFeatureSelect("Combine_contact");
        
        try {
            Intent intent = new Intent(mContext, CombineSelectActivity.class);
            intent.putExtra("autoMerge", 1);
            StaticUtility.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        } catch (Exception e) {
        	showUnsupportToast();
        }
    }

    /**
     * The three start helpers for the advanced items share one shape: build an explicit intent,
     * pass it through StaticUtility, and start it from the fragment. Each catches its own
     * failures, so onPreferenceTreeClick's catch does not see them.
     */
    private void startBlockSettingActivity() {
    	try {
    		Intent intent = new Intent(mContext,
					BlockerSettingsActivity.class);
    		StaticUtility.setActivityIntentInternalComponent(this, intent);
    		startActivity(intent);
        } catch (Exception e) {
        	showUnsupportToast();
        }
    }
    
    private void startPrivateCommunicationSettingActivity() {
    	try {
    		Intent intent = new Intent(mContext,
					PrivateCommunicationSettingsActivity.class);
    		StaticUtility.setActivityIntentInternalComponent(this, intent);
    		startActivity(intent);
        } catch (Exception e) {
        	showUnsupportToast();
        }
    }
    
    private void startAutoRecordSettingActivity() {
    	try {
    		Intent intent = new Intent(mContext,
					AutoRecordSettingsActivity.class);
    		StaticUtility.setActivityIntentInternalComponent(this, intent);
    		startActivity(intent);
        } catch (Exception e) {
        	showUnsupportToast();
        }
    }

    /**
     * Unlike the other helpers, this one passes the Context rather than the fragment to
     * StaticUtility and starts the activity from the Context.
     */
    protected void startCallerlocHander() {
		try {
            Intent it = new Intent(mContext, PhoneCityActivity.class);
            StaticUtility.setActivityIntentInternalComponent(mContext, it);
            mContext.startActivity(it);
        } catch (Exception e) {
        	showUnsupportToast();
        }
    }
    /**
     * Builds a one-element list of AboutItem and passes it to the about screen under
     * "key_about_list". No StaticUtility call is made before starting.
     */
    private void startLenovoAboutActivity() {
		try {
            Intent it = new Intent(mContext, LenovoAboutActivity.class);
            ArrayList<AboutItem> listItem = new ArrayList<AboutItem>();
            listItem.add(new AboutItem(null, "联想通讯录",
                    "http://social.example/contacts", "000000000",
                    "feedback@contacts.example",
                    0,
                    false, true));
            it.putParcelableArrayListExtra("key_about_list", listItem);
            mContext.startActivity(it);
        } catch (Exception e) {
        	showUnsupportToast();
        }
	}
    
    /**
     * Shared failure path for every navigation attempt on this screen.
     */
    private void showUnsupportToast() {
        Toast.makeText(mContext, R.string.feature_not_support, Toast.LENGTH_SHORT).show();
	}

    // Call settings are only usable outside airplane mode with at least one ready SIM.
    private void updateCallSettingItem() {
        try {
            // An AIRPLANE_MODE_ON value of 1 counts as on. A missing setting defaults to 0,
            // meaning off.
            boolean isAirplaneModeOn = Settings.System.getInt(getActivity().getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
            boolean hasNoActiveSubscription;
            boolean isSimCardReady = false;
            SubscriptionManager mChangeSubscription = SubscriptionManager
                    .from(getActivity());
            int numSlots = mChangeSubscription.getActiveSubscriptionInfoCount();
            hasNoActiveSubscription = (numSlots <= 0);
            // The SIM scan runs only when airplane mode is off and at least one subscription is
            // active. Otherwise isSimCardReady stays false and the item is disabled.
            if (!isAirplaneModeOn && !hasNoActiveSubscription) {
                TelephonyManager itelephony = (TelephonyManager) getActivity()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int simCount = itelephony.getSimCount();
                // Stops at the first slot reporting SIM_STATE_READY. For example, with two slots
                // where slot 0 is absent and slot 1 is ready, the loop ends at i = 1 with the item
                // enabled.
                for (int i = 0; i < simCount; i++) {
                    if (itelephony.getSimState(i) == TelephonyManager.SIM_STATE_READY) {
                        isSimCardReady = true;
                        break;
                    }
                }
            }
            // If the item was removed (secondary user or no voice), this lookup finds nothing. The
            // resulting exception lands in the catch, where it is only printed.
            Preference callSetting = findPreference(KEY_PREF_CALL_SETTING);
            callSetting.setEnabled(!isAirplaneModeOn && !hasNoActiveSubscription && isSimCardReady);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
