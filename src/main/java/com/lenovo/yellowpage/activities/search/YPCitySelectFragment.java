/*
 * Lets the user pick a city from the list cached by YPSearchUtils. It puts an auto-locate header
 * and row at the top and adds a letter bar for jumping to an initial. On view creation it shows
 * the cached list, may start Baidu location, and asks the network for a fresh city list. When that
 * request succeeds, the list is rebuilt. The location callbacks write their status and text into
 * the shared locate row and redraw it; the statuses are 1 located, 2 failed, 3 locating, and 0
 * means none yet. Picking a city row, or a located city that is supported, saves it and finishes
 * the activity.
 */
package com.lenovo.yellowpage.activities.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lenovo.ideafriend.R;
import com.lenovo.yellowpage.activities.commonui.YPQuickLocateBar;
import com.lenovo.yellowpage.utils.YPBDLocationManager;
import com.lenovo.yellowpage.utils.YPUICallback;
import com.lenovo.yellowpage.utils.YellowPageNetwork;

import java.util.ArrayList;

public class YPCitySelectFragment extends Fragment implements
		AdapterView.OnItemClickListener, YPQuickLocateBar.OnTouchingLetterChangedListener {

	private static final String TAG = "YPCitySelectFragment";
	private View mRootView = null;
	private ListView mListView = null;
	private TextView mEmptyView = null;
	private YPCitySelectListAdapter mListAdapter = null;
	private ArrayList<YPCitySelectListItem> mListItems = null;
	/**
	 * Both locate rows are kept across rebuilds, so the location status survives a network refresh
	 * of the list.
	 */
	private YPCitySelectListItem mAutoLocateCatalogItem = null;
	private YPCitySelectListItem mAutoLocateItem = null;
	private Activity mActivity = null;
	private Context mContext = null;
	private TextView mQuickLocateToast = null;
	private YPQuickLocateBar mQuickLocateBar = null;
	private YPSearchUtils mYPSearchUtils = null;
	private YPBDLocationManager mLocationManager = null;
	/**
	 * Cleared in onStartLocate. After that, updateUI starts locating again only while the locate
	 * row's status is still 0.
	 */
	private boolean mIsNeedLocate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mContext = mActivity;
		mYPSearchUtils = YPSearchUtils.getInstance(mActivity
				.getApplicationContext());
		mLocationManager = YPBDLocationManager.getInstance(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(
				R.layout.yp_list_and_quick_locate_bar_layout, container, false);
		// initView must run first, because updateUI uses the adapter and the letter bar it
		// creates.
		initView();
		updateUI();
		requestCityListFromNetWork();
		return mRootView;
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// hide progress bar
		mActivity.setProgressBarIndeterminateVisibility(false);
	}

	private void initView() {
		mEmptyView = (TextView) mRootView.findViewById(R.id.empty_view);
		mListView = (ListView) mRootView.findViewById(R.id.listview);
		mQuickLocateToast = (TextView) mRootView
				.findViewById(R.id.quick_locate_text);
		mQuickLocateBar = (YPQuickLocateBar) mRootView
				.findViewById(R.id.quick_locate_bar);
		mQuickLocateBar.setTextView(mQuickLocateToast);
		mQuickLocateBar.setOnTouchingLetterChangedListener(this);

		mListView.setEmptyView(mEmptyView);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(mOnScrollListener);
		mListAdapter = new YPCitySelectListAdapter(mActivity);
		mListView.setAdapter(mListAdapter);

	}

	private void updateUI() {
		mQuickLocateBar.setEnableInitialList(mYPSearchUtils
				.getCityInitialList());
		mListItems = mYPSearchUtils.getCityDisplayListItems();
		addLocateItem();
		mListAdapter.updateList(mListItems);
		// Locating runs on the first build that has the locate row (no row before the cities are
		// loaded). After that it runs again only while the locate row's status is 0, which is none
		// of locating, located or failed.
		if (mAutoLocateItem != null && (mIsNeedLocate || mAutoLocateItem.mAutoLocateStatus == 0)) {
			startAutoLocate();
		}
	}

	private void addLocateItem() {
		if (mListItems != null && !mListItems.isEmpty()) {
			// The locate row always sits at index 1, after its header. If the list already holds
			// it there, the existing row is reused instead of inserting a second pair.
			YPCitySelectListItem firstItem = mListItems.get(1);
			// item types: 1 catalog, 2 city, 3 auto locate
			if (firstItem.mItemType == 3) {
				Log.i(TAG, "locate item has add, then omit it.");
				mAutoLocateItem = firstItem;
			} else {
				if (mAutoLocateCatalogItem == null) {
					mAutoLocateCatalogItem = new YPCitySelectListItem();
					mAutoLocateCatalogItem.mItemType = 1;
					mAutoLocateCatalogItem.mCatalogName = getResources()
							.getString(R.string.yp_auto_locate_city);
				}
				if (mAutoLocateItem == null) {
					mAutoLocateItem = new YPCitySelectListItem();
					mAutoLocateItem.mItemType = 3;
				}
				// The header goes in at 0 and the locate row at 1. The 2 passed to
				// setListIndexOffset is the count of rows inserted above the parsed data.
				mListItems.add(0, mAutoLocateCatalogItem);
				mListItems.add(1, mAutoLocateItem);
				// add 2 for auto locate
				mYPSearchUtils.setListIndexOffset(2);
			}
		} else {
			Log.e(TAG, "mListItems is null!");
		}
	}

	private void startAutoLocate() {
		mLocationManager.getLocationCoarseWithAddr(new MyYPLocationCallback());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into mListItems, because the adapter shows that same list.
		YPCitySelectListItem curItem = mListItems.get(position);
		if (curItem.mItemType == 2) {
			mYPSearchUtils.saveLastSelectCity(curItem.mCityName);
			mActivity.finish();
		} else if (curItem.mItemType == 3) {
			// auto locate status 1: located successfully
			if (mAutoLocateItem.mAutoLocateStatus != 1) {
				Log.i(TAG, "Is auto locating or locate fail, then return!");
			} else {
				// An empty result means the located city is not in the supported list. In that
				// case a toast is shown and the screen stays open.
				String supportCityName = mYPSearchUtils.getSupportCityName(mAutoLocateItem.mAutoLocateCity);
				if (TextUtils.isEmpty(supportCityName)){
					Toast.makeText(mActivity, R.string.yp_auto_locate_city_not_support, Toast.LENGTH_SHORT).show();
				} else {
					mYPSearchUtils.saveLastSelectCity(supportCityName);
					mActivity.finish();
				}
			}
		}
	}

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The letter toast is hidden once scrolling stops.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mQuickLocateBar.hideToast();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.d(TAG, "onScroll firstVisibleItem=" + firstVisibleItem
					+ " visibleItemCount=" + visibleItemCount
					+ " totalItemCount=" + totalItemCount);
			// The size check keeps a scroll callback that reports a position past the list from
			// throwing.
			if (mListItems != null && firstVisibleItem < mListItems.size()) {
				YPCitySelectListItem firstItem = mListItems
						.get(firstVisibleItem);
				// Keeps the letter bar in step with the initial of the topmost visible row.
				mQuickLocateBar.setSelectedInitial(firstItem.mInitial, true);
			}
		}
	};

	private void requestCityListFromNetWork() {
		YellowPageNetwork yellowPageNetwork = new YellowPageNetwork();
		yellowPageNetwork.getSupportCitys(new YPCityListUpdateCallback());
	}

	// begin YPUICallback
	private class YPCityListUpdateCallback implements YPUICallback {

		@Override
		public void onPreUI() {
			Log.i(TAG, "YPCityListUpdateCallback onPreUI");
			// While the request runs, the empty view shows a loading message in place of the
			// empty-list text.
			mEmptyView.setText(R.string.yp_getting_data);
			mActivity.setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void onPostUI(Bundle result) {
			int netOpResult = result.getInt("net_op_result");
			Log.i(TAG, "YPCityListUpdateCallback onPostUI netOpResult="
					+ netOpResult);
			YPCitySelectFragment curFragment = YPCitySelectFragment.this;
			// The list is rebuilt only when the fragment is visible. A net_op_result of 0 takes
			// the update path; any other value keeps the current list.
			if (curFragment != null && curFragment.isVisible()) {
				if (netOpResult == 0) {
					// resetParam runs before updateUI, which then reads the initials and display
					// rows back from YPSearchUtils.
					mYPSearchUtils.resetParam();
					updateUI();
					Log.i(TAG, "YPCityListUpdateCallback updated.");
				} else {
					Log.w(TAG, "YPCityListUpdateCallback not updated!");
				}
			} else {
				Log.w(TAG, "YPCityListUpdateCallback fragment is not visible!");
			}
			//hide progress bar
			mEmptyView.setText(R.string.yp_empty_msg);
			mActivity.setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public Context getContext() {
			return mContext;
		}
	}
	// end YPUICallback
	
	// begin YPLocationCallback
	private class MyYPLocationCallback implements YPBDLocationManager.YPLocationCallback {

		@Override
		public void onStartLocate() {
			// auto locate status 3: locating
			mAutoLocateItem.mAutoLocateStatus = 3;
			mAutoLocateItem.mAutoLocateCity = getResources().getString(R.string.yp_auto_locating);
			mIsNeedLocate = false;
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLocateFail() {
			Log.i(TAG, "onLocateFail, then open mLocateErrUrl");
			// auto locate status 2: failed
			mAutoLocateItem.mAutoLocateStatus = 2;
			mAutoLocateItem.mAutoLocateCity = getResources().getString(R.string.yp_auto_locate_fail_hint);
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLocated(BDLocation location) {
			Log.i(TAG, "onLocated, city=" + location.getCity() + " cityCode=" + location.getCityCode());
			String city = location.getCity();
			// A location without a city name is treated as a failure (status 2), and the row shows
			// the failure hint.
			if (!TextUtils.isEmpty(city)) {
				mAutoLocateItem.mAutoLocateStatus = 1;
				mAutoLocateItem.mAutoLocateCity = city;
			} else {
				mAutoLocateItem.mAutoLocateStatus = 2;
				mAutoLocateItem.mAutoLocateCity = getResources().getString(R.string.yp_auto_locate_fail_hint);
			}
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		public Context getContext() {
			return mActivity;
		}
		
	}
	// end YPLocationCallback

	@Override
	public void onTouchingLetterChanged(String s) {
		// Jumps the list to the row index that YPSearchUtils gives for the touched letter.
		mListView.setSelection(mYPSearchUtils.getListIndexByPinyin(s));
	}

}
