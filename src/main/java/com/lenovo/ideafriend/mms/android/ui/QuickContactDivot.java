/*
 * A QuickContactBadge under its own type, with no added behaviour, so layouts can name it
 * directly.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

/**
 * The contact photo of a recipient row: a QuickContactBadge.
 */
public class QuickContactDivot extends QuickContactBadge {
    public QuickContactDivot(Context context) {
        super(context);
    }

    /**
     * This is the constructor that layout inflation calls; every constructor passes its arguments
     * straight through.
     */
    public QuickContactDivot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickContactDivot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
