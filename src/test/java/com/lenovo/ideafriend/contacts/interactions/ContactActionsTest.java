/*
 * Exercises two contact actions against the contacts provider: starring through
 * ContactSaveService's set-starred intent, and deleting through ContactDeletionInteraction's
 * confirmation dialog. setUp creates a bare Activity to host the dialog and one named contact
 * whose URI both tests act on. count() checks each outcome by counting contact rows.
 */
package com.lenovo.ideafriend.contacts.interactions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.lenovo.ideafriend.contacts.ContactSaveService;

import devicehost.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The per-contact menu's favourite and delete actions on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {
    /**
     * Host activity; it gives the service intent its context and the deletion dialog its fragment
     * manager.
     */
    private Activity mActivity;
    private ContentResolver mResolver;
    private Uri mContact;

    @Before
    public void setUp() {
        DeviceHost.install();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mResolver = mActivity.getContentResolver();
        long rawId = ContentUris.parseId(mResolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, "Li Lei");
        mResolver.insert(Data.CONTENT_URI, values);
        // Builds the contact URI from the raw contact id, so it assumes the aggregated contact
        // gets the same id.
        mContact = ContentUris.withAppendedId(Contacts.CONTENT_URI, rawId);
    }

    /**
     * Counts the contact rows that match the selection; a null selection counts them all.
     */
    private int count(String selection) {
        Cursor c = mResolver.query(Contacts.CONTENT_URI, new String[] {Contacts._ID}, selection,
                null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void starsTheContact() {
        // handleIntent runs the service's work synchronously, so the starred flag is already
        // stored when count runs.
        Robolectric.buildIntentService(ContactSaveService.class,
                ContactSaveService.createSetStarredIntent(mActivity, mContact, true))
                .handleIntent();
        assertEquals(1, count(Contacts.STARRED + "=1"));
    }

    @Test
    public void deletesTheContactOnceConfirmed() {
        ContactDeletionInteraction dialog =
                ContactDeletionInteraction.start(mActivity, mContact, false);
        // Commits the dialog fragment's transaction now, so getDialog() below returns the shown
        // dialog instead of null.
        mActivity.getFragmentManager().executePendingTransactions();
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the deletion work posted by the click before checking that no contact remains.
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(null));
    }
}
