/*
 * Builds the contact and dialing settings screen from an XML preference resource, then removes or
 * disables entries based on device capabilities, operator and SIM state before attaching change
 * listeners. Several switches and two choice settings are saved in the default SharedPreferences,
 * and their current values are also kept in static fields. Other code reads those fields through
 * the static getters without opening the screen, and each getter loads from storage only while its
 * cached value is still uninitialised. onPreferenceTreeClick routes clicks on navigation entries
 * to methods of the hosting ContactAndDialSettingActivity. The two choice entries open
 * single-choice dialogs whose listeners update the summary, the static field and storage, and
 * onResume refreshes the use tips entry.
 */
package com.lenovo.ideafriend.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendAdapter.Operaters;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.FeatureSwitchSettingActivity;
import com.lenovo.ideafriend.utils.IdeafriendSecure;
import com.lenovo.ideafriend.utils.LenovoAboutHandler;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.List;

/**
 * The host must be a ContactAndDialSettingActivity, because click handling casts the context to
 * that type. With any other host those clicks throw inside the try block and show the unsupported
 * toast instead.
 */
public class ContactAndDialSettingFragment extends PreferenceFragment {
    private static final String PREFERENCE_SETTINGS_NAME = "ideafriend_settings";

    private SwitchPreference numberIdeatifyPref;
    /**
     * These flags are static, so they outlive each fragment instance and are shared with
     * isNumberIdentifySwitchOn. The HasInit flag tells the getter whether the cached value has
     * already been loaded or set.
     */
    private static boolean numberIdentifySwitchHasInit = false;
    private static boolean numberIdentifySwitchOn = false;

    /**
     * Cached copy of the value stored under PREF_KEY_SMART_PIC_MODE, which defaults to true. It is
     * written in onCreate and by the switch listener.
     */
    private static boolean isSmartPicModeOn = false;
    private SwitchPreference mYellowPageFlowControlPref;
    /**
     * PREF_KEY_* strings are keys in the default SharedPreferences where values are written. The
     * KEY_PREF_* strings further down are keys of entries in the preference XML, looked up with
     * findPreference.
     */
    private static final String PREF_KEY_SMART_PIC_MODE = "smart_pic_mode";
    private static final String PREF_KEY_NUMBER_IDENTIFY_ON = "pref_key_number_identify_on";

    private SwitchPreference showRecentCreateContact;
    private static final  String PREF_KEY_SHOW_RECENT_CREATE_CONTACT = "pref_key_show_recent_create_contact";
    private static boolean showRecentCreateContactHasInit = false;
    /**
     * Starts as true to match the default used when reading PREF_KEY_SHOW_RECENT_CREATE_CONTACT in
     * both onCreate and the static getter.
     */
    private static boolean showRecentCreateContactOn = true;

    private SwitchPreference mHideViceCardPref;
    private static final String PREF_KEY_HIDE_VICE_CARD = "pref_key_hide_vice_card";
    private static boolean mHideViceCardPrefHasInit = false;
    /**
     * Starts as false to match the stored default. onCreate forces it false when the hide-card
     * entry is removed.
     */
    private static boolean mHideViceCardPrefOn = false;

    private Preference callogDisplayStyle;
    private static int callogDisplayType = -1;
    private static final String PREF_KEY_CALLOG_DISPLAY_STYLE = "pref_key_callog_display_style";

    private Preference callogClickAction;
    /**
     * -1 means not loaded yet, and getCalllogClickActionType reads storage only while it is -1.
     * Once loaded it holds a CalllogClickActionType value, 0 or 1.
     */
    private static int callogClickActionType = -1;
    private static final String PREF_KEY_CALLOG_CLICK_ACTION = "pref_key_callog_click_action";

    private Preference dialStartAction;
    /**
     * -1 means not loaded yet, and getDialStartActionType reads storage only while it is -1. Once
     * loaded it holds a DialStartActionType value, 0 or 1.
     */
    private static int dialStartActionType = -1;
    private static final String PREF_KEY_DIAL_START_ACTION = "pref_key_dial_start_action";

    private SwitchPreference smartCallSwitchPref;
    /**
     * Per-instance copy of the smart call state, read from FeatureSwitchSettingActivity in
     * onCreate and updated by the switch listener.
     */
    private boolean smartCallSwitch;

