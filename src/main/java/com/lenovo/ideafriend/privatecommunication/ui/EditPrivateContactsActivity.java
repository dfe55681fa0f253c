/*
 * Screen for adding a number to the private contacts list or editing an existing entry. An intent
 * extra carrying the row id switches it into edit mode: a CursorLoader reads that private_person
 * row, and bindData fills the name and number fields and keeps the old number. The number field
 * autocompletes from RecipientsAdapter and fills both fields when a suggestion is picked. Saving
 * from the menu checks the number, then hands the work to saveTask, which calls
 * PrivateSpaceSuperHelper off the main thread and either closes the screen or warns of a
 * duplicate.
 */
package com.lenovo.ideafriend.privatecommunication.ui;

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
import com.lenovo.ideafriend.privatecommunication.PrivateSpaceSuperHelper;
import com.lenovo.ideafriend.privatecommunication.data.PrivateData;
import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceDBHelper;

/**
 * Used for the users to add and edit number record to the privacy contacts list.
 */
public class EditPrivateContactsActivity extends IdeafriendActionBarActivity {

    private Context mContext;
    private EditText mName;
    private AutoCompleteTextView mNumber;
    private boolean mIsEditMode = false;
    /**
     * Row _id of the entry being edited, used in the loader's selection and passed to the update.
     */
    private int mDataId;
    /**
     * Set by bindData and passed to updatePrivateData alongside the edited data; it stays null if
     * a save happens before the row has loaded.
     */
    private String oldNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_private_contacts_layout);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        mContext = this;
        // Only the presence of the extra selects edit mode; without it the screen adds a new
        // entry.
        if (intent.hasExtra("extra_private_contacts_item_id")) {
            mIsEditMode = true;
            mDataId = intent.getIntExtra("extra_private_contacts_item_id", -1);
        }
        initUI();
        if (mIsEditMode) {
            try {
                // restartLoader with id 0 discards any existing loader with that id, so the query
                // always runs for the current mDataId.
                getLoaderManager().restartLoader(0, null, mFilterLoaderListener);
            } catch (Exception e) {
                System.err.println(e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.private_add_edit, menu);
        return true;
    }

    private void initUI() {
        mName = (EditText)findViewById(R.id.edt_name);
        mNumber = (AutoCompleteTextView)findViewById(R.id.edt_number);
        RecipientsAdapter adapter = new RecipientsAdapter(mContext);
        mNumber.setAdapter(adapter);
        mNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 Spanned recipient = mNumber.getText();
                 // After a suggestion is picked, the field holds the adapter's text for it. The
                 // name and number are pulled out of that text; the field is reset to the number
                 // alone with the cursor at its end, and the name field gets the name.
                 String name = RecipientsAdapter.getFieldAt("name", recipient, 0, recipient.length(),mContext);
                 String number = RecipientsAdapter.getFieldAt("number", recipient, 0, recipient.length(),mContext);
                 Log.d("EditPrivateContactsActivity", "mNumber onItemClick: mame = "+name+",mumber = "+number);
                 mNumber.setText(number);
                 if (!TextUtils.isEmpty(number)) {
                     mNumber.setSelection(number.length());
                 }
                 mName.setText(name);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void doSaveAction() {
        PrivateData info = new PrivateData();
        info.itemNumber = mNumber.getText().toString();
        info.itemName = mName.getText().toString();
        // An empty number is refused with a toast; an empty name is allowed.
        if (TextUtils.isEmpty(info.itemNumber)) {
            Toast.makeText(mContext, R.string.private_contact_null_number_tip, Toast.LENGTH_SHORT).show();
        } else {
            new saveTask(this, info).execute();
        }
    }

    private class saveTask extends AsyncTask<Void, Void, Integer> {
        private Context mContext;
        PrivateData mInfo;

        public saveTask(Context context, PrivateData tData) {
            mContext = context;
            mInfo = tData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;
            // In edit mode the duplicate check is skipped and the result stays 0. In add mode, a
            // number already in the private list gives -1 and nothing is inserted.
            if (mIsEditMode) {
                PrivateSpaceSuperHelper.updatePrivateData(mContext, mInfo, mDataId, oldNumber);
            } else {
                 if (PrivateSpaceSuperHelper.isNumberInPrivatelist(mContext, mInfo.itemNumber)) {
                     result = -1;
                 } else {
                     PrivateSpaceSuperHelper.fillPrivateData(mContext, mInfo);
                 }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A result of -1 keeps the screen open with a duplicate warning; 0 closes it.
            if (result == -1) {
                Toast.makeText(mContext, R.string.private_number_repition, Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mFilterLoaderListener
        = new LoaderManager.LoaderCallbacks<Cursor>() {
      @Override
      public CursorLoader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(mContext);
        // Selects the one row whose _id equals mDataId, for example "_id = 7".
        String where = "_id = " + String.valueOf(mDataId);
        Uri.Builder uriBuilder = PrivateSpaceDBHelper.PrivateSpaceDatabase.TablePrivateNumber.TABLE_URI.buildUpon();
        loader.setUri(uriBuilder.build());
        loader.setProjection(PrivateContactsListFragment.PrivateDataQuery.PRIVATE_FILTER_PROJECTION);
        loader.setSelection(where);
        return loader;
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
          bindData(data);
      }

      @Override
      public void onLoaderReset(Loader<Cursor> loader) {
      }
    };

    private void bindData(Cursor c) {
        PrivateData info =null;
        // An empty result, for example when the row was deleted, leaves the fields untouched;
        // otherwise only the first row is bound.
        if(c!=null && c.moveToFirst()){
           info = PrivateData.fromCursor(c, 1);
        }
        if(info!=null){
            mName.setText(info.itemName);
            mNumber.setText(info.itemNumber);
            if (!TextUtils.isEmpty(info.itemNumber)) {
                mNumber.setSelection(info.itemNumber.length());
            }
            oldNumber = info.itemNumber;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        // Up in the action bar takes the same path as Back, without saving.
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.menu_save:
            doSaveAction();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

}
