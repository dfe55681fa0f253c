/*
 * Implements the messaging adapter interface with fixed default answers. Every boolean query
 * returns false. Every int or long returns 0. Every String, Uri, list, array or status object
 * returns null, and every void method has an empty body. No argument is read and nothing is
 * stored, so calls share no state and need no particular order. Because all numeric constants
 * share the value 0, callers cannot tell any two of them apart by comparison, and any object
 * result must be null-checked before use.
 */
package com.lenovo.adapter.samsung;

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
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapterInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * No fields or constructors are declared, so instances come from the default constructor, hold
 * nothing, and any two of them answer every call identically.
 */
public class SamsungMsgAdapter implements IdeafriendMsgAdapterInterface {

    /**
     * Returns 0, the same value getConst_CELL_BROADCAST_THREAD returns, so a thread-type
     * comparison cannot separate the two kinds.
     */
    @Override
    public int getConst_WAPPUSH_THREAD() {
        return 0;
    }
    @Override
    public int getConst_CELL_BROADCAST_THREAD() {
        return 0;
    }
    /**
     * This and the support checks down to isLenovoSIMSlotInd_1_2_Support all return false, so
     * every optional feature they gate is reported as absent.
     */
    @Override
    public boolean isLenovoMsgFolderViewSupport() {
        return false;
    }
    @Override
    public boolean isLenovoWapPushSupport() {
        return false;
    }
    @Override
    public boolean isLenovoDRMSupport() {
        return false;
    }
    @Override
    public boolean isLenovoSendRRSupport() {
        return false;
    }
    @Override
    public boolean isLenovoSIMSlotInd_WG_G_Support() {
        return false;
    }
    @Override
    public boolean isLenovoSIMSlotInd_1_2_Support() {
        return false;
    }
    /**
     * Returns null like every String constant here, so a caller must check for null before using
     * the result as a key, action or column name.
     */
    @Override
    public String getConst_SIM_SETTINGS_INFO_CHANGED() {
        return null;
    }
    @Override
    public String getConst_SMS_SIM_SETTING() {
        return null;
    }
    @Override
    public String getConst_GPRS_CONNECTION_SETTING() {
        return null;
    }
    @Override
    public int getConst_GPRS_CONNECTION_SETTING_DEFAULT() {
        return 0;
    }
    @Override
    public String getConst_GPRS_CONNECTION_SIM_SETTING() {
        return null;
    }
    /**
     * NEVER, ALWAYS_ASK and NOT_SET all return 0L, so a stored setting of 0 equals all three at
     * once.
     */
    @Override
    public long getConst_GPRS_CONNECTION_SIM_SETTING_NEVER() {
        return 0;
    }
    @Override
    public long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
        return 0;
    }
    @Override
    public long getConst_DEFAULT_SIM_NOT_SET() {
        return 0;
    }
    /**
     * SIM_1 and SIM_2 both return 0, so a test such as simId == getConst_LENOVO_SIM_2() is true
     * for exactly the value that also matches SIM_1.
     */
    @Override
    public int getConst_LENOVO_SIM_1() {
        return 0;
    }
    @Override
    public int getConst_LENOVO_SIM_2() {
        return 0;
    }
    @Override
    public String getConst_LENOVO_SIM_ID_KEY() {
        return null;
    }
    /**
     * All ten SIM_INDICATOR constants from UNKNOWN to ROAMINGCONNECTED return 0.
     */
    @Override
    public int getConst_SIM_INDICATOR_UNKNOWN() {
        return 0;
    }
    @Override
    public int getConst_SIM_INDICATOR_ABSENT() {
        return 0;
    }
    @Override
    public int getConst_SIM_INDICATOR_RADIOOFF() {
        return 0;
    }
    @Override
    public int getConst_SIM_INDICATOR_LOCKED() {
        return 0;
    }
    @Override
    public int getConst_SIM_INDICATOR_INVALID() {
        return 0;
    }
    @Override
    public int getConst_SIM_INDICATOR_SEARCHING() {
        return 0;
    }
    @Override
    public int getConst_SIM_INDICATOR_NORMAL() {
        return 0;
    }
    @Override
    public int getConst_SIM_INDICATOR_ROAMING() {
        return 0;
    }
    @Override
    public int getConst_SIM_INDICATOR_CONNECTED() {
        return 0;
    }
    @Override
    public int getConst_SIM_INDICATOR_ROAMINGCONNECTED() {
        return 0;
    }
    @Override
    public String getConst_REASON_NO_SUCH_PDP() {
        return null;
    }
    /**
     * Ignores slotId and returns 0, which equals every SIM_INDICATOR constant above; for slot 1
     * the result matches both getConst_SIM_INDICATOR_ABSENT() and getConst_SIM_INDICATOR_NORMAL().
     */
    @Override
    public int getSimIndicatorState(int slotId) {
        return 0;
    }
    /**
     * Neither tm nor subId is read; no TelephonyManager query is made, and 0 comes back for any
     * subscription.
     */
    @Override
    public int getDataState(TelephonyManager tm, int subId) {
        return 0;
    }
    /**
     * Declares RemoteException but never calls mITelephony, so it never throws and returns false
     * even when mITelephony is null.
     */
    @Override
    public boolean isTestIccCard(ITelephony mITelephony) throws RemoteException {
        return false;
    }
    /**
     * Gives a null Uri for every slot, so a query built on it needs a null check first.
     */
    @Override
    public Uri getCarriersContentUri(int slotId) {
        return null;
    }
    /**
     * context, slot and phoneid are unused; the result is null whatever is passed.
     */
    @Override
    public Uri getMmsNotificationRingTone(Context context,int slot,int phoneid) {
        return null;
    }

    @Override
    public String getConst_SMS_SIM_ID() {
        return null;
    }
    @Override
    public int getConst_SMS_RESULT_ERROR_SIM_MEM_FULL() {
        return 0;
    }
    /**
     * SUCCESS and SIM_MEM_FULL both return 0, so a result code compared against them matches both.
     */
    @Override
    public int getConst_SMS_RESULT_ERROR_SUCCESS() {
        return 0;
    }
    /**
     * All six validity-period constants from NO_DURATION to MAX_DURATION return 0, so every
     * duration choice yields the same value.
     */
    @Override
    public int getConst_SMS_VALIDITY_PERIOD_NO_DURATION() {
        return 0;
    }
    @Override
    public int getConst_SMS_VALIDITY_PERIOD_ONE_HOUR() {
        return 0;
    }
    @Override
    public int getConst_SMS_VALIDITY_PERIOD_SIX_HOURS() {
        return 0;
    }
    @Override
    public int getConst_SMS_VALIDITY_PERIOD_TWELVE_HOURS() {
        return 0;
    }
    @Override
    public int getConst_SMS_VALIDITY_PERIOD_ONE_DAY() {
        return 0;
    }
    @Override
    public int getConst_SMS_VALIDITY_PERIOD_MAX_DURATION() {
        return 0;
    }
    @Override
    public String getConst_SMS_EXTRA_PARAMS_VALIDITY_PERIOD() {
        return null;
    }
    @Override
    public String getConst_SMS_EXTRA_PARAMS_PRIORITY() {
        return null;
    }
    /**
     * Nothing is written through resolver; null is returned instead of the new row's Uri, and the
     * four adders that follow do the same.
     */
    @Override
    public Uri addMessagetoSmsInbox(ContentResolver resolver, String address, String body,
                                    String subject, String smsServiceCenter, Long date, boolean read, int simId) {
        return null;
    }
    @Override
    public Uri addMessagetoSmsSentbox(ContentResolver resolver, String address, String body,
                                      String subject, String smsServiceCenter, Long date, int simId) {
        return null;
    }
    @Override
    public Uri addMessagetoSmsOutbox(ContentResolver resolver, String address, String body,
                                     String subject, Long date, boolean deliveryReport, long sim_id, int sim_card) {
        return null;
    }
    @Override
    public Uri addMessagetoSmsDraft(ContentResolver resolver, String address, String body,
                                    String subject, Long date, int simId) {
        return null;
    }
    @Override
    public Uri addMessageToUri(ContentResolver resolver,
                               Uri uri, String address, String body, String subject,
                               Long date, boolean read, boolean deliveryReport, long threadId, int simId) {
        return null;
    }
    /**
     * Returns 0 without touching the card; text is not read, so an empty or null list gives the
     * same result. The overload with simId behaves identically.
     */
    @Override
    public int copyTextMessageToIccCard(String scAddress, String address,
                                        List<String> text, int status, long timestamp) {
        return 0;
    }

    @Override
    public int copyTextMessageToIccCard(String scAddress, String address,
                                        List<String> text, int status, long timestamp,
                                        int simId) {
        return 0;
    }

    /**
     * smsc and pdu are never read and no copy is made; false comes back for any input.
     */
    @Override
    public boolean copyMessageToIcc(byte[] smsc, byte[] pdu, int status, int simId) {
        return false;
    }

    /**
     * Returns null rather than a list of parts, so a caller that sizes or iterates the result must
     * check for null; empty text gives the same null.
     */
    @Override
    public ArrayList<String> divideMessage(String text, int encodingType) {
        return null;
    }
    /**
     * Returns null instead of a length array, so indexing the result without a check throws
     * NullPointerException.
     */
    @Override
    public int[] calculateLength(CharSequence messageBody, boolean use7bitOnly, int simId) {
        return null;
    }
    /**
     * Empty body: nothing is sent and none of sentIntents or deliveryIntents is fired, so a
     * receiver waiting on those intents gets no callback.
     */
    @Override
    public void sendMultipartTextMessageWithEncodingType(
            String destinationAddress, String scAddress, ArrayList<String> parts, int encodingType, ArrayList<android.app.PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents){

    }
    @Override
    public void sendMultipartTextMessageWithEncodingType(
            String destinationAddress, String scAddress, ArrayList<String> parts, int encodingType, int simId,
            ArrayList<android.app.PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents){

    }
    /**
     * Same as the encoding-type variants: simId and parts are ignored and no PendingIntent is
     * sent.
     */
    @Override
    public void sendMultipartTextMessage(
            String destinationAddress, String scAddress, ArrayList<String> parts,
            int simId, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {

    }

    /**
     * extrasParams is not read, so validity-period or priority extras have no effect, and no
     * message is sent.
     */
    @Override
    public void sendMultipartTextMessageWithExtraParams(String destinationAddress, String scAddress,
                                                        ArrayList<String> parts, Bundle extrasParams, int simId,
                                                        ArrayList<PendingIntent> sentIntents,
                                                        ArrayList<PendingIntent> deliveryIntents) {
    }

    /**
     * data and destinationPort are dropped unsent; sentIntent and deliveryIntent never fire.
     */
    @Override
    public void sendDataMessage(String destinationAddress, String scAddress, short destinationPort,
                                byte[] data, PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {

    }
    /**
     * Returns null in place of a memory-status object for any simId.
     */
    @Override
    public IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus getSmsSimMemoryStatus(int simId) {
        return null;
    }
    @Override
    public String getScAddress(int simId) {
        return null;
    }
    /**
     * Returns false and stores nothing, so getScAddress still answers null afterwards.
     */
    @Override
    public boolean setScAddress(String scAddr, int simId) {
        return false;
    }
    /**
     * sms is never dereferenced, so a null message also returns 0.
     */
    @Override
    public int getMessageSimId(SmsMessage sms) {
        return 0;
    }
    /**
     * simId is discarded; nothing is kept for a later call to read.
     */
    @Override
    public void setLastIncomingSmsSimId(int simId) {

    }
    /**
     * status is discarded with no side effect.
     */
    @Override
    public void setSmsMemoryStatus(boolean status) {

    }
    @Override
    public String getConst_MMS_SIM_ID() {
        return null;
    }
    @Override
    public String getConst_MMS_PENDING_SIM_ID() {
        return null;
    }
    @Override
    public String getConst_MMS_EXTRA_DRM_LEVEL() {
        return null;
    }
    /**
     * FL, SD and ALL all return 0, so a DRM level check matches all three.
     */
    @Override
    public int getConst_MMS_DRM_LEVEL_FL() {
        return 0;
    }

    @Override
    public int getConst_MMS_DRM_LEVEL_SD() {
        return 0;
    }

    @Override
    public int getConst_MMS_DRM_LEVEL_ALL() {
        return 0;
    }


    /**
     * nwInfo is not read, so null is accepted and 0 is returned.
     */
    @Override
    public int getSimId(NetworkInfo nwInfo) {
        return 0;
    }
    /**
     * connMgr is not called and no feature is requested, so the paired stopUsingNetworkFeature has
     * nothing to release.
     */
    @Override
    public int startUsingNetworkFeature(ConnectivityManager connMgr,
                                        int networkType, String feature, int simId) {
        return 0;
    }
    @Override
    public void stopUsingNetworkFeature(ConnectivityManager connMgr,
                                        int networkType, String feature, int simId) {

    }
    /**
     * retryHandler is not installed, so mHttpClient keeps whatever retry behaviour it already had.
     */
    @Override
    public void setHttpRequestRetryHandler(AndroidHttpClient mHttpClient,
                                           DefaultHttpRequestRetryHandler retryHandler) {

    }
    /**
     * Every cell-broadcast column name and Uri from here to getConst_CB_SMS_RECEIVED_ACTION
     * returns null.
     */
    @Override
    public String getConst_CB_ID() {
        return null;
    }
    @Override
    public Uri getConst_CB_CONTENT_URI() {
        return null;
    }
    @Override
    public Uri getConst_CB_ADDRESS_URI() {
        return null;
    }
    @Override
    public String getConst_CB_DEFAULT_SORT_ORDER() {
        return null;
    }
    @Override
    public String getConst_CB_SIM_ID() {
        return null;
    }
    @Override
    public String getConst_CB_CHANNEL_ID() {
        return null;
    }
    @Override
    public String getConst_CB_DATE() {
        return null;
    }
    @Override
    public String getConst_CB_READ() {
        return null;
    }
    @Override
    public String getConst_CB_BODY() {
        return null;
    }
    @Override
    public String getConst_CB_THREAD_ID() {
        return null;
    }
    @Override
    public String getConst_CB_SEEN() {
        return null;
    }
    @Override
    public String getConst_CB_LOCKED() {
        return null;
    }
    @Override
    public String getConst_CB_ADDRESS() {
        return null;
    }
    @Override
    public Uri getConst_CB_CBCHANEL_CONTENT_URI() {
        return null;
    }
    @Override
    public String getConst_CB_CBCHANEL_NAME() {
        return null;
    }
    @Override
    public String getConst_CB_CBCHANEL_NUMBER() {
        return null;
    }
    @Override
    public String getConst_CB_CBCHANEL_ENABLE() {
        return null;
    }
    @Override
    public String getConst_CB_SMS_RECEIVED_ACTION() {
        return null;
    }
    /**
     * Every WAP push column name and content Uri from here to getConst_WAP_SIM_ID returns null.
     */
    @Override
    public String getConst_WAP_ID() {
        return null;
    }
    @Override
    public String getConst_WAP_COUNT() {
        return null;
    }
    @Override
    public String getConst_WAP_DEFAULT_SORT_ORDER() {
        return null;
    }
    @Override
    public Uri getConst_WAP_CONTENT_URI() {
        return null;
    }
    @Override
    public Uri getConst_WAP_CONTENT_URI_SI() {
        return null;
    }
    @Override
    public Uri getConst_WAP_CONTENT_URI_SL() {
        return null;
    }
    @Override
    public Uri getConst_WAP_CONTENT_URI_THREAD() {
        return null;
    }
    @Override
    public String getConst_WAP_THREAD_ID() {
        return null;
    }
    @Override
    public String getConst_WAP_ADDR() {
        return null;
    }
    @Override
    public String getConst_WAP_SERVICE_ADDR() {
        return null;
    }
    @Override
    public String getConst_WAP_READ() {
        return null;
    }
    @Override
    public String getConst_WAP_SEEN() {
        return null;
    }
    @Override
    public String getConst_WAP_LOCKED() {
        return null;
    }
    @Override
    public String getConst_WAP_ERROR() {
        return null;
    }
    @Override
    public String getConst_WAP_DATE() {
        return null;
    }
    @Override
    public String getConst_WAP_TYPE() {
        return null;
    }
    @Override
    public String getConst_WAP_SIID() {
        return null;
    }
    @Override
    public String getConst_WAP_URL() {
        return null;
    }
    @Override
    public String getConst_WAP_CREATE() {
        return null;
    }
    @Override
    public String getConst_WAP_EXPIRATION() {
        return null;
    }
    @Override
    public String getConst_WAP_ACTION() {
        return null;
    }
    @Override
    public String getConst_WAP_TEXT() {
        return null;
    }
    @Override
    public String getConst_WAP_SIM_ID() {
        return null;
    }
    /**
     * SI and SL both return 0, so a stored type cannot be mapped to one of them.
     */
    @Override
    public int getConst_WAP_TYPE_SI() {
        return 0;
    }
    @Override
    public int getConst_WAP_TYPE_SL() {
        return 0;
    }
    /**
     * The status pairs SEEN/UNSEEN, READ/UNREAD and LOCKED/UNLOCKED each return 0, so a status of
     * 0 matches both sides of every pair.
     */
    @Override
    public int getConst_WAP_STATUS_SEEN() {
        return 0;
    }
    @Override
    public int getConst_WAP_STATUS_UNSEEN() {
        return 0;
    }
    @Override
    public int getConst_WAP_STATUS_READ() {
        return 0;
    }
    @Override
    public int getConst_WAP_STATUS_UNREAD() {
        return 0;
    }
    @Override
    public int getConst_WAP_STATUS_LOCKED() {
        return 0;
    }
    @Override
    public int getConst_WAP_STATUS_UNLOCKED() {
        return 0;
    }
}
