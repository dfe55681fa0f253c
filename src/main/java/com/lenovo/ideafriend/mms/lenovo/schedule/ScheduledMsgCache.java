/*
 * Keeps an in-memory index of scheduled messages read from the schedule content URI: the set of
 * thread ids that have scheduled rows, and maps from SMS or MMS id to send time. One instance is
 * created by init and returned by getInstance; building it registers a content observer on that
 * URI and posts the first rebuild two seconds later. Each rebuild, whether from that delay or from
 * a change notification, queries every row on a background thread ordered by send time, broadcasts
 * the earliest row, swaps in freshly built collections under the instance lock, and then calls the
 * listeners. Lookups read those collections under the same lock, and the delete helpers remove
 * rows through the resolver, so the resulting change notification triggers the next rebuild.
 */
package com.lenovo.ideafriend.mms.lenovo.schedule;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ScheduledMsgCache {
    
    
    private final String[] PROJECTIONS = {
            "thread_id",
            "is_mms",
            "sched_msg_uri",
            "send_time_mills",
    };
    private final String TAG = "ScheduledMsgCache";
    /**
     * Thread ids with at least one scheduled row; like the two maps below, it is replaced as a
     * whole object by each rebuild rather than edited in place.
     */
    private HashSet<Long> mScheduledThreadIds = new HashSet<Long>();
    /**
     * Maps the id parsed from sched_msg_uri to send_time_mills.
     */
    private HashMap<Long,Long> mScheduledSmsIds = new HashMap <Long , Long>();
    private HashMap<Long,Long> mScheduledMmsIds = new HashMap <Long , Long>();
    private ArrayList<OnScheduledMsgCacheUpdatedListener> mListener = new ArrayList<ScheduledMsgCache.OnScheduledMsgCacheUpdatedListener>();
    private ContentResolver mResolver;
    /**
     * Set to true when a rebuild finishes, including one whose query threw, because the assignment
     * sits in the finally block.
     */
    private boolean mIsCacheBuilt = false;
    private Context mContext;
    /**
     * Serializes the background rebuilds; it is separate from the instance monitor so lookups are
     * not blocked while a query runs.
     */
    private final Object mRebuildLock = new Object();
    
    /**
     * new Handler() binds to the calling thread's Looper, so init must run on a thread that has
     * one; the observer below is bound the same way.
     */
    private ScheduledMsgCache(Context context){
        mContext = context;
        mResolver = mContext.getContentResolver();
        registerListenerOnDB();
        // first build of the cache is delayed by two seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rebuildCache();
            }
        }, 2000);
    }
    public void setOnScheduledMsgCacheUpdateListener(OnScheduledMsgCacheUpdatedListener listener){
        mListener.add(listener);
    }
    public void removeScheduledMsgCacheUpdateListener(OnScheduledMsgCacheUpdatedListener listener){
        mListener.remove(listener);
    }
    public boolean isCacheBuilt(){
        return mIsCacheBuilt;
    }
    /**
     * The synchronized modifier only guards starting the thread; the method returns before any
     * query runs.
     */
    public synchronized void rebuildCache(){
        // The query runs on a new thread each time; rebuilds are serialized on mRebuildLock.
        new Thread(){
            public void run() {
                synchronized (mRebuildLock) {
                long mills = System.currentTimeMillis();
                
                // New sets are filled by the loop and swapped in once the query is done.
                HashSet<Long> threadIds = new HashSet<Long>();
                HashMap<Long,Long> mmsIds = new HashMap<Long,Long>();
                HashMap<Long,Long> smsIds = new HashMap<Long,Long>();
                // Filled only from the first row and broadcast when the query returns rows.
                ScheduledMsg message = new ScheduledMsg();
                Cursor cur = null;
                try {
                    // Columns are read by position: 0 id, 1 thread id, 2 is_mms, 3 scheduled URI,
                    // 4 send time, 5 sim id, so ALL_PROJECTION must keep that order.
                    cur = mResolver.query(ScheduleDBHelper.ScheduleSms.CONTENT_URI, 
                            ScheduledMsg.ALL_PROJECTION, 
                            null, 
                            null, 
                            "send_time_mills asc");
                    if (cur != null) {
                        while (cur.moveToNext()) {                            
                            // the earliest scheduled message is sent along with the broadcast
                            if (cur.getPosition() == 0) {
                                message.id = cur.getLong(0);
                                message.sendTime = cur.getLong(4);
                                message.scheduledUri = cur.getString(3);
                                message.threadId = cur.getLong(1);
                                message.isMms = cur.getInt(2);
                                message.simId = cur.getInt(5);
                            }
                            long threadId = cur.getLong(1);
                            threadIds.add(threadId);
                            
                            boolean isMms = cur.getInt(2) == 1;
                            Uri uri = Uri.parse(cur.getString(3));
                            long sendTime = cur.getLong(4);
                            if (isMms) {
                                // parseId reads the last path segment as the id, so a URI ending
                                // in "/42" gives 42; a repeated id overwrites its entry, so the
                                // later row in send-time order wins.
                                long mid = ContentUris.parseId(uri);
                                mmsIds.put(mid, sendTime);
                            } else {
                                long sid = ContentUris.parseId(uri);
                                smsIds.put(sid, sendTime);
                            }
                        }
                   }
                }catch (Exception e) {
                    Log.e(TAG, "rebuildCache,exception occurs,e=" + e.toString());
                } finally {
                    Log.e(TAG, "rebuildCache uses " +(System.currentTimeMillis()-mills) + "ms");
                    if(cur != null) {
                        int count = cur.getCount();
                        if(count > 0){
                            Intent intent = new Intent("com.lenovo.scheduld_msg_action");
                            intent.putExtra("scheduledmsg", message);
                            mContext.sendBroadcast(intent);
                        }
                        cur.close();
                    }
                    // Taken on the instance monitor that the synchronized lookup methods also
                    // hold, so a reader sees either the old collections or the new ones.
                    synchronized (ScheduledMsgCache.this) {
                        mScheduledThreadIds = threadIds;
                        mScheduledMmsIds = mmsIds;
                        mScheduledSmsIds = smsIds;
                    }
                    mIsCacheBuilt = true;
                    // Listeners run on the rebuild thread, not the thread that registered them.
                    for(int i = 0 ; i < mListener.size(); i++){
                        mListener.get(i).onScheduledMsgCacheUpdated();
                    }
                }
                }
            }
        }.start();
    }
    
    public synchronized boolean isSchedule(boolean isMms,long id){
        if(isMms){
            return mScheduledMmsIds.containsKey(id);
        } else {
            return mScheduledSmsIds.containsKey(id);
        }
    }
    /**
     * For an unknown id, get returns null and unboxing it throws NullPointerException, which is
     * caught, so the result is -1.
     */
    public synchronized long getScheduledTime(boolean isMms,long id){
        try{
            if(isMms){
                return mScheduledMmsIds.get(id);
            } else {
                return mScheduledSmsIds.get(id);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    public synchronized boolean isThreadContainsScheduledMsg(long threadId){
        return mScheduledThreadIds.contains(threadId);
    }
    /**
     * Null until init is called.
     */
    private static ScheduledMsgCache sInstance;
    public static ScheduledMsgCache getInstance(){
        return sInstance;
    }
    public static void init(Context context){
        sInstance = new ScheduledMsgCache(context);
    }
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.e(TAG,"contentObserver,onChange");
            // Each notification starts a new background rebuild; rebuilds queued behind
            // mRebuildLock run one after another.
            rebuildCache();
        }
    };
    public void registerListenerOnDB(){
        ContentResolver resolver = mContext.getContentResolver();
        // notifyForDescendants is true, so changes reported on sub-URIs of the schedule URI also
        // trigger a rebuild.
        resolver.registerContentObserver(ScheduleDBHelper.ScheduleSms.CONTENT_URI, true, mContentObserver);        
    }
    public static interface OnScheduledMsgCacheUpdatedListener {
        public void onScheduledMsgCacheUpdated();
    }
    
    public void deleteScheduledMsgFromDBByUri(Uri uri){
        try{
            
            String ms_type = uri.getAuthority();
            long id = Long.parseLong(uri.getLastPathSegment());
            boolean isMms = false;
            int count = 0 ;
            if("mms".equals(ms_type)){
                isMms = true;
            }
            // The check uses the cache, so before the first rebuild completes the maps are empty
            // and nothing is deleted.
            if (isSchedule(isMms, id)) {
                if(isMms){
                    count = mResolver.delete(ScheduleDBHelper.ScheduleSms.CONTENT_URI,"mms_id="+id, null);
                } else {
                    if("sms".equals(ms_type)){
                        count = mResolver.delete(ScheduleDBHelper.ScheduleSms.CONTENT_URI,"sms_id="+id, null);                        
                    }
                }
            }
            Log.e(TAG, "deleteScheduledMsgFromDBByUri, author:" + uri.getAuthority() + ",id=" + uri.getLastPathSegment()+",count="+count);
        } catch(Exception e){
            Log.e(TAG, "deleteScheduledMsgFromDBByUri, exception:" + e.getMessage());
        }
    }
    public void deleteScheduledMsgFromDBByThreadId(long threadId){
        // Same cache check as above: an id set still empty before the first rebuild means no
        // delete is issued.
        if (isThreadContainsScheduledMsg(threadId)) {
            int count = mResolver.delete(ScheduleDBHelper.ScheduleSms.CONTENT_URI, "thread_id=" + threadId, null);
            Log.e(TAG,"delete by threadId, COUNT="+count);
        }
    }
    /**
     * Both sets must be non-null; an empty set skips its delete.
     */
    public void deleteScheduledMsgFromDB(HashSet<Long> smsIds , HashSet<Long> mmsIds){
        long mills = System.currentTimeMillis();
        StringBuffer buffer1 = new StringBuffer();
        StringBuffer buffer2 = new StringBuffer();
        // Counts the ids appended so far; when it reaches size-1 the closing parenthesis is
        // written and it resets to 0 for the MMS loop, so {4, 7} gives "is_mms=0 and sms_id
        // in(4,7)".
        int SelectionFlag = 0;
        if (smsIds.size() > 0) {
            buffer1.append(" and sms_id in(");
            for(long id : smsIds){
                if(SelectionFlag == smsIds.size()-1){
                    buffer1.append(id).append(")");
                    SelectionFlag = 0;
                }else {
                    buffer1.append(id).append(",");
                    SelectionFlag++;
                }
            }
            int count = mResolver.delete(ScheduleDBHelper.ScheduleSms.CONTENT_URI, "is_mms=0" +buffer1, null);
            Log.d(TAG, "deleted "+count+" sms");
        }
        if (mmsIds.size() > 0) {
            buffer2.append(" and mms_id in(");
            for(long id : mmsIds){
                if(SelectionFlag == mmsIds.size()-1){
                    buffer2.append(id).append(")");
                    SelectionFlag = 0;
                }else {
                    buffer2.append(id).append(",");
                    SelectionFlag++;
                }
            }
            int count = mResolver.delete(ScheduleDBHelper.ScheduleSms.CONTENT_URI, "is_mms=1" +buffer2, null);
            Log.d(TAG, "deleted "+count+" mms");
        }
        Log.d(TAG, "delete end, uses:"+(System.currentTimeMillis() - mills));
    }
}
