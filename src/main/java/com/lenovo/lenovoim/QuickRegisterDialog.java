/*
 * Runs a one-screen flow that registers and logs in each selected SIM card, by one of two paths
 * chosen per row. onCreate builds one row per SIM with getAutoRegisterInfo and
 * setAutoRegisterInfo, then wires the models, an SMS-result receiver and the buttons. Confirming
 * starts a round keyed by random message ids in mMsgidSlotMap. An im_free_open row calls
 * quickRegisterAndLogin directly. An im_fee_open row asks for an sp number, texts the message id
 * to it, polls getPhone until a phone and password come back, then calls netLogin. The listeners,
 * the receiver and mHandler share the round counters, and all UI work is posted to the main
 * looper.
 */
package com.lenovo.lenovoim;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetPhone;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetSp;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetPhone;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.lenovoim.form.adapter.AutoRegisterAdapter;
import com.lenovo.lenovoim.model.LoginModel;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.RegisterModel;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.api.SmsApi;
import com.lenovo.lenovoim.model.bean.AutoRegisterInfo;
import com.lenovo.lenovoim.model.listener.LoginListener;
import com.lenovo.lenovoim.model.listener.RegisterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class QuickRegisterDialog extends Activity {
    private static final String TAG = "QuickRegisterDialog";

    /**
     * Row adapter; it is created only when at least one row exists, so code reached after that
     * point can use it.
     */
    AutoRegisterAdapter mAdapter = null;
    /**
     * Rows shown in the list, one per SIM slot. Each row's title and summary strings select the
     * slot and the path used on confirm.
     */
    List<AutoRegisterInfo> mAutoRegisterInfos = null;

    private Button mBtnLeft;
    private Button mBtnRight;
    private CheckBox mReadAgreeCb;
    private TextView mTermsTx;
    private ListView mListView;
    private Boolean isSupportDualcard;

    private ProgressDialog mWaitingDialog;

    /**
     * Number of SIMs from SimApi. onLoginOK compares it with mAllLoginOkCount to decide when the
     * whole flow is done.
     */
    private int mSimCount;
    /**
     * Requests started in the current round. onLoginOK compares it with mLoginOkCount to close the
     * wait dialog.
     */
    private int mRegisterCount = 0;
    private int mLoginOkCount = 0;
    /**
     * Successful logins over every round. It is never reset, and the left button reads it to
     * decide whether to close the feature.
     */
    private int mAllLoginOkCount = 0;
    /**
     * SMS messages queued this round. The send-fail branch of the receiver compares it with
     * mSendSmsFailCount.
     */
    private int mSendSmsCount = 0;
    private int mSendSmsFailCount = 0;
    /**
     * Slot to sp number, filled by onGetSpOk and read by sendSms as the SMS destination.
     */
    private HashMap<Integer, String> mSlotSpMap = new HashMap<Integer, String>();
    /**
     * Request message id to slot. Callbacks use it to find their slot and ignore ids from earlier
     * rounds or from other screens.
     */
    private HashMap<String, Integer> mMsgidSlotMap = new HashMap<String, Integer>();

    private LoginModel mLoginModel;
    private RegisterModel mRegisterModel;

    /**
     * Set when a round starts. onGetPhoneFail keeps retrying only while less than MAX_REQUEST_TIEM
     * (60000 ms) has passed since this time.
     */
    private long mStartRequestTime;
    private final int MAX_REQUEST_TIEM = 60 * 1000;

    private String mReplyMsg;
    private final int WHAT_REQ_FAIL_REPLY = 1;
    private final int WHAT_REQ_FAIL_REPLY_EMPTY = 2;
    private final int WHAT_REQ_LOGIN_OK = 3;
    /**
     * False for the first SMS of a round, which is posted at once. Any later SMS in the same round
     * waits 3000 ms.
     */
    private boolean mIsSendSmsDelay = false;
    private final int OPERATOR_CMCC = 1;

    /**
     * Bound to the main looper, so toasts and list updates posted from listener callbacks run on
     * the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REQ_FAIL_REPLY:
                    Toast.makeText(QuickRegisterDialog.this, mReplyMsg, Toast.LENGTH_LONG).show();
                    break;
                case WHAT_REQ_FAIL_REPLY_EMPTY:
                    Toast.makeText(QuickRegisterDialog.this, R.string.im_tip_request_fail, Toast.LENGTH_LONG).show();
                    break;
                case WHAT_REQ_LOGIN_OK:
                    // msg.obj holds the phone number and arg1 the slot, both set in onLoginOK.
                    String phone = msg.obj.toString();
                    int slot = msg.arg1;
                    String title;
                    if (slot == SimApi.SLOT1) {
                        title = getString(R.string.im_sim1);
                    } else {
                        title = getString(R.string.im_sim2);
                    }
                    // Finds the row by its title string and marks it as logged in. This only works
                    // while row titles stay im_sim1 and im_sim2.
                    for (int i = 0; i < mAutoRegisterInfos.size(); i++) {
                        if (mAutoRegisterInfos.get(i).title.equals(title)) {
                            mAutoRegisterInfos.get(i).summary = getString(R.string.im_pref_title_account_logined);
                        }
                    }
                    mAdapter.notify(mAutoRegisterInfos);
                    Toast.makeText(QuickRegisterDialog.this, getString(R.string.im_pref_summary_account, phone), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Polls the server for the phone number of the request made on one slot. Each slot has a
     * single instance, so it can be re-posted for retries and removed in onDestroy.
     */
    public class GetPhoneRunnbale implements Runnable {

        int mSlot;

        public GetPhoneRunnbale(int slot) {
            mSlot = slot;
        }

        @Override
        public void run() {
            // The id goes in as both arguments. The phone callbacks look up request.spcode in
            // mMsgidSlotMap, so this id is what ties a reply back to its slot.
            for (String msgId : mMsgidSlotMap.keySet()) {
                if (mMsgidSlotMap.get(msgId).equals(mSlot)) {
                    mRegisterModel.getPhone(msgId, msgId);
                }
            }
        }

    }

    /**
     * Sends one SMS through SmsApi when run from mHandler. The result comes back as a broadcast to
     * mMessageSendReceiver.
     */
    public class SendSmsRunnbale implements Runnable {

        Context mContext;
        String mAddress;
        String mContent;
        int mSimId;

        public SendSmsRunnbale(Context context, String address, String content, int simId) {
            mContext = context;
            mAddress = address;
            mContent = content;
            mSimId = simId;
        }

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            SmsApi.sendSms(mContext, mAddress, mContent, time, mSimId);
        }

    }

    GetPhoneRunnbale mGetPhoneRunnbale1 = new GetPhoneRunnbale(SimApi.SLOT1);
    GetPhoneRunnbale mGetPhoneRunnbale2 = new GetPhoneRunnbale(SimApi.SLOT2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_dialog_autoregister);

        mSimCount = SimApi.getSimCount();
        // Chooses how slots are derived: from SimApi slot data when true, otherwise fixed at 0.
        isSupportDualcard = IdeafriendAdapter.DUALCARD_SUPPORT;
        mAutoRegisterInfos = new ArrayList<AutoRegisterInfo>();

        getAutoRegisterInfo();

        mListView = (ListView) findViewById(R.id.im_autoregister_list);

        mBtnLeft = (Button) findViewById(R.id.dialog_btn_left);
        mBtnRight = (Button) findViewById(R.id.dialog_btn_right);
        mReadAgreeCb = (CheckBox) findViewById(R.id.im_check_read_agree);
        mTermsTx = (TextView) findViewById(R.id.im_tx_terms);

        // With no rows nothing is wired up and the activity finishes at once. onDestroy then skips
        // unregistering, because mLoginModel stays null.
        if (mAutoRegisterInfos != null && mAutoRegisterInfos.size() > 0) {
            mAdapter = new AutoRegisterAdapter(this, mAutoRegisterInfos);
            mListView.setAdapter(mAdapter);
            mLoginModel = ModelFactory.getLoginModel(getApplicationContext());
            mLoginModel.addListener(mLoginListener);
            mRegisterModel = ModelFactory.getRegisterModel(getApplicationContext());
            mRegisterModel.addListener(mRegisterListener);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lenovo.ideafriend.mms.android.transaction.SEND_SMS_SUCCESS");
            intentFilter.addAction("com.lenovo.ideafriend.mms.android.transaction.SEND_SMS_FAIL");
            registerReceiver(mMessageSendReceiver, intentFilter);

            mTermsTx.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(QuickRegisterDialog.this, TermsActivity.class));
                }
            });

            mReadAgreeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The confirm button is usable only while the agreement box is checked. Its
                    // colour is switched to show that state.
                    mBtnRight.setClickable(isChecked);
                    if(isChecked){
                        mBtnRight.setTextColor(getResources().getColor(R.color.im_black));
                    }else{
                        mBtnRight.setTextColor(getResources().getColor(R.color.im_txt_gray));
                    }
                }
            });;

            mBtnLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If no login has ever succeeded and the feature was not on before this dialog
                    // opened, leaving also turns the feature off.
                    finish();
                    if (mAllLoginOkCount == 0 && !LenovoimController.getInstance().getIsOpenedBeforeQuickRegister()) {
                        LenovoimController.getInstance().closeIdeachatFeature();
                    }
                }
            });

            mBtnRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAdapter != null) {
                        // Each confirm click starts a fresh round; mAllLoginOkCount is kept
                        // across rounds.
                        mSlotSpMap.clear();
                        mMsgidSlotMap.clear();
                        mRegisterCount = 0;
                        mLoginOkCount = 0;
                        mSendSmsCount = 0;
                        mSendSmsFailCount = 0;
                        mIsSendSmsDelay = false;
                        List<Boolean> checks = mAdapter.getChecks();
                        // Row index i also indexes the checks list and, on the im_fee_open path,
                        // SimApi.getInsertedSimInfoList(). Those lists have to keep the same order
                        // as the rows.
                        for (int i = 0; i < mAutoRegisterInfos.size(); i++) {
                            if (checks.get(i)) {
                                if (mAutoRegisterInfos.get(i).summary.equals(getString(R.string.im_free_open))) {
                                    String msgId = UUID.randomUUID().toString();
                                    int slot;
                                    if (mAutoRegisterInfos.get(i).title.equals(getString(R.string.im_sim1))) {
                                        slot = SimApi.SLOT1;
                                    } else {
                                        slot = SimApi.SLOT2;
                                    }

                                    // Quick path: one call registers and logs in. Its result
                                    // returns through onLoginOK or onQuickRegisterFail with this
                                    // msgId.
                                    mLoginModel.quickRegisterAndLogin(msgId, slot);

                                    mMsgidSlotMap.put(msgId, slot);
                                    mRegisterCount++;
                                } else if (mAutoRegisterInfos.get(i).summary.equals(getString(R.string.im_fee_open))) {
                                    int slot;
                                    if (isSupportDualcard) {
                                        slot = SimApi.getInsertedSimInfoList().get(i).mSlot;
                                    } else {
                                        slot = 0;
                                    }
                                    String iccid = SimApi.getInsertedSimInfoList().get(i).mICCId;
                                    String msgId = UUID.randomUUID().toString();
                                    // Paid path: ask for the sp number for this SIM's ICCID.
                                    // onGetSpOk continues the flow.
                                    mRegisterModel.getSp(msgId, iccid);

                                    mMsgidSlotMap.put(msgId, slot);
                                    mRegisterCount++;
                                }
                            }
                        }
                        // The wait dialog and the 60 s timer start only if at least one checked
                        // row matched a path.
                        if (mRegisterCount > 0) {
                            mStartRequestTime = System.currentTimeMillis();
                            showWaitingDialog();
                        }
                    }
                }
            });

        } else {
            finish();
        }
    }

    public void showWaitingDialog() {
        mWaitingDialog = new ProgressDialog(this);
        mWaitingDialog.setMessage(getString(R.string.im_tip_opening_sp));
        // With setCancelable(false) and this key listener, the user cannot dismiss the wait
        // dialog. Only success or failure handling closes it.
        mWaitingDialog.setOnKeyListener(mKeylistener);
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.show();
    }

    public void dismissWaitingDialog() {
        // Safe to call before any dialog was shown, and again after it was dismissed.
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Reacts to SMS results. On success it waits 5 s before the first phone poll for the slot,
     * presumably so the server can receive the SMS first.
     */
    private BroadcastReceiver mMessageSendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int slotId = intent.getIntExtra("slot", -1);
            LogUtil.log(TAG, "onReceive: slot = " + slotId);
            if ("com.lenovo.ideafriend.mms.android.transaction.SEND_SMS_SUCCESS".equals(intent.getAction())) {
                if (slotId == SimApi.SLOT1) {
                    mHandler.postDelayed(mGetPhoneRunnbale1, 5 * 1000);
                } else if (slotId == SimApi.SLOT2) {
                    mHandler.postDelayed(mGetPhoneRunnbale2, 5 * 1000);
                }
            } else if ("com.lenovo.ideafriend.mms.android.transaction.SEND_SMS_FAIL".equals(intent.getAction())) {
                mSendSmsFailCount++;
                // Closes the wait dialog only when every SMS sent in this round has failed.
                if (mSendSmsFailCount == mSendSmsCount) {
                    dismissWaitingDialog();
                }
            }
        }
    };

    DialogInterface.OnKeyListener mKeylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Swallows the first back-key event so the wait dialog stays up. Other keys and
            // repeats fall through as unhandled.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginModel != null) {
            mLoginModel.removeListener(mLoginListener);
        }
        if (mLoginModel != null) {
            mRegisterModel.removeListener(mRegisterListener);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mGetPhoneRunnbale1);
            mHandler.removeCallbacks(mGetPhoneRunnbale2);
        }
        // the receiver is only registered together with the models in onCreate
        if (mMessageSendReceiver != null && mLoginModel != null) {
            unregisterReceiver(mMessageSendReceiver);
        }
    }

    /**
     * Builds the rows. Dual-card with one SIM uses that SIM's slot, dual-card with more SIMs uses
     * slots 0 and 1, and single-card always uses slot 0. No SIM means no rows.
     */
    public void getAutoRegisterInfo() {
        if (mSimCount > 0) {
            AutoRegisterInfo autoRegisterInfo = new AutoRegisterInfo();
            if (isSupportDualcard) {
                if (mSimCount == 1) {
                    int slot = SimApi.getInsertedSimInfoList().get(0).mSlot;
                    autoRegisterInfo = setAutoRegisterInfo(slot);
                    mAutoRegisterInfos.add(autoRegisterInfo);
                } else {
                    for (int i = 0; i < 2; i++) {
                        autoRegisterInfo = setAutoRegisterInfo(i);
                        mAutoRegisterInfos.add(autoRegisterInfo);
                    }
                }
            } else {
                int slot = 0;
                autoRegisterInfo = setAutoRegisterInfo(slot);
                mAutoRegisterInfos.add(autoRegisterInfo);
            }
        }
    }

    /**
     * Texts this slot's request id to the sp number stored for the slot. Example: if both rows
     * take the paid path, the first SMS is posted immediately and the second after 3000 ms.
     */
    private synchronized void sendSms(int slot) {
        int simId = 0;
        if (isSupportDualcard) {
            // Only dual-card devices pick a SIM id for sending; otherwise 0 is passed.
            simId = (int) SimApi.getSimIdBySlot(slot);
        }

        // the message id of the slot's request is sent as the SMS content
        String spCode = null;
        for (String mgId : mMsgidSlotMap.keySet()) {
            if (mMsgidSlotMap.get(mgId).intValue() == slot) {
                spCode = mgId;
            }
        }
        String spPhone = mSlotSpMap.get(slot);
        if (mIsSendSmsDelay) {
            mHandler.postDelayed(new SendSmsRunnbale(getApplicationContext(), spPhone, spCode, simId), 3000);
        } else {
            mHandler.post(new SendSmsRunnbale(getApplicationContext(), spPhone, spCode, simId));
        }
        mIsSendSmsDelay = true;
    }

    /**
     * Shared failure path for every request type: it closes the wait dialog, then toasts the
     * server's message or a generic failure text.
     */
    public void processRequestFail(String msgId, BaseReply reply) {
        dismissWaitingDialog();
        if (reply != null && !TextUtils.isEmpty(reply.msg)) {
            Message msg;
            // Stored in a field for the handler to read later, so a second failure before the
            // toast shows replaces the first message.
            mReplyMsg = reply.msg;
            msg = mHandler.obtainMessage(WHAT_REQ_FAIL_REPLY);
            mHandler.sendMessage(msg);
        }else{
            Message msg;
            msg = mHandler.obtainMessage(WHAT_REQ_FAIL_REPLY_EMPTY);
            mHandler.sendMessage(msg);
        }
    }

    private LoginListener mLoginListener = new LoginListener() {
        @Override
        public void onLoginOK(String phone, String loginMsgId) {
            // Logins whose id is not in this round's map are ignored, because the model may report
            // logins that this screen did not start.
            Integer loginSlot = mMsgidSlotMap.get(loginMsgId);
            if (loginSlot == null) {
                return;
            }
            Message msg = mHandler.obtainMessage(WHAT_REQ_LOGIN_OK);
            msg.obj = phone;
            msg.arg1 = loginSlot.intValue();
            mHandler.sendMessage(msg);

            mLoginOkCount++;
            mAllLoginOkCount++;
            // Example: two SIMs confirmed in one round, so mRegisterCount is 2. The second
            // onLoginOK makes mLoginOkCount 2 and closes the dialog.
            if (mLoginOkCount == mRegisterCount) {
                dismissWaitingDialog();
            }
            // Finishes once logins across all rounds equal the SIM count. For example, SIM1 in
            // round one and SIM2 in round two give 2 == 2.
            if (mAllLoginOkCount == mSimCount) {
                finish();
            }
        }

        @Override
        public void onLoginFail(String phone, String loginMsgId, BaseReply reply) {
            processRequestFail(loginMsgId, reply);
        }

    };

    private RegisterListener mRegisterListener = new RegisterListener() {

        @Override
        public void onQuickRegisterFail(String registerMsgId, BaseReply reply) {
            processRequestFail(registerMsgId, reply);
        }

        @Override
        public void onGetSpOk(String msgId, ReplyGetSp reply) {
            if (!mMsgidSlotMap.containsKey(msgId)) {
                return;
            }
            // Records where the SMS goes before sendSms reads it.
            mSlotSpMap.put(mMsgidSlotMap.get(msgId), reply.data.sp);
            if (mMsgidSlotMap.get(msgId) == SimApi.SLOT1) {
                sendSms(SimApi.SLOT1);
            } else if (mMsgidSlotMap.get(msgId) == SimApi.SLOT2) {
                sendSms(SimApi.SLOT2);
            }
            // Counted after queuing, for every accepted reply, so the receiver can tell when every
            // SMS of the round has failed.
            mSendSmsCount++;
        }

        @Override
        public void onGetSpFail(String msgId, BaseReply reply) {
            processRequestFail(msgId, reply);
        }

        @Override
        public void onGetPhoneOk(String msgId, ReqGetPhone request, ReplyGetPhone reply) {
            if (!mMsgidSlotMap.containsKey(request.spcode)) {
                return;
            }
            // Logs in with the server-issued phone and password under the original request's slot.
            // The new msgId is not in the map, so onLoginOK will ignore it.
            mLoginModel.netLogin(msgId, reply.data.phone, reply.data.pass, mMsgidSlotMap.get(request.spcode).intValue());

        }

        @Override
        public void onGetPhoneFail(String msgId, ReqGetPhone request, BaseReply reply) {
            if (!mMsgidSlotMap.containsKey(request.spcode)) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Retries every 1000 ms until the round is 60000 ms old, then reports failure. For
            // example, a failure at 59 s retries, and one at 61 s fails the round.
            if (currentTime - mStartRequestTime < MAX_REQUEST_TIEM) {
                if (mMsgidSlotMap.get(request.spcode).intValue() == SimApi.SLOT1) {
                    mHandler.postDelayed(mGetPhoneRunnbale1, 1000);
                } else if (mMsgidSlotMap.get(request.spcode).intValue() == SimApi.SLOT2) {
                    mHandler.postDelayed(mGetPhoneRunnbale2, 1000);
                }
            } else {
                processRequestFail(msgId, reply);
            }
        }

    };

    /**
     * Marks a row im_fee_open when the SIM lacks either a stored number or an ICCID, and
     * im_free_open when it has both. The title comes from the slot.
     */
    public AutoRegisterInfo setAutoRegisterInfo(int slot) {
        AutoRegisterInfo autoRegisterInfo = new AutoRegisterInfo();
        SIMInfo simInfo = SimApi.getSimInfoBySlot(slot);
        String phone = simInfo.mNumber;
        String iccid = simInfo.mICCId;

        autoRegisterInfo.title = (slot == SimApi.SLOT1) ? (getString(R.string.im_sim1)) : (getString(R.string.im_sim2));
        autoRegisterInfo.summary = (TextUtils.isEmpty(phone) || TextUtils.isEmpty(iccid)) ? getString(R.string.im_fee_open) : getString(R.string.im_free_open);
        
        return autoRegisterInfo;
    }

    /**
     * Drops paid-path rows whose ICCID maps to the OPERATOR_CMCC operator value. Rows are matched
     * to inserted SIMs by index.
     */
    public void shieldCMCC(){
        for(int i = 0; i < mAutoRegisterInfos.size(); i++){
            String iccid = SimApi.getInsertedSimInfoList().get(i).mICCId;
            int opr = StaticUtility1.getOperatorFromICCID(iccid);
            if(mAutoRegisterInfos.get(i).summary.equals(getString(R.string.im_fee_open)) 
                    && opr == OPERATOR_CMCC){
                mAutoRegisterInfos.remove(i);
            }
        }
    }
}
