/*
 * Keyboard built from an XML layout resource that adds two negative custom key codes. The
 * two-argument constructor uses mode 0. The constructor taking width and height also uses mode 0
 * through the five-argument form. The other constructors pass their values straight to the
 * platform Keyboard.
 */
package com.lenovo.ideafriend.inputmethod;

import android.content.Context;
import android.inputmethodservice.Keyboard;

public class LenovoEntryKeyboard extends Keyboard {
	public static final int KEY_CODE_SMS_OKEY = -10;
    public static final int KEY_CODE_CONTACT_HIDE = -11;
	
    public LenovoEntryKeyboard(Context context, int xmlLayoutResId) {
        this(context, xmlLayoutResId, 0);
    }

    public LenovoEntryKeyboard(Context context, int xmlLayoutResId, int modeId, int width, int height) {
        super(context, xmlLayoutResId, modeId, width, height);
    }

    public LenovoEntryKeyboard(Context context, int xmlLayoutResId, int width, int height) {
        this(context, xmlLayoutResId, 0, width, height);
    }

    public LenovoEntryKeyboard(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
    }
}
