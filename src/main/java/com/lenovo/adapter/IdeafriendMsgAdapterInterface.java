/*
 * Defines the messaging adapter contract: writing SMS into provider folders through a
 * ContentResolver, sending text and data messages per card, copying messages to the ICC, and
 * per-card network features and SIM indicator state. It also exposes many getters for column
 * names, content Uris and status codes used with WAP push, cell broadcast and MMS data. Like the
 * telephony adapter interface it holds no state. Methods that store messages return a Uri, and
 * constants are read at run time through getConst_ methods instead of being compiled into callers.
 */
package com.lenovo.adapter;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

public interface IdeafriendMsgAdapterInterface {
    /**
     * date is a boxed Long in every add method, so null is a legal argument at compile time. The
     * variants differ in which of smscstr, subId, read, deliveryReport, threadId and streamType
     * they carry.
     */
    Uri addMessagetoSmsSentbox(ContentResolver cr, String address,
            String body, String subject, String smscstr, Long date, int subId);

    Uri addMessagetoSmsOutbox(ContentResolver cr, String address, String body,
            String subject, Long date, boolean deliveryReport, long threadId, int streamType);

    Uri addMessagetoSmsDraft(ContentResolver cr, String address, String body,
            String subject, Long date, int streamType);

    /**
     * addMessageToUri is the only add method that takes the target Uri from the caller; the others
     * name their folder in the method name.
     */
    Uri addMessageToUri(ContentResolver resolver,
            Uri uri, String address, String body,
            String subject, Long date, boolean read,
            boolean deliveryReport, long threadId, int streamType);

    Uri addMessagetoSmsInbox(ContentResolver cr, String address, String body,
            String subject, String smscstr, Long date, boolean read, int subId);

    /**
     * Column names, action strings and content Uris come from getters, so code that builds queries
     * or intents should call them rather than hard-code the strings, which keeps it in step with
     * the implementation in use.
     */
    String getConst_SMS_SIM_SETTING();

    int getConst_SIM_INDICATOR_ABSENT();
    int getConst_SIM_INDICATOR_INVALID();
    long getConst_DEFAULT_SIM_NOT_SET();
    long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK();
    String getConst_REASON_NO_SUCH_PDP();
    String getConst_SIM_SETTINGS_INFO_CHANGED();

    String getConst_GPRS_CONNECTION_SETTING();
    int getConst_GPRS_CONNECTION_SETTING_DEFAULT();
    String getConst_GPRS_CONNECTION_SIM_SETTING();
    long getConst_GPRS_CONNECTION_SIM_SETTING_NEVER();

    String getConst_WAP_TEXT();
    String getConst_WAP_DATE();
    String getConst_WAP_ACTION();
    int getConst_WAPPUSH_THREAD();
    String getConst_WAP_SIM_ID();
    String getConst_WAP_THREAD_ID();

    String getConst_CB_SIM_ID();
    String getConst_CB_THREAD_ID();
    Uri getConst_CB_CONTENT_URI();

    String getConst_SMS_SIM_ID();
    boolean isLenovoWapPushSupport();
    Uri getConst_WAP_CONTENT_URI_SL();
    int getConst_WAP_TYPE_SL();

    String getConst_WAP_COUNT();
    String getConst_WAP_SIID();
    String getConst_WAP_CREATE();
    String getConst_WAP_EXPIRATION();
    String getConst_WAP_URL();
    String getConst_WAP_ERROR();

    Uri getConst_WAP_CONTENT_URI_SI();
    int getConst_WAP_TYPE_SI();

    String getConst_WAP_SERVICE_ADDR();
    Uri getConst_WAP_CONTENT_URI();
    String getConst_WAP_ID();
    String getConst_WAP_LOCKED();
    String getConst_WAP_ADDR();
    String getConst_WAP_TYPE();
    String getConst_WAP_READ();
    Uri getConst_WAP_CONTENT_URI_THREAD();
    String getConst_WAP_DEFAULT_SORT_ORDER();
    String getConst_CB_SMS_RECEIVED_ACTION();
    String getConst_WAP_SEEN();
    String getConst_CB_CHANNEL_ID();

    int getConst_WAP_STATUS_UNSEEN();
    int getConst_WAP_STATUS_UNREAD();
    int getConst_WAP_STATUS_READ();
    int getConst_WAP_STATUS_LOCKED();
    int getConst_WAP_STATUS_SEEN();
    int getConst_WAP_STATUS_UNLOCKED();

    String getConst_CB_ID();
    String getConst_CB_SEEN();
    String getConst_CB_READ();
    String getConst_CB_LOCKED();
    String getConst_CB_ADDRESS();
    String getConst_CB_DATE();
    String getConst_CB_BODY();

    Uri getConst_CB_ADDRESS_URI();
    String getConst_CB_DEFAULT_SORT_ORDER();
    int getConst_CELL_BROADCAST_THREAD();

    String  getConst_CB_CBCHANEL_ENABLE();
    String  getConst_CB_CBCHANEL_NUMBER();
    String  getConst_CB_CBCHANEL_NAME();
    Uri     getConst_CB_CBCHANEL_CONTENT_URI();

    String getConst_LENOVO_SIM_ID_KEY();
    int getConst_LENOVO_SIM_1();
    int getConst_LENOVO_SIM_2();

    String getConst_MMS_PENDING_SIM_ID();
    String getConst_MMS_SIM_ID();

    int getConst_MMS_DRM_LEVEL_SD();
    int getConst_MMS_DRM_LEVEL_FL();
    String getConst_MMS_EXTRA_DRM_LEVEL();
    int getConst_MMS_DRM_LEVEL_ALL();

