/*
 * Preference row that shows its own inflated layout and, when tapped, opens the system sync
 * settings limited to the contacts provider's authority. onCreateView supplies the row view,
 * onBindView then points mAccountContainer at the container inside that view, and onClick launches
 * the settings screen through the context kept by the constructors.
 */
package com.lenovo.ideafriend.contacts.widget;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;

public class AccountSettingLayout extends Preference {

	private Context mContext = null;
	private LinearLayout mAccountContainer = null;
	
	public AccountSettingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public AccountSettingLayout(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		mContext = context;
	}
	
	@Override
	protected void onClick() {
		Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[] {ContactsContract.AUTHORITY});
        // With this flag the launched settings screen is dropped from the task when the task is
        // reset, so coming back to the app does not land on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        StaticUtility1.setActivityIntentInternalComponent(mContext, intent);
        mContext.startActivity(intent);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		// The view built by super is not returned; the row shown comes from account_setting_layout
		// instead.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.account_setting_layout, parent, false);
		mAccountContainer = new LinearLayout(getContext());
		return view;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Replaces the placeholder LinearLayout made in onCreateView with the container found in
		// the bound view.
		mAccountContainer = (LinearLayout) view.findViewById(R.id.account_setting_layout);
	}
}
