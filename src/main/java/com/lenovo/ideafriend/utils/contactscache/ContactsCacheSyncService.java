/*
 * Keeps in-memory caches of contacts, call-log entries and yellow-page entries in step with their
 * providers, and rebuilds the dialer search cache from them. Content observers on raw contacts and
 * the call log, a yellow-page broadcast and service starts all queue messages onto one background
 * HandlerThread, whose looper runs each step in turn. A contact sync that succeeds queues a
 * call-log sync. That sync queues a conversion turning cached contacts and calls into
 * SearchCacheItem lists with keypad-digit name keys, and the yellow-page path does the same for
 * its own list. Each conversion merges both lists, renumbers them and hands the result to
 * IdeaFriendProvider, while ContactsInfoCache and the thread's call-log fields hold the state
 * shared between steps.
 */
package com.lenovo.ideafriend.utils.contactscache;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.debug.ProjectLog;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.provider.HanziToPinyin2;
import com.lenovo.ideafriend.provider.IdeaFriendProvider;
import com.lenovo.ideafriend.provider.IdeaFriendProviderContract;
import com.lenovo.ideafriend.provider.SearchCacheItem;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs as a started, unbound service. The main thread only records changes and queues messages;
 * every sync and conversion runs on mSyncThread.
 */
public class ContactsCacheSyncService extends Service{
	private final static String TAG = "ContactsCacheSyncService";
	
	/**
	 * Code-point bounds: 0x0410–0x0457 is the Cyrillic letter range and 0x4E00–0x9FA5 the CJK
	 * unified ideograph range. isMixedName counts both as non-Latin script, but only the second
	 * range is looked up for pinyin.
	 */
	private final static int UK_BEGIN = 0x0410;
	private final static int UK_END = 0x0457;
	private final static int HANZI_BEGIN = 0x4E00;
	private final static int HANZI_END = 0x9FA5;
	
	private final static int RESTART_SYNC_DELAY = 2000;//Sync error, restart delay milliseconds
	
	/**
	 * Used only when a conversion message finds mWorking set; that conversion is then retried
	 * after 500 ms instead of the 2000 ms used for syncs.
	 */
	private final static int RESTART_UPDATE_DIALER_SEARCH_DELAY = 500;
	
	/**
	 * Used by ContactDataObserver: while a batch operation is flagged it rechecks after 1000 ms.
	 * Once more than 6000 ms have passed since the last recorded change, it clears the flag and
	 * syncs anyway.
	 */
	private final static int BATCH_OP_RECOVERY_TIME = 6000;
	private final static int BATCH_OP_RECHECK_DELAY = 1000;
	
	/**
	 * Both observers are built on mMainHandler, so their onChange runs on the main thread and only
	 * queues work for the sync thread.
	 */
	ContactDataObserver mDataObserver;
	CalllogObserver mCalllogObserver;
	ContentResolver mResolver;
	
	/**
	 * Assigned only by ensureSyncThread, and only while it is null, so every message goes to the
	 * same looper.
	 */
	SyncThread mSyncThread;
	
    private static final String SYNC_THREAD_NAME = "ContactCacheSyncThread";
	
    /**
     * Created in onCreate, which runs on the main thread, so it posts to the main looper; used for
     * observer callbacks and the delayed sync runnables.
     */
    Handler mMainHandler;
    
    @Override
	public void onCreate() {
		ProjectLog.i(TAG, "maods ContactsCacheSyncService onCreate");
		mResolver = getContentResolver();
		mMainHandler = new Handler();
		
		mDataObserver = new ContactDataObserver(mMainHandler);
		// Registered with notifyForDescendants set to true, so a change under any raw contact URI
		// also triggers a contact sync.
		mResolver.registerContentObserver(RawContacts.CONTENT_URI, true, mDataObserver);
		mCalllogObserver = new CalllogObserver(mMainHandler);
		mResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCalllogObserver);
		
		// The thread must exist before any start* call. Each start* also calls ensureSyncThread,
		// so this line only fixes where the thread is created.
		ensureSyncThread();
		
		// Messages are queued in the order yellow page, contact, call log, VIP group, and the
		// single looper runs them in that order. When the contact sync succeeds, its own
		// startCalllogSync removes the call-log message queued below and appends a new one.
		startYellowPageDialerSearchSync();
		
		//registe for yellowpage update
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.yellowpage.dialersearchupdated");
		mYellowPageUpdateReceiver = new YellowPageDataUpdateReceiver();
		// Each broadcast matching this filter queues a fresh yellow-page sync through
		// YellowPageDataUpdateReceiver.
		ContactsCacheSyncService.this.registerReceiver(mYellowPageUpdateReceiver, filter);
		
		startContactSync();
		startCalllogSync();
		startQueryVIPGroup();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ProjectLog.i(TAG, "maods ContactsCacheSyncService onStartCommand");
		// START_STICKY lets the system restart the service with a null intent, so the extra is
		// read only when an intent is present.
		boolean isFromMinMatch = false;
		if(intent!=null)
			isFromMinMatch = intent.getBooleanExtra("lnv_min_match", false);
		
		// A start with lnv_min_match set requeues both the contact sync and the yellow-page sync.
		// Both key their number maps by the last IdeafriendAdapter.MIN_MATCH characters of each
		// number.
		if(isFromMinMatch) {
			ProjectLog.i(TAG, "isFromMinMatch! startContactSync");
			startContactSync();
			startYellowPageDialerSearchSync();
		}
		
		return Service.START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	/**
	 * Creates and starts the thread at background priority only while mSyncThread is null. Later
	 * calls, including those made from the sync thread itself, reuse that thread.
	 */
	private void ensureSyncThread() {
		if(mSyncThread==null) {
			mSyncThread = new SyncThread(SYNC_THREAD_NAME,Process.THREAD_PRIORITY_BACKGROUND);
			mSyncThread.start();
		}
	}
	
	/**
	 * Drops any queued contact sync and any queued contact/call-log conversion, then queues one
	 * contact sync, so a burst of requests collapses into a single sync. The dropped conversion is
	 * queued again when the following call-log sync succeeds.
	 */
	private void startContactSync() {
	    Log.i(TAG,"maods startContactSync");
		ensureSyncThread();
		// Must run before the handler is used: mSyncThreadHandler stays null until
		// ensureWorkHandler creates it.
		mSyncThread.ensureWorkHandler();
		mSyncThread.mSyncThreadHandler.removeMessages(SyncThread.START_CONTACT_SYNC);
		mSyncThread.mSyncThreadHandler.removeMessages(SyncThread.CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE);
		mSyncThread.mSyncThreadHandler.sendEmptyMessage(SyncThread.START_CONTACT_SYNC);
	}
	
	/**
	 * Follows the same collapse rule as startContactSync. It is also called from the sync thread
	 * when a contact sync succeeds, and from observer callbacks on the main thread.
	 */
	private void startCalllogSync() {
        Log.i(TAG,"maods startCalllogSync");
        ensureSyncThread();
        mSyncThread.ensureWorkHandler();
        mSyncThread.mSyncThreadHandler.removeMessages(SyncThread.START_CALLLOG_SYNC);
        mSyncThread.mSyncThreadHandler.removeMessages(SyncThread.CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE);
        mSyncThread.mSyncThreadHandler.sendEmptyMessage(SyncThread.START_CALLLOG_SYNC);
    }
	
	/**
	 * Also removes a queued yellow-page conversion, because a successful sync queues its own
	 * conversion when it finishes.
	 */
	private void startYellowPageDialerSearchSync() {
        Log.i(TAG,"maods startYellowPageDialerSearchSync");
        ensureSyncThread();
        mSyncThread.ensureWorkHandler();
        mSyncThread.mSyncThreadHandler.removeMessages(SyncThread.START_YP_SYNC);
        mSyncThread.mSyncThreadHandler.removeMessages(SyncThread.CONVERT_YELLOW_PAGE_TO_SEARCH_CACHE);
        mSyncThread.mSyncThreadHandler.sendEmptyMessage(SyncThread.START_YP_SYNC);
    }
	
	/**
	 * Queues a single VIP group lookup; the QUERY_VIP_GROUP case writes the result to
	 * ContactsInfoCache.
	 */
	private void startQueryVIPGroup() {
        Log.i(TAG,"maods startQueryVIPGroup");
        ensureSyncThread();
        mSyncThread.ensureWorkHandler();
        mSyncThread.mSyncThreadHandler.removeMessages(SyncThread.QUERY_VIP_GROUP);
        mSyncThread.mSyncThreadHandler.sendEmptyMessage(SyncThread.QUERY_VIP_GROUP);
    }
	
	/**
	 * Background worker whose looper runs every sync and conversion message one at a time in
	 * arrival order. Its fields hold the call-log items, their index maps and the two latest
	 * search lists. All of them are written and read from this thread.
	 */
	private class SyncThread extends HandlerThread implements Handler.Callback {
        
        /**
         * Message codes: 1–3 run syncs, 4–5 rebuild the dialer search cache, and 6 looks up the
         * VIP group.
         */
        public static final int START_CONTACT_SYNC = 1;
        public static final int START_CALLLOG_SYNC = 2;
        public static final int START_YP_SYNC = 3;
        public static final int CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE = 4;
        public static final int CONVERT_YELLOW_PAGE_TO_SEARCH_CACHE = 5;
        public static final int QUERY_VIP_GROUP = 6;
        
        /**
         * Guards the one-time creation of mSyncThreadHandler, which can be requested from the main
         * thread and from the sync thread.
         */
        private Object mConcurrentProtectLock = new Object();
        
        /**
         * Set while a sync or conversion step runs. A message that finds it set is deferred
         * instead of run, and each case that sets it clears it again when its step returns
         * normally.
         */
        private boolean mWorking = false;
        /**
         * Maps a contact id to the position in mCalllogItems of that contact's newest call. Filled
         * by doBatchCalllogSync.
         */
        private Map<Long,Integer> mCalllogContactIdToIndex;
        /**
         * Same as the map above, but keyed by yellow-page source and system id.
         */
        private Map<YPId,Integer> mCalllogYellowPageIdToIndex;
        /**
         * Call-log items in call-log order, at most one per normalized number, per contact and per
         * yellow-page id. The whole list is replaced on each successful call-log sync.
         */
        private ArrayList<SearchCacheItem> mCalllogItems;
        /**
         * Latest contact/call-log search list. It is combined with mYPDialerSearchItems whenever
         * either side is rebuilt, so a yellow-page rebuild still carries the contacts.
         */
        private ArrayList<SearchCacheItem> mContactAndCalllogSearchItems;
        private ArrayList<SearchCacheItem> mYPDialerSearchItems;
        
