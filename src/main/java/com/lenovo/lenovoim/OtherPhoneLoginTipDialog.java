/*
 * Same two-button tip dialog, but with a fixed message: exit closes it, and re-login passes the
 * phone from the launching intent to the login model's password re-fetch and login before closing.
 */
package com.lenovo.lenovoim;

import android.os.Bundle;

import com.lenovo.ideafriend.R;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.lenovoim.component.BaseTipDialog;
import com.lenovo.lenovoim.model.ModelFactory;

public class OtherPhoneLoginTipDialog extends BaseTipDialog {

	private final String TAG = OtherPhoneLoginTipDialog.class.getSimpleName();

	public static final String BUNDEL_PHONE = "phone";
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.stack(TAG, "onCreate");
		// Read once at creation; a missing extra leaves it null and it is passed on as is.
		mPhone = getIntent().getStringExtra(BUNDEL_PHONE);
		setInfo(R.string.im_tip_server_kick);
		setButtonLeftText(R.string.im_btn_exit);
		setButtonRightText(R.string.im_btn_relogin);
	}

	@Override
	public void onClickBtnLeft() {
		finish();
	}

	@Override
	public void onClickBtnRight() {
		ModelFactory.getLoginModel(getApplicationContext()).reGetPassAndLogin(
				mPhone);
		finish();
	}
}
