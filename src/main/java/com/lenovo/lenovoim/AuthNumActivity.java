/*
 * Screen where the user logs in with the auth number sent to a phone by SMS. onCreate finds the
 * views, wires the listeners, and then initViews starts a 120-second resend countdown. initViews
 * also registers login and register listeners and an SMS content observer. The code can be typed
 * in, fetched through a web request, or taken from an incoming SMS, and each of these routes calls
 * login(). The LoginListener then either shows an error or opens the profile screen and finishes.
 * onDestroy undoes every registration made in initViews and stops the countdown.
 */
package com.lenovo.lenovoim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetWebPass;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.LoginStateUitl;
import com.lenovo.imsdk.work.ClientAction;
import com.lenovo.lenovoim.base.TextWatcherImpl;
import com.lenovo.lenovoim.model.LoginModel;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.RegisterModel;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.bean.AuthInfo;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.lenovoim.model.listener.LoginListener;
import com.lenovo.lenovoim.model.listener.RegisterListener;

public class AuthNumActivity extends NonFormBaseActivity {
    
    public static final String EXTRA_PHONE_SHOW = "phoneShow";
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_SLOT = "slot";
    
    private ImageView ivBack;
    private TextView tvPhoneNumber, tvAuthNumSended, tvReceivingAuthNum;
    private Button btnLogin, btnReSendAuthNum, btnGetAuthNumByWeb;
    private EditText etAuthNum;
    private UserModel mUserModel;
    private String mPhone;
    private int mSlot;

    /**
     * Built with a new Handler during field initialisation, so onChange runs on the thread that
     * created the activity and may update views.
     */
    ContentObserver mSmsContentObserver = new SmsReceiver(new Handler(), this);
    
    private final int WHAT_GET_PASS_PROGRESS = 1;
    /**
     * Countdown length in seconds; each tick is delayed 1000 ms.
     */
    private final int GET_PASS_MAX_SECOND = 120;
    
