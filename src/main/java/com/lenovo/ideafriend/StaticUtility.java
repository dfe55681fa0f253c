/*
 * Static helpers for placing outgoing calls, disabling app components and filling format strings
 * with device or card words. The public dial overloads either call startNewDialIntent directly or
 * go through startNewDialNumberIntentAndNeedShowSelect. That method reads the default voice SIM
 * slot and the inserted SIM count. With several SIMs and no usable slot, it opens
 * LenovoAutoIpDialActivity with the number and call type instead of dialing. newDialNumberIntent
 * builds the ACTION_CALL_PRIVILEGED intent, adding slot extras, a phone account from
 * getDialNumberPhoneAccount, the video state and the last touch point.
 * setActivityIntentInternalComponent pins an intent to this package when several activities could
 * take it.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.speech.RecognizerIntent;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.phone.common.TouchPointManager;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.call.common.CallAdapter;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.List;
import java.util.Locale;

public final class StaticUtility {

    static int[] cmcc_number_pref = { 134, 135, 136, 137, 138, 139, 150, 151,
            152, 157, 158, 159, 182, 183, 184, 187, 188, 147 };
    static int[] cu_number_pref = { 130, 131, 132, 155, 156, 185, 186, 145 };
    static int[] ct_number_pref = { 133, 153, 154, 180, 181, 189 };


    private static boolean CALL_NOTIFICATION = false;
    private static boolean SMS_NOTIFICATION = false;
    /**
     * Name of the private SharedPreferences file that getIpDialUseSettings reads and writes; the
     * key strings below are looked up in it.
     */
    private static String SHARD_PREF = "ip_dial_settings";
    private static String IP_SETTING_ON = "ip_setting_on";
    private static String IP_SETTING_NUM_CM = "ip_setting_num_cm";
    private static String IP_SETTING_NUM_CU = "ip_setting_num_cu";
    private static String IP_SETTING_NUM_CT = "ip_setting_num_ct";
    /**
     * Per-slot keys pair a stored local number with the ICCID of the card it was saved for, so the
     * number can be cleared when a different card shows up in that slot.
     */
    private static String IP_SETTING_NUM_SIM1 = "ip_setting_num_sim1";
    private static String IP_SETTING_NUM_SIM2 = "ip_setting_num_sim2";
    private static String IP_SETTING_ICCID_SIM1 = "ip_setting_num_iccid_sim1";
    private static String IP_SETTING_ICCID_SIM2 = "ip_setting_num_iccid_sim2";

    /**
     * Leading prefixes that getIpDialUseSettings removes before measuring a number; only the first
     * one that matches, in the order the if-chain tests them, is stripped.
     */
    private static String CN_PREFIX = "+86";
    private static String CN_PREFIX_1 = "0086";
    private static String CN_PREFIX_2 = "86";
    private static String IP_PREFIX_CM = "12593";
    private static String IP_PREFIX_CU = "17909";
    private static String IP_PREFIX_CT = "17901";
    static int OPERATOR_CMCC = 1;
    static int OPERATOR_CU = 2;
    static int OPERATOR_CT = 3;

    /**
     * Result holder for getIpDialUseSettings: when bUse is true, ipDialNumber replaces the number
     * being dialed; otherwise ipDialNumber is not read.
     */
    static class IpDialSettings{
        boolean bUse;
        String ipDialNumber;
    }

    /**
     * Only acts when the resolver returns more than one candidate: the first entry from this
     * package is set as the explicit class, so the chooser is skipped. With zero or one match, or
     * no match from this package, the intent is left as it was.
     */
    public static void setActivityIntentInternalComponent(Context context, Intent intent) {
        List<ResolveInfo> list_ri = context.getPackageManager().queryIntentActivities(intent, 0);
        if(list_ri.size() > 1){
            for(ResolveInfo ri : list_ri){
                ActivityInfo ai = ri.activityInfo;//容纳于Resolver的component信息
                if(ai.applicationInfo.packageName.equals("com.lenovo.ideafriend")){
                    intent.setClassName(ai.applicationInfo.packageName, ai.name);
                    return;
                }
            }
        }
    }

    /**
     * Delegates using the fragment's host activity as the context.
     */
    public static void setActivityIntentInternalComponent(Fragment fragment,Intent intent) {
        setActivityIntentInternalComponent(fragment.getActivity(),intent);
    }

    /**
     * Prefers the icon of this package's own ACTION_VIEW handler for the URL. Otherwise it asks
     * the package manager for the icon of whatever the intent resolves to, returning null if that
     * lookup throws NameNotFoundException.
     */
    public static Drawable getActivityUriInternalIcon(Context context,String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list_ri = pm.queryIntentActivities(intent, 0);
        for(ResolveInfo ri : list_ri){
            ActivityInfo ai = ri.activityInfo;//容纳于Resolver的component信息
            if(ai.applicationInfo.packageName.equals("com.lenovo.ideafriend")){
                return ri.activityInfo.loadIcon(pm);
            }
        }

        Drawable icon = null;
        try {
            icon = pm.getActivityIcon(intent);
        } catch (PackageManager.NameNotFoundException ex) {
            //do nothing
        }
        return icon;
    }

    /**
     * A null or empty name returns false without a lookup; otherwise the result is true only if
     * getPackageInfo succeeds.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                packageInfo = context.getPackageManager()
                        .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
        }
        return packageInfo == null ? false : true;
    }

    /**
     * No suggested slot and voice type 0, so the slot comes from the default voice SIM setting.
     */
    public static void startNewDialNumberIntent(Context context, String strNum) {
        startNewDialNumberIntentAndNeedShowSelect(context, strNum,
                0,false,
                0);
    }

    /**
     * Slot ids 0 and 1 are dialed directly; any other value, for example -1 or 2, falls back to
     * the default-setting path with no suggestion.
     */
    public static void startNewDialNumberIntent(Context context, String strNum,
                                                int subscriptionId) {
        if ((subscriptionId > 1) || (subscriptionId < 0)) {
            startNewDialNumberIntentAndNeedShowSelect(context, strNum,
                    0,false,
                    0);
        } else {
            startNewDialIntent(context, strNum, subscriptionId,
                    0);
        }
    }

    public static void startNewDialNumberIntentForCallType(Context context,
                                                           String strNum, int callType) {
        startNewDialNumberIntentAndNeedShowSelect(context, strNum,
                0,false, callType);
    }

    /**
     * Only a voice call (type 0) with an out-of-range slot takes the selection path. For other
     * call types, any id, even 5, passes straight to startNewDialIntent.
     */
    public static void startNewDialNumberIntentForCallType(Context context,
                                                           String strNum, int subscriptionId, int callType) {
        if ((subscriptionId > 1 || subscriptionId < 0) &&
                callType == 0) {
            startNewDialNumberIntentAndNeedShowSelect(context, strNum,
                    0,false, callType);
        } else {
            startNewDialIntent(context, strNum, subscriptionId, callType);
        }
    }

    /**
     * Builds the intent, pins it to this package if ambiguous, then starts it. The intent carries
     * FLAG_ACTIVITY_NEW_TASK, so a non-activity context can start it.
     */
    public static void startNewDialIntent(Context context,
                                          String strNum,
                                          int subscriptionId,
                                          int callType) {

        Intent intent = newDialNumberIntent(context,strNum,subscriptionId,callType);

        Log.w("LOG_CLASS_NAME","Lenovo AutoIpDial newDialNumberIntent," +
                "intent = " + intent + ";Extras = " + intent.getExtras());
        StaticUtility.setActivityIntentInternalComponent(context, intent);
        context.startActivity(intent);
    }

    /**
     * Chooses between dialing now and showing the picker. When dialing, it always uses the slot
     * from the default voice setting, not suggestSlotId.
     */
    private static void startNewDialNumberIntentAndNeedShowSelect(
            Context context, String strNum, int suggestSlotId,
            boolean bSuggest, int callType) {

        final int slot_id = getVoiceCallSimSetting(context);

        Log.w("LOG_CLASS_NAME", "startNewDialNumberIntentAndNeedShowSelect,"
                + "number = " + strNum + ",suggestSlotId = "
                + suggestSlotId+",bSuggest=" + bSuggest
                + ",type=" + callType+",getVoiceCallSimSetting2 slotId="
                + slot_id);

        // With one or no inserted SIM there is nothing to choose, so it dials with the default
        // slot even when that slot is outside 0..1.
        final int inserteSimCount = SIMInfoWrapper.getDefault(context)
                .getInsertedSimCount();
        if (inserteSimCount > 1) {
            if(bSuggest){
                // && binds tighter than ||, so this reads: callType != 0, or (slot in 0..1 and
                // equal to the suggestion). Example: voice call, default slot 1, suggestion 0
                // opens the picker with suggestion 0.
                if((callType != 0)
                        || ((slot_id<=1)&&(slot_id>=0))&& (suggestSlotId == slot_id)){
                    startNewDialIntent(context,strNum,slot_id,callType);
                }else{
                    try {
                        // The picker receives the number, type and suggestion. Any exception while
                        // starting it is logged and swallowed, so no call is placed in that case.
                        Intent intent = new Intent(context, LenovoAutoIpDialActivity.class);
                        intent.putExtra("tel", strNum);
                        intent.putExtra("type", callType);
                        intent.putExtra("bSuggest", true);
                        intent.putExtra("suggestSlotId", suggestSlotId);
                        StaticUtility.setActivityIntentInternalComponent(context, intent);
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        Log.e("AutoIp", ex.toString());
                    }
                }
            }else{
                // Without a suggestion, a non-voice type or a valid default slot dials directly.
                // For example, a voice call with default slot -1 opens the picker.
                if ((callType != 0)
                        || ((slot_id <= 1) && (slot_id >= 0))) {
                    startNewDialIntent(context, strNum, slot_id, callType);
                } else {

                    try {
                        Intent intent = new Intent(context, LenovoAutoIpDialActivity.class);
                        intent.putExtra("tel", strNum);
                        intent.putExtra("type", callType);
                        StaticUtility.setActivityIntentInternalComponent(context, intent);
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        Log.e("AutoIp", ex.toString());
                    }
                }
            }
        } else {
            startNewDialIntent(context, strNum,slot_id, callType);
        }
    }


    /**
     * Maps a SIM slot index to a Telecom phone account. With several accounts, each handle id is
     * looked up as an ICCID among the active subscriptions, and the first whose slot index equals
     * dialSlotId is returned. A single account is returned whatever the slot. A null list, an
     * empty list or no match gives null.
     */
    private static PhoneAccountHandle getDialNumberPhoneAccount(Context context, int dialSlotId) {

            TelecomManager mTelecomManager = (TelecomManager) context
                    .getSystemService(Context.TELECOM_SERVICE);
            List<PhoneAccountHandle> mPhoneAccountHandle = mTelecomManager
                    .getAllPhoneAccountHandles();
            if ((mPhoneAccountHandle != null)) {
                if(mPhoneAccountHandle.size() > 1){

                    // These logs read handles 0 and 1, which exist because this branch needs size
                    // > 1.
                    Log.d("StaticUtility1","devuser slot id : "+ String.valueOf( SubscriptionManager.from(context)
                            .getActiveSubscriptionInfoForIcc(mPhoneAccountHandle.get(0).getId())));
                    Log.d("StaticUtility1","devuser slot id : "+  String.valueOf(SubscriptionManager.from(context)
                            .getActiveSubscriptionInfoForIcc(mPhoneAccountHandle.get(1).getId())));

                    for (int i = 0; i < mPhoneAccountHandle.size(); i++) {
                        String iccId = mPhoneAccountHandle.get(i).getId();

                        // Handles whose id is null or the literal text "null" are skipped before
                        // the subscription lookup.
                        if(iccId == null || iccId.equals("null")){
                            continue;
                        }
                        SubscriptionInfo si = SubscriptionManager
                                .from(context)
                                .getActiveSubscriptionInfoForIcc(iccId);
                        if (si != null) {
                            int mId = si.getSimSlotIndex();
                            if (mId == dialSlotId) {
                                return mPhoneAccountHandle.get(i);
                            }
                        }
                    }
                }else if(mPhoneAccountHandle.size() == 1){
                    return mPhoneAccountHandle.get(0);
                }

            }
        return null;
    }

    /**
     * For voice calls (type 0), getIpDialUseSettings may first replace the number; an exception
     * there is printed and the original number kept.
     */
    public static Intent newDialNumberIntent(Context context, String strNum, int subscriptionId,
                                             int callType){
        if(callType == 0){
            try{
                IpDialSettings ips = getIpDialUseSettings(context,strNum,subscriptionId);
                if(ips.bUse){
                    strNum = ips.ipDialNumber;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        // fromParts builds the tel: URI from the raw number as the scheme-specific part.
        Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri
                .fromParts(PhoneAccount.SCHEME_TEL, strNum, null));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int inserteSimCount = SIMInfoWrapper.getDefault(context)
                .getInsertedSimCount();
        // Slot extras are forced only for voice calls on multi-SIM devices with slot 0 or 1; the
        // extra key names come from the call adapter.
        if (inserteSimCount > 1
                && callType == 0
                && (subscriptionId == 1 || subscriptionId == 0)) {

                intent.putExtra(IdeafriendAdapterManager.getCallAdapter().get_Intents_EXTRA_CALL_SLOT_ID(),
                        subscriptionId);
                intent.putExtra(
                        IdeafriendAdapterManager.getCallAdapter().get_Intents_EXTRA_CALL_FORCE_SLOT(), true);

        }

        Log.d("StaticUtility1","devuser slotId: "+subscriptionId);
        // The account lookup runs for every call type; when it returns null, no account extra is
        // added.
        PhoneAccountHandle phoneAccount = getDialNumberPhoneAccount(context,subscriptionId);
        if(phoneAccount!= null) {
            Log.d("StaticUtility1","devuser phoneAccount getId(): "+ phoneAccount.getId());
            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccount);
        }

        // Type 1 adds the adapter's IP-call extra, type 2 requests bidirectional video, and every
        // other type is audio-only with add_participant false.
        if(callType == 1){
            intent.putExtra(IdeafriendAdapterManager.getCallAdapter().get_Intents_EXTRA_CALL_IS_IP_CALL(), true);
        }
        if(callType == 2) {
            intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE, VideoProfile.STATE_BIDIRECTIONAL);
            intent.putExtra("com.android.phone.CALL_ORIGIN", "com.lenovo.ideafriend.alias.DialtactsActivity");
        } else {
            intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE,
                    VideoProfile.STATE_AUDIO_ONLY);
            intent.putExtra("add_participant", false);
            intent.putExtra("com.android.phone.CALL_ORIGIN", "com.lenovo.ideafriend.alias.DialtactsActivity");
        }

        // A point of (0,0) is treated as unset, so the touch point bundle is attached only when
        // either coordinate is nonzero.
        Point p = TouchPointManager.getInstance().getPoint();

        if(p.x!=0 || p.y!=0){
            Bundle extras = new Bundle();
            extras.putParcelable("touchPoint", p);
            intent.putExtra(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, extras);
        }


        return intent;
    }

    /**
     * Callers here treat the result as a slot id and test it against the range 0..1.
     */
    public static int getVoiceCallSimSetting(Context context){
        return CallAdapter.getVoiceCallSimSetting(context);
    }


    /**
     * Normalizes the number: strips one prefix, removes dashes and spaces, then trims. Example:
     * "+86 123-4567-8901" becomes "12345678901". If the result is shorter than the platform
     * min-match length, the default settings with bUse false are returned.
     */
    private static IpDialSettings getIpDialUseSettings(Context context,String telNum,int slot_id){
        IpDialSettings settings = new IpDialSettings();
        settings.bUse = false;
        // Keeps the number as originally passed, before any stripping, for composing the
        // replacement number.
        String ipNumber = telNum;
        if (telNum != null) {
            try {
                // Strip country code and IP dial prefixes
                if (telNum.startsWith(CN_PREFIX)) {
                    telNum = telNum.substring(CN_PREFIX.length());
                } else if (telNum.startsWith(CN_PREFIX_1)) {
                    telNum = telNum.substring(CN_PREFIX_1.length());
                } else if (telNum.startsWith(CN_PREFIX_2)) {
                    telNum = telNum.substring(CN_PREFIX_2.length());
                } else if (telNum.startsWith(IP_PREFIX_CM)) {
                    telNum = telNum.substring(IP_PREFIX_CM.length());
                } else if (telNum.startsWith(IP_PREFIX_CU)) {
                    telNum = telNum.substring(IP_PREFIX_CM.length());
                } else if (telNum.startsWith(IP_PREFIX_CT)) {
                    telNum = telNum.substring(IP_PREFIX_CM.length());
                }

                if (telNum.contains("-")) {
                    telNum = telNum.replace("-", "");
                }
                if(telNum.contains(" ")){
                    telNum = telNum.replace(" ", "");
                }

                telNum = telNum.trim();
                if (telNum.length() < IdeafriendAdapterManager.getPlatformAdapter().getMinMatch()) {
                    return settings;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return settings;
            }

            // Everything below runs only when the stored on/off switch is true; a missing key
            // counts as off.
            SharedPreferences pref = context.getSharedPreferences(SHARD_PREF, Context.MODE_PRIVATE);
            // Is Ip setting on ?
            boolean isIpSettingOn = pref.getBoolean(IP_SETTING_ON, false);
            if (isIpSettingOn) {
                // With exactly one inserted SIM, that card's slot replaces the caller's slot id.
                if (SIMInfoWrapper.getDefault(context).getInsertedSimCount() == 1) {
                    List<SIMInfo> list = SIMInfo.getInsertedSIMList(context);
                    if (list != null && list.size() > 0) {
                        slot_id = list.get(0).mSlot;
                    }
                }

                // No SIM info for the slot leaves the default settings.
                SIMInfo simInfo = SIMInfo.getSIMInfoBySlot(context, slot_id);
                if (simInfo != null) {
                    String iccid = simInfo.mICCId;
                    // Get local sim number
                    String localSimNumber;
                    // For slot 0 or 1, the stored number is read first. If the stored ICCID is
                    // missing or differs, ignoring case, from the current card, the new ICCID is
                    // saved, the number is cleared and the change is committed; localSimNumber
                    // still holds the value read before that reset. Any other slot returns the
                    // default settings.
                    if (slot_id == 0) {
                        localSimNumber = pref
                                .getString(IP_SETTING_NUM_SIM1, null);
                        String iccid_sim1 = pref
                                .getString(IP_SETTING_ICCID_SIM1, null);
                        if (iccid_sim1 == null
                                || !iccid_sim1.equalsIgnoreCase(iccid)) {
                            pref.edit().putString(IP_SETTING_ICCID_SIM1, iccid)
                                    .putString(IP_SETTING_NUM_SIM1, null)
                                    .commit();
                        }
                    } else if (slot_id == 1) {
                        localSimNumber = pref
                                .getString(IP_SETTING_NUM_SIM2, null);
                        String iccid_sim2 = pref
                                .getString(IP_SETTING_ICCID_SIM2, null);
                        if (iccid_sim2 == null
                                || !iccid_sim2.equalsIgnoreCase(iccid)) {
                            pref.edit().putString(IP_SETTING_ICCID_SIM2, iccid)
                                    .putString(IP_SETTING_NUM_SIM2, null)
                                    .commit();
                        }
                    } else {
                        return settings;
                    }

                    // A stored local number is used only when its length equals the platform
                    // min-match length.
                    if (localSimNumber != null
                            && localSimNumber.length() == IdeafriendAdapterManager.getPlatformAdapter().getMinMatch()) {
                        String prefixStr = "";

                        Log.w("LOG_CLASS_NAME","iccid = " + iccid + ";slot_id = "
                                +slot_id + ";localSimNumber = " +localSimNumber);
                        if (settings.bUse) {
                            settings.ipDialNumber = prefixStr + ipNumber;
                        }

                    }
                }
            }
        }

        return settings;
    }

    /**
     * Starts speech recognition for a result with request code 255. The context must be an
     * Activity; a failed cast or a missing recognizer is caught and logged.
     */
    public static void startGoogleVoice(Context context) {
		try{
			Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			Activity ac = (Activity)context;
		    ac.startActivityForResult(voiceIntent,255);
		}catch(Exception ex){
			Log.e("StaticUtility1","not install GoogleVoice apk");
		}
		
	}
    
    /**
     * The two checks are independent. Without voice capability the call-log, dialer and shortcut
     * components are disabled; without SMS capability the messaging activities, widget, shortcut
     * and receiver are disabled. A device lacking both loses both groups.
     */
    public static void disableCompontNameForPad(Context conntext) {
    	if(!IdeafriendAdapterManager.getFeatureAdapter().isVoiceCapable()) {
    		disableCompontName(conntext,new ComponentName(conntext,"com.lenovo.ideafriend.alias.callLogsActivity"));
    		disableCompontName(conntext,new ComponentName(conntext,"com.lenovo.ideafriend.alias.callLogsActivityNew"));
    		disableCompontName(conntext,new ComponentName(conntext,"com.lenovo.ideafriend.alias.DialtactsActivity"));
    		disableCompontName(conntext,new ComponentName(conntext,"com.lenovo.ideafriend.contacts.alias.DialShortcut"));//shortcut
    		disableCompontName(conntext,new ComponentName(conntext,"com.lenovo.ideafriend.call.activities.CallLogSearchResultActivity"));
    	}
    	if(!IdeafriendAdapterManager.getFeatureAdapter().isSmsCapable()) {
				disableCompontName(conntext, new ComponentName(conntext, "com.lenovo.ideafriend.alias.MmsActivity"));
				disableCompontName(conntext, new ComponentName(conntext, "com.lenovo.ideafriend.mms.android.ui.ComposeMessageActivity"));
				disableCompontName(conntext, new ComponentName(conntext, "com.lenovo.ideafriend.mms.android.ui.SearchActivity"));
				disableCompontName(conntext, new ComponentName(conntext, "com.lenovo.ideafriend.mms.android.ui.ShareVCardViaMMSActivity"));
				disableCompontName(conntext, new ComponentName(conntext, "com.lenovo.ideafriend.contacts.ShareContactViaSMS"));
                //widget;
				disableCompontName(conntext, new ComponentName(conntext, "com.lenovo.ideafriend.mms.appwidgets.MmsWidgetProvider"));
				disableCompontName(conntext, new ComponentName(conntext, "com.lenovo.ideafriend.contacts.alias.MessageShortcut"));
				disableCompontName(conntext, new ComponentName(conntext, "com.lenovo.ideafriend.mms.android.transaction.MmsSystemEventReceiver"));
        }

	}
    
    /**
     * Reads a system property. Unless it equals "ru", ignoring case, the call-logs alias is
     * disabled; this method never enables a component.
     */
    public static void enableCompontNameForRussion(Context conntext) {
        String easyImageCode = SystemProperties.get("ro.lenovo.easyimage.code");
		Log.d("StaticUtility1","easyImageCode: "+easyImageCode);
		boolean isRu = "ru".equalsIgnoreCase(easyImageCode);
		if(!isRu) {
			disableCompontName(conntext,new ComponentName(conntext,"com.lenovo.ideafriend.alias.callLogsActivity"));
		}
	}
    
    /**
     * Uses DONT_KILL_APP. Errors are swallowed, so one failing component does not stop the
     * disables that follow it.
     */
    public static void disableCompontName(Context conntext,ComponentName componentName) {
    	try{
    		conntext.getPackageManager().setComponentEnabledSetting(
    				componentName,
    				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
    		}
    	catch (Exception e){
    	}
    }
    
    /**
     * Passes the tablet or mobile word as the single format argument; a null context or id 0
     * yields "".
     */
    public static String getDeviceRelatedStr(Context context ,int StrId) {
    	String Result = "";
    	if(context != null && StrId != 0) {
    		if(IdeafriendAdapterManager.getPlatformAdapter().isTablet()){
				String deviceName = context.getString(R.string.string_tablet);
				Result = context.getString(StrId, deviceName);
    		}else {
				String deviceName = context.getString(R.string.string_mobile);
				Result = context.getString(StrId, deviceName);
    		}
		}
    	return Result;
	}

	/**
	 * Same as getDeviceRelatedStr, but the word is passed twice for resources with two
	 * placeholders.
	 */
	public static String getTwoDeviceRelatedStr(Context context ,int StrId) {
		String Result = "";
		if(context != null && StrId != 0) {
			if(IdeafriendAdapterManager.getPlatformAdapter().isTablet()){
				String deviceName = context.getString(R.string.string_tablet);
				Result = context.getString(StrId, deviceName, deviceName);
			}else {
				String deviceName = context.getString(R.string.string_mobile);
				Result = context.getString(StrId, deviceName, deviceName);
			}
		}
		return Result;
	}

	/**
	 * Selects the card word substituted into format strings; SIMAndUSIM renders as "SIM/USIM".
	 */
	public static enum StringTpye{
		SIM,
		UIM,
		USIM,
		SIMAndUSIM,
	}

	/**
	 * Fills one format argument with the card word; the final else covers a null type and uses
	 * "SIM".
	 */
	public static String getCardRelatedStrReturnString(Context context ,int StrId,StringTpye type){
		String result = "";
		if(context != null && StrId != 0){
			if(type == StringTpye.SIM){
				result = context.getString(StrId,"SIM");
			}else if(type == StringTpye.UIM){
				result = context.getString(StrId,"UIM");
			}else if(type == StringTpye.USIM){
				result = context.getString(StrId,"USIM");
			}else if(type == StringTpye.SIMAndUSIM){
				result = context.getString(StrId,"SIM/USIM");
			}else {
				result = context.getString(StrId,"SIM");
			}
		}
		return result;
	}

	/**
	 * On dual-card builds, appends slot + 1, so slot 0 gives "SIM1". If the default language is
	 * "ru", the result is recomputed with plain "SIM" plus the number, whatever the type.
	 * Single-card builds ignore the slot and delegate to the three-argument overload.
	 */
	public static String getCardRelatedStrReturnString(Context context ,int StrId,StringTpye type,int slot){
		String result = "";
		if(context != null && StrId != 0){
				if(CallAdapter.DUALCARD_SUPPORT){
					if(type == StringTpye.SIM){
						result = context.getString(StrId,"SIM"+(slot + 1));
					}else if(type == StringTpye.UIM){
						result = context.getString(StrId,"UIM"+(slot + 1));
					}else if(type == StringTpye.USIM){
						result = context.getString(StrId,"USIM"+(slot + 1));
					}else if(type == StringTpye.SIMAndUSIM){
						result = context.getString(StrId,"SIM/USIM"+(slot + 1));
					}else {
						result = context.getString(StrId,"SIM"+(slot + 1));
					}
					if(TextUtils.equals(Locale.getDefault().getLanguage(), "ru")){
						result = context.getString(StrId,"SIM"+(slot + 1));
					}
				}else{
					result = getCardRelatedStrReturnString(context,StrId,type);
				}
		}
		return result;
	}

	/**
	 * Same mapping as the single-argument version, with the word passed for both placeholders.
	 */
	public static String getTwoCardRelatedStrReturnString(Context context ,int StrId,StringTpye type){
		String result = "";
		if(context != null && StrId != 0){
			if(type == StringTpye.SIM){
				result = context.getString(StrId,"SIM","SIM");
			}else if(type == StringTpye.UIM){
				result = context.getString(StrId,"UIM","UIM");
			}else if(type == StringTpye.USIM){
				result = context.getString(StrId,"USIM","USIM");
			}else if(type == StringTpye.SIMAndUSIM){
				result = context.getString(StrId,"SIM/USIM","SIM/USIM");
			}else {
				result = context.getString(StrId,"SIM","SIM");
			}
		}
		return result;
	}

	/**
	 * The card word is the middle of three arguments, between str1 and str2.
	 */
	public static String getMidCardRelatedStrReturnString(Context context ,int StrId,StringTpye type,String str1,String str2){
		String result = "";
		if(context != null && StrId != 0){
			if(type == StringTpye.SIM){
				result = context.getString(StrId,str1,"SIM",str2);
			}else if(type == StringTpye.UIM){
				result = context.getString(StrId,str1,"UIM",str2);
			}else if(type == StringTpye.USIM){
				result = context.getString(StrId,str1,"USIM",str2);
			}else if(type == StringTpye.SIMAndUSIM){
				result = context.getString(StrId,str1,"SIM/USIM",str2);
			}else {
				result = context.getString(StrId,str1,"SIM",str2);
			}
		}
		return result;
	}

	/**
	 * The card word comes first, then the two integers, so the resource must expect a string
	 * followed by two numbers.
	 */
	public static String getFristCardRelatedStrReturnString(Context context ,int StrId,StringTpye type,int num1,int num2){
		String result = "";
		if(context != null && StrId != 0){
			if(type == StringTpye.SIM){
				result = context.getString(StrId,"SIM",num1,num2);
			}else if(type == StringTpye.UIM){
				result = context.getString(StrId,"UIM",num1,num2);
			}else if(type == StringTpye.USIM){
				result = context.getString(StrId,"USIM",num1,num2);
			}else if(type == StringTpye.SIMAndUSIM){
				result = context.getString(StrId,"SIM/USIM",num1,num2);
			}else {
				result = context.getString(StrId,"SIM",num1,num2);
			}
		}
		return result;
	}

	/**
	 * Returns true only for RTL layout direction; LTR and any other value give false.
	 */
	public static final boolean isRtl() {
		Locale locale = Locale.getDefault();
		switch (TextUtils.getLayoutDirectionFromLocale(locale)) {
			case View.LAYOUT_DIRECTION_LTR:
				return false;
			case View.LAYOUT_DIRECTION_RTL:
				return true;
			default:
				return false;
		}
	}
}
