/*
 * Runs one phone lookup query on the calling thread, copies the first matching contact into a new
 * ContactInfo and formats its number for a country; each failure path returns null.
 */
package com.lenovo.ideafriend.call.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Looks up the contact of a phone number.
 */
public class ContactInfoHelper {
    /**
     * Order matters: lookupNumber reads these columns by index, 0 to 7.
     */
    private static final String[] PHONE_LOOKUP_PROJECTION = new String[] {
        PhoneLookup._ID,
        PhoneLookup.DISPLAY_NAME,
        PhoneLookup.TYPE,
        PhoneLookup.LABEL,
        PhoneLookup.NUMBER,
        PhoneLookup.LOOKUP_KEY,
        PhoneLookup.PHOTO_ID,
        PhoneLookup.PHOTO_URI,
    };

    private final Context mContext;
    private final String mCurrentCountryIso;

    public ContactInfoHelper(Context context, String currentCountryIso) {
        mContext = context;
        mCurrentCountryIso = currentCountryIso;
    }

    /**
     * The contact with the given number, or null when none has it (or the contacts can't be read).
     * countryIso formats the number; null means the current country.
     */
    public ContactInfo lookupNumber(String number, String countryIso) {
        // An empty or null number returns null without querying.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // The number is encoded so characters such as # or / stay part of one path segment.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(uri, PHONE_LOOKUP_PROJECTION, null, null, null);
            // Only the first match is used when several contacts share the number.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            ContactInfo info = new ContactInfo();
            info.contacts_id = c.getLong(0);
            info.name = c.getString(1);
            info.type = c.getInt(2);
            // Both fields get the Phone.TYPE, as a looked-up contact carries no call type.
            info.nNumberTypeId = info.type;
            info.label = c.getString(3);
            info.number = c.getString(4);
            String lookupKey = c.getString(5);
            info.lookupUri = Contacts.getLookupUri(info.contacts_id, lookupKey);
            info.photoId = c.getLong(6);
            String photoUri = c.getString(7);
            info.photoUri = photoUri == null ? null : Uri.parse(photoUri);
            // A null countryIso falls back to the current country; if that is null too, or
            // formatting yields null, the raw number is kept.
            String iso = countryIso != null ? countryIso : mCurrentCountryIso;
            String formatted = iso == null ? null : PhoneNumberUtils.formatNumber(info.number, null, iso);
            info.formattedNumber = formatted != null ? formatted : info.number;
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
