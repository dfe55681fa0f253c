package com.lenovo.ideafriend.call.calllog;

import android.content.Context;

import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.List;

/**
 * The SIM cards of the calls: the inserted SIMs, and the name and colour of the SIM a call went
 * through, from the SIM info of the device.
 */
public class CallLogSimInfoHelper {
    private final Context mContext;

    public CallLogSimInfoHelper(Context context) {
        mContext = context;
    }

    /**
     * The static helpers use SIMInfoWrapper's default instance without a context; the instance
     * methods pass mContext.
     */
    public static List<SIMInfo> getInsertedSIMList() {
        return SIMInfoWrapper.getDefault().getInsertedSimInfoList();
    }

    public static int getInsertedSIMCount() {
        return SIMInfoWrapper.getDefault().getInsertedSimCount();
    }

    /** The SIM id of the SIM in a slot (0 or 1). */
    public static int getSimIdBySlotID(int slotId) {
        return SIMInfoWrapper.getDefault().getSimIdBySlotId(slotId);
    }

    /** The name of the SIM a call went through, or null when it is not known. */
    public String getSimDisplayNameById(int simId) {
        // Needs the context given to the constructor.
        return SIMInfoWrapper.getDefault(mContext).getSimDisplayNameById(mContext, simId);
    }

    public int getSimColorById(int simId) {
        return SIMInfoWrapper.getDefault(mContext).getSimColorById(simId);
    }
}
