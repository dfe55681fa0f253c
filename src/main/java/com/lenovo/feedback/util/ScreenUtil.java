package com.lenovo.feedback.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The screen's height less the status bar. */
	public static int getActivityHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBar = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
		return dm.heightPixels - statusBar;
	}
}
