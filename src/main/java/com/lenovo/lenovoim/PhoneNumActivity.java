/*
 * Screen where the user enters or confirms a phone number for one SIM slot before requesting a
 * code. onCreate wires views, listeners and the register listener, then prefills the number from
 * stored user info or the SIM. Next is enabled only with text present and the agreement box
 * checked. Pressing it validates the number, rejects one already registered on the other slot, and
 * after confirmation calls netGetPass. The matching success callback opens AuthNumActivity; a
 * broadcast of ACTION_FINISH_ACTIVITY or the back icon closes the screen.
 */
package com.lenovo.lenovoim;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.imclientlib.common.util.PhoneUtil;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.lenovoim.base.TextWatcherImpl;
import com.lenovo.lenovoim.base.UiTaskExcutor;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.RegisterModel;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.lenovoim.model.listener.RegisterListener;

public class PhoneNumActivity extends NonFormBaseActivity {
	public static final String ACTION_FINISH_ACTIVITY = "com.lenovo.finishActivity";
	//intent extra
	public static final String EXTRA_PHONE = "phone";
	public static final String EXTRA_SLOT = "slot";
	public static final String EXTRA_TYPE = "type";
	//type
	public static final String TYPE_ENTER = "enter";

	private ImageView ivBack;
	private Button btnNext;
	private EditText etPhone;
	private CheckBox cbAgree;
	private TextView tvAgree;
	private TextView tvTerm;
	private String mPhone;
	private String mPhoneShow;
	/**
	 * Defaults to SLOT1 and is overwritten from EXTRA_SLOT in onCreate.
	 */
	private int mSlot = SimApi.SLOT1;
	private UiTaskExcutor mUiTaskExcutor = new UiTaskExcutor();
	/**
	 * Id returned by netGetPass for this screen's request; onGetPassOK compares against it so
	 * replies for other ids are ignored.
	 */
	private String mRegisterMsgId;

