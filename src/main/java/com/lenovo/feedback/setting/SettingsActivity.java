package com.lenovo.feedback.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.bean.ContactsBean;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.RegexUtils;
import com.lenovo.feedback.util.ToastUtil;
import com.lenovo.feedback.util.avatar.AvatarApi;
import com.lenovo.ideafriend.R;

/**
 * 个人信息: the name, phone, QQ and e-mail sent with feedback. Each filled-in value must pass
 * RegexUtils; empty ones are allowed. They are kept through UserModel and in the contacts xml.
 */
public class SettingsActivity extends BaseActivity {

    private EditText mNameEt;
    private EditText mPhoneEt;
    private EditText mQQEt;
    private EditText mEmailEt;
    private Button mSaveBtn;
    private UserModel mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.configTheme();
        setContentView(R.layout.fb_activity_setting);
        super.configActionBar();
        LogUtil.log(getClass(), "进入个人信息界面SettingsActivity");
        mUserModel = UserModel.getInstance(this);
        findViews();
        setListeners();
        setViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        mNameEt = (EditText) findViewById(R.id.fbNameEt);
        mPhoneEt = (EditText) findViewById(R.id.fbPhoneEt);
        mQQEt = (EditText) findViewById(R.id.fbQQEt);
        mEmailEt = (EditText) findViewById(R.id.fbEmailEt);
        mSaveBtn = (Button) findViewById(R.id.fbSaveBtn);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void setViews() {
        super.setViews();
        setTitle(R.string.fb_personal_info);
        showBackButton();
        mNameEt.setText(mUserModel.getUserName());
        mPhoneEt.setText(mUserModel.getUserPhone());
        mQQEt.setText(mUserModel.getUserQQ());
        mEmailEt.setText(mUserModel.getUserEmail());
    }

    /** Saves and closes; a value that fails its check is marked and nothing is saved. */
    private void save() {
        String name = mNameEt.getText().toString().trim();
        String phone = mPhoneEt.getText().toString().trim();
        String qq = mQQEt.getText().toString().trim();
        String email = mEmailEt.getText().toString().trim();
        if (!TextUtils.isEmpty(phone) && !RegexUtils.isPhone(phone)) {
            mPhoneEt.setError(getString(R.string.fb_error_phone));
            return;
        }
        if (!TextUtils.isEmpty(qq) && !RegexUtils.isQQ(qq)) {
            mQQEt.setError(getString(R.string.fb_error_qq));
            return;
        }
        if (!TextUtils.isEmpty(email) && !RegexUtils.isEmail(email)) {
            mEmailEt.setError(getString(R.string.fb_error_email));
            return;
        }
        mUserModel.saveUserName(name);
        mUserModel.saveUserPhone(phone);
        mUserModel.saveUserQQ(qq);
        mUserModel.saveUserEmail(email);
        ContactsBean bean = new ContactsBean();
        bean.name = name;
        bean.phone = phone;
        bean.qq = qq;
        bean.email = email;
        mUserModel.setContactsBean(bean);
        mUserModel.createContactsXml(bean);
        // The SDK sends these details with every later message.
        AvatarApi.getInstance(getApplicationContext()).setUserInfo();
        ToastUtil.show(this, R.string.fb_saved);
        setResult(RESULT_OK);
        finish();
    }
}
