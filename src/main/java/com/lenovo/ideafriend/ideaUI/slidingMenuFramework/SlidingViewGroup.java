/*
 * Implements a pull-down gesture over a list: when the list held by the sliding menu is at its top
 * and the finger drags down far enough, a panel made of two text bands and an arrow icon is added
 * as a separate window and scrolled into view as the finger moves. dispatchTouchEvent drives the
 * whole flow. It tracks the start point, last position and velocity, and calls addTopView and then
 * attachWindow to show the panel. It scrolls the panel to follow the finger. On release it asks
 * the sliding menu's after-slide action to enter away mode if the panel was pulled far enough,
 * then removes the panel. The panel is hidden by scrolling its content by its full height and
 * revealed by scrolling back toward zero. The sliding menu's isVerticalScrolling flag is the
 * shared state: while it is set, touch events are consumed here and are not passed to children.
 */
package com.lenovo.ideafriend.ideaUI.slidingMenuFramework;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.utils.StaticUtility1;

public abstract class SlidingViewGroup extends ViewGroup {
    /**
     * Downward finger speed in pixels per second, since velocity is computed per 1000 ms. Above
     * it, a move restarts the pull distance, so a fast fling does not open the panel.
     */
    private static int sEnterYVelocity = 3500;
    /**
     * Per-step scroll cap, shared by all instances and set on a down while still zero, from the
     * total panel height: a height of 320 gives 32.
     */
    private static int sMaxDistance = 0;
    private Context mContext = null;
    /**
     * Taken from the main activity at init; when the context is not that activity it stays null,
     * and down, up and move events return false.
     */
    private SlidingMenu mSlidingMenu = null;
    private VelocityTracker mVelocityTracker = null;
    /**
     * Finger Y of the previous move event; its difference to the current Y is the scroll step.
     */
    private float mLastY;
    private TextView mPullBottomView = null;
    private TextView mPullIcon = null;
    private int mPullIconHeight = 0;
    private int mPullIconMargin = 0;
    private int mPullIconWidth = 0;
    private int mPullBottomHeight = 0;
    private int mPullTopHeight = 0;
    private int mPullTotalHeight = 0;
    private TextView mPullTopView = null;
    /**
     * Finger Y the pull distance is measured from; it is reset whenever a pull must not start.
     */
    private float mStartY;
    private WindowManager mWindow = null;

