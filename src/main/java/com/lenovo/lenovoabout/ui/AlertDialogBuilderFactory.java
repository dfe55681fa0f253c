/*
 * Creates AlertDialog builders whose theme matches the configured light or dark look: Holo themes
 * on API 14 and 15, and device-default themes on every other version.
 */
package com.lenovo.lenovoabout.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.lenovo.lenovoabout.api.AboutConfig;

public class AlertDialogBuilderFactory
{
    @SuppressWarnings("deprecation")
    @TargetApi(14)
    public AlertDialog.Builder createBuilder(Context context, AboutConfig aboutConfig)
    {
        int theme;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            theme = AlertDialog.THEME_HOLO_LIGHT;

            // Any theme value other than exactly "dark", including null, keeps the light variant.
            if ("dark".equals(aboutConfig.getTheme()))
            {
                theme = AlertDialog.THEME_HOLO_DARK;
            }
        }
        else
        {
            theme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
            if ("dark".equals(aboutConfig.getTheme()))
            {
                theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
            }
        }
        return new AlertDialog.Builder(context, theme);
    }
}
