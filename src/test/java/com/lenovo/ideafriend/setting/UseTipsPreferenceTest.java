/*
 * Checks the red-dot indicator of the use-tips preference. With a stored tips version one below
 * the current one, the preference reports an update and shows the dot. After updateIndicate the
 * dot is gone and the stored version equals the current one, so updateUseTipsStatus then reports
 * no update.
 */
package com.lenovo.ideafriend.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UseTipsPreferenceTest {

	@Test
	public void showsTheRedDotForNewTipsUntilTheyAreOpened() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences settings = context.getSharedPreferences("ideafriend_settings", 0);
		// One below the current version, so the stored value is out of date; commit writes it
		// before the preference is built.
		settings.edit().putInt("key_useTips_version", UseTipsPreference.mCurrentTipsVersion - 1).commit();

		UseTipsPreference tips = new UseTipsPreference(context);
		tips.setOnPreferenceChangeListener(null);
		assertTrue(tips.isUseTipsUpdate());
		// A fresh row is inflated into a bare parent, and the same row is checked again after
		// updateIndicate, so that call must change this view in place.
		View row = tips.getView(null, new FrameLayout(context));
		assertEquals(View.VISIBLE, row.findViewById(R.id.redpoint).getVisibility());

		tips.updateIndicate();
		assertEquals(View.GONE, row.findViewById(R.id.redpoint).getVisibility());
		// updateIndicate also stores the current version, so the next status read finds nothing
		// new.
		assertEquals(UseTipsPreference.mCurrentTipsVersion, settings.getInt("key_useTips_version", 0));
		// Re-reads the status after the stored version changed.
		tips.updateUseTipsStatus();
		assertFalse(tips.isUseTipsUpdate());
	}
}
