/*
 * Gives the messaging code one static entry point for SMS, MMS, WAP push and cell broadcast
 * features whose constants and calls differ between device platforms. On first use,
 * getAdapterInstance probes the device and builds one IdeafriendMsgAdapterInterface
 * implementation, which it keeps in the shared static field mInterface. Every public constant and
 * method then forwards to that one object. The probe tries Lenovo detection first, then looks for
 * MTK and Qualcomm telephony classes by reflection, and falls back to a common adapter. Because
 * the constants are filled in during class initialization, the adapter is chosen before any caller
 * can read them.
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
import android.util.Log;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.android.internal.telephony.ITelephony;
import com.lenovo.adapter.common.CommonMsgAdapter;
import com.lenovo.adapter.lenovo.LenovoRealMsgAdapter;
import com.lenovo.adapter.mtk.MtkMsgAdapter;
import com.lenovo.adapter.qualcomm.QualcommMsgAdapter;
import com.lenovo.ideafriend.contacts.ContactsUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * Holds only static members; the nested classes WapAp, CBAp, MmsAp and SmsAp group the forwarded
 * constants and calls by message kind.
 */
public final class IdeafriendMsgAdapter {

    private static final String TAG = "IdeafriendMsgAdapter";

    /**
     * Set to true only when a Lenovo adapter is chosen. Its initializer runs before the constant
     * initializers below, so the value that getAdapterInstance writes during those initializers is
     * not overwritten afterwards.
     */
    private static boolean mIsLenovoDevice = false;

    private static boolean mTested = false;

    private static final String ADAPTER_CLASS_NAME = "com.LenovoFramework.adapter.mms.LenovoSmsAdapter";

    /**
     * This is the first static initializer that calls getAdapterInstance, so the platform probe
     * runs during class initialization. The JVM runs that initialization once and makes other
     * threads wait for it. Like every constant below, the value comes from the chosen adapter at
     * runtime, so it is not a compile-time constant and cannot be used as a switch case label.
     */
    public static final int WAPPUSH_THREAD = getAdapterInstance().getConst_WAPPUSH_THREAD();

    public static final int CELL_BROADCAST_THREAD = getAdapterInstance().getConst_CELL_BROADCAST_THREAD();

    //folder view
    public static final boolean LENOVO_MSG_FOLDERVIEW_SUPPORT = getAdapterInstance().isLenovoMsgFolderViewSupport();

    //wap push
    public static final boolean LENOVO_WAPPUSH_SUPPORT = getAdapterInstance().isLenovoWapPushSupport();

    //drm
    public static final boolean LENOVO_DRM_SUPPORT = getAdapterInstance().isLenovoDRMSupport();

    //lenovo send read report
    public static final boolean LENOVO_SEND_RR_SUPPORT = getAdapterInstance().isLenovoSendRRSupport();

    public static final boolean LENOVO_SIM_SLOT_IND_WG_G = getAdapterInstance().isLenovoSIMSlotInd_WG_G_Support();

    public static final boolean LENOVO_SIM_SLOT_IND_1_2 = getAdapterInstance().isLenovoSIMSlotInd_1_2_Support();

    public static final String SIM_SETTINGS_INFO_CHANGED = getAdapterInstance().getConst_SIM_SETTINGS_INFO_CHANGED();

    public static final String SMS_SIM_SETTING = getAdapterInstance().getConst_SMS_SIM_SETTING();

    public static final String GPRS_CONNECTION_SETTING = getAdapterInstance().getConst_GPRS_CONNECTION_SETTING();

    public static final int GPRS_CONNECTION_SETTING_DEFAULT = getAdapterInstance().getConst_GPRS_CONNECTION_SETTING_DEFAULT();

    public static final String GPRS_CONNECTION_SIM_SETTING = getAdapterInstance().getConst_GPRS_CONNECTION_SIM_SETTING();

