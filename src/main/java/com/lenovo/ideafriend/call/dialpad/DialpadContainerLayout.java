/*
 * Lays out a phone dialpad screen as a single custom ViewGroup: an inflated keypad fills the top
 * four fifths, and a bottom row holds a send-SMS cell, a delete cell and text views between them.
 * The constructor builds every child once through initializeWidget and tags each with an ID from
 * DialpadFragmentLayoutIDS, so callers can fetch it back with get. onMeasure and onLayout derive
 * the same row height and square side-cell size from the container's current height, storing the
 * cell sizes in shared fields. Between the side cells, either the single text view or the two
 * half-width dual views are placed, depending on which are visible.
 */
package com.lenovo.ideafriend.call.dialpad;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.call.dialpad.DialpadFragmentLayout.DialpadFragmentLayoutIDS;
import com.lenovo.ideafriend.ideaUI.view.DrawableHorizontalCenterTextView;
import com.lenovo.ideafriend.ideaUI.view.DrawableHorizontalCenterTextView2;

public class DialpadContainerLayout extends ViewGroup {
    private static final String TAG = "DialpadContainerLayout";
    private Context		mContext;
    /**
     * Read from resources only outside landscape; the measure and layout passes compute their
     * heights from the actual size, not from this value.
     */
    private int			mDialpadHeight;
    /**
     * Side length of the square send-SMS cell, recomputed in every onMeasure and onLayout as the
     * height left after the four dialpad rows; mDeleteWidth is always set to the same value.
     */
    private int			mSendSMSWidth;
    private int			mDeleteWidth;
    private Resources	mResource;
    private LinearLayout mDialpadPortrait;
    private DrawableHorizontalCenterTextView mDual1DrawableCenterTextView;
    private DrawableHorizontalCenterTextView mDual2DrawableCenterTextView;
    private DrawableHorizontalCenterTextView2 mSingleDrawableCenterTextView;
    private ImageView   mSendSMSImageView;
    private ImageView   mDeleteImageView;
    /**
     * Builds and attaches all the children right away, so get can return them as soon as the
     * constructor finishes.
     */
    public DialpadContainerLayout(Context context, Fragment parent) {
        super(context);
        mContext = context;
    	Initialize();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int nWidth = right - left;
        int nHeight = bottom - top;
        int nCurrentTop = 0;
        
        CallUtils.logD(TAG, "onLayout, width=" + nWidth + ", height=" + nHeight);

        // The height is split into five rows: the dialpad gets four, and the bottom row gets the
        // rest, which absorbs the integer-division remainder. Example: height 503 gives
        // oneRowHeight 100, a dialpad of 400 and side cells 103 pixels square.
        int oneRowHeight = nHeight * 1 / 5;
        int nDialpadHeight = oneRowHeight * 4;
        mSendSMSWidth = nHeight - nDialpadHeight;
        mDeleteWidth = nHeight - nDialpadHeight;
            
        if (mDialpadPortrait != null && isVisible(mDialpadPortrait)) {
            mDialpadPortrait.layout(0, nCurrentTop, nWidth, nCurrentTop + nDialpadHeight);
        }
        
        // Everything placed below this point sits in the bottom row.
        nCurrentTop += nDialpadHeight;
        
         // initializeWidget inserts the send-SMS view at index 0, so by default it goes on the
         // left and delete on the right; if the child order has changed, the two swap sides. Both
         // widths are equal, so the swapped rectangles still match the cells.
         if (mSendSMSImageView == this.getChildAt(0)) {
            if (isVisible(mSendSMSImageView)) {
                mSendSMSImageView.layout(0, nCurrentTop, mSendSMSWidth, nHeight);
            }

            if (isVisible(mDeleteImageView)) {
                mDeleteImageView.layout(nWidth - mDeleteWidth, nCurrentTop, nWidth, nHeight);
            }
        } else {
            if (isVisible(mSendSMSImageView)) {
                mSendSMSImageView.layout(nWidth - mDeleteWidth, nCurrentTop, nWidth, nHeight);
            }

            if (isVisible(mDeleteImageView)) {
                mDeleteImageView.layout(0, nCurrentTop, mSendSMSWidth, nHeight);
            }
        }

        // The single view fills the whole gap between the side cells and shares it with the two
        // dual views; only the ones left visible are placed.
        if (isVisible(mSingleDrawableCenterTextView)) {
            mSingleDrawableCenterTextView.layout(mSendSMSWidth, nCurrentTop, nWidth - mDeleteWidth, nHeight);
        }

        // Each dual view takes half of the middle gap, rounded down. Example: width 720 with
        // 103-pixel side cells leaves 514, so each gets 257. Dual1 is anchored to the left of the
        // gap and ends one row height below the row top.
        if (isVisible(mDual1DrawableCenterTextView)) {
            int dual1width = (nWidth - mSendSMSWidth - mDeleteWidth) / 2;
            mDual1DrawableCenterTextView.layout(mSendSMSWidth, nCurrentTop, mSendSMSWidth + dual1width, nCurrentTop + oneRowHeight);
        }

        // Dual2 is anchored to the right edge of the gap and reaches the bottom, so with an odd
        // gap width the spare pixel stays between the two views.
        if (isVisible(mDual2DrawableCenterTextView)) {
            int dual2width = (nWidth - mSendSMSWidth - mDeleteWidth) / 2;
            mDual2DrawableCenterTextView.layout(nWidth - mDeleteWidth - dual2width, nCurrentTop, nWidth - mDeleteWidth, nHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a zero default, getDefaultSize takes the spec size for EXACTLY and AT_MOST and
        // yields 0 for UNSPECIFIED, so the container takes whatever size its parent offers.
        int nWidth = getDefaultSize(0, widthMeasureSpec);
        int nHeight = getDefaultSize(0, heightMeasureSpec);
        
        CallUtils.logD(TAG, "onMeasure width=" + nWidth + ", height=" + nHeight);

        setMeasuredDimension(nWidth, nHeight);

        // Same row arithmetic as onLayout, so the children are measured at the sizes they are
        // later laid out in.
        int oneRowHeight = nHeight * 1 / 5;
        int nDialpadHeight = oneRowHeight * 4;
        mSendSMSWidth = nHeight - nDialpadHeight;
        mDeleteWidth = nHeight - nDialpadHeight; 

        if (mDialpadPortrait != null) {
            // With zero padding and a non-negative child size, getChildMeasureSpec returns an
            // EXACTLY spec of that size whatever the parent's mode, forcing each child to its
            // cell.
            int WidthSpecOfDialpad = getChildMeasureSpec(widthMeasureSpec, 0, nWidth);
            int HeightSpecOfDialpad = getChildMeasureSpec(heightMeasureSpec, 0, nDialpadHeight);
            mDialpadPortrait.measure(WidthSpecOfDialpad, HeightSpecOfDialpad);
        }
        if (mSendSMSImageView != null) {
            int WidthSpecOfDialpad = getChildMeasureSpec(widthMeasureSpec, 0, mSendSMSWidth);
            int HeightSpecOfDialpad = getChildMeasureSpec(heightMeasureSpec, 0, mDeleteWidth);
            mSendSMSImageView.measure(WidthSpecOfDialpad, HeightSpecOfDialpad);
        }

        if (mDeleteImageView != null) {
            int WidthSpecOfDialpad = getChildMeasureSpec(widthMeasureSpec, 0, mDeleteWidth);
            int HeightSpecOfDialpad = getChildMeasureSpec(heightMeasureSpec, 0, mDeleteWidth);
            mDeleteImageView.measure(WidthSpecOfDialpad, HeightSpecOfDialpad);
        }

        if (mSingleDrawableCenterTextView != null) {
            int WidthSpecOfDialpad = getChildMeasureSpec(widthMeasureSpec, 0, nWidth - mSendSMSWidth - mDeleteWidth);
            int HeightSpecOfDialpad = getChildMeasureSpec(heightMeasureSpec, 0, mDeleteWidth);
            mSingleDrawableCenterTextView.measure(WidthSpecOfDialpad, HeightSpecOfDialpad);
        }

        if (mDual1DrawableCenterTextView != null) {
            int dual1width = (nWidth - mSendSMSWidth - mDeleteWidth) / 2;		
            // Built directly as EXACTLY, matching what getChildMeasureSpec gives the other
            // children.
            mDual1DrawableCenterTextView.measure(MeasureSpec.makeMeasureSpec(dual1width, MeasureSpec.EXACTLY), 
            		MeasureSpec.makeMeasureSpec(mDeleteWidth, MeasureSpec.EXACTLY));
	    }

        if (mDual2DrawableCenterTextView != null) {
            int dual2width = (nWidth - mSendSMSWidth - mDeleteWidth) / 2;
            int WidthSpecOfDialpad = getChildMeasureSpec(widthMeasureSpec, 0, dual2width);
            int HeightSpecOfDialpad = getChildMeasureSpec(heightMeasureSpec, 0, mDeleteWidth);
            mDual2DrawableCenterTextView.measure(WidthSpecOfDialpad, HeightSpecOfDialpad);
        }
    }

    /**
     * Null-safe check that onLayout uses so hidden or gone children are not positioned.
     */
    private boolean isVisible(View view) {
        return ((view != null) && (view.getVisibility() == View.VISIBLE));
    }

    private void Initialize() {
    	mResource = this.getResources();
        initializeWidget();
    }
    
    /**
     * Order matters: the dialpad is added first, then the send-SMS view is inserted at index 0
     * ahead of it. onLayout tests this child order to decide which side each button goes on.
     */
    private void initializeWidget()
    {
        CallUtils.logD(TAG, "initializeWidget Enter!!!");
        //Get the Resources here
        initializeResources();

        if (initializeDialpadContainer()){
        	this.addView(mDialpadPortrait);
        }
        if (initializeSendSMS()){
        	this.addView(mSendSMSImageView,0);
        }
        if (initializeDelete()){
        	this.addView(mDeleteImageView); 
        }
        if (InitializeSingleTextView()){
        	this.addView(mSingleDrawableCenterTextView);
        }
        if (InitializeDual1TextView()){
        	this.addView(mDual1DrawableCenterTextView);
        }
        if (InitializeDual2TextView()){
        	this.addView(mDual2DrawableCenterTextView);
        }
    }
    
    private void initializeResources() {
    	
    	CallUtils.logD(TAG, "initializeResources Enter!!!");
    	
    	// In landscape the previous value is kept, which is 0 if the view was created in
    	// landscape.
    	if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
    		mDialpadHeight = mResource.getDimensionPixelSize(R.dimen.dialpad_layout_height);
    	}
    	CallUtils.logD(TAG, "initializeResources mDialpadHeight=" + mDialpadHeight + ",mSendSMSWidth=" + mSendSMSWidth + ",mDeleteWidth=" + mDeleteWidth);
    }
    
    private boolean initializeDialpadContainer(){
    	CallUtils.logD(TAG, "initalizeDialpadContainer Enter!!!");
    	// During construction the view has no parent yet, so the root passed here is null and no
    	// layout params from the XML root are generated; addView later supplies default ones.
    	mDialpadPortrait = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.lenovo_dialpad,
                (DialpadFragmentLayout)this.getParent(), false);
    	if ( mDialpadPortrait != null){
    		mDialpadPortrait.setId(DialpadFragmentLayoutIDS.ID_DIALPAD);
        	return true;
    	} else{
            CallUtils.logE("initializeDialpadContainer","new inflate error!!!");
            return false;
        }
    }
    
