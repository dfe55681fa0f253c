/*
 * One row of the blocked-call list: onFinishInflate caches the name, number, date and checkbox
 * views from the inflated layout, and bind fills them from a CallData. The checkbox and its
 * checked state are shown only in selection mode, and the block date is formatted through
 * MessageUtils.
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
import com.lenovo.ideafriend.spamblocker.data.CallData;

public class CallBlockerListItem extends RelativeLayout {
    private TextView mAddressView;
    private TextView mNameView;
    private TextView mDateView;
    private CheckBox mMultiCheckbox;

    private CallData mCallBlockerContacts;

    Context mContext;
    public CallBlockerListItem(Context context, AttributeSet atributeSet) {
        super(context, atributeSet);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAddressView = (TextView) findViewById(R.id.address);
        mNameView = (TextView) findViewById(R.id.name);
        mDateView = (TextView) findViewById(R.id.date);
        mMultiCheckbox = (CheckBox) findViewById(R.id.multi_checkbox);
    }

    /**
     * Must run after onFinishInflate, which finds the views written here. The checked state is
     * only applied when isActionMode is true; otherwise the checkbox is just hidden.
     */
    public void bind(CallData callData, boolean bIsChecked, boolean isActionMode) {
        if (isActionMode) {
            mMultiCheckbox.setVisibility(View.VISIBLE);
            mMultiCheckbox.setChecked(bIsChecked);
        } else {
            mMultiCheckbox.setVisibility(View.GONE);
        }

        String name = callData.getName();
        // An empty name hides the name view, so a recycled row does not keep a name or
        // visibility from its previous binding.
        if (!TextUtils.isEmpty(name)) {
            mNameView.setVisibility(View.VISIBLE);
            mNameView.setText(name);
        } else {
            mNameView.setText("");
            mNameView.setVisibility(View.GONE);
        }
        mCallBlockerContacts = callData;
        mAddressView.setText(callData.getNumber());
        mDateView.setText(
                MessageUtils.formatTimeStampStringUISpec(getContext(), callData.getBlockdate(), false));
    }

}
