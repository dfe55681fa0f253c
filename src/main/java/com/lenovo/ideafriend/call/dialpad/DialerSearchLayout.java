/*
 * Shows dialer search results for the digits typed on the dialpad, and the frequent-contacts list
 * when no digits are typed. DialerSearchController owns the query and the list adapter and reports
 * back through onDialerSearchResult. That callback decides which child is visible: the result
 * ListView, a lazily built DialerSearchNone panel carrying city info for the typed number, or a
 * centred empty-list text. onMeasure and onLayout then size only the visible children. The
 * constructor builds the list, inserts this view into the container and only then creates the
 * controller; setDigits must be called before typing is tracked. Context-menu and clear actions
 * remove contacts from the frequent list by unstarring them, re-creating their phone data rows or
 * deleting usage feedback.
 */
package com.lenovo.ideafriend.call.dialpad;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DataUsageFeedback;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.call.calllog.CallLogCursorAdapter;
import com.lenovo.ideafriend.call.calllog.CalllogAdapterInterface;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.DialerSearchController;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.ideaUI.slidingMenuFramework.SlidingMenu;
import com.lenovo.ideafriend.ideaUI.view.ContactNumberSelectDialog;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own search-result listener, scroll listener and click target, and exposes the digits
 * field to the call-log adapter through CalllogAdapterInterface.
 */
