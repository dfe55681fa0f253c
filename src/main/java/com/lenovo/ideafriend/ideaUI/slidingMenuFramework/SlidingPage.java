/*
 * Builds a RelativeLayout that holds a LeftViewGroup and a RightViewGroup; the right group is
 * added second, so it is drawn above. It links the two groups to each other and the right one to
 * this page, and places two arrow buttons in separate windows through the WindowManager. The
 * buttons and toggle change pages through RightViewGroup.setCurrentItem, while RightViewGroup
 * reads the public listener fields to report page changes and drag start and end. initialize needs
 * its steps in order: screen metrics before button sizes, and both groups before they are linked,
 * shadowed or attached.
 */
package com.lenovo.ideafriend.ideaUI.slidingMenuFramework;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.ideafriend.R;

/**
 * 这是针对本框架的一个外层容器对象。
 * 此对象将本框架改成一个通用框架，因为SlidingMenu只能实现双层的滑动，而这个框架提供了三层的滑动，并且点击button可以切换至左侧Layer层，
 * 左侧滑动结束自动回到中间层。
 * 同时这个的底层结构采用的是RelativeLayout，用户还可以在里面添加控件。
 */
public class SlidingPage extends RelativeLayout {

	private Context mContext;

	//Layout 相关的变量。需要获得屏幕大小
	private int mScreenWidthInPixel 	= 	0;
	private int mScreenHeightInPixel 	= 	0;
	
    private float scroll_leftBound = 0;
    private float scroll_rightBound = 0;
    private float mScale = 0;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWmLayoutParams;
	
	LeftViewGroup 				mLeftViewGroup;
	public RightViewGroup 			mRightViewGroup;
	
	private Handler mHandler = new Handler();
	
	private ImageView mLeftButton;
	private ImageView mRightButton;
	
	public interface onPageChangedListener{
		public void setCurrentPage(int currentPage);
	}
	
	public interface onPageScrollListener{
		public void onPageScrollBegin();
		public void onPageScrollEnd();
	}
	
	public interface CanvasTransformer{
	}
	
	/**
	 * RightViewGroup reads these directly: mPageChangedListener receives the page after each
	 * change, and mPageScrollListener hears startDrag and endDrag. Either may be null.
	 */
	public onPageChangedListener mPageChangedListener;
	public onPageScrollListener mPageScrollListener;

	public SlidingPage(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		initialize();

		// Fixes the layout direction to left-to-right whatever the locale.
		setLayoutDirection(LAYOUT_DIRECTION_LTR);

	}

	/**************************************** Layout Drawers **********************************************/
	/**
	 * 初始化此页面
	 */

	private void initialize(){
		initialScreenSize();
		initialViewGroup();
		attachViewGroup();
		initializeShadow();
		initializeFloatingButton();
	}

	/**
	 * 计算屏幕大小
	 */
	private void initialScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getApplicationContext().getResources().getDisplayMetrics();

		setScreenWidthInPixel(dm.widthPixels);
		setScreenHeightInPixel(dm.heightPixels);

