/*
 * Shows the yellow page home screen: a list of catalogs, each with a grid of services. The home
 * JSON is read from the content provider row keyed home, parsed by YPMainJsonParse and handed to
 * YPMainListAdapter; icons are then filled from the database on a background task, and those still
 * missing are fetched one by one over the network. Each show of the fragment (resume or unhide)
 * reloads an empty list and, unless first-run init is still running, asks the network for fresh
 * home data, whose callback rebuilds the list from the database on success. On first run
 * YellowPageInit must seed data before the database is read, and the activity's spinner is
 * switched on and off around each async step.
 */
package com.lenovo.yellowpage.activities.mainactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendBaseInterface;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.base.activity.IdeafriendMainlayoutListener;
import com.lenovo.ideafriend.setting.ContactAndDialSettingActivity;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.yellowpage.activities.commonui.YPBaseListItem;
import com.lenovo.yellowpage.activities.myfavorite.YPMyfavoriteActivity;
import com.lenovo.yellowpage.activities.search.YPSearchActivity;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.utils.YPBDLocationManager;
import com.lenovo.yellowpage.utils.YPUICallback;
import com.lenovo.yellowpage.utils.YellowPageInit;
import com.lenovo.yellowpage.utils.YellowPageNetwork;
import com.lenovo.yellowpage.utils.YellowPageUtils;

import java.util.ArrayList;

