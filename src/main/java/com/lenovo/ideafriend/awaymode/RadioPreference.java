package com.lenovo.ideafriend.awaymode;

import android.content.Context;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.lenovo.ideafriend.R;

/**
 * A two-state preference shown with a radio button. Clicking it checks it; it is unchecked only
 * by code (the other choice of its group being checked), so setChecked fires no change listener.
 */
public class RadioPreference extends TwoStatePreference {

    public RadioPreference(Context context) {
        this(context, null);
    }

    public RadioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.away_mode_preference_widget_radio);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View radio = view.findViewById(android.R.id.checkbox);
        // If the widget layout holds no Checkable at android.R.id.checkbox, the state is simply
        // not drawn.
        if (radio instanceof Checkable) {
            ((Checkable) radio).setChecked(isChecked());
        }
    }

    @Override
    protected void onClick() {
        // a checked radio stays checked
        if (isChecked()) {
            return;
        }
        // Only an unchecked radio gets here, so super.onClick can only turn it on, firing the
        // change listener.
        super.onClick();
    }
}
