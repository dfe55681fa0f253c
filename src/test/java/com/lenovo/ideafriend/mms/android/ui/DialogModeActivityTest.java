/*
 * Covers the pop-up shown for an incoming message. Started with the message uri under NEW_MSG_URI,
 * it lists that message, and a later message delivered through a new intent goes first in the same
 * list. Its open-thread button must start ComposeMessageActivity on the message's thread, mark the
 * message read, finish the pop-up and let the notification go. A VIEWED broadcast must close the
 * pop-up.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.transaction.MessagingNotification;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogModeActivityTest {

    /** The pop-up started on a new message's uri lists that message's text; a later one is added on top. */
    @Test
    public void popupShowsTheNewMessage() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "your bill is ready");
        v.put("read", 0);
        // No date or seen value is put; only read = 0 is set.
        Uri uri = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);

        Intent intent = new Intent(app, DialogModeActivity.class);
        // The message uri travels as a string extra.
        intent.putExtra(DialogModeActivity.NEW_MSG_URI, uri.toString());
        // The controller is kept so that a second intent can later reach the same instance.
        ActivityController<DialogModeActivity> controller =
                Robolectric.buildActivity(DialogModeActivity.class, intent).setup();
        DialogModeActivity activity = controller.get();

        ListView list = (ListView) activity.findViewById(R.id.msg_dialog_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("your bill is ready",
                ((TextView) row.findViewById(R.id.msg_content)).getText().toString());

        // A message arriving while the pop-up is shown comes first in the same pop-up.
        v.put("body", "second");
        // The same values with a new body insert a second unread message from the same sender.
        Uri second = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        // newIntent hands the second uri to the running activity instead of starting another one,
        // so the existing list grows.
        controller.newIntent(new Intent(app, DialogModeActivity.class)
                .putExtra(DialogModeActivity.NEW_MSG_URI, second.toString()));
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds the newer message.
        assertEquals("second", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.msg_content)).getText().toString());
    }

    /** Its reply button opens the message's thread in compose, marks it read (no notification) and closes. */
    @Test
    public void replyOpensTheThreadAndMarksTheMessageRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "call me");
        Uri uri = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        // The notification for the unread message is built first, so there is one for the reply
        // step to clear.
        MessagingNotification.blockingUpdateNewMessageIndicator(app, false, false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        DialogModeActivity activity = Robolectric.buildActivity(DialogModeActivity.class,
                new Intent(app, DialogModeActivity.class)
                        .putExtra(DialogModeActivity.NEW_MSG_URI, uri.toString())).setup().get();

        // The open-thread button performs the reply.
        activity.findViewById(R.id.msg_dialog_open_thread).performClick();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        // The compose intent's data ends in the id of the thread the message was filed under.
        assertEquals(Conversation.getMessageThreadId(app, uri), ContentUris.parseId(compose.getData()));
        Cursor c = app.getContentResolver().query(uri, new String[] { "read" }, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        assertTrue(activity.isFinishing());
        // The notification is not gone at once, so the test waits up to 100 rounds of 20 ms for it
        // to be cancelled.
        for (int i = 0; i < 100 && shadowOf(nm).size() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, shadowOf(nm).size());
    }

    /** The messaging home coming to the front (its VIEWED broadcast) closes the pop-up. */
    @Test
    public void closesWhenTheMessagingHomeIsViewed() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // No message is inserted in this test; the pop-up is started on a fixed uri only so that
        // it is running when the broadcast comes.
        DialogModeActivity activity = Robolectric.buildActivity(DialogModeActivity.class,
                new Intent(app, DialogModeActivity.class)
                        .putExtra(DialogModeActivity.NEW_MSG_URI, "content://sms/1")).setup().get();
        app.sendBroadcast(new Intent("com.lenovo.ideafriend.mms.android.dialogmode.VIEWED"));
        // Draining the main looper delivers the broadcast to the pop-up's receiver.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
