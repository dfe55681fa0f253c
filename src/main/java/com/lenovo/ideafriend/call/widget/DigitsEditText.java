package com.lenovo.ideafriend.call.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The dialer's digits field: it takes the keys of the dialpad and never brings up the soft
 * keyboard, but keeps its cursor and selection for editing the number.
 */
public class DigitsEditText extends EditText {

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Focus alone no longer opens the soft keyboard, but the field stays focusable, so it
        // keeps its cursor and selection.
        setShowSoftInputOnFocus(false);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The call to super may bring up the input method, so the keyboard is hidden again after
        // every focus change.
        hideSoftInput();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        // A tap can ask for the keyboard inside super, so the keyboard is hidden only after super
        // has handled the event.
        hideSoftInput();
        return ret;
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides only while this view is the input method's target, so another view's keyboard is
        // left alone.
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }
}
