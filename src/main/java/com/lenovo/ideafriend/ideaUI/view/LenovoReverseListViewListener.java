/*
 * Turns a two-finger spread or pinch on a ListView into a 3D flip of its visible rows about the X
 * axis, switching each row between a front face and a reverse face that the OnReverseItemListener
 * supplies. onTouch drives the gesture: a second pointer starts it, each move maps the change in
 * finger spacing to an angle through setRotate and updateRotateView, and lifting a pointer calls
 * cancelRotate to commit or unwind the flip. The angle, mode, cached face views and base row
 * heights live in shared fields, and resetState clears them so the next gesture captures them
 * afresh. Rows can also grow with the angle while the list is re-anchored on the touched row.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.ideafriend.utils.LenovoReaperApi;

import java.util.ArrayList;

/**
 * Implements AnimatorListener so the snap-back animator started in cancelRotate reports its start,
 * cancel and end here, which set mRotate and clear state.
 */
public class LenovoReverseListViewListener implements Animator.AnimatorListener {

	private static final String TAG = "LenovoReverseListViewListener";
	private static final int MODE_INVALID = -1;
	
	/**
	 * Phases held in mMode: MODE_START when the second finger lands and MODE_END after a pointer
	 * lifts. updateRotateView replaces it with MODE_REVERSE_0 while the front face turns and
	 * MODE_REVERSE_90 once past 90 degrees. MODE_INVALID forces the next updateRotateView to
	 * rebuild its caches.
	 */
	private static final int MODE_START = 0;
	private static final int MODE_REVERSE_0 = 1;
	private static final int MODE_REVERSE_90 = 2;
	private static final int MODE_END = 5;

	/**
	 * A 300 px change in finger spacing is a full 180 degree flip, and the snap-back takes 500 ms
	 * for 180 degrees, scaled linearly.
	 */
	private static final int MAX_REVERSE_DISTANCE = 300;
	private static final int MAX_REVERSE_DURATION = 500;

	private OnReverseItemListener mOnReverseItemListener;
	private ListView mListView;

	private float mFirstTouchY;
	private float mSecondTouchY;
	
	/**
	 * Extra row height at 180 degrees, given in dp here and converted to pixels in the
	 * constructor; setDeltaHeight stores its argument with no conversion.
	 */
	private int mDeltaHeight = 6;
	/**
	 * Growth applied by the last updateItemView call, subtracted when base heights are captured so
	 * a mid-gesture rebuild doesn't count it twice.
	 */
	private int mIncreateHeight;
	private int mTouchSlop;
	private int mMaxFlingVelocity; 
	private int mListItemCount;
	/**
	 * Y of the touched row and of the last visible row at gesture start, used to re-anchor the
	 * list while rows grow.
	 */
	private float mTouchViewY; 
	private float mTouchLastViewY; 
	private float oldDist = 0f;
	
	/**
	 * Parallel caches indexed like the list's children: the views to rotate for each row and each
	 * row's base height.
	 */
	private ArrayList<ItemLayoutParams> mLayoutParamsArray = new ArrayList<ItemLayoutParams>();
	private ArrayList<ArrayList<View>> mItemsArray = new ArrayList<ArrayList<View>>();

	private int mCurrentAngle = 0;
	private VelocityTracker mVelocityTracker;
	
	private ObjectAnimator mRotateAnim;
	private boolean mForceAbort;
	private boolean mHeigtIncreasable = false;
	
	private boolean mMultiTouched;
	/**
	 * Set when a new touch lands while a flip is still running; the rest of that gesture is
	 * swallowed.
	 */
	private boolean mIntercepTouched;
	private boolean mRotate = false;
	private int mMode = MODE_INVALID;
	/**
	 * With it true, release animates back to 0; with it false, release commits the flip by
	 * toggling mIsDetailMode.
	 */
	private boolean mIsReveseWithRecover = false;
	private boolean mIsDetailMode = false;
	/**
	 * Vertical speed in px/s at or above which a move adds no flip outside recover mode.
	 */
	private int mMoveLimitYVelocity = 3000;
	private int mMoveVelocity = 0;
	/**
	 * False only between dispatching a synthetic cancel to the list and receiving it back, so that
	 * cancel isn't taken as a real one.
	 */
	private boolean isSysCancel = true;
	/**
	 * Adapter position of the row under the midpoint of the two fingers, or -1 when none was
	 * found.
	 */
	private int mTouchPos = -1;
	private boolean isHorizontalScrolling = false;
	
