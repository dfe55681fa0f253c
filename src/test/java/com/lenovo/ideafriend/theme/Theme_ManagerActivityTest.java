/*
 * Installs one extra theme package and opens the theme manager through an explicit component
 * intent. It checks that the list holds the app's own theme first, marked as used, then the
 * installed package. Tapping the installed theme must then show the operation bar with its right
 * button enabled.
 */
package com.lenovo.ideafriend.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.lenovo.theme.ThemeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Theme_ManagerActivityTest {

    @Test
    public void listsTheThemePackagesOfTheDevice() {
        PackageInfo blue = new PackageInfo();
        blue.packageName = "com.lenovo.ideafriend.theme.blue";
        blue.applicationInfo = new ApplicationInfo();
        blue.applicationInfo.packageName = blue.packageName;
        // Must happen before the activity is built, since the list is already checked right after
        // setup().
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(blue);

        // as the dial search starts it
        Intent intent = new Intent().setComponent(new ComponentName("com.lenovo.ideafriend",
                "com.lenovo.ideafriend.theme.Theme_ManagerActivity"));
        Theme_ManagerActivity activity =
                Robolectric.buildActivity(Theme_ManagerActivity.class, intent).setup().get();

        AdapterView<?> themes = (AdapterView<?>) activity.findViewById(R.id.themes_workspace);
        // Two entries: the built-in theme plus the one installed above.
        assertEquals(2, themes.getAdapter().getCount());
        assertEquals("com.lenovo.ideafriend", ((ThemeData) themes.getItemAtPosition(0)).packageName);
        assertTrue(((ThemeData) themes.getItemAtPosition(0)).bUsed);
        assertEquals(blue.packageName, ((ThemeData) themes.getItemAtPosition(1)).packageName);

        // Position 1 is the installed theme. With a null view and id -1, the click listener gets
        // nothing useful but the position.
        themes.performItemClick(null, 1, -1); // a tapped theme offers apply, share and uninstall
        assertEquals(View.VISIBLE, activity.findViewById(R.id.themes_operateRL).getVisibility());
        assertTrue(activity.findViewById(R.id.themes_rightBTN).isEnabled());
    }
}
