/*
 * A ListView that gives every touch first to a LenovoReverseListViewListener helper, unless
 * reversing is forbidden, and lets ListView handle only what the helper declines. It acts as the
 * helper's item listener and forwards each callback to an OnReverseListViewItemListener set from
 * outside. When none is set, the getters return null or false and the show calls do nothing.
 * Setters pass the delta height, rotation angle and scrolling status through to the helper.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class LenovoReverseListView extends ListView implements LenovoReverseListViewListener.OnReverseItemListener{
	
	private OnReverseListViewItemListener mOnListViewReverseItemListener;
	/**
	 * True when reversing is off; then dispatchTouchEvent skips the helper entirely.
	 */
	protected boolean bForbitReverse;
	
	private LenovoReverseListViewListener mListener ;  
	
	public LenovoReverseListView(Context context) {
		super(context);
		init(context);
	}
	public LenovoReverseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public LenovoReverseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public void setReverseListViewItemListener(OnReverseListViewItemListener listener) {
		mOnListViewReverseItemListener = listener;
	}
	/**
	 * mListener is created in every constructor, so this and the other pass-through calls assume a
	 * constructed view.
	 */
	public void setHeigtIncreasable(boolean increase) {
		mListener.setHeigtIncreasable(increase);
	}
	public void setDeltaHeight(int height){
		if(mListener!=null)
		mListener.setDeltaHeight(height);
	}
	
	public void setReversable(boolean bReversable){
		bForbitReverse=!bReversable;
	}
	
	/**
	 * The angle is truncated toward zero before the helper gets it, e.g. 45.9 becomes 45.
	 */
	public void setAngle(float angle) {
		int rotate = (int)angle;
		mListener.updateRotateView(this, rotate);
	}
	
	public void abortRotate() {
		mListener.abortRotate();
	}
	/**
	 * Shared by all three constructors; it registers this view as the helper's item listener so
	 * helper callbacks reach the outside listener.
	 */
	private void init(Context context){
		mListener = new LenovoReverseListViewListener(this, context);
		mListener.setReverseItemListener(this);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before ListView dispatches to children or its own onTouchEvent; when the helper
		// consumes an event, neither of them sees it.
		if (!bForbitReverse &&mListener.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void showFrontView(ListView listView, View itemView) {		
		if (mOnListViewReverseItemListener != null) {
			mOnListViewReverseItemListener.showFrontView(listView, itemView);
		}
	}
	@Override
	public ArrayList<View> getFrontViewForRotate(ListView listView, View itemView) {
	    return (mOnListViewReverseItemListener != null) ? mOnListViewReverseItemListener.getFrontViewForRotate(listView, itemView): null ;
	}
	
	@Override
	public void showReverseView(ListView listView, View itemView) {
	    if(mOnListViewReverseItemListener != null) {
	    	mOnListViewReverseItemListener.showReverseView(listView, itemView);
	    }
	}
	@Override
	public ArrayList<View> getReverseViewForRotate(ListView listView, View itemView) {
	    return (mOnListViewReverseItemListener != null) ? mOnListViewReverseItemListener.getReverseViewForRotate(listView, itemView): null ;
	}
	@Override
	public boolean isInDetailMode() {
	    return (mOnListViewReverseItemListener != null) ? mOnListViewReverseItemListener.isInDetailMode() : false;
	}
	public boolean isMultipointerTouched(){
		return mListener.isMultiTouched();
	}
	public void setSlidingMenuScrollingStatus(boolean isHorScrolling){
		mListener.setScrollingStatus(isHorScrolling);
	}
	
	public static interface OnReverseListViewItemListener {
		public static final String PULL_DETAIL_MODE_EXCHANGE = "pull_detail_mode_exchange";
		public void showFrontView(ListView listView, View itemView);
		public ArrayList<View> getFrontViewForRotate(ListView listView, View itemView);
		public void showReverseView(ListView listView, View itemView);
		public ArrayList<View> getReverseViewForRotate(ListView listView, View itemView);
		public boolean isInDetailMode();
		public void showToastTips(boolean pullDetailModeExchange);
	}
	@Override
	public void showToastTips(boolean pullDetailModeExchange) {
		if (mOnListViewReverseItemListener != null) {
			mOnListViewReverseItemListener.showToastTips(pullDetailModeExchange);
		}
	}
}
