package com.lenovo.ideafriend.mms.android.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One recipient of a thread: its number (or e-mail address) and, when it is in the contacts,
 * the name, contact id and photo. Contacts are kept in a cache keyed by the number's caller-id
 * min match; a lookup that may not block runs on a worker and tells the listeners when done.
 */
public class Contact {
    private static final String TAG = "Mms/Contact";

    public interface UpdateListener {
        void onUpdate(Contact updated);
    }

    private static final String[] PHONE_LOOKUP_PROJECTION = new String[] {
        PhoneLookup._ID,            // 0
        PhoneLookup.DISPLAY_NAME,   // 1
        PhoneLookup.PHOTO_ID,       // 2
        PhoneLookup.LOOKUP_KEY,     // 3
    };

    private static Context sContext;
    /**
     * Keyed by key(number). This class only adds entries; invalidateCache marks them stale but
     * never removes them.
     */
    private static final HashMap<String, Contact> sCache = new HashMap<String, Contact>();
    private static final HashSet<UpdateListener> sListeners = new HashSet<UpdateListener>();
    /**
     * A single worker, so lookups run one at a time in the order they were queued.
     */
    private static final ExecutorService sLoader = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    // The loader must not keep the process alive on its own.
                    Thread t = new Thread(r, "Contact.loader");
                    t.setDaemon(true);
                    return t;
                }
            });

    private String mNumber;
    private String mName;
    private String mLookupKey;
    private long mPersonId;
    private long mPhotoId;
    private boolean mIsStale = true;
    private boolean mQueryPending;

    private Contact(String number) {
        mNumber = number;
        mName = "";
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void addListener(UpdateListener l) {
        synchronized (sListeners) {
            sListeners.add(l);
        }
    }

    public static void removeListener(UpdateListener l) {
        synchronized (sListeners) {
            sListeners.remove(l);
        }
    }

    public static Contact get(String number) {
        return get(number, false);
    }

    /**
     * The contact of a number. With canBlock the lookup is done before returning; otherwise the
     * contact comes back at once (with the number as name until the lookup is done).
     */
    public static Contact get(String number, boolean canBlock) {
        // A null number is treated as empty. load() makes no lookup for an empty number.
        if (number == null) {
            number = "";
        }
        // Numbers that differ only in prefix or formatting share one Contact. That Contact keeps
        // the spelling it was first created with.
        String key = key(number);
        final Contact contact;
        synchronized (sCache) {
            Contact c = sCache.get(key);
            if (c == null) {
                c = new Contact(number);
                sCache.put(key, c);
            }
            contact = c;
        }
        if (contact.mIsStale) {
            // A blocking load runs on the caller's thread even while a queued one is pending. Both
            // write the same kind of result.
            if (canBlock) {
                contact.load();
            } else {
                // The pending flag is tested and set under the contact's lock, so concurrent gets
                // queue one lookup only. The others return the stale contact, which is then
                // updated in place.
                synchronized (contact) {
                    if (contact.mQueryPending) {
                        return contact;
                    }
                    contact.mQueryPending = true;
                }
                sLoader.execute(new Runnable() {
                    public void run() {
                        contact.load();
                        // Listeners run on the loader thread while sListeners is locked. An
                        // onUpdate must not add or remove listeners, or the iteration fails.
                        synchronized (sListeners) {
                            for (UpdateListener l : sListeners) {
                                l.onUpdate(contact);
                            }
                        }
                    }
                });
            }
        }
        return contact;
    }

    /** Marks every cached contact stale, so the next get looks it up again. */
    public static void invalidateCache() {
        synchronized (sCache) {
            for (Contact c : sCache.values()) {
                c.mIsStale = true;
            }
        }
    }

    private static String key(String number) {
        if (isEmailAddress(number)) {
            // E-mail addresses are keyed exactly as written. A number with no min match (no
            // digits) is keyed by its raw text.
            return number;
        }
        String minMatch = PhoneNumberUtils.toCallerIDMinMatch(number);
        return TextUtils.isEmpty(minMatch) ? number : minMatch;
    }

    private static boolean isEmailAddress(String number) {
        // The '@' must follow at least one character, so "@x" is not taken as an address.
        return number.indexOf('@') > 0;
    }

    private void load() {
        String name = "";
        long personId = 0;
        long photoId = 0;
        String lookupKey = null;
        // Without a context, for an empty number or for an e-mail address, no lookup is made. The
        // contact still becomes fresh, with no name.
        if (sContext != null && !TextUtils.isEmpty(mNumber) && !isEmailAddress(mNumber)) {
            Cursor c = null;
            try {
                Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber));
                c = sContext.getContentResolver().query(uri, PHONE_LOOKUP_PROJECTION, null, null, null);
                if (c != null && c.moveToFirst()) {
                    personId = c.getLong(0);
                    name = c.getString(1);
                    photoId = c.getLong(2);
                    lookupKey = c.getString(3);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "lookup of " + mNumber + " failed: " + e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // All fields change together under the lock, so the synchronized getters never see half an
        // update.
        synchronized (this) {
            mName = name == null ? "" : name;
            mPersonId = personId;
            mPhotoId = photoId;
            mLookupKey = lookupKey;
            mIsStale = false;
            mQueryPending = false;
        }
    }

    /** "name <number>" for a named contact, or the number alone. */
    public static String formatNameAndNumber(String name, String number, String numberE164) {
        String formattedNumber = number;
        if (!isEmailAddress(number)) {
            // formatNumber gives null when it cannot format the number, and then the raw number is
            // used.
            formattedNumber = PhoneNumberUtils.formatNumber(number, numberE164,
                    java.util.Locale.getDefault().getCountry());
            if (formattedNumber == null) {
                formattedNumber = number;
            }
        }
        // A name equal to the number is left out, so no "5551234 <5551234>" appears.
        if (!TextUtils.isEmpty(name) && !name.equals(number)) {
            return name + " <" + formattedNumber + ">";
        }
        return formattedNumber;
    }

    public synchronized String getNumber() {
        return mNumber;
    }

    public synchronized void setNumber(String number) {
        mNumber = number;
    }

    /** The contact's name, or its number when it has none. */
    public synchronized String getName() {
        if (TextUtils.isEmpty(mName)) {
            return mNumber;
        }
        return mName;
    }

    /** The name in the contacts; empty when the number is not there. */
    public synchronized String getOriginName() {
        return mName;
    }

    public synchronized String getNameAndNumber() {
        return formatNameAndNumber(mName, mNumber, null);
    }

    public synchronized long getPersonId() {
        return mPersonId;
    }

    public synchronized long getPhotoId() {
        return mPhotoId;
    }

    /** The contact's lookup URI, or null when the number is not in the contacts. */
    public synchronized Uri getUri() {
        // A person id of 0 means the number was not found in the contacts.
        if (mPersonId <= 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mPersonId);
        // The lookup-key URI is preferred because it still finds the contact when its row id
        // changes.
        return mLookupKey == null ? uri : Contacts.getLookupUri(mPersonId, mLookupKey);
    }

    public synchronized boolean existsInDatabase() {
        return mPersonId > 0;
    }

    public synchronized boolean isEmail() {
        return isEmailAddress(mNumber);
    }

    @Override
    public String toString() {
        return String.format("{ number=%s, name=%s, person_id=%d }",
                mNumber != null ? mNumber : "null", mName != null ? mName : "null", mPersonId);
    }

    /** True when the contact has a photo of its own (a photo id) to show in the message screens. */
    public synchronized boolean isMmsPhotoUriExist() {
        return mPhotoId > 0;
    }
}
