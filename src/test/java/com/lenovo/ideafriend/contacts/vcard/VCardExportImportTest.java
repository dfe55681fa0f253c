/*
 * Robolectric tests of vCard export and import. The first test seeds one local phone contact and
 * drives the import/export screen to copy it to storage. It runs the export activity that screen
 * starts and waits for it to finish. It then opens the screen in import mode, selects the single
 * file entry, confirms, and checks that a second contact with the same name, number and phone type
 * now exists. The second test feeds a hand-written version 2.1 file straight to the importer's
 * parse method.
 */
package com.lenovo.ideafriend.contacts.vcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.ideafriend.contacts.activities.ContactImportExportActivity;

import devicehost.DeviceHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VCardExportImportTest {

    /**
     * Depth-first search that returns the first ListView in the view tree, or null if there is
     * none.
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
     * Polls up to 150 times at 20 ms, about three seconds, until the activity is finishing, and
     * returns quietly if it never does.
     */
    private static void waitUntilFinished(Activity activity) throws InterruptedException {
        for (int i = 0; i < 150 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Counts the aggregate contacts the provider returns, used to see whether the import added
     * one.
     */
    private static int contacts(ContentResolver resolver) {
        Cursor c = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Phone to storage writes a vCard file; storage to phone reads it back as a new contact. */
    @Test
    public void exportsAndImportsAVCard() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // Puts the contact in a local phone account, which the copy screen's first row is expected
        // to cover.
        values.put(RawContacts.ACCOUNT_NAME, "Phone");
        values.put(RawContacts.ACCOUNT_TYPE, "Local Phone Account");
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // The semicolon in the name checks that it survives being written into and read back from
        // the vCard.
        values.put(StructuredName.DISPLAY_NAME, "Li; Lei");
        resolver.insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, "13900000001");
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(Data.CONTENT_URI, values);

        // Copy from the phone (row 0) to the storage (the last row).
        ContactImportExportActivity copy = Robolectric.buildActivity(
                ContactImportExportActivity.class).setup().get();
        ListView list = findList(copy.getWindow().getDecorView());
        list.performItemClick(null, 0, 0);
        // The first click picks the phone as source and the second picks the last row, the
        // storage, as target; together they start the export.
        list.performItemClick(null, list.getCount() - 1, 0);
        Intent export = shadowOf(copy).getNextStartedActivity();
        Activity exporter = Robolectric.buildActivity(ExportVCardActivity.class, export)
                .setup().get();
        waitUntilFinished(exporter);

        // Import the file into the phone, as from the storage source.
        copy = Robolectric.buildActivity(ContactImportExportActivity.class,
                new Intent().putExtra("import_export", false)).setup().get();
        findList(copy.getWindow().getDecorView()).performItemClick(null, 0, 0);
        Intent imp = shadowOf(copy).getNextStartedActivity();
        ImportVCardMultiSeleteActivity importer = Robolectric.buildActivity(
                ImportVCardMultiSeleteActivity.class, imp).setup().get();
        list = findList(importer.getWindow().getDecorView());
        // The exported file must be the only entry offered.
        assertEquals(1, list.getCount());
        list.setItemChecked(0, true);
        ((ViewGroup) list.getParent()).getChildAt(1).performClick();
        waitUntilFinished(importer);

        // The original contact plus the imported one.
        assertEquals(2, contacts(resolver));
        // Reads the phone row that belongs to any raw contact other than the original, that is,
        // the imported copy.
        Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE },
                Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "<>?",
                new String[] { Phone.CONTENT_ITEM_TYPE, String.valueOf(rawId) }, null);
        c.moveToFirst();
        assertEquals("13900000001", c.getString(0));
        assertEquals(Phone.TYPE_MOBILE, c.getInt(1));
        c.close();
        c = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME },
                Contacts.DISPLAY_NAME + "=?", new String[] { "Li; Lei" }, null);
        // Both the original and the imported contact must carry the exact name, semicolon
        // included.
        assertEquals(2, c.getCount());
        c.close();
    }

    /** Version 2.1 names in quoted-printable, over a soft line break, in the charset named. */
    @Test
    public void readsQuotedPrintableNames() throws Exception {
        File file = File.createTempFile("names", ".vcf");
        FileOutputStream out = new FileOutputStream(file);
        // The first card's FN value is quoted-printable in the named charset and ends its first
        // line with "=", a soft break that joins it to the next line. The second card's N line
        // gives no CHARSET and splits the name into separate fields.
        out.write(("BEGIN:VCARD\r\n"
                + "VERSION:2.1\r\n"
                + "FN;CHARSET=GB2312;ENCODING=QUOTED-PRINTABLE:=C0=EE=\r\n"
                + "=C0=D7\r\n"
                + "TEL;CELL:13900000001\r\n"
                + "END:VCARD\r\n"
                + "BEGIN:VCARD\r\n"
                + "VERSION:2.1\r\n"
                + "N;QUOTED-PRINTABLE:=E9=9F=A9;=E6=A2=85=E6=A2=85;;;\r\n"
                + "END:VCARD\r\n").getBytes("US-ASCII"));
        out.close();
        List<ImportVCardMultiSeleteActivity.Entry> entries =
                ImportVCardMultiSeleteActivity.parse(file);
        // The file is deleted right after parsing, so only the parsed entries are checked.
        file.delete();
        assertEquals(2, entries.size());
        assertEquals("\u674e\u96f7", entries.get(0).mName);
        // Each phone is stored as an array; its first element is the number.
        assertEquals("13900000001", entries.get(0).mPhones.get(0)[0]);
        assertEquals("\u6885\u6885 \u97e9", entries.get(1).mName);
    }
}
