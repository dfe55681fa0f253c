/*
 * Exercises two content providers through the application's ContentResolver, with no extra setup:
 * the quick-text table under IdeaFriendMsgProvider and BlessDataProvider's greeting templates.
 * Each test writes rows and then reads them back, either by selection or by row URI, to check
 * filtering and single-row lookup.
 */
package com.lenovo.ideafriend.mms.lenovo.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.blesssms.BlessDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingProvidersTest {

    /** A quick-text phrase written through the manifest's provider is read back. */
    @Test
    public void quickTextPhraseIsStoredAndRead() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Quick texts live at the quicktext path under the provider's base URI.
        Uri uri = Uri.withAppendedPath(IdeaFriendMsgProvider.CONTENT_URI, "quicktext");
        ContentValues v = new ContentValues();
        v.put("text", "On my way");
        cr.insert(uri, v);
        // Selecting on the exact text and finding one row shows the insert reached the table the
        // query reads.
        Cursor c = cr.query(uri, new String[] { "text" }, "text=?", new String[] { "On my way" }, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    /** Greeting templates are filtered by type; a row URI cannot be deleted (no row is touched). */
    @Test
    public void greetingTemplatesByType() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // One template of type 1 and one of type 2 are inserted, so filtering by type has a row to
        // exclude.
        for (int type = 1; type <= 2; type++) {
            ContentValues v = new ContentValues();
            v.put(BlessDataProvider.DataMsgItem.DATA_TYPE_INDEX, type);
            v.put(BlessDataProvider.DataMsgItem.DATA_BODY, "greeting " + type);
            cr.insert(BlessDataProvider.CONTENT_URI, v);
        }
        // A delete on a row URI returns -1 rather than a count of deleted rows.
        assertEquals(-1, cr.delete(Uri.withAppendedPath(BlessDataProvider.CONTENT_URI, "1"), null, null));
        // Passing "2" as the selection argument for DATA_TYPE_INDEX keeps only the type 2
        // template.
        Cursor c = cr.query(BlessDataProvider.CONTENT_URI,
                new String[] { BlessDataProvider.DataMsgItem.DATA_BODY },
                BlessDataProvider.DataMsgItem.DATA_TYPE_INDEX + "=?", new String[] { "2" }, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("greeting 2", c.getString(0));
        c.close();
    }

    /** A row URI reads that one greeting template. */
    @Test
    public void greetingRowUriReadsThatRow() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(BlessDataProvider.DataMsgItem.DATA_BODY, "Happy new year");
        cr.insert(BlessDataProvider.CONTENT_URI, v);
        v.put(BlessDataProvider.DataMsgItem.DATA_BODY, "Happy birthday");
        // The same ContentValues is reused with only the body replaced. The URI returned by this
        // second insert names the new row.
        Uri row = cr.insert(BlessDataProvider.CONTENT_URI, v);
        Cursor c = cr.query(row,
                new String[] { BlessDataProvider.DataMsgItem.DATA_BODY }, null, null, null);
        // Querying that row URI returns only the second template, not both.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Happy birthday", c.getString(0));
        c.close();
    }
}
