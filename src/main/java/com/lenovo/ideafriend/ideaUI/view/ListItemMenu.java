/*
 * A horizontally scrolling row of icon cells shown under a list item. setItem keeps only the
 * entries marked to be shown, splits the parent's width among at most five cells, and wraps each
 * icon in a cell whose click hands its Icon4FuncMap to the quick-contact listener. When a position
 * has been set, setItem then calls the prepare listener with it. Menu width and height start from
 * dimension resources and are replaced by the parent's measured size once it is known. A separate
 * path wires one click listener onto five child views found by id and shows or hides three of them
 * by SIM count.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.theme.Theme_Utils;

import java.util.ArrayList;
import java.util.List;

public class ListItemMenu extends HorizontalScrollView {
	
	private final String TAG = "mocai_" + ListItemMenu.class.getSimpleName();
	
	/**
	 * Static, so one flag is shared by every ListItemMenu: bindItems sets it and setItem clears
	 * it.
	 */
	private static boolean mIsBind = false;
	/**
	 * Pixel sizes where zero means not loaded yet; setItem overwrites them with the parent's size
	 * when that size is usable.
	 */
	private int mListItemMenuHeight = 0;
	private int mListItemMenuWidth = 0;
	private final Context mContext;
	
	/**
	 * Passed to the prepare listener at the end of setItem; INVALID_POSITION suppresses that
	 * callback.
	 */
	private int mPosition = INVALID_POSITION;
	/**
	 * Cells are sized so at most this many fill the parent's width; further cells extend past it
	 * and are reached by scrolling.
	 */
	private static final int MAX_ITEM_SHOW_COUNT = 5; 
	/**
	 * One instance is shared by every cell setItem creates, so changing its width resizes all
	 * cells of the current row alike.
	 */
	private final LinearLayout.LayoutParams mLayoutParams;
	private OnQuickContactItemClickListener mOnQuickContactItemClickListener;
	public static final int INVALID_POSITION = -1; 
	
	private android.animation.LayoutTransition mTransitioner;	
	
	/**
	 * These five stay null until setOnListItemMenuClickListener finds them by id, and stay null if
	 * no such view exists.
	 */
	private View mContactMenuDial;
	private View mContactMenuOffice;
	private View mContactMenuHouse;
	private View mContactMenuSms;
	private View mContactMenuContact;
	private View.OnClickListener mOnContactMenuClickListener;
	
	private OnPrepareListItemMenuListener mOnPrepareListItemMenuListener;
	
	public ListItemMenu(Context context) {
		super(context);
		mContext = context;
		mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		init(context);
	}

	public ListItemMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		init(context);
	}
	/**
	 * Both fields are always zero when called from a constructor, so the resource values are
	 * always loaded here.
	 */
	private void init(Context context){
		if(mListItemMenuHeight == 0){
			final Resources res = mContext.getResources();
	    	mListItemMenuHeight = res.getDimensionPixelSize(R.dimen.calllog_list_item_menu_max_height);
		}
		
		if(mListItemMenuWidth == 0){
			final Resources res = mContext.getResources();
	    	mListItemMenuWidth = res.getDimensionPixelSize(R.dimen.calllog_list_item_menu_max_length);
		}
		
		setBackgroundResource(R.drawable.call_menu_bg);	
	}

	/**
	 * The views are looked up and wired only for a non-null listener; passing null stores null but
	 * leaves any listener already set on those views.
	 */
	public void setOnListItemMenuClickListener(OnClickListener clickListener){
		mOnContactMenuClickListener = clickListener;	
		if(mOnContactMenuClickListener != null){
			mContactMenuDial = findViewById(R.id.contact_menu_dial);
			mContactMenuOffice = findViewById(R.id.contact_menu_office);
			mContactMenuHouse = findViewById(R.id.contact_menu_house);
			mContactMenuSms = findViewById(R.id.contact_menu_sms);
			mContactMenuContact = findViewById(R.id.contact_menu_contact);
						
			if(mContactMenuDial != null){
				mContactMenuDial.setOnClickListener(mOnContactMenuClickListener);
			}
			if(mContactMenuOffice != null){
				mContactMenuOffice.setOnClickListener(mOnContactMenuClickListener);
			}
			if(mContactMenuHouse != null){
				mContactMenuHouse.setOnClickListener(mOnContactMenuClickListener);
			}
			if(mContactMenuSms != null){
				mContactMenuSms.setOnClickListener(mOnContactMenuClickListener);
			}
			if(mContactMenuContact != null){
				mContactMenuContact.setOnClickListener(mOnContactMenuClickListener);
			}
		}
	}
	
	public void setOnPrepareListItemMenuListener(OnPrepareListItemMenuListener prepareListIteMenuListener) {
		mOnPrepareListItemMenuListener = prepareListIteMenuListener;
	}
	
	private void onPrepare(int position) {
		if(mOnPrepareListItemMenuListener != null){
			mOnPrepareListItemMenuListener.onPrepare(this, position);
		}
		
	}

	public interface OnPrepareListItemMenuListener{
		void onPrepare(View v,int position);
	}
	
	public void setOnQuickContactItemClickListener(OnQuickContactItemClickListener quickContactItemClickListener){
		mOnQuickContactItemClickListener = quickContactItemClickListener;
	}
	
	/**
	 * Reloads from resources only while the cached height is zero; otherwise returns whatever
	 * setItem last stored.
	 */
	public int getListItemMenuHeight(){
		if (mListItemMenuHeight == 0){
			final Resources res = mContext.getResources();
	    	mListItemMenuHeight = res.getDimensionPixelSize(R.dimen.calllog_list_item_menu_max_height);
		}
		return mListItemMenuHeight;
	}
	
	/**
	 * Fewer than two SIMs (0 or 1) shows the single dial entry and hides the office and house
	 * entries; two or more does the reverse.
	 */
	public void setListItemMenuChildVisibility(int simCount){
		if (simCount < 2){			
			if (mContactMenuDial != null ) mContactMenuDial.setVisibility(View.VISIBLE);
			if (mContactMenuOffice != null ) mContactMenuOffice.setVisibility(View.GONE);
			if (mContactMenuHouse != null ) mContactMenuHouse.setVisibility(View.GONE);
		}else{
			if (mContactMenuDial != null ) mContactMenuDial.setVisibility(View.GONE);
			if (mContactMenuOffice != null ) mContactMenuOffice.setVisibility(View.VISIBLE);
			if (mContactMenuHouse != null) mContactMenuHouse.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * While visible, reports no focusable content (logging what super would say); once hidden or
	 * gone, defers to super.
	 */
	@Override
	public boolean hasFocusable() {
		if (this.getVisibility() != View.VISIBLE) {
			return super.hasFocusable();
		} else {
			Log.v(TAG, "super.hasFocusable()= " + super.hasFocusable());
			return false;
		}
	}
	
	/**
	 * Returns the flag's previous value. The first call finds false, sets it true and returns
	 * false; a later call on any instance finds true, hides its own view with GONE and returns
	 * true, until setItem clears the flag.
	 */
	public boolean bindItems() {
		Log.d(TAG, "bindItems mIsBind=" + mIsBind);
		boolean isBind = mIsBind;
		if (mIsBind)
			this.setVisibility(View.GONE);
		else
			mIsBind = true;
		return isBind;
	}
	
	public void setItem(List<Icon4FuncMap> itemList) {
		// Old cells are removed first, so repeated calls replace the row instead of stacking rows;
		// if a later step returns early, the menu is left empty.
		removeAllViews();
		List<Icon4FuncMap> showList = new ArrayList<Icon4FuncMap>();
		// itemList must not be null; null entries and entries whose show is false are dropped.
		for (int i = 0; i < itemList.size(); i++) {
			Icon4FuncMap item = itemList.get(i);
			if (item != null && item.show) {
				showList.add(item);
			}
		}
		
		final ViewGroup parentView = (ViewGroup) getParent();
        if(parentView != null){
        	int parentWidth = parentView.getWidth();
        	int parentHeight = parentView.getHeight();
        	
        	// A width of zero (parent not laid out yet) falls back to the cached width; otherwise
        	// the parent width is cached for later calls.
        	if(parentWidth == 0){
        		Log.v(TAG, "mListItemMenuWidth= " + mListItemMenuWidth);
        		parentWidth = mListItemMenuWidth;
        	}else{
        		mListItemMenuWidth = parentWidth;
        	}
        	
        	// Height is capped at the resource maximum: a 300 px parent with a 120 px max uses
        	// 120, while an 80 px parent uses 80 and stores it.
        	if(parentHeight == 0 || parentHeight > mListItemMenuHeight){
        		Log.v(TAG, "mListItemMenuHeight= " + mListItemMenuHeight);
        		parentHeight = mListItemMenuHeight;
        	}else{
        		mListItemMenuHeight = parentHeight;
        	}
        	
        	int itemCount = showList.size();        	
        	// With nothing to show, the method returns with an empty menu, leaves mIsBind
        	// unchanged and skips the prepare callback.
        	if(itemCount == 0){
        		return;
        	}
        	
        	// Example: width 720 with 3 items gives 240 px cells; with 8 items each cell is 720/5
        	// = 144 px, so the row is 1152 px wide and scrolls.
        	int childWidth;
        	if(itemCount > MAX_ITEM_SHOW_COUNT){
        		childWidth = parentWidth / (MAX_ITEM_SHOW_COUNT);
        	}else{
        		childWidth = parentWidth / itemCount;
        	}
        	
        	mIsBind = false;
        	mLayoutParams.width = childWidth;
        	
        	// A HorizontalScrollView takes only one direct child, so every cell goes into this one
        	// horizontal LinearLayout.
        	LinearLayout lll = new LinearLayout(mContext);
        	Log.d(TAG, "parentHeight=" + parentHeight+";childWidth=" + childWidth);
			for (int i = 0; i < itemCount; i++) {
				Icon4FuncMap iconMap = showList.get(i);
				if (iconMap != null && iconMap.show){
	        		LinearLayout ll = new LinearLayout(mContext);
	        		ll.setLayoutParams(mLayoutParams);
	        		ll.setGravity(Gravity.CENTER);
	        		// The tag carries the map to the click handler, which reads it back from the
	        		// clicked view.
	        		ll.setTag(iconMap);
	        		ll.setOnClickListener(new OnClickListener(){
						public void onClick(View view) {
							if(mOnQuickContactItemClickListener != null){
								Icon4FuncMap map = (Icon4FuncMap) view.getTag();						
								mOnQuickContactItemClickListener.onQuickContactItemClick(map);
							}
						}
	        		});
	        		ImageView iv = new ImageView(mContext);
	        		Theme_Utils.setImageResource(iv, iconMap.resId, iconMap.name);
	        		ll.addView(iv);
	        		// A content description is set only when the item provides a display string.
	        		if(iconMap.mDisplayString != null){
	        			ll.setContentDescription(iconMap.mDisplayString);
	        		}
	        		lll.addView(ll);			
				}
			}
			
			addView(lll);
			
			// The layout params class matches the parent's type; under any other parent type the
			// existing params are kept.
			if(parentView instanceof FrameLayout){
				setLayoutParams(new FrameLayout.LayoutParams(parentWidth, parentHeight));	
             } else if(parentView instanceof LinearLayout){
            	 setLayoutParams(new LinearLayout.LayoutParams(parentWidth, parentHeight));
             }
			// Runs after the cells are added, so the listener sees the built row.
			if(mPosition != INVALID_POSITION){
				onPrepare(mPosition);
			}
        }
	}
	
	/**
	 * Must be called before setItem for the prepare callback to fire.
	 */
	public void setPosition(int position){
		mPosition = position; 
	}
	
	private void setTransition(ViewGroup pv) {
		if(pv != null && mTransitioner == null){
			mTransitioner = new android.animation.LayoutTransition();
			mTransitioner.setDuration(200);
			pv.setLayoutTransition(mTransitioner);	
		}		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	

}
