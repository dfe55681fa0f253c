/*
 * Builds one update row per installed package inside a container layout: the activity's own
 * package first, then each sub-app listed by AboutConfig. Each row gets its own
 * SingleCheckUpdateUIHelper in summary mode. Lifecycle calls fan out to every child helper in list
 * order: onCreate creates the children and runs their onCreate, onResume reloads their local app
 * info, and refreshUpdateViews redraws them. The top row only opens the check-update list in the
 * activity.
 */
package com.lenovo.lenovoabout;

import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.ui.TwoLineListItemView;
import com.lenovo.lenovoabout.update.base.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class TwoAppCheckUpdateUIHelper implements CheckUpdateUIHelper {
	
	ArrayList<SingleCheckUpdateUIHelper> mCheckUpdateUIHelpers = new ArrayList<SingleCheckUpdateUIHelper>();
	ListItemView tivCheckUpdate;
	LinearLayout llCheckUpdates;
	LenovoAboutActivity mActivity;
	AboutConfig mAboutConfig;
	List<String> mSubApps;
	PackageHelper mPackageHelper;

	public TwoAppCheckUpdateUIHelper(LenovoAboutActivity context) {
		mActivity = context;
		mAboutConfig = new AboutConfig(mActivity);
		mSubApps = mAboutConfig.getSubApps();
		mPackageHelper = new PackageHelper(context);
	}

	@Override
	public void onCreate() {
		// addCheckUpdate adds rows to llCheckUpdates, so these lookups must come before it.
		tivCheckUpdate = (ListItemView) mActivity.findViewById(R.id.tivCheckUpdate);
		llCheckUpdates = (LinearLayout) mActivity.findViewById(R.id.llCheckUpdates);
		tivCheckUpdate.setArrowVisibility(View.VISIBLE);
		tivCheckUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.displayList(LenovoAboutActivity.LIST_INDEX_CHECK_UPDATE);
			}
		});

		
		addCheckUpdate(mActivity.getPackageName());
		for(String app : mSubApps) {
			addCheckUpdate(app);
		}
		
		// Runs each child's onCreate only after every row has been added, in the order the rows
		// were added.
		performCheckUpdatesOnCreate();
	}

	void addCheckUpdate(String packageName) {
		// Packages that are not installed get no row and no helper, so the helper list can be
		// shorter than the sub-app list, or empty.
		if(!mPackageHelper.isPackageInstalled(packageName)) {
			return;
		}
		TwoLineListItemView toolItem = new TwoLineListItemView(mActivity);
		toolItem.setSummaryVisibility(View.VISIBLE);
		toolItem.setArrowVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llCheckUpdates.addView(toolItem, params);
		
		// false puts status text in the summary and leaves the title for the app name.
		SingleCheckUpdateUIHelper checkUpdateUIHelper = new SingleCheckUpdateUIHelper(mActivity, toolItem, packageName, false);
		mCheckUpdateUIHelpers.add(checkUpdateUIHelper);
	}
	
	void performCheckUpdatesOnCreate() {
		for(SingleCheckUpdateUIHelper helper : mCheckUpdateUIHelpers) {
			helper.onCreate();
		}
	}
	
	void performCheckUpdatesRefreshLocalAppInfo() {
		for(SingleCheckUpdateUIHelper helper : mCheckUpdateUIHelpers) {
			helper.refreshLocalAppInfo();
		}
	}
	
	void performCheckUpdatesRefreshUpdateViews() {
		for(SingleCheckUpdateUIHelper helper : mCheckUpdateUIHelpers) {
			helper.refreshUpdateViews();
		}
	}
	

	@Override
	public void onResume() {
		// Reloads each child's installed version and redraws its row, so a version installed while
		// the activity was paused is shown.
		performCheckUpdatesRefreshLocalAppInfo();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void refreshUpdateViews() {
		performCheckUpdatesRefreshUpdateViews();
	}
}