		mScale = dm.density;
	}
	
	private void setScreenWidthInPixel(int screenWidth){
		mScreenWidthInPixel 	= screenWidth;
	}
	
	private void setScreenHeightInPixel(int screenHeight){
		mScreenHeightInPixel 	= screenHeight;
	}


	/**
	 * 初始化View群
	 */
	private void initialViewGroup(){
		initialLeftViewGroup();
		initialRightViewGroup();
		/** consider alter the Sequence of the two initialize*/
		mRightViewGroup.setLeftViewGroupInRightViewGroup(mLeftViewGroup);
		mLeftViewGroup.setRightViewGroupInLeftViewGroup(mRightViewGroup);
		mRightViewGroup.setSlidingPage(this);
		
	}

	private void initialLeftViewGroup(){
		mLeftViewGroup = new LeftViewGroup(mContext, null);
		if(mLeftViewGroup == null)
			throw new IllegalStateException("mLeftViewGroup must be initialized in initialLeftViewGroup() in SlidingMenu object.");

	}

	private void initialRightViewGroup(){
		mRightViewGroup = new RightViewGroup(mContext, null);
		if(mRightViewGroup == null)
			throw new IllegalStateException("mRightViewGroup must be initialized in initialRightViewGroup() in SlidingMenu object.");
		
	}

	/**
	 * 将View添加至主View
	 */
	private void attachViewGroup(){
		addView(mLeftViewGroup);
		addView(mRightViewGroup);
	}

	private void initializeShadow(){
		mLeftViewGroup.setShadowDrawable(R.drawable.shadowleft);
		mLeftViewGroup.setShadowWidth(1);
	}

	/**
	 * 初始化双层的button，这基于透视效果的使用事件悬浮现象
	 */
	private void initializeFloatingButton(){
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mWmLayoutParams = new WindowManager.LayoutParams();
		mWmLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mWmLayoutParams.format = PixelFormat.RGBA_8888;   // 背景透明
		// One params object serves both button windows. FLAG_NOT_TOUCH_MODAL passes touches
		// outside a button to the windows behind it, and FLAG_NOT_FOCUSABLE keeps key focus away
		// from it.
		mWmLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		mWmLayoutParams.x = 0;
		mWmLayoutParams.y = 0;
		
		// 80 x 96 dp in pixels, for example 160 x 192 at density 2.
		mWmLayoutParams.width = (int)(80*mScale);
		mWmLayoutParams.height= (int)(96*mScale);
		
		initialLeftFloatingButton();
		initialRightFloatingButton();
	}
	
	private void initialLeftFloatingButton(){
		mLeftButton = new ImageView(mContext);
		mLeftButton.setImageResource(R.drawable.arr_l);
		mLeftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From page 0 or 2 this button goes to page 1, and from page 1 it goes on to page
				// 2.
				if(mRightViewGroup.getCurrentPage() != 1){
					mRightViewGroup.setCurrentItem(1, true);
				}else{
					mRightViewGroup.setCurrentItem(2	, true);
				}
			}
		});
		
		// Gravity is set just before each addView because the shared params object would otherwise
		// hold the value last assigned.
		mWmLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		mWindowManager.addView(mLeftButton,mWmLayoutParams);
	}
	
	private void initialRightFloatingButton(){
		mRightButton = new ImageView(mContext);
		mRightButton.setImageResource(R.drawable.arr_r);
		mRightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From page 0 or 2 this button goes to page 1, and from page 1 it goes on to page
				// 0.
				if(mRightViewGroup.getCurrentPage() != 1){
					mRightViewGroup.setCurrentItem(1, true);
				}else{
					mRightViewGroup.setCurrentItem(0, true);
				}
			}
		});
		
		mWmLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
		
		mWindowManager.addView(mRightButton,mWmLayoutParams);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-adds a button window whose view has no parent, as after onDetachedFromWindow removed
		// it.
		if (mLeftButton != null && mLeftButton.getParent() == null) {
			mWmLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
			mWindowManager.addView(mLeftButton, mWmLayoutParams);
		}
		if (mRightButton != null && mRightButton.getParent() == null) {
			mWmLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
			mWindowManager.addView(mRightButton, mWmLayoutParams);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mLeftButton != null && mLeftButton.getParent() != null) {
			// The buttons live in their own windows, so they are removed explicitly when this page
			// leaves its window.
			mWindowManager.removeViewImmediate(mLeftButton);
		}
		if (mRightButton != null && mRightButton.getParent() != null) {
			mWindowManager.removeViewImmediate(mRightButton);
		}
		super.onDetachedFromWindow();
	}

	public ImageView getLeftButton(){
		return (mLeftButton != null) ? mLeftButton : null;
	}
	
	public ImageView getRightButton(){
		return (mRightButton != null) ? mRightButton : null; 
	}

	public void registerPageChangedListener(onPageChangedListener listener){
		mPageChangedListener = listener;
	}

	/**
	 * The right page's content (the detail pane).
	 */
	public void setViewInRightViewGroup(View view){
		// RightViewGroup.onMeasure measures mView directly, so this must be called before the page
		// is first measured.
		mRightViewGroup.mView = view;
		mRightViewGroup.addView(view);
	}

	/**
	 * Moves the activity's content into the left page and puts this page in its place.
	 */
	public void attachToActivity(Activity activity){
		// Only the first child of the content frame moves into the left page. This page then fills
		// the content frame, and the right page's view comes from setViewInRightViewGroup.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View child = content.getChildAt(0);
		if (child != null) {
			content.removeView(child);
			mLeftViewGroup.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 0 shows the left page, 1 both, 2 the right page.
	 */
	public int getCurrentPage(){
		return mRightViewGroup.getCurrentPage();
	}

	public void toggle(int page){
		// Animates to the given page, and does nothing if that page is already current.
		mRightViewGroup.setCurrentItem(page, true);
	}

}
