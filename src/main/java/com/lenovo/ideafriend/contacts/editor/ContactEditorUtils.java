package com.lenovo.ideafriend.contacts.editor;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Settings;

/**
 * Helpers of the contact editor.
 */
public class ContactEditorUtils {
    private static ContactEditorUtils sInstance;

    /**
     * Created once, on first use; the context is not kept.
     */
    public static synchronized ContactEditorUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactEditorUtils();
        }
        return sInstance;
    }

    /** Opens the system's screen for adding an account that syncs contacts. */
    public Intent createAddWritableAccountIntent() {
        final Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        // Limits the accounts offered to those that sync the contacts provider.
        intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[] { ContactsContract.AUTHORITY });
        return intent;
    }
}
