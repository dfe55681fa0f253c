package com.lenovo.ideafriend.awaymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AwayModeMainActivityTest {

    @Test
    public void startButtonEntersAndLeavesAwayMode() {
        ActivityController<AwayModeMainActivity> controller =
                Robolectric.buildActivity(AwayModeMainActivity.class).setup();
        AwayModeMainActivity activity = controller.get();
        TextView open = (TextView) activity.findViewById(R.id.btn_open);
        AwayModeSettings settings = AwayModeSettings.getInstance(activity);

        open.performClick();
        assertTrue(settings.isAwayModeStart());
        assertEquals(activity.getString(R.string.away_mode_stop), open.getText().toString());

        open.performClick();
        assertFalse(settings.isAwayModeStart());
        assertEquals(activity.getString(R.string.away_mode_start), open.getText().toString());
        controller.pause().stop().destroy();
    }
}
