/*
 * TabHost that can notify up to four listeners of each kind, indexed by tab position, before doing
 * the normal tab switch. Reselecting the current tab calls that tab's unchanged listener;
 * switching away calls the listener registered for the tab being left. setTabHostmCurrentTab
 * writes the inherited current index directly, without switching tabs or firing anything.
 */
package com.lenovo.ideafriend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class MyTabHost extends TabHost{
	public interface OnTabUnchangedListener{
		public void onTabChanged();
	}
	private static int MAX_TABUNCHANGEDLISTENER = 4;
	private OnTabUnchangedListener[] mOnTabUnchangedListener = new OnTabUnchangedListener[MAX_TABUNCHANGEDLISTENER];
	private OnTabUnchangedListener[] mOnTabchangedListener = new OnTabUnchangedListener[MAX_TABUNCHANGEDLISTENER];

	public MyTabHost(Context context) {
		super(context);
	}

	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentTab(int index) {
		if(index ==mCurrentTab &&
				index < MAX_TABUNCHANGEDLISTENER &&
				mOnTabUnchangedListener[index] != null){
			mOnTabUnchangedListener[index].onTabChanged();
		}
		// The old tab's listener is found through mCurrentTab, which still holds the old index
		// because super.setCurrentTab below updates it; an old index below 0 or above 3 fires
		// nothing.
		if(index != mCurrentTab &&  index < MAX_TABUNCHANGEDLISTENER){
    		if(mCurrentTab  < 0 || mCurrentTab>= MAX_TABUNCHANGEDLISTENER){
    			
    		}else if(mOnTabchangedListener[mCurrentTab] != null){
    			
    		   mOnTabchangedListener[mCurrentTab].onTabChanged();
    		}
		}

		super.setCurrentTab(index);
	}

	public void setOnTabUnchangedListener(int index, OnTabUnchangedListener l){
		// Indices of 4 or more are ignored, so tabs past the fourth cannot get listeners.
		if(index < MAX_TABUNCHANGEDLISTENER){
			mOnTabUnchangedListener[index] = l;
		}
	}
	public void setOnTabchangedListener(int index, OnTabUnchangedListener l){
		if(index < MAX_TABUNCHANGEDLISTENER){
		mOnTabchangedListener[index] = l;
		}
	}
	public void setTabHostmCurrentTab(int index)
	{
		mCurrentTab = index;
		
	}
}
