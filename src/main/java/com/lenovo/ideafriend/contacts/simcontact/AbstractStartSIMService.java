package com.lenovo.ideafriend.contacts.simcontact;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.lenovo.ideafriend.contacts.SubContactsUtils;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSetEx;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The contacts app's SIM service, started by BootCmpReceiver when the device announces a card:
 * for a ready card it puts the card's phone book (the icc records) into the contacts provider as
 * raw contacts of the card's account (SIM0, USIM0, ...), marked with the card's SIM id and each
 * entry's index on the card; for a card that is gone it takes them out. The slot's phone book
 * counts as loading (SimCardUtils) meanwhile. Extras: "slot", "work_type" (WORK_TYPE_*).
 */
public class AbstractStartSIMService extends Service {
    private static final String TAG = "AbstractStartSIMService";

    static final int WORK_TYPE_IMPORT = 1;
    static final int WORK_TYPE_REMOVE = 2;

    private static final int INIT_STATE_NONE = 0;
    private static final int INIT_STATE_RUNNING = 1;
    private static final int INIT_STATE_DONE = 2;

    /** The work last asked for per slot, and the state of that work. */
    public static int mLastReceiveWorkTypeSim0 = 0;
    public static int mLastReceiveWorkTypeSim1 = 0;
    public static int mInitStateSim0 = INIT_STATE_NONE;
    public static int mInitStateSim1 = INIT_STATE_NONE;

    private static final String[] ICC_COLUMNS = { "index", "name", "number", "emails",
            "additionalNumber" };

    private ExecutorService mWorker;

    @Override
    public void onCreate() {
        super.onCreate();
        mWorker = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Missing extras mean slot 0 and an import.
        final int slot = intent == null ? 0 : intent.getIntExtra("slot", 0);
        final int workType = intent == null ? WORK_TYPE_IMPORT
                : intent.getIntExtra("work_type", WORK_TYPE_IMPORT);
        // The state is set before the work is queued, so readers see the slot as loading from the
        // moment the request arrives.
        setState(slot, workType, INIT_STATE_RUNNING);
        SimCardUtils.setSimInitState(slot, true);
        // One worker thread runs the requests in arrival order, so a removal and a later import of
        // the same slot never overlap.
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every run first deletes the slot's card contacts, so an import replaces the
                    // earlier entries instead of duplicating them.
                    removeSimContacts(slot);
                    if (workType == WORK_TYPE_IMPORT) {
                        importSimContacts(slot);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "slot " + slot + " work " + workType + " failed", e);
                } finally {
                    // Runs whatever the outcome, so a failed import or removal does not leave the
                    // slot marked as loading.
                    setState(slot, workType, INIT_STATE_DONE);
                    SimCardUtils.setSimInitState(slot, false);
                    // stopSelf(startId) stops the service only once the latest start request has
                    // been handled. Work queued by a later request keeps it alive.
                    stopSelf(startId);
                }
            }
        });
        // A killed service is not restarted; the next card announcement starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mWorker.shutdown();
        super.onDestroy();
    }

    private static void setState(int slot, int workType, int state) {
        // Slot 1 is the second card; every other value counts as the first.
        if (slot == 1) {
            mLastReceiveWorkTypeSim1 = workType;
            mInitStateSim1 = state;
        } else {
            mLastReceiveWorkTypeSim0 = workType;
            mInitStateSim0 = state;
        }
    }

    /** The raw contacts of the slot's card account, whatever the card's type was. */
    private void removeSimContacts(int slot) {
        // Matches on account name for all three card types of the slot, e.g. slot 0 removes SIM0,
        // USIM0 and UIM0.
        getContentResolver().delete(RawContacts.CONTENT_URI,
                RawContacts.ACCOUNT_NAME + " IN (?, ?, ?)",
                new String[] { "SIM" + slot, "USIM" + slot, "UIM" + slot });
    }

    private void importSimContacts(int slot) throws Exception {
        AccountWithDataSetEx account = null;
        for (AccountWithDataSet a : AccountTypeManager.getInstance(this).getAccounts(false)) {
            if (a instanceof AccountWithDataSetEx && ((AccountWithDataSetEx) a).getSlotId() == slot) {
                // If several accounts claim the slot, the last one listed is used.
                account = (AccountWithDataSetEx) a;
            }
        }
        SIMInfo simInfo = SIMInfoWrapper.getDefault().getSimInfoBySlot(slot);
        if (account == null || simInfo == null) {
            Log.w(TAG, "slot " + slot + ": no ready card");
            return;
        }
        ContentResolver resolver = getContentResolver();
        Cursor c = resolver.query(SimCardUtils.SimUri.getSimUri(slot), ICC_COLUMNS, null, null, null);
        if (c == null) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        try {
            while (c.moveToNext()) {
                // Columns follow ICC_COLUMNS: 0 is the entry's index on the card, then name,
                // number, emails and additional number.
                SubContactsUtils.buildInsertOperation(operations, account, c.getString(1),
                        c.getString(2), c.getString(3), c.getString(4), resolver,
                        simInfo.mSimId, account.type, c.getLong(0), null);
            }
        } finally {
            c.close();
        }
        if (!operations.isEmpty()) {
            // All inserts go to the provider in one batch call; an empty phone book sends nothing.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        }
    }
}
