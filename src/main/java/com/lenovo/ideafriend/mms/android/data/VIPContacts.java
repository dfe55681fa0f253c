/*
 * Keeps an in-memory set of the phone numbers, in min-match form, of the members of the contacts
 * group whose notes equal VIP_GROUP_NOTES, and pins or unpins those contacts' message threads. It
 * is a singleton, and init must run once with a Context: it creates a handler on the shared worker
 * thread, registers a contacts observer and queues a first rebuild. Contact changes are debounced
 * into a rebuild that recomputes the set and records added and removed numbers. If either is
 * non-empty, a second message drains them and updates thread pinning. mLock guards the three sets
 * between the worker thread and callers of isVIPContact.
 */
package com.lenovo.ideafriend.mms.android.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.MmsConfig;
import com.lenovo.ideafriend.utils.IdeafriendHandlerThread;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VIPContacts {
    
    private static final String TAG = "VIPContacts";
    
    /**
     * Created eagerly; init is synchronized on this instance and takes effect only once, so a
     * later call with another Context is ignored.
     */
    private static VIPContacts sInstance = new VIPContacts();
    private static final String VIP_GROUP_NOTES = "1";
    /**
     * Replaced as a whole on every rebuild.
     */
    private HashSet<String> mVIPs;
    /**
     * Pending differences, held until updateVIPConversations copies and clears them.
     */
    private HashSet<String> mAdded;
    private HashSet<String> mRemoved;
    private ContentObserver mContactsObserver;
    private Context mContext;
    private Object mLock;
    private boolean mInited;
    private Handler mHandler;
    
    private static final int MSG_REBUILD_VIP_CONTACT = 1000;
    private static final int MSG_REBUILD_VIP_CONVERSATION = 1001;
    
    private VIPContacts() {
        mInited = false;
        mVIPs = new HashSet<String>();
        mAdded = new HashSet<String>();
        mRemoved = new HashSet<String>();
        mLock = new Object();
    }
    
    public synchronized void init(Context context) {
        if (!mInited) {
            mContext = context;
            mHandler = new VIPConversationHander(IdeafriendHandlerThread.getInstance().getLooper());
            mContactsObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    Log.v(TAG, "contacts data changed, selfUpdate: " + selfChange);
                    // rebuild VIP list
                    mHandler.removeMessages(MSG_REBUILD_VIP_CONTACT);
                    // Removing any pending rebuild before queuing a delayed one folds a burst of
                    // changes within 200 ms into a single rebuild.
                    mHandler.sendEmptyMessageDelayed(MSG_REBUILD_VIP_CONTACT, 200);
                }
            };
            // With descendants included, a change under any contacts sub-URI also triggers the
            // observer.
            mContext.getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, mContactsObserver);
            // An immediate first build fills the set without waiting for a contacts change.
            mHandler.sendEmptyMessage(MSG_REBUILD_VIP_CONTACT);
            mInited = true;
        }
    }
    
    public static VIPContacts getInstance() {
        return sInstance;
    }
    
    /**
     * Compares min-match forms, so differently formatted versions of one number match; returns
     * false for every number until the first rebuild has finished.
     */
    public boolean isVIPContact(String number) {
        boolean ret = false;
        String min_match = PhoneNumberUtils.toCallerIDMinMatch(number);
        synchronized(mLock) {
            ret = mVIPs.contains(min_match);
        }
        return ret;
    }
    
    /**
     * Runs on the handler thread, using three queries in sequence: the VIP group id, the raw
     * contact ids of its members, and the phone numbers of those raw contacts.
     */
    private void updateVIPContacts() {
        Log.v(TAG, "updateVIPContacts begin");
        HashSet<String> vips = new HashSet<String>();
        long vip_group_id = -1;
        ContentResolver resolver = mContext.getContentResolver();
        
        Cursor cursor = resolver.query(Groups.CONTENT_URI, new String[] {Groups._ID}, Groups.NOTES + "='" + VIP_GROUP_NOTES + "'", null, null);
        if (cursor != null) {
            // Only the first matching group is used.
            if (cursor.moveToFirst())
                vip_group_id = cursor.getLong(0);
            cursor.close();
        }
        StringBuilder builder = new StringBuilder();
        if (vip_group_id != -1) {
            cursor = resolver.query(
                Data.CONTENT_URI, 
                new String[] {GroupMembership.RAW_CONTACT_ID}, 
                Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "' AND " + GroupMembership.GROUP_ROW_ID + "='" + vip_group_id + "'", 
                null, 
                null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    builder.append(cursor.getLong(0) + ",");
                }
                cursor.close();
            }
        }
        // Drops the trailing comma, for example "12,15," becomes "12,15".
        if (builder.length() > 0)
            builder.delete(builder.length() - 1, builder.length());
        
        cursor = null;
        // With no members, no phone query is made and vips stays empty, so every previous VIP
        // moves to mRemoved.
        if (builder.length() > 0)
            cursor = resolver.query(Data.CONTENT_URI, new String[] {Phone.NUMBER}, Data.RAW_CONTACT_ID + " IN(" + builder.toString() + ")", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String num = cursor.getString(0);
                    vips.add(PhoneNumberUtils.toCallerIDMinMatch(num));
                }
            } finally {
                cursor.close();
            }
        }
        
        // With nothing pending, an old set {A,B} and a new set {B,C} leave mAdded = {C} and
        // mRemoved = {A}.
        synchronized (mLock) {
            mAdded.addAll(vips);
            mAdded.removeAll(mVIPs);
            mRemoved.addAll(mVIPs);
            mRemoved.removeAll(vips);
            mVIPs.clear();
            mVIPs = vips;
            
            // Posted to the same handler, so the conversation update runs after this rebuild
            // returns.
            if (mAdded.size() != 0 || mRemoved.size() != 0)
                mHandler.sendEmptyMessage(MSG_REBUILD_VIP_CONVERSATION);
        }
        
        Log.v(TAG, "updateVIPContacts end");
    }
    
    /**
     * When the feature is unsupported, this returns at once and the pending sets are neither read
     * nor cleared.
     */
    private void updateVIPConversations() {
        if(!MmsConfig.isSetConversationTopSupported()) return;
    	Log.v(TAG, "updateVIPConversations begin");
        
        HashSet<String> adds = new HashSet<String>();
        HashSet<String> removed = new HashSet<String>();
        
        // Copies and clears the pending sets under the lock, then does the provider work outside
        // it.
        synchronized (mLock) {
            adds.addAll(mAdded);
            mAdded.clear();
            removed.addAll(mRemoved);
            mRemoved.clear();
        }
        
        setVIPConversationTop(adds);
        cancelVIPConversationTop(removed);
        Log.v(TAG, "updateVIPConversations end");
    }
    
    /**
     * Builds a clause such as "recipient_ids in(3,7)" from ids in RecipientIdCache. Numbers whose
     * id is 0 are skipped, and null is returned when none remain, so callers then do nothing.
     */
    private String getRecipientsSelection(Set<String> phoneNumbers) {
    	StringBuilder builder = new StringBuilder("recipient_ids");
        builder.append(" in(");
        int count = 0;
        Iterator<String> it = phoneNumbers.iterator();
        while (it.hasNext()) {
            String number = it.next();
            long id = RecipientIdCache.getRecipientIdByMinMatchNumber(PhoneNumberUtils.toCallerIDMinMatch(number));
            if (id != 0) {
                if (count > 0) {
                   builder.append(',');
                }
                builder.append(id);
                count++;
            }
        }
        if (count == 0)
           return null;
        builder.append(')');
        return builder.toString();
    }
    
    private void setVIPConversationTop(Set<String> phoneNumbers) {
        if (phoneNumbers.size() == 0)
            return;
        String selection = getRecipientsSelection(phoneNumbers);
        if (selection == null) {
            return;
        }
        // Only threads not already pinned are considered.
        selection += " and settotop=0";
        Cursor cursor = null;
        try {
            String[] sms_query_projection = {"_id"};
            String sms_unread = 
                ",(select count(*) from sms where " + "(" //sms unread num
			     + "threads.read = 0"
                 + " AND sms.thread_id = threads._id"
                 + " AND sms.read = 0"
                 + " AND type != 3"
			     + ") ) as smsUnread ";
            String mms_unread = 
                ",(select count(*) from pdu where " + "(" //Mms unread num
			     + "threads.read = 0"
                 + " AND pdu.thread_id = threads._id"
                 + " AND pdu.read = 0"
                 + " AND (msg_box != 3)"
                 + " AND (m_type in (132,130,128))"
			     + ") ) as pduUnread ";
            String wappush_unread = 
                ",(select count(*) from wappush where " + "(" //wap push unread num
       		     + "threads.read = 0"
                 + " AND wappush.thread_id = threads._id"
                 + " AND wappush.read = 0 "
                 + ") ) as wapUnread";
            // A single projection string that yields columns 0 (_id), 1 (smsUnread), 2 (pduUnread)
            // and 3 (wapUnread), read by index below.
            String[] mms_query_projection = {sms_query_projection[0] + sms_unread + mms_unread + wappush_unread};
            cursor = mContext.getContentResolver().query(Conversation.ALL_THREADS_URI, mms_query_projection, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long thread_id = cursor.getLong(0);
                    // A thread is pinned only if it has unread messages: counts 0+2+0 pin it,
                    // while 0+0+0 leave it as it is.
                    int count = cursor.getInt(1) + cursor.getInt(2) + cursor.getInt(3);
                    if (count > 0)
                        Conversation.setVIPConversationToTop(mContext, thread_id, true);
                }
            }
        } catch(Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
    }
    
    private void cancelVIPConversationTop(Set<String> phoneNumbers) {
        if (phoneNumbers.size() == 0)
            return;
        String selection = getRecipientsSelection(phoneNumbers);
        if (selection == null) {
            return;
        }
        // Every currently pinned thread of a removed number is unpinned, whatever its unread
        // count.
        selection += " and settotop=1";
        Cursor cursor = null;
        try {
            String[] query_projection = {"_id"};
            cursor = mContext.getContentResolver().query(Conversation.ALL_THREADS_URI, query_projection, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long thread_id = cursor.getLong(0);
                    Conversation.setVIPConversationToTop(mContext, thread_id, false);
                }
            }
        } catch(Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
    }
    
    /**
     * Runs on the worker looper, so contact rebuilds and conversation updates execute one at a
     * time, off the caller's thread.
     */
    private class VIPConversationHander extends Handler {
        
        public VIPConversationHander(Looper working) {
            super(working);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REBUILD_VIP_CONTACT:
                updateVIPContacts();
                break;
            case MSG_REBUILD_VIP_CONVERSATION:
                updateVIPConversations();
                break;
            }
        }
    }
}
