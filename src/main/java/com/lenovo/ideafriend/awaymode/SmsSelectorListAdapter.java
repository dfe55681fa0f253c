/*
 * Binds SmsSelectorListItem rows to radio-button list items and keeps the chosen reply in
 * AwayModeSettings in step with what the user picks. Rows below DEFAULT_SMS_NUM are built-in
 * replies saved with their resource id. Later rows are custom replies saved with -1 and carry an
 * edit icon. The edit icon opens a dialog whose OK and Delete buttons change the database, the
 * in-memory rows and, when the row is selected, the saved reply, then refresh the list. mListItems
 * is the list passed in by the caller, not a copy, so removals here also change the caller's list.
 */
package com.lenovo.ideafriend.awaymode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

public class SmsSelectorListAdapter extends BaseAdapter {
	private final static String TAG = "SmsSelectorListAdapter";
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Resources mResources = null;
	private ArrayList<SmsSelectorListItem> mListItems = new ArrayList<SmsSelectorListItem>();
	private AlertDialog.Builder mDialogBuilder = null;
    private AlertDialog mDialog = null;
    private AwayModeSettings mAwayModeSettings = null;
	private AwayModeSettingDBOpenHelper mAwayModeSettingDBOpenHelper = null;
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById; pos and the edit icon's tag
	 * are rewritten on every bind because a recycled view can show a different position.
	 */
	public final class ViewHolder{
		public RadioButton radioButton;
		public TextView title;
        public ImageView editButton;
        public int pos;
	}
	
