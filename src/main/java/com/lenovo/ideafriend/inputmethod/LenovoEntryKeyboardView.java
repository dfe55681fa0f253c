/*
 * Keyboard view subclass that adds no behaviour of its own; its two constructors let layout XML
 * inflate it with attributes and style.
 */
package com.lenovo.ideafriend.inputmethod;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class LenovoEntryKeyboardView extends KeyboardView {

    public LenovoEntryKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LenovoEntryKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
