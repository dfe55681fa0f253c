/*
 * Shows short or long toasts from either a literal message or a string resource id. showNotNet
 * shows the fb_net_close string as a short toast.
 */
package com.lenovo.feedback.util;

import android.content.Context;
import android.widget.Toast;

import com.lenovo.ideafriend.R;

public class ToastUtil {
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * The int overloads treat the argument as a resource id, so a number that is not a string
	 * resource fails at lookup.
	 */
	public static void show(Context context, int resid) {
		Toast.makeText(context, resid, Toast.LENGTH_SHORT).show();
	}
	public static void showLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	public static void showLong(Context context, int resid) {
		Toast.makeText(context, resid, Toast.LENGTH_LONG).show();
	}
	
	public static void showNotNet(Context context){
		show(context, R.string.fb_net_close);
	}
}
