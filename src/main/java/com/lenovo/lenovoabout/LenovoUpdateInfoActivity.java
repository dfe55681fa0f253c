/*
 * Shows a new-version dialog for the package named in the intent, or for this app, built from the
 * last update info that UpdatePrefHelper saved. The activity only hosts the dialog: onCreate and
 * onNewIntent both reload the helpers and call showDialog, and dismissing the dialog saves the
 * checkbox state and finishes the activity. A forced update removes the cancel button and blocks
 * cancelling. The update button starts a download through UpdateManager when a network is
 * connected.
 */
package com.lenovo.lenovoabout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.lenovoabout.ui.AlertDialogBuilderFactory;
import com.lenovo.lenovoabout.update.LocalAppInfo;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.base.NetworkHelper;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;

public class LenovoUpdateInfoActivity extends Activity {
	/**
	 * Intent extra naming the package whose update is shown; an empty or missing value means this
	 * app.
	 */
	public static final String EXTRA_PACKAGE_NAME = "package_name";
	
    LocalAppInfo mLocalAppInfo;
    Dialog mDialog;
    TextView tvNewVersion;
    TextView tvDescription;
    CheckBox cbDontPromtNext;
    ImageView ivAppIcon;
    AboutConfig mAboutConfig;
    NetworkHelper mNetworkHelper;
    ToastHelper mToastHelper;
    AlertDialogBuilderFactory mAlertDialogBuilderFactory = new AlertDialogBuilderFactory();
    UpdateManager mUpdateManager;
    UpdateInfo mUpdateInfo;
    UpdatePrefHelper mUpdatePrefHelper;
    
    String mPackageName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        mAboutConfig = new AboutConfig(this);
        // The theme must be set here, before the dialog inflates any views, for it to apply.
        if("dark".equals(mAboutConfig.getTheme())){
        	setTheme(R.style.UpdateActivityTheme_Dark);
        } else {
        	setTheme(R.style.UpdateActivityTheme_Light);
        }
        
        mNetworkHelper = new NetworkHelper(this);
        mToastHelper = new ToastHelper(this);
        
        initUpdateHelpers();
        
        showDialog();
    }

	private void initUpdateHelpers() {
        mPackageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        if(TextUtils.isEmpty(mPackageName)){
        	mPackageName = getPackageName();
        }
        mLocalAppInfo = new LocalAppInfo(this, mPackageName);
        mUpdatePrefHelper = new UpdatePrefHelper(this, mPackageName);
        mUpdateManager = new UpdateManager(this, mPackageName);
        // The dialog is built entirely from this stored UpdateInfo, not from a new query.
        mUpdateInfo = mUpdatePrefHelper.getLastUpdateInfo();
	}
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so that initUpdateHelpers reads the new package extra rather than
		// the original one.
		setIntent(intent);
		initUpdateHelpers();
		showDialog();
	}

	private void showDialog() {
    	// Any exception while building, filling or showing the dialog finishes the activity rather
    	// than leaving it open without a dialog.
    	try{
    		createDialog();
    		initViews();
    		setListeners();
    		mDialog.show();
    	} catch(Exception e){
    		finish();
    	}
	}
	
	private void createDialog(){
		// The dialog is built only once. On a new intent the existing title, buttons and
		// force-update choice are kept, while initViews refreshes the texts.
		if(mDialog == null){
			AlertDialog.Builder builder = mAlertDialogBuilderFactory.createBuilder(this, mAboutConfig);
			builder.setTitle(mLocalAppInfo.app_name + " " + getString(R.string.SUS_FIND_NEW_VERSION));
            // 如果强制更新，不让用户取消
            if("Yes".equals(mUpdateInfo.ForceUpdate)){
            	// Only the exact string "Yes" counts as a forced update; the key listener also
            	// swallows back presses.
            	builder.setOnKeyListener(keylistener).setCancelable(false);
            } else {
            	builder.setNegativeButton(android.R.string.cancel, null);
            }
            builder.setPositiveButton(R.string.SUS_UPDATE, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no network, only a toast is shown and no download starts.
					if (!mNetworkHelper.isConnected()) {
						mToastHelper.shortToast(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE);
	    			} else {
	    				mUpdateManager.downloadUpdate();
	    				mDialog.dismiss();
	    			}
				}
			});
            View view = LayoutInflater.from(this).inflate(R.layout.ab_update_new_version_dialog, null);
            tvNewVersion = (TextView) view.findViewById(R.id.tvVersionInfo);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            cbDontPromtNext = (CheckBox) view.findViewById(R.id.cbNewVersionPrompt);
            ivAppIcon = (ImageView) view.findViewById(R.id.ivAppIcon);
            
            builder.setView(view);
            mDialog = builder.create();
		}
	}

    private void setListeners() {
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal whatever caused it, so the checkbox state is persisted
				// before the activity closes.
				mUpdatePrefHelper.setPromtNewVersion(cbDontPromtNext.isChecked());
				finish();// 如果Dialog已经销毁，关闭当前Activity.
			}
		});
	}

	private void initViews(){
		// The full package size is always shown. When patch updates are enabled, it is struck
		// through and the smaller real download size is added on the next line.
		String filesize = Formatter.formatFileSize(this, mUpdateInfo.query_result.newFullPKGSize);
		String verName = getString(R.string.SUS_CURRENT_VERSION) + ":   " + mLocalAppInfo.version_name + "\n" + getString(R.string.SUS_NEW_VERSION) + ":   " + mUpdateInfo.getVersionName() + "\n" + getString(R.string.SUS_UPDATEVERPROMPT_VERSIZE);
		if(mUpdateInfo.query_result.bPatchUpdateEnableFlag){
			String download_size = Formatter.formatFileSize(this, mUpdateInfo.query_result.downloadPKGRealSize);
			SpannableString ss = new SpannableString(verName+filesize+ " \n" +getString(R.string.ab_patch_update) + ": " + download_size);
			// Example: if verName is 40 characters long and filesize is "12 MB", characters 40
			// through 44 get the strikethrough, covering exactly the full-size text.
			ss.setSpan(new StrikethroughSpan(), verName.length(), verName.length() + filesize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvNewVersion.setText(ss);
		}
		else{
			tvNewVersion.setText(verName + filesize);
		}
		ivAppIcon.setImageDrawable(mLocalAppInfo.loadIcon());
		ivAppIcon.setContentDescription(mLocalAppInfo.app_name);
		tvDescription.setText(mUpdateInfo.UpdateDesc);
		// Loaded from the same preference that the dismiss listener writes back, so the choice
		// carries over between prompts.
		cbDontPromtNext.setChecked(mUpdatePrefHelper.isPromtNewVersion());
	}
	
	public DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            // Consumes only the first back key event; repeated events and other keys fall through
            // to the dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
}
