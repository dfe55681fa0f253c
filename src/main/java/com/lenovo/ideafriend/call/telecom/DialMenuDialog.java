/*
 * Shows a dialog of dialing options for a number given through setDialNumber and places the call
 * with a prefix chosen by the selected option. onClick maps each option row to a call type in
 * mCallType, refreshes the check marks through setCheckView and resets line1 to a fixed text. The
 * line5 option instead opens CountryCodeList, which writes its picked entry into line1. The line7
 * button runs startCall, which builds the number from mCallType, mDialNumber and line1, starts it
 * through CallUtils and dismisses the dialog. setDialNumber should be called before
 * onCreateDialog, because the call button's enabled state is fixed when the dialog is built.
 */
package com.lenovo.ideafriend.call.telecom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.common.CallUtils;

public class DialMenuDialog implements View.OnClickListener{
	
	private final Context mContext;
	
	/**
	 * MCC values from the country_mcc resource, read once in the constructor and used only by
	 * is133User.
	 */
	private final int[] m133List;

	private Dialog mDialog;

	/**
	 * line1 shows the prefix text that startCall parses, line2 to line6 are the option rows, and
	 * line7 is the call button.
	 */
	private TextView line1;
	private TextView line2;
	private TextView line3;
	private TextView line4;
	private TextView line5;
	private TextView line6;
	private ImageButton line7;
	
	/**
	 * Set by setDialNumber and read only in the CALL_TYPE_1_2 branch of startCall.
	 */
	private boolean mIsPhoneNumber;

	/**
	 * line2 and line3 both select CALL_TYPE_1_1, line4 selects CALL_TYPE_1_2, line5 selects
	 * CALL_TYPE_2 and line6 selects CALL_TYPE_3.
	 */
	private static final int CALL_TYPE_1_1 = 1;
	private static final int CALL_TYPE_1_2 = 2;
	private static final int CALL_TYPE_2 = 3;
	private static final int CALL_TYPE_3 = 4;

	/**
	 * Holds until a row is clicked; no check marks are drawn before that, because setCheckView
	 * only runs from onClick.
	 */
	private int mCallType = CALL_TYPE_1_1;
	
	// True when the configured MCC is in the country_mcc list.
	private boolean mIs133User; 
	
	private String mDialNumber;
	
	private final CountryCodeList mCountryCodeList;

	/**
	 * is133User runs once here, so the MCC is sampled at construction, and later configuration
	 * changes do not update line4's enabled state.
	 */
	public DialMenuDialog(Context context) {
		mContext = context;
		m133List = mContext.getResources().getIntArray(R.array.country_mcc);
		mIs133User = is133User();
		mCountryCodeList = new CountryCodeList(context);
	}

	public void setDialNumber(String num) {
		Log.v("telecom_DialMenuDialog", "setDialNumber num" + num);
		mDialNumber = num;
        // mIsPhoneNumber is true only for 11-digit numbers starting with 1; any other length
        // resets it to false.
        mIsPhoneNumber = false;
        // A null number leaves the flag false from the reset above. Only the first character is
        // tested, not whether the rest are digits.
        if(mDialNumber!=null && mDialNumber.length() == 11){
        	if(mDialNumber.substring(0, 1).equals("1")){
        		mIsPhoneNumber = true;
        	} else{
        		mIsPhoneNumber = false; 
        	}
        }
	}

