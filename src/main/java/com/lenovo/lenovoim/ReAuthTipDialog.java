/*
 * Asks the user to authorize again for one phone number, which is passed in the intent under
 * BUNDEL_PHONE. Exit just closes the dialog. Authorize asks the login model to get the password
 * again and log in for that number, then closes.
 */
package com.lenovo.lenovoim;

import android.os.Bundle;

import com.lenovo.ideafriend.R;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.lenovoim.component.BaseTipDialog;
import com.lenovo.lenovoim.model.LoginModel;
import com.lenovo.lenovoim.model.ModelFactory;

public class ReAuthTipDialog extends BaseTipDialog {

    // 参数
    public static final String BUNDEL_PHONE = "phone";

    private final String TAG = ReAuthTipDialog.class.getSimpleName();
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.stack(TAG, "onCreate");
        // The number can be null if the extra was not supplied. It is passed as given to
        // reGetPassAndLogin.
        mPhone = getIntent().getStringExtra(BUNDEL_PHONE);

        setInfo(R.string.im_info_authorization);
        setButtonLeftText(R.string.im_btn_exit);
        setButtonRightText(R.string.im_btn_authorization);
    }

    @Override
    public void onClickBtnLeft() {
        finish();
    }

    @Override
    public void onClickBtnRight() {
        LoginModel loginModel = ModelFactory.getLoginModel(getApplicationContext());
        loginModel.reGetPassAndLogin(mPhone);

        // The dialog closes right away, and the re-login result is handled by the model's own
        // listeners.
        finish();
    }
}
