/*
 * Provides a horizontally scrolling menu bar with a divider background that reads its button
 * height and width from dimension resources when constructed. Both constructors store the context
 * and wrap-content layout params before calling init, which needs mContext already set.
 * hasFocusable reports false while the menu is visible, and the touch overrides only delegate to
 * HorizontalScrollView. Clicks reach mOnQuickContactItemClickListener through ItemClickListener.
 */
package com.lenovo.ideafriend.ideaUI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.R;

public class ListItemMenu extends HorizontalScrollView {

	
	  /**
	   * Package-private so ItemClickListener can read it; while it is null, clicks on menu items
	   * do nothing.
	   */
	  OnQuickContactItemClickListener mOnQuickContactItemClickListener;
	  
	  private static boolean mIsBind = false;
	  private final LinearLayout.LayoutParams mLayoutParams;
	  private final String TAG = "mocai_ListItemMenu";
	  private final Context mContext;
	  private int mListItemMenuHeight = 0;
	  private int mListItemMenuWidth = 0;
	  private int mPosition = -1;
	
	  public ListItemMenu(Context context) {
		super(context);
		mContext = context;
		mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
		init(context);
	}

	public ListItemMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		init(context);
	}
   
	private void init(Context context) {

		// Both sizes start at 0 and init runs once per constructor, so these checks always pass
		// and both resource lookups happen on every construction.
		if (mListItemMenuHeight == 0) {
			mListItemMenuHeight = mContext
					.getResources()
					.getDimensionPixelSize(R.dimen.list_item_menu_button_height);
				
		}

		if (mListItemMenuWidth == 0) {
			mListItemMenuWidth = mContext
					.getResources()
					.getDimensionPixelSize(R.dimen.list_item_menu_button_width);
		}

		setBackgroundResource(R.drawable.listdivider_background);
	}

	@Override
	public boolean hasFocusable() {
		// A visible menu never reports itself as focusable.
		if(getVisibility() == View.VISIBLE)
		{   boolean b = false;
			
		    // Logs the superclass answer for debugging, but the method still returns false.
		    Log.v(TAG, "super.hasFocusable()= " + super.hasFocusable());
		    
			return b;			    
		}
		 return super.hasFocusable();
	}
     	
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
  	
  	return super.onTouchEvent(ev);
  } 
  
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         return super.dispatchTouchEvent(ev);        
  }
  
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

	public static interface OnPrepareListItemMenuListener {

	}

}
