package com.lenovo.ideafriend.contacts.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.lenovo.ideafriend.R;

import java.util.List;

/**
 * What the device can do: phone calls, SMS, and whether the screen is wide enough for two panes.
 */
public final class PhoneCapabilityTester {
    private static boolean sIsInitialized;
    private static boolean sIsPhone;

    /**
     * The answer is computed once and cached in static fields for the rest of the process. A
     * missing telephony service counts as no phone.
     */
    private static void initialize(Context context) {
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        sIsPhone = telephonyManager != null
                && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        sIsInitialized = true;
    }

    /** Whether the device has a phone (can place calls). */
    public static boolean isPhone(Context context) {
        // Only the first call uses the context; later calls return the cached value.
        if (!sIsInitialized) initialize(context);
        return sIsPhone;
    }

    /** Whether an app handles sending an SMS to a number. */
    public static boolean isSmsIntentRegistered(Context context) {
        return getSmsComponent(context) != null;
    }

    /** The activity that handles sending an SMS to a number, null if none. */
    public static ComponentName getSmsComponent(Context context) {
        // An sms: URI with an empty number matches activities that can send an SMS, without fixing
        // a recipient.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", "", null));
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // No handler gives null, which isSmsIntentRegistered reports as false.
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Only the first match is used, so with several SMS apps the order returned by
        // queryIntentActivities decides.
        final ResolveInfo info = list.get(0);
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Whether the screen shows list and detail side by side (large screens). */
    public static boolean isUsingTwoPanes(Context context) {
        // The value comes from resources, so it follows the configuration qualifiers that apply to
        // the current context.
        return context.getResources().getBoolean(R.bool.config_use_two_panes);
    }
}
