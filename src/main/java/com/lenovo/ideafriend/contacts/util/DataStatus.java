package com.lenovo.ideafriend.contacts.util;

import android.database.Cursor;
import android.provider.ContactsContract.Data;

/**
 * The most recent presence and status message of a contact, gathered over its data rows.
 */
public class DataStatus {
    private int mPresence = -1;
    private String mStatus = null;
    private long mTimestamp = -1;

    /**
     * Takes the row's presence if it is the highest so far, and its status if it is newer.
     */
    public void possibleUpdate(Cursor cursor) {
        // A missing column gives index -1 and is treated like a null value, so that row adds
        // nothing for that field.
        final int presenceIndex = cursor.getColumnIndex(Data.PRESENCE);
        final int statusIndex = cursor.getColumnIndex(Data.STATUS);
        final int timestampIndex = cursor.getColumnIndex(Data.STATUS_TIMESTAMP);
        final boolean hasPresence = presenceIndex != -1 && !cursor.isNull(presenceIndex);
        final boolean hasStatus = statusIndex != -1 && !cursor.isNull(statusIndex);
        final boolean hasTimestamp = timestampIndex != -1 && !cursor.isNull(timestampIndex);
        if (hasPresence) {
            // The field starts at -1, below any presence value, so the first row that has a
            // presence always sets it; later rows can only raise it.
            mPresence = Math.max(mPresence, cursor.getInt(presenceIndex));
        }
        if (hasStatus) {
            // A status without a timestamp counts as time 0: it is taken only when no status is
            // held yet, and it never replaces a dated one.
            final long timestamp = hasTimestamp ? cursor.getLong(timestampIndex) : 0;
            // The null check lets the first status in even at time 0. On equal timestamps the
            // earlier row is kept.
            if (mStatus == null || timestamp > mTimestamp) {
                mStatus = cursor.getString(statusIndex);
                mTimestamp = timestamp;
            }
        }
    }
}
