/*
 * Shows an emoji picker made of a pager of grid pages, a row of page-indicator dots, six category
 * buttons and a delete button. Once inflation finishes, onFinishInflate finds the child views and
 * sends their clicks here. After that, initFirstAdapter or a category tap builds that category's
 * item list, loads it into the one shared ExpressionPageAdapter, reattaches that adapter to the
 * pager, rebuilds one dot per page and highlights the chosen button. Picture categories come from
 * EmojiParser codes that have a matching drawable, while "androidemoji" uses the text smiley
 * string arrays. Grid taps go to the grid listener and delete taps go to the delete listener.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.util.EmojiParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExperssionpanelView extends LinearLayout implements View.OnClickListener{

    private android.support.v4.view.ViewPager mExpressionView = null;
    /**
     * One adapter shared by every category; each category change refills it instead of making a
     * new one. Only the (Context, AttributeSet) constructor, which layout inflation calls, creates
     * it.
     */
    private ExpressionPageAdapter mMyExpressionAdapter;
    private LinearLayout mExpressionIndicator;
    /**
     * Obtained in onFinishInflate and used to inflate the dots, so initExpressionIndicator needs
     * inflation to have finished.
     */
    private LayoutInflater mInflater;
    
    private ImageButton mPeopleBt;
    private ImageButton mObjectsBt;
    private ImageButton mAnimalsBt;
    private ImageButton mPlacesBt;
    private ImageButton mSymbolsBt;
    private ImageButton mAndroidBt;
    private ImageButton mDeleteBt;

    private Context mContext;
    
    private HashMap<String, ExpressionPageAdapter> MyExpressionAdapters;
    /**
     * Passed to the adapter on each category load, so a listener set after a load reaches the grid
     * pages only at the next load.
     */
    private ExpressionPageAdapter.gridViewOnItemClick mGrideViewOnItemClick;
    /**
     * Must be set before the delete button is tapped, because onClick calls it directly.
     */
    private expressionpaneOnclick mOnItemClickListener = null;
    
    public interface expressionpaneOnclick {
        void deleteBtOnclick();
    }

    public ExperssionpanelView(Context context) {
        super(context);
        mContext = context;
    }

    public ExperssionpanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mMyExpressionAdapter = new ExpressionPageAdapter(context);
    }

    public ExperssionpanelView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mContext = context;
    }

    public void setOnItemClickListener(ExpressionPageAdapter.gridViewOnItemClick l) {
        mGrideViewOnItemClick = l;
    }
    
    public void setAdapters(HashMap<String, ExpressionPageAdapter> MyAdapters) {
        MyExpressionAdapters = MyAdapters;
    }
    
    public void setOnDeleteClickListener(expressionpaneOnclick l) {
        mOnItemClickListener = l;
    }
    
    /**
     * Makes "people" the starting category; it uses the pager, the inflater and the buttons, so
     * onFinishInflate must have run first.
     */
    public void initFirstAdapter() {
    	initViewPageAdapter("people");
        initExpressionIndicator();
        setBtBackgroundNormal();
        mPeopleBt.setBackgroundResource(R.drawable.expressionbg_press);
    }

    // Falls back to the "androidemoji" adapter when none is registered for the key
    private ExpressionPageAdapter getAdapter(String key) {
    	return MyExpressionAdapters == null ? null : (MyExpressionAdapters.get(key)==null? MyExpressionAdapters.get("androidemoji") : MyExpressionAdapters.get(key));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation finishes, so all lookups and listener wiring
        // happen here and not in the constructors.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mExpressionView = (android.support.v4.view.ViewPager) findViewById(R.id.expression_viewpager);
        mExpressionView.setVisibility(VISIBLE);

        mExpressionIndicator = (LinearLayout)findViewById(R.id.expressionIndicator);
        mExpressionIndicator.setVisibility(View.VISIBLE);

        mPeopleBt = (ImageButton) findViewById(R.id.peopleBt);
        mPeopleBt.setOnClickListener(this);

        mObjectsBt = (ImageButton) findViewById(R.id.objectsBt);
        mObjectsBt.setOnClickListener(this);

        mAnimalsBt = (ImageButton) findViewById(R.id.animalsBt);
        mAnimalsBt.setOnClickListener(this);

        mPlacesBt = (ImageButton) findViewById(R.id.placesBt);
        mPlacesBt.setOnClickListener(this);

        mSymbolsBt = (ImageButton) findViewById(R.id.symbolsBt);
        mSymbolsBt.setOnClickListener(this);

        mAndroidBt = (ImageButton) findViewById(R.id.androidBt);
        mAndroidBt.setOnClickListener(this);
        
        mDeleteBt = (ImageButton) findViewById(R.id.deleteBt);
        mDeleteBt.setOnClickListener(this);

        // Keeps the dots in step with swiping by enabling the dot whose index equals the selected
        // page and disabling the rest. For example, selecting page 1 of 3 enables dot 1 and
        // disables dots 0 and 2.
        mExpressionView.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener(){

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            public void onPageSelected(int pos) {
                int count = mExpressionIndicator.getChildCount();
                for(int i=0;i<count;i++)
                {
                    ImageView view = (ImageView) mExpressionIndicator.getChildAt(i);
                    if(i==pos)
                    {
                        view.setEnabled(true);
                    }
                    else
                    {
                        view.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Reattaching the shared adapter makes the pager drop the previous category's pages and start
     * again at page 0. The dots are then rebuilt, one per page, with only the first enabled. For
     * 30 picture emoji in portrait at 18 per page there are 2 pages, so 2 dots appear.
     */
    private void initExpressionIndicator() {
        if(mExpressionIndicator != null&&mMyExpressionAdapter!=null){

            mExpressionIndicator.removeAllViews();
                mExpressionView.setAdapter(mMyExpressionAdapter);
            int count = mMyExpressionAdapter.getCount();
            for(int i = 0; i < count; i++)
            {
                ImageView view = (ImageView) mInflater.inflate(R.layout.attachment_panel_page_indicator, null);
                if(i == 0)
                {
                    view.setEnabled(true);
                }
                else
                {
                    view.setEnabled(false);
                }
                mExpressionIndicator.addView(view);
            }
        }
        
    }
    /**
     * Every category button runs the same four steps: refill the shared adapter for its key, reset
     * the pager and dots, reset all six category backgrounds, then mark the tapped button as
     * pressed. Delete only forwards to its listener and leaves the page as it is.
     */
    public void onClick(View v) {
    	if(v == mPeopleBt)
            {
        	    initViewPageAdapter("people");
                initExpressionIndicator();
                setBtBackgroundNormal();
                mPeopleBt.setBackgroundResource(R.drawable.expressionbg_press);
            }
            else if(v == mAnimalsBt)
            {
        	    initViewPageAdapter("animals");
                initExpressionIndicator();
                setBtBackgroundNormal();
                mAnimalsBt.setBackgroundResource(R.drawable.expressionbg_press);
            }
            else if(v == mPlacesBt)
            {
        	    initViewPageAdapter("places");
                initExpressionIndicator();
                setBtBackgroundNormal();
                mPlacesBt.setBackgroundResource(R.drawable.expressionbg_press);
            }
            else if(v == mObjectsBt)
            {
        	    initViewPageAdapter("objects");
                initExpressionIndicator();
                setBtBackgroundNormal();
                mObjectsBt.setBackgroundResource(R.drawable.expressionbg_press);
            }
            else if(v == mSymbolsBt)
            {
        	    initViewPageAdapter("symbols");
                initExpressionIndicator();
                setBtBackgroundNormal();
                mSymbolsBt.setBackgroundResource(R.drawable.expressionbg_press);
            }
            else if(v == mAndroidBt)
            {
        	    initViewPageAdapter("androidemoji");
                initExpressionIndicator();
                setBtBackgroundNormal();
                mAndroidBt.setBackgroundResource(R.drawable.expressionbg_press);
            }
            else if(v == mDeleteBt)
            {
        	    mOnItemClickListener.deleteBtOnclick();
            } 
    }

    /**
     * Only the six category buttons are reset; the delete button's background is left alone.
     */
    private void setBtBackgroundNormal()
    {
        mPeopleBt.setBackgroundResource(R.drawable.expressionbg_normal);
        mAnimalsBt.setBackgroundResource(R.drawable.expressionbg_normal);
        mObjectsBt.setBackgroundResource(R.drawable.expressionbg_normal);
        mPlacesBt.setBackgroundResource(R.drawable.expressionbg_normal);
        mSymbolsBt.setBackgroundResource(R.drawable.expressionbg_normal);
        mAndroidBt.setBackgroundResource(R.drawable.expressionbg_normal);
    }
    /**
     * Any key that contains "androidemoji" selects the text smileys and passes true so the adapter
     * knows its pages hold text. Every other key loads the picture emoji for that category.
     */
    private void initViewPageAdapter(String ImageKey) {
    	if (ImageKey.contains("androidemoji")) {
    		mMyExpressionAdapter.setGridViewDatas(initAndroidGridViewData(), true);
    	} else {
    		mMyExpressionAdapter.setGridViewDatas(initEmojiGridViewData(ImageKey), false);
    	}
        mMyExpressionAdapter.setOnItemClickListener(mGrideViewOnItemClick);
    }
    
    /**
     * Looks up the category's codes in EmojiParser's map and keeps only the codes that have a
     * drawable named "emo_" plus the code in the app package. getIdentifier returns 0 when no such
     * drawable exists, and those codes are skipped. Each kept item maps "icon" to the drawable id,
     * "text" to the code and "key" to the category.
     */
    private List<Map<String,?>> initEmojiGridViewData(String Key) {
    	ArrayList<String> listdata = (ArrayList<String>)EmojiParser.getInstance(mContext).getEmoMap().get(Key);
        List<Map<String,?>> myData = new ArrayList <Map<String,?>>();
        int N = listdata.size();
        for (int i=0; i < N; i++) {
        	String emoCode = listdata.get(i);
        	int image_key = getResources().getIdentifier( "emo_" + emoCode, "drawable", "com.lenovo.ideafriend" );
        	if (image_key != 0) {
        		HashMap<String, Object> map = new HashMap<String, Object>();
            	map.put("icon", image_key);//改为资源id
            	map.put("text", emoCode);
            	map.put("key", Key);
            	myData.add(map);
        	}
        }
        return myData;
    }
    
    /**
     * Pairs the name and text arrays by index, so the text array must be at least as long as the
     * name array. These items have no "icon", so the adapter shows their "text". They also have no
     * "key", so a tap on one reports a null page.
     */
    private List<Map<String,?>> initAndroidGridViewData() {
        String[] mSmileyNames = getResources().getStringArray(R.array.default_smiley_names);
        String[] mSmileyTexts = getResources().getStringArray(R.array.default_smiley_texts);
        int N = mSmileyNames.length;
        List<Map<String,?>> myData = new ArrayList <Map<String,?>>();
        for (int i=0; i < N; i++) {
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("name", mSmileyNames[i]);
        	map.put("text", mSmileyTexts[i]);
        	myData.add(map);
        }
        return myData;
    }
    
}
