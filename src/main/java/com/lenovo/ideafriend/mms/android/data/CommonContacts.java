package com.lenovo.ideafriend.mms.android.data;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the 9 most recently contacted numbers that resolve to a contact name, drawn from the call
 * log and the message threads. The list is rebuilt lazily whenever any of the three observed
 * providers reports a change.
 */
public class CommonContacts {
    private static final String TAG = "CommonContacts";
    private static final boolean DEBUG = false;
    private static Context sContext = null;
    // when this flag is false, we need to update common contacts
    private static volatile boolean sIsValid = false;
    // bumped by each invalidate(), so a rebuild can tell whether a change arrived while it ran
    private static volatile int sGeneration = 0;
    // default get 9 and 30 contacts from database
    private static final int COMMON_CONTACT_COUNT = 9;
    private static final int CALL_CONTACT_COUNT = 9;
    private static final int MMS_CONTACT_COUNT = 30;
    // max count of cached display names
    private static final int CONTACT_CACHE_COUNT = 30;
    // phone number(min match) to contact display name
    private static LruCache<String, String> sContactCache = new LruCache<String, String>(
            CONTACT_CACHE_COUNT);	
    // sort contacts by last time contacted
    private static ContactComparator sContactComparator = new ContactComparator();
    // call log contacts projection
    private static String[] CALL_CONTACTS_PROJECTION = new String[] {
        CallLog.Calls.NUMBER,
        CallLog.Calls.DATE
    };
    // local conversations contacts projection
    private static String[] MMS_CONTACTS_PROJECTION = new String[] {
        Telephony.Threads.DATE,
        Telephony.Threads.RECIPIENT_IDS
    };
    
    public static class CommonContact {
        public String mNumber;
        public String mDisplayName;
        public long mLastTimeContacted;
        
        public CommonContact(String number, String displayName, long lastTimeContacted) {
            mNumber = number;
            mDisplayName = displayName;
            mLastTimeContacted = lastTimeContacted;
        }  
    }
    
    /**
     * Published lists are never changed after being assigned here. Each rebuild builds a new list
     * and swaps the reference, so a list already handed to a caller keeps its contents.
     */
    private static ArrayList<CommonContact> sCommonContats = new ArrayList<CommonContact>();
    
