/*
 * Shows one of three feature settings pages built from a single preference XML, picked by an
 * integer type: text photo, dial sound, or mercury keyboard. onCreate inflates every preference,
 * removes those that belong to the other two features, then loads each remaining control's state
 * and attaches listeners that write changes back. State comes from FeatureSwitchSettingActivity,
 * or from the system dtmf_tone setting for the dial-sound switch. The two list entries are handled
 * in onPreferenceTreeClick, which opens a single-choice dialog. That dialog relies on the label
 * arrays and summary preferences that onCreate stored in fields, so it only works after onCreate
 * has run for the matching type.
 */
package com.lenovo.ideafriend.base.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.widget.SeekBar;

import com.lenovo.ideafriend.R;

public class FeatureSettingPreferenceFragment extends PreferenceFragment {
	private Context mContext;
	/**
	 * Compared against the FeatureSettingPreferenceActivity.FeatureSettingType constants; a value
	 * matching none of them leaves all preferences on screen with no state loaded and no listeners
	 * attached.
	 */
	private int featureType;
	private Preference mTextPhotoDisplayStyle;
	private Preference mDialSoundEffect;
	
	/**
	 * Only the array for the current type is loaded in onCreate; the other stays null. Stored
	 * style and effect indexes are used directly as positions in these arrays.
	 */
	private CharSequence[] mTextPhotostyles;
	private CharSequence[] mDialSoundEffects;

	/**
	 * findPreference looks up these keys; onPreferenceTreeClick matches clicks against them with
	 * equalsIgnoreCase.
	 */
	private String TEXT_PHOTO_KEY = "pref_text_photo";
	private String TEXT_PHOTO_DISPLAY_KEY = "pref_text_photo_display";
	private String TEXT_PHOTO_ALL_KEY = "pref_text_photo_all";
	
	private String DIAL_SOUND_KEY = "pref_dial_sound";
	private String DIAL_SOUND_EFFECT_KEY = "pref_dial_sound_effect";
	
	private String MERCURY_KEYBOARD_KEY = "pref_mercury_keyboard";
	private String MERCURY_KEYBOARD_SENSOR_KEY = "pref_mercury_keyboard_sensor";

	public FeatureSettingPreferenceFragment() {
	}

