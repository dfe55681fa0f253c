/*
 * Compares the SIM card in each slot with the IM account stored for that slot, using two slots
 * when dual card is supported and one otherwise. Slots that need action go into mSlotExitMap. If
 * the map is empty the activity closes without showing anything. Otherwise a tip with cancel and
 * relogin buttons appears. Relogin logs out the flagged accounts and then opens PhoneNumActivity
 * for a single slot, or the messaging settings when no single slot is chosen.
 */
package com.lenovo.lenovoim;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.ui.MmsSettingsPreferenceActivity;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.lenovoim.component.BaseTipDialog;
import com.lenovo.lenovoim.model.LoginModel;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.bean.UserInfo;

import java.util.HashMap;
import java.util.Iterator;

public class SimStatusChangeTipDialog extends BaseTipDialog {

    private UserModel mUserModel;
    private LoginModel mLoginModel;
    /**
     * Changed slots keyed by slot index: true means the account there is logged out when relogin
     * is pressed, false means no logout is done for it.
     */
    private HashMap<Integer, Boolean> mSlotExitMap = new HashMap<Integer, Boolean>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserModel = ModelFactory.getUserModel(this);
        mLoginModel = ModelFactory.getLoginModel(this);
        processSimStatusChange();
        // An empty map means no slot needs attention, so no dialog is shown.
        if (mSlotExitMap.size() == 0) {
            finish();
        } else {
            String title = getString(R.string.im_ideafriend_form_im);
            String message = getString(R.string.im_dialog_simcard_change_message);
            setTitle(title);
            setInfo(message);
            setButtonLeftText(R.string.im_btn_cancel);
            setButtonRightText(R.string.im_btn_relogin);

        }
    }

    private void processSimStatusChange() {
        int slotCount = IdeafriendAdapter.DUALCARD_SUPPORT ? 2 : 1;
        for (int i = 0; i < slotCount; i++) {
            SIMInfo simInfo = SimApi.getSimInfoBySlot(i);
            UserInfo userInfo = mUserModel.getUserInfoBySlot(i);
            // No card in the slot: an account with a password is logged out at once and the slot
            // is not recorded, so removed cards alone never show the dialog.
            if (simInfo == null) {
                if (userInfo != null && !TextUtils.isEmpty(userInfo.pass)) {
                    mLoginModel.exitLogin(userInfo.phone);
                }
            } else {
                // Card present: differing ICCIDs are recorded as true when the account has a
                // password and false otherwise. Matching ICCIDs record nothing. A missing account
                // or an empty ICCID on either side records false. Example: card ICCID A, stored B,
                // password set gives {slot: true}.
                if (userInfo != null && !TextUtils.isEmpty(simInfo.mICCId)
                        && !TextUtils.isEmpty(userInfo.iccid)) {
                    if (!simInfo.mICCId.equals(userInfo.iccid)) {
                        if (!TextUtils.isEmpty(userInfo.pass)) {
                            mSlotExitMap.put(i, true);
                        } else {
                            mSlotExitMap.put(i, false);
                        }
                    }
                } else {
                    mSlotExitMap.put(i, false);
                }
            }
        }
    }

    @Override
    public void onClickBtnLeft() {
        finish();
    }

    @Override
    public void onClickBtnRight() {
        int slot = -1;
        int exitCount = 0;
        // Logs out each slot marked true and keeps the last such key in slot.
        Iterator<Integer> iterator = mSlotExitMap.keySet().iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            boolean isExit = mSlotExitMap.get(key);
            if (isExit) {
                String phone = mUserModel.getUserPhoneBySlot(key);
                mLoginModel.exitLogin(phone);
                exitCount++;
                slot = key;
            }
        }
        // Example: {0: true} gives exitCount 1 and size 1, so slot stays 0; {0: false} sets slot
        // to 0; {0: false, 1: true} has size 2, so slot becomes -1.
        if (exitCount == 0 && mSlotExitMap.size() == 1) {// single changed slot without logout: relogin that slot
            iterator = mSlotExitMap.keySet().iterator();
            if (iterator.hasNext()) {
                int key = iterator.next();
                slot = key;
            }
        } else if (exitCount == 2 || mSlotExitMap.size() == 2) {// both slots changed: open settings instead
            slot = -1;
        }
        LogUtil.log(getClass(), "换卡后重新登录卡槽 slot = " + slot);
        Intent intent;
        // -1 opens the messaging settings screen; any other value opens PhoneNumActivity with that
        // slot in the "slot" extra.
        if (slot == -1) {
            intent = new Intent(this, MmsSettingsPreferenceActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(this, PhoneNumActivity.class);
            intent.putExtra("slot", slot);
            startActivity(intent);
        }
        finish();
    }
}
