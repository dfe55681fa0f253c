/*
 * Wraps one scrollable child with a text header above it and a text footer below it, both hidden
 * until the user pulls. onInterceptTouchEvent watches the child's drags and takes over once a drag
 * passes the touch slop at the matching edge. onTouchEvent then updates the header or footer text
 * while the drag goes on. On release past the threshold it enters the refreshing state and calls
 * the matching listener. While either refresh runs, no gesture is intercepted, until the caller
 * ends it with onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.lenovo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around one list: pulling the list down past its top shows the header and,
 * released far enough, asks the header listener to refresh; pulling up past its end does the
 * same with the footer ("load more").
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final String DEFAULT_PULL = "Pull down to refresh";
	private static final String DEFAULT_RELEASE = "Release to refresh";
	private static final String DEFAULT_REFRESHING = "Refreshing...";
	private static final String DEFAULT_LAST_UPDATED = "Last updated: ";
	private static final String FOOTER_PULL = "Pull up to load more";
	private static final String FOOTER_RELEASE = "Release to load more";
	private static final String FOOTER_LOADING = "Loading...";

	/**
	 * Both views are created hidden in the constructor and are added only in onFinishInflate.
	 */
	private TextView mHeaderView;
	private TextView mFooterView;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = true;
	private boolean mHeaderRefreshing;
	private boolean mFooterRefreshing;

	private String mPullText = DEFAULT_PULL;
	private String mReleaseText = DEFAULT_RELEASE;
	private String mRefreshingText = DEFAULT_REFRESHING;
	private String mLastUpdatedLabel = DEFAULT_LAST_UPDATED;
	private String mLastUpdated;

	/**
	 * Set on DOWN by whichever handler sees it. After interception, onTouchEvent gets no DOWN, so
	 * the value stored by onInterceptTouchEvent is the one used.
	 */
	private float mDownY;
	/**
	 * Signed drag length of the last MOVE, positive downward. It is reset to 0 on release, so a
	 * later tap without a MOVE cannot reuse it.
	 */
	private int mPullDistance;
	private final int mTouchSlop;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = makeTextView(context);
		mFooterView = makeTextView(context);
	}

	private TextView makeTextView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		// 12 dp in pixels; for example, density 2.0 gives 24 px on each side.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setVisibility(View.GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header goes first and the footer after the inflated children. onFinishInflate runs
		// only when the view is inflated from XML, so a view built in code gets neither.
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	/** The footer goes for good: nothing more can be loaded by pulling up. */
	public void removeFooterView() {
		// Clearing the flag keeps onTouchEvent from showing or triggering the removed footer.
		removeView(mFooterView);
		mPullLoadEnabled = false;
	}

	public boolean isRefreshing() {
		return mHeaderRefreshing || mFooterRefreshing;
	}

	/** Shows the header refreshing and calls the header listener. */
	public void headerRefreshing() {
		// The flag is set before the listener runs, so isRefreshing is already true inside it and
		// interception stays off until onHeaderRefreshComplete.
		mHeaderRefreshing = true;
		mHeaderView.setText(mRefreshingText);
		mHeaderView.setVisibility(View.VISIBLE);
		if (mHeaderListener != null) {
			mHeaderListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterRefreshing = true;
		mFooterView.setText(FOOTER_LOADING);
		mFooterView.setVisibility(View.VISIBLE);
		if (mFooterListener != null) {
			mFooterListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		mFooterView.setVisibility(View.GONE);
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		mLastUpdated = lastUpdated == null ? null : lastUpdated.toString();
	}

	/** Texts for pulling, releasing, refreshing and the last-updated label (null: none shown). */
	public void setHeaderTexts(String pull, String release, String refreshing, String lastUpdatedLabel) {
		mPullText = pull;
		mReleaseText = release;
		mRefreshingText = refreshing;
		mLastUpdatedLabel = lastUpdatedLabel;
	}

	public void setDefaultHeaderTexts() {
		setHeaderTexts(DEFAULT_PULL, DEFAULT_RELEASE, DEFAULT_REFRESHING, DEFAULT_LAST_UPDATED);
	}

	private View getContentView() {
		// The first child that is neither header nor footer is taken as the list.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView) {
				return child;
			}
		}
		return null;
	}

	private boolean isAtTop() {
		View content = getContentView();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as being at the top, so pull-to-refresh still works on it.
			if (list.getCount() == 0) {
				return true;
			}
			View first = list.getChildAt(0);
			// At the top only when position 0 is shown and its view has not scrolled above the
			// list's top padding.
			return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
		}
		// Other views are at the top when not scrolled; with no content at all this also returns
		// true.
		return content == null || content.getScrollY() == 0;
	}

	private boolean isAtBottom() {
		View content = getContentView();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			if (list.getCount() == 0) {
				// An empty list is never at the bottom, so it cannot load more by pulling up.
				return false;
			}
			View last = list.getChildAt(list.getChildCount() - 1);
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		// A content view that is not an AdapterView never counts as being at the bottom.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, every gesture passes through to the list.
		if (isRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// A downward drag is intercepted only when it passes the slop, header refresh is
			// enabled, a header listener is set and the list is at its top.
			if (dy > mTouchSlop && mPullRefreshEnabled && mHeaderListener != null && isAtTop()) {
				return true;
			}
			if (dy < -mTouchSlop && mPullLoadEnabled && mFooterListener != null && isAtBottom()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header's height is the release distance once it has one, otherwise 3 × slop; for
		// example, a slop of 8 px gives 24 px. The footer uses the same threshold.
		int threshold = mHeaderView.getHeight() > 0 ? mHeaderView.getHeight() : 3 * mTouchSlop;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			mPullDistance = (int) (ev.getY() - mDownY);
			if (mPullDistance > 0 && mPullRefreshEnabled) {
				// With a 60 px threshold, a 40 px drag shows the pull text and a 70 px drag shows
				// the release text.
				String text = mPullDistance >= threshold ? mReleaseText : mPullText;
				if (mLastUpdatedLabel != null && mLastUpdated != null) {
					// The last-updated line is added only when both the label and the time are
					// non-null.
					text = text + "\n" + mLastUpdatedLabel + mLastUpdated;
				}
				mHeaderView.setText(text);
				mHeaderView.setVisibility(View.VISIBLE);
			} else if (mPullDistance < 0 && mPullLoadEnabled) {
				mFooterView.setText(-mPullDistance >= threshold ? FOOTER_RELEASE : FOOTER_PULL);
				mFooterView.setVisibility(View.VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so a cancelled long drag also refreshes. The header is
			// checked before the footer.
			if (mPullDistance >= threshold && mPullRefreshEnabled) {
				headerRefreshing();
			} else if (-mPullDistance >= threshold && mPullLoadEnabled) {
				footerRefreshing();
			} else {
				// A drag shorter than the threshold hides both views without calling any listener.
				mHeaderView.setVisibility(View.GONE);
				mFooterView.setVisibility(View.GONE);
			}
			mPullDistance = 0;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