    private boolean initializeSendSMS(){
    	mSendSMSImageView = new ImageView(mContext);
    	mSendSMSImageView.setId(DialpadFragmentLayoutIDS.ID_SEND_SMS);
    	mSendSMSImageView.setBackgroundResource(R.drawable.btn_dial_action_sendsms);
    	mSendSMSImageView.setContentDescription(mResource.getString(R.string.dialpad_sendsms_cd));
    	CallUtils.logD(TAG, "initializeSendSMS Successfully!!!");
    	return true;
    }
    
    private boolean initializeDelete(){
    	CallUtils.logD(TAG, "initializeDelete Enter!!!");
    	mDeleteImageView = new ImageView(mContext);
    	mDeleteImageView.setId(DialpadFragmentLayoutIDS.ID_DELETE);
    	mDeleteImageView.setBackgroundResource(R.drawable.btn_dial_action_delete);
    	mDeleteImageView.setContentDescription(mResource.getString(R.string.description_delete_button));
    	CallUtils.logD(TAG, "initializeDelete Successfully!!!");
    	return true;
    }
    
    private boolean InitializeSingleTextView(){
    	
    	CallUtils.logD(TAG, "InitializeSingleTextView Enter!!!");
    	
    	mSingleDrawableCenterTextView = new DrawableHorizontalCenterTextView2(mContext);
    	mSingleDrawableCenterTextView.setId(DialpadFragmentLayoutIDS.ID_SINGLECARD);
    	mSingleDrawableCenterTextView.setContentDescription(mResource.getString(R.string.dialpad_single_phone_cd));
    	
    	CallUtils.logD(TAG, "InitializeSingleTextView Successfully!!!");

    	return true;
    }
    