    /**
     * Holds the panel's top band, bottom band and arrow icon in the overlay window; the panel
     * moves by scrolling this container, not by moving the window.
     */
    class TopViewContainer extends ViewGroup {
        public TopViewContainer(Context context) {
            super(context);
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the size the window offers and gives each child an exact height from the
            // stored dimensions, since a positive child dimension yields an exact spec.
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);
            if (SlidingViewGroup.this.mPullTopView != null) {
                SlidingViewGroup.this.mPullTopView.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, SlidingViewGroup.this.mPullTopHeight));
            }
            if (SlidingViewGroup.this.mPullBottomView != null) {
                SlidingViewGroup.this.mPullBottomView.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, SlidingViewGroup.this.mPullBottomHeight));
            }
            if (SlidingViewGroup.this.mPullIcon != null) {
                SlidingViewGroup.this.mPullIcon.measure(getChildMeasureSpec(widthMeasureSpec, 0, SlidingViewGroup.this.mPullIconWidth), getChildMeasureSpec(heightMeasureSpec, 0, SlidingViewGroup.this.mPullIconHeight));
            }
        }

        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            if (SlidingViewGroup.this.mPullTopView != null) {
                SlidingViewGroup.this.mPullTopView.layout(0, 0, width, SlidingViewGroup.this.mPullTopHeight);
            }
            if (SlidingViewGroup.this.mPullBottomView != null) {
                // The bottom band fills from the end of the top band down to the container bottom.
                SlidingViewGroup.this.mPullBottomView.layout(0, SlidingViewGroup.this.mPullTopHeight, width, height);
            }
            if (SlidingViewGroup.this.mPullIcon != null) {
                // Centers the icon horizontally and puts its bottom edge mPullIconMargin above the
                // container bottom: a width of 720 and an icon width of 40 give left 340 and right
                // 380.
                SlidingViewGroup.this.mPullIcon.layout((width - SlidingViewGroup.this.mPullIconWidth) / 2, (height - SlidingViewGroup.this.mPullIconMargin) - SlidingViewGroup.this.mPullIconHeight, (SlidingViewGroup.this.mPullIconWidth + width) / 2, height - SlidingViewGroup.this.mPullIconMargin);
            }
        }

        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private TopViewContainer mTopViewContainer = null;
    private int mAttachWidth = 0;

    private WindowManager.LayoutParams windowLayoutParams = null;
    /**
     * Screen Y of the list's first child at the previous qualifying move; -1 means no sample yet.
     */
    private int mLastPullItemY = -1;

    public SlidingViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SlidingViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingViewGroup(Context context) {
        super(context);
        init(context);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking with ACTION_MASK drops the pointer index so multi-touch events still match
        // down, up and move.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event, including down, is fed to the tracker so that the velocity read during a
        // move reflects the current gesture.
        mVelocityTracker.addMovement(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mSlidingMenu == null) {
                    return false;
                }
                mStartY = ev.getY();
                mSlidingMenu.isVerticalScrolling = false;
                if (sMaxDistance == 0) {
                    sMaxDistance = mPullTotalHeight / 10;
                }
                if (mTopViewContainer != null) {
                    // Scrolling by the full panel height moves all of its content out of view,
                    // which is the hidden starting state.
                    mTopViewContainer.scrollTo(0, mPullTotalHeight);
                }
                // Clearing the sample means at least two qualifying moves are needed in each
                // gesture before a pull can start.
                mLastPullItemY = -1;
                break;
            case MotionEvent.ACTION_UP:
                if (mSlidingMenu == null) {
                    return false;
                }
                if (mSlidingMenu.isVerticalScrolling) {
                    // Away mode is entered only when the panel was pulled past the threshold:
                    // scrollY below total/1.6, for example below 200 for a height of 320, means
                    // more than 120 pixels are showing.
                    if (!(mTopViewContainer == null || ((double) mTopViewContainer.getScrollY()) >= ((double) mPullTotalHeight) / 1.6d || mSlidingMenu.mAfterSlideAction == null)) {
                        mSlidingMenu.mAfterSlideAction.GoToAwayMode();
                    }
                    mSlidingMenu.isVerticalScrolling = false;
                    if (mTopViewContainer != null) {
                        mTopViewContainer.scrollTo(0, mPullTotalHeight);
                        mTopViewContainer.setVisibility(View.GONE);
                    }
                    // The container has a parent only after attachWindow added it, so mWindow is
                    // already set when the container is removed here.
                    if (!(mTopViewContainer == null || mTopViewContainer.getParent() == null)) {
                        mWindow.removeView(mTopViewContainer);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSlidingMenu == null) {
                    return false;
                }
                float curY = ev.getY();
                // While the dial pad shows, away mode is off, or a horizontal slide runs, the
                // start point is pinned to the finger so the pull distance never builds up.
                if (mSlidingMenu.isShowDialPad || !isSupportAwayMode() || mSlidingMenu.isHorizontalScrolling) {
                    mStartY = curY;
                }
                mVelocityTracker.computeCurrentVelocity(1000, (float) mSlidingMenu.mMaxtFlingVelocity);
                // Positive Y velocity is downward; a fast downward fling restarts the distance, so
                // only a slower drag opens the panel.
                if (((int) mVelocityTracker.getYVelocity()) > sEnterYVelocity) {
                    mStartY = curY;
                }
                // Start the pull-down only once the list is at its top and its first item has stopped moving
                if (mSlidingMenu.mListView != null && mSlidingMenu.mListView.getFirstVisiblePosition() == 0 && curY - mStartY > 80.0f && !mSlidingMenu.isVerticalScrolling) {
                    View mView = mSlidingMenu.mListView.getChildAt(0);
                    int[] location = new int[2];
                    if (mView != null) {
                        mView.getLocationOnScreen(location);
                    }
                    // When the list has no first child, location stays {0, 0} and y1 is 0.
                    int y1 = location[1];
                    // The first sample only records y1; a pull starts on a later move that reports
                    // the same y1.
                    if (mLastPullItemY != y1) {
                        mLastPullItemY = y1;
                    } else {
                        mSlidingMenu.isVerticalScrolling = true;
                        // The panel views must exist before attachWindow, which reads the
                        // container's window token and adds the container to the window manager.
                        addTopView();
                        if (mTopViewContainer != null) {
                            mTopViewContainer.setVisibility(View.VISIBLE);
                            mTopViewContainer.scrollTo(0, mPullTotalHeight);
                        }
                        attachWindow();
                    }
                }
                if (mSlidingMenu.isVerticalScrolling) {
                    // A finger moving down makes distanceY negative, which lowers scrollY and
                    // reveals more of the panel.
                    int distanceY = (int) (mLastY - curY);
                    // Before the threshold, steps are capped at sMaxDistance in both directions:
                    // with a cap of 32, a 50-pixel drag down scrolls by -32.
                    if (mTopViewContainer == null || ((double) mTopViewContainer.getScrollY()) >= ((double) mPullTotalHeight) / 1.6d) {
                        if (distanceY > 0) {
                            if (distanceY > sMaxDistance) {
                                distanceY = sMaxDistance;
                            }
                        } else if (Math.abs(distanceY) > sMaxDistance) {
                            distanceY = -sMaxDistance;
                        }
                        mPullBottomView.setText(R.string.pullto_start_leavemode);
                    } else {
                        // Past the threshold, upward steps keep the cap but downward ones are
                        // damped: steps beyond 5 pixels become -5, and smaller ones are divided by
                        // 3 with integer division, so -4 becomes -1.
                        if (distanceY > 0) {
                            if (distanceY > sMaxDistance) {
                                distanceY = sMaxDistance;
                            }
                        } else if (Math.abs(distanceY) > 5) {
                            distanceY = -5;
                        } else {
                            distanceY /= 3;
                        }
                        mPullBottomView.setText(R.string.loosen_enters_away_mode);
                    }
                    if (mTopViewContainer != null) {
                        // Clamps at 0, the fully revealed position, instead of scrolling past it.
                        if (mTopViewContainer.getScrollY() + distanceY < 0) {
                            mTopViewContainer.scrollTo(0, 0);
                        } else {
                            mTopViewContainer.scrollBy(0, distanceY);
                        }
                    }
                }
                mLastY = curY;
                break;
            default:
                break;
        }
        // While a pull runs, events are consumed here so the list underneath does not scroll with
        // the finger.
        if (mSlidingMenu.isVerticalScrolling) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void init(Context context) {
        mContext = context;
        Resources r = context.getResources();
        mPullTopHeight = r.getDimensionPixelSize(R.dimen.pull_awaymode_top_height);
        mPullBottomHeight = r.getDimensionPixelSize(R.dimen.pull_awaymode_bottom_height);
        mPullIconMargin = r.getDimensionPixelSize(R.dimen.pull_awaymode_icon_margin);
        // The overlay window is sized to this total, and scrolling the container by it hides the
        // panel completely.
        mPullTotalHeight = mPullTopHeight + mPullBottomHeight;
        Drawable mDrawable = r.getDrawable(R.drawable.awaymode_pull_arrow);
        // The icon is measured and laid out at the arrow drawable's intrinsic size.
        mPullIconWidth = mDrawable.getIntrinsicWidth();
        mPullIconHeight = mDrawable.getIntrinsicHeight();
        // The display width is read once here and used as the overlay window width.
        mAttachWidth = r.getDisplayMetrics().widthPixels;
        if (context instanceof IdeafriendMainActivity) {
            mSlidingMenu = ((IdeafriendMainActivity) context).getSlidingMenu();
        }
    }

    /**
     * Places no children itself; a subclass that holds children has to override this to position
     * them.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Creates the three panel views and the container on first use and reuses them afterwards.
     * Each view is added only when it has no parent, so repeated calls add nothing twice. The icon
     * is added last and so draws above the bottom band.
     */
    public void addTopView() {
        if (mPullTopView == null) {
            mPullTopView = new TextView(mContext);
            mPullTopView.setBackgroundColor(-1090519040);
        }
        if (mPullBottomView == null) {
            mPullBottomView = new TextView(mContext);
            mPullBottomView.setTextColor(-6250336);
            mPullBottomView.setText(R.string.pullto_start_leavemode);
            mPullBottomView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            mPullBottomView.setBackgroundColor(-671088640);
            mPullBottomView.setGravity(Gravity.CENTER_HORIZONTAL);
            mPullBottomView.setSingleLine(true);
        }
        if (mPullIcon == null) {
            mPullIcon = new TextView(mContext);
            mPullIcon.setBackgroundResource(R.drawable.awaymode_pull_arrow);
        }
        if (mTopViewContainer == null) {
            mTopViewContainer = new TopViewContainer(mContext);
        }
        if (mPullTopView.getParent() == null) {
            mTopViewContainer.addView(mPullTopView);
        }
        if (mPullBottomView.getParent() == null) {
            mTopViewContainer.addView(mPullBottomView);
        }
        if (mPullIcon.getParent() == null) {
            mTopViewContainer.addView(mPullIcon);
        }
    }

    /**
     * Adds the container to the window manager as an application panel at the top left, sized
     * display width by total panel height, and requires addTopView to have created the container.
     * The layout params are built once and reused. If addView throws, the existing window is
     * updated with the same params instead.
     */
    public void attachWindow() {
        if (mWindow == null) {
            mWindow = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowLayoutParams == null) {
            windowLayoutParams = new WindowManager.LayoutParams();
            windowLayoutParams.format = PixelFormat.RGBA_8888;
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            windowLayoutParams.token = mTopViewContainer.getWindowToken();
            windowLayoutParams.x = 0;
            windowLayoutParams.y = 0;
            windowLayoutParams.width = mAttachWidth;
            windowLayoutParams.height = mPullTotalHeight;
        }
        if (mTopViewContainer.getParent() == null) {
            try {
                mWindow.addView(mTopViewContainer, windowLayoutParams);
            } catch (Exception e) {
                mWindow.updateViewLayout(mTopViewContainer, windowLayoutParams);
            }
            mTopViewContainer.requestLayout();
        }
    }

    private boolean isSupportAwayMode() {
        return StaticUtility1.isAwayModeEnable(mContext);
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change removes an attached overlay and returns it to the hidden,
        // scrolled-away state, as on finger up.
        if (mTopViewContainer != null && mTopViewContainer.getParent() != null && mWindow != null) {
            mWindow.removeView(mTopViewContainer);
            mTopViewContainer.scrollTo(0, mPullTotalHeight);
            mTopViewContainer.setVisibility(View.GONE);
        }
    }
}