public class DialerSearchLayout extends ViewGroup implements DialerSearchController.OnDialerSearchResult,View.OnClickListener, AbsListView.OnScrollListener, CalllogAdapterInterface{
	private static final String TAG = "DialerSearchLayout";
    /**
     * getListViewMode returns this value when no digits are typed, and SEARCH when at least one
     * is.
     */
    private static final int LISTVIEW_MODE_FREQUENT = 1;
    private static final int LISTVIEW_MODE_SEARCH = 2;
    /**
     * Gap in dp between the empty text and the area below it; onLayout multiplies it by mScale to
     * get pixels.
     */
    private static final int MARGIN_EMPTY_SYNC = 36;
    /**
     * Digit count needed before the search-none panel replaces the empty text; with 1, any
     * non-empty input qualifies.
     */
    private static final int DIGITS_ADD_TO_CONTACT_MIN_LENGTH = 1;
    public interface ContextMenuIds{
        int DELETE_CURRENT = 1;
    }
    /**
     * Display density, set in Initialize; it stays 1.0 until then.
     */
    private float mScale = 1.0f;
    private Context mContext;
    private Resources mResource;
    private EditText mDigits;
    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Adapter position of the row whose context menu was last built, with header rows already
     * subtracted; actionDeleteCurrent reads it later.
     */
    private int mContextMenuSelectedItemIndex;
    private ViewGroup mSearchNoneViewGroup;
    /**
     * Reloaded from resources in onConfigurationChanged so it follows the current configuration.
     */
    private int mCreateContactTextViewDrawablePadding;
    private DialerSearchController mDialerSearchController;
    /**
     * Cast to DialpadFragment wherever it is used, and stays null when the constructor received
     * null.
     */
    Fragment mParentFragment;
    /**
     * In portrait, onLayout casts this to DialpadFragmentLayout to read the dialpad height, so it
     * must be that type whenever layout runs in portrait.
     */
    ViewGroup mContainer;
    private SlidingMenu mSlidingMenu;
    /**
     * Posted rather than run directly, so the selection is applied on a later pass of the UI loop,
     * after any pending layout of the list.
     */
    private Runnable mScrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            mListView.setSelection(0);
        }
    };
    /**
     * The order matters: Initialize creates mListView and adds this view to the container, and the
     * controller is built around that ListView, so it can only be created afterwards.
     */
    public DialerSearchLayout(Context context,Fragment dialpadFragment, ViewGroup container) {
        super(context);
        mContext = context;
        if (dialpadFragment != null){
            mParentFragment = dialpadFragment;
        }
        mContainer = container;
        Initialize();
        if (mDialerSearchController == null ){
            mDialerSearchController = new DialerSearchController(mContext, mListView);
            mDialerSearchController.setOnDialerSearchResult(this);
        }
    }
    /**
     * The search-none panel and the list each fill the whole bounds. The empty text is centred
     * horizontally and placed vertically at (available - margin - 2*height)/2. In portrait, the
     * available height excludes the dialpad. For example, height 1000, dialpad 600, density 2 and
     * text height 50 give (400 - 72 - 100)/2 = 114, so the text spans 114..164.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    	int nWidth = r - l;
        int nHeight = b - t;
        int nCurrentTop = 0;
        int nCurrentLeft = 0;
        CallUtils.logD(TAG, "onLayout, width="+nWidth+", height="+nHeight);
        if (isVisible(mSearchNoneViewGroup)) {
        	mSearchNoneViewGroup.layout(nCurrentTop, 0, nWidth, nHeight);
        }
        if (isVisible(mListView)) {
        	mListView.layout(nCurrentLeft,nCurrentTop,nWidth,nHeight);
        }
        // Landscape uses the full height, because the portrait branch subtracts the dialpad
        // container height and this one does not.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
        	// in portrait the empty view is centered above the dialpad
        	int nBottom = nHeight - ((DialpadFragmentLayout)mContainer).getDialpadContainerHeight();
        	if(isVisible(mEmptyView)){
        		int width = mEmptyView.getMeasuredWidth();
        		int height = mEmptyView.getMeasuredHeight();
        		nCurrentTop += (nBottom - (int)(MARGIN_EMPTY_SYNC * mScale) - (height *2)) /2;
        		mEmptyView.layout((nWidth-width)/2, nCurrentTop, (nWidth+width)/2, nCurrentTop+height);
        		nCurrentTop += height;
        	}
        }else{
        	int nBottom = nHeight;
        	if(isVisible(mEmptyView)){
        		int width = mEmptyView.getMeasuredWidth();
        		int height = mEmptyView.getMeasuredHeight();
        		nCurrentTop += (nBottom - (int)(MARGIN_EMPTY_SYNC * mScale) - (height *2)) /2;
        		mEmptyView.layout((nWidth-width)/2, nCurrentTop, (nWidth+width)/2, nCurrentTop+height);
        		nCurrentTop += height;
        	}
        }
    }
    /**
     * Takes the full size offered by the parent. Because getChildMeasureSpec receives a
     * non-negative child size with zero padding, the panel and the list are measured EXACTLY to
     * that size, while the empty text is measured UNSPECIFIED so it wraps its text.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int nWidth = getDefaultSize(0, widthMeasureSpec);
        int nHeight = getDefaultSize(0, heightMeasureSpec);
        CallUtils.logD(TAG, "onMeasure width="+nWidth+", height="+nHeight);
        setMeasuredDimension(nWidth, nHeight);
        int WidthSpecOfListView;
        int HeightSpecOfListView;
        if (isVisible(mSearchNoneViewGroup)) {
            WidthSpecOfListView = getChildMeasureSpec(widthMeasureSpec, 0, nWidth);
            HeightSpecOfListView = getChildMeasureSpec(heightMeasureSpec, 0, nHeight);
            mSearchNoneViewGroup.measure(WidthSpecOfListView, HeightSpecOfListView);
        }
        if (isVisible(mListView)) {
            WidthSpecOfListView = getChildMeasureSpec(widthMeasureSpec, 0, nWidth);
            HeightSpecOfListView = getChildMeasureSpec(heightMeasureSpec, 0, nHeight);
            mListView.measure(WidthSpecOfListView, HeightSpecOfListView);
        }
        if (isVisible(mEmptyView)) {
        	mEmptyView.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        }
    }
    /**
     * Null-safe, so children that are not yet created, or are GONE or INVISIBLE, are skipped by
     * measure, layout and the scroll helpers.
     */
    private boolean isVisible(View view){
        return (view != null && view.getVisibility()==View.VISIBLE);
    }
    private void Initialize(){
        CallUtils.logD(TAG,"Initialize called");
        mResource = getResources();
        // The density comes from the application context's display metrics; it feeds mScale for
        // the empty-text margin.
        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        mScale = dm.density;
        initializeWidget();
        CallUtils.logD(TAG,"Initialize Leave successfully! mScale="+mScale);
    }
    /**
     * Puts the list at child index 0, then inserts this layout at index 0 of the container, which
     * places it first in the container's drawing order. afterTextChanged calls this again when
     * mListView is null.
     */
    private void initializeWidget(){
        CallUtils.logD(TAG,"initializeWidget Enter!!!");
        initializeResources();
        if (initializeListView()){
            addView(mListView,0);
        }
        mContainer.addView(this,0);
        CallUtils.logD(TAG,"initializeWidget Leave!!!");
    }
    private void initializeResources(){
    	CallUtils.logD(TAG,"initializeResources Enter!!!");
    	mCreateContactTextViewDrawablePadding = mResource.getDimensionPixelSize(R.dimen.search_none_paddingLeft);
    	CallUtils.logD(TAG,"initializeResources leave successfully! mCreateContactTextViewDrawablePadding="+mCreateContactTextViewDrawablePadding);
    }
    /**
     * Builds the result list and wires its scroll listener, context menu and item clicks. It
     * returns true unconditionally, so initializeWidget always adds the list.
     */
    private boolean initializeListView(){
    	CallUtils.logD(TAG,"initializeListView Enter!!!");
    	mListView = new ListView(mContext);
    	mListView.setId(R.id.dldf_listview_search);
    	mListView.setDivider(null);
        mListView.setItemsCanFocus(true);
        mListView.setOnScrollListener(this);
        mListView.setOnCreateContextMenuListener(mFrequentContextMenuListener);
        mListView.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // The list is attached to the sliding menu only when the context is the main activity and
        // no menu has been fetched yet.
        if(mSlidingMenu == null && mContext instanceof IdeafriendMainActivity) {
            mSlidingMenu = ((IdeafriendMainActivity) mContext).getSlidingMenu();
            mSlidingMenu.attachListView(mListView, SlidingMenu.TYPE_DIAL);
		}
        // A row that the adapter already reports as clicked is ignored. Otherwise, with empty
        // digits, the row is a frequent contact and a number-selection dialog opens for its id;
        // with typed digits, the row's number is dialled directly. Both branches clear the digits
        // through the parent fragment.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                CallLogCursorAdapter cursorAdapter =(CallLogCursorAdapter) parent.getAdapter();
                if(cursorAdapter != null){
                    int currClickedPos = cursorAdapter.getClickedPosition();
                    if(currClickedPos > -1 && currClickedPos == position){
                        // the already clicked item is ignored
                    }else{
                        Cursor cursor = (Cursor) cursorAdapter.getItem(position);
                        if(cursor != null){
	                        LenovoReaperApi.trackUserAction("actionClickDialerSearchResult", "Dialpad");
                        	// A null mDigits falls through to the else branch and is treated like
                        	// search mode.
                        	if(mDigits != null && mDigits.getText().length() == 0){
                        		long contactID = cursorAdapter.getContactInfo(cursor).callogId;
                        		ContactNumberSelectDialog.actionShowAndSetDefault(mContext, contactID, 1);
                        		if(mParentFragment != null){
                        			((DialpadFragment) mParentFragment).cleanDigits();
                        		}
                        	}else{
	        	        		String strNum = cursorAdapter.getContactInfo(cursor).number;
	        	        		if(strNum != null && mParentFragment != null){
		        	                StaticUtility1.startNewDialNumberIntent(mContext,strNum);
		        	                ((DialpadFragment)mParentFragment).cleanDigits();
	        	                }
                        	}
        		        }
        		    }
                }
            }
        });
        CallUtils.logD(TAG,"initializeListView leave successfully");
        return true;
    }
    
    /**
     * A contact with several cached numbers opens the view's context menu so one can be chosen,
     * one number is dialled immediately and the digits cleared, and no numbers only logs.
     */
    private void actionClickItem(final View view, long id){
    	CallUtils.logD(TAG,"actionClickItem,id="+id);
    	List<String> numbers = ContactsInfoCache.getNumbers(id);
    	if(numbers.size() > 1){
    		view.showContextMenu();
    	}else if(numbers.size() == 1){
    		if(numbers.get(0) != null && mParentFragment != null){
                StaticUtility1.startNewDialNumberIntent(mContext,numbers.get(0));
                ((DialpadFragment)mParentFragment).cleanDigits();
            }
    	}else{
    		CallUtils.logD(TAG,"no number!");
    	}
    }
    /**
     * Created once and appended after the list, so later calls just reuse it; it returns true in
     * every case.
     */
    private boolean initializeSearchNone(){
        if (mSearchNoneViewGroup == null){
            mSearchNoneViewGroup = new DialerSearchNone(mContext,mParentFragment,DialerSearchLayout.this);
            addView(mSearchNoneViewGroup);
        }
        return true;
    }
    /**
     * Created on first use with the frequent-list empty message, and added after any existing
     * children.
     */
    private void initializeEmptyView(){
    	if(mEmptyView == null){
    		mEmptyView = new TextView(mContext);
    		mEmptyView.setGravity(Gravity.CENTER);
    		mEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResource.getDimension(R.dimen.text_size_medium));
            mEmptyView.setText(mResource.getString(R.string.dialpad_empty_frequent));
            mEmptyView.setTextColor(mResource.getColor(R.color.theme_disabled));
            addView(mEmptyView);
    	}
    }
    
    /**
     * Hands the field to the controller, which watches its text to run searches; until this is
     * called, getDigits returns null.
     */
    public void setDigits(EditText digits){
        mDigits = digits;
        if(mDialerSearchController!=null){
            mDialerSearchController.setDialerSearchTextWatcher(mDigits);
        }
        CallUtils.logD(TAG,"setDigits leave successfully!");
    }
    @Override
    public EditText getDigits() {
		return mDigits;
	}
    @Override
    public void fetchCalls() {
        
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
               int visibleItemCount, int totalItemCount) {
        
    }
    /**
     * When scrolling starts, the adapter is paused, the dialpad is hidden and the sliding menu is
     * told the list is busy. Returning to idle resumes the adapter and marks the menu idle again.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE){
            if(mDialerSearchController!=null){
                mDialerSearchController.getAdapter().resume();
            }
            if(mSlidingMenu != null){
    			mSlidingMenu.setScrollIdle(true);

    		}
        }else{
            if(mDialerSearchController!=null){
                mDialerSearchController.getAdapter().pause();
            }
            if (mParentFragment != null){
                ((DialpadFragment)mParentFragment).showDialpad(false);
            }
            if(mSlidingMenu != null){
    			mSlidingMenu.setScrollIdle(false);

    		}
        }
    }
    /**
     * Only the create-contact view is handled: it passes the current digits to the add-contact
     * action, so mDigits must be set by then.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dldf_tv_create_contact:
                CallUtils.actionAddToContact(mContext,mDigits.getText().toString());
                break;
            default:
            	CallUtils.logD(TAG, "no match viewID!!!");
            	break;
        }
    }
    public void configureScreenFromIntent(boolean filledDigits) {
        CallUtils.logD(TAG,"configureScreenFromIntent called!!!" + filledDigits);
        if(mDialerSearchController != null){
            mDialerSearchController.configureFromIntent(filledDigits);
        }
    }
    /**
     * Scrolls to the top only in portrait, only when asked to show, and only while the list is
     * visible; every call in this class passes false.
     */
    public void showSearhcArrow(boolean bIsShow){
    	CallUtils.logD(TAG,"showSearchCount called!!!" + bIsShow);
    	if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && bIsShow && isVisible(mListView)){
        	scrollToTop();
        }
    }
    public void animationSearchArrow(boolean bIsShow) {
        // The condition reduces to bIsShow being true with the list visible; unlike
        // showSearhcArrow, orientation is not checked.
        if((bIsShow || !isVisible(mListView)) && bIsShow && isVisible(mListView)){
            scrollToTop();
        }
    }
    public void scrollToTop(){
        // Needs more than one row, because with a single row the list is already at the top.
        if (mListView != null && mListView.getCount() > 1){
            post(mScrollToTopRunnable);
        }
    }
    /**
     * There are three outcomes. A positive count, or a null result, shows the list and hides the
     * other two views. A zero or negative count with typed digits shows the search-none panel with
     * city info and hides the list. A zero or negative count with no digits shows the empty text
     * instead, leaving the list's visibility unchanged.
     */
    @Override
    public void onDialerSearchResult(DialerSearchController.DialerSearchResult dialerSearchResult){
        if(mContext != null && mListView != null ){
            if(dialerSearchResult != null && dialerSearchResult.count <= 0){
                initializeSearchNone();
                // Reached only when the result is empty, so typed digits here mean "no match"
                // rather than "no frequent contacts".
                if (!isDigitsEmpty() && mDigits.getText().toString().length() >= DIGITS_ADD_TO_CONTACT_MIN_LENGTH){
                    if (getVisibility() != View.VISIBLE) {
                        setVisibility(View.VISIBLE);
                    }
                    setVisibility(mSearchNoneViewGroup, View.VISIBLE);
                    ((DialerSearchNone)mSearchNoneViewGroup).updateCityInfo(updateCityInfo(mDigits.getText().toString()));
                    showSearhcArrow(false);
                    mListView.setVisibility(View.GONE);
                    setVisibility(mEmptyView, View.GONE);
                }else{
                	initializeEmptyView();
                    setVisibility(mEmptyView, View.VISIBLE);
                    setVisibility(mSearchNoneViewGroup, View.GONE);
                    showSearhcArrow(false);
                }
            }else{
                setVisibility(mEmptyView, View.GONE);
                CallUtils.logD(TAG, "there is result, count="+mDialerSearchController.mDialerSearchCursorCount);
                if (getVisibility() != View.VISIBLE){
                	setVisibility(View.VISIBLE);
                }
                setVisibility(mSearchNoneViewGroup, View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            CallUtils.logD(TAG, "onDialerSearchResult leave successfully");
        }
    }
    /**
     * Returns false when mDigits is null, so callers that see false may still find the field
     * unset.
     */
    private boolean isDigitsEmpty() {
        return mDigits != null && mDigits.getText().length() == 0;
    }
    /**
     * The empty text is hidden as soon as digits exist, before the controller reruns the search
     * and reports a new result.
     */
    public void afterTextChanged(Editable input){
        if (input != null){
            CallUtils.logD(TAG, "afterTextChanged called, input="+input.toString());
        }
        if (mListView == null) {
            initializeWidget();
        }
        if(mDigits != null && mDigits.getText().length() > 0){
        	setVisibility(mEmptyView, View.GONE);
        }
        if(mDialerSearchController!= null){
            mDialerSearchController.afterTextChanged(input);
        }
        CallUtils.logD(TAG,"afterTextChanged leave successfully!");
    }
    /**
     * Tolerates children that are not yet created; a null view is only logged.
     */
    private void setVisibility(View view, int visibility) {
        if(view != null){
            view.setVisibility(visibility);
        }else{
            CallUtils.logE(TAG,"setVisibility param is null");
        }
    }
    /**
     * After the controller resumes, the cursor in a non-empty digits field is moved to the end of
     * the text.
     */
    public void onResume(){
        CallUtils.logD(TAG,"DialerSearchLayout onResume Entry");
        if(mDialerSearchController!=null){
            mDialerSearchController.onResume();
        }
        if(!isDigitsEmpty()){
            mDigits.setSelection(mDigits.length());
        }
        CallUtils.logD(TAG,"DialerSearchLayout onResume Leave");
    }
    public void onPause(){
        if(mDialerSearchController!=null){
            mDialerSearchController.onPause();
        }
        CallUtils.logD(TAG,"DialerSearchLayout onPause leave successfully!");
    }
    public void onDestroy(){
        if(mDialerSearchController!=null){
            mDialerSearchController.onDestroy();
        }
        CallUtils.logD(TAG,"DialerSearchLayout onDestroy leave successfully!");
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Only the dimension resource is reloaded; the views keep their current state.
        initializeResources();
    }
    /**
     * Offers the single "remove from frequent" item, and only in frequent mode, meaning no typed
     * digits. Positions are shifted by the header count so they index the adapter directly. The
     * index is stored even if no menu item is added.
     */
    private final View.OnCreateContextMenuListener mFrequentContextMenuListener =
        new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            	CallUtils.logD(TAG, "DialerSearchLayout onCreateContextMenu!!!");
                if(LISTVIEW_MODE_SEARCH != getListViewMode()){
                    AdapterView.AdapterContextMenuInfo info;
                    try{
                        // If the menu info is not adapter info, the cast fails and no menu is
                        // shown.
                        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    }catch (Exception e){
                        CallUtils.logE(TAG,"DialerSearchLayout onCreateContextMenu exception"+ e);
                        return;
                    }
                    mContextMenuSelectedItemIndex = info.position - mListView.getHeaderViewsCount();
                    CallLogCursorAdapter cursorAdapter =(CallLogCursorAdapter) mListView.getAdapter();
                    if (cursorAdapter != null) {
                        Cursor cursor = (Cursor) cursorAdapter.getItem(mContextMenuSelectedItemIndex);
                        if(cursor != null &&mParentFragment != null ){
                            ContactInfo callogDetailData = cursorAdapter.getContactInfo(cursor);
                            String strName = callogDetailData.name;
                            if(strName != null && strName.length() > 0){
                                menu.setHeaderTitle(strName);
                            }else{
                                // An unnamed contact gets an empty header title rather than none.
                                menu.setHeaderTitle("");
                            }
                            menu.add(ContextMenu.NONE, ContextMenuIds.DELETE_CURRENT, 0, mResource.getString(R.string.dialpad_remove_from_frequent));
                        }
                    }
                }
            }
        };
    private int getListViewMode(){
        return (mDigits != null && mDigits.length() > 0)?LISTVIEW_MODE_SEARCH:LISTVIEW_MODE_FREQUENT;
    }
    /**
     * Uses the index stored when the context menu was built. A starred contact is unstarred first,
     * because starring can keep it in the frequent list, and then its phone rows are re-created to
     * drop their usage data.
     */
    public void actionDeleteCurrent(String title) {
        CallUtils.logD(TAG,"actionDeleteCurrent, mContextMenuSelectedItemIndex="+mContextMenuSelectedItemIndex);
        if(mContextMenuSelectedItemIndex >= 0){
            CallLogCursorAdapter cursorAdapter =(CallLogCursorAdapter) mListView.getAdapter();
            if (cursorAdapter != null) {
                Cursor cursor = (Cursor) cursorAdapter.getItem(mContextMenuSelectedItemIndex);
                if(cursor != null && (!cursor.isAfterLast())){
                    int star = cursor.getInt(cursor.getColumnIndexOrThrow(Contacts.STARRED));
                    long lFrequentID = cursorAdapter.getContactInfo(cursor).callogId;
                    if(star == 1){
                        ContentValues values = new ContentValues();
                        values.put(Contacts.STARRED, 0);
                        mContext.getContentResolver().update(Contacts.CONTENT_URI,values, "_id=" + lFrequentID, null);
                    }
                    deleteFrequentContact(lFrequentID);
                }
            }
        }
    }
    /**
     * Returns null rather than an empty string when no digits field is set.
     */
    public String getDigitsText(){
        return mDigits!=null?mDigits.getText().toString():null;
    }

    /**
     * Spaces are removed before the lookup, so "010 1234" is queried as "0101234". A null number
     * or a failed lookup yields "".
     */
    private String updateCityInfo(String num) {
        String address = "";
        String tempAddress = null;
        if(num != null){
            num = num.replace(" ", "");
            tempAddress = CallUtils.queryCitybyNum(mContext, num);
            if(tempAddress != null){
                address = tempAddress;
            }
        }
        return address;
    }

    /**
     * Holds one phone data row's id, raw contact id, number and type, read before any row is
     * changed.
     */
    private class NumInfo{ 
		public NumInfo(Long dataid,long rawId, String num, int type){ 
			mRawid = rawId; 
			mNum = num; 
			mType = type; 
			mId = dataid;
		} 
		public long mRawid; 
		public String mNum; 
		public int mType; 
		public long mId; 
	}
    /*
     * Re-inserts every phone number of the contact as new data rows and deletes the old rows,
     * which drops their usage statistics.
     */
    private boolean deleteFrequentContact(long contactID) {
    	CallUtils.logD(TAG, "delFrequentContact's id="+ contactID);
    	ContentValues values = new ContentValues();

		long lDataID;
		long lRawID;
		String strNum;
		int nType;
		// All rows are read into memory and the cursor is closed before any insert or delete, so
		// the writes never touch data while the query cursor is still open.
		ArrayList<NumInfo> arrayListNumInfos = new ArrayList<NumInfo>();
		Cursor cursorNum = mContext.getContentResolver().query(
				Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.RAW_CONTACT_ID, Phone.NUMBER,
						Phone.TYPE }, Phone.CONTACT_ID + "=?",
				new String[] { Long.toString(contactID) }, null);
		/* query all the numbers */
		if (cursorNum != null) {
			CallUtils.logD(TAG, "delFrequentContact,contactID:" + contactID
					+ " has " + cursorNum.getCount() + " numbers");
			while (cursorNum.moveToNext()) {
				lDataID = cursorNum.getLong(0);
				lRawID = cursorNum.getLong(1);
				strNum = cursorNum.getString(2);
				nType = cursorNum.getInt(3);
				CallUtils.logD(TAG, "lDataID=" + lDataID + "; lRawID=" + lRawID
						+ "; strNum=" + strNum + "; nType=" + nType);
				NumInfo numInfo = new NumInfo(lDataID, lRawID, strNum, nType);
				arrayListNumInfos.add(numInfo);
			}
			cursorNum.close();
		}

		// Each row is copied first and the original deleted only when the copy succeeds. The first
		// failed insert returns false at once, leaving earlier rows already replaced. A failed
		// delete is only logged and the loop continues. A contact with no phone rows returns
		// false.
		if (arrayListNumInfos.size() > 0) {
			for (NumInfo numInfo : arrayListNumInfos) {
				values.clear();
				// Only the raw contact, MIME type, number and number type are written to the new
				// row; DATA1 and DATA2 are the columns Phone uses for number and type.
				values.put(Data.RAW_CONTACT_ID, numInfo.mRawid);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Data.DATA1, numInfo.mNum);
				values.put(Data.DATA2, numInfo.mType);
				Uri uriInsert = mContext.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
				if (uriInsert != null) {
					CallUtils.logD(TAG,
							"insert successfully, ready to delete old one!");
					lDataID = numInfo.mId;
					int nResultDelete = mContext.getContentResolver().delete(
							Data.CONTENT_URI, Data._ID + "=" + lDataID,
							null);
					if (nResultDelete == 1) {
						CallUtils.logD(TAG, "delete old one successfully!");
					} else {
						CallUtils.logD(TAG, "delete old one failed");
					}
				} else {
					CallUtils.logD(TAG,
							"insert failed, do not delete! exit!");
					return false;
				}
			}
			CallUtils.logD(TAG, "delFrequentContact successfully!!!");
			return true;
		}
		CallUtils.logD(TAG, "delFrequentContact failed, size < 0");
		return false;
    }
    /**
     * True when the empty text is showing, or when any digits are typed.
     */
    public boolean isFrequentListEmpty() {
		return ((isVisible(mEmptyView)) || 
				((mDigits != null) && (mDigits.getText().length() != 0)));
	}
    /**
     * Unstars every starred contact in the adapter's cursor in one batch to the contacts provider,
     * then deletes all usage feedback. The return value reflects only that final delete, and batch
     * errors are just printed.
     */
    @SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	public boolean clearFrequentContact() {
        CallUtils.logD(TAG, "clearFrequentContact called!!!");
        boolean nResult = false;
        CallLogCursorAdapter cursorAdapter =(CallLogCursorAdapter) mListView.getAdapter();
        if (cursorAdapter != null) {
            Cursor cursor = cursorAdapter.getCursor();
            if (cursor == null) {
            	CallUtils.logE(TAG, "clearFrequentContact get cursor null!");
            	return nResult;
            }
            // Resets the cursor to before the first row, so the loop visits every row wherever the
            // adapter last left it.
            cursor.moveToPosition(-1);
            // unstar all starred contacts in one batch
            ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
    		ContentValues values = new ContentValues();
    		values.put(Contacts.STARRED, 0);
            while(cursor.moveToNext()){
                int star = cursor.getInt(cursor.getColumnIndexOrThrow(Contacts.STARRED));
                if(star == 1){
            	    long lFrequentID = cursorAdapter.getContactInfo(cursor).callogId;
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Contacts.CONTENT_URI);
                    builder.withValues(values);
                    StringBuilder where = new StringBuilder();
                    where.append(Contacts._ID)
                         .append("=")
                         .append("'")
                         .append(lFrequentID)
                         .append("'");
                    builder.withSelection(where.toString(), null);
                    opList.add(builder.build());
                }
            }
			if (opList.size() > 0) {
			    try {
			        mContext.getContentResolver().applyBatch("com.android.contacts", opList);
			    } catch (RemoteException e) {
			        e.printStackTrace();
			    } catch (OperationApplicationException e) {
			        e.printStackTrace();
			    }
			}
        }
		int delFrequentResult;
		// The usage-feedback delete runs even when the adapter is missing, and a count of zero is
		// reported as failure.
		delFrequentResult = mContext.getContentResolver().delete(DataUsageFeedback.DELETE_USAGE_URI, null, null);
        if(delFrequentResult > 0){
            CallUtils.logD(TAG, "clearFrequentContact successfully");
            nResult = true;
        }else{
            CallUtils.logD(TAG, "clearFrequentContact failed");
        }
        return nResult;
    }

}
