/*
 * Robolectric tests for the message compose screen. Most tests build ComposeMessageActivity from
 * an intent, fill the recipients and text editors, and press the send button. They then check the
 * SMS or MMS provider, the application's broadcasts, the shadow SmsManager or the history list.
 * After each click the main looper is drained. MMS sends are finished by running
 * TransactionService by hand from the captured service intent, and timed sends by running
 * AlarmReceiverService the same way. Private helpers find a menu item or panel cell by its label,
 * lay out the history list to read a row, and poll with bounded sleeps. The last test connects two
 * IM clients through a local stub server and two PushService instances.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.content.ContentUris;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.methodscompat.MmsMethodsCompat;
import devicehost.DeviceHost;
import devicehost.DevicePackageManager;
import com.lenovo.ideafriend.mms.android.transaction.SmsMessageSender;
import com.lenovo.ideafriend.mms.android.transaction.TransactionService;
import com.lenovo.ideafriend.mms.lenovo.location.LocationMap;
import com.lenovo.ideafriend.mms.lenovo.schedule.AlarmReceiverService;
import com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityTest;
import com.lenovo.ideafriend.contacts.list.ContactsTabTest;
import com.lenovo.ideafriend.utils.IdeafriendHandlerThread;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.imsdk.httpclient.Config;
import com.lenovo.imsdk.httpclient.message.HttpEventEnum;
import com.lenovo.imsdk.httpclient.message.HttpManager;
import com.lenovo.imsdk.httpclient.message.HttpRequestCallback;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetWebPass;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetPass;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetWebPass;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveMessage;
import com.lenovo.imsdk.work.ClientActionImpl;
import com.lenovo.imsdk.work.MessageCallback;
import com.lenovo.imsdk.work.ServerEvent;
import com.lenovo.immonitor.AppMonitor;
import com.lenovo.lenovoim.GlobalSetting;
import com.lenovo.lenovoim.LenovoimController;
import com.lenovo.pushservice.service.PushService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The shadow listed here applies to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = DevicePackageManager.class)
public class ComposeMessageActivityTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards. Only the IM test uses it, as
     * the stub server's directory.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private Application mApp;

    @Before
    public void setUp() {
        // Read again before each test, since Robolectric gives every test a new application.
        mApp = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // One ready SIM: SmsReceiver (registered) sends the queued message through subscription 1.
    }

    /**
     * The list is measured and laid out at 480×800 so the adapter can build a row against a sized
     * parent. The row is built fresh (null convertView), so any position the adapter has can be
     * read, not only visible ones.
     */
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

        // After the click and one looper drain, exactly one row must sit in the outbox. Columns
        // are read by their index in the projection.
        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "address", "body", "thread_id" }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("10086", c.getString(0));
            assertEquals("hello", c.getString(1));
        }
        // The last broadcast is checked rather than the only one, since earlier broadcasts may
        // also be recorded.
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        assertEquals(SmsMessageSender.ACTION_SEND_MESSAGE,
                broadcasts.get(broadcasts.size() - 1).getAction());

        // The new outbox message is the thread's only row. The text editor must be empty once the
        // message is sent.
        ListView list = (ListView) activity.findViewById(R.id.history);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hello", bodyAt(list, 0));
        assertEquals("", ((EditText) activity.findViewById(R.id.embedded_text_editor)).getText().toString());
    }

    /** A reply opened for a card (MessageUtils.replyMessage) is sent with that card. */
    @Test
    public void replyIsSentWithTheGivenCard() {
        // A plain Activity serves only as the context that starts the reply, so the intent it
        // started can be captured.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MessageUtils.replyMessage(home, "10086", 1);
        Intent reply = shadowOf(home).getNextStartedActivity();
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                reply).setup().get();
        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("hi");
        activity.findViewById(R.id.send_button_sms).performClick();
        ShadowLooper.idleMainLooper();

        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        Intent send = broadcasts.get(broadcasts.size() - 1);
        assertEquals(SmsMessageSender.ACTION_SEND_MESSAGE, send.getAction());
        // The card number 1 given to replyMessage must come back as EXTRA_SIM_ID. The default of 0
        // keeps a missing extra from passing.
        assertEquals(1, send.getIntExtra(SmsMessageSender.EXTRA_SIM_ID, 0));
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
        // The pager's first child is the first emoji page. performItemClick on its shadow fires
        // the item listener for position 0 without any touch.
        android.widget.GridView page = (android.widget.GridView) pager.getChildAt(0);
        shadowOf(page).performItemClick(0);
        activity.findViewById(R.id.send_button_sms).performClick();
        ShadowLooper.idleMainLooper();

        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "body" }, null, null, null)) {
            c.moveToFirst();
            // Character.toChars gives a surrogate pair for a code point above 0xFFFF, so the body
            // is compared as two UTF-16 chars.
            assertEquals(new String(Character.toChars(0x1f604)), c.getString(0));
        }
    }

    /** Text left unsent is kept as the thread's draft and is back when the thread opens again. */
    @Test
    public void unsentTextIsKeptAsDraft() {
        // ACTION_SENDTO with an smsto: URI opens the screen for a number without a thread id.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10010"));
        intent.setClass(mApp, ComposeMessageActivity.class);
        ActivityController<ComposeMessageActivity> controller =
                Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.embedded_text_editor)).setText("later");
        // Leaving the screen through pause, stop and destroy, without sending, is what must leave
        // the text as a draft.
        controller.pause().stop().destroy();

        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/draft"),
                new String[] { "body", "thread_id" }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("later", c.getString(0));
            // The draft row's own thread_id is used to reopen the thread, so the draft is looked
            // up through that thread.
            ComposeMessageActivity again = Robolectric.buildActivity(ComposeMessageActivity.class,
                    ComposeMessageActivity.createIntent(mApp, c.getLong(1))).setup().get();
            assertEquals("later", ((EditText) again.findViewById(R.id.embedded_text_editor))
                    .getText().toString());
        }
    }

    /** Text typed before the screen was left for a while is there when it comes back, and is sent. */
    @Test
    public void typedTextIsBackWhenTheScreenReturns() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10010"));
        intent.setClass(mApp, ComposeMessageActivity.class);
        ActivityController<ComposeMessageActivity> controller =
                Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup();
        EditText editor = (EditText) controller.get().findViewById(R.id.embedded_text_editor);
        editor.setText("see you at six");
        // Restarting without destroying keeps the same activity, so the check is made on the same
        // editor instance.
        controller.pause().stop().restart().resume();
        assertEquals("see you at six", editor.getText().toString());

        controller.get().findViewById(R.id.send_button_sms).performClick();
        ShadowLooper.idleMainLooper();
        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "body" }, null, null, null)) {
            c.moveToFirst();
            assertEquals("see you at six", c.getString(0));
        }
    }

    /**
     * Location from the attachment panel: the picker's map image, place and link go out as an
     * MMS, handed to the phone as a content URI it can read, and land in the sent box.
     */
    @Test
    public void pickedLocationIsSentAsMms() throws Exception {
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(mApp, 0)).setup().get();
        ((EditText) activity.findViewById(R.id.recipients_editor)).setText("10086");
        activity.findViewById(R.id.add_attachment).performClick();
        // The panel is built after the click. Draining the looper first lets tapPanelItem find its
        // cells.
        ShadowLooper.idleMainLooper();
        tapPanelItem(activity, R.string.attach_location);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationMap.class.getName(), picker.intent.getComponent().getClassName());

        // Four bytes in the cache directory give the picker's result a readable image file. Only
        // its type and readability matter below.
        File map = new File(mApp.getCacheDir(), "location.jpg");
        Files.write(map.toPath(), new byte[] { 1, 2, 3, 4 });
        // receiveResult delivers the picker's answer through the activity's onActivityResult, as
        // if the picker had returned.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .setDataAndType(Uri.fromFile(map), "image/jpeg")
                .putExtra(LocationMap.DESCRIPTION, "BeijingTiananmen")
                .putExtra(LocationMap.URL, "http://ditu.google.cn/?ll=39.908,116.397"));
        // Earlier recorded starts are dropped, so getNextStartedService after the click returns
        // the service the send started.
        shadowOf(mApp).clearStartedServices();
        activity.findViewById(R.id.send_button_sms).performClick();
        // TransactionService is an IntentService. Building it from the captured intent and calling
        // handleIntent runs the send on the test thread.
        Robolectric.buildIntentService(TransactionService.class,
                shadowOf(mApp).getNextStartedService()).create().handleIntent();
        ShadowSmsManager.SendMultimediaMessageParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
        // The PDU must be handed to SmsManager as a content: URI that the resolver can open and
        // read at least one byte from.
        try (InputStream pdu = mApp.getContentResolver().openInputStream(sent.getContentUri())) {
            assertEquals("content", sent.getContentUri().getScheme());
            assertTrue(pdu.read() != -1);
        }
        // Firing the sent PendingIntent with RESULT_OK reports the send as done. After that the
        // message is expected in the sent box.
        sent.getSentIntent().send(mApp, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://mms/sent"),
                new String[] { "_id" }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Parts are ordered by seq, so the text part comes first: the description and the link
            // joined by a newline. The image part with its JPEG type comes second.
            try (Cursor parts = mApp.getContentResolver().query(
                    Uri.parse("content://mms/" + c.getLong(0) + "/part"),
                    new String[] { "ct", "text" }, null, null, "seq")) {
                assertEquals(2, parts.getCount());
                parts.moveToFirst();
                assertEquals("BeijingTiananmen\nhttp://ditu.google.cn/?ll=39.908,116.397", parts.getString(1));
                parts.moveToNext();
                assertEquals("image/jpeg", parts.getString(0));
            }
        }
    }

    /** The message detail's forwarded MMS (a draft copy, "msg_uri") is sent to the typed recipient. */
    @Test
    public void forwardedMmsIsSentToTheTypedRecipient() throws Exception {
        // A one-part text SendReq is persisted into the draft box to make the copy that the
        // forward intent points to.
        SendReq req = new SendReq();
        PduBody body = new PduBody();
        PduPart part = new PduPart();
        part.setContentType("text/plain".getBytes());
        part.setContentLocation("text_0.txt".getBytes());
        part.setData("forwarded".getBytes());
        body.addPart(part);
        req.setBody(body);
        Uri copy = MmsMethodsCompat.persister_persist(PduPersister.getPduPersister(mApp), req,
                Telephony.Mms.Draft.CONTENT_URI);
        // The component named here is the forward screen, but the intent is fed to
        // ComposeMessageActivity directly. Only its extras steer the screen.
        Intent forward = new Intent().putExtra("forwarded_message", true).putExtra("msg_uri", copy)
                .setClassName(mApp, "com.lenovo.ideafriend.mms.android.ui.ForwardMessageActivity");
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                forward).setup().get();
        ((EditText) activity.findViewById(R.id.recipients_editor)).setText("10086");
        shadowOf(mApp).clearStartedServices();
        activity.findViewById(R.id.send_button_sms).performClick();
        Robolectric.buildIntentService(TransactionService.class,
                shadowOf(mApp).getNextStartedService()).create().handleIntent();

        // The message is loaded from the outbox under the draft copy's id, so the send must move
        // that same row rather than write a new one.
        SendReq sent = (SendReq) PduPersister.getPduPersister(mApp).load(
                Uri.parse("content://mms/outbox/" + ContentUris.parseId(copy)));
        assertEquals("10086", sent.getTo()[0].getString());
    }

    /** A contact picked in the app's picker for "Attach vCard" goes out as its vCard in an MMS. */
    @Test
    public void pickedContactIsSentAsVCard() throws Exception {
        // One contact is seeded so the picker has an entry at position 0.
        ContactsTabTest.addContact("Alice", "13700000001");
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(mApp, 0)).setup().get();
        ((EditText) activity.findViewById(R.id.recipients_editor)).setText("10086");
        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("my card");
        activity.findViewById(R.id.add_attachment).performClick();
        ShadowLooper.idleMainLooper();
        tapPanelItem(activity, R.string.attach_vcard);
        // The picker is driven by the contacts test helper on the intent the panel started, and it
        // picks row 0.
        ContactListMultiChoiceActivityTest.pick(activity,
                shadowOf(activity).getNextStartedActivityForResult().intent, 0);
        shadowOf(mApp).clearStartedServices();
        activity.findViewById(R.id.send_button_sms).performClick();
        Robolectric.buildIntentService(TransactionService.class,
                shadowOf(mApp).getNextStartedService()).create().handleIntent();

        try (Cursor parts = mApp.getContentResolver().query(Uri.parse("content://mms/part"),
                new String[] { "ct" }, null, null, null)) {
            // moveToLast takes the last part over all MMS parts, which must be the vCard attached
            // here.
            parts.moveToLast();
            assertEquals("text/x-vcard", parts.getString(0));
        }
        ShadowLooper.idleMainLooper();
        // After a looper drain the history row shows the typed text, then the attachment's content
        // type on a new line.
        assertEquals("my card\ntext/x-vcard", bodyAt((ListView) activity.findViewById(R.id.history), 0));
    }

    /** The thread's id of the message at the uri. */
    private long threadOf(Uri message) {
        // The thread is read from the row the URI names. If no row matches, moveToFirst fails and
        // getLong throws.
        try (Cursor c = mApp.getContentResolver().query(message, new String[] { "thread_id" },
                null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Picks the options menu's item with the title. */
    private static void clickMenu(Activity activity, int title) {
        // A MenuBuilder is filled by the activity's own create and prepare callbacks, as before a
        // menu is shown. The first visible item whose title matches is selected.
        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()
                    && activity.getString(title).equals(menu.getItem(i).getTitle().toString())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        // This is reached only when no visible item carries the title.
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** A sent message reads as sent; one still in the outbox as sending. */
    @Test
    public void sentMessageReadsAsSent() {
        // The same ContentValues is reused for the second row, with only body and date changed.
        // The shared address puts both rows in one thread.
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "delivered long ago");
        v.put("date", 1000L);
        long thread = threadOf(mApp.getContentResolver().insert(Uri.parse("content://sms/sent"), v));
        v.put("body", "on its way");
        v.put("date", 2000L);
        mApp.getContentResolver().insert(Uri.parse("content://sms/outbox"), v);
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(mApp, thread)).setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) activity.findViewById(R.id.history);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are matched by body, not position, so the check holds in whichever order the
        // adapter sorts them.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView status = (TextView) row.findViewById(R.id.msg_status);
            if ("on its way".equals(bodyAt(list, i))) {
                assertEquals(mApp.getString(R.string.message_state_sending), status.getText().toString());
            } else {
                // A message that is already sent shows no status text at all.
                assertEquals(View.GONE, status.getVisibility());
            }
        }
    }

    /**
     * A time set from the thread's menu goes to the sender: the message waits in the outbox with
     * that time and goes out when the alarm set for it fires.
     */
    @Test
    public void timedMessageGoesOutAtItsTime() throws Exception {
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(mApp, 0)).setup().get();
        ((EditText) activity.findViewById(R.id.recipients_editor)).setText("10086");
        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("later");
        // The timer menu item must start SetScheduleMsgTimeActivity for a result.
        clickMenu(activity, R.string.timer_sms);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetScheduleMsgTimeActivity.class.getName(), pick.intent.getComponent().getClassName());
        // 3 600 000 ms is one hour, so the chosen time is an hour past now.
        long when = System.currentTimeMillis() + 3600000L;
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("scheduled_time", when));
        shadowOf(mApp).clearStartedServices();
        activity.findViewById(R.id.send_button_sms).performClick();

        // The outbox row's date holds the scheduled time, not the moment the button was pressed.
        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "date" }, null, null, null)) {
            c.moveToFirst();
            assertEquals(when, c.getLong(0));
        }
        // the schedule's change has the alarm service set an alarm at the time
        runAlarmService();
        AlarmManager am = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // The alarm set by the service must trigger at exactly the chosen millisecond.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());
        // Sending the alarm's PendingIntent acts as the alarm firing. The service is then run
        // again, and the text must go out through SmsManager's multipart call.
        alarm.operation.send();
        runAlarmService();
        assertEquals("10086", shadowOf(SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    /** Runs the alarm service once the schedule's receiver has started it, as the system would. */
    private void runAlarmService() throws InterruptedException {
        // The loop polls up to 100 times with 20 ms sleeps. If nothing starts, started stays null
        // and the next line fails the test.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(mApp).getNextStartedService();
            if (started == null) {
                Thread.sleep(20);
            }
        }
        assertEquals(AlarmReceiverService.class.getName(), started.getComponent().getClassName());
        // Start flags 0 and start id 1 are passed, as for a first start.
        Robolectric.buildService(AlarmReceiverService.class, started).create().startCommand(0, 1);
        // The shared handler thread's looper is drained, then the main looper, so work queued on
        // either finishes before the caller checks results.
        shadowOf(IdeafriendHandlerThread.getInstance().getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    /** The bubble style and the background picked from the thread's menu for its number show in the thread. */
    @Test
    public void chosenBackgroundAndBubbleShowInTheThread() {
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "hi");
        // An inbox message creates the thread and its single row.
        long thread = threadOf(mApp.getContentResolver().insert(Uri.parse("content://sms/inbox"), v));
        SetChatBubbleStyleActivity style = Robolectric.setupActivity(SetChatBubbleStyleActivity.class);
        // Bubble item 1 is picked and applied. It must later show as bubble_1 on the thread's row.
        shadowOf((GridView) style.findViewById(R.id.bubble_grid)).performItemClick(1);
        style.findViewById(R.id.apply_bubble).performClick();

        ActivityController<ComposeMessageActivity> controller = Robolectric.buildActivity(
                ComposeMessageActivity.class, ComposeMessageActivity.createIntent(mApp, thread)).setup();
        ComposeMessageActivity activity = controller.get();
        clickMenu(activity, R.string.set_chat_bg_label);
        Intent background = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The background screen is opened with the thread's number, so the choice is stored for
        // that number.
        assertEquals("10086", background.getStringExtra("number"));
        SetChatBackgroundActivity settings =
                Robolectric.buildActivity(SetChatBackgroundActivity.class, background).setup().get();
        // Item 0 of the settings list opens the default-background grid for a result. Item 1 there
        // must map to chat_bg_prev1.
        shadowOf(settings.getListView()).performItemClick(0);
        SelectBgFromDefaultActivity select = Robolectric.buildActivity(SelectBgFromDefaultActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        shadowOf((GridView) select.findViewById(R.id.gridView)).performItemClick(1);
        select.findViewById(R.id.apply_bg).performClick();
        // Pausing and resuming the thread makes it pick up the choices made on the other screens.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) activity.findViewById(R.id.history);
        // getCreatedFromResId tells which drawable resource the background was loaded from.
        assertEquals(R.drawable.chat_bg_prev1, shadowOf(list.getBackground()).getCreatedFromResId());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.bubble_1,
                shadowOf(row.findViewById(R.id.msg_bubble).getBackground()).getCreatedFromResId());
    }

    /** Quick text from the attachment panel: a stored phrase picked goes into the message. */
    @Test
    public void pickedQuickTextGoesIntoTheMessage() {
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(mApp, 0)).setup().get();
        ((EditText) activity.findViewById(R.id.recipients_editor)).setText("10086");
        activity.findViewById(R.id.add_attachment).performClick();
        ShadowLooper.idleMainLooper();
        tapPanelItem(activity, R.string.quick_text);
        // The quick-text dialog is the latest one shown. Its first entry must be the first stored
        // default phrase.
        AlertDialog phrases = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String first = mApp.getResources().getStringArray(R.array.default_quick_texts)[0];
        assertEquals(first, phrases.getListView().getAdapter().getItem(0));
        // Choosing the phrase puts it into the message, and sending then stores it as the whole
        // body.
        shadowOf(phrases).clickOnItem(0);
        activity.findViewById(R.id.send_button_sms).performClick();
        ShadowLooper.idleMainLooper();

        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "body" }, null, null, null)) {
            c.moveToFirst();
            assertEquals(first, c.getString(0));
        }
    }

    /** Taps the attachment panel's item with the label. */
    private void tapPanelItem(Activity activity, int label) {
        // The panel's first child is the page, its children are rows and their children cells. A
        // cell is matched by its text1 label.
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.attachment_panel)).getChildAt(0);
        for (int r = 0; r < page.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) page.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View cell = row.getChildAt(i);
                if (mApp.getString(label).equals(
                        ((TextView) cell.findViewById(R.id.text1)).getText().toString())) {
                    // The touch point is the cell's top-left corner in page coordinates, offset by
                    // one pixel. For example, a row at left 0 and a cell at left 120 give an x of
                    // 121.
                    float x = row.getLeft() + cell.getLeft() + 1, y = row.getTop() + cell.getTop() + 1;
                    // A down and an up event are sent to the page rather than clicking the cell,
                    // so the page's own touch handling chooses the item.
                    page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        // This is reached only when no cell on the first page carries the label.
        throw new AssertionError("no panel item " + mApp.getString(label));
    }

    /** A greeting's "<app>" is replaced by each recipient's name (the number, for one not in the contacts). */
    @Test
    public void greetingNamesEachRecipient() {
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(mApp, 0)).setup().get();
        ((EditText) activity.findViewById(R.id.recipients_editor)).setText("10086;10010");
        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("Happy new year, <app>!");
        activity.findViewById(R.id.send_button_sms).performClick();
        ShadowLooper.idleMainLooper();

        // All SMS are sorted by address, and as strings "10010" comes before "10086". So the first
        // body must name 10010.
        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms"),
                new String[] { "body" }, null, null, "address")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Happy new year, 10010!", c.getString(0));
            c.moveToNext();
            assertEquals("Happy new year, 10086!", c.getString(0));
        }
    }

    /**
     * A message to a friend who uses IM goes over IM: it reaches the friend's phone through the
     * push relay (the IM server stand-in), not the carrier.
     */
    @Test
    public void messageToAnImUserReachesThemThroughThePushRelay() throws Exception {
        final String friend = "13800000002";
        // The server writes into the test's temporary folder. Its base URL is read back below
        // rather than built from the port given here.
        StubServer server = StubServer.start(0, mTmp.newFolder());
        // Two push services are created, one for the friend's phone and one for this phone. Each
        // is bound in turn just before its side's client starts.
        ServiceController<PushService> theirPush = Robolectric.buildService(PushService.class).create();
        ServiceController<PushService> ourPush = Robolectric.buildService(PushService.class).create();
        // Callbacks write from other threads while await polls from the test thread. Events are
        // keyed by name, and a later event with the same name replaces the earlier one.
        final Map<String, Object> theirs = new ConcurrentHashMap<String, Object>();
        ClientActionImpl them = null;
        try {
            // commit writes the preference before the IM clients read the server URL.
            mApp.getSharedPreferences(Config.SERVER_PREFS, 0).edit()
                    .putString(Config.SERVER_URL_KEY, server.baseUrl()).commit();
            // With this off, unbinding does not call onServiceDisconnected on the connection.
            shadowOf(mApp).setUnbindServiceCallsOnServiceDisconnected(false);
            // the friend's phone: logged in to IM with the code the server texted, push link up
            AppMonitor.init(mApp);
            // This must run before the friend's client is created. The binding is set per intent,
            // and the second call for this phone replaces it.
            bindPusherTo(theirPush.get());
            them = new ClientActionImpl(mApp, friend, new MessageCallback() {
                @Override
                public void onRecvServerMessage(String user, ServerEvent event, Object o) {
                    theirs.put(event.name(), o);
                }
            });
            them.startWork();
            HttpManager http = new HttpManager(new HttpRequestCallback() {
                @Override
                public void onHttpRequestCallback(HttpEventEnum event, BaseReq req, BaseReply reply) {
                    theirs.put(event.name(), reply);
                }
            });
            http.startWork();
            // The first request has the server send the code. The second returns the code that the
            // login uses.
            http.request(new ReqGetPass(null, friend));
            await(theirs, "GET_PASS_OK");
            http.request(new ReqGetWebPass(null, friend));
            them.login(((ReplyGetWebPass) await(theirs, "GET_WEB_PASS_OK")).code);
            await(theirs, "LOGIN_OK");

            // this phone (its SIM known, as at the program's start): the friend in the contacts,
            // IM switched on; the IM start registers the SIM, logs it in and learns which
            // contacts use IM
            ContactsTabTest.addContact("Friend", friend);
            // The SIM table is initialised here, before IM is switched on.
            SIMInfoWrapper.getDefault().init(mApp);
            bindPusherTo(ourPush.get());
            GlobalSetting.setActive(mApp, true);
            LenovoimController.getInstance().init(mApp);
            // The loop polls up to 500 times until the controller knows the friend uses IM.
            // Without this, the send would not take the IM path.
            for (int i = 0; i < 500 && !LenovoimController.getInstance().isUseIpmsg(friend); i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }

            ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                    ComposeMessageActivity.createIntent(mApp, 0)).setup().get();
            ((EditText) activity.findViewById(R.id.recipients_editor)).setText(friend);
            ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("hello over IM");
            // No looper drain is done here. await drains the main looper while it waits for the
            // friend's callback.
            activity.findViewById(R.id.send_button_sms).performClick();

            assertEquals("hello over IM", ((ReceiveMessage) await(theirs, "RECEIVE_MESSAGE")).message);
        } finally {
            // Teardown runs even when an assertion fails: the controller, the friend's client,
            // both push services, then the server.
            LenovoimController.getInstance().destroy();
            if (them != null) {
                them.stopWork();
            }
            theirPush.destroy();
            ourPush.destroy();
            server.stop();
        }
    }

    /** The push service the next IM client binds to. */
    private void bindPusherTo(PushService service) {
        // The shadow application is told which binder to return when the pusher action in this
        // package is bound. That binder comes from calling onBind on the given service, so later
        // binds reach that instance.
        Intent pusher = new Intent("com.lenovo.action.push.PUSHER").setPackage(mApp.getPackageName());
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(pusher,
                new ComponentName(mApp, PushService.class), service.onBind(pusher));
    }

    /**
     * Up to 500 rounds drain the main looper and sleep 20 ms each, about 10 s in all. The failure
     * message lists the event names seen so far.
     */
    private static Object await(Map<String, Object> events, String key) throws InterruptedException {
        for (int i = 0; i < 500 && !events.containsKey(key); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no " + key + " in " + events.keySet(), events.containsKey(key));
        return events.get(key);
    }
}
