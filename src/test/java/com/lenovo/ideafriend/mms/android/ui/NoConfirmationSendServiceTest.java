/*
 * Starts the respond-via-message service with an smsto: intent and checks both of its paths.
 * Without showUI, the text is saved to the outbox and passed to SmsManager, and no activity
 * starts. With showUI set to true, the service starts a compose screen whose editor holds the
 * text.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class NoConfirmationSendServiceTest {

    /** Respond via message: the text to the smsto: number is queued, sent by SmsReceiver and kept in the outbox, no screen. */
    @Test
    public void respondViaMessageQueuesTheTextWithoutUi() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // The smsto: data supplies the recipient, 10086, and EXTRA_TEXT supplies the body.
        Intent respond = new Intent(NoConfirmationSendServiceForJellyBean.SEND_NO_CONFIRM_GOOGLE_INTENT_ACTION,
                Uri.parse("smsto:10086"));
        respond.putExtra(Intent.EXTRA_TEXT, "call you later");
        // create() followed by startCommand with flags 0 and start id 1, as the system would
        // deliver the intent.
        Robolectric.buildService(NoConfirmationSendServiceForJellyBean.class, respond).create()
                .startCommand(0, 1);

        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "address", "body" }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("10086", c.getString(0));
            assertEquals("call you later", c.getString(1));
        }
        // The text is sent through the multipart call, and its first part equals the whole short
        // text.
        ShadowSmsManager.TextMultipartParams params =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("10086", params.getDestinationAddress());
        assertEquals("call you later", params.getParts().get(0));
        // null proves that no screen was opened.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Respond via message with its screen: the compose screen opens on the number with the text. */
    @Test
    public void respondViaMessageWithUiShowsTheText() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        Intent respond = new Intent(NoConfirmationSendServiceForJellyBean.SEND_NO_CONFIRM_GOOGLE_INTENT_ACTION,
                Uri.parse("smsto:10086"));
        respond.putExtra(Intent.EXTRA_TEXT, "call you later").putExtra("showUI", true);
        Robolectric.buildService(NoConfirmationSendServiceForJellyBean.class, respond).create()
                .startCommand(0, 1);

        // The started compose intent is used to build the activity, so the text must travel in
        // that intent.
        Intent compose = shadowOf(app).getNextStartedActivity();
        ComposeMessageActivityNoLockScreen activity = Robolectric.buildActivity(
                ComposeMessageActivityNoLockScreen.class, compose).setup().get();
        assertEquals("call you later", ((EditText) activity.findViewById(R.id.embedded_text_editor))
                .getText().toString());
    }
}
