/*
 * Exercises the contact join screen end to end. It checks that the screen lists the raw contacts
 * already joined into a contact, shows a stored photo for a row, and joins another contact chosen
 * in the app's multi-choice picker. The static helpers seed contacts directly into the provider,
 * map a raw contact to its aggregate id, and pump the main looper so that asynchronous loads can
 * finish. The picker runs as a separate Robolectric activity built from the intent that the join
 * screen started. Its result is passed back with receiveResult, so the test drives both sides of
 * the result exchange itself.
 */
package com.lenovo.ideafriend.contacts.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.activities.ContactDetailJoinActivity;
import com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivity;

import devicehost.DeviceHost;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailJoinActivityTest {

    /**
     * Inserts an empty raw contact, then a name row and a phone row for it. Returns the raw
     * contact id, not the aggregate contact id, which contactOf looks up.
     */
    static long addContact(String name, String number) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        resolver.insert(Data.CONTENT_URI, values);
        return rawId;
    }

    /**
     * Reads the aggregate CONTACT_ID of one raw contact from the first row of the result. The raw
     * contact is expected to exist.
     */
    static long contactOf(long rawId) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                RawContacts.CONTENT_URI, new String[] {RawContacts.CONTACT_ID},
                RawContacts._ID + "=" + rawId, null, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /**
     * Sleeps and drains the main looper 40 times, about 800 ms in all. Unlike the polling loops in
     * the other tests, it has no exit condition, so it always runs the full time.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void listsTheJoinedContactsAndJoinsAnother() throws Exception {
        DeviceHost.install();
        long alice = addContact("Alice", "13700000001");
        long bob = addContact("Bob", "13700000002");
        // Alice has a photo, which her row shows.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 ARGB bitmap compressed to PNG gives the photo row real, decodable image bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,
                100, png);
        ContentValues photo = new ContentValues();
        photo.put(Data.RAW_CONTACT_ID, alice);
        photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        photo.put(Photo.PHOTO, png.toByteArray());
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, photo);
        // The screen opens on Alice's aggregate contact URI, and the long-array extra lists her
        // raw id as the only contact already joined.
        Uri aliceUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactOf(alice));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                ContactDetailJoinActivity.class).setData(aliceUri)
                .putExtra("contactDetailJoinRawIds", new long[] {alice});
        ActivityController<ContactDetailJoinActivity> controller = Robolectric.buildActivity(
                ContactDetailJoinActivity.class, intent).setup();
        ContactDetailJoinActivity activity = controller.get();
        settle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The row is built directly from the adapter at position 0, so no layout pass is needed to
        // read it.
        View aliceRow = list.getAdapter().getView(0, null, list);
        assertEquals("Alice", ((TextView) aliceRow.findViewById(R.id.contact_detail_name))
                .getText().toString());
        // The photo loads after the row is bound, so the looper is pumped again before checking
        // that the same row view's icon now holds a bitmap drawable.
        settle();
        assertTrue(((ImageView) aliceRow.findViewById(R.id.contact_detail_icon)).getDrawable()
                instanceof BitmapDrawable);

        // "Join contact" asks the app's contact picker for the contact to join; Bob is picked.
        ((ViewGroup) activity.findViewById(R.id.custom_menu)).getChildAt(0).performClick();
        // Resolving the started intent through the package manager confirms that it reaches the
        // multi-choice picker, whatever form the intent takes.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ResolveInfo ri = activity.getPackageManager().resolveActivity(pick, 0);
        assertEquals(ContactListMultiChoiceActivity.class.getName(), ri.activityInfo.name);
        ContactListMultiChoiceActivity picker = Robolectric.buildActivity(
                ContactListMultiChoiceActivity.class, new Intent(pick)).setup().get();
        // The picker's list is found by position, as the first child of the content view's first
        // child. Only Bob is expected there, so the contact being joined into is not offered.
        ListView choices = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(
                android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(1, choices.getCount());
        assertEquals("Bob", choices.getItemAtPosition(0));
        // Checks row 0, then clicks the second child of the list's parent, which the test uses as
        // the confirm control that sets the picker's result.
        choices.performItemClick(null, 0, 0);
        ((ViewGroup) choices.getParent()).getChildAt(1).performClick();
        // Passes the picker's result code and intent back to the join screen as the answer to the
        // pick request.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        settle();
        // After the join, both raw contacts report the same aggregate id, and Bob is expected at
        // adapter position 2.
        assertEquals(contactOf(alice), contactOf(bob));
        assertEquals("Bob", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.contact_detail_name)).getText().toString());
        // The join screen ends with RESULT_OK and the joined contact's URI as its result data.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(contactOf(alice),
                ContentUris.parseId(shadowOf(activity).getResultIntent().getData()));
        // Takes the activity through pause, stop and destroy so that its teardown also runs inside
        // the test.
        controller.pause().stop().destroy();
    }
}
