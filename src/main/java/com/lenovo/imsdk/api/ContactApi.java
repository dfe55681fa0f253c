/*
 * Wraps ContentResolver calls over the contacts provider. It lists contacts with their phone
 * numbers, collects every distinct number, looks up a name or existence by number, inserts a
 * contact with a name and number, reads a contact photo and reads raw-contact versions. Numbers
 * read back are normalized by filterNumber. Query methods catch any exception, log it, close the
 * cursor in finally and return what was gathered so far: a partial or empty list, null, or false.
 * registerObserver attaches one observer to contacts, call log and SMS URIs.
 */
package com.lenovo.imsdk.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.imsdk.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class ContactApi {
    private final Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
    private final Uri CALLLOG_URI = CallLog.Calls.CONTENT_URI;
    private final Uri SMS_URI = Uri.parse("content://sms");
    private Context mContext;

    public ContactApi(Context context) {
        mContext = context;
    }

    /**
     * Runs one extra query per contact through getPhones, so the number of queries grows with the
     * number of contacts. An empty or null cursor gives an empty list.
     */
    public ArrayList<ContactInfo> getContacts() {
        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();

        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContactInfo info = new ContactInfo();
                    info.id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    info.name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    info.phones = getPhones(info.id);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "getContacts", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns null when no contact row has this id or the query fails.
     */
    public ContactInfo getContact(long contactId) {
        ContactInfo info = null;

        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, Contacts._ID + "=?", new String[] {
                    String.valueOf(contactId)
                }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                info = new ContactInfo();
                info.id = contactId;
                info.name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                info.phones = getPhones(info.id);
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "getContact", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Numbers are normalized but not deduplicated; a number with no digits becomes an empty
     * string.
     */
    public ArrayList<String> getPhones(long contactId) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI, null,
                Phone.CONTACT_ID + "=?", new String[] {
                    String.valueOf(contactId)
                }, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                phone = filterNumber(phone);
                list.add(phone);
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "getPhones", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Normalized numbers are deduplicated in first-seen order, so "+86 138-0000-0000" and
     * "13800000000" both become "13800000000" and are kept once. A null number passes through
     * filterNumber unchanged and is kept at most once.
     */
    public ArrayList<String> getAllPhoneNumbers() {
        Log.v("ContactApi", "getAllPhoneNumbers start " + System.currentTimeMillis());
        ArrayList<String> list = new ArrayList<String>();
        HashSet<String> contactNumberSet = new HashSet<String>();

        Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI, new String[] {
            Phone.NUMBER
        }, null, null, null);
        Log.v("ContactApi", "getAllPhoneNumbers mid " + System.currentTimeMillis());
        try {
            while (cursor != null && cursor.moveToNext()) {
                // Index 0 is NUMBER, the only column in the projection.
                String phone = cursor.getString(0);
                phone = filterNumber(phone);
                if (!contactNumberSet.contains(phone)) {
                    contactNumberSet.add(phone);
                    list.add(phone);
                }
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "getAllPhoneNumbers", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.v("ContactApi", "getAllPhoneNumbers end " + System.currentTimeMillis());
        return list;
    }

    public String getNameFromPhoneNumber(String phoneNumber) {
        String name = null;
        // The number is URL-encoded so characters such as '+' or spaces survive as one path
        // segment of the lookup URI.
        final Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, new String[] {
                PhoneLookup.DISPLAY_NAME
            }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Takes the display name of the first match only.
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "getNameFromPhoneNumber", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    public boolean isPhoneExist(String phone) {
        // True when the lookup returns at least one row; the number is not passed through
        // filterNumber first.
        final Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "isPhoneExist", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    public void addPhone(String phone, String name) {
        ContentValues values = new ContentValues();
        try {
            // 1.在ContactsContract.RawContacts数据库中使用默认值创建一个空联系人并记住该条联系人的id
            Uri rawContactUri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI,
                    values);
            // This is the id of the new raw contact, which the Data rows below refer to.
            long contactId = ContentUris.parseId(rawContactUri);
            // Clearing keeps keys from the previous row out of the next insert; without it the
            // phone row would also carry the empty raw-contact values or the name field.
            values.clear();
            // 2.添加联系人名称
            values.put(Data.RAW_CONTACT_ID, contactId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, name);
            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            values.clear();
            // 3.添加手机
            values.put(Data.RAW_CONTACT_ID, contactId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, phone);
            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            LogUtil.error(getClass(), "addPhone", e);
        }
        
    }

    public Bitmap getContactHeader(long contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // The stream is null when the contact has no photo, and BitmapFactory.decodeStream then
        // returns null.
        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
                mContext.getContentResolver(), uri);
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Pairs each raw contact's id with its VERSION column, which the provider increases when the
     * raw contact changes. ContactVersion.toString and parse can turn each pair into a string and
     * back.
     */
    public ArrayList<ContactVersion> getContactVersions() {
        ArrayList<ContactVersion> list = new ArrayList<ContactVersion>();
        
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContactVersion info = new ContactVersion();
                    info.id = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                    info.version = cursor
                            .getLong(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                    list.add(info);
                }
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "getContactVersions", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void registerObserver(ContentObserver observer) {
        try {
            // With notifyForDescendants set to true, changes under each URI also reach the
            // observer. If one registration throws, the registrations after it are skipped.
            mContext.getContentResolver().registerContentObserver(CONTACT_URI, true, observer);
            mContext.getContentResolver().registerContentObserver(CALLLOG_URI, true, observer);
            mContext.getContentResolver().registerContentObserver(SMS_URI, true, observer);
        } catch (Throwable e) {
            LogUtil.error(getClass(), "registerObserver", e);
        }
    }

    public void unregisterObserver(ContentObserver observer) {
        try {
            // A single call removes this observer from all three URIs it was registered on.
            mContext.getContentResolver().unregisterContentObserver(observer);
        } catch (Throwable e) {
            LogUtil.error(getClass(), "unregisterObserver", e);
        }
    }

    /**
     * Null or empty input is returned as it is. Otherwise the input is trimmed, one leading "+86"
     * is removed, and only ASCII digits are kept, so "+86 (010) 1234-5678" becomes "01012345678".
     * Other prefixes such as "0086" or "+1" keep their digits.
     */
    public static String filterNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            String num = number.trim();
            if (num.startsWith("+86")) {
                num = num.substring("+86".length());
            }
            StringBuilder sb = new StringBuilder();
            int len = num.length();
            for (int i = 0; i < len; i++) {
                char ch = num.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    sb.append(ch);
                }
            }
            number = sb.toString();
        }
        return number;
    }
}
