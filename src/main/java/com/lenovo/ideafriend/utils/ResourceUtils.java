package com.lenovo.ideafriend.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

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
        // Activities without an action bar are left as they are.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    activity.getResources().getColor(R.color.darktheme_primary_dark)));
        }
    }

    /**
     * Colours the text with the app's colour resource. resName is the name a theme package would
     * override it under; this version has no theme packages, so the app's own colour is used.
     */
    public static void setTextColor(TextView textView, int colorResId, String resName) {
        if (textView == null) {
            return;
        }
        // resName is not read; the colour always comes from colorResId. A null view is skipped.
        textView.setTextColor(textView.getResources().getColor(colorResId));
    }

    /** Sets the app's drawable resource on the image; resName as in setTextColor. */
    public static void setImageResource(ImageView imageView, int drawableResId, String resName) {
        if (imageView == null) {
            return;
        }
        // A null view is skipped, and resName is not read.
        imageView.setImageResource(drawableResId);
    }
}
