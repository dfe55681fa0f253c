/*
 * A pass-through activity. On create it starts IdeafriendMainActivity, moves its own task to the
 * back and finishes; onResume repeats the move and finish.
 */
package com.lenovo.ideafriend.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LaunchSpeedHelperActivity extends Activity {
    private static final String TAG = "MicroI::LaunchSpeedHelperActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate called!!!");

        Intent intent = new Intent();
        intent.setClass(this, IdeafriendMainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity into a task other than the
        // caller's; here it lets the main activity start outside this activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        moveTaskToBack(true);
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called!!!");
        moveTaskToBack(true);
        finish();
    }

}
