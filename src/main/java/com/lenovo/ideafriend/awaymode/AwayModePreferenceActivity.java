/*
 * Builds the away-mode settings screen from an XML preference resource and keeps its summaries and
 * its SMS/voice auto-reply options in step with the stored settings. onCreate loads the
 * preferences, wires change listeners, corrects the auto-reply choice, then fills in summaries.
 * Clicks on the voice file, SMS content and contact type rows launch selector activities for
 * result. onActivityResult reads the chosen values back from the shared AwayModeSettings instance
 * rather than from the returned Intent. The two auto-reply options act as a radio group through
 * mAutoReplyRadioGroup, and each option's detail row is shown only while that option is checked.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperPreferenceActivity;

import java.util.ArrayList;

public class AwayModePreferenceActivity extends LenovoReaperPreferenceActivity 
	implements Preference.OnPreferenceChangeListener{
	
	private static final String TAG = "AwayModePreferenceActivity";

	private ListPreference mAwayModeReminding;

	private RadioPreference mAwayModeSmsReplyControl;
    private Preference mAwayModeSmsReplyContent;
    private RadioPreference mAwayModeVoiceMailControl;
	private Preference mAwayModeVoiceMailReminding;
    private Preference mSelectEffectiveContacts;
    /**
     * Members of the exclusive auto-reply group. The SMS option is always added; the voice option
     * is added only when voice reply is supported, so updateRadioGroupStatus never toggles a row
     * that was removed from the screen.
     */
    private ArrayList<RadioPreference> mAutoReplyRadioGroup = new ArrayList<RadioPreference>();
	
    /**
     * Shared settings object. onActivityResult and updateListSummary take every displayed
     * selection from it, not from preference values or result Intents.
     */
    private AwayModeSettings mAwayModeSettings = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.awaymode_preference);

		// This has to be set before initAwayModePreference runs, because that method asks it
		// whether voice reply is supported.
		mAwayModeSettings = AwayModeSettings.getInstance(getApplicationContext());
		
		// The order matters. Preferences must be looked up before initAutoReplyControlUI reads
		// their checked state, and updateListSummary runs last because it needs every preference
		// field to be set.
		initAwayModePreference();
        initAutoReplyControlUI();
		updateListSummary();
	}

	private void initAwayModePreference() {
		mAwayModeReminding = (ListPreference) findPreference("pref_away_mode_reminding");
        mAwayModeReminding.setOnPreferenceChangeListener(this);

		PreferenceGroup autoReplyPreferenceGroup = (PreferenceGroup)
                findPreference("pref_key_away_auto_reply");
		
		mAwayModeSmsReplyControl = (RadioPreference) findPreference("pref_key_away_sms_reply");
        mAwayModeSmsReplyContent = findPreference("pref_key_away_sms_reply_content");
        mAwayModeSmsReplyControl.setOnPreferenceChangeListener(this);
        mAwayModeSmsReplyContent.setOnPreferenceChangeListener(this);
        mAutoReplyRadioGroup.add(mAwayModeSmsReplyControl);

		mAwayModeVoiceMailControl = (RadioPreference) findPreference("pref_key_away_voice_mail");
        mAwayModeVoiceMailReminding = findPreference("pref_key_away_voice_mail_reminding");
        // When voice reply is unsupported, both voice rows are removed from the auto-reply group
        // and left out of the radio group, but the fields still reference them.
        if(mAwayModeSettings.isSupportVoiceReply(this)){
            mAwayModeVoiceMailControl.setOnPreferenceChangeListener(this);
            mAwayModeVoiceMailReminding.setOnPreferenceChangeListener(this);
            mAutoReplyRadioGroup.add(mAwayModeVoiceMailControl);
        } else{
            autoReplyPreferenceGroup.removePreference(mAwayModeVoiceMailControl);
            autoReplyPreferenceGroup.removePreference(mAwayModeVoiceMailReminding);
        }
        
        mSelectEffectiveContacts = findPreference("pref_key_away_select_contact");
        mSelectEffectiveContacts.setOnPreferenceChangeListener(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The voice selector's outcome is judged by the stored path, not by resultCode. A
        // non-empty path switches the group to voice and shows the file name. An empty path falls
        // back to SMS, clears the summary and shows a toast.
        if(requestCode == AwayModeGlobalVariable.REQUEST_AWAY_MODE_VOICE_SELECTOR_ID){
            String selVoicePath = mAwayModeSettings.getVoiceRemindingFilePath();
            if((selVoicePath != null) && !selVoicePath.isEmpty()){
                mAwayModeVoiceMailControl.setChecked(true);
                mAwayModeSmsReplyControl.setChecked(false);
                // Routing through onPreferenceChange applies the same radio-group update and
                // detail-row visibility that a user change would.
                onPreferenceChange(mAwayModeVoiceMailControl, true);

                String fileName = AwayModeUtils.getFileNameWithExt(selVoicePath);
                mAwayModeVoiceMailReminding.setSummary(fileName);
            } else{
                mAwayModeVoiceMailReminding.setSummary("");
                mAwayModeVoiceMailControl.setChecked(false);
                mAwayModeSmsReplyControl.setChecked(true);
                onPreferenceChange(mAwayModeSmsReplyControl, true);
                Toast.makeText(this, R.string.no_voice_reminding_file_selected_notice, Toast.LENGTH_LONG).show();	
            }
        } else if(requestCode == AwayModeGlobalVariable.REQUEST_AWAY_MODE_SMS_SELECTOR_ID){
            // The summary is refreshed whatever resultCode is, so a cancelled selection simply
            // shows the unchanged stored content.
            String selSmsContent = mAwayModeSettings.getSmsReplyContentNoSuffix();
            mAwayModeSmsReplyContent.setSummary(selSmsContent);
        } else if(requestCode == AwayModeGlobalVariable.REQUEST_AWAY_MODE_CONTACT_TYPE_SELECTOR_ID){
            String contactType = mAwayModeSettings.getEffectiveContactTypeName();
            mSelectEffectiveContacts.setSummary(contactType);
        }
    }

    private void startVoiceRemindingSelectorActivity(){
        Intent intent = new Intent();
        intent.setClass(AwayModePreferenceActivity.this, VoiceRemindingSelectorActivity.class);
        startActivityForResult(intent, AwayModeGlobalVariable.REQUEST_AWAY_MODE_VOICE_SELECTOR_ID);
    }

    private void startSmsSelectorActivity(){
        Intent intent = new Intent();
        intent.setClass(AwayModePreferenceActivity.this, SmsSelectorActivity.class);
        startActivityForResult(intent, AwayModeGlobalVariable.REQUEST_AWAY_MODE_SMS_SELECTOR_ID);
    }

    private void startContactTypeSelectorActivity(){
        Intent intent = new Intent();
        intent.setClass(AwayModePreferenceActivity.this, ContactTypeSelectorActivity.class);
        startActivityForResult(intent,
                AwayModeGlobalVariable.REQUEST_AWAY_MODE_CONTACT_TYPE_SELECTOR_ID);
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        
        // Checks the clicked preference by reference against the cached fields. The super call at
        // the end still runs for every click.
        if(preference == mAwayModeVoiceMailReminding){
            startVoiceRemindingSelectorActivity();
        } else if(preference == mAwayModeVoiceMailControl){
            // Clicking the voice option with no stored file keeps SMS checked and opens the
            // selector instead. The switch to voice happens only in onActivityResult, once a
            // non-empty path has been stored.
            String selVoicePath = mAwayModeSettings.getVoiceRemindingFilePath();
            if(selVoicePath == null || selVoicePath.isEmpty()){
                mAwayModeSmsReplyControl.setChecked(true);
                mAwayModeVoiceMailControl.setChecked(false);
                startVoiceRemindingSelectorActivity();
            }
        } else if(preference == mAwayModeSmsReplyContent){
            startSmsSelectorActivity();
        } else if(preference == mSelectEffectiveContacts){
            startContactTypeSelectorActivity();
        }
        
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference == mAwayModeReminding) {
			// Turns the stored list value into its label. Example: if newValue equals the second
			// entry of the value array, the summary becomes the second entry of the name array.
			String remindingType = (String) getVisualTextName((String) newValue,
					R.array.pref_away_mode_remminding_type,
					R.array.pref_away_mode_remminding_type_value);
			mAwayModeReminding.setSummary(remindingType);
		} else if(preference == mAwayModeSmsReplyControl || 
                preference == mAwayModeVoiceMailControl){
                // Only these two radio options change the group. Changes to the content, reminding
                // and contact rows fall through and are accepted unchanged.
                updateRadioGroupStatus(mAutoReplyRadioGroup, (RadioPreference)preference);
                updateAutoReplyControlUI();
		}

		// Returning true accepts every change, so the new value is kept as usual.
		return true;
	}
	
    /**
     * Falls back to SMS when neither option is checked, or when no file name can be derived from
     * the stored voice path. Voice therefore never starts out selected without a file. When both
     * are checked and a file exists, the states are left as they are.
     */
    private void initAutoReplyControlUI(){
        if(!mAwayModeSmsReplyControl.isChecked() && 
            !mAwayModeVoiceMailControl.isChecked()){
            mAwayModeSmsReplyControl.setChecked(true);
            mAwayModeVoiceMailControl.setChecked(false);
        } else{
            String voiceFileName = AwayModeUtils.getFileNameWithExt(mAwayModeSettings.getVoiceRemindingFilePath());
            if((voiceFileName == null) || voiceFileName.isEmpty()){
                mAwayModeSmsReplyControl.setChecked(true);
                mAwayModeVoiceMailControl.setChecked(false);
            }
        }
        updateAutoReplyControlUI();
    }
    
    /**
     * Removes or re-adds each detail row in the auto-reply group according to its option's checked
     * state. The group is looked up by key on every call instead of being cached.
     */
    private void updateAutoReplyControlUI(){
        if(!mAwayModeSmsReplyControl.isChecked()){
            ((PreferenceGroup)findPreference("pref_key_away_auto_reply")).
                                removePreference(mAwayModeSmsReplyContent);
        } else{
                ((PreferenceGroup)findPreference("pref_key_away_auto_reply")).
                                addPreference(mAwayModeSmsReplyContent);
        }

        if(!mAwayModeVoiceMailControl.isChecked()){
            ((PreferenceGroup)findPreference("pref_key_away_auto_reply")).
                                removePreference(mAwayModeVoiceMailReminding);
        } else{
            ((PreferenceGroup)findPreference("pref_key_away_auto_reply")).
                                addPreference(mAwayModeVoiceMailReminding);
        }
    }

    /**
     * Checks only checkedPreference and unchecks every other member, comparing by reference. A
     * null or empty list is a no-op.
     */
    private void updateRadioGroupStatus(ArrayList<RadioPreference> listPreferences, RadioPreference checkedPreference){
        if((listPreferences == null) || (listPreferences.size() == 0)){
            return;
        }

        for(RadioPreference radioPreference : listPreferences){
            if(checkedPreference == radioPreference){
				radioPreference.setChecked(true);
            } else{
                radioPreference.setChecked(false);
            }
        }
    }
    
	private void updateListSummary() {
		// "0" is the fallback used when no reminding type has ever been stored.
		String remindingTypeValue = PreferenceManager
				.getDefaultSharedPreferences(this).getString(
						"pref_away_mode_reminding", "0");
		String remindingType = (String) getVisualTextName(remindingTypeValue,
				R.array.pref_away_mode_remminding_type,
				R.array.pref_away_mode_remminding_type_value);
		mAwayModeReminding.setSummary(remindingType);

        String smsContent = mAwayModeSettings.getSmsReplyContentNoSuffix();
        mAwayModeSmsReplyContent.setSummary(smsContent);
		
		String voiceFileName = AwayModeUtils.getFileNameWithExt(mAwayModeSettings.getVoiceRemindingFilePath());
		mAwayModeVoiceMailReminding.setSummary(voiceFileName);
		
		String contactType = mAwayModeSettings.getEffectiveContactTypeName();
        mSelectEffectiveContacts.setSummary(contactType);
	}

	/**
	 * Maps a stored value to its display label by position in the parallel value and name arrays.
	 * Returns an empty string when the arrays differ in length or no value matches. Example: value
	 * arrays {"0","1"} with names {A,B} map "1" to B.
	 */
	private CharSequence getVisualTextName(String enumName, int choiceNameResId,
			int choiceValueResId) {
		CharSequence[] visualNames = getResources().getTextArray(choiceNameResId);
		CharSequence[] enumNames = getResources().getTextArray(choiceValueResId);
		if (visualNames.length == enumNames.length) {
			for (int i = 0; i < enumNames.length; i++) {
				if (enumNames[i].equals(enumName)) {
					return visualNames[i];
				}
			}
		}
		return "";
	}
}
