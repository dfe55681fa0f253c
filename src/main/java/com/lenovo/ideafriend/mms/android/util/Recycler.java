/*
 * Trims a thread's SMS or MMS history to a per-type limit read from the default shared
 * preferences. The static getters lazily create one SmsRecycler and one MmsRecycler, each
 * supplying its limit and content URI, and deleteOldMessagesByThreadId does the shared query and
 * delete. Nothing happens unless the auto-delete preference is on.
 */
package com.lenovo.ideafriend.mms.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.util.Log;

/**
 * Deletes the oldest messages of a thread once it holds more than the limit the user set, when
 * the user turned on the automatic deletion. Locked messages stay.
 */
public abstract class Recycler {
    private static final String TAG = "Mms/Recycler";

    /** Settings: delete old messages automatically. */
    public static final String AUTO_DELETE = "pref_key_auto_delete";
    public static final String SMS_DELETE_LIMIT = "pref_key_sms_delete_limit";
    public static final String MMS_DELETE_LIMIT = "pref_key_mms_delete_limit";
    private static final boolean DEFAULT_AUTO_DELETE = false;
    private static final int DEFAULT_SMS_DELETE_LIMIT = 500;
    private static final int DEFAULT_MMS_DELETE_LIMIT = 50;

    private static SmsRecycler sSmsRecycler;
    private static MmsRecycler sMmsRecycler;

    public static SmsRecycler getSmsRecycler() {
        if (sSmsRecycler == null) {
            sSmsRecycler = new SmsRecycler();
        }
        return sSmsRecycler;
    }

    public static MmsRecycler getMmsRecycler() {
        if (sMmsRecycler == null) {
            sMmsRecycler = new MmsRecycler();
        }
        return sMmsRecycler;
    }

    /**
     * Reads only the auto-delete switch, which is off by default; it looks at no thread.
     */
    public static boolean checkForThreadsOverLimit(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(AUTO_DELETE, DEFAULT_AUTO_DELETE);
    }

    /** Deletes the thread's oldest unlocked messages beyond the limit, when auto delete is on. */
    public void deleteOldMessagesByThreadId(Context context, long threadId) {
        if (!checkForThreadsOverLimit(context) || threadId <= 0) {
            return;
        }
        int limit = getMessageLimit(context);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(getThreadUri(), new String[] { "date" },
                    "thread_id=? AND locked=0", new String[] { String.valueOf(threadId) },
                    "date DESC");
            // A thread at or under the limit is left alone, and a null cursor also stops here.
            if (cursor == null || cursor.getCount() <= limit) {
                return;
            }
            // The row at position limit - 1 is the oldest message that survives, and every
            // unlocked message strictly older than it goes. Example: with a limit of 500 and 503
            // unlocked messages, the 500th newest date is the cutoff and the 3 older messages are
            // deleted. Messages that share the cutoff date all stay, so a thread can end above the
            // limit; locked messages are neither counted nor deleted.
            cursor.moveToPosition(limit - 1);
            int deleted = resolver.delete(getThreadUri(), "thread_id=? AND locked=0 AND date<?",
                    new String[] { String.valueOf(threadId), String.valueOf(cursor.getLong(0)) });
            Log.v(TAG, "deleteOldMessagesByThreadId " + threadId + ": " + deleted + " deleted");
        } catch (RuntimeException e) {
            // A failing query or delete is only logged, and the thread keeps its messages.
            Log.e(TAG, "deleteOldMessagesByThreadId: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each subclass reads its own preference key with its own default: 500 for SMS and 50 for MMS.
     */
    abstract int getMessageLimit(Context context);

    abstract Uri getThreadUri();

    public static class SmsRecycler extends Recycler {
        @Override
        public int getMessageLimit(Context context) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getInt(SMS_DELETE_LIMIT, DEFAULT_SMS_DELETE_LIMIT);
        }

        @Override
        Uri getThreadUri() {
            return Sms.CONTENT_URI;
        }
    }

    public static class MmsRecycler extends Recycler {
        @Override
        public int getMessageLimit(Context context) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getInt(MMS_DELETE_LIMIT, DEFAULT_MMS_DELETE_LIMIT);
        }

        @Override
        Uri getThreadUri() {
            return Mms.CONTENT_URI;
        }
    }
}
