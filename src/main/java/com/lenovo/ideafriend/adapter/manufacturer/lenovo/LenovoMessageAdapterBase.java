/*
 * Implements the message adapter contract by forwarding each call to static constants and static
 * methods of the LenovoFramework mms adapter classes (LenovoMmsAdapter, LenovoSmsAdapter,
 * LenovoMsgCommonAdapter, LenovoSystemAdapter, LenovoCBAdapter, LenovoWapAdapter), so app code can
 * work against MessageAdapterInterface alone. Nearly every getter returns a framework field
 * unchanged, and the operation methods pass their arguments through as given. get_SMS_SIM_AUTO and
 * get_SIM_SETTINGS_INFO_CHANGED return values fixed in this class instead, and
 * getSmsSimMemoryStatus copies the framework's status object into the app's own AdapterConstants
 * type. The class keeps no instance state, so its methods may be called in any order.
 * checkCapability runs the getters and operations one at a time and builds a text report of which
 * ones work on the running device.
 */
package com.lenovo.ideafriend.adapter.manufacturer.lenovo;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.telephony.SmsMessage;

import com.LenovoFramework.adapter.mms.LenovoCBAdapter;
import com.LenovoFramework.adapter.mms.LenovoMmsAdapter;
import com.LenovoFramework.adapter.mms.LenovoMsgCommonAdapter;
import com.LenovoFramework.adapter.mms.LenovoSmsAdapter;
import com.LenovoFramework.adapter.mms.LenovoSystemAdapter;
import com.LenovoFramework.adapter.mms.LenovoWapAdapter;
import com.lenovo.ideafriend.LoadMethod;
import com.lenovo.ideafriend.adapter.interfaces.MessageAdapterInterface;
import com.lenovo.ideafriend.adapter.utils.AdapterConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * Declared abstract, so instances come only from subclasses. It holds no fields, and each member
 * hands its work to one framework class; the banner comments group the members by the framework
 * class they read from.
 */
public abstract class LenovoMessageAdapterBase extends MessageAdapterInterface {

    //======== From LenovoMmsAdapter ==========

    @Override
    public String get_SIM_ID() {
        // The SIM id column name is read from LenovoMmsAdapter on every call and is not cached
        // here. The DRM getters that follow work the same way for the extra key and the three
        // level values.
        return LenovoMmsAdapter.SIM_ID;
    }

    /**
     * Returns the framework's pending SIM id name as it stands; this class adds no default of its
     * own if the framework value is empty.
     */
    public String get_PENDING_SIM_ID()  {
        return LenovoMmsAdapter.PENDING_SIM_ID;
    }

    /**
     * String key for the DRM level extra. The three int getters below supply the level values that
     * go with this key.
     */
    public String get_EXTRA_DRM_LEVEL() {
        return LenovoMmsAdapter.EXTRA_DRM_LEVEL;
    }

    public int get_DRM_LEVEL_FL() {
        return LenovoMmsAdapter.DRM_LEVEL_FL;
    }

    public int get_DRM_LEVEL_SD() {
        return LenovoMmsAdapter.DRM_LEVEL_SD;
    }

    public int get_DRM_LEVEL_ALL() {
        return LenovoMmsAdapter.DRM_LEVEL_ALL;
    }

    //======== From LenovoSmsAdapter ==========

    public int get_RESULT_ERROR_SIM_MEM_FULL() {
        // The result codes in this group and the validity-period values below are returned exactly
        // as LenovoSmsAdapter declares them. Nothing here maps, orders or range-checks them, so
        // any arithmetic or comparison a caller does is against the framework's numbers.
        return LenovoSmsAdapter.RESULT_ERROR_SIM_MEM_FULL;
    }

    public int get_RESULT_ERROR_SUCCESS() {
        return LenovoSmsAdapter.RESULT_ERROR_SUCCESS;
    }

