/*
 * Supplies the messaging layer's platform-specific constants and wraps SMS and MMS operations for
 * a multi-SIM telephony stack. Column names, thread ids and carrier URIs are looked up by
 * reflection through LoadMethod on framework classes, with hardcoded defaults, and are cached in
 * static fields shared by every instance. Storing, copying, sending and SIM-memory queries first
 * try a multi-SIM or SIM-aware overload through reflection. If that overload is absent or the
 * reflective call yields null, they fall back to the standard SmsManager or Telephony.Sms calls,
 * which take no SIM id. Most remaining getters return fixed literals or do nothing.
 */
package com.lenovo.adapter.qualcomm;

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

public class QualcommMsgAdapter implements IdeafriendMsgAdapterInterface {
    
    /**
     * Fully qualified class names handed to LoadMethod for reflective lookups; MSIM_SMSMANAGER
     * names the multi-SIM manager used by the copy, send, SMSC and memory methods below.
     */
    private static final String NAME_CONTENT_INTENT =  "android.content.Intent";
    private static final String SMS_MANAGER= "android.telephony.SmsManager";
    private static final String SMS_MANAGER_EX_MTK = "com.mediatek.telephony.SmsManagerEx";
    private static final String TELEPHONY_MANAGER_EX_MTK = "com.mediatek.telephony.TelephonyManagerEx";
    private static final String ANDROID_PRIVIDER_TEELEPHONY = "android.provider.Telephony";
    private static final String SMS_MESSAGE = "android.telephony.SmsMessage";
    private static final String CONNECTIVITY_MANAGER = "android.net.ConnectivityManager";
    private static final String NETWORKINFO = "android.net.NetworkInfo";
    private static final String MSIM_SMSMANAGER = "android.telephony.MSimSmsManager";    
    /**
     * Sentinels meaning "not resolved yet" for the lazy caches; the int sentinel is -1, so a
     * reflected thread id of -1 would be looked up again on every call.
     */
    private static final int NOT_INIT_INTTYPE = -1;
    private static final String NOT_INIT_STRINGTYPE = null;
    private static final Uri NOT_INIT_URITYPE = null;
    /**
     * Lazily filled caches shared across all instances: each getter writes its default first and
     * then overwrites it with the framework field when reflection finds one.
     */
    private static int WAPPUSH_THREAD = NOT_INIT_INTTYPE;
    private static int CELL_BROADCAST_THREAD = NOT_INIT_INTTYPE;
    /**
     * Per-slot APN carrier URIs, filled on first use by getCarriersContentUri only in dual-card
     * mode.
     */
    private static Uri SIM1CarriersUri = null;
    private static Uri SIM2CarriersUri = null;
    private static String SMS_SIM_ID = NOT_INIT_STRINGTYPE;
    private static String MMS_SIM_ID = NOT_INIT_STRINGTYPE;

    /**
     * Resolves the WAP-push thread id once: 2 is kept when Telephony.Threads has no WAPPUSH_THREAD
     * field, otherwise the field's value is read and cached, and later calls skip reflection.
     */
    public int getConst_WAPPUSH_THREAD() {
      if(WAPPUSH_THREAD == NOT_INIT_INTTYPE) {
          WAPPUSH_THREAD = 2;
          if (LoadMethod.isFieldExisted("android.provider.Telephony$Threads", "WAPPUSH_THREAD"))                       
          {    
              WAPPUSH_THREAD = (Integer)LoadMethod.getObject(null, "android.provider.Telephony$Threads", "WAPPUSH_THREAD"); 
          } 
      }
      return WAPPUSH_THREAD;
    }
    
    /**
     * Same lazy pattern as getConst_WAPPUSH_THREAD, with 3 as the default when Telephony.Threads
     * lacks CELL_BROADCAST_THREAD.
     */
    public int getConst_CELL_BROADCAST_THREAD() {
        if(CELL_BROADCAST_THREAD == NOT_INIT_INTTYPE) {
            CELL_BROADCAST_THREAD = 3;
            if (LoadMethod.isFieldExisted("android.provider.Telephony$Threads", "CELL_BROADCAST_THREAD"))                       
            {    
                CELL_BROADCAST_THREAD = (Integer)LoadMethod.getObject(null, "android.provider.Telephony$Threads", "CELL_BROADCAST_THREAD"); 
            } 
        }
        return CELL_BROADCAST_THREAD;
    }
    
    /**
     * Feature switches for this platform: of these flags, only the 1/2 SIM-slot indicator style
     * reports true.
     */
    public boolean isLenovoMsgFolderViewSupport(){  
        return false;    
    }
    
    public boolean isLenovoWapPushSupport(){
        return false;
    }

    public boolean isLenovoDRMSupport(){
        return false;
    }	
    public boolean isLenovoSendRRSupport(){
        return false;
    }
    public boolean isLenovoSIMSlotInd_WG_G_Support(){
        return false;
    }
    public boolean isLenovoSIMSlotInd_1_2_Support(){
        return true;
    }
    
    /**
     * Intent action broadcast when SIM settings change; the settings-key constants that follow are
     * empty strings or zero on this platform.
     */
    public String getConst_SIM_SETTINGS_INFO_CHANGED() {
        return "android.intent.action.SIM_SETTING_INFO_CHANGED";
    }

