/*
 * Gates actions behind a confirmation dialog when AboutConfig reports a CMCC build. Each prompt
 * type, named by the PROMPT_ constants, is suppressed separately through UpdatePrefHelper. prompt
 * either runs the given action at once or defers it to the dialog's OK button. Cancel has no
 * listener, so the action is dropped and nothing is saved.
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

public class CmccPromptHelper {
    /**
     * Keys passed as promt_type; ticking the checkbox for one, e.g. PROMPT_EMAIL, leaves the other
     * types still prompting.
     */
    public final static String PROMPT_WEBSITE = "cmcc_prompt_website";
    public final static String PROMPT_EMAIL = "cmcc_prompt_eamil";
    public final static String PROMPT_WEIBO = "cmcc_prompt_weibo";
    public final static String PROMPT_UPGRADE_BUTTON = "cmcc_prompt_btn";
    Context mContext;
    UpdatePrefHelper mUpdatePrefHelper;
    AlertDialogBuilderFactory mAlertDialogBuilderFactory = new AlertDialogBuilderFactory();
    AboutConfig mAboutConfig;

    public CmccPromptHelper(Activity activity) {
        mContext = activity;
        mUpdatePrefHelper = new UpdatePrefHelper(mContext);
        mAboutConfig = new AboutConfig(mContext);
    }

    public void prompt(String promt_type, Runnable next) {
        if (mAboutConfig.isCmcc() && !mUpdatePrefHelper.isCmccDontPromt(promt_type)) {
            showPromtDialog(promt_type, next);
        } else {
            // Non-CMCC builds and suppressed types run next synchronously, on the caller's thread,
            // before prompt returns.
            next.run();
        }
    }

    private void showPromtDialog(final String promt_type, final Runnable next) {
        final AlertDialog.Builder dialog = mAlertDialogBuilderFactory.createBuilder(mContext, mAboutConfig);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.ab_network_prompt, null);
        final CheckBox dont_promt_next = (CheckBox) contentView.findViewById(R.id.lenovo_about_cmcc_checkbox);
        // The checkbox is read only when OK is pressed, so cancelling never stores suppression.
        dialog.setTitle(R.string.lenovo_about_prompt)
                .setView(contentView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dont_promt_next.isChecked()) {
                            mUpdatePrefHelper.setCmccDontPromt(promt_type);
                        }
                        next.run();
                    }
                })
                .show();
    }
}
