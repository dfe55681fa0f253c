package com.lenovo.ideafriend.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.lenovo.ideafriend.R;

/**
 * Look of the app's screens.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Gives the activity's action bar the app's primary colour, the colour the multi-select
     * screens return to when they leave multi-select mode.
     */
    public static void setActionBarStyle(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    activity.getResources().getColor(R.color.darktheme_primary_dark)));
        }
    }
}
