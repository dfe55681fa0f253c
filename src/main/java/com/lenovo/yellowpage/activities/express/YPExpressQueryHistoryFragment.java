/*
 * Lists saved express queries, loads them newest first from the YellowPage content provider on a
 * background task, and lets the user reopen a query's detail or clear all entries.
 * mQueryHistoryListItems is the shared state: the load task replaces it and hands it to the
 * adapter, item clicks index into it by position, and the clear task deletes each of its company
 * and number pairs and then empties it. The clear menu item is shown only when that list has
 * entries and mIsClearHistoryTaskRunning is false. Both tasks switch the status text shown through
 * the empty view and the action bar progress indicator.
 */
package com.lenovo.yellowpage.activities.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.utils.YellowPageUtils;

import java.util.ArrayList;

public class YPExpressQueryHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "YPExpressQueryHistoryFragment";
    //清除全部查询历史的菜单ID
    private static final int YP_EXPRESS_QUERY_HISTORY_MENU_ID_CLEAR = 1;

    private View mRootView = null;
    private ListView mListView = null;
    private TextView mEmptyView = null;
    private YPExpressQueryHistoryListAdapter mListAdapter = null;
    /**
     * Null until the first load finishes; the adapter receives this same instance, so list
     * positions match its indices.
     */
    private ArrayList<YPExpressQueryHistoryListItem> mQueryHistoryListItems = null;
    private Activity mActivity = null;
    private Context mContext = null;
    private YPExpressUtils mYPExpressUtils = null;
    /**
     * Set in ClearAllQueryHistoryTask's onPreExecute and reset in its onPostExecute, both on the
     * UI thread; onPrepareOptionsMenu reads it.
     */
    private boolean mIsClearHistoryTaskRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mContext = mActivity;
        mYPExpressUtils = YPExpressUtils.getInstance(mActivity.getApplicationContext());

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.yp_sub_list_layout, container, false);

        initView();

        // A fresh load starts each time the view is created.
        updateQueryHistoryAsync();
        return mRootView;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, YP_EXPRESS_QUERY_HISTORY_MENU_ID_CLEAR, 
                Menu.NONE, R.string.yp_clear_all_query_history);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hidden while a clear runs, before the first load finishes (null), or when there is no
        // history.
        if (!mIsClearHistoryTaskRunning 
                && mQueryHistoryListItems != null && !mQueryHistoryListItems.isEmpty()) {
            makeMenuItemVisible(menu, YP_EXPRESS_QUERY_HISTORY_MENU_ID_CLEAR, true);        
        } else {
            makeMenuItemVisible(menu, YP_EXPRESS_QUERY_HISTORY_MENU_ID_CLEAR, false);
        }
    }
    
    private void makeMenuItemVisible(Menu menu, int itemId, boolean visible) {
        final MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
        case YP_EXPRESS_QUERY_HISTORY_MENU_ID_CLEAR:
            showClearAllConfirmDialog();
            break;
        default:
            break;
        }
        // The clear action only opens the dialog; nothing is deleted until OK is pressed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.setProgressBarIndeterminateVisibility(false);
    }
    
    private void initView() {
        mEmptyView = (TextView) mRootView.findViewById(R.id.empty_view);
        mListView = (ListView) mRootView.findViewById(R.id.listview);
        // The empty view also carries the status text the tasks set: loading, clearing, or no
        // history.
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);

        mListAdapter = new YPExpressQueryHistoryListAdapter(mActivity);
        mListView.setAdapter(mListAdapter);
    }

    private class UpdateQueryHistoryTask extends AsyncTask<Void, Void,
            ArrayList<YPExpressQueryHistoryListItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Until the load completes, the empty view shows the loading text instead of "no
            // history".
            mEmptyView.setText(R.string.yp_getting_data);
            //让actionbar在之后显示刷新(向右转箭头)的动画。
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected ArrayList<YPExpressQueryHistoryListItem> doInBackground(
                Void... arg0) {
            return getQueryHistoryFromDB();
        }

        @Override
        protected void onPostExecute(
                ArrayList<YPExpressQueryHistoryListItem> result) {
            super.onPostExecute(result);
            // The previous list is emptied before being replaced by the new result.
            if (mQueryHistoryListItems != null) {
                mQueryHistoryListItems.clear();
                mQueryHistoryListItems = null;
            }
            mQueryHistoryListItems = result;
            // The adapter gets the same list object that onItemClick and clearAllQueryHistory use.
            mListAdapter.updateList(mQueryHistoryListItems);
            mEmptyView.setText(R.string.yp_no_query_history);
            //停止actionbar的刷新动画。
            mActivity.setProgressBarIndeterminateVisibility(false);
        }

        private ArrayList<YPExpressQueryHistoryListItem> getQueryHistoryFromDB() {
            ArrayList<YPExpressQueryHistoryListItem> listItems = new ArrayList<YPExpressQueryHistoryListItem>();

            final String[] PROJECTION = {
                    "company",
                    "track_no",
                    "content",
            };
            // Rows come newest first by the time column.
            final String SORT_ORDER = "time DESC";
            
            Cursor cursor = mContext.getContentResolver().query(
                    YellowPageProviderContract.YPExpress.CONTENT_URI, PROJECTION, null, null, SORT_ORDER);
            // A null cursor leaves the list empty, so the screen shows the no-history text.
            if (cursor != null) {
                final int COLUMN_COMPANY_CODE_INDEX = cursor
                        .getColumnIndex("company");
                final int COLUMN_NUMBER_INDEX = cursor
                        .getColumnIndex("track_no");
                final int COLUMN_QUERY_RESULT_INDEX = cursor
                        .getColumnIndex("content");
                while (cursor.moveToNext()) {
                    cursor.getString(COLUMN_QUERY_RESULT_INDEX);
                    String companyCode = cursor
                            .getString(COLUMN_COMPANY_CODE_INDEX);
                    String number = cursor.getString(COLUMN_NUMBER_INDEX);

                    YPExpressQueryHistoryListItem item = new YPExpressQueryHistoryListItem();
                    item.mExpressCompanyCode = companyCode;
                    // The display name is looked up for each row from the stored company code.
                    item.mExpressFullName = mYPExpressUtils.getExpressFullName(companyCode);
                    item.mExpressNumber = number;
                    listItems.add(item);
                }
                cursor.close();
            }
            Log.i(TAG, "get query history num="+listItems.size());
            return listItems;
        }
        
    }
   
    private void updateQueryHistoryAsync() {
        UpdateQueryHistoryTask updateQueryHistoryTask = new UpdateQueryHistoryTask();
        updateQueryHistoryTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position maps straight into the shared list, which matches the adapter's data.
        YPExpressQueryHistoryListItem curItem = mQueryHistoryListItems.get(position);
        mYPExpressUtils.openDetailUI(mActivity, curItem.mExpressCompanyCode, curItem.mExpressNumber);
    }

    private class ClearAllQueryHistoryTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsClearHistoryTaskRunning = true;
            mEmptyView.setText(R.string.yp_clear_all_hint);
            // Empties the adapter first so the clearing hint shows through the empty view while
            // rows are deleted.
            mListAdapter.updateList(null);
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            clearAllQueryHistory();
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only the status text and flag are reset; the adapter stays empty because the shared
            // list was cleared.
            mEmptyView.setText(R.string.yp_no_query_history);
            mIsClearHistoryTaskRunning = false;
            mActivity.setProgressBarIndeterminateVisibility(false);
        }
    }
    
    private void clearAllQueryHistoryAsync() {
        ClearAllQueryHistoryTask clearAllTask = new ClearAllQueryHistoryTask();
        clearAllTask.execute();
    }
    
    /**
     * Runs on the background thread. It deletes each entry by its company and number, e.g. three
     * items give three deleteExpressQueryHistory calls, then clears the shared list so the menu
     * stays hidden. With a null or empty list it only logs.
     */
    private void clearAllQueryHistory() {
        if (mQueryHistoryListItems != null && !mQueryHistoryListItems.isEmpty()) {
            for (YPExpressQueryHistoryListItem item : mQueryHistoryListItems) {
                YellowPageUtils.deleteExpressQueryHistory(mContext,
                        item.mExpressCompanyCode, item.mExpressNumber);
            }
            mQueryHistoryListItems.clear();
        } else {
            Log.i(TAG, "clearAllSearchHistory mSearchHistoryList is NULL OR EMPTY!");
        }
    }

    
    private void showClearAllConfirmDialog() {
        // The message is the menu title with a question mark appended.
        String notifyString = getString(R.string.yp_clear_all_query_history)+"?";

        final AlertDialog dialog = (new AlertDialog.Builder(getActivity()))
                .setTitle(R.string.yp_clear_all).setMessage(notifyString)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Clearing starts only on OK; the cancel button has no listener
                                // and just closes the dialog.
                                clearAllQueryHistoryAsync();
                            }
                        }).create();
        dialog.show();
    }

}