        /**
         * Null until ensureWorkHandler runs; every start* method calls that method first.
         */
        public Handler mSyncThreadHandler;

        public SyncThread(String name, int priority) {
            super(name, priority);
           
        }

        /**
         * The looper delivers one message at a time, so the cases never overlap. Failure paths
         * requeue their sync with no delay, so a step that keeps failing keeps being retried.
         */
        @Override
        public boolean handleMessage(Message msg) {
        	ProjectLog.i(TAG, "handleMessage:" + msg.what);
        	switch(msg.what) {
	        	case START_CONTACT_SYNC:
	        	    // If mWorking is still set, this sync and any pending conversion are dropped,
	        	    // and the sync is retried after RESTART_SYNC_DELAY (2000 ms).
	        	    if(mWorking) {
	        	        mSyncThreadHandler.removeMessages(START_CONTACT_SYNC);
	                    mSyncThreadHandler.removeMessages(CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE);
	                    mSyncThreadHandler.sendEmptyMessageDelayed(START_CONTACT_SYNC, RESTART_SYNC_DELAY);
	                    break;
	                }
	        	    mWorking = true;
	        		boolean needRestart = false;
	        		boolean result1 = doBatchContactSync();
        			if(!result1) {
        				needRestart = true;
        				Log.e(TAG, "maods doBatchContactSync fail,resync");
        			}
	        		// mWorking must be cleared before requeuing. Otherwise the requeued sync would
	        		// find it set and keep deferring itself every 2000 ms without running.
	        		if(needRestart) {
	        	        //call myself,restart sync
	        	        mWorking = false;//VERY IMPORTANT!
	                    mSyncThreadHandler.removeMessages(START_CONTACT_SYNC);
	                    mSyncThreadHandler.removeMessages(CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE);
	                    mSyncThreadHandler.sendEmptyMessage(START_CONTACT_SYNC);
	        		} else {
	        	        // Only a complete sync broadcasts the cache update and chains into the
	        	        // call-log sync. A failed sync publishes nothing, because
	        	        // doBatchContactSync sets the caches only at its very end.
	        	        Intent intent = new Intent("com.lenovo.ideafriend.utils.contactscache.CONTACTS_INFO_CACHE_UPDATED");
	                    sendBroadcast(intent);
	                    mWorking = false;
	                    startCalllogSync();
	        		}
	        		
	        		break;
	        	case START_CALLLOG_SYNC:
	        	    if(mWorking) {
	        	        mSyncThreadHandler.removeMessages(START_CALLLOG_SYNC);
	        	        mSyncThreadHandler.removeMessages(CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE);
	        	        mSyncThreadHandler.sendEmptyMessageDelayed(START_CALLLOG_SYNC, RESTART_SYNC_DELAY);
	                    break;
	                }
	        	    mWorking = true;
	        		// The call-log sync resolves numbers through ContactsInfoCache, which a
	        		// successful contact sync has just refreshed before queuing it.
	        		boolean result2 = doBatchCalllogSync();
        			if(!result2) {
        				Log.e(TAG, "maods doBatchCalllogSync fail,resync");
        				mWorking = false;//VERY IMPORTANT!
        				mSyncThreadHandler.removeMessages(START_CALLLOG_SYNC);
        				mSyncThreadHandler.removeMessages(CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE);
        				mSyncThreadHandler.sendEmptyMessage(START_CALLLOG_SYNC);
        				break;
        			}
	        		mWorking = false;
                    ProjectLog.i(TAG,"maods contactInfoSync mCalllogSyncing finished");
                    // Only this success path and the conversion's own deferral send this message.
                    // mCalllogItems and its index maps are therefore set before any
                    // contact/call-log conversion runs.
                    mSyncThreadHandler.removeMessages(CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE);
                    mSyncThreadHandler.sendEmptyMessage(CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE);
                    break;
	        	case START_YP_SYNC:
	        	    if(mWorking) {
	                    mSyncThreadHandler.removeMessages(START_YP_SYNC);
	                    mSyncThreadHandler.removeMessages(CONVERT_YELLOW_PAGE_TO_SEARCH_CACHE);
	                    mSyncThreadHandler.sendEmptyMessageDelayed(START_YP_SYNC, RESTART_SYNC_DELAY);
	                    break;
	                }
	                mWorking = true;
                    boolean result3 = doYellowPageSync();
                    if(!result3) {
                        Log.e(TAG, "maods doYellowPageSync fail,resync");
                        mWorking = false;//VERY IMPORTANT!
                        mSyncThreadHandler.removeMessages(START_YP_SYNC);
                        mSyncThreadHandler.removeMessages(CONVERT_YELLOW_PAGE_TO_SEARCH_CACHE);
                        mSyncThreadHandler.sendEmptyMessage(START_YP_SYNC);
                        break;
                    }
                    mWorking = false;
                    ProjectLog.i(TAG,"maods contactInfoSync doYellowPageSync finished");
                    // Each successful yellow-page sync queues exactly one conversion, replacing
                    // any that is already queued.
                    mSyncThreadHandler.removeMessages(CONVERT_YELLOW_PAGE_TO_SEARCH_CACHE);
                    mSyncThreadHandler.sendEmptyMessage(CONVERT_YELLOW_PAGE_TO_SEARCH_CACHE);
	        		break;
	        	case CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE:
	        	    // A conversion that finds mWorking set drops its queued copies and retries
	        	    // after 500 ms.
	        	    if(mWorking) {
	                    mSyncThreadHandler.removeMessages(CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE);
	                    mSyncThreadHandler.sendEmptyMessageDelayed(CONVERT_CONTACT_AND_CALLLOG_TO_SEARCH_CACHE, RESTART_UPDATE_DIALER_SEARCH_DELAY);
	                    break;
	                }
	                mWorking = true;
	                updateContactAndCalllogSearchCache();
                    mWorking = false;
                    // The broadcast is sent even when updateContactAndCalllogSearchCache returned
                    // early because a newer sync is queued.
                    Intent intent = new Intent("dialer_search_data_updated");
                    sendBroadcast(intent);
                    break;
	        	case CONVERT_YELLOW_PAGE_TO_SEARCH_CACHE:
                    if(mWorking) {
                        mSyncThreadHandler.removeMessages(CONVERT_YELLOW_PAGE_TO_SEARCH_CACHE);
                        mSyncThreadHandler.sendEmptyMessageDelayed(CONVERT_YELLOW_PAGE_TO_SEARCH_CACHE, RESTART_UPDATE_DIALER_SEARCH_DELAY);
                        break;
                    }
                    mWorking = true;
                    updateYellowPageSearchCache();
                    mWorking = false;
                    Intent intent1 = new Intent("dialer_search_data_updated");
                    sendBroadcast(intent1);
                    break;
	        	case QUERY_VIP_GROUP:
	        	    // The VIP group is the first group whose notes column equals '1'. With no such
	        	    // group, or a null cursor, the cached VIP id is left untouched.
	        	    Cursor groupsCursor = mResolver.query(Groups.CONTENT_URI,
                            new String[]{Groups._ID}, Groups.NOTES + "='1'", null,null);
	        	    if(groupsCursor!=null) {
	        	        if(groupsCursor.moveToFirst()) {
	        	            long id = groupsCursor.getLong(0);
	        	            ContactsInfoCache.setVIPGroupId(id);
	        	        }
	        	        groupsCursor.close();
	        	    }
                    break;
        	}
        	
			// Returning true marks the message as handled, so the Handler does not also call its
			// own handleMessage.
			return true;
        }
        
        /**
         * getLooper blocks until the started thread has prepared its looper. The lock keeps two
         * callers from each creating a handler.
         */
        public void ensureWorkHandler() {
            synchronized(mConcurrentProtectLock) {
                if(mSyncThreadHandler==null) {
                    mSyncThreadHandler = new Handler(getLooper(),this);
                }
            }
        }
        
        /**
         * Initial capacity and load factor for the contact and call-log maps.
         */
        private final static int DEFAULT_MAP_LEN = 200;
        
        private static final float DEFAULT_CONTROL = 0.75f;
        
        
        /**
         * Column order must match the *_COLUMN_INDEX constants below.
         */
        private String[] CALLLOG_PROJECTION = new String[] {
		        Calls._ID,
		        Calls.DATE,
		        Calls.NUMBER,
		        Calls.TYPE
		};
        
        private static final int CALL_LOG_ID_COLUMN_INDEX = 0;
        private static final int DATE_COLUMN_INDEX = 1;
        private static final int NUMBER_COLUMN_INDEX = 2;
        private static final int TYPE_COLUMN_INDEX = 3;
        
