/*
 * Starts LongPressGuideLineActivity on its own and checks that the first child of its content view
 * is a TextView showing the long_press_guide_line string. A tap on that view must finish the
 * activity with RESULT_OK, the result BootActivity waits for.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongPressGuideLineActivityTest {

    /** The hint shows its text, and a tap closes it with RESULT_OK for the boot screen. */
    @Test
    public void tapClosesTheHintWithOk() {
        LongPressGuideLineActivity activity =
                Robolectric.buildActivity(LongPressGuideLineActivity.class).setup().get();
        // The hint text is taken as the first child of the content frame rather than looked up by
        // id.
        TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.long_press_guide_line),
                text.getText().toString());
        text.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
