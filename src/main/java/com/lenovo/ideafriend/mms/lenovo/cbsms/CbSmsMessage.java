/*
 * Wraps a parsed GSM cell broadcast message together with the SIM or subscription id it arrived
 * on. Messages come from a raw PDU through createFromPdu, or in bulk from a broadcast intent
 * through getMessagesFromIntent. On a CDMA phone nothing is parsed and the wrapped message stays
 * null. The getters all delegate to the wrapped message, so they need it to be non-null.
 */
package com.lenovo.ideafriend.mms.lenovo.cbsms;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.LenovoFramework.adapter.mms.LenovoSystemAdapter;
import com.android.internal.telephony.SmsHeader;

public class CbSmsMessage {

    private static final String LOG_TAG = "SMS";

    /**
     * Set to -1 when no id is known, for example when the intent lacks the SIM id key.
     */
    private int simId;

    /** Wrapped android cbSms message.*/
    public GsmCbSmsMessage mWrappedMessage;

    /**
     * Builds an empty GSM message with simId -1. On a CDMA phone it only logs an error, leaving
     * mWrappedMessage null.
     */
    public CbSmsMessage() {
        int type = TelephonyManager.getDefault().getPhoneType();
        if (type == TelephonyManager.PHONE_TYPE_CDMA) {
            Log.e(LOG_TAG, "We didn't support CB for CDMA phone");
        } else {
            mWrappedMessage = new GsmCbSmsMessage();
            simId = -1;
        }
    }

    private CbSmsMessage(GsmCbSmsMessage cbSms, int subId) {
        this.mWrappedMessage = cbSms;
        this.simId = subId;
    }

    /**
     * Compares the serial number, message id, geographic scope and plc of an old and a new message
     * by delegating to GsmCbSmsMessage.
     */
    public static boolean isDuplicateMessage(int oldCbsn, int oldCbmid, int oldGeoScope, int oldPlc,
             int newCbsn, int newCbmid, int newGeoScope, int newPlc) {
        return GsmCbSmsMessage.isDuplicateMessage(oldCbsn, oldCbmid, oldGeoScope, oldPlc,
                newCbsn, newCbmid, newGeoScope, newPlc);
    }

    /**
     * Classify the received cbSms message.
     * @return CbSmsMessage whose wrapped message is null for CDMA phone type.
     */
    public static CbSmsMessage createFromPdu(byte[] pdu, int subId) {
        GsmCbSmsMessage smsMsg = null;
        int type = TelephonyManager.getDefault().getPhoneType();
        if (type == TelephonyManager.PHONE_TYPE_CDMA) {
            Log.e(LOG_TAG, "We didn't support CB for CDMA phone");
        } else {
            // The PDU is parsed only when the phone type is not CDMA.
            smsMsg = GsmCbSmsMessage.createFromPdu(pdu);
        }

        // A wrapper is always returned, even when parsing was skipped, so callers must check
        // mWrappedMessage rather than the returned object.
        return new CbSmsMessage(smsMsg, subId);
    }

    public int getSerialNumber() {
        return mWrappedMessage.getSerialNumber();
    }

    public int getMessageID() {
        return mWrappedMessage.getMessageID();
    }

    public String getMessageBody() {
        return mWrappedMessage.getMessageBody();
    }

    public int getDisplayMode() {
        return mWrappedMessage.getDisplayMode();
    }

    public byte[] getPdu() {
        return mWrappedMessage.getPdu();
    }

    public SmsHeader getUserDataHeader() {
        return mWrappedMessage.getUserDataHeader();
    }

    @Override
    public String toString() {
        return mWrappedMessage.toString();
    }

    public int getMessageSimId() {
        return simId;
    }

    /**
     * Read CB messages from the intent's pdus; the sim id is taken from the LenovoSystemAdapter key.
     * @return CbSmsMessages[], or null if the intent has no pdus
     */
    public static final CbSmsMessage[] getMessagesFromIntent(
            Intent intent) {
        CbSmsMessage[] msgs;
        // The "pdus" extra is an array whose elements are each cast to byte[] below.
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");

        if (pdus == null) {
            msgs = null;
        } else {
            msgs = new CbSmsMessage[pdus.length];
            // Every message from one intent gets the same id; for example, an intent carrying
            // three PDUs without the key yields three wrappers, each with simId -1.
            int simId = intent.getIntExtra(LenovoSystemAdapter.LENOVO_SIM_ID_KEY, -1);
            Log.d("CbSmeMessage", "Get CbSmeMessage ID: " + simId);
            for (int i=0; i<pdus.length; i++) {
                msgs[i] = createFromPdu((byte[])pdus[i], simId);
            }
        }
        return msgs;
    }
}