	public interface OnReverseItemListener {

		public boolean isInDetailMode();
		public ArrayList<View> getReverseViewForRotate(ListView listView, View itemView);
		public ArrayList<View> getFrontViewForRotate(ListView listView, View itemView);
		public void showReverseView(ListView listView,View itemView);
		public void showFrontView(ListView listView,View itemView);
		public void showToastTips(boolean isShowRfield);
	}

	public LenovoReverseListViewListener(ListView v,Context context) {
		mListView = v;
		mDeltaHeight = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mDeltaHeight,
                context.getResources().getDisplayMetrics());
		
		ViewConfiguration vc = ViewConfiguration.get(mListView.getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}
	
	public void setReverseItemListener(OnReverseItemListener l) {
		mOnReverseItemListener = l;
	}
	
	public void setHeigtIncreasable(boolean flag) {
		mHeigtIncreasable = flag;
	}
	
	public void setDeltaHeight(int deltaHeight) {
		mDeltaHeight = deltaHeight;
	}
	
	/**
	 * Stops a running flip. mForceAbort tells onAnimationEnd, which Animator.cancel also triggers,
	 * to skip its restore; the flip is then committed through cancelRotate or snapped to 0, and
	 * all state is cleared. Does nothing when no flip is active.
	 */
	public void abortRotate() {
		if (mRotate) {
			if (mRotateAnim != null) {
				mRotateAnim.cancel();
				mRotateAnim = null;
			}
			mForceAbort = true;
			mRotate = false;
			
			if (!mIsReveseWithRecover) {
				cancelRotate(mListView);
			} else {
				updateRotateView(mListView, 0);
			}
			
			mMode = MODE_START;
			resetState();
		}
	}
	
	/**
	 * Setting MODE_INVALID guarantees the next updateRotateView sees a mode change and refetches
	 * views and heights.
	 */
	private void resetState() {
		mItemsArray.clear();
		mLayoutParamsArray.clear();
		mRotate = false;
		mRotateAnim = null;
		mMode = MODE_INVALID;
	}
	
	/**
	 * distance is clamped to [-MAX_REVERSE_DISTANCE, MAX_REVERSE_DISTANCE],
	 * angle=distance*180/MAX_REVERSE_DISTANCE
	 */
	private void setRotate(ListView listView, int distance) {
		if (distance > MAX_REVERSE_DISTANCE) {
			distance = MAX_REVERSE_DISTANCE;
		} else if (distance < -MAX_REVERSE_DISTANCE) {
			distance = -MAX_REVERSE_DISTANCE;
		}
		// Example: a spread of 150 px gives 180*150/300 = 90 degrees; 450 px is clamped to 300 and
		// gives 180.
		int angle = 180 * distance / MAX_REVERSE_DISTANCE;
		mCurrentAngle = angle;
		mRotate = true;
		updateRotateView(listView, angle);
	}
	
