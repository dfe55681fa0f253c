package com.lenovo.ideafriend.infocenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.ideafriend.LenovoReaperActivity;
import com.lenovo.ideafriend.R;

/**
 * The info center's About screen: the app's version, and, when the info center found a newer
 * version (extra "bUpdate"), the button that starts the update through SUSHandler.
 */
public class AboutActivity extends LenovoReaperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infocenter_about);
        // It gets the application context, which lives as long as the process, and not this
        // activity.
        final SUSHandler susHandler = SUSHandler.getInstance(getApplicationContext());

        TextView version = (TextView) findViewById(R.id.about_version);
        version.setText(getString(R.string.infocenter_about_version, susHandler.getVersionName()));

        Button update = (Button) findViewById(R.id.about_update);
        // A missing extra counts as "no update". GONE keeps the hidden button from taking any
        // space.
        if (getIntent().getBooleanExtra("bUpdate", false)) {
            update.setVisibility(View.VISIBLE);
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The source of the click is recorded before the update starts, so the handler
                    // knows it came from About.
                    susHandler.setUpdateBtnClick(SUSHandler.UPDATE_CLICK_ABOUT);
                    susHandler.startUpdateHander();
                }
            });
        } else {
            update.setVisibility(View.GONE);
        }
    }
}
