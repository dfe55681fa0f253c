/*
 * Shows one yellow-page entry, keyed by its source id and system id. updateFromDB fills the views
 * from the provider's entry row, or else builds the same JSON shape from the dialer_search row. A
 * server fetch started in onCreate calls updateFromDB again when it reports an update. The first
 * display records a viewed time, and this inserts the entry row if it was missing. The star menu
 * then toggles that row's starred column, and mStarred mirrors it for the menu title.
 */
package com.lenovo.yellowpage.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.utils.YPUICallback;
import com.lenovo.yellowpage.utils.YellowPageNetwork;
import com.lenovo.yellowpage.utils.YellowPageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One yellow-page entry (extras EXTRA_YELLOW_PAGE_SOURCE_ID and EXTRA_YELLOW_PAGE_SYSTEM_ID): its
 * name, branch and description and its numbers, a tap dialing one. The detail comes from the
 * entry row, else the dialer-search row, and is refreshed from the server. Opening it records the
 * viewed time; the menu stars or unstars it (the recent and favourite lists read both).
 */
public class YellowPageDetailActivity extends LenovoReaperActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "YellowPageDetailActivity";
    private static final int MENU_ID_STAR = 1;

    private String mSourceId = null;
    private String mSystemId = null;
    private boolean mStarred = false;
    /**
     * Set once the viewed time is written, so the refresh after the network fetch does not write
     * it a second time.
     */
    private boolean mViewedTimeSet = false;

    private TextView mName = null;
    private TextView mDesc = null;
    private ArrayAdapter<String> mNumberAdapter = null;
    /**
     * The adapter holds this same list, so updateFromDB refills it in place and then notifies the
     * adapter.
     */
    private final ArrayList<String> mNumbers = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yp_detail_layout);

        Intent intent = getIntent();
        mSourceId = intent.getStringExtra("EXTRA_YELLOW_PAGE_SOURCE_ID");
        mSystemId = intent.getStringExtra("EXTRA_YELLOW_PAGE_SYSTEM_ID");

        mName = (TextView) findViewById(R.id.tv_name);
        mDesc = (TextView) findViewById(R.id.tv_desc);
        ListView list = (ListView) findViewById(R.id.listview);
        list.setEmptyView(findViewById(R.id.empty_view));
        mNumberAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNumbers);
        list.setAdapter(mNumberAdapter);
        list.setOnItemClickListener(this);

        // Local data is shown first. The network fetch only triggers another read from the
        // database, and never fills the views itself.
        updateFromDB();
        new YellowPageNetwork().getDetail(mSourceId, mSystemId, new YPDetailCallback());
    }

    private String[] entryArgs() {
        // String.valueOf turns a missing extra into the text "null", so the selection still gets
        // two non-null args.
        return new String[] { String.valueOf(mSourceId), String.valueOf(mSystemId) };
    }

    /**
     * Takes the entry's content JSON and starred flag from the first matching entry row. An empty
     * or unparsable content falls back to dialer_search. When neither source gives a detail, the
     * views are left as they are and no viewed time is written.
     */
    private void updateFromDB() {
        String content = null;
        Cursor c = getContentResolver().query(YellowPageProviderContract.YPEntry.CONTENT_URI,
                new String[] { "content", "starred" }, "source_id=? AND system_id=?", entryArgs(), null);
        if (c != null) {
            if (c.moveToFirst()) {
                content = c.getString(0);
                mStarred = c.getInt(1) != 0;
            }
            c.close();
        }
        JSONObject detail = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                detail = new JSONObject(content);
            } catch (JSONException e) {
                Log.w(TAG, "bad entry content " + content);
            }
        }
        if (detail == null) {
            detail = getDetailFromDialerSearch();
        }
        if (detail == null) {
            return;
        }

        String name = detail.optString("name");
        mName.setText(name);
        getIdeafriendBaseInterface().setActionBarTitle(name);
        String branch = detail.optString("branch_name");
        String desc = detail.optString("desc");
        // Branch and description are joined with a space when both are present. Branch "A" with
        // desc "B" shows "A B". If either is empty, only the other is shown.
        mDesc.setText(TextUtils.isEmpty(branch) ? desc : (TextUtils.isEmpty(desc) ? branch : branch + " " + desc));
        mNumbers.clear();
        JSONArray numbers = detail.optJSONArray("numbers");
        // A missing "numbers" array leaves the list empty. optString turns each element into text.
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            mNumbers.add(numbers.optString(i));
        }
        mNumberAdapter.notifyDataSetChanged();

        if (!mViewedTimeSet) {
            mViewedTimeSet = true;
            setViewedTime(detail);
        }
        // The star title depends on mStarred, which this read may have changed, so the menu is
        // rebuilt.
        invalidateOptionsMenu();
    }

    /** The bundled entries are in dialer_search: name, numbers joined with "&", icon. */
    private JSONObject getDetailFromDialerSearch() {
        JSONObject detail = null;
        Cursor c = getContentResolver().query(YellowPageProviderContract.YPDialerSearch.CONTENT_URI,
                new String[] { "name", "numbers", "icon" }, "source_id=? AND system_id=?", entryArgs(), null);
        if (c != null) {
            if (c.moveToFirst()) {
                try {
                    detail = new JSONObject();
                    // The keys match the entry content JSON that updateFromDB reads and
                    // setViewedTime stores.
                    detail.put("id", mSystemId);
                    detail.put("source", mSourceId);
                    detail.put("name", c.getString(0));
                    detail.put("icon", c.getString(2));
                    JSONArray numbers = new JSONArray();
                    String joined = c.getString(1);
                    if (joined != null) {
                        // A null numbers column gives an empty array. Each part of the joined
                        // string between separators becomes one number.
                        for (String number : joined.split(YellowPageUtils.NUM_SEPARATOR)) {
                            numbers.put(number);
                        }
                    }
                    detail.put("numbers", numbers);
                } catch (JSONException e) {
                    // A JSON failure drops the whole detail, so the caller sees the same result as
                    // no row.
                    detail = null;
                }
            }
            c.close();
        }
        return detail;
    }

    /** Updates the entry row's viewed time, or adds the row with the detail shown. */
    private void setViewedTime(JSONObject detail) {
        ContentValues values = new ContentValues();
        values.put("viewed_time", System.currentTimeMillis());
        // If no entry row matches, the update changes 0 rows. The row is then inserted with the
        // ids and the shown detail, so later star toggles have a row to update.
        if (getContentResolver().update(YellowPageProviderContract.YPEntry.CONTENT_URI, values,
                "source_id=? AND system_id=?", entryArgs()) == 0) {
            values.put("source_id", mSourceId);
            values.put("system_id", mSystemId);
            values.put("content", detail.toString());
            getContentResolver().insert(YellowPageProviderContract.YPEntry.CONTENT_URI, values);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title reflects the current star state. onPrepareOptionsMenu keeps it in step after
        // each invalidateOptionsMenu.
        menu.add(0, MENU_ID_STAR, 0, mStarred ? R.string.yp_remove_from_favorites : R.string.yp_favorites);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(MENU_ID_STAR);
        if (item != null) {
            item.setTitle(mStarred ? R.string.yp_remove_from_favorites : R.string.yp_favorites);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_STAR) {
            ContentValues values = new ContentValues();
            // Writes the opposite of the current state. mStarred flips only if a row was actually
            // updated, so with no entry row the menu stays unchanged.
            values.put("starred", mStarred ? 0 : 1);
            if (getContentResolver().update(YellowPageProviderContract.YPEntry.CONTENT_URI, values,
                    "source_id=? AND system_id=?", entryArgs()) > 0) {
                mStarred = !mStarred;
                invalidateOptionsMenu();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ACTION_DIAL opens the dialer with the tapped number filled in, without placing the call.
        // fromParts encodes the number into the tel URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mNumbers.get(position), null));
        startActivity(intent);
    }

    private class YPDetailCallback implements YPUICallback {
        @Override
        public void onPreUI() {
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onPostUI(Bundle result) {
            setProgressBarIndeterminateVisibility(false);
            // The views are reloaded from the database only when the fetch reports an update and
            // the activity is not closing. Any other result leaves the local data shown.
            if (!isFinishing() && result.getInt(NET_OP_RESULT) == NET_OP_RESULT_SUCCESS_UPDATE) {
                updateFromDB();
            }
        }

        @Override
        public Context getContext() {
            return YellowPageDetailActivity.this;
        }
    }
}
