/*
 * Shows whether two SMS receiver components are enabled and lets the user re-enable them. onResume
 * calls updateState, which reads both states through ToolUtils.Mms, caches them in the two flags,
 * and sets the status text and the button's visibility. A button click runs restore, which enables
 * only the components those flags mark as off, so restore depends on updateState having run first.
 */
package com.lenovo.ideafriend.test.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.test.utils.ToolUtils;

public class MmsComponentChecker extends Activity implements View.OnClickListener {
    private static final String TAG = "MmsComponentChecker";

    private Button mEnableButton;
    private TextView mReceiverStatus;
    /**
     * Both flags start as true, so restore does nothing if it is reached before updateState has
     * read the real states.
     */
    private boolean mIsPrivilegedSmsReceiverEnabled = true;
    private boolean mIsSmsReceiverEnabled = true;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mms_component_checker);

        mReceiverStatus = (TextView) this.findViewById(R.id.receiver_status);
        mEnableButton = (Button) this.findViewById(R.id.enable_button);
        mEnableButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateState();
    }

    @Override
    public void onClick(View v) {
        if (mEnableButton == v) {
            // The status text is set directly rather than re-read through updateState; the next
            // onResume checks the real states again.
            restore();
            mEnableButton.setVisibility(View.GONE);
            mReceiverStatus.setText(R.string.sms_fcn_restored);
        }
    }

    private void updateState() {
        mIsPrivilegedSmsReceiverEnabled = ToolUtils.Mms.isPrivilegedSmsReceiverEnabled(this);
        mIsSmsReceiverEnabled = ToolUtils.Mms.isSmsReceiverEnabled(this);
        if (mIsSmsReceiverEnabled && mIsPrivilegedSmsReceiverEnabled) {
            mReceiverStatus.setText(R.string.sms_fcn_normal);
            mEnableButton.setVisibility(View.GONE);
        } else {
            mReceiverStatus.setText(R.string.sms_fcn_disabled);
            mEnableButton.setVisibility(View.VISIBLE);
        }
    }

    private void restore() {
        if (!mIsPrivilegedSmsReceiverEnabled) {
            ToolUtils.Mms.enablePrivilegedSmsReceiver(this);
        }

        if (!mIsSmsReceiverEnabled) {
            ToolUtils.Mms.enableSmsReceiver(this);
        }
    }

}