public class YPMainFragment extends Fragment implements
		IdeafriendMainlayoutListener {
	private static final String TAG = "YPMainFragment";

	private TextView mEmptyTextView = null;
	private ListView mListView = null;
	private TextView mSearchTextView = null;

	/**
	 * Catalogs as last parsed from the database; null until the first load, replaced by a new list
	 * on every reload, and walked by both icon loaders.
	 */
	private ArrayList<YPMainListItem> mYPMainListItems = null;
	private YPMainListAdapter mYPMainListAdapter = null;

	private Activity mActivity = null;
	private Context mContext = null;

	/**
	 * Fetched in onCreate and stopped in onDestroy.
	 */
	private YPBDLocationManager mLocationManager = null;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBar();

		// mContext is already set here because onAttach runs before onCreate.
		mLocationManager = YPBDLocationManager.getInstance(mContext);
		// Without this the fragment's onCreateOptionsMenu is never called, so the settings item
		// would not appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.yellow_actions, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item is handled here; the super call still runs for every item,
		// settings included.
		int menuId = item.getItemId();
		switch (menuId) {
		case R.id.yp_menu_settings:
			startYellowSettingActivity();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void startYellowSettingActivity() {
		Intent intent = new Intent(getActivity(), ContactAndDialSettingActivity.class);
		StaticUtility1.setActivityIntentInternalComponent(this, intent);
		startActivity(intent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.yp_main_fragment_layout,
				container, false);

		mListView = (ListView) rootView.findViewById(R.id.listview);

		mSearchTextView = (TextView) rootView.findViewById(R.id.tv_search);
		mSearchTextView.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, YPSearchActivity.class);
				mActivity.startActivity(intent);
				
				// Records that the user entered the search screen from the main list.
				LenovoReaperApi.trackEvent("YellowpageMainUI", "EnterSearchUI", null, 0);
			}});



		mEmptyTextView = (TextView) rootView.findViewById(R.id.empty_view);
		// The empty view also carries the status text that the init and network callbacks swap in
		// while they work.
		mListView.setEmptyView(mEmptyTextView);

		// The adapter starts empty; rows only arrive through updateHomeListFromDB.
		mYPMainListAdapter = new YPMainListAdapter(mActivity);
		mListView.setAdapter(mYPMainListAdapter);

		YellowPageInit ypInit = YellowPageInit.getInstance(mContext);
		// On first run the database has no home data yet, so loading waits for YPInitCallback;
		// otherwise the stored list shows at once and onResume will then request fresh data.
		if (ypInit.needInit()) {
			Log.w(TAG, "yellow page need init...");
			ypInit.startInit(new YPInitCallback());
		} else {
			Log.i(TAG, "yellow page has inited...");
			updateHomeListFromDB();
		}

		return rootView;
	}

	/**
	 * Called on every show. While init runs it does nothing, because YPInitCallback loads and
	 * requests the network itself. Otherwise an empty list is rebuilt from the database (which
	 * also loads icons), a filled one only retries icons, and in both cases fresh home data is
	 * requested. Right after onCreateView the list is usually filled already, so only the icon
	 * pass runs again.
	 */
	private void updateUI() {
		
		//just update yellowpage main list ui and icons.
		//progress will request network and update list when return result.
		
		YellowPageInit ypInit = YellowPageInit.getInstance(mContext);
		if (!ypInit.isIniting()) {
			if (mYPMainListItems == null || mYPMainListItems.size() == 0) {
				updateHomeListFromDB();
			}
			else {
				updateIconsAsync();
			}
			requestHomeDataFromNetWork();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Fires when the host shows or hides this fragment without a resume, so the show work is
		// repeated here as well as in onResume.
		if (hidden)
			doFragmentHide();
		else
			doFragmentShow();
	}

	private void doFragmentShow() {
		Log.i(TAG, "YPMainFragment doFragmentShow");

		// The title and button live on the host activity's action bar, so they are set again each
		// time this fragment becomes visible.
		setActionBar();
		updateUI();
	}

	private void doFragmentHide() {
		Log.i(TAG, "YPMainFragment doFragmentHide");
	}

	@Override
	public void onResume() {
		super.onResume();

		// A hidden fragment still resumes with its activity; its show work then waits for
		// onHiddenChanged(false).
		if (!isHidden()) {
			doFragmentShow();
		} else {
			Log.i(TAG, "onResume fragment is hidden!");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mLocationManager.stopLocation();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Turns the spinner off when the view goes away, in case a task or callback left it on.
		mActivity.setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Each call builds new item objects with no icons, so icons are loaded again from scratch.
	 * When no home row exists or its JSON is bad, the parser yields an empty list and the list
	 * shows the empty view.
	 */
	private void updateHomeListFromDB() {
		Log.i(TAG, "YPMainFragment updateHomeListFromDB");

		YPMainJsonParse mainJsonParse = new YPMainJsonParse();
		mainJsonParse.parseJson(getHomeDataFromDB());
		mYPMainListItems = mainJsonParse.getYPMainList();

		mYPMainListAdapter.updateList(mYPMainListItems);

		updateIconsAsync();
	}

	/**
	 * Returns the content column of the first row whose key is home, or null when the query gives
	 * no cursor or no rows; the cursor is closed in both the found and empty cases.
	 */
	private String getHomeDataFromDB() {
		String homeData = null;

		Uri uri = YellowPageProviderContract.YPContentValues.CONTENT_URI;
		String[] columns = new String[] { "content" };
		String where = "key='home'";
		Cursor cHome = mContext.getContentResolver().query(uri, columns, where,
				null, null);
		int contentIndex = -1;
		if (cHome != null) {
			if (cHome.moveToFirst()) {
				contentIndex = cHome.getColumnIndex("content");
				homeData = cHome.getString(contentIndex);
			}
			cHome.close();
		}

		return homeData;
	}

	// update yellowpage main list from network
	private void requestHomeDataFromNetWork() {
		// A new YellowPageNetwork serves each request; the answer arrives in
		// YPHomeDataUpdateCallback.
		YellowPageNetwork yellowPageNetwork = new YellowPageNetwork();
		yellowPageNetwork.getHome(new YPHomeDataUpdateCallback());
	}

	private void updateIconsAsync() {
		UpdateIconsTask updateIconsTask = new UpdateIconsTask();
		updateIconsTask.execute();
	}

	/**
	 * Loads database icons off the UI thread, then on the UI thread redraws the list and sends
	 * network requests only for icons still missing, so the database is always tried first.
	 */
	private class UpdateIconsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mActivity.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			updateIconsFromDB();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Redrawing before the network pass shows the locally found icons without waiting for
			// any download.
			mYPMainListAdapter.notifyDataSetChanged();
			updateIconsFromNetwork();
			mActivity.setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Receives the first-run seed outcome; init_result 1 means success and anything else failure.
	 * While the fragment is added and not hidden it reloads on success and requests home data in
	 * both cases; a hidden fragment leaves that to its next show.
	 */
	private class YPInitCallback implements YPUICallback {
		@Override
		public Context getContext() {
			return mContext;
		}

		@Override
		public void onPreUI() {
			Log.i(TAG, "YPInitCallback onPreUI");
			mEmptyTextView.setText(R.string.yp_init_data);
			mActivity.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPostUI(Bundle result) {
			int initResult = result.getInt("init_result");
			Log.i(TAG, "YPInitCallback onPostUI result=" + initResult);

			// The comparison with null is always true; a hidden fragment does not reload (its show
			// does). Not isVisible(): a quick init answers before the view is in a window.
			if (YPMainFragment.this != null && isAdded() && !isHidden()) {

				if (initResult == 1) {
					updateHomeListFromDB();
					Log.i(TAG, "YPInitCallback init success.");
				} else {
					Log.w(TAG, "YPInitCallback init fail.");
				}

				requestHomeDataFromNetWork();
			} else {
				Log.w(TAG, "YPInitCallback fragment is not visible!");
			}

			// Runs whether or not the list was reloaded, replacing the initializing message set in
			// onPreUI.
			mEmptyTextView.setText(R.string.yp_empty_msg);

			mActivity.setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * net_op_result 0 means the home data request succeeded; only then, and only while the
	 * fragment is visible, is the list rebuilt from the database.
	 */
	private class YPHomeDataUpdateCallback implements YPUICallback {
		@Override
		public Context getContext() {
			return mContext;
		}

		@Override
		public void onPreUI() {
			Log.i(TAG, "YPHomeDataUpdateCallback onPreUI");
			mEmptyTextView.setText(R.string.yp_getting_data);
			mActivity.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPostUI(Bundle result) {
			int netOpResult = result.getInt("net_op_result");
			Log.i(TAG, "YPHomeDataUpdateCallback onPostUI netOpResult="
					+ netOpResult);

			// isVisible is stricter than the init callback's check: it also needs the view
			// attached and shown, so a result arriving while hidden is dropped and the next show
			// requests again.
			if (YPMainFragment.this != null && isVisible()) {

				if (netOpResult == 0) {
					updateHomeListFromDB();
					Log.i(TAG, "YPHomeDataUpdateCallback updated.");
				} else {
					Log.w(TAG, "YPHomeDataUpdateCallback not updated!");
				}
			} else {
				Log.w(TAG, "YPHomeDataUpdateCallback fragment is not visible!");
			}

			mEmptyTextView.setText(R.string.yp_empty_msg);

			mActivity.setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * One instance per missing icon, holding the catalog and service it belongs to so the result
	 * lands on the right item. On success it reads the icon back from the database by the name the
	 * network returns, then redraws only that catalog's grid when its adapter exists, else the
	 * whole list.
	 */
	private class YPGetIconCallback implements YPUICallback {
		private YPMainListItem mMainListItem = null;
		private YPBaseListItem msubListItem = null;

		public YPGetIconCallback(YPMainListItem mainListItem,
				YPBaseListItem subItem) {
			mMainListItem = mainListItem;
			msubListItem = subItem;
		}

		@Override
		public Context getContext() {
			return mContext;
		}

		@Override
		public void onPreUI() {
			Log.i(TAG, "YPGetIconCallback onPreUI");
			mActivity.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPostUI(Bundle result) {
			int netOpResult = result.getInt("net_op_result");
			Log.i(TAG, "YPGetIconCallback onPostUI netOpResult=" + netOpResult);

			if (YPMainFragment.this != null && isVisible()) {
				if (netOpResult == 0) {
					String iconName = result
							.getString("net_op_para_pic_name");
					// The item is the one captured when the request was sent; items of a list
					// rebuilt since then are not touched by this callback.
					msubListItem.mIconDrawable = YellowPageUtils
							.getIconDrawableFromDB(mContext, iconName);

					if (mMainListItem.mYPMainSubListAdapter != null) {
						mMainListItem.mYPMainSubListAdapter
								.notifyDataSetChanged();
					} else {
						mYPMainListAdapter.notifyDataSetChanged();
					}

					Log.i(TAG, "YPGetIconCallback updated.");
				} else {
					Log.w(TAG, "YPGetIconCallback not updated!");
				}
			} else {
				Log.w(TAG, "YPGetIconCallback fragment is not visible!");
			}

			mActivity.setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Runs on the background thread of UpdateIconsTask. It fills only icons that are still null,
	 * looked up by each service's icon name; whatever stays null is left for
	 * updateIconsFromNetwork.
	 */
	private void updateIconsFromDB() {
		// Null only before the first load, since parseJson always leaves a list once it has run.
		if (mYPMainListItems == null) {
			Log.e(TAG, "updateIconsFromDB mYPMainListItems is null!");
			return;
		}

		for (YPMainListItem mainListItem : mYPMainListItems) {
			for (YPBaseListItem subListItem : mainListItem.mYPMainSubListItems) {
				if (subListItem.mIconDrawable == null) {
					subListItem.mIconDrawable = YellowPageUtils
							.getIconDrawableFromDB(mContext,
									subListItem.mIconName);
				}
			}
		}
	}

	/**
	 * Sends one force-load request per service whose icon is still null after the database pass;
	 * each answer comes back through its own YPGetIconCallback.
	 */
	private void updateIconsFromNetwork() {
		if (mYPMainListItems == null) {
			Log.e(TAG, "updateIconsFromNetwork mYPMainListItems is null!");
			return;
		}

		for (YPMainListItem mainListItem : mYPMainListItems) {
			for (YPBaseListItem subListItem : mainListItem.mYPMainSubListItems) {
				if (subListItem.mIconDrawable == null) {
					if (subListItem.mIconDrawable == null) {
						YellowPageNetwork iconReq = new YellowPageNetwork();
						iconReq.getImgForceLoad(subListItem.mIconName,
								new YPGetIconCallback(mainListItem, subListItem));
					}
				}
			}
		}
	}

	@Override
	public void onTabChanged() {
	}

	@Override
	public void onTabHide() {
	}

	@Override
	public void onTabUnchanged() {
	}

	@Override
	public boolean onBackKeyPress() {
		// Returning false means this fragment does not consume the back key.
		return false;
	}

	/**
	 * Acts only inside IdeafriendMainActivity and only when it supplies an interface; in any other
	 * host the action bar is left alone. Called from onCreate and on every show.
	 */
	@Override
	public void setActionBar() {
		if (mActivity instanceof IdeafriendMainActivity) {
			IdeafriendBaseInterface IBI = ((IdeafriendMainActivity) mActivity)
					.getIdeafriendBaseInterface();
			if (IBI != null) {
				// Shows the up affordance next to the yellow page title.
				IBI.setDisplayOption(ActionBar.DISPLAY_HOME_AS_UP, true);
				IBI.setActionBarTitle(R.string.yellow_page_lable);
		        // the tab's own button (shown as the other tabs show theirs) opens the recent and
		        // favourite entries
		        View favoritesButton = IBI.setActionBarButton(R.drawable.ic_btn_resource, "ic_btn_resource",0);
		        favoritesButton.setVisibility(View.VISIBLE);
		        favoritesButton.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		mActivity.startActivity(new Intent(mActivity, YPMyfavoriteActivity.class));
		        	}
		        });
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Every other method reads mActivity and mContext; onAttach precedes onCreate and
		// onCreateView, so both are set before first use.
		mActivity = activity;
		mContext = mActivity;
	}

	@Override
	public void onNewIntent(Intent newIntent) {
	}
}
