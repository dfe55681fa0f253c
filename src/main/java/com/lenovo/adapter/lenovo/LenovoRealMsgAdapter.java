/*
 * Adapts the app's messaging interface to the Lenovo framework: almost every method forwards to a
 * static constant or static method of one of six framework adapter classes covering common
 * messaging, system/SIM state, SMS, MMS, cell broadcast and WAP push. Two static values are
 * settled once when the class loads: whether the framework offers a (Context, int, int)
 * getMmsNotificationRingTone, and which key string to use for the SMS priority extra. The ringtone
 * lookup uses the framework method when the check passed and otherwise picks a Uri by platform,
 * operator and slot. The SIM memory query copies the framework's status object into the app's own
 * status type. The class keeps no instance state, so each call is independent.
 */
package com.lenovo.adapter.lenovo;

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
import android.text.TextUtils;

import com.LenovoFramework.adapter.mms.LenovoCBAdapter;
import com.LenovoFramework.adapter.mms.LenovoMmsAdapter;
import com.LenovoFramework.adapter.mms.LenovoMsgCommonAdapter;
import com.LenovoFramework.adapter.mms.LenovoSmsAdapter;
import com.LenovoFramework.adapter.mms.LenovoSystemAdapter;
import com.LenovoFramework.adapter.mms.LenovoWapAdapter;
import com.android.internal.telephony.ITelephony;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapterInterface;
import com.lenovo.ideafriend.mms.android.ui.MessageUtils;
import com.lenovo.ideafriend.utils.LoadMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * Holds no instance fields; every method reads static framework members, so any number of
 * instances behave identically.
 */
public class LenovoRealMsgAdapter implements IdeafriendMsgAdapterInterface {
    /**
     * True only when LoadMethod.isMethodExisted reports the named method with parameter types
     * Context, int, int on the common adapter class; as a static final it is fixed for the life of
     * the process, and getMmsNotificationRingTone reaches the direct framework call only when it
     * is true.
     */
    private static final boolean sGetMmsNotificationRingToneFromAdapter = LoadMethod
            .isMethodExisted("com.LenovoFramework.adapter.mms.LenovoMsgCommonAdapter",
                    "getMmsNotificationRingTone", Context.class, int.class,
                    int.class);
    /**
     * Not final, but the static block below assigns it on both branches, so after class
     * initialisation it is never null.
     */
    private static String EXTRA_PARAMS_PRIORITY = null;
    static {
        // Runs once at class initialisation; the framework field is read only inside the branch
        // where the check reported it present.
        if(LoadMethod.isFieldExisted("com.LenovoFramework.adapter.mms.LenovoSmsAdapter", 
                "EXTRA_PARAMS_PRIORITY")){
            // if adapter support EXTRA_PARAMS_PRIORITY field, replace it
            EXTRA_PARAMS_PRIORITY = LenovoSmsAdapter.EXTRA_PARAMS_PRIORITY;
        }else {
            // Fallback key used when the framework class has no such field;
            // getConst_SMS_EXTRA_PARAMS_PRIORITY returns whichever value was chosen here.
            EXTRA_PARAMS_PRIORITY = "cdma_sms_priority";
        }
    }
    
    /**
     * Thread-type constants come from the common adapter and are read on every call rather than
     * cached.
     */
    @Override
    public int getConst_WAPPUSH_THREAD() {
        return LenovoMsgCommonAdapter.WAPPUSH_THREAD;
    }

    @Override
    public int getConst_CELL_BROADCAST_THREAD() {
        return  LenovoMsgCommonAdapter.CELL_BROADCAST_THREAD;
    }

    /**
     * Feature switches: each returns a boolean constant of the system adapter unchanged.
     */
    @Override
    public boolean isLenovoMsgFolderViewSupport() {
        return LenovoSystemAdapter.LENOVO_MSG_FOLDERVIEW_SUPPORT;
    }

