/*
 * Static helpers shared across the app: steering an implicit activity intent to this app's own
 * handler, turning a phone number into location text, checking for installed packages and
 * activities, opening email account setup, escaping LIKE-pattern keys, and posting or cancelling
 * one status-bar notification that names the default SIM for calls or messages. The notification
 * code keeps its state in the static slot and flag fields, so the ticker is raised only on the
 * first post after the chosen slot changes for that kind. Call and message posts share one
 * notification id, so each post replaces the other.
 */
package com.lenovo.ideafriend;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.lenovo.ideafriend.call.common.CallAdapter;
import com.lenovo.ideafriend.contacts.ContactsApplication;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.phonecity.NumLocationManager;

import java.util.List;

public final class StaticUtility1 {
    private static final String LOG_CLASS_NAME = "StaticUtility1";
    /**
     * Shared by call posts, message posts and cancelMainCardNotification, so at most one main-card
     * notification is shown at a time.
     */
    private static final int NOTIFICATION_ID = 88;
    /**
     * Becomes true once the call ticker has been shown for CALL_SLOT and turns false again when
     * the voice-call slot changes.
     */
    private static boolean CALL_NOTIFICATION = false;
    private static boolean SMS_NOTIFICATION = false;
    /**
     * Last default slots seen. Both start at 0, so a first lookup of 0 is not a change, but the
     * matching flag is still false then and the ticker still shows.
     */
    private static int CALL_SLOT;
    private static int SMS_SLOT;

