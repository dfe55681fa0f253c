/*
 * Connects the messaging code to vendor telephony extensions, which it reaches by class name
 * through LoadMethod reflection, and falls back to the stock android.telephony and
 * android.provider.Telephony calls when those reflective calls yield nothing. Platform constants
 * are read once into static caches guarded by sentinel values; a missing field leaves a fixed
 * default in place. Many other constants are plain literals with no probing at all. Each send,
 * store or SIM-card method first tries a richer overload by reflection, through SmsManagerEx,
 * TelephonyManagerEx or extended Telephony$Sms and SmsManager methods. Several then try
 * GeminiSmsManager below KITKAT before ending on the framework API, which drops the slot, encoding
 * or extra parameters it cannot take. No call order is required, and the static caches are the
 * only shared state.
 */
package com.lenovo.adapter.mtk;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapterInterface;
import com.lenovo.ideafriend.mms.android.ui.MessageUtils;
import com.lenovo.ideafriend.utils.LoadMethod;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * Has no instance fields. Every cached value below is static, so all instances share it for as
 * long as the class stays loaded.
 */
public class MtkMsgAdapter implements IdeafriendMsgAdapterInterface {

    /**
     * Sentinel for an int cache that has not been filled yet. startUsingNetworkFeature also
     * returns it when its reflective call yields null. If a platform field really held -1, the
     * cache would keep looking unread and the field would be fetched again on every call.
     */
    private static final int NOT_INIT_INTTYPE = -1;
    /**
	 * Class path
	 * 
	 */
    private static final String NAME_COMMON_FEATURE_OPTION = "com.mediatek.common.featureoption.FeatureOption";
    /**
     * Two FeatureOption class names are kept because a flag may be declared in either one.
     * isLenovoWapPushSupport and isLenovoSendRRSupport probe NAME_FEATURE_OPTION first and
     * NAME_COMMON_FEATURE_OPTION second.
     */
    private static final String NAME_FEATURE_OPTION = "com.mediatek.featureoption.FeatureOption";
    private static final String NAME_CONTENT_INTENT = "android.content.Intent";
    private static final String ANDROID_PRIVIDER_TEELEPHONY = "android.provider.Telephony";
    /**
     * These are fully qualified names that LoadMethod resolves at run time, so this class compiles
     * and loads without these types on the classpath. The Gemini manager is consulted only below
     * KITKAT, by the send and memory-status methods.
     */
    private static final String SMS_MANAGER_GEMINI_MTK = "android.telephony.gemini.GeminiSmsManager";
    private static final String SMS_MANAGER = "android.telephony.SmsManager";
    private static final String SMS_MANAGER_EX_MTK = "com.mediatek.telephony.SmsManagerEx";
    private static final String SMS_MESSAGE = "android.telephony.SmsMessage";
    private static final String TELEPHONY_MANAGER_EX_MTK = "com.mediatek.telephony.TelephonyManagerEx";
    private static final String NETWORKINFO = "android.net.NetworkInfo";
    private static final String CONNECTIVITY_MANAGER = "android.net.ConnectivityManager";

    /**
     * Null sentinels for the String and Uri caches. The caches are compared with ==, so a lookup
     * that stores null leaves the cache looking uninitialised, and the next call runs the lookup
     * again.
     */
    private static final String NOT_INIT_STRINGTYPE = null;
    private static final Uri NOT_INIT_URITYPE = null;
    /**
     * Lazily filled caches. Each getter first writes a fallback, then overwrites it from the
     * platform field when LoadMethod reports that the field exists. A missing field therefore
     * leaves the fallback in place, and the reflective probe normally runs only on the first call.
     */
    private static int WAPPUSH_THREAD = NOT_INIT_INTTYPE;
    private static int CELL_BROADCAST_THREAD = NOT_INIT_INTTYPE;
    private static int WAPPUSH_SUPPORT = NOT_INIT_INTTYPE;
    private static int SEND_RR_SUPPORT = NOT_INIT_INTTYPE;
    private static String SIM_SETTINGS_INFO_CHANGED = NOT_INIT_STRINGTYPE;
    private static Uri SIM1CarriersUri = NOT_INIT_URITYPE;
    private static Uri SIM2CarriersUri = NOT_INIT_URITYPE;
    private static String SMS_SIM_ID = NOT_INIT_STRINGTYPE;
    private static String MMS_SIM_ID = NOT_INIT_STRINGTYPE;
    private static String MMS_PENDING_SIM_ID = NOT_INIT_STRINGTYPE;

    /**
     * returns android.provider.Telephony$Threads.WAPPUSH_THREAD ,if property
     * not found ,returns a default value('2')
     * 
     */
    public int getConst_WAPPUSH_THREAD() {
        // Example: on a build without Telephony$Threads.WAPPUSH_THREAD the cache becomes 2 and
        // stays 2. On a build that declares it, the platform's value replaces the 2 and is
        // returned from then on.
        if (WAPPUSH_THREAD == NOT_INIT_INTTYPE) {
            WAPPUSH_THREAD = 2;
            if (LoadMethod.isFieldExisted("android.provider.Telephony$Threads", "WAPPUSH_THREAD")) {
                WAPPUSH_THREAD = (Integer)LoadMethod.getObject(null, "android.provider.Telephony$Threads",
                        "WAPPUSH_THREAD");
            }
        }
        return WAPPUSH_THREAD;
    }

    /**
     * returns android.provider.Telephony$Threads.CELL_BROADCAST_THREAD ,if
     * property not found ,returns a default value('3')
     * 
     */
    public int getConst_CELL_BROADCAST_THREAD() {
        // Same pattern as getConst_WAPPUSH_THREAD, with 3 as the fallback when Telephony$Threads
        // has no CELL_BROADCAST_THREAD field.
        if (CELL_BROADCAST_THREAD == NOT_INIT_INTTYPE) {
            CELL_BROADCAST_THREAD = 3;
            if (LoadMethod.isFieldExisted("android.provider.Telephony$Threads", "CELL_BROADCAST_THREAD")) {
                CELL_BROADCAST_THREAD = (Integer)LoadMethod.getObject(null, "android.provider.Telephony$Threads",
                        "CELL_BROADCAST_THREAD");
            }
        }
        return CELL_BROADCAST_THREAD;
    }

    public boolean isLenovoMsgFolderViewSupport() {
        return false;
    }

