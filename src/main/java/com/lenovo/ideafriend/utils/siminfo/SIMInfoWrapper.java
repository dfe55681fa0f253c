/*
 * Keeps a process-wide cache of SIM card records: every record the SIM info provider holds, plus
 * the cards currently inserted, each indexed by sim id and by slot. init registers a broadcast
 * receiver and builds the cache. After that, SIM state, SIM settings and SIM name broadcasts
 * trigger rebuilds through mHandler, delayed and collapsed into one, and each rebuild notifies the
 * registered handlers. On non-MTK platforms, each inserted card's record is built from adapter
 * calls for its slot and matched or inserted in the database by ICC id; its cached sim id then
 * becomes slot + 1. Readers get the live lists and maps that each rebuild replaces or clears.
 */
package com.lenovo.ideafriend.utils.siminfo;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RegistrantList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendAdapter.CardType;
import com.lenovo.adapter.IdeafriendAdapter.Platform;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;
import com.lenovo.lenovoim.LenovoimController;
import com.lenovo.lenovoim.LenovoimFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SIMInfoWrapper {
    private static final String TAG = "SIMInfoWrapper";

    private static final boolean DBG = true;

    /**
     * Message codes for mHandler: a plain rebuild used as a delayed retry, a delayed rebuild after
     * a status broadcast, and two codes that act on the chat controller.
     */
    private static final int MSG_UPDATE_SIM_INFO_CACHE = 1000;
    private static final int MSG_SIM_STATUS_CHANGE = 1001;
    private static final int IM_MSG_SIM_STATUS_CHANGE = 1002;
    private static final int IM_MSG_SIM_STAUTS_CHANGE_EXIT = 1003;
    private Context mContext;

    // all sim cards on the phone
    private List<SIMInfo> mAllSimInfoList = null;

    // the sim cards on the phone which are inserted
    private List<SIMInfo> mInsertedSimInfoList = null;

    // all sim cards on the phone, the key is sim id
    private HashMap<Integer, SIMInfo> mAllSimInfoMap = null;

    // the sim cards on the phone which are inserted, the key is sim id
    private HashMap<Integer, SIMInfo> mInsertedSimInfoMap = null;

    // the key is slot id, and the value is sim id
    private HashMap<Integer, Integer> mSlotIdSimIdPairs = null;

    // the key is sim id, and the value is slot id
    private HashMap<Integer, Integer> mSimIdSlotIdPairs = null;

    /**
     * Set during each rebuild; only mInsertedSimCount is read, by the chat-exit message. The
     * public count getters use list and map sizes instead.
     */
    private int mAllSimCount = 0;

    private int mInsertedSimCount = 0;

    /**
     * Set when a slot's ICC id or display name could not be read while building the inserted list.
     * The status-change message then schedules one more rebuild 10 s later and clears it.
     */
    private boolean mIsGetICCIdOrDisplayNameFailed = false;

    /**
     * Created eagerly when the class loads, but mContext stays null until init runs, and every
     * rebuild needs it.
     */
    private static SIMInfoWrapper sSIMInfoWrapper;

    /**
     * Value -1 means not yet read. The first call to getNextSimId queries max(_id) + 1 and later
     * calls add one, so a max _id of 4 gives 5, then 6. It is reset to -1 at the start of every
     * inserted-list build.
     */
    private static long sNextSimId = -1;

    static {
        sSIMInfoWrapper = new SIMInfoWrapper();
    }

    private SIMInfoWrapper() {
        mAllSimInfoList = new ArrayList<SIMInfo>();
        mInsertedSimInfoList = new ArrayList<SIMInfo>();
        mAllSimInfoMap = new HashMap<Integer, SIMInfo>();
        mInsertedSimInfoMap = new HashMap<Integer, SIMInfo>();
        mSlotIdSimIdPairs = new HashMap<Integer, Integer>();
        mSimIdSlotIdPairs = new HashMap<Integer, Integer>();
    }

    /**
     * Created with the instance, but only init registers it.
     */
    private BroadcastReceiver mSimStatusChangeReceiver = new SimStatusChangeReceiver();

    /**
     * Handlers added through registerForSimInfoUpdate are notified at the end of every cache
     * rebuild.
     */
    private RegistrantList mSimInfoUpdateRegistrantList = new RegistrantList();

    /**
     * Both lists share record objects with the maps, so patching the first record for the slot in
     * each list also updates the map entries. The name is then written to the database.
     */
    private void updateDisplayName(int slotId, String displayName) {
        if (mInsertedSimInfoList != null) {
            for (int i = 0; i < mInsertedSimInfoList.size(); i++) {
                SIMInfo si = mInsertedSimInfoList.get(i);
                if ((si == null) || (si.mSlot != slotId)) {
                    continue;
                }

                si.mDisplayName = displayName;
                break;
            }
        }
        if (mAllSimInfoList != null) {
            for (int i = 0; i < mAllSimInfoList.size(); i++) {
                SIMInfo si = mAllSimInfoList.get(i);
                if ((si == null) || (si.mSlot != slotId)) {
                    continue;
                }

                si.mDisplayName = displayName;
                break;
            }
        }
        // On MTK the cached sim id is the database id. Elsewhere cached ids are slot + 1, so the
        // row is found by the slot's ICC id; an empty ICC id or no matching row passes -1.
        long simId = getSimIdBySlotId(slotId);
        if (IdeafriendAdapter.getPlatForm() != Platform.MTK) {
            String iccId = IdeafriendAdapter.getIccidDualCard(mContext, slotId);
            SIMInfo dbInfo = TextUtils.isEmpty(iccId) ? null
                    : SIMInfo.getSIMInfoByICCId(mContext, iccId);
            simId = (dbInfo == null) ? -1 : dbInfo.mSimId;
        }
        SIMInfo.setDisplayName(mContext, displayName, simId);
    }

    private static long getNextSimId(Context context) {
        // If the cursor is null or has no row, the value stays -1 and -1 is returned, so the next
        // call queries again.
        if (sNextSimId == -1) {
            Cursor cursor = context.getContentResolver().query(SIMInfo.Sim_Info.CONTENT_URI,
                    new String[] {
                        "max(_id)"
                    }, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        sNextSimId = cursor.getLong(0) + 1;
                    }
                } finally {
                    cursor.close();
                }
            }
        } else {
            sNextSimId += 1;
        }

        return sNextSimId;
    }

    private SIMInfo internalGetSimInfoBySlotId(Context context, int slotId) {
        Log.v(TAG, "internalGetSimInfoBySlotId slotId: " + slotId);
        SIMInfo simInfo = null;

        // Only slots 0 and 1 are resolved. On MTK the provider lookup by slot gives the whole
        // record.
        if ((slotId == 0) || (slotId == 1)) {
            if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
                simInfo = SIMInfo.getSIMInfoBySlot(context, slotId);
            } else {
                String iccId = IdeafriendAdapter.getIccidDualCard(context, slotId);
                // Card type errors are swallowed and leave UNKNOW, which later blocks both the
                // type backfill and the type override.
                CardType simCardType = CardType.UNKNOW;
                if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                    try {
                        simCardType = IdeafriendAdapter.getSimCardTypeDualCard(slotId);
                    } catch (RemoteException e) {
                    }
                } else {
                    try {
                        simCardType = IdeafriendAdapter.getSimCardType();
                    } catch (RemoteException e) {
                    }
                }
                boolean getSimInfoFromDB = false;
                // With no ICC id the record is not stored: it gets a provisional id from
                // getNextSimId, and the failure flag asks for a retry.
                if (TextUtils.isEmpty(iccId)) {
                    Log.e(TAG, "get iccid of slot " + slotId + " failed!");
                    simInfo = new SIMInfo();
                    simInfo.mSimId = SIMInfoWrapper.getNextSimId(context);
                    simInfo.mICCId = "";
                    mIsGetICCIdOrDisplayNameFailed = true;
                } else {
                    // A known ICC id reuses its database row. An unknown one is inserted and takes
                    // the new row id; if the insert fails, a provisional id is used and the record
                    // is not treated as stored.
                    simInfo = SIMInfo.getSIMInfoByICCId(context, iccId);
                    if (simInfo == null) {
                        simInfo = new SIMInfo();
                        Uri uri = SIMInfo.insertICCId(context, iccId, simCardType + "", slotId);
                        if (uri == null) {
                            Log.e(TAG, "insert failed! iccid: " + iccId + " cardType: "
                                    + simCardType);
                            simInfo.mSimId = SIMInfoWrapper.getNextSimId(context);
                        } else {
                            simInfo.mSimId = ContentUris.parseId(uri);
                            getSimInfoFromDB = true;
                        }
                        simInfo.mICCId = iccId;
                    } else {
                        getSimInfoFromDB = true;
                    }
                }

                // Backfills the card type into the stored row only when the row's type is unknown
                // and a real type was just read.
                if (getSimInfoFromDB && (simInfo.mType == CardType.UNKNOW)
                        && (simCardType != CardType.UNKNOW)) {
                    Log.v(TAG, "update sim " + simInfo.mSimId + " cardtype to " + simCardType);
                    SIMInfo.setCardType(mContext, simCardType + "", simInfo.mSimId);
                }

                if (simCardType != CardType.UNKNOW) {
                    simInfo.mType = simCardType;
                }

                String number = IdeafriendAdapter.getOwnerNumberDualCard(context, slotId);
                if (number == null) {
                    number = "";
                }
                int color = IdeafriendAdapter.getSimColorDualCard(context, slotId);
                String simDisplayName = IdeafriendAdapter.getSimDisplayNameDualCard(context,
                        slotId);
                if (simDisplayName == null) {
                    simDisplayName = "";
                }
                // The fallback name combines the card type with the 1-based slot, for example USIM
                // in slot 1 gives "USIM2". With a null type the name stays "", and either way the
                // failure flag asks for a retry.
                if (TextUtils.isEmpty(simDisplayName)) {
                    Log.v(TAG, "display name is empty, init from card type: " + simInfo.mType);
                    mIsGetICCIdOrDisplayNameFailed = true;
                    if (simInfo.mType != null) {
                        if (simInfo.mType.equals(CardType.SIM)) {
                            simDisplayName = "SIM" + (slotId + 1);
                        } else if (simInfo.mType.equals(CardType.USIM)) {
                            simDisplayName = "USIM" + (slotId + 1);
                        } else if (simInfo.mType.equals(CardType.UIM)) {
                            simDisplayName = "UIM" + (slotId + 1);
                        } else {
                            simDisplayName = "CARD" + (slotId + 1);
                        }
                    }
                }
                // Slot, name, number and colour are written only for a stored row where one of
                // them differs, so unchanged cards cause no database write on each rebuild.
                if (getSimInfoFromDB) {
                    if (!simDisplayName.equals(simInfo.mDisplayName)
                            || !number.equals(simInfo.mNumber) || (simInfo.mColor != color)
                            || (simInfo.mSlot != slotId)) {
                        int result = SIMInfo.updateSimInfoOnDB(context, simInfo.mSimId, slotId,
                                simDisplayName, number, color);
                        if (result <= 0) {
                            Log.e(TAG, "updateSimInfoOnDB failed! result: " + result);
                        }
                    }
                }
                simInfo.mSlot = slotId;
                simInfo.mDisplayName = simDisplayName;
                simInfo.mNumber = number;
                simInfo.mColor = color;
            }
        }
        // The final id is forced to slot + 1 (slot 0 gives 1, slot 1 gives 2), whatever id came
        // from the database; the cache keys use this value.
        if (IdeafriendAdapter.getPlatForm() != Platform.MTK) {
            simInfo.mSimId = slotId + 1;
        }
        Log.v(TAG, "internalGetSimInfoBySlotId: " + simInfo);
        return simInfo;
    }

    private List<SIMInfo> getInsertedSIMList() {
        ArrayList<SIMInfo> SimInfoList = new ArrayList<SIMInfo>();
        // The provisional id counter and the failure flag are reset, so each build starts fresh
        // and sets the flag only for failures in this build.
        sNextSimId = -1;
        mIsGetICCIdOrDisplayNameFailed = false;
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            if (IdeafriendAdapter.hasIccCardDualCard(0)) {
                SIMInfo simInfo = internalGetSimInfoBySlotId(mContext, 0);
                if (simInfo != null) {
                    SimInfoList.add(simInfo);
                }
            }
            if (IdeafriendAdapter.hasIccCardDualCard(1)) {
                SIMInfo simInfo = internalGetSimInfoBySlotId(mContext, 1);
                if (simInfo != null) {
                    SimInfoList.add(simInfo);
                }
            }
        } else {
            boolean hasSim = false;
            // Single-card path: asks the telephony service whether a card is present. A missing
            // service or a failed call leaves false.
            ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
            if (phone != null) {
                try {
                    hasSim = phone.hasIccCard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When OpenMarketUtils.isLnvDevice() is false and the service reported no card, slot 0
            // is also checked through the adapter.
            if (!OpenMarketUtils.isLnvDevice() && !hasSim) {
                hasSim = IdeafriendAdapter.hasIccCardDualCard(0);
            }
            if (hasSim) {
                SIMInfo simInfo = internalGetSimInfoBySlotId(mContext, 0);
                if (simInfo != null) {
                    SimInfoList.add(simInfo);
                }
            }
        }

        // Two records with the same id both get fresh provisional ids from a reset counter: a max
        // _id of 7 gives 8 and 9. On non-MTK the ids are already 1 and 2, so this cannot match.
        if (SimInfoList.size() == 2) {
            SIMInfo simInfo1 = SimInfoList.get(0);
            SIMInfo simInfo2 = SimInfoList.get(1);
            if (simInfo1.mSimId == simInfo2.mSimId) {
                Log.e(TAG, "get two same sim id, correct them");
                sNextSimId = -1;
                simInfo1.mSimId = getNextSimId(mContext);
                simInfo2.mSimId = getNextSimId(mContext);
            }
        }

        return SimInfoList;
    }

    private void updateSimInfoCache() {
        // Synchronized on the singleton so rebuilds from the handler and from the receiver's
        // ABSENT path do not interleave. The getters take no lock.
        synchronized (sSIMInfoWrapper) {
            // The list is replaced by the provider's records. Records whose id fails
            // getCheckedSimId stay in the list but get no map entry.
            mAllSimInfoList = SIMInfo.getAllSIMList(mContext);
            mAllSimCount = mAllSimInfoList.size();
            mAllSimInfoMap.clear();
            mSimIdSlotIdPairs.clear();
            for (int i = 0; i < mAllSimCount; i++) {
                SIMInfo simInfo = null;
                try {
                    simInfo = mAllSimInfoList.get(i);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (simInfo != null) {
                    int simId = getCheckedSimId(simInfo);
                    if (simId != -1) {
                        mAllSimInfoMap.put(simId, simInfo);
                        mSimIdSlotIdPairs.put(simId, simInfo.mSlot);
                    }
                }
            }

            // The inserted cards are added to the all-records list and map when absent, and record
            // slot to sim id. On non-MTK they also overwrite the all-records entry and the
            // sim-to-slot pair, because their ids (slot + 1) are not database row ids.
            mInsertedSimInfoList = SIMInfoWrapper.this.getInsertedSIMList();
            mInsertedSimCount = mInsertedSimInfoList.size();
            mInsertedSimInfoMap.clear();
            mSlotIdSimIdPairs.clear();
            for (int i = 0; i < mInsertedSimCount; i++) {
                SIMInfo simInfo = mInsertedSimInfoList.get(i);
                if (simInfo != null) {

                    int simId = getCheckedSimId(simInfo);
                    if (simId != -1) {
                        mInsertedSimInfoMap.put(simId, simInfo);
                        if (mAllSimInfoMap.get(simId) == null) {
                            mAllSimInfoList.add(simInfo);
                            mAllSimCount = mAllSimInfoList.size();
                            mAllSimInfoMap.put(simId, simInfo);
                        }
                        mSlotIdSimIdPairs.put(simInfo.mSlot, simId);
                        if (IdeafriendAdapter.getPlatForm() != Platform.MTK) {
                            mSimIdSlotIdPairs.put(simId, simInfo.mSlot);
                            mAllSimInfoMap.put(simId, simInfo);
                        }
                    }
                }
            }

            // Runs after both passes, so notified handlers see a complete cache.
            mSimInfoUpdateRegistrantList.notifyRegistrants();
        }
    }

    private int getCheckedSimId(SIMInfo simInfo) {
        // A null record or an id of zero or less gives -1, which callers treat as no entry. Valid
        // long ids are narrowed to int for the map keys.
        if (simInfo == null || simInfo.mSimId <= 0) {
            log("[getCheckedSimId]Wrong simId is " + ((simInfo != null) ? simInfo.mSimId : -1));
            return -1;
        }

        return (int) simInfo.mSimId;
    }

    private class SimStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "SimStatusChangeReceiver intent=" + intent);

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // The "simId" extra is used as a slot index here, and the name is re-read from the
            // adapter before patching the cache and database.
            if (action.equals("android.intent.action.SIM_NAME_UPDATE")) {
                int slotId = intent.getIntExtra("simId", -1);
                Log.e(TAG, "SimStatusChangeReceiver, slotId = " + slotId);
                String displayName = IdeafriendAdapter.getSimDisplayNameDualCard(context, slotId);
                updateDisplayName(slotId, displayName);
                return;
            } else {
                String ss = intent.getStringExtra("ss");

                Log.e(TAG, "SimStatusChangeReceiver, ss=" + ss);

                if (ss != null) {
                    // IMSI broadcasts are ignored. ABSENT clears every stored slot and rebuilds at
                    // once, then checks after 3 s whether chat should log out.
                    if (ss.equals("IMSI")) {
                        return;
                    } else if (ss.equals("ABSENT")) {
                        SIMInfo.setAllSlotIdNone(mContext);
                        updateSimInfoCache();
                        if (LenovoimFeature.SUPPORT_SIM_CHANGE
                                && LenovoimController.getInstance().isIdeachatDisplay()) {
                            mHandler.sendEmptyMessageDelayed(IM_MSG_SIM_STAUTS_CHANGE_EXIT, 3000);
                        }
                        return;
                    }
                }

                // Any other broadcast, including those with no "ss" extra, removes the pending
                // rebuild and queues a new one 200 ms later, so a burst of broadcasts gives one
                // rebuild.
                mHandler.removeMessages(MSG_SIM_STATUS_CHANGE);
                mHandler.sendEmptyMessageDelayed(MSG_SIM_STATUS_CHANGE, 200);
                if (LenovoimFeature.SUPPORT_SIM_CHANGE
                        && LenovoimController.getInstance().isIdeachatDisplay() && (ss != null)
                        && ss.equals("READY")) {
                    // The READY tip dialog is likewise collapsed to one message, shown 10 s after
                    // the last READY.
                    mHandler.removeMessages(IM_MSG_SIM_STATUS_CHANGE);
                    mHandler.sendEmptyMessageDelayed(IM_MSG_SIM_STATUS_CHANGE, 10000);
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor when the singleton is created, so it uses the
     * Looper of the thread that first loads this class.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_SIM_INFO_CACHE:
                updateSimInfoCache();
                break;
            case MSG_SIM_STATUS_CHANGE:
                updateSimInfoCache();
                // Only MSG_SIM_STATUS_CHANGE schedules the retry, and the retry message does not
                // schedule another, so each status change gives at most one retry.
                if (mIsGetICCIdOrDisplayNameFailed) {
                    Log.v(TAG, "get iccid or display name failed! rebuild sim info after 10s");
                    mHandler.removeMessages(MSG_UPDATE_SIM_INFO_CACHE);
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SIM_INFO_CACHE, 10000);
                    mIsGetICCIdOrDisplayNameFailed = false;
                }
                break;
            case IM_MSG_SIM_STATUS_CHANGE:
                LenovoimController.getInstance().showSimStatusChangeTipDialog();
                break;
            case IM_MSG_SIM_STAUTS_CHANGE_EXIT:
                // Logs out of chat only if no card was found by the rebuild that ran before this 3
                // s delay ended.
                if (mInsertedSimCount == 0) {
                    LenovoimController.getInstance().exitLoginAll();
                }
                break;
            default:
                // do nothing
                break;
            }
        }

    };

    /**
     * Must run once with a context before the cache is usable. Stored slot ids are cleared first,
     * so the provider records only regain slots through the rebuild that follows.
     */
    public void init(Context context) {
        mContext = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        filter.addAction(IdeafriendMsgAdapter.SIM_SETTINGS_INFO_CHANGED);
        filter.addAction("android.intent.action.SIM_NAME_UPDATE");
        context.registerReceiver(mSimStatusChangeReceiver, filter);

        SIMInfo.setAllSlotIdNone(mContext);

        updateSimInfoCache();
    }

    /**
     * The context is ignored. All three accessors return the same instance, whether or not init
     * has run.
     */
    public static SIMInfoWrapper getDefault(Context context) {
        return sSIMInfoWrapper;
    }

    public static SIMInfoWrapper getDefault() {
        return sSIMInfoWrapper;
    }

    /**
     * Get the singleton SIMInfoWrapper instance without checking whether it has
     * been inited.
     */
    public static SIMInfoWrapper getSimWrapperInstanceUnCheck() {
        return sSIMInfoWrapper;
    }

    /**
     * Returns the live list: a rebuild replaces this reference, while the maps below are cleared
     * and refilled in place.
     */
    public List<SIMInfo> getAllSimInfoList() {
        return mAllSimInfoList;
    }

    public List<SIMInfo> getInsertedSimInfoList() {
        return mInsertedSimInfoList;
    }

    public HashMap<Integer, SIMInfo> getSimInfoMap() {
        return mAllSimInfoMap;
    }

    public HashMap<Integer, SIMInfo> getInsertedSimInfoMap() {
        return mInsertedSimInfoMap;
    }

    public SIMInfo getSimInfoById(int simId) {
        return mAllSimInfoMap.get(simId);
    }

    /**
     * Scans only inserted cards, in list order, and returns the first one whose slot matches.
     */
    public SIMInfo getSimInfoBySlot(int slotId) {
        SIMInfo simInfo = null;
        for (int i = 0; i < mInsertedSimInfoList.size(); i++) {
            simInfo = mInsertedSimInfoList.get(i);
            if (simInfo.mSlot == slotId) {
                return simInfo;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the id has no entry, as do the slot lookups below.
     */
    public int getSimColorById(int simId) {
        SIMInfo simInfo = mAllSimInfoMap.get(simId);
        return simInfo == null ? -1 : simInfo.mColor;
    }

    public String getSimDisplayNameById(Context context, int simId) {
        SIMInfo simInfo = mAllSimInfoMap.get(simId);
        return simInfo == null ? null : simInfo.getDisplayName(context);
    }

    public int getSimSlotById(int simId) {
        SIMInfo simInfo = mAllSimInfoMap.get(simId);
        return simInfo == null ? -1 : simInfo.mSlot;
    }

    public SIMInfo getInsertedSimInfoById(int simId) {
        return mInsertedSimInfoMap.get(simId);
    }

    public int getInsertedSimColorById(int simId) {
        SIMInfo simInfo = mInsertedSimInfoMap.get(simId);
        return simInfo == null ? -1 : simInfo.mColor;
    }

    public String getInsertedSimDisplayNameById(Context context, int simId) {
        SIMInfo simInfo = mInsertedSimInfoMap.get(simId);
        return simInfo == null ? null : simInfo.getDisplayName(context);
    }

    public int getInsertedSimSlotById(int simId) {
        SIMInfo simInfo = mInsertedSimInfoMap.get(simId);
        return simInfo == null ? -1 : simInfo.mSlot;
    }

    /**
     * The all count includes records skipped from the map for a bad id. The inserted count uses
     * the map, so it excludes them.
     */
    public int getAllSimCount() {
        return mAllSimInfoList.size();
    }

    public int getInsertedSimCount() {
        return mInsertedSimInfoMap.size();
    }

    /**
     * Returns -1 for an unknown id; on non-MTK, ids 1 and 2 map to slots 0 and 1.
     */
    public int getSlotIdBySimId(int simId) {
        Integer slotId = mSimIdSlotIdPairs.get(simId);
        return slotId == null ? -1 : slotId;
    }

    public int getSimIdBySlotId(int slotId) {
        Integer simId = mSlotIdSimIdPairs.get(slotId);
        return simId == null ? -1 : simId;
    }

    /**
     * An empty slot yields id -1, which is never a map key, so the result is null.
     */
    public String getSimDisplayNameBySlotId(Context context, int slotId) {
        int simId = getSimIdBySlotId(slotId);
        return getSimDisplayNameById(context, simId);
    }

    /**
     * addUnique keeps one registration per handler. After every rebuild the handler receives a
     * message carrying what and obj.
     */
    public void registerForSimInfoUpdate(Handler h, int what, Object obj) {
        mSimInfoUpdateRegistrantList.addUnique(h, what, obj);
    }

    public void unregisterForSimInfoUpdate(Handler h) {
        mSimInfoUpdateRegistrantList.remove(h);
    }

    private void log(String log) {
        Log.i(TAG, log);
    }
}
