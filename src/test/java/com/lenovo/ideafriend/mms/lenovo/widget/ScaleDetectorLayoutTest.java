/*
 * Checks that a scale-detecting linear layout turns a two-finger pinch into scale callbacks and
 * takes the gesture away from its child. A child that records touches fills the 400x400 layout,
 * and a listener multiplies the scale factors it accepts into a running total. The test dispatches
 * one finger down, then a second, then ten moves that widen the span by 10 pixels each, then both
 * ups. The asserts check the product of the accepted steps, a single end callback, and the child's
 * event list.
 */
package com.lenovo.ideafriend.mms.lenovo.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScaleDetectorLayoutTest {

    /**
     * A pinch from span 100 to 200 scales in steps of at least 1.2 made of 10-pixel moves that add up; the child under the
     * fingers gets a cancel in place of the second finger and none of the pinch.
     */
    @Test
    public void pinchScalesAndCancelsTheChild() {
        ScaleDetectorLinearLayout layout = new ScaleDetectorLinearLayout(RuntimeEnvironment.getApplication());
        final List<Integer> childActions = new ArrayList<Integer>();
        View child = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                childActions.add(e.getActionMasked());
                return true;
            }
        };
        // The child's bounds must cover every pointer position used below, x from 100 to 300 and
        // y=200, so the layout's hit test sends the first finger to it.
        layout.addView(child);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 400);
        // The child is given the full 400x400 bounds directly, so no pointer falls outside it.
        child.layout(0, 0, 400, 400);

        // Single-element arrays let the anonymous listener update values the test reads
        // afterwards, because captured locals must be effectively final.
        final float[] total = { 1f };
        final int[] ends = { 0 };
        layout.setOnScaleListener(new ViewScaleDetector.OnScaleListener() {
            public boolean onScaleStart(ViewScaleDetector d) { return true; }
            public boolean onScale(ViewScaleDetector d) {
                // Refused steps keep measuring from the last accepted span. From 100, 110/100=1.1
                // is refused and 120/100=1.2 is taken. From 120, 130 and 140 give about 1.08 and
                // 1.17, and 150/120=1.25 is taken. From 150, 180/150=1.2 is taken.
                if (d.getScaleFactor() < 1.2f) {
                    return false; // too small a step: keep adding up
                }
                // The accepted factors 1.2, 1.25 and 1.2 multiply to 1.8, the value asserted
                // below.
                total[0] *= d.getScaleFactor();
                return true;
            }
            public void onScaleEnd(ViewScaleDetector d) { ends[0]++; }
        });

        // The first finger alone, at x=100; the asserts expect this ACTION_DOWN to reach the
        // child.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 100));
        // Pointer index 1 is shifted into the action's index bits, so the event reads as the
        // second pointer going down. With span 100 the fingers sit at x=100 and x=200.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        // Ten moves widen the span from 110 to 200 while the first finger stays at x=100.
        for (int span = 110; span <= 200; span += 10) {
            layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 2, span));
        }
        // The second pointer lifts at the last span; the single onScaleEnd counted below follows
        // from this.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 200));

        assertEquals(1.8f, total[0], 0.01f); // 100-120-150-180; 180-200 is too small a step
        assertEquals(1, ends[0]);
        // Exactly two entries means that no move or up event reached the child after its cancel.
        assertEquals(2, childActions.size());
        assertEquals(MotionEvent.ACTION_DOWN, (int) childActions.get(0));
        assertEquals(MotionEvent.ACTION_CANCEL, (int) childActions.get(1));
    }

    /** Pointers at x=100 and x=100+span on the line y=200. */
    private static MotionEvent event(int action, int pointers, float span) {
        // Each pointer id equals its index, 0 and 1, so ids stay stable across the events of one
        // gesture.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer i sits at x = 100 + i*span, so with two pointers their horizontal distance
            // equals span and the vertical distance is zero.
            coords[i].x = 100 + i * span;
            coords[i].y = 200;
        }
        // After the coords come metaState 0, buttonState 0, x and y precision 1, then deviceId,
        // edgeFlags, source and flags all 0; both times are 0.
        return MotionEvent.obtain(0, 0, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
