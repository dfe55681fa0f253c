/*
 * Fills the provider's static dialer-search cache with one contact, then queries the dialer search
 * filter Uri twice. The first query uses digits that match the name's keypad form, the second
 * digits found inside the phone number. Each query must return that contact alone, with the
 * offsets columns showing which name characters or number digits matched.
 */
package com.lenovo.ideafriend.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IdeaFriendProviderTest {

    /** A contact as ContactsCacheSyncService puts it in the search cache. */
    private static SearchCacheItem contact() {
        SearchCacheItem item = new SearchCacheItem();
        item.mType = DialerSearchUtils.TYPE_CONTACT;
        // Id 7 is what the first query's CONTACT_ID column must echo back.
        item.mContactId = 7;
        item.mName = "\u5f20\u4e09";
        // The number, initials, full-pinyin and sort-key fields are lists, so a contact can carry
        // several of each; one of each is given here.
        item.mNumbers.add("13800138001");
        item.mNameSZM.add("97");
        item.mNameQP.add("^94264^726");
        item.mNameSortKeys.add("zhang\u5f20san\u4e09");
        return item;
    }

    @Test
    public void dialerSearchMatchesFullPinyinAndNumbers() {
        ArrayList<SearchCacheItem> items = new ArrayList<SearchCacheItem>();
        items.add(contact());
        // A static call sets the cache on the provider class itself, and the resolver queries
        // below read from it.
        IdeaFriendProvider.updateDialerSearchCache(items);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

        // The typed digits travel as the last path segment of the filter Uri.
        Cursor c = cr.query(Uri.withAppendedPath(IdeaFriendProviderContract.DIALER_SEARCH_FILTER_URI,
                "942647"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(7, c.getLong(c.getColumnIndex(IdeaFriendProviderContract.DialerSearch.CONTACT_ID)));
        // both characters are highlighted: "zhang" in full and "s" of "san"
        assertEquals("\0\0\0\1\1\0", c.getString(c.getColumnIndex(IdeaFriendProviderContract.DialerSearch.MATCHED_NAME_OFFSETS)));
        assertEquals("12Zhang San", c.getString(c.getColumnIndex(IdeaFriendProviderContract.DialerSearch.MAIN_SORTKEY)));
        c.close();

        // A second query on the same cache, this time with digits that occur inside the stored
        // phone number.
        c = cr.query(Uri.withAppendedPath(IdeaFriendProviderContract.DIALER_SEARCH_FILTER_URI,
                "0013"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // "0013" starts at index 3 of 13800138001 and ends at index 6, which the first two offset
        // characters, values 3 and 6, record.
        assertEquals("\3\6\0", c.getString(c.getColumnIndex(IdeaFriendProviderContract.DialerSearch.MATCHED_DATA_OFFSETS)));
        c.close();
    }
}
