/*
 * Shows the error text that CheckList passes in the errorInfo extra, in a scrolling red view, with
 * a back button that finishes this activity.
 */
package com.lenovo.ideafriend.test.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

public class CheckListError extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_checklist_error);

		Bundle errorbBundle = this.getIntent().getExtras();

		TextView txError = (TextView) findViewById(R.id.textViewError);
		txError.setMovementMethod(ScrollingMovementMethod.getInstance());
		txError.setScrollbarFadingEnabled(false);
		// The starting intent must carry extras, as CheckList's does; otherwise getExtras returns
		// null here. A missing errorInfo key gives null text, which shows as empty.
		txError.setText(errorbBundle.getString("errorInfo"));
		txError.setTextColor(Color.RED);

		Button btBcak = (Button) findViewById(R.id.buttonBack);

		btBcak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
