/*
 * Shows the messaging settings screen: it loads the preference XML, wires listeners and decides
 * whether the SIM-message entry is usable from the inserted cards and airplane mode. onCreate
 * builds the preferences and registers an airplane-mode receiver that toggles that entry until
 * onDestroy unregisters it. onResume refreshes the view-mode summary and the notification-content
 * switch from Settings.System. Clicks either open sub-screens or fall through to a lazily created
 * MmsSettingModule, which also gets the create, resume and change callbacks. Static helpers let
 * other code read the dialog, light and common-contacts flags from default shared preferences,
 * each defaulting to true.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperPreferenceActivity;
import com.lenovo.ideafriend.ideaUI.view.SimSelectionAlertDiagCom;
import com.lenovo.ideafriend.setting.UseTipsActivity;
import com.lenovo.ideafriend.setting.UseTipsPreference;
import com.lenovo.ideafriend.utils.LenovoAboutHandler;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.lenovoim.LenovoimController;
import com.lenovo.lenovoim.MmsSettingModule;

import java.util.List;

public class MmsSettingsPreferenceActivity extends LenovoReaperPreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    private static final String TAG = "MmsSettingsPreferenceActivity";

    private static final String MORE_MESSAGE_SETTINGS ="pref_key_more_message_settings";
    private static final String MANAGE_SIM_MESSAGE = "pref_key_manage_sim_sms";
    private static final String SMS_DLG_SCREEN_ON = "pref_key_dlg_screen_on";
    private static final String SMS_DLG_SHOW_CONTENT = "pref_key_show_content";
    private static final String NEW_MESSAGE_TURN_ON_LIGHT = "pref_key_mew_msg_turn_on_light";
    public static final String NEW_MESSAGE_ABORTBROADCAST = "pref_key_mew_msg_abortBroadcast";

    private static final String SET_CHAT_BACKGROUND = "pref_key_set_chat_background";
    private static final String SHOW_COMMON_CONTACTS = "pref_key_common_contacts";
    private static final String INFOCENTER_ABOUT = "pref_key_infocenter_about";
    private static final String KEY_PRE_LENOVO_USE_TIPS = "pref_use_tips";

    private static final String SET_BUBBLE_STYLE = "pref_key_set_bubble_style";
    private UseTipsPreference mUserTips;

    public static final String MESSAGE_NOTIFICATION_SHOW_CONTENT = "pref_key_notification_show_content";
    public static final String MESSAGE_VIEW_MODE = "pref_key_message_view_mode";

    private ListPreference mMessageViewMode;

    private Preference mManageSimMessage;
    private Preference mMoreMessageSettings;
    private SwitchPreference mMessageNotificationShowContent;

    private SwitchPreference mSmsdlgScreenOn;

    private SwitchPreference mSmsdlgShowContent;

    private SwitchPreference mNewMsgTurnOnLight;
    private SwitchPreference mNewMsgAbordcast;

    private Preference mSetChatBackground;
    private SwitchPreference mShowCommonContacts;
    private Preference mInfoCenterAbout;
    private Preference mSetBubbleStyle;

    private MmsSettingModule mMmsSettingModule;
    /**
     * Set to true only after registerReceiver succeeds in onCreate, so onDestroy calls
     * unregisterReceiver only for a receiver that was actually registered.
     */
    private boolean mIsBroadcastReceiverRegistered=false;
    /**
     * Matched in onActivityResult to find replies from the more-settings screen.
     */
    private static final int REQUEST_CODE_START_MORE_SETTINGS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are built before the receiver is registered because the receiver's callback
        // dereferences mManageSimMessage.
        setMmsSettingsPreferences();

        IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(mBroadcastReceiver, filter);
        mIsBroadcastReceiverRegistered = true;
    }

    /**
     * Inflates the XML and caches every preference. It runs from onCreate and again from
     * onActivityResult after the screen is cleared, so all fields are reassigned and the module's
     * onCreate runs again each time. The casts assume each key maps to the matching preference
     * type in the XML.
     */
    private void setMmsSettingsPreferences() {
        addPreferencesFromResource(R.xml.mms_settings_preference);
        mMessageNotificationShowContent = (SwitchPreference) findPreference(MESSAGE_NOTIFICATION_SHOW_CONTENT);
        mMessageNotificationShowContent.setOnPreferenceChangeListener(this);

        mSmsdlgScreenOn = (SwitchPreference) findPreference(SMS_DLG_SCREEN_ON);

        mSmsdlgShowContent = (SwitchPreference) findPreference(SMS_DLG_SHOW_CONTENT);

        mNewMsgTurnOnLight = (SwitchPreference) findPreference(NEW_MESSAGE_TURN_ON_LIGHT);
        mNewMsgAbordcast = (SwitchPreference) findPreference(NEW_MESSAGE_ABORTBROADCAST);
        mSetChatBackground = findPreference(SET_CHAT_BACKGROUND);
        mSetBubbleStyle = findPreference(SET_BUBBLE_STYLE);

        mShowCommonContacts = (SwitchPreference)findPreference(SHOW_COMMON_CONTACTS);

        mMessageViewMode = (ListPreference) findPreference(MESSAGE_VIEW_MODE);
        mMessageViewMode.setOnPreferenceChangeListener(this);

        mManageSimMessage = (Preference) findPreference(MANAGE_SIM_MESSAGE);
        updateManageSimMessagePreference();

        mMoreMessageSettings = (Preference) findPreference(MORE_MESSAGE_SETTINGS);

        mInfoCenterAbout = findPreference(INFOCENTER_ABOUT);

        mUserTips = (UseTipsPreference) findPreference(KEY_PRE_LENOVO_USE_TIPS);

        // On non-Lenovo devices the view-mode list is greyed out and its view is drawn disabled,
        // but its summary is still set on resume.
        if (!OpenMarketUtils.isLnvDevice()) {
            Log.i(TAG, "OpenMarket: Not Lenovo Device, mMessageViewMode Disabled!");
            mMessageViewMode.setEnabled(false);
            mMessageViewMode.setShouldDisableView(true);
        }
        getMmsSettingModule().onCreate();
    }

    /**
     * Sets the SIM-message entry's enabled state and title. With dual-card support, no inserted
     * cards disables it. Exactly one card titles it with that card's slot, and any other count
     * uses slot -1. Without dual-card support, slot 0 is checked through the phone service; a null
     * service or a RemoteException leaves canSim at 0, which disables the entry and uses slot -1.
     */
    private void updateManageSimMessagePreference() {
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            List<SIMInfo> simInfo = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
            if (simInfo == null || simInfo.isEmpty()) {
               mManageSimMessage.setEnabled(false);
            }

            // Example: a single card in slot 1 gives getCardRelatedStr(..., 1); two cards or none
            // fall to the else branch with -1.
            if (simInfo != null && simInfo.size() == 1) {
               mManageSimMessage.setTitle(MessageUtils.getCardRelatedStr(MmsSettingsPreferenceActivity.this,
                       R.string.pref_summary_manage_sim_messages, simInfo.get(0).mSlot));
            } else {
               mManageSimMessage.setTitle(MessageUtils.getCardRelatedStr(
                       MmsSettingsPreferenceActivity.this,
                       R.string.pref_summary_manage_sim_messages, -1));
            }
        } else {
        	// The service lookup can yield null, and then canSim stays 0.
        	final ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
            int canSim = 0;
            try {
            	if (phone != null) {
            		canSim = MessageUtils.isSimInsert(phone, 0) ? 1 : 0;
            	}
            } catch (RemoteException e) {
            	Log.e(TAG, "check sim insert status failed");
            	canSim = 0;
            }
            if (canSim == 0) {
            	mManageSimMessage.setEnabled(false);
            	mManageSimMessage.setTitle(MessageUtils.getCardRelatedStr(MmsSettingsPreferenceActivity.this,
                        R.string.pref_summary_manage_sim_messages , -1));
            } else {
            	mManageSimMessage.setTitle(MessageUtils.getCardRelatedStr(MmsSettingsPreferenceActivity.this,
                        R.string.pref_summary_manage_sim_messages, 0));
            }
        }

        // Checked last so airplane mode disables the entry whatever the card state decided above.
        if (android.provider.Settings.System.getInt(getContentResolver(),
                android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
            mManageSimMessage.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setListPrefSummary();

        // The switch mirrors the Settings.System integer under the same key rather than its own
        // stored preference, with 1 (shown) as the default when the setting is absent.
        if (android.provider.Settings.System.getInt(getContentResolver(),
                MESSAGE_NOTIFICATION_SHOW_CONTENT, 1) == 1) {
            mMessageNotificationShowContent.setChecked(true);
        } else {
            mMessageNotificationShowContent.setChecked(false);
        }
        getMmsSettingModule().onResume();

        // Null when the XML has no use-tips preference.
        if(mUserTips!=null){
               mUserTips.updateUseTipsStatus();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_START_MORE_SETTINGS:
                // Result code 1 rebuilds the whole screen so every preference reloads its stored
                // value; any other code leaves the screen as it is. Clearing the screen first
                // makes addPreferencesFromResource inflate into a fresh screen instead of merging
                // into the existing one.
                if (resultCode == 1) {
                    setPreferenceScreen(null);
                    setMmsSettingsPreferences();
                }
                break;
        }
    }

    /**
     * Reads the stored view-mode value, defaulting to "0", and shows the matching display name as
     * the summary.
     */
    private void setListPrefSummary() {
        String summary = PreferenceManager.getDefaultSharedPreferences(this).getString(MESSAGE_VIEW_MODE,"0");

        mMessageViewMode.setSummary(getVisualTextName(summary, R.array.pref_message_view_mode_choices,
                R.array.pref_message_view_mode_value));
    }

    /**
     * Maps a stored value to its display name through two parallel arrays by index. It returns an
     * empty string when the array lengths differ or nothing matches. Example: values {"0","1"} and
     * names {A,B} with textName "1" return B.
     */
    private CharSequence getVisualTextName(String textName, int textNameId, int textValueId) {
        CharSequence[] names = getResources()
                .getTextArray(textNameId);
        CharSequence[] values = getResources()
                .getTextArray(textValueId);
        if (names.length != values.length) {
            return "";
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(textName)) {
                return names[i];
            }
        }
        return "";
    }
    /**
     * Follows airplane-mode changes while the activity lives: a true "state" extra disables the
     * SIM-message entry and false (also the default when the extra is missing) enables it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                boolean enabled = intent.getBooleanExtra("state", false);
                if (enabled) {
                    mManageSimMessage.setEnabled(false);
                } else {
                    mManageSimMessage.setEnabled(true);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mIsBroadcastReceiverRegistered){
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        String key = preference.getKey();
        if (MESSAGE_VIEW_MODE.equals(key)) {
            // For a ListPreference the new value is the selected entry value string, which is
            // mapped to its display name.
            String summary = (String) newValue;

            mMessageViewMode.setSummary(getVisualTextName(summary, R.array.pref_message_view_mode_choices,
                    R.array.pref_message_view_mode_value));
        } else if(preference == mMessageNotificationShowContent) {
            Boolean notificationContentShow = (Boolean) newValue;
            if(!(Boolean)newValue){
                LenovoReaperApi.trackUserAction("CLOSE_NOTIFICATION_SHOW_CONTENT",getComponentName().getShortClassName());
            }
            setPrefToSettingsSystem(MESSAGE_NOTIFICATION_SHOW_CONTENT, notificationContentShow ? 1 : 0);
        }
        else if(getMmsSettingModule().onPreferenceChange(preference,newValue)){

        }
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mSmsdlgScreenOn) {
            // When the screen-on switch is checked after the click, the show-content switch is
            // resynced to its stored value, defaulting to true.
            if (mSmsdlgScreenOn.isChecked()) {
                LenovoReaperApi.trackUserAction("SmsdlgScreenOn", getComponentName().getShortClassName());
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                boolean flag = prefs.getBoolean(SMS_DLG_SHOW_CONTENT, true);
                mSmsdlgShowContent.setChecked(flag);
            }
        } else if (preference == mSetChatBackground) {
            Intent intent = new Intent();
            intent.setClass(this, SetChatBackgroundActivity.class);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        }else if (preference == mManageSimMessage) {
            startManageSimMessageHander();
        }else if (preference == mMoreMessageSettings) {
            Intent intent = new Intent(this, MessagingPreferenceActivity.class);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            // Started for a result so that result code 1 from that screen triggers the rebuild in
            // onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_START_MORE_SETTINGS);
        }else if(preference == mInfoCenterAbout) {
            startAboutHander();
        } else if (preference == mUserTips) {
            startUseTipsActivity();
        } else if (preference == mSetBubbleStyle) {
            Intent intent = new Intent(this, SetChatBubbleStyleActivity.class);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        } else if(getMmsSettingModule().onPreferenceTreeClick(preferenceScreen , preference)){
            
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Any exception from the write is printed and swallowed, so the caller still returns true even
     * if Settings.System was not updated.
     */
    private void setPrefToSettingsSystem(String key, int value) {
        try {
            android.provider.Settings.System.putInt(getContentResolver(), key, value);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * With dual-card support, more than one inserted card opens a card-selection dialog, exactly
     * one starts ManageSimMessages with that card's slot in "SlotId", and none or a null list is
     * only logged. Without dual-card support, ManageSimMessages starts directly with no slot
     * extra.
     */
    private void startManageSimMessageHander() {
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            List<SIMInfo> simInfo = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
            if (simInfo != null && simInfo.size() > 1) {
                SimSelectionAlertDiagCom  dialogCom = new SimSelectionAlertDiagCom(
                    MmsSettingsPreferenceActivity.this, "pref_key_manage_sim_messages",
                        null, -1, -1, -1);
              dialogCom.show();

            } else if (simInfo != null && simInfo.size() == 1) {
                Intent intent = new Intent();
    			intent.setClass(this, ManageSimMessages.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			intent.putExtra("SlotId", simInfo.get(0).mSlot);
                StaticUtility1.setActivityIntentInternalComponent(this, intent);
                startActivity(intent);
            } else {
                Log.e(TAG, "simInfo size == 0 !");
            }
        } else {
            Intent intent = new Intent(this, ManageSimMessages.class);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        }

    }
    private void startAboutHander() {
        LenovoAboutHandler.startAboutHander(this);
    }

    /**
     * Refreshes the tips indicator, then passes its update flag and current version to the tips
     * screen. Any exception on the way shows an unsupported toast instead.
     */
    private void startUseTipsActivity() {
        try {
            if (mUserTips != null) {
                mUserTips.updateIndicate();
                boolean isUpdate = mUserTips.isUseTipsUpdate();
                int currentVersion = mUserTips.getCurrentTipsVersion();

                Intent it = new Intent(this, UseTipsActivity.class);
                it.putExtra("isTipsUpdate", isUpdate);
                it.putExtra("currentVersion", currentVersion);
                startActivity(it);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null context returns false; otherwise the stored flag is returned, true when unset.
     */
    public static boolean isDlgScreenOnEnabled(Context context) {
        if (context != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isChecked = prefs.getBoolean(SMS_DLG_SCREEN_ON, true);
            return isChecked;
        }
        return false;
    }

    public static boolean isDlgShowContentEnabled(Context context) {
        if (context != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isChecked = prefs.getBoolean(SMS_DLG_SHOW_CONTENT, true);
            return isChecked;
        }
        return false;
    }

    /**
     * Unlike the two helpers above there is no null check, and an unset flag reads as true.
     */
    public static boolean isNewMsgTurnOnLight(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isChecked = prefs.getBoolean(NEW_MESSAGE_TURN_ON_LIGHT, true);
        return isChecked;
    }

    public static boolean isShowCommonContacts(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isShowCommonContacts = prefs.getBoolean(SHOW_COMMON_CONTACTS, true);
        return isShowCommonContacts;
    }

    /**
     * Created on first use, which is the call in setMmsSettingsPreferences during onCreate; later
     * calls, including those after a screen rebuild, reuse the same instance.
     */
    private MmsSettingModule getMmsSettingModule() {
        if(mMmsSettingModule==null){
            mMmsSettingModule = LenovoimController.getInstance().newMmsSettingModule(this);
        }
        return mMmsSettingModule;
    }
}
