/*
 * Asks whether background data should be enabled, and remembers when the user opts out of further
 * prompts. prompt checks the stored don't-prompt flag before building the dialog. Either button
 * saves that flag when the checkbox is ticked, but only OK enables background data through
 * AboutConfig.
 */
package com.lenovo.lenovoabout.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.AlertDialogBuilderFactory;

public class BackgroundDataPromptHelper {
    Context mContext;
    UpdatePrefHelper mUpdatePrefHelper;
    AlertDialogBuilderFactory mAlertDialogBuilderFactory = new AlertDialogBuilderFactory();
    AboutConfig mAboutConfig;

    public BackgroundDataPromptHelper(Activity activity) {
        mContext = activity;
        mUpdatePrefHelper = new UpdatePrefHelper(mContext);
        mAboutConfig = new AboutConfig(mContext);
    }

    public void prompt() {
        if (!mUpdatePrefHelper.isBackGroundDataDontPromt()) {
            showPromtDialog();
        }
    }

    public void showPromtDialog() {
        final AlertDialog.Builder dialog = mAlertDialogBuilderFactory.createBuilder(mContext, mAboutConfig);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.ab_background_data_prompt, null);
        // Declared final so both click listeners read the checkbox state at the moment a button is
        // pressed, not when the dialog is built.
        final CheckBox dont_promt_next = (CheckBox) contentView.findViewById(R.id.cbDontPromtAgain);
        dialog.setTitle(R.string.lenovo_about_prompt)
                .setView(contentView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel still honours the checkbox, so a user can decline and also
                        // silence future prompts.
                        if (dont_promt_next.isChecked()) {
                            mUpdatePrefHelper.setBackGroundDataDontPromt();
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dont_promt_next.isChecked()) {
                            mUpdatePrefHelper.setBackGroundDataDontPromt();
                        }
                        // Enabling happens only here; cancelling leaves background data as it was.
                        mAboutConfig.backgroundDataEnable(true);
                    }
                })
                .show();
    }

}