	/**
	 * In recover mode a positive angle animates back to 0, e.g. 90 degrees takes 90*500/180 = 250
	 * ms. Otherwise the mode reached decides: MODE_REVERSE_90 enters detail mode and any other
	 * mode leaves it, the tip toast showing only when the state changes; both faces are then laid
	 * flat.
	 */
	private void cancelRotate(ListView listView) {
		if (mIsReveseWithRecover) {
			if (mCurrentAngle <= 0) {
				resetState();
			} else {
				// Animates a property named angle on the list view; onAnimationEnd clears state
				// afterwards.
				mRotateAnim = ObjectAnimator.ofFloat(mListView, "angle",
						new float[] {mCurrentAngle, 0.0f })
						.setDuration(Math.abs(mCurrentAngle * MAX_REVERSE_DURATION / 180));
				mRotateAnim.addListener(this);
				mRotateAnim.start();
			}
		} else {
			if(mMode == MODE_REVERSE_90){
				if(mOnReverseItemListener!= null && !mIsDetailMode)
					mOnReverseItemListener.showToastTips(true);
				mIsDetailMode = true;
				// The one-argument call flattens the face currently cached, then the
				// three-argument call flattens the other face, so no row is left tilted.
				updateRotateView(mListView, 0);
				updateRotateView(mListView, 0,MODE_REVERSE_0);
			} else {
				if(mOnReverseItemListener!= null && mIsDetailMode)
					mOnReverseItemListener.showToastTips(false);
				mIsDetailMode = false;
				updateRotateView(mListView, 0);
				updateRotateView(mListView, 0,MODE_REVERSE_90);
			}
			resetState();
		}
	}

	/**
	 * Maps the angle to a mode first: outside detail mode 0 to 90 is MODE_REVERSE_0 and above 90
	 * is MODE_REVERSE_90; in detail mode, where pinching gives negative angles, below -90 is
	 * MODE_REVERSE_0 and anything else MODE_REVERSE_90. A negative angle outside detail mode
	 * yields MODE_INVALID.
	 */
	public void updateRotateView(ListView listView, int angle) {
		int angle_temp = angle;
		int count = listView.getChildCount();
		int mode = MODE_INVALID;
		boolean bViewChange = false;
		mCurrentAngle = angle;
		if (mIsReveseWithRecover) {
			if (angle >= 0 && angle <= 90) {
				mode = MODE_REVERSE_0;
			} else if (angle > 90) {
				mode = MODE_REVERSE_90;
			}
		} else {
			if (mIsDetailMode) {
				if (angle < -90) {
					mode = MODE_REVERSE_0;
				} else {
					mode = MODE_REVERSE_90;
				}
			}else {
				if(angle>=0 && angle<=90){
					mode = MODE_REVERSE_0;
				}else if (angle > 90){
					mode = MODE_REVERSE_90;
				}
			}
		}
		
		// A face switch or a changed child count refetches the face views and snapshots base
		// heights with the last growth removed; bViewChange then makes updateItemView swap the
		// shown face.
		if (mMode != mode || count != mListItemCount) {
			mListItemCount = count;
			bViewChange = true;
			mItemsArray.clear();
			mLayoutParamsArray.clear();
			for (int i = 0; i < count; i++) {
				View itemView = listView.getChildAt(i);
				mItemsArray.add(getRotateView(listView, itemView));
				ItemLayoutParams mParams = new ItemLayoutParams();
				mParams.mlayoutParams = new ViewGroup.LayoutParams(itemView.getLayoutParams());
				mParams.mlayoutParams.height -= mIncreateHeight;
				mParams.mHeight = itemView.getHeight() - mIncreateHeight;
				mLayoutParamsArray.add(mParams);
			}
			mMode = mode;
		}
		if (mItemsArray == null || mItemsArray.size() <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View itemView = listView.getChildAt(i);
			if (i < mItemsArray.size()) {
				ArrayList<View> array = mItemsArray.get(i);
				if (array == null) {
					continue;
				}
				int size = array.size();
				
				for (int index = 0; index < size; index++) {
					// Folds the angle into the range a face can show: 120 becomes -60 and -120
					// becomes 60, so the back face turns in from the other edge past 90 degrees.
					// The fold starts again from angle for each view, so every view gets the same value.
					angle_temp = angle;
					if(angle_temp < 0) {
						angle_temp = 0 - angle_temp;
					}
					
					if(angle_temp >= 90) {
						angle_temp -= 180;
					}
					
					array.get(index).setRotationX(angle_temp);
				}
				updateItemView(listView, itemView, i, angle, bViewChange);
			}
		}
	}
	/**
	 * Rotates one chosen face on every visible row, front views for MODE_REVERSE_0 and reverse
	 * views for MODE_REVERSE_90, without changing mMode or the height cache.
	 */
	public void updateRotateView(ListView listView, int angle,int mode) {
		int angle_temp = angle;
		int count = listView.getChildCount();
		View itemView;
		mItemsArray.clear();
		mLayoutParamsArray.clear();
		for(int i=0;i<count;i++){
			itemView = listView.getChildAt(i);
			if(mode == MODE_REVERSE_0 && mOnReverseItemListener!= null){
				mItemsArray.add(mOnReverseItemListener.getFrontViewForRotate(listView, itemView));
			} else if(mode == MODE_REVERSE_90 && mOnReverseItemListener!= null){
				mItemsArray.add(mOnReverseItemListener.getReverseViewForRotate(listView, itemView));
			}
		}
		
		// Without a listener nothing is collected and the method returns here.
		if (mItemsArray == null || mItemsArray.size() <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			if (i < mItemsArray.size()) {
				ArrayList<View> array = mItemsArray.get(i);
				if (array == null) {
					continue;
				}
				int size = array.size();
				
				for (int index = 0; index < size; index++) {
					if(angle_temp < 0) {
						angle_temp = 0 - angle_temp;
					}
					
					if(angle_temp >= 90) {
						angle_temp -= 180;
					}
					
					array.get(index).setRotationX(angle_temp);
				}
			}
		}
	}

