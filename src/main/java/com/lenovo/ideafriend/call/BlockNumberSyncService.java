/*
 * Keeps BlockNumberCache in step with the spam-blocker blacklist table. On creation it starts one
 * shared background HandlerThread, queues a first sync, and registers a content observer on the
 * blacklist URI; each change it reports queues another sync. A sync reads every number from the
 * table on the background thread and hands the full list to BlockNumberCache.setBlockInfo. Message
 * 1 is the only work item, and any pending copy is removed before a new one is sent, so a burst of
 * changes leads to a single reload.
 */
package com.lenovo.ideafriend.call;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerDBHelper;

import java.util.ArrayList;

public class BlockNumberSyncService extends Service {

    ContentResolver mResolver;
    BlockNumObserver mBlockNumberObserver;
    Handler mMainHandler;

    /**
     * Guards creation of the static sync thread, which all instances of the service share.
     */
    private static Object sSyncObject = new Object();
    /**
     * Static, so a recreated service reuses the thread that is already running.
     */
    private static SyncThread mSyncThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mResolver = getContentResolver();
        ensureSyncThread();
        startBlockNumSync();
        mBlockNumberObserver = new BlockNumObserver(mMainHandler);
        mResolver.registerContentObserver(
                Uri.parse("content://com.lenovo.ideafriend.spamblocker.provider/blacklist"),
                                true, mBlockNumberObserver);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.i("BlockNumberSyncService",  "maods BlockNumberSyncService onStartCommand");
        // START_STICKY asks the system to recreate the service after its process is killed, so
        // onCreate runs again and re-registers the observer.
        return Service.START_STICKY;
    }
    private void ensureSyncThread() {
        synchronized (sSyncObject) {
            if (mSyncThread == null) {
                mSyncThread = new SyncThread("BlockNumberSyncService", Process.THREAD_PRIORITY_BACKGROUND);
                mSyncThread.start();
            }
        }
    }

    private void startBlockNumSync() {
        Log.i("BlockNumberSyncService", "maods startBlockNumSync");
        ensureSyncThread();
        // The handler needs the thread's looper, so it is created lazily after start; getLooper
        // waits until the looper exists.
        mSyncThread.ensureWorkHandler();
        // Dropping a queued sync before sending means several quick changes trigger only one
        // reload.
        mSyncThread.mSyncThreadHandler.removeMessages(1);
        mSyncThread.mSyncThreadHandler.sendEmptyMessage(1);
    }

    private void doBlockNumSync() {
        ArrayList<String> blackListNumbers = new ArrayList<String>();
        // Reads only the number column of all rows; a null cursor yields an empty list, which
        // clears the cache.
        Cursor cursor = mResolver.query(SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI,
                new String[]{"number"}, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    final String blackListNumber = cursor.getString(0);
                    Log.d("BlockNumberSyncService", "[doBlockNumSync] blackListNumber=" + blackListNumber);
                    blackListNumbers.add(blackListNumber);
                }
            } finally {
                cursor.close();
            }
        }
        // Runs on the sync thread, so listeners are notified there.
        BlockNumberCache.setBlockInfo(blackListNumbers);
    }

    /**
     * Background looper thread that runs one sync at a time, so reads of the table never overlap.
     */
    private class SyncThread extends HandlerThread implements Handler.Callback{
        public Handler mSyncThreadHandler;
        /**
         * Guards lazy creation of the work handler against concurrent callers.
         */
        private Object mConcurrentProtectLock = new Object();
        public SyncThread(String name, int priority) {
          super(name, priority);
        }
        public boolean handleMessage(Message msg) {
            Log.i("BlockNumberSyncService", "handleMessage:" + msg.what);
            switch (msg.what) {
                case 1:
                    doBlockNumSync();
                    break;
            }
            return true;
        }
        public void ensureWorkHandler() {
            synchronized (mConcurrentProtectLock) {
                if (mSyncThreadHandler == null ) {
                    mSyncThreadHandler = new Handler(getLooper(), this);
                }
            }
        }
    }

    private class BlockNumObserver extends ContentObserver {
        public BlockNumObserver(Handler handler) {
          super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.e("BlockNumberSyncService", "maods BlockNumObserver onChange");
            // Registration watches descendant URIs too, so any change under the blacklist reloads
            // the whole list.
            startBlockNumSync();
        }
    }
}
