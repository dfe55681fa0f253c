/*
 * Lays out one page of attachment cells as vertical rows and does its own tap detection across
 * them. On touch down it finds the tagged cell under the finger and posts a tap check. After 100
 * ms that check marks the cell pressed and starts a long-press timer. Moving off the cell or a
 * long press cancels the click; on lift, a still-valid index goes to the listener. The hit test
 * relies on the row-and-cell structure built by the panel adapter and on the Integer tags on its
 * cells.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class AttatchmentPannelPagerView extends LinearLayout {
	public interface onItemClickListener {
		public void onItemClick(int position);
	}

	static final int TOUCH_MODE_REST = -1;
    static final int TOUCH_MODE_DOWN = 0;
    static final int TOUCH_MODE_TAP = 1;
    static final int TOUCH_MODE_DONE_WAITING = 2;
    static final int TOUCH_MODE_SCROLL = 3;
    static final int TOUCH_MODE_FLING = 4;
    static final int TOUCH_MODE_OVERSCROLL = 5;
    static final int TOUCH_MODE_OVERFLING = 6;

	/**
	 * Called once per completed tap with the cell's list index; while null, taps are dropped.
	 */
	private onItemClickListener mOnItemClickListener = null;
	private int mTouchMode = TOUCH_MODE_REST;
    private CheckForTap mPendingCheckForTap = null;
    private CheckForLongPress mPendingCheckForLongPress = null;
	/**
	 * Set by CheckForLongPress; once true, the next ACTION_UP sends no click.
	 */
	boolean mHasPerformedLongPress = false;
	private int mMotionDownX = 0;
	private int mMotionDownY = 0;
	private View mMotionDownView = null;
	/**
	 * Index of the cell under the down point; reset to INVALID_POSITION when the finger leaves
	 * that cell, on lift, and on cancel.
	 */
	private int mMotionDownPosition = AdapterView.INVALID_POSITION;

	public AttatchmentPannelPagerView(Context context) {
		super(context);
	}

	public void setOnItemClickListener(onItemClickListener l) {
		mOnItemClickListener = l;
	}

	public void notifyItemClick(int position) {
		if (mOnItemClickListener != null)
			mOnItemClickListener.onItemClick(position);
	}

	/**
     * Get the position under the motion down X and Y.
     */
	private int getMotionDownPosition() {
		int position = AdapterView.INVALID_POSITION;
		ViewGroup rowContainer = null;
		View childItem = null;
		int rowCount = getChildCount();
		Rect hitRect = new Rect();

		for (int i = 0; i < rowCount; i++) {
			// Every child is cast to ViewGroup, so this view must hold only row containers.
			rowContainer = (ViewGroup)getChildAt(i);

			for (int j = 0; j < rowContainer.getChildCount(); j++) {
				childItem = rowContainer.getChildAt(j);

				// Cell hit rects are in their row's coordinates, so each is shifted by the row's
				// left and top into this view's space, the same space as the event's x and y.
				// Example: a cell spanning 0..100 vertically in a row whose top is 120 is tested
				// against 120..220.
				childItem.getHitRect(hitRect);
				// Set up the real hit rect.
				hitRect.top += rowContainer.getTop();
				hitRect.bottom += rowContainer.getTop();
				hitRect.left += rowContainer.getLeft();
				hitRect.right += rowContainer.getLeft();

				if (hitRect.contains(mMotionDownX, mMotionDownY)) {
					// The first cell containing the point ends the search; a null tag marks a
					// padding cell, which yields INVALID_POSITION and leaves no down view.
					Integer pos = (Integer) childItem.getTag();
					if (pos != null) {
						position = pos.intValue();
						mMotionDownView = childItem;
					}

					return position;
				}
			}
		}

		return position;
	}

	/**
	 * Applies the same row offset to the down cell's rect; with no down cell the answer is false,
	 * so a move never revives a cleared position.
	 */
	private boolean isPointInMotionDownView(int x, int y) {
		boolean isIn = false;
		if (mMotionDownView != null) {
			Rect hitRect = new Rect();
			View parent = (View) mMotionDownView.getParent();

			if (parent != null) {
				mMotionDownView.getHitRect(hitRect);
				// Set up the real hit rect.
				hitRect.top += parent.getTop();
				hitRect.bottom += parent.getTop();
				hitRect.left += parent.getLeft();
				hitRect.right += parent.getLeft();

				if (hitRect.contains(x, y)) {
					isIn = true;
				}
			}
		}

		return isIn;
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        final int motionEvent = ev.getAction();
        // ACTION_MASK strips the pointer-index bits; actions not matched below, such as a second
        // pointer going down or up, go to super.onTouchEvent.
        switch (motionEvent & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
				mHasPerformedLongPress = false;

                // Remember where the motion event started
                mTouchMode = TOUCH_MODE_DOWN;
				mMotionDownX = (int) ev.getX();
				mMotionDownY = (int) ev.getY();
				mMotionDownView = null;
                // Find where down happened.
				mMotionDownPosition = getMotionDownPosition();

                if (mPendingCheckForTap == null) {
                    mPendingCheckForTap = new CheckForTap();
                }
                // The runnable is created once and reused; if the finger lifts within 100 ms it is
                // removed, so the cell never shows pressed but the click still goes out.
                postDelayed(mPendingCheckForTap, 100L);
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                if (!mHasPerformedLongPress && mMotionDownPosition != AdapterView.INVALID_POSITION) {
					notifyItemClick(mMotionDownPosition);
				}
                // fall thru

            case MotionEvent.ACTION_CANCEL:
                // Shared cleanup for lift and cancel: both pending runnables are dropped, so no
                // pressed state or long-press flag lands after the gesture has ended.
                removeCallbacks(mPendingCheckForTap);
                removeCallbacks(mPendingCheckForLongPress);
				if (mMotionDownView != null) {
					mMotionDownView.setPressed(false);
					mMotionDownView = null;
				}
				mMotionDownPosition = AdapterView.INVALID_POSITION;
                mTouchMode = TOUCH_MODE_REST;
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();

				// Leaving the down cell clears its pressed look and the index, so the click is
				// lost for this gesture even if the finger returns to the cell before lifting.
				if (!isPointInMotionDownView(x, y)) {
					if (mMotionDownView != null) {
						mMotionDownView.setPressed(false);
					}
					mMotionDownView = null;
					mMotionDownPosition = AdapterView.INVALID_POSITION;
				}
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onTouchEvent(ev);
        }

        return handled;
    }

    final class CheckForTap implements Runnable {
        public void run() {
            // Runs 100 ms after down unless a lift or cancel removed it, then queues
            // CheckForLongPress after the system long-press timeout.
            mTouchMode = TOUCH_MODE_TAP;
			if (mMotionDownView != null) {
				mMotionDownView.setPressed(true);
			}
            isLongClickable();
			if (mPendingCheckForLongPress == null) {
                    mPendingCheckForLongPress = new CheckForLongPress();
                }
			postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
        }
    }

    final class CheckForLongPress implements Runnable {
        /**
         * Only sets the flag; no long-click action is performed, and the pending click is simply
         * suppressed.
         */
        public void run() {
            mTouchMode = TOUCH_MODE_DONE_WAITING;

			mHasPerformedLongPress = true;
        }
    }
}
