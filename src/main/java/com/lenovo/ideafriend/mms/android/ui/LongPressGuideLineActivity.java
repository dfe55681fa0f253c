package com.lenovo.ideafriend.mms.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

/**
 * The one-time hint shown before the messaging home opens the first time: a long press on a
 * thread or message opens its menu. A tap closes it; the caller (BootActivity) then stores
 * GUIDE_LINE_DISMISS so it is not shown again.
 */
public class LongPressGuideLineActivity extends Activity {
    /** Preference key: true once the hint was dismissed. */
    public static final String GUIDE_LINE_DISMISS = "long_press_guide_line_dismiss";

    /**
     * The hint is a single TextView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView guide = new TextView(this);
        guide.setText(R.string.long_press_guide_line);
        // Only a tap sets RESULT_OK; leaving by the back key gives the default RESULT_CANCELED.
        guide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(guide);
    }
}
