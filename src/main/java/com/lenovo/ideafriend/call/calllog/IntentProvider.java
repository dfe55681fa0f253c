package com.lenovo.ideafriend.call.calllog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.lenovo.ideafriend.call.activities.CallDetailActivity;

/**
 * Builds, when asked, the intent that opens the card of a call log or dialer search row: the
 * app's call details of the number's calls, or (a dialer search row) the contact's quick contact
 * screen.
 */
public abstract class IntentProvider {
    public abstract Intent getIntent(Context context);

    /**
     * Shows the number's calls; no single call id is known (-1).
     */
    public static IntentProvider getCallDetailIntentProvider(Uri lookupUri, String number) {
        return getCallDetailIntentProvider(lookupUri, number, true, -1);
    }

    /** showAllCallLog: the details of the number's calls, else the contact's quick contact screen. */
    public static IntentProvider getCallDetailIntentProvider(Uri lookupUri, String number,
            boolean showAllCallLog) {
        return getCallDetailIntentProvider(lookupUri, number, showAllCallLog, -1);
    }

    /** The details of the number's calls, or, for a call without a number, of that one call. */
    public static IntentProvider getCallDetailIntentProvider(Uri lookupUri, String number,
            long callLogId) {
        return getCallDetailIntentProvider(lookupUri, number, true, callLogId);
    }

    private static IntentProvider getCallDetailIntentProvider(final Uri lookupUri,
            final String number, final boolean showAllCallLog, final long callLogId) {
        // The quick contact screen needs the lookup URI, so there is no provider then; callers
        // must handle null.
        if (lookupUri == null && !showAllCallLog) {
            return null;
        }
        return new IntentProvider() {
            @Override
            public Intent getIntent(Context context) {
                if (showAllCallLog) {
                    return new Intent(context, CallDetailActivity.class).putExtra(
                            CallDetailActivity.EXTRA_CALL_LOG_IDS, getCallIds(context, number, callLogId));
                }
                Intent intent = new Intent("com.android.contacts.action.QUICK_CONTACT", lookupUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("data_type", "tel");
                intent.putExtra("data", number);
                intent.putExtra("EXTRA_SHOW_ALL_CALL_LOG", showAllCallLog);
                return intent;
            }
        };
    }

    /** The ids of the number's calls, newest first; the one call without a number. */
    private static long[] getCallIds(Context context, String number, long callLogId) {
        // A call without a number is opened by its own id. That is -1 when the caller passed none,
        // as the two shorter overloads do.
        if (TextUtils.isEmpty(number)) {
            return new long[] { callLogId };
        }
        // Runs on the thread that calls getIntent, when the intent is asked for, not when the
        // provider is made.
        Cursor c = context.getContentResolver().query(Calls.CONTENT_URI, new String[] { Calls._ID },
                Calls.NUMBER + "=?", new String[] { number }, Calls.DEFAULT_SORT_ORDER);
        // No cursor: falls back to the single call id.
        if (c == null) {
            return new long[] { callLogId };
        }
        try {
            // Sized by the count and filled in cursor order, so the ids keep the newest-first
            // sort.
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        } finally {
            c.close();
        }
    }
}
