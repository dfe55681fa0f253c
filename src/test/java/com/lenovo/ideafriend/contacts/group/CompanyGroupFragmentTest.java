/*
 * Robolectric test of the company group fragment, added by hand to a plain activity. It checks
 * that the empty-state view is shown when there are no companies. It also checks that a second
 * instance, removed right after being added and before its load can end, is simply left detached.
 * settle polls the main looper to let background loads deliver.
 */
package com.lenovo.ideafriend.contacts.group;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CompanyGroupFragmentTest {

    /**
     * Sleeps 20 ms and idles the main looper 50 times, about one second, so loads running off the
     * main thread can post their results.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** With no companies the list shows its empty text; leaving while it loads is no crash. */
    @Test
    public void showsTheEmptyTextAndSurvivesBeingLeftWhileLoading() throws InterruptedException {
        DeviceHost.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompanyGroupFragment shown = new CompanyGroupFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, shown)
                .commitNow();
        View empty = shown.getView().findViewById(R.id.empty_company_group);
        settle();
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The user leaves the screen before its load ends.
        CompanyGroupFragment left = new CompanyGroupFragment();
        // replace removes the first fragment and adds the second; removing the second at once
        // leaves its load running with no fragment attached.
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, left)
                .commitNow();
        activity.getFragmentManager().beginTransaction().remove(left).commitNow();
        // Lets any late result arrive after the removal; the test passes if that causes no crash
        // and the fragment stays detached.
        settle();
        assertEquals(false, left.isAdded());
    }
}