        /**
         * Also used for the profile query, so rows from both cursors share the COLUMN_INDEX_*
         * positions when merged. Column 0, the contact id, is what superQueryFromContacts2 pages
         * on.
         */
        private final String[] DATA_PROJECTION = {
            Phone.CONTACT_ID,
            Phone.MIMETYPE,
            Phone.IS_PRIMARY,
            StructuredName.DISPLAY_NAME,
            Phone.NUMBER,
            Email.DATA,
            Photo._ID,
            Phone.LOOKUP_KEY,
            "indicate_phone_or_sim_contact",
            GroupMembership.GROUP_ROW_ID,
            Photo.PHOTO_URI
        };
        private final String[] PROFILE_DATA_PROJECTION = {
            Phone.CONTACT_ID,
            Phone.MIMETYPE,
            Phone.IS_PRIMARY,
            StructuredName.DISPLAY_NAME,
            Phone.NUMBER,
            Email.DATA,
            Photo._ID,
            Phone.LOOKUP_KEY
        };
        /**
         * Limits the query to the five data kinds the contact sync handles, so every fetched row
         * falls into one branch of the mimetype check below.
         */
        private final static String DATA_QUERY = Phone.MIMETYPE + "=" + "'" + StructuredName.CONTENT_ITEM_TYPE + "'" +
                " OR " + Phone.MIMETYPE + "=" + "'" + Phone.CONTENT_ITEM_TYPE + "'" +
                " OR " + Phone.MIMETYPE + "=" + "'" + Email.CONTENT_ITEM_TYPE + "'" +
                " OR " + Phone.MIMETYPE + "=" + "'" + Photo.CONTENT_ITEM_TYPE + "'" +
                " OR " + Phone.MIMETYPE + "=" + "'" + GroupMembership.CONTENT_ITEM_TYPE + "'";
        /**
         * Positions in DATA_PROJECTION. COLUMN_INDEX_CONTACT_ID must stay 0, because
         * superQueryFromContacts2 reads column 0 as its paging key.
         */
        private static final int COLUMN_INDEX_CONTACT_ID = 0;
        private static final int COLUMN_INDEX_MIMETYPE = 1;
        private static final int COLUMN_INDEX_IS_PRIMARY = 2;
        private static final int COLUMN_INDEX_NAME = 3;
        private static final int COLUMN_INDEX_NUM = 4;
        private static final int COLUMN_INDEX_EMAIL = 5;
        private static final int COLUMN_INDEX_PHOTO_ID = 6;
        private static final int COLUMN_INDEX_LOOKUPKEY = 7;
        private static final int COLUMN_INDEX_INDICATE_PHONE_SIM = 8;
        private static final int COLUMN_INDEX_GROUP = 9;
        private static final int COLUMN_INDEX_PHOTO_URI = 10;
        
        /**
         * Rebuilds the contact map and the number/email map from scratch. It reads the local
         * profile and all data rows, and folds each run of rows with one contact id into a
         * ContactInfo. It then rechecks names and photos for contacts with duplicate rows,
         * attaches account info and publishes both maps. It returns false, leaving the old cache
         * in place, on any exception or when the handled row count differs from the cursor count.
         */
        private boolean doBatchContactSync() {
            Log.i(TAG,"maods doBatchSync begin ");
            try {
            	Map<Long,ContactInfo> infoMap = new HashMap<Long,ContactInfo>(DEFAULT_MAP_LEN,DEFAULT_CONTROL);
                Map<String,Long> numToContactId = new HashMap<String,Long>(DEFAULT_MAP_LEN,DEFAULT_CONTROL);
                HashSet<Long> toVerifyNameAndPhotoContactId = new HashSet<Long>();
            	Cursor cDataPhone = null;
                Cursor cDataProfile = null;
                long profileRawId = 0;
                long profileContactId = 0;
                // Finds the profile's raw contact in the local phone account. Only the first row
                // is used, and both ids stay 0 when there is none.
                Cursor tempProfile = mResolver.query(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI,
                        new String[]{RawContacts._ID,
                        RawContacts.CONTACT_ID},
                        RawContacts.DELETED + "=" + "'0'" + " AND " + 
                        RawContacts.ACCOUNT_NAME + "=" + "'Phone'" + " AND " +
                        RawContacts.ACCOUNT_TYPE + "=" + "'Local Phone Account'",
                        null, null);
                if(tempProfile!=null) {
                    if(tempProfile.getCount()>0) {
                        tempProfile.moveToFirst();
                        profileRawId = tempProfile.getLong(0);
                        profileContactId = tempProfile.getLong(1);
                    }
                    tempProfile.close();
                }
                // Profile rows come from the app's profile URI, filtered by that raw contact id,
                // with the same projection and mimetype filter as the main query.
                if(profileRawId>0) {
                    Uri profileDataUri = Uri.withAppendedPath(IdeaFriendProviderContract.Profile.CONTENT_URI, Contacts.Data.CONTENT_DIRECTORY);
                    cDataProfile = mResolver.query(profileDataUri,
                            DATA_PROJECTION,
                            Data.RAW_CONTACT_ID + "=" + "'" + profileRawId +"'" + " AND (" +  DATA_QUERY + ")",
                            null,Data._ID);
                }
                Cursor cData = null;
            	// Sorting by contact id, then row id, keeps each contact's rows consecutive, which
            	// the grouping loop needs. The paged query throws when a page fails, and that ends
            	// in this method's catch.
            	cDataPhone = superQueryFromContacts2(mResolver, 
                        IdeaFriendProviderContract.Data.CONTENT_URI, 
                        DATA_PROJECTION, 
                        DATA_QUERY, 
                        null, 
                        Data.CONTACT_ID+","+Data._ID);
                // The profile rows follow the main rows, so the profile contact forms its own
                // group at the end. An empty profile cursor is closed, and only the main cursor is
                // read.
                if(cDataProfile!=null && cDataProfile.getCount()>0) {
                    ArrayList<Cursor> cursors = new ArrayList<Cursor>();
                    cursors.add(cDataPhone);
                    cursors.add(cDataProfile);
                    cData = new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
                } else {
                    if(cDataProfile!=null) cDataProfile.close();
                    cData = cDataPhone;
                }
                if(cData!=null) {
                	// lastContactId starts at -1, a value no row carries, so the first row always
                	// opens a new ContactInfo.
                	long lastContactId = -1;
                	long newContactId = 0;
                	ContactInfo info = null;
                	int dataCount = cData.getCount();
                	int handledCount = 0;
                	while(cData.moveToNext()) {
                		newContactId = cData.getLong(COLUMN_INDEX_CONTACT_ID);
                		if(newContactId!=lastContactId) {//处理新ContactId到来
                			if(info!=null) {//处理新ContactId到来，且output原来的ContactInfo info
                				infoMap.put(lastContactId, info);
                				//准备输出下一个
                				info = new ContactInfo();
                				info.mId = newContactId;
                			} else {
                				info = new ContactInfo();
                				info.mId = newContactId;
                			}
                			// The indicator and lookup key are taken from the first row of each
                			// contact only.
                			int indicate = cData.getInt(COLUMN_INDEX_INDICATE_PHONE_SIM);
                            info.mIndicate = indicate;
                            String lookupkey = cData.getString(COLUMN_INDEX_LOOKUPKEY);
                            info.mLookupKey = lookupkey;
                			
                            lastContactId = newContactId;
                		}
                		//Check mimetype
                		String mimeType = cData.getString(COLUMN_INDEX_MIMETYPE);
                        // A second name row for the same contact marks it for the recheck below;
                        // without that, the last row read would win. A null name is stored as an
                        // empty string.
                        if(mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                            //DisplayName
                            String name = cData.getString(COLUMN_INDEX_NAME);
                            if(name==null) {
                                name = "";
                            }
                            if(info.mDispName!=null) {
                                toVerifyNameAndPhotoContactId.add(info.mId);
                            }
                            info.mDispName = name;
                        } else if(mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                            //Number
                            String num = cData.getString(COLUMN_INDEX_NUM);
                            if (num==null) {
                            	// A null number has nothing to cache, but the row still counts as
                            	// handled for the count check below.
                            	handledCount++;
                            	continue;
                            }
                            // Spaces and hyphens are removed before stripSeparators, so "555-123
                            // 4567" becomes "5551234567".
                            num = num.replaceAll(" ", "");
                            num = PhoneNumberUtils.stripSeparators(num.replaceAll("-", ""));
                            
                            //Primary number
                            int primary = cData.getInt(COLUMN_INDEX_IS_PRIMARY);
                            // With several primary rows, the last one wins; every number, primary
                            // or not, goes into mNumbers.
                            if(primary==1) {
                                info.mPrimaryNumber = num;
                            }
                            //All numbers
                            info.mNumbers.add(num);
                            //Used for fast cache search, puts number suffix
                            int num_len = IdeafriendAdapter.MIN_MATCH;
                            // The key is the number's last MIN_MATCH characters, or the whole
                            // number when it is shorter. If MIN_MATCH were 7, "5551234567" would
                            // key as "1234567". The first contact to claim a key keeps it, so a
                            // later contact with the same suffix is not reached through this map.
                            String con = num;
                            if(con.length()>num_len) {
                            	con = con.substring(con.length()-num_len, con.length());
                            }
                            if(!numToContactId.containsKey(con)) {
                                numToContactId.put(con, info.mId);
                            }
                        } else if(mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                            //Email
                            String email = cData.getString(COLUMN_INDEX_EMAIL);
                            // Emails share the map with number suffixes, keyed by the full
                            // address. A null email is stored as an empty string and can claim the
                            // empty key.
                            if(email==null) {
                                email = "";
                            }
                            //Primary email
                            int primary = cData.getInt(COLUMN_INDEX_IS_PRIMARY);
                            if(primary==1) {
                                info.mPrimaryEmail = email;
                            }
                            //All emails
                            info.mEmails.add(email);
                            
                            //Used for fast cache search, puts email
                            if(!numToContactId.containsKey(email)) {
                                numToContactId.put(email, info.mId);
                            }
                        } else if(mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                            //Photo_id
                            long photoId = cData.getLong(COLUMN_INDEX_PHOTO_ID);
                            String photoUri = cData.getString(COLUMN_INDEX_PHOTO_URI);
                            // A photo row that arrives when a nonzero photo id is already set
                            // marks the contact for the recheck; otherwise the last photo row
                            // wins.
                            if(info.mPhotoId!=0) {
                                toVerifyNameAndPhotoContactId.add(info.mId);
                            }
                            info.mPhotoId = photoId;
                            info.mPhotoUri = photoUri;
                        } else if(mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
                        	 long grpId = cData.getLong(COLUMN_INDEX_GROUP);
                        	 info.mGroupsId.add(grpId);
                        }
                        
                		// Each row adds one here, and the skipped null-number rows add one above,
                		// so the total equals dataCount unless iteration stopped early.
                		handledCount++;
                	}
                	cData.close();
                	// The loop stores a contact only when the next id arrives, so the last group
                	// has to be stored here.
                	if(info!=null) {//处理最后一个ContactInfo
                		if(lastContactId!=-1)//If there is data
                			infoMap.put(lastContactId, info);
                	}
                	// A mismatch fails the whole sync so the caller requeues it; nothing has been
                	// published yet at this point.
                	if(handledCount!=dataCount) {
                		Log.e(TAG,"maods handledCount="+handledCount+",dataCount="+dataCount+",need reSync!");
                		return false;//need reSync!
                	}
                }
                // Rechecks the flagged contacts against the aggregated contacts table. Their ids
                // are joined into one IN list (ids 4 and 9 give "4,9" or "9,4", as set order
                // varies), and the trailing comma is removed. The contact row's name, photo id and
                // photo URI then replace the per-row values.
                if(toVerifyNameAndPhotoContactId.size()>0) {
                    StringBuilder sb = new StringBuilder();
                    for(long id : toVerifyNameAndPhotoContactId) {
                        sb.append(id+",");
                    }
                    sb.delete(sb.length()-1, sb.length());
                    Cursor cContact = superQuery(mResolver,IdeaFriendProviderContract.Contacts.CONTENT_URI,new String[]{Contacts._ID,Contacts.DISPLAY_NAME,Contacts.PHOTO_ID,Contacts.PHOTO_URI},
                            Contacts._ID + " IN(" + sb.toString() + ")", null, null);
                    if(cContact!=null) {
                        while(cContact.moveToNext()) {
                            long contactId = cContact.getLong(0);
                            String name = cContact.getString(1);
                            long photoId = cContact.getLong(2);
                            String photoUri = cContact.getString(3);
                            ContactInfo info = infoMap.get(contactId);
                            if(info!=null) {
                                info.mDispName = name;
                                info.mPhotoId = photoId;
                                info.mPhotoUri = photoUri;
                            }
                        }
                        cContact.close();
                    }
                }
                //query for accountinfos
                Cursor cRaw = superQueryFromContacts2(mResolver,
                        RawContacts.CONTENT_URI, 
                        new String[]{RawContacts.CONTACT_ID,
                                RawContacts.ACCOUNT_NAME,
                                RawContacts.ACCOUNT_TYPE,
                                RawContacts.DATA_SET}, 
                        RawContacts.DELETED + "=" + "'0'", 
                        null, 
                        null);
                // Adds one AccountInfo per non-deleted raw contact, so a contact joined from
                // several accounts gets several. Raw contacts whose contact had no matching data
                // rows are ignored, because they are not in infoMap.
                if(cRaw!=null) {
                    while(cRaw.moveToNext()) {
                        ContactInfo info = infoMap.get(cRaw.getLong(0));
                        if(info!=null) {
                            String account_name = cRaw.getString(1);
                            String account_type = cRaw.getString(2);
                            String account_dataset = cRaw.getString(3);
                            AccountInfo account = new AccountInfo(account_name,account_type,account_dataset);
                            info.mAccountInfos.add(account);
                        }
                    }
                    cRaw.close();
                }
                // The profile contact gets a fixed local phone account entry. When no profile was
                // found, the lookup uses id 0.
                ContactInfo info = infoMap.get(profileContactId);
                if(info!=null) {
                    AccountInfo account = new AccountInfo("Phone","Local Phone Account",null);
                    info.mAccountInfos.add(account);
                }
                
                // Both maps are published only here, so readers keep the previous maps until a
                // sync completes.
                ContactsInfoCache.setInfoMap(infoMap);
                ContactsInfoCache.setNumToContactMap(numToContactId);
                Log.i(TAG,"maods finished doBatchContactSync,infoMap.size="+infoMap.size()+",numToContactId.size="+numToContactId.size());
            } catch(Exception e) {
                Log.e(TAG,"maods batchSync error:"+e);
                e.printStackTrace();
                return false;
            }
            Log.i(TAG,"maods doBatchSync end ");
            return true;
        }
        
        
        /**
         * Builds the call-log items in Calls.DEFAULT_SORT_ORDER order, newest first. It keeps the
         * first call per normalized number, per contact and per yellow-page id, and records where
         * each contact's and yellow-page entry's item sits. The thread's call-log fields are
         * replaced only when the loop completes; an exception leaves them unchanged and returns
         * false.
         */
        private boolean doBatchCalllogSync() {
            boolean result = false;
            try {
                
                ArrayList<SearchCacheItem> items = new ArrayList<SearchCacheItem>();
                HashMap<Long,Integer> callContactIdToIndex = new HashMap<Long,Integer>(DEFAULT_MAP_LEN,DEFAULT_CONTROL);
                HashMap<YPId,Integer> callYellowPageIdToIndex = new HashMap<YPId,Integer>();
                HashSet<String> numSet = new HashSet<String>(DEFAULT_MAP_LEN);
                boolean needReSyncYellowPage = false;
                
                //Get call logs
                Cursor cCall = mResolver.query(Calls.CONTENT_URI, CALLLOG_PROJECTION, null, null, Calls.DEFAULT_SORT_ORDER );
                
                if(cCall!=null) {
                    int i = 0;
                    while(cCall.moveToNext()) {
                    	String num = cCall.getString(NUMBER_COLUMN_INDEX);
                    	// A call with no number has nothing to search by, so it is skipped.
                    	if(num==null) continue;
                    	num = num.replaceAll(" ", "");
                    	num = PhoneNumberUtils.stripSeparators(num);
                        // The first and therefore newest call for each normalized number wins;
                        // later calls with the same number are skipped.
                        if(!numSet.contains(num)) {
                            numSet.add(num);
                            long contactId = 0;
                            String ypSystemId;
                            String ypSourceId;
                            // A result with mId above 0 counts as a contact. One with id 0 and a
                            // non-empty yellow-page system id counts as a yellow-page entry, and
                            // anything else leaves the number as an unmatched entry.
                            ContactInfo info = ContactsInfoCache.getContactInfoViaNumberOrEmail(
                                    num);
                            if(info!=null) {
                                contactId = info.mId;
                            }
                            // A contact reached through a second number is skipped, so each
                            // contact keeps only its newest call. i counts only kept items, so
                            // each stored index is the item's position in items.
                            if(contactId>0 && callContactIdToIndex.containsKey(contactId)) {
                                 continue;
                            }
                            if(contactId>0){
                                callContactIdToIndex.put(contactId, i);
                            } else if(info!=null){
                                ypSystemId = info.mYPSystemId;
                                ypSourceId = info.mYPSourceId;
                                if(!TextUtils.isEmpty(ypSystemId)) {
                                    YPId ypid = new YPId(ypSourceId,ypSystemId);
                                    if(callYellowPageIdToIndex.containsKey(ypid)) {
                                       continue;
                                    }
                                    callYellowPageIdToIndex.put(ypid, i);
                                    // A yellow-page match means the yellow-page search list must
                                    // be rebuilt to carry the call details, so a yellow-page sync
                                    // is queued after the loop.
                                    needReSyncYellowPage = true;
                                }
                            }
                            
                            SearchCacheItem item = new SearchCacheItem();
                            if(info!=null) {
                                item.mName = info.mDispName;
                                item.mContactId = contactId;
                                item.mSourceId = info.mYPSourceId;
                                item.mSystemId = info.mYPSystemId;
                            }
                            item.mCalllogId = cCall.getLong(CALL_LOG_ID_COLUMN_INDEX);
                            item.mCallType = cCall.getInt(TYPE_COLUMN_INDEX);
                            //inverted so that an ascending sort puts the newest call first
                            item.mDate = String.valueOf(Long.MAX_VALUE-cCall.getLong(DATE_COLUMN_INDEX));
                            // mType 1 marks a call-log item. For the inverted date above, a call
                            // at 1000 ms stores "9223372036854774807". Realistic dates all give
                            // 19-digit strings, so text order follows time order.
                            item.mType = 1;
                            item.mNumbers.add(num);
                            items.add(item);
                            i++;
                        }
                    }
                    cCall.close();
                }
                // The three fields are swapped only after the loop succeeds, and only this thread
                // reads them.
                mCalllogContactIdToIndex = callContactIdToIndex;
                mCalllogYellowPageIdToIndex = callYellowPageIdToIndex;
                mCalllogItems = items;
                if(needReSyncYellowPage) {
                    startYellowPageDialerSearchSync();
                }
                result = true;
            } catch(Exception e) {
                Log.e(TAG,"maods doBatchCalllogSync error:"+e);
                e.printStackTrace();
            }
            return result;
        }
        
