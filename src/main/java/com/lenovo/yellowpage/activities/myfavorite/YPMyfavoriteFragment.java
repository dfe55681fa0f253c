/*
 * Shows two swipeable tabs: recently viewed entries and starred entries, each a list read from the
 * yellow-page content provider. On every resume an AsyncTask per tab queries the rows (viewed_time
 * non-zero and newest first, or starred equal to 1) and parses each row's JSON content into a list
 * item. It then swaps the new list into the tab's adapter and starts a follow-up task that fills
 * missing icons from the database and requests any still missing over the network, refreshing the
 * list as each arrives. The context menu and clear-all actions never delete rows; they reset
 * viewed_time or starred to 0, matched by source and system id. mCurIndex is updated by the pager
 * and decides which tab the options menu, context lookups and title colours refer to.
 */
package com.lenovo.yellowpage.activities.myfavorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.yellowpage.activities.commonui.YPBaseListItem;
import com.lenovo.yellowpage.activities.commonui.YPEntryJsonParse;
import com.lenovo.yellowpage.activities.commonui.YPEntryListAdapter;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.utils.YPEventProcess;
import com.lenovo.yellowpage.utils.YPUICallback;
import com.lenovo.yellowpage.utils.YellowPageNetwork;
import com.lenovo.yellowpage.utils.YellowPageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the item click listener for both list views; the clicked AdapterView decides which
 * backing list is read.
 */
public class YPMyfavoriteFragment extends Fragment implements AdapterView.OnItemClickListener {
  

    //recent
    private ArrayList<YPBaseListItem> mRecentListItems = new ArrayList<YPBaseListItem>();
    /**
     * Holds whatever list reference it was last given through updateList; it is notified after
     * in-place removals and icon updates.
     */
    private YPEntryListAdapter mRecentListAdapter = null;
    private View mRecentRootView = null;
    private ListView mRecentListView = null;
    /**
     * Set as the ListView's empty view, so it shows whenever the adapter has no rows; its text
     * switches between a loading message, a clearing hint and the empty message, depending on
     * which task is running.
     */
    private TextView mRecentEmptyTextView = null;

    //favaorite
    private ArrayList<YPBaseListItem> mFavoriteListItems = new ArrayList<YPBaseListItem>();
    private YPEntryListAdapter mFavoriteListAdapter = null;
    private View mFavoriteRootView = null;
    private ListView mFavoriteListView = null;
    /**
     * Same role as the recent empty view, for the favorite tab.
     */
    private TextView mFavoriteEmptyTextView = null;

    private static final String TAG = "YPMyfavoriteFragment";
    /**
     * The icon database loader rejects any index outside 0 to TAB_NUM - 1.
     */
    private static final int TAB_NUM = 2;
    /**
     * These indexes match the order in which pages are added to mViewList, so a pager position
     * equals a tab index.
     */
    private static final int TAB_RECENT_INDEX = 0;
    private static final int TAB_FAVOR_INDEX = 1;

    private android.support.v4.view.ViewPager mPager;
    private YPMyFavoritePagerAdapter mYpMyFavoritePagerAdapter = null;
    private List<View> mViewList;
    private ImageView mIVCursor;// 动画图片
    private TextView mTVRecent;
    private TextView mTVFavorite;

    /**
     * Left inset that centres the cursor image under the first tab; it is computed in
     * initImageView.
     */
    private int mOffset = 0;// 动画图片偏移量
    /**
     * Set only by onPageSelected; the options menu, context lookups and title colours all branch
     * on it.
     */
    private int mCurIndex = 0;// 默认当前页
    /**
     * Half the screen width, because there are two tabs; onPageScrolled moves the cursor by this
     * much per page.
     */
    private int mTabWidth = 0;// 每个tab页标题的宽度
    private int mBmpWidth;// 动画图片宽度

    private Activity mActivity = null;
    private Context mContext = null;
    private View mRootView = null;
    private LayoutInflater mInflater = null;
    private Resources mResources = null;

    /**
     * Context menu item ids; each list view offers only its own item.
     */
    private static final int MENU_ID_RECENT = 1;
    private static final int MENU_ID_FAVORITE = 2;

