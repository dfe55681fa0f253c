package com.lenovo.ideafriend.call.activities;

import android.widget.EditText;

/**
 * A host activity of the call lists that has a dialpad of its own: the lists hide it while they
 * scroll and read its digits.
 */
public interface ICallActivityListener {
    void showDialpad(boolean show);

    /**
     * Takes a View visibility value: VISIBLE, INVISIBLE or GONE.
     */
    void setListVisibility(int visibility);

    EditText getDigitsWidget();
}
