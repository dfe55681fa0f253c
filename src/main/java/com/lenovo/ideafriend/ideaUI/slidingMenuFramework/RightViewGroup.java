/*
 * Hosts the right-hand pane of a three-position sliding page and moves it by scrolling its own
 * content horizontally between -screenWidth and 0. onInterceptTouchEvent and onTouchEvent use
 * determineDrag to decide when a horizontal drag starts. They follow the finger with scrollTo and,
 * on release, choose page 0, 1 or 2 from the scroll offset. setCurrentItemInternal then snaps to
 * that page's offset from getDestScrollX, either at once or through smoothScrollTo and a Scroller
 * that computeScroll advances. The offset kept in mScrollX sizes the child in onMeasure, and page
 * and drag changes reach listeners held by the parent SlidingPage.
 */
package com.lenovo.ideafriend.ideaUI.slidingMenuFramework;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class RightViewGroup extends ViewGroup {

	private Context mContext;

/***************************** Variables **************************************/
	private int mScreenWidth = 0;//屏幕宽度

	private static float density = 0;//屏幕密度，用于手指滑动时的判定
	private static float bound = 75;//手指滑动时的判定界限
	private static int mCounter = 0;//手指滑动过程中的移动时间计数器，用户将view固定的效果

	private boolean mIsAbleToDrag = true;//这个变量用来控制这个Layout是否允许开始滑动
	private boolean mIsBeingDragged = false;//表示这个手指滑动事件是否来自这一个ViewGroup
	private boolean mIsTouchAllowed = false;//表示这一层次的ViewGroup是否允许滑动
	private boolean mScrolling = false;//表示是否正在移动

	/**
	 * 判定手指动作的一些参数
	 */
	private final float scroll_leftBound = 0;
	/**
	 * Set to -screenWidth in initialization; drags are clamped to the range [this, 0].
	 */
	private float scroll_rightBound = 0;
	/**
	 * Offset last passed to scrollTo, or the target of a pending smoothScrollTo;
	 * getWidthOfLeftView and getWidthOfRightView derive pane widths from it.
	 */
	private float mScrollX = 0;

	private float mInitialMotionX;//手指按下时的x坐标，用于计算手指移动的距离
	private float mLastMotionX;//上一次手指按下时的X坐标，用于计算手指这一次移动的距离
	private float mLastMotionY;//上一次手指按下时的Y坐标，用于计算手指这一次是否有移动的距离

	/**
	 * Page the pane rests on: 0 is scrolled fully right (-screenWidth), 1 halfway and 2
	 * unscrolled; it starts at 0 by field default.
	 */
	private int mCurrentPage;

	/**保存左边LeftViewGroup的引用*/
	private LeftViewGroup mLeftViewGroup;
	private int minWidthOfLeftView;
	private int minWidthOfRightView;
	/**保存SlidingPage对象的引用*/
	private SlidingPage mSlidingPage;

	public View mView;

/********************************* Revolve VariablesFloatingButtons ***************************************/
	protected int mActivePointerId = -1;//按在屏幕上的第一个手指的ID（不考虑其他手指），用于判定滑动是否为有效手势

	private int mTouchSlop;//判定滑动的基本距离
	private int mMinimumVelocity;//滑动的最小有效速度
	protected int mMaximumVelocity;//最大的滑动速度
	private int mFlingDistance;//滑动的有效距离
	private int mMarginThreshold;//边缘判定距离

	private Scroller mScroller;//此Scroller复制实现移动时的缓慢现象
	protected VelocityTracker mVelocityTracker;//此VelocityTracker负责控制Scroller的变量速率

/************************************Constants**********************************************/
	private final double EPSINON = 0.2;

	/**************************************Animation******************************************************/
	private static final Interpolator sInterpolator = new Interpolator() {
		// Quintic ease-out (t-1)^5 + 1: 0 maps to 0, 1 maps to 1 and 0.5 already maps to 0.96875,
		// so snaps start fast and settle slowly.
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	/************************************** Events **************************************/

	public RightViewGroup(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		initialization();
	}


	/**
	 * This method gives RightView's size.
	 *
	 * 在这里测量出本ViewGroup的宽高以及其中每个子View的宽高
	 *
	 * 完成和父View的沟通过程
	 * only called by system
	 *
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
			getDefaultSize(0, widthMeasureSpec),
			getDefaultSize(0, heightMeasureSpec)
		);

		// The child's width follows the scroll offset rather than this group's own width; see
		// getWidthOfRightView.
		int width =  getWidthOfRightView();

		// Passing a concrete child dimension makes getChildMeasureSpec return an EXACTLY spec of
		// that size, for width and height alike.
		int childWidthMeasureSpec =
			getChildMeasureSpec(widthMeasureSpec, 0, width);
		int childHeightMeasureSpec =
			getChildMeasureSpec(heightMeasureSpec, 0, getDefaultSize(0, heightMeasureSpec));
		// mView is dereferenced without a check, so SlidingPage.setViewInRightViewGroup must have
		// run before the first measure pass.
		mView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

	}

	/**
	 * Layout the RightView
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mView.layout(l, t, r, b);

		Log.d("wujihui100","183 in onLayout of RightViewGroup width==");
	}

	/**
	 * 当父view来控制RightView滑动时，它RightView进入的时候就相当于启动了mScroller
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);

		// Every scroll passes through here, so mScrollX tracks the live offset during drags and
		// animations.
		mScrollX = x;
	}
	
	public void setLeftViewGroupInRightViewGroup(LeftViewGroup m){
		mLeftViewGroup = m;
	}

	void setSlidingPage(SlidingPage slidingPage){
		mSlidingPage = slidingPage;
	}

	/**
	 * 这个方法用于手指进行的滑动动作来拦截动作，用于确定这是不是左侧的ViewGroup的拦截范围，将事件拦截在这个方法中。
	 * 左侧LeftView的划动效果有两种：一种是滑动右侧RightView，第二种是让RightView回复到父View中而显示LeftView。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/**
		 * MotionEvent tells you the details of the event.'event' is used here is the MotionEvent.
		 * getAction() method is used to tell you what's the action like
		 * the human finger get detected or lose detected in the touch screen
		 */
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		/** Whether the dragging event has ended
		 *  or if this is a new event. */
		if (action == MotionEvent.ACTION_CANCEL ||
			action == MotionEvent.ACTION_UP ||
			(action != MotionEvent.ACTION_DOWN && !mIsAbleToDrag)) {
			// UP, CANCEL, or any non-DOWN event after dragging was refused resets the drag state
			// and leaves the event to the children.
			endDrag();
			return false;
		}

		switch (action) {

			case MotionEvent.ACTION_MOVE: {

				/** 判别此时的滑动事件是否符合条件 */
				determineDrag(ev);
				break;
			}

			case MotionEvent.ACTION_DOWN: {
				/*
				 * Remember location of down touch.
				 * ACTION_DOWN always refers to pointer index 0.
				 */
				final int index = MotionEventCompat.getActionIndex(ev);

				/**
				 * 同样的，这里的手指按下事件是针对第一只手指的事件，如果滑动动作不是由同一个手指引发的
				 * 我们会确定mActivePointId为-1，表示无效手势
				 */
				mActivePointerId = MotionEventCompat.getPointerId(ev, index);
				if (mActivePointerId == -1)
					break;

				/** 记录初始x坐标和y坐标 */
				mLastMotionX = mInitialMotionX = MotionEventCompat.getX(ev, index);
				mLastMotionY = MotionEventCompat.getY(ev, index);

				/**进行手指点击区域判定点击的区域*/
				if (thisTouchAllowed(ev)) {
					/**当点击区域没问题的话就将左侧的判定是否触发滑动事件的标识设置为true*/
					mIsBeingDragged = false;
					mIsAbleToDrag = true;
					mIsTouchAllowed = true;
					
					// 暂时不知道隐藏这个按钮是不是有点多余
					hideLeftButton();
					hideRightButton();
				} else {
					/*
					 * If the tap is outside the touchable area, we want to let
					 * stsd handle the event.
					 */
					mIsAbleToDrag = false;
				}

				break;
			}

			case MotionEventCompat.ACTION_POINTER_UP:

				onSecondaryPointerUp(ev);
				break;
		}
		
		/**
		 * 这个做法可能是来针对两打交道之中的速率来具体做出相应的处理，当前不需要可以直接省略
		 * 如果这个滑动事件没有用来移动成功就不用在本地做记录
		 * */
		if (!mIsBeingDragged) {
			// The tracker is created lazily and fed only while no drag is under way; endDrag
			// recycles it.
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);
		}

		return mIsTouchAllowed;
	}

	/**
	 * 处理拦截下来的滑动事件：移动视图，抬起手指时根据偏移量确定停靠的页面
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Ignores the event unless a drag has started or touches were allowed during interception.
		if (!mIsBeingDragged && !mIsTouchAllowed)
			return false;

		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// A new DOWN stops any running snap at its end point, so the finger starts from a
				// settled offset.
				completeScroll();
				final int index = MotionEventCompat.getActionIndex(ev);
				mActivePointerId = MotionEventCompat.getPointerId(ev, index);
				mLastMotionX = mInitialMotionX = ev.getX();
				break;
			}

			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					final int scrollX = getScrollX();
					// The offset is a fraction of this group's width. With width 1080, scrollX
					// -540 gives 0.5 and page 1, -1000 gives about 0.93 and page 0, and -100 gives
					// about 0.09 and page 2. Exact values 0.2 and 0.8 fall to page 2.
					final float pageOffset = Math.abs((float) scrollX) / getWidth();
					int currentPage;
					if (pageOffset < 0.8 && pageOffset > 0.2) {
						currentPage = 1;
					} else if (pageOffset < 1.2 && pageOffset > 0.8) {
						currentPage = 0;
					} else {
						currentPage = 2;
					}

					// Only pages 0 and 2 are snapped to with the fling velocity; for page 1 the
					// pane stays where the finger left it.
					if (currentPage == 0 || currentPage == 2) {
						final VelocityTracker velocityTracker = mVelocityTracker;
						velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
						int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(
							velocityTracker, mActivePointerId);
						// getPointerIndex may have cleared the active pointer; without one, no
						// snap is started.
						if (mActivePointerId != -1) {
							setCurrentItemInternal(currentPage, true, true, initialVelocity);
						}
					}
					mActivePointerId = -1;
					endDrag();

					// For pages 0 and 2, setCurrentItemInternal has already set mCurrentPage and
					// notified the listener. This block therefore reports only page 1, or a
					// release without an active pointer.
					if (mCurrentPage != currentPage) {
						mCurrentPage = currentPage;
						if(mSlidingPage.mPageChangedListener != null){
							mSlidingPage.mPageChangedListener.setCurrentPage(currentPage);
						}
					}
				}
				break;

			case MotionEvent.ACTION_MOVE: {
				if (!mIsBeingDragged) {
					determineDrag(ev);
					if (!mIsAbleToDrag)
						return false;
				}
				Log.d("wujihui5","406 scrooll mIsBeingDragged=="+mIsBeingDragged);
				if (mIsBeingDragged) {
					// getPointerIndex resets mActivePointerId to -1 when the pointer is missing,
					// which is why the next check tests the id instead of the index.
					final int activePointerIndex = getPointerIndex(ev, mActivePointerId);
					if (mActivePointerId == -1)
						break;
					final float x = MotionEventCompat.getX(ev, activePointerIndex);
					final float deltaX = mLastMotionX - x;
					mLastMotionX = x;
					float oldScrollX = getScrollX();
					// Dragging right lowers scrollX. The result is clamped to [scroll_rightBound,
					// 0]; with width 1080, an offset of -1100 becomes -1080 and +5 becomes 0.
					float scrollX = oldScrollX + deltaX;
					Log.d("wujihui5","406 scrollX=="+scrollX);

					// 限制滑动范围
					if (scrollX > 0) {
						scrollX = 0;
					} else if (scrollX < scroll_rightBound) {
						scrollX = scroll_rightBound;
					}
					// 保留取整时丢失的小数部分
					mLastMotionX += scrollX - (int) scrollX;
					// The cast truncates toward zero, so for -100.6 the view moves to -100.
					// mLastMotionX was lowered by 0.6 just above, which carries the lost fraction
					// into the next delta.
					scrollTo((int) scrollX, getScrollY());
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					// A cancelled drag returns to the page held before it, with zero velocity, so
					// smoothScrollTo uses its fixed duration.
					setCurrentItemInternal(mCurrentPage, true, true, 0);
					mActivePointerId = -1;
					endDrag();
				}
				break;

			case MotionEventCompat.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				// A new finger takes over as the active pointer; resetting mLastMotionX to its
				// position keeps the pane from jumping by the gap between fingers.
				mLastMotionX = MotionEventCompat.getX(ev, index);
				mActivePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}

			case MotionEventCompat.ACTION_POINTER_UP: {
				onSecondaryPointerUp(ev);
				final int pointerIndex = getPointerIndex(ev, mActivePointerId);
				if (mActivePointerId == -1)
					break;
				mLastMotionX = MotionEventCompat.getX(ev, pointerIndex);
				break;
			}
		}
		return true;
	}

	/**
	 * The Activity which implemented this framework called the method in order to inform current page is...
	 * This method will call setCurrentItemInternal to set the current page
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, smoothScroll, false, 0);
	}

	public void completeScroll() {
		boolean needPopulate = mScrolling;
		if (needPopulate) {
			mScroller.abortAnimation();
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
		}
		mScrolling = false;
	}

	/**
	 * Return the dest-scrollX for the parameter.
	 */
	public int getDestScrollX(int page){
		// With screen width 1080, page 0 gives -1080, page 1 gives -540, and any other value,
		// including 2, gives 0. For odd widths the half rounds toward zero.
		int toReturn = 0;
		switch(page){
			case 0:
				toReturn = -mScreenWidth;
			break;
			case 1:
				toReturn = -mScreenWidth/2;
			break;
		}
		return toReturn;
	}

	/**
	 * Runs on every UP or CANCEL that reaches onInterceptTouchEvent as well as at the end of a
	 * drag, so onPageScrollEnd can fire without a matching onPageScrollBegin. The parent must be a
	 * SlidingPage or the cast fails.
	 */
	private void endDrag() {
		mIsBeingDragged = false;
		mIsAbleToDrag = true;
		mActivePointerId = -1;

		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}

		mCounter = 0;
		
		if(((SlidingPage)getParent()).mPageScrollListener != null){
			((SlidingPage)getParent()).mPageScrollListener.onPageScrollEnd();
		}

	}

	/**
	 * 这一段就是判定是不是打开左侧
	 * @param ev
	 * @return 点击在弹出视图上的还是点击在主视图上的。
	 */
	private boolean thisTouchAllowed(MotionEvent ev) {
		// Returns false for every event, so the DOWN case in onInterceptTouchEvent always takes
		// its else branch.
		return false;
	}

	/**
	 * 在这里判定是否进行了一个有效的滑动事件。本算法没有使用VelocityTracker，而是比较手指在x方向和y方向的移动距离来确定是否开始水平滑动。
	 * 这里判定的算法比较Rough。
	 * @param ev
	 */
	private void determineDrag(MotionEvent ev) {
		// Movement is measured from the last recorded point, which changes only when a drag
		// starts, so small moves add up from the DOWN position until a threshold is passed.
		final int activePointerId = mActivePointerId;
		final int pointerIndex = getPointerIndex(ev, activePointerId);
		if (pointerIndex == -1)
			return;

		final float x = MotionEventCompat.getX(ev, pointerIndex);
		final float dx = x - mLastMotionX;
		final float xDiff = Math.abs(dx);
		final float y = MotionEventCompat.getY(ev, pointerIndex);
		final float dy = y - mLastMotionY;
		final float yDiff = Math.abs(dy);
		
		// A drag starts once horizontal travel exceeds half the touch slop and also exceeds
		// vertical travel. With slop 16, xDiff 9 and yDiff 3 starts one, while xDiff 20 and yDiff
		// 25 reaches the else branch and refuses dragging until endDrag.
		if (xDiff > mTouchSlop/2 && xDiff > yDiff) {
			startDrag();
			mLastMotionX = x;
			mLastMotionY = y;
		} else if (xDiff > mTouchSlop) {
			mIsAbleToDrag = false;
		}
	}

	private int getPointerIndex(MotionEvent ev, int id) {
		int activePointerIndex =
			MotionEventCompat.findPointerIndex(ev, id);
		if (activePointerIndex == -1)
			mActivePointerId = -1;
		return activePointerIndex;
	}

	private void setCurrentItemInternal(int item, boolean smoothScroll,
		boolean always, int velocity) {
		Log.d("wujihui3","867 the mCurrentPage == "+mCurrentPage+", item=="+item);
		// always forces a re-snap even when the page is unchanged, which the release path in
		// onTouchEvent needs after the finger has moved the pane.
		if (always || mCurrentPage != item) {
			mCurrentPage = item;
			int dest = getDestScrollX(item);
			if (smoothScroll) {
				smoothScrollTo(dest, getScrollY(), velocity);

			} else {
				mScrolling = true;
				completeScroll();
				scrollTo(dest, getScrollY());
			}

			// Button visibility follows the page: page 0 shows only the left button, page 2 only
			// the right one, and page 1 both.
			if(mCurrentPage == 0){
				showLeftButton();
				hideRightButton();
			}else if(mCurrentPage == 2){
				/**Only when move to the RightView, then request re-layout at once, don't do this when move to LeftView.*/
				requestLayout();


				showRightButton();
				hideLeftButton();
			}else{
				showRightButton();
				showLeftButton();
			}

			// The parent is re-laid out after every change, and the listener hears the new page
			// even when the change came from a drag.
			mSlidingPage.requestLayout();
			
			if(mSlidingPage.mPageChangedListener != null){
				mSlidingPage.mPageChangedListener.setCurrentPage(mCurrentPage);
			}
		}
	}

	public void showLeftButton() {
		mSlidingPage.getLeftButton().setVisibility(View.VISIBLE);
	}
	
	private void hideLeftButton(){
		mSlidingPage.getLeftButton().setVisibility(View.GONE);
	}
	
	public void showRightButton(){
		mSlidingPage.getRightButton().setVisibility(View.VISIBLE);
	}
	
	private void hideRightButton(){

		mSlidingPage.getRightButton().setVisibility(View.GONE);
	}

	private void startDrag() {
		mIsBeingDragged = true;
		
		if(((SlidingPage)getParent()).mPageScrollListener != null){
			((SlidingPage)getParent()).mPageScrollListener.onPageScrollBegin();
		}
	}

	public void initialization() {

		mScroller = new Scroller(mContext, sInterpolator);
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		scroll_rightBound = getDestScrollX(0);
		minWidthOfLeftView = mScreenWidth / 2;
		minWidthOfRightView = mScreenWidth / 2;

		final ViewConfiguration configuration = ViewConfiguration.get(mContext);
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		density = mContext.getResources().getDisplayMetrics().density;
		mFlingDistance = (int) (25 * density);
		mMarginThreshold = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			20, mContext.getResources().getDisplayMetrics());

	}

	void smoothScrollTo(int x, int y, int velocity) {
		int sx 		= 	getScrollX();
		int sy 		= 	getScrollY();
		int dx 		= 	x - sx;
		int dy 		= 	y - sy;
		if (dx == 0 && dy == 0) {
			completeScroll();
			return;
		}

		mScrolling = true;

		final int width = mLeftViewGroup.getWidth();
		final int halfWidth = width / 2;
		// distance lies between about 0.77 and 1.23 of halfWidth, because the ratio is centred on
		// 0.5 and bent by a small sine. For example, dx equal to half the width gives exactly
		// halfWidth.
		final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
		final float distance = halfWidth + halfWidth *
			distanceInfluenceForSnapDuration(distanceRatio);

		// With width 1080, dx 540 and a fling of 5400 px/s, distance is 540 and duration is 4 *
		// 100 = 400 ms before the cap. Without velocity, the duration ends at 200 ms.
		int duration = 150;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			final float pageDelta = (float) Math.abs(dx) / width;
			duration = (int) ((pageDelta + 1) * 100);
			duration = 200;
		}
		duration = Math.min(duration, 200);

		// Recording the target now lets measurement size the panes for the destination while the
		// animation is still running.
		mScrollX = x;
		Log.d("wujihui1","1003 the duration is "+duration);
		mScroller.startScroll(sx, sy, dx, dy, duration);
		invalidate();

		// request to re-layout the view according to current page. Differ LeftPage and Right together.
		if(mCurrentPage == 0 ){
			mLeftViewGroup.requestLayout();
		}else if(mCurrentPage == 2){
			requestLayout();
		}
		
	}

	/**
	 * Maps 0..1 to about -0.233..0.233 by centring on zero and taking the sine of 0.3 * pi / 2
	 * times the result.
	 */
	private float distanceInfluenceForSnapDuration(float f) {
		f -= 0.5f; // center the values about 0.
		f *= 0.3f * Math.PI / 2.0f;
		return FloatMath.sin(f);
	}
	
	public int getCurrentPage(){
		return mCurrentPage;
	}

	/*******************************************KeyListeners*******************************************/
	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = MotionEventCompat.getActionIndex(ev);
		final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

		if (pointerId == mActivePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			// TODO: Make this decision more intelligent.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			mLastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
			mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas){

		super.onDraw(canvas);


	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Called by the framework during drawing. Each frame applies the Scroller's current
		// position and invalidates to request the next one; once the scroll is finished,
		// completeScroll clears mScrolling.
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();

			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
			invalidate();
		} else {
			completeScroll();
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Children are drawn first, then the left group paints its shadow on top using this
		// group's canvas.
		mLeftViewGroup.drawShadow(canvas);
	}

	public int getWidthOfLeftView(){
		int tempWidth =  (int) Math.abs(mScrollX);
		if( tempWidth < minWidthOfLeftView){
			tempWidth = minWidthOfLeftView;
		}

		return tempWidth;
	}

	public int getWidthOfRightView(){
		// Returns half the screen once the pane is scrolled past the half point, and otherwise the
		// visible remainder screenWidth + mScrollX. With width 1080, -300 gives 780, -800 gives
		// 540 and 0 gives 1080.
		return Math.abs(mScrollX) > this.minWidthOfRightView ? this.minWidthOfRightView:(int) (mScreenWidth + mScrollX);
	}
}
