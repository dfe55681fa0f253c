/*
 * Drives the SMS settings screen by clicking preferences by their key, then checks where each
 * setting is stored: a preference helper, Settings.System, and the bubble style read back through
 * MessageUtils. The bubble test follows the intent the settings screen starts into the style grid
 * activity and applies a choice there.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmsSettingsPreferenceActivityTest {

    /**
     * Finds the row whose Preference has the given key and clicks it. If no row matches, it throws
     * an AssertionError naming the key, so a renamed key fails with a clear message.
     */
    private static void click(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Turning off the pop-up and the notification content: incoming messages then skip both. */
    @Test
    public void popupAndNotificationContentCanBeTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        MmsSettingsPreferenceActivity activity =
                Robolectric.buildActivity(MmsSettingsPreferenceActivity.class).setup().get();
        ListView list = activity.getListView();

        // Each click toggles one setting; the assertions below expect both to be off afterwards.
        click(list, "pref_key_dlg_screen_on");
        click(list, "pref_key_notification_show_content");

        assertFalse(MmsSettingsPreferenceActivity.isDlgScreenOnEnabled(app));
        // Passing 1 as the default means that a missing value fails the check instead of passing.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(),
                MmsSettingsPreferenceActivity.MESSAGE_NOTIFICATION_SHOW_CONTENT, 1));
    }

    /** The bubble style link opens the style grid; the applied style is kept for the message list. */
    @Test
    public void bubbleStylePickedFromSettingsIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        MmsSettingsPreferenceActivity activity =
                Robolectric.buildActivity(MmsSettingsPreferenceActivity.class).setup().get();
        click(activity.getListView(), "pref_key_set_bubble_style");

        // The bubble style link starts an activity, and the style screen is built from that
        // intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        SetChatBubbleStyleActivity styles =
                Robolectric.buildActivity(SetChatBubbleStyleActivity.class, open).setup().get();
        // Grid position 2 is chosen, and only Apply saves it, so the stored style must be 2.
        shadowOf((GridView) styles.findViewById(R.id.bubble_grid)).performItemClick(2);
        styles.findViewById(R.id.apply_bubble).performClick();

        assertEquals(2, MessageUtils.getSelectedBubbleStyle(app));
    }
}
