/*
 * Sends the theme broadcast carrying a theme package name while theme support is forced on, and
 * lets the main looper deliver it. It then checks the last broadcast the application sent: a
 * theme-changed answer with a true result and the same package name. THEME_SUPPORT is a static
 * flag shared by the whole process, so it is restored in finally. The app's own theme is
 * reinstalled before the assertions, so a failed check cannot leave the test theme active.
 */
package com.lenovo.ideafriend.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lenovo.ideafriend.IdeafriendAdapterEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeReceiverTest {

    @Test
    public void themeCenterChangeIsAppliedAndAnswered() {
        Application app = RuntimeEnvironment.getApplication();
        boolean themeSupport = IdeafriendAdapterEx.THEME_SUPPORT;
        IdeafriendAdapterEx.THEME_SUPPORT = true; // a ROM with the theme center
        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.lenovo.theme.blue";
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = theme.packageName;
        // Registered with the shadow package manager before the broadcast, so the package name
        // sent below names an installed package.
        shadowOf(app.getPackageManager()).installPackage(theme);
        try {
            app.sendBroadcast(new Intent(Theme_Utils.ACTION_IDEAFRIEND)
                    .putExtra("theme_packagename", theme.packageName));
            // Broadcast delivery is queued on the main looper. Without idling it, no receiver runs
            // and no answer is sent.
            ShadowLooper.idleMainLooper();
        } finally {
            IdeafriendAdapterEx.THEME_SUPPORT = themeSupport;
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the answer as the last recorded broadcast. The list also holds the request itself,
        // so this relies on the reply being sent after it.
        Intent answer = sent.get(sent.size() - 1);
        Theme_Utils.InitTheme(app, Theme_Utils.THEME_ANDROID_NAME, true); // later tests see the app's own skin

        assertEquals(Theme_Utils.ACTION_IDEAFRIEND_THEME_CHANGED, answer.getAction());
        assertTrue(answer.getBooleanExtra("theme_change_result", false));
        assertEquals(theme.packageName, answer.getStringExtra("theme_value"));
    }
}
