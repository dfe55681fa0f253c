/*
 * Runs a directory search screen: a keyword, typed or picked from history, is matched first
 * against a local content provider and then against a paged network search, when a connection and
 * a selected city exist. Results, a trailing load-more row and icons all show in one list. Every
 * step is sequenced through a main-thread Handler: a search posts the local message, the local
 * task posts a network or end message, and each network callback posts an end message. That end
 * message re-enables input, refreshes the adapter and starts icon loading. Shared fields hold the
 * current keyword, page index and locate data, and async results are dropped when their keyword no
 * longer matches the current one. One ListView swaps between a history adapter and a result
 * adapter, and history is stored through a provider and can be cleared from the options menu.
 */
package com.lenovo.yellowpage.activities.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lenovo.ideafriend.R;
import com.lenovo.yellowpage.activities.commonui.YPEntryJsonParse;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.utils.YPBDLocationManager;
import com.lenovo.yellowpage.utils.YPEventProcess;
import com.lenovo.yellowpage.utils.YPUICallback;
import com.lenovo.yellowpage.utils.YellowPageNetwork;
import com.lenovo.yellowpage.utils.YellowPageUtils;

import java.util.ArrayList;

/**
 * Receives the item clicks of the single ListView itself and reads the position as a history row
 * or a result row depending on mIsInSearchMode.
 */
public class YPSearchFragment extends Fragment implements AdapterView.OnItemClickListener {
	// for debug
	private static final String TAG = "YPSearchFragment";
	private static final boolean YP_SEARCH_BY_LOCATE_ENABLE = false;

	// msg id
	private static final int YP_MSG_ID_SEARCH_BEGIN = 1; // start search
	private static final int YP_MSG_ID_SEARCH_END = 2; // search end
	private static final int YP_MSG_ID_SEARCH_LOCAL = 3; // seach local
	private static final int YP_MSG_ID_SEARCH_NETWORK_CITY = 4; // network by city
	/**
	 * Handling this id starts a fine location request; its callback then posts either the locate
	 * or the city network message, so the location is resolved before the network query is sent.
	 */
	private static final int YP_MSG_ID_LOCATE = 5; // locate first
	private static final int YP_MSG_ID_SEARCH_NETWORK_LOCATE = 6; // network by locate

	// request code
	private static final int YP_SELECT_CITY_RESULT = 1;

	// search_layout part
	private View mSearchRootView = null;
	private ImageView mSearchBack = null;
	private ImageView mSearchBtn = null;
	private TextView mSearchCity = null;
	private ImageView mSearchSeperator = null;
	private EditText mSearchEdit = null;

	// search result part
	private ListView mSearchListView = null;
	private LinearLayout mSearchLayout = null;
	private LinearLayout mLLSearchEmptyView = null;
	private TextView mSearchEmptyView = null;
	private ProgressBar mEmptyProgressBar = null;

	// search result list part
	private YPSearchListAdapter mSearchResultListAdapter = null;
	/**
	 * Current result rows: local matches first, then network pages, plus one trailing load-more
	 * row while more pages remain. It is replaced wholesale by each local search result.
	 */
	private ArrayList<YPSearchResultListItem> mSearchResultList = null;
	/**
	 * Snapshot of mSearchResultList made on the main thread and read by the icon worker; volatile
	 * so the worker sees the latest assigned reference.
	 */
	private volatile ArrayList<YPSearchResultListItem> mIconUpdateList = null;
	/**
	 * Set once a network request has been issued for the current keyword; doSearch uses it to
	 * decide whether repeating the same keyword only redisplays the results or still needs the
	 * network step.
	 */
	private boolean mIsContainNetSearch = false;

	// search history list part
	private YPSearchHistoryListAdapter mSearchHistoryListAdapter = null;
	/**
	 * In-memory history, most recent first; null until the history task delivers or the first
	 * search creates it.
	 */
	private ArrayList<String> mSearchHistoryList = null;
	/**
	 * True while the clear-all task runs, which keeps the clear-all menu item hidden.
	 */
	private boolean mIsClearHistoryTaskRunning = false;

	// common part
	private Activity mActivity = null;
	private Context mContext = null;
	private YPSearchUtils mYPSearchUtils = null;
	/**
	 * Keyword of the search in progress; async results carry their own keyword and are dropped
	 * unless it equals this one ignoring case. It is reset to an empty string, which matches no
	 * typed keyword, so pending results are discarded after a reset.
	 */
	private String mCurKeyString = null;
	private YPBDLocationManager mLocationManager = null;

	// locate params
	private String mLongitude = null;
	private String mLattitude = null;
	private String mLocateCity = null;
	/**
	 * Decided on each successful locate; when true, load-more requests go by coordinates instead
	 * of by city.
	 */
	private boolean mIsSearchByLocate = false;

	// param for search by page
	private int mSearchResultCurPageIndex = 1;
	// true while a load-more page request is outstanding
	private boolean mIsLoadingMore = false;

	// common flag
	private boolean mIsInSearchMode = false;

