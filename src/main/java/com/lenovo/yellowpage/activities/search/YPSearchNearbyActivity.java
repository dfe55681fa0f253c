/*
 * Hosts the nearby search screen: it asks for the indeterminate progress feature, inflates the
 * shared sub-list layout and adds a YPSearchNearbyFragment.
 */
package com.lenovo.yellowpage.activities.search;

import android.os.Bundle;
import android.view.Window;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class YPSearchNearbyActivity extends LenovoReaperActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yp_sub_list_activity_layout);

		// Only on a fresh start; after recreation the restored fragment is already present.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
			.add(R.id.container, new YPSearchNearbyFragment())
			.commit();
		}

	}

}
