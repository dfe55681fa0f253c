/*
 * Turns log capture on and off with a switch. Turning it on starts LogcatHelper and a 48-hour
 * MyCount timer, and saves the on flag and a status message in the activity's private preferences;
 * turning it off reverses each of these. When the timer finishes it unchecks the switch, which
 * runs the same listener and so stops capture. onCreate restores the saved message and switch
 * state before attaching the listener.
 */
package com.lenovo.ideafriend.test.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class DumpLog extends Activity {
	private boolean key = false;// log是否已经开启
	Process p;
	private SharedPreferences set;
	private TextView tv;
	private String mToast = "";
	private MyCount mc;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_dumplog_main);
		
		set = getPreferences(Context.MODE_PRIVATE);
		key = set.getBoolean("log", false);
		mToast = set.getString("toast", "");
		// 60*1000*60*24*2 = 172,800,000 ms, which is 48 hours and fits in an int before it is
		// widened to long. The timer ticks every second, but onTick does nothing.
		mc = new MyCount(60 * 1000 * 60 * 24 * 2 , 1000); // 48 hours

		final Switch st1 = (Switch) this.findViewById(R.id.demo_switch);
		final TextView path = (TextView) this.findViewById(R.id.path);
		path.setText(mToast);
		// Restored before the listener is set, so checking the switch here neither restarts
		// LogcatHelper nor starts the timer.
		if (key) {
			st1.setChecked(key);
		}

		st1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonview,
					boolean isCheck) {

				// Built from the current time with the yyyy-MM-dd HHmmss pattern plus ".log". It
				// is used only in the shown message and is not passed to LogcatHelper.
				String logFileName = sdf.format(new Date()) +".log";
				if (isCheck) {
					LogcatHelper.getInstance(getApplicationContext()).start();
					key = true;
					mc.start();
					String strToast = "log已开启，保存到Ideafriend_Log/"+logFileName;
					path.setText(strToast);
					SharedPreferences.Editor editor = set.edit();
					editor.putBoolean("log", true);
					editor.putString("toast",strToast);
					editor.commit();
				} else {
					LogcatHelper.getInstance(getApplicationContext()).stop();
					key = false;
					path.setText("log已保存，保存到Ideafriend_Log/");
					SharedPreferences.Editor editor = set.edit();
					editor.putBoolean("log", false);
					editor.putString("toast","");
					editor.commit();

					mc.cancel();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves only the on/off flag and leaves the saved message as it was. It then finishes
		// without stopping capture or the timer.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 保存数据
			SharedPreferences uiState = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = uiState.edit();
			editor.putBoolean("log", key);
			editor.commit();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Its view fields are looked up when the timer is constructed, after setContentView in
	 * onCreate, so they refer to this activity's layout.
	 */
	class MyCount extends CountDownTimer {
		final TextView tv = (TextView) DumpLog.this.findViewById(R.id.time);
		Switch st2 = (Switch) DumpLog.this.findViewById(R.id.demo_switch);

		public MyCount(long millisInFuture, long countDownIntercal) {
			super(millisInFuture, countDownIntercal);
		}

		@Override
		public void onFinish() {

			// Fires the listener only if the switch is still checked. The listener then stops
			// LogcatHelper, clears the saved message and cancels this timer.
			st2.setChecked(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