    /**
     * According to the value of platform,whether the SMS function of WAP pushed
     * is supported.
     * 
     * return the value of FeatureOption.MTK_WAPPUSH_SUPPORT
     * 
     */
    public boolean isLenovoWapPushSupport() {
        // The cache holds 0 or 1 rather than a boolean so that -1 can mean "not yet probed". The
        // first FeatureOption class that declares MTK_WAPPUSH_SUPPORT supplies the answer. If
        // neither declares it, the result stays false for the life of the cache.
        if (WAPPUSH_SUPPORT == NOT_INIT_INTTYPE) {
            WAPPUSH_SUPPORT = 0;
            boolean bIsSupport = false;

            if (LoadMethod.isFieldExisted(NAME_FEATURE_OPTION, "MTK_WAPPUSH_SUPPORT")) {
                bIsSupport = (Boolean)LoadMethod.getObject(null, NAME_FEATURE_OPTION, "MTK_WAPPUSH_SUPPORT");
            } else if (LoadMethod.isFieldExisted(NAME_COMMON_FEATURE_OPTION, "MTK_WAPPUSH_SUPPORT")) {
                bIsSupport = (Boolean)LoadMethod.getObject(null, NAME_COMMON_FEATURE_OPTION, "MTK_WAPPUSH_SUPPORT");
            }

            if (bIsSupport) {
                WAPPUSH_SUPPORT = 1;
            }
        }

        return WAPPUSH_SUPPORT == 1 ? true : false;
    }

    /**
     * According to the value of platform,whether the SMS function of Digital
     * Rights Management is supported ,return false.
     * 
     */
    public boolean isLenovoDRMSupport() {
        return false;
    }

    /**
     * According to the value of platform,whether the sms status report is
     * supported.
     * 
     * return the value of FeatureOption.MTK_SEND_RR_SUPPORT
     * 
     */
    public boolean isLenovoSendRRSupport() {
        // Same probe order and 0/1 caching as isLenovoWapPushSupport, applied to
        // MTK_SEND_RR_SUPPORT. After the first call the answer never changes.
        if (SEND_RR_SUPPORT == NOT_INIT_INTTYPE) {
            SEND_RR_SUPPORT = 0;
            boolean bIsSupport = false;

            if (LoadMethod.isFieldExisted(NAME_FEATURE_OPTION, "MTK_SEND_RR_SUPPORT")) {

                bIsSupport = (Boolean)LoadMethod.getObject(null, NAME_FEATURE_OPTION, "MTK_SEND_RR_SUPPORT");

            } else if (LoadMethod.isFieldExisted(NAME_COMMON_FEATURE_OPTION, "MTK_SEND_RR_SUPPORT")) {
                bIsSupport = (Boolean)LoadMethod.getObject(null, NAME_COMMON_FEATURE_OPTION, "MTK_SEND_RR_SUPPORT");
            }

            if (bIsSupport) {
                SEND_RR_SUPPORT = 1;
            }
        }

        return SEND_RR_SUPPORT == 1 ? true : false;
    }

    /**
     * According to the value of platform,whether the dual-card is supported
     * 
     * return false
     * 
     */
    public boolean isLenovoSIMSlotInd_WG_G_Support() {
        // Fixed false, while isLenovoSIMSlotInd_1_2_Support is fixed true, so callers choosing
        // between the two slot schemes always take the 1_2 one with this adapter.
        return false;
    }

    /**
     * According to the value of platform,whether the dual-card is supported
     * 
     * return true
     * 
     */
    public boolean isLenovoSIMSlotInd_1_2_Support() {
        return true;
    }

    /**
     * Only when the field android.content.Intent.
     * SIM_SETTINGS_INFO_CHANGED exists,this function returns the value of
     * 'SIM_SETTINGS_INFO_CHANGED' otherwise returns an empty string.
     * 
     */
    public String getConst_SIM_SETTINGS_INFO_CHANGED() {
        // The empty-string fallback is written before probing, so callers get "" rather than null
        // when Intent declares no SIM_SETTINGS_INFO_CHANGED field.
        if (SIM_SETTINGS_INFO_CHANGED == NOT_INIT_STRINGTYPE) {
            SIM_SETTINGS_INFO_CHANGED = "";
            if (LoadMethod.isFieldExisted(NAME_CONTENT_INTENT, "SIM_SETTINGS_INFO_CHANGED")) {
                SIM_SETTINGS_INFO_CHANGED = (String)LoadMethod.getObject(null, NAME_CONTENT_INTENT,
                        "SIM_SETTINGS_INFO_CHANGED");
            }
        }

        return SIM_SETTINGS_INFO_CHANGED;
    }

    /**
     * Not provided on this platform; returns an empty string.
     */
    public String getConst_SMS_SIM_SETTING() {
        return "";
    }

    /**
     * Not provided on this platform; returns an empty string.
     */
    public String getConst_GPRS_CONNECTION_SETTING() {
        return "";
    }

    public int getConst_GPRS_CONNECTION_SETTING_DEFAULT() {
        return 0;
    }

    public String getConst_GPRS_CONNECTION_SIM_SETTING() {
        return "";
    }

    public long getConst_GPRS_CONNECTION_SIM_SETTING_NEVER() {
        return 0;
    }

