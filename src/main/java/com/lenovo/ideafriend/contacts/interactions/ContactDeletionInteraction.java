package com.lenovo.ideafriend.contacts.interactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.ideafriend.R;

/**
 * Asks whether to delete a contact and deletes it; a contact stored on a SIM card is deleted
 * from the card too (its entry in the card's phonebook given by URI and selection).
 */
public class ContactDeletionInteraction extends DialogFragment {
    private static final String TAG = "ContactDeletionInteraction";
    private static final String FRAGMENT_TAG = "deleteContact";

    private static final String ARG_CONTACT_URI = "contactUri";
    private static final String ARG_FINISH_WHEN_DONE = "finishWhenDone";
    private static final String ARG_SIM_URI = "simUri";
    private static final String ARG_SIM_WHERE = "simWhere";

    /** Asks to delete the contact; finishWhenDone closes the activity after the deletion. */
    public static ContactDeletionInteraction start(Activity activity, Uri contactUri,
            boolean finishWhenDone) {
        return start(activity, contactUri, finishWhenDone, null, null);
    }

    /** As above, for a contact of a SIM card: simUri and simWhere select its card entry. */
    public static ContactDeletionInteraction start(Activity activity, Uri contactUri,
            boolean finishWhenDone, Uri simUri, String simWhere) {
        // A null contact URI shows no dialog and returns null.
        if (contactUri == null) {
            return null;
        }
        final FragmentManager fragmentManager = activity.getFragmentManager();
        ContactDeletionInteraction fragment =
                (ContactDeletionInteraction) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        // Only one confirmation exists at a time. Dismissing while allowing state loss also works
        // after the activity has saved its state.
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        fragment = new ContactDeletionInteraction();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_CONTACT_URI, contactUri);
        args.putBoolean(ARG_FINISH_WHEN_DONE, finishWhenDone);
        // Both SIM arguments stay null for an ordinary contact, so doDeleteContact skips the card
        // step.
        args.putParcelable(ARG_SIM_URI, simUri);
        args.putString(ARG_SIM_WHERE, simWhere);
        fragment.setArguments(args);
        fragment.show(fragmentManager, FRAGMENT_TAG);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(R.string.deleteConfirmation)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDeleteContact();
                    }
                })
                .create();
    }

    private void doDeleteContact() {
        final Activity activity = getActivity();
        final Bundle args = getArguments();
        final ContentResolver resolver = activity.getContentResolver();
        final Uri simUri = args.getParcelable(ARG_SIM_URI);
        // The card entry goes first. If it fails, the contact is kept, so the card and the contact
        // stay in step.
        if (simUri != null) {
            final int deleted = resolver.delete(simUri, args.getString(ARG_SIM_WHERE), null);
            if (deleted <= 0) {
                // The card refused: the contact stays, as it still stands on the card.
                Log.w(TAG, "SIM entry not deleted: " + args.getString(ARG_SIM_WHERE));
                return;
            }
        }
        resolver.delete((Uri) args.getParcelable(ARG_CONTACT_URI), null, null);
        // The result is set, and the activity closed, only when the caller asked for it.
        if (args.getBoolean(ARG_FINISH_WHEN_DONE)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