    public String getConst_SMS_SIM_SETTING() {
        return "";
    }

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
        return 0L;
    }

    /**
     * Sentinel default-SIM values: -1 stands for "always ask" and -5 for "not set", keeping both
     * apart from the real slot ids 0 and 1.
     */
    public long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
        return -1L;
    }

    public long getConst_DEFAULT_SIM_NOT_SET() {
        return -5L;
    }

    /**
     * SIM slots are zero-based in this adapter: SIM 1 is 0 and SIM 2 is 1. This matches the
     * lenovoSimId == 0 test in getCarriersContentUri and the == 1 test in
     * getMmsNotificationRingTone.
     */
    public int getConst_LENOVO_SIM_1() {
        return 0;
    }

    public int getConst_LENOVO_SIM_2() {
        return 1;
    }

    /**
     * Extra or column key under which a SIM id is passed around.
     */
    public String getConst_LENOVO_SIM_ID_KEY() {
        return "subscription";
    }

    /**
     * Indicator states overlap: unknown, radio-off, invalid and searching all return 0, and every
     * in-service state returns 5, so these values cannot tell roaming from normal.
     */
    public int getConst_SIM_INDICATOR_UNKNOWN(){
        return 0;
    }

    public int getConst_SIM_INDICATOR_ABSENT(){
        return 1;
    }

    public int getConst_SIM_INDICATOR_RADIOOFF(){
        return 0;
    }

    public int getConst_SIM_INDICATOR_LOCKED(){
        return 2;
    }

    public int getConst_SIM_INDICATOR_INVALID(){
        return 0;
    }

    public int getConst_SIM_INDICATOR_SEARCHING(){
        return 0;
    }

    public int getConst_SIM_INDICATOR_NORMAL(){
        return 5;
    }

    public int getConst_SIM_INDICATOR_ROAMING(){
        return 5;
    }

    public int getConst_SIM_INDICATOR_CONNECTED(){
        return 5;
    }

    public int getConst_SIM_INDICATOR_ROAMINGCONNECTED(){
        return 5;
    }    

    public String getConst_REASON_NO_SUCH_PDP(){
        return "noSuchPdp";
    }

    /**
     * Always 0, the same value as getConst_SIM_INDICATOR_UNKNOWN, for any slot.
     */
    public int getSimIndicatorState(int lenovoSimId) {
        return 0;
    }

    /**
     * Returns 0 for every slot without querying the TelephonyManager.
     */
    public int getDataState(TelephonyManager telManager, int lenovoSimId){
        return 0;
    }

    /**
     * Never contacts the ITelephony binder; every card is reported as not a test card.
     */
    public boolean isTestIccCard(ITelephony phone) throws RemoteException{
        
        return false;
    }

    /**
     * Without dual-card support, this returns the framework Carriers.CONTENT_URI directly. With
     * it, SIM 1 uses Carriers.CONTENT_URI and SIM 2 uses Carriers.CONTENT_URI_1 when the framework
     * declares that field. Otherwise SIM 2 shares SIM 1's URI. Both are cached after the first
     * call.
     */
    public Uri getCarriersContentUri(int lenovoSimId) {
        Uri uri = null;
        if(!IdeafriendAdapter.DUALCARD_SUPPORT){
            uri = Telephony.Carriers.CONTENT_URI;
        } else {
            // SIM 1's URI is resolved reflectively, but it falls back to the same framework
            // constant, so both paths give the primary carriers table.
            if(SIM1CarriersUri == null){
                if(LoadMethod.isFieldExisted("android.provider.Telephony$Carriers", "CONTENT_URI")){
                    SIM1CarriersUri = (Uri) LoadMethod.getObject(null, "android.provider.Telephony$Carriers", "CONTENT_URI");
                }else{
                    SIM1CarriersUri = Telephony.Carriers.CONTENT_URI;
                }
            }
            if(SIM2CarriersUri == null){
                if(LoadMethod.isFieldExisted("android.provider.Telephony$Carriers", "CONTENT_URI_1")){
                    SIM2CarriersUri = (Uri) LoadMethod.getObject(null, "android.provider.Telephony$Carriers", "CONTENT_URI_1");
                }else{
                    SIM2CarriersUri = Telephony.Carriers.CONTENT_URI;
                }
            }

            // Only 0 selects the first SIM; any other id, including 1, negatives or out-of-range
            // values, selects the second SIM's URI.
            if(lenovoSimId == 0){
                uri = SIM1CarriersUri;
            } else {
                uri = SIM2CarriersUri;
            }
        }
        return uri;
    }

    /**
     * Picks the incoming-message sound setting. When getPlatForm() matches the first platform
     * case, the path comes from MessageUtils, and an empty or null path yields null. Under the CT
     * operator, id 1 gets the second sound key and every other id gets the first. Otherwise the
     * first key is returned. simType is not consulted.
     */
    public Uri getMmsNotificationRingTone(Context context ,int lenovoSimId, int simType) {
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.INTEL) {
            String ringtonepath = MessageUtils.getMmsRingTonePathByIntelPlatform(context);
            return TextUtils.isEmpty(ringtonepath) ? null : Uri.parse(ringtonepath);

        } else if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CT) {
            return (lenovoSimId == 1)
                    ? Uri.parse("content://settings/system/sms_notifi_sound_2")
                    : Uri.parse("content://settings/system/sms_notifi_sound");
        }

        return Uri.parse("content://settings/system/sms_notifi_sound");
    }



    /**
     * Resolves the MMS SIM-id column once: "sub_id" is the default, then Telephony.Mms.SUB_ID is
     * tried, then BaseMmsColumns.SUB_ID. The == test against a null sentinel is a null check, so a
     * reflected null leaves the cache empty and the lookup reruns next time.
     */
    public String getConst_MMS_SIM_ID() {
        if(MMS_SIM_ID == NOT_INIT_STRINGTYPE) {
            MMS_SIM_ID = "sub_id";
           if (LoadMethod.isFieldExisted("android.provider.Telephony$Mms", "SUB_ID"))            
            {
                MMS_SIM_ID = (String) LoadMethod.getObject(null, "android.provider.Telephony$Mms", "SUB_ID");
            } else if (LoadMethod.isFieldExisted("android.provider.Telephony$BaseMmsColumns", "SUB_ID")) {
                MMS_SIM_ID = (String) LoadMethod.getObject(null, "android.provider.Telephony$BaseMmsColumns", "SUB_ID");
            }
        } 
        return MMS_SIM_ID;
    }

    /**
     * Pending MMS rows use the same SIM-id column as MMS rows.
     */
    public String getConst_MMS_PENDING_SIM_ID(){
        return getConst_MMS_SIM_ID();
    }

    public String getConst_MMS_EXTRA_DRM_LEVEL() {
        return "android.intent.extra.drm_level";
    }

    /**
     * DRM level codes are 1, 2 and 4, which are distinct powers of two.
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

    /**
     * Calls NetworkInfo.getSubscription() through reflection with no parameter types.
     */
    public int getSimId(NetworkInfo networkInfo)
    {
        // A null from the reflective call, for example when the method is missing, maps to SIM
        // id 0.
        Integer ret = (Integer) LoadMethod.MethodInvoke(networkInfo, NETWORKINFO,
                "getSubscription", null, null);
        return (ret == null) ? 0 : ret;
        
    }
    /**
     * Invokes ConnectivityManager.startUsingNetworkFeatureWithSubScription(int, String, int)
     * reflectively. The initial 0 is always overwritten, and a null result from the call maps to
     * -1.
     */
    public int startUsingNetworkFeature(ConnectivityManager connMgr,
            int networkType, String feature, int lenovoSimId) {
        Class[] types = new Class[] {
                int.class,String.class, int.class
        };
        Object[] params = new Object[] { networkType ,feature, lenovoSimId };
        
        Integer retObj = 0;
        retObj = (Integer) LoadMethod.MethodInvoke(connMgr, CONNECTIVITY_MANAGER, "startUsingNetworkFeatureWithSubScription", types, params);
        return (retObj == null) ? -1 : retObj;
    }

    /**
     * Reflective counterpart of startUsingNetworkFeature with the same signature; whatever the
     * call returns is discarded.
     */
    public void stopUsingNetworkFeature(ConnectivityManager connMgr, int networkType,
            String feature, int lenovoSimId){
        Class[] types = new Class[] {
                int.class,String.class, int.class
        };
        Object[] params = new Object[] { networkType ,feature, lenovoSimId };
        
        LoadMethod.MethodInvoke(connMgr, CONNECTIVITY_MANAGER, "stopUsingNetworkFeatureWithSubScription", types, params);
    }

    /**
     * No-op: the client's retry handler is left as it is.
     */
    public void setHttpRequestRetryHandler( AndroidHttpClient client,
            DefaultHttpRequestRetryHandler paramDefaultHttpRequestRetryHandler)
    {
    }
    
    /**
     * Column names and URIs for the cell-broadcast provider; messages sort newest first by date.
     */
    public String getConst_CB_ID() {
        return "_id";
    }
    public Uri getConst_CB_CONTENT_URI() {
        return Uri.parse("content://cb/messages");
    }
    public Uri getConst_CB_ADDRESS_URI() {
        return Uri.parse("content://cb/addresses");
    }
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
    
    /**
     * Column names and URIs for the WAP-push provider. Unlike cell broadcast, its default order is
     * oldest first.
     */
    @Override
    public String getConst_WAP_ID() {
        return "_id";
    }
    @Override
    public String getConst_WAP_COUNT() {
        return "_count";
    }
    @Override
    public String getConst_WAP_DEFAULT_SORT_ORDER() {
        return "date ASC";
    }
    @Override
    public Uri getConst_WAP_CONTENT_URI() {
        return Uri.parse("content://wappush");
    }
    @Override
    public Uri getConst_WAP_CONTENT_URI_SI() {
        return Uri.parse("content://wappush/si");
    }
    @Override
    public Uri getConst_WAP_CONTENT_URI_SL() {
        return Uri.parse("content://wappush/sl");
    }
    @Override
    public Uri getConst_WAP_CONTENT_URI_THREAD() {
        return Uri.parse("content://wappush/thread_id");
    }
    @Override
    public String getConst_WAP_THREAD_ID() {
        return "thread_id";
    }
    @Override
    public String getConst_WAP_ADDR() {
        return "address";
    }
    @Override
    public String getConst_WAP_SERVICE_ADDR() {
        return "service_center";
    }
    @Override
    public String getConst_WAP_READ() {
        return "read";
    }
    @Override
    public String getConst_WAP_SEEN() {
        return "seen";
    }
    @Override
    public String getConst_WAP_LOCKED() {
        return "locked";
    }
    @Override
    public String getConst_WAP_ERROR() {
        return "error";
    }
    @Override
    public String getConst_WAP_DATE() {
        return "date";
    }
    @Override
    public String getConst_WAP_TYPE() {
        return "type";
    }
    @Override
    public String getConst_WAP_SIID() {
        return "siid";
    }
    @Override
    public String getConst_WAP_URL() {
        return "url";
    }
    @Override
    public String getConst_WAP_CREATE() {
        return "created";
    }
    @Override
    public String getConst_WAP_EXPIRATION() {
        return "expiration";
    }
    @Override
    public String getConst_WAP_ACTION() {
        return "action";
    }
    @Override
    public String getConst_WAP_TEXT() {
        return "text";
    }
    @Override
    public String getConst_WAP_SIM_ID() {
        return "sim_id";
    }
    /**
     * SI and SL push types are 0 and 1. Each seen/read/locked pair below uses 1 for set and 0 for
     * clear.
     */
    @Override
    public int getConst_WAP_TYPE_SI() {
        return 0;
    }
    @Override
    public int getConst_WAP_TYPE_SL() {
        return 1;
    }
    @Override
    public int getConst_WAP_STATUS_SEEN() {
        return 1;
    }
    @Override
    public int getConst_WAP_STATUS_UNSEEN() {
        return 0;
    }
    @Override
    public int getConst_WAP_STATUS_READ() {
        return 1;
    }
    @Override
    public int getConst_WAP_STATUS_UNREAD() {
        return 0;
    }
    @Override
    public int getConst_WAP_STATUS_LOCKED() {
        return 1;
    }
    @Override
    public int getConst_WAP_STATUS_UNLOCKED() {
        return 0;
    }

    /**
     * Resolves the SMS SIM-id column once, defaulting to "sub_id" and overriding it only from
     * Telephony.Sms.SUB_ID. Unlike the MMS lookup, it checks a single class.
     */
    public String getConst_SMS_SIM_ID() {
        if(SMS_SIM_ID == NOT_INIT_STRINGTYPE) {
        	SMS_SIM_ID = "sub_id";
           	if (LoadMethod.isFieldExisted("android.provider.Telephony$Sms","SUB_ID"))            
            {
                SMS_SIM_ID = (String)LoadMethod.getObject(null, "android.provider.Telephony$Sms", "SUB_ID");
            }
        }
        return SMS_SIM_ID;
    }
    
    /**
     * Result codes for SIM operations: 0 is success and 7 is SIM memory full;
     * copyTextMessageToIccCard returns the success value through
     * getConst_SMS_RESULT_ERROR_SUCCESS.
     */
    public int getConst_SMS_RESULT_ERROR_SIM_MEM_FULL() {
        return 7;
    }

    public int getConst_SMS_RESULT_ERROR_SUCCESS() {
        return 0;
    }

    /**
     * Validity-period codes for outgoing SMS, from -1 for no duration up to 255 for the maximum.
     */
    public int getConst_SMS_VALIDITY_PERIOD_NO_DURATION() {
        return -1;
    }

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

    /**
     * Bundle keys for extra send parameters.
     */
    public String getConst_SMS_EXTRA_PARAMS_VALIDITY_PERIOD() {
        return "validity_period";
    }   

    public String getConst_SMS_EXTRA_PARAMS_PRIORITY() {
        return "cdma_sms_priority";
    }
      

    /**
    * Tries the vendor method with a SIM id first, then falls back to the framework one.
    */
    public Uri addMessagetoSmsInbox(ContentResolver resolver,
                    String address, String body, String subject, String serviceCenter,
                    Long date, boolean read, int lenovoSimId) {
    	// The reflective signature lists seven parameters: resolver, address, body, subject, date,
    	// read and SIM id. serviceCenter is not passed to either the vendor or the framework call.
    	Class[] types = new Class[] {
    			ContentResolver.class,
    			String.class,
    			String.class,
    			String.class,
    			Long.class,
    			boolean.class,
    			int.class
        };
        Object[] params = new Object[] {
        		resolver ,
				address,
				body,
				subject,
				date,
				read,
				lenovoSimId
        };
        // The target instance is null because Inbox.addMessage is static.
        Object obj=LoadMethod.MethodInvoke(null,"android.provider.Telephony$Sms$Inbox","addMessage",types, params);
        // The ternary only guards the cast. A null result, whether the method is missing, the call
        // fails or it returns null, triggers the framework insert below, which drops the SIM id.
        Uri retUri=(obj==null)?null:(Uri)obj; 
        if(retUri==null)
        	retUri=Telephony.Sms.Inbox.addMessage(resolver, address, body, subject, date, read);
    	return retUri;
    }
      
    /**
    * Tries the vendor method with a SIM id first, then falls back to the framework one.
    */
    public Uri addMessagetoSmsSentbox(ContentResolver resolver,
                    String address, String body, String subject, String serviceCenter,
                    Long date, int lenovoSimId) {
    	// Six-parameter vendor signature; as with the inbox, serviceCenter is dropped and there is
    	// no read flag.
    	Class[] types = new Class[] {
    			ContentResolver.class,
    			String.class,
    			String.class,
    			String.class,
    			Long.class,
    			int.class
        };
    	Object[] params = new Object[] {
    			resolver ,
				address,
				body,
				subject,
				date,
				lenovoSimId
        };
        Object obj=LoadMethod.MethodInvoke(null,"android.provider.Telephony$Sms$Sent","addMessage",types, params);
        Uri retUri=(obj==null)?null:(Uri)obj;
    	if(retUri==null)
    		retUri=Telephony.Sms.Sent.addMessage(resolver, address, body, subject, date);
    	return retUri;
    }
    /**
    * Tries the vendor method with a SIM id first, then falls back to the framework one.
    */
    public Uri addMessagetoSmsOutbox(ContentResolver resolver,
                    String address, String body, String subject,
                    Long date, boolean deliveryReport, long threadId, int lenovoSimId) {
        // Eight-parameter vendor signature adding deliveryReport and threadId before the SIM id.
        Class[] types = new Class[] {
        		ContentResolver.class,
        		String.class,
        		String.class,
        		String.class,
        		Long.class,
        		boolean.class,
        		long.class,
        		int.class};
        
        Object[] params = new Object[] { resolver ,address,body,subject,date,deliveryReport,threadId,lenovoSimId};
        Object obj=LoadMethod.MethodInvoke(null,"android.provider.Telephony$Sms$Outbox","addMessage",types, params);
        Uri retUri=(obj==null)?null:(Uri)obj;
    	if(retUri==null) 
    		retUri=Telephony.Sms.Outbox.addMessage(resolver, address, body, subject, date, deliveryReport, threadId);
    	return retUri;
    }
    /**
    * Tries the vendor method with a SIM id first, then falls back to the framework one.
    */
    public Uri addMessagetoSmsDraft(ContentResolver resolver, String address,
    	String body, String subject, Long date, int lenovoSimId) {
    
        // The vendor Draft.addMessage takes the SIM id. The fallback writes through
        // addMessageToUri on Draft.CONTENT_URI with read set to true and deliveryReport set to
        // false.
        Class[] types = new Class[] {
                    ContentResolver.class,
                    String.class,
                    String.class,
                    String.class,
                    Long.class,
                    int.class
                                };

        Object[] params = new Object[] {
                    resolver ,
        			address,
                    body,
                    subject,
                    date,
                    lenovoSimId
                                };
        
        Object obj = LoadMethod.MethodInvoke(null,"android.provider.Telephony$Sms$Draft","addMessage", types, params);
        Uri retUri = (obj == null) ? null : (Uri)obj;
        if( retUri == null) 
        	retUri = Telephony.Sms.addMessageToUri(resolver, Telephony.Sms.Draft.CONTENT_URI, address, body, subject, date, true, false);
        return retUri;
    }
    /**
    * Tries the vendor method with a SIM id first, then falls back to the framework one.
    */
    public Uri addMessageToUri(ContentResolver resolver, Uri uri, String address,
                    String body, String subject, Long date, boolean read, boolean deliveryReport, long threadId, int lenovoSimId) {
    	// The vendor overload on Telephony.Sms takes the framework's nine arguments plus the SIM
    	// id last; the fallback passes the same arguments without it.
    	Class[] types = new Class[] {
                ContentResolver.class,
                Uri.class,
                String.class,
                String.class,
                String.class,
                Long.class,
                boolean.class,
                boolean.class,
                long.class,
                int.class
            };
    
    	Object[] params = new Object[] {
                resolver ,
    			uri,
                address,
                body,
                subject,
                date,
                read,
            	deliveryReport,
            	threadId,
                lenovoSimId
    	};

        Object obj = LoadMethod.MethodInvoke(null,"android.provider.Telephony$Sms", "addMessageToUri", types, params);
        Uri retUri = (obj == null) ? null : (Uri)obj;
        if( retUri == null) 
        	retUri = Telephony.Sms.addMessageToUri(resolver, uri, address, body, subject, date, read, deliveryReport, threadId);
        return retUri;
    }
    
    /**
     * Joins the parts into one string, skipping nulls, so ["Hel", null, "lo"] becomes "Hello" and
     * an empty list becomes "". It then calls copySmsToIcc(sc, address, timestamp, text, status,
     * SIM id) on the multi-SIM manager.
     */
    private int copyTextMessageToIccCardForQualcommPlatForm(String scAddress, String address,
                    List<String> text, int status, long timestamp, int lenovoSimId) {
    	String allmessage="";
    	for (String retext:text){
    		if(retext!=null)
    			allmessage+=retext;
    	}

        // result stays null when the multi-SIM manager is unavailable, which yields -1 below.
        String result = null;        
        
            Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,"android.telephony.MSimSmsManager", "getDefault", null,
                            null);
            if (MSimSmsManagerobj != null) {
                Class[] types = new Class[] {
                        String.class,String.class, long.class, String.class, int.class, int.class
                };

                Object[] params = new Object[] { scAddress,address,timestamp,allmessage,status, lenovoSimId };

                result = (String)LoadMethod.MethodInvoke(MSimSmsManagerobj, "android.telephony.MSimSmsManager",
                                "copySmsToIcc",
                                types, params);
           }
           // The string result maps to an int: null gives -1, any string containing "-1" such as
           // "-1" or "12-1" gives -1, and anything else such as "3" gives 0.
           return (result != null) ? ((result.contains("-1")) ? -1 : getConst_SMS_RESULT_ERROR_SUCCESS())
                               : -1;
    }
    
    /**
     * Single-SIM overload: always targets SIM 0.
     */
    public int copyTextMessageToIccCard(String scAddress, String address,
                    List<String> text, int status, long timestamp) {
    	return copyTextMessageToIccCardForQualcommPlatForm(scAddress,address,text,status,timestamp,0);
    }

    /**
     * Passes the SIM id through to the shared helper, so the return value is -1 or 0 as that
     * helper decides.
     */
    public int copyTextMessageToIccCard(String scAddress, String address,
                    List<String> messages, int status, long timeStamp, int lenovoSimId) {
    
    	Integer result = 0;
    
        result = copyTextMessageToIccCardForQualcommPlatForm(scAddress,address,messages,status,timeStamp,lenovoSimId);
        
        return (result == null) ? 1 : result;
    }
    
    public boolean copyMessageToIcc(byte[] smsc, byte[] pdu,
                    int status, int lenovoSimId) {
        
        Boolean result = null;
        
	        // If the manager is absent, or the reflective call yields null, result stays null
	        // and the SmsManager fallback below runs.
	        Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,"android.telephony.MSimSmsManager", "getDefault", null,
	                        null);
	        if (MSimSmsManagerobj != null) {
	            Class[] types = new Class[] {
	                    byte[].class,byte[].class, int.class, int.class
	            };
	            Object[] params = new Object[] { smsc,pdu,status,lenovoSimId };
	            result = (Boolean)LoadMethod.MethodInvoke(MSimSmsManagerobj, "android.telephony.MSimSmsManager",
	                            "copyMessageToIcc",
	                            types, params);
	        }
    	
    	// Fallback for a missing manager or a null result: writes through the default SmsManager,
    	// which has no SIM parameter.
    	if( result == null)
    		result = SmsManager.getDefault().copyMessageToIcc(smsc, pdu, status);
    	return result ;
    }

    /**
     * Splits using the default SmsManager only; encodingType is not used.
     */
    public ArrayList<String> divideMessage(String lastSegmentSmsFormartType,
                    int encodingType) {
        return SmsManager.getDefault().divideMessage(lastSegmentSmsFormartType);
    }

    /**
     * Delegates to SmsMessage.calculateLength with the 7-bit flag; encodingType is not used.
     */
    public int[] calculateLength(CharSequence lastSegmentSmsFormartType,
                    boolean use7bitOnly, int encodingType) {
        return SmsMessage.calculateLength(lastSegmentSmsFormartType,
                        use7bitOnly);
    }

    public void sendMultipartTextMessageWithEncodingType(String destinationAddress,
                    String scAddress,
                    ArrayList<String> parts,
                    int encodingType,
                    ArrayList<PendingIntent> sentIntents,
                    ArrayList<PendingIntent> deliveryIntents) {

        // With more than one sent intent and a non-empty but shorter delivery list, nulls are
        // inserted at the front until the lengths match. The caller's list is modified in place. A
        // null or empty delivery list, or a single part, skips the padding.
        if (sentIntents.size() > 1 && deliveryIntents != null
                        && deliveryIntents.size() > 0
                        && deliveryIntents.size() < sentIntents.size()) {
            int sendsize = sentIntents.size();
            int deliveryIntentsize = deliveryIntents.size();
            // For example, 3 sent intents and 1 delivery intent run the loop twice, giving [null,
            // null, d], so the one delivery report lands on the last part.
            for (int index = 0; index < (sendsize - deliveryIntentsize); index++){
                deliveryIntents.add(index,null);
            }
        }                    

    	// Sent through the default SmsManager, which takes no encoding or SIM argument.
    	SmsManager.getDefault().sendMultipartTextMessage(destinationAddress,scAddress, parts,sentIntents,deliveryIntents);
    }
    
    /**
     * Same padding and send as the overload above; lenovoSimId is accepted but not forwarded.
     */
    public void sendMultipartTextMessageWithEncodingType(String destinationAddress,
                    String scAddress,
                    ArrayList<String> parts,
                    int encodingType,
                    int lenovoSimId,
                    ArrayList<PendingIntent> sentIntents,
                    ArrayList<PendingIntent> deliveryIntents) {
        if (sentIntents.size() > 1 && deliveryIntents != null
                        && deliveryIntents.size() > 0
                        && deliveryIntents.size() < sentIntents.size()) {
            int sendsize = sentIntents.size();
            int deliveryIntentsize = deliveryIntents.size();
            for (int index = 0; index < (sendsize - deliveryIntentsize); index++){
                deliveryIntents.add(index,null);
            }
        }                    

        SmsManager.getDefault().sendMultipartTextMessage(destinationAddress,scAddress,parts, sentIntents, deliveryIntents);
    }
    
    public void sendMultipartTextMessage(String destinationAddress,
                    String scAddress,
                    ArrayList<String> parts,
                    int lenovoSimId,
                    ArrayList<PendingIntent> sentIntents,
                    ArrayList<PendingIntent> deliveryIntents) {
        Class[] argsClass = new Class[] {
                String.class, String.class, ArrayList.class,ArrayList.class,ArrayList.class,int.class
        };
        
        // Chooses the path by whether MSimSmsManager declares sendMultipartTextMessage(String,
        // String, ArrayList, ArrayList, ArrayList, int), the SIM id being last.
        boolean flag = LoadMethod.isMethodExisted(MSIM_SMSMANAGER, "sendMultipartTextMessage", argsClass);
        if (flag){
            // The nested form applies the same condition as the single test in the else branch, so
            // both paths pad the delivery list identically.
            if (sentIntents.size() > 1 && deliveryIntents != null
                    && deliveryIntents.size() > 0) {
                if (deliveryIntents.size() < sentIntents.size()) {
                    int sendsize = sentIntents.size();
                    int deliveryIntentsize = deliveryIntents.size();
                    for (int index = 0; index < (sendsize - deliveryIntentsize); index++){
                        deliveryIntents.add(index,null);
                    }
                }
            }                        
            
            Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null, MSIM_SMSMANAGER,
                    "getDefault", null, null);
            // If the method exists but getDefault yields null, the message is passed to neither
            // manager and no error is reported.
            if (MSimSmsManagerobj != null) {
                Class[] types = new Class[] {
                        String.class,String.class, ArrayList.class,ArrayList.class,ArrayList.class,int.class
                };

                Object[] params = new Object[] {destinationAddress,scAddress, parts,sentIntents,deliveryIntents, lenovoSimId };

                LoadMethod.MethodInvoke(MSimSmsManagerobj, MSIM_SMSMANAGER, "sendMultipartTextMessage",
                        types, params);
            }
            
        }
        else{   
            if (sentIntents.size() > 1 && deliveryIntents != null
                    && deliveryIntents.size() > 0
                    && deliveryIntents.size() < sentIntents.size()) {
                    int sendsize = sentIntents.size();
                    int deliveryIntentsize = deliveryIntents.size();
                    for (int index = 0; index < (sendsize - deliveryIntentsize); index++){
                        deliveryIntents.add(index,null);
                    }
            }            
                
            
            // Fallback through the default SmsManager without the SIM id.
            SmsManager.getDefault().sendMultipartTextMessage(destinationAddress,scAddress,parts, sentIntents, deliveryIntents);
        }
    }
    
    /**
     * Follows the same path as sendMultipartTextMessage; extraParams is not forwarded to either
     * manager, so validity-period or priority extras have no effect here.
     */
    public void sendMultipartTextMessageWithExtraParams(
                    String destinationAddress,
                    String scAddress,
                    ArrayList<String> parts,
                    Bundle extraParams,
                    int lenovoSimId,
                    ArrayList<PendingIntent> sentIntents,
                    ArrayList<PendingIntent> deliveryIntents) {

        Class[] argsClass = new Class[] {
                String.class, String.class, ArrayList.class,ArrayList.class,ArrayList.class,int.class
        };
        
        boolean flag = LoadMethod.isMethodExisted(MSIM_SMSMANAGER, "sendMultipartTextMessage", argsClass);
        if (flag){
            if (sentIntents.size() > 1 && deliveryIntents != null
                    && deliveryIntents.size() > 0) {
                if (deliveryIntents.size() < sentIntents.size()) {
                    int sendsize = sentIntents.size();
                    int deliveryIntentsize = deliveryIntents.size();
                    for (int index = 0; index < (sendsize - deliveryIntentsize); index++){
                        deliveryIntents.add(index,null);
                    }
                }
            }                        
            
            Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null, MSIM_SMSMANAGER,
                    "getDefault", null, null);
            if (MSimSmsManagerobj != null) {
                Object[] params = new Object[] {
                		destinationAddress,scAddress,parts,sentIntents,deliveryIntents, lenovoSimId };
                // argsClass serves both as the existence-check signature and as the call's
                // parameter types, so the two always agree.
                LoadMethod.MethodInvoke(MSimSmsManagerobj, MSIM_SMSMANAGER, "sendMultipartTextMessage",
                        argsClass, params);
            }
            
        }
        else{    
            if (sentIntents.size() > 1 && deliveryIntents != null
                    && deliveryIntents.size() > 0
                    && deliveryIntents.size() < sentIntents.size()) {
                    int sendsize = sentIntents.size();
                    int deliveryIntentsize = deliveryIntents.size();
                    for (int index = 0; index < (sendsize - deliveryIntentsize); index++){
                        deliveryIntents.add(index,null);
                    }
            }                    
            
            SmsManager.getDefault().sendMultipartTextMessage(destinationAddress,scAddress, parts,sentIntents,deliveryIntents);
        }
    }
    /**
    * Uses the multi-SIM manager when it offers sendDataMessage, otherwise the default SmsManager.
    */
    public void sendDataMessage(String destinationAddress, String scAddress,
                    short destinationPort, byte[] data, PendingIntent sentIntent,
                    PendingIntent deliveryIntent, int lenovoSimId) {
        // The same argument-type array is used for the existence check and the reflective call;
        // the port is passed as a boxed short to match short.class.
        Class[] argsClass = new Class[] {
                        String.class,String.class,short.class,byte[].class,
                        PendingIntent.class,PendingIntent.class,int.class };
        boolean flag = LoadMethod.isMethodExisted(MSIM_SMSMANAGER, "sendDataMessage", argsClass);
        if (flag) {    
                    Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,MSIM_SMSMANAGER, "getDefault",null,null);
                    if (MSimSmsManagerobj != null) {
                        Object[] params = new Object[] {
                                	destinationAddress, scAddress, destinationPort, data,
                                    sentIntent, deliveryIntent, lenovoSimId };
                        LoadMethod.MethodInvoke(MSimSmsManagerobj, MSIM_SMSMANAGER, "sendDataMessage",
                                        argsClass, params);
                    }                        
        }else{
                    // The fallback sends through the default SmsManager and drops the SIM id.
                    SmsManager.getDefault().sendDataMessage(destinationAddress, scAddress, destinationPort, data,
                                    sentIntent, deliveryIntent);
        }
    }
    
    /**
     * May return null; callers must check the result.
     */
    public IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus getSmsSimMemoryStatus(int lenovoSimId){
        IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus lenovomemoryStatus = new IdeafriendMsgAdapter.SmsAp.lenovoSmsMemoryStatus();
        try {
            // The starting capacity is 30; the loop below only grows it.
            lenovomemoryStatus.mTotal = 30;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        
        ArrayList<SmsMessage> messages=null;
        // In single-card mode, this reads SmsManager.getAllMessagesFromIcc() with no arguments. In
        // dual-card mode, it calls MSimSmsManager.getAllMessagesFromIcc(int) with the SIM id.
        // Either way, messages stays null if the method or manager is missing.
        if (!IdeafriendAdapter.DUALCARD_SUPPORT){
            if (LoadMethod.isMethodExisted(SMS_MANAGER, "getAllMessagesFromIcc")){
                
                Object SmsManagerobj = LoadMethod.MethodInvoke(null,SMS_MANAGER,
                                "getDefault", null, null);
                if (SmsManagerobj != null) {

                    messages = (ArrayList<SmsMessage>) LoadMethod.MethodInvoke(SmsManagerobj,
                            SMS_MANAGER, "getAllMessagesFromIcc",
                            null,null);
                    }
                }
        }
        else{
          Class[] argsClass = new Class[] {
                  int.class
          };
          if (LoadMethod.isMethodExisted(MSIM_SMSMANAGER, "getAllMessagesFromIcc", argsClass)){
                  
                  Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,MSIM_SMSMANAGER,
                                  "getDefault", null, null);
                  if (MSimSmsManagerobj != null) {
                              Class[] types = new Class[] {
                                      int.class
                    };
      
                    Object[] params = new Object[] { lenovoSimId };
                    messages = (ArrayList<SmsMessage>) LoadMethod.MethodInvoke(MSimSmsManagerobj,
                                    MSIM_SMSMANAGER, "getAllMessagesFromIcc",
                                    types,params);
                    
                 }
                
            }
        }
        
        // A missing or failed read counts as zero stored messages rather than an error.
        if( messages == null)
        	messages = new ArrayList<SmsMessage>();
        
        lenovomemoryStatus.mUsed=messages.size();
        // Grow the assumed capacity in steps of 20 until it holds all stored messages
        while(lenovomemoryStatus.mTotal < lenovomemoryStatus.mUsed)
        {
            lenovomemoryStatus.mTotal += 20;
        }
        if (lenovomemoryStatus.mTotal >= lenovomemoryStatus.mUsed && lenovomemoryStatus.mTotal > 0)
        {
            // Free slots are total minus used, e.g. 50 - 45 = 5, or 30 - 30 = 0.
            lenovomemoryStatus.mUnUsed = lenovomemoryStatus.mTotal - lenovomemoryStatus.mUsed;
        }else {
            lenovomemoryStatus = null;
        }
        return lenovomemoryStatus;

    }

    /**
     * Reads the SMSC through MSimSmsManager.getSmscOnIcc(int). An absent manager returns "", but a
     * null from the reflective call returns null, so callers can receive either.
     */
    public String getScAddress(int lenovoSimId) {
        String result = null;
              Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null,MSIM_SMSMANAGER, "getDefault", null,
                                      null);
            	                
              if (MSimSmsManagerobj != null) {
                  Class[] types = new Class[] {
                          int.class
                    };
      
                  Object[] params = new Object[] { lenovoSimId };
                  
                  result = (String)LoadMethod.MethodInvoke(MSimSmsManagerobj, "android.telephony.MSimSmsManager",
                                   "getSmscOnIcc",types, params);
              } else {
                  result = "";
              }
          
        return result;
    }

    /**
     * Writes the SMSC through MSimSmsManager.updateSmscOnIcc(String, int). An absent manager or a
     * null reflective result both report false.
     */
    public boolean setScAddress(String serviceCenter, int lenovoSimId) {
        
        boolean result = false;
        Object MSimSmsManagerobj = LoadMethod.MethodInvoke(null, "android.telephony.MSimSmsManager",
                    "getDefault", null, null);
        
        if (MSimSmsManagerobj != null) {
            Class[] types = new Class[] {
                    String.class,int.class
            };

            Object[] params = new Object[] { serviceCenter,lenovoSimId };
          
            Boolean Ret = false;
             Ret = (Boolean)LoadMethod.MethodInvoke(MSimSmsManagerobj, "android.telephony.MSimSmsManager",
                "updateSmscOnIcc",types, params);
             result = (Ret == null) ? false : Ret;
        }

        return result ;
    }
    
    /**
     * Calls SmsMessage.getSubId() through reflection; a null result maps to SIM id 0, the first
     * slot.
     */
    @Override
    public int getMessageSimId(SmsMessage sms) {
        Integer ret = 0;

        ret = (Integer) LoadMethod.MethodInvoke(sms, SMS_MESSAGE, "getSubId",
                        null, null);
        return (ret == null) ? 0 : ret;        
    }
    
    /**
     * No-op: the last incoming SIM id is not recorded.
     */
    @Override
    public void setLastIncomingSmsSimId(int lenovoSimId){
    }

    /**
     * No-op: the SMS memory status flag is not stored.
     */
    @Override
       public void setSmsMemoryStatus(boolean status) {
    }
    
}
