/*
 * Builds the dialer screen as one custom ViewGroup that creates its own children in code and sizes
 * and places them by hand for portrait and landscape. Construction reads display density and
 * dimension resources, creates the digits field, search layout, city label, divider and dialpad
 * container, and tags several of them with fixed ids from the nested id holder. onMeasure derives
 * the portrait heights of the digits strip and dialpad from fixed fractions of the available
 * height and measures each child. onLayout then reuses those sizes and the label's measured size,
 * so it relies on a measure pass having run first. In portrait the parts stack top to bottom with
 * the dialpad anchored to the bottom edge; in landscape the left half holds digits, label, divider
 * and search and the right half holds the dialpad.
 */
package com.lenovo.ideafriend.call.dialpad;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.call.widget.DigitsEditText;

/**
 * Children are kept in fields rather than looked up from the view tree. initializeWidget assigns
 * every one of those fields in the constructor.
 */
public class DialpadFragmentLayout extends ViewGroup {
    
    private static final String TAG = "DialpadFragmentLayout";
    
    // This view is used to show the numbers while keying or the call numbers.
    private DigitsEditText mDigitsEditText;
    
    private View mDividerLineView;
    
    private DialpadContainerLayout mDialpadContainerLayout;
    
    private DialerSearchLayout mDialerSearchLayout;
    
    private Fragment mParentFragment;
    
    private TextView mCityInfoTextView;
    
    // To get the display metrics information to decide the relative layout.
    private DisplayMetrics mDisplayMetrics;
    
    private Resources mResource;
    
    /**
     * Fraction of this layout's height given to the dialpad container in portrait. onMeasure and
     * onLayout round the product down to a multiple of 5: a height of 1000 gives (int)537.63 =
     * 537, then 537 - 2 = 535.
     */
    private static final float mDialpadScale = 0.53763443f;
    
    /**
     * Fraction of the height given to the digits strip in portrait: a height of 1000 gives
     * (int)136.2 = 136, leaving 864 for mDialerSearchHeight.
     */
    private static final float mDigitsScale = 0.13620071f;
    
    /**
     * Starts from a dimension resource, but each portrait measure or layout pass overwrites it. A
     * landscape pass leaves it unchanged.
     */
    private int mDialpadContainerHeight;// The height of dialpad.
    
    /**
     * Read only once, to seed mDialerSearchHeight before the first measure.
     */
    private int mListViewItemHeight;
    
    private int mDialerSearchHeight;// The height of DialerSearchLayout;
    
    /**
     * Display density, left at 1 until initialize reads it. The 4, 15 and 100 unit sizes in this
     * class are multiplied by it.
     */
    private float mScale = 1;
    
    private int mDigitsHeight; // The height of digitsTextView;
    
    /**
     * Derived from the screen width rather than this view's width: 0.9111111 of it in portrait, or
     * of half of it in landscape.
     */
    private int mDigitsWidth;

    /**
     * Half of what mDigitsWidth leaves of the full screen width. For a width of 1000, portrait
     * gives 911 and (1000 - 911) / 2 = 44; landscape gives 455 and 272. It is applied only while
     * the digits field is built.
     */
    private int mDigitsPadding;
    
    /**
     * 100 times density, for example 200 px at density 2. In landscape it is both the digits
     * height and the top of the search layout.
     */
    private int mDigitsHeightForLandscape;
    
    /**
     * setDigitsMode stores any int without checking it against these constants.
     */
    public static final int MODE_INPUT = 0;
    public static final int MODE_OUTGOING = 3;

    private int mCurrentDigitsMode = MODE_INPUT;
    
    /**
     * Static, so it holds the digits text color captured from the most recently constructed
     * instance.
     */
    private static int mOldDigitsTextColor;
    
    // The height for the dialerSearch margin to the CityInfo;
    private int mDialerSearchAndCityInfoMargin;
    
    // The height for the cityInfoTextView, 15dip.
    private int mCityInfoHeight;
    
    // The height of divider
    private int mDividerLienViewHeight;
    
    private Context mContext;
    