    @Override
    public boolean isLenovoWapPushSupport() {
        return LenovoSystemAdapter.LENOVO_WAPPUSH_SUPPORT;
    }
    
    @Override
    public boolean isLenovoDRMSupport() {
        return LenovoSystemAdapter.LENOVO_DRM_SUPPORT;
    }
    
    @Override
    public boolean isLenovoSendRRSupport() {
        return LenovoSystemAdapter.LENOVO_SEND_RR_SUPPORT;
    }

    @Override
    public boolean isLenovoSIMSlotInd_WG_G_Support() {
        return LenovoSystemAdapter.LENOVO_SIM_SLOT_IND_WG_G;
    }

    @Override
    public boolean isLenovoSIMSlotInd_1_2_Support() {
        return LenovoSystemAdapter.LENOVO_SIM_SLOT_IND_1_2;
    }

    /**
     * Setting and broadcast key names, returned as the system adapter defines them.
     */
    @Override
    public String getConst_SIM_SETTINGS_INFO_CHANGED() {
        return LenovoSystemAdapter.SIM_SETTINGS_INFO_CHANGED;
    }

    @Override
    public String getConst_SMS_SIM_SETTING() {
        return LenovoSystemAdapter.SMS_SIM_SETTING;
    }

    @Override
    public String getConst_GPRS_CONNECTION_SETTING() {
        return LenovoSystemAdapter.GPRS_CONNECTION_SETTING;
    }

    @Override
    public int getConst_GPRS_CONNECTION_SETTING_DEFAULT() {
        return LenovoSystemAdapter.GPRS_CONNECTION_SETTING_DEFAULT;
    }

    @Override
    public String getConst_GPRS_CONNECTION_SIM_SETTING() {
        return LenovoSystemAdapter.GPRS_CONNECTION_SIM_SETTING;
    }

    @Override
    public long getConst_GPRS_CONNECTION_SIM_SETTING_NEVER() {
        return LenovoSystemAdapter.GPRS_CONNECTION_SIM_SETTING_NEVER;
    }

