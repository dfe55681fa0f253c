/*
 * Shows the away-mode SMS reply choices as a single-choice list and lets the user add custom
 * replies. On each resume, updateSmsList rebuilds the rows: built-in replies from resources first,
 * then custom replies read from the database. It marks the row whose text matches the saved reply,
 * or falls back to the first built-in reply. After the first update the adapter holds the same
 * ArrayList as mSmsList, so rows appended here and rows the adapter deletes are seen by both. The
 * add dialog writes new text to the database and appends it unselected.
 */
package com.lenovo.ideafriend.awaymode;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

import java.util.ArrayList;

public class SmsSelectorActivity extends LenovoReaperActivity implements AdapterView.OnItemClickListener  {
	private final static String TAG = "SmsSelectorActivity";
	
	private ListView mListView = null;
	private ImageView mAddSmsBtn = null;
	/**
	 * Shared with the adapter by reference once updateList has been called, so edits through
	 * either side change the same rows.
	 */
	private ArrayList<SmsSelectorListItem> mSmsList = new ArrayList<SmsSelectorListItem>();
	private SmsSelectorListAdapter mSmsListAdapter = null;
	private AwayModeSettings mAwayModeSettings = null;
	private AwayModeSettingDBOpenHelper mAwayModeSettingDBOpenHelper = null;
	private AlertDialog.Builder mDialogBuilder = null;
    private AlertDialog mDialog = null;
	private LayoutInflater mInflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.away_mode_selector_layout);
		mAwayModeSettings = AwayModeSettings.getInstance(getApplicationContext());
		// The list adapter opens its own helper on the same database file and version.
		mAwayModeSettingDBOpenHelper = new AwayModeSettingDBOpenHelper(this, "AwayModeSetting.db", null, 5);
		
		mListView = (ListView) findViewById(R.id.file_list);
		mAddSmsBtn = (ImageView) findViewById(R.id.away_mode_iv_add);
		mListView.setEmptyView(findViewById(R.id.empty_view));	
		mListView.setOnItemClickListener(this);
		
		mSmsListAdapter = new SmsSelectorListAdapter(this);
		mListView.setAdapter(mSmsListAdapter);
		
		mAddSmsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The row-count limit is checked before the dialog opens, so a full table gets a
            	// toast and no dialog.
            	if (mAwayModeSettingDBOpenHelper.isSmsContentCanInsert()) {
            		showAddSmsDialog();
            	} else {
            		Toast.makeText(getApplicationContext(), getResources().getString(R.string.away_mode_sms_content_count_limit), Toast.LENGTH_LONG).show();
            	}
                
            }
        });
		mInflater = LayoutInflater.from(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateSmsList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Clears and refills mSmsList from scratch, so repeated resumes never duplicate rows.
	 */
	private void updateSmsList() {
		mSmsList.clear();
		String selectedSms = mAwayModeSettings.getSmsReplyContentNoSuffix();
		boolean isSelectedFind = false;
		// The first DEFAULT_SMS_NUM rows are always the built-in replies, in resource order; the
		// adapter relies on this to tell built-in rows from custom ones by position.
		for (int i=0; i<AwayModeGlobalVariable.DEFAULT_SMS_NUM; i++) {
			SmsSelectorListItem listItem = new SmsSelectorListItem();
			String smsContent = getResources().getString(AwayModeGlobalVariable.DEFAULT_SMS_CONTENT_RES_LIST[i]);
			listItem.setSmsContent(smsContent);
			// Matching is case-insensitive and only the first match is marked; built-in rows are
			// scanned first, so a custom reply equal to a built-in one is never the marked row.
			if (!isSelectedFind && selectedSms.equalsIgnoreCase(smsContent)) {
				listItem.setSelectedFlag(true);
				isSelectedFind = true;
			}
			mSmsList.add(listItem);
		}
		
		String[] columns = {"smsContent"};
        Cursor cursor = mAwayModeSettingDBOpenHelper.querySmsContent(columns, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
        	int columnIndex = cursor.getColumnIndex("smsContent");
        	// Steps back one row so the following moveToNext loop starts where the cursor stood; a
        	// freshly queried cursor sits before its first row and stays there.
        	cursor.moveToPrevious();
        	while (cursor.moveToNext()) {
        		SmsSelectorListItem listItem = new SmsSelectorListItem();
        		String smsContent = cursor.getString(columnIndex);
        		if (!isSelectedFind && selectedSms.equalsIgnoreCase(smsContent)) {
        			listItem.setSelectedFlag(true);
        			isSelectedFind = true;
        		}
        		listItem.setSmsContent(smsContent);
        		mSmsList.add(listItem);  
			}
        }
        if (cursor != null) {
            cursor.close();
        }
        
        // If the saved reply matched no row, for example because it was deleted elsewhere, row 0
        // is marked and saved as the reply with its resource id. This needs at least one built-in
        // reply.
        if (!isSelectedFind) {
        	SmsSelectorListItem listItem = mSmsList.get(0);
        	listItem.setSelectedFlag(true);
        	mAwayModeSettings.setSmsReplyContent(AwayModeGlobalVariable.DEFAULT_SMS_CONTENT_RES_LIST[0], listItem.getSmsContent());
        }
		mSmsListAdapter.updateList(mSmsList);
	}

	/**
	 * Tapping the row that is already selected does nothing, so the saved setting is not
	 * rewritten.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SmsSelectorListItem listItem = mSmsList.get(position);
		if (!listItem.isSelected()) {
			mSmsListAdapter.updateListSelectStatus(position);
		} 
	}
	
	private void showAddSmsDialog() {
        mDialogBuilder = new AlertDialog.Builder(this);
        View custonView = mInflater.inflate(R.layout.edit_dialog_layout, null);
        final EditText editText = (EditText) custonView.findViewById(R.id.dialog_edit);
        // The filter truncates input to 40 characters and shows the length-limit toast when it
        // does.
        editText.setFilters(new InputFilter[] {
            new TextLengthFilter(this, 40, R.string.away_mode_sms_content_len_limit)
        });
        editText.setText("");
        ImageView playImageView = (ImageView) custonView.findViewById(R.id.iv_play);
        playImageView.setVisibility(View.GONE);

        Button okButton = (Button) custonView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {     
                String newSmsContent = editText.getText().toString();
                
                // When the text already exists the toast shows and the dialog stays open so the
                // user can change it; otherwise the dialog closes whether or not the insert
                // succeeded.
                if (mAwayModeSettingDBOpenHelper.isSmsContentExist(newSmsContent)) {
                	Toast.makeText(getApplicationContext(), getResources().getString(R.string.away_mode_sms_content_existing), Toast.LENGTH_SHORT).show();
                } else {
                	if (mAwayModeSettingDBOpenHelper.addNewSmsContent(newSmsContent)) {
                		SmsSelectorListItem listItem = new SmsSelectorListItem();
                		listItem.setSmsContent(newSmsContent);
                		// New custom rows go after all existing rows and start unselected.
                		mSmsList.add(listItem);
                		mSmsListAdapter.updateList(mSmsList);
                	}
                	mDialog.dismiss();
                }
            }
        });
        
        Button deleteButton = (Button)custonView.findViewById(R.id.btn_delete);
        deleteButton.setVisibility(View.GONE);

        Button cancelButton = (Button) custonView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog = mDialogBuilder.setTitle(R.string.pref_away_sms_reply_content_edit).setView(custonView).create();
        // Clearing these flags lets the dialog's edit field take keyboard focus, and the soft
        // input mode opens the keyboard with the dialog.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.show();
    }
}
