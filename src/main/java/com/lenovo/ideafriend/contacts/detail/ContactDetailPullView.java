/*
 * Stacks a GPU-rendered backdrop, a header strip with photo, name and city text, a spacer and a
 * contact detail list, and slides the strip, spacer and list together between a top Y and a max Y
 * as the user drags. Drags arrive either through mDetailOnTouchListener on the backdrop, strip and
 * spacer, or through the list's scroll-over callbacks. Both paths change mHeaderIncremental and
 * pass it to setHeaderHeight, which moves the views and then rescales and blurs the backdrop on
 * phones or fades the overlay image on tablets. On release onMotionUp may start a Timer running
 * ShowHeaderViewTask, which steps the header to a bound and posts view updates to mUIHandler. The
 * shared state bits set in onInterceptTouchEvent let running timer tasks stop once a new touch
 * begins, and clear() cancels the timers and releases the views when the screen goes away.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.detail.gpuimage.GPUImageGaussianBlurFilter;
import com.lenovo.ideafriend.contacts.detail.gpuimage.GPUImageRenderer;
import com.lenovo.ideafriend.contacts.detail.gpuimage.GPUImageView;
import com.lenovo.ideafriend.utils.LenovoReaperApi;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the list's scroll-over callbacks itself so the list can hand pulls at its top to this
 * view; the query callbacks here return fixed false, and outward reactions go to
 * mOnScrollOverListener instead.
 */
public class ContactDetailPullView extends RelativeLayout implements ContactDetailListView.OnScrollOverListener {
	private final static String TAG = "ContactDetailPullView";
	/**
	 * Message codes handled by mUIHandler; timer tasks send them so that view changes happen on
	 * the handler's thread and not on the timer thread.
	 */
	private final static int WHAT_SET_HEADER_HEIGHT = 1;
	private final static int HIDE_TO_SHOW = 2;
	private final static int SHOW_DEFAULT = 3;
	/**
	 * Alpha that the overlay image returns to after animations, and its value on tablets when the
	 * header is at the top.
	 */
	private final static float DEFAULT_ALPHA = 0.4f;
	
	/**
	 * Bit flags combined in state: onInterceptTouchEvent sets STATE_MOTION_DOWN on ACTION_DOWN,
	 * onMotionMove sets STATE_DRAGING, onMotionUp clears both, and the timer tasks poll the
	 * motion-down bit to stop.
	 */
	private final static int STATE_NONE 	= 0;
	private final static int STATE_DRAGING 	= 1 << 1;	//2
	private final static int STATE_MOTION_DOWN = 1 << 2;//4
	private int state = STATE_NONE;
	/**
	 * Top and max Y bounds of the header strip in pixels, both including the status bar offset
	 * worked out in initHeaderViewAndListView.
	 */
	private int mTopHeaderViewY;
	private int mMaxHeaderViewY;
	/**
	 * mMaxHeaderViewY - mTopHeaderViewY, the divisor for the scale, blur and alpha ratios in
	 * setHeaderHeight; a zero value makes setHeaderHeight skip the effects.
	 */
	private int mMoveMaxHeight;
	
	/**
	 * Starting header Y: the max bound for a yellow page on a phone, otherwise the top bound.
	 */
	private int mDefaultHeaderViewY;
	/**
	 * Height of the header strip (80dip); the spacer and the list are placed this far below the
	 * strip's Y, so they follow it.
	 */
	private int mDefaultHeaderViewH;
	
	/**
	 * Current header Y, the single value that drags and the auto-scroll task move; setHeaderHeight
	 * writes it back each time it positions the views.
	 */
	private float mHeaderIncremental;
	/**
	 * Overlay alpha that HideToShowTask steps down on each tick; its reset value is 0.4 on tablets
	 * and 0 on phones.
	 */
	private float mHeaderHideToShowIncremental;
	/**
	 * Pixels the auto-scroll task moves the header on each 10 ms tick.
	 */
	private int mAutoIncrement;
	/**
	 * Y a new gesture resumes from: onInterceptTouchEvent copies it into mHeaderIncremental on
	 * every ACTION_DOWN.
	 */
	private float mStartHeaderViewY;
	
	private Context mContext;
	private boolean mIsFromContactActivity = true;
    private ContactDetailListView mListView = null;
    private GPUImageView mPhoneNumCityBmp;
    private RelativeLayout mNameCityContainer;
    private ImageView mAlphaImageView;
    private ImageView mLeftArrowView;
    private ImageView mEditContactView;
    private TextView mPhoneNumCityView;
    private TextView mPhoneNumCityViewCore;
    private ImageView photoView;
    private TextView displayNameView;
    private TextView displayNameViewCore;
    private TextView mBelowSpaceView;
    private TextView mAppBlankTab;
    private ImageView mFavoriteView;
    /**
     * Each field keeps at most the latest timer; callers cancel the old one before storing a new
     * one, and the tasks set the field to null when they finish.
     */
    private Timer mHideToShowHeaderTimer = null;
    private Timer mShowHeaderViewTaskTimer = null;
    /**
     * Last raw Y seen, used to measure each move against mMinSlop.
     */
    private int mLastY = -1;
    /**
     * When true, setHeaderHeight only moves views and skips scale, blur and alpha; only the
     * five-argument constructor can set it to false.
     */
    private boolean mIsDisableEffect = true;
    private boolean mIsYellowPage = false;
    /**
     * Set once a single move exceeds mMinSlop; onMotionUp uses it to show the weather dialog when
     * no auto-scroll starts.
     */
    private boolean mHasPullDown = false;
    private boolean mIsTablet = false;
    
    /**
     * Outer listener that receives forwarded motion-down and weather requests, and that
     * setHeaderHeight asks whether phone numbers exist.
     */
    private ContactDetailListView.OnScrollOverListener mOnScrollOverListener = null;
    
    /**
     * Minimum per-move distance counted as a real pull, set from the touch slop and density.
     */
    private int mMinSlop = 0;
    
    /**
     * View IDs used by the RelativeLayout rules inside this view and inside mNameCityContainer.
     */
    private final static int ID_FAVORITE 	=    1;
    private final static int ID_DISPLAY_NAME 	=    2;
    private final static int ID_NAME_CITY_CONTAINER 	=    3;
    private final static int ID_BOTTOM_STRIP 	=    4;	
    private final static int ID_PHONE_NUM_CITY 	=    5;
    private final static int ID_PHOTO 	=    6;
    private final static int ID_PHONE_NUM_CITY_CORE 	=    7;
    private final static int ID_DISPLAY_NAME_CORE 	=    8;
    