    /**
     * Sentinel long values for the default-SIM setting, kept as long to match the system adapter's
     * types.
     */
    @Override
    public long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
        return LenovoSystemAdapter.DEFAULT_SIM_SETTING_ALWAYS_ASK;
    }

    @Override
    public long getConst_DEFAULT_SIM_NOT_SET() {
        return LenovoSystemAdapter.DEFAULT_SIM_NOT_SET;
    }

    /**
     * Slot identifiers that other SIM-aware calls in this class take as their slot or subscription
     * argument.
     */
    @Override
    public int getConst_LENOVO_SIM_1() {
        return LenovoSystemAdapter.LENOVO_SIM_1;
    }

    @Override
    public int getConst_LENOVO_SIM_2() {
        return LenovoSystemAdapter.LENOVO_SIM_2;
    }

    @Override
    public String getConst_LENOVO_SIM_ID_KEY() {
        return LenovoSystemAdapter.LENOVO_SIM_ID_KEY;
    }

    /**
     * SIM indicator codes; getSimIndicatorState below returns an int from the same system adapter,
     * which callers can compare against these accessors.
     */
    @Override
    public int getConst_SIM_INDICATOR_UNKNOWN() {
        return LenovoSystemAdapter.SIM_INDICATOR_UNKNOWN;
    }

    @Override
    public int getConst_SIM_INDICATOR_ABSENT() {
        return LenovoSystemAdapter.SIM_INDICATOR_ABSENT;
    }

    @Override
    public int getConst_SIM_INDICATOR_RADIOOFF() {
        return LenovoSystemAdapter.SIM_INDICATOR_RADIOOFF;
    }

    @Override
    public int getConst_SIM_INDICATOR_LOCKED() {
        return LenovoSystemAdapter.SIM_INDICATOR_LOCKED;
    }

    @Override
    public int getConst_SIM_INDICATOR_INVALID() {
        return LenovoSystemAdapter.SIM_INDICATOR_INVALID;
    }

    @Override
    public int getConst_SIM_INDICATOR_SEARCHING() {
        return LenovoSystemAdapter.SIM_INDICATOR_SEARCHING;
    }

    @Override
    public int getConst_SIM_INDICATOR_NORMAL() {
        return LenovoSystemAdapter.SIM_INDICATOR_NORMAL;
    }

    @Override
    public int getConst_SIM_INDICATOR_ROAMING() {
        return LenovoSystemAdapter.SIM_INDICATOR_ROAMING;
    }

    @Override
    public int getConst_SIM_INDICATOR_CONNECTED() {
        return LenovoSystemAdapter.SIM_INDICATOR_CONNECTED;
    }

    @Override
    public int getConst_SIM_INDICATOR_ROAMINGCONNECTED() {
        return LenovoSystemAdapter.SIM_INDICATOR_ROAMINGCONNECTED;
    }

    @Override
    public String getConst_REASON_NO_SUCH_PDP() {
        return LenovoSystemAdapter.REASON_NO_SUCH_PDP;
    }

    /**
     * Pure pass-through; slotId is not range-checked here.
     */
    @Override
    public int getSimIndicatorState(int slotId) {
        return LenovoSystemAdapter.getSimIndicatorState(slotId);
    }

    /**
     * Forwards the caller's TelephonyManager and subscription unchanged.
     */
    @Override
    public int getDataState(TelephonyManager telManager, int subscription) {
        return LenovoSystemAdapter.getDataState(telManager,subscription);
    }

    /**
     * Any RemoteException raised by the framework call propagates to the caller untouched.
     */
    @Override
    public boolean isTestIccCard(ITelephony phone) throws RemoteException {
        return LenovoSystemAdapter.isTestIccCard(phone);
    }

    /**
     * The index is passed through with no bounds check in this class.
     */
    @Override
    public Uri getCarriersContentUri(int index) {
        return LenovoMsgCommonAdapter.getCarriersContentUri(index);
    }

    /**
     * Prefers the framework method; without it, an Intel platform uses the path from MessageUtils,
     * a CT operator picks a per-slot settings Uri, and everything else uses the default SMS sound
     * key. Example: no framework method, non-Intel platform, CT operator, slot 1 gives
     * sms_notifi_sound_2; slot 0 gives sms_notifi_sound. messageType is used only on the framework
     * path.
     */
    @Override
    public Uri getMmsNotificationRingTone(Context context, int slot,
            int messageType) {
        // Starts as null; only the Intel branch can leave it null.
        Uri ringTone = null;
        if (sGetMmsNotificationRingToneFromAdapter) {
            ringTone = LenovoMsgCommonAdapter.getMmsNotificationRingTone(
                    context, slot, messageType);
        } else {
            // The platform test comes before the operator test, so on an Intel platform the CT
            // per-slot rule never applies.
            if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.INTEL) {
                String ringtoneStr = MessageUtils
                        .getMmsRingTonePathByIntelPlatform(context);
                // TextUtils.isEmpty covers both null and zero length, so a missing path yields a
                // null Uri rather than a parsed empty string.
                if (TextUtils.isEmpty(ringtoneStr)) {
                    ringTone = null;
                } else {
                    ringTone = Uri.parse(ringtoneStr);
                }
            } else if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CT) {
                // second slot has its own notification sound
                if (slot == 1) {
                    // Slot 1 is the only value that selects the second key; any other slot value,
                    // including out-of-range ones, falls to the default key.
                    ringTone = Uri
                            .parse("content://settings/system/sms_notifi_sound_2");
                } else {
                    ringTone = Uri
                            .parse("content://settings/system/sms_notifi_sound");
                }
            } else {
                // Non-Intel, non-CT devices use the same key whatever the slot.
                ringTone = Uri
                        .parse("content://settings/system/sms_notifi_sound");
            }
        }
        // May be null on the Intel path; callers must handle a null ringtone.
        return ringTone;
    }

    /**
     * SMS column and result-code constants, returned straight from the SMS adapter.
     */
    @Override
    public String getConst_SMS_SIM_ID() {
        return LenovoSmsAdapter.SIM_ID;
    }

    @Override
    public int getConst_SMS_RESULT_ERROR_SIM_MEM_FULL() {
        return LenovoSmsAdapter.RESULT_ERROR_SIM_MEM_FULL;
    }

    @Override
    public int getConst_SMS_RESULT_ERROR_SUCCESS() {
        return LenovoSmsAdapter.RESULT_ERROR_SUCCESS;
    }

    /**
     * Validity-period values; unlike the priority key, these and the validity-period key are read
     * directly with no existence check.
     */
    @Override
    public int getConst_SMS_VALIDITY_PERIOD_NO_DURATION() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_NO_DURATION;
    }

    @Override
    public int getConst_SMS_VALIDITY_PERIOD_ONE_HOUR() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_ONE_HOUR;
    }

    @Override
    public int getConst_SMS_VALIDITY_PERIOD_SIX_HOURS() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_SIX_HOURS;
    }

    @Override
    public int getConst_SMS_VALIDITY_PERIOD_TWELVE_HOURS() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_TWELVE_HOURS;
    }

    @Override
    public int getConst_SMS_VALIDITY_PERIOD_ONE_DAY() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_ONE_DAY;
    }

    @Override
    public int getConst_SMS_VALIDITY_PERIOD_MAX_DURATION() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_MAX_DURATION;
    }

    @Override
    public String getConst_SMS_EXTRA_PARAMS_VALIDITY_PERIOD() {
        return LenovoSmsAdapter.EXTRA_PARAMS_VALIDITY_PERIOD;
    }

    /**
     * Returns the key settled in the static block, either the framework constant or the fallback
     * literal.
     */
    @Override
    public String getConst_SMS_EXTRA_PARAMS_PRIORITY() {
        return EXTRA_PARAMS_PRIORITY;
    }

    /**
     * Inbox insert; date is a boxed Long, so a null value is passed on to the framework method as
     * is, and the returned Uri is whatever it produces.
     */
    @Override
    public Uri addMessagetoSmsInbox(ContentResolver resolver, String address,
            String body, String subject, String date_sent, Long date,
            boolean deliveryReport, int mSlotId) {
        return LenovoSmsAdapter.addMessagetoSmsInbox(resolver, address, body, subject, date_sent, date, deliveryReport, mSlotId);
    }

    /**
     * Sent-box insert takes a service-centre address where the inbox variant takes date_sent and a
     * delivery-report flag.
     */
    @Override
    public Uri addMessagetoSmsSentbox(ContentResolver resolver, String address,
            String body, String subject, String sc_address, Long date,
            int mSlotId) {
        return LenovoSmsAdapter.addMessagetoSmsSentbox(resolver, address, body, subject, sc_address, date, mSlotId);
    }

    /**
     * Outbox insert additionally carries the target threadId.
     */
    @Override
    public Uri addMessagetoSmsOutbox(ContentResolver resolver, String address,
            String body, String sc_address, Long date,
            boolean deliveryReport, long threadId,
            int mSlotId) {
        return LenovoSmsAdapter.addMessagetoSmsOutbox(resolver, address, body, sc_address, date, deliveryReport, threadId, mSlotId);
    }

    /**
     * Draft insert has neither subject nor delivery-report flag.
     */
    @Override
    public Uri addMessagetoSmsDraft(ContentResolver resolver, String address,
            String body, String sc_address, Long date, int mSlotId) {
        return LenovoSmsAdapter.addMessagetoSmsDraft(resolver, address, body, sc_address, date, mSlotId);
    }

    /**
     * General insert into a caller-chosen url, with read and thread fields set explicitly.
     */
    @Override
    public Uri addMessageToUri(ContentResolver resolver, Uri url,
            String address, String body, String subject, Long date,
            boolean read, boolean deliveryReport, long threadId, int mSlotId) {
        return LenovoSmsAdapter.addMessageToUri(resolver, url, address, body, subject, date, read, deliveryReport, threadId, mSlotId);
    }

    /**
     * Overload without a slot; the five-argument form is chosen by the caller's argument count and
     * maps to the framework's matching overload.
     */
    @Override
    public int copyTextMessageToIccCard(String scAddress, String address,
            List<String> text, int status, long timestamp) {
        return LenovoSmsAdapter.copyTextMessageToIccCard(scAddress, address, text, status, timestamp);
    }

    /**
     * Slot-aware overload; otherwise identical to the one above.
     */
    @Override
    public int copyTextMessageToIccCard(String scAddress, String address,
            List<String> text, int status, long timestamp, int slot) {
        return LenovoSmsAdapter.copyTextMessageToIccCard(scAddress, address, text, status, timestamp, slot);
    }

    /**
     * Takes raw SMSC and PDU bytes instead of text parts and returns a boolean rather than an int.
     */
    @Override
    public boolean copyMessageToIcc(byte[] smsc, byte[] pdu, int status,
            int slot) {
        return LenovoSmsAdapter.copyMessageToIcc(smsc, pdu, status, slot);
    }

    /**
     * Splitting is slot-aware, so the same text may divide differently per slot depending on the
     * framework.
     */
    @Override
    public ArrayList<String> divideMessage(String text, int mSlotId) {
        return LenovoSmsAdapter.divideMessage(text, mSlotId);
    }

    /**
     * The int array is the framework's own result, returned without inspection.
     */
    @Override
    public int[] calculateLength(CharSequence msgBody, boolean use7BitOnly,
            int mSlotId) {
        return LenovoSmsAdapter.calculateLength(msgBody, use7BitOnly, mSlotId);
    }

    /**
     * Slot-less overload of the encoding-type send.
     */
    @Override
    public void sendMultipartTextMessageWithEncodingType(String destinationAddress, String scAddress, 
            ArrayList<String> parts, int encodingType, ArrayList<PendingIntent> sentIntents, 
            ArrayList<PendingIntent> deliveryIntents){
        LenovoSmsAdapter.sendMultipartTextMessageWithEncodingType(destinationAddress, scAddress, parts, encodingType, sentIntents, deliveryIntents);
    }
    
    /**
     * Here mSlotId sits between encodingType and sentIntents; argument order varies across these
     * send methods, so check positions when adding calls.
     */
    @Override
    public void sendMultipartTextMessageWithEncodingType(String destinationAddress, String scAddress, 
            ArrayList<String> parts, int encodingType, int mSlotId, ArrayList<PendingIntent> sentIntents, 
            ArrayList<PendingIntent> deliveryIntents){
        LenovoSmsAdapter.sendMultipartTextMessageWithEncodingType(destinationAddress, scAddress, parts, encodingType, mSlotId, 
                sentIntents, deliveryIntents);
    }

    /**
     * Plain multipart send; mSlotId precedes the intent lists, whereas sendDataMessage takes it
     * last.
     */
    @Override
    public void sendMultipartTextMessage(String destinationAddress,
            String scAddress, ArrayList<String> parts, int mSlotId,
            ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        LenovoSmsAdapter.sendMultipartTextMessage(destinationAddress, scAddress, parts, mSlotId, sentIntents, deliveryIntents);
    }

    /**
     * The extras Bundle is forwarded unchanged; keys such as the priority and validity-period
     * strings above come from this class's accessors.
     */
    @Override
    public void sendMultipartTextMessageWithExtraParams(String destinationAddress,
            String scAddress, ArrayList<String> parts, Bundle extras, int mSlotId,
            ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        LenovoSmsAdapter.sendMultipartTextMessageWithExtraParams(destinationAddress, scAddress, parts, extras, mSlotId, 
                sentIntents, deliveryIntents);
    }

    /**
     * Data send with a destination port; mSlotId is the final argument.
     */
    @Override
    public void sendDataMessage(String destinationAddress, String scAddress,
            short destinationPort, byte[] data, PendingIntent sentIntent,
            PendingIntent deliveryIntent, int mSlotId) {
        LenovoSmsAdapter.sendDataMessage(destinationAddress, scAddress, destinationPort, data, sentIntent, deliveryIntent, mSlotId);
    }

    /**
     * Converts between two status types of the same simple name in different outer classes by
     * copying total, used and unused counts; if the framework returns null, the first field read
     * throws NullPointerException.
     */
    @Override
    public IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus getSmsSimMemoryStatus(int slot) {
        LenovoSmsAdapter.lenovoSmsMemoryStatus smstatus = LenovoSmsAdapter.getSmsSimMemoryStatus(slot);
        // A new object per call, so the caller owns the result and later calls do not alter it.
        IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus lenovoSmsmemory = new IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus();
        // Only these three fields are copied; a field added to either type must be copied here
        // too.
        lenovoSmsmemory.mTotal = smstatus.mTotal;
        lenovoSmsmemory.mUsed = smstatus.mUsed;
        lenovoSmsmemory.mUnUsed = smstatus.mUnUsed;
        return lenovoSmsmemory;
    }

    /**
     * Service-centre address read and write are keyed by subscription, matching the framework
     * signatures.
     */
    @Override
    public String getScAddress(int subscription) {
        return LenovoSmsAdapter.getScAddress(subscription);
    }

    @Override
    public boolean setScAddress(String scaddress, int subscription) {
        return LenovoSmsAdapter.setScAddress(scaddress, subscription);
    }

    /**
     * SIM id is taken from the SmsMessage by the SMS adapter.
     */
    @Override
    public int getMessageSimId(SmsMessage sms) {
        return LenovoSmsAdapter.getMessageSimId(sms);
    }

    /**
     * Setters forward state changes into the framework and return nothing to confirm them.
     */
    @Override
    public void setLastIncomingSmsSimId(int simid) {
       LenovoSmsAdapter.setLastIncomingSmsSimId(simid);
    }
    
    @Override
    public void setSmsMemoryStatus(boolean full) {
        LenovoSmsAdapter.setSmsMemoryStatus(full);
    }

    /**
     * MMS column keys and the DRM extra key, returned from the MMS adapter.
     */
    @Override
    public String getConst_MMS_SIM_ID() {
        return LenovoMmsAdapter.SIM_ID;
    }

    @Override
    public String getConst_MMS_PENDING_SIM_ID() {
        return LenovoMmsAdapter.PENDING_SIM_ID;
    }

    @Override
    public String getConst_MMS_EXTRA_DRM_LEVEL() {
        return LenovoMmsAdapter.EXTRA_DRM_LEVEL;
    }

    /**
     * DRM level values that go with the DRM extra key above.
     */
    @Override
    public int getConst_MMS_DRM_LEVEL_FL() {
        return LenovoMmsAdapter.DRM_LEVEL_FL;
    }

    @Override
    public int getConst_MMS_DRM_LEVEL_SD() {
        return LenovoMmsAdapter.DRM_LEVEL_SD;
    }

    @Override
    public int getConst_MMS_DRM_LEVEL_ALL() {
        return LenovoMmsAdapter.DRM_LEVEL_ALL;
    }

    /**
     * Maps a NetworkInfo to a SIM id through the MMS adapter.
     */
    @Override
    public int getSimId(NetworkInfo ni) {
        return LenovoMmsAdapter.getSimId(ni);
    }

    /**
     * Start and stop take the same arguments, so a stop call should repeat the values given to the
     * matching start; the int result is the framework's.
     */
    @Override
    public int startUsingNetworkFeature(ConnectivityManager cm,
            int networkType, String apnType, int mSlotId) {
        return LenovoMmsAdapter.startUsingNetworkFeature(cm, networkType, apnType, mSlotId);
    }

    @Override
    public void stopUsingNetworkFeature(ConnectivityManager cm,
            int networkType, String apnType, int mSlotId) {
        LenovoMmsAdapter.stopUsingNetworkFeature(cm, networkType, apnType, mSlotId);
    }

    /**
     * Attaches the given retry handler to the client through the MMS adapter; nothing is returned.
     */
    @Override
    public void setHttpRequestRetryHandler(AndroidHttpClient client,
            DefaultHttpRequestRetryHandler handler) {
        LenovoMmsAdapter.setHttpRequestRetryHandler(client, handler);
    }

    /**
     * Cell-broadcast column names and content Uris, returned from the broadcast adapter.
     */
    @Override
    public String getConst_CB_ID() {
        return LenovoCBAdapter._ID;
    }

    @Override
    public Uri getConst_CB_CONTENT_URI() {
        return LenovoCBAdapter.CONTENT_URI;
    }

    @Override
    public Uri getConst_CB_ADDRESS_URI() {
        return LenovoCBAdapter.ADDRESS_URI;
    }

    @Override
    public String getConst_CB_DEFAULT_SORT_ORDER() {
        return LenovoCBAdapter.DEFAULT_SORT_ORDER;
    }

    @Override
    public String getConst_CB_SIM_ID() {
        return LenovoCBAdapter.SIM_ID;
    }

    @Override
    public String getConst_CB_CHANNEL_ID() {
        return LenovoCBAdapter.CHANNEL_ID;
    }

    @Override
    public String getConst_CB_DATE() {
        return LenovoCBAdapter.DATE;
    }

    @Override
    public String getConst_CB_READ() {
        return LenovoCBAdapter.READ;
    }

    @Override
    public String getConst_CB_BODY() {
        return LenovoCBAdapter.BODY;
    }

    @Override
    public String getConst_CB_THREAD_ID() {
        return LenovoCBAdapter.THREAD_ID;
    }

    @Override
    public String getConst_CB_SEEN() {
        return LenovoCBAdapter.SEEN;
    }

    @Override
    public String getConst_CB_LOCKED() {
        return LenovoCBAdapter.LOCKED;
    }

    @Override
    public String getConst_CB_ADDRESS() {
        return LenovoCBAdapter.ADDRESS;
    }

    /**
     * Channel table Uri and its column names, separate from the message table above.
     */
    @Override
    public Uri getConst_CB_CBCHANEL_CONTENT_URI() {
        return LenovoCBAdapter.CBCHANEL_CONTENT_URI;
    }

    @Override
    public String getConst_CB_CBCHANEL_NAME() {
        return LenovoCBAdapter.CBCHANEL_NAME;
    }

    @Override
    public String getConst_CB_CBCHANEL_NUMBER() {
        return LenovoCBAdapter.CBCHANEL_NUMBER;
    }

    @Override
    public String getConst_CB_CBCHANEL_ENABLE() {
        return LenovoCBAdapter.CBCHANEL_ENABLE;
    }

    /**
     * The received-action string lives in the broadcast adapter's nested Intents class.
     */
    @Override
    public String getConst_CB_SMS_RECEIVED_ACTION() {
        return LenovoCBAdapter.Intents.CB_SMS_RECEIVED_ACTION;
    }

    /**
     * WAP push column names and content Uris from the WAP adapter.
     */
    @Override
    public String getConst_WAP_ID() {
        return LenovoWapAdapter._ID;
    }

    @Override
    public String getConst_WAP_COUNT() {
        return LenovoWapAdapter._COUNT;
    }

    @Override
    public String getConst_WAP_DEFAULT_SORT_ORDER() {
        return LenovoWapAdapter.DEFAULT_SORT_ORDER;
    }

    /**
     * Base Uri plus separate Uris for SI, SL and thread views.
     */
    @Override
    public Uri getConst_WAP_CONTENT_URI() {
        return LenovoWapAdapter.CONTENT_URI;
    }

    @Override
    public Uri getConst_WAP_CONTENT_URI_SI() {
        return LenovoWapAdapter.CONTENT_URI_SI;
    }

    @Override
    public Uri getConst_WAP_CONTENT_URI_SL() {
        return LenovoWapAdapter.CONTENT_URI_SL;
    }

    @Override
    public Uri getConst_WAP_CONTENT_URI_THREAD() {
        return LenovoWapAdapter.CONTENT_URI_THREAD;
    }

    @Override
    public String getConst_WAP_THREAD_ID() {
        return LenovoWapAdapter.THREAD_ID;
    }

    @Override
    public String getConst_WAP_ADDR() {
        return LenovoWapAdapter.ADDR;
    }

    @Override
    public String getConst_WAP_SERVICE_ADDR() {
        return LenovoWapAdapter.SERVICE_ADDR;
    }

    @Override
    public String getConst_WAP_READ() {
        return LenovoWapAdapter.READ;
    }

    @Override
    public String getConst_WAP_SEEN() {
        return LenovoWapAdapter.SEEN;
    }

    @Override
    public String getConst_WAP_LOCKED() {
        return LenovoWapAdapter.LOCKED;
    }

    @Override
    public String getConst_WAP_ERROR() {
        return LenovoWapAdapter.ERROR;
    }

    @Override
    public String getConst_WAP_DATE() {
        return LenovoWapAdapter.DATE;
    }

    @Override
    public String getConst_WAP_TYPE() {
        return LenovoWapAdapter.TYPE;
    }

    @Override
    public String getConst_WAP_SIID() {
        return LenovoWapAdapter.SIID;
    }

    @Override
    public String getConst_WAP_URL() {
        return LenovoWapAdapter.URL;
    }

    @Override
    public String getConst_WAP_CREATE() {
        return LenovoWapAdapter.CREATE;
    }

    @Override
    public String getConst_WAP_EXPIRATION() {
        return LenovoWapAdapter.EXPIRATION;
    }

    @Override
    public String getConst_WAP_ACTION() {
        return LenovoWapAdapter.ACTION;
    }

    @Override
    public String getConst_WAP_TEXT() {
        return LenovoWapAdapter.TEXT;
    }

    @Override
    public String getConst_WAP_SIM_ID() {
        return LenovoWapAdapter.SIM_ID;
    }

    /**
     * Message type codes for SI and SL entries.
     */
    @Override
    public int getConst_WAP_TYPE_SI() {
        return LenovoWapAdapter.TYPE_SI;
    }

    @Override
    public int getConst_WAP_TYPE_SL() {
        return LenovoWapAdapter.TYPE_SL;
    }

    /**
     * Status codes for seen, read and locked states, each with its opposite value.
     */
    @Override
    public int getConst_WAP_STATUS_SEEN() {
        return LenovoWapAdapter.STATUS_SEEN;
    }

    @Override
    public int getConst_WAP_STATUS_UNSEEN() {
        return LenovoWapAdapter.STATUS_UNSEEN;
    }

    @Override
    public int getConst_WAP_STATUS_READ() {
        return LenovoWapAdapter.STATUS_READ;
    }

    @Override
    public int getConst_WAP_STATUS_UNREAD() {
        return LenovoWapAdapter.STATUS_UNREAD;
    }

    @Override
    public int getConst_WAP_STATUS_LOCKED() {
        return LenovoWapAdapter.STATUS_LOCKED;
    }

    @Override
    public int getConst_WAP_STATUS_UNLOCKED() {
        return LenovoWapAdapter.STATUS_UNLOCKED;
    }

}
