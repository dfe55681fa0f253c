/*
 * Turns a horizontal swipe on a ListView row into a slide-out menu drawn in a separate panel
 * window laid over that row. On touch down the row is found by its screen position and copied into
 * a bitmap, which is placed in a white panel over the row. A clear horizontal drag shows the panel
 * and scrolls the copy to uncover dial and delete columns on the right or a mark-read ring on the
 * left. On release, the scroll offset and fling speed choose where the copy settles; RollingBack
 * tasks compute eased positions on a pool thread and post them to CircleProgressHandler, which
 * does the scrolling on the constructing thread. While shown, the panel takes all touches itself
 * and turns short taps on its columns into OnSlideMenuRollbackListener calls.
 */
package com.lenovo.ideafriend.ideaUI.slidingMenuFramework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.IdeafriendThreadPool;
import com.lenovo.ideafriend.utils.LenovoReaperApi;

import java.lang.ref.WeakReference;

/**
 * Set as the list's touch listener. The constructor must run on a thread with a Looper, normally
 * the UI thread, because the handler that applies animation frames is created there without an
 * explicit Looper.
 */
public class SlidingWindow implements View.OnTouchListener{

    private static float sViscousFluidScale,sViscousFluidNormalize;
    private static final Interpolator sInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};
	/**
	 * Quintic ease-out: with t shifted by one, (t-1)^5+1 rises fast and flattens near 1, e.g.
	 * t=0.5 gives 0.96875, so most of each roll happens in the first half of its duration.
	 */
	private static final Interpolator mInterpolator = new Interpolator() {
	    @Override
	    public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
	    }
	};
	/**
	 * Panel window params, filled in initialization; x, y, width, height and token are rewritten
	 * for each touched row in addListItemView.
	 */
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Root of the panel window; after setup its child order is has-read circle, read tips, dial,
	 * delete, then the item group, so the row copy draws on top and scrolling it uncovers the
	 * columns below.
	 */
	private ContentViewContainer mContentViewContainer;
	private final int Message_Rollingback = 4;
	/**
	 * Length in milliseconds of each eased roll in RollingBack.
	 */
	private int mDuration = 200;
	/**
	 * Row chosen on touch down; null when the touch is not taken, and cleared when the panel
	 * closes. Listener callbacks receive it.
	 */
	private View touchedView = null;
	private ImageView mItemView;
	private Scroller mScroller;
	/**
	 * Adapter position of touchedView from getPositionForView, or -1 until a row is found on touch
	 * down.
	 */
	private int mDownPosition = -1;
	private TextView mDeleteView = null;
	private TextView mDialnumView = null;
	private CircleView mHasReadView = null;
	private TextView mReadTipsView = null;
	/**
	 * Holds the row copy; its scrollX is the slide state: positive values uncover the right
	 * columns, negative ones the left ring column, 0 is closed.
	 */
	private ItemViewContainer mItemViewGroup;
	/**
	 * Width of one button column from a dimension resource; every scroll bound below derives from
	 * it.
	 */
	private int layout_width_in_px;
	private int mContainerWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Offsets of the fully open states, set in initialization: with a 100 px column the left bound
	 * is 200 (dial and delete uncovered) and the right bound is -100 (has-read column uncovered).
	 */
	private int scroll_ToLeftBound = 0;
	private int scroll_ToRightBound = 0;
	private float mScale=0;
	private int mTouchSlop;
	private float mCurrentMotionX;
	private float mCurrentMotionY;
	private float mInitialMotionX;
	private float mInitialMotionY;
    /**
     * Latest animated offset, written by RollingBack and sent to the handler in msg.arg1; a value
     * of exactly 0 also ends a roll loop early.
     */
    private int mCurrX;
    private float mLastMotionX;
    private float mLastMotionY;
    private int mContainerHorizalHeight=0;
    private long mStartTime;
    /**
     * Set once a drag in onTouch passes the horizontal test; the panel only measures the item
     * group and lays out the right columns while it is true.
     */
    private boolean isScrollHorizontal = false;
    private boolean isScrollVertical = false;
    /**
     * Set to 1/mDuration at the start of each roll, so elapsed milliseconds map onto 0..1.
     */
    private float mDurationReciprocal;
    /**
     * Codes passed to hide(): 1, 2, 4 and 5 each start a RollingBack, while 3 is only sent by
     * RollingBack to the handler after a roll to closed. Code 4 is also the what value of every
     * animation frame message.
     */
    private final int Message_Roll_To_LeftBound = 1;
    private final int Message_Roll_To_Origin = 2;
    private final int Message_Roll_To_Origin_Completed = 3;
    private final int Message_Fling_To_Left_Normal = 4;
    private final int Message_Roll_To_RightBound = 5;
    private Paint mPaint;
    private RectF mOval;
	private int mPaintWidth;
	private CircleProgressHandler myHandler;
	private int mCircleRectOffset;
	/**
	 * Reused buffer for the row's location in its window.
	 */
	private int[] point1;
	private Resources mResources;
	/**
	 * Horizontal velocity at release in pixels per second.
	 */
	private long mCurrentVelocityX;
	private boolean mIsMultiSelectMode = false;
	private OnSlideMenuRollbackListener mOnSlideMenuRollbackListener;
	private VelocityTracker mVelocityTracker;
	/**
	 * Heights cached lazily by getTouchedChildView; 0 means not yet read, so a real height of 0 is
	 * read again on each touch.
	 */
	private int ActionbarHeight=0;
	private int StatusbarHeight=0;
	private int SearchViewHeight=0;
	private ListView mListView;
	/**
	 * Set from outside; while false, onTouch returns early on down, move and up.
	 */
	private boolean isScrollIdle = true;
	/**
	 * These three flags are read from the touched row only when it implements SldingWindowTarget;
	 * otherwise they keep the values from an earlier row.
	 */
	private boolean isSupportSliding=true;
	private boolean isHasRead=false;
	private Context mContext;
	/**
	 * When true, getTouchedChildView also rejects rows whose top lies under the search view.
	 */
	private boolean isReduceSearchHeight=false;
	private boolean isMoreNum=false;

	public void setReduceSearchHeight(boolean isReduceSearchHeight) {
		this.isReduceSearchHeight = isReduceSearchHeight;
	}

	/**
	 * Takes the list's context, which getStatusbarHeight later casts to Activity, so the list must
	 * live in an Activity; initialization then builds the panel and its views.
	 */
	public SlidingWindow(ListView listView, OnSlideMenuRollbackListener l){
		if(mContext == null){
		    mContext=listView.getContext();
		}
		mListView = listView;
		mOnSlideMenuRollbackListener = l;
		initialization();
	}

	/**
	 * Creates the four side views once, guarded by mDeleteView, and inserts each at index 0 so
	 * they end up below the item group added earlier. It reads mResources, layout_width_in_px,
	 * mOval and mCircleRectOffset, so initialization calls it last.
	 */
	private void addRightView() {
		if (mDeleteView == null) {
		    mDeleteView=new TextView(mContext);
		    mDialnumView=new TextView(mContext);
		    mHasReadView=new CircleView(mContext);
		    mReadTipsView=new TextView(mContext);
		    mHasReadView.setBackgroundColor(0xff2cadf1);
		    mReadTipsView.setText(mResources.getString(R.string.has_read));
		    mReadTipsView.setTextColor(0xffffffff);
		    mReadTipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		    mReadTipsView.setSingleLine(true);
		    // A repeat limit of -1 with marquee ellipsizing and selected state scrolls long text
		    // endlessly instead of cutting it.
		    mReadTipsView.setMarqueeRepeatLimit(-1);
		    mReadTipsView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		    mReadTipsView.setSelected(true);
		    mReadTipsView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			if(mContentViewContainer!=null){
				// Delete gets top and right padding, dial top and left, so the two icons lean away
				// from each other inside their columns.
				final int offset = mResources.getDimensionPixelSize(R.dimen.slidingmenu_deleteicon_offset);
				mDeleteView.setPadding(0,offset,offset, 0);
				mDialnumView.setPadding(offset,offset,0, 0);
				mReadTipsView.setPadding(0, 0, 0,mResources.getDimensionPixelSize(R.dimen.slidingmenu_hasread_offset));
				setUpTextView(mDeleteView,R.string.delete, R.drawable.ic_list_slidemenu_delete);
				setUpTextView(mDialnumView,R.string.launcherDialer, R.drawable.ic_list_call_left);
				mContentViewContainer.addView(mDeleteView, 0);
				mContentViewContainer.addView(mDialnumView, 0);
				mContentViewContainer.addView(mReadTipsView, 0);
				mContentViewContainer.addView(mHasReadView, 0);
			}
		}
	}

	/**
	 * Styles a button column: white 12sp centred single-line label with the decoded bitmap as a
	 * top compound drawable, bounded to its own size because setCompoundDrawables draws only with
	 * explicit bounds.
	 */
	private void setUpTextView(TextView textView,int string,int id) {
	    final Drawable d = new BitmapDrawable(mResources, BitmapFactory.decodeResource(mResources, id));
	    textView.setTextColor(Color.WHITE);
	    textView.setBackgroundColor(0xff2cadf1);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		textView.setText(mResources.getString(string));
		textView.setSingleLine(true);
        textView.setMarqueeRepeatLimit(-1);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		textView.setCompoundDrawables(null, d, null, null);
    }

	/**
	 * Builds the panel window and view tree, reads touch slop and screen size, derives the bounds
	 * from the column width and prepares the ring paint; the order matters because addRightView
	 * reads values set above it.
	 */
	private void initialization(){
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.format = PixelFormat.RGBA_8888;
		// A panel window hangs off an application window token, which addListItemView takes from
		// the touched row.
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		layoutParams.gravity=Gravity.TOP | Gravity.LEFT;
		mContentViewContainer = new ContentViewContainer(mContext);
		mContentViewContainer.setBackgroundColor(Color.WHITE);
		mResources = mContext.getResources();
		mItemView = new ImageView(mContext);
		mItemViewGroup = new ItemViewContainer(mContext);
		if(mContentViewContainer!=null
		        ){
			mItemView.setBackgroundColor(Color.WHITE);
			mContentViewContainer.addView(mItemViewGroup);
			mItemViewGroup.addView(mItemView);
		}
		final ViewConfiguration vc = ViewConfiguration.get(mContext);
		mTouchSlop = vc.getScaledTouchSlop();
		Log.d("slidedebug", "473 the mTouchSlop=="+mTouchSlop);
		// mScale stays 0 until initialScreenSize reads the density, so the screen size is filled
		// on first setup.
		if (mScale == 0) {
			initialScreenSize();
		}
		layout_width_in_px = mResources.getDimensionPixelSize(R.dimen.slidingmenu_deleteicon_width);
		scroll_ToRightBound = -layout_width_in_px;
		scroll_ToLeftBound = 2*layout_width_in_px;
		point1 = new int[2];
		// Created here without a Looper argument, so frame messages sent from pool threads are
		// handled on the constructing thread.
		myHandler = new CircleProgressHandler();
		mOval = new RectF();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);  
		mPaint.setColor(0xffffffff);
		mPaintWidth = mResources.getDimensionPixelSize(R.dimen.slidingmenu_paint_width);
		mCircleRectOffset = mResources.getDimensionPixelOffset(R.dimen.slidingmenu_mmscircle_offset);
		mPaint.setStrokeWidth(mPaintWidth);
		// Stroke style makes drawArc in CircleView draw a ring outline mPaintWidth thick rather
		// than a filled wedge.
		mPaint.setStyle(Paint.Style.STROKE);
		addRightView();
	}

	/**
	 * Copies row v into mItemView through its drawing cache, then adds or moves the panel window
	 * to cover the row; the panel is left GONE so it only appears after a horizontal drag. Returns
	 * false when a needed object is null or the cache yields no bitmap, hiding a visible panel in
	 * that case.
	 */
	public boolean addListItemView(View v) {
		if (mItemView == null || mWindowManager == null || v == null
				|| layoutParams == null || mContentViewContainer == null) {
		    return false;
		}else{
		    v.setDrawingCacheEnabled(true);
		    v.buildDrawingCache();
		    Bitmap b = v.getDrawingCache();
		    if (b == null) {
			if (mContentViewContainer.getVisibility() ==  View.VISIBLE) {
			    mContentViewContainer.setVisibility(View.GONE);
			}
			return false;
		    }else{
			WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(Bitmap.createBitmap(b));
                        if(weakBitmap != null && weakBitmap.get() != null){
                            mItemView.setImageBitmap(weakBitmap.get());
                        }
			v.setDrawingCacheEnabled(false);
			mContainerWidth = v.getWidth();
			mContainerHorizalHeight = v.getHeight();
			layoutParams.token=v.getWindowToken();
			// The row's location in its own window becomes the panel's x and y.
			v.getLocationInWindow(point1);
			layoutParams.x = point1[0];
			layoutParams.y = point1[1];
			layoutParams.width = mContainerWidth;
			// Height is clipped at the screen bottom: a row at y=1800 with height 200 on a
			// 1920-pixel screen gives a panel 120 high.
			if((layoutParams.y + mContainerHorizalHeight) <= mScreenHeight){
			    layoutParams.height = mContainerHorizalHeight;
			}else{
				layoutParams.height = mScreenHeight - layoutParams.y;
			}
			// No parent means the panel is not attached yet, so it is added; otherwise its layout
			// is updated, and if that throws it is added again.
			if(mContentViewContainer.getParent()==null){
				try{
					mWindowManager.addView(mContentViewContainer,layoutParams);
				}catch(Exception e){
				}
			}else{
			    try{
			        mWindowManager.updateViewLayout(mContentViewContainer,layoutParams);
			    }catch(Exception e){
				mWindowManager.addView(mContentViewContainer,layoutParams);
			    }
			}
		    mContentViewContainer.setVisibility(View.GONE);
		    mContentViewContainer.requestLayout();

		        return true;
		    }
		}
	}

	/**
	 * mScreenHeight clips the panel and rejects rows that run past the screen bottom.
	 */
	private void initialScreenSize() {
		mScale = mResources.getDisplayMetrics().density;
    	mScreenHeight = mResources.getDisplayMetrics().heightPixels;
	}

	/**
	 * Submits a RollingBack to the shared pool toward the target for the code: 1 to the left
	 * bound, 2 to 0, 4 with a target computed in RollingBack, 5 to the right bound; other codes
	 * start nothing.
	 */
	public void hide(int type) {
		if (1 == type) {
			Log.d("slidedebug", "1209");
		    IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new RollingBack(type,scroll_ToLeftBound));
		}else if (2 == type){
			Log.d("slidedebug", "1212");
		    IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new RollingBack(type,0));
		}else if (Message_Fling_To_Left_Normal == type){
	    	IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new RollingBack(type,0));
	    } else if (Message_Roll_To_RightBound == type) {
	    	IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new RollingBack(type,scroll_ToRightBound));
	    }
	}
	
	static float viscousFluid(float x) {
        x *= sViscousFluidScale;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
        	float start = 0.36787945f;
            x = start + (1.0f - start) * (1.0f - (float) Math.exp(1.0f - x));
        }
        x *= sViscousFluidNormalize;
        return x;
    }

	/**
	 * Freed so that the next onTouch or panel event obtains a fresh tracker.
	 */
	private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

	/**
	 * Sees list events before the panel is shown: down picks and copies a row, move detects and
	 * follows a horizontal drag, up chooses where to settle. Returns true only after a horizontal
	 * drag is recognised, since isScrollVertical is only ever set false here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		Log.d("slidedebug", "1785 in onTouch of SlidingMenuListener");
	    final int maskedaction = ev.getAction() & MotionEvent.ACTION_MASK;
	    if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
	    mVelocityTracker.addMovement(ev);
	    int x=(int) ev.getX();
	    int y=(int) ev.getY();
	    switch (maskedaction) {
		case MotionEvent.ACTION_DOWN:
			isScrollHorizontal = false;
			isScrollVertical = false;
			mDownPosition = -1;
			final float x1 = ev.getX();
            mLastMotionX = x1;
            mCurrentMotionX = x1;
            mInitialMotionX = x1;
            final float y1 = ev.getY();
            mLastMotionY = y1;
            mCurrentMotionY = y1;
            mInitialMotionY = y1;
            // Multi-select mode, platforms before API 16 and a false isScrollIdle leave the touch
            // to the list; the start positions are still recorded first.
            if (mIsMultiSelectMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || !isScrollIdle) {
                return false;
            }
            Log.d("slidedebug", "1750 in ACTION_DOWN in onTouch mInitialMotionX=="+mInitialMotionX+
                    ", mInitialMotionY=="+mInitialMotionY);
            if (mItemViewGroup != null) {
               // Clears any leftover offset from an earlier slide before a new row is copied.
               mItemViewGroup.scrollTo(0, 0);
           }
            // Raw screen coordinates match getLocationOnScreen used in getTouchedChildView.
            touchedView = getTouchedChildView((int) ev.getRawX(), (int)ev.getRawY());
            if (touchedView != null) {
            	if (touchedView instanceof SldingWindowTarget) {
            		isSupportSliding = ((SldingWindowTarget)touchedView).isSupportSliding();
                	isHasRead=((SldingWindowTarget)touchedView).isHasRead();
                    isMoreNum = ((SldingWindowTarget) touchedView).isMoreNumber();
				}
			}
            if( !isSupportSliding)
            	return false;
            if(touchedView != null) {
            	// Header rows have positions below getHeaderViewsCount, so they never get a slide
            	// menu.
            	mDownPosition = mListView.getPositionForView(touchedView); 
            	int headerCount = mListView.getHeaderViewsCount();
            	if (mDownPosition < headerCount)
            		touchedView = null;
        	if (touchedView != null){
                addListItemView(touchedView);
            }
        }
		break;
		case MotionEvent.ACTION_MOVE:
		    if (mIsMultiSelectMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || !isScrollIdle || touchedView == null) {
		    	return false;
		    }
		    Log.d("slidedebug", "1792 in ACTION_MOVE in onTouch isScrollHorizontal=="+isScrollHorizontal+
		            ", isScrollVertical=="+isScrollVertical);

            mCurrentMotionX = ev.getX();
            mCurrentMotionY = ev.getY();

            if (!isScrollHorizontal && !isScrollVertical && !mIsMultiSelectMode) {
                final float distanceX = mCurrentMotionX - mInitialMotionX;
                final float distanceY = mCurrentMotionY - mInitialMotionY;

                // Horizontal means |dx| more than twice |dy| and beyond the touch slop: with slop
                // 16, dx=30 and dy=10 qualifies, dx=30 and dy=20 does not. Once a flag is set this
                // test is skipped for the rest of the gesture.
                if (Math.abs(distanceX) * 0.5 > Math.abs(distanceY) &&
                        Math.abs(distanceX) > mTouchSlop) {
                    if (mDownPosition < mListView.getHeaderViewsCount())
                        return false;
                    // Only now is the panel shown, so taps and vertical scrolls never flash it.
                    if(mContentViewContainer != null && mContentViewContainer.getVisibility() == View.GONE)
                        mContentViewContainer.setVisibility(View.VISIBLE);
                    isScrollHorizontal = true;
                    // The left column's tip text reflects whether the row is already read.
                    if (isHasRead) {
                        mReadTipsView.setText(mResources.getString(R.string.has_read));
                    } else {
                        mReadTipsView.setText(mResources.getString(R.string.mark_read));
                    }
                    // When the row reports isMoreNumber, the dial column's label and icon drop to
                    // alpha 0x4c out of 0xff.
                    if (isMoreNum) {
                    	mDialnumView.setTextColor(0x4cffffff);
                        mDialnumView.getCompoundDrawables()[1].setAlpha(0x4c);
                    } else {
                    	mDialnumView.setTextColor(0xffffffff);
                    	mDialnumView.getCompoundDrawables()[1].setAlpha(0xff);
                    }
                }
            }
            
            if (isScrollHorizontal && !mIsMultiSelectMode) {
            	// Stops the list from taking the gesture back, and the synthetic cancel makes it
            	// drop its own press or scroll for this gesture.
            	mListView.requestDisallowInterceptTouchEvent(true);
            	final MotionEvent cancelEvent = MotionEvent.obtain(ev);
            	cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
            	        (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            	mListView.onTouchEvent(cancelEvent);
            	cancelEvent.recycle();
                    boolean isTrue = isPointInView(mItemViewGroup, x, y);
                    Log.d("slidedebug", "1826 in ACTION_MOVE isTrue=="+isTrue);
                    if(mItemViewGroup != null){
                        // Delta is last x minus current x, so dragging left gives a positive delta
                        // and a larger scrollX.
                        final int DeltaX = (int) (mLastMotionX  - mCurrentMotionX);
                        Log.d("slidedebug", "1830 in ACTION_MOVE mLastMotionX=="+mLastMotionX+
                                ",ev.getX()=="+ev.getX()+",CurrentscrollDistanceStepX=="+DeltaX);
                        final int scrolledDistanceX = mItemViewGroup.getScrollX();
		            	int dis = scrolledDistanceX + DeltaX;
			    // On phones the copy may overshoot to 1.4 times the left bound and 1.6 times the
			    // right: with a 100 px column scrollX stays within -160..280, and a step that
			    // would leave that range is dropped. On tablets the same range is checked but the
			    // offset is clamped to -100..200.
			    if((dis <= scroll_ToLeftBound*1.4) && (dis >= scroll_ToRightBound*1.6) && !IdeafriendAdapter.isTablet()) {
				mItemViewGroup.scrollBy(DeltaX,0);
						}else if((dis <= scroll_ToLeftBound*1.4) && (dis >= scroll_ToRightBound*1.6) && IdeafriendAdapter.isTablet()) {
							if (dis >= scroll_ToLeftBound) {
								mItemViewGroup.scrollTo(scroll_ToLeftBound, 0);
							}else if(dis <= scroll_ToRightBound){
								mItemViewGroup.scrollTo(scroll_ToRightBound, 0);
							}else {
								mItemViewGroup.scrollBy(DeltaX, 0);
							}
						  }
		    	}
		}
            // Updated after every handled move, including ones that did not scroll, so the next
            // delta is measured from here.
            mLastMotionX = ev.getX();
            mLastMotionY = ev.getY();
		break; 
		case MotionEvent.ACTION_UP:
		if (mIsMultiSelectMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || !isScrollIdle) {
		    return false;
		}
		if( touchedView == null){
			return false;
		}
		if (isScrollHorizontal && !mIsMultiSelectMode) {
		    // Velocity in pixels per second; below -1000, a fast leftward fling, the copy bounces
		    // open whatever its offset.
		    mVelocityTracker.computeCurrentVelocity(1000);
		    mCurrentVelocityX = (int)mVelocityTracker.getXVelocity(); 
		    Log.d("slidedebug", "1781 the scroll x=="+mItemViewGroup.getScrollX());
		    final float mScrolledX = mItemViewGroup.getScrollX();
		    if(mCurrentVelocityX < -1000 ){
			hide(Message_Fling_To_Left_Normal);
		    }else {
			// Otherwise the offset decides: at or past the left bound it stays open on the right,
			// at or past the right bound on an unread row it holds the left column open and starts
			// the ring, and anything between rolls back to closed.
			if (mScrolledX >= scroll_ToLeftBound) {
			    hide(Message_Roll_To_LeftBound);
			} else if (mScrolledX <= scroll_ToRightBound) {
			    if (mHasReadView != null && !isHasRead) {
				hide(Message_Roll_To_RightBound);
				mHasReadView.startMarkToHasRead();
			    }else {
				hide(Message_Roll_To_Origin);
			    }
			}else {
			    hide(Message_Roll_To_Origin);
			}
		    }
		    // Hands interception back to the list; the tracker is recycled here only after a
		    // horizontal drag.
		    mListView.requestDisallowInterceptTouchEvent(false);
		    recycleVelocityTracker();
		}
		break;
		case MotionEvent.ACTION_CANCEL:
		    // A cancel closes the panel and forgets the row at once, without animation.
		    resetParameter();
		    isScrollVertical = false;
		break;
	    }
		
		return isScrollHorizontal || isScrollVertical;
	}

	/**
	 * Root of the panel window; once visible it takes every touch, lets the user keep dragging the
	 * copy, and turns short taps on the uncovered columns into listener calls.
	 */
	private class ContentViewContainer extends ViewGroup{

	    private float mCurrX;
	    private float mLastX;
	    private long tapDownTime;
	    private long tapUpTime;
	    /**
	     * Per-gesture state cleared on each up: isBeyongTouchedView allows dragging,
	     * isOnClickIconView marks a down that may become a tap, isInScrolling records that a drag
	     * happened.
	     */
	    private boolean isBeyongTouchedView = false;
	    private boolean isOnClickIconView = false;
	    private boolean isInScrolling = false;

	    public ContentViewContainer(Context context) {
		super(context);
	    }

		/**
		 * Takes the full size it is given; children are measured only during a horizontal slide,
		 * the side columns at exactly one column width and the row height.
		 */
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		    int width = getDefaultSize(0, widthMeasureSpec);
		    int height = getDefaultSize(0, heightMeasureSpec);
		    Log.d("slidedebug", "873 in onMeasure in ContentViewContainer width=="+width+",height=="+height);
		    setMeasuredDimension(width, height);
		    if(isScrollHorizontal){
		    int WidthSpecOfSlidingMenu=getChildMeasureSpec(widthMeasureSpec, 0, layout_width_in_px);
		    int HeightSpecOfSlidingMenu=getChildMeasureSpec(widthMeasureSpec, 0, mContainerHorizalHeight);
		    if(mItemViewGroup != null)
		    mItemViewGroup.measure(widthMeasureSpec, HeightSpecOfSlidingMenu);
		    if(mDeleteView!=null)
		    mDeleteView.measure(WidthSpecOfSlidingMenu, HeightSpecOfSlidingMenu);
		    if(mDialnumView!=null){
		    	mDialnumView.measure(WidthSpecOfSlidingMenu, HeightSpecOfSlidingMenu);
		    }
		    if(mHasReadView!=null)
		    mHasReadView.measure(WidthSpecOfSlidingMenu, HeightSpecOfSlidingMenu);
		    if(mReadTipsView!=null)
		        mReadTipsView.measure(WidthSpecOfSlidingMenu, HeightSpecOfSlidingMenu);
		    }
		}

		/**
		 * Dial fills the second column from the right and delete the rightmost, only during a
		 * horizontal slide; the has-read ring and tips always fill the leftmost. With width 1080
		 * and 200 px columns, dial spans 680..880 and delete 880..1080.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
		    int width = right - left;
		    if(isScrollHorizontal){
		        if(mItemViewGroup!=null)
		            mItemViewGroup.layout(0, 0, width, mContainerHorizalHeight);
		        if(mDialnumView!=null){
		        	mDialnumView.layout(width - 2 * layout_width_in_px, 0, width - layout_width_in_px, mContainerHorizalHeight);
		        }
		        if(mDeleteView!=null){
			    mDeleteView.layout(width-layout_width_in_px, 0, width, mContainerHorizalHeight);
		        }
		    }
		    if(mHasReadView!=null)
		        mHasReadView.layout(0, 0, layout_width_in_px, mContainerHorizalHeight);
		        if(mReadTipsView!=null)
		            mReadTipsView.layout(0, 0, layout_width_in_px, mContainerHorizalHeight);
		}

		/**
		 * Returning true routes every event to this container's onTouchEvent, so its children
		 * never receive touches.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
		    Log.d("slidedebug", "1103 in onInterceptTouchEvent in ContentViewContainer ev.getAction()=="+ev.getAction());
		    return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
		    int action = ev.getAction() & MotionEvent.ACTION_MASK;
		    if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		    }
		    mVelocityTracker.addMovement(ev);
		    int x=(int) ev.getX();
		    int y=(int) ev.getY();
		    Log.d("slidedebug", "1127 onTouchEvent in sliding window the x=="+x+", the y=="+y+", action=="+action);
		    switch (action) {
		    case MotionEvent.ACTION_DOWN:
			mCurrX = mLastX = x;
			tapDownTime = ev.getDownTime();
			final int scrollx = mItemViewGroup.getScrollX();
			if (mHasReadView != null) {
			    // A new touch stops a running mark-read ring, so its read callback is not sent.
			    mHasReadView.checkIsCircle();
			}
			if (isPointInView(mItemViewGroup,x,y)) {
			    // A down on the copy allows dragging when the right side is open to within one
			    // pixel of the left bound and x lies left of the columns, or when scrollX is below
			    // the right bound. Any other down inside the panel is a possible tap, including
			    // one while the copy is closed.
			    if ((x<(mContainerWidth-scroll_ToLeftBound) && scrollx >= scroll_ToLeftBound-1) || scrollx <= scroll_ToRightBound - 1) {
				isBeyongTouchedView = true;
				Log.d("slidedebug", "1139 isBeyongTouchedView=="+isBeyongTouchedView);
			    }else {
				isOnClickIconView = true;
				Log.d("slidedebug", "1142 isOnDeleteIconView=="+isOnClickIconView);
			    }
			}
			
			break;

		    case MotionEvent.ACTION_MOVE:
			if (isBeyongTouchedView && isPointInView(mItemViewGroup,x,y) && isScrollHorizontal) {
			    isInScrolling = true;
			    mCurrX = x;
			    final int DeltaX = (int) (mLastX - mCurrX); 
			    int dis = mItemViewGroup.getScrollX() + DeltaX;
			    // Same drag rule as in onTouch but with strict limits, so with a 100 px column
			    // scrollX stays strictly between -160 and 280 on phones.
			    if(dis < (scroll_ToLeftBound*1.4) && dis>(scroll_ToRightBound*1.6) && !IdeafriendAdapter.isTablet()){
				mItemViewGroup.scrollBy(DeltaX,0);
			    }else if((dis < (scroll_ToLeftBound*1.4)) && (dis>(scroll_ToRightBound*1.6)) && IdeafriendAdapter.isTablet()){
					if (dis >= scroll_ToLeftBound) {
						mItemViewGroup.scrollTo(scroll_ToLeftBound, 0);
					}else if(dis <= scroll_ToRightBound){
						mItemViewGroup.scrollTo(scroll_ToRightBound, 0);
					}else {
						mItemViewGroup.scrollBy(DeltaX, 0);
					}				
				}
			}
			mLastX = mCurrX;
			break;

		    case MotionEvent.ACTION_UP:
			// Press length from the down time to this event's time; under 500 ms counts as a tap.
			tapUpTime = ev.getEventTime();
			long tapTimeDuration = tapUpTime - tapDownTime;
			int scrollX = mItemViewGroup.getScrollX();
			if (isPointInView(mItemViewGroup, x, y)){
			// A release left of the columns closes the menu, unless the copy is past the left
			// bound, in which case it rolls back to the bound.
			if (isOutOfIconView(x)) {
			    			    
			    if (scrollX > scroll_ToLeftBound) {
				Log.d("slidedebug", "1176 scroll to left bound");
				hide(1);
			    }else if(scrollX <= scroll_ToLeftBound){
				Log.d("slidedebug", "1180 scroll to origin");
				hide(2);
			    }
			} else if (!isInScrolling && isOnClickIconView && tapTimeDuration<500) {
			    Log.d("slidedebug", "1185 scroll to origin and perform click event");
			    hide(2);
			    if (isOnDeleteIconView(x) && scrollX >= scroll_ToLeftBound-1) {
				if (mOnSlideMenuRollbackListener!=null) {
				    mOnSlideMenuRollbackListener.onSlideMenuDeleteClick(touchedView,mDownPosition,false);
				    LenovoReaperApi.trackEvent("SlidingWindow", "delete message", null, 0);
				}
			    }else if (isOnDialIconView(x) && scrollX >= scroll_ToLeftBound-1) {
				if (mOnSlideMenuRollbackListener != null) {
					mOnSlideMenuRollbackListener.onSlideMenuDialClick(touchedView,mDownPosition);
					LenovoReaperApi.trackEvent("SlidingWindow", "dial number", null, 0);
				}
			    }
			}else if (isOnDeleteIconView(x) || isOnDialIconView(x)) {
			    if (tapTimeDuration < 500) {
				Log.d("slidedebug", "1192 scroll to origin and perform long press click event");
				hide(2);
			    }else {
				hide(2);
			    }
			}else {
			    hide(2);
			}
			}else {
			    Log.d("slidedebug", "1171 out of touched view");
			    hide(2);
			}
			// Cleared on every up so the next down starts fresh.
			isBeyongTouchedView = false;
			isOnClickIconView = false;
			isInScrolling = false;
			recycleVelocityTracker();
			break;

		    default:
			break;
		    }
		    return true;
		}

		/**
		 * Back, menu and home key releases close the menu and are consumed; other keys take the
		 * normal dispatch.
		 */
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
		    boolean out;
		    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
			 event.getKeyCode() == KeyEvent.KEYCODE_MENU ||
			 event.getKeyCode() == KeyEvent.KEYCODE_HOME  ) &&
			    event.getAction() == KeyEvent.ACTION_UP) {
			hide(2);
			out = true;
		    }else {
			out = super.dispatchKeyEvent(event);
		    }
		    return out;
		}

	}

	/**
	 * Eases the copy's scrollX from its current value to EndX over mDuration ms on a pool thread,
	 * posting a frame about every 10 ms to the handler, which does the actual scroll.
	 */
	private class RollingBack implements Runnable{

	    private int hide_type = 0;
	    private int EndX;

	    public RollingBack(int type,int end) {
		hide_type = type;
		EndX = end;
		// A fling overshoots 120 px past the left bound, or past the current offset if that is
		// already beyond it; run then returns to the bound in a second pass. With a left bound of
		// 200 and scrollX 150, the first pass heads for 320.
		if (Message_Fling_To_Left_Normal == hide_type) {
		    if (mItemViewGroup.getScrollX() < scroll_ToLeftBound) {
		    	EndX = scroll_ToLeftBound + 120;
		    	Log.d("slidedebug", "1299 the EndX=="+EndX);
		    }else {
		    	EndX = mItemViewGroup.getScrollX() + 120;
		    	Log.d("slidedebug", "1302 the EndX=="+EndX);
		    }
		}
	    }

	    @Override
	    public void run() {
		int timePassed;
		float x;
		    	mDurationReciprocal = 1.0f / mDuration;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		// Each frame interpolates from this start: with startX 0 and EndX 200, at 100 ms of 200
		// the curve gives 0.96875, so mCurrX is 194.
		final int startX = mItemViewGroup.getScrollX();
		Log.d("slidedebug", "1271 the startX=="+startX);
		do {
		    timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
		    x = timePassed * mDurationReciprocal;
				if (mInterpolator == null)
		    	x = viscousFluid(x); 
				else 
		    	x = mInterpolator.getInterpolation(x);
		    
				mCurrX = Math.round((EndX - startX) * x) + startX;
		    Log.d("slidedebug", "1282 the mCurrX=="+mCurrX+", startX=="+startX+", x=="+x);
		Message msg = myHandler.obtainMessage();
		msg.what = Message_Fling_To_Left_Normal;
		msg.arg1 = mCurrX;
		myHandler.sendMessage(msg);
		try {
		    Thread.sleep(10);
		} catch (InterruptedException e) {
		   e.printStackTrace();
		}   
		} while (timePassed < mDuration && mCurrX != 0);
		// Second pass for a fling, from wherever the first pass left the copy back to the exact
		// left bound.
		if (Message_Fling_To_Left_Normal == hide_type) {
		    EndX = scroll_ToLeftBound;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		final int startX2 = mItemViewGroup.getScrollX();
		Log.d("slidedebug", "1342 the startX=="+startX2);
		do {
		timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
		x = timePassed * mDurationReciprocal;
				if (mInterpolator == null)
					x = viscousFluid(x); 
				else 
					x = mInterpolator.getInterpolation(x);
			    
					mCurrX = Math.round((EndX - startX2) * x) + startX2;
		    Log.d("slidedebug", "1282 the mCurrX=="+mCurrX+", startX=="+startX2+", x=="+x);
			Message msg = myHandler.obtainMessage();
			msg.what = 4;
			msg.arg1 = mCurrX;
			myHandler.sendMessage(msg);
			try {
			    Thread.sleep(10);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}   
		} while (timePassed < mDuration && mCurrX != 0);
		}
		// Only a roll to closed posts completion, which hides the panel and clears the snapshot;
		// rolls to a bound leave the panel shown.
		if (Message_Roll_To_Origin == hide_type) {
			Message msg = myHandler.obtainMessage();
			msg.what = Message_Roll_To_Origin_Completed;
			myHandler.sendMessage(msg);	
		}
	    }
	    
	}

        /**
         * Wraps the row copy so that scrolling this group slides the copy inside bounds that still
         * span the full row.
         */
        private class ItemViewContainer extends ViewGroup{

		public ItemViewContainer(Context context) {
			super(context);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
			int width = getDefaultSize(0, widthMeasureSpec);
			int height = getDefaultSize(0, heightMeasureSpec);
			Log.d("slidedebug", "592 in onMeasure in ItemViewContainer width=="+width+",height=="+height);
			setMeasuredDimension(width, height);
			if(mItemView!=null)
				mItemView.measure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
		    int width = right - left;
		    int height = bottom - top;
		    // The copy always fills the group; the slide comes only from the group's scroll
		    // offset.
		    if(mItemView!=null)
			mItemView.layout(0, 0, width, height);
		}
            }
	
	/**
	 * Draws the has-read icon in the left column with a ring that grows clockwise from the top by
	 * progress degrees; startMarkToHasRead animates the ring and, after a full turn, closes the
	 * menu and reports the row as read.
	 */
	class CircleView extends TextView {
            
		int iconWidth;
                int marginLeft;
		int marginTop;
		int iconStartX;
		int iconStartY;
                int iconEndX;
                int iconEndY;
                int maxProgress = 60;
                int progress = 0;
                boolean isStopCircle = true;
                Handler mCircleHandler;
                /**
                 * Initialised before the constructor body, using the outer mResources, which must
                 * already be set.
                 */
                Drawable mDrawable = new BitmapDrawable(mResources, BitmapFactory.decodeResource(mResources, R.drawable.slidingmenu_hasread) );
            
                public CircleView(Context context) {
                    super(context);
                    initParam();
            
                }
            
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas); 
                    mDrawable.setBounds(iconStartX, iconStartY, iconEndX, iconEndY);
                    mDrawable.draw(canvas);
                    // Angle -90 starts at twelve o'clock; progress is the sweep in degrees.
                    canvas.drawArc(mOval, -90, progress, false, mPaint);
                }

		/**
		 * Insets the icon by mCircleRectOffset from the oval's top-left and extends the outer
		 * mOval the same offset past the icon's far edges. With column 200, icon 60 and offset 10:
		 * marginLeft 65, icon 75..135, oval 65..145.
		 */
		private void initParam() {
                    iconWidth = mDrawable.getMinimumWidth();
                    marginLeft = (layout_width_in_px - iconWidth - mCircleRectOffset)/2;
                    marginTop = mResources.getDimensionPixelSize(R.dimen.slidingmenu_mmscircle_top);
                    iconStartX = marginLeft + mCircleRectOffset;
                    iconStartY = marginTop + mCircleRectOffset;
                    iconEndX = iconStartX + iconWidth;
                    iconEndY = iconStartY + iconWidth;
                    mOval.left = marginLeft;
                    mOval.top = marginTop;
                    mOval.right = iconEndX + mCircleRectOffset; 
                    mOval.bottom = iconEndY + mCircleRectOffset;
                    mCircleHandler = new Handler();
		}

		 public void setProgress(int progress) {
		         this.progress = progress;
		 }
		 
		 /**
		  * Starts the ring from empty; the first step runs after 15 ms.
		  */
		 public void startMarkToHasRead() {
		     progress = 0;
		     isStopCircle = false;
		     postInvalidate();
		     mCircleHandler.postDelayed(cirClewRunnable, 15);
		 }
            
		private Runnable cirClewRunnable = new Runnable() {
		    
		    @Override
		    public void run() {
			// Each step adds 10 degrees and reposts after 16 ms, so a full 360 takes 36 steps,
			// about 0.6 s; at completion the ring resets, the menu closes and the listener is told
			// the row is read.
			progress = progress + 10;
			if (progress >= 360 && isStopCircle == false) {
			    progress = 0;
			    postInvalidate();
			    mCircleHandler.removeCallbacks(this);
			    isStopCircle = true;
			    hide(2);
			    if (mOnSlideMenuRollbackListener != null) {
				mOnSlideMenuRollbackListener.onSlideMenuMarkHasRead(touchedView, mDownPosition);
				LenovoReaperApi.trackEvent("SlidingWindow", "has read", null, 0);
			    }
			}else {
                            mCircleHandler.postDelayed(this, 16);
                            postInvalidate(); 
			}
			
		    }
		};
		
		/**
		 * Called on every new panel touch to abort a running ring; the ring is cleared and its
		 * pending step removed only when some progress has been drawn.
		 */
		public void checkIsCircle() {
		    if (!isStopCircle) {
			isStopCircle = true;
			if (progress != 0) {
			    progress = 0;
			    mCircleHandler.removeCallbacks(cirClewRunnable);
				postInvalidate();
			}
		    }
		}
            }
	
	/**
	 * Tests local coordinates against the child's size widened by the touch slop on every side:
	 * with slop 16, a 1080-wide child accepts x from -16 up to just below 1096.
	 */
	public boolean isPointInView(View child ,float localX, float localY) {	
		return localX >= -mTouchSlop && localX < (child.getRight() - child.getLeft())+mTouchSlop &&
				localY >= -mTouchSlop && localY < (child.getBottom()-child.getTop())+mTouchSlop;
	    }
	
	/**
	 * Rightmost column, since half the left bound is one column width: with width 1080 and a left
	 * bound of 400, x above 880.
	 */
	public boolean isOnDeleteIconView(int x) {
	    return x > (mContainerWidth - scroll_ToLeftBound/2);
	}

	/**
	 * Second column from the right: 680 < x <= 880 in the same example.
	 */
	public boolean isOnDialIconView(int x) {
		return x<=(mContainerWidth - scroll_ToLeftBound/2) &&
				x>(mContainerWidth - scroll_ToLeftBound);
    }
	
	/**
	 * Left of both columns, x below 680 in that example; x exactly 680 falls in no region.
	 */
	public boolean isOutOfIconView(int x) {
	    return x<(mContainerWidth - scroll_ToLeftBound);
	}

	/**
	 * Scans the list's visible children for the one whose on-screen box holds the point; returns
	 * null on no hit, or when that row's top lies under the action bar and status bar (plus the
	 * search view when isReduceSearchHeight is set), or its bottom passes the screen.
	 */
	private View getTouchedChildView(int xOnScreen, int yOnScreen){
            int[] view_coords = new int[2];
    	    int childCount = mListView.getChildCount();
	    for(int i = 0; i < childCount; i++){
	    	View child = mListView.getChildAt(i);
	        child.getLocationOnScreen(view_coords);
	        if(xOnScreen >= view_coords[0] && xOnScreen <=(view_coords[0] + child.getWidth()) &&
	                yOnScreen >= view_coords[1] && yOnScreen <= (view_coords[1] + child.getHeight())){
	            if(ActionbarHeight==0){
			ActionbarHeight=getActionbarHeight();
	            }
	            if(StatusbarHeight==0){
	            	StatusbarHeight = getStatusbarHeight();
	            }
	            if (SearchViewHeight == 0) {
			SearchViewHeight = getSearchviewHeight();
		}
	            if ((view_coords[1] < (ActionbarHeight + StatusbarHeight + SearchViewHeight)) && isReduceSearchHeight) {
	    	        return null;
		}
	            if (view_coords[1] < (ActionbarHeight + StatusbarHeight)) {
			return null;
		}
	            
	            if (view_coords[1] + child.getHeight() > mScreenHeight){
	                return null;
	            }
	            return child;
	        }
	    }
	    return null;
	}

	/**
	 * Runs on the constructing thread and applies RollingBack output: code 3 closes and resets the
	 * panel, code 4 scrolls the copy to msg.arg1; any other code throws.
	 */
	private class CircleProgressHandler extends Handler {
	
	    @Override
	    public void handleMessage(Message msg) {
		switch (msg.what) {
		case Message_Roll_To_Origin_Completed:
		    if (mContentViewContainer != null) {
			mContentViewContainer.setVisibility(View.GONE);
		    }
		    if (touchedView != null) {
			touchedView=null;
		    }
		    if (mItemView != null) {
			mItemView.setImageBitmap(null);
		    }
		    if (mItemViewGroup != null) {
			mItemViewGroup.scrollTo(0, 0);
		    }
		    break;

		case Message_Fling_To_Left_Normal:
		    int x = msg.arg1;
		    Log.d("slidedebug", "1318 x=="+x);
		    // A frame is applied only if it moves less than half the left bound, one column width,
		    // from the current offset, e.g. under 100 px with 100 px columns; on tablets it is
		    // also capped at the left bound.
		    if( Math.abs(mItemViewGroup.getScrollX()-x) < scroll_ToLeftBound*0.5  && !IdeafriendAdapter.isTablet()){
				mItemViewGroup.scrollTo(x, 0);
			    }else if(Math.abs(mItemViewGroup.getScrollX()-x) < scroll_ToLeftBound*0.5  && IdeafriendAdapter.isTablet()){
					if (x >= scroll_ToLeftBound) {							
					mItemViewGroup.scrollTo(scroll_ToLeftBound, 0);
					}else{
					mItemViewGroup.scrollTo(x, 0);
					}	
				}
		    break;
		default:
		    throw new RuntimeException("Unknown message " + msg);
		}
	    }
	}

	public void setMultiSelectMode(boolean isMultiSelectMode) {
		this.mIsMultiSelectMode = isMultiSelectMode;
	}

	/**
	 * Callbacks get the row view and adapter position captured on touch down; the delete callback
	 * always receives false for reportAsSpam here.
	 */
	public interface OnSlideMenuRollbackListener {
		public void onSlideMenuMarkHasRead(View dismissView, int position);
	    public void onSlideMenuDeleteClick(View dismissView, int position, boolean reportAsSpam);
	    public void onSlideMenuDialClick(View dismissView, int position);
	}
	
	/**
	 * Drops any open menu without animation and re-reads density and screen height; the column
	 * width and bounds keep their earlier values.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	    resetParameter();
	    isScrollVertical = false;
	    initialScreenSize();
	}
	
	/**
	 * Immediate close: hides the panel, forgets the row, clears the snapshot and resets the
	 * scroll, as the completion message does after an animated close.
	 */
	public void resetParameter () {
		if(mContentViewContainer!=null){
			mContentViewContainer.setVisibility(View.GONE);
        }
        if(touchedView != null){
            touchedView = null;
        }
        if(mItemView!=null){
			mItemView.setImageBitmap(null);
		}
		if (mItemViewGroup != null) {
			mItemViewGroup.scrollTo(0, 0);
		}
	}
	
	/**
	 * Rows may implement this to report read state, dial dimming and whether sliding is allowed;
	 * onTouch reads it on touch down.
	 */
	public interface SldingWindowTarget {
	    public boolean isHasRead();

            public boolean isMoreNumber();

		public boolean isSupportSliding();
	}
	
	/**
	 * Reads the theme's actionBarSize in pixels, 0 when the attribute is absent, and caches it in
	 * ActionbarHeight.
	 */
	public int getActionbarHeight(){
    		 
    	 	TypedArray ta = mContext.getTheme().obtainStyledAttributes(
 	                new int[] { android.R.attr.actionBarSize });
	        ActionbarHeight  = ta.getDimensionPixelSize(0, 0);
	        ta.recycle();
		 return ActionbarHeight;
    	 }
	/**
	 * Status bar height is taken as the top of the window's visible frame; the cast requires
	 * mContext to be an Activity.
	 */
	public int getStatusbarHeight() {
		Rect frame = new Rect();
		((Activity) mContext).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		StatusbarHeight = frame.top;
		return StatusbarHeight;
	}
	/**
	 * Reads the search view height from a dimension resource and caches it in SearchViewHeight.
	 */
	public int getSearchviewHeight() {
		SearchViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.seachview_height);
		return SearchViewHeight;
	}
	public boolean isScrollIdle() {
		return isScrollIdle;
	}
	public void setScrollIdle(boolean isScrollIdle) {
		this.isScrollIdle = isScrollIdle;
	}
}