    /**
     * True while a ClearAllTask runs for that tab; onPrepareOptionsMenu hides the matching
     * clear-all item in the meantime so it cannot be started twice.
     */
    private boolean mIsClearRecentTaskRunning = false;
    private boolean mIsClearFavoriteTaskRunning = false;
    /**
     * Shared by both load tasks to turn a row's content column into an item; a null result makes
     * the row be skipped.
     */
    private YPEntryJsonParse mYpMyFavoriteJsonParse = new YPEntryJsonParse();

    /**
     * Caches the activity, context, inflater and resources used by all later helpers; the inflater
     * builds the two list pages in initViewPager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = mActivity;
        mInflater = LayoutInflater.from(mContext);
        mResources = mContext.getResources();
        // Without this, the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.yp_my_favorite_layout, container, false);
        //title
        initTextView(mRootView);
        initImageView(mRootView);
        //sub list
        initViewPager(mRootView);
        
        // Registered after initViewPager because the list views are created there; before that
        // call they are still null.
        registerForContextMenu(mRecentListView);
        registerForContextMenu(mFavoriteListView);
        return mRootView;
    }
    
    /**
     * Reloads both tabs each time the fragment resumes, so flag changes made while the fragment
     * was paused show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        //update data async
        if (mCurIndex == TAB_RECENT_INDEX) {
            updateRecentListAsync();
            updateFavoriteListAsync();
        } else {
            updateFavoriteListAsync();
            updateRecentListAsync();
        }
    }

    /**
     * Looks up by position in the list of the tab named by mCurIndex. A position out of range, or
     * a failed lookup of any kind, is caught and yields null.
     */
    private YPBaseListItem getCurSelectItem(int itemPos) {
        YPBaseListItem curItem = null;
        try {
            if (mCurIndex == TAB_RECENT_INDEX) {
                curItem = mRecentListItems.get(itemPos);
            } else {
                curItem = mFavoriteListItems.get(itemPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return curItem;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.yellowpage_my_favorite_menu, menu);
    }

    /**
     * Shows the current tab's clear-all item only when its list has items and no clear task for it
     * is running; the other tab's item is always hidden. Example: on the favorite tab with 3
     * favorites and no clear running, only the favorite clear-all is visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mCurIndex == TAB_RECENT_INDEX) {
            if (!mIsClearRecentTaskRunning && mRecentListItems != null && mRecentListItems.size() > 0) {
                makeMenuItemVisible(menu, R.id.yp_menu_clear_all_recent, true);
            } else {
                makeMenuItemVisible(menu, R.id.yp_menu_clear_all_recent, false);
            }
            makeMenuItemVisible(menu, R.id.yp_menu_clear_all_favoirtes, false);
        } else {
            if (!mIsClearFavoriteTaskRunning && mFavoriteListItems != null && mFavoriteListItems.size() > 0) {
                makeMenuItemVisible(menu, R.id.yp_menu_clear_all_favoirtes, true);
            } else {
                makeMenuItemVisible(menu, R.id.yp_menu_clear_all_favoirtes, false);
            }
            makeMenuItemVisible(menu, R.id.yp_menu_clear_all_recent, false);
        }
    }

    /**
     * Menus that lack the item are left untouched.
     */
    private void makeMenuItemVisible(Menu menu, int item, boolean visible) {
        MenuItem menuItem = menu.findItem(item);
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    /**
     * Clear-all goes through a confirmation dialog first; the method always returns the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        case R.id.yp_menu_clear_all_recent:
            showClearAllConfirmDialog(TAB_RECENT_INDEX);
            break;
        case R.id.yp_menu_clear_all_favoirtes:
            showClearAllConfirmDialog(TAB_FAVOR_INDEX);
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The header uses the pressed item's name, or no title when the lookup returns null; only the
     * item matching the long-pressed list view is added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        YPBaseListItem curItem = getCurSelectItem(info.position);

        String headerTitle = null;
        if (curItem != null) {
            headerTitle = curItem.mName;
        }
        menu.setHeaderTitle(headerTitle);

        if (v == mRecentListView) {
            menu.add(0, MENU_ID_RECENT, 0, R.string.yp_delete_recent_history);
        } else if (v == mFavoriteListView) {
            menu.add(0, MENU_ID_FAVORITE, 0, R.string.yp_remove_from_favorites);
        }

    }

    /**
     * Updates the flag in the provider first, then removes the entry from the in-memory list by
     * position and refreshes the adapter, so it disappears without a reload. Nothing happens when
     * the lookup returns null.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        YPBaseListItem curItem = getCurSelectItem(info.position);
        
        if (curItem != null) {
            switch (item.getItemId()) {
            case MENU_ID_RECENT:
                deleteRecentHistoryById(curItem.mSourceId, curItem.mSystemId);
                // Same lock the reload tasks and the icon loader take on this list.
                synchronized (mRecentListItems) {
                    mRecentListItems.remove(info.position);
                }
                mRecentListAdapter.notifyDataSetChanged();
                break;
            case MENU_ID_FAVORITE:
                removeFavoriteById(curItem.mSourceId, curItem.mSystemId);
                synchronized (mFavoriteListItems) {
                    mFavoriteListItems.remove(info.position);
                }
                mFavoriteListAdapter.notifyDataSetChanged();
                break;
            }
        }
        
        return super.onContextItemSelected(item);
    }

    /**
     * Tapping a title switches pages; the colours start from mCurIndex, which is 0 (recent) on
     * first creation.
     */
    private void initTextView(View rootView) {
        mTVRecent = (TextView) rootView.findViewById(R.id.tv_recent);
        mTVFavorite = (TextView) rootView.findViewById(R.id.tv_favor);

        mTVRecent.setOnClickListener(new TitleOnClickListener(TAB_RECENT_INDEX));
        mTVFavorite.setOnClickListener(new TitleOnClickListener(TAB_FAVOR_INDEX));
        
        updateTabTextColor();
    }
    /**
     * Places the cursor image centred under the first tab. Example: a 1080 px wide screen gives
     * mTabWidth 540, and a 100 px wide cursor drawable gives mOffset (540 - 100) / 2 = 220, so the
     * image starts 220 px from the left.
     */
    private void initImageView(View rootView) {
        mIVCursor = (ImageView) rootView.findViewById(R.id.cursor);
        Drawable cursorDrawable = mResources.getDrawable(R.drawable.yp_cursor_drawable);
        mBmpWidth = cursorDrawable.getIntrinsicWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        mTabWidth = screenW / 2;

        mOffset = (mTabWidth - mBmpWidth) / 2;// 计算偏移量
        // The inset is applied through the image matrix, while paging later changes the view's
        // scroll position, so the two offsets add up.
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mIVCursor.setImageMatrix(matrix);// 设置动画初始位置

    }

    /**
     * Page order in mViewList defines the tab indexes: recent at 0, favorite at 1.
     */
    private void initViewPager(View rootView) {
        mPager = (ViewPager) rootView.findViewById(R.id.vp_content);
        mViewList = new ArrayList<View>();
        mViewList.add(initRecentView());
        mViewList.add(initFavoriteView());

        mYpMyFavoritePagerAdapter = new YPMyFavoritePagerAdapter(mViewList);
        mPager.setAdapter(mYpMyFavoritePagerAdapter);
        mPager.setCurrentItem(0);
        // The listener keeps mCurIndex, the title colours and the cursor in step with the pager.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Passes the recent tab's title to StaticUtility1.sendAccessibility, as onPageSelected
        // does on each later page change.
        StaticUtility1.sendAccessibility(mContext, getString(R.string.yp_recently));
    }

    /**
     * Inflated with a null root. Because the ListView shows the empty view whenever its adapter
     * has no rows, that view's text also serves as the loading and clearing message.
     */
    private View initRecentView() {
        mRecentRootView = mInflater.inflate(R.layout.yp_sub_list_layout, null);
        mRecentListView = (ListView) mRecentRootView.findViewById(R.id.listview);
        mRecentEmptyTextView = (TextView) mRecentRootView.findViewById(R.id.empty_view);
        mRecentListView.setEmptyView(mRecentEmptyTextView);
        mRecentListView.setOnItemClickListener(this);

        mRecentListAdapter = new YPEntryListAdapter(mContext);
        mRecentListView.setAdapter(mRecentListAdapter);

        return mRecentRootView;
    }

    /**
     * Same layout and wiring as the recent page; the fragment handles clicks for both lists and
     * tells them apart by view identity.
     */
    private View initFavoriteView() {
        mFavoriteRootView = mInflater.inflate(R.layout.yp_sub_list_layout, null);
        mFavoriteListView = (ListView) mFavoriteRootView.findViewById(R.id.listview);
        mFavoriteEmptyTextView = (TextView) mFavoriteRootView.findViewById(R.id.empty_view);
        mFavoriteListView.setEmptyView(mFavoriteEmptyTextView);
        mFavoriteListView.setOnItemClickListener(this);

        mFavoriteListAdapter = new YPEntryListAdapter(mContext);
        mFavoriteListView.setAdapter(mFavoriteListAdapter);

        return mFavoriteRootView;
    }

    /**
     * The selected tab's title gets the pressed colour and the other the normal colour; any index
     * other than favorite counts as recent.
     */
    private void updateTabTextColor() {
        if (mCurIndex == TAB_FAVOR_INDEX) {
            mTVRecent.setTextColor(getResources().getColor(R.color.yp_text_color));
            mTVFavorite.setTextColor(getResources().getColor(R.color.yp_text_color_press));
        } else {
            mTVRecent.setTextColor(getResources().getColor(R.color.yp_text_color_press));
            mTVFavorite.setTextColor(getResources().getColor(R.color.yp_text_color));
        }
    }

    // create a test to insert test data to DB
    private void insertTestDataToDB() {
        String content = null;
        String[] projection = { "content" };
        // Copies the content column of the first provider row and inserts it 20 times with both
        // flags at 0, so the copies appear in neither tab until starred or viewed.
        Cursor cursor = mContext.getContentResolver().query(YellowPageProviderContract.YPEntry.CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            int contentIndex = cursor.getColumnIndex("content");
            cursor.moveToFirst();
            content = cursor.getString(contentIndex);
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("starred", 0);
        values.put("viewed_time", 0);
        values.put("system_id", "1");
        values.put("source_id", "0");

        for (int i = 0; i < 20; i++) {
            Uri newUri = mContext.getContentResolver().insert(YellowPageProviderContract.YPEntry.CONTENT_URI, values);
            Log.w(TAG, "insert uri:" + newUri.toString());
        }
    }

    /**
     * Resolves the item by the list view that was clicked and opens the detail screen with its
     * source and system ids; any other parent leaves the item null and only logs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        YPBaseListItem curItem = null;

        if (parent == mRecentListView) {
            curItem = mRecentListItems.get(position);
        } else if (parent == mFavoriteListView) {
            curItem = mFavoriteListItems.get(position);
        }

        if (curItem == null) {
            Log.e(TAG, "item not found!");
        } else {
            String curId = curItem.mSystemId;
            String curTitle = curItem.mName;
            String curPic   = curItem.mIconName ;
            String sourceId = curItem.mSourceId ;
                        
            Log.i(TAG, "favorite item click:" + "id:" + curId
                    + "name:" + curTitle 
                    + "\r\nicon:"+ curPic 
                    + "\r\nsourceId:"+ sourceId);

            YPEventProcess.openYellowPageDetailUI(mActivity, curItem.mSourceId, curItem.mSystemId);
        }

    }
   
    /**
     * Each call starts a fresh task; the task replaces the tab's list on the UI thread when done.
     */
    private void updateRecentListAsync() {
        UpdateRecentListTask updateRecentListTask = new UpdateRecentListTask();
        updateRecentListTask.execute();
    }
    
    private void updateFavoriteListAsync() {
        UpdateFavoriteListTask updateFavoriteListTask = new UpdateFavoriteListTask();
        updateFavoriteListTask.execute();
    }
    
    /**
     * Called after every list reload, so icons are fetched for the new items.
     */
    private void updateIconsAsyncByTabIndex(int tabIndex) {
        UpdateIconsTask updateIconsTask = new UpdateIconsTask(tabIndex);
        updateIconsTask.execute();
    }
    
    /**
     * Runs on a background thread. It copies the tab's list under its lock and iterates the copy,
     * so a removal on the UI thread cannot disturb the loop. The copy holds the same item objects,
     * so icons set here appear once the adapter is notified. Only items with no drawable and a
     * non-empty icon name are looked up.
     */
    private void updateIconsFromDB(int index) {
        if (index >= TAB_NUM || index < 0) {
            Log.w(TAG, "index out range, index=" + index);
            return;
        }
        
        // Defaults to the recent list; the check above already limits the index to 0 or 1.
        ArrayList<YPBaseListItem> listItems = mRecentListItems;
        if (index == TAB_RECENT_INDEX) {
            listItems = mRecentListItems;
        } else if (index == TAB_FAVOR_INDEX) {
            listItems = mFavoriteListItems;
        }
       
        if (listItems == null) {
            Log.e(TAG, "updateIconsFromDB listItems is null!");
            return;
        }
        ArrayList<YPBaseListItem> snapshot;
        synchronized (listItems) {
            snapshot = new ArrayList<YPBaseListItem>(listItems);
        }
        for (YPBaseListItem item : snapshot) {
            if (item.mIconDrawable == null && item.mIconName != null && !item.mIconName.isEmpty()) {
                item.mIconDrawable = YellowPageUtils.getIconDrawableFromDB(mContext, item.mIconName);
                if (item.mIconDrawable != null) {
                    Log.i(TAG,
                            "updateIconsFromDB get ok, name:" + item.mName
                                    + " icon:" + item.mIconName);
                } else {
                    Log.i(TAG,
                            "updateIconsFromDB get null,name:" + item.mName + " icon:"
                                    + item.mIconName);
                }
            }
        }
    }
    
    /**
     * Runs on the UI thread after the database pass. Each item still lacking an icon gets its own
     * request and callback, which knows the item and the tab to refresh. Items with a null or
     * empty icon name are never requested.
     */
    private void updateIconsFromNetWork(int index) {
        if (index >= TAB_NUM) {
            Log.w(TAG, "index out range, index=" + index);
            return;
        }
        
        ArrayList<YPBaseListItem> listItems = mRecentListItems;
        if (index == TAB_RECENT_INDEX) {
            listItems = mRecentListItems;
        } else if (index == TAB_FAVOR_INDEX) {
            listItems = mFavoriteListItems;
        }
       
        if (listItems == null) {
            Log.e(TAG, "updateIconsFromNetWork listItems is null!");
            return;
        }
        
        for (YPBaseListItem item : listItems) {
            if (item.mIconDrawable == null && item.mIconName != null && !item.mIconName.isEmpty()) {
                YellowPageNetwork iconReq = new YellowPageNetwork();
                iconReq.getImg(item.mIconName, new YPGetIconCallback(index, item));
                Log.i(TAG, "updateIconsByNetWork item:" + item.mName + " iconName="
                        + item.mIconName);
            }
        }
    }
    
    /**
     * Only notifies: the adapter already holds the list reference, and the icon drawables are set
     * on the items themselves.
     */
    private void updateListByTabIndex(int index) {
        if (index == TAB_RECENT_INDEX) {
            mRecentListAdapter.notifyDataSetChanged();
        } else if (index == TAB_FAVOR_INDEX) {
            mFavoriteListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Removes an entry from history by setting viewed_time to 0, which the recent query excludes;
     * the row and its starred flag stay. The ids are bound as selection arguments, and
     * String.valueOf turns a null id into the text "null". An update of zero rows is only logged.
     */
    private void deleteRecentHistoryById(String sourceId, String systemId) {
        ContentValues values = new ContentValues();
        values.put("viewed_time", 0);
        StringBuilder selection = new StringBuilder();
        selection.append("source_id").append("=? AND ")
                .append("system_id").append("=?");

        int count = mContext.getContentResolver().update(YellowPageProviderContract.YPEntry.CONTENT_URI,
                values, selection.toString(),
                new String[] { String.valueOf(sourceId), String.valueOf(systemId) });

        if (count > 0) {
            Log.i(TAG, "deleteRecentHistoryById success:" + selection.toString());
        } else {
            Log.i(TAG, "deleteRecentHistoryById fail:" + selection.toString());
        }
    }
    
    /**
     * Runs on ClearAllTask's background thread: one provider update per item, then the in-memory
     * list is emptied. Nothing happens for an empty list.
     */
    private void clearAllRecentHistorys() {
        if (mRecentListItems == null || mRecentListItems.isEmpty()) {
            return;
        }
        
        for (YPBaseListItem item : mRecentListItems) {
            deleteRecentHistoryById(item.mSourceId, item.mSystemId);
        }
        
        mRecentListItems.clear();
    }
    
    /**
     * Unstars an entry by setting starred to 0, which drops it from the favorite query;
     * viewed_time and the recent tab are unaffected.
     */
    private void removeFavoriteById(String sourceId, String systemId) {
        ContentValues values = new ContentValues();
        values.put("starred", 0);
        StringBuilder selection = new StringBuilder();
        selection.append("source_id").append("=? AND ")
                .append("system_id").append("=?");
        int count = mContext.getContentResolver().update(YellowPageProviderContract.YPEntry.CONTENT_URI, values,
                selection.toString(), new String[] { String.valueOf(sourceId), String.valueOf(systemId) });
        if (count > 0) {
            Log.i(TAG, "removeFavoriteById success:" + selection.toString());
        } else {
            Log.i(TAG, "removeFavoriteById fail:" + selection.toString());
        }
    }
    
    /**
     * Same steps as clearAllRecentHistorys, applied to favorites.
     */
    private void clearAllFavorites() {
        if (mFavoriteListItems == null|| mFavoriteListItems.isEmpty()) {
            return;
        }
        
        for (YPBaseListItem item : mFavoriteListItems) {
            removeFavoriteById(item.mSourceId, item.mSystemId);
        }
        
        mFavoriteListItems.clear();
    }
    
    private void clearAllAsyncByTabIndex(int index) {
        ClearAllTask clearAllTask = new ClearAllTask(index);
        clearAllTask.execute();
    }
    
    /**
     * Builds the prompt from the tab's clear-all string plus a question mark; only the OK button
     * starts clearing, and cancel just closes the dialog.
     */
    private void showClearAllConfirmDialog(final int curIndex) {
        String notifyString = null;
        if (curIndex == TAB_RECENT_INDEX) {
            notifyString = getString(R.string.yp_clear_all_recent_history) + "?";
        } else {
            notifyString = getString(R.string.yp_clear_all_favorites) + "?";
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.yp_clear_all)
                .setMessage(notifyString)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearAllAsyncByTabIndex(curIndex);
                    }
                })
                .create();

        dialog.show();
    }
    
    /**
     * Clears one tab in three phases. On the UI thread the adapter is emptied and the menu item
     * locked; the provider updates then run in the background; finally the UI thread restores the
     * empty-view text and unlocks the item. Any index other than recent is treated as favorite in
     * every phase.
     */
    private class ClearAllTask extends AsyncTask<Void, Void, Void> {
        private int mTabIndex = -1;
        public ClearAllTask(int index) {
            mTabIndex = index;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mTabIndex == TAB_RECENT_INDEX) {
                // The adapter is emptied at once so the list disappears before the provider
                // updates finish, and the empty view shows the clearing hint in the meantime.
                mRecentListAdapter.updateList(null);
                mRecentEmptyTextView.setText(R.string.yp_clear_all_hint);
                mIsClearRecentTaskRunning = true;
            }else {
                mFavoriteListAdapter.updateList(null);
                mFavoriteEmptyTextView.setText(R.string.yp_clear_all_hint);
                mIsClearFavoriteTaskRunning = true;
            }
            
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mTabIndex == TAB_RECENT_INDEX) {
                clearAllRecentHistorys();
            } else {
                clearAllFavorites();
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mTabIndex == TAB_RECENT_INDEX) {
                mRecentEmptyTextView.setText(R.string.yp_empty_msg);
                mIsClearRecentTaskRunning = false;
            }else {
                mFavoriteEmptyTextView.setText(R.string.yp_empty_msg);
                mIsClearFavoriteTaskRunning = false;
            }
            
            mActivity.setProgressBarIndeterminateVisibility(false);
        }
    }
    
    /**
     * Fills icons in two stages: database lookups in the background, then on the UI thread a list
     * refresh followed by network requests. The network step runs after the database pass, so it
     * only requests icons the database lacked.
     */
    private class UpdateIconsTask extends AsyncTask<Void, Void, Void> {
        private int mTabIndex = -1;

        public UpdateIconsTask(int index) {
            mTabIndex = index;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateIconsFromDB(mTabIndex);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateListByTabIndex(mTabIndex);
            updateIconsFromNetWork(mTabIndex);
            mActivity.setProgressBarIndeterminateVisibility(false);
        }

    };
    
    /**
     * Callback for one icon request, holding the item to update and its tab. onPostUI treats 0 in
     * net_op_result as success, then loads the stored icon by the returned picture name and
     * refreshes the tab. When the fragment is not visible the icon stays unset, and the next
     * reload will look it up again.
     */
    private class YPGetIconCallback implements YPUICallback {

        private int mTabIndex = -1;
        private YPBaseListItem mYpEntryListItem = null;

        public YPGetIconCallback(int index, YPBaseListItem item) {
            mTabIndex = index;
            mYpEntryListItem = item;
        }

        @Override
        public void onPreUI() {
            Log.i(TAG, "YPGetIconCallback onPreUI");
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onPostUI(Bundle outData) {

            int getStatus = outData.getInt("net_op_result");
            Log.i(TAG, "YPGetIconCallback onPostUI netOpResult=" + getStatus);
            YPMyfavoriteFragment curFragment =  YPMyfavoriteFragment.this;
            if (curFragment != null && curFragment.isVisible() ) {
                if (getStatus == 0) {
                    String picName = outData.getString("net_op_para_pic_name");
                    
                    mYpEntryListItem.mIconDrawable = YellowPageUtils.getIconDrawableFromDB(mContext,
                            picName);
                    updateListByTabIndex(mTabIndex);
                    Log.i(TAG, "YPGetIconCallback updated.");
                } else {
                    Log.w(TAG, "YPGetIconCallback not updated!");
                }
            } else {
                Log.w(TAG, "YPGetIconCallback fragment is not visible!");
            }
            
            // Cleared on every outcome, matching the onPreUI call of the same request.
            mActivity.setProgressBarIndeterminateVisibility(false);
        }

        @Override
        public Context getContext() {
            return mContext;
        }

    }
    
    /**
     * Loads starred rows in the background and swaps them in on the UI thread; the empty view
     * shows a loading text meanwhile.
     */
    private class UpdateFavoriteListTask extends AsyncTask<Void, Void, ArrayList<YPBaseListItem>> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mFavoriteEmptyTextView.setText(R.string.yp_getting_data);
            mActivity.setProgressBarIndeterminateVisibility(true);
        }
        
        @Override
        protected ArrayList<YPBaseListItem> doInBackground(Void... params) {
            return getFavorDataFromDB();
        }
        
        @Override
        protected void onPostExecute(ArrayList<YPBaseListItem> result) {
            super.onPostExecute(result);
            
            synchronized (mFavoriteListItems) {
                mFavoriteListItems.clear();
            }
            // From here the field points at the new list, so later reads, locks and icon tasks use
            // it; the old list was emptied under its own lock first.
            mFavoriteListItems = null;
            mFavoriteListItems = result;
            mFavoriteListAdapter.updateList(mFavoriteListItems);   
            // Icons are fetched only after the field holds the new items, because the icon task
            // walks this field.
            updateIconsAsyncByTabIndex(TAB_FAVOR_INDEX); 
            mFavoriteEmptyTextView.setText(R.string.yp_empty_msg);
            
            mActivity.setProgressBarIndeterminateVisibility(false);
        }
        
        
        /**
         * Each row's content is parsed into an item, and its source and system ids are copied from
         * their columns, since the context menu actions and the detail screen use them. No sort
         * order is given, so rows come in the provider's default order; a null cursor yields an
         * empty list.
         */
        private ArrayList<YPBaseListItem> getFavorDataFromDB() {
            ArrayList<YPBaseListItem> listItems = new ArrayList<YPBaseListItem>();
            String[] projection = { "content",
                    "source_id",
                    "system_id" };
            // selection criteria
            String selection = "starred" + "=1";

            String sortOrder = null;
            Cursor cursor = mContext.getContentResolver().query(
                    YellowPageProviderContract.YPEntry.CONTENT_URI, projection, selection, null,
                    sortOrder);
            if (cursor != null) {
                int contentIndex = cursor
                        .getColumnIndex("content");
                int sourceIdIndex = cursor
                        .getColumnIndex("source_id");
                int systemIdIndex = cursor
                        .getColumnIndex("system_id");

                while (cursor.moveToNext()) {
                    YPBaseListItem item = null;
                    String content = cursor.getString(contentIndex);
                    String sourceId = cursor.getString(sourceIdIndex);
                    String systemId = cursor.getString(systemIdIndex);

                    item = mYpMyFavoriteJsonParse.parseJson(content);
                    if (item != null) {
                        item.mSystemId = systemId;
                        item.mSourceId = sourceId;
                        listItems.add(item);
                    }
                }
                cursor.close();
            }

            Log.i(TAG, "getFavorDataFromDB add item num=" + mFavoriteListItems.size());

            return listItems;
        }
        
        
    }
    