	// handler
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that constructed the fragment, so every step triggered
		// by a message happens there in posting order; tasks and callbacks reach the UI only by
		// posting ids here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Final step of every search or load-more round: re-enables input, pushes the current
			// list to the adapter, starts icon loading and switches the empty view from loading
			// text back to the no-results text.
			case YP_MSG_ID_SEARCH_END:
				// enable search input
				enableSearchInput();
				// Clearing the guard here lets the load-more row be clicked again once the page
				// request has ended, whether it succeeded or not.
				mIsLoadingMore = false;
				// update search adapter list and set
				mSearchResultListAdapter.updateList(mSearchResultList);
				// update search icons
				updateSearchResultIconsAsync();
				// hide progress bar
				if (mEmptyProgressBar != null) {
					mEmptyProgressBar.setVisibility(View.GONE);
				}
				if (mSearchEmptyView != null) {
					mSearchEmptyView.setText(R.string.yp_no_search_results);
				}
				break;
			// Posted by doSearch for a new keyword; the local task it starts posts the following
			// step itself.
			case YP_MSG_ID_SEARCH_LOCAL:
				// search local first
				searchLocalAsync(mCurKeyString);
				break;
			case YP_MSG_ID_SEARCH_NETWORK_CITY:
				// check network and city is empty, then search by city
				String selectCity = mYPSearchUtils.getLastSelectCity();
				if (YellowPageUtils.isNetworkConnected(mActivity) && !TextUtils.isEmpty(selectCity)) {
					Log.i(TAG, "network and city ok, then search network by city!");
					// The request uses the current page index: 1 for a fresh search, the already
					// advanced index for load-more.
					searchFromNetWorkByCity(selectCity, mCurKeyString, mSearchResultCurPageIndex);
					mIsContainNetSearch = true;
				} else {
					// search incompleted, then no more search!
					Log.i(TAG, "network is not connectted, then search end");
					mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_END);
				}
				break;
			case YP_MSG_ID_SEARCH_NETWORK_LOCATE:
				// Same pattern as the city case, but it needs both coordinates recorded by the
				// location callback.
				if (YellowPageUtils.isNetworkConnected(mActivity) && !TextUtils.isEmpty(mLongitude)
						&& !TextUtils.isEmpty(mLattitude)) {
					Log.i(TAG, "network and mLongitude ok, then search network by loacte!");
					searchFromNetWorkByLocate(mCurKeyString, mSearchResultCurPageIndex, mLongitude, mLattitude);
					mIsContainNetSearch = true;
				} else {
					// search incompleted, then no more search!
					Log.i(TAG, "network is not connectted, then search end");
					mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_END);
				}
				break;
			case YP_MSG_ID_LOCATE:
				startLocateAsync();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mContext = (Context) mActivity;
		// The action bar is hidden; the layout's own back image finishes the activity instead.
		mActivity.getActionBar().hide();
		// Singleton built on the application context, so it can outlive this fragment.
		mYPSearchUtils = YPSearchUtils.getInstance(mActivity.getApplicationContext());
		// create locate manager first
		mLocationManager = YPBDLocationManager.getInstance(mContext);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init view and view controller
		mSearchRootView = inflater.inflate(R.layout.yp_search_layout, container, false);
		initSearchView();

		// update history list
		updateSearchHistoryListAsync();

		// check city select
		String lastSelectCity = mYPSearchUtils.getLastSelectCity();
		// Without a selected city the network step can never run, so the city picker opens at
		// once; its result returns through onActivityResult.
		if (lastSelectCity == null || lastSelectCity.isEmpty()) {
			enterCitySelectUI();
		}

		return mSearchRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.yellowpage_search_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The clear-all item is offered only in history mode, with a non-empty history and no
		// clear already running; while results are shown it stays hidden even if history exists.
		if (mIsInSearchMode || mIsClearHistoryTaskRunning || mSearchHistoryList == null
				|| mSearchHistoryList.isEmpty()) {
			makeMenuItemVisible(menu, R.id.yp_menu_clear_all_search_history, false);
		} else {
			makeMenuItemVisible(menu, R.id.yp_menu_clear_all_search_history, true);
		}
	}

	/**
	 * findItem returns null when the menu lacks the id, so that case is skipped.
	 */
	private void makeMenuItemVisible(Menu menu, int itemId, boolean visible) {
		MenuItem item = menu.findItem(itemId);
		if (item != null) {
			item.setVisible(visible);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		switch (menuId) {
		case R.id.yp_menu_clear_all_search_history:
			// The history is cleared only after the user confirms in the dialog.
			showClearAllConfirmDialog();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Looks up and wires every view of the inflated layout; it must run after mSearchRootView is
	 * set and before any task touches the progress bar or empty text, because those fields are
	 * assigned here.
	 */
	private void initSearchView() {
		/*************************************
		 * init search part
		 *************************************/
		mSearchLayout = (LinearLayout) mSearchRootView.findViewById(R.id.ll_search_layout);
		mSearchCity = (TextView) mSearchRootView.findViewById(R.id.tv_search_city);
		mSearchCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterCitySelectUI();
			}
		});
		// Shows a placeholder and a hint toast when no city has been chosen yet.
		updateSelectCity();

		mSearchBack = (ImageView) mSearchRootView.findViewById(R.id.iv_search_back);
		mSearchBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSearch();
			}
		});

		mSearchBtn = (ImageView) mSearchRootView.findViewById(R.id.iv_search_btn);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchString = mSearchEdit.getText().toString();
				// An empty field starts no search.
				if (!searchString.isEmpty()) {
					doSearch(searchString);
				}
			}
		});

		mSearchSeperator = (ImageView) mSearchRootView.findViewById(R.id.iv_vertical_seperator);

		mSearchEdit = (EditText) mSearchRootView.findViewById(R.id.et_search);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				Log.i(TAG, "actionid=" + actionId + " event=" + event + " content=" + v.getText());
				// Returning true marks the search action as handled even when the text is empty
				// and no search starts; other actions fall through to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchString = v.getText().toString();
					// do search
					if (!searchString.isEmpty()) {
						doSearch(searchString);
					}
					ret = true;
				}
				return ret;
			}
		});

		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the field, by hand or through enterSearchHistoryMode, switches the list
				// back to history.
				if (s.length() == 0) {
					enterSearchHistoryMode();
				}
			}
		});

		/*************************************
		 * init search result part
		 *************************************/
		mLLSearchEmptyView = (LinearLayout) mSearchRootView.findViewById(R.id.ll_search_empty);
		mSearchEmptyView = (TextView) mSearchRootView.findViewById(R.id.tv_search_empty);
		// add progressbar
		mSearchListView = (ListView) mSearchRootView.findViewById(R.id.lv_search);
		mEmptyProgressBar = (ProgressBar) mSearchRootView.findViewById(R.id.pb_waiting);
		// The empty view holds both the progress bar and the message text, so loading and
		// no-result states show only while the adapter is empty.
		mSearchListView.setEmptyView(mLLSearchEmptyView);
		mSearchListView.setOnItemClickListener(this);

		// create search result list and init adapter
		mSearchHistoryListAdapter = new YPSearchHistoryListAdapter(mActivity);
		mSearchResultListAdapter = new YPSearchListAdapter(mActivity);

		// default shows search history list
		mIsInSearchMode = false;
		// Starts in history mode; enterSearchMode swaps in the result adapter later.
		mSearchListView.setAdapter(mSearchHistoryListAdapter);
	}

	private void enterCitySelectUI() {
		Intent intent = new Intent();
		intent.setClass(mContext, YPCitySelectActivity.class);
		// The request code routes the picker's return to the city case in onActivityResult.
		startActivityForResult(intent, YP_SELECT_CITY_RESULT);
	}

	private void exitSearch() {
		mActivity.finish();
	}

	private void hideInputPanel() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden through the focused view's window token, so nothing is done
		// when no view has focus.
		if (mActivity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void enableSearchInput() {
		mSearchCity.setEnabled(true);
		mSearchEdit.setEnabled(true);
	}

	private void disableSearchInput() {
		mSearchCity.setEnabled(false);
		mSearchEdit.setEnabled(false);
	}

	/**
	 * Input stays disabled from here until the end message arrives. A new keyword resets the
	 * search state and posts the local step. Repeating the keyword with existing results either
	 * redisplays them at once, when the network step already ran, or reruns only the network step
	 * on top of the local rows. Example: search "taxi" offline, then again online; the second call
	 * skips the local query and goes to checkStartNetworkSearch.
	 */
	private void doSearch(String keyString) {
		enterSearchMode();
		hideInputPanel();
		disableSearchInput();

		// update search history content
		updateSearchHistoryList(keyString);

		if (mCurKeyString != null && mCurKeyString.equals(keyString) && mSearchResultList != null
				&& mSearchResultList.size() > 0) {
			Log.i(TAG, "key work is the same, then update directly! keyString=" + mCurKeyString);
			if (mIsContainNetSearch) {
				// send end search msg first
				mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_END);
			} else {
				// not contain net search, then clear the adapter and new one
				mSearchResultListAdapter.updateList(null);
				checkStartNetworkSearch();
			}
		} else {
			// reset search params and record the cur key for next compare, and set search start
			resetSearchParam();
			mCurKeyString = keyString;

			// Emptying the shared list and pushing it clears the old rows from the screen while
			// the local query runs.
			if (mSearchResultList != null) {
				// clear current search result
				mSearchResultList.clear();
				// update search adapter
				mSearchResultListAdapter.updateList(mSearchResultList);
			}

			// first search local
			mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_LOCAL);
		}
	}

	/**
	 * Stores the keyword and mirrors the change in memory so it appears first with no duplicate;
	 * history [a, b, c] searched with b becomes [b, a, c].
	 */
	private void updateSearchHistoryList(String keyString) {
		YellowPageUtils.addorUpdateSearchHistory(mContext, keyString);

		// search history list is null, then need create first
		if (mSearchHistoryList != null) {
			// already contain this key phrase
			if (mSearchHistoryList.contains(keyString)) {
				// then remove it
				mSearchHistoryList.remove(keyString);
			}
			// add it to latest
			mSearchHistoryList.add(0, keyString);
		} else {
			// Reached when the history task has not delivered yet; that task later replaces this
			// list with the stored rows.
			mSearchHistoryList = new ArrayList<String>();
			mSearchHistoryList.add(keyString);
		}
	}

	/**
	 * No-op when already in history mode. The flag is cleared before setText(""), so the text
	 * watcher this triggers finds history mode set and returns without re-entering. Resetting the
	 * search state makes late results for the old keyword be dropped.
	 */
	private void enterSearchHistoryMode() {
		if (true == mIsInSearchMode) {
			mIsInSearchMode = false;
			mEmptyProgressBar.setVisibility(View.GONE);
			mSearchEmptyView.setText(R.string.yp_no_search_history);
			// clear search edit
			mSearchEdit.setText("");
			// set adapter
			mSearchListView.setAdapter(mSearchHistoryListAdapter);
			// clear search param
			resetSearchParam();
		}
	}

	/**
	 * The loading bar is hidden on entry; the next task or callback shows it again while it waits.
	 */
	private void enterSearchMode() {
		if (!mIsInSearchMode) {
			mIsInSearchMode = true;
			mEmptyProgressBar.setVisibility(View.GONE);
			mSearchEmptyView.setText(R.string.yp_no_search_results);
			mSearchListView.setAdapter(mSearchResultListAdapter);
		}
	}

	/**
	 * Empties the keyword so pending results no longer match, restarts paging at page 1 and
	 * forgets locate data. A later search then neither continues the old paging nor reuses old
	 * coordinates.
	 */
	private void resetSearchParam() {
		mCurKeyString = "";

		// add for search by page
		mSearchResultCurPageIndex = 1;

		// locate vars
		mLattitude = null;
		mLongitude = null;
		mLocateCity = null;
		mIsSearchByLocate = false;

		// other search flags
		mIsContainNetSearch = false;
	}

	/*************************************
	 * search from network
	 *************************************/
	private void searchFromNetWorkByCity(String city, String key, int pageIndex) {
		Log.i(TAG, "searchFromNetWorkByCity city=" + city + " key=" + key + " pageIndex=" + pageIndex);

		// Requests the page pageIndex with 20 items per page; the callback keeps key so a reply
		// for an outdated keyword is dropped.
		YellowPageNetwork searchNetwork = new YellowPageNetwork();
		searchNetwork.getSearchResultWithPage(city, key, 20, pageIndex, new YPSearchCallback(key));
	}

	private void searchFromNetWorkByLocate(String key, int pageIndex, String longitude, String latitude) {
		Log.i(TAG, "searchFromNetWorkByLocate key=" + key + " longitude=" + longitude + " lati=" + latitude
				+ " pgaetIndex=" + pageIndex);
		// Same paging as the city request, but the area is given by the recorded coordinates.
		YellowPageNetwork searchNetwork = new YellowPageNetwork();
		searchNetwork.getNearBySourceWithPage(key, longitude, latitude, 20, pageIndex, new YPSearchCallback(key));
	}

	/*************************************
	 * click
	 *************************************/
	private void doSearchResultItemClick(int position) {
		// Clicks at positions past the end of the list are logged and ignored.
		if (mSearchResultList != null && mSearchResultList.size() > position) {
			YPSearchResultListItem curItem = mSearchResultList.get(position);
			String id = curItem.mSystemId;
			String name = curItem.mName;
			String iconName = curItem.mIconName;
			String sourceId = curItem.mSourceId;
			Log.i(TAG, "search result click:" + "id:" + id + "\r\n" + "name:" + name + "\r\n" + "icon:" + iconName
					+ "\r\n" + "sourceid:" + sourceId + "\r\n");

			// item type 1 is the load more item
			if (curItem.mItemType != 1) {
				// Rows carrying a method string are handed to YPEventProcess; all others open the
				// detail screen by source and system id.
				if((curItem.mMethod != null) && !(curItem.mMethod.isEmpty())){
					YPEventProcess.eventProcess(mActivity, curItem);
				}else{
					YPEventProcess.openYellowPageDetailUI(mActivity, curItem.mSourceId, curItem.mSystemId);
				}
			} else {
				// Repeated clicks while a page request is outstanding are ignored; the end message
				// clears this flag.
				if (mIsLoadingMore) {
					return;
				}
				mIsLoadingMore = true;
				// send network search msg base on locate first
				if (mIsSearchByLocate) {
					// Load-more keeps the mode chosen when the location was resolved, by
					// coordinates or by city; the handler uses mSearchResultCurPageIndex, which
					// already names the next page.
					mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_NETWORK_LOCATE);
				} else {
					mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_NETWORK_CITY);
				}
				// update sub list item view show data
				curItem.mName = getResources().getString(R.string.yp_getting_data);
				// The row shows a loading label until checkAndAddSearchResult restores its text.
				mSearchResultListAdapter.notifyDataSetChanged();
			}
		} else {
			Log.w(TAG, "mSearchResultList is null or OutOfBounds array");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same list position means a result row in search mode and a history row otherwise.
		if (mIsInSearchMode) {
			// search result click
			doSearchResultItemClick(position);
		} else {
			// search history click
			if (mSearchHistoryList != null && mSearchHistoryList.size() > position) {
				String searchString = mSearchHistoryList.get(position);
				mSearchEdit.setText(searchString);
				// set cursor
				mSearchEdit.setSelection(searchString.length());
				doSearch(searchString);
			} else {
				Log.w(TAG, "mSearchHistoryList is null or OutOfBounds array");
			}
		}
	}

	/**
	 * Appends one network page and keeps a single trailing load-more row (item type 1). The page
	 * index advances only when more pages exist, so it names the next page to fetch. Example: 3
	 * local rows, page 1 returns 20 and is not last, giving 3+20+load-more with index 2; page 2
	 * returns 7 and is last, so the load-more row is dropped, leaving 30 rows with index still 2.
	 */
	private void checkAndAddSearchResult(ArrayList<YPSearchResultListItem> resultList) {
		boolean isLastPage = mYPSearchUtils.checkIsLastSearchPage(resultList);
		if (mSearchResultCurPageIndex == 1) {
			if (!isLastPage) {
				// add load more item
				YPSearchResultListItem loadMoreListItem = new YPSearchResultListItem();
				loadMoreListItem.mItemType = 1;
				loadMoreListItem.mName = getResources().getString(R.string.yp_search_load_more);
				resultList.add(loadMoreListItem);
				mSearchResultCurPageIndex++;
			}
		} else {
			// remove last item
			YPSearchResultListItem loadMoreListItem = mSearchResultList.remove(mSearchResultList.size() - 1);
			// The removed row is reused, so its label goes back from the loading text to
			// load-more.
			loadMoreListItem.mName = getResources().getString(R.string.yp_search_load_more);
			if (!isLastPage) {
				resultList.add(loadMoreListItem);
				mSearchResultCurPageIndex++;
			}
		}
		mSearchResultList.addAll(resultList);
	}

	private void updateSearchHistoryListAsync() {
		UpdateSearchHistoryListTask updateSearchHistoryListTask = new UpdateSearchHistoryListTask();
		updateSearchHistoryListTask.execute();
	}

	private void searchLocalAsync(String keyString) {
		Log.i(TAG, "searchLocalAsync in");
		// The task keeps the keyword it was started with, for comparison when it finishes.
		LocalSearchTask localSearchTask = new LocalSearchTask(keyString);
		localSearchTask.execute();
	}

	/*************************************
	 * init search history
	 *************************************/
	private class UpdateSearchHistoryListTask extends AsyncTask<Void, Void, ArrayList<String>> {
		/**
		 * Loads the stored history off the main thread; the pre and post steps run on the main
		 * thread and switch the empty view between loading and no-history text.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mEmptyProgressBar.setVisibility(View.VISIBLE);
			mSearchEmptyView.setText(R.string.yp_getting_data);
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			return updateSearchHistoryListFromDB();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);

			// The loaded rows replace whatever the in-memory list held.
			if (mSearchHistoryList != null) {
				mSearchHistoryList.clear();
			}
			// reassign search history list
			mSearchHistoryList = result;
			// reset list
			mSearchHistoryListAdapter.updateList(mSearchHistoryList);
			mEmptyProgressBar.setVisibility(View.GONE);
			mSearchEmptyView.setText(R.string.yp_no_search_history);
		}

		private ArrayList<String> updateSearchHistoryListFromDB() {
			ArrayList<String> historyItemList = new ArrayList<String>();

			// Reads the content column of provider rows whose key is search_history, newest
			// version first, the same most-recent-first order kept in memory.
			String[] projection = { "content", };
			String selection = "key='search_history'";
			String sortOrder = "version DESC";
			Cursor cursor = mContext.getContentResolver().query(
					YellowPageProviderContract.YPContentValues.CONTENT_URI, projection, selection, null, sortOrder);
			// A null cursor yields an empty list rather than null.
			if (cursor != null) {
				final int columnContent = cursor.getColumnIndex("content");

				while (cursor.moveToNext()) {
					// get field from cursor
					String itemContent = cursor.getString(columnContent);

					// add search history item
					historyItemList.add(itemContent);
				}

				cursor.close();
			}

			Log.i(TAG, "updateSearchHistoryListFromDB add item num=" + historyItemList.size());

			return historyItemList;
		}
	}

	/*************************************
	 * init list from db
	 *************************************/
	private class LocalSearchTask extends AsyncTask<Void, Void, ArrayList<YPSearchResultListItem>> {
		private String mKeyString = null;

		public LocalSearchTask(String key) {
			mKeyString = key;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mEmptyProgressBar.setVisibility(View.VISIBLE);
			mSearchEmptyView.setText(R.string.yp_getting_data);
		}

		@Override
		protected ArrayList<YPSearchResultListItem> doInBackground(Void... params) {
			return searchFromDB();
		}

		@Override
		protected void onPostExecute(ArrayList<YPSearchResultListItem> result) {
			super.onPostExecute(result);

			Log.i(TAG, "LocalSearchTask mCurKeyString = " + mCurKeyString + " mKeyString=" + mKeyString);
			// Dropped when another search has started or history mode has emptied mCurKeyString;
			// in that case this task posts no further message.
			if (!mCurKeyString.equalsIgnoreCase(mKeyString)) {
				Log.w(TAG, "LocalSearchTask key string is changed, then omit this search.");
				return;
			}

			// Local matches become the base list; network pages are later appended to this same
			// list.
			if (mSearchResultList != null) {
				mSearchResultList.clear();
			}

			// reassign search result list
			mSearchResultList = result;
			// check and start network search
			checkStartNetworkSearch();
		}

		/**
		 * Runs on the worker thread. A key such as coffee's becomes the selection name LIKE
		 * '%coffee''s%', a substring match.
		 */
		private ArrayList<YPSearchResultListItem> searchFromDB() {
			ArrayList<YPSearchResultListItem> searchItemList = new ArrayList<YPSearchResultListItem>();

			String[] projection = { "name", "source_id", "system_id", "icon", };
			// quotes in the key are doubled so they stay part of the LIKE pattern
			String selection = "name LIKE " + "'%" + mKeyString.replace("'", "''") + "%'";

			Cursor cursor = mContext.getContentResolver().query(
					YellowPageProviderContract.YPDialerSearch.CONTENT_URI, projection, selection, null, null);
			if (cursor != null) {
				final int columnName = cursor.getColumnIndex("name");
				final int columnSourceId = cursor.getColumnIndex("source_id");
				final int columnSystemId = cursor.getColumnIndex("system_id");
				final int columnIcon = cursor.getColumnIndex("icon");

				while (cursor.moveToNext()) {
					// get field from cursor
					String queryName = cursor.getString(columnName);
					String querySourceId = cursor.getString(columnSourceId);
					String querySystemId = cursor.getString(columnSystemId);
					String queryIconName = cursor.getString(columnIcon);

					// add search result item
					YPSearchResultListItem listItem = new YPSearchResultListItem();
					listItem.mSystemId = querySystemId;
					listItem.mName = queryName;
					listItem.mSourceId = querySourceId;
					listItem.mIconName = queryIconName;
					// Icons named in the row are loaded here, so updateIconsFromDB later skips
					// these items.
					if (queryIconName != null && !queryIconName.isEmpty()) {
						listItem.mIconDrawable = YellowPageUtils.getIconDrawableFromDB(mContext, queryIconName);
					}
					searchItemList.add(listItem);
				}

				cursor.close();
			}

			Log.i(TAG, "searchFromDB add item num=" + searchItemList.size());

			return searchItemList;
		}
	}

	/*************************************
	 * update icons
	 *************************************/
	private class UpdateIconsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Fills icons from the local DB off the main thread, then, on the main thread, redraws the
		 * list and requests the remaining icons from the network.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			updateIconsFromDB();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// notifiy data change to update view
			mSearchResultListAdapter.notifyDataSetChanged();
			// Runs after the DB pass, so only items still lacking a drawable are requested.
			updateIconsFromNetWork();
		}
	}

	/*************************************
	 * update data callback
	 *************************************/
	private class YPSearchCallback implements YPUICallback {
		/**
		 * The keyword of the request that created this callback, matched against mCurKeyString
		 * when the reply arrives.
		 */
		private String mKeyString = null;

		YPSearchCallback(String key) {
			mKeyString = key;
		}

		@Override
		public void onPreUI() {
			Log.i(TAG, "YPDataUpdateCallback onPreUI");
			mEmptyProgressBar.setVisibility(View.VISIBLE);
			mSearchEmptyView.setText(R.string.yp_getting_data);
		}

		@Override
		public void onPostUI(Bundle result) {
			// A missing bundle still ends the round so input is re-enabled.
			if (result == null) {
				mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_END);
				return;
			}
			int netOpResult = result.getInt("net_op_result");
			Log.i(TAG, "YPSearchCallback onPostUI netOpResult=" + netOpResult);
			YPSearchFragment curFragment = YPSearchFragment.this;
			// Replies arriving while the fragment is not visible are not parsed, but the end
			// message is still posted.
			if ((curFragment != null) && (curFragment.isVisible())) {
				// result ok, then parse json and set value
				if (netOpResult == 0) {
					Log.i(TAG, "YPSearchCallback mCurKeyString = " + mCurKeyString + " mKeyString=" + mKeyString);
					// An outdated reply returns before posting the end message, leaving the newer
					// search to post its own.
					if (!mCurKeyString.equalsIgnoreCase(mKeyString)) {
						Log.w(TAG, "YPSearchCallback key string is changed, then omit this search.");
						return;
					}
					// get json str and parse
					String jsonString = result.getString("net_op_query_result");
					// parse the json string and add to the result list
					YPEntryJsonParse entryJsonParse = new YPEntryJsonParse();
					ArrayList<YPSearchResultListItem> resultList = entryJsonParse.parseSearchResultJson(jsonString);
					Log.i(TAG, "search count =" + resultList.size());
					// check is last page or not and add load more item
					checkAndAddSearchResult(resultList);
					Log.i(TAG, "YPSearchCallback updated.");
				} else {
					Log.w(TAG, "YPSearchCallback not updated!");
				}
			} else {
				Log.w(TAG, "YPSearchCallback fragment is not visible!");
			}

			// send search end msg
			mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_END);
		}

		@Override
		public Context getContext() {
			return mContext;
		}
	}

	/*************************************
	 * get icon callback
	 *************************************/
	private class YPGetIconCallback implements YPUICallback {
		/**
		 * The row whose icon was requested; the drawable is written into this object, which the
		 * displayed list also holds.
		 */
		private YPSearchResultListItem mYpEntryListItem = null;

		public YPGetIconCallback(YPSearchResultListItem item) {
			mYpEntryListItem = item;
		}

		@Override
		public void onPreUI() {
			Log.i(TAG, "YPGetIconCallback onPreUI");
		}

		@Override
		public void onPostUI(Bundle result) {
			int netOpResult = result.getInt("net_op_result");
			Log.i(TAG, "YPGetIconCallback onPostUI netOpResult=" + netOpResult);
			YPSearchFragment curFragment = YPSearchFragment.this;
			if ((curFragment != null) && (curFragment.isVisible())) {
				// result ok, then read the icon and set value
				if (netOpResult == 0) {
					// The icon is read back from the DB under the name given in the reply, then
					// the adapter redraws.
					String iconName = result.getString("net_op_para_pic_name");
					// set icon for the item
					mYpEntryListItem.mIconDrawable = YellowPageUtils.getIconDrawableFromDB(mContext, iconName);
					// update UI in main thread
					mSearchResultListAdapter.notifyDataSetChanged();
					Log.i(TAG, "YPGetIconCallback updated.");
				} else {
					Log.w(TAG, "YPGetIconCallback not updated!");
				}
			} else {
				Log.w(TAG, "YPGetIconCallback fragment is not visible!");
			}
		}

		@Override
		public Context getContext() {
			return mContext;
		}
	}

	/*************************************
	 * start search from network
	 *************************************/
	private void checkStartNetworkSearch() {
		// check network is ok and city is set
		if (isNeedSearchFromNetwork()) {
			// start network search by city first
			mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_NETWORK_CITY);
		} else {
			// omit search and end search directly
			mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_END);
		}
	}

	/*************************************
	 * update icons
	 *************************************/
	private void updateSearchResultIconsAsync() {
		// copy the list on the main thread for the worker to read
		mIconUpdateList = (mSearchResultList == null) ? null
				: new ArrayList<YPSearchResultListItem>(mSearchResultList);
		// create get icon task
		UpdateIconsTask task = new UpdateIconsTask();
		// The task reads mIconUpdateList, so the snapshot is assigned before execute. The copy
		// holds the same item objects, so drawables set by the worker show up in the displayed
		// list.
		task.execute();
	}

	/**
	 * Called from a worker thread while it changes items in a copy of mSearchResultList. Items
	 * with no icon name are skipped.
	 */
	private void updateIconsFromDB() {
		// The volatile field is read once, so a new snapshot assigned meanwhile does not change
		// the list during this loop.
		ArrayList<YPSearchResultListItem> iconUpdateList = mIconUpdateList;
		if (iconUpdateList == null) {
			Log.e(TAG, "updateIconsFromDB mSearchResultList is null!");
			return;
		}
		for (YPSearchResultListItem curItem : iconUpdateList) {
			// only items without icon and with a valid icon name to read db
			if ((curItem.mIconDrawable == null) && (curItem.mIconName != null && !curItem.mIconName.isEmpty())) {
				// retrieve icon drawable and update list item if necessary
				curItem.mIconDrawable = YellowPageUtils.getIconDrawableFromDB(mContext, curItem.mIconName);
				if (curItem.mIconDrawable != null) {
					Log.d(TAG, "updateIconsFromDB get ok, name:" + curItem.mName + " icon:" + curItem.mIconName);
				} else {
					Log.d(TAG, "updateIconsFromDB get null,name:" + curItem.mName + " icon:" + curItem.mIconName);
				}
			}
		}
	}

	/**
	 * Called on the main thread from the icon task's post step; it walks the live list and issues
	 * one request per item still lacking an icon.
	 */
	private void updateIconsFromNetWork() {
		if (mSearchResultList == null) {
			Log.e(TAG, "updateIconsFromNetWork mSearchResultList is null!");
			return;
		}
		for (YPSearchResultListItem curItem : mSearchResultList) {
			// only items without icon and with a valid icon name
			if ((curItem.mIconDrawable == null) && (curItem.mIconName != null && !curItem.mIconName.isEmpty())) {
				// request icon from network
				YellowPageNetwork iconReq = new YellowPageNetwork();
				// item type 2 forces the icon load
				if (curItem.mItemType == 2) {
					iconReq.getImgForceLoad(curItem.mIconName, new YPGetIconCallback(curItem));
				} else {
					iconReq.getImg(curItem.mIconName, new YPGetIconCallback(curItem));
				}
				Log.i(TAG, "updateIconsByNetWork item:" + curItem.mName + " iconName=" + curItem.mIconName);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the city picker is started for a result. The label is refreshed from the stored
		// selection whatever resultCode is, and any shown results give way to history mode, which
		// clears the text and the search state.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case YP_SELECT_CITY_RESULT:
			updateSelectCity();
			enterSearchHistoryMode();
			break;
		}
	}

	private void updateSelectCity() {
		// Reads the display name, while the searches use getLastSelectCity.
		String selectCity = mYPSearchUtils.getLastSelectCityDisplayName();
		if (selectCity == null || selectCity.isEmpty()) {
			selectCity = getString(R.string.postal_city);
			Toast.makeText(mContext, R.string.yp_search_city_select_hint, Toast.LENGTH_LONG).show();
		}
		mSearchCity.setText(selectCity);
	}

	// check if need search from network
	private boolean isNeedSearchFromNetwork() {
		// Same test as the handler's city case: a connection and a non-empty stored city.
		boolean ret = false;

		// check network enable first
		String selectCity = mYPSearchUtils.getLastSelectCity();
		if (YellowPageUtils.isNetworkConnected(mActivity) && !TextUtils.isEmpty(selectCity)) {
			Log.i(TAG, "network and city ok, need search network!");
			ret = true;
		} else {
			Log.i(TAG, "network is not connectted, search local only");
			ret = false;
		}

		return ret;
	}

	/*************************************
	 * clear all search history
	 *************************************/
	private class ClearAllSearchHistoryTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Clears history off the main thread. The adapter is emptied first, and the running flag
		 * keeps the menu item hidden until the post step.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mIsClearHistoryTaskRunning = true;
			mEmptyProgressBar.setVisibility(View.VISIBLE);
			mSearchEmptyView.setText(R.string.yp_clear_all_hint);
			mSearchHistoryListAdapter.updateList(null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			clearAllSearchHistory();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mEmptyProgressBar.setVisibility(View.GONE);
			mSearchEmptyView.setText(R.string.yp_no_search_history);
			mIsClearHistoryTaskRunning = false;
		}
	}

	private void clearAllSearchHistoryAsync() {
		ClearAllSearchHistoryTask clearAllTask = new ClearAllSearchHistoryTask();
		clearAllTask.execute();
	}

	/**
	 * Runs on the clear task's worker thread; it deletes one stored record per in-memory entry,
	 * then empties the list.
	 */
	private void clearAllSearchHistory() {
		// clear database records first
		if (mSearchHistoryList != null && !mSearchHistoryList.isEmpty()) {
			for (String record : mSearchHistoryList) {
				YellowPageUtils.deleteSearchHistory(mContext, record);
			}
			// then clear search history list
			mSearchHistoryList.clear();
		} else {
			Log.i(TAG, "clearAllSearchHistory mSearchHistoryList is NULL OR EMPTY!");
		}
	}

	/*************************************
	 * locate callback
	 *************************************/
	private class MyYPLocationCallback implements YPBDLocationManager.YPLocationCallback {
		/**
		 * Turns a location result into the next handler message; either way a network search by
		 * city or by coordinates follows.
		 */
		@Override
		public void onStartLocate() {
		}

		@Override
		public void onLocateFail() {
			// Without a fix, the search falls back to the selected city.
			Log.i(TAG, "onLocateFail");
			// send network search without location params
			mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_NETWORK_CITY);
			// set search by locate
			mIsSearchByLocate = false;
		}

		@Override
		public void onLocated(BDLocation bdLocation) {
			Log.i(TAG, "onLocated success: long=" + bdLocation.getLongitude() + " latt=" + bdLocation.getLatitude()
					+ " city=" + bdLocation.getCity());

			// record location
			mLongitude = Double.toString(bdLocation.getLongitude());
			mLattitude = Double.toString(bdLocation.getLatitude());
			mLocateCity = bdLocation.getCity();
			// update search by locate
			mIsSearchByLocate = isNeedSearchByLocate(mYPSearchUtils.getLastSelectCity(), mLocateCity, mLongitude,
					mLattitude);

			// send network search based on locate
			if (mIsSearchByLocate) {
				// Coordinates are recorded in every case, but the locate search runs only when the
				// fix matches the selected city.
				mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_NETWORK_LOCATE);
			} else {
				mHandler.sendEmptyMessage(YP_MSG_ID_SEARCH_NETWORK_CITY);
			}
		}

		@Override
		public Context getContext() {
			// The activity serves as the context for the location request.
			return mActivity;
		}
	}

	// start locate
	private void startLocateAsync() {
		// Requests a fine location; MyYPLocationCallback receives the result and posts the network
		// step.
		mLocationManager.getLocationFine(new MyYPLocationCallback());
	}

	// to check the settingCity matches the locate city
	private boolean isNeedSearchByLocate(String settingCity, String locateCity, String longitude, String latitude) {
		// All four values must be non-empty and either city name must contain the other, which
		// allows suffixes. "Shenzhen" and "Shenzhen City" match, while "Shenzhen" and "Guangzhou"
		// do not.
		boolean ret = false;

		Log.i(TAG, "isNeedSearchByLocate settingCity=" + settingCity + " locateCity=" + locateCity + " longitude="
				+ longitude + " latitude=" + latitude);

		if (!TextUtils.isEmpty(settingCity) && !TextUtils.isEmpty(locateCity) && !TextUtils.isEmpty(longitude)
				&& !TextUtils.isEmpty(latitude)) {
			if (settingCity.contains(locateCity) || locateCity.contains(settingCity)) {
				ret = true;
				Log.i(TAG, "isNeedSearchByLocate true");
			} else {
				Log.i(TAG, "isNeedSearchByLocate false");
			}
		} else {
			Log.i(TAG, "isNeedSearchByLocate PARAM NULL RET FALSE");
		}

		return ret;
	}

	private void showClearAllConfirmDialog() {
		// The appended mark turns the string into a question for the dialog.
		String notifyString = getString(R.string.yp_clear_all_search_history) + "?";
		// Cancel has no listener and only dismisses; OK starts the async clear.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.yp_clear_all)
				.setMessage(notifyString).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// delete search history if user confirmed
						clearAllSearchHistoryAsync();
					}
				}).create();
		dialog.show();
	}
}
