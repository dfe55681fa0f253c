/*
 * Creates a WaitingDialog when the caller passes none, shows it and returns it, so the caller can
 * keep it and pass it back later. An existing dialog is reused as is, and its message and listener
 * arguments are then ignored.
 */
package com.lenovo.imclientlib.view;

import android.content.Context;
import android.content.DialogInterface;

public class WaitingDialogUtil {

	public static WaitingDialog show(Context mContext, WaitingDialog dialog,String msg) {
		if (dialog == null) {
			dialog = new WaitingDialog(mContext, msg);
		}
		dialog.show();
		return dialog;
	}
	
	public static WaitingDialog show(Context mContext, WaitingDialog dialog,String msg,DialogInterface.OnKeyListener listener) {
		if (dialog == null) {
			dialog = new WaitingDialog(mContext, msg,null,listener);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * A null dialog is ignored.
	 */
	public static void dismiss(WaitingDialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
