/*
 * Hosts YPCitySelectFragment in a window that can show an indeterminate progress indicator.
 */
package com.lenovo.yellowpage.activities.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class YPCitySelectActivity extends LenovoReaperActivity {

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yp_sub_list_activity_layout);
		// The fragment is added only on first creation; a recreated activity gets back its
		// restored fragment.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new YPCitySelectFragment()).commit();
		}

	}

}
