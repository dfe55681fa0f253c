/*
 * Keeps an in-memory map from canonical address ids to address strings, loaded from the mms-sms
 * canonical-addresses content provider. init has to run first: it creates the single instance and
 * starts a background load, and every lookup on non-empty input locks sInstance, so it throws
 * NullPointerException before init. A lookup that misses reloads the whole table through fill
 * while still holding the lock, which works because Java monitors are reentrant.
 */
package com.lenovo.ideafriend.mms.android.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of the canonical addresses table: the recipient ids a thread row names (threads.recipient_ids,
 * space separated) and the addresses behind them.
 */
public class RecipientIdCache {
    private static final String TAG = "Mms/cache";

    private static final Uri ALL_CANONICAL_ADDRESSES_URI =
            Uri.parse("content://mms-sms/canonical-addresses");

    private static RecipientIdCache sInstance;

    /**
     * Maps id to address and changes only in fill, which clears and reloads it; every read and
     * write holds the instance's lock.
     */
    private final Map<Long, String> mCache = new HashMap<Long, String>();
    private final Context mContext;

    public static class Entry {
        public long id;
        public String number;

        public Entry(long id, String number) {
            this.id = id;
            this.number = number;
        }
    }

    static RecipientIdCache getInstance() {
        return sInstance;
    }

    RecipientIdCache(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        // Only the first call creates the instance, but every call starts a new reload of the map.
        if (sInstance == null) {
            sInstance = new RecipientIdCache(context.getApplicationContext());
        }
        // The provider query runs off the calling thread; until it ends, a lookup that misses runs
        // fill itself.
        new Thread(new Runnable() {
            public void run() {
                fill();
            }
        }, "RecipientIdCache.init").start();
    }

    /** Reads the whole canonical addresses table into the cache. */
    public static void fill() {
        Context context = sInstance.mContext;
        Cursor c = null;
        try {
            // A RuntimeException from the provider is logged and leaves c null, so the map keeps
            // its earlier content.
            c = context.getContentResolver().query(ALL_CANONICAL_ADDRESSES_URI, null, null, null, null);
        } catch (RuntimeException e) {
            Log.e(TAG, "fill: " + e);
        }
        if (c == null) {
            Log.w(TAG, "null Cursor in fill()");
            return;
        }
        try {
            int idIndex = c.getColumnIndex("_id");
            int addressIndex = c.getColumnIndex("address");
            // Clearing and refilling under the lock keeps readers from seeing a half-loaded map.
            synchronized (sInstance) {
                sInstance.mCache.clear();
                while (c.moveToNext()) {
                    sInstance.mCache.put(c.getLong(idIndex), c.getString(addressIndex));
                }
            }
        } finally {
            c.close();
        }
    }

    /** The entries for the space separated recipient ids of a thread; unknown ids are looked up. */
    public static List<Entry> getAddresses(String spaceSepIds) {
        List<Entry> numbers = new ArrayList<Entry>();
        if (TextUtils.isEmpty(spaceSepIds)) {
            return numbers;
        }
        synchronized (sInstance) {
            // For "12 7 x", ids 12 and 7 are looked up and "x" is skipped; two spaces in a row
            // yield an empty token, which also fails parsing and is skipped.
            String[] ids = spaceSepIds.split(" ");
            for (String id : ids) {
                long longId;
                try {
                    longId = Long.parseLong(id);
                } catch (NumberFormatException ex) {
                    // skip this id
                    continue;
                }
                String number = sInstance.mCache.get(longId);
                if (number == null) {
                    Log.w(TAG, "RecipientId " + longId + " not in cache!");
                    // Each miss reloads the whole table; an id still absent gives null and is
                    // dropped below with a warning.
                    fill();
                    number = sInstance.mCache.get(longId);
                }
                if (TextUtils.isEmpty(number)) {
                    Log.w(TAG, "RecipientId " + longId + " has empty number!");
                } else {
                    numbers.add(new Entry(longId, number));
                }
            }
        }
        return numbers;
    }

    /** The address of one recipient id, or null. */
    public static String getAddress(long id) {
        List<Entry> entries = getAddresses(String.valueOf(id));
        // Null when the id is unknown or its address is empty.
        return entries.isEmpty() ? null : entries.get(0).number;
    }

    /** The id of the address whose caller-id min match is the one given, or 0. */
    public static long getRecipientIdByMinMatchNumber(String minMatch) {
        if (TextUtils.isEmpty(minMatch)) {
            return 0;
        }
        synchronized (sInstance) {
            // The map is loaded only when empty, so an address added after the last fill is not
            // found and 0 is returned.
            if (sInstance.mCache.isEmpty()) {
                fill();
            }
            for (Map.Entry<Long, String> e : sInstance.mCache.entrySet()) {
                // Returns the first match in HashMap order, which is unspecified when two
                // addresses share a min match.
                if (minMatch.equals(PhoneNumberUtils.toCallerIDMinMatch(e.getValue()))) {
                    return e.getKey();
                }
            }
        }
        return 0;
    }
}