	/**
	 * Picks the face to turn from mCurrentAngle. In detail mode, -60 gives 60, at most 90, so the
	 * reverse face; -120 gives 120, so the front face.
	 */
	private ArrayList<View> getRotateView(ListView listView, View itemView) {
		if (mIsReveseWithRecover == false && mIsDetailMode) {
			if (-mCurrentAngle <= 90) {
				return mOnReverseItemListener != null ? mOnReverseItemListener.getReverseViewForRotate(listView, itemView): null;
			} else {
				return mOnReverseItemListener != null ? mOnReverseItemListener.getFrontViewForRotate(listView, itemView) : null;
			}
		} else {
			if (mCurrentAngle <= 90) {
				return mOnReverseItemListener != null ? mOnReverseItemListener.getFrontViewForRotate(listView, itemView) : null;
			} else {
				return mOnReverseItemListener != null ? mOnReverseItemListener.getReverseViewForRotate(listView, itemView) : null;
			}
		}
	}
	
	/**
	 * Only visible rows change. On a face switch the listener shows the face matching the angle,
	 * then the list relayouts.
	 */
	private void updateItemView(ListView listView, View itemView, int index, int angle, boolean bViewChange) {
		
		if(itemView.getVisibility() == View.VISIBLE)
		{
			if (bViewChange) {
				if (mIsReveseWithRecover == false && mIsDetailMode) {
					if (-angle <= 90) {
						if (mOnReverseItemListener != null) {
							mOnReverseItemListener.showReverseView(listView, itemView);
						}
					} else {
						if (mOnReverseItemListener != null) {
							mOnReverseItemListener.showFrontView(listView, itemView);
						}
					}
				} else {
					if (angle <= 90) {
						if (mOnReverseItemListener != null) {
							mOnReverseItemListener.showFrontView(listView, itemView);
						}
					} else {
						if (mOnReverseItemListener != null) {
							mOnReverseItemListener.showReverseView(listView, itemView);
						}
					}
				}
				mListView.requestLayout();
				mListView.invalidate();
			}
			// Growth is proportional to the angle: with a 12 px delta at 90 degrees, mScaleDy =
			// 90*12/180 = 6, so the row is its base height plus 6. At 0 it returns to
			// wrap_content.
			if (mHeigtIncreasable) {
				int mScaleDy = 0;
				ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
				if (index < mLayoutParamsArray.size()) {
					ItemLayoutParams params = mLayoutParamsArray.get(index);
	
					if (angle == 0) {
						layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else {
						mScaleDy = angle * mDeltaHeight / 180;
						layoutParams.height = params.mHeight + mScaleDy;
					}
					mIncreateHeight = mScaleDy;
	
					itemView.setLayoutParams(layoutParams);
	
					// Growing rows push content down, so the list is re-anchored: near the top a
					// relayout suffices; with the last item visible the last row is pinned at its
					// starting Y; otherwise the touched row moves up by half the growth, 3 px in
					// the example above.
					if (mHeigtIncreasable) {
						int headerViewsCount = mListView.getHeaderViewsCount();
						if (mListView.getFirstVisiblePosition() - headerViewsCount <= 0) {
							mListView.requestLayout();
						} else {
							if(mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
								if(angle == 0) {
									mListView.setSelectionFromTop(mTouchPos, (int)mTouchViewY);
								} else {
									mListView.setSelectionFromTop(mListView.getLastVisiblePosition(), (int)mTouchLastViewY);
								}
							} else {
								if(angle == 0) {
									mListView.setSelectionFromTop(mTouchPos, (int)mTouchViewY);
								} else {
									mListView.setSelectionFromTop(mTouchPos, (int)(mTouchViewY - mScaleDy / 2.0));
								}	
							}
						}
					}				
				}
			}
		}
	}
	
	
	/**
	 * Returns the first child whose vertical span contains the given coordinate, or null; called
	 * with the midpoint Y of the two fingers.
	 */
	private View findTouchMidView(Float x) {
		int count = mListView.getChildCount();
		for (int i=0; i<count; i++) {
			View view = mListView.getChildAt(i);
			if (x >= view.getTop() && x <= view.getBottom()) {
				return view;
			}
		}
		return null;
	}
	
	/**
	 * Returns true to consume while two or more pointers are down or the gesture is claimed here,
	 * and false otherwise so single-finger scrolling still reaches the list.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (mIntercepTouched) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIntercepTouched = false;
				break;
			default:
				break;
			}
			return true;
		}
		
		// Flags left by an aborted gesture are cleared once, so the next event starts fresh.
		if(mForceAbort) {
			mMultiTouched = false;
			mRotate = false;
			mForceAbort = false;
		}
		if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
		}
		
		mVelocityTracker.addMovement(event);
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mIncreateHeight = 0;
			mMode = MODE_INVALID ;
			mMultiTouched = false;
			oldDist = 0f;
			mTouchPos = -1;
			mFirstTouchY = event.getY();
			// A touch landing mid-flip is claimed and swallowed by the block at the top until it
			// ends.
			if (mRotate) {
				mIntercepTouched = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			mMode = MODE_END;
			mMultiTouched = false;
			setMultiTouched(mMultiTouched);
			oldDist = 0f;
			isHorizontalScrolling = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Index 1 is the second pointer. Only the first extra pointer starts a gesture; later
			// ones just refresh the spacing baseline.
			mSecondTouchY = event.getY(1);
			if(mMultiTouched == false) {
				mMode = MODE_START;
				mMultiTouched = true;	
				LenovoReaperApi.trackEvent(TAG, "startReverse", null, 0);
				setMultiTouched(mMultiTouched);
				mListItemCount = mListView.getChildCount();
				View view = findTouchMidView((mFirstTouchY + mSecondTouchY) / 2f);
                if (view != null) {
                	mTouchPos = mListView.getPositionForView(view);	                
                	mTouchViewY = view.getY();
	                view = mListView.getChildAt(mListView.getChildCount() - 1 );
	                if (view != null) {
	                	mTouchLastViewY = view.getY();
	                }
	            }
				if(mOnReverseItemListener != null) {
					mIsDetailMode = mOnReverseItemListener.isInDetailMode();
					Log.d("DebugUser","mIsDetailMode"+mIsDetailMode);
				}
			}
			
			// Baseline spacing for move deltas. The list then gets a synthetic cancel to drop its
			// own scroll or press; isSysCancel is cleared first so, if that cancel comes back
			// through onTouch, it doesn't abort the flip.
			oldDist = spacing(event);
			isSysCancel = false;
			mListView.requestDisallowInterceptTouchEvent(true);
			MotionEvent cancelEvent = MotionEvent.obtain(event);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			mListView.dispatchTouchEvent(cancelEvent);
			cancelEvent.recycle();
			return true;
		case MotionEvent.ACTION_MOVE:
            if (mVelocityTracker != null) {
            	// Pixels per second, capped at the system maximum fling velocity.
            	mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);  
            	mMoveVelocity = (int)mVelocityTracker.getYVelocity();
            }
            // A horizontal scroll reported through setScrollingStatus suppresses the flip. This
            // cancel goes straight to the list's onTouchEvent so its scrolling ignores the move.
            if(mMultiTouched && !isHorizontalScrolling){
				mListView.requestDisallowInterceptTouchEvent(true);
				MotionEvent cancelEvent1 = MotionEvent.obtain(event);
				cancelEvent1.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancelEvent1);
				cancelEvent1.recycle();
            	float newDist = spacing(event);
                int calDist = 0;
                // Outside recover mode a move at 3000 px/s or faster leaves the distance 0. In
                // detail mode any spread jumps to 300, the full 180 degrees, and a pinch gives a
                // negative distance; outside it a pinch gives 0 and a spread its growth, e.g. 200
                // px to 320 px gives 120, which is 72 degrees.
                if(mIsReveseWithRecover) {
                	if(newDist >= oldDist) {  
                    	calDist = (int)(newDist - oldDist);
                	} else {
                    	calDist = 0;
                	}
                } else if(Math.abs(mMoveVelocity) < mMoveLimitYVelocity) {
                	if(mIsDetailMode == true && newDist >= oldDist) {  
	                	calDist = 300;
	            	} else if(mIsDetailMode == false && newDist <= oldDist){
	                	calDist = 0;
	            	} else {
	            		calDist = (int)(newDist - oldDist);
	            	}
                }
            	setRotate(mListView, calDist);
            	return true;
            }
			break;
		case MotionEvent.ACTION_CANCEL:
			// With isSysCancel true this is a real cancel and aborts the flip; otherwise it is the
			// synthetic one from pointer down, so the flag is restored and the event passed on.
			if(isSysCancel == true)
			{
				abortRotate();
				releaseVelocityTracker();
			}else
			{
				isSysCancel = true;
				return false;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the gesture and commits or unwinds the flip; the
			// remaining finger drives nothing.
			if (mMultiTouched) {
				cancelRotate(mListView);
			}
			releaseVelocityTracker();
			mMode = MODE_END;
			mMultiTouched = false;
			oldDist = 0f;
			break;
		default:
			break;
		}
		
		if (event.getPointerCount() < 2) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Straight-line distance between the first two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

    /**
     * Does nothing when no tracker is held; onTouch obtains a new one on the next event.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    
	@Override
	public void onAnimationCancel(Animator animation) {
		mRotate = false;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// After abortRotate the rows are already handled, so only a natural end resets the
		// rotation to 0; the flag is consumed either way.
		if(mForceAbort == false) {
			updateRotateView(mListView, 0);
		}
		mForceAbort = false;
		resetState();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		mRotate = true;
	}
	
    /**
     * A row's copied layout params and its base pixel height before growth.
     */
    private class ItemLayoutParams {
    	public ViewGroup.LayoutParams mlayoutParams;
    	public int mHeight;
    }
    
    /**
     * Mirrors mMultiTouched for isMultiTouched, set when a gesture starts and cleared on
     * ACTION_UP.
     */
    private void setMultiTouched( boolean z ) {
    	isInMultiTouched = z;
    }

    public boolean isMultiTouched() {
    	return isInMultiTouched;
    }
    
    /**
     * While true, ACTION_MOVE skips the flip; ACTION_UP clears it.
     */
    public void setScrollingStatus( boolean bScrolling ) {
    	isHorizontalScrolling = bScrolling;
    }
    private boolean isInMultiTouched = false;
}
