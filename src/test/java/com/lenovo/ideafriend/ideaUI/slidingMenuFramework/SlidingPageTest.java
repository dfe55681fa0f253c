/*
 * Checks that a SlidingPage attached to an activity takes the activity's existing content view
 * into its left group and holds the given detail view in its right group. It also checks that the
 * page sits directly under the content frame. The test then toggles between pages and counts the
 * page-changed listener calls.
 */
package com.lenovo.ideafriend.ideaUI.slidingMenuFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingPageTest {

	@Test
	public void wrapsTheActivityContentAndTogglesBetweenPages() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView list = new TextView(activity);
		activity.setContentView(list);

		// Passes null as the attribute set.
		SlidingPage page = new SlidingPage(activity, null);
		final List<Integer> pages = new ArrayList<Integer>();
		page.registerPageChangedListener(new SlidingPage.onPageChangedListener() {
			@Override
			public void setCurrentPage(int currentPage) {
				pages.add(currentPage);
			}
		});
		TextView detail = new TextView(activity);
		// The right view is set before attachToActivity, and attaching is what moves the
		// activity's current content view into the left group.
		page.setViewInRightViewGroup(detail);
		page.attachToActivity(activity);

		assertSame(page.mLeftViewGroup, list.getParent());
		assertSame(page.mRightViewGroup, detail.getParent());
		assertEquals(android.R.id.content, ((View) page.getParent()).getId());

		// Three toggles give three listener calls. After toggle(0), page 0 shows the left button
		// and hides the right one.
		page.toggle(2);
		page.toggle(0);
		assertEquals(0, page.getCurrentPage());
		assertEquals(View.VISIBLE, page.getLeftButton().getVisibility());
		assertEquals(View.GONE, page.getRightButton().getVisibility());
		page.toggle(1);
		assertEquals(1, page.getCurrentPage());
		assertEquals(3, pages.size());
	}
}