    /**
     * Fixed view ids. Their values must stay distinct, since findViewByIdInner switches on them
     * and duplicate case labels would not compile. Only ID_DIGITS, ID_CITY_INFO,
     * ID_DIALPAD_CONTAINER and ID_SEARCH_LAYOUT are assigned with setId in this class.
     */
    public static class DialpadFragmentLayoutIDS {
        public static final int ID_DIGITS = 0x000F0001;
        public static final int ID_CITY_INFO = 0x000F0002;
        public static final int ID_DIALPAD_CONTAINER = 0x000F0003;
        // Used to find the children of the DialpadContainerLayout.
        public static final int ID_DIALPAD = 0x000F0004;
        public static final int ID_SEND_SMS = 0x000F0005;
        public static final int ID_SINGLECARD = 0x000F0006;
        public static final int ID_DUALCARD1 = 0x000F0007;
        public static final int ID_DUALCARD2 = 0x000F0008;
        public static final int ID_DELETE = 0x000F000B;
        public static final int ID_DIALPAD_CHOOSER = 0x000F0009;
        public static final int ID_DIVIDER_VIEW = 0x000F000C;
    
        public static final int ID_SEARCH_LAYOUT = 0x000F0011;
        public static final int ID_DIALNUM_SHADOW = 0x000F0012;
        public static final int ID_TIPSTEXTVIEW = 0x000F0013;
        public static final int ID_SEARCH_LISTVIEW = 0x000F000D;
        public static final int ID_CREATE_CONTACT = 0x000F0010;
        public static final int ID_SELECTED_NAME = 0x000F000F;
    }
    
    /**
     * fragment may be null, in which case the child layouts are built with null. initialize runs
     * last, so every child field is set once the constructor returns.
     */
    public DialpadFragmentLayout(Context context, Fragment fragment) {
        super(context);
        mContext = context;
        if (fragment != null) {
            mParentFragment = fragment;
        }
        initialize();
    }
    
