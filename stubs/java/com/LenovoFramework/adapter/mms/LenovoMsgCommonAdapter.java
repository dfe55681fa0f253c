package com.LenovoFramework.adapter.mms;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Telephony;

/**
 * Stand-in for the Lenovo ROM framework's LenovoMsgCommonAdapter (absent on other devices): one
 * SIM, the SDK's APN table and default notification tone. Called members only.
 */
public class LenovoMsgCommonAdapter {
    public static final int WAPPUSH_THREAD = 2;
    public static final int CELL_BROADCAST_THREAD = 3;
    public static final String THREADS_READCOUNT = "readcount";

    public static Uri getCarriersContentUri(int slotId) {
        return Telephony.Carriers.CONTENT_URI;
    }

    public static Uri getMmsNotificationRingTone(Context context, int slotId, int messageType) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
}
