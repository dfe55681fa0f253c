/*
 * Checks, under Robolectric, that a sub-list screen built on the shared base does three things: it
 * installs the bar view from its base interface as the action bar's custom view, it shows the
 * title passed in the intent extra, and it finishes when its up arrow is clicked.
 */
package com.lenovo.ideafriend.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.yellowpage.activities.sublist.YPSubListActivity;
import com.lenovo.yellowpage.activities.sublist.YPSubListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LenovoReaperActivityTest {

    /** A screen on the base shows its title in the action bar; the up arrow closes it. */
    @Test
    public void screenTitleShowsInTheBarAndUpClosesIt() {
        Intent intent = new Intent().putExtra(YPSubListFragment.KEY_TITLE, "Food");
        YPSubListActivity activity = Robolectric.buildActivity(YPSubListActivity.class, intent)
                .setup().get();
        View bar = activity.getIdeafriendBaseInterface().getActionBarView(false);
        // assertEquals on views falls back to identity, so the bar from getActionBarView(false)
        // must be the same object the action bar holds. The title lookup below then reads the view
        // actually on screen.
        assertEquals(bar, activity.getActionBar().getCustomView());
        TextView title = (TextView) bar.findViewById(R.id.action_bar_title);
        assertEquals("Food", title.getText().toString());

        View up = bar.findViewById(R.id.action_bar_up);
        assertEquals(View.VISIBLE, up.getVisibility());
        up.performClick();
        assertTrue(activity.isFinishing());
    }
}