	/**
	 * Each call builds new views. line1 is handed to the country list so that its picks land in
	 * this dialog.
	 */
	public Dialog onCreateDialog() {
		LayoutInflater infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = infalter.inflate(R.layout.dial_menu_dialog_layout, null);

		line1 = (TextView)view.findViewById(R.id.dial_menu_line1);
		mCountryCodeList.setCountryTv(line1);
		// line2 corresponds to CALL_TYPE_1_1, the default call type.
		
		line2 = (TextView)view.findViewById(R.id.dial_menu_line2);
		line2.setOnClickListener(this);
		
		line3 = (TextView)view.findViewById(R.id.dial_menu_line3);
		line3.setOnClickListener(this);
		
		line4 = (TextView)view.findViewById(R.id.dial_menu_line4);
		// The line4 option can only be chosen when the configured MCC matched an entry in
		// m133List.
		line4.setEnabled(mIs133User);
		line4.setOnClickListener(this);
		
		line5 = (TextView)view.findViewById(R.id.dial_menu_line5);
		line5.setOnClickListener(this);
		
		line6 = (TextView)view.findViewById(R.id.dial_menu_line6);
		line6.setOnClickListener(this);
		
		line7 = (ImageButton)view.findViewById(R.id.dial_menu_line7);
		// The call button needs a number of at least three characters; this is decided only here,
		// so a later setDialNumber does not change it.
		line7.setEnabled((mDialNumber!=null && mDialNumber.length()>=3));
		line7.setOnClickListener(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
			.setTitle(R.string.dial_menu_dialog_title)
			.setView(view);
		
		mDialog = builder.create();

		return mDialog;
	}

	private void startCall() {
		String dialNum = mDialNumber;
		Log.v("telecom_DialMenuDialog", "startCall mCallType=" + mCallType);
		switch(mCallType) {
		case CALL_TYPE_1_1:
		case CALL_TYPE_2:
			// The prefix is everything from the first '+' in line1 to the end. For example, line1
			// "Name +12" gives "+12" followed by mDialNumber. If line1 is empty or has no '+', no
			// call is started, but the dialog is still dismissed below.
			String text = line1.getText().toString();
			Log.v("telecom_DialMenuDialog", "startCall text" + text);
			if(!TextUtils.isEmpty(text)) {
				int index = text.indexOf('+');
				if(index >= 0 && index < text.length()) {
					String numPrefix = text.substring(index);
					if(!TextUtils.isEmpty(numPrefix)) {
						dialNum = numPrefix + mDialNumber;
						Log.v("telecom_DialMenuDialog", "startCall dialNum=" + dialNum);
						CallUtils.startSmartCall(mContext, CallUtils.newDialNumberIntent(dialNum));
					}
				}
			}
			break;
		// When mIsPhoneNumber is true, the number is prefixed as is. Otherwise a leading "0" is
		// dropped first, so "0105551234" becomes "105551234" before the prefix is added.
		case CALL_TYPE_1_2:
			Log.v("telecom_DialMenuDialog", "startCall mIsPhoneNumber=" + mIsPhoneNumber);
			if(mIsPhoneNumber) {
				dialNum = "**133*86" + mDialNumber;
			} else {
				if(mDialNumber.substring(0,1).endsWith("0")) {
					dialNum = mDialNumber.substring(1);
				}
				dialNum = "**133*86" + dialNum;
			}
			Log.v("telecom_DialMenuDialog", "startCall dialNum=" + dialNum);
			CallUtils.startSmartCall(mContext,CallUtils.newDialNumberIntent(dialNum));
			break;
		// Dials the number unchanged.
		case CALL_TYPE_3:
			Log.v("telecom_DialMenuDialog", "startCall mDialNumber=" + mDialNumber);
			CallUtils.startSmartCall(mContext,CallUtils.newDialNumberIntent(mDialNumber));
			break;
		default:
		}
		// Runs after every branch, so the dialog closes whether or not a call was started.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Sets all five row marks on each call, so no stale mark survives a switch. CALL_TYPE_1_1
	 * marks line2 and line3, and CALL_TYPE_1_2 marks line2 and line4. Needs onCreateDialog to have
	 * run, because the row fields are assigned there.
	 */
	private void setCheckView() {
		switch (mCallType) {
		case CALL_TYPE_1_1:
			line2.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_on_background, 0, 0, 0);
			line3.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_on_background, 0, 0, 0);
			line4.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line5.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line6.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			break;

		case CALL_TYPE_1_2:
			line2.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_on_background, 0, 0, 0);
			line3.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line4.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_on_background, 0, 0, 0);
			line5.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line6.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			break;
		case CALL_TYPE_2:
			line2.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line3.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line4.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line5.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_on_background, 0, 0, 0);
			line6.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			break;
		case CALL_TYPE_3:
			line2.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line3.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line4.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line5.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			line6.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_on_background, 0, 0, 0);
			break;
		default:
		}
	}

	/**
	 * Matches by view id. Every option except line5 resets line1 to the china string. line5 leaves
	 * line1 for the country list to fill and builds a fresh country dialog on each click.
	 */
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.dial_menu_line2:
			mCallType =  CALL_TYPE_1_1;
			line1.setText(R.string.china);
			setCheckView();
			break;
		case R.id.dial_menu_line3:
			 mCallType = CALL_TYPE_1_1;
			 line1.setText(R.string.china);
			 setCheckView();
			 break;
		case R.id.dial_menu_line4:
			 line1.setText(R.string.china);
			 mCallType = CALL_TYPE_1_2;
			 setCheckView();
			 break;
		case R.id.dial_menu_line5:
			 mCallType = CALL_TYPE_2;
			 setCheckView();
			 mCountryCodeList.onCreateDialog().show();
			 break;
		case R.id.dial_menu_line6:
			 mCallType = CALL_TYPE_3;
			 line1.setText(R.string.china);
			 setCheckView();
			 break;
		case R.id.dial_menu_line7:
			 startCall();
			 break;
		default:
		}
	}

	/**
	 * Returns true as soon as any entry equals the MCC in the current resource configuration, and
	 * false if none does or the list is empty.
	 */
	private boolean is133User() {
		Configuration config = mContext.getResources().getConfiguration();
		int curMcc = config.mcc;
		for(int i = 0; i < m133List.length; i++) {
			if(m133List[i] == curMcc) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the active network only; when there is no active network, the result is false.
	 */
	static public boolean isRoaming(Context context) {
		boolean isRoaming = false;
		ConnectivityManager connService = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connService.getActiveNetworkInfo();
		if ((netInfo != null) && netInfo.isRoaming()) {
			isRoaming = true;
		}
		if(isRoaming)
			Log.v("telecom_DialMenuDialog", "isRoaming=true");
		return isRoaming;
	}

}
