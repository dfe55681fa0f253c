/*
 * Shows the SIM contact initialisation state for two cards by reading four static fields of
 * AbstractStartSIMService: the last received work type and the init state for each card. The text
 * is built once in onCreate and logged, and it is shown only if the view is found.
 */
package com.lenovo.ideafriend.test.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.simcontact.AbstractStartSIMService;

public class CheckSimContactInit extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_simcontact_init);
		TextView tview = (TextView) this.findViewById(R.id.test_sim_text_view);
		// Read only at creation, so later changes by the service show only after the screen is
		// reopened.
		String dumpStr = "card 1: " + "\r\n"
				+ " workType : "+ AbstractStartSIMService.mLastReceiveWorkTypeSim0+ "\r\n"
				+ " init state : "+ AbstractStartSIMService.mInitStateSim0 
				+ "\r\n\r\n" + "card 2: " + "\r\n"
				+ " workType : "+ AbstractStartSIMService.mLastReceiveWorkTypeSim1+ "\r\n"
				+ " init state : "+ AbstractStartSIMService.mInitStateSim1;
		Log.i("CheckSimContactInit", "dumpStr = " + dumpStr);

		if (tview != null) {
			tview.setText(dumpStr);
		}
	}

}
