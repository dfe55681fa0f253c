/*
 * Lists up to three prefix strings passed in the launching intent and returns the intent's message
 * body as the result extra "fullString". The body is prefixed by the chosen row's text unless row
 * 0 is picked, and a row click ends the activity.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.ideafriend.R;

public class AskForwardDialogActivity extends ListActivity {
	private CharSequence[] mCharSequences;
	private String[] mChoices;
	private String mBody;
	private String fullString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_forward_dialog);
		mCharSequences=getIntent().getCharSequenceArrayExtra("prefixStrings");
		mBody = getIntent().getStringExtra("body");
		mChoices = new String [3];
		int index2 = 0;
		// Copies entries up to the first null one; index2 records that position and stays 0 when
		// all three are present.
		for(int i=0;i< 3;i++){
			if(mCharSequences[i] != null){
				mChoices[i] = mCharSequences[i].toString();
			}else {
				Log.d("YYY", "index = " + i);
				index2 = i;
				break;
				}
		}

		Log.d("YYY", "index2 = " + index2);
		Log.d("YYY", "mChoices[0] = " + mChoices[0]);
		Log.d("YYY", "mChoices[1] = " + mChoices[1]);
		Log.d("YYY", "mChoices[2] = " + mChoices[2]);
		
		// When only the third entry is null, the list shows just the first two rows.
		if (index2 == 2) {
			String mChoices2[] = new String[2];
			for(int j = 0;j<2;j++){
				mChoices2[j] = mChoices[j];
			}
			Log.d("YYY", "mChoices2[0] = " + mChoices2[0]);
			Log.d("YYY", "mChoices2[1] = " + mChoices2[1]);
			setListAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1,mChoices2));
		} else {
			setListAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1,mChoices));
		}
	
		
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	public void onListItemClick(ListView parent,View v,int position,long id){
		// Row 0 returns the body as is; row 1 with prefix "Fw: " and body "hi" returns "Fw: hi".
		if(position==0){
			fullString= mBody;
		}else{
		fullString= mChoices[position]+mBody;
		}
		Intent mIntent =new Intent();
		mIntent.putExtra("fullString", fullString);
		setResult(RESULT_OK, mIntent);
		finish();
		
		}
}
