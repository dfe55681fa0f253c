/*
 * Runs the guide activity under Robolectric with two layout ids in its intent extra. It checks
 * that one page and one indicator dot are built per layout, and that snapping to the second page
 * moves the disabled dot, which marks the current page, from the first dot to the second.
 */
package com.lenovo.ideafriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.ideaUI.GuideLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void showsOnePagePerLayoutAndMovesTheDotWithThePage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
				.putExtra("EXTRA_GUIDE_LAYOUTS", new int[] {
						android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_2 });
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		GuideLayout pages = (GuideLayout) activity.findViewById(R.id.lsguide_cyguidelayout);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.ll_page_indicator);
		assertEquals(2, pages.getChildCount());
		assertEquals(2, dots.getChildCount());
		// The current page's dot is the disabled one, and page 0 is current at start.
		assertFalse(dots.getChildAt(0).isEnabled());

		// After the snap the roles swap: dot 0 becomes enabled and dot 1 becomes the disabled,
		// current one.
		pages.snapToScreen(1);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
	}
}