  	/**
  	 * The blur filter is fetched only on phones and the renderer only for yellow pages, so either
  	 * can stay null and every use checks for that.
  	 */
  	private GPUImageGaussianBlurFilter mFilter = null;
  	private GPUImageRenderer mGPUImageRenderer = null;
  	
  	public ContactDetailPullView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeaderViewAndListView(context, true);
	}

	public ContactDetailPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderViewAndListView(context, true);
	}

	public ContactDetailPullView(Context context) {
		super(context);
		initHeaderViewAndListView(context, true);
	}
	
	/**
	 * Only constructor that sets the effect and yellow-page flags; the others keep
	 * mIsDisableEffect true and mIsYellowPage false, so setHeaderHeight then only moves views.
	 */
	public ContactDetailPullView(Context context, boolean isFromContactActivity, ContactDetailController.OnContactDetailLoadCompleteListener loadCompleteListener, boolean isDisableEffect, boolean isYellowPage) {
		super(context);
		mIsDisableEffect = isDisableEffect;
		mIsYellowPage = isYellowPage;
		initHeaderViewAndListView(context, isFromContactActivity);
	}
	
	/**
	 * Stores the outer listener that receives forwarded touch-down and weather calls.
	 */
	public void setOnScrollOverListener(ContactDetailListView.OnScrollOverListener onScrollOverListener) {
		mOnScrollOverListener = onScrollOverListener;
	}

	public ImageView getPhotoView() {
		return photoView;
	}

	public ImageView getLeftArrowView() {
		return mLeftArrowView;
	}

	public ImageView getEditContactView() {
		return mEditContactView;
	}

	public GPUImageView getPhoneNumCityBmp() {
		return mPhoneNumCityBmp;
	}

	public RelativeLayout getNameCityContainer() {
		return mNameCityContainer;
	}

	public ImageView getFavoriteView() {
		return mFavoriteView;
	}

	public TextView getDisplayNameView() {
		return displayNameView;
	}

	public TextView getDisplayNameViewCore() {
		return displayNameViewCore;
	}

	public TextView getPhoneNumCityView() {
		return mPhoneNumCityView;
	}

	public TextView getPhoneNumCityViewCore() {
		return mPhoneNumCityViewCore;
	}

	public TextView getAppBlankTab() {
		return mAppBlankTab;
	}
	
	public TextView getBelowSpaceView() {
		return mBelowSpaceView;
	}

	public ContactDetailListView getListView() {
		return mListView;
	}
	
	public GPUImageGaussianBlurFilter getGPUImageGaussianBlurFilter() {
		return mFilter;
	}
	
	/**
	 * Returns true only when the context is a live Activity in landscape; null context, a
	 * finishing Activity or a missing Resources or Configuration all give false.
	 */
	private boolean isLandScape() {
		boolean bLandScape = false;
		if(mContext == null) {
		} else {
			// mContext must be an Activity, or the cast throws ClassCastException.
			Activity activity = (Activity)mContext;
			if(activity.isFinishing()) {
			} else {
				Resources resources = activity.getResources();
				if(resources == null) {
				} else {
					Configuration configuration = resources.getConfiguration();
					if(configuration == null) {
					} else {
						if(Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
							bLandScape = true;
						} else {
							bLandScape = false;
						}
					}
				}
			}
		}
		return bLandScape;
	}
	
	/**
	 * Builds every child in order; RelativeLayout draws children in the order they were added, so
	 * the strip, spacer and list sit above the backdrop added first. The casts require an Activity
	 * context.
	 */
	private void initHeaderViewAndListView(Context context, boolean isFromContactActivity) {
		ViewConfiguration viewConfig = ViewConfiguration.get((Activity)context);
        int touchSlop = viewConfig.getScaledTouchSlop();
        float density = ContactDetailController.getInstance().getDensity();
        // Shifts the touch slop left by the whole part of density plus one; with density 3.0 and
        // slop 24 the shift is 4, giving 384 px.
        mMinSlop = touchSlop << ((int)density + 1);
        
        mContext = context;
        mIsFromContactActivity = isFromContactActivity;
        
        // Fixed 10 px step up to density 3; above that it grows with density, e.g. 4.0 gives 24 px
        // per tick.
        if(density <= 3f) {
        	mAutoIncrement = 10;
        } else { 
        	mAutoIncrement = (int)(density * 6);
        }
        int bmp62dipPixels = ContactDetailUtils.dip2px(density, 62f);
        int bmp80dipPixels = ContactDetailUtils.dip2px(density, 80f);
        int statusBarDipH = ContactDetailController.getStatusBarHeightPixel();
        mIsTablet = ContactDetailController.getIsTablet();
        // On a tablet outside the contact activity the status bar offset becomes a negative 6dip,
        // which lifts every Y and margin built from statusBarDipH.
        if(mIsTablet && (true != isFromContactActivity)) {
        	statusBarDipH = 0 - ContactDetailUtils.dip2px(density, 6f);
        	this.setBackgroundResource(R.color.second_panel_background);
        } else {
        	this.setBackgroundColor(Color.WHITE);
        }
        // Max is 216dip and top 86dip, both plus the same offset, so the travel range
        // mMoveMaxHeight is about 130dip whatever the status bar height.
        mMaxHeaderViewY = ContactDetailUtils.dip2px(density, 216f) + statusBarDipH;
        mTopHeaderViewY = ContactDetailUtils.dip2px(density, 86f) + statusBarDipH;
        if(mIsYellowPage) {
        	if(mIsTablet) {
        		mDefaultHeaderViewY = mTopHeaderViewY;
        	} else {
        		mDefaultHeaderViewY = mMaxHeaderViewY;
        	}
        } else {
        	mDefaultHeaderViewY = mTopHeaderViewY;
        }
        
        mStartHeaderViewY = mDefaultHeaderViewY;
        mDefaultHeaderViewH = bmp80dipPixels;
        
		mPhoneNumCityBmp = new GPUImageView(mContext, mIsTablet, mIsYellowPage);
		if(false == mIsTablet) {
			mFilter = mPhoneNumCityBmp.getGPUImageGaussianBlurFilter();
		}
		
		if(mIsYellowPage) {
	    	mGPUImageRenderer = mPhoneNumCityBmp.getGPUImageRenderer();
		}
		// The same listener goes on the backdrop, the strip and the spacer, so a drag anywhere
		// above the list moves the header.
		mPhoneNumCityBmp.setOnTouchListener(mDetailOnTouchListener);
		
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_TOP);
		this.addView(mPhoneNumCityBmp, lp);
		// 296dip equals the 216dip max Y plus the 80dip strip, so the backdrop reaches the bottom
		// of the strip when the strip sits at the max position.
		mPhoneNumCityBmp.getLayoutParams().height = ContactDetailUtils.dip2px(density, 296f) + statusBarDipH;
		
		// The overlay image belongs to the GPU view; the phone paths hide it and the tablet paths
		// change its alpha.
		mAlphaImageView = mPhoneNumCityBmp.getAlphaImageView();
		
		mLeftArrowView = new ImageView(context);
		mLeftArrowView.setImageResource(R.drawable.contactdetail_tab_back_arrow);
		mLeftArrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mLeftArrowView.setContentDescription(mContext.getResources().getText(R.string.back));
		
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(ALIGN_PARENT_LEFT);
		lp1.addRule(ALIGN_PARENT_TOP);
		// Offsets the back arrow by statusBarDipH so it stays below the status bar, or rises on
		// the tablet panel where that value is negative.
		lp1.setMargins(ContactDetailUtils.dip2px(density, 3f), ContactDetailUtils.dip2px(density, 7f) + statusBarDipH, 0, 0);
		this.addView(mLeftArrowView, lp1);
		
		mEditContactView = new ImageView(context);
		mEditContactView.setImageResource(R.drawable.contactdetail_tab_edit);
		mEditContactView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mEditContactView.setContentDescription(mContext.getResources().getText(R.string.editContactDescription));//content description
		
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(ALIGN_PARENT_RIGHT);
		lp2.addRule(ALIGN_PARENT_TOP);
		lp2.setMargins(0, ContactDetailUtils.dip2px(density, 7f) + statusBarDipH, ContactDetailUtils.dip2px(density, 3f), 0);
		this.addView(mEditContactView, lp2);
		
		mNameCityContainer = new RelativeLayout(context);
		mNameCityContainer.setId(ID_NAME_CITY_CONTAINER);
		mNameCityContainer.setOnTouchListener(mDetailOnTouchListener);
		LayoutParams lp3 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(ALIGN_PARENT_TOP);
		// The strip starts at the top bound as a margin; later setY calls move it from there.
		lp3.setMargins(0, mTopHeaderViewY, 0, 0);
		this.addView(mNameCityContainer, lp3);
		mNameCityContainer.getLayoutParams().height = mDefaultHeaderViewH; //mDefaultHeaderViewH = bmp80dipPixels = 80dip

		// Travel range shared by the ratio calculations; the hide-to-show alpha starts at 0.8 on
		// phones and 0.4 on tablets.
		mMoveMaxHeight = mMaxHeaderViewY - mTopHeaderViewY;		
		mHeaderIncremental = mDefaultHeaderViewY;
		mHeaderHideToShowIncremental = (!(getIsTablet())) ? 0.8f : 0.4f;
		
		// 8dip strip along the bottom of the header; the favorite icon, photo and text lines are
		// laid out above it by ID.
		TextView tv = new TextView(context);
		if(mIsTablet && (true != mIsFromContactActivity)) {
        	tv.setBackgroundResource(R.color.second_panel_background);
        } else {
        	tv.setBackgroundColor(Color.WHITE);
        }
		tv.setId(ID_BOTTOM_STRIP);
		LayoutParams lp4 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(ALIGN_PARENT_LEFT);
		lp4.addRule(ALIGN_PARENT_BOTTOM);
		mNameCityContainer.addView(tv, lp4);
		tv.getLayoutParams().height = ContactDetailUtils.dip2px(density, 8f);
		
		mFavoriteView = new ImageView(context);
		mFavoriteView.setId(ID_FAVORITE);
		LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp5.addRule(ALIGN_PARENT_RIGHT);
		lp5.addRule(ABOVE, ID_BOTTOM_STRIP);
		lp5.setMargins(0, 0, ContactDetailUtils.dip2px(density, 3f), ContactDetailUtils.dip2px(density, 18f));
		mNameCityContainer.addView(mFavoriteView, lp5);
		
		photoView = new ImageView(context);
		photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoView.setId(ID_PHOTO);
		LayoutParams lp6 = new LayoutParams(bmp62dipPixels, bmp62dipPixels);
		lp6.addRule(ALIGN_PARENT_LEFT);
		lp6.addRule(ABOVE, ID_BOTTOM_STRIP);
		lp6.setMargins(ContactDetailUtils.dip2px(density, 16f), 0, 0, ContactDetailUtils.dip2px(density, 8f));
		mNameCityContainer.addView(photoView, lp6);
		
		// The city line is drawn twice: this translucent dark copy with a thick stroke, then a
		// white copy shifted 1dip right and down on top of it, so the text gets a dark outline
		// over any backdrop.
		mPhoneNumCityView = new TextView(context);
		mPhoneNumCityView.setTextSize(12);
		mPhoneNumCityView.setId(ID_PHONE_NUM_CITY);
		mPhoneNumCityView.setSingleLine();
		mPhoneNumCityView.setEllipsize(TextUtils.TruncateAt.END);
		mPhoneNumCityView.setTextColor(Color.argb(76, 0, 0, 0));//4c 
		LayoutParams lp7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp7.addRule(ABOVE, ID_BOTTOM_STRIP);
		lp7.addRule(LEFT_OF, ID_FAVORITE);
		lp7.addRule(RIGHT_OF, ID_PHOTO);
		lp7.setMargins(ContactDetailUtils.dip2px(density, 16f), 0, ContactDetailUtils.dip2px(density, 4f), ContactDetailUtils.dip2px(density, 14f));
		mNameCityContainer.addView(mPhoneNumCityView, lp7);
		
		// Fill-and-stroke with a 3 px stroke and fake bold widen the dark glyphs beyond the white
		// copy drawn over them.
		TextPaint tp1 = mPhoneNumCityView.getPaint();
		tp1.setStrokeWidth(3f);
		tp1.setStyle(Paint.Style.FILL_AND_STROKE);
		tp1.setFakeBoldText(true);
		
		mPhoneNumCityViewCore = new TextView(context);
		mPhoneNumCityViewCore.setTextSize(12);
		mPhoneNumCityViewCore.setId(ID_PHONE_NUM_CITY_CORE);
		mPhoneNumCityViewCore.setSingleLine();
		mPhoneNumCityViewCore.setEllipsize(TextUtils.TruncateAt.END);
		mPhoneNumCityViewCore.setTextColor(Color.rgb(255, 255, 255));
		// Margins of the white copy are 1dip larger on the left and top and 1dip smaller in total
		// height than the dark copy, which gives the offset.
		lp7.setMargins(ContactDetailUtils.dip2px(density, 17f), ContactDetailUtils.dip2px(density, 1f), ContactDetailUtils.dip2px(density, 5f), ContactDetailUtils.dip2px(density, 15f));
		mNameCityContainer.addView(mPhoneNumCityViewCore, lp7);
		
		// The name uses the same dark-under-white pairing as the city line, at 22sp.
		displayNameView = new TextView(context);
		displayNameView.setTextSize(22);
		displayNameView.setEllipsize(TextUtils.TruncateAt.END);
		displayNameView.setSingleLine();
		displayNameView.setTextColor(Color.argb(76, 0, 0, 0));
		displayNameView.setId(ID_DISPLAY_NAME);
		LayoutParams lp8 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp8.addRule(ABOVE, ID_BOTTOM_STRIP);		
		lp8.addRule(LEFT_OF, ID_FAVORITE);
		lp8.addRule(RIGHT_OF, ID_PHOTO);
		lp8.setMargins(ContactDetailUtils.dip2px(density, 16f), 0, ContactDetailUtils.dip2px(density, 4f), ContactDetailUtils.dip2px(density, 36f));
		mNameCityContainer.addView(displayNameView, lp8);
		
		tp1 = displayNameView.getPaint();
		tp1.setStrokeWidth(3f);
		tp1.setStyle(Paint.Style.FILL_AND_STROKE);
		tp1.setFakeBoldText(true);
		
		displayNameViewCore = new TextView(context);
		displayNameViewCore.setTextSize(22);
		displayNameViewCore.setEllipsize(TextUtils.TruncateAt.END);
		displayNameViewCore.setSingleLine();
		displayNameViewCore.setTextColor(Color.rgb(255, 255, 255));
		displayNameViewCore.setId(ID_DISPLAY_NAME_CORE);
		lp8.setMargins(ContactDetailUtils.dip2px(density, 17f), ContactDetailUtils.dip2px(density, 1f), ContactDetailUtils.dip2px(density, 5f), ContactDetailUtils.dip2px(density, 37f));
		mNameCityContainer.addView(displayNameViewCore, lp8);
		
		// 140dip spacer below the strip that fills the area behind the list, follows the strip in
		// setHeaderHeight and also accepts drags.
		mBelowSpaceView = new TextView(context);
		if(mIsTablet && (true != mIsFromContactActivity)) {
			mBelowSpaceView.setBackgroundResource(R.color.second_panel_background);
        } else {
        	mBelowSpaceView.setBackgroundColor(Color.WHITE);
        }
		mBelowSpaceView.setOnTouchListener(mDetailOnTouchListener);
		LayoutParams lp9 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp9.addRule(BELOW, ID_NAME_CITY_CONTAINER);
		this.addView(mBelowSpaceView, lp9);
		mBelowSpaceView.getLayoutParams().height = ContactDetailUtils.dip2px(density, 140f);
		
		// The list reports top-of-list pulls to this view; over-scroll is turned off so those
		// pulls move the header instead of showing the list's own glow.
		mListView = new ContactDetailListView(context);
		mListView.setSelected(false);
		mListView.setDivider(null);
		if(mIsTablet && (true != mIsFromContactActivity)) {
			mListView.setBackgroundResource(R.color.second_panel_background);
        } else {
        	mListView.setBackgroundColor(Color.WHITE);
        }
		mListView.setFadingEdgeLength(0);
		mListView.setFooterDividersEnabled(false);
		mListView.setId(android.R.id.list);
		mListView.setOnScrollOverListener(this);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		LayoutParams lp10 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp10.addRule(BELOW, ID_NAME_CITY_CONTAINER);
		this.addView(mListView, lp10);
		mListView.setMinimumHeight(ContactDetailUtils.dip2px(density, 140f));
		
		// Empty-list text, centred in this view and hidden until a caller shows it.
		mAppBlankTab = new TextView(mContext);
		mAppBlankTab.setText(R.string.recentCalls_empty);
		mAppBlankTab.setVisibility(View.GONE);
		mAppBlankTab.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
		LayoutParams lp11 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp11.addRule(CENTER_IN_PARENT);
		lp11.addRule(CENTER_HORIZONTAL);
		lp11.addRule(CENTER_VERTICAL);
		this.addView(mAppBlankTab, lp11);
		
		//init
		if((mIsYellowPage) && (true != mIsTablet)) {
			if(null != mNameCityContainer) { //top
				mNameCityContainer.setY(mTopHeaderViewY + statusBarDipH);
			}
			if(null != mBelowSpaceView) { //top
				mBelowSpaceView.setY(mTopHeaderViewY + statusBarDipH);
			}
			if(null != mListView) { //top
				mListView.setY(mTopHeaderViewY + statusBarDipH);
			}
		}
	}
	
	/**
	 * Only yellow pages have a renderer, so elsewhere this does nothing.
	 */
	private void resetScaleRatio(boolean bAutoScrollUp) {
    	if(null != mGPUImageRenderer) {
    		mGPUImageRenderer.resetScaleRatio(bAutoScrollUp);
    	}
	}
	
	/**
	 * Never intercepts by itself: on ACTION_DOWN it sets the motion-down bit so a running timer
	 * task stops on its next tick, and it rewinds mHeaderIncremental to the stored start Y before
	 * the children see the event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		
		if (MotionEvent.ACTION_DOWN == action) {
			state |= STATE_MOTION_DOWN;
			mHeaderIncremental = mStartHeaderViewY;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onListViewTopAndPullDown(MotionEvent event, int deltaY) {
		boolean bTakeOverEvent = true;
		if(mListView != null && (mListView.getCount() == 0)){
			bTakeOverEvent = false;
		} else {
			int iOperateOffset = (int)Math.ceil((double)Math.abs(deltaY) / 2);
			
			boolean bMaxHeaderViewY = (mHeaderIncremental >= (float)mMaxHeaderViewY) ? true : false;
			
			//Drop-Down
			mHeaderIncremental += iOperateOffset;
			
			if(mHeaderIncremental >= (float)mMaxHeaderViewY) {
				mHeaderIncremental = (float)mMaxHeaderViewY;
				setHeaderHeight(mMaxHeaderViewY);
				
				if(bMaxHeaderViewY) {
	                bTakeOverEvent = false;
				}
			} else {
				setHeaderHeight(mHeaderIncremental);
			}
		}
        return bTakeOverEvent;
	}
	
	@Override
	public boolean onListViewTopAndPullUp(MotionEvent event, int deltaY) {
		boolean bTakeOverEvent = true;
		
		if(mListView != null && (mListView.getCount() == 0)){
			bTakeOverEvent = false;
		} else {
			int iOperateOffset = (int)Math.ceil((double) Math.abs(deltaY) / 2);
			
			mHeaderIncremental -= iOperateOffset;
			
			if(mHeaderIncremental <= (float)mTopHeaderViewY) {
				mHeaderIncremental = (float)mTopHeaderViewY;
				setHeaderHeight(mTopHeaderViewY);
			} else {
				setHeaderHeight(mHeaderIncremental);
			}
		}
        return bTakeOverEvent;
	}
	
	/**
	 * Turns raw touches on the backdrop, strip and spacer into the same onMotion calls the list
	 * uses. The slop check is done here because onMotionMove measures against mLastY after this
	 * code has updated it, which gives zero for events from this listener.
	 */
	private OnTouchListener mDetailOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			boolean bProcessEvent = false;
			if(null == ev) {
			} else {
				switch ( ev.getAction() ) {
					case MotionEvent.ACTION_DOWN: {
						mHasPullDown = false;
						mLastY = (int) ev.getRawY();//motion down
						onMotionDown(ev);
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						int curY = (int) ev.getRawY();
						int deltaY = curY - mLastY;
						if(Math.abs(deltaY) > mMinSlop){
							mHasPullDown = true;
						}
						mLastY = curY;
						onMotionMove(ev, deltaY);
						break;
					}
					case MotionEvent.ACTION_UP: 
					case MotionEvent.ACTION_CANCEL: {
						mLastY = 0;
						onMotionUp(ev);//motion up
						break;
					}
					default:
						break;
				}
				// Every non-null event is consumed
				bProcessEvent = true;
			}	
			return bProcessEvent;
		}
	};
	
	@Override
	public boolean onMotionDown(MotionEvent ev) {
		boolean bProcessEvent = false;
		mHasPullDown = false;
		mLastY = (int) ev.getRawY();//motion down
		
		if(mOnScrollOverListener != null) {
			mOnScrollOverListener.onMotionDown(ev);
		}
		
		return bProcessEvent;
	}
	
	@Override
	public boolean onMotionMove(MotionEvent ev, int deltaY) {
		boolean bProcessEvent = true;
		
		int curY = (int) ev.getRawY();
		int deltaMovedY = curY - mLastY;
		if(Math.abs(deltaMovedY) > mMinSlop){
			mHasPullDown = true;
		}
		mLastY = curY;
		
		state |= STATE_DRAGING;
		
		if (deltaY < 0) {
			// Already at the top: clamp, reposition and give the move back.
			if (mHeaderIncremental <= (float)mTopHeaderViewY) {
				mHeaderIncremental = (float)mTopHeaderViewY;
				setHeaderHeight(mTopHeaderViewY);
				
				bProcessEvent = false;
			} else {
				int iOperateOffset = (int)Math.ceil((double) Math.abs(deltaY) / 2);
				
				boolean bTopHeaderViewY = (mHeaderIncremental <= (float)mTopHeaderViewY) ? true : false;
				
				mHeaderIncremental -= iOperateOffset;
				
				if(mHeaderIncremental <= (float)mTopHeaderViewY) {
					mHeaderIncremental = (float)mTopHeaderViewY;
					setHeaderHeight(mTopHeaderViewY);
					
					if(bTopHeaderViewY) {
						bProcessEvent = false;
					}
				} else {
					setHeaderHeight(mHeaderIncremental);
				}
			}
		}else if (deltaY > 0) {
			// Already at max: clamp, reposition and give the move back.
			if (mHeaderIncremental >= (float)mMaxHeaderViewY) {
				mHeaderIncremental = (float)mMaxHeaderViewY;
				setHeaderHeight(mMaxHeaderViewY);
				
				bProcessEvent = false;
			} else {
				int iOperateOffset = (int)Math.ceil((double) Math.abs(deltaY) / 2);
				
				boolean bMaxHeaderViewY = (mHeaderIncremental >= (float)mMaxHeaderViewY) ? true : false;
				
				mHeaderIncremental += iOperateOffset;
				
				if(mHeaderIncremental >= (float)mMaxHeaderViewY) {
					mHeaderIncremental = (float)mMaxHeaderViewY;
					setHeaderHeight(mMaxHeaderViewY);
					
					if(bMaxHeaderViewY) {
						bProcessEvent = false;
					}
				} else {
					setHeaderHeight(mHeaderIncremental);
				}
			}
		} else {
			bProcessEvent = false;
		}
		
		return bProcessEvent;
	}
	
	/**
	 * Only cancels the timer; callers must clear their own field, since Timer.cancel leaves the
	 * reference in place.
	 */
	private void clearTimer(Timer t){
		if(t != null){
			t.cancel();
		}
	}
	
	/**
	 * Both weather helpers forward only when the outer listener is not in yellow-page detail mode.
	 */
	private void showGetOrUpdateWeather() {
		if(null != mOnScrollOverListener) {
			if(true != mOnScrollOverListener.isYellowPageDetailEnter()) {
				mOnScrollOverListener.onShowGetOrUpdateWeather();
			}
		}
	}
	
	private void showWeatherFlowDialog() {
		if(null != mOnScrollOverListener) {
			if(true != mOnScrollOverListener.isYellowPageDetailEnter()) {
				mOnScrollOverListener.onShowWeatherFlowDialog();
			}
		}
	}
	
	@Override
	public boolean onMotionUp(MotionEvent ev) {
		boolean bProcessEvent = true;
		state &= ~STATE_DRAGING;
		state &= ~STATE_MOTION_DOWN;
		
		boolean bNeedScroll;
		
		if((mIsYellowPage) && (true != mIsTablet)) {
			bNeedScroll = ((mHeaderIncremental > (float)mTopHeaderViewY)
				&& (mHeaderIncremental < (float)mMaxHeaderViewY)) ? true : false;
		} else {
			bNeedScroll = (mHeaderIncremental > (float)mTopHeaderViewY) ? true : false;
		}
		
		if (bNeedScroll) {
			clearTimer(mHideToShowHeaderTimer);
			clearTimer(mShowHeaderViewTaskTimer);
			
			// Daemon timer, so a task left running does not keep the process alive; the first tick
			// runs at once.
			Timer t = new Timer(true);
			
			showGetOrUpdateWeather();
			
			mShowHeaderViewTaskTimer = t;
			t.scheduleAtFixedRate(new ShowHeaderViewTask(), 0, 10);
			mLastY = 0;
		} else {
			if(mHasPullDown){
				showWeatherFlowDialog();
				mHasPullDown = false;
			}
			mLastY = 0;
			
			bProcessEvent = false;
		}

		return bProcessEvent;
	}
	
	/**
	 * Drops queued alpha messages before cancelling, so no stale fade step arrives after the timer
	 * is gone.
	 */
	public void stopHideToShowTimer() {
    	if(null != mUIHandler) {
    		mUIHandler.removeMessages(HIDE_TO_SHOW);
    		mUIHandler.removeMessages(SHOW_DEFAULT);
    	}
    	
		clearTimer(mHideToShowHeaderTimer);
		mHideToShowHeaderTimer = null;
	}
	
	/**
	 * Runs on the timer thread every 20 ms and lowers the alpha by 0.05 on phones or 0.005 on
	 * tablets, posting HIDE_TO_SHOW while the value stays strictly between 0 and 1. Once it leaves
	 * that range it resets the alpha, posts SHOW_DEFAULT and stops; from 0.4 on a tablet that
	 * takes about 80 ticks. A new touch-down stops it early.
	 */
	private class HideToShowTask extends TimerTask{
		public void run() {
			final boolean bDrag = ((state & STATE_MOTION_DOWN) == STATE_MOTION_DOWN);
			if(bDrag){
				cancel();
				//save state
				mHideToShowHeaderTimer = null;
				mHeaderHideToShowIncremental = getIsTablet() ? 0.4f : 0.0f;			
				if (mUIHandler != null) {
					mUIHandler.sendEmptyMessage(SHOW_DEFAULT);
				}
			}else{
				float offset = !(getIsTablet()) ? 0.05f : 0.005f;
				mHeaderHideToShowIncremental -= offset;
				if ((mHeaderHideToShowIncremental > 0)
					&& (mHeaderHideToShowIncremental < 1.0f)
					&& (mUIHandler != null)) {
					mUIHandler.sendEmptyMessage(HIDE_TO_SHOW);
				} else {
					mHeaderHideToShowIncremental = getIsTablet() ? 0.4f : 0.0f;
					
					if (mUIHandler != null) {
						mUIHandler.sendEmptyMessage(SHOW_DEFAULT);
					}
					
					cancel();
					
					mHideToShowHeaderTimer = null;
				}
			}
		}
	}
	
	/**
	 * Phones only hide the overlay. Tablets compare the exact float bits of the current alpha with
	 * 0.4: an exact match posts SHOW_DEFAULT directly, and any other value starts HideToShowTask.
	 */
	public void startHideToShowTimer() {
		if(false == mIsTablet) {
			if (mAlphaImageView != null) {
				if(View.GONE != mAlphaImageView.getVisibility()) {
					mAlphaImageView.setVisibility(View.GONE);
				}	
			}
		} else {
			stopHideToShowTimer();
			final float alphaToValue = (false == getIsTablet()) ? 0.0f : DEFAULT_ALPHA;
			final int alphaToInt = Float.floatToIntBits(alphaToValue);
			final int alphaIncrementalInt = Float.floatToIntBits(mHeaderHideToShowIncremental);
			if(alphaToInt == alphaIncrementalInt) {
				if (mUIHandler != null) {
					mUIHandler.sendEmptyMessage(SHOW_DEFAULT);
				}
			} else {
				Timer t = new Timer(true);
				mHideToShowHeaderTimer = t;
				t.scheduleAtFixedRate(new HideToShowTask(), 0, 20);
			}
		}
	}
	
	private boolean getIsTablet() {
		return (mIsTablet) ? true : false;
	}
	
	//Hide the alpha image on phones, reset it to DEFAULT_ALPHA on tablets
    public void setToShowDefault() {
		// Returns early when there is no context, the Activity is finishing, or clear() has
		// released the overlay.
		if((null == mContext) || (true == ((Activity)mContext).isFinishing()) || (null == mAlphaImageView)) {
			return;
		}
		
		if(!(getIsTablet())) {
			int iCurVisibility = mAlphaImageView.getVisibility();
			if (View.GONE != iCurVisibility) {
				mAlphaImageView.setVisibility(View.GONE);
			}
		} else {
			mAlphaImageView.setAlpha(DEFAULT_ALPHA);
		}
    }
    
    /**
     * Applies the alpha stepped by HideToShowTask; it uses the same guards as setToShowDefault.
     */
    private void hideToShow() {
		if((null == mContext) || (true == ((Activity)mContext).isFinishing()) || (null == mAlphaImageView)) {
			return;
		}
		
		mAlphaImageView.setAlpha(mHeaderHideToShowIncremental);
    }
	
	/**
	 * Runs every 10 ms on the timer thread. A new touch-down stops it, records where the strip
	 * stands and schedules the alpha reset. Otherwise it moves mHeaderIncremental by
	 * mAutoIncrement toward the chosen bound and posts WHAT_SET_HEADER_HEIGHT; with 10 px steps, a
	 * travel of about 390 px takes about 39 ticks, roughly 0.4 s.
	 */
	private class ShowHeaderViewTask extends TimerTask {
		public void run() {
			final boolean bDrag = ((state & STATE_MOTION_DOWN) == STATE_MOTION_DOWN);
			if(bDrag){ //a new touch started: stop auto scrolling
				cancel();
				//save state
				mShowHeaderViewTaskTimer = null;
				
				setStartHeaderViewY();

				// postDelayed with zero delay moves the alpha change and the dialog from the timer
				// thread to the handler's thread.
				resetScaleRatio(isAutoScrollUp());
				if(null != mUIHandler) {
					mUIHandler.postDelayed(new Runnable() {
	                    public void run() {
	                    	if (mAlphaImageView != null) {
	                    		mAlphaImageView.setAlpha(DEFAULT_ALPHA);
	                    	}
	                    	
	                    	showWeatherFlowDialog();
	                    }
	                }, 0);
				}
			}else{
				final boolean autoScrollUp = isAutoScrollUp();
				
				if(autoScrollUp) {
					// Still above the top after the step: let the handler apply the new Y and keep
					// ticking.
					mHeaderIncremental -= mAutoIncrement;
	                if ((mHeaderIncremental > (float)mTopHeaderViewY) && (mUIHandler != null)) {
						mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
	                } else {
	                	//autoScrollUp
	                	mHeaderIncremental = (float)mTopHeaderViewY;
	                	// The start Y is taken before the final handler message moves the strip,
	                	// so it is judged from the last applied position; mHeaderIncremental is
	                	// already clamped so that message lands exactly on the bound.
	                	setStartHeaderViewY();
	                    resetScaleRatio(autoScrollUp);
	                	
	                	if (mUIHandler != null) {
							mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
						}
	                	
	                    //stop task
	                	cancel();
	                	mShowHeaderViewTaskTimer = null;
	                	
						if(null != mUIHandler) {
							mUIHandler.postDelayed(new Runnable() {
			                    public void run() {
			                    	//alpha
			                    	if (mAlphaImageView != null) {
			                    		mAlphaImageView.setAlpha(DEFAULT_ALPHA);
			                    	}

	                            	showWeatherFlowDialog();
			                    }
			                }, 0);
						}	                	
	                }
				} else {
					// Moving down: the same pattern toward the max bound.
					mHeaderIncremental += mAutoIncrement;
					if((mHeaderIncremental < (float)mMaxHeaderViewY) && (mUIHandler != null)) {
						mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
					} else {
						mHeaderIncremental = (float)mMaxHeaderViewY;
						setStartHeaderViewY();
						resetScaleRatio(autoScrollUp);
						
						if (mUIHandler != null) {
							mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
						}
	                	
	                    //stop task
	                	cancel();
	                	mShowHeaderViewTaskTimer = null;
	                	
						if(null != mUIHandler) {
							mUIHandler.postDelayed(new Runnable() {
			                    public void run() {
			                    	//alpha
			                    	if (mAlphaImageView != null) {
			                    		mAlphaImageView.setAlpha(DEFAULT_ALPHA);
			                    	}

	                            	showWeatherFlowDialog();
			                    }
			                }, 0);
						}	                	
	                }
				}
			}
		}
	}
	
	/**
	 * A phone yellow page snaps the resume point to the nearer bound: with top 100 and max 300, a
	 * strip at 210 gives 420 > 400 and resumes from 300. Every other case resumes from the top.
	 */
	private void setStartHeaderViewY() {
		if((mIsYellowPage) && (null != mNameCityContainer) && (true != mIsTablet)) {
			float posY = mNameCityContainer.getY();
			int totalPosY = mTopHeaderViewY + mMaxHeaderViewY;
			mStartHeaderViewY = ((posY + posY) > totalPosY) ?
				(float)mMaxHeaderViewY : (float)mTopHeaderViewY;
		} else {
			mStartHeaderViewY = mTopHeaderViewY;
		}
	}
	
	/**
	 * Same midpoint test as setStartHeaderViewY but with strict less-than, so a strip exactly at
	 * the midpoint scrolls down; outside phone yellow pages it always scrolls up.
	 */
	private boolean isAutoScrollUp() {
		boolean autoScrollUp = true;
		if((mIsYellowPage) && (null != mNameCityContainer) && (true != mIsTablet)) {
			float posY = mNameCityContainer.getY();
			int totalPosY = mTopHeaderViewY + mMaxHeaderViewY;
			autoScrollUp = ((posY + posY) < totalPosY) ?
				true : false;
		} else {
			autoScrollUp = true;
		}
		return autoScrollUp;
	}
	
	/**
	 * This view answers its own scroll-over queries with fixed false; the real answers come from
	 * mOnScrollOverListener where it is consulted.
	 */
	@Override
	public boolean isHasPhoneNums() {
		return false;
	}
	
	@Override
	public boolean isYellowPageDetailEnter() {
		return false;
	}
	
	/**
	 * Reads the strip's actual Y rather than mHeaderIncremental, so it reflects what the last
	 * handler update drew.
	 */
	@Override
	public boolean isPhoneNumCityBmpTop() {
		boolean ret = false;
		if(null != mNameCityContainer) {
			float posY = mNameCityContainer.getY();
			if (posY <= (float)mTopHeaderViewY) {
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public boolean isPhoneNumCityBmpMax() {
		boolean ret = false;
		if(null != mNameCityContainer) {
			float posY = mNameCityContainer.getY();
			if (posY >= (float)mMaxHeaderViewY) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onShowGetOrUpdateWeather() {
	}
	
	@Override
	public void onShowWeatherFlowDialog() {
	}
	
	/**
	 * Each message applies the shared fields as they are when it is handled, so several queued
	 * height messages all draw the latest mHeaderIncremental. clear() sets this to null, and the
	 * timer tasks check for that before sending.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_SET_HEADER_HEIGHT:
					setHeaderHeight(mHeaderIncremental);
					break;
				case HIDE_TO_SHOW:
					hideToShow();
					break;
				case SHOW_DEFAULT:
					setToShowDefault();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Like isLandScape but without the Resources and Configuration null checks; a non-Activity
	 * context fails the cast.
	 */
	private boolean isCurLandScape() {
		boolean bLand = false;
		if(null == mContext) {
			bLand = false;
		} else {
			Activity activity = (Activity) mContext;
			if(true == activity.isFinishing()) {
				bLand = false;
			} else {
				Resources res = activity.getResources();
				Configuration verconfig = res.getConfiguration();
				int ori = verconfig.orientation;
				bLand = (Configuration.ORIENTATION_LANDSCAPE == ori) ? true : false;
			}
		}
		return bLand;
	}
	
	/**
	 * Shows the pull-down weather prompt while the city text is empty and the outer listener has
	 * numbers and is not a yellow-page entry. It stores the Y as both the current and the start
	 * value, moves the strip, then the spacer and list 80dip below it, and applies effects only
	 * when they are enabled, the Activity is alive and the range is non-zero.
	 */
	private void setHeaderHeight(float height) {
		if((isCityWeatherEmpty()) && (null != mOnScrollOverListener)
			&& (true == mOnScrollOverListener.isHasPhoneNums()) && (!(mOnScrollOverListener.isYellowPageDetailEnter()))) {
			pullDownToGetCityWeather();
		}
		
		mHeaderIncremental = height;
		mStartHeaderViewY = height;
		if(null != mNameCityContainer) {
			mNameCityContainer.setY(height);
		}
		if(null != mBelowSpaceView) {
			mBelowSpaceView.setY(mDefaultHeaderViewH + height);
		}
		if(null != mListView) {
			mListView.setY(mDefaultHeaderViewH + height);
		}

		if ((true == mIsDisableEffect) || (this.mContext == null)) {
			return;
		}
		
		Activity activity = (Activity) this.mContext;
		if (activity.isFinishing()) {
			return;
		}
		
		if(mMoveMaxHeight == 0) {
			return;
		}
		
		if(false == getIsTablet()) {
			// Scale grows linearly with the distance below the top: 1.0 at the top, 1.1 at max,
			// 1.05 halfway.
			float scaleRatio = (height - mTopHeaderViewY) / (float)mMoveMaxHeight;
			
			scaleRatio *= 0.1f;			
	    	if(null != mPhoneNumCityBmp) {
				mPhoneNumCityBmp.setScaleRatio(1.0f + scaleRatio);
	    	}
	    	
	    	//Gaussian Blur////////////////////////////////
			final float offsetOfBlur = 0.3f;
			final float scaleRatioForBlur = 4.18f;
	    	float offsetOfHeight = mMaxHeaderViewY - height;
	    	float finalBlur = offsetOfHeight / (float)mMoveMaxHeight * scaleRatioForBlur;
	    	if (offsetOfHeight > 20.0f) {
	    		finalBlur+=offsetOfBlur;
	    		if(finalBlur >= scaleRatioForBlur) {
	    			finalBlur = scaleRatioForBlur;
	    		}
	    	}
	    	// Reaching exactly max sends the tracking event, on every call that lands there.
	    	if(0.0f == offsetOfHeight) {
	    		addGaussianBlurTrack();
	    	}
	    	if(null != mFilter) {
		    	mFilter.setBlurSize(mIsYellowPage ? 0.0f : finalBlur, -1);
	    	}
	    	if(null != mPhoneNumCityBmp) {
		    	mPhoneNumCityBmp.requestRender();
	    	} 
	    	///////////////////////////////
		} else {
			// Tablets fade the overlay instead: alpha 0 at max, 0.4 at the top, and between them
			// the distance above max over the range times 0.6, so halfway gives 0.3.
			float finalAlpha = 0.0f;
			if(mMaxHeaderViewY == height) {
				finalAlpha = 0.0f;
				addGaussianBlurTrack();
			} else if(mTopHeaderViewY == height) {
				finalAlpha = DEFAULT_ALPHA;
			} else {
				float offsetHeightOfCurToMax = mMaxHeaderViewY - height;
				float fScaceRatio = 1.0f - DEFAULT_ALPHA;			
				finalAlpha = offsetHeightOfCurToMax / (float)mMoveMaxHeight * fScaceRatio;
			}//left alpha
			Log.d("bladeview123", "#alpha = " + finalAlpha);
	    	if(null != mAlphaImageView) {
		    	mAlphaImageView.setAlpha(finalAlpha);
		    }
		}
	}
	
	/**
	 * Cancels both timers before removing the handler's messages and nulling it, so tasks already
	 * running find no handler and post nothing further. It then destroys the GPU view and drops
	 * the bitmaps; later calls rely on the null checks throughout.
	 */
	public void clear() {
		clearTimer(mHideToShowHeaderTimer);
		mHideToShowHeaderTimer = null;
		clearTimer(mShowHeaderViewTaskTimer);
		mShowHeaderViewTaskTimer = null;
		
		if(mUIHandler != null){
			mUIHandler.removeMessages(WHAT_SET_HEADER_HEIGHT);
			mUIHandler.removeMessages(HIDE_TO_SHOW);
			mUIHandler.removeMessages(SHOW_DEFAULT);
			mUIHandler = null;
		}
		
		if (mPhoneNumCityBmp != null) {
			mPhoneNumCityBmp.destroy();
			mPhoneNumCityBmp = null;
		}
		
		if (photoView != null) {
			photoView.setImageBitmap(null);
			photoView = null;
		}
		
		if (mAlphaImageView != null) {
			mAlphaImageView.setImageBitmap(null);
			mAlphaImageView = null;
		}
		
		mBelowSpaceView = null;
	}
	
	/**
	 * Records a user-action event each time the header reaches full height.
	 */
	private void addGaussianBlurTrack() {
		LenovoReaperApi.trackUserAction("GaussianBlur", "ContactDetail");
	}
	
	/**
	 * Writes the same prompt into both layers of the city line: the first-time text or the update
	 * text.
	 */
	private void pullDownToGetCityWeather() {
		boolean bFirstWeather = isFirstGetLocationWeather();
		
		int resId = bFirstWeather ? R.string.contact_detail_pulldown_weather : R.string.contact_detail_pulldown_weather_update;
		
		if(null != mPhoneNumCityView) {
			mPhoneNumCityView.setText(resId);
		}
		
		if(null != mPhoneNumCityViewCore) {
			mPhoneNumCityViewCore.setText(resId);
		}
	}
	
	/**
	 * False when the view was never created, so no prompt is attempted then.
	 */
	private boolean isCityWeatherEmpty() {
		boolean ret = false;
		if(null == mPhoneNumCityView) {
			ret = false;
		} else {
			ret = (TextUtils.isEmpty(mPhoneNumCityView.getText())) ? true : false;
		}
		return ret;
	}
	
	/**
	 * True when the view is missing, when its text is empty, or when the text matches the
	 * getting-weather or pull-down prompt case-insensitively; any other text means weather is
	 * already shown, and the result is false. From setHeaderHeight it runs only on empty text, so
	 * it returns true there.
	 */
	private boolean isFirstGetLocationWeather()
	{
		boolean ret = true;
		if(mPhoneNumCityView != null){
			CharSequence text = mPhoneNumCityView.getText();
			if(!TextUtils.isEmpty(text)){
				String gettingWeather = mContext.getResources().getString(R.string.contact_detail_getting_weather);
				if(!TextUtils.isEmpty(gettingWeather) && gettingWeather.equalsIgnoreCase(text.toString())){
					ret = true;
				} else {
					gettingWeather = mContext.getResources().getString(R.string.contact_detail_pulldown_weather);
					if(!TextUtils.isEmpty(gettingWeather) && gettingWeather.equalsIgnoreCase(text.toString())){
						ret = true;
					} else {
						ret = false;
					}
				}
			}
		}
		return ret;
	}
}