    private boolean InitializeDual1TextView(){
    	
    	CallUtils.logD(TAG, "InitializeDual1TextView Enter!!!");
    	
    	mDual1DrawableCenterTextView = new DrawableHorizontalCenterTextView(mContext);
    	mDual1DrawableCenterTextView.setId(DialpadFragmentLayoutIDS.ID_DUALCARD1);
    	mDual1DrawableCenterTextView.setGravity(Gravity.CENTER_VERTICAL);
    	// The dual views accept at most four characters, shown on one line in white 14sp text and
    	// cut with an ellipsis at the end if they do not fit.
    	mDual1DrawableCenterTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
    	mDual1DrawableCenterTextView.setTextColor(Color.WHITE);
    	mDual1DrawableCenterTextView.setTextSize(14);
    	mDual1DrawableCenterTextView.setSingleLine(true);
    	mDual1DrawableCenterTextView.setEllipsize(TextUtils.TruncateAt.END);
    	mDual1DrawableCenterTextView.setPadding(0, 0, 0, 0);
    	
    	CallUtils.logD(TAG, "InitializeDual1TextView Successfully!!!");

    	return true;
    }

    private boolean InitializeDual2TextView(){
    	
    	CallUtils.logD(TAG, "InitializeDual2TextView Enter!!!");
    	
    	mDual2DrawableCenterTextView = new DrawableHorizontalCenterTextView(mContext);
    	mDual2DrawableCenterTextView.setId(DialpadFragmentLayoutIDS.ID_DUALCARD2);
    	mDual2DrawableCenterTextView.setGravity(Gravity.CENTER_VERTICAL);
    	mDual2DrawableCenterTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
    	mDual2DrawableCenterTextView.setTextColor(Color.WHITE);
    	mDual2DrawableCenterTextView.setTextSize(14);
    	mDual2DrawableCenterTextView.setSingleLine(true);
    	mDual2DrawableCenterTextView.setEllipsize(TextUtils.TruncateAt.END);
    	mDual2DrawableCenterTextView.setPadding(0, 0, 0, 0);
    	
    	CallUtils.logD(TAG, "InitializeDual2TextView Successfully!!!");

    	return true;
    }    
    
    /**
     * Re-reads the orientation-dependent dialpad height after a rotation or other configuration
     * change.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	initializeResources();
    }
    
    /**
     * Maps an ID from DialpadFragmentLayoutIDS to the matching child field; any other ID returns
     * null.
     */
    public View get(int id) {
        View viewResult = null;
            switch (id) {
                case DialpadFragmentLayoutIDS.ID_DIALPAD:
                    viewResult = mDialpadPortrait;
                    break;
                case DialpadFragmentLayoutIDS.ID_SEND_SMS:
                    viewResult = mSendSMSImageView;
                    break;
                case DialpadFragmentLayoutIDS.ID_DELETE:
                    viewResult = mDeleteImageView;
                    break;
                case DialpadFragmentLayoutIDS.ID_SINGLECARD:
                    viewResult = mSingleDrawableCenterTextView;
                    break;
                case DialpadFragmentLayoutIDS.ID_DUALCARD1:
                    viewResult = mDual1DrawableCenterTextView;
                    break;
                case DialpadFragmentLayoutIDS.ID_DUALCARD2:
                    viewResult = mDual2DrawableCenterTextView;
                    break;
            }
        return viewResult;
    }
}