    /**
     * Same flow as UpdateFavoriteListTask, for the recent tab.
     */
    private class UpdateRecentListTask extends AsyncTask<Void, Void, ArrayList<YPBaseListItem>> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRecentEmptyTextView.setText(R.string.yp_getting_data);
            mActivity.setProgressBarIndeterminateVisibility(true);
        }
        
        @Override
        protected ArrayList<YPBaseListItem> doInBackground(Void... params) {
            return updateRecentListFromDB();
        }
        
        @Override
        protected void onPostExecute(ArrayList<YPBaseListItem> result) {
            super.onPostExecute(result);
            
            synchronized (mRecentListItems) {
                mRecentListItems.clear();
            }
            mRecentListItems = null;
            mRecentListItems = result;
            
            mRecentListAdapter.updateList(mRecentListItems); 
            updateIconsAsyncByTabIndex(TAB_RECENT_INDEX);
            mRecentEmptyTextView.setText(R.string.yp_empty_msg);
            
            mActivity.setProgressBarIndeterminateVisibility(false);
        }
        
        
        /**
         * Selects rows with a non-zero viewed_time, newest first; setting viewed_time to 0 is
         * therefore what removes an entry from this tab.
         */
        private ArrayList<YPBaseListItem> updateRecentListFromDB() {
            ArrayList<YPBaseListItem> listItems = new ArrayList<YPBaseListItem>();
            String[] projection = { "content",
                    "source_id",
                    "system_id" };
            // selection criteria
            String selection = "viewed_time" + "!=0";
            String sortOrder = "viewed_time" + " DESC";
            Cursor cursor = mContext.getContentResolver().query(
                    YellowPageProviderContract.YPEntry.CONTENT_URI, projection, selection, null,
                    sortOrder);

            if (cursor != null) {
                int contentIndex = cursor
                        .getColumnIndex("content");
                int sourceIdIndex = cursor
                        .getColumnIndex("source_id");
                int systemIdIndex = cursor
                        .getColumnIndex("system_id");
                while (cursor.moveToNext()) {
                    YPBaseListItem item = null;
                    String content = cursor.getString(contentIndex);
                    String sourceId = cursor.getString(sourceIdIndex);
                    String systemId = cursor.getString(systemIdIndex);

                    item = mYpMyFavoriteJsonParse.parseJson(content);
                    if (item != null) {
                        item.mSystemId = systemId;
                        item.mSourceId = sourceId;
                        listItems.add(item);
                    }
                }
                cursor.close();
            }
            Log.i(TAG, "updateRecentListFromDB add item num=" + mRecentListItems.size());

            return listItems;
        }
        
        
    }

    public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        /**
         * Sets mCurIndex before anything else, because the title colours and the menus read it.
         */
        public void onPageSelected(int arg0) {
            mCurIndex = arg0;
            updateTabTextColor();
            if (mCurIndex == TAB_RECENT_INDEX) {
                StaticUtility1.sendAccessibility(mContext, getString(R.string.yp_recently));
            } else {
                StaticUtility1.sendAccessibility(mContext, getString(R.string.yp_favorites));
            }
            
            Log.i(TAG, "onPageSelected mCurIndex=" + arg0);
        }

        /**
         * Moves the cursor with the swipe: arg0 is the page on the left and offset the fraction
         * toward the next one. Example with mTabWidth 540: page 0 at offset 0.5 gives
         * scrollTo(-270, 0), shifting the image 270 px right, and settling on page 1 gives -540,
         * one tab width. The sign is negative because a negative scroll x moves content to the
         * right.
         */
        public void onPageScrolled(int arg0, float offset, int arg2) {
            mIVCursor.scrollTo(-(int) ((arg0 * mTabWidth) + (mTabWidth * offset)), 0);
        }

        /**
         * Only logs the scroll state.
         */
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                Log.v(TAG, "onPageScrollStateChanged begin scroll ");
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                Log.v(TAG, "onPageScrollStateChanged scroll idle");
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                Log.v(TAG, "onPageScrollStateChanged scroll end");
            }
        }
    };

    /**
     * Selects its page; the page listener then updates mCurIndex and the colours, so this class
     * sets no state itself.
     */
    public class TitleOnClickListener implements View.OnClickListener {
        private int mIndex = 0;

        public TitleOnClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(mIndex);
        }

    }
}