        /**
         * True when a contact or call-log sync is queued. On success, that sync leads to a fresh
         * conversion, so the work done now would be replaced.
         */
        private boolean needCacelContactAndCalllogUpdateSearchCache() {
            return mSyncThread.mSyncThreadHandler.hasMessages(START_CONTACT_SYNC) || 
            mSyncThread.mSyncThreadHandler.hasMessages(START_CALLLOG_SYNC);
        }
        
        /**
         * Checked before and after building the list, so syncs queued while building also cancel
         * the update. constructContactAndCalllogSearchCache polls the same condition for each
         * item.
         */
        private void updateContactAndCalllogSearchCache() {
            ProjectLog.i(TAG, "maods updateSearchCache 1");
            if(needCacelContactAndCalllogUpdateSearchCache()) {
                ProjectLog.i(TAG, "maods updateSearchCache 2,return");
                return;
            }
            ArrayList<SearchCacheItem> items = constructContactAndCalllogSearchCache();
            if(items==null) {
                ProjectLog.i(TAG, "maods updateSearchCache 3,items=null or size=0,return");
                return;
            }
            if(needCacelContactAndCalllogUpdateSearchCache()) {
                ProjectLog.i(TAG, "maods updateSearchCache 4,return");
                return;
            }
            // Name keys are added only after the last cancel check, and only to items that will be
            // published.
            preHandleSearchCache(items);
            mContactAndCalllogSearchItems = items;
            //reindex items indexes
            ArrayList<SearchCacheItem> finalItems = combineItems(mContactAndCalllogSearchItems,mYPDialerSearchItems);
            IdeaFriendProvider.updateDialerSearchCache(finalItems);
        }
        
