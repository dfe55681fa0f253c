package com.LenovoFramework.adapter.mms;

import android.net.Uri;

import com.android.internal.telephony.gsm.SmsBroadcastConfigInfo;

/**
 * Stand-in for the Lenovo ROM framework's LenovoCBAdapter (cell broadcast store and settings,
 * absent on other devices): the names of the store; no broadcast channels to switch. Called
 * members only.
 */
public class LenovoCBAdapter {
    public static final Uri CONTENT_URI = Uri.parse("content://cb/messages");
    public static final Uri ADDRESS_URI = Uri.parse("content://cb/addresses");
    public static final Uri CBCHANEL_CONTENT_URI = Uri.parse("content://cb/channel");
    public static final String _ID = "_id";
    public static final String SIM_ID = "sim_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String ADDRESS = "address";
    public static final String DATE = "date";
    public static final String READ = "read";
    public static final String SEEN = "seen";
    public static final String LOCKED = "locked";
    public static final String BODY = "body";
    public static final String THREAD_ID = "thread_id";
    public static final String DEFAULT_SORT_ORDER = "date DESC";
    public static final String CBCHANEL_NAME = "name";
    public static final String CBCHANEL_NUMBER = "number";
    public static final String CBCHANEL_ENABLE = "enable";

    public static class Intents {
        public static final String CB_SMS_RECEIVED_ACTION = "android.provider.Telephony.CB_SMS_RECEIVED";
    }

    public static boolean activateCellBroadcastSms(boolean enable, int slotId) {
        return false;
    }

    public static boolean activateCellBroadcastSmsByChanelId(boolean enable, int channelId, int slotId) {
        return false;
    }

    public static boolean queryCellBroadcastSmsActivation(int slotId) {
        return false;
    }

    public static boolean setCellBroadcastSmsConfig(SmsBroadcastConfigInfo[] channels,
            SmsBroadcastConfigInfo[] languages, int slotId) {
        return false;
    }

    public static SmsBroadcastConfigInfo[] getCellBroadcastSmsConfig(int slotId) {
        return null;
    }
}
