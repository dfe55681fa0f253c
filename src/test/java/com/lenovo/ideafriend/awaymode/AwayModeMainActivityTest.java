/*
 * Drives the away mode screen under Robolectric. The first test toggles away mode with the start
 * button and checks the button's label, that the clock's minutes text fits, and the colour of one
 * drawn pixel. The second checks that the away mode content provider answers null until away mode
 * is started, and that a start made from a reopened screen makes it return an auto reply row with
 * the default SMS text.
 */
package com.lenovo.ideafriend.awaymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class AwayModeMainActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startButtonEntersAndLeavesAwayMode() {
        ActivityController<AwayModeMainActivity> controller =
                Robolectric.buildActivity(AwayModeMainActivity.class).setup();
        AwayModeMainActivity activity = controller.get();
        TextView open = (TextView) activity.findViewById(R.id.btn_open);
        AwayModeSettings settings = AwayModeSettings.getInstance(activity);

        open.performClick();
        assertTrue(settings.isAwayModeStart());
        AwayModeClockView clock = (AwayModeClockView) activity.findViewById(R.id.clock_view);
        TextView minutes = (TextView) clock.getChildAt(4);
        // A view shorter than one line would cut the digits off.
        assertTrue(minutes.getHeight() >= minutes.getLineHeight()); // the time reads whole
        Bitmap shot = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(shot));
        Resources res = activity.getResources(); // the drag button's lower half, inside the ring, shows
        // The sampled point lies half of ringY below ringY, at the clock's horizontal centre; for
        // example a margin of 20 px and a circle width of 10 px give ringY 30 and a sample at y
        // 45.
        int ringY = res.getDimensionPixelSize(R.dimen.awaymode_clock_magin)
                + res.getDimensionPixelSize(R.dimen.awaymode_circle_width);
        assertEquals(0xFFFB8C00, shot.getPixel(clock.getWidth() / 2, ringY + ringY / 2));
        // While away mode runs the button offers the stop text, and after the second click it
        // offers the start text again.
        assertEquals(activity.getString(R.string.away_mode_stop), open.getText().toString());

        open.performClick();
        assertFalse(settings.isAwayModeStart());
        assertEquals(activity.getString(R.string.away_mode_start), open.getText().toString());
        // The controller is taken through pause, stop and destroy so the screen's lifecycle ends
        // within the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void providerAnswersAfterTheScreenIsReopened() {
        DeviceHost.install();
        Intent start = new Intent("com.lenovo.ideafriend.awaymode.action");
        ActivityController<AwayModeMainActivity> first =
                Robolectric.buildActivity(AwayModeMainActivity.class, start).setup();
        AwayModeSettings.getInstance(first.get())
                .setEffectiveContactType(AwayModeGlobalVariable.AWAY_MODE_EFFECTIVE_TYPE_EVERYONE);
        assertNull(query(first.get())); // not away yet
        // The first screen is destroyed before the second is built, so the provider's answer must
        // come from state that outlives that activity instance.
        first.pause().stop().destroy();

        AwayModeMainActivity again =
                Robolectric.buildActivity(AwayModeMainActivity.class, start).setup().get();
        again.findViewById(R.id.btn_open).performClick();
        Cursor c = query(again);
        assertNotNull(c);
        c.moveToFirst();
        // Reply type 0 goes with the first stock reply plus a newline and the suffix as the SMS
        // text.
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("autoReplyType")));
        assertEquals(again.getString(R.string.sms_reply_1) + "\n" + again.getString(R.string.sms_reply_suffix),
                c.getString(c.getColumnIndexOrThrow("smsContent")));
        c.close();
    }

    /** The in-call app's question for an incoming number. */
    private static Cursor query(AwayModeMainActivity activity) {
        // The incoming number is passed as the selection string itself, with no selection
        // arguments.
        return activity.getContentResolver().query(AwayModeContentProvider.CONTENT_URI, null,
                "13900139000", null, null);
    }
}
