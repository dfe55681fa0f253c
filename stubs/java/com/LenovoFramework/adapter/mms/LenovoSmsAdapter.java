package com.LenovoFramework.adapter.mms;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Lenovo ROM framework's LenovoSmsAdapter (absent on other devices): one SIM;
 * messages go to the SMS provider and SmsManager; the SIM's message store is not reachable.
 * Called members only.
 */
public class LenovoSmsAdapter {
    public static final String SIM_ID = "sim_id";
    public static final String EXTRA_PARAMS_PRIORITY = "priority";
    public static final String EXTRA_PARAMS_VALIDITY_PERIOD = "validity_period";
    public static final int RESULT_ERROR_SUCCESS = 0;
    public static final int RESULT_ERROR_SIM_MEM_FULL = 7;
    private static final int RESULT_ERROR_GENERIC_FAILURE = 1;
    public static final int VALIDITY_PERIOD_NO_DURATION = -1;
    public static final int VALIDITY_PERIOD_ONE_HOUR = 11;
    public static final int VALIDITY_PERIOD_SIX_HOURS = 71;
    public static final int VALIDITY_PERIOD_TWELVE_HOURS = 143;
    public static final int VALIDITY_PERIOD_ONE_DAY = 167;
    public static final int VALIDITY_PERIOD_MAX_DURATION = 255;

    public static class lenovoSmsMemoryStatus {
        public int mTotal;
        public int mUsed;
        public int mUnUsed;
    }

    public static int copyTextMessageToIccCard(String scAddress, String address, List<String> text,
            int status, long timestamp) {
        return RESULT_ERROR_GENERIC_FAILURE;
    }

    public static int copyTextMessageToIccCard(String scAddress, String address, List<String> text,
            int status, long timestamp, int slotId) {
        return RESULT_ERROR_GENERIC_FAILURE;
    }

    public static boolean copyMessageToIcc(byte[] smsc, byte[] pdu, int status, int slotId) {
        return false;
    }

    public static void setSmsMemoryStatus(boolean available) {
    }

    public static void setLastIncomingSmsSimId(int simId) {
    }

    public static int getMessageSimId(SmsMessage message) {
        return 0;
    }

    public static String getScAddress(int slotId) {
        return null;
    }

    public static boolean setScAddress(String scAddress, int slotId) {
        return false;
    }

    public static lenovoSmsMemoryStatus getSmsSimMemoryStatus(int slotId) {
        return null;
    }

    public static Uri addMessagetoSmsInbox(ContentResolver resolver, String address, String body,
            String subject, String sc, Long date, boolean read, int simId) {
        ContentValues v = values(address, body, subject, date, simId);
        v.put(Telephony.Sms.READ, read ? 1 : 0);
        v.put(Telephony.Sms.SERVICE_CENTER, sc);
        return resolver.insert(Telephony.Sms.Inbox.CONTENT_URI, v);
    }

    public static Uri addMessagetoSmsInbox(ContentResolver resolver, String address, String body,
            String subject, Long dateSent, Long date, boolean deliveryReport, int simId) {
        ContentValues v = values(address, body, subject, date, simId);
        v.put(Telephony.Sms.DATE_SENT, dateSent);
        v.put(Telephony.Sms.READ, 0);
        return resolver.insert(Telephony.Sms.Inbox.CONTENT_URI, v);
    }

    public static Uri addMessagetoSmsSentbox(ContentResolver resolver, String address, String body,
            String subject, String sc, Long date, int simId) {
        ContentValues v = values(address, body, subject, date, simId);
        v.put(Telephony.Sms.READ, 1);
        v.put(Telephony.Sms.SERVICE_CENTER, sc);
        return resolver.insert(Telephony.Sms.Sent.CONTENT_URI, v);
    }

    public static Uri addMessagetoSmsOutbox(ContentResolver resolver, String address, String body,
            String subject, Long date, boolean deliveryReport, long threadId, int simId) {
        ContentValues v = values(address, body, subject, date, simId);
        v.put(Telephony.Sms.READ, 1);
        if (deliveryReport) {
            v.put(Telephony.Sms.STATUS, Telephony.Sms.STATUS_PENDING);
        }
        if (threadId != -1L) {
            v.put(Telephony.Sms.THREAD_ID, threadId);
        }
        return resolver.insert(Telephony.Sms.Outbox.CONTENT_URI, v);
    }

    public static Uri addMessagetoSmsDraft(ContentResolver resolver, String address, String body,
            String subject, Long date, int simId) {
        ContentValues v = values(address, body, subject, date, simId);
        v.put(Telephony.Sms.READ, 1);
        return resolver.insert(Telephony.Sms.Draft.CONTENT_URI, v);
    }

    public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, String body,
            String subject, Long date, boolean read, boolean deliveryReport, long threadId, int simId) {
        ContentValues v = values(address, body, subject, date, simId);
        v.put(Telephony.Sms.READ, read ? 1 : 0);
        if (deliveryReport) {
            v.put(Telephony.Sms.STATUS, Telephony.Sms.STATUS_PENDING);
        }
        if (threadId != -1L) {
            v.put(Telephony.Sms.THREAD_ID, threadId);
        }
        return resolver.insert(uri, v);
    }

    private static ContentValues values(String address, String body, String subject, Long date,
            int simId) {
        ContentValues v = new ContentValues();
        v.put(Telephony.Sms.ADDRESS, address);
        if (date != null) {
            v.put(Telephony.Sms.DATE, date);
        }
        v.put(Telephony.Sms.SUBJECT, subject);
        v.put(Telephony.Sms.BODY, body);
        v.put(SIM_ID, simId);
        return v;
    }

    public static ArrayList<String> divideMessage(String text, int slotId) {
        return SmsManager.getDefault().divideMessage(text);
    }

    public static int[] calculateLength(CharSequence body, boolean use7bitOnly, int slotId) {
        return SmsMessage.calculateLength(body, use7bitOnly);
    }

    public static void sendMultipartTextMessage(String destination, String scAddress,
            ArrayList<String> parts, int slotId, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        SmsManager.getDefault().sendMultipartTextMessage(destination, scAddress, parts, sentIntents,
                deliveryIntents);
    }

    public static void sendMultipartTextMessageWithEncodingType(String destination, String scAddress,
            ArrayList<String> parts, int encodingType, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        sendMultipartTextMessage(destination, scAddress, parts, 0, sentIntents, deliveryIntents);
    }

    public static void sendMultipartTextMessageWithEncodingType(String destination, String scAddress,
            ArrayList<String> parts, int encodingType, int slotId,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        sendMultipartTextMessage(destination, scAddress, parts, slotId, sentIntents, deliveryIntents);
    }

    public static void sendMultipartTextMessageWithExtraParams(String destination, String scAddress,
            ArrayList<String> parts, Bundle extraParams, int slotId,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        sendMultipartTextMessage(destination, scAddress, parts, slotId, sentIntents, deliveryIntents);
    }

    public static void sendDataMessage(String destination, String scAddress, short port, byte[] data,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        SmsManager.getDefault().sendDataMessage(destination, scAddress, port, data, sentIntent,
                deliveryIntent);
    }
}
