/*
 * One row of the blocked-SMS list. It finds its child views once after inflation, and bind fills
 * them from an SmsData each time the adapter reuses the row. The checkbox follows action mode, and
 * the name is hidden when empty. Rows with a nonzero mms type show a fixed label in place of the
 * body and hide the date.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.android.util.MessageUtils;
import com.lenovo.ideafriend.spamblocker.data.SmsData;
import com.lenovo.ideafriend.utils.PhoneNumberUtilsExt;

public class SmsBlockerListItem extends RelativeLayout {
	private TextView mAddressView;
	private TextView mNameView;
	private TextView mDateView;
	private TextView mMessageView;
	private CheckBox mMultiCheckbox;
	private SmsData mSmsBlockerMessage;
	Context mContext;

	public SmsBlockerListItem(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		// Child views are looked up only here, so bind works only on a fully inflated row.
		super.onFinishInflate();
		mAddressView = (TextView) findViewById(R.id.address);
		mNameView = (TextView) findViewById(R.id.name);
		mDateView = (TextView) findViewById(R.id.date);
		mMessageView = (TextView) findViewById(R.id.message);
		mMultiCheckbox = (CheckBox) findViewById(R.id.sms_checkbox);
	}

	public void bind(SmsData message, boolean bIsChecked,boolean isActionMode) {
		// The checked state is applied only in action mode. Outside it, the checkbox is hidden and
		// keeps its old value.
		if (isActionMode) {
			mMultiCheckbox.setVisibility(View.VISIBLE);
			mMultiCheckbox.setChecked(bIsChecked);
		}else{
			mMultiCheckbox.setVisibility(View.GONE);
		}

		String name = message.getName();

		if (!TextUtils.isEmpty(name)) {
			mNameView.setVisibility(View.VISIBLE);
			mNameView.setText(name);
		} else {
			mNameView.setVisibility(View.GONE);
		}
		mSmsBlockerMessage = message;
		// The number passes through an RTL fix for a leading plus sign before display.
		mAddressView.setText(PhoneNumberUtilsExt
				.fixPhoneNumberPlusSymbolOnRtl(message.getnumber()));
		int mmstype = message.getmmstype();
		// Type 0 shows the formatted date_received and the body. Any other type hides the date and
		// shows a fixed label.
		if (mmstype == 0) {
			mDateView.setVisibility(View.VISIBLE);
			mDateView.setText(MessageUtils.formatTimeStampStringUISpec(
					getContext(), message.getdatereceived(), false));
			mMessageView.setText(message.getbody());
		} else {
			mDateView.setVisibility(View.GONE);
			mMessageView.setText(R.string.label_message);
		}
	}
}
