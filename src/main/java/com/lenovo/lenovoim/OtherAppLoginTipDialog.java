/*
 * Tip dialog whose message names an app, resolved from the package passed in the launching intent.
 * The phone from the same intent is kept for the right button. The left button only closes the
 * dialog; the right one asks the login model to re-fetch a password and log in with that phone,
 * then closes.
 */
package com.lenovo.lenovoim;

import android.os.Bundle;

import com.lenovo.ideafriend.R;
import com.lenovo.imclientlib.common.util.ActivityUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.lenovoim.component.BaseTipDialog;
import com.lenovo.lenovoim.model.ModelFactory;

public class OtherAppLoginTipDialog extends BaseTipDialog {

	private final String TAG = OtherPhoneLoginTipDialog.class.getSimpleName();
	public static final String BUNDEL_PHONE = "phone";
	public static final String BUNDEL_PKG = "pkg";
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.stack(TAG, "onCreate");
		String pkg = getIntent().getStringExtra(BUNDEL_PKG);
		// Read once at creation and used only by onClickBtnRight; a missing extra leaves it null.
		mPhone = getIntent().getStringExtra(BUNDEL_PHONE);
		String appName = ActivityUtil.getAppName(getApplicationContext(), pkg);
		setInfo(getString(R.string.im_tip_app_kick, appName));
		setButtonLeftText(R.string.im_btn_exit);
		setButtonRightText(R.string.im_btn_relogin);
	}

	@Override
	public void onClickBtnLeft() {
		finish();
	}

	@Override
	public void onClickBtnRight() {
		ModelFactory.getLoginModel(getApplicationContext())
				.reGetPassAndLogin(mPhone);
		finish();
	}


}
