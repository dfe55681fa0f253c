/*
 * Base activity that gives subclasses one reusable waiting dialog, toast shortcuts and an error
 * toast for failed requests; the dialog is dismissed whenever the activity finishes.
 */
package com.lenovo.lenovoim;

import android.text.TextUtils;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.imclientlib.common.util.ToastUtil;
import com.lenovo.imclientlib.view.WaitingDialog;
import com.lenovo.imclientlib.view.WaitingDialogUtil;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;

public class NonFormBaseActivity extends LenovoReaperActivity{
	
	private WaitingDialog mWaitingDialog;
	
	public void showWaitingDialog(String message){
		mWaitingDialog = WaitingDialogUtil.show(this, mWaitingDialog, message);
	}
	
	public void showWaitingDialog(int resId){
		mWaitingDialog = WaitingDialogUtil.show(this, mWaitingDialog, getString(resId));
	}
	
	public void dismissWaitingDialog(){
		WaitingDialogUtil.dismiss(mWaitingDialog);
	}

	public void showToast(String message){
		ToastUtil.show(this, message);
	}

	public void showToast(int resId){
		ToastUtil.show(this, resId);
	}

	/**
	 * Shows the reply's own message when present, otherwise the generic request-failure text; a
	 * null reply counts as having no message.
	 */
	protected void showErrorToast(BaseReply reply) {
		if (reply != null && !TextUtils.isEmpty(reply.msg)) {
			showToast(reply.msg);
		} else {
			showToast(R.string.im_tip_request_fail);
		}
	}

	@Override
	public void finish() {
		// Dismissed before finishing so the dialog doesn't remain after the activity closes.
		dismissWaitingDialog();
		super.finish();
	}
}
