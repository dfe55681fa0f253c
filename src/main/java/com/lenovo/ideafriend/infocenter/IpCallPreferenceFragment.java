/*
 * Builds the IP dialing settings screen: a switch stored as ip_setting_on, three editable prefix
 * rows (CM, CU, CT) and one editable local-number row per SIM slot, all kept in the
 * "ip_dial_settings" SharedPreferences file. onCreate loads the stored values and stages defaults.
 * It checks each slot's stored number against the mICCId of the card now inserted and removes the
 * rows that do not apply. A row click goes through onPreferenceTreeClick to showDialog, which sets
 * shared fields that the dialog's text watcher and OK handler read later, so those fields always
 * describe the most recently opened dialog. The switch is only persisted as on while at least one
 * local SIM number is known, and every write goes through the single mEditor followed by commit.
 */
package com.lenovo.ideafriend.infocenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.List;

public class IpCallPreferenceFragment extends PreferenceFragment {

    private Context mContext;
    private SwitchPreference mSwithDespPref;
    
    /**
     * Receives each value the switch's change listener is given; being static, it is shared by
     * every instance of this fragment.
     */
    private static boolean mSwithDespPrefOn = false;
    private final String KEY_PREF_INFO_SWITH_DESP = "pref_info_swith_desp";
    private static final String PREF_KEY_INFO_SWITH_DESP = "pref_key_info_swith_desp";
    private final String KEY_PREF_INFO_CM = "pref_info_cm";
    private final String KEY_PREF_INFO_CU = "pref_info_cu";
    private final String KEY_PREF_INFO_CT = "pref_info_ct";
    private PreferenceCategory localSimPref;
    private final String KEY_PREF_INFO_LOCAL_SIM = "pref_info_local_sim";
    private Preference localSimNonePref;
    private final String KEY_PREF_INFO_LOCAL_SIM_NONE = "pref_info_local_sim_none";
    private Preference localSim1Pref;
    private final String KEY_PREF_INFO_LOCAL_SIM1 = "pref_info_local_sim1";
    private Preference localSim2Pref;
    private final String KEY_PREF_INFO_LOCAL_SIM2 = "pref_info_local_sim2";
    private Preference infoCmPref;
    private Preference infoCuPref;
    private Preference infoCtPref;
    private TextView mInput_desp_tv;
    private TextView mInput_Count_tv;
    private TextView mSim1Tv;
    private TextView mSim1NameTv;
    private TextView mSim2Tv;
    private TextView mSim2NameTv;
    private int mHint_edit_desp;
    private int mHint_edit;
    private EditText mEditText;
    private String mHint_text;
    /**
     * Required lengths: entries in a prefix dialog must have 5 characters and local SIM numbers
     * 11, unless the entry is left empty.
     */
    private int IP_SETTING_COUNT_IP = 5;
    private int IP_SETTING_COUNT_SIM = 11;
    /**
     * Set by showDialog for the dialog being opened; the length filter, the character counter and
     * the OK-time length check all read it.
     */
    private int mMax_NUMBER_COUNT = IP_SETTING_COUNT_SIM;
    /**
     * Row whose summary the OK handler updates; showDialog points it at the row that was clicked.
     */
    private Preference commonPref;
    
    private SharedPreferences mSharedPreferences;
    /**
     * One editor is reused for all writes, so values staged during onCreate only reach storage at
     * the commits near its end.
     */
    private SharedPreferences.Editor mEditor;
    private String mSHARD_PREF = "ip_dial_settings";
    
    /**
     * Reads as true until onCreate has run to the end once, and stays true while no value is
     * stored; it decides whether an empty local number may be prefilled from the card.
     */
    private String IP_SETTING_FIRST = "ip_setting_first";
    private String mIP_SETTING_ON = "ip_setting_on";
    private String IP_SETTING_NUM_CM = "ip_setting_num_cm";
    private String IP_SETTING_NUM_CU = "ip_setting_num_cu";
    private String IP_SETTING_NUM_CT = "ip_setting_num_ct";
    /**
     * Preference key that the next OK click writes to; the OK handler compares it against the key
     * constants to pick its branch.
     */
    private String mShard_Save_Str = IP_SETTING_NUM_CM;
    private String IP_SETTING_NUM_SIM1 = "ip_setting_num_sim1";
    private String IP_SETTING_NUM_SIM2 = "ip_setting_num_sim2";
    /**
     * These keys remember the mICCId of the card last seen in each slot, so a swapped card can be
     * told apart from the one whose number was stored.
     */
    private String IP_SETTING_ICCID_SIM1 = "ip_setting_num_iccid_sim1";
    private String IP_SETTING_ICCID_SIM2 = "ip_setting_num_iccid_sim2";

