/*
 * Runs a background job that merges each given group of contacts into one aggregated contact in
 * the Android Contacts provider. A client binds, gets the service from MyBinder, and calls
 * startOneKeyMergeTask with a listener and a list of groups. OneKeyMergeTask copies the groups and
 * asks the listener for the total in onPreExecute. In the background it joins the checked contacts
 * of each group by writing KEEP_TOGETHER aggregation exceptions for every pair of their raw
 * contacts, and reports progress to the listener. onPostExecute reports the outcome, clears the
 * task and stops the service; the listener and merge list are service fields that the task reads.
 */
package com.lenovo.ideafriend.contacts.CombineContact;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CombineContactService extends Service {

    private MyBinder mBinder = null;
    /**
     * A new single-thread executor is created on every accepted start, so each merge task runs on
     * its own worker thread.
     */
    private ExecutorService SINGLE_TASK_EXECUTOR;
    /**
     * Non-null from an accepted start until onPostExecute clears it, which lets the start method
     * tell whether a task is in progress.
     */
    private OneKeyMergeTask mMergeTask = null;

    /**
     * The task reads this field at each callback instead of keeping its own copy, so replacing it
     * redirects the remaining callbacks of a running task.
     */
    private ICombineContactListener mICombineContactListener = null;
    /**
     * Set by the caller and read only once, when the task copies it in onPreExecute.
     */
    private List<List<ContactSimpleInfo>> mMergeContactList = null;
    private boolean mIsNeedChecked = false;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets a bound client get the service instance directly; this works only for clients in the
     * same process.
     */
    public class MyBinder extends Binder {
        public CombineContactService getService() {
            return CombineContactService.this;
        }
    }

    /**
     * Swaps the listener without starting anything, for example so a newly bound screen can
     * receive the callbacks of a task that is already running.
     */
    public void setOneKeyMergeTaskListener(ICombineContactListener l, boolean needChecked) {
        mICombineContactListener = l;
        mIsNeedChecked = needChecked;
    }

    public void startOneKeyMergeTask(ICombineContactListener l, List<List<ContactSimpleInfo>> contactList, boolean needChecked) {
        Log.d("CombineContactService", "startOneKeyMergeTask enter");

        // A call made while a task is running is ignored completely, including its new listener
        // and list. onPreExecute runs synchronously inside executeOnExecutor and sets the running
        // flag, so a second call right after this one is already rejected.
        if (mMergeTask == null || !mMergeTask.isRunning()) {
            mICombineContactListener = l;
            mMergeContactList = contactList;
            mIsNeedChecked = needChecked;
            SINGLE_TASK_EXECUTOR = Executors.newSingleThreadExecutor();
            mMergeTask = new OneKeyMergeTask();
            mMergeTask.executeOnExecutor(SINGLE_TASK_EXECUTOR);
        }
    }

    /**
     * Cancellation is cooperative: the task checks the flag only between groups, so the group
     * being joined still finishes.
     */
    public void cancelOneKeyMergeTask() {
        if (null != mMergeTask) {
            mMergeTask.setCancel();
        }
    }

    public void continueOneKeyMergeTask() {
        if (null != mMergeTask) {
            mMergeTask.setPause(false);
        }
    }

    public boolean isOneKeyMergeTaskRunning() {
        return (mMergeTask != null && mMergeTask.isRunning());
    }

    /**
     * Holds the per-run progress counters and the cancel and pause flags. onPreExecute prepares
     * the copy and the total, doInBackground does the joins, and the other callbacks report to the
     * listener on the main thread.
     */
    private class OneKeyMergeTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Counts groups that were joined successfully; it is published as progress, so it moves in
         * step with mSuccessItem.
         */
        private AtomicInteger mCur = new AtomicInteger();
        /**
         * The total passed to the listener's callbacks; it comes from the listener, not from the
         * size of the list, and a value of 0 makes doInBackground skip all work.
         */
        private int mCount = 0;
        private int mSuccessItem = 0;
        private boolean bNeedRefresh = false;

        private boolean mIsPause = false;
        private final Object mPauseLock = new Object();
        private final AtomicBoolean mCancelled = new AtomicBoolean();
        private final AtomicBoolean mIsRunning = new AtomicBoolean();
        private List<List<ContactSimpleInfo>> mAutoMergeContactList = null;
        private PowerManager.WakeLock mWakeLock = null;

        public void setPause(boolean pause) {
            synchronized (mPauseLock) {
                this.mIsPause = pause;
                if (!pause) {
                    mPauseLock.notifyAll();
                }
            }
        }

        public boolean getPause() {
            return this.mIsPause;
        }

        /**
         * Sets the flag first, then wakes any thread waiting on mPauseLock so that it can see the
         * cancellation.
         */
        public void setCancel() {
            this.mCancelled.set(true);
            synchronized (mPauseLock) {
                mPauseLock.notifyAll();
            }
        }

        public boolean getCancel() {
            return this.mCancelled.get();
        }

        public boolean isRunning() {
            return this.mIsRunning.get();
        }

        public void setRunning(boolean running) {
            this.mIsRunning.set(running);
        }

        // Work on a copy of the merge list so later changes to the shared list don't affect the task
        private void copyDataFromList() {
            Log.d("CombineContactService", "copyDataFromList enter");

            // A null or empty source list leaves the copy empty (or null if none was made yet), so
            // doInBackground then has nothing to join.
            if (CombineContactService.this.mMergeContactList != null && CombineContactService.this.mMergeContactList.size() != 0) {
                if (mAutoMergeContactList == null) {
                    mAutoMergeContactList = new ArrayList<List<ContactSimpleInfo>>();
                } else {
                    for (List<ContactSimpleInfo> i : mAutoMergeContactList) {
                        if (i != null) {
                            i.clear();
                        }
                    }
                    mAutoMergeContactList.clear();
                }

                for (List<ContactSimpleInfo> i : CombineContactService.this.mMergeContactList) {
                    if (i != null) {
                        // Null groups and null entries are skipped, so the copy can have fewer
                        // groups or entries than the source.
                        List<ContactSimpleInfo> curList = new ArrayList<ContactSimpleInfo>();
                        for (ContactSimpleInfo j : i) {
                            if (j != null) {
                                curList.add(ContactSimpleInfo.createContactSimpleInfo(j));
                            }
                        }
                        mAutoMergeContactList.add(curList);
                    }
                }

                if (mAutoMergeContactList != null) {
                    Log.d("CombineContactService", "copyDataFromList mAutoMergeContactList size is " + mAutoMergeContactList.size());
                }

            } else {
                if (mAutoMergeContactList != null) {
                    for (List<ContactSimpleInfo> i : mAutoMergeContactList) {
                        if (i != null) {
                            i.clear();
                        }
                    }
                    mAutoMergeContactList.clear();
                }
            }
        }

        /**
         * Drops the copied groups and resets the counters after a run; mSuccessItem is not reset,
         * which does not matter because every start creates a new task.
         */
        private void clearData() {
            mCount = 0;
            mCur.set(0);
            if (mAutoMergeContactList != null) {
                for (List<ContactSimpleInfo> i : mAutoMergeContactList) {
                    if (i != null) {
                        i.clear();
                    }
                }
                mAutoMergeContactList.clear();
                mAutoMergeContactList = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("CombineContactService", "onPreExecute enter");

            // If cancel was requested before the task started, nothing is prepared: mCount stays 0
            // and doInBackground returns at once.
            if (!this.getCancel()) {
                this.setRunning(true);
                this.mCur.set(0);
                this.mCancelled.set(false);
                this.mIsPause = false;
                this.copyDataFromList();

                if (CombineContactService.this.mICombineContactListener != null) {
                    // With no listener, mCount stays 0 and no contacts are merged at all.
                    mCount = CombineContactService.this.mICombineContactListener.getCount();
                    CombineContactService.this.mICombineContactListener.beforeCombine(mCount);
                }
            }
        }

        private void releaseWakeLock() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("CombineContactService", "onProgressUpdate cur=" + values[0] + ",count=" + mCount);
            if (CombineContactService.this.mICombineContactListener != null) {
                CombineContactService.this.mICombineContactListener.doEach(values[0], mCount);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mCount == 0) {
                Log.d("CombineContactService", "doInBackground mCount == 0");
                return null;
            } else {
                Log.d("CombineContactService", "doInBackground enter ");
            }

            this.mCur.set(0);
            publishProgress(0);

            HashSet<Long> rawContactIds = new HashSet<Long>();
            ArrayList<Long> contactIds = new ArrayList<Long>();
            if (mAutoMergeContactList != null) {
                Long start = System.currentTimeMillis();
                Iterator<List<ContactSimpleInfo>> iter = mAutoMergeContactList.iterator();
                // Cancellation is checked before each group, so at most the current group is
                // joined after a cancel.
                while (iter.hasNext() && !this.getCancel()) {
                    List<ContactSimpleInfo> i = iter.next();
                    if (i != null) {
                        rawContactIds.clear();
                        contactIds.clear();
                        for (ContactSimpleInfo j : i) {
                            if (j != null) {
                                // Only checked entries take part; a group with fewer than two
                                // checked entries is skipped without any progress step.
                                if (j.getChecked()) {
                                    rawContactIds.add(j.getRawContactId());
                                    contactIds.add(j.getContactId());
                                }

                            }
                        }

                        long contactId = -1;
                        // For two contacts, joinContacts only has to report success and does not
                        // need the merged contact's ID.
                        if (contactIds.size() == 2) {
                            contactId = joinContacts(contactIds.get(0).longValue(), contactIds.get(1).longValue(), false);
                        } else if (contactIds.size() > 2) {
                            contactId = joinContacts(contactIds.get(0).longValue(), contactIds.get(1).longValue(), true);
                            for (int tmp = 2; tmp < contactIds.size(); tmp++) {
                                contactId = joinContacts(contactId, contactIds.get(tmp).longValue(), true);
                            }
                        }
                        Log.e("CombineContactService", "merge contactIds size is " + contactIds.size());

                        // A group counts as a success only if it had at least two checked contacts
                        // and the last join returned a positive ID; a -1 from any step in the
                        // chain is caught only if the last step also fails.
                        if (contactIds.size() >= 2 && contactId > 0) {
                            this.mCur.getAndIncrement();
                            publishProgress(this.mCur.get());
                            this.mSuccessItem++;
                        }
                        try {
                            // Waits 200 ms after each processed group, skipped or not; an
                            // interrupt just ends the wait early and the loop goes on.
                            Thread.currentThread().sleep(200);
                        } catch (InterruptedException e) {
                            this.releaseWakeLock();
                        }
                    }
                }
                Log.d("MergeContactDaoImpl", "auto merge time: " + (System.currentTimeMillis() - start.longValue()));
            }
            return null;
        }

        /**
         * Synchronously joins the two contacts.
         *
         * @param contactId1      ID of one of the contacts to be joined.
         * @param contactId2      ID of the other contact to be joined.
         * @param needReturnValue true can return a usable value
         */
        private long joinContacts(long contactId1, long contactId2, boolean needReturnValue) {
            // -1 is the failure value returned by a previous join in a chain, so a failed step
            // makes the next step fail too.
            if (contactId1 == -1 || contactId2 == -1) {
                Log.e("CombineContactService", "Invalid arguments for joinContacts request");
                return -1;
            }

            ContentResolver resolver = getContentResolver();
            long[] rawContactIds;
            boolean writable = true;
            // Fetches every raw contact that belongs to either contact, in the column order
            // defined by JoinContactQuery.
            Cursor c = resolver.query(RawContacts.CONTENT_URI, JoinContactQuery.PROJECTION,
                    RawContacts.CONTACT_ID + "=? OR " + RawContacts.CONTACT_ID + "=?",
                    new String[]{String.valueOf(contactId1), String.valueOf(contactId2)}, null);
            try {
                long verifiedNameRawContactId = -1;
                int maxDisplayNameSource = -1;
                // Records the ID of each raw contact in cursor order; rawContactIds[0] is later
                // used to look up the merged contact.
                rawContactIds = new long[c.getCount()];
                for (int i = 0; i < rawContactIds.length; i++) {
                    c.moveToPosition(i);
                    long rawContactId = c.getLong(0);
                    rawContactIds[i] = rawContactId;
                    int nameSource = c.getInt(2);
                    if (nameSource > maxDisplayNameSource) {
                        maxDisplayNameSource = nameSource;
                    }
                }

                if (writable) {
                    for (int i = 0; i < rawContactIds.length; i++) {
                        c.moveToPosition(i);
                        if (c.getLong(1) == contactId1) {
                            int nameSource = c.getInt(2);
                            if (nameSource == maxDisplayNameSource && verifiedNameRawContactId == -1) {
                                verifiedNameRawContactId = c.getLong(0);
                            }
                        }
                    }
                }
            } finally {
                c.close();
            }

            //Manually force these raw contacts to be aggregated
            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // Adds one exception for each ordered pair, so n raw contacts produce n*(n-1)
            // operations; for example 3 raw contacts give 6 operations.
            for (int i = 0; i < rawContactIds.length; i++) {
                for (int j = 0; j < rawContactIds.length; j++) {
                    if (i != j) {
                        buildJoinContactDiff(operations, rawContactIds[i], rawContactIds[j]);
                    }
                    // Once more than 400 operations are queued they are written early to keep each
                    // batch small; if that write fails, the operations stay queued and go into the
                    // next batch.
                    if (operations.size() > 400) bufferOperations(operations, resolver);
                }
            }

            try {
                // Writes whatever is still queued; a failure here makes the whole join return -1
                // even if earlier partial batches were applied.
                resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e("CombineContactService", "Failed to apply aggregation exception batch", e);
                return -1;
            } catch (OperationApplicationException e) {
                Log.e("CombineContactService", "Failed to apply aggregation exception batch", e);
                return -1;
            }

            boolean success = true;

            long contactId = -1;
            // Returns 1 as a plain success marker; it is positive, so the success check in
            // doInBackground accepts it.
            if (success && !needReturnValue) {
                contactId = 1;   //won't care this value
            }

            // The contact ID can change when raw contacts are aggregated, so the merged ID is read
            // back from the first raw contact's current CONTACT_ID. If that row is not found, the
            // result stays -1.
            if (success && needReturnValue && rawContactIds.length > 0) {
                String SELECTION = RawContacts._ID + "=? ";

                Cursor cursor = resolver.query(RawContacts.CONTENT_URI,
                        JoinContactQuery.PROJECTION,
                        SELECTION,
                        new String[]{String.valueOf(rawContactIds[0])},
                        null);

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            contactId = cursor.getLong(1);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            return contactId;
        }

        /**
         * Writes the queued operations and clears the list only on success; on failure it logs the
         * error and leaves them queued.
         */
        public void bufferOperations(final ArrayList<ContentProviderOperation> operations,
                                     ContentResolver resolver) {
            // Apply the pending operations and clear them on success
            try {
                Log.i("CombineContactService", "[bufferOperatation] begin applyBatch ");
                resolver.applyBatch(ContactsContract.AUTHORITY, operations);
                Log.i("CombineContactService", "[bufferOperatation] end applyBatch");
                operations.clear();
            } catch (RemoteException e) {
                Log.e("CombineContactService", "[bufferOperatation]Failed to apply aggregation exception batch", e);
            } catch (OperationApplicationException e) {
                Log.e("CombineContactService", "[bufferOperatation]Failed to apply aggregation exception batch", e);
            }
        }

        /**
         * Mark two raw contacts to be kept together, so they are aggregated into one contact
         */
        private void buildJoinContactDiff(final ArrayList<ContentProviderOperation> operations,
                                          long rawContactId1, long rawContactId2) {
            // Writing a KEEP_TOGETHER row for the two raw contacts makes the provider aggregate
            // them into the same contact.
            final Builder builder = ContentProviderOperation.newUpdate(
                    AggregationExceptions.CONTENT_URI);
            builder.withValue(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER);
            builder.withValue(AggregationExceptions.RAW_CONTACT_ID1, rawContactId1);
            builder.withValue(AggregationExceptions.RAW_CONTACT_ID2, rawContactId2);
            // Lets the provider yield its database transaction at this operation, so large batches
            // don't hold the lock the whole time.
            builder.withYieldAllowed(true);
            operations.add(builder.build());
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("CombineContactService", "onPostExecute");

            if (CombineContactService.this.mICombineContactListener != null) {
                CombineContactService.this.mICombineContactListener.afterCombine(this.getCancel(), this.getPause(), mCount, this.mSuccessItem);
            }

            this.clearData();
            this.setRunning(false);
            // Clearing the reference lets a later start create a new task; stopSelf then ends the
            // started state of the service.
            CombineContactService.this.mMergeTask = null;
            this.releaseWakeLock();
            CombineContactService.this.stopSelf();
        }
    }

    /**
     * The column order is relied on by index: 0 is the raw contact ID, 1 the contact ID and 2 the
     * display name source.
     */
    private interface JoinContactQuery {
        final String[] PROJECTION =
                {RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.DISPLAY_NAME_SOURCE};
    }
}
