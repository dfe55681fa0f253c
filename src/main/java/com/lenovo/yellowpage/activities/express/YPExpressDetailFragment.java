/*
 * Shows the tracking history of one shipment, identified by the company and number extras of the
 * host activity's intent. When the view is built, it first fills the status line and the timeline
 * list from the detail already stored in the yellow-page provider. If the network is connected, it
 * then starts a query whose callback turns the activity's progress spinner on and off, and on
 * success re-reads the stored detail while the fragment is visible. Parsing is handed to
 * YPExpressDetailJsonParse and row drawing to YPExpressDetailListAdapter. mCompany and mNumber are
 * set in onCreate, before the view is built.
 */
package com.lenovo.yellowpage.activities.express;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.utils.YPUICallback;
import com.lenovo.yellowpage.utils.YellowPageNetwork;
import com.lenovo.yellowpage.utils.YellowPageUtils;

import java.util.ArrayList;

public class YPExpressDetailFragment extends Fragment {
    private static final String TAG = "YPExpressDetailFragment";

    public static final String KEY_EXPRESS_COMPANY = "expressCompany";
    public static final String KEY_EXPRESS_NUMBER = "expressNumber";

    /**
     * The parsed status code is used directly as an index, so the order here must match the codes:
     * 0 is in transit, 3 is delivered and 6 is return.
     */
    private static final int[] EXPRESS_STATUS_RES_ARRAY = {
        R.string.yp_express_status_in_transit,
        R.string.yp_express_status_collect,
        R.string.yp_express_status_question,
        R.string.yp_express_status_delivered,
        R.string.yp_express_status_sign_off,
        R.string.yp_express_status_delivering,
        R.string.yp_express_status_return
    };

    private View mRootView = null;
    private ListView mListView = null;
    private TextView mEmptyView = null;

    private TextView mTVNumber = null;
    private TextView mTVStatus = null;

    private YPExpressDetailListAdapter mListAdapter = null;
    private ArrayList<YPExpressDetailListItem> mDetailItems = null;

    private Activity mActivity = null;
    private Context mContext = null;

    private String mCompany = null;
    private String mNumber = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mContext = mActivity;

        mCompany = mActivity.getIntent().getStringExtra(KEY_EXPRESS_COMPANY);
        mNumber = mActivity.getIntent().getStringExtra(KEY_EXPRESS_NUMBER);
        Log.i(TAG, "mCompany=" + mCompany + " mNumber=" + mNumber);

        // A missing or empty company or number leaves nothing to query, so the host activity is
        // asked to finish.
        if(null == mCompany || mCompany.isEmpty() || null == mNumber || mNumber.isEmpty()) {
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.yp_express_detail_layout, container, false);

        initView();
        // Cached data is shown at once, so the screen has content even when the network query
        // below is skipped or fails.
        updateDetailFromDB();

        if(YellowPageUtils.isNetworkConnected(mContext)) {
            queryFromNetWork();
        } else {
            // With no connection, the empty view shows a no-network message, but only if the
            // stored detail produced no rows.
            mEmptyView.setText(R.string.online_backup_restore_no_network);
        }

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the spinner that onPreUI may have turned on, so it does not stay visible once the
        // view is gone.
        mActivity.setProgressBarIndeterminateVisibility(false);
    }

    private void initView() {
        mTVNumber = (TextView)mRootView.findViewById(R.id.tv_title);
        String number = getResources().getString(R.string.yp_express_num) + ":" + mNumber;
        mTVNumber.setText(number);

        mTVStatus = (TextView)mRootView.findViewById(R.id.tv_status);

        mEmptyView = (TextView)mRootView.findViewById(R.id.empty_view);

        mListView = (ListView)mRootView.findViewById(R.id.listview);
        // The list shows mEmptyView whenever the adapter has no rows, and the network callback
        // changes that view's text as the query moves along.
        mListView.setEmptyView(mEmptyView);
        mListAdapter = new YPExpressDetailListAdapter(mActivity);
        mListView.setAdapter(mListAdapter);
    }

    private String getExpressStatus(int status) {
        Log.i(TAG, "getExpressStatus status=" + status);
        String expressStatus = null;
        // Codes outside 0 to 6 give null. An example is -1, which the parser keeps when it never
        // read a status.
        if( 0 <= status && status < EXPRESS_STATUS_RES_ARRAY.length) {
            expressStatus = getResources().getString(EXPRESS_STATUS_RES_ARRAY[status]);
        } else {
            Log.i(TAG, "status is unexpect, status=" + status);
        }

        return expressStatus;
    }

    private void updateDetailFromDB() {
        Log.i(TAG, "updateDetailFromDB");

        String detail = getDetailFromDB();
        // When no row matches, the list and status keep their current contents.
        if( null == detail || detail.isEmpty()) {
            Log.i(TAG, "updateDetailFromDB null data!"); 
        } else {
            Log.i(TAG, "get express detail data from db ok, then update list UI."); 
            YPExpressDetailJsonParse json = new YPExpressDetailJsonParse();
            json.parseJson(detail);
            // A status that could not be mapped gives null here, and that null goes to setText.
            mTVStatus.setText(getExpressStatus(json.getStatus()));
            mDetailItems = json.getListItems();
            mListAdapter.updateList(mDetailItems);
        }
    }

    private String getDetailFromDB() {
        String detail = null;

        String[] columns = {
                "content"
        };

        String company = mCompany;
        String number = mNumber;

        // Selects only the stored JSON content for the exact company and track number pair.
        Cursor cursor = mContext.getContentResolver().query(
                YellowPageProviderContract.YPExpress.CONTENT_URI,
                columns,
                "company=? AND track_no=?",
                new String[] { String.valueOf(company), String.valueOf(number) },
                null);

        if (cursor != null) {
            // Only the first matching row is read. The cursor is closed whether or not a row was
            // found.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("content");
                detail = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        return detail;
    }

    private void queryFromNetWork() {
        Log.i(TAG, "queryFromNetWork...");
        YellowPageNetwork net = new YellowPageNetwork();
        net.queryExpress(mCompany, mNumber, new YPQueryCallback());
    }

    /**
     * Network callback. onPreUI shows a loading message and the spinner, and onPostUI gets a
     * Bundle whose "net_op_result" is 0 on success.
     */
    private class YPQueryCallback implements YPUICallback {
        @Override
        public void onPreUI() {
            Log.i(TAG, "YPQueryCallback onPreUI");
            mEmptyView.setText(R.string.yp_getting_data);
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onPostUI(Bundle result) {
            int netOpResult = result.getInt("net_op_result");
            Log.i(TAG, "YPQueryCallback onPostUI netOpResult=" + netOpResult);
            // The list is refreshed only while the fragment is visible, which avoids touching
            // views after the user has left the screen.
            if(null != YPExpressDetailFragment.this && YPExpressDetailFragment.this.isVisible()) {
                if(netOpResult == 0) {
                    // A successful query leads to a fresh read from the provider, not a parse of
                    // the Bundle, so the display always comes from the stored content.
                    updateDetailFromDB();
                    Log.i(TAG, "YPQueryCallback updated.");
                } else {
                    Log.w(TAG, "YPQueryCallback not updated!");
                }
            } else {
                Log.w(TAG, "YPQueryCallback fragment is not visible!");
            }
            // Runs whatever the outcome, so an empty list ends up showing the no-results text and
            // the spinner is stopped.
            mEmptyView.setText(R.string.yp_no_search_results);
            mActivity.setProgressBarIndeterminateVisibility(false);
        }

        @Override
        public Context getContext() {
            return mContext;
        }
    }
}
