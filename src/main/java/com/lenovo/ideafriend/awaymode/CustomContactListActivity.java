/*
 * Shows the away-mode custom contact list: phone numbers stored in the away-mode settings
 * database, grouped by contact, with numbers that match no contact shown on their own rows. On
 * create, and again after each save, an AsyncTask reads every stored number, looks each one up in
 * the contacts cache, reconciles its stored type, and hands the rebuilt list to the adapter on the
 * main thread. The add button opens the multi-choice contact picker. The picked contact ids and
 * raw numbers are written to the database on a pool thread, which then posts a message so the
 * handler starts the reload. The activity and adapter share one list object, so rows the adapter
 * removes also leave mCustomContactList.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityForSMS;
import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.utils.IdeafriendThreadPool;
import com.lenovo.ideafriend.utils.contactscache.ContactInfo;
import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;

import java.util.ArrayList;

public class CustomContactListActivity extends LenovoReaperActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "CustomContactListActivity";
	/**
	 * Message code sent from the pool thread so the main-thread handler starts a reload.
	 */
	private static final int MSG_UPDATE_CONTACT_LIST = 0x0064;
    private TextView mEmptyTextView = null;
    private ImageView mAddBtn = null;
    private ListView mListView = null;
    /**
     * List currently shown. The adapter holds this same object, so rows removed in the adapter
     * disappear here too, and its contents are replaced only on the main thread.
     */
    private ArrayList<CustomContactListItem> mCustomContactList = new ArrayList<CustomContactListItem>();
    private CustomContactListAdapter mCustomContactListAdapter = null;
    private AwayModeSettings mAwayModeSettings = null;
    private AwayModeSettingDBOpenHelper mAwayModeSettingDBOpenHelper = null;
    private LayoutInflater mInflater = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set; it enables the title-bar spinner that is toggled while loading.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.away_mode_selector_layout);
        mAwayModeSettings = AwayModeSettings.getInstance(getApplicationContext());
        // Same database file name and version as the adapter's helper; both the picker-result path
        // and the reload task use this one.
        mAwayModeSettingDBOpenHelper = new AwayModeSettingDBOpenHelper(this, "AwayModeSetting.db",
        		null, 5);
        mAddBtn = (ImageView)findViewById(R.id.away_mode_iv_add);
        mAddBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ComponentName comp = new ComponentName(
						"com.lenovo.ideafriend",
						"com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityForSMS");
		        intent.setComponent(comp);
		        intent.setType(Phone.CONTENT_TYPE);
		        ArrayList<String> nums = null;
		        // The numbers of every listed row go to the picker as an extra; with an empty list
		        // the extra is left out and nums stays null.
		        if(mCustomContactList != null && mCustomContactList.size() > 0){
			        nums = new ArrayList<String>();
			        for(CustomContactListItem listItem : mCustomContactList){
			        	nums.addAll(listItem.getNumberList());
			        }
			        intent.putStringArrayListExtra(ContactListMultiChoiceActivityForSMS.SMS_EXIST_NUMBER_ARRAYS, nums);
		        }
		        // The request code must match the check in onActivityResult.
		        startActivityForResult(intent,
		                AwayModeGlobalVariable.REQUEST_AWAY_MODE_CUSTOM_CONTACT_SELECTOR_ID);
			}
        	
        });
        mEmptyTextView = (TextView)findViewById(R.id.empty_view);
        mEmptyTextView.setText(R.string.away_mode_no_custom_contact_select);
        mListView = (ListView)findViewById(R.id.file_list);
        // The empty view's text switches between a progress message while loading and the
        // no-contacts message once loading finishes.
        mListView.setEmptyView(mEmptyTextView);
        mListView.setOnItemClickListener(this);
        mCustomContactListAdapter = new CustomContactListAdapter(this);
        mListView.setAdapter(mCustomContactListAdapter);
        mInflater = LayoutInflater.from(this);
        // First load of the stored numbers.
        updateListAsync();
        
    }

    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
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
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker started by the add button is handled; a
        // cancelled pick changes nothing.
        if (requestCode == AwayModeGlobalVariable.REQUEST_AWAY_MODE_CUSTOM_CONTACT_SELECTOR_ID
                && resultCode == RESULT_OK){
            final long[] contactsId = data
                    .getLongArrayExtra("com.lenovo.ideafriend.contacts.list.pickdataresult");
            // Either extra may be absent, and a null array counts as zero entries.
            final int contactsIdCount = (contactsId == null) ? 0 : contactsId.length;
            
            final String[] extraNumbers = data.getStringArrayExtra("com.lenovo.ideafriend.contacts.list.pickdataresultbyphonenumber");
            final int extraNumbersCount = (extraNumbers != null) ? extraNumbers.length : 0;
            
            // Work starts only if the picker returned at least one contact id or at least one raw
            // number.
            if (contactsIdCount != 0 || extraNumbersCount != 0) {
            	//insert the phone number to DB
            	mCustomContactList.clear();
            	// The shown list is emptied and the progress text shown until the reload, posted
            	// at the end of the background work, fills it again.
            	mCustomContactListAdapter.updateList(mCustomContactList);
            	mEmptyTextView.setText(R.string.upgrade_in_progress);
            	setProgressBarIndeterminateVisibility(Boolean.TRUE);
            	// Runs on the shared pool so the contact lookup and the database insert stay off
            	// the main thread.
            	IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new Runnable() {
                    public void run() {
                    	ContactList selected = ContactList
                                .blockingGetByIds(CustomContactListActivity.this, contactsId);
                    	// Raw numbers come first, then the numbers of the picked contacts; for
                    	// example one raw number plus one contact with two numbers gives a list of
                    	// three to insert.
                    	final ArrayList<String> numbers = new ArrayList<String>();
                    	if(extraNumbers != null && extraNumbers.length > 0){
	                        for (String number : extraNumbers){
	                        	numbers.add(number);
	                        }
                    	}
                        final String[] contactNumbers = selected.getNumbers();
                        if(contactNumbers != null  && contactNumbers.length > 0){
	                        for (String number : contactNumbers){
	                        	numbers.add(number);                  
	                        }
                        }
                        mAwayModeSettingDBOpenHelper.insertPhoneNumberListToDb(numbers);
                        // The reload cannot be started from this pool thread, so a message asks
                        // mHandler to run updateListAsync on the main thread.
                        mHandler.sendEmptyMessage(MSG_UPDATE_CONTACT_LIST);
                    }
                });
        		
            	
            }
        }
	}
	
	/**
	 * Each call starts a fresh task that fills its own list, so a partly built list is never
	 * shown.
	 */
	private void updateListAsync() {
        UpdateContactListTask updateContactListTask = new UpdateContactListTask();
        updateContactListTask.execute(new Void[0]);
    }
    
    private class UpdateContactListTask extends AsyncTask<Void/*Param*/, Void/*Progress*/, Void/*Result*/> {
    	/**
    	 * Filled only in doInBackground and copied into the shown list in onPostExecute, so the
    	 * adapter's list is touched only on the main thread.
    	 */
    	private final ArrayList<CustomContactListItem> mLoadedList = new ArrayList<CustomContactListItem>();
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mEmptyTextView.setText(R.string.upgrade_in_progress);
	        setProgressBarIndeterminateVisibility(Boolean.TRUE);
		}

		@Override
        protected Void doInBackground(Void... params) {
			updateCustomContactList();
			return null;
        }
		
		@Override
        protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Replaces the contents, not the reference, so the adapter, which holds the same
			// object, sees the new rows.
			mCustomContactList.clear();
			mCustomContactList.addAll(mLoadedList);
			mCustomContactListAdapter.updateList(mCustomContactList);
			mEmptyTextView.setText(R.string.away_mode_no_custom_contact_select);
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
			
		}
		
		private void updateCustomContactList(){
			// Runs on the background thread and rebuilds the task's own list from the database.
			mLoadedList.clear();
			// numberType "1" marks a number stored as a contact number; any other value is treated
			// as a call-log number.
			String[] columns = {"phoneNumber", "numberType"};
        	Cursor cursor = mAwayModeSettingDBOpenHelper.queryPhoneNumberDB(columns, null, null, null);
        	// A null or empty result leaves mLoadedList empty, so the empty view shows once the
        	// task ends.
        	if(cursor != null && cursor.getCount() > 0){
        		int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
        		int numberTypeIndex = cursor.getColumnIndex("numberType");
        		cursor.moveToPrevious();
        		// The loop relies on the cursor sitting before the first row, so moveToNext visits
        		// every row starting with the first.
        		while(cursor.moveToNext()){
        			String number = cursor.getString(phoneNumberIndex);
        			String numType = cursor.getString(numberTypeIndex);
        			checkInsertContactItem(number, numType);
        		}
        	}
        	// Closed whenever it was returned, including when it had no rows.
        	if (cursor != null) {
        	    cursor.close();
        	}
		}
		
		/**
		 * Row for a number that matches no contact: id and photo keep their defaults of -1, so no
		 * photo loads, and the name-exists flag turns the letter tile off.
		 */
		private void insertCallLogItem(String number){
			CustomContactListItem listItem = new CustomContactListItem();
			listItem.setNameExistFlag(false);
			listItem.setContactName(getString(R.string.missing_name));//missing Name
			listItem.addNumber(number);
			Log.w(TAG, "insertCallLogItem  number=" + number);
	        mLoadedList.add(listItem);
		}
		
		/**
		 * Sorts one stored number into four cases: matched but not marked is marked "1" and
		 * listed; matched and marked is listed; unmatched but marked is deleted; unmatched and
		 * unmarked becomes a call-log row.
		 */
		private void  checkInsertContactItem(String number, String numType){
			ContactInfo contactInfo = ContactsInfoCache.getContactInfoViaNumberOrEmail(number);
			if(contactInfo != null){
				if(!numType.equalsIgnoreCase("1")){
					//number is a contact number, set contact type to 1, then we can know which is contact number. 
					mAwayModeSettingDBOpenHelper.updateNumberInfo(number, "1");
				}
				boolean isContactExist = false;
				CustomContactListItem listItem;
				// A linear search groups numbers by contact id; for example stored numbers A and B
				// that both match contact 7 end up as one row with numbers A and B.
				for(int i = 0; i < mLoadedList.size(); i++){
					listItem = mLoadedList.get(i);
					if(listItem.getContactId() == contactInfo.mId){	//contact exist
						isContactExist = true;
						listItem.addNumber(number);
						Log.w(TAG, "existed contact name=" + contactInfo.mDispName + " number=" + number);
						break;
					}
				}
				if(!isContactExist){
					insertNewContactItem(contactInfo, number);
					Log.w(TAG, "new contact name=" + contactInfo.mDispName + " number=" + number);
				}
			}else{
				if(numType.equalsIgnoreCase("1")){
					//number is a contact number, but no contact, delete it.
					mAwayModeSettingDBOpenHelper.deletePhoneNumber(number);
					Log.w(TAG, "not contact number=" + number);
				}else{
					//number is a calllog number
					insertCallLogItem(number);
				}
			}
		}
		
		/**
		 * Row for a contact not yet in mLoadedList; a null or empty display name falls back to the
		 * placeholder name and turns the letter tile off.
		 */
		private void insertNewContactItem(ContactInfo contactInfo, String number){
			CustomContactListItem listItem = new CustomContactListItem();
			listItem.setContactId(contactInfo.mId);
			listItem.setPhotoId(contactInfo.mPhotoId);
			String contactName = contactInfo.mDispName;
			if (contactName == null || contactName.isEmpty()) {
				listItem.setNameExistFlag(false);
				listItem.setContactName(getString(R.string.missing_name));
            } else {
            	listItem.setContactName(contactName);
            	listItem.setNameExistFlag(true);
            }
			listItem.addNumber(number);
			mLoadedList.add(listItem);
		}
		
    }
    
    /**
     * Built as a field while the activity is constructed on the main thread, so messages are
     * handled on the main looper; only the reload message is acted on.
     */
    Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case MSG_UPDATE_CONTACT_LIST:
    			Log.w(TAG, "====MSG_UPDATE_CONTACT_LIST====");
    			updateListAsync();
    			break;
    		}	
    	}
    };

}