	/**
	 * The type is also kept in the arguments, so a fragment the framework recreates through the
	 * no-argument constructor gets it back.
	 */
	public FeatureSettingPreferenceFragment(int type) {
		this.featureType = type;
		Bundle args = new Bundle();
		args.putInt("feature_type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The arguments win over the field set by the constructor, because after the framework
		// recreates the fragment only the arguments still hold the type.
		if (getArguments() != null) {
			featureType = getArguments().getInt("feature_type");
		}
		// getActivity() is null while the fragment is detached; in that case nothing is inflated
		// or wired.
		if (mContext != null) {
			addPreferencesFromResource(R.xml.feature_setting_preference);
			if (featureType == FeatureSettingPreferenceActivity.FeatureSettingType.textPhoto) {
				// The catch only logs, so if one removal throws, the removals after it in this
				// block are skipped and those preferences stay visible.
				try {
					getPreferenceScreen().removePreference(findPreference(DIAL_SOUND_KEY));
					getPreferenceScreen().removePreference(findPreference(DIAL_SOUND_EFFECT_KEY));
					getPreferenceScreen().removePreference(findPreference(MERCURY_KEYBOARD_KEY));
					getPreferenceScreen().removePreference(findPreference(MERCURY_KEYBOARD_SENSOR_KEY));
				} catch (Exception e) {
					Log.d("FeatureSettingPreferenceFragment", "e.getMessage()=" + e.getMessage());
				}
				SwitchPreference textPhotoPref = (SwitchPreference) findPreference(TEXT_PHOTO_KEY);
				if (textPhotoPref != null) {
					textPhotoPref.setChecked(FeatureSwitchSettingActivity.isTextPhotoOn(mContext));
					// Returning true lets the switch keep its new checked state once the value has
					// been stored.
					textPhotoPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							FeatureSwitchSettingActivity.setTextPhotoOn(mContext, (Boolean) newValue);
							return true;
						}
					});
				}
				SwitchPreference textPhotoAllPref = (SwitchPreference) findPreference(TEXT_PHOTO_ALL_KEY);
				if (textPhotoAllPref != null) {
					textPhotoAllPref.setChecked(FeatureSwitchSettingActivity.isTextPhotoForAllOn(mContext));
					textPhotoAllPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							FeatureSwitchSettingActivity.setTextPhotoForAllOnValue(mContext, (Boolean) newValue);
							return true;
						}
					});
				}
				mTextPhotostyles = getResources().getTextArray(R.array.photo_display_settings_styles);
				mTextPhotoDisplayStyle = findPreference(TEXT_PHOTO_DISPLAY_KEY);
				if (mTextPhotoDisplayStyle != null) {
					// The summary shows the label at the stored index, for example index 1 shows
					// the second entry of photo_display_settings_styles.
					mTextPhotoDisplayStyle.setSummary(mTextPhotostyles[FeatureSwitchSettingActivity.getTextPhotoDisplayStyleIndex(mContext)]);
				}
			} else if (featureType == FeatureSettingPreferenceActivity.FeatureSettingType.dialSound) {
				try {
					getPreferenceScreen().removePreference(findPreference(TEXT_PHOTO_KEY));
					getPreferenceScreen().removePreference(findPreference(TEXT_PHOTO_DISPLAY_KEY));
					getPreferenceScreen().removePreference(findPreference(TEXT_PHOTO_ALL_KEY));
					getPreferenceScreen().removePreference(findPreference(MERCURY_KEYBOARD_KEY));
					getPreferenceScreen().removePreference(findPreference(MERCURY_KEYBOARD_SENSOR_KEY));
				} catch (Exception e) {
					Log.d("FeatureSettingPreferenceFragment", "e.getMessage()=" + e.getMessage());
				}
				
				mDialSoundEffects = getResources().getTextArray(R.array.sound_effect_list);
				
				SwitchPreference dialSoundPref = (SwitchPreference) findPreference(DIAL_SOUND_KEY);
				if (dialSoundPref != null) {
					// Reads the shared system setting rather than an app preference, so the switch
					// reflects changes made elsewhere.
					dialSoundPref.setChecked(isDTMFOn());
					dialSoundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							setDTMFStatus((Boolean) newValue);
							return true;
						}
					});
				}
				
				mDialSoundEffect = findPreference(DIAL_SOUND_EFFECT_KEY);
				if (mDialSoundEffect != null) {
					mDialSoundEffect.setSummary(mDialSoundEffects[FeatureSwitchSettingActivity.getDtmfSoundEffectIndex(mContext)]);
				}
			} else if (featureType == FeatureSettingPreferenceActivity.FeatureSettingType.mercuryKeyboard) {
				try {
					getPreferenceScreen().removePreference(findPreference(TEXT_PHOTO_KEY));
					getPreferenceScreen().removePreference(findPreference(TEXT_PHOTO_DISPLAY_KEY));
					getPreferenceScreen().removePreference(findPreference(TEXT_PHOTO_ALL_KEY));
					getPreferenceScreen().removePreference(findPreference(DIAL_SOUND_KEY));
					getPreferenceScreen().removePreference(findPreference(DIAL_SOUND_EFFECT_KEY));
				} catch (Exception e) {
					Log.d("FeatureSettingPreferenceFragment", "e.getMessage()=" + e.getMessage());
				}
				
				SwitchPreference mercuryKeyBoardPref = (SwitchPreference) findPreference(MERCURY_KEYBOARD_KEY);
				if (mercuryKeyBoardPref != null) {
					mercuryKeyBoardPref.setChecked(FeatureSwitchSettingActivity.isMercuryKeyboardOn(mContext));
					mercuryKeyBoardPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							FeatureSwitchSettingActivity.setMercuryKeyboardOn(mContext, (Boolean) newValue);
							return true;
						}
					});
				}
				
				final MySeekBarPreference mercuryKeyBoardSensor = (MySeekBarPreference) findPreference(MERCURY_KEYBOARD_SENSOR_KEY);
				if (mercuryKeyBoardSensor != null) {
					// Progress runs from 0 to 10, and the summary shows it as a bare number such
					// as "7".
					mercuryKeyBoardSensor.setMax(10);
					mercuryKeyBoardSensor.setProgress(FeatureSwitchSettingActivity.getMercuryKeyboardSensitivity(mContext));
					mercuryKeyBoardSensor.setSummary("" + mercuryKeyBoardSensor.getProgress());
					mercuryKeyBoardSensor.setDialogMessage(getResources().getString(R.string.sensor_keyboard_decription));
					mercuryKeyBoardSensor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							
						}
						
						// The preference's progress serves as a working copy while the dialog is
						// open: it follows the slider here, doSave persists it, and doCancel
						// restores the stored sensitivity.
						@Override
						public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
							mercuryKeyBoardSensor.setProgress(progress);
							mercuryKeyBoardSensor.setValueText(progress);
						}
					});
					mercuryKeyBoardSensor.setPositiveLister(new MySeekBarPreference.PositiveLister() {
						
						@Override
						public void doSave() {
							// Updating the summary only on save keeps the displayed number equal
							// to the persisted value.
							FeatureSwitchSettingActivity.setMercuryKeyboardSensitivity(mContext, mercuryKeyBoardSensor.getProgress());
							mercuryKeyBoardSensor.setSummary("" + mercuryKeyBoardSensor.getProgress());
						}

						@Override
						public void doCancel() {
							mercuryKeyBoardSensor.setProgress(FeatureSwitchSettingActivity.getMercuryKeyboardSensitivity(mContext));
						}
					});
				}
			}
		}
	}
	
	/**
	 * A missing dtmf_tone entry defaults to 1, so an unset device reads as on.
	 */
	private boolean isDTMFOn() {
		return android.provider.Settings.System.getInt(mContext.getContentResolver(), "dtmf_tone", 1) == 1;
	}
	
	/**
	 * Writes 1 for on and 0 for off. The caller in the switch listener ignores the returned
	 * success flag, so the switch shows the new state even if the write failed.
	 */
	private boolean setDTMFStatus(boolean status) {
		return Settings.System.putInt(mContext.getContentResolver(), "dtmf_tone", status ? 1 : 0);
	}

	/**
	 * A preference without a key makes equalsIgnoreCase throw a NullPointerException, which the
	 * catch below logs; the super call still runs.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		final String keyStr = preference.getKey();
		try {		
			if (keyStr.equalsIgnoreCase(TEXT_PHOTO_DISPLAY_KEY)) {
				// The style dialog opens only while text photo is on; otherwise the click has no
				// effect here.
				if (FeatureSwitchSettingActivity.isTextPhotoOn(mContext)) {
					new AlertDialog.Builder(mContext).setTitle(R.string.text_photo_title_for_display_settings)
					.setSingleChoiceItems(mTextPhotostyles, FeatureSwitchSettingActivity.getTextPhotoDisplayStyleIndex(mContext), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The choice is stored as soon as it is tapped and the dialog closes,
							// so there is no separate confirm step.
							FeatureSwitchSettingActivity.setTextPhotoDisplaySettingsStyleIndex(mContext, which);
							if (mTextPhotoDisplayStyle != null) {
								mTextPhotoDisplayStyle.setSummary(mTextPhotostyles[which]);
							}
							dialog.dismiss();
						}
					}).create().show();
				}
			} else if (keyStr.equalsIgnoreCase(DIAL_SOUND_EFFECT_KEY)) {
				// Like the style dialog, the sound-effect list opens only while the dial tone
				// setting is on.
				if (isDTMFOn()) {
					new AlertDialog.Builder(mContext).setTitle(R.string.sound_effect)
						.setSingleChoiceItems(mDialSoundEffects, FeatureSwitchSettingActivity.getDtmfSoundEffectIndex(mContext), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FeatureSwitchSettingActivity.setDtmfSoundEffectIndex(mContext, which);
								if (mDialSoundEffect != null) {
									mDialSoundEffect.setSummary(mDialSoundEffects[which]);
								}
								dialog.dismiss();
							}
						}).create().show();
				}
			}
		} catch (Exception e) {
			Log.d("FeatureSettingPreferenceFragment", "e.getMessage()=" + e.getMessage());
		}
		// Whether or not a dialog was shown, the result comes from the superclass handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
