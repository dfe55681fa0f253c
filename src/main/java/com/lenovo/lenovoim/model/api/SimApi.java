package com.lenovo.lenovoim.model.api;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.base.activity.ContactsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The SIM cards as the IM feature sees them: slots 0 and 1, each with its sim id, ICCID and number
 * (from the device's SIM info).
 */
public class SimApi {
    /**
     * Slots are zero-based, so SLOT2 is the second card, not slot 2.
     */
    public static final int SLOT1 = 0;
    public static final int SLOT2 = 1;

    private static Context getContext() {
        return ContactsApplication.getInstance().getApplicationContext();
    }

    public static int getSimCount() {
        return SIMInfo.getInsertedSIMCount(getContext());
    }

    public static List<SIMInfo> getInsertedSimInfoList() {
        List<SIMInfo> list = SIMInfo.getInsertedSIMList(getContext());
        // Never returns null: with no card inserted callers get an empty list and can loop without
        // a check.
        return list == null ? new ArrayList<SIMInfo>() : list;
    }

    /** The SIM in a slot, or null when the slot is empty. */
    public static SIMInfo getSimInfoBySlot(int slot) {
        return SIMInfo.getSIMInfoBySlot(getContext(), slot);
    }

    /** The slot of a sim id, or -1. */
    public static int getSlotBySimId(long simId) {
        return SIMInfo.getSlotById(getContext(), simId);
    }

    /** The slot of the SIM with this ICCID, or -1. */
    public static int getSlotByIccid(String iccid) {
        // A null or empty ICCID gives -1 without querying the SIM info.
        if (TextUtils.isEmpty(iccid)) {
            return -1;
        }
        SIMInfo info = SIMInfo.getSIMInfoByICCId(getContext(), iccid);
        return info == null ? -1 : info.mSlot;
    }

    /** The slot of the SIM whose own number is phone, or -1. */
    public static int getSlotByPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return -1;
        }
        // The first matching card wins, so if both cards carry the same number the lower slot is
        // returned.
        for (SIMInfo info : getInsertedSimInfoList()) {
            // Cards with no own number recorded are skipped. The loose compare lets differently
            // formatted forms of one number match.
            if (!TextUtils.isEmpty(info.mNumber) && PhoneNumberUtils.compare(phone, info.mNumber)) {
                return info.mSlot;
            }
        }
        return -1;
    }

    /** The sim id of the SIM in a slot, or -1. */
    public static long getSimIdBySlot(int slot) {
        SIMInfo info = getSimInfoBySlot(slot);
        // An empty slot gives -1, like the slot lookups above.
        return info == null ? -1 : info.mSimId;
    }

    /** The ICCID of the SIM in a slot, or null. */
    public static String getIccidBySlot(int slot) {
        SIMInfo info = getSimInfoBySlot(slot);
        return info == null ? null : info.mICCId;
    }
}
