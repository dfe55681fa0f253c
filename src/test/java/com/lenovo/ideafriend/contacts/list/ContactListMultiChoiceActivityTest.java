/*
 * Holds pick(), a public static helper that answers a caller's pick intent with
 * ContactListMultiChoiceActivity, and a test of the same activity's multi-delete mode restricted
 * to one account. Both find the list by searching the window's view tree with findList(), and both
 * press the view at index 1 of the list's parent to confirm. The delete test then waits for the
 * activity to finish and reads the provider to see which contact survived.
 */
package com.lenovo.ideafriend.contacts.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactListMultiChoiceActivityTest {

    /**
     * Depth-first search of the view tree; returns the first ListView met in child order, or null
     * when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Android's answer to the caller's pick: the activity the package manager resolves it to (by
     * the type the provider gives its data: this picker), its row ticked and OK pressed; the
     * picker's result goes back to the caller.
     */
    public static void pick(Activity caller, Intent pick, int row) {
        // Copies the pick intent and sets both its data and its MIME type, because setType alone
        // would clear the data; resolveType asks the caller's content resolver for the type.
        ResolveInfo ri = caller.getPackageManager().resolveActivity(new Intent(pick)
                .setDataAndType(pick.getData(), pick.resolveType(caller)), 0);
        // Fails unless the package manager routes the pick to this picker.
        assertEquals(ContactListMultiChoiceActivity.class.getName(), ri.activityInfo.name);
        // The picker gets its own copy of the pick intent.
        ContactListMultiChoiceActivity picker = Robolectric.buildActivity(
                ContactListMultiChoiceActivity.class, new Intent(pick)).setup().get();
        ListView list = findList(picker.getWindow().getDecorView());
        // Ticks the row at the given position; no view is passed and the id is 0.
        list.performItemClick(null, row, 0);
        ((ViewGroup) list.getParent()).getChildAt(1).performClick();
        // Delivers the picker's result code and intent to the caller as the activity result of the
        // pick.
        shadowOf(caller).receiveResult(pick, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** The delete command lists the card's contacts only and deletes the ticked one. */
    @Test
    public void deletesTheTickedContactsOfTheAccount() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Adds one raw contact in a USIM account and one in the local phone account, each named
        // after its account, so the remaining name shows which one was removed.
        for (String account : new String[] { "USIM0", "Phone" }) {
            ContentValues values = new ContentValues();
            values.put(RawContacts.ACCOUNT_NAME, account);
            values.put(RawContacts.ACCOUNT_TYPE, account.equals("Phone")
                    ? "Local Phone Account" : "USIM Account");
            long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, account + " contact");
            resolver.insert(Data.CONTENT_URI, values);
        }

        // The filter extras limit the list to the contacts of the USIM0 account.
        ContactListMultiChoiceActivity activity = Robolectric.buildActivity(
                ContactListMultiChoiceActivity.class,
                new Intent("android.intent.action.contacts.list.DELETEMULTICONTACTS")
                        .putExtra("filter_account_type", "USIM Account")
                        .putExtra("filter_account_name", "USIM0")).setup().get();
        ListView list = findList(activity.getWindow().getDecorView());
        // Only the USIM contact is listed, which shows the account filter took effect.
        assertEquals(1, list.getCount());
        list.setItemChecked(0, true);
        ((ViewGroup) list.getParent()).getChildAt(1).performClick();
        // Deletion completes asynchronously; this polls up to 150 times with 20 ms sleeps, about 3
        // s, until the activity finishes itself.
        for (int i = 0; i < 150 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Cursor c = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME },
                null, null, null);
        // Exactly one contact remains, and it is the phone account's.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Phone contact", c.getString(0));
        c.close();
    }
}
