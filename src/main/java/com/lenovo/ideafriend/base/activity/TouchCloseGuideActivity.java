/*
 * Shows a guide screen that closes on touch and is started without asking for a result. actionShow
 * puts a layouts array and a guide type into the intent. onCreate reads the type: for
 * GUIDE_TYPE_DEFAULT a tap anywhere on the userguidelayout view closes the screen, while any other
 * type closes only through its btn_close view. It also fills an optional call-line text with a
 * device-dependent string, and holds helpers that write a flag into system settings.
 */
package com.lenovo.ideafriend.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.GuideActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;

public class TouchCloseGuideActivity extends GuideActivity implements View.OnClickListener {
    private static final String EXTRA_GUIDE_LAYOUTS = "EXTRA_GUIDE_LAYOUTS";
    private static final String EXTRA_GUIDE_TYPE = "EXTRA_GUIDE_TYPE";
    
    public static final int GUIDE_TYPE_DEFAULT = 0;
    public static final int GUIDE_TYPE_SMARTCALL = 1;
    public static final int GUIDE_TYPE_MERCURY_KEYBOARD = 2;
    
    public static final String SMARTCALL_GUIDE_ENABLE = "pref_key_smartcall_guide_enable";
    public static final String MERCURY_KEYBOARD_GUIDE_ENABLE = "pref_key_mercury_keyboard_guide_enable";
    private static final String PREF_KEY_MERCURY_KEYBOARD_ON = "pref_key_mercury_keyboard_on";
    private static final String PREF_KEY_SMART_CALL_ON = "pref_key_smart_call_on";    

    private View guidelayoutview;
    private View mButtonClose;
    
    private int mGuideTpye = GUIDE_TYPE_DEFAULT;
    
    /**
     * Overload for the default type, where a tap anywhere closes the guide.
     */
    public static void actionShow(final Context context, final int[] layouts) {
        actionShow(context, layouts, GUIDE_TYPE_DEFAULT);
    }

    public static void actionShow(final Context context, final int[] layouts, int guaidtype) {
        Intent i = new Intent(context, TouchCloseGuideActivity.class);
        i.putExtra(EXTRA_GUIDE_LAYOUTS, layouts);
        i.putExtra(EXTRA_GUIDE_TYPE, guaidtype);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A missing extra means GUIDE_TYPE_DEFAULT.
        mGuideTpye = getIntent().getIntExtra(EXTRA_GUIDE_TYPE, GUIDE_TYPE_DEFAULT);

        guidelayoutview = findViewById(R.id.userguidelayout);
        
        if (mGuideTpye == GUIDE_TYPE_DEFAULT) {
            guidelayoutview.setOnClickListener(this);
        } else {
            // Non-default types need btn_close inside userguidelayout, otherwise the listener call
            // throws NullPointerException.
            mButtonClose = guidelayoutview.findViewById(R.id.btn_close);
            mButtonClose.setOnClickListener(this);
        }

        // The text is optional: layouts without textView_call_line1 skip the substitution.
        TextView textview = (TextView) guidelayoutview.findViewById(R.id.textView_call_line1);
        if (textview != null) {
            textview.setText(StaticUtility1.getDeviceRelatedStr(this, R.string.guide_smart_call_line1));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == guidelayoutview) {
            finish();
        } else if (v == mButtonClose) {
            finish();
        }
    }

    /**
     * Stores 1 under the given key in Settings.System. A failure there, such as a
     * SecurityException when the app may not write system settings, is printed and swallowed so
     * the caller carries on.
     */
    private void setPrefToSettingsSystem(String key) {
        try {
            Settings.System.putInt(getContentResolver(), key, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void setSmartCallOn() {
        setPrefToSettingsSystem(PREF_KEY_SMART_CALL_ON);
    }
    
    private void setMercuryKeyboard() {
        setPrefToSettingsSystem(PREF_KEY_MERCURY_KEYBOARD_ON);
    }
}