    /**
     * observer for monitor contacts data changed
     */
    private final static ContentObserver sContactsObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfUpdate) {
            // Locking the cache lets the eviction finish before any other cache access. Names
            // cached before the contacts change are dropped at the same time the list is marked
            // stale.
            synchronized (sContactCache) {
                Log.d(TAG, "contacts data changed!");
                sContactCache.evictAll();
                invalidate();
            }
        }
    };
    
    /**
     * observer for monitor conversations changed
     */
    private final static ContentObserver sConversationsObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfUpdate) {
            Log.d(TAG, "conversations changed!");
            invalidate();
        }
    };
    
    /**
     * observer for monitor call log changed
     */
    private final static ContentObserver sCallLogObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "call log changed!");
            invalidate();
        }
    };
    
    private static final int MSG_UPDATE_COMMON_CONTACTS = 1000;
    /**
     * A Handler created with no Looper binds to the Looper of the thread that loads this class.
     * Delayed update messages are delivered on that thread.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_COMMON_CONTACTS:
                    updateCommonContactsAnsy();
                    break;
                default:
                    break;
            }
        }        
    };
    
    public static void init(Context context) {
        sContext = context;
        // register observer when init
        context.getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, sContactsObserver);
        context.getContentResolver().registerContentObserver(
                Telephony.MmsSms.CONTENT_URI, true, sConversationsObserver);
        context.getContentResolver().registerContentObserver(
                CallLog.Calls.CONTENT_URI, true, sCallLogObserver);
        // The first build runs on a new thread so that init returns without waiting for provider
        // queries.
        updateCommonContactsAnsy();
    }
    
    /**
     * When the list is stale, this rebuilds it on the caller's thread and blocks on provider
     * queries before returning.
     */
    public static ArrayList<CommonContact> getCommonContacts(Context context) {
        // return the arraylist directly
        if (sIsValid && sCommonContats != null) {
            synchronized (sCommonContats) {
                return sCommonContats;
            }
        } else {
            // update common contacts and return
            updateCommonContacts(context);
            synchronized (sCommonContats) {
                return sCommonContats;
            }
        }
    }
    
    private static void updateCommonContactsAnsy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateCommonContacts(sContext);
            }
            
        }).start();
    }
    
    private static void updateCommonContacts(Context context) {
        // it's valid, we don't need to update
        if (!sIsValid) {
            Log.v(TAG, "updateCommonContact");
            // invalidate() may leave messages in the queue
            mHandler.removeMessages(MSG_UPDATE_COMMON_CONTACTS);
            int generation = sGeneration;
            System.currentTimeMillis();
            // update common contacts set
            ArrayList<CommonContact> newCommonContats = new ArrayList<CommonContact>();
            // used to record number and its newest last time contacted
            HashMap<String, CommonContact> contactsMap = new HashMap<String, CommonContact>();
            // The call log is read before the threads. When a number appears in both, the entry
            // created first keeps its name and number, and only the later time is merged in.
            updateFromCallContacts(contactsMap);
            updateFromConversations(contactsMap);
            // iterate the map to get newCommonContacts list
            Iterator iter = contactsMap.entrySet().iterator();
            while (iter.hasNext()) {
                // for each map entry
                @SuppressWarnings("unchecked")
                Map.Entry<String, CommonContact> entry = (Map.Entry<String, CommonContact>) iter
                        .next();
                newCommonContats.add(entry.getValue());
            }        
            // The list is sorted newest first before trimming, so the cut keeps the most recent
            // contacts. For example, 12 merged numbers leave the 9 newest.
            sort(newCommonContats);
            // ensure the newCommonContats contains at most 9 contacts
            if (newCommonContats.size() > COMMON_CONTACT_COUNT) {
                // sub set of newCommonContats, [0,COMMON_CONTACT_COUNT)
                newCommonContats = new ArrayList<CommonContact>(newCommonContats
                        .subList(0, COMMON_CONTACT_COUNT));
            }
            // The swap and the valid flag are set together, so a reader that sees the flag set
            // finds the new list.
            synchronized (sCommonContats) {
                sCommonContats = newCommonContats;
                // a change seen during this rebuild keeps the list marked stale
                sIsValid = (generation == sGeneration);
            }
        }
    }
    
    private static void sort(ArrayList<CommonContact> commonContacts) {
        if (commonContacts != null) {
            Collections.sort(commonContacts, sContactComparator);
        }
    } 
    
    /**
     * update from call contacts, the key of mapContacts is phone number(min
     * match), and order by date of call contacts
     * 
     * @param mapContacts
     *            the map key is number(min match) and value is a CommonContact
     *            object
     */
    private static void updateFromCallContacts(
            HashMap<String, CommonContact> mapContacts) {
        Cursor cursor = null;
        // only call log numbers that belong to a contact
        String selectWhere = "exists (select 1 from phone_lookup where "
                + "calls." + CallLog.Calls.NUMBER + " = " + "phone_lookup."
                + ContactsContract.PhoneLookup.NORMALIZED_NUMBER + ")) "
                // select max date for each number
                + "AND " + CallLog.Calls.DATE + " in" + "(select MAX(" + CallLog.Calls.DATE
                + ") from calls " + "group by " + CallLog.Calls.NUMBER;
        try {
            // The LIMIT clause rides on the sort order, so at most 9 rows come back, newest first.
            cursor = sContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    CALL_CONTACTS_PROJECTION, selectWhere, null,
                    CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT " + CALL_CONTACT_COUNT);
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                long lastTimeContacted = cursor.getLong(1);
                String displayNmae = getContactDisplayNameFromCache(number);
                if (displayNmae == null) {
                    // get contact display name from database
                    displayNmae = getContactDisplayNameFromDB(number);
                }
                // A number with no contact name is left out of both the cache and the result.
                if (displayNmae != null) {
                    // add contact display name into LRUCache
                    addContactCache(number, displayNmae);
                    CommonContact newCommonContact = new CommonContact(number,
                            displayNmae, lastTimeContacted);
                    updateContactsMap(mapContacts, newCommonContact);
                }
            }       
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * update from local conversations, the key of mapContacts is phone
     * number(min match), and order by date of conversations
     * 
     * @param mapContacts
     *            the map key is number(min match) and value is a CommonContact
     *            object
     */
    private static void updateFromConversations(
            HashMap<String, CommonContact> mapContacts) {
        // The "simple" parameter requests the plain thread list, whose rows carry a date and
        // space-separated recipient ids.
        Uri uri = Telephony.Threads.CONTENT_URI.buildUpon()
                .appendQueryParameter("simple", "true").build();
        Cursor cursor = null;
        try {
            // This reads 30 threads at most. A group thread has several recipients, so it can
            // yield more than 30 numbers, and all of them share that thread's date.
            cursor = sContext.getContentResolver().query(uri,
                    MMS_CONTACTS_PROJECTION, null, null,
                    "date DESC LIMIT " + MMS_CONTACT_COUNT);
            // move before begin
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                long lastTimeContacted = cursor.getLong(0);
                String contacts = cursor.getString(1);
                // RecipientIdCache turns the recipient id string into address entries.
                for (RecipientIdCache.Entry entry : RecipientIdCache
                        .getAddresses(contacts)) {
                    String displayNmae = getContactDisplayNameFromCache(entry.number);
                    if (displayNmae == null) {
                        // get contact display name from database
                        displayNmae = getContactDisplayNameFromDB(entry.number);
                    }
                    if (displayNmae != null) {
                        // add contact display name into LRUCache
                        addContactCache(entry.number, displayNmae);
                        CommonContact newCommonContact = new CommonContact(
                                entry.number, displayNmae, lastTimeContacted);
                        updateContactsMap(mapContacts, newCommonContact);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    
    
    /**
     * update contacts map, keeping the newest last time contacted per number
     * @param mapContacts
     *            the map key is number(min match) and value is a CommonContact
     *            object
     * @param newCommonContact
     *            the contact to add or merge
     */
    private static void updateContactsMap(
            HashMap<String, CommonContact> mapContacts,
            CommonContact newCommonContact) {
        // The key is the caller-ID min match, so the same number written in different formats, for
        // example with or without a country prefix, merges into one entry.
        String key = PhoneNumberUtils.toCallerIDMinMatch(newCommonContact.mNumber);
        CommonContact oldCommonContact = mapContacts.get(key);
        if (oldCommonContact == null) {
            // add number into map
            mapContacts.put(key, newCommonContact);
        } else {
            // compare and update last time contacted
            if (oldCommonContact.mLastTimeContacted < newCommonContact.mLastTimeContacted) {
                // The existing object is changed in place, so the map value keeps its first name
                // and number and only its time moves forward.
                oldCommonContact.mLastTimeContacted = newCommonContact.mLastTimeContacted;
            }
        }
    }
    
    /**
     * add phone number and its display name into cache, the number is turned
     * into its min match as the key.
     * 
     * @param number
     *            (the phone number)
     * @param displayName
     *            (the contact display name)
     */
    private static void addContactCache(String number, String displayName) {
        // Null or empty numbers and null names are never cached.
        if (number != null && number.length() != 0 && displayName != null) {
            String key = PhoneNumberUtils.toCallerIDMinMatch(number);
            synchronized (sContactCache) {
                sContactCache.put(key, displayName);
            }
        }
    }
    
    /**
     * get contact display name from cache
     * 
     * @param number
     *            the phone number
     * @return null if not hit, else return name
     */
    private static String getContactDisplayNameFromCache(String number) {
        // A null number counts as a cache miss and is not passed to toCallerIDMinMatch.
        if (number == null) {
            return null;
        } else {
            String key = PhoneNumberUtils.toCallerIDMinMatch(number);
            String value;
            synchronized (sContactCache) {
                value = sContactCache.get(key);
            }
            return value;
        }
    }
    
    /**
     * get contact display name from database
     * 
     * @param number
     *            the phone number
     * @return null if not found, else return contact display name
     */
    private static String getContactDisplayNameFromDB(String number) {
        Cursor cursor = null;
        String name = null;
        PhoneNumberUtils.toCallerIDMinMatch(number);
        try {
            System.currentTimeMillis();
            // The number is URI-encoded, so characters such as '+' or '#' reach the lookup intact.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            cursor = sContext.getContentResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null,
                    null);
            // When several contacts share the number, the first row's display name is used. A null
            // cursor or no match returns null.
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }            
        }
        return name;
    }
    
    /**
     * Invalidate the common contacts and schedule an update. Should be called
     * if it is likely the common contacts are now out of date.
     */
    public static void invalidate() {
        // Clearing the flag makes the next getCommonContacts call rebuild synchronously, even
        // before the delayed update runs.
        sGeneration++;
        sIsValid = false;
        // many changes may come at the same time, so delay the update
        mHandler.removeMessages(MSG_UPDATE_COMMON_CONTACTS);
        // A burst of changes within 2000 ms restarts the delay each time, so the burst produces a
        // single rebuild.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COMMON_CONTACTS, 2 * 1000);
    }
    
    /**
     *  CommonContact comparator, compare the last time contacted
     */
    private static class ContactComparator implements Comparator<CommonContact> {

        @Override
        public int compare(CommonContact lhs, CommonContact rhs) {
            // Sorts in descending order of time. Equal times compare as 0, and Collections.sort is
            // stable, so tied contacts keep the map's iteration order.
            if (lhs.mLastTimeContacted > rhs.mLastTimeContacted) {
                return -1;
            } else if (lhs.mLastTimeContacted < rhs.mLastTimeContacted) {
                return 1;
            }
            return 0;
        }      
    }
}
