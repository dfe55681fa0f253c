package com.lenovo.ideafriend.contacts.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Check box row of the settings screens. Written by the shell part with only what
 * UseTipsPreference uses: PREFERENCE_LEFT/PREFERENCE_RIGHT, the start and end padding of the last
 * bound check box row, so other rows can be indented the same way.
 */
public class CustomCheckBoxPreference extends CheckBoxPreference {

    /**
     * These are static and shared by every instance. They hold the padding of whichever row was
     * bound last, and stay 0 until a row is bound.
     */
    public static int PREFERENCE_LEFT = 0;
    public static int PREFERENCE_RIGHT = 0;

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Start and end padding follow the layout direction, so in right-to-left layouts start is
        // on the right.
        PREFERENCE_LEFT = view.getPaddingStart();
        PREFERENCE_RIGHT = view.getPaddingEnd();
    }
}
