/*
 * Abstract tab screen that builds one tab per entry of the subclass's getMyTabList, each showing
 * that entry's activity under an icon-over-label indicator. Each tab's tag is its list index as a
 * string, and tabViewMap maps those tags to the indicator views. A tab-change listener keeps one
 * indicator highlighted by clearing the previous tag's background and colour, applying
 * selectBackground and selectTextColor to the new one, and remembering the tag in tabViewTagPrev.
 * The layout given to the constructor must hold a MyTabHost, since setup casts the host to it.
 */
package com.lenovo.ideafriend;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lenovo.ideafriend.theme.Theme_Utils;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MyTabActivity extends  LenovoReaperTabActivity{
	private static String TAG_NAME = MyTabActivity.class.getSimpleName();
	public Map<String, TabView> tabViewMap= new HashMap<String, TabView>();
	private String tabViewTagPrev = null;
	public Drawable selectBackground;
	public int textColor, selectTextColor;
	private TabHost tabHost;
	private int tabLayout, selectDrawable;
	/**
	 * One tab's indicator icon, indicator label and the activity class started as its content.
	 */
	public class MyTab{
		private Drawable icondrawable;
		private String text;
		private Class<? extends Activity> activity;
		public MyTab(Drawable iconDraw, String text, Class<? extends Activity> activity) {
			this.icondrawable = iconDraw;
			this.text = text;
			this.activity = activity;
		}
	}
	public abstract List<MyTab> getMyTabList();
	
	/**
	 * layout is the content layout resource and selectDrawabler the resource id of the highlight
	 * drawable; both are used only when onCreate runs.
	 */
	public MyTabActivity(int layout, int selectDrawabler){
		this.tabLayout = layout;
		this.selectDrawable = selectDrawabler;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("newtaskActivity", "flow MyTabActivity onCreate");
		// Must come before getTabHost so the host is the one inflated from this layout.
		this.setContentView(tabLayout);
		// Colours are read before initTabHost because each new TabView reads textColor from this
		// activity in its constructor.
		textColor = this.getResources().getColor(R.color.tab_bar_text_color_normal);
		selectTextColor = this.getResources().getColor(R.color.tab_bar_text_color_select);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		tabHost = getTabHost();
		initTabHost();
	}

 	private void initTabHost(){
		
 		if(IdeafriendAdapterEx.THEME_SUPPORT)
 		{
 			selectBackground = Theme_Utils.getDrawableByName("tab_background_drawable", this.selectDrawable);
 		}
 		else
 		{
 			selectBackground = this.getResources().getDrawable(this.selectDrawable);
 		}
	
		TabHost.TabSpec tabSpec;  

		String defaultTag = null;
		TabView defaultTabView = null;
		int index = 0;
		List<MyTab> myTabList = getMyTabList();
        Log.d("newtaskActivity", "initTabHost flow MyTabActivity onCreate peformance begin 1 " );
		((MyTabHost) tabHost).setTabHostmCurrentTab(0);

		// The host's current index is forced to 0 just before this loop, so TabHost.addTab does
		// not treat the first tab as a new selection, and to -1 just after it, so no tab counts as
		// current and the next setCurrentTab always switches.
		for(MyTab myTab : myTabList){
			// Tags run "0", "1" and on in list order; tabViewMap keys and the listener's "2" check
			// rely on this.
			String tag = Integer.toString(index ++);
			
			TabView view = new TabView(this, myTab.icondrawable, myTab.text);
			tabSpec = tabHost.newTabSpec(tag)
					.setIndicator(view)
					.setContent(new Intent(this, myTab.activity));
			tabViewMap.put(tag, view);
			tabHost.addTab(tabSpec);
			// Keeps the first tab so it can be shown highlighted before any change event.
			if(defaultTag == null){
				defaultTag = tag;
				defaultTabView = view;
			}
		}
		((MyTabHost) tabHost).setTabHostmCurrentTab(-1);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				Log.d(TAG_NAME, "change tab: id="+tabId+", prevId="+tabViewTagPrev);
				// Null only before any highlight exists, so nothing is cleared then.
				if(tabViewTagPrev != null){
					MyTabActivity.TabView tvPrev = tabViewMap.get(tabViewTagPrev);
					if(tvPrev != null){
						tvPrev.setBackgroundDrawable(null);
						tvPrev.textView.setTextColor(textColor);
					}
				}
				MyTabActivity.TabView tv =tabViewMap.get(tabId);
				if(tv != null){
					tv.setBackgroundDrawable(selectBackground);
					tv.textView.setTextColor(selectTextColor);
				}
				tabViewTagPrev = tabId;

				// Passes true only when the third tab, tag "2", is selected, and false for every
				// other tab.
				StaticUtility1.showMainCardNotification(MyTabActivity.this, tabId.equals("2"));
			}});
		// defaultTag stays null for an empty tab list. Only the background is applied here, and
		// the label keeps the normal colour until a change event. Setting tabViewTagPrev lets the
		// first change clear this highlight.
		if(defaultTag != null){
			defaultTabView.setBackgroundDrawable(selectBackground);
			tabViewTagPrev = defaultTag;
		}
	}
	
	public void setCurrentTab(int currentTab) {
	    tabHost.setCurrentTab(currentTab);
	}
	
	public int getCurrentTab() {
	    return tabHost.getCurrentTab();
	}	
	
	/**
	 * The tab widget's children are the TabView indicators set above, so the cast holds; returns
	 * null when no child exists at index.
	 */
	public ImageView getTabImageView(int index){
        TabView tabview = (TabView)tabHost.getTabWidget().getChildTabViewAt(index);
        ImageView imageview = null;
        if(tabview != null){
            imageview = tabview.getImageView();
        }
        return imageview;
    }
	
	/**
	 * An inner, non-static class, so its constructor can read the activity's textColor.
	 */
	public class TabView extends LinearLayout{
	private ImageView imageView;
	private TextView textView;
	
			public TabView(Context c, Drawable icon, String text) {
				super(c);
				this.setOrientation(LinearLayout.VERTICAL);
				this.setGravity(Gravity.CENTER);
		        imageView = new ImageView(c);
		        imageView.setImageDrawable(icon);
		        this.addView(imageView);
		
		        textView = new TextView(c);
		        textView.setText(text);
		        textView.setTextColor(textColor);
		        textView.setGravity(Gravity.CENTER);
		        // The label is 12 scaled pixels, so it follows the user's font scale.
		        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		        this.addView(textView);
			}		public ImageView getImageView() {
			return imageView;
		}

		public TextView getTextView() {
			return textView;
		}
	}

}
