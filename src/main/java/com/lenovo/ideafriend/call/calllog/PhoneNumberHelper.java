package com.lenovo.ideafriend.call.calllog;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.ContactsApplication;

/**
 * What can be done with a number of the call log (call it, send it an SMS), and how it is shown.
 * The call log marks an unknown caller with "-1", a private one with "-2" and a pay phone with "-3".
 */
public class PhoneNumberHelper {
    private static final String UNKNOWN_NUMBER = "-1";
    private static final String PRIVATE_NUMBER = "-2";
    private static final String PAYPHONE_NUMBER = "-3";

    /** The voicemail number, read from the phone by getVoiceMailNumber (null until then). */
    private static volatile String sVoiceMailNumber;

    private final Resources mResources;

    public PhoneNumberHelper(Resources resources) {
        mResources = resources;
    }

    /** Whether the number is a real one that can be dialled. */
    public static boolean canPlaceCallsTo(CharSequence number) {
        return !TextUtils.isEmpty(number)
                && !(TextUtils.equals(number, UNKNOWN_NUMBER)
                        || TextUtils.equals(number, PRIVATE_NUMBER)
                        || TextUtils.equals(number, PAYPHONE_NUMBER));
    }

    /** Same as canPlaceCallsTo: the number is not empty and not an unknown/private/pay phone mark. */
    public static boolean isRealNumber(String number) {
        return canPlaceCallsTo(number);
    }

    /** The text to show for a number: the voicemail or unknown names, else the formatted number. */
    public CharSequence getDisplayNumber(CharSequence number, CharSequence formattedNumber) {
        // Checked first so an empty number shows nothing rather than the unknown text.
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // Tested before voicemail, so the unknown, private and pay phone marks always show as
        // unknown.
        if (!canPlaceCallsTo(number)) {
            return mResources.getString(R.string.unknown);
        }
        if (isVoicemailNumber(number)) {
            return mResources.getString(R.string.voicemail);
        }
        if (TextUtils.isEmpty(formattedNumber)) {
            return number;
        }
        return formattedNumber;
    }

    public boolean isVoicemailNumber(CharSequence number) {
        // Read once into a local so both checks use the same value if another thread refreshes it
        // meanwhile.
        String voiceMail = sVoiceMailNumber;
        return !TextUtils.isEmpty(number) && !TextUtils.isEmpty(voiceMail)
                && PhoneNumberUtils.compare(number.toString(), voiceMail);
    }

    public boolean isVoiceMailNumber(String number) {
        return isVoicemailNumber(number);
    }

    /** The voicemail check for a call on one SIM; there is one voicemail number on this host. */
    public boolean isVoiceMailNumberForMtk(String number, int subId) {
        // subId is not used: every SIM is checked against the same voicemail number.
        return isVoicemailNumber(number);
    }

    public boolean isEmergencyNumber(String number, Context context) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any runtime error from the phone service counts as not an emergency number.
        try {
            return tm != null && tm.isEmergencyNumber(number);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A SIP address (user@host) rather than a phone number. */
    public boolean isSipNumber(CharSequence number) {
        // "%40" is "@" percent-encoded, as it appears in an encoded SIP URI.
        return number != null && (number.toString().contains("@") || number.toString().contains("%40"));
    }

    /** The URI that calls the number: sip: for a SIP address, else tel:. */
    public Uri getCallUri(String number) {
        return Uri.fromParts(isSipNumber(number) ? "sip" : "tel", number, null);
    }

    public boolean canSendSmsTo(CharSequence number) {
        // Voicemail and SIP addresses can be called but get no SMS.
        return canPlaceCallsTo(number) && !isVoicemailNumber(number) && !isSipNumber(number);
    }

    /** Reads the voicemail number from the phone and keeps it for the isVoicemailNumber checks. */
    public static String getVoiceMailNumber() {
        // With no application context the previous value is kept and returned.
        Context context = ContactsApplication.getInstance();
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                sVoiceMailNumber = tm == null ? null : tm.getVoiceMailNumber();
            } catch (SecurityException e) {
                sVoiceMailNumber = null;
            }
        }
        return sVoiceMailNumber;
    }
}