    /**
     * Portrait stacks the children vertically. Landscape puts digits and search in the left half
     * and the dialpad in the right half.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int currentLeft = 0;
        int currentTop = 0;
        
        int digitsWidth = 0;
        int digitsHeight = 0;
        
        // Coordinates relative to this view, so currentRight is the width and currentBottom the
        // height.
        int currentRight = r - l;
        int currentBottom = b - t;
        CallUtils.logD(TAG, "onLayout called, width=" + currentRight + ",height=" + currentBottom);
        
        int orientation = getResources().getConfiguration().orientation;
        
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Recomputed from the actual height, so the layout stays consistent even if a
            // configuration change reset these fields after the last measure.
            mDialpadContainerHeight = (int)(currentBottom * mDialpadScale);
            mDialpadContainerHeight -= mDialpadContainerHeight % 5;
            
            mDigitsHeight = (int)(currentBottom * mDigitsScale);
            digitsHeight = mDigitsHeight;
            if (mDigitsEditText != null)
                mDigitsEditText.layout(0, 0, currentRight, mDigitsHeight);
            currentLeft = l;
            currentTop += digitsHeight;
            
            if (isVisible(mCityInfoTextView)) {
                int citySectionWidth = mCityInfoTextView.getMeasuredWidth();
                int citySectionHeight = mCityInfoTextView.getMeasuredHeight();
                
                // Centered using the width from the unconstrained measure in onMeasure. The box's
                // bottom sits on the digits strip's bottom edge, so the label lies inside the
                // lower part of the digits area. The box is 4 density units taller than the
                // label's measured height.
                mCityInfoTextView.layout((currentRight - citySectionWidth) / 2, currentTop
                        - (int)(4 * mScale) - citySectionHeight, (currentRight + citySectionWidth) / 2,
                        currentTop);
            }
            
            if (isVisible(mDividerLineView)) {
                mDividerLineView.layout(0, currentTop, currentRight, currentTop + mDividerLienViewHeight);
            }
            // Advanced even when the divider is hidden, so the search layout always starts one
            // divider height below the digits.
            currentTop = currentTop + mDividerLienViewHeight;
            
            if (isVisible(mDialerSearchLayout)) {
                mDialerSearchLayout.layout(currentLeft, currentTop, r, currentBottom);
            }
            
            // Anchored to the bottom edge rather than to currentTop, so it shares the lower part
            // of the search layout's area. With a height of 1000 it spans the last 535 px.
            if (isVisible(mDialpadContainerLayout))
                mDialpadContainerLayout.layout(currentLeft, b - mDialpadContainerHeight, r, b);
        } else {
            // Landscape search fills the left half from the bottom of the digits band down.
            if (isVisible(mDialerSearchLayout)) {
                mDialerSearchLayout.layout(currentLeft, mDigitsHeightForLandscape, r / 2, b);
            }
            
            currentTop = mDigitsHeightForLandscape;
            
            // The label box ends where the digits band ends and is mCityInfoHeight plus the margin
            // tall. At density 2 with a 10 px margin, it spans the 40 px above that line.
            if (isVisible(mCityInfoTextView))
                mCityInfoTextView.layout(0, currentTop - mDialerSearchAndCityInfoMargin - mCityInfoHeight,
                        r / 2, currentTop);
            
            if (isVisible(mDividerLineView)) {
                // Shares its top with the search layout, so the two overlap by the divider height.
                mDividerLineView.layout(0, currentTop, currentRight / 2, currentTop + mDividerLienViewHeight);
            }
            
            if (mDigitsEditText != null) {
                digitsWidth = currentRight / 2;
                digitsHeight = mDigitsHeightForLandscape;
                mDigitsEditText.layout(0, 0, digitsWidth, digitsHeight);
            }
            
            if (mDialpadContainerLayout != null) {
                // Forced visible because the right half is reserved for it in landscape. onMeasure
                // likewise measures it here after only a null check.
                mDialpadContainerLayout.setVisibility(View.VISIBLE);
                mDialpadContainerLayout.layout(r / 2, t, r, b);
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = 0;
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY, and 0 for UNSPECIFIED, so
        // this layout takes all the space its parent offers.
        width = getDefaultSize(0, widthMeasureSpec);
        height = getDefaultSize(0, heightMeasureSpec);
        CallUtils.logD(TAG, "onMeasure width=" + width + ", height=" + height);
        setMeasuredDimension(width, height);
        
        int orientation = getResources().getConfiguration().orientation;
        
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mDialpadContainerHeight = (int)(height * mDialpadScale);
            mDialpadContainerHeight -= mDialpadContainerHeight % 5;
            mDigitsHeight = (int)(height * mDigitsScale);
            mDialerSearchHeight = height - mDigitsHeight;
        }
        
        if (mDigitsEditText != null) {
            // A positive child dimension makes getChildMeasureSpec return EXACTLY that size, so
            // each child below is pinned to the computed size.
            int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
            int heightSpec;
            if (orientation != Configuration.ORIENTATION_LANDSCAPE)
                heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mDigitsHeight);
            else
                heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mDigitsHeightForLandscape);
            mDigitsEditText.measure(widthSpec, heightSpec);
        }
        
        // Measured unconstrained so onLayout can center it using its wrap-content size.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE && isVisible(mCityInfoTextView)) {
            int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mCityInfoTextView.measure(widthSpec, heightSpec);
        }
        
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (isVisible(mDividerLineView)) {
                int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
                int heightSpec;
                heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mDividerLienViewHeight);
                mDividerLineView.measure(widthSpec, heightSpec);
            }
        } else {
            if (isVisible(mDividerLineView)) {
                // Measured at full width here too; onLayout then gives it only half the width.
                int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
                int heightSpec;
                heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mDividerLienViewHeight);
                mDividerLineView.measure(widthSpec, heightSpec);
            }
        }
        
        if (isVisible(mDialerSearchLayout)) {
            int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, orientation != Configuration.ORIENTATION_LANDSCAPE ? width : width / 2);
            int heightSpec;
            if (orientation != Configuration.ORIENTATION_LANDSCAPE)
                heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mDialerSearchHeight);
            else
                heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, height - mDigitsHeightForLandscape);
            mDialerSearchLayout.measure(widthSpec, heightSpec);
        }
        
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (isVisible(mDialpadContainerLayout)) {
                int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
                int heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mDialpadContainerHeight);
                mDialpadContainerLayout.measure(widthSpec, heightSpec);
            }
        } else {
            if (mCityInfoTextView != null) {
                // Gets exactly half the width and mCityInfoHeight, which is the box onLayout
                // places it in minus the margin.
                int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width / 2);
                int heightSpec;
                
                heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mCityInfoHeight);
                mCityInfoTextView.measure(widthSpec, heightSpec);
            }
            if (mDialpadContainerLayout != null) {
                int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width / 2);
                int heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, height);
                mDialpadContainerLayout.measure(widthSpec, heightSpec);
            }
        }
    }
    
    private void initialize() {
        CallUtils.logD(TAG, "Initialize called!!!");
        mResource = getResources();
        // Density and the screen widthPixels used for mDigitsWidth both come from the application
        // context's metrics.
        mDisplayMetrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
        // Must be set before initializeWidget runs initializeResources; otherwise every
        // density-scaled size would use 1.
        mScale = mDisplayMetrics.density;
        initializeWidget();
        CallUtils.logD(TAG, "Initialize mScale=" + mScale);
    }
    
    private void initializeWidget() {
        CallUtils.logD(TAG, "initializeWidget Enter!!!");
        // Resources come first because initializeDigits reads mDigitsPadding.
        initializeResources();
        // Initialize the mDigitsEditText for showing the dial numbers.
        if (initializeDigits())
            addView(mDigitsEditText);
        // Unlike the other children, the search layout is not passed to addView in this method; it
        // receives this layout as its third constructor argument.
        initializeDialerSearchLayout();
        if (initializeCityInfo())
            addView(mCityInfoTextView);
        
        initializeDialpadDivider();
        // These addView calls set the child order to digits, city label, divider, then dialpad
        // container, which is also their default drawing order.
        addView(mDividerLineView);
        
        if (initializeDialpadContainerLayout())
            addView(mDialpadContainerLayout);
        
        setDigitsMode(MODE_INPUT);
        // With splitting off, later pointers in a gesture go to the child that received the first
        // pointer, not to whichever child each finger touches.
        setMotionEventSplittingEnabled(false);
    }
    
    private void initializeResources() {
        CallUtils.logD(TAG, "initializeResources Enter!!!");
        // Resource-based starting values. The first portrait measure replaces the container and
        // search heights with fractions of the actual height.
        mDialpadContainerHeight = mResource
                .getDimensionPixelSize(R.dimen.dialpad_container_layout_height);
        mListViewItemHeight = mResource.getDimensionPixelSize(R.dimen.list_item_height);
        mDialerSearchHeight = mDialpadContainerHeight + mListViewItemHeight;
        mDigitsHeightForLandscape = (int)(100 * mScale);
        
        mDividerLienViewHeight = mResource.getDimensionPixelSize(R.dimen.dialpad_divider);
        
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mDigitsWidth = (int)(mDisplayMetrics.widthPixels * 0.9111111f);
            mDigitsPadding = (int)(((float)mDisplayMetrics.widthPixels - (float)mDigitsWidth) / 2.0f);
        } else {
            mDigitsWidth = (int)(mDisplayMetrics.widthPixels / 2.0f * 0.9111111f);
            mDigitsPadding = (int)(((float)mDisplayMetrics.widthPixels - (float)mDigitsWidth) / 2.0f);
        }
        mDialerSearchAndCityInfoMargin = mResource
                .getDimensionPixelSize(R.dimen.dialer_search_cityinfo_margin);
        mCityInfoHeight = (int)(15 * mScale);
        CallUtils.logD(TAG, "initializeResources mDialerSearchHeight=" + mDialerSearchHeight
                + "; mDialpadContainerHeight=" + mDialpadContainerHeight + "; mDigitsWidth="
                + mDigitsWidth + "; mDialerSearchAndCityInfoMargin="
                + mDialerSearchAndCityInfoMargin + "; mCityInfoHeight=" + mCityInfoHeight);
    }
    
    private void initializeDialpadDivider() {
        mDividerLineView = new View(mContext);
        // Plain view whose only content is an opaque background color. Its size comes entirely
        // from mDividerLienViewHeight and the width onLayout gives it.
        mDividerLineView.setBackgroundColor(0xffbababa);
    }
    
    private boolean initializeDialpadContainerLayout() {
        mDialpadContainerLayout = new DialpadContainerLayout(mContext, mParentFragment);
        mDialpadContainerLayout.setId(DialpadFragmentLayoutIDS.ID_DIALPAD_CONTAINER);
        return true;
    }
    
    private boolean initializeDialerSearchLayout() {
        mDialerSearchLayout = new DialerSearchLayout(mContext, mParentFragment, this);
        mDialerSearchLayout.setId(DialpadFragmentLayoutIDS.ID_SEARCH_LAYOUT);
        return true;
    }

    private boolean initializeCityInfo() {
        mCityInfoTextView = new TextView(mContext);
        mCityInfoTextView.setId(DialpadFragmentLayoutIDS.ID_CITY_INFO);
        mCityInfoTextView.setGravity(Gravity.CENTER);
        mCityInfoTextView.setTextSize(12);
        mCityInfoTextView.setTextColor(mResource.getColor(R.color.theme_disabled));
        return true;
    }
    
    private boolean initializeDigits() {
        mDigitsEditText = new DigitsEditText(mContext, null);
        mDigitsEditText.setId(DialpadFragmentLayoutIDS.ID_DIGITS);
        mDigitsEditText.setBackgroundColor(0xffffffff);
        mDigitsEditText.setPadding(mDigitsPadding, mDigitsEditText.getPaddingTop(),
                mDigitsPadding, mDigitsEditText.getPaddingBottom());
        mDigitsEditText.setSingleLine(true);
        mDigitsEditText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Read before the text size and hint are set, and kept in the static field that
        // getDigitsColor returns.
        mOldDigitsTextColor = mDigitsEditText.getCurrentTextColor();
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        mDigitsEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(
                R.dimen.text_size_large));
        // Replaces the left and right padding set above with 0 while keeping top and bottom, so
        // the field ends with no horizontal padding.
        mDigitsEditText.setPadding(0, mDigitsEditText.getPaddingTop(), 0,
                mDigitsEditText.getPaddingBottom());
        mDigitsEditText.setHint(mResource.getString(R.string.call_digits_hint));
        return true;
    }
    
    /**
     * True after construction, since initializeDigits assigns the field unconditionally.
     */
    public boolean isLayoutReady() {
        return mDigitsEditText != null;
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The search layout receives the change first. Sizes are then recomputed for the new
        // orientation before the next measure.
        mDialerSearchLayout.onConfigurationChanged(newConfig);
        initializeResources();
    }
    
