package com.lenovo.ideafriend.contacts;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.lenovo.ideafriend.contacts.detail.ContactDetailFragment;

/**
 * Sharing the contact shown over NFC (Android Beam) from the detail screen. Beam (the NDEF push
 * of NfcAdapter) is gone from the platform since API 34, so on this SDK there is nothing to
 * register: the contact is shared through the detail's other routes.
 */
public class NfcHandler {
    private static final String TAG = "ContactNfcHandler";

    /**
     * Never registers anything: without NFC hardware it returns quietly, otherwise it only logs.
     */
    public static void register(Activity activity, ContactDetailFragment fragment) {
        if (NfcAdapter.getDefaultAdapter(activity.getApplicationContext()) == null) {
            return;
        }
        Log.i(TAG, "NDEF push is not available on this platform; nothing registered");
    }
}
