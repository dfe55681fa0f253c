/*
 * Shows the call log under the current type and SIM filters in multi-select mode, with a delete
 * button below the list. Taps toggle rows in the adapter, and the button is enabled while anything
 * is picked. The query handler fills the adapter through onCallsFetched. Delete asks the adapter
 * for a where clause that covers the picks and the same two filters, runs it against the call log
 * off the main thread, and closes the screen when it is done.
 */
package com.lenovo.ideafriend.call.activities;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.calllog.CallLogCursorAdapter;
import com.lenovo.ideafriend.call.calllog.CallLogQueryHandler;
import com.lenovo.ideafriend.call.calllog.CalllogAdapterInterface;
import com.lenovo.ideafriend.call.common.CallUtils;

/**
 * Deletes several rows of the call log at once: the calls of the call log's filters (the type
 * filter comes as the extra "calllog_type_filter", the SIM filter from the preferences), rows
 * picked by tapping them; a row stands for all the calls of its number.
 */
public class CallLogMultipleDeleteActivity extends Activity implements CalllogAdapterInterface,
        CallLogQueryHandler.Listener {
    private CallLogCursorAdapter mAdapter;
    private CallLogQueryHandler mQueryHandler;
    private Button mDeleteButton;
    private int mTypeFilter;
    private int mSimFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTypeFilter = getIntent().getIntExtra("calllog_type_filter", CallUtils.FILTER_TYPE_ALL);
        // Unlike the type filter, the SIM filter is read from the default shared preferences, so
        // the list and the delete clause both use whatever value is stored there.
        mSimFilter = PreferenceManager.getDefaultSharedPreferences(this).getInt("calllog_sim_filter", CallUtils.FILTER_SIM_ALL);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        // A height of 0 with weight 1 gives the list all the height the button leaves, which keeps
        // the button at the bottom.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mDeleteButton = new Button(this);
        mDeleteButton.setText(R.string.delete_selected_calls);
        // The button stays disabled until a row is picked, so an empty delete cannot be started.
        mDeleteButton.setEnabled(false);
        root.addView(mDeleteButton);
        setContentView(root);

        mAdapter = new CallLogCursorAdapter(this, this) {
            {
                // The instance initializer switches the adapter into multi-select mode before the
                // list is attached.
                setmEnterMultiSelActionMode(true);
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value returned after the toggle decides the button: above zero enables it,
                // so unpicking the last row disables it again.
                int selected = mAdapter.changeSelectedStatusToMap(position);
                mAdapter.notifyDataSetChanged();
                mDeleteButton.setEnabled(selected > 0);
            }
        });
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        mQueryHandler = new CallLogQueryHandler(getContentResolver(), this);
        fetchCalls();
    }

    private void deleteSelected() {
        // The clause is built on the main thread from the picks at tap time, before the task
        // starts, so later adapter changes do not alter what is deleted; disabling the button
        // stops a second tap from starting another delete.
        final String where = mAdapter.getDeleteFilter(mSimFilter, mTypeFilter);
        mDeleteButton.setEnabled(false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                getContentResolver().delete(Calls.CONTENT_URI_WITH_VOICEMAIL, where, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                finish();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the cursor from the adapter when the screen goes away.
        mAdapter.changeCursor(null);
    }

    @Override
    public void fetchCalls() {
        mQueryHandler.fetchCallsJionDataView(mSimFilter, mTypeFilter);
    }

    @Override
    public EditText getDigits() {
        return null;
    }

    @Override
    public void onCallsFetched(Cursor cursor) {
        // A result that arrives after finish() has no adapter to take it, so the cursor is closed
        // here instead.
        if (isFinishing()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        mAdapter.setLoading(false);
        mAdapter.changeCursor(cursor);
        // a new cursor drops the picks (their positions may now be other calls)
        mDeleteButton.setEnabled(mAdapter.getSelectedItemCount() > 0);
    }

    @Override
    public void onVoicemailStatusFetched(Cursor statusCursor) {
        // Voicemail status is not shown on this screen, so the cursor is only closed.
        if (statusCursor != null) {
            statusCursor.close();
        }
    }

    @Override
    public void onCallsDeleted() {
    }
}
