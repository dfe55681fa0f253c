/*
 * Robolectric tests that open the feature setting preference screen with a feature type extra and
 * check that its preference fragment holds only that type's entries. One test picks a text photo
 * style through the list dialog and reads the choice back as a stored index and as the preference
 * summary. The other rebuilds the activity and checks that the dial sound entries are still the
 * ones shown.
 */
package com.lenovo.ideafriend.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FeatureSettingPreferenceActivityTest {

	@Test
	public void textPhotoScreenKeepsItsEntriesAndSavesTheChosenStyle() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureSettingPreferenceActivity.class)
				.putExtra(FeatureSettingPreferenceActivity.EXTRA_FEATURE_TYPE,
						FeatureSettingPreferenceActivity.FeatureSettingType.textPhoto);
		FeatureSettingPreferenceActivity activity = Robolectric
				.buildActivity(FeatureSettingPreferenceActivity.class, intent).setup().get();
		// Runs queued main-looper work, so the fragment and its preferences exist before they are
		// looked up.
		ShadowLooper.idleMainLooper();
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
				.findFragmentById(android.R.id.content);
		// The text photo screen must not carry the keyboard preference, so entries of other types
		// are kept out.
		assertNull(fragment.findPreference("pref_mercury_keyboard"));

		Preference style = fragment.findPreference("pref_text_photo_display");
		// Clicking the style preference opens a list dialog, which getLatestDialog then returns.
		fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), style);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Picks position 1; both the stored index and the summary must then match entry 1 of the
		// styles array.
		dialog.getListView().performItemClick(null, 1, 1);

		assertEquals(1, FeatureSwitchSettingActivity.getTextPhotoDisplayStyleIndex(activity));
		assertEquals(activity.getResources().getTextArray(
				com.lenovo.ideafriend.R.array.photo_display_settings_styles)[1], style.getSummary());
	}

	@Test
	public void dialSoundScreenSurvivesRecreationWithItsOwnEntries() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureSettingPreferenceActivity.class)
				.putExtra(FeatureSettingPreferenceActivity.EXTRA_FEATURE_TYPE,
						FeatureSettingPreferenceActivity.FeatureSettingType.dialSound);
		FeatureSettingPreferenceActivity activity = Robolectric
				.buildActivity(FeatureSettingPreferenceActivity.class, intent).setup().recreate().get();
		ShadowLooper.idleMainLooper();
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
				.findFragmentById(android.R.id.content);
		assertNotNull(fragment.findPreference("pref_dial_sound"));
		// The rebuilt dial sound screen must not have picked up text photo entries.
		assertNull(fragment.findPreference("pref_text_photo"));
	}
}
