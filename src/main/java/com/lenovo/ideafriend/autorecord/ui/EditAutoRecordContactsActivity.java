/*
 * Lets the user add a phone number, with an optional name, to the auto-record list, or edit an
 * entry already there. When the launching intent carries an item id, the activity enters edit
 * mode. A cursor loader then fetches that one row by _id, and bindData copies its fields into the
 * name and number fields and keeps the number as the previous one. Picking a contact suggestion in
 * the number field fills both fields. The save action checks that the number is not empty and
 * hands the data to a background task, which updates the row in edit mode or inserts a new one
 * only if the number is not already listed.
 */
package com.lenovo.ideafriend.autorecord.ui;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.lenovo.ideafriend.IdeafriendActionBarActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.ui.RecipientsAdapter;
import com.lenovo.ideafriend.autorecord.AutoRecordSuperHelper;
import com.lenovo.ideafriend.autorecord.data.AutoRecordData;
import com.lenovo.ideafriend.autorecord.provider.AutoRecordDBHelper;

public class EditAutoRecordContactsActivity extends IdeafriendActionBarActivity {
    private EditText mName;
    private AutoCompleteTextView mNumber;
    /**
     * Row _id of the entry being edited, read from the intent extra; it is only used in edit mode.
     */
    private int mDataId;
    /**
     * Number the entry had when it was loaded; it is passed to the update helper along with the
     * new data.
     */
    private String oldNumber;
    private Context mContext;
    /**
     * Set once in onCreate; it chooses between loading and updating an existing row and inserting
     * a new one.
     */
    private boolean mIsEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_auto_record_contacts_number);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        mContext = this;
        // The presence of the extra, not its value, switches on edit mode.
        if (intent.hasExtra("extra_auto_record_contacts_item_id")) {
            mIsEditMode = true;
            mDataId = intent.getIntExtra("extra_auto_record_contacts_item_id", -1);
        }
        initUI();
        if (mIsEditMode) {
            try {
                // Loader id 0 with no arguments; restartLoader drops any earlier loader with the
                // same id, so the query runs with the current mDataId.
                getLoaderManager().restartLoader(0, null, mFilterLoaderListener);
            } catch (Exception e) {
                System.err.println(e);
            }
        }
    }

    private void initUI() {
        mName = (EditText)findViewById(R.id.name_number);
        mNumber = (AutoCompleteTextView)findViewById(R.id.recipients);
        // The adapter supplies contact suggestions while the user types a number.
        mNumber.setAdapter(new RecipientsAdapter(mContext));
        mNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // After a suggestion is chosen, the name and number are pulled from the whole
                // text, and the field is then replaced by the bare number.
                Spanned sp = mNumber.getText();
                String name = RecipientsAdapter.getFieldAt("name", sp, 0, sp.length(), mContext);
                String number = RecipientsAdapter.getFieldAt("number", sp, 0, sp.length(), mContext);
                Log.d("EditAutoRecordContactsActivity", "mNumber onItemClick: mame = " + name + ",mumber = " + number);
                mNumber.setText(number);
                if (!TextUtils.isEmpty(number)) {
                    // Puts the cursor after the inserted number.
                    mNumber.setSelection(number.length());
                }
                mName.setText(name);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_auto_record_contacts_menu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A missing number shows a toast and saves nothing, while an empty name is allowed; the write
     * itself runs off the main thread.
     */
    private void doSaveAction() {
        AutoRecordData contactsNumberInfo = new AutoRecordData();
        contactsNumberInfo.itemNumber = mNumber.getText().toString();
        contactsNumberInfo.itemName = mName.getText().toString();
        if (TextUtils.isEmpty(contactsNumberInfo.itemNumber)) {
            Toast.makeText(mContext, R.string.error_message_auto_record_number_empty, Toast.LENGTH_SHORT).show();
        } else {
            new saveTask(this, contactsNumberInfo).execute();
        }
    }

    /**
     * Fills the fields from the first row only; a null or empty cursor leaves the fields and
     * oldNumber unchanged.
     */
    private void bindData(Cursor c) {
        AutoRecordData contactsNumberItemData = null;
        if (c != null && c.moveToFirst()) {
            contactsNumberItemData = AutoRecordData.fromCursor(c);
        }
        if (contactsNumberItemData != null) {
            mName.setText(contactsNumberItemData.itemName);
            mNumber.setText(contactsNumberItemData.itemNumber);
            if (!TextUtils.isEmpty(contactsNumberItemData.itemNumber)) {
                mNumber.setSelection(contactsNumberItemData.itemNumber.length());
            }
            oldNumber = contactsNumberItemData.itemNumber;
        }
    }

    /**
     * Runs the database write off the UI thread and reports the outcome as an Integer: 0 when
     * saved, -1 when a new number is already in the list.
     */
    private class saveTask extends AsyncTask<Void, Void, Integer>{

        private Context mContext;
        AutoRecordData mInfo;

        public saveTask(Context context, AutoRecordData info) {
            mContext = context;
            mInfo = info;
        }
        @Override
        protected void onPreExecute () {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Edit mode always returns 0, so the duplicate check only applies to new entries.
            int result = 0;
            if (mIsEditMode) {
                AutoRecordSuperHelper.updateAutoRecorData(mContext, mInfo, mDataId, oldNumber);
            } else {
                // Example: adding a number already in the list returns -1, which shows the error
                // toast and keeps the activity open.
                if (AutoRecordSuperHelper.isNumberInAutoRecordlist(mContext,mInfo.itemNumber)) {
                    result = -1;
                } else {
                    AutoRecordSuperHelper.fillAutoRecordData(mContext, mInfo);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == -1) {
                Toast.makeText(mContext, R.string.toast_add_local_record_data_error, Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
    }

    /**
     * Up behaves like Back, and the save item runs validation and saving; any other item goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            case R.id.action_save:
                doSaveAction();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Queries the single auto-record row whose _id equals mDataId, using the list fragment's
     * projection so that AutoRecordData.fromCursor can read it.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mFilterLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public CursorLoader onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(mContext);
            // Example: mDataId 7 gives the selection "_id = 7".
            String selection = "_id = " + String.valueOf(mDataId);
            Uri.Builder builder = AutoRecordDBHelper.AutoRecordDatabase.
                    TableAutoRecordNumber.TABLE_URI.buildUpon();
            loader.setUri(builder.build());
            loader.setProjection(AutoRecordContactsListFragment.
                    AutoRecordDataQuery.AUTO_RECORD_FILTER_PROJECTION);
            loader.setSelection(selection);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Called on the main thread when the query completes; bindData copes with a null
            // cursor.
            bindData(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
}
