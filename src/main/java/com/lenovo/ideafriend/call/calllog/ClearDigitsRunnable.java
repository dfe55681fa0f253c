/*
 * Empties the digits field when run; does nothing if the field is unset or already empty.
 */
package com.lenovo.ideafriend.call.calllog;

import android.widget.EditText;

class ClearDigitsRunnable implements Runnable {
    EditText digits;

    @Override
    public void run() {
        if(digits != null && digits.length() != 0) {
            digits.setText("");
        }
    };
}