    public static void setActivityIntentInternalComponent(Context context,
            Intent intent) {
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // With zero or one match the intent is left untouched, and it also stays untouched if no
        // match belongs to com.lenovo.ideafriend.
        if (resolveInfos.size() > 1) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo.applicationInfo.packageName
                        .equals("com.lenovo.ideafriend")) {
                    // Naming the class makes the intent explicit, so the system chooser is
                    // skipped.
                    intent.setClassName(activityInfo.applicationInfo.packageName,
                            activityInfo.name);
                    return;
                }
            }
        }
    }

    public static void setActivityIntentInternalComponent(Fragment fragment,
            Intent intent) {
        setActivityIntentInternalComponent(fragment.getActivity(), intent);
    }

    public static String queryCitybyNum(Context context, String number) {
        String city = null;
        NumLocationManager instance = NumLocationManager.getInstance();
        city = instance.query(context, number);

        // The lookup above runs even for the oversea operator, but its result is then replaced by
        // a single space. Otherwise a null or empty result falls back to the unknowncity string.
        if (LenovoAdapter.Operaters.OVERSEA == LenovoAdapter.getOperator()) {
            city = " ";
        } else {
            if (city == null || city.length() == 0) {
                city = ContactsApplication.getInstance().getString(
                        R.string.unknowncity);
            }
        }
        return city;
    }

    public static boolean installCallFirewall(Context context) {
        boolean isInstall = false;

        try {
            final List<PackageInfo> packages = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

            for (PackageInfo packageInfo : packages) {
                if ("com.lenovo.safecenter".equals(packageInfo.packageName)) {
                    isInstall = true;
                    break;
                }
            }
        } catch (Exception e) {
            isInstall = false;
        }

        return isInstall;
    }
    
    
    /**
     * Only slots 0 and 1 that have SIM info get a numbered label. For example, slot 1 with display
     * name "Work" becomes "2(Work)", and slot 0 with no name becomes "1". The label is then
     * formatted into the message or call tick string. Every other case, such as slot -1 or a slot
     * with no SIM info, uses the always-ask string.
     */
    private static String getTickerText (Context context, int slotid, boolean bSms) {
        String ticker = "";
        if (slotid == 0 || slotid == 1) {
            SIMInfo SimInfo = SIMInfo.getSIMInfoBySlot(context, slotid);
            if (SimInfo != null) {
                String imsi = SimInfo.getDisplayName(context);
                if (imsi != null && !imsi.isEmpty()) {
                    ticker += slotid == 0 ? "1(" : "2(";
                    ticker += imsi;
                    ticker += ")";
                } else {
                    ticker += slotid == 0 ? "1" : "2";
                }
                if (bSms) {
                    ticker = context.getResources().getString(
                                    R.string.main_message_notification_tick,
                                    ticker);
                } else {
                    ticker = context.getResources().getString(
                                    R.string.main_call_notification_tick,
                                    ticker);
                }
            } else {
                if (bSms) {
                    ticker = context
                            .getResources()
                            .getString(
                                    R.string.main_message_alway_ask);
                } else {
                    ticker = context.getResources().getString(
                                    R.string.main_call_alway_ask);
                }
            }
        } else {
            if (bSms) {
                ticker = context.getResources().getString(
                                R.string.main_message_alway_ask);
            } else {
                ticker = context.getResources().getString(
                                R.string.main_call_alway_ask);
            }
        }
        return ticker;
    }
    
    public static void showMainCardNotification(Context context, boolean bSms) {
    	// Order of exits: no post unless bGVCSSExisted holds. Message mode off the MTK platform
    	// clears any shown notification. Anything but exactly two inserted SIMs returns without
    	// change.
    	if (!CallAdapter.bGVCSSExisted) return;
    	
    	if (bSms && (CallAdapter.getPlatform() != CallAdapter.MTK)) {
            cancelMainCardNotification(context);
            return;
        }
    	
        if (SIMInfo.getInsertedSIMCount(context) != 2) return;
        
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm == null) return;
        
        int slotid = -1;
        
        int newSmsSlot = CallAdapter.getSmsSimSetting(context);
        // Only the kind being shown updates its tracked slot and flag. The other kind is updated
        // on its own call.
        if (bSms && (newSmsSlot != SMS_SLOT)) {
            SMS_SLOT = newSmsSlot;
            SMS_NOTIFICATION = false;
        }
        
        int newCallSlot = CallAdapter.getVoiceCallSimSetting(context);
        if (!bSms && (newCallSlot != CALL_SLOT)) {
            CALL_SLOT = newCallSlot;
            CALL_NOTIFICATION = false;
        }
        
        slotid = bSms ? newSmsSlot : newCallSlot;
        CharSequence ticker = getTickerText (context,slotid, bSms);
        CharSequence contentText = ticker;        
        CharSequence contentTitle = context.getResources().getString(
                R.string.main_card_notification_content);
        Intent notificationIntent = CallAdapter
                .getMainCallSettingsIntent();
        // Request code 0 and flags 0 let the system hand back an existing matching PendingIntent
        // rather than create a distinct one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        Notification notification = new Notification();
        notification.icon = R.drawable.ideafriend_sb_main;
        // show the ticker only once per slot change
        if ((!bSms && !CALL_NOTIFICATION)
                || (bSms && !SMS_NOTIFICATION)) {
            // When tickerText is left null, notify only refreshes the entry without scrolling text
            // in the status bar.
            notification.tickerText = ticker;
            if (bSms) {
                SMS_NOTIFICATION = true;
            } else {
                CALL_NOTIFICATION = true;
            }
        }

        notification.setLatestEventInfo(context,
                contentTitle, contentText, contentIntent);
        nm.notify(NOTIFICATION_ID, notification);
    }

    public static void cancelMainCardNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageInfo info = null;

        // A null or empty name returns false without asking the package manager.
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                info = context.getPackageManager().getPackageInfo(pkgName,
                        PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
        }
        return (info == null ? false : true);
    }

    public static boolean isActivityExist(Context context, String pkgName,
            String activityName) {
        ActivityInfo info = null;

        // Both names must be non-empty. Otherwise the result is false without a lookup.
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(activityName)) {
            try {
                info = context.getPackageManager().getActivityInfo(
                        new ComponentName(pkgName, activityName), 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
        }
        return (info != null);
    }

    public static void startEmailAccountSetup(Context context) {
        Intent intent = new Intent();
        // The setup activity class is the same in both packages, and com.lenovo.email is preferred
        // when present.
        if (isPackageInstalled(context, "com.lenovo.email")) {
            intent.setClassName("com.lenovo.email",
                    "com.android.email.activity.setup.AccountSetupBasics");
        } else {
            intent.setClassName("com.android.email",
                    "com.android.email.activity.setup.AccountSetupBasics");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.v(LOG_CLASS_NAME, "startEmailAccountSetup ActivityNotFoundException " + intent);
            // do nothing
        }
    }

    public static String getFormatSqlEscape(){
        return "/";
    }
    /**
     * Null or empty keys come back unchanged. For example, "a_b%" becomes "a/_b/%" and "it's"
     * becomes "it''s". The slash escapes only take effect in a LIKE pattern that declares '/' as
     * its escape character.
     */
    public static String formatSqlKey(String key) {
        String result = key;
        if (key != null && !key.isEmpty())  {
            // Doubling the escape character first keeps the slashes added by later replacements
            // from being doubled again.
            result = result.replace(getFormatSqlEscape(),getFormatSqlEscape()+getFormatSqlEscape());
            // Doubled single quotes keep the key from ending an SQL string literal.
            result = result.replace("[",getFormatSqlEscape()+"[").replace("'", "''");
            result = result.replace("%",getFormatSqlEscape()+"%");
            result = result.replace("_",getFormatSqlEscape()+"_");
            result = result.replace("^",getFormatSqlEscape()+"^");
        }

        return result;
    }
}
