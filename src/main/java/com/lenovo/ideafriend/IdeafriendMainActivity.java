/*
 * Hosts a tabbed main screen whose view pager shows dialer, call log, contacts and discovery
 * fragments; the dialer and call log pages are added only on voice-capable devices. TabsAdapter
 * keeps one fragment per tab, and tab selection updates currentIndex and mCurrentFragment. Back
 * presses, clicks, search events, context items, activity results and tab animations are forwarded
 * to that fragment when it is an IdeafriendMainBaseFragment. The fragments call back through
 * listener interfaces to toggle the floating action button, the tab bar, search mode and
 * multi-select mode. A call-log observer re-counts new missed calls to drive the call log tab's
 * dot, and SIM mode values read in onResume feed a BootCmpReceiver's ready and absent handlers.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.android.phone.common.TouchPointManager;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.adapter.utils.AdapterConstants;
import com.lenovo.ideafriend.call.calllog.CallLogMainFragment;
import com.lenovo.ideafriend.call.dialpad.DialerFragment;
import com.lenovo.ideafriend.common.uicontrol.ActionbarSearchController;
import com.lenovo.ideafriend.common.uicontrol.ActionbarTabController;
import com.lenovo.ideafriend.common.uicontrol.IdeafriendViewPager;
import com.lenovo.ideafriend.contacts.ContactsApplication;
import com.lenovo.ideafriend.contacts.list.PeopleFragment;
import com.lenovo.ideafriend.contacts.simcontact.BootCmpReceiver;
import com.lenovo.ideafriend.discovery.DiscoveryFragment;
import com.lenovo.ideafriend.utils.AnimUtils;

import java.util.ArrayList;

import lenovo.support.design.widget.AppBarLayout;
import lenovo.support.design.widget.FloatingActionButton;
import lenovo.support.design.widget.TabLayout;
import lenovo.support.v7.app.FragmentPagerAdapter;
import lenovo.support.v7.view.ViewPager;

/**
 * Implements every fragment listener interface so each hosted fragment can reach the shared
 * toolbar, tabs and button; the activity is also the tab-selection listener, the search-controller
 * listener and the click listener of the floating action button.
 */
