/*
 * Adds or edits one blacklist or whitelist entry. The intent's block_mode picks the list and its
 * table, and an item_id extra switches to edit mode, where a loader fetches that row by _id and
 * bindData fills the form. Saving maps the call and SMS checkboxes to a block type, checks the
 * input, and runs saveTask in the background. In edit mode the task updates the row by _id; in add
 * mode it first asks SpamBlockerSuperHelper whether the number exists and inserts only if not. The
 * activity closes after a successful save and stays open with a message when the number already
 * exists.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.app.LoaderManager;
import android.content.ContentValues;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lenovo.ideafriend.IdeafriendActionBarActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.ui.RecipientsAdapter;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;
import com.lenovo.ideafriend.spamblocker.data.BlackWhiteData;
import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerDBHelper;

public class EditBlackWhiteActivity extends IdeafriendActionBarActivity {
    // Block types stored for blacklist entries
    private static final int BLOCK_ALL = 2;
    private static final int BLOCK_CALL_ONLY = 1;
    private static final int BLOCK_SMS_ONLY = 0;
    /**
     * Never stored: doSaveAction refuses a blacklist entry with neither box checked.
     */
    private static final int BLOCK_NONE = -1;

    private EditText mName;
    private AutoCompleteTextView mNumber;

    private CheckBox mBlockCall;
    private CheckBox mBlockSMS;

    private Context mContext;

    /**
     * True only when the intent carries item_id; it decides between update and insert and whether
     * the row is loaded first.
     */
    private boolean mIsEditMode = false;

    /**
     * _id of the row being edited, taken from item_id.
     */
    private int mDataId;
    /**
     * List mode from block_mode, compared with BlackWhiteManageActivity's BLACK_LIST_MODE and
     * WHITE_LIST_MODE; it also serves as the loader id.
     */
    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_white_edit_item_fragment);
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mContext = this;

        if (intent.hasExtra("item_id")) {
            mIsEditMode = true;
            mDataId = intent.getIntExtra("item_id", -1);
        }
        mMode = intent.getIntExtra("block_mode", 0);

        initUI();

        if (mIsEditMode) {
            try {
                // restartLoader rather than initLoader, so the row is queried afresh each time
                // onCreate runs.
                getLoaderManager().restartLoader(mMode, null, mFilterLoaderListener);
            } catch (Exception ex) {
                System.err.println(ex);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    private void initUI() {
        mName = (EditText) findViewById(R.id.edit_name);
        mNumber = (AutoCompleteTextView) (findViewById(R.id.edit_number));
        mBlockCall = (CheckBox) findViewById(R.id.checkBox_block_call);
        mBlockSMS = (CheckBox) findViewById(R.id.checkBox_block_sms);
        // The whitelist has no block types, so its checkboxes are hidden; a new blacklist entry
        // starts with both calls and SMS blocked.
        if (mMode == BlackWhiteManageActivity.WHITE_LIST_MODE){
            setTitle(R.string.whitelist_item_edit_screen_title);
            mBlockCall.setVisibility(View.GONE);
            mBlockSMS.setVisibility(View.GONE);
        } else {
            setTitle(R.string.blacklist_item_edit_screen_title);
            mBlockCall.setChecked(true);
            mBlockSMS.setChecked(true);
        }
        // Without phone support the call box is hidden but keeps its checked state, and
        // doSaveAction still reads it.
        if (!PhoneCapabilityTester.isPhone(EditBlackWhiteActivity.this)) {
            mBlockCall.setVisibility(View.GONE);
        }
        mNumber.setAdapter(new RecipientsAdapter(mContext));
        mNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A picked suggestion leaves its composed text in the field. Name and number are
                // parsed out of it, the field is reset to the bare number with the cursor at its
                // end, and the name field is filled.
                Spanned sp = mNumber.getText();
                String name = RecipientsAdapter.getFieldAt("name", sp, 0, sp.length(), mContext);
                String number = RecipientsAdapter.getFieldAt("number", sp, 0, sp.length(), mContext);
                Log.d("EditBlackWhiteActivity", "mNumber onItemClick: mame = " + name + ",mumber = " + number);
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

    /**
     * Builds the entry from the form and starts saveTask only if it passes the checks below.
     */
    private void doSaveAction() {
        BlackWhiteData info = new BlackWhiteData();

        info.itemNumber = mNumber.getText().toString();
        info.itemName = mName.getText().toString();
        info.isBlack = (mMode == BlackWhiteManageActivity.BLACK_LIST_MODE);

        // Maps the two boxes to a block type; for example, call checked and SMS unchecked gives
        // BLOCK_CALL_ONLY (1), and neither gives BLOCK_NONE.
        if (info.isBlack) {
            if (mBlockCall.isChecked() && mBlockSMS.isChecked()) {
                info.blockType = BLOCK_ALL;
            } else if (mBlockCall.isChecked() && !mBlockSMS.isChecked()) {
                info.blockType = BLOCK_CALL_ONLY;
            } else if (!mBlockCall.isChecked() && mBlockSMS.isChecked()) {
                info.blockType = BLOCK_SMS_ONLY;
            } else {
                info.blockType = BLOCK_NONE;
            }
        }

        // An empty number is checked first, then a blacklist entry with no block type; each shows
        // a short message and keeps the screen open.
        if (TextUtils.isEmpty(info.itemNumber)) {
            Toast.makeText(mContext, R.string.black_number_not_null, Toast.LENGTH_SHORT).show();
        } else if (info.isBlack && info.blockType == BLOCK_NONE) {
            Toast.makeText(mContext, R.string.black_block_type_is_null, Toast.LENGTH_SHORT).show();
        }else{
            new saveTask(EditBlackWhiteActivity.this, info).execute();
        }
    }

    /**
     * Returns 0 on success and -1 when an add finds the number already present; onPostExecute
     * turns that into closing the screen or showing a message.
     */
    private class saveTask extends AsyncTask<Void, Void, Integer> {
        private Context mContext;
        BlackWhiteData mInfo;

        public saveTask(Context mContext, BlackWhiteData mInfo) {
            this.mContext = mContext;
            this.mInfo = mInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;
            // Parameterized by _id; only the update path uses it.
            String mSelection = "_id = ?";
            String[] mSelectionArgs = { "" };
            mSelectionArgs[0] = String.valueOf(mDataId);

            Uri uri;
            String[] projection;
            if (mMode == BlackWhiteManageActivity.BLACK_LIST_MODE) {
                uri = SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI;
                projection = BlackWhiteListFragment.BlackWhiteQuery.BLACK_FILTER_PROJECTION;
            } else {
                uri = SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI;
                projection = BlackWhiteListFragment.BlackWhiteQuery.WHITE_FILTER_PROJECTION;
            }

            // An edit overwrites the name and number, plus the block type for the blacklist, on
            // the row whose _id is mDataId, without the duplicate check the add path makes.
            if (mIsEditMode) {
                ContentValues values = new ContentValues();
                long date = System.currentTimeMillis();
                values.put("name", mInfo.itemName);
                values.put("number", mInfo.itemNumber);
                if (mInfo.isBlack) {
                    values.put("block_type", mInfo.blockType);
                }
                mContext.getContentResolver().update(uri, values, mSelection,
                    mSelectionArgs);
            } else {
                boolean isExsit = false;
                if (mMode == BlackWhiteManageActivity.BLACK_LIST_MODE) {
                    // For the blacklist the existence check also takes the chosen block type.
                    isExsit = SpamBlockerSuperHelper.isNumberInBlacklist(mContext, mInfo.itemNumber,
                                    mInfo.blockType);
                } else if (mMode == BlackWhiteManageActivity.WHITE_LIST_MODE) {
                    isExsit = SpamBlockerSuperHelper.isNumberInWhitelist(mContext, mInfo.itemNumber);
                }
                if (isExsit) {
                    result = -1;
                } else {
                    SpamBlockerSuperHelper.fillBlackWhiteList(mContext, mInfo);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // -1 keeps the form open so the number can be changed.
            if (result == -1) {
                Toast.makeText(mContext, R.string.number_is_exist, Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
    }

    /**
     * Fills the form from the first row only; a null or empty cursor leaves it as initUI set it. A
     * block type other than the three known values leaves the boxes as they are.
     */
    private void bindData(Cursor cursor) {
        BlackWhiteData blackWhiteData = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                blackWhiteData = BlackWhiteData.fromCursor(cursor, mMode);
            }
        }
        if (blackWhiteData != null) {
            mName.setText(blackWhiteData.itemName);
            mNumber.setText(blackWhiteData.itemNumber);
            if(!TextUtils.isEmpty(blackWhiteData.itemNumber)) {
                mNumber.setSelection(blackWhiteData.itemNumber.length());
            }
            if (blackWhiteData.isBlack) {
                if (blackWhiteData.blockType == BLOCK_ALL) {
                    mBlockCall.setChecked(true);
                    mBlockSMS.setChecked(true);
                } else if (blackWhiteData.blockType == BLOCK_CALL_ONLY) {
                    mBlockCall.setChecked(true);
                    mBlockSMS.setChecked(false);
                } else if (blackWhiteData.blockType == BLOCK_SMS_ONLY) {
                    mBlockCall.setChecked(false);
                    mBlockSMS.setChecked(true);
                }
            }
        }
    }

    /**
     * Loads the single row being edited: the selection appends mDataId to "_id = ", and the URI
     * and projection follow mMode.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mFilterLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    final CursorLoader loader = new CursorLoader(mContext);
                    final StringBuilder builder = new StringBuilder();

                    builder.append("_id = ").append(String.valueOf(mDataId));

                    if (mMode == BlackWhiteManageActivity.BLACK_LIST_MODE) {
                        Uri.Builder blacklistbuilder = SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI.buildUpon();
                        loader.setUri(blacklistbuilder.build());
                        loader.setProjection(BlackWhiteListFragment.BlackWhiteQuery.BLACK_FILTER_PROJECTION);
                    } else if (mMode == BlackWhiteManageActivity.WHITE_LIST_MODE) {
                        Uri.Builder whitelistbuilder = SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI.buildUpon();
                        loader.setUri(whitelistbuilder.build());
                        loader.setProjection(BlackWhiteListFragment.BlackWhiteQuery.WHITE_FILTER_PROJECTION);
                    }

                    loader.setSelection(builder.toString());
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    // Delivered on the main thread, so bindData may update the views.
                    bindData(cursor);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; all others go to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.action_save:
            doSaveAction();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