    public static final long GPRS_CONNECTION_SIM_SETTING_NEVER = getAdapterInstance().getConst_GPRS_CONNECTION_SIM_SETTING_NEVER();

    /**
     * These sentinel values are read from whichever adapter was chosen, so compare setting values
     * against these fields, not against literal numbers.
     */
    public static final long DEFAULT_SIM_SETTING_ALWAYS_ASK = getAdapterInstance().getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK();

    public static final long DEFAULT_SIM_NOT_SET = getAdapterInstance().getConst_DEFAULT_SIM_NOT_SET();

    public static final int LENOVO_SIM_1 = getAdapterInstance().getConst_LENOVO_SIM_1();

    public static final int LENOVO_SIM_2 = getAdapterInstance().getConst_LENOVO_SIM_2();

    public static final String LENOVO_SIM_ID_KEY = getAdapterInstance().getConst_LENOVO_SIM_ID_KEY();

    /**
     * The indicator state codes come from the chosen adapter and are not fixed in this class, so
     * compare results against these fields rather than against numbers.
     */
    public static final int SIM_INDICATOR_UNKNOWN = getAdapterInstance().getConst_SIM_INDICATOR_UNKNOWN();

    public static final int SIM_INDICATOR_ABSENT = getAdapterInstance().getConst_SIM_INDICATOR_ABSENT();

    public static final int SIM_INDICATOR_RADIOOFF = getAdapterInstance().getConst_SIM_INDICATOR_RADIOOFF();

    public static final int SIM_INDICATOR_LOCKED = getAdapterInstance().getConst_SIM_INDICATOR_LOCKED();

    public static final int SIM_INDICATOR_INVALID = getAdapterInstance().getConst_SIM_INDICATOR_INVALID();

    public static final int SIM_INDICATOR_SEARCHING = getAdapterInstance().getConst_SIM_INDICATOR_SEARCHING();

    public static final int SIM_INDICATOR_NORMAL = getAdapterInstance().getConst_SIM_INDICATOR_NORMAL();

    public static final int SIM_INDICATOR_ROAMING = getAdapterInstance().getConst_SIM_INDICATOR_ROAMING();

    public static final int SIM_INDICATOR_CONNECTED = getAdapterInstance().getConst_SIM_INDICATOR_CONNECTED();

    public static final int SIM_INDICATOR_ROAMINGCONNECTED = getAdapterInstance().getConst_SIM_INDICATOR_ROAMINGCONNECTED();
    public static final String REASON_NO_SUCH_PDP = getAdapterInstance().getConst_REASON_NO_SUCH_PDP();

    /**
     * get the sim card's indicator state of selected slot id.
     * @param simId the slot id
     */
    public static int getSimIndicatorState(int simId) {

       // Forwards the slot id unchanged; the meaning of the returned code, and what happens for a
       // slot that does not exist, are decided by the chosen adapter.
       return getAdapterInstance().getSimIndicatorState(simId);
    }

    public static int getDataState(TelephonyManager mTelephonyManager, int simId) {

        // Both arguments are passed to the chosen adapter unchanged.
        return getAdapterInstance().getDataState(mTelephonyManager, simId);
    }

    /**
     * A RemoteException from the telephony binder is declared, not caught, so callers must handle
     * it.
     */
    public static boolean isTestIccCard(ITelephony iTel) throws RemoteException{

        return getAdapterInstance().isTestIccCard(iTel);
    }

    public static Uri getCarriersContentUri(int simId) {

        // The simId is forwarded unchanged; which carriers Uri comes back depends on the platform
        // adapter.
        return getAdapterInstance().getCarriersContentUri(simId);
    }

    /**
     * get the path of ring tone as the default ring tone for MMS notification
     */
    public static Uri getMmsNotificationRingTone(Context context, int slotId, int defaultLineId) {

        // Forwards the context, slot id and default line id unchanged; the adapter decides which
        // ring tone Uri is returned.
        return getAdapterInstance().getMmsNotificationRingTone(context, slotId, defaultLineId);
    }