	private BroadcastReceiver mActivityFinishReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			PhoneNumActivity.this.finish();
		}
	};

	/**
	 * UI work from both callbacks is handed to mUiTaskExcutor instead of being done inside the
	 * callback.
	 */
	private RegisterListener mRegisterListener = new RegisterListener(){

		@Override
		public void onGetPassOK(String msgId) {
			if(msgId.equals(mRegisterMsgId)){
				mUiTaskExcutor.execute(new Runnable(){
					@Override
					public void run() {
						dismissWaitingDialog();
						startAuthNumActivity();
					}
				});
			}
		}

		@Override
		public void onGetPassFail(String msgId, final BaseReply reply) {
			mUiTaskExcutor.execute(new Runnable(){
				@Override
				public void run() {
					dismissWaitingDialog();
					showErrorToast(reply);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_phone_num);
		mSlot = getIntent().getIntExtra(EXTRA_SLOT, SimApi.SLOT1);
		// Paired with removeListener in onDestroy; both go through getRegisterModel.
		getRegisterModel().addListener(mRegisterListener);
		registerFinishReceiver();
		// Order matters: views must exist before listeners attach, and listeners must be attached
		// before initViews sets text so the watcher refreshes the Next button.
		findViews();
		setListeners();
		initViews();
		
		//get phone number
		UserInfo userInfo = getUserModel().getUserInfoBySlot(mSlot);
		if(userInfo!=null && !TextUtils.isEmpty(userInfo.phone)){
			mPhone = userInfo.phone;
		}else if(mSlot == SimApi.SLOT1){
			//from SIM CARD
			TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			mPhone = tm.getLine1Number();
		}
		if(!TextUtils.isEmpty(mPhone)){
			mPhone = PhoneUtil.removeChinaCode(mPhone);
			mPhoneShow = PhoneUtil.convertPhoneToShow(mPhone);
			etPhone.setText(mPhoneShow);
			// Put the cursor at the end of the formatted number.
			etPhone.setSelection(mPhoneShow.length());
		}
	}

	private void findViews() {
		ivBack = (ImageView) getIdeafriendBaseInterface().getActionBarView(false).findViewById(R.id.action_bar_up);
		btnNext = (Button) findViewById(R.id.im_btn_top_right);
		etPhone = (EditText) findViewById(R.id.im_edit_phonenum);
		cbAgree = (CheckBox) findViewById(R.id.im_check_read_agree);
		tvAgree = (TextView) findViewById(R.id.im_tx_read_agree);
		tvTerm = (TextView) findViewById(R.id.im_tx_terms);
	}

	private void setListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneNumActivity.this.finish();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blanks inserted by the text watcher are stripped, e.g. "138 1234 5678" becomes
				// "13812345678" before validation.
				mPhoneShow = etPhone.getText().toString();
				mPhone = PhoneUtil.removeBlanks(mPhoneShow);
				if(TextUtils.isEmpty(mPhone) || !PhoneUtil.isMobile(mPhone)){
					showPhoneNumErrorDialog();
				} else if(isRegistered(mPhone)){
					showPhoneIsRegisteredDialog();
				} else {
					showConfirmDialog();
				}
			}
		});
		tvTerm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PhoneNumActivity.this, TermsActivity.class));
			}
		});
		etPhone.addTextChangedListener(new TextWatcherImpl() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				refreshNextButtonStatus();
				if(count==1){
					 //输入1个字符情况
					if(s.length()==3){
						etPhone.setText(s + " ");
						etPhone.setSelection(4);
					}
					if(s.length()==4 && s.charAt(3)!=' '){
						etPhone.setText(s.subSequence(0, 3) + " " + s.subSequence(3, 4));
						etPhone.setSelection(5);
					}
					if(s.length()==8){
						etPhone.setText(s + " ");
						etPhone.setSelection(9);
					}
					if(s.length()==9 && s.charAt(8)!=' '){
						etPhone.setText(s.subSequence(0, 8) + " " + s.subSequence(8, 9));
						etPhone.setSelection(10);
					}
				}else if(count==0){
					//删除一个字符情况
					if(s.length()==4){
						etPhone.setText(s.subSequence(0, s.length()-1));
						etPhone.setSelection(3);
					}
					if(s.length()==9){
						etPhone.setText(s.subSequence(0, s.length()-1));
						etPhone.setSelection(8);
					}
				}
			}
		});
		etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Uses the same rule as the button's enabled state so the keyboard action cannot
				// bypass it; returning true consumes the action either way.
				if(shouldEnableNextButton()){
					btnNext.performClick();
				}
				return true;
			}
		});
		cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshNextButtonStatus();
			}
		});
	}

	/**
	 * Looks at the other slot: SLOT1 checks SLOT2, any other slot checks SLOT1. A match needs the
	 * same phone and a non-empty stored pass.
	 */
	private boolean isRegistered(String phone) {
		int another_slot;
		if(mSlot == SimApi.SLOT1){
			another_slot = SimApi.SLOT2;
		}else{
			another_slot = SimApi.SLOT1;
		}
		UserInfo userInfo = getUserModel().getUserInfoBySlot(another_slot);
		return userInfo!=null && phone.equals(userInfo.phone) && !TextUtils.isEmpty(userInfo.pass);
	}

	private void initViews() {
		btnNext.setText(R.string.im_next);
		setNextButtonEnable(false);
		etPhone.setFocusable(true);
		etPhone.setFocusableInTouchMode(true);
		etPhone.requestFocus();

		// A phone passed in the intent is shown first; onCreate may replace it with the stored or
		// SIM number.
		String phone = getIntent().getStringExtra(EXTRA_PHONE);
		if(!TextUtils.isEmpty(phone)){
			etPhone.setText(phone);
		}
		// The agreement row is hidden for the enter type and shown otherwise.
		if(isEnterType()){
			cbAgree.setVisibility(View.INVISIBLE);
			tvAgree.setVisibility(View.INVISIBLE);
			tvTerm.setVisibility(View.INVISIBLE);
		}else{
			cbAgree.setVisibility(View.VISIBLE);
			tvAgree.setVisibility(View.VISIBLE);
			tvTerm.setVisibility(View.VISIBLE);
		}
	}

	private boolean isEnterType() {
		return TYPE_ENTER.equals(getIntent().getStringExtra(EXTRA_TYPE));
	}

	private void refreshNextButtonStatus() {
		setNextButtonEnable(shouldEnableNextButton());
	}

	/**
	 * Enabled only when the field has text and the agreement box is checked.
	 */
	private boolean shouldEnableNextButton() {
		return !TextUtils.isEmpty(etPhone.getText()) && cbAgree.isChecked();
	}

	/**
	 * Text color follows the enabled state: black when enabled, gray when disabled.
	 */
	private void setNextButtonEnable(boolean enable){
		btnNext.setEnabled(enable);
		if(enable){
			btnNext.setTextColor(getResources().getColor(R.color.im_black));
		}else{
			btnNext.setTextColor(getResources().getColor(R.color.im_txt_gray));
		}
	}

	private void startAuthNumActivity() {
		Intent intent = new Intent(this, AuthNumActivity.class);
		intent.putExtra(EXTRA_PHONE, mPhone);
		// Stored under the key "phoneShow", the formatted number with spaces, next to the plain
		// one under "phone".
		intent.putExtra(EXTRA_PHONE+"Show", mPhoneShow);
		intent.putExtra(EXTRA_SLOT, mSlot);
		// This screen stays open; it closes on back or when ACTION_FINISH_ACTIVITY is broadcast.
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		unregisterFinishReceiver();
		// Removing the listener stops register callbacks from touching this destroyed screen.
		getRegisterModel().removeListener(mRegisterListener);
		super.onDestroy();
	}

	private void showPhoneIsRegisteredDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Uses the formatted number as typed, with spaces.
		String html = mPhoneShow + getString(R.string.im_phone_exist_dialog_message);
		builder.setMessage(html);
		builder.setTitle(R.string.im_phone_exist_dialog_title);
		builder.setNegativeButton(R.string.im_ensure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.im_cancel, null);
		builder.create().show();
	}

	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String html = getString(R.string.im_phone_next_dialog_message) + "\n" + mPhoneShow;
		builder.setMessage(html);
		builder.setTitle(R.string.im_phone_next_dialog_title);
		builder.setNegativeButton(R.string.im_ensure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//get auth number
				UserInfo userInfo = new UserInfo();
				userInfo.phone = mPhone;
				// The returned id is kept so onGetPassOK can match its reply; the waiting dialog
				// shown next is dismissed by either callback.
				mRegisterMsgId = getRegisterModel().netGetPass(mPhone);
				showWaitingDialog(R.string.im_tip_getauthnuming);
			}
		});
		builder.setPositiveButton(R.string.im_cancel, null);
		builder.create().show();
	}

	protected void showPhoneNumErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.im_phone_num_error);
		builder.setTitle(R.string.im_phone_next_dialog_title);
		builder.setNegativeButton(R.string.im_ensure, null);
		builder.create().show();
	}

	private void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH_ACTIVITY);
		// Any broadcast of ACTION_FINISH_ACTIVITY finishes this screen, letting later screens in
		// the flow close it.
		registerReceiver(mActivityFinishReceiver, filter);
	}

	private void unregisterFinishReceiver() {
		if(mActivityFinishReceiver != null){
			unregisterReceiver(mActivityFinishReceiver);
		}
	}

	/**
	 * A fresh lookup through ModelFactory on each call; adding and removing the listener both rely
	 * on it returning the model that holds the listener.
	 */
	private RegisterModel getRegisterModel(){
		return ModelFactory.getRegisterModel(this);
	}

	private UserModel getUserModel(){
		return ModelFactory.getUserModel(this);
	}
}
