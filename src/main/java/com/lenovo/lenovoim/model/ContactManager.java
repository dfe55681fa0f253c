/*
 * Keeps one account's server-side contact list in step with the phone. It compares a stored
 * snapshot of numbers with the numbers now found in contacts, SMS and the call log. Content
 * changes and sync() both lead into syncNotify, which allows one round at a time, builds the diff
 * on a worker thread and hands it to listeners. A round stays open until processSyncContactsOK,
 * processSyncContactsFail or stopWork calls finishSync, and a request arriving mid-round is kept
 * as one follow-up round. Only success commits the new snapshot and the newest SMS and call dates,
 * so after a failure the next round diffs against the same baseline.
 */
package com.lenovo.lenovoim.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;

import com.lenovo.imclientlib.app.AppConfig;
import com.lenovo.imclientlib.app.AutoSyncContactsStrategy;
import com.lenovo.imsdk.api.ContactApi;
import com.lenovo.imsdk.httpclient.message.bean.send.CContactSync;
import com.lenovo.imsdk.util.CollectionUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.ThreadUtil;
import com.lenovo.lenovoim.model.bean.PhoneInfo;
import com.lenovo.lenovoim.model.listener.OnContactUpdateListener;
import com.lenovo.ormdb.DbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactManager extends ContentObserver {
    /**
     * The trailing space lets mPhone be appended straight after it to form per-account log tags.
     */
    private final String TAG = ContactManager.class.getSimpleName() + " ";
    /**
     * Listeners are iterated from the worker thread and from main-looper posts, so a copy-on-write
     * list keeps each iteration unaffected by a concurrent add or remove.
     */
    private CopyOnWriteArrayList<OnContactUpdateListener> mListeners = new CopyOnWriteArrayList<>();
    private DbManager mDbManager;
    private Context mContext;
    /**
     * Guards the stored snapshot, so a read on the worker thread never sees it between clear and
     * batchInsert.
     */
    private Object mSyncObject = new Object();
    /**
     * isSync and isHaveNext are read and written from the main-thread handler, the worker thread
     * and the result callbacks, always inside syncNotify or finishSync, which hold this object's lock.
     */
    private boolean isSync = false;
    /**
     * Set by startWork and cleared by stopWork; while false, sync() does nothing and finishSync
     * starts no follow-up round.
     */
    private boolean isStarted;
    private boolean isHaveNext = false;
    private String mPhone;
    private ContactApi mContactApi;
    /**
     * Set whenever a change URI mentions contacts, even with auto sync off, and consumed when the
     * next round starts, to fire onContactUpdate.
     */
    private boolean isHaveContactUpdate = false;
    /**
     * The two committed dates are the newest SMS and call rows already synced; empty means the
     * next query reads the whole history. The Temp fields hold the newest dates seen by the last
     * queries and become committed only in processSyncContactsOK.
     */
    private String mNewSmsTime = "";
    private String mNewCallLogCallsTime = "";
    private String mNewSmsTimeTemp = "";
    private String mNewCallLogCallsTimeTemp = "";
    /**
     * Snapshot built by the current round; success writes it to the database and failure drops it.
     */
    private ArrayList<PhoneInfo> mNewPhoneInfos;


    public ContactManager(Context context, DbManager dbManager, String phone) {
        // With no handler, onChange arrives without one, so it uses mHandler to move the automatic
        // round onto the main looper.
        super(null);
        mContext = context;
        mDbManager = dbManager;
        mPhone = phone;
        mContactApi = new ContactApi(mContext);
    }

    public void addListener(OnContactUpdateListener l) {
        // The contains check keeps a listener from being added twice and then notified twice per
        // event.
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeListener(OnContactUpdateListener l) {
        mListeners.remove(l);
    }

    public void startWork() {
        LogUtil.stack(TAG + mPhone, "startWork");
        if (isStarted) return;

        isStarted = true;
        // With auto sync off no observer is registered, so only sync() can start rounds.
        if (isNotify()) {
            mContactApi.registerObserver(this);
        }

    }

    public void stopWork() {
        LogUtil.stack(TAG + mPhone, "stopWork");
        if (!isStarted) return;

        isStarted = false;
        if (isNotify()) {
            mContactApi.unregisterObserver(this);
        }

        // isStarted is already false here, so finishSync closes any open round without starting
        // the queued one.
        finishSync();
    }

    public void sync() {
        if (!isStarted) return;

        LogUtil.stack(TAG + mPhone, "sync");
        // true marks a forced round, which notifies listeners even when the diff is empty and even
        // when auto sync is off.
        syncNotify(true);
    }

    public void processSyncContactsOK() {
        LogUtil.stack(TAG + mPhone, "processSyncContactsOK");
        // Null when no round has produced a snapshot or a failure already dropped it; then the
        // round is only closed.
        if (mNewPhoneInfos != null) {
            // Committing the newest dates makes the next SMS and call-log queries return only rows
            // after them.
            mNewSmsTime = mNewSmsTimeTemp;
            mNewCallLogCallsTime = mNewCallLogCallsTimeTemp;
            saveContactPhonesToFile(mNewPhoneInfos);
            mNewPhoneInfos = null;
        }

        finishSync();
    }

    public void processSyncContactsFail() {
        LogUtil.stack(TAG + mPhone, "processSyncContactsFail");
        // The dates stay as they were, so the next round rescans the same messages and calls and
        // diffs against the same stored rows.
        mNewPhoneInfos = null;
        finishSync();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (isNotify()) {
            // Removing the pending message first debounces bursts. For example, changes 200 ms
            // apart yield a single automatic round 1000 ms after the last one.
            mHandler.removeMessages(WHAT_UPDATE_SYNC);
            //延迟同步
            mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_SYNC, 1000);
        }

        // Any URI whose text contains "contacts" counts, whatever else changed.
        if (uri != null && uri.toString().contains("contacts")) {
            isHaveContactUpdate = true;
        }
    }

    /**
     * Synchronized together with finishSync, so testing and setting isSync cannot interleave. At
     * most one round runs, and any number of requests made during it collapse into the single
     * isHaveNext flag.
     */
    private synchronized void syncNotify(boolean isSyncAll) {
        if (isSync) {
            isHaveNext = true;
        } else {
            isSync = true;
            if (isHaveContactUpdate) {
                // Runs before the worker starts. Listeners hear onContactUpdate about a second
                // later, independent of the diff result.
                processContactUpdate();
            }
            final boolean sync = isSyncAll;
            ThreadUtil.run(new Runnable() {
                @Override
                public void run() {
                    // A null or empty stored snapshot is treated as a first sync, and every
                    // current number is reported as added.
                    final ArrayList<PhoneInfo> oldPis = readContactPhonesFromFile();
                    final ArrayList<PhoneInfo> newAllPis = getAllPhoneNumbers();

                    final ArrayList<CContactSync> cus;
                    if (oldPis == null || oldPis.isEmpty()) {
                        cus = getAllNewContacts(newAllPis);
                    } else {
                        cus = getUpdateContacts(oldPis, newAllPis);
                    }

                    // Set before any listener runs, so a processSyncContactsOK made from within
                    // onUpdate already sees this round's snapshot.
                    mNewPhoneInfos = newAllPis;
                    // If auto sync is off, a forced round still notifies listeners, while an
                    // automatic round ends at once through finishSync.
                    if (sync || isNotify()) {
                        LogUtil.log(TAG + mPhone, "更新人数：" + (cus == null ? 0 : cus.size()));
                        if (sync) {
                            // A forced round notifies even with a null or empty list. isSync then
                            // stays true until processSyncContactsOK or processSyncContactsFail is
                            // called.
                            processUpdate(cus);
                        } else {
                            if (!CollectionUtil.isEmpty(cus)) {
                                processUpdate(cus);
                            } else {
                                finishSync();
                            }
                        }
                    } else {
                        finishSync();
                    }
                }
            });
        }
    }

    private void processContactUpdate() {
        LogUtil.log(TAG, "processContactUpdate");
        isHaveContactUpdate = false;
        // A fresh main-looper handler delivers the callback one second later, separately from the
        // diff round.
        new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (OnContactUpdateListener l : mListeners) {
                    l.onContactUpdate(mPhone);
                }
            }
        }, 1000);
    }

    private void processUpdate(ArrayList<CContactSync> cus) {
        for (OnContactUpdateListener l : mListeners) {
            l.onUpdate(mPhone, cus);
        }
    }

    /**
     * A set merges the three sources, so a number found in both contacts and SMS appears once.
     * Contacts are read in full each time, but SMS and call numbers come only from rows after the
     * committed dates. Example: contacts {A, B} and new SMS from {B, C} give {A, B, C}, in no
     * fixed order. Every name is set to "", so diffs turn on the number alone.
     */
    private ArrayList<PhoneInfo> getAllPhoneNumbers() {
        ArrayList<PhoneInfo> newAllPis = new ArrayList<>();
        ArrayList<String> newPis = mContactApi.getAllPhoneNumbers();
        HashSet<String> set = new HashSet<>();
        set.addAll(newPis);
        ArrayList<String> smsPhoneNumbers = querySmsPhoneNumbers(mNewSmsTime);
        set.addAll(smsPhoneNumbers);
        ArrayList<String> callLogCallsPhoneNumbers = queryCallLogCallsPhoneNumbers(mNewCallLogCallsTime);
        set.addAll(callLogCallsPhoneNumbers);
        // The contact list is reused as the buffer: its items are replaced by the deduplicated
        // set.
        newPis.clear();
        newPis.addAll(set);
        for (String phone : newPis) {
            PhoneInfo phoneInfo = new PhoneInfo();
            phoneInfo.phone = phone;
            phoneInfo.name = "";
            phoneInfo.userPhone = mPhone;
            newAllPis.add(phoneInfo);
        }
        return newAllPis;
    }

    private ArrayList<PhoneInfo> readContactPhonesFromFile() {
        synchronized (mSyncObject) {
            return query();
        }
    }

    /**
     * clear and insert run under one lock, so this account's rows are replaced as a whole.
     */
    private void saveContactPhonesToFile(ArrayList<PhoneInfo> newAllPis) {
        synchronized (mSyncObject) {
            clear();
            batchInsert(newAllPis);
        }
    }

    /**
     * 获取所有新通讯录人，用于首次同步
     */
    private ArrayList<CContactSync> getAllNewContacts(ArrayList<PhoneInfo> newAllPis) {
        // Returns null rather than an empty list when there are no numbers. Entries with an empty
        // phone are skipped; each remaining number becomes an "a" entry with an empty name.
        ArrayList<CContactSync> cus;
        if (newAllPis == null || newAllPis.isEmpty()) {
            cus = null;
        } else {
            cus = new ArrayList<>();
            for (PhoneInfo pi : newAllPis) {
                if (!TextUtils.isEmpty(pi.phone)) {
                    CContactSync cs = new CContactSync();
                    cs.n = "";
                    cs.p = pi.phone;
                    cs.o = "a";
                    cus.add(cs);
                }
            }
        }

        return cus;
    }

    /**
     * 获取新增及修改的联系人
     */
    private ArrayList<CContactSync> getUpdateContacts(ArrayList<PhoneInfo> oldPis, ArrayList<PhoneInfo> newPis) {
        // Numbers not in the old snapshot become "a" entries, and numbers whose stored name
        // differs become "u" entries. Because every new name is "", a "u" entry appears only when
        // the stored name is not empty. Example: old {A, B} and new {B, C}, with equal names, give
        // one entry, C with "a".
        ArrayList<CContactSync> cus = new ArrayList<>();
        HashMap<String, PhoneInfo> oldPhoneMap = new HashMap<>();
        for (PhoneInfo pi : oldPis) {
            oldPhoneMap.put(pi.phone, pi);
        }

        for (PhoneInfo pi : newPis) {
            // remove leaves in the map only numbers missing from the new list, and those produce
            // no entry.
            PhoneInfo oldInfo = oldPhoneMap.remove(pi.phone);
            if (oldInfo == null) {
                CContactSync cs = new CContactSync();
                cs.p = pi.phone;
                cs.n = pi.name;
                cs.o = "a";
                cus.add(cs);
            } else {
                if (!oldInfo.name.equals(pi.name)) {
                    CContactSync cs = new CContactSync();
                    cs.p = pi.phone;
                    cs.n = pi.name;
                    cs.o = "u";
                    cus.add(cs);
                }
            }
        }

        return cus;
    }

    private boolean isNotify() {
        // Auto sync counts as on for every strategy except NOT_AUTO_SYNC.
        boolean result = AppConfig.setting.asc != AutoSyncContactsStrategy.NOT_AUTO_SYNC;
        return result;
    }

    private void batchInsert(ArrayList<PhoneInfo> newAllPis) {
        // With an empty snapshot, clear has already removed the rows and nothing is inserted, so
        // the next round treats the account as a first sync.
        if (newAllPis == null || newAllPis.isEmpty()) return;

        mDbManager.batchInsert(newAllPis);
    }

    private ArrayList<PhoneInfo> query() {
        ArrayList<PhoneInfo> newAllPis = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("userPhone", mPhone);
            // Rows are filtered by userPhone, so each account keeps its own snapshot. On an
            // exception the empty list from above is returned, which also counts as a first sync.
            newAllPis = (ArrayList<PhoneInfo>) mDbManager.query(PhoneInfo.class, values, null);
        } catch (Exception e) {
            LogUtil.error(getClass(), "query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return newAllPis;
    }

    private synchronized void finishSync() {
        isSync = false;
        // isSync is cleared first so that the nested syncNotify starts a new round instead of
        // queuing again. With auto sync off, a pending request is not run and isHaveNext stays
        // set.
        if (isStarted && isHaveNext) {
            if (isNotify()) {
                syncNotify(false);
                // The lock is still held here, so nothing can set isHaveNext between the new
                // round's start and this reset.
                isHaveNext = false;
            }
        }
    }

    private void clear() {
        ContentValues values = new ContentValues();
        values.put("userPhone", mPhone);
        mDbManager.delete(PhoneInfo.class, values);
    }

    /**
     * Deletes this account's stored snapshot, so the next round reports every number as new.
     */
    public void deletePhoneInfoFromDb() {
        clear();
    }

    private ArrayList<String> querySmsPhoneNumbers(String time) {
        ArrayList<String> phoneinfos = new ArrayList<>();
        Uri outSMSUri = Uri.parse("content://sms");
        Cursor cur = null;
        // An empty time reads the full SMS history. Ascending date order leaves the newest date in
        // mNewSmsTimeTemp after the loop; with no rows the field keeps its earlier value.
        if (TextUtils.isEmpty(time)) {
            cur = mContext.getContentResolver().query(outSMSUri, new String[]{"distinct(address)", "date"}, "address is not null", null, " date asc ");
        } else {
            cur = mContext.getContentResolver().query(outSMSUri, new String[]{"distinct(address)", "date"}, "address is not null and date>" + time, null, " date asc ");
        }
        try {
            if (cur != null) {
                while (cur.moveToNext()) {
                    String number = cur.getString(cur.getColumnIndex("address"));
                    number = ContactApi.filterNumber(number);
                    phoneinfos.add(number);
                    mNewSmsTimeTemp = cur.getString(cur.getColumnIndex("date"));
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG + mPhone, "querySmsPhoneNumbers", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return phoneinfos;
    }

    private ArrayList<String> queryCallLogCallsPhoneNumbers(String time) {
        ArrayList<String> phoneinfos = new ArrayList<>();
        Cursor cur;
        HashSet<String> set = new HashSet<>();

        // Works like the SMS query. Numbers are normalized with filterNumber and deduplicated in a
        // local set before they are returned.
        if (TextUtils.isEmpty(time)) {
            cur = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE},
                    CallLog.Calls.NUMBER + " is not null", null, " date asc ");
        } else {
            cur = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE},
                    CallLog.Calls.NUMBER + " is not null and " + CallLog.Calls.DATE + ">" + time, null, " date asc ");
        }

        try {
            if (cur != null) {
                while (cur.moveToNext()) {
                    String number = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
                    number = ContactApi.filterNumber(number);
                    set.add(number);
                    mNewCallLogCallsTimeTemp = cur.getString(cur.getColumnIndex(CallLog.Calls.DATE));
                }
            }
            phoneinfos.addAll(set);
        } catch (Exception e) {
            LogUtil.error(TAG + mPhone, "queryCallLogCallsPhoneNumbers", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return phoneinfos;
    }

    private final int WHAT_UPDATE_SYNC = 1;

    /**
     * Runs the debounced automatic round on the main looper when the message posted by onChange
     * comes due.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_SYNC:
                    syncNotify(false);
                    break;
            }
        }
    };
}