    private Preference callSettingPref;

    private Context mContext;
    private ImageView mRedPointImageView;

    private UseTipsPreference mUseTipsPreference;



    /**
     * These keys must match the entries in contact_dial_setting_preference. Some lookups in
     * onCreate use literal strings equal to these constants ("pref_display_setting",
     * "pref_smart_call", "pref_mercury_keyboard"), so renaming a key means changing both places.
     */
    private final String KEY_PREF_LENOVO_ABOUT = "pref_lenovo_about";
    private final String KEY_PRE_LENOVO_USE_TIPS = "pref_use_tips";
    private final String KEY_PREF_IM_EXPORT = "pref_imexport";
    private final String KEY_PREF_DISPLAY_CONTACT = "pref_display_contactOpt";
    private final String KEY_PREF_MORE_CONTACT_SET = "pref_more_contact_setting";
    private final String KEY_PREF_DIALER_SOUND = "pref_dialer_sound";
    private final String KEY_PREF_SMART_CALL = "pref_smart_call";
    private final String KEY_PREF_MERCURY_KEYBOARD = "pref_mercury_keyboard";
    private final String KEY_PREF_IP_CALL_SETTING = "pref_info_ipSetting";
    private final String KEY_PREF_CALL_SETTING = "pref_call_settings";
    private final String KEY_PREF_TEXT_PHOTO = "pref_text_photo";
    private final String KEY_PREF_CALLER_LOC = "pref_callerloc";
    private final String KEY_PREF_DISPLAY_SETTING = "pref_display_setting";
    private final String KEY_PREF_MORE_DISPLAY_SETTING = "pref_more_display_setting";
    private final String KEY_PREF_NUMBER_IDENTIFY = "pref_phonenumber_identify";
    private final String KEY_PREF_YP_FLOW_CONTROL = "pref_yp_flow_control";
    private final String KEY_PREF_SHOW_RECENT_CREATE_CONTACT = "pref_show_recent_create_contact";
    private final String KEY_PREF_HIDE_VICE_CARD = "pref_hide_vice_card";
    private final String KEY_PREF_CALLOG_DISPALY_STYLE = "pref_callog_display_style";
    private CharSequence[] callogStyleItemStr = null;
    private final String KEY_PREF_CALLOG_CLICK_ACTION = "pref_callog_click_action";
    /**
     * Labels taken from R.array.callog_click_action_value. The summary and the click listener
     * index into it by choice position, so index 0 is the make-call label and index 1 the
     * view-detail label.
     */
    private CharSequence[] callogClickActionItemStr = null;
    private final String KEY_PREF_DIAL_START_ACTION = "pref_dial_start_action";
    /**
     * Labels taken from R.array.dial_start_action_value, indexed the same way: 0 is dial pad, 1 is
     * call log.
     */
    private CharSequence[] dialStartActionItemStr = null;
    private final String KEY_PREF_BIND_SINA_WEIBO = "pref_bind_sinaweibo";

    /**
     * These numbers are the values stored under PREF_KEY_DIAL_START_ACTION, and they match the
     * item positions in the choice dialog.
     */
    public static class DialStartActionType{
        public static int dialPad = 0;
        public static int callLog = 1;
    }

    /**
     * These numbers are the values stored under PREF_KEY_CALLOG_CLICK_ACTION, and they match the
     * item positions in the choice dialog.
     */
    public static class CalllogClickActionType{
        public static int makeCall = 0;
        public static int viewDetail = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // Without an attached activity nothing is inflated and no listener is attached, so the
        // fragment stays empty.
        if(mContext == null){
            return;
        }

