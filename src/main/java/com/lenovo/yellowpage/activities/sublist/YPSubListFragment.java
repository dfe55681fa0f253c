/*
 * Shows the entries of one yellow page category whose id comes from the starting intent. The list
 * is first filled from JSON cached in the content provider, then a network request starts; when it
 * succeeds, the list is rebuilt from the provider again. Each rebuild starts a background task
 * that loads icons stored in the provider. After that task, any icon still missing is requested
 * from the network item by item, and each answer reloads that icon and redraws the list. The
 * window's indeterminate progress indicator is turned on and off around these steps.
 */
package com.lenovo.yellowpage.activities.sublist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.utils.YPEventProcess;
import com.lenovo.yellowpage.utils.YPUICallback;
import com.lenovo.yellowpage.utils.YellowPageNetwork;
import com.lenovo.yellowpage.utils.YellowPageUtils;

import java.util.ArrayList;

public class YPSubListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "YPSubListFragment";
    public static final String KEY_CATEGORY_ID = "categoryId";
    public static final String KEY_TITLE = "title";

    private TextView mEmptyTextView = null;
    private ListView mListView = null;
    /**
     * Shared by the adapter, the click handler and the icon loaders; each rebuild replaces it with
     * a newly parsed list.
     */
    private ArrayList<YPSubListItem> mYPSubListItems = null;
    private YPSubListAdapter mYPSubListAdapter = null;
    private Activity mActivity = null;
    private Context mContext = null;
    // category id passed in by the starting intent
    private String mCategoryId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = mActivity;

        final Intent intent = mActivity.getIntent();
        mCategoryId = intent.getStringExtra(KEY_CATEGORY_ID);
        // Without a category id there is nothing to show, so the host activity is closed.
        if(mCategoryId == null || mCategoryId.isEmpty()) {
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.yp_sub_list_layout, container, false);
        mListView = (ListView) parentView.findViewById(R.id.listview);
        mEmptyTextView = (TextView) parentView.findViewById(R.id.empty_view);
        mListView.setEmptyView(mEmptyTextView);
        mListView.setOnItemClickListener(this);

        // The adapter must exist before updateListFromDB, which hands it the parsed list; cached
        // data shows first and the network answer refreshes it later.
        mYPSubListAdapter = new YPSubListAdapter(mActivity);
        updateListFromDB();
        requestDataFromNetWork();
        mListView.setAdapter(mYPSubListAdapter);

        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns off the progress indicator that a pending task or callback may have left on.
        mActivity.setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Returns true only when cached data was found and parsed; icon loading starts only in that
     * case.
     */
    private boolean updateListFromDB() {
        Log.i(TAG, "YPSubListFragment updateListFromDB");
        boolean isUpdated = false;
        do {
            String categoryData = getDataFromDB();
            if (categoryData == null || categoryData.isEmpty()) {
                Log.i(TAG, "updateListFromDB null data!");
                break;
            }

            Log.i(TAG, "get category data from db ok, then update list UI.");
            YPSubListJsonParse subListJsonParse = new YPSubListJsonParse();
            subListJsonParse.parseJson(categoryData);
            mYPSubListItems = subListJsonParse.getYPSubList();
            mYPSubListAdapter.updateList(mYPSubListItems);
            isUpdated = true;
            updateIconsAsync();
        } while (false);
        return isUpdated;
    }

    private String getDataFromDB() {
        String categoryData = null;
        String clauses = "key=?";
        // The row key is 'category' followed by the id, e.g. 'category12' for id '12', passed as a
        // selection argument.
        String[] clauseArgs = new String[] { "category" + mCategoryId };
        String[] projections = new String[1];
        projections[0] = "content";
        Cursor cCategory = mContext.getContentResolver().query(YellowPageProviderContract.YPContentValues.CONTENT_URI,
                projections, clauses, clauseArgs, null);

        if(cCategory != null) {
            if(cCategory.moveToFirst()) {
                int colCategoryIndex = cCategory.getColumnIndex("content");
                categoryData = cCategory.getString(colCategoryIndex);
            }
            cCategory.close();
        }

        return categoryData;
    }

    private void requestDataFromNetWork() {
        Log.i(TAG, "requestDataFromNetWork...");
        YellowPageNetwork yellowPageNetwork = new YellowPageNetwork();
        // The answer arrives through YPDataUpdateCallback.
        yellowPageNetwork.getCategoryList(mCategoryId, new YPDataUpdateCallback());
    }

    /**
     * Call back method to handle list item click event
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        do {
            // The position indexes mYPSubListItems, the same list last handed to the adapter.
            final YPSubListItem curItem = mYPSubListItems.get(position);
            if (curItem.mItemType != YPSubListItem.YP_SUB_LIST_ITEM_TYPE_SUMMARY) {
                break; // click ignored for disabled listview item
            }
            String listItemId = curItem.mSystemId;
            String name = curItem.mName;
            String method = curItem.mMethod;
            String param = curItem.getParamByKey("url");

            Log.i(TAG,"yp sub list click:"+ "id:" + listItemId + "\r\nname:"
                    + name + "\r\nmethod:" + method + "\r\nparam:"+ param);

            // Handling of the item's method is left to YPEventProcess; the fields read above only
            // feed the log.
            YPEventProcess.eventProcess(mActivity, curItem);
        } while (false);
    }

    private void updateIconsAsync() {
        UpdateIconsTask updateIconsTask = new UpdateIconsTask();
        updateIconsTask.execute();
    }

    /**
     * Local class for update icons,usage for currentDataStruct mYPSubListItems
     */
    private class UpdateIconsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown for the duration of the background pass and turned off in onPostExecute.
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Runs off the UI thread and fills mIconDrawable on the items in place; the list is
            // redrawn only in onPostExecute.
            updateIconsFromDB();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mYPSubListAdapter.notifyDataSetChanged();
            // Network requests follow the provider pass, so only icons still missing afterwards
            // are fetched.
            updateIconsFromNetWork();
            mActivity.setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Looks up only summary items that have a non-empty icon name and no drawable yet; items not
     * found stay null for the network pass.
     */
    private void updateIconsFromDB() {
        if(mYPSubListItems == null) {
            Log.e(TAG, "updateIconsFromDB mYPSubListItems is null!");
            return;
        }

        for(YPSubListItem item : mYPSubListItems) {
            if(item.mItemType != YPSubListItem.YP_SUB_LIST_ITEM_TYPE_SUMMARY) {
                continue;
            }

            if(item.mIconDrawable == null && item.mIconName != null && !item.mIconName.isEmpty()) {
                item.mIconDrawable = YellowPageUtils.getIconDrawableFromDB(mContext, item.mIconName);
                if (item.mIconDrawable != null) {
                    Log.i(TAG, "updateIconsFromDB get ok, name:" + item.mName + " icon:" + item.mIconName);
                } else {
                    Log.i(TAG, "updateIconsFromDB get null,name:" + item.mName + " icon:" + item.mIconName);
                }
            }
        }
    }

    private void updateIconsFromNetWork() {
        if(mYPSubListItems == null) {
            Log.e(TAG, "updateIconsFromNetWork mYPSubListItems is null!");
            return;
        }
        for(YPSubListItem item : mYPSubListItems) {
            if(item.mItemType != YPSubListItem.YP_SUB_LIST_ITEM_TYPE_SUMMARY) {
                continue;
            }

            if(item.mIconDrawable == null && item.mIconName != null && !item.mIconName.isEmpty()) {
                // Makes one request per missing icon, each with its own callback bound to the
                // item, so answers can arrive in any order.
                YellowPageNetwork iconReq = new YellowPageNetwork();
                iconReq.getImg(item.mIconName, new YPGetIconCallback(item));
                Log.i(TAG, "updateIconsByNetWork item:" + item.mName + " iconName=" + item.mIconName);
            }
        }
    }

    private class YPGetIconCallback implements YPUICallback {

        /**
         * The item whose icon this request fetches; onPostUI writes the drawable into it.
         */
        private YPSubListItem mYPSubListItem = null;

        public YPGetIconCallback(YPSubListItem item) {
            mYPSubListItem = item;
        }

        @Override
        public void onPreUI() {
            Log.i(TAG, "YPGetIconCallback onPreUI");
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onPostUI(Bundle bundle) {
            // A null bundle does nothing, not even hiding the progress indicator.
            if (bundle != null) {
                int netOpResult = bundle.getInt("net_op_result");
                Log.i(TAG, "YPGetIconCallback onPostUI netOpResult=" + netOpResult);
                // Answers that arrive while the fragment is not visible are dropped without
                // touching the item.
                if(YPSubListFragment.this == null || !YPSubListFragment.this.isVisible()) {
                    Log.w(TAG, "YPGetIconCallback fragment is not visible!");
                } else if(netOpResult == 0) {
                    String iconName =
                            bundle.getString("net_op_para_pic_name");
                    mYPSubListItem.mIconDrawable =
                            YellowPageUtils.getIconDrawableFromDB(mContext, iconName);
                    mYPSubListAdapter.notifyDataSetChanged();
                    Log.i(TAG, "YPGetIconCallback updated.");
                } else {
                    Log.w(TAG, "YPGetIconCallback not updated!");
                }
                // Hidden after every answer that has a bundle, whatever its result.
                mActivity.setProgressBarIndeterminateVisibility(false);
            }
        }

        @Override
        public Context getContext() {
            return mContext;
        }
    }

    private class YPDataUpdateCallback implements YPUICallback {

        @Override
        public void onPreUI() {
            Log.i(TAG, "YPDataUpdateCallback onPreUI");
            // The empty view shows a loading message while the request runs and is set back to the
            // empty message in onPostUI.
            mEmptyTextView.setText(R.string.yp_getting_data);
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onPostUI(Bundle bundle) {
            int netOpResult = bundle.getInt("net_op_result");
            Log.i(TAG, "YPDataUpdateCallback onPostUI netOpResult=" + netOpResult);
            // Not isVisible(): a quick answer comes before the view is in a window.
            if(YPSubListFragment.this == null || !isAdded() || isHidden()) {
                Log.w(TAG, "YPDataUpdateCallback fragment is not visible!");
            } else if(netOpResult == 0) {
                // Rereads the provider rather than the bundle, which rebuilds the list and
                // restarts icon loading.
                updateListFromDB();
                Log.i(TAG, "YPDataUpdateCallback updated.");
            } else {
                Log.w(TAG, "YPDataUpdateCallback not updated!");
            }
            mEmptyTextView.setText(R.string.yp_empty_msg);
            mActivity.setProgressBarIndeterminateVisibility(false);
        }

        @Override
        public Context getContext() {
            return mContext;
        }
    }
}