    /**
     * Null-safe check used for most children in measure and layout, so an INVISIBLE or GONE child
     * is skipped. The landscape city label and dialpad are measured after only a null check.
     */
    private boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Logs an error instead of throwing when the view is null.
     */
    private void setVisibility(View view, int visible) {
        if (view != null)
            view.setVisibility(visible);
        else
            CallUtils.logE(TAG, "setVisibility error!!!");
    }
    
    /**
     * Only stores the mode; nothing in this class's measuring or layout reads it.
     */
    public void setDigitsMode(int mode) {
        mCurrentDigitsMode = mode;
    }
    
    public int getDigitsMode() {
        return mCurrentDigitsMode;
    }
    
    public int getDigitsColor() {
        return mOldDigitsTextColor;
    }
    
    /**
     * Returns the value from the last portrait measure or layout pass. After construction or a
     * configuration change, it returns the resource value until such a pass runs.
     */
    public int getDialpadContainerHeight() {
        return mDialpadContainerHeight;
    }
    
    /**
     * Direct children come from fields, and keypad-level ids are delegated to the container's get.
     * Any other id, including ID_DIALPAD_CHOOSER, ID_DIVIDER_VIEW and the search list ids, returns
     * null.
     */
    public View findViewByIdInner(int id) {
        View returnView = null;
        switch (id) {
            case DialpadFragmentLayoutIDS.ID_DIGITS:
                returnView = mDigitsEditText;
                break;
            case DialpadFragmentLayoutIDS.ID_CITY_INFO:
                returnView = mCityInfoTextView;
                break;
            case DialpadFragmentLayoutIDS.ID_DIALPAD_CONTAINER:
                returnView = mDialpadContainerLayout;
                break;
            case DialpadFragmentLayoutIDS.ID_DIALPAD:
                returnView = mDialpadContainerLayout.get(DialpadFragmentLayoutIDS.ID_DIALPAD);
                break;
            case DialpadFragmentLayoutIDS.ID_SEND_SMS:
                returnView = mDialpadContainerLayout.get(DialpadFragmentLayoutIDS.ID_SEND_SMS);
                break;
            case DialpadFragmentLayoutIDS.ID_SINGLECARD:
                returnView = mDialpadContainerLayout.get(DialpadFragmentLayoutIDS.ID_SINGLECARD);
                break;
            case DialpadFragmentLayoutIDS.ID_DUALCARD1:
                returnView = mDialpadContainerLayout.get(DialpadFragmentLayoutIDS.ID_DUALCARD1);
                break;
            case DialpadFragmentLayoutIDS.ID_DUALCARD2:
                returnView = mDialpadContainerLayout.get(DialpadFragmentLayoutIDS.ID_DUALCARD2);
                break;
            case DialpadFragmentLayoutIDS.ID_DELETE:
                returnView = mDialpadContainerLayout.get(DialpadFragmentLayoutIDS.ID_DELETE);
                break;
            case DialpadFragmentLayoutIDS.ID_SEARCH_LAYOUT:
                returnView = mDialerSearchLayout;
                break;
            default:
                break;
        }
        return returnView;
    }
}
