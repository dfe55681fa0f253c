package com.lenovo.ideafriend.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.contacts.simcontact.AbstractStartSIMService;
import com.lenovo.ideafriend.contacts.list.service.MultiChoiceService;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactImportExportListActivityTest {

    /**
     * Counts phone-number data rows across every account, so any phone rows already present before
     * a copy are counted too.
     */
    private static int phoneRows(ContentResolver resolver) {
        Cursor c = resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + "=?",
                new String[] { Phone.CONTENT_ITEM_TYPE }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Returns the title of the notification with tag "ContactImportExportListActivity" and id 0,
     * or null when none is posted. A missing title becomes the text "null", which never equals a
     * real finish title.
     */
    private static String title(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification("ContactImportExportListActivity", 0);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Opens the screen and waits until its export list shows its entries. */
    private static ContactImportExportListActivity openWithExportList() throws InterruptedException {
        // The export list is filled after setup(). The wait runs until the adapter exists and has
        // rows, and the activity is returned even when the wait runs out.
        ContactImportExportListActivity activity = Robolectric.buildActivity(
                ContactImportExportListActivity.class).setup().get();
        ListView export = (ListView) activity.findViewById(R.id.list_view_export);
        for (int i = 0; i < 150 && (export.getAdapter() == null || export.getCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /**
     * Exports the phone's contacts to the SIM from the screen's export list and returns the
     * card's entries once it holds at least {@code entries} of them (or the wait runs out).
     */
    private static Cursor exportToSim(Application app, int entries) throws InterruptedException {
        // The system binds the copy service in-process as it would on the device.
        MultiChoiceService service = Robolectric.setupService(MultiChoiceService.class);
        // This is registered before the activity is opened, so any bindService the activity makes
        // for this intent, at any point, gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, MultiChoiceService.class),
                new ComponentName(app, MultiChoiceService.class), service.onBind(null));

        ListView export = (ListView) openWithExportList().findViewById(R.id.list_view_export);
        Thread.sleep(200);
        // Row 0 of the export list is the SIM target, and the positive button confirms the dialog
        // that this click opens.
        export.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        ContentResolver resolver = app.getContentResolver();
        Cursor sim = null;
        // The loop stops once the card holds at least entries rows. Each pass closes the previous
        // cursor first. The last cursor is returned open, possibly with fewer rows if time ran
        // out, and the caller must close it.
        for (int i = 0; i < 150 && (sim == null || sim.getCount() < entries); i++) {
            if (sim != null) {
                sim.close();
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            sim = resolver.query(Uri.parse("content://icc/adn"), null, null, null, null);
        }
        return sim;
    }

    /** "Import SIM card contacts to phone" copies the card's entries into the phone's contacts. */
    @Test
    public void importsTheSimCardsContacts() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("tag", "Li Lei");
        values.put("number", "13900000001");
        resolver.insert(Uri.parse("content://icc/adn"), values);
        values.put("tag", "Han Meimei");
        values.put("number", "13900000002");
        resolver.insert(Uri.parse("content://icc/adn"), values);

        ContactImportExportListActivity activity = Robolectric.buildActivity(
                ContactImportExportListActivity.class).setup().get();
        ListView userDef = (ListView) activity.findViewById(R.id.list_view_userdef);
        // Row 1 of the user-defined list is the import-from-SIM entry named in the test's
        // description, and it needs no confirmation dialog here.
        userDef.performItemClick(null, 1, 1);
        // Runs the main-looper tasks due within 100 ms, so the work posted by the click gets under
        // way.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String finished = activity.getString(R.string.notifier_finish_copy_title);
        NotificationManager nm = (NotificationManager) activity.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Polls the notification title every 20 ms, up to 150 times, until it equals the
        // finish-copy string. This loop only sleeps; it does not idle the looper.
        for (int i = 0; i < 150 && !finished.equals(title(nm)); i++) {
            Thread.sleep(20);
        }
        assertEquals(finished, title(nm));
        // Both card entries become phone contacts. Sorting by display name puts the second
        // inserted entry first.
        assertEquals(2, phoneRows(resolver));
        Cursor names = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME },
                null, null, Contacts.DISPLAY_NAME);
        names.moveToFirst();
        assertEquals("Han Meimei", names.getString(0));
        names.moveToNext();
        assertEquals("Li Lei", names.getString(0));
        names.close();
    }

    /**
     * The device announces its card and the app's SIM service puts the card's entries under the
     * card's account; importing that card copies them to the phone, and the finish notification
     * opens the contacts tab with the merge prompt.
     */
    @Test
    public void importsTheAnnouncedCardThenPromptsToMerge() throws Exception {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("tag", "Li Lei");
        values.put("number", "13900000001");
        app.getContentResolver().insert(Uri.parse("content://icc/adn"), values);
        // the announcement reaches the app, whose SIM info follows 200 ms later
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Drains every service start the app has queued. Only AbstractStartSIMService intents are
        // built and given a start command, with flags 0 and start id 1; the other intents are
        // dropped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            if (AbstractStartSIMService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(AbstractStartSIMService.class, started).create().startCommand(0, 1);
            }
        }
        // mInitStateSim0 is a static field of the service. The test waits for it to reach 2, which
        // it takes as the card's entries having been placed under the card's account.
        for (int i = 0; i < 150 && AbstractStartSIMService.mInitStateSim0 != 2; i++) {
            Thread.sleep(20);
        }

        ContactImportExportListActivity activity = Robolectric.buildActivity(
                ContactImportExportListActivity.class).setup().get();
        ListView imports = (ListView) activity.findViewById(R.id.list_view_import);
        // The import list shows the card only after that service has run, so the test waits for
        // the list to have rows before clicking.
        for (int i = 0; i < 150 && imports.getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Row 0 is the announced card, and the positive button confirms the import dialog, which
        // starts the copy.
        imports.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String finished = activity.getString(R.string.notifier_finish_copy_title);
        NotificationManager nm = (NotificationManager) activity.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Unlike the earlier import wait, each pass here also idles the looper for 20 ms, so work
        // the copy posts back to the main thread gets run.
        for (int i = 0; i < 150 && !finished.equals(title(nm)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Copied contacts are expected under the account named 'Phone'; exactly one raw contact
        // with the card's name must be there.
        Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] { RawContacts.DISPLAY_NAME_PRIMARY }, RawContacts.ACCOUNT_NAME + "='Phone'",
                null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Li Lei", c.getString(0));
        c.close();

        // The main activity is launched through the PeopleActivity alias component, and setup()
        // must finish before the new intent is delivered.
        ActivityController<IdeafriendMainActivity> main = Robolectric.buildActivity(
                IdeafriendMainActivity.class, new Intent(Intent.ACTION_MAIN).setComponent(
                        new ComponentName(app, "com.lenovo.ideafriend.alias.PeopleActivity"))).setup();
        // The notification's PendingIntent is unwrapped to its saved Intent and handed to
        // newIntent, as tapping the notification would do for an activity that is already running.
        main.newIntent(shadowOf(shadowOf(nm).getNotification("ContactImportExportListActivity", 0)
                .contentIntent).getSavedIntent());
        // The merge prompt is the latest AlertDialog, and its message must be the
        // combine_contacts_tips string.
        assertEquals(app.getString(R.string.combine_contacts_tips),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** "Export to SIM" copies the phone's contacts to the card through the copy service. */
    @Test
    public void exportsThePhonesContactsToTheSim() throws InterruptedException {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, "Li Lei");
        resolver.insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, "13900000001");
        resolver.insert(Data.CONTENT_URI, values);
        // exportToSim waits until the card holds at least one entry, and the returned cursor is
        // closed at the end of this block.
        Cursor sim = exportToSim(app, 1);
        assertEquals(1, sim.getCount());
        sim.moveToFirst();
        // On the query side the card's name column is "name", while the import test writes entries
        // using "tag".
        assertEquals("Li Lei", sim.getString(sim.getColumnIndex("name")));
        sim.close();
        // the copy job ends (its finish notification) within this test
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String done = app.getString(R.string.multichoice_copy_done_title);
        // Waits up to 150 × 20 ms for any notification titled multichoice_copy_done_title, so the
        // copy job ends within this test. The loop asserts nothing and simply ends if time runs
        // out.
        for (int i = 0; i < 150 && shadowOf(nm).getAllNotifications().stream().noneMatch(n -> done.equals(
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * On a USIM a contact with one number and two e-mails takes two entries; only the first
     * holds the number.
     */
    @Test
    public void exportToUsimPutsTheNumberInOneEntryOnly() throws InterruptedException {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // a 3G network: the adapter takes the card for a USIM
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        // Every row is written to DATA1, which for these MIME types holds the display name, the
        // phone number and the e-mail address.
        String[][] rows = { { StructuredName.CONTENT_ITEM_TYPE, "Li Lei" },
                { Phone.CONTENT_ITEM_TYPE, "13900000001" },
                { Email.CONTENT_ITEM_TYPE, "li@example.com" },
                { Email.CONTENT_ITEM_TYPE, "lei@example.com" } };
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, row[0]);
            values.put(Data.DATA1, row[1]);
            resolver.insert(Data.CONTENT_URI, values);
        }
        // One number and two e-mails need two card entries, so the wait runs until at least 2 are
        // present.
        Cursor sim = exportToSim(app, 2);
        assertEquals(2, sim.getCount());
        // Position 1 is the second entry: it must hold the second e-mail and an empty or null
        // number.
        sim.moveToPosition(1);
        assertEquals("lei@example.com", sim.getString(sim.getColumnIndex("emails")));
        assertTrue(TextUtils.isEmpty(sim.getString(sim.getColumnIndex("number"))));
        sim.close();
    }

    /** "Export to storage" hands the phone's contacts to the vCard export with the volume's path. */
    @Test
    public void exportToStorageStartsTheVCardExport() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A raw contact with no data rows is enough, because only its contact id has to reach the
        // export selection.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));

        ContactImportExportListActivity activity = openWithExportList();
        ListView export = (ListView) activity.findViewById(R.id.list_view_export);
        // Row 1 of the export list is storage. Clicking it starts ExportVCardActivity directly,
        // with no service or dialog in between.
        export.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lenovo.ideafriend.contacts.vcard.ExportVCardActivity",
                intent.getComponent().getClassName());
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                intent.getStringExtra("dest_path"));
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID },
                RawContacts._ID + "=" + rawId, null, null);
        c.moveToFirst();
        // The selection has the form "_id IN (<ids>)". With the single contact above it reads "_id
        // IN (n)", where n is the contact id looked up here.
        assertEquals("_id IN (" + c.getLong(0) + ")", intent.getStringExtra("exportselection"));
        c.close();
    }
}
