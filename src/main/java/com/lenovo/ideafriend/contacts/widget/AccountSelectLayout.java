/*
 * Preference row that, when tapped, opens the account filter screen for a result. The tap only
 * works when the preference's context is an Activity, because starting an activity for a result
 * needs one. The result comes back to that activity's onActivityResult under request code 6.
 */
package com.lenovo.ideafriend.contacts.widget;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.ideafriend.contacts.model.AccountFilterUtil;

public class AccountSelectLayout extends Preference{
	private Context mContext = null;
	
	public AccountSelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public AccountSelectLayout(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		mContext = context;
	}
	
	private static final int SUBACTIVITY_ACCOUNT_FILTER = 6;

	@Override
	protected View onCreateView(ViewGroup parent) {
		return super.onCreateView(parent);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}
	
	@Override
	protected void onClick() {
		if (mContext instanceof Activity) {
			AccountFilterUtil.startAccountFilterActivityForResult(((Activity) mContext), SUBACTIVITY_ACCOUNT_FILTER);
		}
	}
}
