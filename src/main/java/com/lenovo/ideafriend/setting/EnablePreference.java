package com.lenovo.ideafriend.setting;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

/**
 * A settings row that opens a sub-screen and shows on its right whether the feature behind it is
 * on or off (setEnable), as the sub-screen last stored it.
 */
public class EnablePreference extends Preference {
    private boolean mEnable;

    public EnablePreference(Context context) {
        this(context, null);
    }

    public EnablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The widget layout must hold R.id.enable_state. Without it, onBindView shows no state
        // text.
        setWidgetLayoutResource(R.layout.preference_enable_state);
    }

    public void setEnable(boolean enable) {
        // Rebinds only on a real change, so setting the same state again does not redraw the row.
        if (mEnable != enable) {
            mEnable = enable;
            notifyChanged();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView state = (TextView) view.findViewById(R.id.enable_state);
        if (state != null) {
            state.setText(mEnable ? R.string.enable_state_on : R.string.enable_state_off);
        }
    }
}
