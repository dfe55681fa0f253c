/*
 * Drags one tab onto another inside a DragLayer subclass. It checks that the two tabs swap
 * position tags, that the dragged tab is visible again, that no drag view remains, and that the
 * new positions are stored in the default shared preferences.
 */
package com.lenovo.ideafriend.ideaUI.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.ideafriend.base.activity.MainLayoutTabMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragLayerTest {

	/** Two tabs side by side, 100 px each, laid out from their position tags like the main layout's bar. */
	static class Bar extends DragLayer {
		Bar(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The size is fixed at 200 x 50 whatever specs are passed, so the test's measure(0, 0)
			// call still yields the expected bounds.
			setMeasuredDimension(200, 50);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Each child's left edge is its position tag times 100, so slot 0 covers x 0 to
				// 100 and slot 1 covers 100 to 200. Children that are not drop targets fall into
				// slot 0.
				int slot = child instanceof DropTarget ? ((DropTarget) child).getPositionTag() : 0;
				child.layout(slot * 100, 0, slot * 100 + 100, 50);
			}
		}
	}

	/**
	 * Creates a tab that is both a child view and a registered drop target; the tab index says
	 * which tab it is, and the slot is its starting position.
	 */
	private static DropTargetTextView tab(Context context, Bar bar, int tabIndex, int slot) {
		DropTargetTextView tab = new DropTargetTextView(context);
		tab.setmTabSharedpreTagString(tabIndex);
		tab.setPositionTag(Integer.valueOf(slot));
		bar.addView(tab);
		bar.addDropTarget(tab);
		return tab;
	}

	private static void touch(Bar bar, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Every touch is at y 25, the vertical middle of the 50 px bar; the trailing 0 is the meta
		// state.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 25, 0));
	}

	@Test
	public void draggingATabOntoAnotherSwapsTheirSlotsAndSavesThem() {
		Context context = RuntimeEnvironment.getApplication();
		Bar bar = new Bar(context);
		DropTargetTextView dial = tab(context, bar, MainLayoutTabMethod.DIAL_INDEX, 0);
		DropTargetTextView calls = tab(context, bar, MainLayoutTabMethod.CALL_INDEX, 1);
		// Measure and layout place the dial tab over x 0 to 100 and the calls tab over 100 to 200
		// before the drag.
		bar.measure(0, 0);
		bar.layout(0, 0, 200, 50);

		// The long click starts the drag, and the original tab is hidden while it is dragged.
		assertTrue(bar.onLongClick(dial));
		assertEquals(View.INVISIBLE, dial.getVisibility());
		// Down at x 50 inside the dial tab, a move to x 150 inside the calls tab and a release
		// there drop the tab on slot 1.
		touch(bar, MotionEvent.ACTION_DOWN, 50);
		touch(bar, MotionEvent.ACTION_MOVE, 150);
		touch(bar, MotionEvent.ACTION_UP, 150);

		assertEquals(1, dial.getPositionTag());
		assertEquals(0, calls.getPositionTag());
		assertEquals(View.VISIBLE, dial.getVisibility());
		assertNull(bar.getDragView());
		// The saved int packs every tab's slot, and getLayoutPostion reads one tab's slot back out
		// of it.
		int saved = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(MainLayoutTabMethod.TAB_TAG, 0);
		assertEquals(1, MainLayoutTabMethod.getLayoutPostion(saved, MainLayoutTabMethod.DIAL_INDEX));
		assertEquals(0, MainLayoutTabMethod.getLayoutPostion(saved, MainLayoutTabMethod.CALL_INDEX));
	}
}
