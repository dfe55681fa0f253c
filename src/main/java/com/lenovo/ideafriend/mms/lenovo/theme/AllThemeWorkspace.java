/*
 * Shows theme items as horizontal pages of three, where each page is a LinearLayout row tagged
 * with its page number. Layout builds only the current page, reusing item views through a recycle
 * bin keyed by adapter position. A fling starts a Scroller-driven runnable that shifts pages by
 * one view width, detaches pages that leave the viewport and builds the neighbour page on the side
 * coming into view. When the scroll ends, the current page moves by one and the indicator is told.
 * Taps are mapped back to adapter positions for the item-click listener. setIndicator must run
 * before setAdapter, which reports the page count to the indicator.
 */
package com.lenovo.ideafriend.mms.lenovo.theme;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class AllThemeWorkspace extends AdapterView<ThemeAdapter> implements GestureDetector.OnGestureListener,
        Indicator.Callbacks{

    private static final String TAG = "AllThemeWorkspace";

    private static final boolean localLOGV = false;

    private static final int INVALID_POSITION = -1;
    
    private GestureDetector mGestureDetector;
    /**
     * Tallest child height seen while measuring; it stays 0, and is retried on the next measure,
     * until a child has been measured.
     */
    private int mPerferHeight = 0;
    /**
     * Duration in milliseconds that startScroll uses for a one-page scroll.
     */
    private int mAnimationDuration = 400;
    private FlingRunnable mFlingRunnable = new FlingRunnable();
    private int mCurrentPage = 0;

    private int mPageCount = 0;
    /**
     * Set when any scroll animation starts and cleared only by onFinishedMovement, so new flings
     * and taps are ignored until movement has fully settled.
     */
    private boolean mIsFling = false;
    /**
     * Direction of the running scroll, set by startUsingDistance; endFling reads it to step
     * mCurrentPage up when true and down when false.
     */
    private boolean mIsScrollToLeft = false;
    private static final int NUMBER_ITEM_PER_PAGE = 3;
    private boolean mShouldStopFling;

    /**
     * Adapter position set through setSelection; getSelectedView splits it into a page and a slot
     * within that page.
     */
    private int mSelectIndex = INVALID_POSITION;
    
    private Indicator mIndicator = null;

    ThemeAdapter mAdapter;
    /**
     * Last specs passed to onMeasure, kept so pages built later by setupPage can be measured with
     * the same constraints.
     */
    int mWidthMeasureSpec;
    int mHeightMeasureSpec;
    
    /**
     * Holds item views between the recycle and rebuild steps of onLayout, so adapters get them
     * back as convertView.
     */
    final RecycleBin mRecycler = new RecycleBin(); 
    public AllThemeWorkspace(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, this);
        mGestureDetector.setIsLongpressEnabled(true);
    }
    public AllThemeWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllThemeWorkspace(Context context) {
        this(context, null);
    }
   
    void resetList() {
        removeAllViewsInLayout();
        invalidate();
    }
    
    /**
     * Builds the row for a page from adapter items page*3 to page*3+2 and returns null when the
     * first index is out of range, e.g. page -1, or page 3 with 9 items. A last page may be
     * partial: with 7 items page 2 holds only item 6. When add is true the row is appended;
     * otherwise it is inserted at index 0, so children stay in left-to-right page order.
     */
    private View setupPage(int page, boolean add) {

        View result = null;
        int index = page * NUMBER_ITEM_PER_PAGE;
        if (index < 0 || index >= mAdapter.getCount()) {
            Log.e(TAG, "invalid child index");
            result = null;
        } else {
            
            LinearLayout pageView = new LinearLayout(getContext());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            // reuse recycled item views where available
            for(int i = 0; i < NUMBER_ITEM_PER_PAGE; i++) {
                int itemIndex = index + i;
                if (itemIndex < mAdapter.getCount()) {
                    // Taking the view out of the bin hands each recycled view out only once.
                    View child = mRecycler.get(itemIndex);
                    child = mAdapter.getView(itemIndex, child, this);
                    if (child != null) {
                        pageView.addView(child, lp);
                    }
                }
            }
            
            ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The tag stores the page number as a string; the hit-testing, selection and recycling
            // code parses it back to turn a child slot into an adapter position.
            pageView.setTag("" + page);
            pageView.setGravity(Gravity.CENTER_VERTICAL);
            addViewInLayout(pageView, add ? -1 : 0, lp2);
            
            pageView.measure(mWidthMeasureSpec, mHeightMeasureSpec);
            result = pageView;
        }
        
        return result;
    }
    /**
     * Adds the next page when the last child's right edge has moved inside the content area,
     * placing it directly after that edge with a full view width.
     */
    private void fillToWorkSpaceRight() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        
        final View lastChild = getChildAt(childCount - 1);
        if (lastChild == null) {
            return;
        }
        
        int rightEdge = lastChild.getRight();
        final int workSpaceRight = getRight() - getPaddingRight();
        
        if (rightEdge < workSpaceRight) {
            
            View newRightChild = setupPage(mCurrentPage + 1, true);
            if (newRightChild != null) {
                newRightChild.layout(rightEdge, getTop(), getWidth() + rightEdge,
                            getBottom());
            }

        }
    }
    
    /**
     * Mirror of fillToWorkSpaceRight: inserts the previous page at index 0, ending at the first
     * child's left edge, when that edge has moved into view.
     */
    private void fillToWorkSpaceLeft() {
        final View firstChild = getChildAt(0);
        if (firstChild == null) {
            return;
        }
        
        int leftEdge = firstChild.getLeft();
        final int workSpaceLeft = getLeft() + getPaddingLeft();
        
        if (leftEdge > workSpaceLeft) {
            View newLeftChild = setupPage(mCurrentPage - 1, false);
            if (newLeftChild != null) {
                newLeftChild.layout(leftEdge - getWidth(), getTop(),
                        leftEdge, getBottom());
            }
        }
    }
    
    /**
     * Snaps a part-way scroll: with two pages present it scrolls by the gap between the first page
     * and the content edge on the side the last scroll moved towards. With zero or one child, or
     * no gap, movement is marked finished at once.
     */
    private void scrollToFill() {
        int childCount = getChildCount();
        if (childCount == 0 || childCount == 1) {
            onFinishedMovement();
            return;
        }
        int scrollDistance = 0;

        if (mIsScrollToLeft) {
            scrollDistance = getChildAt(0).getLeft() - getLeft() - getPaddingLeft();
        } else {
            scrollDistance = -(getRight() - getPaddingRight() - getChildAt(0).getRight());
        }

        if (scrollDistance != 0) {
            mFlingRunnable.startUsingDistance(scrollDistance);
        } else {
            onFinishedMovement();
        }
    }
    
    private void onFinishedMovement() {
        mIsFling = false;
    }
    
    /**
     * Walks every attached page and every item in it, returning page*3 plus the slot of the first
     * item whose hit rect holds the point, e.g. slot 1 on page 2 gives 7. Pages whose tag isn't a
     * number are skipped.
     */
    private int pointToAdapterIndex(int x, int y) {
        int pageCount = getChildCount();
        Rect frame = new Rect();
        
        for(int page = 0; page < pageCount; page++) {
            final ViewGroup pageView = (ViewGroup) getChildAt(page);
            int pageIndex = 0;
            try {
                pageIndex = Integer.valueOf((String) pageView.getTag());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                continue;
            }
            int childCount = pageView.getChildCount();
            for(int child = 0; child < childCount; child++) {
                final View view = pageView.getChildAt(child);
                view.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return NUMBER_ITEM_PER_PAGE * pageIndex + child;
                }
            }
        }
        
        return INVALID_POSITION;
    }
     
    @Override
    public long getSelectedItemId() {
        return mSelectIndex;
    }
     
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The preferred height is taken once from the measured children and then reused, so later
        // changes in child height don't alter it.
        if (mPerferHeight == 0) {
            for(int i = 0; i < getChildCount(); i++) {
                int h = getChildAt(i).getMeasuredHeight();
                if ( h > mPerferHeight) {
                    mPerferHeight = h;
                }
            }
        }
        
        int height = resolveSize(mPerferHeight,heightMeasureSpec);
        // Width always takes the size offered by the parent spec; only height depends on content.
        int width = resolveSize(
                MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
        setMeasuredDimension(width, height);
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        if (mAdapter == null || mAdapter.getCount() == 0) {
            resetList();
        } else {
            // Rebuilds only the current page: item views are first moved into the bin, setupPage
            // pulls them back as convertViews, and clear then drops any that were not reused.
            recycleAllViews();
            final View newSelected = setupPage(mCurrentPage, true);
            final int childrenLeft = getPaddingLeft();
            final int childrenRight = r - l - getPaddingRight();
            final int childrenTop = getPaddingTop();
            final int childrenBottom = b - t - getPaddingBottom();
            
            newSelected.layout(childrenLeft, childrenTop, childrenRight,
                    childrenBottom);
            
            mRecycler.clear();
        }
        
    }
    
    /**
     * Returning true claims the touch stream so the detector keeps delivering the following
     * events.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Snaps pages into place only when no scroll animation is running; otherwise the running
     * animation finishes the movement itself.
     */
    void onUp() {
        if (mFlingRunnable.mScroller.isFinished()) {
            scrollToFill();
        }
    }

    void onCancel() {
        onUp();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // All touch handling goes through the gesture detector, and its result is returned as the
        // consumption result.
        boolean retValue = mGestureDetector.onTouchEvent(ev);
        int action = ev.getAction();
        
        return retValue;    
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }
    
    @Override
    public void onShowPress(MotionEvent e) {
    }
    

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Only the size of the horizontal travel matters here; direction is taken from velocityX
        // below.
        int offsetX = (int) (e2.getX() - e1.getX());
        if (offsetX <= 0) {
            offsetX = - offsetX;
        }
        
        if (!mIsFling && mPageCount != 1) {
            // A page change needs more than one page and at least 20 pixels of horizontal travel.
            if (mPageCount > 1 && offsetX >= 20) {
                int distance = getWidth();
                if (velocityX > 0) {
                    distance = distance;
                } else {
                    distance = - distance;
                }
                // A positive distance moves content right to reveal the previous page, so it is
                // only started when that page exists; a negative one reveals the next page and
                // needs mCurrentPage + 1 below mPageCount.
                if (distance > 0) {
                    if (mCurrentPage - 1 >= 0) {
                        mFlingRunnable.startUsingDistance(distance);
                    }
                } else {
                    if (mCurrentPage + 1 < mPageCount) {
                        mFlingRunnable.startUsingDistance(distance);
                    }
                }
            }
        }
 
       return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.v(TAG, "onSingleTapUp");

        // Taps during movement are ignored, because the item bounds are still shifting.
        if (!mIsFling) {
            Rect frame = new Rect();
            int pageCount = getChildCount();
            int index = INVALID_POSITION;
            View selectedView = null;
            for(int page = 0; page < pageCount; page++) {
                final ViewGroup pageView = (ViewGroup) getChildAt(page);
                int pageIndex = 0;
                try {
                    pageIndex = Integer.valueOf((String) pageView.getTag());
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                    continue;
                }
                final int childCount = pageView.getChildCount();
                // The break leaves only this page's item loop; later pages are still checked.
                for(int child = 0; child < childCount; child++) {
                    final View view = pageView.getChildAt(child);
                    view.getHitRect(frame);
                    if (frame.contains((int) e.getX(), (int) e.getY())) {
                        index = NUMBER_ITEM_PER_PAGE * pageIndex + child;
                        selectedView = view;
                        break;
                    }
                }
            }
            
            // Returns true once an item is hit, whether or not a click listener is set; no hit
            // gives false.
            if (index != INVALID_POSITION && selectedView != null) {
                OnItemClickListener listener = getOnItemClickListener();
                if (listener != null) {
                    listener.onItemClick(this, selectedView, index, -1);
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        
        return true;
    }

    @Override
    public ThemeAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        // Splits the position into page and slot, e.g. position 4 is slot 1 on page 1; null is
        // returned when that page isn't attached.
        int pageIndex = mSelectIndex / NUMBER_ITEM_PER_PAGE;
        for(int i = 0; i < getChildCount(); i++) {
            ViewGroup pageView = (ViewGroup) getChildAt(i);
            int tag = Integer.valueOf((String) pageView.getTag());
            if (tag == pageIndex) {
                int childIndex = mSelectIndex % NUMBER_ITEM_PER_PAGE;
                View view = pageView.getChildAt(childIndex);
                return view;
            }
        }
        
        return null;
    }

    @Override
    public void setAdapter(ThemeAdapter adapter) {
        mAdapter = adapter;
        
        if (mAdapter != null) {
            mCurrentPage = 0;
            // Ceiling division: 7 items give (7 + 2) / 3 = 3 pages, and 0 items give 0.
            mPageCount = (mAdapter.getCount() + NUMBER_ITEM_PER_PAGE - 1) / NUMBER_ITEM_PER_PAGE;
            requestLayout();
        }
        
        mIndicator.onTotalScreenChanged(mPageCount);
    }

    @Override
    public void setSelection(int position) {
        mSelectIndex = position;
    }

    @Override
    public void onLongPressed() {
    };
    @Override
    public void onPreview(int screen) {
    };
    @Override
    public void onSelect(int screen) {
    };

    @Override
    public int getCurrentScreen() {
        return mCurrentPage;
    };
    
    @Override
    public int getTotalScreen() {
        return mPageCount;
    };
    
    /**
     * Moves every attached page by the same amount so they scroll as one strip.
     */
    private void offsetChildrenLeftAndRight(int offset) {
        if (offset != 0) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                child.offsetLeftAndRight(offset);
            }
        }
    }
    
    /**
     * Detaches pages that have fully left the viewport. When scrolling left it counts leading
     * children whose right edge is at or past the left content edge, stopping at the first visible
     * one. Otherwise it counts trailing children whose left edge is at or past the right content
     * edge, with start ending on the lowest such index.
     */
    private void detachOffScreenChildren(boolean scrollLeft) {
        int numChildren = getChildCount();
        int start = 0;
        int count = 0;
         
        if (scrollLeft) {           
            final int workspaceLeft = getLeft() + getPaddingLeft();
            for (int i = 0; i < numChildren; i++) {
                final View child = getChildAt(i);
                if (child.getRight() > workspaceLeft) {
                    break;
                }
                count++;
            }
        } else {    
            final int workspaceRight = getWidth() - getPaddingRight();
            for (int i = numChildren - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                if (child.getLeft() < workspaceRight) {
                    break;
                }
                start = i;
                count++;
            }
        }
        
        detachViewsFromParent(start, count);
        
        for (int i = 0; i < getChildCount(); i++) {
            final ViewGroup child = (ViewGroup)getChildAt(i);
        }
    }
        
    /**
     * Applies one animation step: shift all pages, drop those now off screen, then fill the gap on
     * the side opening up. Negative deltaX moves content left, which opens space on the right.
     */
    void trackMotionScroll(int deltaX) {
        if (mPageCount == 0 || deltaX == 0) {
            return;
        }
        
        boolean scrollLeft = (deltaX < 0);

        offsetChildrenLeftAndRight(deltaX);
        
        detachOffScreenChildren(scrollLeft);
        
        if (scrollLeft) {
            fillToWorkSpaceRight();
        } else {
            fillToWorkSpaceLeft();
        }
        
        invalidate();
    }
    
    /**
     * Drives page scrolling frame by frame through a Scroller, posting itself to the view until
     * the scroll ends.
     */
    private class FlingRunnable implements Runnable {
        private Scroller mScroller;
        /**
         * Scroller x from the previous frame, so each frame applies only the change since then.
         */
        private int mLastFlingX;
             
        public FlingRunnable() {
            mScroller = new Scroller(getContext());
        }
        
        /**
         * Marks movement as active and drops any frame still queued, so only one scroll runs at a
         * time.
         */
        private void startCommon() {
            mIsFling = true;
            removeCallbacks(this);
        }
        
        public void startUsingVelocity(int initialVelocity) {
            if (initialVelocity == 0) {
                return;
            }
                      
            startCommon();
            
            // A negative fling starts at Integer.MAX_VALUE so it has room to decrease within the 0
            // to Integer.MAX_VALUE bounds.
            int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingX = initialX;
            mScroller.fling(initialX, 0, initialVelocity, 0, 
                    0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            post(this);
        }
        
        /**
         * Scrolls by a fixed pixel distance over mAnimationDuration. The Scroller runs from 0 to
         * -distance, so run computes last minus current as positive steps for a positive distance.
         * With distance 720 the steps add up to +720, moving the content one page to the right.
         */
        public void startUsingDistance(int distance) {
            if (distance == 0) {
                return;
            }
            startCommon();
            
            mLastFlingX = 0;
            if (distance > 0) {
                mIsScrollToLeft = false;
            } else {
                mIsScrollToLeft = true;
            }
            mScroller.startScroll(0, 0,  -distance, 0, mAnimationDuration);
            post(this);
        }
        
        public void stop(boolean scrollToFill) {
            removeCallbacks(this);
            endFling(scrollToFill); 
        }
 
        /**
         * Stops the scroller, moves mCurrentPage one step in the direction recorded by
         * startUsingDistance and tells the indicator. When asked, it then lets scrollToFill snap
         * any remaining offset.
         */
        private void endFling(boolean scrollToFill) {
            mScroller.forceFinished(true);
            if (mIsScrollToLeft) {

                mCurrentPage ++;
            } else {

                mCurrentPage --;
            }
            
            mIndicator.onCurrentScreenChanged(mCurrentPage);
            
            if (scrollToFill) {
                scrollToFill();
            }
        }
        public void run() {
            mShouldStopFling = false;
            boolean more = false; 
            
            final Scroller scroller = mScroller;
            more = scroller.computeScrollOffset();  
            final int x = scroller.getCurrX();
            // Positive when the Scroller's x decreases; this sign is what trackMotionScroll uses
            // to pick the direction.
            int delta = mLastFlingX - x;
            
            if (delta > 0) {
                // Each frame moves by at most one content width, so a single step can't skip a
                // page.
                delta = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), 
                        delta);
            } else {
                delta = Math.max(-(getWidth()- getPaddingRight() - getPaddingLeft()),
                        delta);
            }
            
            trackMotionScroll(delta);
            
            // Reaching the final x ends the animation even if computeScrollOffset reported more
            // frames.
            if (x == scroller.getFinalX()) {
                more = false;
                scroller.forceFinished(true);
            }
            
            if (more && !mShouldStopFling) {
                mLastFlingX = x;
                post(this);
            } else {
                endFling(true);
            }
        }
    }

    /**
     * Scrap views keyed by adapter position, so a page rebuild gets back the exact view last used
     * for each item.
     */
    class RecycleBin {
        private final SparseArray<View> mScrapHeap = new SparseArray<View>();
        public void put(int position, View v) {
            mScrapHeap.put(position, v);
        }
        
        View get(int position) {
            View result = mScrapHeap.get(position);
            if (result != null) {
                mScrapHeap.delete(position);
            } 
            
            return  result;
        }
        
        /**
         * Views still in the bin were not reused by the rebuild, so they are removed from this
         * detached state before the map is emptied.
         */
        void clear() {
            final SparseArray<View> scrapHeap = mScrapHeap;
            final int count = scrapHeap.size();
            for (int i = 0; i < count; i++) {
                final View view = scrapHeap.valueAt(i);
                if (view != null) {
                    removeDetachedView(view, true);
                }
            }
            scrapHeap.clear();
        }
    }
    
    /**
     * Moves every item view of every attached page into the bin under page*3 + slot. Each row is
     * emptied so its items can be added to a fresh row, and then the rows themselves are detached.
     * The tag parse here has no NumberFormatException handling, unlike the hit-testing code.
     */
    void recycleAllViews() {
        int pageCount = getChildCount();
        final RecycleBin recycleBin = mRecycler;

        for(int page = 0; page < pageCount; page++) {
            final ViewGroup pageView = (ViewGroup) getChildAt(page);
            final int pageIndex  = Integer.valueOf((String) pageView.getTag());
            
            int childCount = pageView.getChildCount();
            for(int child = 0; child < childCount; child++) {
                final int index = NUMBER_ITEM_PER_PAGE * pageIndex + child;    
                final View view = pageView.getChildAt(child);
                
                recycleBin.put(index, view);
            }
            pageView.removeAllViews();
        }
        
        detachAllViewsFromParent();
    }
    
    /**
     * Registers this workspace with the indicator, which can then read getCurrentScreen and
     * getTotalScreen.
     */
    public void setIndicator(Indicator indicator) {
        mIndicator = indicator;
        mIndicator.setParent(this);
    };
}
