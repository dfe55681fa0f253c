/*
 * Shows short-duration toasts through Toast.makeText, from either a string resource id or literal
 * text.
 */
package com.lenovo.imclientlib.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context mContext, int info) {
		Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context mContext, String info) {
		Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
	}
	
}
