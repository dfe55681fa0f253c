/*
 * Hosts the search screen: it asks for the indeterminate progress feature, inflates the shared
 * sub-list layout and adds a YPSearchFragment to its container.
 */
package com.lenovo.yellowpage.activities.search;

import android.os.Bundle;
import android.view.Window;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class YPSearchActivity extends LenovoReaperActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yp_sub_list_activity_layout);

		// Add only on a fresh start, because after recreation the fragment manager restores the
		// earlier fragment and adding again would stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
			.add(R.id.container, new YPSearchFragment())
			.commit();
		}



	}

}
