/*
 * Collects a contact's distinct phone numbers and calls or texts one of them, depending on which
 * static entry built the instance. start resolves the contact URI, reads its numbers and notes a
 * super-primary one; with such a number or with at most one number it acts at once, otherwise it
 * shows a pick list. Either way the activity is told when the interaction ends, if it implements
 * OnDismissListener.
 */
package com.lenovo.ideafriend.contacts.interactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

/**
 * Calls or texts a contact: with one number (or a default number) at once, with several after
 * the user picks one. An activity that listens for dismissal is told when it is over.
 */
public class PhoneNumberInteraction {
    private final Activity mActivity;
    /**
     * True for a call and false for a message; it picks the dialog title and the intent in
     * perform.
     */
    private final boolean mCall;

    private PhoneNumberInteraction(Activity activity, boolean call) {
        mActivity = activity;
        mCall = call;
    }

    public static void startInteractionForPhoneCall(Activity activity, Uri contactUri) {
        new PhoneNumberInteraction(activity, true).start(contactUri);
    }

    public static void startInteractionForTextMessage(Activity activity, Uri contactUri) {
        new PhoneNumberInteraction(activity, false).start(contactUri);
    }

    private void start(Uri contactUri) {
        final ArrayList<String> numbers = new ArrayList<String>();
        String primary = null;
        // lookupContact resolves the URI to a current contact URI, or null when none is found, in
        // which case no number is read.
        final Uri contact = contactUri == null ? null
                : Contacts.lookupContact(mActivity.getContentResolver(), contactUri);
        if (contact != null) {
            final Cursor c = mActivity.getContentResolver().query(Phone.CONTENT_URI,
                    new String[] { Phone.NUMBER, Phone.IS_SUPER_PRIMARY },
                    Phone.CONTACT_ID + "=?",
                    new String[] { String.valueOf(ContentUris.parseId(contact)) }, null);
            if (c != null) {
                while (c.moveToNext()) {
                    final String number = c.getString(0);
                    // Numbers equal under PhoneNumberUtils.compare count once, so '555 0101' and
                    // '5550101' give one entry.
                    if (number == null || containsNumber(numbers, number)) {
                        continue;
                    }
                    numbers.add(number);
                    // A super-primary number becomes the default; if several rows are marked, the
                    // last one read wins.
                    if (c.getInt(1) != 0) {
                        primary = number;
                    }
                }
                c.close();
            }
        }
        // A default or a single number is used at once, zero numbers start nothing, and two or
        // more without a default go to the pick list; the first cases end at once, so dismissed
        // gets null as no dialog exists.
        if (primary != null || numbers.size() <= 1) {
            if (primary != null) {
                perform(primary);
            } else if (numbers.size() == 1) {
                perform(numbers.get(0));
            }
            dismissed(null);
        } else {
            final String[] items = numbers.toArray(new String[numbers.size()]);
            final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle(mCall ? R.string.call_disambig_title : R.string.sms_disambig_title)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            perform(items[which]);
                        }
                    }).create();
            // The dismiss listener fires after a pick and after a cancel alike, so the activity
            // hears of the end either way.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    dismissed(d);
                }
            });
            dialog.show();
        }
    }

    private static boolean containsNumber(ArrayList<String> numbers, String number) {
        for (String n : numbers) {
            if (PhoneNumberUtils.compare(n, number)) {
                return true;
            }
        }
        return false;
    }

    private void perform(String number) {
        // A tel: URI goes to ACTION_CALL and an smsto: URI to ACTION_SENDTO.
        final Intent intent = mCall
                ? new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null))
                : new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
        mActivity.startActivity(intent);
    }

    private void dismissed(DialogInterface dialog) {
        // Only an activity implementing OnDismissListener is told.
        if (mActivity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) mActivity).onDismiss(dialog);
        }
    }
}