        /**
         * Per-character state for enumerating every pinyin combination of a name. mIteCount is the
         * product of the reading counts of the Chinese characters before this one, and mIteIndex
         * with mCurrPYIndex turn the passes into a mixed-radix counter. mLastAsc records whether
         * the previous character was a letter or digit.
         */
        private class CharEntry {
            public final static int KIND_CN = 1;
            public final static int KIND_EN_DIGIT = 2;
            public final static int KIND_SEPARATOR = 3;
            public final static int KIND_OTHER = 4;
            
            public int mKind;
            public boolean mLastAsc;
            public char mChar;
            public char mDigit;
            public char[][] mPinyins;
            public char[][] mDigits;
            public int mPYCount;
            public int mIteCount;
            public int mIteIndex = 0;
            public int mCurrPYIndex = 0;
        }
        
        /**
         * Maps a letter to its phone keypad digit, so 'k' and 'K' both give '5'. Digits and + , ;
         * * # map to themselves, and anything else maps to the zero char, which callers treat as
         * having no key.
         */
        private char getDigit(char ch) {
            if( (ch>='a' && ch<='c') || (ch>='A' && ch<='C') ) {
                ch = '2';
            } else if((ch>='d' && ch<='f') || (ch>='D' && ch<='F')) {
                ch = '3';
            } else if((ch>='g' && ch<='i') || (ch>='G' && ch<='I')) {
                ch = '4';
            } else if((ch>='j' && ch<='l') || (ch>='J' && ch<='L')) {
                ch = '5';
            } else if((ch>='m' && ch<='o') || (ch>='M' && ch<='O')) {
                ch = '6';
            } else if((ch>='p' && ch<='s') || (ch>='P' && ch<='S')) {
                ch = '7';
            } else if((ch>='t' && ch<='v') || (ch>='T' && ch<='V')) {
                ch = '8';
            } else if((ch>='w' && ch<='z') || (ch>='W' && ch<='Z')) {
                ch = '9';
            } else if((ch>='0' && ch<='9') || ch=='+' || ch==',' || ch==';' || (ch=='*') || (ch=='#')){
                //digits and dial characters map to themselves
            } else {
                ch = 0;
            }
            return ch;
        }
        
