/*
 * Adapts SMS, MMS and data-connection requests to the telephony API of the device's chipset
 * platform, and answers feature flags and constant lookups with fixed values. Each routed method
 * asks IdeafriendAdapter.getPlatForm() on every call. For Platform.MTK and Platform.QUALCOMM it
 * reaches vendor classes or methods by name through LoadMethod.MethodInvoke, passing a
 * parameter-type array that must match that platform's signature. For any other platform it calls
 * the public SmsManager, SmsMessage or Telephony API, or returns a fallback value. The class keeps
 * no mutable state: its fields are only class names for those reflective calls, and each vendor
 * manager is fetched again through getDefault every time it is used. Several send paths pad the
 * caller's delivery-intent list in place before handing it on.
 */
package com.lenovo.adapter.common;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * Constant getters here ignore the platform, except the three SIM id column names, which switch to
 * "sub_id" on Platform.QUALCOMM.
 */
public class CommonMsgAdapter implements IdeafriendMsgAdapterInterface
{
    /**
     * Vendor class reached by name on Platform.MTK. Its static getDefault() supplies the receiver
     * for dual-SIM SMS calls; each method fetches it afresh and skips the vendor call when it
     * comes back null.
     */
    private static final String SMS_MANAGER_EX_MTK = "com.mediatek.telephony.SmsManagerEx";
    /**
     * Vendor class used the same way on Platform.QUALCOMM for ICC copies, multipart and data
     * sends, and service-center reads and writes. A null getDefault() result turns the sends into
     * no-ops and leaves the other methods with their fallback value: -1, null, false or the
     * default SmsManager copy.
     */
    private static final String MSIM_SMSMANAGER = "android.telephony.MSimSmsManager";
    /**
     * The public SmsManager class, named so that overloads this code calls only on Platform.MTK
     * (divideMessage with an encoding type, copyTextMessageToIccCard, the encoding-type multipart
     * send) can be invoked by name on SmsManager.getDefault().
     */
    private static final String SMS_MANAGER="android.telephony.SmsManager";
    /**
     * Used for one static call (calculateLength with an encoding type, null receiver) and for
     * instance calls on a received SmsMessage in getMessageSimId.
     */
    private static final String SMS_MESSAGE="android.telephony.SmsMessage";
    /**
     * Only getScAddress and setScAddress use this class, and only on Platform.MTK.
     */
    private static final String TELEPHONY_MANAGER_EX_MTK="com.mediatek.telephony.TelephonyManagerEx";
    /**
     * The NetworkInfo and ConnectivityManager names pair with receivers the caller passes in, so
     * no getDefault lookup comes before those calls.
     */
    private static final String NETWORKINFO="android.net.NetworkInfo";
    private static final String CONNECTIVITY_MANAGER="android.net.ConnectivityManager";
    /**
     * The feature queries that follow give fixed answers on every platform, and only
     * isLenovoSIMSlotInd_1_2_Support reports true.
     */
    @Override
    public boolean isLenovoMsgFolderViewSupport()
    {
        return false;
    }

    @Override
    public boolean isLenovoWapPushSupport()
    {
        return false;
    }

    @Override
    public boolean isLenovoDRMSupport()
    {
        return false;
    }

    @Override
    public boolean isLenovoSendRRSupport()
    {
        return false;
    }

    @Override
    public boolean isLenovoSIMSlotInd_WG_G_Support() {

        return false;
    }

    /**
     * Since the WG_G style above reports false, a caller choosing between the two SIM-slot
     * indicator styles gets the 1_2 style from this adapter.
     */
    @Override
    public boolean isLenovoSIMSlotInd_1_2_Support() {
        return true;
    }

    /**
     * The action string is the same on every platform. The three setting-key getters below return
     * empty strings, and the GPRS defaults return 0.
     */
    @Override
    public String getConst_SIM_SETTINGS_INFO_CHANGED()
    {
        return "android.intent.action.SIM_SETTING_INFO_CHANGED";
    }

    @Override
    public String getConst_SMS_SIM_SETTING() {
        return "";
    }

    @Override
    public String getConst_GPRS_CONNECTION_SETTING() {
        return "";
    }

    @Override
    public int getConst_GPRS_CONNECTION_SETTING_DEFAULT() {
        return 0;
    }

    @Override
    public String getConst_GPRS_CONNECTION_SIM_SETTING() {
        return "";

    }

    @Override
    public long getConst_GPRS_CONNECTION_SIM_SETTING_NEVER() {
        return 0;
    }

