/*
 * Wraps a ProgressDialog that is set up once at construction and can then be shown or dismissed
 * repeatedly. The shorter constructors chain into the four-argument one, passing null for the
 * title or the key listener; an empty title or message is left unset.
 */
package com.lenovo.imclientlib.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class WaitingDialog {
	private ProgressDialog mDialog;
	private Context mContext;

	public WaitingDialog(Context mContext, String msg,String title) {
		this(mContext,msg,title,null);
	}

	public WaitingDialog(Context mContext, String msg) {
		this(mContext,msg,null);
	}
	
	public WaitingDialog(Context mContext, String msg,String title,DialogInterface.OnKeyListener listener) {
		mDialog = new ProgressDialog(mContext);
		this.mContext = mContext;
		if (!TextUtils.isEmpty(title)) {
			mDialog.setTitle(title);
		}

		if (!TextUtils.isEmpty(msg)) {
			mDialog.setMessage(msg);
		}

		if (listener != null) {
			mDialog.setOnKeyListener(listener);
		}
	}

	public void show() {
		// The isShowing check turns repeated show calls into no-ops.
		if (!mDialog.isShowing()) {
			mDialog.show();
			// Once shown, the dialog is not cancelled by touches outside it.
			mDialog.setCanceledOnTouchOutside(false);
		}
	}

	public void dismiss() {
		// The isShowing check turns a dismiss on a hidden dialog into a no-op.
		if (mContext != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}