    /**
     * Builds the platform adapter lazily on the first call and returns the same instance
     * afterwards. The checks run in a fixed order, and the first match wins: a Lenovo product,
     * then a Lenovo contacts provider with the framework class present, then an MTK
     * TelephonyManager field, then the Qualcomm multi-SIM class, and otherwise the common adapter.
     * There is no locking. The first call happens inside this class's static initialization, which
     * the JVM serializes, so later callers find mInterface already set.
     */
    private static IdeafriendMsgAdapterInterface getAdapterInstance() {
        if (mInterface == null) {
            // The direct product check; when it holds, none of the reflection probes below run.
            if (ContactsUtils.judgeLenovoProduct()) {
                mInterface = new LenovoRealMsgAdapter();
                mIsLenovoDevice = true;
                Log.i(TAG, "maods getAdapterInstance ,mIsLenovoDevice="+mIsLenovoDevice);
            } else {
                // A Lenovo contacts provider alone is not enough; the framework adapter class must
                // also be loadable, which the try block tests.
                boolean isLenovo = ContactsUtils.hasLenovoContactsProvider();
                // If LenovoAdapter cannot be loaded, NoClassDefFoundError is thrown. That is an
                // Error, not an Exception, so it is caught by name here, and isLenovo then becomes
                // false even when the provider exists.
                try {
                    // only touches the framework class to see whether it is available
                    boolean dualCardSupport = LenovoAdapter.DUALCARD_SUPPORT;
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                    isLenovo = false;
                }
                if (isLenovo) {
                    mInterface = new LenovoRealMsgAdapter();
                    mIsLenovoDevice = true;
                } else {
                    // The MTK check comes before the Qualcomm check, so a device that passes both
                    // gets MtkMsgAdapter.
                    if (judgeMtkPlatform()) {
                        mInterface = new MtkMsgAdapter();
                    } else if (judgeQualcommPlatform()) {
                        mInterface = new QualcommMsgAdapter();
                    } else {
                        mInterface = new CommonMsgAdapter();
                    }
                    mIsLenovoDevice = false;
                }
            }
        }
        // When mInterface was null on entry, every branch above assigns a new adapter, so the
        // value returned here is set.
        return mInterface;
    }

    /**
     * True when the platform's TelephonyManager declares a field named mtkGeminiSupport; only the
     * field's presence is tested, not its value.
     */
    private static boolean judgeMtkPlatform() {
         return isFieldExisted("android.telephony.TelephonyManager", "mtkGeminiSupport");
    }

    /**
     * True when the multi-SIM telephony manager class can be loaded on this device.
     */
    private static boolean judgeQualcommPlatform() {
         return isClassExisted("android.telephony.MSimTelephonyManager");
    }

    /**
     * Returns true only when className loads and itself declares fieldName. getDeclaredField
     * ignores inherited fields, so a field declared only in a superclass gives false.
     * Class.forName also initializes the class, which runs its static initializers. For example,
     * on a build whose TelephonyManager lacks mtkGeminiSupport, NoSuchFieldException is caught,
     * the exception is printed, and the method returns false.
     */
    public static boolean isFieldExisted(String className, String fieldName) {
        boolean isExisted = false;
        try {
            Class<?> classType = Class.forName(className);
            classType.getDeclaredField(fieldName);
            isExisted = true;
        } catch (Exception e) {
            System.err.println(e);
            isExisted = false;
        }
        return isExisted;
    }

