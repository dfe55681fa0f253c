/*
 * Static helpers that read and reset the enabled state of two fixed receiver components through
 * the PackageManager. Each public Mms method binds one ComponentName to a shared check or a shared
 * setter.
 */
package com.lenovo.ideafriend.test.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ToolUtils {
    private static final String TAG = "ToolUtils";

    private ToolUtils() {}

    public static final class Mms {
        private static final ComponentName PRIVILEGED_SMS_RECEIVER_COMPONENT =
                new ComponentName("com.lenovo.ideafriend", "com.lenovo.ideafriend.mms.android.transaction.PrivilegedSmsReceiver");
        private static final ComponentName SMS_RECEIVER_COMPONENT =
                new ComponentName("com.lenovo.ideafriend", "com.lenovo.ideafriend.mms.android.transaction.SmsReceiver");

        private static boolean isComponentEnabled(Context context, ComponentName componentName) {
            int state = context.getPackageManager().getComponentEnabledSetting(componentName);
            // Both DEFAULT, which means whatever the manifest declares, and ENABLED count as on;
            // any disabled state counts as off.
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }

        private static void setComponentEnabled(Context context, ComponentName componentName) {
            // Resets the component to DEFAULT rather than forcing ENABLED, so it returns to its
            // manifest setting, which isComponentEnabled also reads as on. DONT_KILL_APP keeps the
            // owning app running while the change applies.
            context.getPackageManager().setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }

        public static boolean isPrivilegedSmsReceiverEnabled(Context context) {
            return isComponentEnabled(context, PRIVILEGED_SMS_RECEIVER_COMPONENT);
        }

        public static boolean isSmsReceiverEnabled(Context context) {
            return isComponentEnabled(context, SMS_RECEIVER_COMPONENT);
        }

        public static void enablePrivilegedSmsReceiver(Context context) {
            setComponentEnabled(context, PRIVILEGED_SMS_RECEIVER_COMPONENT);
        }

        public static void enableSmsReceiver(Context context) {
            setComponentEnabled(context, SMS_RECEIVER_COMPONENT);
        }
    }
}
