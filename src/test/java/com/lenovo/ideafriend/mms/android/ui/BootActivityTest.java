/*
 * Checks the hand-off between BootActivity and LongPressGuideLineActivity. With the dismiss
 * preference false, boot starts the guide first. Once the guide returns RESULT_OK, boot starts the
 * messaging home alias and finishes, and the preference then reads true.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    /** Until the hint was dismissed the boot screen shows it; once it returns, the messaging home opens. */
    @Test
    public void showsTheHintOnceThenOpensTheHome() {
        // commit writes the flag at once, before the activity below reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(LongPressGuideLineActivity.GUIDE_LINE_DISMISS, false).commit();
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        Intent guide = shadowOf(boot).getNextStartedActivity();
        assertEquals(LongPressGuideLineActivity.class.getName(), guide.getComponent().getClassName());

        // Delivers the guide's OK result back to boot as if the guide had just closed.
        shadowOf(boot).receiveResult(guide, android.app.Activity.RESULT_OK, null);
        Intent home = shadowOf(boot).getNextStartedActivity();
        assertEquals("com.lenovo.ideafriend.alias.MmsActivity", home.getComponent().getClassName());
        assertTrue(boot.isFinishing());
        // The default here is false, so only a stored true passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(boot)
                .getBoolean(LongPressGuideLineActivity.GUIDE_LINE_DISMISS, false));
    }
}
