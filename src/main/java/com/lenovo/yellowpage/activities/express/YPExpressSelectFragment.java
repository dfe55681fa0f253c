/*
 * Shows the express companies as a list with catalog rows, lets the user jump to a letter through
 * the quick locate bar, and finishes the host activity once a company row is tapped. onCreateView
 * inflates the layout, wires the list and the bar, fills the list from the data YPExpressUtils
 * already holds, and then asks the network for a fresh list. When that request succeeds while the
 * fragment is visible, the callback makes YPExpressUtils reload from the DB and refreshes the
 * list. Clicks and scroll events index mListItems by adapter position, so the field and the
 * adapter must always hold the same list.
 */
package com.lenovo.yellowpage.activities.express;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.yellowpage.activities.commonui.YPQuickLocateBar;
import com.lenovo.yellowpage.utils.YPUICallback;
import com.lenovo.yellowpage.utils.YellowPageNetwork;

import java.util.ArrayList;

/** Fragment for show express company list for selection.
 */
public class YPExpressSelectFragment extends Fragment implements
        AdapterView.OnItemClickListener, 
        YPQuickLocateBar.OnTouchingLetterChangedListener  {

    private static final String TAG = "YPExpressSelectFragment";
    // root contain view
    private View mRootView = null;
    // list view to show the express company list
    private ListView mListView = null;
    // view shown when list is empty
    private TextView mEmptyView = null;
    // List adapter
    private YPExpressSelectListAdapter mListAdapter = null;
    // Express info list items
    private ArrayList<YPExpressSelectListItem> mListItems = null;
    // activity object, used to get resource and service
    private Activity mActivity = null;
    /**
     * Same object as mActivity; the network callback hands it out through getContext.
     */
    private Context mContext = null;
    // YPExpressUtils
    private YPExpressUtils mYPExpressUtils = null;
    // QuickLocateToast
    private TextView mQuickLocateToast = null;
    // QuickLocateBar
    private YPQuickLocateBar mQuickLocateBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mContext = mActivity;
        // The shared utils instance is built from the application context, so it does not hold on
        // to this activity.
        mYPExpressUtils = YPExpressUtils.getInstance(mActivity.getApplicationContext());

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Passing false for attachToRoot is needed because the fragment framework adds the
        // returned view to the container itself.
        mRootView = inflater.inflate(R.layout.yp_list_and_quick_locate_bar_layout, container, false);
        // init all views from inflate object
        initView();
        // update the UI with current state
        updateUI();
        // request data from network
        requestExpressListFromNetWork();
        // return the view for show
        return mRootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Turns off the spinner that onPreUI may have started, so it does not keep spinning after
        // the list is gone.
        mActivity.setProgressBarIndeterminateVisibility(false);
    }

    /**
     * find and link the views with resource
     * set list adapter to list view
     */
    private void initView() {
        mEmptyView = (TextView) mRootView.findViewById(R.id.empty_view);
        mListView = (ListView) mRootView.findViewById(R.id.listview);
        mQuickLocateToast = (TextView) mRootView.findViewById(R.id.quick_locate_text);
        mQuickLocateBar = (YPQuickLocateBar) mRootView.findViewById(R.id.quick_locate_bar);
        
        mQuickLocateBar.setTextView(mQuickLocateToast);
        mQuickLocateBar.setOnTouchingLetterChangedListener(this);
        
        // The list shows this view whenever the adapter is empty; the callback swaps its text
        // between the loading and the empty message.
        mListView.setEmptyView(mEmptyView);

        mListView.setOnItemClickListener(this);
        
        mListView.setOnScrollListener(mOnScrollListener);

        mListAdapter = new YPExpressSelectListAdapter(mActivity);
        mListView.setAdapter(mListAdapter);
    }

    /**
     * update info of all contained views in this activity.
     */
    private void updateUI() {
        // The quick locate bar, mListItems and the adapter are all fed from the same
        // YPExpressUtils data. The lists can still be null when the DB held no express JSON.
        mQuickLocateBar.setEnableInitialList(mYPExpressUtils.getExpressInitialList());
        mListItems = mYPExpressUtils.getExpressDisplayListItems();
        mListAdapter.updateList(mListItems);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position can be used directly because the adapter was given this same list.
        YPExpressSelectListItem curItem = mListItems.get(position);
        // Catalog header rows ignore taps; only a normal company row saves its code and closes the
        // screen.
        if (curItem.mItemType == YPExpressSelectListItem.YP_LIST_ITEM_TYPE_NORMAL) {
            // save current selected express company code
            mYPExpressUtils.saveLastExpressCompanyCode(curItem.mExpressCompanyCode);
            mActivity.finish();
        }
    }

    private void requestExpressListFromNetWork() {
        YellowPageNetwork yellowPageNetwork = new YellowPageNetwork();
        
        // The callback gets onPreUI before the request and onPostUI with the result bundle
        // afterwards.
        yellowPageNetwork.getSupportExpressesComp(new YPExpressListUpdateCallback());
    }

    /**
     * UI cb while get express list by network.
     */
    private class YPExpressListUpdateCallback implements YPUICallback {

        @Override
        public void onPreUI() {
            Log.i(TAG, "YPExpressListUpdateCallback onPreUI");

            mEmptyView.setText(R.string.yp_getting_data);

            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onPostUI(Bundle result) {
            int netOpResult = result.getInt("net_op_result");
            Log.i(TAG, "YPExpressListUpdateCallback onPostUI netOpResult=" + netOpResult);
            // fragment is in visible then get network param success, update
            // list.
            if (null != YPExpressSelectFragment.this
                    && YPExpressSelectFragment.this.isVisible()) {
                // A net_op_result of 0 is the only case that reloads the parsed data and redraws;
                // any other code keeps the current list.
                if (netOpResult == 0) {
                    mYPExpressUtils.resetExpressParam();
                    updateUI();
                    Log.i(TAG, "YPExpressListUpdateCallback updated.");
                } else {
                    Log.w(TAG, "YPExpressListUpdateCallback not updated!");
                }
            } else {
                Log.w(TAG, "YPExpressListUpdateCallback fragment is not visible!");
            }
            
            // This runs whatever the outcome, so the empty view never stays on the loading
            // message.
            mEmptyView.setText(R.string.yp_empty_msg);

            mActivity.setProgressBarIndeterminateVisibility(false);
        }

        @Override
        public Context getContext() {
            return mContext;
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // An initial missing from the map yields index 0, so the list jumps to the top.
        mListView.setSelection(mYPExpressUtils.getListIndexByPinyin(s));
    }
    
    // OnScrollListener
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Hides the letter toast once scrolling stops.
                mQuickLocateBar.hideToast();
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            Log.d(TAG, "onScroll firstVisibleItem=" + firstVisibleItem 
                    + " visibleItemCount=" + visibleItemCount 
                    + " totalItemCount=" + totalItemCount);
            // firstVisibleItem is checked against mListItems, not totalItemCount. For example,
            // with 3 items and firstVisibleItem 5, no initial is selected.
            if (mListItems != null && firstVisibleItem < mListItems.size()) {
                YPExpressSelectListItem firstItem = mListItems.get(firstVisibleItem);
                // Highlights the initial of the top visible row, so the bar follows manual
                // scrolling.
                mQuickLocateBar.setSelectedInitial(firstItem.mInitial, true);
            }
        }
    };
}