        /**
         * Classifies each character of the name. A Chinese character with readings gets each
         * reading spelled as letters and as keypad digits, and a running product of earlier
         * reading counts; one without readings becomes KIND_OTHER. Letters and digits set lastAsc
         * for the next character, so consecutive Latin characters count as one word.
         */
        private ArrayList<CharEntry> getAllCharEntrys(String name) {
            int len = name.length();
            ArrayList<CharEntry> result = new ArrayList<CharEntry>();
            char c;
            int lastIteCount = 1;
            boolean lastAsc = false;
            for(int i=0;i<len;i++) {
                c = name.charAt(i);
                CharEntry entry = new CharEntry();
                entry.mChar = c;
                if(c>=HANZI_BEGIN && c<=HANZI_END) {
                    entry.mKind = CharEntry.KIND_CN;
                    String[] pinyins = HanziToPinyin2.getPinyins(c);
                    if(pinyins.length==0) {
                        //no reading, handled like any other character
                        entry.mKind = CharEntry.KIND_OTHER;
                        entry.mLastAsc = lastAsc;
                        lastAsc = false;
                        result.add(entry);
                        continue;
                    }
                    entry.mPYCount = pinyins.length;
                    // Example: a first character with 2 readings gets mIteCount 1, and a second
                    // with 3 readings gets mIteCount 2. lastIteCount then reaches 6, the number of
                    // combinations.
                    entry.mIteCount = lastIteCount;
                    entry.mLastAsc = lastAsc = false;
                    lastIteCount *= entry.mPYCount;
                    entry.mPinyins = new char[entry.mPYCount][];
                    entry.mDigits = new char[entry.mPYCount][];
                    for(int j=0;j<pinyins.length;j++) {
                        entry.mPinyins[j] = pinyins[j].toCharArray();
                        int pylen = entry.mPinyins[j].length;
                        entry.mDigits[j] = new char[pylen];
                        for(int k=0;k<pylen;k++) {
                            entry.mDigits[j][k] = getDigit(entry.mPinyins[j][k]);
                        }
                    }
                } else if((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9')) {
                    entry.mKind = CharEntry.KIND_EN_DIGIT;
                    entry.mDigit = getDigit(c);
                    entry.mIteCount = 1;
                    entry.mLastAsc = lastAsc;
                    lastAsc = true;
                } else if( (c=='+') || (c==',') || (c==';') || (c=='*') || (c=='#') || (c=='p') || (c=='w') || (c=='P') || (c=='W')) {
                    entry.mKind = CharEntry.KIND_SEPARATOR;
                    entry.mIteCount = 1;
                    entry.mLastAsc = lastAsc;
                    lastAsc = false;
                } else {
                    entry.mKind = CharEntry.KIND_OTHER;
                    entry.mLastAsc = lastAsc;
                    lastAsc = false;
                }
                result.add(entry);
            }
            return result;
        }
        
        /**
         * Returns the product of the reading counts of the Chinese entries, which is the number of
         * combinations. A name with no Chinese entry gives 1, so exactly one pass is made.
         */
        private int getAllPinyinCount(ArrayList<CharEntry> entrys) {
            int len = entrys.size();
            int result = 1;
            CharEntry entry;
            for(int i=0;i<len;i++) {
                entry = entrys.get(i);
                if(entry.mKind==CharEntry.KIND_CN) {
                    result *= entry.mPYCount;
                }
            }
            return result;
        }
        
        /**
         * Adds SZM (initials), QP (full spelling) and sort-key strings to every item that has a
         * name, one set per pinyin combination. Each pass rebuilds the three strings from the
         * current readings, then advances the Chinese entries' counters. After count passes, every
         * combination has been emitted once.
         */
        private void preHandleSearchCache(ArrayList<SearchCacheItem> items) {
            ProjectLog.i(TAG, "maods preHandleSearchCache begin");
            String name;
            ArrayList<CharEntry> charEntrys;
            int count;
            int iterateIndex = 0;
            boolean finished = false;
            StringBuilder szm = new StringBuilder();
            StringBuilder qp = new StringBuilder();
            StringBuilder sortkey = new StringBuilder();
            boolean isMixed;
            int charCount;
            CharEntry entry;
            int charIndex;
            
            for(SearchCacheItem item: items) {
                if(TextUtils.isEmpty(item.mName))
                    continue;
                name = item.mName;
                charEntrys = getAllCharEntrys(name);
                count = getAllPinyinCount(charEntrys);
                szm.delete(0, szm.length());
                qp.delete(0, qp.length());
                sortkey.delete(0, sortkey.length());
                charCount = charEntrys.size();
                finished = false;
                isMixed = isMixedName(name);
                iterateIndex = 0;
                //one pass per pinyin combination of the name
                while(!finished) {
                    szm.delete(0, szm.length());
                    qp.delete(0, qp.length());
                    sortkey.delete(0, sortkey.length());
                    for(charIndex=0;charIndex<charCount;charIndex++) {
                        entry = charEntrys.get(charIndex);
                        // Example: readings A0/A1 (mIteCount 1) followed by B0/B1/B2 (mIteCount 2)
                        // make six passes. They produce A0B0, A1B0, A0B1, A1B1, A0B2 and A1B2.
                        if(entry.mKind==CharEntry.KIND_CN) {
                            //For SZM
                            szm.append(entry.mDigits[entry.mCurrPYIndex][0]);
                            
                            //For QP
                            qp.append('^');
                            // QP puts '^' before each word and spells the reading as keypad
                            // digits. A reading "li" adds "^54" here and its first digit "5" to
                            // SZM.
                            qp.append(entry.mDigits[entry.mCurrPYIndex]);
                            
                            //For SortKey
                            sortkey.append(entry.mPinyins[entry.mCurrPYIndex]);
                            sortkey.append(entry.mChar);

                            //Iterate current Chinese char's pinyin
                            entry.mIteIndex++;
                            if(entry.mIteIndex>=entry.mIteCount) {
                                entry.mIteIndex = 0;
                                entry.mCurrPYIndex++;
                                if(entry.mCurrPYIndex>=entry.mPYCount) {
                                    entry.mCurrPYIndex = 0;
                                }
                            }
                        } else if(entry.mKind == CharEntry.KIND_EN_DIGIT) {
                            //For SZM
                            if(!entry.mLastAsc || isMixed) {
                                // A Latin run forms one word: only its first character gets '^' in
                                // QP and goes into SZM, unless the name mixes scripts, in which
                                // case every character enters SZM. "Tom" gives QP "^8.6.6.", SZM
                                // "8" and sort key "T.o.m.".
                                szm.append(entry.mDigit);
                            }
                            
                            //For QP
                            if(!entry.mLastAsc) {
                                qp.append('^');
                            }
                            qp.append(entry.mDigit);
                            qp.append('.');
                            
                            //For SortKey
                            sortkey.append(entry.mChar);
                            sortkey.append('.');
                        } else if(entry.mKind==CharEntry.KIND_SEPARATOR) {
                            //For SZM
                            if(!entry.mLastAsc || isMixed) {
                                szm.append(entry.mDigit);
                            }
                            
                            //For QP
                            qp.append('^');
                            qp.append(entry.mDigit);
                            qp.append('.');
                            
                            //For SortKey
                            sortkey.append(entry.mChar);
                            sortkey.append('.');
                        } else if(entry.mKind==CharEntry.KIND_OTHER) {
                            //For SortKey
                            sortkey.append(entry.mChar);
                            sortkey.append('.');
                        } 
                    }
                    // Each pass adds one string to each list, so the three lists stay aligned by
                    // combination.
                    item.mNameSZM.add(szm.toString());
                    item.mNameQP.add(qp.toString());
                    item.mNameSortKeys.add(sortkey.toString());
                    //next
                    iterateIndex++;
                    if(iterateIndex>=count) {
                        finished = true;
                    }
                }
            }
            ProjectLog.i(TAG, "maods preHandleSearchCache end");
        }
        
        /**
         * True when the name has both a Chinese or Cyrillic character and a Latin letter, digit or
         * dial symbol; a null name gives false. Mixed names put every Latin character into SZM,
         * not only the first of each run.
         */
        private boolean isMixedName(String name) {
            boolean result = false;
            if(name!=null) {
                boolean havePinyin = false;
                boolean haveAsc = false;
                char c;
                int len = name.length();
                for(int i=0;i<len;i++) {
                    c = name.charAt(i);
                    if(c>=HANZI_BEGIN && c<=HANZI_END || (c>=UK_BEGIN && c<=UK_END)) {
                        havePinyin = true;
                    } else if((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9') ||
                            c == '*' || c == '#' || c=='+' || c==',' || c==';') {
                        haveAsc = true;
                    }
                    if(havePinyin && haveAsc) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
        
        /**
         * Recursive counterpart of the CharEntry passes, one call per character, which fills
         * parallel SZM, QP and sort-key builder lists using letters rather than digits. The call
         * with start 0 adds one empty builder to each list. A character with n readings copies the
         * current builders n-1 times, so one builder followed by a 2-reading and then a 3-reading
         * character gives 2, then 6 builders.
         */
        private void getAllPinyins(ArrayList<StringBuilder> szm,ArrayList<StringBuilder> qp,ArrayList<StringBuilder> sortkey,String name,int start,boolean lastAsc,boolean mixedName) {
            if(name==null)
                return;
            int len = name.length();
            if(start>=len)
                return;
            if(start == 0) {
                StringBuilder sbszm = new StringBuilder();
                szm.add(sbszm);
                StringBuilder sbqp = new StringBuilder();
                qp.add(sbqp);
                StringBuilder sbsortkey = new StringBuilder();
                sortkey.add(sbsortkey);
                lastAsc = false;
            }
            char c = name.charAt(start);
            if(c>=HANZI_BEGIN&&c<=HANZI_END) {
                String[] pinyins = HanziToPinyin2.getPinyins(c);
                if(pinyins.length==1) {
                    for(StringBuilder sb:szm) {
                        sb.append(pinyins[0].charAt(0));
                    }
                    for(StringBuilder sb:qp) {
                        sb.append('^');
                        sb.append(pinyins[0]);
                    }
                    for(StringBuilder sb:sortkey) {
                        sb.append(pinyins[0]+c);
                    }
                } else if(pinyins.length>1) {
                    // size is taken before copying, and reading i goes to block i of size
                    // builders. With size 2 and three readings, builders 0–1 get reading 0, 2–3
                    // get reading 1, and 4–5 get reading 2.
                    int size = sortkey.size();
                    //Size can not be changed before add!
                    for(int i=1;i<pinyins.length;i++) {
                        for(int j=0;j<size;j++) {//backup and add same size
                            StringBuilder sortNew = new StringBuilder(sortkey.get(j));
                            sortkey.add(sortNew);
                            StringBuilder szmNew = new StringBuilder(szm.get(j));
                            szm.add(szmNew);
                            StringBuilder qpNew = new StringBuilder(qp.get(j));
                            qp.add(qpNew);
                        }
                    }
                    int resultSize = sortkey.size();
                    for(int i=0;i<pinyins.length;i++) {
                        for(int j=i*size;j<(i+1)*size&&j<resultSize;j++) {
                                String pinyin = pinyins[i];
                                StringBuilder sb = sortkey.get(j);
                                sb.append(pinyin+c);
                                sb = szm.get(j);
                                sb.append(pinyin.charAt(0));
                                sb = qp.get(j);
                                sb.append('^');
                                sb.append(pinyin);
                        }
                    }
                } else if(pinyins.length<=0){
                    // A character without readings is skipped entirely, and lastAsc carries over
                    // unchanged to the next character.
                    Log.i(TAG,"maods can't get "+c+" pinyin");
                    getAllPinyins(szm,qp,sortkey,name,start+1,lastAsc,mixedName);
                    return;
                }
                
                lastAsc = false;
            } else if((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9')) { 
                for(StringBuilder sb:sortkey) {
                    sb.append(c);
                    sb.append('.');
                }
                for(StringBuilder sb:qp) {
                    if(!lastAsc) sb.append('^');
                    sb.append(c);
                    sb.append('.');
                }
                // As in the CharEntry path, only the first Latin character of a run enters SZM
                // unless the name is mixed.
                if(!lastAsc || mixedName)
                for(StringBuilder sb:szm) {
                    sb.append(c);
                }
                lastAsc = true;
            } else if((c=='+') || (c==',') || (c==';') || (c=='*') || (c=='#')){
                for(StringBuilder sb:sortkey) {
                    sb.append(c);
                    sb.append('.');
                }
                for(StringBuilder sb:qp) {
                    sb.append('^');
                    sb.append(c);
                    sb.append('.');
                }
                if(!lastAsc || mixedName)
                for(StringBuilder sb:szm) {
                    sb.append(c);
                }
                lastAsc = false;
            } else {
                // Other characters enter only the sort key, and they end any Latin run.
                lastAsc = false;
                for(StringBuilder sb:sortkey) {
                    sb.append(c);
                    sb.append('.');
                }
            }
            getAllPinyins(szm,qp,sortkey,name,start+1,lastAsc,mixedName);
        }
        
        /**
         * Builds the contact/call-log list. Call-log items that matched neither a contact nor a
         * yellow-page entry come first. They are followed by one item per cached contact that has
         * a number, carrying its newest call when the contact is in the call log. Returns null as
         * soon as a contact or call-log sync is queued.
         */
        private ArrayList<SearchCacheItem> constructContactAndCalllogSearchCache() {
            ProjectLog.i(TAG, "maods constructSearchCache in");
            ArrayList<SearchCacheItem> items = new ArrayList<SearchCacheItem>();
            // Holds the current call-log list's monitor while copying from it.
            synchronized(mCalllogItems) {
                for(SearchCacheItem item:mCalllogItems) {
                    if(needCacelContactAndCalllogUpdateSearchCache()) {
                        return null;
                    }
                    if( item.mContactId==0 && TextUtils.isEmpty(item.mSystemId)) {//Not contact and not yellowpage
                        items.add(item);
                    }
                }
            }
            Map<Long,ContactInfo> infos = ContactsInfoCache.getInfoMap();
            Iterator<Map.Entry<Long, ContactInfo>> ite;
            Map.Entry<Long, ContactInfo> entry;
            ContactInfo info;
            // Iterates the cached contact map while holding that map's monitor.
            synchronized(infos) {
                ite = infos.entrySet().iterator();
                while(ite.hasNext()) {
                    if(needCacelContactAndCalllogUpdateSearchCache()) {
                        return null;
                    }
                    entry = ite.next();
                    info = entry.getValue();
                    if(info.mNumbers.size() == 0) {
                        //no phone number,ignore!
                        continue;
                    }
                    SearchCacheItem item = new SearchCacheItem();
                    item.mContactId = info.mId;
                    item.mIndicatePhoneSim = info.mIndicate;
                    item.mLookupKey = info.mLookupKey;
                    item.mName = info.mDispName;
                    // The item shares the contact's number list object rather than a copy, so a
                    // change to one shows in the other.
                    item.mNumbers = info.mNumbers;
                    item.mPhotoId = info.mPhotoId;
                    boolean isCalllog = false;
                    // mType 1 marks a contact with a call in the log and 2 one without. The call
                    // id, type and inverted date come from that contact's newest call item.
                    if(mCalllogContactIdToIndex.containsKey(item.mContactId)) {
                        Integer callLogindex = mCalllogContactIdToIndex.get(item.mContactId);
                        if(callLogindex!=null) {
                            SearchCacheItem calllogitem = mCalllogItems.get(callLogindex);
                            if(calllogitem!=null) {
                                item.mCalllogId = calllogitem.mCalllogId;
                                item.mCallType = calllogitem.mCallType;
                                item.mDate = calllogitem.mDate;
                                isCalllog = true;
                            }
                        }
                    }
                    if(isCalllog) {
                        item.mType = 1;
                    } else {
                        item.mType = 2;
                    }
                    
                    items.add(item);
                }
            }
            return items;
        }
        
        /**
         * Reads a query in pages of 1000 rows by appending LIMIT/OFFSET to the sort order, or to
         * the row id when none is given, then merges the pages. It stops at the first page shorter
         * than 1000. 2300 rows give pages of 1000, 1000 and 300, while exactly 2000 rows give two
         * full pages and an empty third that is closed. Returns the single cursor, a MergeCursor,
         * or null when nothing came back.
         */
        private Cursor superQuery(ContentResolver resolver,Uri uri,String[] projection,String selection,String[] selectArgs,String SortOrder) {
            final int limit = 1000;
            int offset = 0;
            boolean finish = false;
            StringBuilder sb = new StringBuilder();
            Cursor c;
            ArrayList<Cursor> cursors = new ArrayList<Cursor>();
            int count;
            while(!finish) {
                sb.delete(0, sb.length());
                if(SortOrder!=null) sb.append(SortOrder);
                else sb.append(Data._ID);
                // With no sort order, the second page asks for "_id LIMIT 1000 OFFSET 1000".
                sb.append(" LIMIT " + limit + " OFFSET " + offset);
                try{
                    c = resolver.query(uri, projection, selection, selectArgs, sb.toString());
                    if(c!=null) {
                        count = c.getCount();
                        if(count<limit) {
                            if(count>0) {
                                cursors.add(c);
                            } else {
                                c.close();
                            }
                            finish = true;
                            continue;
                        } else {
                            cursors.add(c);
                            offset+=count;
                        }
                    } else {
                        finish = true;
                    }
                } catch(Exception e) {
                    Log.e(TAG,"maods superQuery error:"+e);
                    //restart service again
                    e.printStackTrace();
                    // A failed page stops and restarts the service, and the loop ends with the
                    // pages read so far.
                    finish = true;
                    Context context = ContactsCacheSyncService.this;
                    ContactsCacheSyncService.this.stopSelf();
                    Intent intent = new Intent(context,ContactsCacheSyncService.class);
                    context.startService(intent);
                }
            }
            if(cursors.size()==1) return cursors.get(0);
            else if(cursors.size()>1) {
                return new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
            }
            return null;
            
        }
        
        //Queries in pages of contact id ranges, then once more for the rows past the last range
        private Cursor superQueryFromContacts2(ContentResolver resolver,Uri uri,String[] projection,String selection,String[] selectArgs,String SortOrder) {
            // Each page takes rows whose contact id is above the last one seen, up to the contact
            // 500 positions further on in the contacts table. When no such contact exists the
            // bound is NULL and the page comes back empty, which triggers the tail query. With
            // contact ids 1–1200, pages cover 1–501 and 502–1001, the third bound is missing, and
            // the tail query reads 1002–1200.
            final int limit = 500;
            long offsetForRealQueryBegin = 0;
            boolean finish = false;
            StringBuilder sb = new StringBuilder();
            Cursor c;
            ArrayList<Cursor> cursors = new ArrayList<Cursor>();
            int count;
            while(!finish) {
                if(!finish) {
                    try{
                        sb.delete(0, sb.length());
                        
                        if(selection!=null && !selection.equals(""))
                            sb.append("(" + selection + ")");
                        else
                            sb.append("(" + "1=1" + ")");
                        // The range clause is chosen by URI: Data URIs bound Data.CONTACT_ID, and
                        // RawContacts URIs bound RawContacts.CONTACT_ID.
                        if(uri.equals(IdeaFriendProviderContract.Data.CONTENT_URI) || uri.equals(Data.CONTENT_URI)) {
                            sb.append(" AND (" + Data.CONTACT_ID + " > " + offsetForRealQueryBegin +
                                    " AND " + Data.CONTACT_ID + " <= (select _id from contacts where _id >= "+offsetForRealQueryBegin+" order by _id limit 1 offset " + limit + "))");
                        } else if(uri.equals(RawContacts.CONTENT_URI) || uri.equals(IdeaFriendProviderContract.RawContacts.CONTENT_URI)) {
                            sb.append(" AND (" + RawContacts.CONTACT_ID + " > " + offsetForRealQueryBegin +
                                    " AND " + RawContacts.CONTACT_ID + " <= (select _id from contacts where _id >= "+offsetForRealQueryBegin+" order by _id limit 1 offset " + limit + "))");
                        }
                        c = resolver.query(uri, projection, sb.toString(), selectArgs, SortOrder);
                        if(c!=null) {
                            count = c.getCount();
                            if(count>0) {
                                Log.d(TAG, "count: " + c.getCount());
                                if(c.moveToLast()) {
                                    // The next lower bound is column 0 of the last row, so callers
                                    // must put the contact id first in the projection; each caller
                                    // in this class does.
                                    offsetForRealQueryBegin = c.getLong(0);
                                }
                                cursors.add(c);
                            } else {
                                //No Data av,finished
                                finish = true;
                                // An empty page means the ranged subquery found no upper bound, so
                                // the tail query below fetches every row past the last contact
                                // seen. Otherwise the loop ends on a null cursor, or on an
                                // exception inside the try, which is passed on to the caller.
                                c.close();
                                //last time query for the rest of the rows
                                sb.delete(0, sb.length());
                                String selection2 = null;
                                if(uri.equals(IdeaFriendProviderContract.Data.CONTENT_URI) || uri.equals(Data.CONTENT_URI)) {
                                    selection2 = "(" + selection + ")" + " AND " + Data.CONTACT_ID + " > " + offsetForRealQueryBegin;
                                } else if(uri.equals(RawContacts.CONTENT_URI) || uri.equals(IdeaFriendProviderContract.RawContacts.CONTENT_URI)) {
                                    selection2 = "(" + selection + ")" + " AND " + RawContacts.CONTACT_ID + " > " + offsetForRealQueryBegin;
                                }
                                Cursor c2 = resolver.query(uri, projection, selection2, selectArgs, SortOrder);
                                if(c2!=null) {
                                    count = c2.getCount();
                                    if(count>0) {
                                        Log.d(TAG, "count of last: " + c2.getCount());
                                        cursors.add(c2);
                                    } else {
                                        //No Data av,finished
                                        c2.close();
                                    }
                                }
                            }
                        } else {
                            finish = true;
                        }
                    } catch(Exception e) {
                        // The pages already collected are closed before rethrowing.
                        // doBatchContactSync catches the exception and returns false, which
                        // requeues the sync.
                        Log.e(TAG,"maods superQuery error:"+e);
                        e.printStackTrace();
                        for(Cursor cur : cursors) {
                            cur.close();
                        }
                        throw new RuntimeException(e);
                    }
                }
            }
            if(cursors.size()==1) return cursors.get(0);
            else if(cursors.size()>1) {
                return new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
            }
            return null;
            
        }
        
        /**
         * Map key for a yellow-page entry. equals compares both ids with TextUtils.equals, which
         * accepts nulls, and hashCode is 31*hash(source)+hash(system) with null counting as 0, so
         * equal keys always hash alike.
         */
        private class YPId {
            public String mSourceId;
            public String mSystemId;
            public YPId(String sourceId,String systemId) {
                mSourceId = sourceId;
                mSystemId = systemId;
            }

            @Override
            public boolean equals(Object o) {
                if(!(o instanceof YPId)) return false;
                YPId other = (YPId) o;
                return TextUtils.equals(mSourceId, other.mSourceId) && TextUtils.equals(mSystemId, other.mSystemId);
            }

            @Override
            public int hashCode() {
                int h = mSourceId==null ? 0 : mSourceId.hashCode();
                return h*31 + (mSystemId==null ? 0 : mSystemId.hashCode());
            }
        }
        
        private class YPEntry {
            public String mName;
            public String[] mNumbers;
            public String mPinyin;
            public long mSourceId;
            public long mSystemId;
        }
        
        /**
         * Reloads the yellow-page maps from the yellow-page provider. Each row becomes a
         * ContactInfo keyed by "sourceId,systemId", and its '&'-separated numbers fill a suffix
         * map pointing to that key, with the first entry winning each suffix. A null cursor
         * publishes empty maps, and the method returns true whenever it finishes.
         */
        private boolean doYellowPageSync() {
            Log.i(TAG,"maods doYellowPageSync");
            HashMap<String,ContactInfo> infos = new HashMap<String,ContactInfo>(600,DEFAULT_CONTROL);
            HashMap<String,String> numToIds = new HashMap<String,String>(600,DEFAULT_CONTROL);
            Cursor c = mResolver.query(
                    YellowPageProviderContract.YPDialerSearch.CONTENT_URI, 
                    new String[]{
                        "name",
                        "numbers",
                        "pinyin",
                        "source_id",
                        "system_id"
                    }, null, null, null);
            String sourceId;
            String systemId;
            String finalId;
            String name;
            String nums;
            String pinyin;
            String[] numArray;
            if(c!=null) {
                while (c.moveToNext()) {
                    sourceId = c.getString(3);
                    systemId = c.getString(4);
                    // A null id shows up as the text "null" in the joined key.
                    finalId = sourceId+","+systemId;
                    name = c.getString(0);
                    nums = c.getString(1);
                    pinyin = c.getString(2);
                    // A row with no numbers has nothing to dial, so it is skipped.
                    if(nums==null) continue;
                    // "123&&456" splits into "123", "" and "456"; the empty piece is dropped
                    // below.
                    numArray = nums.split("&");
                    ContactInfo info = new ContactInfo();
                    info.mYPSourceId = sourceId;
                    info.mYPSystemId = systemId;
                    info.mDispName = name;
                    info.mNamePinyin = pinyin;
                    for(String num:numArray) {
                        if(!TextUtils.isEmpty(num)) {
                            info.mNumbers.add(num);
                            //Used for fast cache search, puts number suffix
                            int num_len = IdeafriendAdapter.MIN_MATCH;
                            String k = num;
                            if(k.length()>num_len) {
                            	k = k.substring(k.length()-num_len, k.length());
                            }
                            if(!numToIds.containsKey(k)) {
                                numToIds.put(k, finalId);
                            }
                        }
                    }
                    infos.put(finalId,info);
                }
                c.close();
            }
            ContactsInfoCache.setYPInfoMap(infos);
            ContactsInfoCache.setNumberToYPIdMap(numToIds);
            return true;
        }
        
        /**
         * True when a newer yellow-page sync is queued; that sync queues its own conversion.
         */
        private boolean needCacelYellowPageUpdateSearchCache() {
            return mSyncThread.mSyncThreadHandler.hasMessages(START_YP_SYNC);
        }
        
        /**
         * Stores the new yellow-page list even when a contact or call-log sync is pending, but
         * leaves the push to that chain. Its conversion later combines its list with the one
         * stored here.
         */
        private void updateYellowPageSearchCache() {
            ProjectLog.i(TAG, "maods updateYellowPageSearchCache 1");
            ArrayList<SearchCacheItem> items;
            if(needCacelYellowPageUpdateSearchCache()) {
                ProjectLog.i(TAG, "maods updateSearchCache 2,return");
                return;
            }
            items = constructAndPrehandleYellowPageSearchCache();
            mYPDialerSearchItems = items;
            if(needCacelContactAndCalllogUpdateSearchCache()) {
                ProjectLog.i(TAG, "maods updateSearchCache 4,return");
                return;
            }
            
            //reindex items indexes
            ArrayList<SearchCacheItem> finalItems = combineItems(mContactAndCalllogSearchItems,mYPDialerSearchItems);
            IdeaFriendProvider.updateDialerSearchCache(finalItems);
        }
        
        /**
         * Turns each cached yellow-page entry into an item. mType is 1 when the entry has a call
         * in the log, copying that call's id, type and inverted date, and 3 otherwise. A failure
         * on one entry is printed, and that entry is left out.
         */
        private ArrayList<SearchCacheItem> constructAndPrehandleYellowPageSearchCache() {
            Map<String,ContactInfo> infos = ContactsInfoCache.getYPInfoMap();
            Collection<ContactInfo> collection = infos.values();
            ArrayList<SearchCacheItem> items = new ArrayList<SearchCacheItem>();
            for(ContactInfo info:collection) {
                try {
                    SearchCacheItem item = new SearchCacheItem();
                    item.mName = info.mDispName;
                    item.mNumbers = info.mNumbers;
                    item.mSourceId = info.mYPSourceId;
                    item.mSystemId = info.mYPSystemId;
                    boolean isCalllog = false;
                    // The index map is null before the first call-log sync; in that case no entry
                    // is marked as called.
                    if(mCalllogYellowPageIdToIndex!=null) {
                        YPId ypid = new YPId(info.mYPSourceId,info.mYPSystemId);
                        if(mCalllogYellowPageIdToIndex.containsKey(ypid)) {
                            Integer callLogindex = mCalllogYellowPageIdToIndex.get(ypid);
                            if(callLogindex!=null) {
                                SearchCacheItem calllogitem = mCalllogItems.get(callLogindex);
                                if(calllogitem!=null) {
                                    item.mCalllogId = calllogitem.mCalllogId;
                                    item.mCallType = calllogitem.mCallType;
                                    item.mDate = calllogitem.mDate;
                                    isCalllog = true;
                                }
                            }
                        }
                    }
                    if(isCalllog) {
                        item.mType = 1;
                    } else {
                        item.mType = 3;
                    }
                    preHandleYellowPageName(item,info);
                    items.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            return items;
        }
        
        /**
         * Without stored pinyin, every reading combination comes from getAllPinyins and is then
         * converted to keypad digits. With stored pinyin, a single set of keys is built from it.
         */
        private void preHandleYellowPageName(SearchCacheItem item,ContactInfo info) {
            if(TextUtils.isEmpty(info.mNamePinyin)) {
                boolean isMixed = isMixedName(info.mDispName);
                ArrayList<StringBuilder> szm = new ArrayList<StringBuilder>();
                ArrayList<StringBuilder> qp = new ArrayList<StringBuilder>();
                ArrayList<StringBuilder> sortkey = new ArrayList<StringBuilder>();
                getAllPinyins(szm,qp,sortkey,info.mDispName,0,false,isMixed);
                // SZM keeps only characters that getDigit maps to a key, and QP also keeps its '^'
                // and '.' markers. For example, "^li" becomes "^54".
                for(int i=0;i<szm.size();i++) {
                    StringBuilder szmOri = szm.get(i);
                    StringBuilder szmTo = new StringBuilder();
                    int oriLen = szmOri.length();
                    for(int j=0;j<oriLen;j++) {
                        char c = szmOri.charAt(j);
                        char digit = getDigit(c);
                        if(digit!=0) {
                            szmTo.append(digit);
                        }
                    }
                    StringBuilder qpOri = qp.get(i);
                    StringBuilder qpTo = new StringBuilder();
                    int qpLen = qpOri.length();
                    for(int j=0;j<qpLen;j++) {
                        char c = qpOri.charAt(j);
                        if(c=='^' || c=='.'){
                            qpTo.append(c);
                        } else {
                            char digit = getDigit(c);
                            if(digit!=0) {
                                qpTo.append(digit);
                            }
                        }
                    }
                    item.mNameSZM.add(szmTo.toString());
                    item.mNameQP.add(qpTo.toString());
                    
                }
                // Sort keys stay as letters and Chinese characters, one per combination, aligned
                // with the SZM and QP lists.
                for(int i=0;i<szm.size();i++) {
                    StringBuilder sb = sortkey.get(i);
                    if(sb!=null) {
                        item.mNameSortKeys.add(sb.toString());
                    }
                }
            } else {
                // The stored pinyin is split on spaces, and pyIndex subtracts enCount-1 and
                // numCount-1 from the character index. For "AB" followed by one Chinese character
                // with pinyin "AB x", i is 2 and enCount is 2, so pyIndex is 1 and the reading is
                // "x".
                String[] pinyins = info.mNamePinyin.split(" ");
                boolean lastASC = false;
                int pinyinsLen = pinyins.length;
                int enCount = 0;
                int numCount = 0;
                int len = info.mDispName.length();
                char c;
                String pinyin;
                StringBuilder sbSZM = new StringBuilder();
                StringBuilder sbQP = new StringBuilder();
                StringBuilder sbSortkey = new StringBuilder();
                int pyIndex;
                StringBuilder sbPYDigit = new StringBuilder();
                int pinyinlen;
                boolean mixedName = isMixedName(item.mName);
                for(int i=0;i<len;i++) {
                    c = info.mDispName.charAt(i);
                    if(c>=HANZI_BEGIN&&c<=HANZI_END) {
                        
                        pyIndex = i;
                        if(enCount>0) pyIndex = pyIndex-enCount+1;
                        if(numCount>0) pyIndex = pyIndex-numCount+1;
                        if(pyIndex>=0&&pyIndex<pinyinsLen) {
                            pinyin = pinyins[pyIndex];
                        } else {
                            // An index outside the token list falls back to the first
                            // comma-separated reading returned by HanziToPinyin2.getPinyin.
                            pinyin = HanziToPinyin2.getPinyin(c).split(",")[0];
                        }
                        
                        sbPYDigit.delete(0, sbPYDigit.length());
                        pinyinlen = pinyin.length();
                        for(int j=0;j<pinyinlen;j++) {
                            sbPYDigit.append(getDigit(pinyin.charAt(j)));
                        }
                        
                        sbSZM.append(sbPYDigit.charAt(0));
                        
                        sbQP.append('^');
                        sbQP.append(sbPYDigit);
                        
                        sbSortkey.append(pinyin);
                        sbSortkey.append(c);
                        
                        lastASC = false;
                    } else if((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9')) {
                        char digit = getDigit(c);
                        
                        sbSortkey.append(c);
                        sbSortkey.append('.');
                        
                        if(!lastASC) sbQP.append('^');
                        sbQP.append(digit);
                        sbQP.append('.');
                            
                        if(!lastASC || mixedName) {
                            sbSZM.append(digit);
                        }
                        lastASC = true;
                        if((c>='0' && c<='9')) {
                            numCount ++ ;
                        } else { 
                            enCount ++;
                        }
                    } else if((c=='+') || (c==',') || (c==';') || (c=='*') || (c=='#')){
                        sbSortkey.append(c);
                        sbSortkey.append('.');
                        
                        sbQP.append('^');
                        sbQP.append(c);
                        sbQP.append('.');
                            
                        if(!lastASC || mixedName) {
                            sbSZM.append(c);
                        }
                        lastASC = false;
                    } else {
                        lastASC = false;
                        sbSortkey.append(c);
                        sbSortkey.append('.');
                    }
                }
                item.mNameSZM.add(sbSZM.toString());
                item.mNameQP.add(sbQP.toString());
                item.mNameSortKeys.add(sbSortkey.toString());
            }
        }
        
    }
    
    /**
     * Concatenates the contact/call-log list and the yellow-page list, either of which may be
     * null, and numbers the result from 0. Three contact items and two yellow-page items get
     * indexes 0–2 and 3–4. mIndex is written on the shared item objects, so the stored lists see
     * the new indexes too.
     */
    private ArrayList<SearchCacheItem> combineItems(ArrayList<SearchCacheItem> items1,ArrayList<SearchCacheItem> items2) {
        ArrayList<SearchCacheItem> result = new ArrayList<SearchCacheItem>();
        if(items1!=null)
            result.addAll(items1);
        if(items2!=null)
            result.addAll(items2);
        //reindex items indexes
        int size = result.size();
        SearchCacheItem item;
        for(int i=0;i<size;i++) {
            item = result.get(i);
            item.mIndex = i;
        }
        return result;
    }
    
    private YellowPageDataUpdateReceiver mYellowPageUpdateReceiver;
    /**
     * Each matching broadcast queues a yellow-page sync, which then queues the yellow-page
     * conversion when it succeeds.
     */
    private class YellowPageDataUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
           startYellowPageDialerSearchSync();
        }
        
    }
    
    /**
     * Each call-log change queues a call-log sync; startCalllogSync collapses repeated
     * notifications into one queued message.
     */
    private class CalllogObserver extends ContentObserver {
        
        public CalllogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.e(TAG,"maods CalllogObserver onChange");
            startCalllogSync();
        }

    }
    
    /**
     * Records the time of each contact change in the default shared preferences, then syncs 500 ms
     * later when no batch operation is flagged. During a batch it rechecks after 1000 ms and syncs
     * if the batch has ended. If more than 6000 ms have passed since the last recorded change, it
     * clears the flag and syncs. Otherwise nothing is scheduled, and the next change notification
     * checks again.
     */
    private class ContactDataObserver extends ContentObserver {
        
        public ContactDataObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.e(TAG,"maods ContactDataObserver onChange");
            long curr = System.currentTimeMillis();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ContactsCacheSyncService.this);
            if(pref!=null) {
                pref.edit().putLong("last_change_time", curr).commit();
                Log.i(TAG,"maods put curr:"+curr);
            }
            if(!ContactsUtils.isDoingBatchOp()) {
                Log.i(TAG,"maods not doing batch, startSync!");
                // Every notification posts its own runnable. Because startContactSync drops any
                // queued sync that has not started, a burst of notifications leaves at most one
                // queued contact sync.
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startContactSync();
                    }
                },500);
                
            } else {
                Log.i(TAG,"maods doing batch, post delayed");
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG,"maods in delay 1");
                        if(!ContactsUtils.isDoingBatchOp()) {
                            Log.i(TAG,"maods in delay 2,not batch, do sync");
                            startContactSync();
                        } else {
                            long curr = System.currentTimeMillis();
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ContactsCacheSyncService.this);
                            if(pref!=null) {
                                // Example: a last change at 10000 ms checked at 17000 ms gives a
                                // gap of 7000, which is over 6000, so the flag is cleared and a
                                // sync starts. Checked at 15000 ms, the gap is 5000 and nothing
                                // happens.
                                long last = pref.getLong("last_change_time", curr);
                                Log.i(TAG,"maods in delay 3,curr:"+curr+",last:"+last);
                                if(curr-last>BATCH_OP_RECOVERY_TIME) {
                                    Log.i(TAG,"maods in delay 4,>30s,set doing batch false and start sync");
                                    ContactsUtils.setDoingBatchOp(false);
                                    startContactSync();
                                }
                            }
                        }
                    }
                },BATCH_OP_RECHECK_DELAY);
            }
        }

    }

}
