/*
 * Robolectric tests of the contact merge screens. Helpers seed the contacts provider with named
 * raw contacts and count aggregate contacts. waitUntil and waitFor poll the main looper every 20
 * ms up to a set number of rounds, because the screens load and merge off the main thread. The
 * tests press the one-key merge buttons on the main and select screens and check how many contacts
 * remain and which raw contact keeps the number. The last test checks that destroying the select
 * screen ends the photo loader thread it started.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.Toast;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CombineMainActivityTest {

    /** Inserts a raw contact with only the name; returns its id. */
    private static long addNamedRawContact(ContentResolver resolver, String name) {
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        return rawId;
    }

    /**
     * Adds a raw contact with the name and one phone row; two calls with the same pair make the
     * duplicates the merge looks for.
     */
    static void addContact(ContentResolver resolver, String name, String number) {
        long rawId = addNamedRawContact(resolver, name);
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        resolver.insert(Data.CONTENT_URI, values);
    }

    /**
     * Counts aggregate contacts; a successful merge lowers it by one for each joined pair.
     */
    static int count(ContentResolver resolver) {
        Cursor c = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Polls up to 150 times, about three seconds, until the view has the visibility, and returns
     * quietly if it never does.
     */
    static void waitFor(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 150 && view.getVisibility() != visibility; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Idles the main looper every 20 ms until the condition holds, at most the given times. */
    private static void waitUntil(int times, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < times && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the main screen's one-key merge once its groups are loaded and waits for its end. */
    static void oneKeyMerge() throws InterruptedException {
        CombineMainActivity activity = Robolectric.buildActivity(CombineMainActivity.class)
                .setup().get();
        View loading = activity.findViewById(R.id.app_loading_tab);
        // Waits up to 500 rounds, about ten seconds, for the loading view to go, so the merge
        // button acts on loaded groups.
        waitUntil(500, () -> loading.getVisibility() == View.GONE);
        // The merge ends with a new toast; an earlier test's merge may have left one.
        Toast before = ShadowToast.getLatestToast();
        activity.findViewById(R.id.btn_auto_merge).performClick();
        // Compares toast references, so only a toast shown after the click ends the wait.
        waitUntil(500, () -> ShadowToast.getLatestToast() != before);
    }

    /** One-key merge joins the two entries that have the same name and number. */
    @Test
    public void oneKeyMergeJoinsDuplicates() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addContact(resolver, "Li Lei", "13900000001");
        addContact(resolver, "Li Lei", "13900000001");
        addContact(resolver, "Han Meimei", "13900000002");
        // Two duplicates and one distinct contact; the merge should leave two.
        assertEquals(3, count(resolver));

        CombineMainActivity activity = Robolectric.buildActivity(CombineMainActivity.class)
                .setup().get();
        View button = activity.findViewById(R.id.btn_auto_merge);
        // Waits up to 150 rounds for the merge button to be enabled before clicking it.
        waitUntil(150, () -> button.isEnabled());
        button.performClick();
        waitUntil(150, () -> count(resolver) == 2);
        assertEquals(2, count(resolver));
    }

    /**
     * An entry with only a name and a photo joins the same name with a number; the merged contact
     * keeps the photo entry and takes over the number.
     */
    @Test
    public void oneKeyMergeKeepsTheNumberOfANameOnlyDuplicate() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long rawId = addNamedRawContact(resolver, "Li Lei");
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        // The photo bytes only need to exist to mark this raw contact; their content is never
        // read.
        values.put(Photo.PHOTO, new byte[] { 1, 2, 3 });
        resolver.insert(Data.CONTENT_URI, values);
        addContact(resolver, "Li Lei", "13900000001");

        oneKeyMerge();

        assertEquals(1, count(resolver));
        Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.RAW_CONTACT_ID },
                Phone.NUMBER + "=?", new String[] { "13900000001" }, null);
        assertTrue(c.moveToFirst());
        // The number must now sit on the photo entry's raw contact, not on the one it was added
        // with.
        assertEquals(rawId, c.getLong(0));
        c.close();
    }

    /** The select screen's one-key merge joins the checked group and closes the screen. */
    @Test
    public void selectScreenMergeClosesWhenNoGroupIsLeft() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addContact(resolver, "Li Lei", "13900000001");
        addContact(resolver, "Li Lei", "13900000001");

        CombineSelectActivity select = Robolectric.buildActivity(CombineSelectActivity.class,
                new Intent().putExtra("autoMerge", 1)).setup().get();
        // Both duplicates must be listed before the merge button is used.
        waitUntil(500, () -> select.getListView().getCount() >= 2);
        select.findViewById(R.id.btn_first_merge).performClick();
        // With the only group merged nothing is left to select, so the screen is expected to
        // finish.
        waitUntil(500, () -> select.isFinishing());
        assertEquals(1, count(resolver));
        assertTrue(select.isFinishing());
    }

    /** The photo loader threads that are running now. */
    private static Set<Thread> photoLoaderThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Loader threads are recognised by the name of their class.
            if (t.getClass().getName().endsWith("RunInOtherThread$LooperThread")) {
                threads.add(t);
            }
        }
        return threads;
    }

    /** Closing the select screen ends the thread that loads its photos. */
    @Test
    public void closingTheSelectScreenEndsItsPhotoThread() throws InterruptedException {
        DeviceHost.install();
        // Threads left by earlier tests are recorded first, so only the one this screen starts is
        // counted.
        Set<Thread> before = photoLoaderThreads();
        ActivityController<CombineSelectActivity> controller = Robolectric.buildActivity(
                CombineSelectActivity.class, new Intent().putExtra("autoMerge", 1)).setup();
        Set<Thread> started = photoLoaderThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
        // The screen is left once it has loaded.
        waitUntil(25, () -> false);

        controller.pause().stop().destroy();
        Thread thread = started.iterator().next();
        // Gives the thread up to two seconds to end after the screen is destroyed.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