    /**
     * The first of six validity-period values, from no duration up to the maximum.
     * get_EXTRA_PARAMS_VALIDITY_PERIOD supplies the String key they are stored under.
     */
    public int get_VALIDITY_PERIOD_NO_DURATION() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_NO_DURATION;
    }

    public int get_VALIDITY_PERIOD_ONE_HOUR() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_ONE_HOUR;
    }

    public int get_VALIDITY_PERIOD_SIX_HOURS() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_SIX_HOURS;
    }

    public int get_VALIDITY_PERIOD_TWELVE_HOURS() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_TWELVE_HOURS;
    }

    public int get_VALIDITY_PERIOD_ONE_DAY() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_ONE_DAY;
    }

    public int get_VALIDITY_PERIOD_MAX_DURATION() {
        return LenovoSmsAdapter.VALIDITY_PERIOD_MAX_DURATION;
    }

    /**
     * Key name for the validity period among the extra send parameters; it pairs with the six
     * VALIDITY_PERIOD values above.
     */
    public String get_EXTRA_PARAMS_VALIDITY_PERIOD() {
        return LenovoSmsAdapter.EXTRA_PARAMS_VALIDITY_PERIOD;
    }

    //======== From LenovoMsgCommonAdapter ==========

    @Override
    public int get_WAPPUSH_THREAD() {
        // Thread marker values and the read-count column name come from LenovoMsgCommonAdapter
        // unchanged.
        return LenovoMsgCommonAdapter.WAPPUSH_THREAD;
    }

    /**
     * The cell-broadcast counterpart of get_WAPPUSH_THREAD, read from the same framework class.
     */
    public int get_CELL_BROADCAST_THREAD() {
        return LenovoMsgCommonAdapter.CELL_BROADCAST_THREAD;
    }

    /**
     * Returns the column name as a String, unlike the two int thread markers above it.
     */
    @Override
    public String get_THREADS_READCOUNT() {
        return LenovoMsgCommonAdapter.THREADS_READCOUNT;
    }

    //======== From LenovoSmsAdapter ==========

    public int copyTextMessageToIccCard(String scAddress,
                                        String address,
                                        List<String> text,
                                        int status,
                                        long timestamp) {
        // The five-argument overload carries no slot number. The list of text strings, status and
        // timestamp go to LenovoSmsAdapter untouched, and its int result comes back as is.
        // checkCapability calls this form with empty strings, an empty list and zeros.
        return LenovoSmsAdapter.copyTextMessageToIccCard(scAddress, address, text, status, timestamp);
    }

    /**
     * The six-argument overload adds slotId at the end. Java picks it only when that trailing int
     * is supplied, so dropping the slot from a call silently switches to the five-argument form
     * above.
     */
    public int copyTextMessageToIccCard(String scAddress,
                                        String address,
                                        List<String> messages,
                                        int smsStatus,
                                        long timeStamp,
                                        int slotId) {
        return LenovoSmsAdapter.copyTextMessageToIccCard(scAddress, address, messages, smsStatus, timeStamp, slotId);
    }

    /**
     * Stores the raw smsc and pdu byte arrays on the card in slotId. The boolean is the
     * framework's own result; no length or null check on the arrays happens here.
     */
    public boolean copyMessageToIcc(byte[] smsc, byte[] pdu, int status, int slotId) {
        return LenovoSmsAdapter.copyMessageToIcc(smsc, pdu, status, slotId);
    }

    /**
     * Passes the flag to the framework. The memory status lives in LenovoSmsAdapter, not in this
     * class, so repeated calls all act on that one framework value.
     */
    public void setSmsMemoryStatus(boolean status) {
        LenovoSmsAdapter.setSmsMemoryStatus(status);
    }

    /**
     * Records the slot of the last incoming SMS in the framework; like setSmsMemoryStatus, this
     * keeps no copy here.
     */
    public void setLastIncomingSmsSimId(int slotId) {
        LenovoSmsAdapter.setLastIncomingSmsSimId(slotId);
    }

    /**
     * Lets the framework read the SIM id from the given SmsMessage; this class does nothing with a
     * null message before passing it on.
     */
    @Override
    public int getMessageSimId(SmsMessage sms) {
        return LenovoSmsAdapter.getMessageSimId(sms);
    }

    /**
     * Unlike its neighbours this value is fixed in this class rather than read from a framework
     * class, so it is the same on every device and cannot be missing from the framework.
     * checkCapability prints it as is.
     */
    public long get_SMS_SIM_AUTO() {
        return -3L;
    }

    /**
     * Reads the service-centre address for slotId from the framework; the slot number is passed on
     * unchecked.
     */
    public String getScAddress(int slotId) {
        return LenovoSmsAdapter.getScAddress(slotId);
    }

    /**
     * Writes scAddress for slotId and returns the framework's success flag. checkCapability calls
     * this with an empty address on slot 0.
     */
    public boolean setScAddress(String scAddress, int slotId) {
        return LenovoSmsAdapter.setScAddress(scAddress, slotId);
    }

    /**
     * Inbox insert through the given resolver. The date is a boxed Long and is passed on without
     * unboxing, so a null date reaches the framework as null instead of raising an exception in
     * this method. The returned Uri is whatever the framework gives back.
     */
    @Override
    public Uri addMessagetoSmsInbox(ContentResolver resolver,
                             String address, String body,
                             String subject, String sc,
                             Long date, boolean read,
                             int simId) {
        return LenovoSmsAdapter.addMessagetoSmsInbox(resolver, address, body, subject, sc, date, read, simId);
    }

    /**
     * Sent-box insert; it takes the same values as the inbox form except for the read flag.
     */
    @Override
    public Uri addMessagetoSmsSentbox(ContentResolver resolver,
                               String address, String body,
                               String subject, String sc,
                               Long date, int simId) {
        return LenovoSmsAdapter.addMessagetoSmsSentbox(resolver, address, body, subject, sc, date, simId);
    }

    /**
     * The outbox form drops the service-centre argument and adds a delivery-report flag and a
     * thread id, both forwarded in the order the framework method expects.
     */
    public Uri addMessagetoSmsOutbox(ContentResolver resolver,
                              String address, String body,
                              String subject, Long date,
                              boolean deliveryReport, long threadId,
                              int simId) {
        return LenovoSmsAdapter.addMessagetoSmsOutbox(resolver, address, body, subject, date, deliveryReport,
                threadId, simId);
    }

    /**
     * The draft form takes neither service centre, read flag nor thread id; only the remaining
     * fields and simId reach the framework.
     */
    public Uri addMessagetoSmsDraft(ContentResolver resolver,
                             String address,
                             String body,
                             String subject, Long date,
                             int simId) {
        return LenovoSmsAdapter.addMessagetoSmsDraft(resolver, address, body, subject, date, simId);
    }

    /**
     * Converts LenovoSmsAdapter's nested memory status type into
     * AdapterConstants.lenovoSmsMemoryStatus, so callers depend only on the app's own type.
     */
    @Override
    public AdapterConstants.lenovoSmsMemoryStatus getSmsSimMemoryStatus(int slotId) {
        // Starts at null so that a missing framework status yields null to the caller instead of
        // an object with default zero fields.
        AdapterConstants.lenovoSmsMemoryStatus newLenovoSmsMemoryStatus = null;
        LenovoSmsAdapter.lenovoSmsMemoryStatus oldLenovoSmsMemoryStatus =
                LenovoSmsAdapter.getSmsSimMemoryStatus(slotId);
        // Only a non-null framework result is copied. For example, a framework status of total 50,
        // used 12, unused 38 becomes a new object with mTotal 50, mUsed 12 and mUnUsed 38; the
        // three fields are copied one by one, with no check that used plus unused equals total.
        if (oldLenovoSmsMemoryStatus != null) {
            newLenovoSmsMemoryStatus = new AdapterConstants.lenovoSmsMemoryStatus();
            newLenovoSmsMemoryStatus.mTotal = oldLenovoSmsMemoryStatus.mTotal;
            newLenovoSmsMemoryStatus.mUsed = oldLenovoSmsMemoryStatus.mUsed;
            newLenovoSmsMemoryStatus.mUnUsed = oldLenovoSmsMemoryStatus.mUnUsed;
        }
        // A fresh object is built on each call, so changing the returned status never changes the
        // framework's object.
        return newLenovoSmsMemoryStatus;
    }

    //======== From LenovoMmsAdapter ==========

    public void setHttpRequestRetryHandler(AndroidHttpClient client, DefaultHttpRequestRetryHandler retryHandler) {
        LenovoMmsAdapter.setHttpRequestRetryHandler(client, retryHandler);
    }

    /**
     * Maps a NetworkInfo to a SIM id through LenovoMmsAdapter; checkCapability passes null here.
     */
    public int getSimId(NetworkInfo info) {
        return LenovoMmsAdapter.getSimId(info);
    }

    //======== From LenovoMsgCommonAdapter ==========

    public Uri getCarriersContentUri(int slotId) {
        return LenovoMsgCommonAdapter.getCarriersContentUri(slotId);
    }

    /**
     * The context, slot and message type go straight to the framework; the Uri returned may be
     * whatever the framework chooses for that slot and type.
     */
    public Uri getMmsNotificationRingTone(Context context, int slotId, int messageType) {
        return LenovoMsgCommonAdapter.getMmsNotificationRingTone(context, slotId, messageType);
    }

    //======== From LenovoSystemAdapter ==========

    @Override
    public boolean get_LENOVO_SIM_SLOT_IND_WG_G() {
        // The two slot-indicator flags in this group are booleans read from LenovoSystemAdapter.
        return LenovoSystemAdapter.LENOVO_SIM_SLOT_IND_WG_G;
    }

    @Override
    public boolean get_LENOVO_SIM_SLOT_IND_1_2() {
        return LenovoSystemAdapter.LENOVO_SIM_SLOT_IND_1_2;
    }

    /**
     * The broadcast action name is written out here rather than taken from LenovoSystemAdapter, so
     * it does not change when the framework class changes.
     */
    @Override
    public String get_SIM_SETTINGS_INFO_CHANGED() {
        return "android.intent.action.SIM_SETTING_INFO_CHANGED";
    }

    /**
     * The settings key names and the default, never, always-ask and not-set values in this group
     * are all read from LenovoSystemAdapter. The GPRS default is an int, while the three SIM
     * setting values are longs.
     */
    public String get_SMS_SIM_SETTING() {
        return LenovoSystemAdapter.SMS_SIM_SETTING;
    }

    public String get_GPRS_CONNECTION_SETTING() {
        return LenovoSystemAdapter.GPRS_CONNECTION_SETTING;
    }

    public int get_GPRS_CONNECTION_SETTING_DEFAULT() {
        return LenovoSystemAdapter.GPRS_CONNECTION_SETTING_DEFAULT;
    }

    public String get_GPRS_CONNECTION_SIM_SETTING() {
        return LenovoSystemAdapter.GPRS_CONNECTION_SIM_SETTING;
    }

    /**
     * A long, the same type as get_DEFAULT_SIM_SETTING_ALWAYS_ASK and get_DEFAULT_SIM_NOT_SET
     * below.
     */
    public long get_GPRS_CONNECTION_SIM_SETTING_NEVER() {
        return LenovoSystemAdapter.GPRS_CONNECTION_SIM_SETTING_NEVER;
    }

    public long get_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
        return LenovoSystemAdapter.DEFAULT_SIM_SETTING_ALWAYS_ASK;
    }

    public long get_DEFAULT_SIM_NOT_SET() {
        return LenovoSystemAdapter.DEFAULT_SIM_NOT_SET;
    }

    @Override
    public int get_LENOVO_SIM_1() {
        return LenovoSystemAdapter.LENOVO_SIM_1;
    }

    public int get_LENOVO_SIM_2() {
        return LenovoSystemAdapter.LENOVO_SIM_2;
    }

    @Override
    public String get_LENOVO_SIM_ID_KEY() {
        return LenovoSystemAdapter.LENOVO_SIM_ID_KEY;
    }

    public String get_LENOVO_MULTI_SIM_ID_KEY() {
        return LenovoSystemAdapter.LENOVO_MULTI_SIM_ID_KEY;
    }

    /**
     * Reason string from LenovoSystemAdapter, returned as is.
     */
    public String get_REASON_NO_SUCH_PDP() {
        return LenovoSystemAdapter.REASON_NO_SUCH_PDP;
    }

    @Override
    public int get_SIM_INDICATOR_UNKNOWN() {
        // The ten SIM_INDICATOR getters return the framework's named int states, from unknown
        // through roaming-connected. getSimIndicatorState gives the current raw state for a slot
        // alongside them.
        return LenovoSystemAdapter.SIM_INDICATOR_UNKNOWN;
    }

    @Override
    public int get_SIM_INDICATOR_ABSENT() {
        return LenovoSystemAdapter.SIM_INDICATOR_ABSENT;
    }

    @Override
    public int get_SIM_INDICATOR_RADIOOFF() {
        return LenovoSystemAdapter.SIM_INDICATOR_RADIOOFF;
    }

    @Override
    public int get_SIM_INDICATOR_LOCKED() {
        return LenovoSystemAdapter.SIM_INDICATOR_LOCKED;
    }

    @Override
    public int get_SIM_INDICATOR_INVALID() {
        return LenovoSystemAdapter.SIM_INDICATOR_INVALID;
    }

    @Override
    public int get_SIM_INDICATOR_SEARCHING() {
        return LenovoSystemAdapter.SIM_INDICATOR_SEARCHING;
    }

    @Override
    public int get_SIM_INDICATOR_NORMAL() {
        return LenovoSystemAdapter.SIM_INDICATOR_NORMAL;
    }

    @Override
    public int get_SIM_INDICATOR_ROAMING() {
        return LenovoSystemAdapter.SIM_INDICATOR_ROAMING;
    }

    @Override
    public int get_SIM_INDICATOR_CONNECTED() {
        return LenovoSystemAdapter.SIM_INDICATOR_CONNECTED;
    }

    @Override
    public int get_SIM_INDICATOR_ROAMINGCONNECTED() {
        return LenovoSystemAdapter.SIM_INDICATOR_ROAMINGCONNECTED;
    }

    //======== From LenovoCBAdapter ==========

    @Override
    public String get_CB_ADDRESS() {
        // Cell-broadcast names and Uris, all read from LenovoCBAdapter. The framework field for
        // the address is called ADDRESS; this getter adds the CB_ prefix.
        return LenovoCBAdapter.ADDRESS;
    }

    public Uri get_CB_CHANEL_CONTENT_URI() {
        // Channel content Uri; the CHANEL spelling follows the framework field name and must stay
        // as it is to match it.
        return LenovoCBAdapter.CBCHANEL_CONTENT_URI;
    }

    @Override
    public String get_CB_CHANEL_NAME() {
        return LenovoCBAdapter.CBCHANEL_NAME;
    }

    @Override
    public String get_CB_CHANEL_NUMBER() {
        return LenovoCBAdapter.CBCHANEL_NUMBER;
    }

    /**
     * Although it sits with the cell-broadcast members, this reads from LenovoSystemAdapter. The
     * int for slotId is returned unchanged.
     */
    @Override
    public int getSimIndicatorState(int slotId) {
        return LenovoSystemAdapter.getSimIndicatorState(slotId);
    }

    /**
     * The message content Uri for cell broadcasts, distinct from the channel Uri above.
     */
    public Uri get_CB_CONTENT_URI() {
        return LenovoCBAdapter.CONTENT_URI;
    }

    public Uri get_CB_ADDRESS_URI() {
        return LenovoCBAdapter.ADDRESS_URI;
    }

    public String get_CB_DEFAULT_SORT_ORDER() {
        return LenovoCBAdapter.DEFAULT_SORT_ORDER;
    }

    /**
     * Column names for cell-broadcast rows, from the SIM id through the locked flag, each returned
     * as the framework declares it.
     */
    public String get_CB_SIM_ID() {
        return LenovoCBAdapter.SIM_ID;
    }

    public String get_CB_CHANNEL_ID() {
        return LenovoCBAdapter.CHANNEL_ID;
    }

    public String get_CB_DATE() {
        return LenovoCBAdapter.DATE;
    }

    public String get_CB_READ() {
        return LenovoCBAdapter.READ;
    }

    public String get_CB_BODY() {
        return LenovoCBAdapter.BODY;
    }

    public String get_CB_THREAD_ID() {
        return LenovoCBAdapter.THREAD_ID;
    }

    public String get_CB_SEEN() {
        return LenovoCBAdapter.SEEN;
    }

    public String get_CB_LOCKED() {
        return LenovoCBAdapter.LOCKED;
    }

    //======== From LenovoWapAdapter ==========

    public String get_WAPPUSH_ID() {
        // WAP push column names. The id and count getters read the framework fields _ID and
        // _COUNT; the getter names add the WAPPUSH_ prefix.
        return LenovoWapAdapter._ID;
    }

    public String get_WAPPUSH_COUNT() {
        return LenovoWapAdapter._COUNT;
    }

    public String get_WAPPUSH_DEFAULT_SORT_ORDER() {
        return LenovoWapAdapter.DEFAULT_SORT_ORDER;
    }

    @Override
    public Uri get_WAPPUSH_CONTENT_URI() {
        return LenovoWapAdapter.CONTENT_URI;
    }

    public Uri get_WAPPUSH_CONTENT_URI_SI() {
        return LenovoWapAdapter.CONTENT_URI_SI;
    }

    public Uri get_WAPPUSH_CONTENT_URI_SL() {
        return LenovoWapAdapter.CONTENT_URI_SL;
    }

    public Uri get_WAPPUSH_CONTENT_URI_THREAD() {
        return LenovoWapAdapter.CONTENT_URI_THREAD;
    }

    /**
     * Column names for WAP push rows, from the thread id through the SIM id, each returned
     * unchanged from LenovoWapAdapter.
     */
    public String get_WAPPUSH_THREAD_ID() {
        return LenovoWapAdapter.THREAD_ID;
    }

    public String get_WAPPUSH_ADDR() {
        return LenovoWapAdapter.ADDR;
    }

    public String get_WAPPUSH_SERVICE_ADDR() {
        return LenovoWapAdapter.SERVICE_ADDR;
    }

    public String get_WAPPUSH_READ() {
        return LenovoWapAdapter.READ;
    }

    public String get_WAPPUSH_SEEN() {
        return LenovoWapAdapter.SEEN;
    }

    public String get_WAPPUSH_LOCKED() {
        return LenovoWapAdapter.LOCKED;
    }

    public String get_WAPPUSH_ERROR() {
        return LenovoWapAdapter.ERROR;
    }

    public String get_WAPPUSH_DATE() {
        return LenovoWapAdapter.DATE;
    }

    public String get_WAPPUSH_TYPE() {
        return LenovoWapAdapter.TYPE;
    }

    public String get_WAPPUSH_SIID() {
        return LenovoWapAdapter.SIID;
    }

    public String get_WAPPUSH_URL() {
        return LenovoWapAdapter.URL;
    }

    public String get_WAPPUSH_CREATE() {
        return LenovoWapAdapter.CREATE;
    }

    public String get_WAPPUSH_EXPIRATION() {
        return LenovoWapAdapter.EXPIRATION;
    }

    public String get_WAPPUSH_ACTION() {
        return LenovoWapAdapter.ACTION;
    }

    public String get_WAPPUSH_TEXT() {
        return LenovoWapAdapter.TEXT;
    }

    public String get_WAPPUSH_SIM_ID() {
        return LenovoWapAdapter.SIM_ID;
    }

    /**
     * The two message type ints and the six status ints come from LenovoWapAdapter. They are
     * returned in seen/unseen, read/unread and locked/unlocked pairs, and nothing here checks that
     * the two values in a pair differ.
     */
    public int get_WAPPUSH_TYPE_SI() {
        return LenovoWapAdapter.TYPE_SI;
    }

    public int get_WAPPUSH_TYPE_SL() {
        return LenovoWapAdapter.TYPE_SL;
    }

    public int get_WAPPUSH_STATUS_SEEN() {
        return LenovoWapAdapter.STATUS_SEEN;
    }

    public int get_WAPPUSH_STATUS_UNSEEN() {
        return LenovoWapAdapter.STATUS_UNSEEN;
    }

    public int get_WAPPUSH_STATUS_READ() {
        return LenovoWapAdapter.STATUS_READ;
    }

    public int get_WAPPUSH_STATUS_UNREAD() {
        return LenovoWapAdapter.STATUS_UNREAD;
    }

    public int get_WAPPUSH_STATUS_LOCKED() {
        return LenovoWapAdapter.STATUS_LOCKED;
    }

    public int get_WAPPUSH_STATUS_UNLOCKED() {
        return LenovoWapAdapter.STATUS_UNLOCKED;
    }

    /**
     * Builds a report with one line per probe, each in the form " >>> name(): " followed by a
     * value, SUPPORTED or NOT SUPPORTED, and CRLF. Each probe has its own try block that catches
     * Throwable, because a framework class lacking a member fails at run time with an Error such
     * as NoSuchFieldError or NoSuchMethodError, not an Exception. With one block per probe, a
     * single missing member costs only its own line and the rest of the report is still written.
     */
    @Override
    public String checkCapability(Context context) {
        // StringBuffer starts with room for 100 chars and grows as lines are added; the finished
        // report is far longer than that.
        StringBuffer sb = new StringBuffer(100);
        // The start marker, and the end marker at the bottom, bracket the report so it can be
        // found within longer output.
        sb.append(" >>> ======= START: checkCapability for MessageAdapter =======").append("\r\n");
        // Getter probes append the returned value itself. If get_DRM_LEVEL_FL returned 2, for
        // example, its line would read " >>> get_DRM_LEVEL_FL(): 2" followed by CRLF.
        try {
            /**from LenovoMmsAdapter*/
            sb.append(" >>> get_SIM_ID(): ").append(get_SIM_ID()).append("\r\n");
        } catch (Throwable throwable) {
            // The catch replaces the value with NOT SUPPORTED and prints the stack trace. Any
            // Throwable lands here, so the label also covers a member that exists but throws.
            sb.append(" >>> get_SIM_ID(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_PENDING_SIM_ID(): ").append(get_PENDING_SIM_ID()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_PENDING_SIM_ID(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_EXTRA_DRM_LEVEL(): ").append(get_EXTRA_DRM_LEVEL()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_EXTRA_DRM_LEVEL(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_DRM_LEVEL_FL(): ").append(get_DRM_LEVEL_FL()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_DRM_LEVEL_FL(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_DRM_LEVEL_SD(): ").append(get_DRM_LEVEL_SD()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_DRM_LEVEL_SD(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_DRM_LEVEL_ALL(): ").append(get_DRM_LEVEL_ALL()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_DRM_LEVEL_ALL(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_RESULT_ERROR_SIM_MEM_FULL(): ").append(get_RESULT_ERROR_SIM_MEM_FULL()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_RESULT_ERROR_SIM_MEM_FULL(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_RESULT_ERROR_SUCCESS(): ").append(get_RESULT_ERROR_SUCCESS()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_RESULT_ERROR_SUCCESS(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_VALIDITY_PERIOD_NO_DURATION(): ").append(get_VALIDITY_PERIOD_NO_DURATION()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_VALIDITY_PERIOD_NO_DURATION(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_VALIDITY_PERIOD_ONE_HOUR(): ").append(get_VALIDITY_PERIOD_ONE_HOUR()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_VALIDITY_PERIOD_ONE_HOUR(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_VALIDITY_PERIOD_SIX_HOURS(): ").append(get_VALIDITY_PERIOD_SIX_HOURS()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_VALIDITY_PERIOD_SIX_HOURS(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_VALIDITY_PERIOD_TWELVE_HOURS(): ").append(get_VALIDITY_PERIOD_TWELVE_HOURS()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_VALIDITY_PERIOD_TWELVE_HOURS(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_VALIDITY_PERIOD_ONE_DAY(): ").append(get_VALIDITY_PERIOD_ONE_DAY()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_VALIDITY_PERIOD_ONE_DAY(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_VALIDITY_PERIOD_MAX_DURATION(): ").append(get_VALIDITY_PERIOD_MAX_DURATION()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_VALIDITY_PERIOD_MAX_DURATION(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_EXTRA_PARAMS_VALIDITY_PERIOD(): ").append(get_EXTRA_PARAMS_VALIDITY_PERIOD()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_EXTRA_PARAMS_VALIDITY_PERIOD(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_THREAD(): ").append(get_WAPPUSH_THREAD()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_THREAD(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CELL_BROADCAST_THREAD(): ").append(get_CELL_BROADCAST_THREAD()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CELL_BROADCAST_THREAD(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_THREADS_READCOUNT(): ").append(get_THREADS_READCOUNT()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_THREADS_READCOUNT(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Operation probes call the method with empty strings, an empty list, zero-length
            // arrays and zeros, and write SUPPORTED only when the call returns without throwing.
            // Its return value is not shown in the report.
            copyTextMessageToIccCard("", "", new ArrayList<String>(), 0, 0);
            sb.append(" >>> copyTextMessageToIccCard(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> copyTextMessageToIccCard(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // The six-argument overload is reported under the same label as the five-argument one,
            // so the report holds two copyTextMessageToIccCard lines: the first for the form
            // without a slot, the second for the form with one.
            copyTextMessageToIccCard("", "", new ArrayList<String>(), 0, 0, 0);
            sb.append(" >>> copyTextMessageToIccCard(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> copyTextMessageToIccCard(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Zero-length arrays are used rather than null, so this line reflects whether the
            // method ran with empty input.
            copyMessageToIcc(new byte[0], new byte[0], 0, 0);
            sb.append(" >>> copyMessageToIcc(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> copyMessageToIcc(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Methods not wrapped by this class are checked by name instead of being called. The
            // array lists the parameter classes in declaration order; ArrayList.class differs from
            // List.class and int.class from Integer.class, so each entry must match the looked-up
            // method exactly.
            Class<?>[] parameterTypes = new Class<?>[]{ String.class, String.class,
                    ArrayList.class, int.class, ArrayList.class, ArrayList.class };
            // The boolean from LoadMethod.isMethodExisted picks SUPPORTED or NOT SUPPORTED below.
            // The catch records NOT SUPPORTED only if this lookup itself throws.
            boolean isExisted = LoadMethod.isMethodExisted(
                    "com.LenovoFramework.adapter.mms.LenovoSmsAdapter",
                    "sendMultipartTextMessage", parameterTypes);
            sb.append(" >>> sendMultipartTextMessage(): ").append(isExisted?"SUPPORTED":"NOT SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> sendMultipartTextMessage(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Called with true; the flag is passed to the framework's stored memory status.
            setSmsMemoryStatus(true);
            sb.append(" >>> setSmsMemoryStatus(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> setSmsMemoryStatus(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Slot 0 is passed on; the probe reports only whether the call returned.
            setLastIncomingSmsSimId(0);
            sb.append(" >>> setLastIncomingSmsSimId(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> setLastIncomingSmsSimId(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // getMessageSimId is wrapped above, yet it is checked here by reflection with a single
            // SmsMessage parameter instead of being called, so no SmsMessage has to be built.
            Class<?>[] parameterTypes = new Class<?>[]{ SmsMessage.class };
            boolean isExisted = LoadMethod.isMethodExisted(
                    "com.LenovoFramework.adapter.mms.LenovoSmsAdapter",
                    "getMessageSimId", parameterTypes);
            sb.append(" >>> getMessageSimId(): ").append(isExisted?"SUPPORTED":"NOT SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> getMessageSimId(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> getNetworkInfo(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> getNetworkInfo(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> requestRouteToHost(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> requestRouteToHost(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // The value printed is the one fixed in get_SMS_SIM_AUTO, not a framework field.
            sb.append(" >>> get_SMS_SIM_AUTO(): ").append(get_SMS_SIM_AUTO()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SMS_SIM_AUTO(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Appends the address read for slot 0; a null result prints as the text null through
            // append(Object).
            sb.append(" >>> getScAddress(): ").append(getScAddress(0)).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> getScAddress(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // The line shows the boolean returned for an empty address on slot 0, not a SUPPORTED
            // label.
            sb.append(" >>> setScAddress(): ").append(setScAddress("", 0)).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> setScAddress(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Each of the four insert probes obtains a resolver from context, so a null context
            // throws before the insert and this line reads NOT SUPPORTED. The date is passed as
            // 0l, boxed to Long.
            addMessagetoSmsInbox(context.getContentResolver(), "",
                    "", "", "", 0l, false, 0);
            sb.append(" >>> addMessagetoSmsInbox(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> addMessagetoSmsInbox(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            addMessagetoSmsSentbox(context.getContentResolver(), "",
                    "", "", "", 0l, 0);
            sb.append(" >>> addMessagetoSmsSentbox(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> addMessagetoSmsSentbox(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // The outbox probe also passes false for the delivery report and 0l as the thread id.
            addMessagetoSmsOutbox(context.getContentResolver(), "",
                    "", "", 0l, false, 0l, 0);
            sb.append(" >>> addMessagetoSmsOutbox(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> addMessagetoSmsOutbox(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            addMessagetoSmsDraft(context.getContentResolver(), "",
                    "", "", 0l, 0);
            sb.append(" >>> addMessagetoSmsDraft(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> addMessagetoSmsDraft(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // The ten parameter types mirror a method that takes a target Uri and a boxed Long
            // date, then two primitive booleans, a primitive long and an int; swapping any boxed
            // or primitive type would change the lookup result.
            Class<?>[] parameterTypes = new Class<?>[]{ ContentResolver.class, Uri.class, String.class,
                    String.class, String.class, Long.class, boolean.class, boolean.class, long.class, int.class};
            boolean isExisted = LoadMethod.isMethodExisted(
                    "com.LenovoFramework.adapter.mms.LenovoSmsAdapter",
                    "addMessageToUri", parameterTypes);
            sb.append(" >>> addMessageToUri(): ").append(isExisted?"SUPPORTED":"NOT SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> addMessageToUri(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // append(Object) prints a null status as the text null, which the framework returns
            // when it has no status for slot 0, and a non-null one through its toString. Neither
            // case writes NOT SUPPORTED.
            sb.append(" >>> getSmsSimMemoryStatus(): ").append(getSmsSimMemoryStatus(0)).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> getSmsSimMemoryStatus(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Both arguments are null, so SUPPORTED here means the framework call returned even
            // with no client or handler.
            setHttpRequestRetryHandler(null, null);
            sb.append(" >>> setHttpRequestRetryHandler(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> setHttpRequestRetryHandler(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // The NetworkInfo passed is null; whatever int the framework returns for it is
            // printed.
            sb.append(" >>> getSimId(): ").append(getSimId(null)).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> getSimId(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // The start and stop network-feature checks use the same four parameter types, a
            // ConnectivityManager, an int, a String and an int, and look in LenovoMmsAdapter, not
            // LenovoSmsAdapter.
            Class<?>[] parameterTypes = new Class<?>[]{ ConnectivityManager.class, int.class, String.class, int.class };
            boolean isExisted = LoadMethod.isMethodExisted(
                    "com.LenovoFramework.adapter.mms.LenovoMmsAdapter",
                    "startUsingNetworkFeature", parameterTypes);
            sb.append(" >>> startUsingNetworkFeature(): ").append(isExisted?"SUPPORTED":"NOT SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> startUsingNetworkFeature(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            Class<?>[] parameterTypes = new Class<?>[]{ ConnectivityManager.class, int.class, String.class, int.class };
            boolean isExisted = LoadMethod.isMethodExisted(
                    "com.LenovoFramework.adapter.mms.LenovoMmsAdapter",
                    "stopUsingNetworkFeature", parameterTypes);
            sb.append(" >>> stopUsingNetworkFeature(): ").append(isExisted?"SUPPORTED":"NOT SUPPORTED").append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> stopUsingNetworkFeature(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Prints the carrier Uri for slot 0, or null.
            sb.append(" >>> getCarriersContentUri(): ").append(getCarriersContentUri(0)).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> getCarriersContentUri(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Uses the caller's context with slot 0 and message type 0.
            sb.append(" >>> getMmsNotificationRingTone(): ").append(getMmsNotificationRingTone(context, 0, 0)).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> getMmsNotificationRingTone(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // From here down to the cell-broadcast marker, each getter of the LenovoSystemAdapter
            // group is printed in declaration order, starting with the two slot flags.
            sb.append(" >>> get_LENOVO_SIM_SLOT_IND_WG_G(): ").append(get_LENOVO_SIM_SLOT_IND_WG_G()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_LENOVO_SIM_SLOT_IND_WG_G(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_LENOVO_SIM_SLOT_IND_1_2(): ").append(get_LENOVO_SIM_SLOT_IND_1_2()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_LENOVO_SIM_SLOT_IND_1_2(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // The value printed comes from the literal in get_SIM_SETTINGS_INFO_CHANGED, so this
            // line shows the same action name on every device.
            sb.append(" >>> get_SIM_SETTINGS_INFO_CHANGED(): ").append(get_SIM_SETTINGS_INFO_CHANGED()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_SETTINGS_INFO_CHANGED(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_SMS_SIM_SETTING(): ").append(get_SMS_SIM_SETTING()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SMS_SIM_SETTING(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_GPRS_CONNECTION_SETTING(): ").append(get_GPRS_CONNECTION_SETTING()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_GPRS_CONNECTION_SETTING(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_GPRS_CONNECTION_SETTING_DEFAULT(): ").append(get_GPRS_CONNECTION_SETTING_DEFAULT()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_GPRS_CONNECTION_SETTING_DEFAULT(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_GPRS_CONNECTION_SIM_SETTING(): ").append(get_GPRS_CONNECTION_SIM_SETTING()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_GPRS_CONNECTION_SIM_SETTING(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_GPRS_CONNECTION_SIM_SETTING_NEVER(): ").append(get_GPRS_CONNECTION_SIM_SETTING_NEVER()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_GPRS_CONNECTION_SIM_SETTING_NEVER(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_DEFAULT_SIM_SETTING_ALWAYS_ASK(): ").append(get_DEFAULT_SIM_SETTING_ALWAYS_ASK()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_DEFAULT_SIM_SETTING_ALWAYS_ASK(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_DEFAULT_SIM_NOT_SET(): ").append(get_DEFAULT_SIM_NOT_SET()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_DEFAULT_SIM_NOT_SET(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_LENOVO_SIM_1(): ").append(get_LENOVO_SIM_1()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_LENOVO_SIM_1(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_LENOVO_SIM_2(): ").append(get_LENOVO_SIM_2()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_LENOVO_SIM_2(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_LENOVO_SIM_ID_KEY(): ").append(get_LENOVO_SIM_ID_KEY()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_LENOVO_SIM_ID_KEY(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_LENOVO_MULTI_SIM_ID_KEY(): ").append(get_LENOVO_MULTI_SIM_ID_KEY()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_LENOVO_MULTI_SIM_ID_KEY(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_REASON_NO_SUCH_PDP(): ").append(get_REASON_NO_SUCH_PDP()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_REASON_NO_SUCH_PDP(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // The ten indicator states are printed in the same order as the getters are declared,
            // from UNKNOWN to ROAMINGCONNECTED.
            sb.append(" >>> get_SIM_INDICATOR_UNKNOWN(): ").append(get_SIM_INDICATOR_UNKNOWN()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_INDICATOR_UNKNOWN(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_SIM_INDICATOR_ABSENT(): ").append(get_SIM_INDICATOR_ABSENT()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_INDICATOR_ABSENT(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_SIM_INDICATOR_RADIOOFF(): ").append(get_SIM_INDICATOR_RADIOOFF()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_INDICATOR_RADIOOFF(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_SIM_INDICATOR_LOCKED(): ").append(get_SIM_INDICATOR_LOCKED()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_INDICATOR_LOCKED(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_SIM_INDICATOR_INVALID(): ").append(get_SIM_INDICATOR_INVALID()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_INDICATOR_INVALID(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_SIM_INDICATOR_SEARCHING(): ").append(get_SIM_INDICATOR_SEARCHING()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_INDICATOR_SEARCHING(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_SIM_INDICATOR_NORMAL(): ").append(get_SIM_INDICATOR_NORMAL()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_INDICATOR_NORMAL(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_SIM_INDICATOR_ROAMING(): ").append(get_SIM_INDICATOR_ROAMING()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_INDICATOR_ROAMING(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_SIM_INDICATOR_CONNECTED(): ").append(get_SIM_INDICATOR_CONNECTED()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_INDICATOR_CONNECTED(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_SIM_INDICATOR_ROAMINGCONNECTED(): ").append(get_SIM_INDICATOR_ROAMINGCONNECTED()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_SIM_INDICATOR_ROAMINGCONNECTED(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        /**from LenovoCBAdapter*/
        try {
            // Cell-broadcast probes; getSimIndicatorState is printed among them, matching where
            // its getter is declared, even though it reads LenovoSystemAdapter.
            sb.append(" >>> get_CB_ADDRESS(): ").append(get_CB_ADDRESS()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_ADDRESS(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_CHANEL_CONTENT_URI(): ").append(get_CB_CHANEL_CONTENT_URI()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_CHANEL_CONTENT_URI(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_CHANEL_NAME(): ").append(get_CB_CHANEL_NAME()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_CHANEL_NAME(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_CHANEL_NUMBER(): ").append(get_CB_CHANEL_NUMBER()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_CHANEL_NUMBER(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // Prints the raw state int for slot 0 so it can be compared with the indicator values
            // printed above.
            sb.append(" >>> getSimIndicatorState(): ").append(getSimIndicatorState(0)).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> getSimIndicatorState(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_CONTENT_URI(): ").append(get_CB_CONTENT_URI()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_CONTENT_URI(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_ADDRESS_URI(): ").append(get_CB_ADDRESS_URI()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_ADDRESS_URI(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_DEFAULT_SORT_ORDER(): ").append(get_CB_DEFAULT_SORT_ORDER()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_DEFAULT_SORT_ORDER(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_SIM_ID(): ").append(get_CB_SIM_ID()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_SIM_ID(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_CHANNEL_ID(): ").append(get_CB_CHANNEL_ID()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_CHANNEL_ID(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_DATE(): ").append(get_CB_DATE()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_DATE(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_READ(): ").append(get_CB_READ()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_READ(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_BODY(): ").append(get_CB_BODY()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_BODY(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_THREAD_ID(): ").append(get_CB_THREAD_ID()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_THREAD_ID(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_SEEN(): ").append(get_CB_SEEN()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_SEEN(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_CB_LOCKED(): ").append(get_CB_LOCKED()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_CB_LOCKED(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        /**from LenovoWapAdapter*/
        try {
            // WAP push probes print the column names first, then the four Uris, then the remaining
            // columns and the int type and status values.
            sb.append(" >>> get_WAPPUSH_ID(): ").append(get_WAPPUSH_ID()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_ID(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_COUNT(): ").append(get_WAPPUSH_COUNT()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_COUNT(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_DEFAULT_SORT_ORDER(): ").append(get_WAPPUSH_DEFAULT_SORT_ORDER()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_DEFAULT_SORT_ORDER(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_CONTENT_URI(): ").append(get_WAPPUSH_CONTENT_URI()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_CONTENT_URI(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_CONTENT_URI_SI(): ").append(get_WAPPUSH_CONTENT_URI_SI()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_CONTENT_URI_SI(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_CONTENT_URI_SL(): ").append(get_WAPPUSH_CONTENT_URI_SL()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_CONTENT_URI_SL(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_CONTENT_URI_THREAD(): ").append(get_WAPPUSH_CONTENT_URI_THREAD()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_CONTENT_URI_THREAD(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_THREAD_ID(): ").append(get_WAPPUSH_THREAD_ID()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_THREAD_ID(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_ADDR(): ").append(get_WAPPUSH_ADDR()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_ADDR(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_SERVICE_ADDR(): ").append(get_WAPPUSH_SERVICE_ADDR()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_SERVICE_ADDR(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_READ(): ").append(get_WAPPUSH_READ()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_READ(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_SEEN(): ").append(get_WAPPUSH_SEEN()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_SEEN(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_LOCKED(): ").append(get_WAPPUSH_LOCKED()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_LOCKED(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_ERROR(): ").append(get_WAPPUSH_ERROR()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_ERROR(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_DATE(): ").append(get_WAPPUSH_DATE()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_DATE(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_TYPE(): ").append(get_WAPPUSH_TYPE()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_TYPE(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_SIID(): ").append(get_WAPPUSH_SIID()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_SIID(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_URL(): ").append(get_WAPPUSH_URL()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_URL(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_CREATE(): ").append(get_WAPPUSH_CREATE()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_CREATE(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_EXPIRATION(): ").append(get_WAPPUSH_EXPIRATION()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_EXPIRATION(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_ACTION(): ").append(get_WAPPUSH_ACTION()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_ACTION(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_TEXT(): ").append(get_WAPPUSH_TEXT()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_TEXT(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_SIM_ID(): ").append(get_WAPPUSH_SIM_ID()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_SIM_ID(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            // The type and status values are ints, so these lines show numbers while the column
            // lines above show names.
            sb.append(" >>> get_WAPPUSH_TYPE_SI(): ").append(get_WAPPUSH_TYPE_SI()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_TYPE_SI(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_TYPE_SL(): ").append(get_WAPPUSH_TYPE_SL()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_TYPE_SL(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_STATUS_SEEN(): ").append(get_WAPPUSH_STATUS_SEEN()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_STATUS_SEEN(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_STATUS_UNSEEN(): ").append(get_WAPPUSH_STATUS_UNSEEN()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_STATUS_UNSEEN(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_STATUS_READ(): ").append(get_WAPPUSH_STATUS_READ()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_STATUS_READ(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_STATUS_UNREAD(): ").append(get_WAPPUSH_STATUS_UNREAD()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_STATUS_UNREAD(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_STATUS_LOCKED(): ").append(get_WAPPUSH_STATUS_LOCKED()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_STATUS_LOCKED(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        try {
            sb.append(" >>> get_WAPPUSH_STATUS_UNLOCKED(): ").append(get_WAPPUSH_STATUS_UNLOCKED()).append("\r\n");
        } catch (Throwable throwable) {
            sb.append(" >>> get_WAPPUSH_STATUS_UNLOCKED(): ").append("NOT SUPPORTED").append("\r\n");
            throwable.printStackTrace();
        }
        // The end marker is appended last, after the final WAP push probe, so a report cut short
        // by an uncaught error would lack it.
        sb.append(" >>> ======= END: checkCapability for MessageAdapter =======").append("\r\n");
        // One String is returned with every line, including the two markers, ending in CRLF.
        return sb.toString();
    }
}