public class IdeafriendMainActivity extends LenovoReaperActivityNew
        implements View.OnClickListener, IdeafriendMainBaseFragment.ActionbarTabVisibilityListener,
        IdeafriendMainBaseFragment.FloatActionButtonVisibilityListener,
        IdeafriendMainBaseFragment.MultiSelectListener, IdeafriendMainBaseFragment.NewIndicatorChangedListener,
        IdeafriendMainBaseFragment.SearchModeListener, ActionbarTabController.TabAnimatorListenerAdapter,
        TabLayout.OnTabSelectedListener {
    private static final String TAG = IdeafriendMainActivity.class.getSimpleName();

    /**
     * Owns the tab-to-fragment mapping; page positions equal the order in which onCreate calls
     * addTab.
     */
    private TabsAdapter mTabsAdapter;
    private ActivityManager mAm;
    private Toolbar mToolbar;
    private IdeafriendViewPager mViewPager;
    private FloatingActionButton mFab;
    private AppBarLayout mAppBarLayout;
    private TabLayout mTabLayout;
    /**
     * Target of every forwarded callback. It is reassigned in onResume, handleTabSelected,
     * onTabReselected and onTabUnselected, so after onTabUnselected it points at the page being
     * left until the next selection callback runs.
     */
    private Fragment mCurrentFragment;
    private TabLayout.Tab dialTab;
    private TabLayout.Tab calllogTab;
    private TabLayout.Tab contactTab;
    private TabLayout.Tab moreTab;
    private ActionbarTabController mActionbarTabController;
    private ActionbarSearchController mActionbarSearchController;
    private CallLogChangeObserver mCallLogChangeObserver;
    private AsyncQueryHandlerEx mAsyncQueryHandler;
    /**
     * While true, setFloatActionButtonVisibility forces the button hidden and onBackPressed takes
     * the default back path first.
     */
    private boolean onMultiChoiceMode=false;
    /**
     * Cleared on resume, pause and new intent; onTabReselected forwards the reselect event only
     * while this is false.
     */
    private boolean isOnPageSrolled=false;
    /**
     * Position of the selected tab, saved under "position" in onSaveInstanceState and read back in
     * onCreate so onResume can find the same fragment after recreation.
     */
    private int currentIndex;
    /**
     * Fixed at 1, which is the call log page only in the voice-capable tab order;
     * updateUnreadMissedCallCount uses it only on voice-capable devices.
     */
    private int calllog_index=1;
    /**
     * Index 0 is the dial-tab button image and index 1 the contacts-tab image, chosen by tab
     * position in handleTabSelected.
     */
    private int[] mFabSrc={R.mipmap.dialpad_float_icon_enabled,R.mipmap.addcontact};
    /**
     * Indexed by tab position in the voice-capable order; handleTabSelected checks the position
     * against this array's length before using it.
     */
    private int[] mTitles={R.string.top_name_call,R.string.top_name_calllog,R.string.top_name_contact,R.string.top_name_discover};
    private int mNewMissedCallCount=0;
    private BootCmpReceiver receiver = new BootCmpReceiver();

    /**
     * Refreshed from the call adapter in every onResume; the starting value 3 is the case in which
     * handleSimActiveModeChange reports every slot ready.
     */
    int dualSimMode = 3;
    int subCount = 0;
    /**
     * onChange does not read the mode again. It stores the value last read in onResume as the
     * application-wide cache and applies it through handleSimActiveModeChange.
     */
    private android.database.ContentObserver mMSIMModeObserver =
            new android.database.ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    Log.d(TAG, "dualSimMode = " + dualSimMode + ", subCount=" + subCount);
                    ContactsApplication.dualSimModeCache = dualSimMode;
                    handleSimActiveModeChange(dualSimMode);
                }
            };

    /**
     * Records the raw screen point of each touch-down in the shared TouchPointManager before
     * normal dispatch, so other code can read where the last press landed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            TouchPointManager.getInstance().setPoint((int) ev.getRawX(), (int) ev.getRawY());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        setContentView(R.layout.activity_main);
        mToolbar=(Toolbar) findViewById(R.id.toolbar);
        setActionBar(mToolbar);
        mToolbar.setOverflowIcon(getDrawable(R.mipmap.menu_bg));

        mFab=(FloatingActionButton) findViewById(R.id.fab);
        mFab.setOnClickListener(this);
        mViewPager = (IdeafriendViewPager) findViewById(R.id.viewpager);
        mTabLayout=(TabLayout) findViewById(R.id.sliding_tabs);

        // The adapter must be set on the pager and linked to the TabLayout before any addTab call,
        // because addTab both adds the tab and notifies the adapter.
        mTabsAdapter=new TabsAdapter(getFragmentManager(),this, mTabLayout);
        mViewPager.setAdapter(mTabsAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Tab order fixes page positions: with voice, dial 0, call log 1, contacts 2, more 3;
        // without voice, contacts 0 and more 1.
        if (IdeafriendAdapterManager.getFeatureAdapter().isVoiceCapable()) {
            dialTab = mTabLayout.newTab().setCustomView(
                    new TabCustomView(this, R.mipmap.action_bar_call));
            mTabsAdapter.addTab(dialTab, DialerFragment.class, null);

            calllogTab = mTabLayout.newTab().setCustomView(
                    new TabCustomView(this, R.mipmap.action_bar_callhistory));
            mTabsAdapter.addTab(calllogTab, CallLogMainFragment.class, null);
        }
        contactTab = mTabLayout.newTab().setCustomView(
                new TabCustomView(this, R.mipmap.action_bar_contacts));
        mTabsAdapter.addTab(contactTab, PeopleFragment.class, null);

        moreTab = mTabLayout.newTab().setCustomView(
                new TabCustomView(this, R.mipmap.action_bar_more));
        mTabsAdapter.addTab(moreTab,DiscoveryFragment.class,null);

        mTabLayout.setOnTabSelectedListener(this);
        // A limit of 3 keeps the current page plus three others alive, so with four tabs no
        // fragment is torn down while swiping.
        mViewPager.setOffscreenPageLimit(3);
        // The title starts at the first entry whatever tab ends up selected; handleTabSelected
        // replaces it on the first selection.
        getActionBar().setTitle(mTitles[0]);

        mAppBarLayout=(AppBarLayout) findViewById(R.id.appbar_layout);
        // The tab controller shows and hides the app bar and reports animation start and end back
        // to this activity; the search controller takes over the toolbar and tabs during search.
        mActionbarTabController=new ActionbarTabController(this,this,mAppBarLayout,mViewPager);
        mActionbarSearchController=new ActionbarSearchController(this,this,getActionBar(),mToolbar,mTabLayout,mViewPager);
        mActionbarSearchController.setActionbarSearchListener(this);

        setPageChangeListener();

        // The alias component used to launch the activity picks the first tab only on a fresh
        // start. After recreation, the saved index is used, and nothing is selected here when the
        // intent has no component.
        Intent intent = getIntent();
        if (intent != null && intent.getComponent() != null) {
            String st = intent.getComponent().getShortClassName();
            if (savedInstanceState == null) {
                if (dialTab != null && ".alias.DialtactsActivity".equals(st)) {
                    // dialTab and calllogTab are only created when the device is voice capable.
                    // Without them, every alias opens the contacts tab.
                    dialTab.select();
                    mFab.setImageResource(mFabSrc[0]);
                    // The dial tab starts with its button image set but hidden; the dialer
                    // fragment shows it later through setDialerFloatActionButtonVisibility.
                    mFab.setVisibility(View.INVISIBLE);
                } else if (dialTab == null || ".alias.PeopleActivity".equals(st)) {
                    contactTab.select();
                    mFab.setImageResource(mFabSrc[1]);
                } else if (".alias.callLogsActivity".equals(st) || ".alias.callLogsActivityNew".equals(st)) {
                    calllogTab.select();
                } else {
                    // Any voice-capable launch through an unrecognised component falls back to the
                    // dial tab.
                    dialTab.select();
                }
            } else {
                // Only currentIndex is restored here; onResume uses it to look up the fragment the
                // FragmentManager recreated.
                currentIndex = savedInstanceState.getInt("position", 0);
            }
        }
        // Registered for the calls URI and its descendants so that any call-log change re-runs the
        // missed-call count. The first query runs immediately so the dot is correct at launch.
        mCallLogChangeObserver=new CallLogChangeObserver();
        getContentResolver().registerContentObserver(Uri.parse("content://call_log/calls/"), true, mCallLogChangeObserver);
        startQueryUnreadMissedCallCount();
    }

    /**
     * Jumps to the page named by the new alias without animation, with the tab indicator frozen
     * during the jump. The intent is then passed to the current fragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setCanTabScroller(false);
        isOnPageSrolled=false;
        // Replaces the stored intent so later getIntent calls return the one that just arrived.
        setIntent(intent);
        if (intent != null && intent.getComponent() != null) {
            String st = intent.getComponent().getShortClassName();
            mTabLayout.setUpdateTabIndicator(false);
            if (".alias.DialtactsActivity".equals(st)) {
                // The indices here follow the voice-capable tab order: 0 is dial, 1 is call log, 2
                // is contacts, 3 is more. Contacts is found by its tab, which is 0 without voice.
                mViewPager.setCurrentItem(0, false);
            } else if (".alias.PeopleActivity".equals(st)) {
                mViewPager.setCurrentItem(contactTab.getPosition(), false);
            } else if (".alias.callLogsActivity".equals(st) || ".alias.callLogsActivityNew".equals(st)) {
                mViewPager.setCurrentItem(1, false);
            } else {
                mViewPager.setCurrentItem(0, false);
            }
            mTabLayout.setUpdateTabIndicator(true);
        }
        // Forwards to whatever fragment mCurrentFragment holds once the page switch above has run.
        handleNewIntent(intent);
        setCanTabScroller(true);
    }

    private void handleNewIntent(Intent intent) {
        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            ((IdeafriendMainBaseFragment)mCurrentFragment).onNewIntent(intent);
        }
    }

    private void setCanTabScroller(boolean isScroller){
    }

    /**
     * Back is handled in priority order: multi-select uses the default back path, search mode is
     * closed, otherwise the fragment may intercept. If nothing handles it, the task moves to the
     * background instead of finishing the activity. The fragment's onBackPressed then runs in
     * every case.
     */
    @Override
    public void onBackPressed() {
        if (onMultiChoiceMode == true) {
            super.onBackPressed();
        } else if (mActionbarSearchController.isSearchMode()) {
            mActionbarSearchController.setSearchMode(false, false);
        } else if (!interceptOnBackPressed()) {
            moveTaskToBack(true);
        }
        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            ((IdeafriendMainBaseFragment)mCurrentFragment).onBackPressed();
        }
    }

    private boolean interceptOnBackPressed() {
        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            return ((IdeafriendMainBaseFragment)mCurrentFragment).interceptOnBackPressed();
        } else {
            return false;
        }
    }

    /**
     * Applied whenever a fragment enters or leaves multi-select: the list header is toggled, the
     * button is hidden, the tab bar is recoloured, the fragment's option menu is switched and the
     * action bar title is hidden or shown.
     */
    @Override
    public void onMultiSelectModeChange(boolean b) {
        onMultiChoiceMode=b;
        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            ((IdeafriendMainBaseFragment)  mCurrentFragment).enableHeaderView(!b);
        }
        if(onMultiChoiceMode){
            setFloatActionButtonVisibility(false, false);
            mTabLayout.setBackgroundColor(getResources().getColor(R.color.actionbar_multiple_backgroundcolor));
        }else{
            // Leaving multi-select restores the button on every tab except the call log position,
            // which keeps it hidden.
            if (currentIndex != calllog_index) {
                setFloatActionButtonVisibility(true, false);
            }
            mTabLayout.setBackgroundColor(getResources().getColor(R.color.primary_color));
        }
        if (mCurrentFragment != null) {
            mCurrentFragment.setHasOptionsMenu(!onMultiChoiceMode);
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayShowTitleEnabled(onMultiChoiceMode ? false : true);
        }
    }

    @Override
    public void onMultiSelectedCountChange(int totalcount, int selectedCount) {
        if (getActionBar() != null) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onMultiAllCheckedMenuAction(boolean isAllSelect) {
        if (getActionBar() != null) {
        }
    }

    /**
     * Results go only to the current fragment; the activity's own super implementation is not
     * called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentFragment != null){
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Re-reads the SIM mode and active subscription count, then resolves the fragment for
     * currentIndex. When the mode differs from the application-wide cache, the cache is updated
     * and the change is applied. For example, a cache of 3 and a read of 1 sets the cache to 1,
     * reports slot 0 ready and reports slot 1 absent.
     */
    @Override
    public void onResume() {
        super.onResume();
        isOnPageSrolled=false;
        dualSimMode = IdeafriendAdapterManager.getCallAdapter().getDualSimMode(
                getApplicationContext().getContentResolver());
        subCount = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoCountMax();
        // After recreation this finds the fragment the FragmentManager restored rather than
        // creating a duplicate.
        mCurrentFragment=mTabsAdapter.getCurrentFragment(currentIndex);
        Log.d(TAG,"mCurrentFragment is "+mCurrentFragment.toString());
        Log.d(TAG,"on Resume() dualSimMode = " + dualSimMode + ", subCount="
                + subCount + " dualSimModeCache = " + ContactsApplication.dualSimModeCache);
        if (dualSimMode != ContactsApplication.dualSimModeCache) {
            Log.d(TAG, "handleSimActiveModeChange called");
            ContactsApplication.dualSimModeCache = dualSimMode;
            handleSimActiveModeChange(dualSimMode);
        }
        // MTK should register ContentObserver to handle MSIM mode change
        if (IdeafriendAdapterManager.getPlatformAdapter().getPlatForm() == AdapterConstants.Platform.MTK) {
            registerMSIMModeObserver();
        }
    }

    /**
     * Maps the mode value to receiver calls: 3 reports slots 0 to subCount-1 ready, 1 and 2 each
     * report one slot ready and the other absent, and any other value reports every slot up to
     * subCount absent.
     */
    private void handleSimActiveModeChange(int simMode) {
        switch (simMode) {
        case 3:
            // With subCount 2 this calls handleReady(0) and then handleReady(1); with subCount 0
            // nothing is reported.
            for (int i = 0; i < subCount; i++) {
                receiver.handleReady(i);
            }
            break;
        case 1:
            receiver.handleReady(0);
            receiver.handleAbsent(1);
            break;
        case 2:
            receiver.handleAbsent(0);
            receiver.handleReady(1);
            break;

        default:
            for (int i = 0; i < subCount; i++) {
                receiver.handleAbsent(i);
            }
            break;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        isOnPageSrolled=false;
        // Pairs with the registration in onResume; onDestroy removes it again together with the
        // call-log observer registered in onCreate.
        getContentResolver().unregisterContentObserver(mMSIMModeObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mMSIMModeObserver);
        getContentResolver().unregisterContentObserver(mCallLogChangeObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so the key is part of the saved state that onCreate reads back.
        outState.putInt("position", currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A tab view holding the icon plus a small dot image that starts hidden. The icon's margins
     * equal the dot size, which leaves room for the dot beside it.
     */
    private class TabCustomView extends LinearLayout{
        private ImageView mIconView;
        private ImageView mNewView;
        public TabCustomView(Context context,int iconSrc){
            super(context);
            addTabView(context, iconSrc);
        }
        private void addTabView(Context context,int iconSrc) {
            int newsize = context.getResources()
                    .getDimensionPixelSize(R.dimen.tablayout_tab_new_size);
            mIconView=new ImageView(context);
            mIconView.setImageResource(iconSrc);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(newsize, newsize, newsize, newsize);
            addView(mIconView, params);

            mNewView = new ImageView(context);
            mNewView.setImageResource(R.mipmap.shape_new_indicator);
            mNewView.setVisibility(View.GONE);
            addView(mNewView, new LayoutParams(newsize, newsize));

        }
        public void setNewViewVisibility(boolean visibility){
            mNewView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pager adapter in which each TabInfo, also stored as its tab's tag, caches the one fragment
     * shown for that page.
     */
    public class TabsAdapter extends FragmentPagerAdapter{
        final class TabInfo{
            private Fragment fragment = null;
            private Class<? extends Fragment> clss;
            private Bundle args;
            TabInfo(Class<? extends Fragment> _class,Bundle _args){
                clss=_class;
                args=_args;
            }
        }

        private final ArrayList<TabInfo> mTabs = new ArrayList<>(4);
        private final Context mContext;
        private final TabLayout mTabLayout;
        private FragmentManager mFragmentManager;
        public TabsAdapter(FragmentManager fm,Activity activity, TabLayout tabLayout){
            super(fm);
            mContext=activity;
            mTabLayout=tabLayout;
            mFragmentManager = fm;
        }
        public void addTab(TabLayout.Tab tab, Class<? extends Fragment> clss,Bundle args){
            TabInfo info=new TabInfo(clss,args);
            tab.setTag(info);
            mTabs.add(info);
            mTabLayout.addTab(tab);
            notifyDataSetChanged();
        }

        /**
         * Creates the fragment the first time a page is needed and caches it in TabInfo, so later
         * calls for the same position return the same instance.
         */
        @Override
        public Fragment getItem(int position) {
            TabInfo info=mTabs.get(position);
            if(info.fragment==null){
                info.fragment=Fragment.instantiate(mContext, info.clss.getName(), info.args);
            }
            return info.fragment;
        }
        @Override
        public int getCount() {
            return mTabs.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
        /**
         * Unlike getItem, this first looks for a fragment the FragmentManager already holds under
         * the pager's tag, which is the case after recreation when the TabInfo cache is empty. If
         * none is found, it instantiates a new one without the tab's args. For a pager id 7 and
         * item id 2, the tag looked up is "android:switcher:7:2".
         */
        public Fragment getCurrentFragment(int position) {
            TabInfo info = mTabs.get(position);
            if(info.fragment == null){
                String name = makeFragmentName(mViewPager.getId(),getItemId(position));
                info.fragment= mFragmentManager.findFragmentByTag(name);
                if(info.fragment==null){
                    info.fragment=Fragment.instantiate(mContext, info.clss.getName());
                }
            }
            return info.fragment;
        }

        /**
         * The lookup only succeeds while this format equals the tag the pager adapter gave the
         * fragment when adding it.
         */
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }

    /**
     * Only the more tab and the call log tab react; the dot on the matching tab's custom view is
     * shown or hidden, and other positions are ignored.
     */
    public void onNewIndicatorChanged(int postion, boolean hasNewIndicator) {
        if(postion == moreTab.getPosition()){
            ((TabCustomView)moreTab.getCustomView()).setNewViewVisibility(hasNewIndicator);
        }else if(postion == calllogTab.getPosition()){
            ((TabCustomView)calllogTab.getCustomView()).setNewViewVisibility(hasNewIndicator);
        }
    }

    public int getCurrentIndex(){
        return currentIndex;
    }
    public int getCalllogIndex(){
        return calllog_index;
    }

    /**
     * Its handler is created on the thread that constructs the observer, here the main thread in
     * onCreate; every change to the call log restarts the missed-call count.
     */
    private class CallLogChangeObserver extends ContentObserver{

        public CallLogChangeObserver() {
            super(new Handler());
        }
        @Override
        public void onChange(boolean selfChange) {
            startQueryUnreadMissedCallCount();
        }
    }

    /**
     * Receives the result of startQueryUnreadMissedCallCount; token 1000 matches the token passed
     * to startQuery, and other tokens are ignored.
     */
    private class AsyncQueryHandlerEx extends AsyncQueryHandler {

        public AsyncQueryHandlerEx(ContentResolver contentResolver) {
            super(contentResolver);
        }
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch(token){
            case 1000:
                // A null cursor leaves the previous count in place; a non-null cursor is closed
                // once its row count is taken.
                if (cursor != null) {
                    mNewMissedCallCount = cursor.getCount();
                    cursor.close();
                }
                updateUnreadMissedCallCount(mNewMissedCallCount);
                break;
            default:
                break;
            }
        }
    }
    /**
     * Only runs on voice-capable devices, where position calllog_index is the call log tab. For
     * example, 3 new missed calls show the dot and 0 hides it.
     */
    private void updateUnreadMissedCallCount(int missedCallCount){
        if (IdeafriendAdapterManager.getFeatureAdapter().isVoiceCapable()) {
            if (missedCallCount > 0) {
                onNewIndicatorChanged(calllog_index, true);
            } else {
                onNewIndicatorChanged(calllog_index, false);
            }
        }
    }
    /**
     * Creates the handler once and reuses it. The query selects call-log rows whose type is missed
     * and whose new flag is 1; only the number of rows is used, so the projection and sort order
     * do not change the result.
     */
    private void startQueryUnreadMissedCallCount(){
        if (mAsyncQueryHandler == null) {
            mAsyncQueryHandler = new AsyncQueryHandlerEx(
                    getContentResolver());
        }
        // new missed calls
        mAsyncQueryHandler.startQuery(1000, null,
                CallLog.Calls.CONTENT_URI, new String[] {
                CallLog.Calls.TYPE
        }, CallLog.Calls.TYPE + "=?" + " and "
                + CallLog.Calls.NEW + "=?", new String[] {
                        String.valueOf(CallLog.Calls.MISSED_TYPE), "1"
        },
        "date desc");
    }

    /**
     * Listens to the URI the call adapter supplies, without descendants; when the adapter returns
     * null, no observer is registered.
     */
    private void registerMSIMModeObserver() {
        Log.d(TAG, "call registerMSIMModeObserver");
        Uri uri = IdeafriendAdapterManager.getCallAdapter().getUriForMSIMMode();
        if (uri != null) {
            getApplicationContext().getContentResolver().registerContentObserver(uri, false,
                mMSIMModeObserver);
        }
    }

    public void setPageChangeListener() {
        try {
            getActionBar();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onPageSelected sets the flag true and onPageScrolled sets it false, so the value reflects
     * whichever page event came last.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        /*
         * when onPageScrolled,there are needed to set false
         * when onPageSelected,there are needed to set true
         * if onPageSelected/onPageScolled called twice in thread,
         * we only get the last boolean value
         */
        @Override
        public void onPageSelected(int position) {
            isOnPageSrolled=true;
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            isOnPageSrolled=false;
        }
    };

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        mCurrentFragment=mTabsAdapter.getCurrentFragment(tab.getPosition());
        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            if (!isOnPageSrolled) {
                // reselected
                ((IdeafriendMainBaseFragment)mCurrentFragment).onTabSelectedStatusChanged(2);
            }
        }
    }

    /**
     * currentIndex is set before handleTabSelected, and the pager is then moved so that a tab
     * tapped in the TabLayout also changes the page.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int tabPosition=tab.getPosition();
        currentIndex=tabPosition;
        handleTabSelected(tab);
        mViewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Leaving a page while search or multi-select is active first lets the fragment back out of
     * that state; the search controller is then closed with its second flag true, and the fragment
     * is told it is unselected.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        mCurrentFragment=mTabsAdapter.getCurrentFragment(tab.getPosition());
        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            // fragment may handle unselect cause search or multi-choice exit
            if (mActionbarSearchController.isSearchMode() || onMultiChoiceMode) {
                ((IdeafriendMainBaseFragment) mCurrentFragment).onBackPressed();
                if (mActionbarSearchController.isSearchMode()) {
                    mActionbarSearchController.setSearchMode(false, true);
                }
            }
            // unselected
            ((IdeafriendMainBaseFragment) mCurrentFragment)
                    .onTabSelectedStatusChanged(1);
        }
    }

    /**
     * Registers this activity as the multi-select and search listener of the newly selected
     * fragment every time, tells the fragment it is selected, then updates the title, the button
     * and the tab bar.
     */
    private void handleTabSelected(TabLayout.Tab tab){
        int tabPosition = tab.getPosition();
        mCurrentFragment = mTabsAdapter.getCurrentFragment(tabPosition);
        Log.i(TAG, "in handleTabSelected tabPosition is " + tabPosition);
        Log.i(TAG, "in handleTabSelected mCurrentFragment is " + mCurrentFragment.toString());

        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            ((IdeafriendMainBaseFragment)mCurrentFragment).setMultiSelectListener(this);
            ((IdeafriendMainBaseFragment)mCurrentFragment).setSearchModeChangeListener(this);
            // selected
            ((IdeafriendMainBaseFragment)mCurrentFragment).onTabSelectedStatusChanged(0);
        }
        // For the discovery title, a device locale whose country is RU uses a different string
        // resource.
        if (tabPosition < mTitles.length) {
            // use the RU title if the locale country is RU
            if (R.string.top_name_discover == mTitles[tabPosition]
                    && "RU".equals(getResources().getConfiguration().locale.getCountry())) {
                getActionBar().setTitle(R.string.tab_discover);
            } else {
                getActionBar().setTitle(mTitles[tabPosition]);
            }
        }
        // Position 0 only changes the button image and leaves its visibility to the dialer;
        // position 2 shows the add-contact button; every other position hides it.
        if(tabPosition==0){
            mFab.setImageResource(mFabSrc[0]);
        }else if(tabPosition==2){
            mFab.setImageResource(mFabSrc[1]);
            setFloatActionButtonVisibility(true,false);
        }else{
            setFloatActionButtonVisibility(false,false);
        }
        // The tab bar is re-shown on any tab except position 0, so a bar hidden by the dialer
        // returns when the user moves away.
        if (getActionbarTabVisibility() == false && tabPosition != 0) {
            setActionbarTabVisibility(true, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the floating action button are passed to the current fragment, which decides
        // the action.
        if(v.getId() == R.id.fab){
            Log.i(TAG, "in onClick mCurrentFragment is " + mCurrentFragment.toString());
            if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
                ((IdeafriendMainBaseFragment)mCurrentFragment).onClickFloatActionButton(v);
            }
        }
    }

    /**
     * Multi-select overrides the request and hides the button without animation. The non-animated
     * path also resets the scale, so a later scaleIn or scaleOut starts from a matching size.
     */
    public void setFloatActionButtonVisibility(boolean visible, boolean animation) {
        if (onMultiChoiceMode == true) {
            visible = false;
            animation = false;
        }
        if (mFab != null) {
            if(animation){
                if(visible){
                    AnimUtils.scaleIn(mFab, 266, 0);
                }else{
                    AnimUtils.scaleOut(mFab, 250);
                }
            }else{
                mFab.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                mFab.setScaleX(visible ? 1.0f : 0.0f);
                mFab.setScaleY(visible ? 1.0f : 0.0f);
            }
        }
    }
    public void setFloatActionButtonEnable(boolean enable) {
        mFab.setEnabled(enable);
    }
    /**
     * The pager is locked while the tab bar is hidden, so swiping cannot change page without
     * visible tabs.
     */
    public void setActionbarTabVisibility(boolean visible, boolean animation) {
        if (visible) {
            mActionbarTabController.show(animation);
        } else {
            mActionbarTabController.hide(animation);
        }
        //lock viewPager when hide actionbarTab
        mViewPager.setLockViewPager(!visible);
    }
    public boolean getActionbarTabVisibility() {
        return mActionbarTabController.getActionbarTabVisibility();
    }
    /**
     * Only the dialer page, or the state before any fragment is known, may drive the button
     * through this method; calls from other pages are ignored.
     */
    public void setDialerFloatActionButtonVisibility(boolean visible, boolean animation) {
        if (mCurrentFragment == null || (mCurrentFragment instanceof DialerFragment)) {
            setFloatActionButtonVisibility(visible, animation);
        }
    }
    @Override
    public void onTabAnimationStart(boolean isShow) {
        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            ((IdeafriendMainBaseFragment)mCurrentFragment).onTabAnimationStart(isShow);
        }
    }
    @Override
    public void onTabAnimationEnd(boolean isShow) {
        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            ((IdeafriendMainBaseFragment)mCurrentFragment).onTabAnimationEnd(isShow);
        }
    }

    @Override
    public void onSearchAction(int action, String content) {
        switch(action){
        case 0: // query text changed
            if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
                ((IdeafriendMainBaseFragment)mCurrentFragment).onQueryTextChange(content);
            }
            break;
        case 1: // enter search mode
            setFloatActionButtonVisibility(false, true);
            mActionbarSearchController.setSearchMode(true, false);
            mActionbarSearchController.setQueryHint(content);
            if (mCurrentFragment != null) {
                mCurrentFragment.setHasOptionsMenu(false);
            }
            mViewPager.setLockViewPager(true);
            break;
        case 3: // back to normal mode
            if (mCurrentFragment != null) {
                mCurrentFragment.setHasOptionsMenu(true);
                if (mCurrentFragment instanceof IdeafriendMainBaseFragment) {
                    ((IdeafriendMainBaseFragment)mCurrentFragment).onBackPressed();
                }
            }
            mViewPager.setLockViewPager(false);
            setFloatActionButtonVisibility(true , true);
            break;
        case 4: // query hint changed
            mActionbarSearchController.setQueryHint(content);
            break;
        default :
            throw new IllegalStateException("unkonwn seachAction:"+action);
        }
    }

    @Override
    public void onSearchEditFousChange(View v, boolean hasFocus) {
        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            ((IdeafriendMainBaseFragment)mCurrentFragment).onSearchEditFousChange(v, hasFocus);
        }
    }

    /**
     * Returns true even when no fragment handles the item, so the event is always treated as
     * consumed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (mCurrentFragment != null && mCurrentFragment instanceof IdeafriendMainBaseFragment) {
            ((IdeafriendMainBaseFragment)mCurrentFragment).onFragmentContextItemSelected(item);
        }
        return true;
    }
}
