/*
 * Hides the soft keyboard for a given view, after first making that view unable to take focus, so
 * it stops receiving keyboard input.
 */
package com.lenovo.feedback.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class MyUtils {
    
    public static void closeInputMethodWindow(Context context,View view) {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens with a null view or no input method service. Otherwise the view stays
        // non-focusable afterwards, so callers must restore focusability to make it editable
        // again.
        if (manager != null && view != null) {
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.requestFocus();
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
