/*
 * Shows a dialog offering to open the URL carried by a received push message, titled with the
 * sender address or "Wap push" when none is given. Yes sends a view intent for the URL, and No
 * finishes the activity. A missing or empty URL finishes the activity at once with no dialog.
 * Leaving the foreground dismisses the dialog and finishes.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;

import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;

public class SiWapPushPromptActivity extends LenovoReaperActivity {
    /**
     * The name of the extra data in the incoming intent that contains the url.
     */
    public static final String EXTRA_URL = "extra_url";

    public static final String EXTRA_ADDR = "extra_addr";

    private AlertDialog mDialog = null;
    /**
     * Parsed in onCreate and read later by the Yes handler.
     */
    private Uri mUri = null;

    private static final String TAG = "Mms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "SiWapPushPromptActivity onCreate()!");

        Intent intent = getIntent();
        String name = intent.getStringExtra(EXTRA_ADDR);
        String url = intent.getStringExtra(EXTRA_URL);

        if (url == null || url.length() == 0) {
            finish();
            return;
        } else {
            mUri = Uri.parse(url);
        }

        // The fallback title is used only when the extra is absent; an empty string is kept as is.
        if (name == null) {
        	name = "Wap push";
        }

        String promptText = getResources().getString(R.string.si_push_received_and_launch, url);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(name);
        alertBuilder.setMessage(promptText);
        alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent openLink = new Intent(android.content.Intent.ACTION_VIEW, mUri);

                // Tags the view intent with this package's name as the browser application id.
                openLink.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                openLink.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                StaticUtility1.setActivityIntentInternalComponent(SiWapPushPromptActivity.this, openLink);
                // The Yes handler does not call finish; the activity ends through onPause once the
                // launched activity covers it.
                startActivity(openLink);
            }
        });

        alertBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        mDialog = alertBuilder.show();
        // Touching outside the dialog no longer dismisses it.
        mDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including launching the link, closes the dialog and the activity, so the
        // prompt never reappears on return.
        mDialog.dismiss();
        finish();
    }
}