    // Counts down once per second until the auth number can be requested again
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // arg1 holds the seconds shown on the previous tick. Starting from 120, the text shows
            // 120 down to 1, and the tick whose count reaches 0 appears about 120 seconds after
            // the first one.
            int count = msg.arg1;
            count--;
            // At zero the resend button replaces the countdown text, and no further message is
            // queued, which ends the loop.
            if(count == 0) {
                btnReSendAuthNum.setVisibility(View.VISIBLE);
                tvReceivingAuthNum.setVisibility(View.GONE);
            } else {
                sendProgressMessage(count);
            }
        }
        
    };
    
    /**
     * Shows the count and schedules the next tick one second later; together with handleMessage
     * this forms the countdown loop. A call made while a tick is still pending would start a
     * second, overlapping countdown.
     */
    private void sendProgressMessage(int count) {
        tvReceivingAuthNum.setText(getString(R.string.im_tip_geting_authnum, count));
        Message msg = mHandler.obtainMessage(WHAT_GET_PASS_PROGRESS);
        msg.arg1 = count;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.im_activity_authnum);
        
        findViews();
        setListeners();
        initViews();
        
    }
    
    private void findViews(){
        // The back arrow belongs to the action bar, not to this layout, so it is looked up there.
        ivBack = (ImageView) getIdeafriendBaseInterface().getActionBarView(false).findViewById(R.id.action_bar_up);
        btnLogin = (Button)findViewById(R.id.im_btn_top_right);
        etAuthNum = (EditText) findViewById(R.id.im_edit_authnum);
        btnReSendAuthNum = (Button) findViewById(R.id.im_btn_get_authnum);
        btnGetAuthNumByWeb = (Button) findViewById(R.id.im_btn_get_web_authnum);
        tvReceivingAuthNum = (TextView) findViewById(R.id.im_tx_geting_authnum);
        tvAuthNumSended = (TextView) findViewById(R.id.im_tx_sended_authnum);
        tvPhoneNumber = (TextView) findViewById(R.id.im_tx_phonenum);
    }
    
    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        
        btnLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showWaitingDialog(R.string.im_tip_logining);
                // Sends the typed text as the auth code, using the phone and slot read from the
                // intent in initViews.
                login(mPhone, etAuthNum.getEditableText().toString(), mSlot);
            }
        });
        
        btnReSendAuthNum.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Requests a new code, then restarts the full countdown and hides the resend
                // button until the countdown reaches zero.
                getPass(mPhone);
                getPassAgain();
            }
        });
        
        btnGetAuthNumByWeb.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // The result arrives in mRegisterListener.onGetWebPassOK, which logs in directly
                // with the returned code; a failure there dismisses the dialog.
                getRegisterModel().netGetWebPass(mPhone);
                showWaitingDialog(R.string.im_tip_logining);
            }

        });
        
        etAuthNum.addTextChangedListener(new TextWatcherImpl() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                refreshLoginButtonStatus();
            }
        });

        etAuthNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action logs in only when the field is not empty. Returning true
                // consumes the action either way.
                if (shouldLoginButtonEnabled()) {
                    btnLogin.performClick();
                }
                return true;
            }
        });

    }
    
    private void initViews(){
        btnLogin.setText(R.string.im_btn_enter);
        // Starts disabled because the field is empty; the text watcher enables the button once
        // text appears.
        setLoginButtonEnabled(false);
        if(!GlobalSetting.getShowGetWebAuthBtn(this)) {
            btnGetAuthNumByWeb.setVisibility(View.GONE);
        }
        etAuthNum.setFocusable(true);
        etAuthNum.setFocusableInTouchMode(true);
        etAuthNum.requestFocus();
        
        SpannableString ss = new SpannableString(getString(R.string.im_tx_sended_authnum));
        // Colours characters 7 to 9 of the string red. setSpan throws if the string resource is
        // shorter than 10 characters in the active language.
        ss.setSpan(new ForegroundColorSpan(Color.RED), 7, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        tvAuthNumSended.setText(ss);
        
        tvPhoneNumber.setText(getIntent().getStringExtra(EXTRA_PHONE_SHOW));
        
        // The countdown starts as soon as the screen is set up, without a new request being made
        // here.
        sendProgressMessage(GET_PASS_MAX_SECOND);
        
        mUserModel = getUserModel();
        getLoginModel().addListener(mLoginListener);
        getRegisterModel().addListener(mRegisterListener);
        
        Intent intent = getIntent();
        mPhone = intent.getStringExtra(EXTRA_PHONE);
        // mSlot defaults to 0 when the intent has no slot extra.
        mSlot = intent.getIntExtra(EXTRA_SLOT, 0);
        
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContentObserver);

    }
    
    private void getPassAgain() {
        // Pending ticks are dropped first, so only one countdown runs after a resend.
        mHandler.removeMessages(WHAT_GET_PASS_PROGRESS);
        sendProgressMessage(GET_PASS_MAX_SECOND);
        btnReSendAuthNum.setVisibility(View.GONE);
        tvReceivingAuthNum.setVisibility(View.VISIBLE);
    }
    
    private void refreshLoginButtonStatus() {
        setLoginButtonEnabled(shouldLoginButtonEnabled());
    }
    
    private boolean shouldLoginButtonEnabled() {
         return !TextUtils.isEmpty(etAuthNum.getText());
    }
    
    private void setLoginButtonEnabled(boolean enable) {
        btnLogin.setEnabled(enable);
        if(enable) {
            btnLogin.setTextColor(getResources().getColor(R.color.im_black));
        } else {
            btnLogin.setTextColor(getResources().getColor(R.color.im_txt_gray));
        }
    }
    
    private RegisterListener mRegisterListener = new RegisterListener() {
        
        @Override
        public void onGetPassOK(String phone) {
            super.onGetPassOK(phone);
        }
        
        @Override
        public void onGetPassFail(String phone, BaseReply reply) {
            showErrorToast(reply);
        }
        
        @Override
        public void onGetWebPassOK(String phone, ReplyGetWebPass reply) {
            // A missing reply or code returns here without logging in.
            if(reply == null || reply.code == null) {
                return;
            }

            // Prefers the slot of the SIM holding mPhone. -1 means no SIM matched, so the slot
            // from the intent is used instead.
            int slot = SimApi.getSlotByPhone(mPhone);
            if(slot == -1) {
                slot = mSlot;
            }
            login(mPhone, reply.code, slot);
        }

        @Override
        public void onGetWebPassFail(String phone, BaseReply reply) {
            dismissWaitingDialog();
            showErrorToast(reply);
        }
    };
    
    private LoginListener mLoginListener = new LoginListener() {
        
        @Override
        public void onLoginOK(String phone, String result) {
            dismissWaitingDialog();
            
            UserInfo userInfo = mUserModel.getUserInfoByPhone(phone);
            
            // The phone info upload uses mPhone and mSlot, which SmsReceiver may have updated to
            // the SIM that received the code.
            getUserModel().netUploadPhoneInfo(mPhone, mSlot);
            
            // A known user with an empty name is sent to UserInfoActivity in a new, cleared task.
            // Null user info skips this step.
            if(userInfo != null && TextUtils.isEmpty(userInfo.name)) {
                Intent it = new Intent(AuthNumActivity.this, UserInfoActivity.class);
                it.putExtra(EXTRA_PHONE, mPhone);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
            }
            
            // Runs in both cases, so this screen always closes after a successful login.
            finishActivity();
        }
        
        @Override
        public void onLoginFail(String phone, String result, BaseReply reply) {
            dismissWaitingDialog();
            showErrorToast(reply);
        }
    };
    
    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mSmsContentObserver);
        getLoginModel().removeListener(mLoginListener);
        getRegisterModel().removeListener(mRegisterListener);
        mHandler.removeMessages(WHAT_GET_PASS_PROGRESS);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog instead of leaving directly. The method returns false
        // without calling the superclass for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
        }
        return false;
    }

    private void login(String phone, String authcode, int slot) {
        getLoginModel().netLogin(phone, authcode, slot);
    }
    
    private void getPass(String phone) {
        getRegisterModel().netGetPass(phone);
    }

    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.im_authnum_left_dialog_message);
        builder.setTitle(R.string.im_authnum_left_dialog_title);
        // The negative button only closes the dialog and keeps the user on this screen. The
        // positive button leaves through finishActivity.
        builder.setNegativeButton(R.string.im_authnum_left_dialog_wait, null);
        builder.setPositiveButton(R.string.im_authnum_left_dialog_reget,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                    }
                });
        builder.create().show();
    }
    
    
    private UserModel getUserModel(){
        // Models are fetched from ModelFactory on each call; only mUserModel keeps a reference,
        // taken in initViews.
        return ModelFactory.getUserModel(AuthNumActivity.this);
    }
    
    private void finishActivity() {
        // The broadcast goes out before finish, so receivers registered for this action can close
        // as well.
        sendBroadcast(new Intent("com.lenovo.finishActivity"));
        finish();
    }
    
    private LoginModel getLoginModel() {
        return ModelFactory.getLoginModel(this);
    }
    
    private RegisterModel getRegisterModel() {
        return ModelFactory.getRegisterModel(this);
    }

    // Reads an incoming verification SMS and logs in with its auth number
    class SmsReceiver extends ContentObserver {

        private Context context;

        public SmsReceiver(Handler handler, Activity context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            // checkVerifySmsAndSetRead returns an AuthInfo or null. Only a non-null result that
            // carries an auth number leads to a login.
            Uri inboxUri = Uri.parse("content://sms/inbox");
            LogUtil.log(getClass(),"onChange");
            AuthInfo ai = LenovoimUtil.checkVerifySmsAndSetRead(context,
                    inboxUri);

            ClientAction client = getUserModel().getClientAction(mPhone);
            // A missing client counts as not logged in, so auto-login can still run.
            LoginStateUitl.LoginState loginState = (client!=null)?client.getLoginState():LoginStateUitl.LoginState.NOT_LOGIN;
            // Auto-login is skipped once the phone is logged in, so further SMS changes after a
            // successful login do nothing.
            if (ai != null && ai.authNum != null
                    && !LoginStateUitl.isLogined(loginState)) {
                // Setting the text fires the text watcher, which enables the login button.
                etAuthNum.setText(ai.authNum);
                int slot;
                // On dual-SIM devices the slot comes from the SIM id of the SMS; otherwise it is
                // always SLOT1.
                if(IdeafriendAdapter.DUALCARD_SUPPORT) {
                    slot = SimApi.getSlotBySimId(ai.simId);
                } else {
                    slot = SimApi.SLOT1;
                }
                LogUtil.log(getClass(), "the slot "+slot);
                // An unknown slot (-1) falls back to mSlot. Any other slot replaces mSlot, so the
                // later phone info upload in onLoginOK uses it.
                if(slot == -1) {
                    slot = mSlot;
                } else {
                    mSlot = slot;
                }
                login(mPhone, ai.authNum, slot);
                showWaitingDialog(R.string.im_tip_logining_auto);
            }


            super.onChange(selfChange);

        }

    }

}
