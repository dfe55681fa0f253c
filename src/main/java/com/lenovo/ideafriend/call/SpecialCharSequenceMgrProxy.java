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