    /**
     * In-memory copies of the local numbers; the switch listener and the OK handler test them to
     * decide whether IP dialing may stay on.
     */
    private String sim1_num = null;
    private String sim2_num = null;
    private boolean bFirst;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        
        // Without an attached activity there is no context for preferences or dialogs, so setup
        // stops before any field is initialised.
        if(mContext == null){
            return;
        }
        
        mSharedPreferences = mContext.getSharedPreferences(
                mSHARD_PREF, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // Defaults to true when the key has never been written, i.e. on the first opening of this
        // screen.
        bFirst = mSharedPreferences.getBoolean(IP_SETTING_FIRST, true);

        // The preference tree must exist before any findPreference call below.
        addPreferencesFromResource(R.xml.phone_ipcall_setting_preference);

        // Saved switch state, read now but overridden near the end when no local number is known.
        boolean isOn = mSharedPreferences.getBoolean(mIP_SETTING_ON, false);
        mSwithDespPref = (SwitchPreference) findPreference(KEY_PREF_INFO_SWITH_DESP);

        sim1_num = mSharedPreferences.getString(IP_SETTING_NUM_SIM1, null);
        String iccid_sim1 = mSharedPreferences.getString(IP_SETTING_ICCID_SIM1, null);
        sim2_num = mSharedPreferences.getString(IP_SETTING_NUM_SIM2, null);
        String iccid_sim2 = mSharedPreferences.getString(IP_SETTING_ICCID_SIM2, null);
        
        String cm_num = mSharedPreferences.getString(IP_SETTING_NUM_CM, null);
        // Missing prefixes get a fixed default; the put is only staged and is committed together
        // with everything else at the end of onCreate.
        if(cm_num == null){
            cm_num = "17951";
            mEditor.putString(IP_SETTING_NUM_CM, cm_num);
        }
        String cu_num = mSharedPreferences.getString(IP_SETTING_NUM_CU, null);
        if(cu_num == null){
            cu_num = "17911";
            mEditor.putString(IP_SETTING_NUM_CU, cu_num);
        }
        String ct_num = mSharedPreferences.getString(IP_SETTING_NUM_CT, null);
        if(ct_num == null){
            ct_num = "17901";
            mEditor.putString(IP_SETTING_NUM_CT, ct_num);
        }
        
        localSimPref = (PreferenceCategory) findPreference(KEY_PREF_INFO_LOCAL_SIM);
        infoCmPref = (Preference) findPreference(KEY_PREF_INFO_CM);
        infoCmPref.setSummary(cm_num);
        infoCuPref = (Preference) findPreference(KEY_PREF_INFO_CU);
        infoCuPref.setSummary(cu_num);
        infoCtPref = (Preference) findPreference(KEY_PREF_INFO_CT);
        infoCtPref.setSummary(ct_num);

        localSimNonePref = (Preference) findPreference(KEY_PREF_INFO_LOCAL_SIM_NONE);
        localSim1Pref = (Preference) findPreference(KEY_PREF_INFO_LOCAL_SIM1);
        localSim2Pref = (Preference) findPreference(KEY_PREF_INFO_LOCAL_SIM2);
        
        SIMInfoWrapper simInfoWrapper = SIMInfoWrapper.getDefault();
        // The number of inserted cards picks the layout: 0 keeps only the "none" row, 1 keeps the
        // row for that card's slot, 2 keeps both SIM rows.
        List<SIMInfo> simList = simInfoWrapper.getInsertedSimInfoList();
        int count = simList.size();

        String sim_num;
        String simKey;
        String iccidKey;
        String iccid;
        if (count == 0) {
            if(localSimPref != null){
                localSimPref.removePreference(localSim1Pref);
                localSimPref.removePreference(localSim2Pref);
            }
        } else if (count == 1) {
            if(localSimPref != null){
                localSimPref.removePreference(localSimNonePref);
            }
            
            simKey = IP_SETTING_NUM_SIM1;
            iccidKey = IP_SETTING_ICCID_SIM1;
            iccid = simList.get(0).mICCId;
            if (simList.get(0).mSlot == 0) {
                sim_num = sim1_num;
                // No recorded card, or a different mICCId (compared ignoring case), means the
                // stored number belonged to another card: the new id is recorded, the number
                // cleared and bFirst forced true so the number is read again from the card.
                if(iccid_sim1 == null || !iccid_sim1.equalsIgnoreCase(iccid)){
                    mEditor.putString(iccidKey, iccid);
                    mEditor.putString(simKey, null);
                    sim_num = null;
                    bFirst = true;
                }
                
                if(localSimPref != null){
                    localSimPref.removePreference(localSim2Pref);
                }

                // Prefill happens only on a first opening or after a card change, and only when no
                // number is stored; a number the user cleared on an earlier visit therefore stays
                // empty.
                if(bFirst && (sim_num == null || sim_num.length() == 0)){
                    sim_num = simList.get(0).mNumber;
                    // keep only the trailing MIN_MATCH digits of the SIM number
                    try{
                        // If mNumber is null the call throws before assigning, so sim_num stays
                        // null; if it is shorter than MIN_MATCH the negative start index throws
                        // and the full number is kept. A 13-character number keeps the characters
                        // from index 13 − MIN_MATCH to its end.
                        sim_num = sim_num.substring(sim_num.length() - IdeafriendAdapter.MIN_MATCH, sim_num.length());
                    }
                    catch(Exception e){
                    }
                }
                
                if (sim_num != null && sim_num.length() > 0) {
                    // simKey was set to the SIM1 key above, so this updates sim1_num.
                    if(simKey.equalsIgnoreCase(IP_SETTING_NUM_SIM1)){
                        sim1_num = sim_num;
                    }
                    else{
                        sim2_num = sim_num;
                    }
                    localSim1Pref.setSummary(sim_num);
                    mEditor.putString(simKey, sim_num);
                } else {
                    // With no number the row shows the title string as a prompt, and the null
                    // value is still staged so storage matches what is shown.
                    localSim1Pref.setSummary(R.string.info_title_ip_sim);
                    mEditor.putString(simKey, sim_num);
                }
                // The row title comes from the card's display name rather than from the static
                // preference XML.
                String name1 = simList.get(0).getDisplayName(mContext);
                localSim1Pref.setTitle(name1);
            } else {
                // Same flow as for slot 0, checked against the SIM2 keys, stored mICCId and row.
                sim_num = sim2_num;
                simKey = IP_SETTING_NUM_SIM2;
                iccidKey = IP_SETTING_ICCID_SIM2;
                if(iccid_sim2 == null || !iccid_sim2.equalsIgnoreCase(iccid)){
                    mEditor.putString(iccidKey, iccid);
                    mEditor.putString(simKey, null);
                    sim_num = null;
                    bFirst = true;
                }
                
                if(localSimPref != null){
                    localSimPref.removePreference(localSim1Pref);
                }

                // As for slot 0: prefill only on first opening or card change, keeping the
                // trailing MIN_MATCH characters when the number is long enough.
                if(bFirst && (sim_num == null || sim_num.length() == 0)){
                    sim_num = simList.get(0).mNumber;
                    try{
                        sim_num = sim_num.substring(sim_num.length() - IdeafriendAdapter.MIN_MATCH, sim_num.length());
                    }
                    catch(Exception e){
                    }
                }
                
                if (sim_num != null && sim_num.length() > 0) {
                    if(simKey.equalsIgnoreCase(IP_SETTING_NUM_SIM1)){
                        sim1_num = sim_num;
                    }
                    else{
                        sim2_num = sim_num;
                    }
                    localSim2Pref.setSummary(sim_num);
                    mEditor.putString(simKey, sim_num);
                } else {
                    localSim2Pref.setSummary(R.string.info_title_ip_sim);
                    mEditor.putString(simKey, sim_num);
                }
                String name1 = simList.get(0).getDisplayName(mContext);
                localSim2Pref.setTitle(name1);
            }
        } else if (count == 2) {
            if(localSimPref != null){
                localSimPref.removePreference(localSimNonePref);
            }

            String iccid1 = simList.get(0).mICCId;
            String iccid2 = simList.get(1).mICCId;
            // Separate flags per card, so replacing one card re-reads only that card's number and
            // leaves the other slot's stored number alone.
            boolean bFirstSim1 = bFirst;
            boolean bFirstSim2 = bFirst;
            if(iccid_sim1 == null || !iccid_sim1.equalsIgnoreCase(iccid1)){
                mEditor.putString(IP_SETTING_ICCID_SIM1, iccid1);
                mEditor.putString(IP_SETTING_NUM_SIM1, null);
                sim1_num = null;
                bFirstSim1 = true;
            }
            if(iccid_sim2 == null || !iccid_sim2.equalsIgnoreCase(iccid2)){
                mEditor.putString(IP_SETTING_ICCID_SIM2, iccid2);
                mEditor.putString(IP_SETTING_NUM_SIM2, null);
                sim2_num = null;
                bFirstSim2 = true;
            }

            // Prefill for the first card follows the same rule: only when its flag is set and no
            // number is stored, truncated to the last MIN_MATCH characters when possible.
            if(bFirstSim1 && (sim1_num == null || sim1_num.length() == 0)){
                sim1_num = simList.get(0).mNumber;
                try{
                    sim1_num = sim1_num.substring(sim1_num.length() - IdeafriendAdapter.MIN_MATCH, sim1_num.length());
                }
                catch(Exception e){
                }
            }
            if (sim1_num != null && sim1_num.length() > 0) {
                localSim1Pref.setSummary(sim1_num);
                mEditor.putString(IP_SETTING_NUM_SIM1, sim1_num);
            } else {
                localSim1Pref.setSummary(R.string.info_title_ip_sim);
                mEditor.putString(IP_SETTING_NUM_SIM1, sim1_num);
            }
            String name1 = simList.get(0).getDisplayName(mContext);
            localSim1Pref.setTitle(name1);

            // Same prefill rule for the second card, using its own flag and list index 1.
            if(bFirstSim2 && (sim2_num == null || sim2_num.length() == 0)){
                sim2_num = simList.get(1).mNumber;
                try{
                    sim2_num = sim2_num.substring(sim2_num.length() - IdeafriendAdapter.MIN_MATCH, sim2_num.length());
                }
                catch(Exception e){
                }
            }
            if (sim2_num != null && sim2_num.length() > 0) {
                localSim2Pref.setSummary(sim2_num);
                mEditor.putString(IP_SETTING_NUM_SIM2, sim2_num);
            } else {
                localSim2Pref.setSummary(R.string.info_title_ip_sim);
                mEditor.putString(IP_SETTING_NUM_SIM2, sim2_num);
            }
            String name2 = simList.get(1).getDisplayName(mContext);
            localSim2Pref.setTitle(name2);
        }

        // The change listener is attached only afterwards, so restoring the saved state here does
        // not run it.
        mSwithDespPref.setChecked(isOn);
        mSwithDespPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A SwitchPreference passes its new state as a Boolean.
                mSwithDespPrefOn = (Boolean) newValue;
                if(mSwithDespPrefOn){
                    // Turning on with no local number in either slot shows the alert instead of
                    // saving; returning true still lets the switch flip on until the alert's
                    // handlers set it back off.
                    if((sim1_num == null || sim1_num.length() == 0) && (sim2_num == null || sim2_num.length() == 0)){
                        notifyAlertNotSetLocalSim();
                    }
                    else{
                        mEditor.putBoolean(mIP_SETTING_ON, mSwithDespPrefOn);
                        mEditor.commit();
                    }
                }
                else{
                    // Turning off is saved at once, whatever numbers are known.
                    mEditor.putBoolean(mIP_SETTING_ON, mSwithDespPrefOn);
                    mEditor.commit();
                }
                return true;
            }
        });
        
        // After reconciliation, having no local number in either slot forces the switch off both
        // on screen and in storage, overriding the saved isOn.
        if((sim1_num == null || sim1_num.length() == 0) && (sim2_num == null || sim2_num.length() == 0)){
            mSwithDespPref.setChecked(false);
            mEditor.putBoolean(mIP_SETTING_ON, false);
            mEditor.commit();
        }
        
        // Ends the first-run state; this commit also writes every value staged above, such as
        // defaults, recorded mICCIds and cleared numbers.
        mEditor.putBoolean(IP_SETTING_FIRST, false);
        mEditor.commit();
    }

    /**
     * Explains that a local number is required and sets the switch back off.
     */
    private void notifyAlertNotSetLocalSim(){
        AlertDialog alert = new AlertDialog.Builder(mContext)
                .setTitle(R.string.info_local_sim)
                .setMessage(R.string.info_switch_desp)
                .setPositiveButton(
                        R.string.info_ip_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unchecks on OK; the dismiss listener below repeats this so that
                                // any other way of closing the dialog also leaves the switch off.
                                mSwithDespPref.setChecked(false);
                            }
                        }).create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mSwithDespPref.setChecked(false);
            }
        });
        alert.show();
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // A row without a key makes equalsIgnoreCase throw on null; that, or any exception from
        // showDialog, ends in the unsupported toast.
        String keyStr = preference.getKey();
        try {
            if (keyStr.equalsIgnoreCase(KEY_PREF_INFO_CM)) {
                showDialog(infoCmPref);
            } else if (keyStr.equalsIgnoreCase(KEY_PREF_INFO_CU)) {
                showDialog(infoCuPref);
            } else if (keyStr.equalsIgnoreCase(KEY_PREF_INFO_CT)) {
                showDialog(infoCtPref);
            } else if (keyStr.equalsIgnoreCase(KEY_PREF_INFO_LOCAL_SIM1)) {
                showDialog(localSim1Pref);
            } else if (keyStr.equalsIgnoreCase(KEY_PREF_INFO_LOCAL_SIM2)) {
                showDialog(localSim2Pref);
            }
        } catch (Exception e) {
            showUnsupportToast();
        }

        // The superclass call runs in every case, after any dialog has been shown.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Shows a live character count under the entry field. Example for a prefix dialog (max 5):
     * typing "1795" shows the prefix text plus 4, and "17951" shows the prefix text plus 5
     * followed by the max suffix. Clearing the field hides the counter.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            if (length > 0) {
                mInput_Count_tv.setVisibility(View.VISIBLE);
                String pref = getString(R.string.info_edit_toast_prefix);
                // The length filter stops input at mMax_NUMBER_COUNT, so equality here means the
                // field is full.
                if (length == mMax_NUMBER_COUNT) {
                    mInput_Count_tv.setText(pref + length
                            + getString(R.string.info_edit_toast_max));
                } else {
                    mInput_Count_tv.setText(pref + length);
                }
            } else if (length == 0) {
                mInput_Count_tv.setVisibility(View.GONE);
                mInput_Count_tv.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Sets the shared fields for the clicked row, then builds a fresh dialog whose OK handler
     * saves through those fields. A key matching none of the branches keeps the values left by the
     * previous call.
     */
    private void showDialog(Preference preference) {
        int titleResId = R.string.info_title_ip_prefix;
        String keyStr = preference.getKey();

        if (keyStr.equalsIgnoreCase(KEY_PREF_INFO_CM)) {
            titleResId = R.string.info_title_ip_prefix;
            mShard_Save_Str = IP_SETTING_NUM_CM;
            mMax_NUMBER_COUNT = IP_SETTING_COUNT_IP;
            commonPref = infoCmPref;

            // The hint shows the stored prefix, or the default when none is stored; the default is
            // staged here but only written by a later commit.
            mHint_text = mSharedPreferences.getString(IP_SETTING_NUM_CM, null);
            if(mHint_text == null || mHint_text.length() == 0){
                mHint_text = "17951";
                mEditor.putString(IP_SETTING_NUM_CM, mHint_text);
            }
            
            mHint_edit_desp = R.string.info_local_sim_edit_desp_ip;
        } else if (keyStr.equalsIgnoreCase(KEY_PREF_INFO_CU)) {
            titleResId = R.string.info_title_ip_prefix;
            mShard_Save_Str = IP_SETTING_NUM_CU;
            mMax_NUMBER_COUNT = IP_SETTING_COUNT_IP;
            commonPref = infoCuPref;

            mHint_text = mSharedPreferences.getString(IP_SETTING_NUM_CU, null);
            if(mHint_text == null || mHint_text.length() == 0){
                mHint_text = "17911";
                mEditor.putString(IP_SETTING_NUM_CU, mHint_text);
            }
            
            mHint_edit_desp = R.string.info_local_sim_edit_desp_ip;
        } else if (keyStr.equalsIgnoreCase(KEY_PREF_INFO_CT)) {
            titleResId = R.string.info_title_ip_prefix;
            mShard_Save_Str = IP_SETTING_NUM_CT;
            mMax_NUMBER_COUNT = IP_SETTING_COUNT_IP;
            commonPref = infoCtPref;

            mHint_text = mSharedPreferences.getString(IP_SETTING_NUM_CT, null);
            if(mHint_text == null || mHint_text.length() == 0){
                mHint_text = "17901";
                mEditor.putString(IP_SETTING_NUM_CT, mHint_text);
            }
            
            mHint_edit_desp = R.string.info_local_sim_edit_desp_ip;
        } else if (keyStr.equalsIgnoreCase(KEY_PREF_INFO_LOCAL_SIM1)) {
            titleResId = R.string.info_title_ip_sim;
            mShard_Save_Str = IP_SETTING_NUM_SIM1;
            mMax_NUMBER_COUNT = IP_SETTING_COUNT_SIM;
            commonPref = localSim1Pref;

            // With no stored local number the hint becomes a prompt string from resources instead
            // of a number.
            mHint_text = mSharedPreferences.getString(IP_SETTING_NUM_SIM1, null);
            if(mHint_text == null || mHint_text.length() == 0){
                mHint_text = mContext.getResources().getString(R.string.info_local_sim_edit_hint_sim);
            }
            
            mHint_edit_desp = R.string.info_local_sim_edit_desp_sim;
        } else if (keyStr.equalsIgnoreCase(KEY_PREF_INFO_LOCAL_SIM2)) {
            titleResId = R.string.info_title_ip_sim;
            mShard_Save_Str = IP_SETTING_NUM_SIM2;
            mMax_NUMBER_COUNT = IP_SETTING_COUNT_SIM;
            commonPref = localSim2Pref;

            mHint_text = mSharedPreferences.getString(IP_SETTING_NUM_SIM2, null);
            if(mHint_text == null || mHint_text.length() == 0){
                mHint_text = mContext.getResources().getString(R.string.info_local_sim_edit_hint_sim);
            }
            
            mHint_edit_desp = R.string.info_local_sim_edit_desp_sim;
        }

        LayoutInflater factory = LayoutInflater.from(mContext);
        // A new view and EditText are created for each dialog, so mEditText always refers to the
        // field of the dialog shown last.
        View textEntryView = factory.inflate(R.layout.infocenter_ip_dial_dialog, null);
        mEditText = (EditText) textEntryView.findViewById(R.id.info_ip_ev);
        mEditText.addTextChangedListener(mTextWatcher);
        // LengthFilter blocks input beyond the limit, so an entry can be shorter than the required
        // length but never longer.
        InputFilter[] filters_tel = { new InputFilter.LengthFilter(mMax_NUMBER_COUNT) };
        mEditText.setFilters(filters_tel);
        mEditText.setHint(mHint_text);
        mInput_Count_tv = (TextView) textEntryView.findViewById(R.id.info_ip_input_count);
        mInput_desp_tv = (TextView) textEntryView.findViewById(R.id.info_ip_input_desp);
        mInput_desp_tv.setText(mHint_edit_desp);

        new AlertDialog.Builder(mContext).setTitle(titleResId).setView(textEntryView)
                                         .setPositiveButton(R.string.info_ip_ok, new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 // Spaces are removed before checking; only an empty
                                                 // entry or one of exactly the required length is
                                                 // accepted. Example in a prefix dialog: "1234" (4,
                                                 // not 5) shows the alert toast and saves nothing,
                                                 // because the button still closes the dialog.
                                                 String num = mEditText.getText().toString().replaceAll(" ", "");
                                                 if(num == null || (num.length() != mMax_NUMBER_COUNT && num.length() != 0)){
                                                     Toast.makeText(mContext, R.string.info_edit_toast_alert, Toast.LENGTH_SHORT).show();
                                                 }
                                                 else{
                                                     // For each prefix, an empty entry puts back the
                                                     // default value instead of storing an empty string.
                                                     if(mShard_Save_Str.equalsIgnoreCase(IP_SETTING_NUM_CM)){
                                                         if(num.length() == 0){
                                                             String cm_num = "17951";
                                                             mEditor.putString(mShard_Save_Str, cm_num);
                                                             commonPref.setSummary(cm_num);
                                                         }
                                                         else{
                                                             mEditor.putString(mShard_Save_Str, num);
                                                             commonPref.setSummary(num);
                                                         }
                                                         mEditor.commit();
                                                     }
                                                     else if(mShard_Save_Str.equalsIgnoreCase(IP_SETTING_NUM_CU)){
                                                         if(num.length() == 0){
                                                             String cu_num = "17911";
                                                             mEditor.putString(mShard_Save_Str, cu_num);
                                                             commonPref.setSummary(cu_num);
                                                         }
                                                         else{
                                                             mEditor.putString(mShard_Save_Str, num);
                                                             commonPref.setSummary(num);
                                                         }
                                                         mEditor.commit();
                                                     }
                                                     else if(mShard_Save_Str.equalsIgnoreCase(IP_SETTING_NUM_CT)){
                                                         if(num.length() == 0){
                                                             String ct_num = "17901";
                                                             mEditor.putString(mShard_Save_Str, ct_num);
                                                             commonPref.setSummary(ct_num);
                                                         }
                                                         else{
                                                             mEditor.putString(mShard_Save_Str, num);
                                                             commonPref.setSummary(num);
                                                         }
                                                         mEditor.commit();
                                                     }
                                                     else if(mShard_Save_Str.equalsIgnoreCase(IP_SETTING_NUM_SIM1)){
                                                         // A local number may be cleared: the empty string is
                                                         // stored, the in-memory copy updated and the row
                                                         // goes back to showing its prompt title.
                                                         sim1_num = num;
                                                         if(num.length() == 0){
                                                             commonPref.setSummary(R.string.info_title_ip_sim);
                                                         }
                                                         else{
                                                             commonPref.setSummary(num);
                                                         }
                                                         mEditor.putString(mShard_Save_Str, num);
                                                         mEditor.commit();
                                                     }
                                                     else if(mShard_Save_Str.equalsIgnoreCase(IP_SETTING_NUM_SIM2)){
                                                         sim2_num = num;
                                                         if(num.length() == 0){
                                                             commonPref.setSummary(R.string.info_title_ip_sim);
                                                         }
                                                         else{
                                                             commonPref.setSummary(num);
                                                         }
                                                         mEditor.putString(mShard_Save_Str, num);
                                                         mEditor.commit();
                                                     }
                                                     else{
                                                         commonPref.setSummary(num);
                                                         mEditor.commit();
                                                     }

                                                     // After any accepted save, having no local number in
                                                     // either slot turns IP dialing off both on screen
                                                     // and in storage.
                                                     if((sim1_num == null || sim1_num.length() == 0) && (sim2_num == null || sim2_num.length() == 0)){
                                                         mSwithDespPref.setChecked(false);
                                                         mEditor.putBoolean(mIP_SETTING_ON, false);
                                                         mEditor.commit();
                                                     }
                                                 }
                                             }
                                         }).setNegativeButton(R.string.info_ip_cancel, null).show();
    
    }

    /**
     * Shown by onPreferenceTreeClick whenever handling a row click throws.
     */
    private void showUnsupportToast() {
        Toast.makeText(mContext, R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
    }

}
