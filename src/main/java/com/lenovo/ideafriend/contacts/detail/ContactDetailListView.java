/*
 * Tracks vertical finger movement in raw screen coordinates and lets an OnScrollOverListener
 * consume touch events before the list scrolls. mLastY is shared by the intercept and touch
 * handlers, so each move delta is measured from the last y seen. The listener's Top and Max states
 * decide which moves reach its handlers. Every move one of its handlers consumes is logged as a
 * user action.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lenovo.ideafriend.utils.LenovoReaperApi;

public final class ContactDetailListView extends ListView {
	private static final String TAG = "ContactDetailListView";
	/**
	 * Holds the raw y of the last event. It is -1 before any touch and reset to 0 on up or cancel.
	 */
	private int mLastY = -1;
	private OnScrollOverListener mOnScrollOverListener = null;

	public ContactDetailListView(Context context) {
		super(context);
	}

	public ContactDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactDetailListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// The requested position is ignored.
	@Override
	public void setSelection(int position) {
		super.setSelection(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down position is recorded here even when a child takes the down event, so the
			// first move delta starts from where the finger landed.
			mLastY = (int) ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev != null) {
			int action = ev.getAction();
			int y = 0;
			int topMargin = 0;
			int scrollBuffer;
			int listPaddingTop;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastY = (int) ev.getRawY();
				if (mOnScrollOverListener != null) {
					if (mOnScrollOverListener.onMotionDown(ev)) {
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = 0;
				if (mOnScrollOverListener != null) {
					if (mOnScrollOverListener.onMotionUp(ev)) {
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				// topMargin holds the first visible position, where 0 means the first item is on
				// screen.
				topMargin = getFirstVisiblePosition();
				y = (int) ev.getRawY();
				// A positive delta means the finger moved down. For example, last y 400 and
				// current y 430 give 30.
				scrollBuffer = y - mLastY;
				mLastY = y;
				int margin = 0;
				View view = getChildAt(0);
				if (view != null) {
					// margin is the first child's top. When it is at least the list's top padding,
					// the first row is fully in view.
					margin = view.getTop();
				}
				listPaddingTop = getListPaddingTop();
				if (mOnScrollOverListener != null) {
					// In the Top state, only a downward move with the first row fully at the top
					// goes on. Every other move breaks out to normal list scrolling.
					if (mOnScrollOverListener.isPhoneNumCityBmpTop()) {
								if (scrollBuffer <= 0
										|| topMargin > 0
										|| margin < listPaddingTop) {
									break;
								}
					} else if (mOnScrollOverListener.isPhoneNumCityBmpMax()
							&& (scrollBuffer > 0)) {
						// In the Max state a downward move is consumed at once. The list does not
						// scroll and the listener's move handlers are not called.
						return true;
					}
				}
				if (mOnScrollOverListener != null) {
					if (mOnScrollOverListener.onMotionMove(ev, scrollBuffer)) {
						addGaussianBlurTrack();
						return true;
					}
				}

				// At the top with the first row in view and the finger moving down, the pull-down
				// handler is called. Otherwise, an upward move while the first item is visible
				// goes to the pull-up handler.
				if (topMargin <= 0 && margin >= listPaddingTop
						&& scrollBuffer > 0) {
					if (mOnScrollOverListener != null) {
						if (mOnScrollOverListener.onListViewTopAndPullDown(ev,
								scrollBuffer)) {
							addGaussianBlurTrack();
							return true;
						}
					}
				} else if (topMargin <= 0 && scrollBuffer < 0) {
					if (mOnScrollOverListener != null) {
						if (mOnScrollOverListener.onListViewTopAndPullUp(ev,
								scrollBuffer)) {
							addGaussianBlurTrack();
							return true;
						}
					}
				}

				if (null != mOnScrollOverListener) {
					// In neither the Top nor the Max state, every move reaching this point is
					// consumed, so the list never scrolls itself.
					if (!mOnScrollOverListener.isPhoneNumCityBmpTop()
							&& !mOnScrollOverListener.isPhoneNumCityBmpMax()) {
						return true;
					}
				}

				break;
			}
			default:
				break;
			}
			// Down, up and cancel events reach the base handler unless the listener consumed them.
			return super.onTouchEvent(ev);
		}
		return false;
	}

	public void setOnScrollOverListener(OnScrollOverListener onScrollOverListener) {
		mOnScrollOverListener = onScrollOverListener;
	}

	/**
	 * Each motion callback returns true to consume the event, which skips the list's own touch
	 * handling.
	 */
	public static interface OnScrollOverListener {
		public boolean isPhoneNumCityBmpTop();
		public boolean isPhoneNumCityBmpMax();
		public boolean isHasPhoneNums();
		public boolean isYellowPageDetailEnter();

		public boolean onMotionDown(MotionEvent ev);
		public boolean onMotionMove(MotionEvent ev, int delta);
		public boolean onMotionUp(MotionEvent ev);

		public boolean onListViewTopAndPullDown(MotionEvent ev, int delta);
		public boolean onListViewTopAndPullUp(MotionEvent ev, int delta);

		public void onShowGetOrUpdateWeather();
		public void onShowWeatherFlowDialog();
	}

	private void addGaussianBlurTrack(){
		// Records the action with fixed labels through LenovoReaperApi.
		LenovoReaperApi.trackUserAction("GaussianBlur", "ContactDetail");
	}
}
