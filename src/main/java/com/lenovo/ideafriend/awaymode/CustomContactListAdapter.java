/*
 * Backs the custom contact list view and lets the user remove stored numbers. Each row shows one
 * CustomContactListItem with its formatted numbers and a photo or letter tile. The remove button
 * on a single-number row deletes that number from the away-mode database and drops the row at
 * once, while a row with several numbers opens a dialog listing them. The dialog's
 * NumListDialogAdapter works on the item's own number list, deleting each removed number from the
 * database, and when the dialog closes a row left with no numbers is dropped. mListItems is the
 * caller's list object, so removals change the caller's list too.
 */
package com.lenovo.ideafriend.awaymode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.HyphonManager;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;

import java.util.ArrayList;

public class CustomContactListAdapter extends BaseAdapter {
	private static final String TAG = "SmsSelectorListAdapter";
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Resources mResources = null;
	/**
	 * Starts empty so getCount works before the first updateList.
	 */
	private ArrayList<CustomContactListItem> mListItems = new ArrayList<CustomContactListItem>();
	private AwayModeSettings mAwayModeSettings = null;
	private AwayModeSettingDBOpenHelper mAwayModeSettingDBOpenHelper = null;
	private ContactPhotoManager mContactPhotoManager = null;
	private AlertDialog.Builder mDialogBuilder = null;
	private AlertDialog mDialog = null;
	
	/**
	 * Caches a row's child views as the row's tag so recycled rows skip findViewById; the dialog
	 * adapter reuses it with only number and removeBtn set.
	 */
	public final class ViewHolder {
		public TextPhotoImageView contactPhotoView;
		public TextView name;
		public TextView number;
		public ImageView removeBtn;
		public int pos;
	}
	
