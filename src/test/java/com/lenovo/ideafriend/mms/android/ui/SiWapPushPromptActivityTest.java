/*
 * Opens SiWapPushPromptActivity with a URL and a sender address. It checks that an alert dialog
 * titled with the sender is shown, and that the dialog's positive button starts a VIEW intent for
 * that URL.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SiWapPushPromptActivityTest {

    /** The prompt names the sender, and Yes opens the pushed link. */
    @Test
    public void yesOpensThePushedLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiWapPushPromptActivity.class);
        intent.putExtra(SiWapPushPromptActivity.EXTRA_URL, "http://wap.example.com/news");
        intent.putExtra(SiWapPushPromptActivity.EXTRA_ADDR, "10086");
        SiWapPushPromptActivity activity =
                Robolectric.buildActivity(SiWapPushPromptActivity.class, intent).setup().get();
        // The prompt is a dialog shown during setup, so it is fetched as the latest dialog rather
        // than from the activity's views.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("10086", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the button click queued before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://wap.example.com/news", open.getDataString());
    }
}