    /**
     * Reports whether className can be loaded by Class.forName, which also initializes that class.
     * The return inside finally decides the result in every case and discards any Throwable still
     * in flight, so even an Error raised while loading yields false instead of propagating.
     */
    public static boolean isClassExisted(String className) {
        boolean isExisted = false;
        try {
           Class<?> classType = Class.forName(className);
            if (classType != null) {
                isExisted = true;
            } else {
                isExisted = false;
            }
        } catch (Exception e) {
            // A ClassNotFoundException leaves isExisted false, and the exception text goes to
            // standard error.
            System.err.println(e);
        } finally {
            if (isExisted == true) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The single adapter shared by every member of this class and its nested classes. It has no
     * initializer, so when static initialization reaches this declaration it keeps the adapter
     * already stored by the earlier constant initializers. Adding "= null" here would discard that
     * instance and cause a second adapter to be built on the next call.
     */
    private static IdeafriendMsgAdapterInterface mInterface;

    /**
     * Column names, content Uris and status codes for WAP push messages, each read once from the
     * chosen adapter when WapAp is first initialized. Calling getAdapterInstance from here first
     * initializes the outer class, so the adapter is already chosen.
     */
    public static class WapAp {

        public static final String _ID = getAdapterInstance().getConst_WAP_ID();

        public static final String _COUNT = getAdapterInstance().getConst_WAP_COUNT();

        public static final String DEFAULT_SORT_ORDER = getAdapterInstance().getConst_WAP_DEFAULT_SORT_ORDER();

        /**
         * The Uris come from the adapter, so queries built with them go to whichever provider that
         * platform's adapter names.
         */
        public static final Uri CONTENT_URI = getAdapterInstance().getConst_WAP_CONTENT_URI();

        public static final Uri CONTENT_URI_SI = getAdapterInstance().getConst_WAP_CONTENT_URI_SI();

        public static final Uri CONTENT_URI_SL = getAdapterInstance().getConst_WAP_CONTENT_URI_SL();

        public static final Uri CONTENT_URI_THREAD = getAdapterInstance().getConst_WAP_CONTENT_URI_THREAD();

        public static final String THREAD_ID = getAdapterInstance().getConst_WAP_THREAD_ID();

        public static final String ADDR = getAdapterInstance().getConst_WAP_ADDR();

        public static final String SERVICE_ADDR = getAdapterInstance().getConst_WAP_SERVICE_ADDR();

        public static final String READ = getAdapterInstance().getConst_WAP_READ();

        public static final String SEEN = getAdapterInstance().getConst_WAP_SEEN(); 

        public static final String LOCKED = getAdapterInstance().getConst_WAP_LOCKED();

        public static final String ERROR = getAdapterInstance().getConst_WAP_ERROR();        

        public static final String DATE = getAdapterInstance().getConst_WAP_DATE(); 

        public static final String TYPE = getAdapterInstance().getConst_WAP_TYPE();

        public static final String SIID = getAdapterInstance().getConst_WAP_SIID(); 

        public static final String URL = getAdapterInstance().getConst_WAP_URL();

        public static final String CREATE = getAdapterInstance().getConst_WAP_CREATE();

        public static final String EXPIRATION = getAdapterInstance().getConst_WAP_EXPIRATION();

        public static final String ACTION = getAdapterInstance().getConst_WAP_ACTION();   

        public static final String TEXT = getAdapterInstance().getConst_WAP_TEXT();

        public static final String SIM_ID = getAdapterInstance().getConst_WAP_SIM_ID();

        /**
         * These type codes are supplied by the adapter rather than fixed here, so compare stored
         * values with these fields.
         */
        public static final int TYPE_SI = getAdapterInstance().getConst_WAP_TYPE_SI();

        public static final int TYPE_SL = getAdapterInstance().getConst_WAP_TYPE_SL();

        /**
         * The status codes come in pairs: seen and unseen, read and unread, locked and unlocked.
         * Each value is taken from the adapter at class initialization.
         */
        public static final int STATUS_SEEN = getAdapterInstance().getConst_WAP_STATUS_SEEN();

        public static final int STATUS_UNSEEN = getAdapterInstance().getConst_WAP_STATUS_UNSEEN();

        public static final int STATUS_READ = getAdapterInstance().getConst_WAP_STATUS_READ();

        public static final int STATUS_UNREAD = getAdapterInstance().getConst_WAP_STATUS_UNREAD();

        public static final int STATUS_LOCKED = getAdapterInstance().getConst_WAP_STATUS_LOCKED();

        public static final int STATUS_UNLOCKED = getAdapterInstance().getConst_WAP_STATUS_UNLOCKED();

    }


    /**
     * This class provides the cell broadcast constants.
     */
    public static class CBAp {

        /**
         * Initialized when CBAp is first touched. Like the outer constants, these are runtime
         * values that depend on the chosen adapter.
         */
        public static final String _ID = getAdapterInstance().getConst_CB_ID();

        public static final Uri CONTENT_URI = getAdapterInstance().getConst_CB_CONTENT_URI();

        public static final Uri ADDRESS_URI = getAdapterInstance().getConst_CB_ADDRESS_URI();

        public static final String DEFAULT_SORT_ORDER = getAdapterInstance().getConst_CB_DEFAULT_SORT_ORDER();

        public static final String SIM_ID = getAdapterInstance().getConst_CB_SIM_ID();

        public static final String CHANNEL_ID = getAdapterInstance().getConst_CB_CHANNEL_ID();

        public static final String DATE = getAdapterInstance().getConst_CB_DATE();

        public static final String READ = getAdapterInstance().getConst_CB_READ();

        public static final String BODY = getAdapterInstance().getConst_CB_BODY();

        public static final String THREAD_ID = getAdapterInstance().getConst_CB_THREAD_ID();

        public static final String SEEN = getAdapterInstance().getConst_CB_SEEN();

        public static final String LOCKED = getAdapterInstance().getConst_CB_LOCKED();

        public static final String ADDRESS = getAdapterInstance().getConst_CB_ADDRESS();

        /**
         * The cbchanel content:// style URL forcbchanel uri,to query every cbchanels
         */
        public static final Uri CBCHANEL_CONTENT_URI = getAdapterInstance().getConst_CB_CBCHANEL_CONTENT_URI();

        public static final String CBCHANEL_NAME = getAdapterInstance().getConst_CB_CBCHANEL_NAME();

        public static final String CBCHANEL_NUMBER = getAdapterInstance().getConst_CB_CBCHANEL_NUMBER();

        public static final String CBCHANEL_ENABLE = getAdapterInstance().getConst_CB_CBCHANEL_ENABLE();

        /**
         * The received-broadcast action string is read from the adapter at class initialization.
         * It can be used to build an IntentFilter at runtime, but not as a compile-time constant.
         */
        public static final class Intents {

            /**
             * Intent action for a received cell broadcast message.
             */
            public static final String CB_SMS_RECEIVED_ACTION = getAdapterInstance().getConst_CB_SMS_RECEIVED_ACTION();

        }

    }

    /**
     * MMS helpers covering per-SIM network feature requests, the HTTP retry handler hook, and the
     * MMS column and DRM constants; each is forwarded to the chosen adapter.
     */
    public static class MmsAp {

        public static int getSimId(NetworkInfo networkInfo) {

            return getAdapterInstance().getSimId(networkInfo);
        }

        public static int startUsingNetworkFeature(ConnectivityManager connMgr, int networkType,
                String feature, int simId) {

            // Forwards the feature request with the SIM id and returns the adapter's int result.
            // The matching release is stopUsingNetworkFeature, which takes the same four
            // arguments.
            return getAdapterInstance().startUsingNetworkFeature(connMgr, networkType, feature, simId);
        }

        public static void stopUsingNetworkFeature(ConnectivityManager connMgr, int networkType,
                String feature, int simId) {

               getAdapterInstance().stopUsingNetworkFeature(connMgr, networkType, feature, simId);
        }

        public static void setHttpRequestRetryHandler(AndroidHttpClient client,
                DefaultHttpRequestRetryHandler retryHandler) {

            // Hands the client and retryHandler to the adapter; whether and how the handler is
            // attached depends on the platform adapter.
            getAdapterInstance().setHttpRequestRetryHandler(client, retryHandler);
        }

        public static final String SIM_ID = getAdapterInstance().getConst_MMS_SIM_ID();

        public static final String PENDING_SIM_ID = getAdapterInstance().getConst_MMS_PENDING_SIM_ID();

        public static final String EXTRA_DRM_LEVEL = getAdapterInstance().getConst_MMS_EXTRA_DRM_LEVEL();

        /**
         * These DRM level codes are supplied by the adapter and are not fixed numbers in this
         * class.
         */
        public static final int DRM_LEVEL_FL = getAdapterInstance().getConst_MMS_DRM_LEVEL_FL();

        public static final int DRM_LEVEL_SD = getAdapterInstance().getConst_MMS_DRM_LEVEL_SD();

        public static final int DRM_LEVEL_ALL = getAdapterInstance().getConst_MMS_DRM_LEVEL_ALL();

    }

    /**
     * This class provides the SMS functions and constants, including SIM memory information.
     */
    public static class SmsAp {
            /**
             * @hide
             */
            public static final class lenovoSmsMemoryStatus {
                /**
                 * Used sms number on SIM.
                 */
                public int mUsed;

                /**
                 * Total sms number on SIM.
                 */
                public int mTotal;

                /**
                 * Unused number on SIM.
                 */
                public int mUnUsed;
            }

            /**
             * Inserts a received message through the adapter and returns the Uri the adapter
             * reports for the new row. The date is a boxed Long, which is passed on as given,
             * including when it is null.
             */
            public static Uri addMessagetoSmsInbox(ContentResolver resolver, String address,
                    String body, String subject, String scAddress, Long date, boolean deliveryReport,
                    int simId) {
                return getAdapterInstance().addMessagetoSmsInbox(resolver, address,
                        body, subject, scAddress, date, deliveryReport, simId);
            }

            /**
             * Unlike the inbox helper, this takes no deliveryReport flag; the remaining arguments
             * are forwarded in the same order.
             */
            public static Uri addMessagetoSmsSentbox(ContentResolver resolver, String address,
                    String body, String subject, String scAddress, Long date, int simId) {
                return getAdapterInstance().addMessagetoSmsSentbox(resolver, address,
                        body, subject, scAddress, date, simId);
            }

            /**
             * The outbox form takes an explicit threadId and no scAddress.
             */
            public static Uri addMessagetoSmsOutbox(ContentResolver resolver, String address,
                    String body, String subject, Long date, boolean deliveryReport, long threadId,
                    int simId) {
                return getAdapterInstance().addMessagetoSmsOutbox(resolver, address,
                        body, subject, date, deliveryReport, threadId, simId);
            }

            public static Uri addMessagetoSmsDraft(ContentResolver resolver, String address,
                    String body, String subject, Long date, int simId) {
                return getAdapterInstance().addMessagetoSmsDraft(resolver, address,
                        body, subject, date, simId);
            }

            /**
             * The general form: the caller picks the target Uri, the read flag and the thread id,
             * which the box helpers above do not take.
             */
            public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address,
                    String body, String subject, Long date, boolean read, boolean deliveryReport,
                    long threadId, int simId) {
                return getAdapterInstance().addMessageToUri(resolver, uri, address, body, subject,
                        date, read, deliveryReport, threadId, simId);
            }

            /**
             * This overload has no simId; which card receives the copy in that case is left to the
             * adapter.
             */
            public static int copyTextMessageToIccCard(String scAddress, String address,
                    List<String> text, int status, long timestamp) {
                return getAdapterInstance().copyTextMessageToIccCard(
                        scAddress, address, text, status, timestamp);
            }

            public static int copyTextMessageToIccCard(String scAddress, String address,
                    List<String> text, int status, long timestamp, int simId) {
                // Same copy as the overload above, with the target card named by simId.
                return getAdapterInstance().copyTextMessageToIccCard(
                        scAddress, address, text, status, timestamp, simId);
            }

            public static boolean copyMessageToIcc(byte[] smsc, byte[] pdu, int status, int simId) {
                // Copies a raw PDU together with its SMSC bytes; the boolean result comes straight
                // from the adapter.
                return getAdapterInstance().copyMessageToIcc(smsc, pdu, status, simId);
            }

            public static ArrayList<String> divideMessage(String body, int simId) {
                // The returned ArrayList<String> matches the parts argument of the multipart send
                // methods below.
                return getAdapterInstance().divideMessage(body, simId);
            }

            public static int[] calculateLength(CharSequence messageBody, boolean use7bitOnly, int simId) {
                // The layout of the returned int[] is defined by the adapter; use7bitOnly and
                // simId are forwarded unchanged.
                return getAdapterInstance().calculateLength(messageBody, use7bitOnly, simId);
            }

            public static void sendMultipartTextMessageWithEncodingType(
                    String destinationAddress, String scAddress, ArrayList<String> parts,
                    int encodingType, ArrayList<PendingIntent> sentIntents,
                    ArrayList<PendingIntent> deliveryIntents) {
                // This overload has no simId; the other overload adds simId just before
                // sentIntents.
                getAdapterInstance().sendMultipartTextMessageWithEncodingType(destinationAddress,
                        scAddress, parts, encodingType, sentIntents, deliveryIntents);
            }

            public static void sendMultipartTextMessageWithEncodingType(
                    String destinationAddress, String scAddress, ArrayList<String> parts,
                    int encodingType, int simId, ArrayList<PendingIntent> sentIntents,
                    ArrayList<PendingIntent> deliveryIntents) {
                // simId sits between encodingType and sentIntents, so keep that order when
                // switching from the overload without simId.
                getAdapterInstance().sendMultipartTextMessageWithEncodingType(destinationAddress,
                    scAddress, parts, encodingType, simId, sentIntents, deliveryIntents);
            }

            public static void sendMultipartTextMessage(
                    String destinationAddress, String scAddress, ArrayList<String> parts,
                    int simId, ArrayList<PendingIntent> sentIntents,
                    ArrayList<PendingIntent> deliveryIntents) {
                // As in the other multipart methods, simId comes before the two PendingIntent
                // lists.
                getAdapterInstance().sendMultipartTextMessage(destinationAddress,
                    scAddress, parts, simId, sentIntents, deliveryIntents);
            }

            public static void sendMultipartTextMessageWithExtraParams(
                    String destinationAddress, String scAddress, ArrayList<String> parts,
                    Bundle extraParams, int simId, ArrayList<PendingIntent> sentIntents,
                    ArrayList<PendingIntent> deliveryIntents) {
                // extraParams is passed through as a Bundle; the keys it may hold are read by the
                // adapter, not by this class.
                getAdapterInstance().sendMultipartTextMessageWithExtraParams(
                        destinationAddress, scAddress, parts, extraParams, simId,
                        sentIntents, deliveryIntents);

            }

            public static void sendDataMessage(
                    String destinationAddress, String scAddress, short destinationPort,
                    byte [] data, PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {
                // Here simId is the last argument, unlike the multipart send methods, where it
                // comes before the intent lists.
                getAdapterInstance().sendDataMessage(destinationAddress, scAddress, destinationPort,
                        data, sentIntent, deliveryIntent, simId);
            }

            /**
             * Constants
             */

            public static final String SIM_ID = getAdapterInstance().getConst_SMS_SIM_ID();

            /**
             * Indicates the result code for the memory operation is full.
             *
             * @hide
             */
            public static final int RESULT_ERROR_SIM_MEM_FULL = getAdapterInstance().getConst_SMS_RESULT_ERROR_SIM_MEM_FULL();

            /**
             * Indicates the result code for the memory operation is success.
             *
             * @hide
             */
            public static final int RESULT_ERROR_SUCCESS = getAdapterInstance().getConst_SMS_RESULT_ERROR_SUCCESS();

            /**
             * There is no specified validity duration
             */
            public static final int VALIDITY_PERIOD_NO_DURATION = getAdapterInstance().getConst_SMS_VALIDITY_PERIOD_NO_DURATION();

            /**
             * Set smsc validity period to one hour
             */
            public static final int VALIDITY_PERIOD_ONE_HOUR = getAdapterInstance().getConst_SMS_VALIDITY_PERIOD_ONE_HOUR();

            /**
             * Set smsc validity period to six hours
             */
            public static final int VALIDITY_PERIOD_SIX_HOURS = getAdapterInstance().getConst_SMS_VALIDITY_PERIOD_SIX_HOURS();

            /**
             * Set smsc validity period to twelve hours
             */
            public static final int VALIDITY_PERIOD_TWELVE_HOURS = getAdapterInstance().getConst_SMS_VALIDITY_PERIOD_TWELVE_HOURS();

            /**
             * Set smsc validity period to one day
             */
            public static final int VALIDITY_PERIOD_ONE_DAY = getAdapterInstance().getConst_SMS_VALIDITY_PERIOD_ONE_DAY();

            /**
             * Set smsc validity period to max calculated duration
             */
            public static final int VALIDITY_PERIOD_MAX_DURATION = getAdapterInstance().getConst_SMS_VALIDITY_PERIOD_MAX_DURATION();

            /**
             * The key for validity period,of which the value, type is int, is one of these option values defined above,
             * VALIDITY_PERIOD_ONE_HOUR/VALIDITY_PERIOD_SIX_HOURS/VALIDITY_PERIOD_TWELVE_HOURS/VALIDITY_PERIOD_ONE_DAY/
             * VALIDITY_PERIOD_MAX_DURATION/VALIDITY_PERIOD_NO_DURATION
             */
            public static final String EXTRA_PARAMS_VALIDITY_PERIOD = getAdapterInstance().getConst_SMS_EXTRA_PARAMS_VALIDITY_PERIOD();

            /**
             * The priority indication for the sms
             */
            public static final String EXTRA_PARAMS_PRIORITY = getAdapterInstance().getConst_SMS_EXTRA_PARAMS_PRIORITY();

            /**
             * Get the used and total message number of the sim card
             */
            public static lenovoSmsMemoryStatus getSmsSimMemoryStatus(int simId) {
                // Returns the lenovoSmsMemoryStatus holder that the adapter fills; its mUsed,
                // mTotal and mUnUsed fields are plain public ints.
                return getAdapterInstance().getSmsSimMemoryStatus(simId);
            }

            /**
             * Set the sms center address of special sim card
             */
            public static boolean setScAddress(String scAddress, int simId) {
                // The boolean result reports whether the adapter accepted the new centre address
                // for that card.
                return getAdapterInstance().setScAddress(scAddress,simId);
            }

            /**
             * Get the sms center address of special sim card
             */
            public static String getScAddress(int simId) {
                // Returns the centre address string exactly as the adapter reports it for simId.
                return getAdapterInstance().getScAddress(simId);
            }

            /**
             * Get the sim id from which the sms is received.
             */
            public static int getMessageSimId(SmsMessage sms) {
                 // The SIM id is whatever the adapter reads from the given message.
                 return getAdapterInstance().getMessageSimId(sms);
            }

            public static void setLastIncomingSmsSimId(int simId) {
                  // Stores simId in the adapter; nothing in this class reads it back.
                  getAdapterInstance().setLastIncomingSmsSimId(simId);
            }

            /**
             * Set sim memory status, true means the currently used sim memory is full,
             * otherwise false which means the sim memory has free space.
             */
            public static void setSmsMemoryStatus(boolean smsSimFull) {
                    // Forwards the full or not-full flag to the adapter unchanged.
                    getAdapterInstance().setSmsMemoryStatus(smsSimFull);
            }
    }

}
