/*
 * Offers one button that clears the application's data through ContactsApplication and then ends
 * the process.
 */
package com.lenovo.ideafriend.test.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.ContactsApplication;

public class ClearAppData extends Activity {

	private Button mBtnAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity_clearappdata);

		mBtnAction = (Button) findViewById(R.id.btn_action);
		mBtnAction.setText("click me");
		mBtnAction
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ContactsApplication.getInstance().clearApplicationData();
						// Exits right after the clear, so the process ends and in-memory state
						// from before the clear does not stay in use.
						System.exit(0);
					}
				});
	}

}
