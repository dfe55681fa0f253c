/*
 * Drives the call-suggestion scoring end to end. Each test builds call records with call() and
 * passes them through SuggestionsRuleChecker.checkRules, which adds provider operations to one
 * shared list. That list is applied to the suggestions provider in a single batch. The test then
 * reads the suggestion URI and checks the order of the numbers in column 1. The second test clears
 * the scoreboard both before and after its own work, so its rows are the only ones it counts.
 */
package com.lenovo.ideafriend.suggestions;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.lenovo.ideafriend.suggestions.provider.ContactsSuggestionsDBHelper;
import com.lenovo.ideafriend.suggestions.provider.ContactsSuggestionsProvider;
import com.lenovo.ideafriend.suggestions.rulechecker.ContactData;
import com.lenovo.ideafriend.suggestions.rulechecker.SuggestionsRuleChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    /**
     * Builds a call-log record whose contact id is the negated number, so each distinct number
     * stands for its own contact; "10086" gets contacts_id -10086. The number must parse as a
     * long, or Long.parseLong throws NumberFormatException.
     */
    private static ContactData call(long id, String number, int type, long date) {
        ContactData data = new ContactData();
        data.callogId = id;
        data.number = number;
        data.contacts_id = -Long.parseLong(number);
        data.type = type;
        data.date = date;
        return data;
    }

    @Test
    public void scoredCallsRankTheSuggestions() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        long now = System.currentTimeMillis();
        // an old incoming call scores 10, a recent outgoing one 12 + 20
        SuggestionsRuleChecker.checkRules(call(1, "10086", Calls.INCOMING_TYPE, now - 10 * 86400000L),
                ops, RuntimeEnvironment.getApplication());
        SuggestionsRuleChecker.checkRules(call(2, "10010", Calls.OUTGOING_TYPE, now),
                ops, RuntimeEnvironment.getApplication());
        // The operations that both checkRules calls put into ops reach the provider only here, in
        // one batch under the suggestions authority.
        cr.applyBatch("com.lenovo.ideafriend.provider.suggestions", ops);

        // The rows come back highest score first. The recent outgoing call has 12 + 20 = 32
        // against 10 for the old incoming one, so 10010 is at index 0 and 10086 at index 1.
        Cursor c = cr.query(ContactsSuggestionsProvider.CONTENT_SUGGESTION_URI, null, null, null, null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("10010", c.getString(1));
        c.moveToNext();
        assertEquals("10086", c.getString(1));
        c.close();
    }

    @Test
    public void unknownNumbersAreSuggestedOneByOne() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // the provider's database outlives a test; start from an empty scoreboard
        cr.delete(ContactsSuggestionsDBHelper.Suggestions.CONTENT_CONTACTS_SCOREBOARD_URI, null, null);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Ten days back (10 × 86400000 ms), the same age as the old call in the first test, so the
        // two calls below differ only in call type.
        long old = System.currentTimeMillis() - 10 * 86400000L;
        // numbers with "+" and no contact share the id -1 (see ContactData.fromCursor)
        ContactData first = call(1, "8613800138001", Calls.INCOMING_TYPE, old);
        // Both records end up with contacts_id -1, so only the number tells them apart. The test
        // expects two rows, not one merged row.
        first.number = "+8613800138001";
        first.contacts_id = -1;
        ContactData second = call(2, "8613900139002", Calls.OUTGOING_TYPE, old);
        second.number = "+8613900139002";
        second.contacts_id = -1;
        SuggestionsRuleChecker.checkRules(first, ops, RuntimeEnvironment.getApplication());
        SuggestionsRuleChecker.checkRules(second, ops, RuntimeEnvironment.getApplication());
        cr.applyBatch("com.lenovo.ideafriend.provider.suggestions", ops);

        Cursor c = cr.query(ContactsSuggestionsProvider.CONTENT_SUGGESTION_URI, null, null, null, null);
        try {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // The outgoing call is listed first.
            assertEquals("+8613900139002", c.getString(1));
            c.moveToNext();
            assertEquals("+8613800138001", c.getString(1));
        } finally {
            c.close();
            // Runs in finally so that a failed assertion still leaves an empty scoreboard for
            // later tests.
            cr.delete(ContactsSuggestionsDBHelper.Suggestions.CONTENT_CONTACTS_SCOREBOARD_URI, null, null);
        }
    }
}