    boolean isLenovoDRMSupport();

    boolean setScAddress(String scAddress, int simId);
    String getScAddress(int simId);
    /**
     * destinationPort is a Java short, which is signed, so ports above 32767 must be passed as
     * their wrapped value; for example, (short) 40000 is -25536.
     */
    void sendDataMessage(String destinationAddress, String scAddress, short destinationPort,
            byte[] data, PendingIntent sentIntent, PendingIntent deliveryIntent, int simId);
    /**
     * Here simId sits just before the two PendingIntent lists, the same position it takes in the
     * WithEncodingType overload that has one.
     */
    void sendMultipartTextMessage(String destinationAddress, String scAddress,
            ArrayList<String> parts, int simId,
            ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents);
    /**
     * The two WithEncodingType overloads differ only by this simId. Because encodingType and simId
     * are both int, swapping them still compiles, so check the argument order when calling.
     */
    void sendMultipartTextMessageWithEncodingType(String destinationAddress, String scAddress,
            ArrayList<String> parts, int encodingType, int simId,
            ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents);
    void sendMultipartTextMessageWithEncodingType(String destinationAddress, String scAddress,
            ArrayList<String> parts, int encodingType,
            ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents);
    /**
     * This variant carries extras in a Bundle and takes a streamType instead of a simId.
     */
    void sendMultipartTextMessageWithExtraParams(String destinationAddress,
            String scAddress, ArrayList<String> parts, Bundle extras,
            int streamType, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents);
    String getConst_SMS_EXTRA_PARAMS_PRIORITY();
    String  getConst_SMS_EXTRA_PARAMS_VALIDITY_PERIOD();
    boolean isLenovoSendRRSupport();
    int getConst_SMS_VALIDITY_PERIOD_NO_DURATION();
    int getConst_SMS_VALIDITY_PERIOD_ONE_HOUR();
    int getConst_SMS_VALIDITY_PERIOD_TWELVE_HOURS();
    int getConst_SMS_VALIDITY_PERIOD_ONE_DAY();
    int getConst_SMS_VALIDITY_PERIOD_SIX_HOURS();
    int getConst_SMS_VALIDITY_PERIOD_MAX_DURATION();
    int getConst_SMS_RESULT_ERROR_SUCCESS();

    //message folder view
    boolean isLenovoMsgFolderViewSupport();

    boolean copyMessageToIcc(byte[] smsc, byte[] pdu, int status, int streamType);
    /**
     * divideMessage returns an ArrayList<String>, the same type the multipart send methods take
     * for parts.
     */
    ArrayList<String> divideMessage(String text, int streamType);
    /**
     * isTestIccCard works through the caller's ITelephony binder and declares RemoteException,
     * which the caller must handle.
     */
    boolean isTestIccCard(ITelephony iTelephony) throws RemoteException;
    int[] calculateLength(CharSequence messageBody, boolean use7bitOnly, int streamType);
    void setHttpRequestRetryHandler(AndroidHttpClient httpClient, DefaultHttpRequestRetryHandler DefaultHttpRequestRetryHandler);
    void setLastIncomingSmsSimId(int simId);
    Uri getCarriersContentUri(int simId);
    void setSmsMemoryStatus(boolean isFull);

    /**
     * The return type is nested in IdeafriendMsgAdapter.SmsAp, so this interface cannot compile
     * apart from that class.
     */
    IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus getSmsSimMemoryStatus(int simId);

    int getConst_SMS_RESULT_ERROR_SIM_MEM_FULL();

    int getConst_SIM_INDICATOR_CONNECTED();

    int getConst_SIM_INDICATOR_LOCKED();

    int getConst_SIM_INDICATOR_NORMAL();

    int getConst_SIM_INDICATOR_RADIOOFF();

    int getConst_SIM_INDICATOR_ROAMING();

    int getConst_SIM_INDICATOR_ROAMINGCONNECTED();

    int getConst_SIM_INDICATOR_SEARCHING();

    int getConst_SIM_INDICATOR_UNKNOWN();

    boolean isLenovoSIMSlotInd_1_2_Support();

    boolean isLenovoSIMSlotInd_WG_G_Support();

    /**
     * getDataState, divideMessage, calculateLength and copyMessageToIcc take an int streamType,
     * while the SIM-aware send and copy calls take a simId, so the two kinds of int are not
     * interchangeable by type.
     */
    int getDataState(TelephonyManager tm, int streamType);

    int getSimIndicatorState(int simId);

    int startUsingNetworkFeature(ConnectivityManager connMgr, int netType, String feature, int simId);

    void stopUsingNetworkFeature(ConnectivityManager connMgr, int netType,
            String feature, int simId);

    int getSimId(NetworkInfo networkInfo);
    int getMessageSimId(SmsMessage sms);
    /**
     * The two copyTextMessageToIccCard overloads share every argument except the trailing simId.
     * Their text is a List<String>, not the ArrayList the send methods take.
     */
    int copyTextMessageToIccCard(String scAddress, String address,
            List<String> text, int status, long timestamp, int simId);
    int copyTextMessageToIccCard(String scAddress, String address,
            List<String> text, int status, long timestamp);
    /**
     * The third argument is an int named Const_LENOVO_SIM_1, the same name as the value
     * getConst_LENOVO_SIM_1 returns.
     */
    Uri getMmsNotificationRingTone(Context context, int currentSmsSubId,
            int Const_LENOVO_SIM_1);
}