    /**
     * ALWAYS_ASK (-1) and NOT_SET (-5) are distinct negative values, so neither can collide with
     * the slot indexes 0 and 1 returned by getConst_LENOVO_SIM_1 and getConst_LENOVO_SIM_2.
     */
    public long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
        return -1;
    }

    public long getConst_DEFAULT_SIM_NOT_SET() {
        return -5;
    }

    /**
     * These slot indexes match the rest of the adapter: getCarriersContentUri treats 0 as the
     * first SIM, and getMmsNotificationRingTone treats 1 as the second.
     */
    public int getConst_LENOVO_SIM_1() {
        return 0;
    }

    public int getConst_LENOVO_SIM_2() {
        return 1;
    }

    public String getConst_LENOVO_SIM_ID_KEY() {
        return "simId";
    }

    public int getConst_SIM_INDICATOR_UNKNOWN() {
        return 0;
    }

    public int getConst_SIM_INDICATOR_ABSENT() {
        return 1;
    }

    /**
     * RADIOOFF, INVALID and SEARCHING all return 0, the same value as UNKNOWN, so a caller
     * comparing against these constants cannot tell those states apart.
     */
    public int getConst_SIM_INDICATOR_RADIOOFF() {
        return 0;
    }

    public int getConst_SIM_INDICATOR_LOCKED() {
        return 2;
    }

    public int getConst_SIM_INDICATOR_INVALID() {
        return 0;
    }

    public int getConst_SIM_INDICATOR_SEARCHING() {
        return 0;
    }

    /**
     * NORMAL, ROAMING, CONNECTED and ROAMINGCONNECTED all map to 5, so these four states are
     * likewise indistinguishable by value.
     */
    public int getConst_SIM_INDICATOR_NORMAL() {
        return 5;
    }

    public int getConst_SIM_INDICATOR_ROAMING() {
        return 5;
    }

    public int getConst_SIM_INDICATOR_CONNECTED() {
        return 5;
    }

    public int getConst_SIM_INDICATOR_ROAMINGCONNECTED() {
        return 5;
    }

    public int getSimIndicatorState(int slotId) {

        // Always 0, whatever slot is passed, which equals getConst_SIM_INDICATOR_UNKNOWN.
        return 0;
    }

    public int getDataState(TelephonyManager telManager, int slotId) {
        // Fixed result for every manager and slot: callers always see DATA_DISCONNECTED from this
        // adapter.
        return TelephonyManager.DATA_DISCONNECTED;
    }

    public boolean isTestIccCard(ITelephony phone) throws RemoteException {
        return false;
    }

    public String getConst_REASON_NO_SUCH_PDP() {
        return "noSuchPdp";
    }

    public Uri getCarriersContentUri(int slotId) {
        // Without dual-card support, the stock carriers URI is returned at once and neither
        // per-SIM cache is touched.
        Uri uri = Telephony.Carriers.CONTENT_URI;
        if (!IdeafriendAdapter.DUALCARD_SUPPORT) {
            return uri;
        }
        // The first SIM's URI comes from Telephony$Carriers$SIM1Carriers when that class declares
        // CONTENT_URI, and from the stock table otherwise.
        if (SIM1CarriersUri == NOT_INIT_URITYPE) {
            if (LoadMethod.isFieldExisted("android.provider.Telephony$Carriers$SIM1Carriers", "CONTENT_URI")) {
                SIM1CarriersUri = (Uri)LoadMethod.getObject(null, "android.provider.Telephony$Carriers$SIM1Carriers",
                        "CONTENT_URI");
            } else {
                SIM1CarriersUri = Telephony.Carriers.CONTENT_URI;
            }
        }
        // The second SIM tries SIM2Carriers, then GeminiCarriers, then the stock table, and takes
        // the first one that declares CONTENT_URI.
        if (SIM2CarriersUri == NOT_INIT_URITYPE) {
            if (LoadMethod.isFieldExisted("android.provider.Telephony$Carriers$SIM2Carriers", "CONTENT_URI")) {
                SIM2CarriersUri = (Uri)LoadMethod.getObject(null, "android.provider.Telephony$Carriers$SIM2Carriers",
                        "CONTENT_URI");
            } else if (LoadMethod.isFieldExisted("android.provider.Telephony$Carriers$GeminiCarriers", "CONTENT_URI")) {
                SIM2CarriersUri = (Uri)LoadMethod.getObject(null, "android.provider.Telephony$Carriers$GeminiCarriers",
                        "CONTENT_URI");
            } else {
                SIM2CarriersUri = Telephony.Carriers.CONTENT_URI;
            }
        }
        // Only slot 0 selects the first SIM. Every other value, including 1 or a negative index,
        // gets the second SIM's URI.
        uri = (slotId == 0) ? SIM1CarriersUri : SIM2CarriersUri;

        return uri;
    }

    public Uri getMmsNotificationRingTone(Context context, int slot, int messageType) {
        Uri ringTone = null;

        // There are three cases. When getPlatForm matches Platform.INTEL, the path comes from
        // MessageUtils, and an empty or null path gives a null Uri. Under the CT operator, slot 1
        // uses the second sound setting and any other slot uses the first. Everywhere else, all
        // slots share the first setting.
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.INTEL) {
            String ringtoneStr = MessageUtils.getMmsRingTonePathByIntelPlatform(context);
            ringTone = TextUtils.isEmpty(ringtoneStr) ? null : Uri.parse(ringtoneStr);
        } else if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CT) {
            if (slot == 1) {
                ringTone = Uri.parse("content://settings/system/sms_notifi_sound_2");
            } else {
                ringTone = Uri.parse("content://settings/system/sms_notifi_sound");
            }
        } else {
            ringTone = Uri.parse("content://settings/system/sms_notifi_sound");
        }

        return ringTone;
    }

    public String getConst_SMS_SIM_ID() {
        // Returns "sim_id" unless Telephony$Sms declares SIM_ID, in which case the platform's
        // column name is used. getConst_MMS_SIM_ID applies the same rule to Telephony$Mms.
        if (SMS_SIM_ID == NOT_INIT_STRINGTYPE) {
            SMS_SIM_ID = "sim_id";
            if (LoadMethod.isFieldExisted("android.provider.Telephony$Sms", "SIM_ID")) {
                SMS_SIM_ID = (String)LoadMethod.getObject(null, "android.provider.Telephony$Sms", "SIM_ID");
            }

        }
        return SMS_SIM_ID;

    }

    public int getConst_SMS_RESULT_ERROR_SIM_MEM_FULL() {
        return 7; // original value is 7(SMS_RESULT_ERROR_SIM_MEM_FULL)
    }

    public int getConst_SMS_RESULT_ERROR_SUCCESS() {
        return 0;
    }

    /**
     * NO_DURATION is -1, which lies outside the 0 to 255 range of the other validity-period
     * values.
     */
    public int getConst_SMS_VALIDITY_PERIOD_NO_DURATION() {
        return -1;
    }

    /**
     * These values fit the relative validity-period octet of GSM SMS. Up to 143, a value v means
     * (v+1)×5 minutes, so 11 gives 60 minutes, 71 gives 360 (six hours) and 143 gives 720 (twelve
     * hours). From 144 to 167 each step adds 30 minutes, so 167 gives 12 h + 24×30 min = 24 hours.
     * 255 is the largest octet value.
     */
    public int getConst_SMS_VALIDITY_PERIOD_ONE_HOUR() {
        return 11;
    }

    public int getConst_SMS_VALIDITY_PERIOD_SIX_HOURS() {
        return 71;
    }

    public int getConst_SMS_VALIDITY_PERIOD_TWELVE_HOURS() {
        return 143;
    }

    public int getConst_SMS_VALIDITY_PERIOD_ONE_DAY() {
        return 167;
    }

    public int getConst_SMS_VALIDITY_PERIOD_MAX_DURATION() {
        return 255;
    }

    public String getConst_SMS_EXTRA_PARAMS_VALIDITY_PERIOD() {
        return "validity_period";

    }

    public String getConst_SMS_EXTRA_PARAMS_PRIORITY() {
        return "cdma_sms_priority";
    }

    public Uri addMessagetoSmsInbox(ContentResolver resolver, String address, String body, String subject, String sc,
            Long date, boolean read, int simId) {
        // Tries the vendor Telephony$Sms$Inbox.addMessage overload, which also takes the service
        // centre sc and a SIM id. A null Uri from that call falls back to the framework overload,
        // which stores neither. A genuinely failed insert also returns null, so the row may be
        // attempted a second time without sc and simId.
        Class[] types = new Class[] { ContentResolver.class, String.class, String.class, String.class, String.class,
                Long.class, boolean.class, int.class };
        Object[] params = new Object[] { resolver, address, body, subject, sc, date, read, simId };
        Uri resultUri = (Uri)LoadMethod.MethodInvoke(null, "android.provider.Telephony$Sms$Inbox", "addMessage", types,
                params);
        if (resultUri == null) {
            resultUri = Telephony.Sms.Inbox.addMessage(resolver, address, body, subject, date, read);
        }
        return resultUri;
    }

    public Uri addMessagetoSmsSentbox(ContentResolver resolver, String address, String body, String subject, String sc,
            Long date, int simId) {
        // Same two-step pattern for the sent box. The fallback drops sc and simId.
        Class[] types = new Class[] { ContentResolver.class, String.class, String.class, String.class, String.class,
                Long.class, int.class };
        Object[] params = new Object[] { resolver, address, body, subject, sc, date, simId };
        Uri resultUri = (Uri)LoadMethod.MethodInvoke(null, "android.provider.Telephony$Sms$Sent", "addMessage", types,
                params);
        if (resultUri == null) {
            resultUri = Telephony.Sms.Sent.addMessage(resolver, address, body, subject, date);
        }
        return resultUri;
    }

    public Uri addMessagetoSmsOutbox(ContentResolver resolver, String address, String body, String subject, Long date,
            boolean deliveryReport, long threadId, int simId) {
        // Outbox variant: the vendor overload adds only a trailing simId and no sc. The fallback
        // keeps deliveryReport and threadId but loses simId.
        Class[] types = new Class[] { ContentResolver.class, String.class, String.class, String.class, Long.class,
                boolean.class, long.class, int.class };
        Object[] params = new Object[] { resolver, address, body, subject, date, deliveryReport, threadId, simId };
        Uri resultUri = (Uri)LoadMethod.MethodInvoke(null, "android.provider.Telephony$Sms$Outbox", "addMessage",
                types, params);
        if (resultUri == null) {
            resultUri = Telephony.Sms.Outbox.addMessage(resolver, address, body, subject, date, deliveryReport,
                    threadId);
        }
        return resultUri;
    }

    public Uri addMessagetoSmsDraft(ContentResolver resolver, String address, String body, String subject, Long date,
            int simId) {
        Class[] types = new Class[] { ContentResolver.class, String.class, String.class, String.class, Long.class,
                int.class };
        Object[] params = new Object[] { resolver, address, body, subject, date, simId };
        Uri resultUri = (Uri)LoadMethod.MethodInvoke(null, "android.provider.Telephony$Sms$Draft", "addMessage", types,
                params);
        if (resultUri == null) {
            // The fallback writes to Draft.CONTENT_URI through addMessageToUri with read set to
            // true and deliveryReport set to false. Drafts stored this way are marked read, carry
            // no report request, and lose the SIM id.
            resultUri = Telephony.Sms.addMessageToUri(resolver, Telephony.Sms.Draft.CONTENT_URI, address, body, subject,
                    date, true, false);
        }
        return resultUri;
    }

    public Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, String body, String subject,
            Long date, boolean read, boolean deliveryReport, long threadId, int simId) {
        Class[] types = new Class[] { ContentResolver.class, Uri.class, String.class, String.class, String.class,
                Long.class, boolean.class, boolean.class, long.class, int.class };
        Object[] params = new Object[] { resolver, uri, address, body, subject, date, read, deliveryReport, threadId,
                simId };
        // Tries the vendor Telephony$Sms.addMessageToUri with a trailing simId first. On null, the
        // framework version is called with the same arguments minus simId.
        Uri resultUri = (Uri)LoadMethod.MethodInvoke(null, "android.provider.Telephony$Sms", "addMessageToUri", types,
                params);
        if (resultUri == null) {
            resultUri = Telephony.Sms.addMessageToUri(resolver, uri, address, body, subject, date, read,
                    deliveryReport, threadId);
        }
        return resultUri;
    }

    public int copyTextMessageToIccCard(String scAddress, String address, List<String> text, int status, long timestamp) {
        // Calls copyTextMessageToIccCard on the default SmsManager by reflection. A null result
        // becomes 1, so a call that yields nothing is reported as 1 rather than the 0 that
        // getConst_SMS_RESULT_ERROR_SUCCESS returns.
        Integer result = Integer.valueOf(0);

        Class[] types = new Class[] { String.class, String.class, List.class, int.class, long.class };
        Object[] params = new Object[] { scAddress, address, text, status, timestamp };
        result = (Integer)LoadMethod
                .MethodInvoke(SmsManager.getDefault(), SMS_MANAGER, "copyTextMessageToIccCard", types, params);

        if (result == null) {
            result = 1;
        }
        return (int)result;
    }

    public int copyTextMessageToIccCard(String scAddress, String address, List<String> messages, int smsStatus,
            long timeStamp, int slotId) {

        Integer result = 0;

        // The slot-aware variant goes through the instance from SmsManagerEx.getDefault, with
        // slotId appended to the arguments. When the copy call yields null, the result is set to
        // 1.
        Object MTKSmsManagerExobj = LoadMethod.MethodInvoke(null, SMS_MANAGER_EX_MTK, "getDefault", null, null);

        if (MTKSmsManagerExobj != null) {
            Class[] types = new Class[] { String.class, String.class, List.class, int.class, long.class, int.class };
            Object[] params = new Object[] { scAddress, address, messages, smsStatus, timeStamp, slotId };
            result = (Integer)LoadMethod.MethodInvoke(MTKSmsManagerExobj, SMS_MANAGER_EX_MTK,
                    "copyTextMessageToIccCard", types, params);
        }

        if (result == null) {
            result = 1;
        }

        return result.intValue();
    }

    public boolean copyMessageToIcc(byte[] smsc, byte[] pdu, int status, int slotId) {
        Integer mtkresult = 0;

        boolean result;

        // Vendor result codes are mapped to a boolean: 0 becomes true and any other code becomes
        // false. A null from the vendor copy call switches to the framework
        // SmsManager.copyMessageToIcc, which takes no slot and so writes through the default
        // SmsManager.
        Object MTKSmsManagerExobj = LoadMethod.MethodInvoke(null, SMS_MANAGER_EX_MTK, "getDefault", null, null);

        if (MTKSmsManagerExobj != null) {
            Class[] types = new Class[] { byte[].class, byte[].class, int.class, int.class };
            Object[] params = new Object[] { smsc, pdu, status, slotId };
            mtkresult = (Integer)LoadMethod.MethodInvoke(MTKSmsManagerExobj, SMS_MANAGER_EX_MTK, "copyMessageToIcc",
                    types, params);
        }

        if (mtkresult == null) {
            result = SmsManager.getDefault().copyMessageToIcc(smsc, pdu, status);
        }

        else {
            result = (mtkresult == 0) ? true : false;
        }

        return result;
    }

    public ArrayList<String> divideMessage(String text, int encodingType) {
        ArrayList<String> result;

        // The reflective divideMessage(String, int) lets the encoding type decide how the text is
        // split. When it yields null, the framework's one-argument divideMessage is used instead,
        // and encodingType plays no part.
        Class[] types = new Class[] { String.class, int.class };
        Object[] params = new Object[] { text, encodingType };
        result = (ArrayList<String>)LoadMethod
                .MethodInvoke(SmsManager.getDefault(), SMS_MANAGER, "divideMessage", types, params);

        if (result == null) {
            result = SmsManager.getDefault().divideMessage(text);
        }
        return result;
    }

    public int[] calculateLength(CharSequence msgBody, boolean use7bitOnly, int encodingType) {
        int[] result;

        Class[] types = new Class[] { CharSequence.class, boolean.class, int.class };
        Object[] params = new Object[] { msgBody, use7bitOnly, encodingType };
        // The static SmsMessage.calculateLength that takes an encoding type is tried first. The
        // fallback passes only msgBody and use7bitOnly. The layout of the returned array is
        // whatever the chosen calculateLength produces.
        result = (int[])LoadMethod.MethodInvoke(null, SMS_MESSAGE, "calculateLength", types, params);

        if (result == null) {
            result = SmsMessage.calculateLength(msgBody, use7bitOnly);
        }
        return result;
    }

    public void sendMultipartTextMessageWithEncodingType(String destAddr, String scAddr, ArrayList<String> parts,
            int encodingType, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        Class[] argsClass = new Class[] { String.class, String.class, ArrayList.class, int.class, ArrayList.class,
                ArrayList.class };
        // Existence is checked before calling because the method returns void: a null from
        // MethodInvoke could not tell a successful send from an absent method.
        if (LoadMethod.isMethodExisted(SMS_MANAGER, "sendMultipartTextMessageWithEncodingType", argsClass)) {
            Object[] params = new Object[] { destAddr, scAddr, parts, encodingType, sentIntents, deliveryIntents };
            LoadMethod.MethodInvoke(SmsManager.getDefault(), SMS_MANAGER, "sendMultipartTextMessageWithEncodingType",
                    argsClass, params);
        } else {
            // On the framework path, deliveryIntents is padded with leading nulls up to the size
            // of sentIntents, which moves the existing intents onto the last parts. Example: with
            // 3 sent intents and 1 delivery intent, the loop runs 3 − 1 = 2 times, inserting null
            // at index 0 and then at 1, leaving [null, null, d]. The caller's list is changed in
            // place. No padding happens for a single part, a null or empty delivery list, or lists
            // already of equal length.
            if (sentIntents.size() > 1
                    && deliveryIntents != null
                    && deliveryIntents.size() > 0
                    && deliveryIntents.size() < sentIntents.size()) {

                int sendsize = sentIntents.size();
                int deliveryIntentsize = deliveryIntents.size();
                for (int index = 0; index < sendsize - deliveryIntentsize; index++) {
                    deliveryIntents.add(index, null);
                }
            }

            // encodingType is not passed on this path, so the framework chooses the encoding
            // itself.
            SmsManager.getDefault().sendMultipartTextMessage(destAddr, scAddr, parts, sentIntents, deliveryIntents);
        }
    }

    public void sendMultipartTextMessageWithEncodingType(String destAddr, String scAddr, ArrayList<String> parts,
            int encodingType, int slotId, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        // Three tiers, tried in order: SmsManager's slot-aware encoding method, then, below
        // KITKAT, the static Gemini method with the same argument order, then the plain framework
        // send, which loses both encodingType and slotId.
        Class[] argsClass = new Class[] { String.class, String.class, ArrayList.class, int.class, int.class,
                ArrayList.class, ArrayList.class };
        if (LoadMethod.isMethodExisted(SMS_MANAGER, "sendMultipartTextMessageWithEncodingType", argsClass)) {
            Object[] params = new Object[] { destAddr, scAddr, parts, encodingType, slotId, sentIntents,
                    deliveryIntents };
            LoadMethod.MethodInvoke(SmsManager.getDefault(), SMS_MANAGER, "sendMultipartTextMessageWithEncodingType",
                    argsClass, params);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && LoadMethod.isMethodExisted(SMS_MANAGER_GEMINI_MTK, "sendMultipartTextMessageWithEncodingTypeGemini",
                        argsClass)) {
            Object[] params = new Object[] { destAddr, scAddr, parts, encodingType, slotId, sentIntents,
                    deliveryIntents };
            LoadMethod.MethodInvoke(null, SMS_MANAGER_GEMINI_MTK, "sendMultipartTextMessageWithEncodingTypeGemini",
                    argsClass, params);
        } else {
            // Same delivery-intent padding as the single-SIM overload. For example, 4 sent intents
            // and 2 delivery intents become [null, null, d1, d2].
            if (sentIntents.size() > 1
                    && deliveryIntents != null
                    && deliveryIntents.size() > 0
                    && deliveryIntents.size() < sentIntents.size()) {
                int sendsize = sentIntents.size();
                int deliveryIntentsize = deliveryIntents.size();
                for (int index = 0; index < sendsize - deliveryIntentsize; index++) {
                    deliveryIntents.add(index, null);
                }
            }

            SmsManager.getDefault().sendMultipartTextMessage(destAddr, scAddr, parts, sentIntents, deliveryIntents);
        }
    }

    public void sendMultipartTextMessage(String destAddr, String scAddr, ArrayList<String> parts, int slotId,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        // The two signatures differ: SmsManagerEx takes slotId last, while the Gemini method takes
        // it right after parts. Each tier therefore builds its params in the order that matches
        // its own type array.
        Class[] argsClass = new Class[] { String.class, String.class, ArrayList.class, ArrayList.class,
                ArrayList.class, int.class };
        Class[] GeminiargsClass = new Class[] { String.class, String.class, ArrayList.class, int.class,
                ArrayList.class, ArrayList.class };
        // The SmsManagerEx instance is fetched only when that class declares the method. The
        // Gemini tier is tried only when that declaration is absent and the SDK is below KITKAT.
        if (LoadMethod.isMethodExisted(SMS_MANAGER_EX_MTK, "sendMultipartTextMessage", argsClass)) {
            Object SmsManagerExMtkobj = LoadMethod
                    .MethodInvoke(null, SMS_MANAGER_EX_MTK, "getDefault", null, null);
            if (SmsManagerExMtkobj != null) {
                Object[] params = new Object[] { destAddr, scAddr, parts, sentIntents, deliveryIntents, slotId };
                LoadMethod.MethodInvoke(SmsManagerExMtkobj, SMS_MANAGER_EX_MTK, "sendMultipartTextMessage", argsClass,
                        params);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && LoadMethod.isMethodExisted(SMS_MANAGER_GEMINI_MTK, "sendMultipartTextMessageGemini",
                        GeminiargsClass)) {
            Object[] params = new Object[] { destAddr, scAddr, parts, slotId, sentIntents, deliveryIntents };
            LoadMethod.MethodInvoke(null, SMS_MANAGER_GEMINI_MTK, "sendMultipartTextMessageGemini", GeminiargsClass,
                    params);
        } else {
            // The final tier sends through the default SmsManager, so slotId has no effect here.
            // The intent lists are padded as in the other send methods.
            if (sentIntents.size() > 1
                    && deliveryIntents != null
                    && deliveryIntents.size() > 0
                    && deliveryIntents.size() < sentIntents.size()) {
                int sendsize = sentIntents.size();
                int deliveryIntentsize = deliveryIntents.size();
                for (int index = 0; index < sendsize - deliveryIntentsize; index++) {
                    deliveryIntents.add(index, null);
                }
            }

            SmsManager.getDefault().sendMultipartTextMessage(destAddr, scAddr, parts, sentIntents, deliveryIntents);
        }

    }

    public void sendMultipartTextMessageWithExtraParams(String destAddr, String scAddr, ArrayList<String> parts,
            Bundle extraParams, int slotId, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        // SmsManagerEx expects extraParams right after parts and slotId last. The Gemini method
        // expects extraParams and then slotId before the two intent lists.
        Class[] argsClass = new Class[] { String.class, String.class, ArrayList.class, Bundle.class, ArrayList.class,
                ArrayList.class, int.class };
        Class[] GeminiargsClass = new Class[] { String.class, String.class, ArrayList.class, Bundle.class, int.class,
                ArrayList.class, ArrayList.class };
        if (LoadMethod.isMethodExisted(SMS_MANAGER_EX_MTK, "sendMultipartTextMessageWithExtraParams", argsClass)) {
            Object SmsManagerExMtkobj = LoadMethod.MethodInvoke(null, SMS_MANAGER_EX_MTK,
                    "getDefault", null, null);

            if (SmsManagerExMtkobj != null) {
                Object[] params = new Object[] { destAddr, scAddr, parts, extraParams, sentIntents, deliveryIntents,
                        slotId };
                LoadMethod.MethodInvoke(SmsManagerExMtkobj, SMS_MANAGER_EX_MTK,
                        "sendMultipartTextMessageWithExtraParams", argsClass, params);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && LoadMethod.isMethodExisted(SMS_MANAGER_GEMINI_MTK, "sendMultipartTextMessageWithExtraParamsGemini",
                        GeminiargsClass)) {
            Object[] params = new Object[] { destAddr, scAddr, parts, extraParams, slotId, sentIntents,
                    deliveryIntents };
            LoadMethod.MethodInvoke(null, SMS_MANAGER_GEMINI_MTK,
                    "sendMultipartTextMessageWithExtraParamsGemini", GeminiargsClass, params);
        } else {
            // The framework fallback drops both extraParams and slotId. deliveryIntents is padded
            // with leading nulls as in the methods above.
            if (sentIntents.size() > 1
                    && deliveryIntents != null
                    && deliveryIntents.size() > 0
                    && deliveryIntents.size() < sentIntents.size()) {
                int sendsize = sentIntents.size();
                int deliveryIntentsize = deliveryIntents.size();
                for (int index = 0; index < sendsize - deliveryIntentsize; index++) {
                    deliveryIntents.add(index, null);
                }
            }

            SmsManager.getDefault().sendMultipartTextMessage(destAddr, scAddr, parts, sentIntents, deliveryIntents);
        }
    }

    public void sendDataMessage(String destAddr, String scAddr, short destinationPort, byte[] data,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        SmsManager.getDefault().sendDataMessage(destAddr, scAddr, destinationPort, data, sentIntent, deliveryIntent);
    }

    public IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus getSmsSimMemoryStatus(int slotId) {

        Object smsMemoryStatus = null;
        // objectStr names the class whose getTotal, getUsed and getUnused are later invoked on the
        // returned status object. It starts as the framework SmsMemoryStatus name.
        String objectStr = "android.telephony.SmsMemoryStatus";

        Class[] argsClass = new Class[] { int.class };

        Object SmsManagerExMtkobj = LoadMethod.MethodInvoke(null, SMS_MANAGER_EX_MTK, "getDefault", null, null);

        if (SmsManagerExMtkobj != null) {
            Class[] types = new Class[] { int.class };
            Object[] params = new Object[] { slotId };
            smsMemoryStatus = LoadMethod.MethodInvoke(SmsManagerExMtkobj, SMS_MANAGER_EX_MTK,
                    "getIccSmsStorageStatus", types, params);
            // Switched as soon as SmsManagerEx is obtained, even if getIccSmsStorageStatus then
            // yields null. Each fallback below resets it, so the name always matches whichever
            // call produced the object.
            objectStr = "com.mediatek.common.telephony.IccSmsStorageStatus";
        }

        // The older paths run only when nothing was obtained and the SDK is below KITKAT. With
        // dual-card support, the static Gemini call is made per slot. Otherwise SmsManager's
        // no-argument getSmsSimMemoryStatus is used, which reads a single SIM.
        if (smsMemoryStatus == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                if (LoadMethod.isMethodExisted(SMS_MANAGER_GEMINI_MTK, "getSmsSimMemoryStatusGemini", argsClass)) {
                    Class[] types = new Class[] { int.class };
                    Object[] params = new Object[] { slotId };
                    smsMemoryStatus = LoadMethod.MethodInvoke(null, SMS_MANAGER_GEMINI_MTK,
                            "getSmsSimMemoryStatusGemini", types, params);
                    objectStr = "android.telephony.SmsMemoryStatus";
                }
            } else {
                Object SmsManagerMtkobj = LoadMethod.MethodInvoke(null, SMS_MANAGER,
                        "getDefault", null, null);
                if (SmsManagerMtkobj != null) {
                    smsMemoryStatus = LoadMethod.MethodInvoke(SmsManagerMtkobj, SMS_MANAGER,
                            "getSmsSimMemoryStatus", null, null);
                    objectStr = "android.telephony.SmsMemoryStatus";
                }
            }
        }

        // Stays null when no source produced a status object, so callers receive null in that
        // case.
        IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus status = null;

        if (smsMemoryStatus != null) {
            status = new IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus();
            status.mTotal = (Integer)LoadMethod.MethodInvoke(smsMemoryStatus, objectStr, "getTotal", null, null);
            status.mUsed = (Integer)LoadMethod.MethodInvoke(smsMemoryStatus, objectStr, "getUsed", null, null);
            status.mUnUsed = (Integer)LoadMethod.MethodInvoke(smsMemoryStatus, objectStr, "getUnused", null, null);

            // On non-Lenovo devices total and used may come back swapped
            if (!OpenMarketUtils.isLnvDevice() && status.mTotal < status.mUsed) {
                // Example: a total of 10 with 50 used becomes a total of 50 with 10 used. Unused
                // is then recomputed as 50 − 10 = 40 instead of being taken from getUnused.
                int temp = status.mTotal;
                status.mTotal = status.mUsed;
                status.mUsed = temp;
                status.mUnUsed = status.mTotal - status.mUsed;
            }
        }

        return status;
    }

    public String getScAddress(int slotId) {
        String result = null;
        boolean bHandled = false;
        int simSlot = slotId;

        // Reads the service-centre address for the slot from the TelephonyManagerEx.getDefault
        // instance. If that instance is not obtained, the result is an empty string. If the
        // getScAddress call itself yields null, null is returned.
        Object telephonyManagerobj = LoadMethod
                .MethodInvoke(null, TELEPHONY_MANAGER_EX_MTK, "getDefault", null, null);

        if (telephonyManagerobj != null) {
            Class[] types = new Class[] { int.class };
            Object[] params = new Object[] { simSlot };
            result = (String)LoadMethod.MethodInvoke(telephonyManagerobj, TELEPHONY_MANAGER_EX_MTK,
                    "getScAddress", types, params);
        } else {
            if (bHandled == false) {
                result = "";
            }
        }

        return result;
    }

    public boolean setScAddress(String ScAddress, int slotId) {

        boolean result = false;

        // Returns true only when TelephonyManagerEx is obtained and its setScAddress returns true.
        // A missing manager or a null result both give false.
        Object telephonyManagerobj = LoadMethod
                .MethodInvoke(null, TELEPHONY_MANAGER_EX_MTK, "getDefault", null, null);

        if (telephonyManagerobj != null) {

            Class[] types = new Class[] { String.class, int.class };
            Object[] params = new Object[] { ScAddress, slotId };
            Boolean Ret = false;
            Ret = (Boolean)LoadMethod.MethodInvoke(telephonyManagerobj, TELEPHONY_MANAGER_EX_MTK,
                    "setScAddress", types, params);

            if (Ret == null) {
                result = false;
            } else {
                result = Ret;
            }
        }
        return result;
    }

    public int getMessageSimId(SmsMessage sms) {
        Integer ret = 0;

        // A null from the reflective getMessageSimId becomes 0, the same value as
        // getConst_LENOVO_SIM_1, so messages without an id are attributed to the first slot.
        ret = (Integer)LoadMethod.MethodInvoke(sms, SMS_MESSAGE, "getMessageSimId", null, null);

        return ret == null ? 0 : ret.intValue();
    }

    public void setLastIncomingSmsSimId(int slotId) {

        // Fire-and-forget: with no SmsManagerEx instance nothing happens, and any result of the
        // vendor call is discarded. setSmsMemoryStatus below behaves the same way.
        Object SmsManagerExMtkobj = LoadMethod.MethodInvoke(null, SMS_MANAGER_EX_MTK, "getDefault", null, null);

        if (SmsManagerExMtkobj != null) {
            Class[] types = new Class[] { int.class };
            Object[] params = new Object[] { slotId };
            LoadMethod.MethodInvoke(SmsManagerExMtkobj, SMS_MANAGER_EX_MTK, "setLastIncomingSmsSimId", types, params);
        }
    }

    public void setSmsMemoryStatus(boolean status) {
        Object SmsManagerExMtkobj = LoadMethod.MethodInvoke(null, SMS_MANAGER_EX_MTK, "getDefault", null, null);

        if (SmsManagerExMtkobj != null) {
            Class[] types = new Class[] { boolean.class };
            Object[] params = new Object[] { status };
            LoadMethod.MethodInvoke(SmsManagerExMtkobj, SMS_MANAGER_EX_MTK, "setSmsMemoryStatus", types, params);
        }
    }

    public String getConst_MMS_SIM_ID() {
        if (MMS_SIM_ID == NOT_INIT_STRINGTYPE) {
            MMS_SIM_ID = "sim_id";
            if (LoadMethod.isFieldExisted("android.provider.Telephony$Mms", "SIM_ID")) {
                MMS_SIM_ID = (String)LoadMethod.getObject(null, "android.provider.Telephony$Mms", "SIM_ID");
            }
        }
        return MMS_SIM_ID;
    }

    public String getConst_MMS_PENDING_SIM_ID() {
        if (MMS_PENDING_SIM_ID == NOT_INIT_STRINGTYPE) {
            // Reads SIM_ID from Telephony$MmsSms$PendingMessages, falls back to "pending_sim_id",
            // and caches the result like the other string constants.
            MMS_PENDING_SIM_ID = "pending_sim_id";
            if (LoadMethod.isFieldExisted("android.provider.Telephony$MmsSms$PendingMessages", "SIM_ID")) {
                MMS_PENDING_SIM_ID = (String)LoadMethod.getObject(null,
                        "android.provider.Telephony$MmsSms$PendingMessages", "SIM_ID");
            }
        }
        return MMS_PENDING_SIM_ID;
    }

    public String getConst_MMS_EXTRA_DRM_LEVEL() {
        return "android.intent.extra.drm_level";
    }

    /**
     * FL, SD and ALL are 1, 2 and 4. ALL is not the bitwise OR of the other two (1|2 = 3), so
     * these levels are distinct values, not flags to combine.
     */
    public int getConst_MMS_DRM_LEVEL_FL() {
        return 1;
    }

    public int getConst_MMS_DRM_LEVEL_SD() {
        return 2;
    }

    public int getConst_MMS_DRM_LEVEL_ALL() {
        return 4;
    }

    public int getSimId(NetworkInfo networkInfo) {

        // Uses NetworkInfo's getSimId when the call returns a value. A null result gives
        // getConst_LENOVO_SIM_1, which is slot 0.
        Integer ret = (Integer)LoadMethod.MethodInvoke(networkInfo, NETWORKINFO, "getSimId", null, null);
        return ret == null ? getConst_LENOVO_SIM_1() : ret.intValue();
    }

    public int startUsingNetworkFeature(ConnectivityManager connMgr, int networkType, String feature, int slotId) {
        Integer result = 0;
        Class[] types = new Class[] { int.class, String.class, int.class };
        Object[] params = new Object[] { networkType, feature, slotId };
        // Calls startUsingNetworkFeatureGemini with the slot. A null result is reported as -1
        // (NOT_INIT_INTTYPE); otherwise the connectivity manager's own code is passed through
        // unchanged.
        Integer retObj = (Integer)LoadMethod.MethodInvoke(connMgr,
                CONNECTIVITY_MANAGER, "startUsingNetworkFeatureGemini", types, params);
        result = (retObj == null) ? NOT_INIT_INTTYPE : retObj;
        return result;
    }

    public void stopUsingNetworkFeature(ConnectivityManager connMgr, int networkType, String feature, int slotId) {
        Class[] types = new Class[] { int.class, String.class, int.class };
        Object[] params = new Object[] { networkType, feature, slotId };
        // The Gemini stop call is made without checking its result.
        LoadMethod.MethodInvoke(connMgr,
                CONNECTIVITY_MANAGER, "stopUsingNetworkFeatureGemini", types, params);
    }

    public void setHttpRequestRetryHandler(AndroidHttpClient client, DefaultHttpRequestRetryHandler retryHandler) {
        Class[] types = new Class[] { DefaultHttpRequestRetryHandler.class };
        Object[] params = new Object[] { retryHandler };
        // Applied by reflection on AndroidHttpClient; the outcome is not checked.
        LoadMethod.MethodInvoke(client,
                "android.net.http.AndroidHttpClient", "setHttpRequestRetryHandler", types, params);
    }

    public String getConst_CB_ID() {
        return "_id";
    }

    public Uri getConst_CB_CONTENT_URI() {
        return Uri.parse("content://cb/messages");
    }

    public Uri getConst_CB_ADDRESS_URI() {
        return Uri.parse("content://cb/addresses");
    }

    /**
     * Cell-broadcast messages sort newest first, whereas getConst_WAP_DEFAULT_SORT_ORDER sorts
     * oldest first.
     */
    public String getConst_CB_DEFAULT_SORT_ORDER() {
        return "date DESC";
    }

    public String getConst_CB_SIM_ID() {
        return "sim_id";
    }

    public String getConst_CB_CHANNEL_ID() {
        return "channel_id";
    }

    public String getConst_CB_DATE() {
        return "date";
    }

    public String getConst_CB_READ() {
        return "read";
    }

    public String getConst_CB_BODY() {
        return "body";
    }

    public String getConst_CB_THREAD_ID() {
        return "thread_id";
    }

    public String getConst_CB_SEEN() {
        return "seen";
    }

    public String getConst_CB_LOCKED() {
        return "locked";
    }

    public String getConst_CB_ADDRESS() {
        return "canonical_addresses";
    }

    public Uri getConst_CB_CBCHANEL_CONTENT_URI() {
        return Uri.parse("content://cb/channel");
    }

    public String getConst_CB_CBCHANEL_NAME() {
        return "name";
    }

    public String getConst_CB_CBCHANEL_NUMBER() {
        return "number";
    }

    public String getConst_CB_CBCHANEL_ENABLE() {
        return "enable";
    }

    public String getConst_CB_SMS_RECEIVED_ACTION() {
        return "android.provider.Telephony.SMS_CB_RECEIVED";
    }

    public String getConst_WAP_ID() {
        return "_id";
    }

    public String getConst_WAP_COUNT() {
        return "_count";
    }

    public String getConst_WAP_DEFAULT_SORT_ORDER() {
        return "date ASC";
    }

    public Uri getConst_WAP_CONTENT_URI() {
        return Uri.parse("content://wappush");
    }

    public Uri getConst_WAP_CONTENT_URI_SI() {
        return Uri.parse("content://wappush/si");
    }

    public Uri getConst_WAP_CONTENT_URI_SL() {
        return Uri.parse("content://wappush/sl");
    }

    public Uri getConst_WAP_CONTENT_URI_THREAD() {
        return Uri.parse("content://wappush/thread_id");
    }

    public String getConst_WAP_THREAD_ID() {
        return "thread_id";
    }

    public String getConst_WAP_ADDR() {
        return "address";
    }

    public String getConst_WAP_SERVICE_ADDR() {
        return "service_center";
    }

    public String getConst_WAP_READ() {
        return "read";
    }

    public String getConst_WAP_SEEN() {
        return "seen";
    }

    public String getConst_WAP_LOCKED() {
        return "locked";
    }

    public String getConst_WAP_ERROR() {
        return "error";
    }

    public String getConst_WAP_DATE() {
        return "date";
    }

    public String getConst_WAP_TYPE() {
        return "type";
    }

    public String getConst_WAP_SIID() {
        return "siid";
    }

    public String getConst_WAP_URL() {
        return "url";
    }

    public String getConst_WAP_CREATE() {
        return "created";
    }

    public String getConst_WAP_EXPIRATION() {
        return "expiration";
    }

    public String getConst_WAP_ACTION() {
        return "action";
    }

    public String getConst_WAP_TEXT() {
        return "text";
    }

    public String getConst_WAP_SIM_ID() {
        return "sim_id";
    }

    public int getConst_WAP_TYPE_SI() {
        return 0;
    }

    public int getConst_WAP_TYPE_SL() {
        return 1;
    }

    /**
     * The seen, read and locked flags all use 1 for set and 0 for clear.
     */
    public int getConst_WAP_STATUS_SEEN() {
        return 1;
    }

    public int getConst_WAP_STATUS_UNSEEN() {
        return 0;
    }

    public int getConst_WAP_STATUS_READ() {
        return 1;
    }

    public int getConst_WAP_STATUS_UNREAD() {
        return 0;
    }

    public int getConst_WAP_STATUS_LOCKED() {
        return 1;
    }

    public int getConst_WAP_STATUS_UNLOCKED() {
        return 0;
    }
}
