package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import devicehost.DeviceHost;
import com.lenovo.ideafriend.mms.android.transaction.SmsMessageSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // One ready SIM: SmsReceiver (registered) sends the queued message through subscription 1.
    }

    private static String bodyAt(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.msg_body)).getText().toString();
    }

    /** A new message to one number is queued, sent (to the outbox) in that number's thread and shows there. */
    @Test
    public void sentMessageIsQueuedAndShowsInItsThread() {
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(mApp, 0)).setup().get();
        ((EditText) activity.findViewById(R.id.recipients_editor)).setText("10086");
        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("hello");
        activity.findViewById(R.id.send_button_sms).performClick();
        ShadowLooper.idleMainLooper();

        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "address", "body", "thread_id" }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("10086", c.getString(0));
            assertEquals("hello", c.getString(1));
        }
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        assertEquals(SmsMessageSender.ACTION_SEND_MESSAGE,
                broadcasts.get(broadcasts.size() - 1).getAction());

        ListView list = (ListView) activity.findViewById(R.id.history);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hello", bodyAt(list, 0));
        assertEquals("", ((EditText) activity.findViewById(R.id.embedded_text_editor)).getText().toString());
    }

    /** An emoji picked from the panel is sent as its character. */
    @Test
    public void pickedEmojiIsSentAsItsCharacter() {
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(mApp, 0)).setup().get();
        ((EditText) activity.findViewById(R.id.recipients_editor)).setText("10086");
        activity.findViewById(R.id.emoji_button).performClick();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
                activity.findViewById(R.id.expression_viewpager);
        android.widget.GridView page = (android.widget.GridView) pager.getChildAt(0);
        shadowOf(page).performItemClick(0);
        activity.findViewById(R.id.send_button_sms).performClick();
        ShadowLooper.idleMainLooper();

        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "body" }, null, null, null)) {
            c.moveToFirst();
            assertEquals(new String(Character.toChars(0x1f604)), c.getString(0));
        }
    }

    /** Text left unsent is kept as the thread's draft and is back when the thread opens again. */
    @Test
    public void unsentTextIsKeptAsDraft() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10010"));
        intent.setClass(mApp, ComposeMessageActivity.class);
        ActivityController<ComposeMessageActivity> controller =
                Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.embedded_text_editor)).setText("later");
        controller.pause().stop().destroy();

        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/draft"),
                new String[] { "body", "thread_id" }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("later", c.getString(0));
            ComposeMessageActivity again = Robolectric.buildActivity(ComposeMessageActivity.class,
                    ComposeMessageActivity.createIntent(mApp, c.getLong(1))).setup().get();
            assertEquals("later", ((EditText) again.findViewById(R.id.embedded_text_editor))
                    .getText().toString());
        }
    }
}
