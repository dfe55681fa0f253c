/*
 * Shows a dialog that lets the user pick which of a contact's phone numbers a new number should
 * replace, then opens the contact editor to make the change. actionShow starts the activity with
 * the contact id and both numbers as extras. onCreate reads them and calls actionShowDialog, which
 * queries the contact's phone rows and builds the inner dialog from them. The dialog's positive
 * button then calls one of the startActivityAndForwardResult methods, which launch the editor and
 * finish this activity. Canceling either dialog also finishes the activity, so it never stays open
 * without a dialog.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.contacts.common.activity.RequestPermissionsActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.StaticUtility;
import com.lenovo.ideafriend.contacts.model.AccountType;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;

import java.util.ArrayList;
import java.util.List;

public class ContactReplaceNumberDialogActivity extends Activity  {
	/**
	 * Column order matters: ContactNumberItem reads the number from 0, type from 1, label from 2
	 * and primary flag from 3.
	 */
	private static final String[] PROJECTION = new String[] { Phone.NUMBER , Phone.TYPE,Phone.LABEL ,Phone.IS_PRIMARY , Phone._ID }; 
	
	/**
	 * Kept exactly as passed in, spaces included; this is the value sent to the editor as the
	 * phone to insert.
	 */
	private String mNewNumber ;
	private String mOlderNumber;
	public static void actionShow(Context context , long contactId , String newNumber , String olderNumber){
		Intent intent = new Intent(context,ContactReplaceNumberDialogActivity.class);
		// NEW_TASK is needed because the caller's context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_KEY_CONTACT_ID",contactId);
		intent.putExtra("EXTRA_KEY_NEW_NUMBER",newNumber);
		intent.putExtra("EXTRA_KEY_OLDER_NUMBER",olderNumber);
		context.startActivity(intent);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission screen has to be shown, nothing more is done here and no dialog is
        // built.
        if (RequestPermissionsActivity.startPermissionActivity(this)) {
            Log.w("Ideafriend", "[onCreate]no permisson,return!");
        } else {
	        // Defaults to -1 when the extra is absent, which matches no contact, so the query
	        // returns no rows and the activity finishes.
	        Long contactId = getIntent().getLongExtra("EXTRA_KEY_CONTACT_ID",-1);
	        
	        String newNumber = getIntent().getStringExtra("EXTRA_KEY_NEW_NUMBER");
	        mNewNumber = newNumber;
	        String olderNumber = getIntent().getStringExtra("EXTRA_KEY_OLDER_NUMBER");
	        mOlderNumber = olderNumber;
	        Dialog dialog = actionShowDialog(this , contactId, newNumber, olderNumber);
	        // A null dialog means the contact had no phone rows or building the dialog threw.
	        if (dialog != null) {
	            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

	                @Override
	                public void onCancel(DialogInterface dialog) {
	                    ContactReplaceNumberDialogActivity.this.finish();
	                }
	            });
	        } else {
	            finish();
	        }
        
        }
    }
	
	
	/**
	 * Drops only the ' ' character, so "138 1234 5678" becomes "13812345678"; tabs and dashes
	 * stay. Both the dialog's numbers and each row's number pass through it so they can be
	 * compared directly.
	 */
	private static String removeSpacesInString (String str) {    
	  String newstr = ""; 
	  for (int i=0;i<str.length() ;i++ ) {
	   if (!str.substring(i,i+1).equals(" ")) 
	    newstr = newstr + str.substring(i,i+1);         
	  }  
	  return newstr;
	 }
	/**
	 * Builds and shows the number picker for the contact, returning null when there is nothing to
	 * pick. The cursor can be closed in the finally block because the dialog constructor copies
	 * every row into its own list first.
	 */
	public Dialog actionShowDialog(Context context , long contactId , String newNumber , String olderNumber) {
		final ContentResolver resolver = context.getContentResolver();
		String where = Phone.CONTACT_ID + "=?";
	    String[] whereParameters = new String[]{Long.toString(contactId)};
	    Cursor cursor = resolver.query(
	                Phone.CONTENT_URI, PROJECTION, where, whereParameters, null);
	    Dialog dialog = null;
	    try {
	    	if (cursor != null) {
	    		// The cursor has to be positioned on a row because the dialog's do-while loop
	    		// reads a row before it advances.
	    		cursor.moveToFirst();
	        if (cursor.getCount() < 1 ) {
	    		return null;
	    	}
	    	
	    	ContactReplaceNumberDialog selectDialog = new ContactReplaceNumberDialog( context,contactId, cursor, newNumber , olderNumber);
	        dialog = selectDialog.mAlertDialogBuilder.create();
	        dialog.show();
	    	}
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    
	    return dialog;
	}
	
	/**
	 * Holds the parsed phone rows, the list view and the dialog builder. Everything is set up in
	 * the constructor, and the outer class creates the dialog from mAlertDialogBuilder.
	 */
	private class ContactReplaceNumberDialog implements DialogInterface.OnClickListener {
		
		private ListView mListView;
		private ContactNumberListAdapter mContactNumberListAdapter;
		private AlertDialog.Builder mAlertDialogBuilder;
		/**
		 * Rows in cursor order; list positions map one-to-one to this list, and the adapter adds
		 * one extra row at the end.
		 */
		private List<ContactNumberItem> mContactNumberItems = new ArrayList<ContactNumberItem>();
		private Context mContext;
		private long mContactId;
		private String mNewNumber;
		private String mOlderNumber;
		private TextView mSummaryTextView;
		/**
		 * Expects a non-empty cursor. The preselected row is the last one whose space-stripped
		 * number equals the old number. For example, old number "138 0000" against rows "1380000"
		 * and "555" selects row 0. Row 0 is also the fallback when nothing matches.
		 */
		private ContactReplaceNumberDialog(Context context , long contactId , Cursor cursor , String newNumber , String olderNumber) {
			mContext = context;
			mContactId = contactId;
			mNewNumber = removeSpacesInString(newNumber);
			mOlderNumber = removeSpacesInString(olderNumber);
			cursor.moveToFirst();
			int listSelectIndex = 0;
			int i = 0;
			do {
				ContactNumberItem item = new ContactNumberItem(cursor);
				mContactNumberItems.add(item);
				if (item.mNumber.equals(mOlderNumber)) {
					listSelectIndex = i;
				}
				i++;
			}while (cursor.moveToNext());
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View root = layoutInflater.inflate(R.layout.contact_select_replace_number_dialog, null);
			mSummaryTextView = (TextView) root.findViewById(R.id.summary); 
			mListView = (ListView) root.findViewById(R.id.list);
			mContactNumberListAdapter = new ContactNumberListAdapter(context, mContactNumberItems);
			mAlertDialogBuilder = new AlertDialog.Builder(context,android.app.AlertDialog.THEME_HOLO_LIGHT);
			mAlertDialogBuilder.setTitle(mNewNumber);
			mAlertDialogBuilder.setView(root);
			mAlertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The list is in single-choice mode and one row is checked at construction, so
					// this is a valid row index.
					int selectIndex = mListView.getCheckedItemPosition();
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactId);
					Uri lookupUri = Contacts.getLookupUri(mContext.getContentResolver(),uri);
					// The last adapter row is the "other" entry, which is not in
					// mContactNumberItems. Choosing it adds the number without replacing one,
					// unless a SIM-type picker takes over.
					if (selectIndex == mContactNumberListAdapter.getCount() - 1) {
						if(!operationLookUri(lookupUri)){
							startActivityAndForwardResult(new Intent(Intent.ACTION_EDIT, lookupUri));}
					} else {
						ContactNumberItem item = mContactNumberItems.get(selectIndex);
						// The chosen row's index becomes lineIndex, and its number is passed as
						// the number being replaced.
						startActivityAndForwardResultEx(new Intent(Intent.ACTION_EDIT, lookupUri), selectIndex , item.mNumber , lookupUri);
					}
				}
			});
			mAlertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			mListView.setAdapter(mContactNumberListAdapter);
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Checking a row at build time means the positive button always has a selection to act
			// on.
			mListView.setItemChecked(listSelectIndex, true);
		}

		/**
		 * Index picked in the SIM number picker; reset to 0 each time that picker is built,
		 * matching its default checked item.
		 */
		public int mSelectId = 0;
		public ArrayList<String> mPhoneNumberList;
		
		/**
		 * Returns true only when it has shown its own picker, which happens for "USIM Account" or
		 * "UIM Account" contacts with more than one phone number. On false, the caller opens the
		 * plain editor instead. An unresolved account type also returns false.
		 */
		private boolean operationLookUri(Uri lookupUri){
			AccountType localAccountType = getAccountTypeByUri(lookupUri);
			boolean isSIMContat = false;
			if (localAccountType != null && localAccountType.accountType != null) {
				if (localAccountType.accountType.equals("USIM Account")
						|| localAccountType.accountType.equals("UIM Account")) {
					isSIMContat = true;
				}
			} else {
				return false;
			}
			if(isSIMContat){
				ArrayList<String> phonelist = getPhone(lookupUri);
				if (phonelist.size() > 1) {
					createAlertDialog(phonelist , lookupUri).show();				
					return true;
				}
			}
			return false;
		}
		/**
		 * Collects the raw DATA1 value of each phone row for the contact id at the end of the
		 * lookup URI. These values are not space-stripped.
		 */
		private ArrayList<String> getPhone(Uri lookupUri) {
			ArrayList<String> num = new ArrayList<String>();
			long contactId = ContentUris.parseId(lookupUri);
			if (contactId > 0) {
				String where = Phone.CONTACT_ID + "=?";
				String[] whereParameters = new String[]{Long.toString(contactId)};
				
				Cursor callCursor = getContentResolver().query(Phone.CONTENT_URI, 
		                new String[] { Phone.DATA1 },
		                where, whereParameters, null);
	            if(callCursor != null) {
		                try {
			                    while(callCursor.moveToNext()) {
			                        num.add(callCursor.getString(0));
			                    }
			                } finally {
			                    if (callCursor != null) {
			                        callCursor.close();
			                    }
		              }
	            } 
	            return num;
	        }
	       return null;
		}
		/**
		 * Single-choice list of the SIM contact's numbers. OK passes whether the first number was
		 * picked, since the editor is only told line one or not. It is not cancelable by back or
		 * outside taps, but its Cancel button triggers the cancel listener and finishes the
		 * activity.
		 */
		private AlertDialog createAlertDialog(ArrayList<String> phoneNumList , final Uri lookupUri) {
			final String[] items = phoneNumList.toArray(new String[phoneNumList.size()]);
	        mSelectId = 0;
	        mPhoneNumberList = phoneNumList;
	        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        builder.setTitle(R.string.pickerNumber);
	        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	                mSelectId = item;
	            }
	        });
	        builder.setCancelable(false)
	                .setPositiveButton(android.R.string.ok,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int id) {
	                            	startActivityAndForwardResultEx(new Intent(Intent.ACTION_EDIT, lookupUri), mSelectId == 0);
	                            	dialog.dismiss();
	                        }
	                    })
	                .setNegativeButton(android.R.string.cancel,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int id) {
	                                dialog.cancel();
	                            }
					});
	
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	            	ContactReplaceNumberDialogActivity.this.finish();
	            }
	        });
	        return builder.create();
	    }
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ContactNumberItem contactNumberItem = mContactNumberItems.get(which);
			String mNumber = contactNumberItem.mNumber;
			dialog.dismiss();
		}
		
		private class ContactNumberListAdapter extends BaseAdapter {
	        private LayoutInflater mInflater;
	        private List<ContactNumberItem> mItems;
	        private Context mContext;
	        /**
	         * Text for the trailing "other" row, used both by getItem and by getView.
	         */
	        private int mLastItemStringId = R.string.contact_select_dialog_other;
	        
	        public ContactNumberListAdapter(Context context, List<ContactNumberItem> items) {
	            // Cache the LayoutInflate to avoid asking for a new one each time.
	            mInflater = LayoutInflater.from(context);
	            mItems = items;
	            mContext = context;
	        }

	        /**
	         * One row per number plus a trailing row for the "other" choice.
	         */
	        public int getCount() {
	            return mItems.size() + 1;
	        }

	        /**
	         * Returns a ContactNumberItem for real rows but a String for the trailing row, so
	         * callers must check the position before casting.
	         */
	        public Object getItem(int position) {
	            return (position < mItems.size()) ?
	                    mItems.get(position) :
	                    mContext.getString(mLastItemStringId);
	        }

	        /**
	         * Use the array index as a unique id.
	         */
	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	            if (convertView == null) {
	                // Rows are inflated only when no recycled view is offered; recycled views are
	                // re-filled below.
	                convertView = mInflater.inflate(android.R.layout.select_dialog_singlechoice, null);
	            }
	            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
	            if(position < mItems.size()) {
	            	ContactNumberItem contactNumberItem = mItems.get(position);
	            	tv.setText(contactNumberItem.mNumber);
	            } else {
	            	tv.setText(mLastItemStringId);
	            }
	            return convertView;
	        }
	    }

		/**
		 * Snapshot of one phone row with its number space-stripped. mTypeString resolves the
		 * type's display label, using the custom label when the type is custom.
		 */
		private class ContactNumberItem{
			public final String mNumber;
			public final int mType;
			public final boolean mIsPrimary;
			public final String mTypeString;
			
			private ContactNumberItem(String number , int type , boolean isPrimary , String cutomLabel){
				mNumber = removeSpacesInString(number);
				mType = type;
				mIsPrimary = isPrimary;
				mTypeString = Phone.getTypeLabel(mContext.getResources(), mType, cutomLabel).toString();
			}
			
			public ContactNumberItem(Cursor cursor) {
				this(cursor.getString(0),cursor.getInt(1), cursor.getInt(3) != 0 , cursor.getString(2));
			}
		}
	}
	
	/**
	 * Opens the editor to replace the number at row num. setFlags replaces any flags already on
	 * the intent. The old number goes into the notes extra only for "Local Phone Account"
	 * contacts. Finishing right after the launch removes this activity, so its result is forwarded
	 * to the editor.
	 */
	public void startActivityAndForwardResultEx(final Intent intent , int num , final String olderNumber , final Uri lookupUri) {
		
    	AccountType localAccountType = getAccountTypeByUri(lookupUri);
    	
    	intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        intent.putExtra(Insert.PHONE, mNewNumber);
        if (localAccountType != null && localAccountType.accountType != null && localAccountType.accountType.equals("Local Phone Account")) {
        	intent.putExtra(Insert.NOTES, olderNumber);
        }
        intent.putExtra("cover_key", true);
        intent.putExtra("lineIndex", num);
        StaticUtility.setActivityIntentInternalComponent(this, intent);
        startActivity(intent);
        finish();
    }
	
	/**
	 * Variant for the SIM picker; instead of a row index, it tells the editor only whether the
	 * first line was chosen.
	 */
	public void startActivityAndForwardResultEx(final Intent intent ,  final boolean isLineOne ) {
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        intent.putExtra(Insert.PHONE, mNewNumber);
        intent.putExtra("cover_key", true);
        intent.putExtra("line_1", isLineOne);
        StaticUtility.setActivityIntentInternalComponent(this, intent);
        startActivity(intent);
        finish();
    }
	
	/**
	 * Plain edit that just inserts the new number, with no replacement markers.
	 */
	public void startActivityAndForwardResult(final Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        intent.putExtra(Insert.PHONE, mNewNumber);
        StaticUtility.setActivityIntentInternalComponent(this, intent);
        startActivity(intent);
        finish();
    }
	/**
	 * The id taken from the end of the lookup URI is a contact id, and it is matched against
	 * RawContacts.CONTACT_ID. When a contact has several raw contacts, the last row read decides
	 * the result. It returns null when nothing matches or the manager does not know the type.
	 */
	private AccountType getAccountTypeByUri(Uri lookupUri){
		long rawContactId = ContentUris.parseId(lookupUri);
		
		String where = RawContacts.CONTACT_ID + "=?";
        String[] whereParameters = new String[] { Long.toString(rawContactId) };
        
        AccountTypeManager accountTypes = AccountTypeManager.getInstance(this);

        AccountType accountType = null;
        Cursor cursor = getContentResolver().query(RawContacts.CONTENT_URI,
       		 new String[] { RawContacts.ACCOUNT_TYPE, RawContacts.DATA_SET },
                 where,
                 whereParameters, null);
       
         try {
           if (cursor != null) {
               while (cursor.moveToNext()) {
	                   String typeString = cursor.getString(0);
	                   String dataSet = cursor.getString(1);
	                   accountType = accountTypes.getAccountType(typeString, dataSet);
                 }
               }
          } finally {
              if (cursor != null) {
                  cursor.close();
              }
          }
        return accountType;
	}
}
