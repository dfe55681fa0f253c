/*
 * Hosts the yellow page main screen, adding one YPMainFragment to the container only on a fresh
 * start; after recreation the fragment manager restores the earlier fragment, so adding again
 * would stack a second copy.
 */
package com.lenovo.yellowpage.activities.mainactivity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class YPMainActivity extends LenovoReaperActivity {
	private static final String TAG = "YPMainActivity";

	private YPMainFragment mYpMainFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which fixes the window's features; the fragment turns
		// this spinner on and off while it loads.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yp_main_activity_layout);

		if (savedInstanceState == null) {
			mYpMainFragment = new YPMainFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.container, mYpMainFragment);
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the menu show; its items come from the fragment's own
		// onCreateOptionsMenu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }	

}
