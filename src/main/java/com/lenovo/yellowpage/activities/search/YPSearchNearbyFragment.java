package com.lenovo.yellowpage.activities.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.yellowpage.activities.commonui.YPEntryJsonParse;
import com.lenovo.yellowpage.utils.YPBDLocationManager;
import com.lenovo.yellowpage.utils.YPEventProcess;
import com.lenovo.yellowpage.utils.YPUICallback;
import com.lenovo.yellowpage.utils.YellowPageNetwork;
import com.lenovo.yellowpage.utils.YellowPageUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Locates the device, then pages nearby results by keyword from the network, appending a trailing
 * load-more row while more pages remain. Icons come first from the database, then from the
 * network.
 */
public class YPSearchNearbyFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "YPSearchNearbyFragment";
	public static final String KEY_NEARBY_SEARCH_KEYWORD = "nearby_search_keyword";
	public static final String KEY_NEARBY_SEARCH_TITLE = "nearby_search_title";
	
	private View mSearchRootView = null;
	/**
	 * list view to show the search result.
	 */
	private ListView mSearchListView = null;
	/**
	 * list view empty view.
	 */
	private TextView mSearchEmptyView = null;
	/**
	 * search list adapter.
	 */
	private YPSearchListAdapter mSearchResultListAdapter = null;
	/**
	 * data source.
	 */
	private ArrayList<YPSearchResultListItem> mSearchResultList = null;
	/**
	 * activity.
	 */
	private Activity mActivity = null;
	/**
	 * context.
	 */
	private Context mContext = null;
	/**
	 * location manager var, help to locate the device.
	 */
	private YPBDLocationManager mLocationManager = null;
	/**
	 * search key string.
	 */
	private String mKeyString = null;
	/**
	 * locate longitude.
	 */
	private String mLongitude = null;
	/**
	 * locate lattitude.
	 */
	private String mLattitude = null;
	/**
	 * nearby search activity title.
	 */
	private String mTitle = null;
	/**
	 * index of the search result page to request next.
	 */
	private int mSearchResultCurPageIndex = 1;
	/**
	 * search utils help to do some search common functions.
	 */
	private YPSearchUtils mYPSearchUtils = null;
	/**
	 * true while a load-more page request is outstanding.
	 */
	private boolean mIsLoadingMore = false;
	/**
	 * copy of the result list taken on the main thread for the icon task to iterate.
	 */
	private ArrayList<YPSearchResultListItem> mIconUpdateList = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		mContext = mActivity;
		//get key string from caller activity.
		Intent intent = mActivity.getIntent();
		mKeyString = intent.getStringExtra(KEY_NEARBY_SEARCH_KEYWORD);
		mTitle = intent.getStringExtra(KEY_NEARBY_SEARCH_TITLE);
		//set the action bar title.
		LenovoReaperActivity lrActivity = (LenovoReaperActivity)mActivity;
		lrActivity.getIdeafriendBaseInterface().setActionBarTitle(mTitle);

		// finish() does not stop this method, so setup continues with the empty keyword.
		if(TextUtils.isEmpty(mKeyString)){
			Log.e(TAG, "key string is null, then finish!");
			mActivity.finish();
		}
		//init the utils.
		mYPSearchUtils = YPSearchUtils.getInstance(mActivity.getApplicationContext());
		//init the YPLocationManager singleton object.
		mLocationManager = YPBDLocationManager.getInstance(mContext);
	}
	/**
	 *  init the view and assign all the view variable.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The empty view must exist before any callback sets its text, so views are initialized
		// before locating starts.
		mSearchRootView = inflater.inflate(R.layout.yp_sub_list_layout, container, false);

		initSearchView();
		//if network is available, we try to start locate;
		if(YellowPageUtils.isNetworkConnected(mContext)){
			startLocateAsync();
		} else {
			mSearchEmptyView.setText(R.string.online_backup_restore_no_network);
		}
		return mSearchRootView;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Clears the spinner that callbacks may have turned on, so it does not outlive the view.
		mActivity.setProgressBarIndeterminateVisibility(false);

	}
	/**
	 * init the list view.
	 */
	private void initSearchView(){

		mSearchEmptyView = (TextView)mSearchRootView.findViewById(R.id.empty_view);
		mSearchListView = (ListView)mSearchRootView.findViewById(R.id.listview);

		// The empty view shows status text such as locating or no network while the list has no
		// rows.
		mSearchListView.setEmptyView(mSearchEmptyView);
		mSearchListView.setOnItemClickListener(this);
		mSearchResultListAdapter = new YPSearchListAdapter(mActivity);
		mSearchListView.setAdapter(mSearchResultListAdapter);
	}
	/**
	 * start to locate device position.
	 */
	private void startLocateAsync(){
		//start locate, we use the precise type to get more precise result.
		mLocationManager.getLocationFine(new MyYPLocationCallback());
	}
	/**
	 * search from network.
	 * @param keyString	search key string.
	 * @param longitude	locate longitude.
	 * @param lattitude	locate lattitude.
	 */
	private void searchNearbyFromNetWork(String keyString, String longitude, String lattitude){
		Log.i(TAG, "searchFromNetWork...");
		YellowPageNetwork ypNetWork = new YellowPageNetwork();
		// Requests 20 results for the current page index; the index advances only in
		// checkAndAddSearchResult.
		ypNetWork.getNearBySourceWithPage(keyString, longitude, lattitude, 
				20, mSearchResultCurPageIndex, new YPSearchCallback());
	}
	/**
	 * process the search result item click.
	 * @param position
	 */
	private void doSearchResultItemClick(int position){
		//make sure mSearchResultList is not null and position is not out of bounds.
		if(mSearchResultList == null || mSearchResultList.size() <= position){
			Log.w(TAG, "mSearchResultList is null or OutOfBounds array");
			return;
		}
		//get the result source id and entry id, then open entry detail fragment.
		YPSearchResultListItem curItem = mSearchResultList.get(position);
		String id = curItem.mSystemId;
		String name = curItem.mName;
		String icon = curItem.mIconName;
		String sourceId = curItem.mSourceId;
		Log.i(TAG, "search result click:" + "id:" + id + "\r\n" + 
				"name:" + name + "\r\n" + "icon:" + icon + "\r\n" + "sourceid:" + sourceId + "\r\n");

		// Clicking load-more changes its text to show progress and requests the next page; the row
		// itself is removed when that page arrives.
		if(curItem.mItemType == YPSearchResultListItem.ITEM_TYPE_LOAD_MORE){
			if(mIsLoadingMore){
				return;
			}
			mIsLoadingMore = true;
			//update load more string to "getting data...".
			curItem.mName = getResources().getString(R.string.yp_getting_data);
			mSearchResultListAdapter.notifyDataSetChanged();
			//do search again with next page parament.
			searchNearbyFromNetWork(mKeyString, mLongitude, mLattitude);

		} else {
			//process the event.
			if(curItem.mMethod == null || curItem.mMethod.isEmpty()){
				YPEventProcess.openYellowPageDetailUI(mActivity, curItem.mSourceId, curItem.mSystemId);
			} else {
				YPEventProcess.eventProcess(mActivity, curItem);
			}

		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		doSearchResultItemClick(position);

	}
	/**
	 * Asnyc task to get icons from database by icon names.
	 */
	private void updateSearchResultIconsAsync(){
		mIconUpdateList = mSearchResultList == null ? null
				: new ArrayList<YPSearchResultListItem>(mSearchResultList);
		UpdateIconsTask updateIconsTask = new UpdateIconsTask();
		updateIconsTask.execute();
	}
	/**
	 * update search result item icons from internal database.
	 */
	private void updateIconsFromDB(){

		if(mSearchResultList == null){
			Log.e(TAG, "updateIconsFromDB mSearchResultList is null!");
			return;
		}

		// The loop runs on a background thread over a copy taken on the main thread; it sets icons
		// on the items the adapter also reads.
		if(mIconUpdateList == null){
			return;
		}
		Iterator<YPSearchResultListItem> iterator = mIconUpdateList.iterator();
		while(iterator.hasNext()){
			YPSearchResultListItem item = iterator.next();
			// Skip items that already have an icon or have no icon name, so neither lookup repeats
			// work.
			if(item.mIconDrawable != null || item.mIconName == null || item.mIconName.isEmpty()){
				continue;
			}
			//get the icon from database.
			item.mIconDrawable = YellowPageUtils.getIconDrawableFromDB(mContext, item.mIconName);
			if(item.mIconDrawable != null){
				Log.d(TAG, "updateIconsFromDB get ok, name:" + item.mName + " icon:" + item.mIconName);
			} else {
				Log.d(TAG, "updateIconsFromDB get null,name:" + item.mName + " icon:" + item.mIconName);
			}
		}
	}
	/**
	 * update search result item icons from network.
	 */
	private void updateIconsFromNetWork(){
		if(mSearchResultList == null){
			Log.e(TAG, "updateIconsFromNetWork mSearchResultList is null!");
			return;
		}

		Iterator<YPSearchResultListItem> iterator = mSearchResultList.iterator();
		while(iterator.hasNext()){
			YPSearchResultListItem item = iterator.next();
			if(item.mIconDrawable != null || item.mIconName == null || item.mIconName.isEmpty()){
				continue;
			}
			//get the icon from network.
			YellowPageNetwork ypNetwork = new YellowPageNetwork();
			// One request per missing icon; each callback fills in its own item.
			ypNetwork.getImg(item.mIconName, new YPGetIconCallback(item));
			Log.i(TAG, "updateIconsByNetWork item:" + item.mName + " iconName=" + item.mIconName);
		}
	}

	/**
	 * On the first page a load-more row is added only if more pages exist. On later pages the
	 * previous load-more row is taken off the end, its text reset, and put back at the new tail if
	 * more remain. The page index advances only when a next page exists.
	 */
	private void checkAndAddSearchResult(ArrayList<YPSearchResultListItem> resultList){

		boolean isLastPage = mYPSearchUtils.checkIsLastSearchPage(resultList);
		//handle load more item.
		//if is first page, not is last page, we add a load more item to the end of list.
		//if not first page, pop the last (load more) item and restore its text; if not last page, add it to the tail.
		if(mSearchResultCurPageIndex == 1){
			if(!isLastPage){
				YPSearchResultListItem loadMoreItem = new YPSearchResultListItem();
				loadMoreItem.mItemType = YPSearchResultListItem.ITEM_TYPE_LOAD_MORE;
				loadMoreItem.mName = getResources().getString(R.string.yp_search_load_more);
				resultList.add(loadMoreItem);
				mSearchResultCurPageIndex++;
			}
		} else {
			// Assumes the shared list's last element is the load-more row left by the previous
			// page.
			YPSearchResultListItem loadMoreItem = mSearchResultList.remove(mSearchResultList.size() - 1);
			loadMoreItem.mName = getResources().getString(R.string.yp_search_load_more);
			if(!isLastPage){
				resultList.add(loadMoreItem);
				mSearchResultCurPageIndex ++;
			}
		}
		//if current search result data source is null, we create it.
		if(mSearchResultList == null){
			// The first page's list becomes the data source itself, so later pages append to it.
			mSearchResultList = resultList;
		} else {
			//append the new search result.
			mSearchResultList.addAll(resultList);
		}
	}
	/**
	 * location call back.
	 *
	 */
	private class MyYPLocationCallback implements YPBDLocationManager.YPLocationCallback{

		@Override
		public void onStartLocate() {
			mSearchEmptyView.setText(R.string.yp_auto_locating);
			mActivity.setProgressBarIndeterminateVisibility(true);

		}

		@Override
		public void onLocateFail() {
			Log.i(TAG, "onLocateFail");
			mSearchEmptyView.setText(R.string.yp_auto_locate_fail);
			mActivity.setProgressBarIndeterminateVisibility(false);
			// Without a location the search cannot run, so the screen closes.
			mActivity.finish();
		}

		@Override
		public void onLocated(BDLocation location) {
			Log.i(TAG, "onLocated success: long=" + location.getLongitude() 
					+ " latt=" + location.getLatitude());
			// Coordinates are kept as strings so load-more requests can reuse them.
			mLongitude = Double.toString((location.getLongitude()));
			mLattitude = Double.toString(location.getLatitude());
			//if auto locate success, we search from network.
			searchNearbyFromNetWork(mKeyString, mLongitude, mLattitude);
		}

		@Override
		public Context getContext() {
			return mActivity;
		}

	}
	/**
	 * update icons of search results from internal database.
	 *
	 */
	private class UpdateIconsTask extends AsyncTask<Void, Void, Void>{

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
			//update UI.
			mSearchResultListAdapter.notifyDataSetChanged();
			updateIconsFromNetWork();
			mActivity.setProgressBarIndeterminateVisibility(false);
		}		
	}
	/**
	 * get icon call back structure.
	 *
	 */
	private class YPGetIconCallback implements YPUICallback{
		/**
		 * the icon's entry item.
		 */
		private YPSearchResultListItem mYpEntryListItem = null;
		/**
		 * constructor.
		 * @param item
		 */
		public YPGetIconCallback(YPSearchResultListItem item){
			mYpEntryListItem = item;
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
			//if result is OK  and current fragment is visible (Activity onStop) we update the ui.
			YPSearchNearbyFragment curFragment = YPSearchNearbyFragment.this;
			// A hidden fragment skips the update so views are not touched after stop.
			if(curFragment != null && curFragment.isVisible()){
				// A result of 0 means success; the fetched image is then read back from the
				// database by name.
				if(netOpResult == 0){
					String iconName = result.getString("net_op_para_pic_name");
					//get icon from database.
					mYpEntryListItem.mIconDrawable = YellowPageUtils.getIconDrawableFromDB(mContext, iconName);

					mSearchResultListAdapter.notifyDataSetChanged();
					Log.i(TAG, "YPGetIconCallback updated.");
				} else {
					Log.w(TAG, "YPGetIconCallback not updated!");
				}
			} else {
				Log.w(TAG, "YPGetIconCallback fragment is not visible!");
			}
			mActivity.setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public Context getContext() {
			return mContext;
		}

	}
	/**
	 * search call back.
	 *
	 */
	private class YPSearchCallback implements YPUICallback{

		@Override
		public void onPreUI() {
			Log.i(TAG, "YPDataUpdateCallback onPreUI");
			mSearchEmptyView.setText(R.string.yp_getting_data);
			mActivity.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPostUI(Bundle result) {
			int netOpResult = result.getInt("net_op_result");
			Log.i(TAG, "YPSearchCallback onPostUI netOpResult=" + netOpResult);
			//if result is OK  and current fragment is visible (Activity onStop) we update the ui.
			YPSearchNearbyFragment curFragment = YPSearchNearbyFragment.this;
			if(curFragment != null && curFragment.isVisible()){
				if(netOpResult == 0){

					String jsonString = result.getString("net_op_query_result");

					YPEntryJsonParse ypEntryJsonParse = new YPEntryJsonParse();

					ArrayList<YPSearchResultListItem> resultList = ypEntryJsonParse.parseSearchResultJson(jsonString);
					Log.i(TAG, "search count =" + resultList.size());
					//update ListView.
					checkAndAddSearchResult(resultList);
					mSearchResultListAdapter.updateList(mSearchResultList);
					//update icon asynchronous.
					updateSearchResultIconsAsync();
					Log.i(TAG, "YPSearchCallback updated.");
				} else {
					//result must be something wrong!
					Log.w(TAG, "YPSearchCallback not updated!");
				}
			} else {
				Log.w(TAG, "YPSearchCallback fragment is not visible!");
			}
			// The empty text is reset on every outcome but shows only when the list is empty.
			if(mSearchEmptyView != null){
				mSearchEmptyView.setText(R.string.yp_no_search_results);
			}
			mIsLoadingMore = false;
			mActivity.setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public Context getContext() {
			return mContext;
		}

	}
}
