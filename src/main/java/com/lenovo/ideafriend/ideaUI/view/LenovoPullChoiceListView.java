/*
 * Turns a pull-down from the top of the list into a choice gesture, with a header whose height and
 * text size follow the finger. onTouchEvent drives a small state machine (idle, pull, choice,
 * process, tips), and changeHeaderViewByState applies each state's header look and notifies the
 * OnRefreshListener. A drag that slows into full header height becomes a choice, and releasing it
 * starts processing until onRefreshComplete resets it. A fast fling shows a tip instead, which a
 * Handler-posted Runnable shrinks away after release. setTextView and addHeaderView must supply
 * the header views before any pull works.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

public class LenovoPullChoiceListView extends LenovoReverseListView implements AbsListView.OnScrollListener  {

	private static final String TAG = "LenovoPullChoiceListView";
	/**
	 * Divides finger travel beyond PULL_THRESHOLD into header pixels, so the header grows at a
	 * quarter of the drag speed.
	 */
	private static final int RATIO = 4;
	/**
	 * Divides extra drag while in choice state, so the header keeps stretching at one fifth of the
	 * finger's travel.
	 */
	private static final int PULL_DOWN_SHOW_RATE = 5;
	/**
	 * Pixels the finger must move down from the touch-down point before a pull starts.
	 */
	private static final int PULL_THRESHOLD = 50;
	private static final int STATE_PULL = 0;
	private static final int STATE_CHOICE = 1;
	private static final int STATE_PROCESS = 2;
	private static final int STATE_IDLE = 3;
	private static final int STATE_TIPS = 4;
	/**
	 * Header text sizes in sp for TextView.setTextSize; computed sizes under the minimum are shown
	 * as 0 (hidden).
	 */
	private static final int MAX_TEXT_SIZE = 16;
	private static final int MIN_TEXT_SIZE = 4;
	
	/**
	 * True while the current gesture began with the list at its first item and is being tracked as
	 * a possible pull.
	 */
	private boolean mIsRecored;
	private boolean mIsScrolling;  
	private int mFirstItemIndex;
	private int mStartY;
	/**
	 * Finger Y when choice state was first reached; 0 means not yet captured, and every other
	 * state resets it.
	 */
	private int mChoiceY;
	private int mState;
	private boolean mIsRefreshable = true;
	private int mHeadContentHeight;
	private View mHeadView;
	private TextView mHeadTextView;
	private OnRefreshListener refreshListener;
	private Vibrator mVibrator;
	
	private Handler mHandler;
	/**
	 * Header height the collapse Runnable shrinks from, 8 px per step.
	 */
	private int mDeltaHeight;
	/**
	 * Downward speed in px/s that splits a slow pull, which can become a choice, from a fast
	 * fling, which shows the tip.
	 */
	private int mEnterYVelocity = 5500;
	private int mMaxFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private boolean isLongPress = false;
	private final int DEFAULT_LONG_PRESS_TIMEOUT=500;
	private long mInitialTime,mCurrentTime;
	
	public LenovoPullChoiceListView(Context context) {
		super(context);
		init(context);
	}

	public LenovoPullChoiceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Runs from both constructors; the header height comes from a dimension resource and the fling
	 * cap from the system configuration.
	 */
	private void init(Context context) {
	    mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mHeadContentHeight = this.getResources().getDimensionPixelSize(R.dimen.pullcholicelist_item_headview_height);
		mState = STATE_IDLE;
		ViewConfiguration vc  = ViewConfiguration.get(context);
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		setOnScrollListener(this);
		mHandler = new Handler();
		 setOverScrollMode(LenovoPullChoiceListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
	}

	/**
	 * Keeps the first visible position so touch-down can tell whether the list is at its top.
	 */
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		mFirstItemIndex = firstVisiableItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Without a header text view the gesture is off and the list scrolls normally. Pull and choice
	 * moves return true, so the list does not scroll under the header. A fast fling returns false
	 * and stops tracking.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean bTouchEvent = true;
		
		if (mHeadTextView == null) {
			return super.onTouchEvent(event);
		}
		if(mIsRefreshable){
			if(null==mVelocityTracker){
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(event);
	
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				mInitialTime = event.getEventTime();
				mCurrentTime = mInitialTime;
				isLongPress = false;
				mStartY = (int)event.getY();
				// Tracking starts only at the top of the list and not while a choice is being
				// processed, so a refresh in progress cannot be restarted.
				if (mFirstItemIndex == 0 && mIsRecored == false && mState != STATE_PROCESS) {
					Log.d(TAG, "Pull begin!!!");
					mHeadTextView.setTextSize(0);
					setHeaderViewHeight(0);
					mIsRecored = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:	
				isLongPress = false;
				// mIsScrolling is included because the fling branch clears mIsRecored, and the tip
				// still has to be collapsed on release.
				if (mIsRecored || mIsScrolling) {
					Log.d(TAG, "pull finish or cancel!");
					if (mState == STATE_PULL) {
						mState = STATE_IDLE;					
						changeHeaderViewByState();								
					}
					if (mState == STATE_TIPS) {
						mState = STATE_IDLE;
						Log.d(TAG, "nani!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						// The tip collapses in steps rather than at once: the Runnable starts from
						// full height 10 ms later.
						mDeltaHeight = mHeadContentHeight;
						mHandler.postDelayed(runnable, 10);
					}
					// Releasing in choice state is the only path that calls onRefresh; the header
					// stays at full height until onRefreshComplete.
					if (mState == STATE_CHOICE) {
						mState = STATE_PROCESS;
						changeHeaderViewByState();
						onRefresh();
					}					
				}
				mIsRecored = false;
				releaseVelocityTracker();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsRecored == true) {
					int tempY = (int) event.getY();
					if (mState == STATE_IDLE){
						// A finger held nearly still for over DEFAULT_LONG_PRESS_TIMEOUT ms sets
						// isLongPress, and no pull can start for the rest of this gesture.
						if (tempY - mStartY > PULL_THRESHOLD&&!isLongPress) {
							mState = STATE_PULL;	
							mHeadTextView.setTextSize(0);
							setHeaderViewHeight(0);
							changeHeaderViewByState();	
						}
						else{
							mCurrentTime = event.getEventTime();
							if(mCurrentTime - mInitialTime >DEFAULT_LONG_PRESS_TIMEOUT){								
								isLongPress = true;
								mInitialTime = mCurrentTime;
							}
						}
					}
					else if (mState == STATE_PULL) {
						if(mHeadView.getVisibility() == View.GONE){
							mHeadView.setVisibility(View.VISIBLE);
						}	
						int v_y=0;
						if(mVelocityTracker != null){
							// Units of 1000 give pixels per second, capped at the system's maximum
							// fling velocity.
							mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
							v_y = (int) mVelocityTracker.getYVelocity();
						}
						// Example with a 60 px header: a drag of 290 px gives (290-50)/4 = 60, so
						// a choice is entered if the finger moves slower than 5500 px/s.
						if ((tempY - mStartY - PULL_THRESHOLD) / RATIO >= mHeadContentHeight	&& v_y< mEnterYVelocity) {							
							mState = STATE_CHOICE;
							changeHeaderViewByState();
						}
						else if (tempY - mStartY <= 0) {	
							mState = STATE_IDLE;					
							changeHeaderViewByState();									
						}
						else if(v_y> mEnterYVelocity){
							mState = STATE_TIPS;
							changeHeaderViewByState();				
							mIsScrolling = true;				
							mIsRecored = false;
							return false;
						}
						
						// Example with a 60 px header: a 170 px drag gives (170-50)/4 = 30 px. The
						// scale is 0.5, so the text is 16*0.5 = 8. A 100 px drag gives 12 px and
						// 3.2, which truncates to 3 and so is hidden.
						int nShowHeight = (tempY - mStartY - PULL_THRESHOLD) / RATIO;
						if (nShowHeight < 0) {
							mHeadTextView.setTextSize(0);
							setHeaderViewHeight(0);
							break;
						} 
						else {
							float fCurrentTextSizeScale = (float)nShowHeight / (float)mHeadContentHeight;
							int nCurrentTextSize = (int)(MAX_TEXT_SIZE * fCurrentTextSizeScale);
							
							if (nCurrentTextSize >= MAX_TEXT_SIZE) {
								nCurrentTextSize = MAX_TEXT_SIZE;
							} else if (nCurrentTextSize < MIN_TEXT_SIZE) {
								nCurrentTextSize = 0;
							}
							mHeadTextView.setTextSize(nCurrentTextSize);
							if (nShowHeight > mHeadContentHeight) {
								nShowHeight = mHeadContentHeight;
							} 
							setHeaderViewHeight(nShowHeight);
						}						
						return true;
					} 
					else if (mState == STATE_CHOICE) {
						if (mChoiceY == 0) {
							mChoiceY = tempY; 
						}
						// Header grows past full height by a fifth of the travel since choice
						// began, e.g. 50 px more drag adds 10 px.
						setHeaderViewHeight(mHeadContentHeight + (tempY - mChoiceY) / PULL_DOWN_SHOW_RATE);
						if (tempY - mStartY <= 0) {							
							mState = STATE_IDLE;
							changeHeaderViewByState();
						} 
						else if (((tempY - mStartY) / RATIO) < mHeadContentHeight) {
							Log.v(TAG, "enter pull");
							mState = STATE_PULL;
							changeHeaderViewByState();																					
						}
						return true;
					}	
				}
				break;
			}
		}
		bTouchEvent = super.onTouchEvent(event);
		return bTouchEvent;
	}
	/**
	 * Called on every up or cancel, so each gesture obtains a fresh tracker on its next event.
	 */
	private void releaseVelocityTracker(){
		if(mVelocityTracker!=null){
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
	public void setReversable(boolean bReversable){
		super.setReversable(bReversable);
	}
	/**
	 * Only choice vibrates; idle hides the header, while process and tips pin it to full content
	 * height.
	 */
	private void changeHeaderViewByState() {
		switch (mState) {
		case STATE_CHOICE:
			mVibrator.vibrate(100);	
			if (mHeadTextView != null) {
				mHeadTextView.setTextColor(this.getResources().getColor(R.color.theme_pressed));
			}
			if (refreshListener != null) {
				refreshListener.enterChoice();
			}
			break;
		case STATE_PULL:
			mChoiceY = 0;
			if (mHeadTextView != null) {
				mHeadTextView.setTextColor(this.getResources().getColor(R.color.theme_disabled));
			}
			if (refreshListener != null) {
				refreshListener.enterPull();
			}
			break;
		case STATE_PROCESS:
			mChoiceY = 0;
			setHeaderViewHeight(mHeadContentHeight);
			if (refreshListener != null) {
				refreshListener.enterProcess();
			}
			break;
		case STATE_IDLE:
			mChoiceY = 0;
			mHeadTextView.setTextSize(0);
			setHeaderViewHeight(0);
			break;
		case STATE_TIPS:
			mChoiceY = 0;
			setHeaderViewHeight(mHeadContentHeight);
			mHeadTextView.setTextSize(MAX_TEXT_SIZE);
			break;
		}
	}

	public interface OnRefreshListener {
		public void enterPull();

		public void enterChoice();

		public void enterProcess();

		public void onRefresh();
	}

	public void setonRefreshListener(
			OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	public void setRefreshSupport(boolean IsRefreshable){
		mIsRefreshable = IsRefreshable;
	}
	
	/**
	 * Ends the process state started by a choice release and also stops any item rotation in the
	 * parent list.
	 */
	public void onRefreshComplete() {
		mState = STATE_IDLE;
		changeHeaderViewByState();
		super.abortRotate();
		
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	
	/**
	 * Fills the header, centres the text and starts it hidden at size 0 until a pull grows it.
	 */
	public void setTextView(TextView v){
		
		mHeadTextView = v;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(0, 0, 0, 0);
		lp.gravity = Gravity.CENTER;
		mHeadTextView.setLayoutParams(lp);
		mHeadTextView.setGravity(Gravity.CENTER);
		mHeadTextView.setBackgroundColor(this.getResources().getColor(R.color.theme_secondary));
		mHeadTextView.setTextSize(0);
	}
	
	/**
	 * Keeps the view as the pull header and registers it selectable; it starts collapsed and gone.
	 */
	public void addHeaderView(View v) {
		mHeadView = v;
		setHeaderViewHeight(0);
		mHeadView.invalidate();
		super.addHeaderView(v, null, true);
	}
	
	/**
	 * Height 0 also sets GONE. A non-zero height does not make the header visible again; the pull
	 * move does that.
	 */
	private void setHeaderViewHeight(int height) {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, height);
		mHeadView.setLayoutParams(lp);
		if(height == 0){
			mHeadView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shrinks the header by 8 px every 5 ms and scales the text to match. Example: with 60 px, 52
	 * px gives 16*52/60 = 13. It stops by hiding the header once the height reaches 0 or below.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mDeltaHeight = mDeltaHeight - 8;
			if(mDeltaHeight <=0){
				mHeadTextView.setTextSize(0);
				setHeaderViewHeight(0);
			}
			else{
				float fCurrentTextSizeScale = (float)mDeltaHeight / (float)mHeadContentHeight;
				int nCurrentTextSize = (int)(MAX_TEXT_SIZE * fCurrentTextSizeScale);				
				
				if (nCurrentTextSize > MAX_TEXT_SIZE) {
					nCurrentTextSize = MAX_TEXT_SIZE;
				}
				mHeadTextView.setTextSize(nCurrentTextSize);
				setHeaderViewHeight(mDeltaHeight);
				mHandler.postDelayed(this, 5);
			}
		}
	};

}