	public SmsSelectorListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = mContext.getResources();
		mAwayModeSettings = AwayModeSettings.getInstance(context.getApplicationContext());
		mAwayModeSettingDBOpenHelper = new AwayModeSettingDBOpenHelper(mContext, "AwayModeSetting.db", null, 5);
	}
	
	public void setListItems(ArrayList<SmsSelectorListItem> listItems) {
		mListItems = listItems;
	}
	
	/**
	 * Unlike setListItems, this also redraws the list.
	 */
	public void updateList(ArrayList<SmsSelectorListItem> listItems) {
        Log.d(TAG, "updateFileList ...");
        mListItems = listItems;
        notifyDataSetChanged();
    }
	
	/**
	 * Clears every flag before setting one, so at most one row is ever selected. Built-in
	 * positions save their resource id; custom positions save -1. For example, with three
	 * built-ins, position 4 saves -1 plus its text.
	 */
	public void updateListSelectStatus(int selectedPos) {
		if (selectedPos >= mListItems.size()) {
			return;
		}
		for (SmsSelectorListItem item : mListItems) {
			item.setSelectedFlag(false);
		}
		
		SmsSelectorListItem listItem = mListItems.get(selectedPos);
		listItem.setSelectedFlag(true);
		if (selectedPos < AwayModeGlobalVariable.DEFAULT_SMS_NUM) {
			mAwayModeSettings.setSmsReplyContent(AwayModeGlobalVariable.DEFAULT_SMS_CONTENT_RES_LIST[selectedPos], listItem.getSmsContent());
		} else {
			mAwayModeSettings.setSmsReplyContent(-1, listItem.getSmsContent());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		ViewHolder holder = null;
		// Returns null for a position outside the list or when no list is set.
		if (mListItems != null && position < mListItems.size()) {
			SmsSelectorListItem curItem = (SmsSelectorListItem) getItem(position);
			
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.away_mode_selector_item, null);
				holder.radioButton = (RadioButton)convertView.findViewById(R.id.radio_button);
				holder.title = (TextView)convertView.findViewById(R.id.tv_title);
				holder.editButton = (ImageView)convertView.findViewById(R.id.iv_eidt);
				// The listener is attached once per inflated view and reads the position from the
				// tag at click time, so it stays correct after recycling.
				holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips opening a second dialog while one is still showing, such as after
                        // a quick double tap.
                        if (mDialog == null || !mDialog.isShowing()) {
                            showEditDialog((Integer) v.getTag());
                        }
                    }
                });
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.pos = position;
			holder.editButton.setTag(Integer.valueOf(position));
			if (position < AwayModeGlobalVariable.DEFAULT_SMS_NUM) {
				holder.editButton.setVisibility(View.GONE);
			} else {
				holder.editButton.setVisibility(View.VISIBLE);
			}
			holder.title.setText(curItem.getSmsContent());  
			if (curItem.isSelected()) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}	
			view = convertView;
		}
		return view;
	}
	
	private void showEditDialog(int hpos) {
        final int mCurPos = hpos;
        mDialogBuilder = new AlertDialog.Builder(mContext);
        View custonView = mInflater.inflate(R.layout.edit_dialog_layout, null);
        final EditText editText = (EditText) custonView.findViewById(R.id.dialog_edit);
        editText.setFilters(new InputFilter[] {
            new TextLengthFilter(mContext, 40, R.string.away_mode_sms_content_len_limit)
        });
        String smsContent = mListItems.get(mCurPos).getSmsContent();
        editText.setText(smsContent);
        // Puts the cursor after the prefilled text.
        editText.setSelection(smsContent.length());
        ImageView playImageView = (ImageView) custonView.findViewById(R.id.iv_play);
        playImageView.setVisibility(View.GONE);

        Button okButton = (Button) custonView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {     
                String newSmsContent = editText.getText().toString();
                // The dialog closes after OK even when the new text was rejected as a duplicate.
                editSmsConfirmed(newSmsContent, mCurPos);
                mDialog.dismiss();
            }
        });
        
        Button deleteButton = (Button)custonView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   
                deleteSms(mCurPos);
                mDialog.dismiss();
            }
        });

        Button cancelButton = (Button) custonView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog = mDialogBuilder.setTitle(R.string.pref_away_sms_reply_content_edit).setView(custonView).create();
        // Built-in replies open read-only, with no keyboard and no delete button; only custom rows
        // get an editable field.
        if (hpos < AwayModeGlobalVariable.DEFAULT_SMS_NUM) {
        	editText.setCursorVisible(false);
        	editText.setFocusable(false);
        	editText.setFocusableInTouchMode(false);
        	deleteButton.setVisibility(View.GONE);
        } else {
        	mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        mDialog.show();
        
    }
	
	private void editSmsConfirmed(String newSmsContent, int itemPos) {
		// Empty input is ignored, so OK on a cleared field leaves the reply unchanged.
		if (newSmsContent == null || newSmsContent.isEmpty()) {
			return;
		}
		SmsSelectorListItem item = mListItems.get(itemPos);
		String orgSmsContent = item.getSmsContent();
		// A change in letter case alone, such as "Busy" to "busy", counts as no change and nothing
		// is written.
		if (orgSmsContent.equalsIgnoreCase(newSmsContent)) {
			Log.i(TAG, "sms not change...");
		} else if (mAwayModeSettingDBOpenHelper.isSmsContentExist(newSmsContent)) {
			Toast.makeText(mContext, mResources.getString(R.string.away_mode_sms_content_existing), Toast.LENGTH_SHORT).show();
		} else {
			// The database row is found by its old text, so the in-memory item is updated only
			// after that lookup.
			mAwayModeSettingDBOpenHelper.updateSmsContent(orgSmsContent, newSmsContent);
			item.setSmsContent(newSmsContent);
        	if (item.isSelected()) {
        		mAwayModeSettings.setSmsReplyContent(-1, newSmsContent);
        	} 
        	notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes the row from the database by its text, then from the list, so later rows shift down
	 * one position. If the removed row was selected, row 0 becomes selected and is saved with the
	 * first built-in resource id.
	 */
	private void deleteSms(int itemPos) {
		SmsSelectorListItem item = mListItems.get(itemPos);
		String orgSmsContent = item.getSmsContent();
		mAwayModeSettingDBOpenHelper.deleteSmsContent(orgSmsContent);
		mListItems.remove(itemPos);
		if (item.isSelected()) {
			SmsSelectorListItem listItem = mListItems.get(0);
			listItem.setSelectedFlag(true);
			mAwayModeSettings.setSmsReplyContent(AwayModeGlobalVariable.DEFAULT_SMS_CONTENT_RES_LIST[0], listItem.getSmsContent());
		}
		notifyDataSetChanged();
	}
}
