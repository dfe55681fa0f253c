/*
 * Shows a confirmation dialog; on OK, an AsyncTask shows a non-cancelable progress dialog, deletes
 * the rows on a background thread and dismisses the progress when done.
 */
package com.lenovo.ideafriend.call.calllog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog.Calls;

import com.lenovo.ideafriend.R;

/**
 * Asks whether to clear the call log, then deletes every call (voicemails too) off the UI thread
 * behind a progress dialog.
 */
public class ClearCallLogDialog extends DialogFragment {
    private static final String TAG = "ClearCallLogDialog";

    /**
     * The tag lets the fragment manager find this dialog by name.
     */
    public static void show(FragmentManager fragmentManager) {
        new ClearCallLogDialog().show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The resolver and progress dialog are created while the activity is attached, and are
        // captured by the click listener and the task.
        final ContentResolver resolver = getActivity().getContentResolver();
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getString(R.string.clear_call_log_progress));
        progress.setIndeterminate(true);
        // Not cancelable, so the progress stays up until onPostExecute dismisses it after the
        // delete.
        progress.setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.clear_call_log_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onPreExecute and onPostExecute run on the UI thread and doInBackground
                        // on a worker thread, so the delete does not block the UI.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                progress.show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // A null selection and null arguments delete every row behind this
                                // URI.
                                resolver.delete(Calls.CONTENT_URI_WITH_VOICEMAIL, null, null);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                progress.dismiss();
                            }
                        }.execute();
                    }
                })
                .create();
    }
}
