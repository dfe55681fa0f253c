package com.lenovo.ideafriend.call.calllog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds, when asked, the intent that opens the card of a call log or dialer search row: the
 * contact's (or the number's temporary contact) quick contact screen with its calls.
 */
public abstract class IntentProvider {
    public abstract Intent getIntent(Context context);

    public static IntentProvider getCallDetailIntentProvider(Uri lookupUri, String number) {
        return getCallDetailIntentProvider(lookupUri, number, true, -1);
    }

    /** showAllCallLog: whether the card lists all the calls of the number. */
    public static IntentProvider getCallDetailIntentProvider(Uri lookupUri, String number,
            boolean showAllCallLog) {
        return getCallDetailIntentProvider(lookupUri, number, showAllCallLog, -1);
    }

    /** For a call without a number: the card of that one call. */
    public static IntentProvider getCallDetailIntentProvider(Uri lookupUri, String number,
            long callLogId) {
        return getCallDetailIntentProvider(lookupUri, number, true, callLogId);
    }

    private static IntentProvider getCallDetailIntentProvider(final Uri lookupUri,
            final String number, final boolean showAllCallLog, final long callLogId) {
        if (lookupUri == null) {
            return null;
        }
        return new IntentProvider() {
            @Override
            public Intent getIntent(Context context) {
                Intent intent = new Intent("com.android.contacts.action.QUICK_CONTACT", lookupUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("data_type", "tel");
                intent.putExtra("data", number);
                intent.putExtra("EXTRA_SHOW_ALL_CALL_LOG", showAllCallLog);
                if (callLogId >= 0) {
                    intent.putExtra("EXTRA_CALL_LOG_IDS", new long[] { callLogId });
                }
                return intent;
            }
        };
    }
}
