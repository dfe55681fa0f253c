/*
 * Handles a theme-change broadcast while theme support is on: it passes the requested package name
 * to Theme_Utils.InitTheme and broadcasts the outcome.
 */
package com.lenovo.ideafriend.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.ideafriend.IdeafriendAdapterEx;

public class ThemeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("mocai_theme", "ThemeReceiver begin " + intent.getAction());
        if (IdeafriendAdapterEx.THEME_SUPPORT) {
            if (intent.getAction().equals("action_themecenter_themechange_ideafriend")) {
                // Without the theme_packagename extra, InitTheme is not called and the reply
                // reports false with a null theme_value.
                boolean bSuccess = false;

                String themePackageName = intent.getStringExtra("theme_packagename");
                if (themePackageName != null) {
                    bSuccess = Theme_Utils.InitTheme(context, themePackageName, false);
                }

                // The reply goes out for every matching action, success or not, carrying the
                // boolean result and the requested package name.
                Intent broadIntent = new Intent();
                broadIntent.setAction("action.ideafriendtheme.appling");
                broadIntent.putExtra("theme_change_result", bSuccess);
                broadIntent.putExtra("theme_value", themePackageName);
                context.sendBroadcast(broadIntent);
            }
            Log.d("mocai_theme", "ThemeReceiver end ");
        }
    }

}