    /**
     * The always-ask and not-set sentinels are negative and differ (-1 vs -5). Neither can be
     * mistaken for the other, or for the slot numbers 0 and 1 from getConst_LENOVO_SIM_1 and
     * getConst_LENOVO_SIM_2.
     */
    @Override
    public long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
        return -1;
    }

    @Override
    public long getConst_DEFAULT_SIM_NOT_SET() {
        return -5;
    }

    @Override
    public String getConst_LENOVO_SIM_ID_KEY() {
        return "simId";
    }

    /**
     * Slot numbers start at 0. The value 1 for the second SIM is the one
     * getMmsNotificationRingTone tests for, and 0 is the slot copyTextMessageToIccCard uses when
     * no SIM is given.
     */
    @Override
    public int getConst_LENOVO_SIM_1() {
        return 0;
    }

    @Override
    public int getConst_LENOVO_SIM_2() {
        return 1;
    }

    /**
     * The indicator states collapse into four values: unknown, radio-off, invalid and searching
     * give 0; absent gives 1; locked gives 2; normal, roaming, connected and roaming-connected
     * give 5. A caller comparing against these getters cannot tell states within one group apart.
     */
    @Override
    public int getConst_SIM_INDICATOR_UNKNOWN() {
        return 0;
    }

    @Override
    public int getConst_SIM_INDICATOR_ABSENT() {
        return 1;
    }

    @Override
    public int getConst_SIM_INDICATOR_RADIOOFF() {
        return 0;
    }

    @Override
    public int getConst_SIM_INDICATOR_LOCKED() {
        return 2;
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
        return 5;
    }

    @Override
    public int getConst_SIM_INDICATOR_ROAMING() {
        return 5;
    }

    @Override
    public int getConst_SIM_INDICATOR_CONNECTED() {
        return 5;
    }

    @Override
    public int getConst_SIM_INDICATOR_ROAMINGCONNECTED() {
        return 5;
    }

    @Override
    public String getConst_REASON_NO_SUCH_PDP() {
        return "noSuchPdp";
    }

    /**
     * Returns 0 for every index, the value shared by the unknown, radio-off, invalid and searching
     * indicators above.
     */
    @Override
    public int getSimIndicatorState(int simIndexType) {
        return 0;
    }

    /**
     * Reports 0 without reading tm or phoneId.
     */
    @Override
    public int getDataState(TelephonyManager tm, int phoneId) {
        return 0;
    }

    /**
     * Answers false without calling iTelephony, so the declared RemoteException is never raised
     * from this implementation.
     */
    @Override
    public boolean isTestIccCard(ITelephony iTelephony) throws RemoteException {
        return false;
    }

    /**
     * Result codes for ICC copies: 7 for full SIM memory and 0 for success. The QUALCOMM copy
     * helper returns that 0 when a copy goes through.
     */
    @Override
    public int getConst_SMS_RESULT_ERROR_SIM_MEM_FULL() {
        return 7;
    }

    @Override
    public int getConst_SMS_RESULT_ERROR_SUCCESS() {
        return 0;
    }

    /**
     * Every slotId gets the same carriers URI from the public Telephony provider.
     */
    @Override
    public Uri getCarriersContentUri(int slotId) {
        return Telephony.Carriers.CONTENT_URI;
    }

    @Override
    public Uri getMmsNotificationRingTone(Context context, int sim, int state) {
        // CT uses a separate notification sound for the second SIM
        Uri ringTone = null;
        // Platform is checked before operator, so an INTEL device uses the stored ring-tone path
        // even when the operator is CT. An empty or null path yields null rather than a Uri,
        // because TextUtils.isEmpty treats both alike.
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.INTEL) {
            String path = MessageUtils
                    .getMmsRingTonePathByIntelPlatform(context);
            ringTone = TextUtils.isEmpty(path) ? null : Uri.parse(path);
        } else if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CT) {
            // Only sim == 1, the value getConst_LENOVO_SIM_2 returns, selects the second sound. A
            // sim of 0 or any other value falls through to the first sound.
            if (sim == 1) {
                ringTone = Uri
                        .parse("content://settings/system/sms_notifi_sound_2");
            } else {
                ringTone = Uri
                        .parse("content://settings/system/sms_notifi_sound");
            }
        } else {
            ringTone = Uri.parse("content://settings/system/sms_notifi_sound");
        }
        return ringTone;
    }

    /**
     * Column name for the SIM reference in SMS rows: "sub_id" on Platform.QUALCOMM and "sim_id"
     * otherwise. The two MMS getters further down use the same split.
     */
    @Override
    public String getConst_SMS_SIM_ID() {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            return "sub_id";
        }
        return "sim_id";
    }

    /**
     * Validity-period codes are returned unchanged on every platform. -1 marks no duration, and
     * the others rise with the named period, from 11 for one hour to 255 for the maximum.
     */
    @Override
    public int getConst_SMS_VALIDITY_PERIOD_NO_DURATION() {
        return -1;
    }

    @Override
    public int getConst_SMS_VALIDITY_PERIOD_ONE_HOUR() {
        return 11;
    }

    @Override
    public int getConst_SMS_VALIDITY_PERIOD_SIX_HOURS() {
        return 71;
    }

    @Override
    public int getConst_SMS_VALIDITY_PERIOD_TWELVE_HOURS() {
        return 143;
    }

    @Override
    public int getConst_SMS_VALIDITY_PERIOD_ONE_DAY() {
        return 167;
    }

    @Override
    public int getConst_SMS_VALIDITY_PERIOD_MAX_DURATION() {
        return 255;
    }

    /**
     * Key names for extra send parameters, fixed on every platform.
     */
    @Override
    public String getConst_SMS_EXTRA_PARAMS_VALIDITY_PERIOD() {
        return "validity_period";
    }

    @Override
    public String getConst_SMS_EXTRA_PARAMS_PRIORITY() {
        return "cdma_sms_priority";
    }

    /**
     * Stores a received SMS through whichever Telephony.Sms.Inbox.addMessage overload the platform
     * offers. QUALCOMM's takes a slot but no service center, MTK's takes both, and the public one
     * takes neither, so serviceCenter and slotId are dropped on other platforms.
     */
    @Override
    public Uri addMessagetoSmsInbox(ContentResolver cr, String address,
            String body, String subject, String serviceCenter, Long date,
            boolean read, int slotId) {
        if(IdeafriendAdapter.getPlatForm()==IdeafriendAdapter.Platform.QUALCOMM){
            // The type array must match the target signature exactly. read and slotId are declared
            // as primitive boolean.class and int.class, while date stays Long.class. The argument
            // array holds the same seven values in the same order, with read and slotId autoboxed.
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { ContentResolver.class,
                    String.class, String.class, String.class, Long.class,
                    boolean.class, int.class };
            Object[] parameters = new Object[] { cr, address, body, subject,
                    date, read, slotId };
            // Static method, so the receiver is null. The class is named in binary form with $
            // separators because Inbox is nested in Sms, which is nested in Telephony.
            return (Uri) LoadMethod.MethodInvoke(null,
                    "android.provider.Telephony$Sms$Inbox", "addMessage",
                    parameterTypes, parameters);
        }else if(IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK){
            // The MTK signature inserts serviceCenter between subject and date, giving eight
            // parameters instead of seven.
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] {
                    ContentResolver.class, String.class, String.class,
                    String.class, String.class, Long.class, boolean.class,
                    int.class };
            Object[] parameters = new Object[] { cr, address, body, subject,
                    serviceCenter, date, read, slotId};
            return (Uri) LoadMethod.MethodInvoke(null, "android.provider.Telephony$Sms$Inbox",
                    "addMessage", parameterTypes, parameters);
        }else {
            // Public overload: the message is stored without service center or slot.
            return Telephony.Sms.Inbox.addMessage(cr, address, body, subject, date, read);
        }
    }

    /**
     * Same three-way routing as the inbox method, but without a read flag, since the sent-box
     * overloads take none.
     */
    @Override
    public Uri addMessagetoSmsSentbox(ContentResolver cr, String address,
            String body, String subject, String serviceCenter, Long date,
            int slotId) {
        if(IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM){
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { ContentResolver.class,
                    String.class, String.class, String.class, Long.class,
                    int.class };
            Object[] parameters = new Object[] { cr, address, body, subject,
                    date, slotId };
            return (Uri) LoadMethod.MethodInvoke(null,
                    "android.provider.Telephony$Sms$Sent", "addMessage",
                    parameterTypes, parameters);
        }else if(IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK){
            // MTK again places serviceCenter before date, giving seven parameters against
            // QUALCOMM's six.
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] {
                    ContentResolver.class, String.class, String.class,
                    String.class, String.class, Long.class, int.class };
            Object[] parameters = new Object[] { cr, address, body, subject,
                    serviceCenter, date, slotId };
            return (Uri) LoadMethod.MethodInvoke(null, "android.provider.Telephony$Sms$Sent",
                    "addMessage", parameterTypes, parameters);
        }else{
            // The public sent-box call keeps only resolver, address, body, subject and date.
            return Telephony.Sms.Sent.addMessage(cr, address, body, subject, date );
        }
    }

    /**
     * Both vendor branches build the same eight-parameter call, with threadId as a primitive long
     * before slotId. The public fallback drops only slotId.
     */
    @Override
    public Uri addMessagetoSmsOutbox(ContentResolver cr, String address,
            String body, String subject, Long date, boolean deliveryReport,
            long threadId, int slotId) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { ContentResolver.class,
                    String.class, String.class, String.class, Long.class,
                    boolean.class, long.class, int.class };
            Object[] parameters = new Object[] { cr, address, body, subject,
                    date, deliveryReport, threadId, slotId };
            return (Uri) LoadMethod.MethodInvoke(null,
                    "android.provider.Telephony$Sms$Outbox", "addMessage",
                    parameterTypes, parameters);
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { ContentResolver.class,
                    String.class, String.class, String.class, Long.class,
                    boolean.class, long.class, int.class };
            Object[] parameters = new Object[] { cr, address, body, subject,
                    date, deliveryReport, threadId, slotId };
            return (Uri) LoadMethod.MethodInvoke(null,
                    "android.provider.Telephony$Sms$Outbox", "addMessage",
                    parameterTypes, parameters);
        } else {
            // deliveryReport and threadId reach the public outbox call unchanged; only the slot is
            // lost.
            return Telephony.Sms.Outbox.addMessage(cr, address, body, subject, date,
                    deliveryReport,threadId);
        }
    }

    /**
     * Both vendor branches call Telephony.Sms.Draft.addMessage with the slot last. Other platforms
     * have no such overload and go through addMessageToUri instead.
     */
    @Override
    public Uri addMessagetoSmsDraft(ContentResolver cr, String address,
            String body, String subject, Long date, int slotId) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { ContentResolver.class,
                    String.class, String.class, String.class, Long.class,
                    int.class };
            Object[] parameters = new Object[] { cr, address, body, subject,
                    date, slotId };
            return (Uri) LoadMethod.MethodInvoke(null,
                    "android.provider.Telephony$Sms$Draft", "addMessage",
                    parameterTypes, parameters);
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { ContentResolver.class,
                    String.class, String.class, String.class, Long.class,
                    int.class };
            Object[] parameters = new Object[] { cr, address, body, subject,
                    date, slotId };
            return (Uri) LoadMethod.MethodInvoke(null,
                    "android.provider.Telephony$Sms$Draft", "addMessage",
                    parameterTypes, parameters);
        } else {
            // This public form takes (resolver, uri, address, body, subject, date, read,
            // deliveryReport). A draft is therefore stored marked read and without a
            // delivery-report request, and slotId is dropped.
            return Telephony.Sms.addMessageToUri(cr, Telephony.Sms.Draft.CONTENT_URI, address, body, subject, date, true, false);
        }
    }

    /**
     * Both vendor branches call the ten-parameter addMessageToUri with simId last and identical
     * argument lists. The public fallback passes the first nine and omits simId.
     */
    @Override
    public Uri addMessageToUri(ContentResolver resolver, Uri uri,
            String address, String body, String subject, Long date,
            boolean read, boolean deliveryReport, long threadId, int simId) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { ContentResolver.class,
                    Uri.class, String.class, String.class, String.class,
                    Long.class,boolean.class, boolean.class, long.class, int.class };
            Object[] parameters = new Object[] { resolver, uri, address, body,
                    subject, date, read, deliveryReport, threadId, simId };
            return (Uri) LoadMethod.MethodInvoke(null,
                    "android.provider.Telephony$Sms", "addMessageToUri",
                    parameterTypes, parameters);
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            @SuppressWarnings("rawtypes")
            Class[] parameterTypes = new Class[] { ContentResolver.class,
                    Uri.class, String.class, String.class, String.class, Long.class,
                    boolean.class, boolean.class, long.class, int.class };
            Object[] parameters = new Object[] { resolver, uri, address, body,
                    subject, date, read, deliveryReport, threadId, simId };
            return (Uri) LoadMethod.MethodInvoke(null,
                    "android.provider.Telephony$Sms", "addMessageToUri",
                    parameterTypes, parameters);
        } else {
            // The caller's uri decides which box the row lands in; read, deliveryReport and
            // threadId are passed through as given.
            return Telephony.Sms.addMessageToUri(resolver, uri, address, body, subject, date,
                    read, deliveryReport,threadId);
        }
    }

    /**
     * Joins the message parts into one text and copies it to the SIM through the QUALCOMM
     * manager's copySmsToIcc, which answers with a string. The result is -1 on failure or a
     * missing manager, and getConst_SMS_RESULT_ERROR_SUCCESS() (0) otherwise.
     */
    private int copyTextMessageToIccCardForQualcommPlatForm(String scAddress,
            String address, List<String> text, int status, long timestamp,
            int slot) {
        int result = -1;
        String allmessage = "";
        // Null parts count as empty, so ["Hel", null, "lo"] becomes "Hello". An empty list gives
        // "", which is still sent to the SIM.
        for (String msg : text) {
            allmessage += msg != null ? msg : "";
        }
        Object MSimSmsManagerobj = null;
        // Static getDefault, hence the null receiver and null type and argument arrays.
        MSimSmsManagerobj = LoadMethod.MethodInvoke(null, MSIM_SMSMANAGER,
                "getDefault", null, null);
        String uri = null;
        if(MSimSmsManagerobj != null){
            // The vendor signature puts the timestamp before the text: (scAddress, address,
            // timestamp, text, status, slot), unlike this helper's own parameter order.
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { String.class, String.class,
                    long.class, String.class, int.class, int.class};
            Object[] parameters = new Object[] { scAddress, address, timestamp,
                    allmessage, status, slot };
            uri = (String) LoadMethod.MethodInvoke(MSimSmsManagerobj,
                    MSIM_SMSMANAGER, "copySmsToIcc", parameterTypes, parameters);
        }
        // Only the substring "-1" is checked in the returned string. "12" gives 0, while "-1" or
        // "3-1" gives -1. A null string, or no manager, keeps the initial -1.
        if (uri!=null) {
            if (uri.contains("-1")) {
                result = -1;
            }
            else
                result = getConst_SMS_RESULT_ERROR_SUCCESS();
        }
        return result;
    }

    /**
     * Without a SIM id, QUALCOMM copies through the helper and MTK calls copyTextMessageToIccCard
     * on the public SmsManager instance. Any other platform gets -1 without trying.
     */
    @Override
    public int copyTextMessageToIccCard(String scAddress, String address,
            List<String> messages, int smsStatus, long timeStamp) {
        int ret = -1;
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            // slot 0 is used as default
            ret = copyTextMessageToIccCardForQualcommPlatForm(scAddress, address, messages,
                    smsStatus, timeStamp, 0);
        }else if(IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK){
            // Five parameters with no SIM argument; messages is declared as List.class so it
            // matches the vendor signature whatever list type the caller passes.
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { String.class, String.class,
                    List.class, int.class, long.class };
            Object[] parameters = new Object[] { scAddress, address, messages,smsStatus, timeStamp };
            ret = (Integer) LoadMethod.MethodInvoke(SmsManager.getDefault(),
                    SMS_MANAGER, "copyTextMessageToIccCard",
                    parameterTypes, parameters);
        }else {
            ret = -1;
        }
        return ret;
    }

    /**
     * With a SIM id, QUALCOMM hands messageSimID to the helper as the slot, and MTK goes through
     * the extended manager rather than the public SmsManager.
     */
    @Override
    public int copyTextMessageToIccCard(String scAddress, String address,
            List<String> messages, int smsStatus, long timeStamp,
            int messageSimID) {
        int ret = 0;
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            ret = copyTextMessageToIccCardForQualcommPlatForm(scAddress,
                    address, messages, smsStatus, timeStamp, messageSimID);
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            // The extended manager's copyTextMessageToIccCard adds messageSimID after timeStamp,
            // making six parameters; its Integer result is unboxed into ret.
            Object MTKSmsManagerExobj = LoadMethod.MethodInvoke(null,
                    SMS_MANAGER_EX_MTK, "getDefault", null, null);
            if (MTKSmsManagerExobj != null) {
                @SuppressWarnings("rawtypes")
				Class[] parameterTypes = new Class[] { String.class, String.class,
                        List.class, int.class, long.class, int.class };
                Object[] parameters = new Object[] { scAddress, address, messages,
                        smsStatus, timeStamp, messageSimID };
                ret = (Integer) LoadMethod.MethodInvoke(MTKSmsManagerExobj,
                        SMS_MANAGER_EX_MTK, "copyTextMessageToIccCard",
                        parameterTypes, parameters);
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    @Override
    public boolean copyMessageToIcc(byte[] smsHeader, byte[] smsBody,
            int status, int messageSimID) {
        // A boxed Boolean lets null stand for "no platform answer", so the default copy below
        // runs.
        Boolean result = null;
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,
                    MSIM_SMSMANAGER, "getDefault", null, null);
            if (MSimSmsManagerobj != null) {
                @SuppressWarnings("rawtypes")
				Class[] parameterTypes = new Class[] { byte[].class, byte[].class, int.class, int.class };
                Object[] parameters = new Object[] { smsHeader, smsBody, status,
                        messageSimID };
                // A missing manager or a null from LoadMethod leaves the result null, and the
                // default SmsManager below copies the message.
                result = (Boolean) LoadMethod.MethodInvoke(MSimSmsManagerobj,
                        MSIM_SMSMANAGER, "copyMessageToIcc", parameterTypes,
                        parameters);
            }
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            Object MTKSmsManagerExobj = LoadMethod.MethodInvoke(null,
                    SMS_MANAGER_EX_MTK, "getDefault", null, null);
            if (MTKSmsManagerExobj != null) {
                @SuppressWarnings("rawtypes")
				Class[] parameterTypes = new Class[] { byte[].class, byte[].class, int.class, int.class };
                Object[] parameters = new Object[] { smsHeader, smsBody, status,
                        messageSimID };
                Integer ret = (Integer) LoadMethod.MethodInvoke(MTKSmsManagerExobj,
                        SMS_MANAGER_EX_MTK, "copyMessageToIcc", parameterTypes,
                        parameters);
                // The extended manager answers with an int code. -1 becomes false, any other value
                // such as 0 or 3 becomes true, and null stays null so the default path runs.
                result = ret == null ? null : ret != -1;
            }
        }
        // Platforms other than MTK and QUALCOMM reach this line with result still null. This
        // default copy takes no SIM id, so messageSimID has no effect here.
        if (result == null) {
            result = SmsManager.getDefault().copyMessageToIcc(smsHeader, smsBody, status);
        }
        return result;
    }

    /**
     * Splits a long text into SMS-sized parts. Only Platform.MTK honours encodeType.
     */
    @Override
    public ArrayList<String> divideMessage(String text, int encodeType) {
        ArrayList<String> PartText=null;
        if(IdeafriendAdapter.getPlatForm()==IdeafriendAdapter.Platform.MTK){
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { String.class, int.class };
            Object[] parameters = new Object[] { text, encodeType };
            // The (String, int) overload is invoked on SmsManager.getDefault(), and its raw
            // ArrayList result is cast unchecked to the list of parts.
            PartText=(ArrayList) LoadMethod.MethodInvoke(
                    SmsManager.getDefault(), SMS_MANAGER,
                    "divideMessage", parameterTypes,
                    parameters);
        }else {
            // The public divideMessage takes only the text, so encodeType is not passed.
            PartText= SmsManager.getDefault().divideMessage(text);
        }
        return PartText;
    }

    /**
     * Computes the length figures for a message body, with the encoding type honoured only on
     * Platform.MTK.
     */
    @Override
    public int[] calculateLength(CharSequence messageBody,
            boolean use7bitOnly, int encodeType) {
        int[] textLengths = null;
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { CharSequence.class,
                    boolean.class, int.class };
            Object[] parameters = new Object[] { messageBody, use7bitOnly,
                    encodeType };
            // Static lookup, hence the null receiver. The three-argument form adds encodeType
            // after use7bitOnly.
            textLengths = (int[]) LoadMethod.MethodInvoke(null,
                    SMS_MESSAGE, "calculateLength",
                    parameterTypes, parameters);
        } else {
            // The public two-argument form is used, so encodeType has no effect here.
            textLengths = SmsMessage.calculateLength(messageBody, use7bitOnly);
        }
        return textLengths;
    }

    /**
     * MTK sends with the encoding type through the SmsManager instance. Other platforms drop
     * encodingType and send through the public multipart call, after padding deliveryIntents.
     */
    @Override
    public void sendMultipartTextMessageWithEncodingType(String destinationAddress,
            String scAddress, ArrayList<String> parts, int encodingType,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { String.class, String.class,
                    ArrayList.class, int.class, ArrayList.class,
                    ArrayList.class };
            Object[] parameters = new Object[] { destinationAddress, scAddress, parts,
                    encodingType, sentIntents, deliveryIntents };
            LoadMethod.MethodInvoke(SmsManager.getDefault(),
                    SMS_MANAGER, "sendMultipartTextMessageWithEncodingType",
                    parameterTypes, parameters);
        } else {
            // Padding happens only when there are at least two sent intents and a non-empty
            // delivery list shorter than the sent list. The caller's list is modified in place,
            // and sentIntents must not be null because its size is read first.
            if(sentIntents.size()>1){
                if (null != deliveryIntents && deliveryIntents.size() > 0
                        && deliveryIntents.size() < sentIntents.size()) {
                    final int sendsize = sentIntents.size(), deliveryIntentsize = deliveryIntents.size();
                    // Nulls are inserted at the front so the supplied delivery intents line up
                    // with the last parts. With 3 sent intents and [D], add(0, null) gives [null,
                    // D], then add(1, null) gives [null, null, D].
                    for (int i = 0; i < sendsize - deliveryIntentsize; ++i) {
                        deliveryIntents.add(i, null);
                    }
                }
            }
            SmsManager.getDefault().sendMultipartTextMessage(destinationAddress, scAddress, parts,
                    sentIntents, deliveryIntents);
        }
    }

    /**
     * Takes a sim argument but routes exactly like the overload above. The MTK call uses the same
     * six-parameter signature, and other platforms pad and then call the public multipart send.
     */
    @Override
    public void sendMultipartTextMessageWithEncodingType(String destinationAddress,
            String scAddress, ArrayList<String> parts, int encodingType, int sim,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { String.class, String.class,
                    ArrayList.class, int.class, ArrayList.class,
                    ArrayList.class };
            Object[] parameters = new Object[] { destinationAddress, scAddress, parts,
                    encodingType, sentIntents, deliveryIntents };
            LoadMethod.MethodInvoke(SmsManager.getDefault(),
                    SMS_MANAGER, "sendMultipartTextMessageWithEncodingType",
                    parameterTypes, parameters);
        } else {
            if(sentIntents.size()>1){
                if (null != deliveryIntents && deliveryIntents.size() > 0
                        && deliveryIntents.size() < sentIntents.size()) {
                    final int sendsize = sentIntents.size(), deliveryIntentsize = deliveryIntents.size();
                    for (int i = 0; i < sendsize - deliveryIntentsize; ++i) {
                        deliveryIntents.add(i, null);
                    }
                }
            }

            SmsManager.getDefault().sendMultipartTextMessage(destinationAddress, scAddress, parts,
                    sentIntents, deliveryIntents);

        }

    }

    /**
     * MTK sends through the extended manager with messageSimID last and does no padding. QUALCOMM
     * pads and then sends through its multi-SIM manager. Other platforms pad and use the public
     * single-SIM send.
     */
    @Override
    public void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
            int messageSimID, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            Object SmsManagerExMtkobj = LoadMethod.MethodInvoke(null,
                    SMS_MANAGER_EX_MTK, "getDefault", null, null);
            if(SmsManagerExMtkobj != null){
                @SuppressWarnings("rawtypes")
				Class[] parameterTypes = new Class[] { String.class, String.class,
                        ArrayList.class, ArrayList.class, ArrayList.class, int.class };
                Object[] parameters = new Object[] { destinationAddress, scAddress, parts,
                        sentIntents, deliveryIntents, messageSimID };
                LoadMethod.MethodInvoke(SmsManagerExMtkobj,
                        SMS_MANAGER_EX_MTK, "sendMultipartTextMessage", parameterTypes,
                        parameters);
            }
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            // Padding comes before the manager lookup, so the caller's delivery list is changed
            // even when getDefault returns null and nothing is sent.
            if(sentIntents.size()>1){
                if (null != deliveryIntents && deliveryIntents.size() > 0
                        && deliveryIntents.size() < sentIntents.size()) {
                    final int sendsize = sentIntents.size(), deliveryIntentsize = deliveryIntents.size();
                    for (int i = 0; i < sendsize - deliveryIntentsize; ++i) {
                        deliveryIntents.add(i, null);
                    }
                }
            }
            // The multi-SIM send takes (destination, scAddress, parts, sentIntents,
            // deliveryIntents, messageSimID), the same order as the MTK call above.
            Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,
                    MSIM_SMSMANAGER, "getDefault", null, null);
            if(MSimSmsManagerobj != null){
                @SuppressWarnings("rawtypes")
				Class[] parameterTypes = new Class[] { String.class, String.class,
                        ArrayList.class, ArrayList.class, ArrayList.class,
                        int.class };
                Object[] parameters = new Object[] { destinationAddress, scAddress,
                        parts, sentIntents, deliveryIntents, messageSimID };
                LoadMethod.MethodInvoke(MSimSmsManagerobj,
                        MSIM_SMSMANAGER, "sendMultipartTextMessage",
                        parameterTypes, parameters);
            }
        } else {
            if(sentIntents.size()>1){
                if (null != deliveryIntents && deliveryIntents.size() > 0
                        && deliveryIntents.size() < sentIntents.size()) {
                    final int sendsize = sentIntents.size(), deliveryIntentsize = deliveryIntents.size();
                    for (int i = 0; i < sendsize - deliveryIntentsize; ++i) {
                        deliveryIntents.add(i, null);
                    }
                }
            }
            SmsManager.getDefault().sendMultipartTextMessage(destinationAddress, scAddress, parts,
                    sentIntents, deliveryIntents);
        }
    }

    /**
     * Only Platform.MTK forwards extraParams, in the seven-parameter call where the Bundle follows
     * parts. QUALCOMM and other platforms send as in sendMultipartTextMessage, so the Bundle is
     * not used there.
     */
    @Override
    public void sendMultipartTextMessageWithExtraParams(
            String destinationAddress, String scAddress,
            ArrayList<String> parts, Bundle extraParams, int messageSimID,
            ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            Object SmsManagerExMtkobj = LoadMethod.MethodInvoke(null,
                    SMS_MANAGER_EX_MTK, "getDefault", null, null);
            if(SmsManagerExMtkobj != null){
                @SuppressWarnings("rawtypes")
				Class[] parameterTypes = new Class[] { String.class,
                        String.class, ArrayList.class, Bundle.class,
                        ArrayList.class, ArrayList.class, int.class };
                Object[] parameters = new Object[] { destinationAddress,
                        scAddress, parts, extraParams, sentIntents,
                        deliveryIntents, messageSimID };
                LoadMethod.MethodInvoke(SmsManagerExMtkobj,
                        SMS_MANAGER_EX_MTK,
                        "sendMultipartTextMessageWithExtraParams",
                        parameterTypes, parameters);
            }
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            // Same in-place padding rule as in the other send methods, applied before the QUALCOMM
            // manager is fetched.
            if(sentIntents.size()>1){
                if (null != deliveryIntents && deliveryIntents.size() > 0
                        && deliveryIntents.size() < sentIntents.size()) {
                    final int sendsize = sentIntents.size(), deliveryIntentsize = deliveryIntents.size();
                    for (int i = 0; i < sendsize - deliveryIntentsize; ++i) {
                        deliveryIntents.add(i, null);
                    }
                }
            }
            Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,
                    MSIM_SMSMANAGER, "getDefault", null, null);
            if(MSimSmsManagerobj != null){
                @SuppressWarnings("rawtypes")
				Class[] parameterTypes = new Class[] { String.class, String.class,
                        ArrayList.class, ArrayList.class, ArrayList.class,
                        int.class };
                Object[] parameters = new Object[] { destinationAddress, scAddress,
                        parts, sentIntents, deliveryIntents, messageSimID };
                LoadMethod.MethodInvoke(MSimSmsManagerobj,
                        MSIM_SMSMANAGER, "sendMultipartTextMessage",
                        parameterTypes, parameters);
            }
        } else {
            if(sentIntents.size()>1){
                if (null != deliveryIntents && deliveryIntents.size() > 0
                        && deliveryIntents.size() < sentIntents.size()) {
                    final int sendsize = sentIntents.size(), deliveryIntentsize = deliveryIntents.size();
                    for (int i = 0; i < sendsize - deliveryIntentsize; ++i) {
                        deliveryIntents.add(i, null);
                    }
                }
            }
            SmsManager.getDefault().sendMultipartTextMessage(destinationAddress, scAddress, parts,
                    sentIntents, deliveryIntents);
        }
    }

    /**
     * Sends a binary SMS to a port. Only Platform.QUALCOMM routes it to a given SIM.
     */
    @Override
    public void sendDataMessage(String destinationAddress, String scAddress,
            short destinationPort, byte[] data, PendingIntent sentIntent,
            PendingIntent deliveryIntent, int simId) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            // MTK uses the public single-SIM call just like other platforms, so simId reaches only
            // the QUALCOMM path.
            SmsManager.getDefault().sendDataMessage(destinationAddress,scAddress, destinationPort, data,
                            sentIntent,deliveryIntent);
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,
                    MSIM_SMSMANAGER, "getDefault", null, null);
            if(MSimSmsManagerobj != null){
                // destinationPort is declared as short.class and boxed to Short in the argument
                // array, keeping the port type exact for the lookup.
                @SuppressWarnings("rawtypes")
    			Class[] parameterTypes = new Class[] { String.class, String.class,
                        short.class, byte[].class, PendingIntent.class,
                        PendingIntent.class, int.class };
                Object[] parameters = new Object[] { destinationAddress, scAddress,
                        destinationPort, data, sentIntent, deliveryIntent, simId };
                LoadMethod.MethodInvoke(MSimSmsManagerobj,
                        MSIM_SMSMANAGER, "sendDataMessage", parameterTypes,
                        parameters);
            }
        } else {
            SmsManager.getDefault().sendDataMessage(destinationAddress, scAddress, destinationPort, data,
                            sentIntent, deliveryIntent);
        }
    }

    /**
     * Always null, so callers need to handle a missing memory status.
     */
    @Override
    public IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus getSmsSimMemoryStatus(int simId) {
        return null;
    }

    /**
     * Reads the service-center address: TelephonyManagerEx.getScAddress on MTK, getSmscOnIcc on
     * QUALCOMM, both keyed by simId.
     */
    @Override
    public String getScAddress(int simId) {
        String sc = null;
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            Object telephonyManagerobj = LoadMethod.MethodInvoke(null,
                    TELEPHONY_MANAGER_EX_MTK, "getDefault", null, null);
            if(telephonyManagerobj != null){
                @SuppressWarnings("rawtypes")
    			Class[] parameterTypes = new Class[] { int.class };
                Object[] parameters = new Object[] { simId };
                sc = (String) LoadMethod.MethodInvoke(telephonyManagerobj,
                        TELEPHONY_MANAGER_EX_MTK, "getScAddress",
                        parameterTypes, parameters);
            }
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,
                    MSIM_SMSMANAGER, "getDefault", null, null);
            if(MSimSmsManagerobj != null){
                @SuppressWarnings("rawtypes")
    			Class[] parameterTypes = new Class[] { int.class };
                Object[] parameters = new Object[] { simId };
                sc = (String) LoadMethod.MethodInvoke(MSimSmsManagerobj,
                        MSIM_SMSMANAGER, "getSmscOnIcc", parameterTypes,
                        parameters);
            }
        } else {
            // Other platforms answer with an empty string, so a null result comes only from the
            // MTK or QUALCOMM paths.
            sc = "";
        }
        return sc;
    }

    /**
     * Writes the service-center address through setScAddress on MTK or updateSmscOnIcc on
     * QUALCOMM. It returns false on other platforms and when the vendor manager is missing.
     */
    @Override
    public boolean setScAddress(String scAddress, int simId) {
        boolean result = false;
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            Object telephonyManagerobj = LoadMethod.MethodInvoke(null,
                     TELEPHONY_MANAGER_EX_MTK, "getDefault", null, null);
            if(telephonyManagerobj != null){
                @SuppressWarnings("rawtypes")
    			Class[] parameterTypes = new Class[] { String.class, int.class };
                Object[] parameters = new Object[] { scAddress, simId };
                result = (Boolean) LoadMethod.MethodInvoke(telephonyManagerobj,
                         TELEPHONY_MANAGER_EX_MTK, "setScAddress",
                        parameterTypes, parameters);
            }
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,
                    MSIM_SMSMANAGER, "getDefault", null, null);
            if(MSimSmsManagerobj != null){
                @SuppressWarnings("rawtypes")
    			Class[] parameterTypes = new Class[] { String.class, int.class };
                Object[] parameters = new Object[] { scAddress, simId };
                result = (Boolean) LoadMethod.MethodInvoke(MSimSmsManagerobj,
                        MSIM_SMSMANAGER, "updateSmscOnIcc", parameterTypes,
                        parameters);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Reads the SIM index from the message itself by calling getMessageSimId (MTK) or getSubId
     * (QUALCOMM) on it. Other platforms report 0, the first slot.
     */
    @Override
    public int getMessageSimId(SmsMessage sms) {
        int simId = 0;
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            simId = (Integer) LoadMethod.MethodInvoke(sms, 
                    SMS_MESSAGE, "getMessageSimId", null, null);
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            simId = (Integer) LoadMethod.MethodInvoke(sms, 
                    SMS_MESSAGE, "getSubId", null, null);
        } else {
            simId = 0;
        }
        return simId;
    }

    /**
     * Passes lastSmsSimId to the MTK extended manager's setLastIncomingSmsSimId. On other
     * platforms, or without the manager, nothing happens.
     */
    @Override
    public void setLastIncomingSmsSimId(int lastSmsSimId) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            Object SmsManagerExMtkobj = LoadMethod.MethodInvoke(null,
                    SMS_MANAGER_EX_MTK, "getDefault", null, null);
            if(SmsManagerExMtkobj != null){
                @SuppressWarnings("rawtypes")
    			Class[] parameterTypes = new Class[] { int.class };
                Object[] parameters = new Object[] { lastSmsSimId };
                LoadMethod.MethodInvoke(SmsManagerExMtkobj,
                        SMS_MANAGER_EX_MTK, "setLastIncomingSmsSimId",
                        parameterTypes, parameters);
            }
        }
    }

    /**
     * Forwards the memory-status flag only on Platform.MTK and only when the extended manager is
     * found; elsewhere the call has no effect.
     */
    @Override
    public void setSmsMemoryStatus(boolean status) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            Object SmsManagerExMtkobj = LoadMethod.MethodInvoke(null,
                    SMS_MANAGER_EX_MTK, "getDefault", null, null);
            if(SmsManagerExMtkobj != null){
                @SuppressWarnings("rawtypes")
    			Class[] parameterTypes = new Class[] { boolean.class };
                Object[] parameters = new Object[] { status };
                LoadMethod.MethodInvoke(SmsManagerExMtkobj,
                        SMS_MANAGER_EX_MTK, "setSmsMemoryStatus",
                        parameterTypes, parameters);
            }
        }
    }

    /**
     * DRM level codes 1, 2 and 4 are distinct and fixed on every platform, as is the extra name
     * below.
     */
    @Override
    public int getConst_MMS_DRM_LEVEL_FL() {
        return 1;
    }

    @Override
    public int getConst_MMS_DRM_LEVEL_SD() {
        return 2;
    }

    @Override
    public int getConst_MMS_DRM_LEVEL_ALL(){
        return 4;
    }

    @Override
    public String getConst_MMS_EXTRA_DRM_LEVEL() {
        return "android.intent.extra.drm_level";
    }

    /**
     * Same "sub_id"/"sim_id" split as getConst_SMS_SIM_ID. It applies to MMS rows here and to
     * pending MMS entries in the getter that follows.
     */
    @Override
    public String getConst_MMS_SIM_ID() {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            return "sub_id";
        }
        return "sim_id";
    }

    @Override
    public String getConst_MMS_PENDING_SIM_ID() {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            return "sub_id";
        }
        return "sim_id";
    }

    /**
     * Calls getSimId (MTK) or getSubscription (QUALCOMM) on the passed NetworkInfo. The boxed
     * Integer lets the null check at the end succeed.
     */
    @Override
    public int getSimId(NetworkInfo info) {
        Integer simId = 0;
        // The reflected method names differ per platform; a null result, like other platforms,
        // reports SIM 0.
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            simId = (Integer) LoadMethod.MethodInvoke(
                    info,NETWORKINFO, "getSimId",
                    null, null);
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            simId = (Integer) LoadMethod.MethodInvoke(
                    info, NETWORKINFO, "getSubscription",
                    null, null);
        } else {
            simId = 0;
        }
        return simId == null ? 0 : simId;
    }

    /**
     * Starts a network feature on a given SIM through a vendor ConnectivityManager method. The
     * result is that method's status, or -1 on other platforms, which make no call.
     */
    @Override
    public int startUsingNetworkFeature(ConnectivityManager cmgr, int networkType,
            String feature, int simId) {
        // One type array serves both vendor names, since both lookups use the (int networkType,
        // String feature, int simId) order.
        @SuppressWarnings("rawtypes")
		Class[] parameterTypes = new Class[] { int.class, String.class, int.class };
        Object[] parameters = new Object[] { networkType, feature, simId };

        int status = -1;
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            status = (Integer) LoadMethod.MethodInvoke(cmgr, CONNECTIVITY_MANAGER,
                    "startUsingNetworkFeatureGemini", parameterTypes, parameters);
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            status = (Integer) LoadMethod.MethodInvoke(cmgr, CONNECTIVITY_MANAGER,
                    "startUsingNetworkFeatureWithSubScription", parameterTypes, parameters);
        } else {
            status = -1;
        }

        return status;
    }

    /**
     * Mirrors startUsingNetworkFeature with the matching stop names. On other platforms nothing is
     * called, consistent with the -1 start result there.
     */
    @Override
    public void stopUsingNetworkFeature(ConnectivityManager cmgr, int networkType,
            String feature, int simId) {

        @SuppressWarnings("rawtypes")
		Class[] parameterTypes = new Class[] { int.class, String.class, int.class };
        Object[] parameters = new Object[] { networkType, feature, simId };

        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            LoadMethod.MethodInvoke(cmgr, CONNECTIVITY_MANAGER, "stopUsingNetworkFeatureGemini",
                    parameterTypes,
                    parameters);
        } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            LoadMethod.MethodInvoke(cmgr, CONNECTIVITY_MANAGER, "stopUsingNetworkFeatureWithSubScription",
                    parameterTypes, parameters);
        }
    }

    /**
     * Only Platform.MTK installs the handler, by calling setHttpRequestRetryHandler by name on the
     * client. On other platforms the client is left unchanged.
     */
    @Override
    public void setHttpRequestRetryHandler(AndroidHttpClient httpClient, DefaultHttpRequestRetryHandler retryHandler) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            @SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { DefaultHttpRequestRetryHandler.class };
            Object[] parameters = new Object[] { retryHandler };
            LoadMethod.MethodInvoke(httpClient, "android.net.http.AndroidHttpClient", "setHttpRequestRetryHandler",
                    parameterTypes, parameters);
        }
    }

    /**
     * The cell-broadcast id column is "_ID". Every other cell-broadcast URI, column and action
     * getter below returns null, so only the id name is usable from this adapter.
     */
    @Override
    public String getConst_CB_ID() {
        return "_ID";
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
     * Thread-type values 2 and 3 keep WAP-push and cell-broadcast threads apart.
     */
    @Override
    public int getConst_WAPPUSH_THREAD() {
        return 2;
    }

    @Override
    public int getConst_CELL_BROADCAST_THREAD() {
        return 3;
    }

    /**
     * WAP-push URIs and column names all return null in this adapter, while isLenovoWapPushSupport
     * reports false.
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
     * WAP type codes 1 and 2 and status codes 3 to 8 do not overlap, so one int can be tested
     * against both sets without ambiguity.
     */
    @Override
    public int getConst_WAP_TYPE_SI() {
        return 1;
    }

    @Override
    public int getConst_WAP_TYPE_SL() {
        return 2;
    }

    @Override
    public int getConst_WAP_STATUS_SEEN() {
        return 3;
    }

    @Override
    public int getConst_WAP_STATUS_UNSEEN() {
        return 4;
    }

    @Override
    public int getConst_WAP_STATUS_READ() {
        return 5;
    }

    @Override
    public int getConst_WAP_STATUS_UNREAD() {
        return 6;
    }

    @Override
    public int getConst_WAP_STATUS_LOCKED() {
        return 7;
    }

    @Override
    public int getConst_WAP_STATUS_UNLOCKED() {
        return 8;
    }
}
