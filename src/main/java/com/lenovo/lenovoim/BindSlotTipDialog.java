/*
 * Runs as a dialog-style activity that asks which slot a phone number, passed in the launching
 * intent, should be bound to. Either button binds the number to its slot through the user model,
 * then asks the controller to start login and closes the dialog, so binding always comes before
 * login.
 */
package com.lenovo.lenovoim;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lenovo.ideafriend.R;
import com.lenovo.lenovoim.component.BaseTipDialog;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.api.SimApi;

public class BindSlotTipDialog extends BaseTipDialog{
    
    public static final String BUNDEL_PHONE = "phone";
    
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put the number under BUNDEL_PHONE; it fills the prompt text and is
        // reused by both button handlers.
        mPhone = getIntent().getStringExtra(BUNDEL_PHONE);
        setInfo(getString(R.string.im_tip_bind_slot,mPhone));
        setButtonLeftText(R.string.im_btn_bind_slot1);
        setButtonRightText(R.string.im_btn_bind_slot2);
    }

    @Override
    public void onClickBtnLeft() {
        getUserModel().bindSlot(mPhone, SimApi.SLOT1);
        LenovoimController.getInstance().startLogin();
        finish();
    }

    @Override
    public void onClickBtnRight() {
        getUserModel().bindSlot(mPhone, SimApi.SLOT2);
        LenovoimController.getInstance().startLogin();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key press, including Back, so the dialog can only be left through one of
        // its two buttons.
        return true;
    }
    
    private UserModel getUserModel(){
        return ModelFactory.getUserModel(this);
    }

}