	public CustomContactListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = mContext.getResources();
		mAwayModeSettings = AwayModeSettings.getInstance(context.getApplicationContext());
		mContactPhotoManager = ContactPhotoManager.getInstance(context);
		// Its own helper on the same database file and version the activity opens.
		mAwayModeSettingDBOpenHelper = new AwayModeSettingDBOpenHelper(mContext, "AwayModeSetting.db",
        		null, 5);
		
	}
	
	/**
	 * Unlike updateList it does not call notifyDataSetChanged, so the list is not redrawn until
	 * something else notifies.
	 */
	public void setListItems(ArrayList<CustomContactListItem> listItems){
		mListItems = listItems;
	}

	public void updateList(ArrayList<CustomContactListItem> listItems) {
		Log.d(TAG,"updateFileList ...");
		// Keeps the caller's list object itself, which is why removals here also change the
		// activity's list.
		mListItems = listItems;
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
		// Row position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mListItems != null && position < mListItems.size()){
			final CustomContactListItem curItem = (CustomContactListItem)getItem(position);
			ViewHolder holder;  
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.away_mode_custom_contact_list_item, null);  
	            holder.contactPhotoView = (TextPhotoImageView)convertView.findViewById(R.id.iv_image);  
	            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
	            holder.number = (TextView)convertView.findViewById(R.id.tv_number);
	            holder.removeBtn= (ImageView)convertView.findViewById(R.id.iv_remove);
	            // The listener is attached once per inflated row, so it reads the row's position
	            // from the button tag at click time; that tag is rewritten on every bind.
	            holder.removeBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						CustomContactListItem item = mListItems.get(pos);
						// Several numbers open the choice dialog; the mDialog check stops a second
						// dialog from opening while one is showing.
						if(item.getNumberList().size() > 1){
							if((mDialog == null) || (!mDialog.isShowing())){//if dialog not showing, show it
								showNumblistDialog(pos);
							}
							
						}else{
							// A single-number row is deleted from the database and then from the
							// list; for example removing position 2 shifts later rows up by one.
							mAwayModeSettingDBOpenHelper.deletePhoneNumbers(item.getNumberList());
							mListItems.remove(pos);
			                notifyDataSetChanged();
						}
					}
	            });
	            convertView.setTag(holder);  
	        }else{  
	            holder = (ViewHolder)convertView.getTag();  
	        }
	        holder.pos = position;
	        // Refreshed on each bind because recycled rows carry the tag of their previous
	        // position.
	        holder.removeBtn.setTag(position);
	        holder.name.setText(curItem.getContactName());
	        holder.number.setText(curItem.getAllNumbers());
	        // The letter tile is drawn only for rows with a real name; placeholder rows get an
	        // empty name.
	        if(curItem.isNameExist()){
	        	//Set the letter-tile
		        holder.contactPhotoView.setConatctName(curItem.getContactName());
	        }else{
	        	holder.contactPhotoView.setConatctName("");
	        }
	        holder.contactPhotoView.setTextPhotoEnable(true);
	        // Only a photo id above zero loads a photo; the default of -1 and zero show none.
	        if(curItem.getPhotoId() > 0){
	        	holder.contactPhotoView.isPhotoUriExist("true");
	        	mContactPhotoManager.loadPhoto(holder.contactPhotoView, curItem.getPhotoId(), false, false);
	        }else{
	        	holder.contactPhotoView.isPhotoUriExist(null);
	        }
			return convertView;
		}
		return null;
	}

	private void deleteContact(int pos){
		if(pos < mListItems.size()){
			CustomContactListItem item = mListItems.get(pos);
			mAwayModeSettingDBOpenHelper.deletePhoneNumbers(item.getNumberList());
			mListItems.remove(pos);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * when click the delete button, pop up the dialog to let user select the number to delete
	 */
	private void showNumblistDialog(int pos){
		// Captured so the dismiss listener removes the row that opened the dialog.
		final int mCurPos = pos;
		final CustomContactListItem item = mListItems.get(mCurPos);
		mDialogBuilder = new AlertDialog.Builder(mContext);
		View custonView = mInflater.inflate(R.layout.away_mode_num_list_dialog_layout, null);
		ListView listView = (ListView)custonView.findViewById(R.id.listview);
		// The adapter gets the item's own number list, not a copy, so numbers removed in the
		// dialog also leave the item and its row text.
		final NumListDialogAdapter numListDialogAdapter = new NumListDialogAdapter(item.getNumberList());
		listView.setAdapter(numListDialogAdapter);
		mDialog = mDialogBuilder.setTitle(item.getContactName())
			.setView(custonView)
	        .create();
		// Runs however the dialog closes, including the dismiss issued after the last number is
		// removed.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The numbers were already deleted from the database one by one, so only the empty
				// row needs removing; the refresh is needed either way because the row's numbers
				// changed.
				if(numListDialogAdapter.getCount() == 0){
					//if number no exist any, delete this contact
					mListItems.remove(mCurPos);
				}
				notifyDataSetChanged();
			}
		});
		mDialog.show();
	}
	
	/**
	 * Lists one contact's numbers inside the dialog and removes them one at a time.
	 */
	public class NumListDialogAdapter extends BaseAdapter{
		private ArrayList<String> mNumList = null;
		
		public NumListDialogAdapter(ArrayList<String> numList){
			mNumList = numList;
		}
		
		public void setNumList(ArrayList<String> numList){
			mNumList = numList;
		}

		@Override
		public int getCount() {
			return mNumList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(mNumList != null && position < mNumList.size()){
				final String number = (String)getItem(position);
				ViewHolder holder;  
		        if (convertView == null) {
		            holder = new ViewHolder();
		            convertView = mInflater.inflate(R.layout.away_mode_custom_num_list_item, null);  
		            holder.number = (TextView)convertView.findViewById(R.id.tv_number);
		            holder.removeBtn= (ImageView)convertView.findViewById(R.id.iv_remove);
		            holder.removeBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int pos = (Integer)v.getTag();
							// Deletes from the database first, then from the shared list; removing
							// the last number dismisses the dialog, and the dismiss listener then
							// drops the whole row.
							mAwayModeSettingDBOpenHelper.deletePhoneNumber(mNumList.get(pos));
							mNumList.remove(pos);
							if(mNumList.size() == 0){
								mDialog.dismiss();
							}else{
								notifyDataSetChanged();
							}
						}
		            });
		            convertView.setTag(holder);  
		        }else{  
		            holder = (ViewHolder)convertView.getTag();  
		        }
		        holder.pos = position;
		        // Numbers are stored unformatted and formatted only for display.
		        holder.number.setText(HyphonManager.getInstance().formatNumber(number));
		        holder.removeBtn.setTag(position);
		        return convertView;
			}
			return null;
		}
	}
	
	
}
