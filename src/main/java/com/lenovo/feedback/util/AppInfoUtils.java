package com.lenovo.feedback.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AppInfoUtils {

	public static String getApplicationName(Context context, String packageName) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
	}

	/** This application's icon. */
	public static Drawable getApplicationIconDrawable(Context context) {
		return context.getApplicationInfo().loadIcon(context.getPackageManager());
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			LogUtil.error(AppInfoUtils.class, "getIMEI", e);
			return null;
		}
	}

	public static String getSerialNumber() {
		return Build.UNKNOWN.equals(Build.SERIAL) ? null : Build.SERIAL;
	}
}
