package com.lenovo.ideafriend.call;

import android.content.Context;
import android.widget.EditText;

import com.lenovo.adapter.IdeafriendAdapter;

/**
 * The dialer's special codes (IMEI, secret codes, SIM codes) typed into a search or digits field:
 * the device adapter handles those its ROM knows.
 */
public class SpecialCharSequenceMgrProxy {
    private SpecialCharSequenceMgrProxy() {
    }

    /**
     * Whether input was a special code and has been handled. textField is the field it was typed
     * in; the adapters' handlers answer on their own screens and leave it as it is.
     */
    public static boolean handleChars(Context context, String input, EditText textField) {
        return IdeafriendAdapter.SpecialCharSequenceMgrProxy_handleChars(context, input);
    }
}
package com.lenovo.ideafriend.call;

import android.content.Context;
import android.widget.EditText;

import com.lenovo.adapter.IdeafriendAdapter;

/**
 * The special dial codes typed where a number is entered (the contacts search on tablets): the
 * device's own handler decides whether the input is one of its codes and acts on it.
 */
public class SpecialCharSequenceMgrProxy {

    /**
     * Returns true when the input was a special code and has been handled. The text field is the
     * one the input was typed in (may be null).
     */
    public static boolean handleChars(Context context, String input, EditText textField) {
        if (context == null || input == null) {
            return false;
        }
        return IdeafriendAdapter.SpecialCharSequenceMgrProxy_handleChars(context, input);
    }
}
