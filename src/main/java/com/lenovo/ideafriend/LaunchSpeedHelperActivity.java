/*
 * Trampoline activity that hands control to the main screen and removes itself. After the
 * permission check, it starts IdeafriendMainActivity in a new task, sends its own task to the back
 * and finishes.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.contacts.common.activity.RequestPermissionsActivity;

public class LaunchSpeedHelperActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (RequestPermissionsActivity.startPermissionActivity(this)) {
			 Log.w("Ideafriend", "[onCreate]no permisson,return!");
			return;
		}
		Log.d("MicroI::LaunchSpeedHelperActivity", "onCreate called!!!");
		
		Intent intent = new Intent();
		intent.setClass(this, IdeafriendMainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the main screen as a new task rather than stacking it on
        // this helper's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
		
		// Move this task back before finishing so the helper's task is not left in front of the
		// main screen it just launched.
		moveTaskToBack(true);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("MicroI::LaunchSpeedHelperActivity", "onResume called!!!");
		// Any resume that reaches here repeats the send-back and finish, so the helper never stays
		// as the visible screen.
		moveTaskToBack(true);
		finish();
	}
	
}
