/*
 * Robolectric tests of the contact detail screen, reached the way the app reaches it. Each test
 * seeds the contacts provider, opens a main screen alias or the detail screen directly, and uses
 * ContactsTabTest.settle between steps so that loads can finish. The first two tests resolve the
 * started intent by its data type to confirm that it lands on ContactDetailActivity. They then
 * drive the detail screen's menu or pages. Controllers are paused, stopped and destroyed at the
 * end of the tests that keep them.
 */
package com.lenovo.ideafriend.contacts.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.call.calllog.CallLogFragment;
import com.lenovo.ideafriend.call.calllog.CallLogListItemView;
import com.lenovo.ideafriend.contacts.ContactSaveService;
import com.lenovo.ideafriend.contacts.list.ContactsTabTest;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    /** A contact's photo in the call log shows the contact: its quick contact is this detail. */
    @Test
    public void aPhotoTapShowsTheContact() throws Exception {
        DeviceHost.install();
        // Seeds a contact whose number matches the incoming call inserted below.
        ContactsTabTest.addContact("Alice", "13700000001");
        ContentValues call = new ContentValues();
        call.put(Calls.NUMBER, "13700000001");
        call.put(Calls.TYPE, Calls.INCOMING_TYPE);
        // A fixed call date of 1000 ms keeps the call log with a single, predictable entry.
        call.put(Calls.DATE, 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, call);
        // The component names the call log alias, so the main activity opens with the call log
        // fragment, found below by the alias tag.
        IdeafriendMainActivity main = Robolectric.buildActivity(IdeafriendMainActivity.class,
                new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.lenovo.ideafriend",
                        "com.lenovo.ideafriend.alias.callLogsActivity"))).setup().get();
        ListView list = ((CallLogFragment) main.getFragmentManager()
                .findFragmentByTag(".alias.callLogsActivity")).getListView();
        // Settles up to 100 times until the call log adapter has a row, then once more so the
        // row's contact lookup can finish before its view is built.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            ContactsTabTest.settle();
        }
        ContactsTabTest.settle();
        ((CallLogListItemView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.call_log_list_item_view)).getQuickContact().performClick();
        Intent quick = shadowOf(main).getNextStartedActivity();
        // Resolves by the MIME type the provider reports for the URI, the way the platform would,
        // and not by the bare action and data.
        ResolveInfo ri = main.getPackageManager().resolveActivity(new Intent(quick)
                .setDataAndType(quick.getData(), quick.resolveType(main)), 0);
        assertEquals(ContactDetailActivity.class.getName(), ri.activityInfo.name);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, quick)
                .setup().get();
        ContactsTabTest.settle();
        assertEquals("Alice", ((TextView) detail.findViewById(R.id.contact_detail_name))
                .getText().toString());
    }

    /**
     * Opens Alice from the contacts list, then checks the detail screen's name, first row and menu
     * actions: star, ringtone and joined contacts.
     */
    @Test
    public void aContactRowOpensItsDetailWhichStarsItSetsItsRingtoneAndOpensItsJoins() throws Exception {
        DeviceHost.install();
        ContactsTabTest.addContact("Alice", "13700000001");
        Intent start = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(
                "com.lenovo.ideafriend", "com.lenovo.ideafriend.alias.PeopleActivity"));
        ActivityController<IdeafriendMainActivity> mainController = Robolectric.buildActivity(
                IdeafriendMainActivity.class, start).setup();
        IdeafriendMainActivity main = mainController.get();
        ContactsTabTest.settle();
        ListView list = (ListView) main.findViewById(R.id.contact_list_fragment)
                .findViewById(android.R.id.list);
        // Clicks row 1 with its own view and item id, as a real tap would.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        Intent view = shadowOf(main).getNextStartedActivity();
        // As the platform resolves it: by the type the contacts provider gives the URI.
        ResolveInfo ri = main.getPackageManager().resolveActivity(new Intent(view)
                .setDataAndType(view.getData(), view.resolveType(main)), 0);
        assertEquals(ContactDetailActivity.class.getName(), ri.activityInfo.name);

        ActivityController<ContactDetailActivity> detailController = Robolectric.buildActivity(
                ContactDetailActivity.class, view).setup();
        ContactDetailActivity detail = detailController.get();
        ContactsTabTest.settle();
        assertEquals("Alice", ((TextView) detail.findViewById(R.id.contact_detail_name))
                .getText().toString());
        ListView rows = (ListView) detail.findViewById(R.id.contact_detail_list);
        // The first detail row's text must end with her number.
        assertTrue(rows.getAdapter().getItem(0).toString().endsWith("13700000001"));

        // The menu's "add to favourites" stars her.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_add_favorite));
        ContactsTabTest.settle();
        Intent save = shadowOf(detail).getNextStartedService();
        // Other services may have been started first, so started services are taken one by one
        // until the contact save service turns up.
        while (!ContactSaveService.class.getName().equals(save.getComponent().getClassName())) {
            save = shadowOf(detail).getNextStartedService();
        }
        assertEquals(ContactSaveService.ACTION_SET_STARRED, save.getAction());

        // "Set ringtone" asks the ringtone picker; its choice becomes her ringtone.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_set_ringtone));
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        // Any media URI serves here; the test only checks that the same string reaches the
        // contact.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Feeds the picker's result back to the detail activity as if the picker had returned OK
        // with this URI.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        ContactsTabTest.settle();
        // Reads the ringtone back from the contact URI the detail screen was opened with.
        Cursor c = detail.getContentResolver().query(view.getData(),
                new String[] {Contacts.CUSTOM_RINGTONE}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(tone.toString(), c.getString(0));
        c.close();

        // "Joined contacts" opens the join screen on her and her raw contact.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_joined_contacts));
        Intent join = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContactDetailJoinActivity.class.getName(), join.getComponent().getClassName());
        // Finds her raw contacts by the contact id parsed from the detail URI; the join screen
        // must get exactly that one id.
        c = detail.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] {RawContacts._ID}, RawContacts.CONTACT_ID + "="
                + ContentUris.parseId(view.getData()), null, null);
        assertTrue(c.moveToFirst());
        assertArrayEquals(new long[] {c.getLong(0)},
                join.getLongArrayExtra("contactDetailJoinRawIds"));
        c.close();
        // Tears down both screens so their work does not outlive the test.
        detailController.pause().stop().destroy();
        mainController.pause().stop().destroy();
    }

    /** A number added while the detail is open brings back its call log and messages pages. */
    @Test
    public void aNumberAddedWhileOpenShowsTheCallLogAndMessagesPages() throws Exception {
        DeviceHost.install();
        android.content.ContentResolver resolver =
                RuntimeEnvironment.getApplication().getContentResolver();
        // The contact is built by hand with only a name, so the detail screen opens without a
        // number.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, "Alice");
        resolver.insert(Data.CONTENT_URI, values);
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts.CONTACT_ID},
                RawContacts._ID + "=" + rawId, null, null);
        assertTrue(c.moveToFirst());
        // The provider links the raw contact to an aggregate contact; the detail screen is opened
        // on that contact's URI.
        Uri contact = ContentUris.withAppendedId(Contacts.CONTENT_URI, c.getLong(0));
        c.close();

        ActivityController<ContactDetailActivity> controller = Robolectric.buildActivity(
                ContactDetailActivity.class, new Intent(Intent.ACTION_VIEW, contact)).setup();
        ContactsTabTest.settle();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        // Without a number only the about page is there.
        assertEquals(1, pager.getAdapter().getCount());

        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, "13700000001");
        // Adds the number while the detail screen stays open; nothing is reopened, so the pager
        // must update from the provider change alone.
        resolver.insert(Data.CONTENT_URI, values);
        ContactsTabTest.settle();
        // About, call log and messages; there are still no updates.
        assertEquals(3, pager.getAdapter().getCount());
        controller.pause().stop().destroy();
    }
}