        // Inflation has to happen first, because every findPreference call below looks up entries
        // created here.
        addPreferencesFromResource(R.xml.contact_dial_setting_preference);
        // Any of these categories may be absent from the XML, which is why every removal below
        // checks its category for null.
        PreferenceCategory dispalySettingPref = (PreferenceCategory) findPreference("pref_display_setting");
        PreferenceCategory callAndDialPref = (PreferenceCategory) findPreference("call_and_dial_setting");
        PreferenceCategory contactPref = (PreferenceCategory) findPreference("contact_setting");
        PreferenceCategory otherPref = (PreferenceCategory) findPreference("pref_other");
        // Without voice support the whole call and dial category and the use tips entry are
        // removed. With voice support, single entries inside that category are pruned instead.
        if (!IdeafriendAdapter.VOICE_SUPPORT) {
            if(callAndDialPref != null){
                getPreferenceScreen().removePreference(callAndDialPref);
            }
            if(otherPref != null){
                Preference useTipsPref = findPreference(KEY_PRE_LENOVO_USE_TIPS);
                if(useTipsPref != null){
                   otherPref.removePreference(useTipsPref);
                }
            }
        }else{
            // On tablets the keyboard entry is removed from the call and dial category.
            if(IdeafriendAdapter.isTablet()){
                Preference mercuryKeyboardPref = findPreference("pref_mercury_keyboard");
                if(callAndDialPref != null && mercuryKeyboardPref != null){
                    callAndDialPref.removePreference(mercuryKeyboardPref);
                }
            }
            // The stored state is read before the availability check, so the field holds it even
            // when the switch is removed.
            smartCallSwitch = FeatureSwitchSettingActivity.isSmartCallOn(mContext);
            smartCallSwitchPref = (SwitchPreference) findPreference("pref_smart_call");
            if(!StaticUtility1.isSmartCallAvailable(mContext)){
                if(callAndDialPref != null && smartCallSwitchPref != null){
                    callAndDialPref.removePreference(smartCallSwitchPref);
                }

            }else{
                if(smartCallSwitchPref != null){
                    // The listener saves the new value through FeatureSwitchSettingActivity.
                    // Returning true lets the SwitchPreference update its own checked state.
                    smartCallSwitchPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            smartCallSwitch = (Boolean) newValue;
                            FeatureSwitchSettingActivity.setSmartCallOn(mContext, smartCallSwitch);
                            return true;
                        }
                    });
                    // setChecked does not go through the change listener, so this only syncs the
                    // displayed state with the stored one.
                    smartCallSwitchPref.setChecked(smartCallSwitch);
                }
            }

            callSettingPref = findPreference(KEY_PREF_CALL_SETTING);

            // without an inserted SIM the call settings entry is disabled
            List<SIMInfo> l = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
            if(l.size() == 0){
                if(callAndDialPref != null && callSettingPref != null){
                     callSettingPref.setEnabled(false);
                }
            }
            // When isLnvDevice returns false the call settings entry is removed outright, which
            // overrides the disabled state set above.
            if(!OpenMarketUtils.isLnvDevice()){
                if(callAndDialPref != null && callSettingPref != null){
                     callAndDialPref.removePreference(callSettingPref);
                }
            }
        }

        numberIdeatifyPref = (SwitchPreference) findPreference(KEY_PREF_NUMBER_IDENTIFY);
        if (numberIdeatifyPref != null) {
            // If any of the three checks fails, the switch is removed and the cache is forced off
            // with HasInit true. isNumberIdentifySwitchOn then returns false without reading
            // storage, even when storage holds true.
            if (!IdeafriendSecure.isSupportZenderen() || !IdeafriendSecure.isSupportForSign(getActivity()) || !IdeafriendAdapter.VOICE_SUPPORT) {
                numberIdentifySwitchOn = false;
                numberIdentifySwitchHasInit = true;
                if(dispalySettingPref != null ){
                    dispalySettingPref.removePreference(numberIdeatifyPref);
                }
            } else {
                // Falls back to false when nothing is stored.
                numberIdentifySwitchOn = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean(PREF_KEY_NUMBER_IDENTIFY_ON, false);
                numberIdentifySwitchHasInit = true;
                numberIdeatifyPref.setChecked(numberIdentifySwitchOn);
                numberIdeatifyPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The static cache is updated first, so readers see the new value at once.
                        // commit then writes it to storage synchronously.
                        numberIdentifySwitchOn=(Boolean) newValue;
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                        android.content.SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(PREF_KEY_NUMBER_IDENTIFY_ON, numberIdentifySwitchOn);
                        editor.commit();
                        return true;
                    }
                });
            }
        }

        mYellowPageFlowControlPref = (SwitchPreference) findPreference(KEY_PREF_YP_FLOW_CONTROL);
        if (mYellowPageFlowControlPref != null) {
             // Falls back to true when nothing is stored. This value has no HasInit flag.
             isSmartPicModeOn = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean(PREF_KEY_SMART_PIC_MODE, true);
            mYellowPageFlowControlPref.setChecked(isSmartPicModeOn);
            mYellowPageFlowControlPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    isSmartPicModeOn=(Boolean) newValue;
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                    android.content.SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(PREF_KEY_SMART_PIC_MODE, isSmartPicModeOn);
                    editor.commit();
                    return true;
                }
            });
        }

        showRecentCreateContact = (SwitchPreference) findPreference(KEY_PREF_SHOW_RECENT_CREATE_CONTACT);
        if (showRecentCreateContact != null) {
             // Falls back to true, like the static getter. Setting HasInit here stops the getter
             // from reading storage again.
             showRecentCreateContactOn = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean(PREF_KEY_SHOW_RECENT_CREATE_CONTACT, true);
             showRecentCreateContactHasInit = true;
             showRecentCreateContact.setChecked(showRecentCreateContactOn);
             showRecentCreateContact.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

                 @Override
                 public boolean onPreferenceChange(Preference preference, Object newValue) {
                     showRecentCreateContactOn=(Boolean) newValue;
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                        android.content.SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(PREF_KEY_SHOW_RECENT_CREATE_CONTACT, showRecentCreateContactOn);
                        editor.commit();
                    return true;
                 }

             });
        }


          callogClickAction = findPreference(KEY_PREF_CALLOG_CLICK_ACTION);
        // The entry is removed only when voice is unsupported and the entry exists. In every other
        // case the labels and the stored choice are loaded.
        if(!IdeafriendAdapter.VOICE_SUPPORT && callogClickAction != null){
            if(dispalySettingPref != null){
                dispalySettingPref.removePreference(callogClickAction);
            }
        }else{
            callogClickActionItemStr = mContext.getResources().getTextArray(R.array.callog_click_action_value);
            // An empty label array finishes the host activity, because both the summary and the
            // dialog depend on these labels.
            if (callogClickActionItemStr == null || callogClickActionItemStr.length <= 0) {
                getActivity().finish();
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // This reload replaces the static cache. If nothing is stored it defaults to makeCall
            // (0).
            callogClickActionType = sharedPreferences.getInt(PREF_KEY_CALLOG_CLICK_ACTION, CalllogClickActionType.makeCall);

            if(callogClickAction != null){
                // Any stored value other than makeCall shows the second label. For example, a
                // stored 1 (viewDetail) shows callogClickActionItemStr[1].
                callogClickAction.setSummary(callogClickActionItemStr[(callogClickActionType == CalllogClickActionType.makeCall) ? 0 : 1]);
            }
        }


        dialStartAction = findPreference(KEY_PREF_DIAL_START_ACTION);
        // The same removal rule applies as for the call log click entry: it is removed only when
        // voice is unsupported and the entry exists.
        if(!IdeafriendAdapter.VOICE_SUPPORT && dialStartAction != null){
            if(dispalySettingPref != null){
                dispalySettingPref.removePreference(dialStartAction);
            }
        }else{
           dialStartActionItemStr = mContext.getResources().getTextArray(R.array.dial_start_action_value);
            // An empty label array finishes the host activity, as with the call log labels.
            if (dialStartActionItemStr == null || dialStartActionItemStr.length <= 0) {
                getActivity().finish();
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // If nothing is stored it defaults to dialPad (0).
            dialStartActionType = sharedPreferences.getInt(PREF_KEY_DIAL_START_ACTION, DialStartActionType.dialPad);

            if(dialStartAction != null){
                // Stored 0 shows the dial pad label, and any other value shows the second label.
                // For example, a stored 1 shows dialStartActionItemStr[1].
                dialStartAction.setSummary(dialStartActionItemStr[(dialStartActionType == DialStartActionType.dialPad) ? 0 : 1]);
            }
        }

         // For the OVERSEA operator, the IP call entry and the account binding entry are removed.
         if (Operaters.OVERSEA == IdeafriendAdapter.getOperator()) {
            Preference smartIpCallPref = findPreference(KEY_PREF_IP_CALL_SETTING);
            if(callAndDialPref != null && smartIpCallPref != null){
                callAndDialPref.removePreference(smartIpCallPref);
            }
            if(contactPref != null){
                Preference bindWeiboPref = findPreference(KEY_PREF_BIND_SINA_WEIBO);
                if(bindWeiboPref != null){
                    contactPref.removePreference(bindWeiboPref);
                }
            }
         }

         // For the CMCC operator, the account binding entry is also removed.
         if(Operaters.CMCC == IdeafriendAdapter.getOperator() && contactPref != null){
            Preference bindWeiboPref = findPreference(KEY_PREF_BIND_SINA_WEIBO);
            if(bindWeiboPref != null){
                contactPref.removePreference(bindWeiboPref);
            }
         }
         mHideViceCardPref = (SwitchPreference) findPreference(KEY_PREF_HIDE_VICE_CARD);
         if (mHideViceCardPref != null) {
             // If any of these five conditions fails, the entry is removed and the cache is forced
             // off. isHideViceCardSwitchOn then reports false without reading storage.
             if (!OpenMarketUtils.isLnvDevice() || !IdeafriendAdapter.DUALCARD_SUPPORT || IdeafriendAdapter.getOperator() == Operaters.CT ||
                 !IdeafriendAdapter.VOICE_SUPPORT || !IdeafriendAdapter.MESSAGE_SUPPORT) {
                 if(dispalySettingPref != null ){
                     dispalySettingPref.removePreference(mHideViceCardPref);
                 }
                 mHideViceCardPrefOn = false;
                 mHideViceCardPrefHasInit = true;
             } else {
                 mHideViceCardPrefOn = PreferenceManager.getDefaultSharedPreferences(mContext)
                         .getBoolean(PREF_KEY_HIDE_VICE_CARD, false);
                 mHideViceCardPrefHasInit = true;
                 mHideViceCardPref.setChecked(mHideViceCardPrefOn);
                 mHideViceCardPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                     @Override
                     public boolean onPreferenceChange(Preference preference, Object newValue) {
                         mHideViceCardPrefOn = (Boolean) newValue;
                         SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                         android.content.SharedPreferences.Editor editor = settings.edit();
                         editor.putBoolean(PREF_KEY_HIDE_VICE_CARD, mHideViceCardPrefOn);
                         editor.commit();
                         // The user action is tracked only after the new value has been committed.
                         LenovoReaperApi.trackUserAction("hide_vice_card_button", "more_feature_and_setting");
                         return true;
                     }
                 });              
                 // When the call card function is off, the switch stays visible but disabled.
                 // isHideViceCardSwitchOn also returns false in that case, whatever is stored.
                 if(!StaticUtility1.isEnableCallCardFunction()) {
                     mHideViceCardPref.setEnabled(false);
                 }
             }
         }
 
 		mUseTipsPreference = (UseTipsPreference)findPreference(KEY_PRE_LENOVO_USE_TIPS);
         if (mUseTipsPreference != null) {
             // Returning false makes the framework reject every value change. The entry acts only
             // as a click target, handled in onPreferenceTreeClick.
             mUseTipsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                 @Override
                 public boolean onPreferenceChange(Preference preference, Object newValue) {
                     Log.i("KING", "mUseTipsPreference onPreferenceChange run ..");
                     return false;
                 }
             });
         }
    }

    /**
     * The call card function check comes before the cache, so it overrides a stored true.
     * Otherwise the value is loaded once, with a default of false, and then served from the static
     * field.
     */
    public static boolean isHideViceCardSwitchOn(Context context) {
        if(!StaticUtility1.isEnableCallCardFunction()) {
            return false;
        }
        if (!mHideViceCardPrefHasInit) {
            mHideViceCardPrefOn = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(PREF_KEY_HIDE_VICE_CARD, false);
            mHideViceCardPrefHasInit = true;
        }
        return mHideViceCardPrefOn;
    }

    /**
     * The value is read from storage (default false) only on the first call, unless onCreate has
     * already set it. After that the static field is returned.
     */
    public static boolean isNumberIdentifySwitchOn(Context context) {
        if (!numberIdentifySwitchHasInit) {
            numberIdentifySwitchOn = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(PREF_KEY_NUMBER_IDENTIFY_ON, false);
            numberIdentifySwitchHasInit = true;
        }
        return numberIdentifySwitchOn;
    }

    /**
     * The value is read from storage (default true) only on the first call, unless onCreate has
     * already set it. After that the static field is returned.
     */
    public static boolean isShowRecentCreateContactSwitchOn(Context context) {
        if (!showRecentCreateContactHasInit) {
            showRecentCreateContactOn = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(PREF_KEY_SHOW_RECENT_CREATE_CONTACT, true);
            showRecentCreateContactHasInit = true;
        }
        return showRecentCreateContactOn;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, 
                final Preference preference) {

        // The key is compared inside the try block, so a preference without a key ends in the
        // catch and shows the toast.
        String keyStr = preference.getKey();
        try {
            // Keys are compared without regard to case. A key that matches none of these branches
            // only reaches the super call.
            if(keyStr.equalsIgnoreCase(KEY_PREF_LENOVO_ABOUT)){
                //to start Laboutactivity;
                startLenovoAboutActivity();
            }else if(keyStr.equalsIgnoreCase(KEY_PRE_LENOVO_USE_TIPS)){
            	startUseTipsActivity();
            }else if(keyStr.equalsIgnoreCase(KEY_PREF_IM_EXPORT)){
                //to start Contact-import-Contact-export Activity;
                ((ContactAndDialSettingActivity) mContext).startContactImportExportActivity();
            }else if(keyStr.equalsIgnoreCase(KEY_PREF_DISPLAY_CONTACT)){
                //to start Display_ContactOpt screen;
                ((ContactAndDialSettingActivity) mContext).startAccountFilterActivity();
            }else if(keyStr.equalsIgnoreCase(KEY_PREF_MORE_CONTACT_SET)){
                //to start MoreContact_setting screen;
                ((ContactAndDialSettingActivity) mContext).startContactMoreSettingActivity();

            }else if(keyStr.equalsIgnoreCase(KEY_PREF_DIALER_SOUND)){
                //to start Dialer-sound screen;
                ((ContactAndDialSettingActivity) mContext).startDialerSoundActivity();
            }else if(keyStr.equalsIgnoreCase(KEY_PREF_MERCURY_KEYBOARD)){
                    //to start mercure_keyboard_setting
                    ((ContactAndDialSettingActivity) mContext).startMercuryKeyboardActivity();
            }else if(keyStr.equalsIgnoreCase(KEY_PREF_IP_CALL_SETTING)){
                //to start IpCallSetting Screen;
                ((ContactAndDialSettingActivity) mContext).startIpCallSettingActivity();
            }else if(keyStr.equalsIgnoreCase(KEY_PREF_CALL_SETTING)){
                ((ContactAndDialSettingActivity) mContext).startCallSettingActivity();
            }else if(keyStr.equalsIgnoreCase(KEY_PREF_CALLOG_CLICK_ACTION)){
                // The dialog preselects item 1 only when the cached type is viewDetail, and item 0
                // otherwise. Picking an item is handled by mCallogClickActionListener, while
                // cancel only dismisses without changing anything.
                AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.callog_click_action).setNegativeButton(R.string.cancel, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setSingleChoiceItems(getResources().getTextArray(R.array.callog_click_action_value), (callogClickActionType == CalllogClickActionType.viewDetail) ? 1 : 0, mCallogClickActionListener).create();
                dialog.show();
            }else if(keyStr.equalsIgnoreCase(KEY_PREF_DIAL_START_ACTION)){
                // The dialog preselects item 1 only when the cached type is callLog. A choice goes
                // to mDialStartActionListener.
                AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.dial_start_action).setNegativeButton(R.string.cancel, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setSingleChoiceItems(getResources().getTextArray(R.array.dial_start_action_value), (dialStartActionType == DialStartActionType.callLog) ? 1 : 0, mDialStartActionListener).create();
                dialog.show();
            }else if(keyStr.equalsIgnoreCase(KEY_PREF_MORE_DISPLAY_SETTING)){
                ((ContactAndDialSettingActivity) mContext).startMoreDisplaySettingActivity();
            }else if(keyStr.equalsIgnoreCase(KEY_PREF_BIND_SINA_WEIBO)){
                ((ContactAndDialSettingActivity) mContext).startBindWeiboActivity();
            }

        } catch (Exception e) {
            // Any exception thrown while handling the click, such as the cast to
            // ContactAndDialSettingActivity or a failed activity start, shows a short toast
            // instead of propagating.
            showUnsupportToast();
        }
        // The super call runs for every click, handled or not, and its result is returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Loads lazily from storage with a default of makeCall. For example, with nothing stored the
     * first call caches and returns 0, and later calls ignore the context.
     */
    public static int getCalllogClickActionType(Context mContext) {
        if(callogClickActionType == -1){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            callogClickActionType = sharedPreferences.getInt(PREF_KEY_CALLOG_CLICK_ACTION, CalllogClickActionType.makeCall);
        }
        return callogClickActionType;
    }

    /**
     * Loads lazily from storage with a default of dialPad. For example, with nothing stored the
     * first call caches and returns 0.
     */
    public static int getDialStartActionType(Context mContext) {
        if(dialStartActionType == -1){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            dialStartActionType = sharedPreferences.getInt(PREF_KEY_DIAL_START_ACTION, DialStartActionType.dialPad);
        }
        return dialStartActionType;
    }

    /**
     * which is the position of the tapped item. For example, tapping the second item gives which
     * 1: the summary becomes callogClickActionItemStr[1], viewDetail (1) is cached and committed,
     * and the dialog closes.
     */
    private OnClickListener mCallogClickActionListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The length check keeps the summary update inside the label array for any position.
            if (callogClickAction != null && callogClickActionItemStr.length > which) {
                callogClickAction.setSummary(callogClickActionItemStr[which]);
            }

            // Only position 1 maps to viewDetail, and every other position is stored as makeCall.
            if(which == 1){
                LenovoReaperApi.trackUserAction("view_Detail", "calllog_click_action_setting");
                callogClickActionType = CalllogClickActionType.viewDetail;
            }else{
                LenovoReaperApi.trackUserAction("make_call", "calllog_click_action_setting");
                callogClickActionType = CalllogClickActionType.makeCall;
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            android.content.SharedPreferences.Editor editor = settings.edit();
            editor.putInt(PREF_KEY_CALLOG_CLICK_ACTION, callogClickActionType);
            editor.commit();

            dialog.dismiss();
        }
    };

    /**
     * Works like the call log listener. Position 1 stores callLog (1) and any other position
     * stores dialPad (0), then the value is committed and the dialog dismissed.
     */
    private OnClickListener mDialStartActionListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The length check keeps the summary update inside the label array.
            if (dialStartAction != null && dialStartActionItemStr.length > which) {
                dialStartAction.setSummary(dialStartActionItemStr[which]);
            }

            if(which == 1){
                LenovoReaperApi.trackUserAction("call_log", "dial_start_action_setting");
                dialStartActionType = DialStartActionType.callLog;
            }else{
                LenovoReaperApi.trackUserAction("dial_pad", "dial_start_action_setting");
                dialStartActionType = DialStartActionType.dialPad;
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            android.content.SharedPreferences.Editor editor = settings.edit();
            editor.putInt(PREF_KEY_DIAL_START_ACTION, dialStartActionType);
            editor.commit();

            dialog.dismiss();
        }
    };

    /**
     * Start about activity;
     */
    private void startLenovoAboutActivity(){
        LenovoAboutHandler.startAboutHander(mContext);
    }    
    
    /**
     * The indicator is refreshed before the update flag and tips version are read, so the extras
     * "isTipsUpdate" and "currentVersion" reflect the current state. If the entry was removed,
     * nothing is started.
     */
    private void startUseTipsActivity(){
    	if(mUseTipsPreference != null){
    		mUseTipsPreference.updateIndicate();
    		boolean isUpdate = mUseTipsPreference.isUseTipsUpdate();
    		int currentVersion = mUseTipsPreference.getCurrentTipsVersion();
    		Intent intent = new Intent(mContext, UseTipsActivity.class);
    		intent.putExtra("isTipsUpdate", isUpdate);
    		intent.putExtra("currentVersion", currentVersion);
    		
    		mContext.startActivity(intent);
    	}
    	
    }

    /**
     * Called only from the catch block in onPreferenceTreeClick.
     */
    private void showUnsupportToast() {
        Toast.makeText(mContext, R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The use tips status is refreshed on every resume, so returning from UseTipsActivity
        // updates the entry.
        if(mUseTipsPreference != null){
        	mUseTipsPreference.updateUseTipsStatus();
        }
    }
}
