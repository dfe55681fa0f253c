/*
 * Runs the messaging main screen: a pager of list fragments that cannot be swiped, showing either
 * conversation pages or four folder pages (inbox, outbox, drafts, sent) according to MmsConfig's
 * directory mode, with a dropdown in the custom action bar choosing the page. On two-pane devices
 * a SlidingPage holds a right-hand container, and a detail fragment is added there, updated in
 * place or swapped in when a list fragment reports a selection through the listener callbacks. The
 * activity and its inner ViewPagerAdapter share the cached fragment fields, mCurrentTab and
 * mCurrentFragment. The adapter fills those caches as pages are instantiated and replays
 * selections that arrived before their page existed. Edit mode, search mode and pane state are
 * reported by the fragments and the sliding page, and they decide which buttons, titles and menu
 * items setMmsActionbar and onPrepareOptionsMenu show.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v13.app.FragmentPagerAdapter;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.TransactionSafeActivity;
import com.lenovo.ideafriend.ideaUI.slidingMenuFramework.SlidingPage;
import com.lenovo.ideafriend.ideaUI.view.AccountDropdownPopup;
import com.lenovo.ideafriend.ideaUI.view.SearchView;
import com.lenovo.ideafriend.ideaUI.view.SimSelectionAlertDiagCom;
import com.lenovo.ideafriend.mms.android.MmsApp;
import com.lenovo.ideafriend.mms.android.MmsConfig;
import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.transaction.MessagingNotification;
import com.lenovo.ideafriend.mms.android.util.DraftCache;
import com.lenovo.ideafriend.mms.lenovo.mms.MmsCollections;
import com.lenovo.ideafriend.mms.lenovo.schedule.ScheduledMsgCache;
import com.lenovo.ideafriend.mms.lenovo.sms.DefaultSmsPackageManager;
import com.lenovo.ideafriend.mms.lenovo.wappush.SiExpiredCheck;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.SmartCall;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the callbacks that list fragments, the sliding page and Conversation use to report
 * list updates, selections, edit mode, pane changes and deletions. Each callback updates the
 * shared tab, pane and action bar state kept in the fields below.
 */
public class MmsMainActivity extends TransactionSafeActivity implements
        BaseListFragment.ListUpdateListener,
        ConversationListFragment.ConversationActionListener,
        View.OnClickListener,
        SlidingPage.onPageChangedListener,
        Conversation.onConversationDeletedListener,
        FolderViewListFragment.FolderModeMessageActionListener {

    private static final String TAG = "MmsMainActivity";
    private static final boolean DEBUG = true;

    /**
     * Preference key that onCreate reads only for a debug log and that markCheckedMessageLimit
     * sets to true.
     */
    private static final String CHECKED_MESSAGE_LIMITS = "checked_message_limits";

    /**
     * Intent extra naming the page to open. onCreate and onNewIntent read it with 0 as the default
     * and clamp it through checkTabIndexValid.
     */
    public static final String SELECT_TAB_KEY = "SELECT_TAB_KEY";
    /**
     * Each folder index is also that page's fragment id, its pager position and its slot in
     * mFolderViewListFragments and mFolderViewMessageCount.
     */
    public static final int FOLDER_TAB_INDEX_INBOX = 0;
    public static final int FOLDER_TAB_INDEX_OUTBOX = 1;
    public static final int FOLDER_TAB_INDEX_DRAFTBOX = 2;
    public static final int FOLDER_TAB_INDEX_SENTBOX = 3;
    /**
     * When this request returns RESULT_OK in folder mode, onActivityResult refreshes every loaded
     * folder fragment.
     */
    public static final int REQUEST_CODE_SELECT_SIMINFO = 180;
    private static final int REQUEST_CODE_SET_DEFAULT_SMS_APP = 181;

    /**
     * Conversation page indexes, assigned in the static block. They double as fragment ids, so a
     * fragment built for a position reports that same number from getFragmentId.
     */
    private static int CONVERSATION_TAB_INDEX_ALL;
    private static int CONVERSATION_TAB_INDEX_UNREAD;// unread
    private static int CONVERSATION_TAB_INDEX_FAVORITE;// favorite
    private static int CONVERSATION_TAB_INDEX_CONTACTS; // Contacts
    private static int CONVERSATION_TAB_INDEX_STRANGER;// not in contacts
    private static int CONVERSATION_TAB_INDEX_FILED;// filed
    private static int CONVERSATION_TAB_COUNT = 3;
    private static final int FOLDER_TAB_COUNT = 4;

    static {
        // Both operator branches assign the same indexes and differ only in the page count: 3
        // normally, 2 for OVERSEA. getCount limits the pager to positions below
        // CONVERSATION_TAB_COUNT, so the contacts, stranger and filed indexes (3 to 5) are not
        // shown as pages, and checkTabIndexValid maps them to 0.
        if (IdeafriendAdapter.getOperator() != IdeafriendAdapter.Operaters.OVERSEA) {
            CONVERSATION_TAB_INDEX_ALL = 0;
            CONVERSATION_TAB_INDEX_UNREAD = 1;
            CONVERSATION_TAB_INDEX_FAVORITE = 2;
            CONVERSATION_TAB_INDEX_CONTACTS = 3;
            CONVERSATION_TAB_INDEX_STRANGER = 4;
            CONVERSATION_TAB_INDEX_FILED = 5;
            CONVERSATION_TAB_COUNT = 3;
        } else {
            CONVERSATION_TAB_INDEX_ALL = 0;
            CONVERSATION_TAB_INDEX_UNREAD = 1;
            CONVERSATION_TAB_INDEX_FAVORITE = 2;
            CONVERSATION_TAB_INDEX_CONTACTS = 3;
            CONVERSATION_TAB_INDEX_STRANGER = 4;
            CONVERSATION_TAB_INDEX_FILED = 5;
            CONVERSATION_TAB_COUNT = 2;
        }
    }

    /**
     * onActivityResult clears this so that the onResume after a returning activity skips the
     * default-SMS-app prompt once. onResume then sets it back to true.
     */
    private boolean mNeedCheckDefaultSmsApp = true;
    private static int searchSrcPlateId = -1;
    private static final String SEARCH_MODE_KEY = "SEARCH_MODE_KEY";
    private static final String SEARCH_TEXT_KEY = "SEARCH_TEXT_KEY";
    private boolean mIsUseTwoPane;
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Folder fragments indexed by pager position and filled by ViewPagerAdapter.instantiateItem. A
     * slot stays null until the pager creates that page.
     */
    private FolderViewListFragment[] mFolderViewListFragments = new FolderViewListFragment[FOLDER_TAB_COUNT];
    /**
     * Conversation-mode page fragments, each set by instantiateItem for its position. The
     * favourite page is held as a FolderViewListFragment rather than a conversation list.
     */
    private ConversationListFragment mAllConversationListFragment;
    private ConversationListFragment mContactConversationListFragment;
    private ConversationListFragment mStrangerConversationListFragment;
    private ConversationListFragment mUnreadConversationListFragment;
    private FolderViewListFragment mFavoriteFolderViewListFragment;
    private ConversationListFragment mFiledConversationListFragment;
    /**
     * Message count per folder as last reported through onListUpdate. getData shows these counts
     * in the dropdown labels only for Operaters.CMCC in folder mode.
     */
    private int[] mFolderViewMessageCount = new int[FOLDER_TAB_COUNT];

    private int mCurrentTab = CONVERSATION_TAB_INDEX_ALL;
    /**
     * Fragment for mCurrentTab. It can be null until the pager has instantiated that page, so
     * several callers re-query getCurrentFragment before using it.
     */
    private BaseListFragment mCurrentFragment;
    private PageChangeListener mPageChangeListener = new PageChangeListener();
    private boolean mIsEditMode = false;
    /**
     * Checked item count reported while editing. setMmsActionbar shows it in the title, and
     * leaving edit mode resets it to 0.
     */
    private int mCkeckedCount = 0;
    private View mSelectBtnAll;
    private TextView mTitleTextView;
    private View mNewMsgButton;
    private View mFilterFolderMsg;
    private View mActionBarAddToContactButton;
    private View mActionBarCallButton;

    private LinearLayout mSearchviewPlate = null;
    private SearchView mSearchView;
    private View mCustomSearchView;
    private View mFolderSpinner;
    private ViewGroup mCustomActionbarView;
    private TextView SpinnerTextView;
    private AccountDropdownPopup mAccountDropdown;
    private Handler mHandler;
    private SharedPreferences mPrefs;
    private SiExpiredCheck siExpiredCheck;
    // Two pane related
    private boolean mIsMmsDirMode = false;
    /**
     * True from construction until onResume and again from onPause onward; while it is set,
     * onOptionsItemSelected ignores menu items.
     */
    private boolean mIsPaused = true;
    private View mSecondFragmentContainer;
    /**
     * Whichever detail fragment was last placed in the right-hand container. The two typed fields
     * below keep the last instance of each kind so the selection callbacks can reuse it.
     */
    private BaseListFragment mSecondPaneFragment;
    private ConversationDetailFragment mSecondPaneConversationDetail;
    private FolderModeMessageDetailFragment mSecondPaneFolderModeMessageDetail;
    private static final String SECOND_PANE_FRAGMENT_TAG = "SECOND_PANE_DETAIL_FRAGMENT_TAG";
    /**
     * Thread requested through onNewIntent in two-pane mode; -1 means no request is pending.
     */
    private long mSelectThreadId = -1;
    public static final String SELECT_THREAD_KEY = "SELECT_THREAD_KEY";
    /**
     * Pane states arrive from the fragments' edit-mode callback and from
     * SlidingPage.setCurrentPage. The value is also passed to SlidingPage.toggle as a page number,
     * with page 1 being the normal state.
     */
    private static final int PANE_STATE_LEFT_PANE_FULL = 0;
    private static final int PANE_STATE_NORMAL = 1;
    private static final int PANE_STATE_RIGHT_PANE_FULL = 2;
    private int mPaneState = PANE_STATE_NORMAL;
    /**
     * Captured in onCreate after the two-pane setup.
     */
    private int mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    private SlidingPage mSlidingPage;
    /**
     * 0 when no search is active. The search menu item sets 2, saved state can restore 2, and
     * setMmsActionbar swaps in the search bar for it only while folder mode is configured.
     */
    public int mSearchMode;
    private static final int SECOND_PANE_COV_FRAGMENT_ID = 10;
    private static final int SECOND_PANE_MSG_FRAGMENT_ID = 11;
    /**
     * Kept so that a prompt still showing can be dismissed before onResume shows the next one.
     */
    private AlertDialog mPromptSetDefaultSmsAppDialog;
    /**
     * Parent window's soft input mode, saved in onResume before it is switched to adjust-resize
     * and restored in onPause.
     */
    private int mOriSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    /**
     * Selections that arrived in two-pane mode before the current page's fragment existed, keyed
     * by fragment id. instantiateItem replays the entry matching the current fragment and then
     * clears the map.
     */
    private HashMap<Integer, Long> mPendingSelectConversationRequest = new HashMap<Integer, Long>();
    /**
     * Threads content URI with the query parameter simple=true appended.
     */
    private static final Uri sAllThreadsUri =
        Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();

    /**
     * Created only in two-pane mode when SmartCall.SUPPORT_SMART_CALL is set, so it is null
     * otherwise; the resume and pause code checks for that.
     */
    SmartCall mSmartCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DEBUG)
            Log.v(TAG, "onCreate");
        // Display option 8 is set before super.onCreate. setMmsActionbar and changeActionBarOption
        // pass the same value when they show the normal title.
        getIdeafriendBaseInterface().setDisplayOption(8, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mms_main_activity);

        // Empties MessageUtils' SIM info map each time the screen is created.
        MessageUtils.clearSimInfoMap();

        mIsUseTwoPane = MmsConfig.isUseTwoPane();
        Log.e(TAG, "MmsMainActivity, mIsUseTwoPane=" + mIsUseTwoPane);
        mIsMmsDirMode = MmsConfig.getMmsDirMode();

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // Worked example: with 3 conversation pages and 4 folder pages the limit is max(3, 4) - 1
        // = 3. Even on the last of four pages the first is within 3, so every created page stays
        // loaded in either mode.
        int offScreenPage = Math.max(CONVERSATION_TAB_COUNT, FOLDER_TAB_COUNT) - 1;
        mViewPager.setOffscreenPageLimit(offScreenPage);
        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager());
        // The mode must be set before setAdapter so that the first getCount and getItem calls
        // build pages for the configured mode.
        mViewPagerAdapter.setDirMode(mIsMmsDirMode);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        // Swiping is turned off, so the page changes only through the setCurrentItem calls in this
        // class.
        mViewPager.setCanScroll(false);
        // Usually still null here because no page has been instantiated yet. getItem assigns it
        // when it builds the page at mCurrentTab, and onResume tries again.
        mCurrentFragment = getCurrentFragment();
        mHandler = new Handler();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean checkedMessageLimits = mPrefs.getBoolean(CHECKED_MESSAGE_LIMITS, false);
        if (DEBUG)
            Log.v(TAG, "checkedMessageLimits: " + checkedMessageLimits);

        // The WAP push expiry thread starts here. Its check runs between onResume and onStop, and
        // the thread stops in onDestroy; all four calls sit behind the same feature flag.
        if (IdeafriendMsgAdapter.LENOVO_WAPPUSH_SUPPORT) {
        siExpiredCheck = new SiExpiredCheck(this);
        siExpiredCheck.startSiExpiredCheckThread();
        }
        mSearchMode = 0;
        // The default 0 is both the inbox index and the all-conversations index, so a missing
        // extra opens the first page in either mode.
        mCurrentTab = getIntent().getIntExtra(SELECT_TAB_KEY, FOLDER_TAB_INDEX_INBOX);
        mCurrentTab = checkTabIndexValid(mCurrentTab);
        mViewPager.setCurrentItem(mCurrentTab);
        // Two-pane setup has to run before setMmsActionbar, which creates the call and add-contact
        // buttons only when mIsUseTwoPane is true. It also has to run before onPostCreate attaches
        // mSlidingPage.
        if (mIsUseTwoPane) {
            initializeLandScape(savedInstanceState);
            if(SmartCall.SUPPORT_SMART_CALL){
                mSmartCall = new SmartCall(this);
            }
        }
        mRequestedOrientation = getRequestedOrientation();
        setMmsActionbar();    

        // Restores a folder-mode search. setMmsActionbar runs again now that mSearchMode is 2, so
        // the search bar exists before the saved query is put back and the view expanded.
        if (savedInstanceState != null) {
            mSearchMode = savedInstanceState.getInt(SEARCH_MODE_KEY, 0);
            if (mSearchMode == 2) {
                setMmsActionbar();
                String query = savedInstanceState.getString(SEARCH_TEXT_KEY, "");
                if (!TextUtils.isEmpty(query)) {
                    mSearchView.setQuery(query, false);
                }
                onSearchRequested();
            }
        }
        // The dropdown is created after setMmsActionbar because it anchors to SpinnerTextView,
        // which is built there. The next call sets the title for the page the pager is on.
        initSpinnerListAdapter();
        onAccountSpinnerItemClicked(mViewPager.getCurrentItem());
        MmsApp.handleDelayedInit();
        // The scheduled-message cache is rebuilt only if it has not been built yet.
        if (!ScheduledMsgCache.getInstance().isCacheBuilt()) {
            ScheduledMsgCache.getInstance().rebuildCache();
        }
    }
    
    /**
     * Waits 1500 ms on a new background thread and then broadcasts the dialog-mode VIEWED action.
     * An interrupt is only logged, and the broadcast is still sent.
     */
    private void closeMsgDialog(){
        Log.d(TAG,"ComposeMessageActivity.closeMsgDialog");
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Log.d(TAG,"closeMsgDialog sleep exception");
                }
                Intent intent = new Intent();
                intent.setAction("com.lenovo.ideafriend.mms.android.dialogmode.VIEWED");
                sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * Stores the flag in the default shared preferences; apply writes it asynchronously.
     */
    private void markCheckedMessageLimit() {
        if (DEBUG)
            Log.v(TAG, "markCheckedMessageLimit");
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(CHECKED_MESSAGE_LIMITS, true);
        editor.apply();
    }

    /**
     * setViewMode runs first so the requested tab is checked against the current mode's page
     * count. For example, tab 3 is kept in folder mode (4 pages) but becomes 0 with 3 conversation
     * pages. In two-pane mode a SELECT_THREAD_KEY extra is kept for onStart to select.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);        
        setViewMode();
        int tabSelect = intent.getIntExtra(SELECT_TAB_KEY, FOLDER_TAB_INDEX_INBOX);
        tabSelect = checkTabIndexValid(tabSelect);
        mViewPager.setCurrentItem(tabSelect);
        mViewPagerAdapter.setDirMode(mIsMmsDirMode);
        closeMsgDialog();
        if (mIsUseTwoPane) {
            long threadId = intent.getLongExtra(SELECT_THREAD_KEY, -1);
            if (threadId != -1) {
                mSelectThreadId = threadId;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancel the pending notification
        MessagingNotification.cancelNotification(getApplicationContext(), 239);
        DraftCache.getInstance().refresh(); // cache draft info here

        // Selects the thread requested through onNewIntent once the activity becomes visible. The
        // id is reset here, so a later onStart does not select it again.
        if (mSelectThreadId != -1) {
            // Only the all-conversations list can take the selection. In folder mode, or before
            // that page exists, the request is dropped when the id is reset.
            if (!mIsMmsDirMode && mAllConversationListFragment != null) {
                mAllConversationListFragment.selectConversation(mSelectThreadId);
            }
            mSelectThreadId = -1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prompts only when this app is not the default SMS package and no activity result has
        // just come back. A prompt still showing from an earlier resume is dismissed first so only
        // one is open, and any error from dismiss is ignored.
        if (mNeedCheckDefaultSmsApp && !DefaultSmsPackageManager.getDefault().isDefaultSmsPackage()) {
            if (mPromptSetDefaultSmsAppDialog != null && mPromptSetDefaultSmsAppDialog.isShowing()) {
                try {
                    mPromptSetDefaultSmsAppDialog.dismiss();
                } catch (Exception e) {
                }
            }
            mPromptSetDefaultSmsAppDialog = DefaultSmsPackageManager.promptSetAsDefaultSmsPackage(this, REQUEST_CODE_SET_DEFAULT_SMS_APP);
        }
        mNeedCheckDefaultSmsApp = true;
        setViewMode();
        // When hosted inside a parent activity, the parent's window controls the keyboard. Its
        // mode is saved and set to adjust-resize while this screen is resumed.
        Activity parent = this.getParent();
        if (parent != null) {
            mOriSoftInputMode = parent.getWindow().getAttributes().softInputMode;
            parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        mIsPaused = false;
        if (IdeafriendMsgAdapter.LENOVO_WAPPUSH_SUPPORT) {
        siExpiredCheck.startExpiredCheck();
        }
        if (mCurrentFragment == null) {
            mCurrentFragment = getCurrentFragment();
        }
        // Registered here and removed in onPause, only in two-pane mode. The listener dials the
        // detail conversation's recipient through dialRecipient.
        if (mIsUseTwoPane && SmartCall.SUPPORT_SMART_CALL && mSmartCall != null) {
            mSmartCall.registListen(new SmartCall.OnSmartCallListener() {               
                @Override
                public void onSmartCall() {
                    dialRecipient(false);
                }
            });
        }
        // The action bar is rebuilt on each resume so that edit, search and pane state changes are
        // reflected.
        setMmsActionbar();
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so that menu items arriving during the pause are already
        // ignored.
        mIsPaused = true;
        super.onPause();
        Activity parent = this.getParent();
        if (parent != null) {
            parent.getWindow().setSoftInputMode(mOriSoftInputMode);
        }
        // The account dropdown is closed and the search view loses focus so neither stays active
        // while paused.
        if (mAccountDropdown != null && mAccountDropdown.isShowing()) {
            mAccountDropdown.dismiss();
        }
        if (mSearchView != null && mSearchView.getVisibility() == View.VISIBLE) {
            mSearchView.clearFocus();
        }
        if (mIsUseTwoPane && SmartCall.SUPPORT_SMART_CALL && mSmartCall != null) {
            mSmartCall.unRegistListen();
        }
		closeOptionsMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (IdeafriendMsgAdapter.LENOVO_WAPPUSH_SUPPORT) {
        siExpiredCheck.stopExpiredCheck();
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token. Nothing happens when no view
     * in this window has focus.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getWindow() != null && this.getWindow().getCurrentFocus() != null) {
          imm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (IdeafriendMsgAdapter.LENOVO_WAPPUSH_SUPPORT) {
        siExpiredCheck.stopSiExpiredCheckThread();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Search state is saved only while a search is active. onCreate restores it and reopens
        // the search bar when the mode is 2.
        if (mSearchMode != 0) {
            outState.putInt(SEARCH_MODE_KEY, mSearchMode);
            outState.putString(SEARCH_TEXT_KEY, mSearchView.getQuery().toString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The first matching case handles back. In edit mode the pane being edited gets the event and
     * the sliding page goes back to page 1. Otherwise a sliding page not on page 1 is returned
     * there, then an active search is closed, and only then does the current fragment decide. A
     * true return from the fragment, or having no fragment, lets the activity leave: as task root
     * it moves the task to the back instead of finishing.
     */
    @Override
    public void onBackPressed() {
        if (mIsEditMode) {
            if (mIsUseTwoPane) {
                if (mPaneState == PANE_STATE_RIGHT_PANE_FULL) {
                    if (mSecondPaneFragment != null) {
                        mSecondPaneConversationDetail.onBackPressed();
                    }
                } else {
                    if (mCurrentFragment != null) {
                        mCurrentFragment.onBackPressed();//Left pane
                    } 
                }

                // go back to the content page
                if (mSlidingPage != null && mSlidingPage.getCurrentPage() != 1) {
                    mSlidingPage.toggle(1);
                }
            } else {
                if (mCurrentFragment != null) {
                    mCurrentFragment.onBackPressed();
                } 
            }
        } else if (!mIsMmsDirMode && mSlidingPage != null && mSlidingPage.getCurrentPage() != 1) {
            mSlidingPage.toggle(1);
        } else if (mSearchMode != 0) {
            // Closing a search rebuilds the normal bar first, then collapses the view and the
            // menu.
            mSearchMode = 0;
            setMmsActionbar();
            mSearchView.onActionViewCollapsed();
            invalidateOptionsMenu();
        } else {
            if ((mCurrentFragment == null) || mCurrentFragment.onBackPressed()) {
                if (isTaskRoot()) {
                    if (DEBUG)
                        Log.v(TAG, "moveTaskToBack");
                    moveTaskToBack(false);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Returns true so the menu is shown; onPrepareOptionsMenu adds all the items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (DEBUG)
            Log.d(TAG, " onCreateOptionsMenu ,conversationTabActvity serchmode=" + mSearchMode);
        return true;
    }

    /**
     * Appends the activity's own menu resource after whatever items the fragments added.
     */
    private void prepareOptionMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mms_main_menu, menu);
        // search mode 2 is the folder mode's search; only that mode builds its search bar
        menu.findItem(R.id.search).setVisible(mIsMmsDirMode);
    }

    /**
     * The menu is rebuilt from scratch on every prepare. Fragment items come first: the left pane
     * unless the right pane is full, then the right pane unless the left pane is full. The
     * activity's items follow. While a search is active only the activity's items are added, and
     * in edit mode the menu is left as it was.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!mIsEditMode) {
            if (mCurrentFragment == null) {
                mCurrentFragment = getCurrentFragment();
            }
            menu.clear();
            if (mSearchMode == 0) {
                if (mIsUseTwoPane) {
                    if (mCurrentFragment != null && mPaneState != PANE_STATE_RIGHT_PANE_FULL) {
                        mCurrentFragment.onPrepareOptionsMenu(menu);
                    }
                    
                    if (mSecondPaneFragment != null && mPaneState != PANE_STATE_LEFT_PANE_FULL) {
                        mSecondPaneFragment.onPrepareOptionsMenu(menu);
                    }
                } else {
                    if (mCurrentFragment != null) { 
                        mCurrentFragment.onPrepareOptionsMenu(menu);
                    }
                }
            }
            prepareOptionMenu(menu);

            // Attaches the new-feature tip to the settings item when that item is present.
            MenuItem moreSetting = menu.findItem(R.id.action_settings);
            if (moreSetting != null) {
                StaticUtility1.showNewGuideMenuTips(menu, moreSetting, this);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items chosen while paused are reported as consumed and nothing is done.
        if (mIsPaused) {
            return true;
        }
        if (mCurrentFragment == null) {
            mCurrentFragment = getCurrentFragment();
        }
        boolean consumed = true;
        switch (item.getItemId()) {
            // Home acts only in edit mode, routing the event the same way as onBackPressed's edit
            // branch. Outside edit mode it is consumed with no effect.
            case android.R.id.home:
                if (mIsEditMode) {
                    if (mIsUseTwoPane) {
                        if (mPaneState == PANE_STATE_RIGHT_PANE_FULL) {
                            if (mSecondPaneFragment != null) {
                                mSecondPaneConversationDetail.onBackPressed();
                            }
                        } else {
                            if (mCurrentFragment != null) {
                                mCurrentFragment.onBackPressed();//Left pane
                            } 
                        }

                        if (mSlidingPage != null && mSlidingPage.getCurrentPage() != 1) {
                            mSlidingPage.toggle(1);
                        }
                    } else {
                        if (mCurrentFragment != null) {
                            mCurrentFragment.onBackPressed();
                        } 
                    }
                }
                break;
            case R.id.action_compose_new:
                createNewMessage();
                break;
            case R.id.search:
                // Mode 2 makes setMmsActionbar install the search bar, as long as folder mode is
                // configured, before the view is expanded.
                mSearchMode = 2;
                setMmsActionbar();
                mSearchView.setQueryHint(getString(R.string.search_hint));
                onSearchRequested();
                break;
            case R.id.action_settings: {
                Intent intent = new Intent(this, MmsSettingsPreferenceActivity.class);
                StaticUtility1.setActivityIntentInternalComponent(this, intent);
                startActivityIfNeeded(intent, -1);
            }
                break;
            // Unknown items go to the current list fragment first, then to the right pane in
            // two-pane mode, then to the framework.
            default:
                Fragment fragment = mCurrentFragment;
                consumed = fragment.onOptionsItemSelected(item);
				if (mIsUseTwoPane && !consumed && mSecondPaneFragment != null) {
                    consumed = mSecondPaneFragment.onOptionsItemSelected(item);
                }
                if (!consumed) {
                    consumed = super.onOptionsItemSelected(item);
                }
                break;
        }
        return consumed;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        // The current fragment is refreshed first so the item reaches the page now showing. The
        // right pane gets it only if the list fragment did not handle it.
        mCurrentFragment = getCurrentFragment();
        if (mCurrentFragment != null) {
            handled = mCurrentFragment.onContextItemSelected(item);
        }
        if (!handled && mSecondPaneFragment != null) {
            handled = mSecondPaneFragment.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Records the user action and starts the compose screen with the intent built by
     * ComposeMessageActivity.createIntent.
     */
    private void createNewMessage() {
        LenovoReaperApi.trackUserAction("createNewMessage",TAG);
        Intent intent = ComposeMessageActivity.createIntent(this, 0);
        StaticUtility1.setActivityIntentInternalComponent(this, intent);
        startActivity(intent);
    }

    /**
     * Maps mCurrentTab to the cached fragment for the current mode. Returns null for an index
     * outside the mode's range or for a page the adapter has not instantiated yet.
     */
    private BaseListFragment getCurrentFragment() {
        if (mIsMmsDirMode) {
            if (mCurrentTab >= 0 && mCurrentTab < FOLDER_TAB_COUNT) {
                return mFolderViewListFragments[mCurrentTab];
            }
        } else {
            if (mCurrentTab == CONVERSATION_TAB_INDEX_ALL) {
                return mAllConversationListFragment;
            } else if (mCurrentTab == CONVERSATION_TAB_INDEX_CONTACTS) {
                return mContactConversationListFragment;
            } else if (mCurrentTab == CONVERSATION_TAB_INDEX_STRANGER) {
                return mStrangerConversationListFragment;
            } else if (mCurrentTab == CONVERSATION_TAB_INDEX_UNREAD) {
                return mUnreadConversationListFragment;
            } else if (mCurrentTab == CONVERSATION_TAB_INDEX_FAVORITE) {
                return mFavoriteFolderViewListFragment;
            } else if (mCurrentTab == CONVERSATION_TAB_INDEX_FILED) {
                return mFiledConversationListFragment;
            }
        }
        return null;
    }

    /**
     * Marks every cached fragment of the current mode as not visible, then marks mCurrentFragment
     * visible. The unread fragment is skipped when it is the current tab, so it is not switched
     * off just before being switched back on.
     */
    private void setCurrentFragmentStateVisible() {
        if (mCurrentFragment != null || getCurrentFragment() != null) {
            if (!mIsMmsDirMode) {
                if (mAllConversationListFragment != null) {
                    mAllConversationListFragment.changeVisibleState(false);
                }
                if (mContactConversationListFragment != null) {
                    mContactConversationListFragment.changeVisibleState(false);
                }
                if (mStrangerConversationListFragment != null) {
                    mStrangerConversationListFragment.changeVisibleState(false);
                }
                if (mUnreadConversationListFragment != null && mCurrentTab != CONVERSATION_TAB_INDEX_UNREAD) {
                    mUnreadConversationListFragment.changeVisibleState(false);
                }
                if (mFavoriteFolderViewListFragment != null) {
                    mFavoriteFolderViewListFragment.changeVisibleState(false);
                }
                if (mFiledConversationListFragment != null) {
                    mFiledConversationListFragment.changeVisibleState(false);
                }
            } else {
                int len = mFolderViewListFragments.length;
                for (int i=0; i<len; i++) {
                    if (mFolderViewListFragments[i] != null) {
                        mFolderViewListFragments[i].changeVisibleState(false);
                    }
                }
            }
            mCurrentFragment.changeVisibleState(true);
        }
    }

    /**
     * Every list change rebuilds the menu. For Operaters.CMCC in folder mode the count is stored
     * under the fragment's id and the dropdown is relabelled, so an inbox count of 12 shows as the
     * inbox label followed by (12). Otherwise, in two-pane mode, add-contact shows only when the
     * detail conversation has exactly one recipient who is not in contacts and the favourite page
     * is not current.
     */
    @Override
    public void onListUpdate(BaseListFragment fragment, int count) {
        invalidateOptionsMenu();
        if (mIsMmsDirMode && IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CMCC) {
            if (fragment instanceof FolderViewListFragment) {
                switch (fragment.getFragmentId()) {
                    case FOLDER_TAB_INDEX_INBOX:
                        mFolderViewMessageCount[FOLDER_TAB_INDEX_INBOX] = count;
                        break;
                    case FOLDER_TAB_INDEX_OUTBOX:
                        mFolderViewMessageCount[FOLDER_TAB_INDEX_OUTBOX] = count;
                        break;
                    case FOLDER_TAB_INDEX_DRAFTBOX:
                        mFolderViewMessageCount[FOLDER_TAB_INDEX_DRAFTBOX] = count;
                        break;
                    case FOLDER_TAB_INDEX_SENTBOX:
                        mFolderViewMessageCount[FOLDER_TAB_INDEX_SENTBOX] = count;
                        break;
                }
            }
            reInitSpinnerListAdapter();
        } else if (mIsUseTwoPane) {
            if (mCurrentTab == CONVERSATION_TAB_INDEX_FAVORITE) {
                mActionBarAddToContactButton.setVisibility(View.GONE);
            } else if (mSecondPaneConversationDetail != null) {
                Conversation con = mSecondPaneConversationDetail.getConversation();
                if (con != null && con.getThreadId() > 0) {
                    ContactList list = Conversation.get(this, con.getThreadId(), false).getRecipients();
                    if (list.size() == 1 && !list.get(0).existsInDatabase()) {
                        mActionBarAddToContactButton.setVisibility(View.VISIBLE);
                    } else {
                        mActionBarAddToContactButton.setVisibility(View.GONE);
                    }
                } else {
                    mActionBarAddToContactButton.setVisibility(View.GONE);
                }
            } else {
                mActionBarAddToContactButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onUnreadMsgCountUpdate(BaseListFragment fragment, int unreadCount) {
    }

    @Override
    public void onIsInSearchMode(BaseListFragment fragment, boolean isInSearchMode) {
        invalidateOptionsMenu();
    }

    /**
     * True only for the folder search started from the menu, which is mode 2.
     */
    public boolean isInDirSearchMode() {
        return mSearchMode == 2;
    }

    /**
     * A fragment reports entering or leaving edit mode, and page is its pane state, which also
     * chooses the sliding page to show. While one conversation pane is edited, long clicks on the
     * other are turned off: on the all-conversations list when the right pane is full, and on the
     * detail list when the left pane is full. Ending edit mode turns them back on, returns a
     * two-pane slider to page 1, zeroes the checked count and resets the select-all button.
     */
    @Override
    public void onIsEditmode(BaseListFragment fragment, boolean isEditMode,int page) {
        mIsEditMode = isEditMode;
        mPaneState = page;
        if (isEditMode) {
            if (!mIsMmsDirMode) {
                if (mPaneState == PANE_STATE_RIGHT_PANE_FULL) {
                    if (mCurrentTab == CONVERSATION_TAB_INDEX_ALL) {
                        mAllConversationListFragment.setListViewItemLongClickable(false);
                    }
                } else if (mPaneState == PANE_STATE_LEFT_PANE_FULL && mSecondPaneFragment != null) {
                    if (mCurrentTab != CONVERSATION_TAB_INDEX_FAVORITE) {
                        mSecondPaneConversationDetail.setListViewItemLongClickable(false);
                    }
                }
            }
            if (mIsUseTwoPane && mSlidingPage != null) {
                mSlidingPage.toggle(page);
            }
            hideInputMethod();
        } else {
            if (mIsMmsDirMode) {
                // In folder mode the pane state goes back to normal on exit. In conversation mode
                // it keeps the value passed in, which picks the pane whose long clicks are
                // restored.
                mPaneState = PANE_STATE_NORMAL;
            } else {
                if (mPaneState == PANE_STATE_RIGHT_PANE_FULL) {
                    if (mCurrentTab == CONVERSATION_TAB_INDEX_ALL) {
                        mAllConversationListFragment.setListViewItemLongClickable(true);
                    }
                } else if (mPaneState == PANE_STATE_LEFT_PANE_FULL && mSecondPaneFragment != null) {
                    if (mCurrentTab != CONVERSATION_TAB_INDEX_FAVORITE) {
                        mSecondPaneConversationDetail.setListViewItemLongClickable(true);
                    }
                }
            }
            if (mIsUseTwoPane && mSlidingPage != null) {
                mSlidingPage.toggle(1);
            }
            mCkeckedCount = 0;
            // Slot 4 is recreated with its select look, because onListitemCheckedCountUpdate may
            // have switched it to the cancel icon.
            mSelectBtnAll = getIdeafriendBaseInterface().setActionBarButton(
                    R.drawable.actionbar_btn_select, "actionbar_btn_select", 4);
            mSelectBtnAll.setContentDescription(getString(R.string.select_all));
        }
        setMmsActionbar();
    }
    
    /**
     * Takes the same path as picking a dropdown entry: relabel the title, change the page without
     * animation and hide the keyboard.
     */
    @Override
    public void onPullChoiceChangeFragment(int position) {
        onAccountSpinnerItemClicked(position);
        mViewPager.setCurrentItem(position, false);
        hideInputMethod();
    }

    /**
     * With no items the select-all button is disabled and the title is left unchanged. Otherwise
     * the title shows the checked count, and slot 4 shows cancel when everything is checked (size
     * 5, 5 checked) or select otherwise (size 5, 3 checked). The field is reassigned each time
     * because onClick compares views against it.
     */
    @Override
    public void onListitemCheckedCountUpdate(BaseListFragment fragment, int size, int checkedCount) {
        this.mCkeckedCount = checkedCount;
        if (size == 0) {
            mSelectBtnAll.setEnabled(false);
        } else {
            mSelectBtnAll.setEnabled(true);
            getIdeafriendBaseInterface().setActionBarTitle(
                    getString(R.string.menu_actionbar_selected_items, checkedCount));
            if (checkedCount > 0 && size == checkedCount) {
                mSelectBtnAll = getIdeafriendBaseInterface().setActionBarButton(
                        R.drawable.actionbar_btn_cancel,
                        "actionbar_btn_cancel", 4);
                mSelectBtnAll.setContentDescription(getString(R.string.unselect_all));
            } else {
                mSelectBtnAll = getIdeafriendBaseInterface().setActionBarButton(
                        R.drawable.actionbar_btn_select,
                        "actionbar_btn_select", 4);
                mSelectBtnAll.setContentDescription(getString(R.string.select_all));
            }
        }
    }

    /**
     * In two-pane mode, a selection that arrives before the current page exists is stored by
     * fragment id for instantiateItem to replay; otherwise any stored request is dropped.
     * Selections from a fragment other than the current page are ignored. For a matching
     * selection, call shows for exactly one recipient and add-contact only if that recipient is
     * not a contact; both are hidden in edit mode or for thread 0. Then the right pane is filled.
     */
    @Override
    public void onConversationSelected(Intent arguments) {
        int fragmentId = arguments.getIntExtra("fragment_id", -1);
        long threadId = arguments.getLongExtra("thread_id", 0);
        int threadType = arguments.getIntExtra("thread_type", -1);
        int conversationType = arguments.getIntExtra("conversation_type", 0);
        if (mIsUseTwoPane) {
            if (getCurrentFragment() == null) {
                Log.v(TAG, "pending select conversation request, fragment id: " 
                        + fragmentId + " thread id: " + threadId); 
                mPendingSelectConversationRequest.put(fragmentId, threadId);
                return;
            } else {
                mPendingSelectConversationRequest.clear();
            }
        }
        // A mismatch is only logged, so nothing changes on screen.
        if (getCurrentFragment().getFragmentId() != fragmentId) {
            if (DEBUG) {
                Log.e(TAG, "onConversationSelected fragment id dismatch!");
                Log.e(TAG, "callback: " + fragmentId);
                Log.e(TAG, "current: " + getCurrentFragment().getFragmentId());
            }
        } else {
            if (DEBUG)
                Log.v(TAG, "onConversationSelected threadId: " + threadId + " threadType: "
                        + threadType);
            if (mIsUseTwoPane && mSecondFragmentContainer != null) {
                if (threadId != 0 && !mIsEditMode) {
                    Conversation con = Conversation.get(this, threadId, false);
                    ContactList list = con.getRecipients();
                    if (list.size() == 1) {
                        mActionBarCallButton.setVisibility(View.VISIBLE);
                        if (!list.get(0).existsInDatabase()) {
                            mActionBarAddToContactButton.setVisibility(View.VISIBLE);
                        } else {
                            mActionBarAddToContactButton.setVisibility(View.GONE);
                        }
                    } else {
                        mActionBarCallButton.setVisibility(View.GONE);
                        mActionBarAddToContactButton.setVisibility(View.GONE);
                    }
                } else {
                    mActionBarCallButton.setVisibility(View.GONE);
                    mActionBarAddToContactButton.setVisibility(View.GONE);
                }
                BaseListFragment secondFragment = null;

                // The container is made visible before the fragment currently in it is looked up.
                mSecondFragmentContainer.setVisibility(View.VISIBLE);
                if (DEBUG)
                    Log.v(TAG, "mIsUseTwoPane == " + mIsUseTwoPane);
                secondFragment = (BaseListFragment) getFragmentManager().findFragmentById(
                        R.id.second_fragment_container);
                // An empty container gets a fragment added. One that already holds a conversation
                // detail is updated in place, and one holding another fragment, such as a
                // folder-mode detail, has it replaced. In the add and replace cases the cached
                // conversation detail is reused when it exists.
                if (secondFragment == null) {
                    if (DEBUG)
                        Log.v(TAG, "secondFragment == null");
                    // With thread 0 nothing is added, so the container stays empty.
                    if (threadId != 0) {

                        if (mSecondPaneConversationDetail != null) {
                            mSecondPaneConversationDetail.setThreadId(threadId, conversationType);
                            mSecondPaneFragment = mSecondPaneConversationDetail;
                            // reuse one instance
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.add(R.id.second_fragment_container, mSecondPaneFragment,
                                    SECOND_PANE_FRAGMENT_TAG);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            try {
                                ft.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "onConversationSelected commit failed");
                            }

                        } else {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ConversationDetailFragment fragment = new ConversationDetailFragment();
                            fragment.setThreadId(threadId, conversationType);
                            fragment.setFragmentId(SECOND_PANE_COV_FRAGMENT_ID);
                            ft.add(R.id.second_fragment_container, fragment,
                                    SECOND_PANE_FRAGMENT_TAG);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            try {
                                ft.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "onConversationSelected commit failed");
                                // On a failed commit the method returns before caching, so the
                                // fields keep pointing at the previous detail instance.
                                return;
                            }
                            
                            mSecondPaneFragment = fragment;
                            mSecondPaneConversationDetail = fragment;
                        }

                    }
                } else {

                    if (secondFragment instanceof ConversationDetailFragment) {
                        if (DEBUG)
                            Log.v(TAG, "secondFragment instanceof ConversationDetailFragment");
                        ((ConversationDetailFragment) secondFragment).updateConversataion(threadId,
                                conversationType);
                        mSecondPaneFragment = secondFragment;
                        mSecondPaneConversationDetail = (ConversationDetailFragment) secondFragment;
                    } else {
                        if (DEBUG)
                            Log.v(TAG, "secondFragment else");
                        if (mSecondPaneConversationDetail != null) {
                            mSecondPaneConversationDetail.setThreadId(threadId, conversationType);
                            mSecondPaneFragment = mSecondPaneConversationDetail;
                            // reuse one instance, use replace in commit.
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.second_fragment_container, mSecondPaneFragment,
                                    SECOND_PANE_FRAGMENT_TAG);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            try {
                                ft.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "onConversationSelected commit failed");
                            }

                        } else {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ConversationDetailFragment fragment = new ConversationDetailFragment();
                            fragment.setThreadId(threadId, conversationType);
                            fragment.setFragmentId(SECOND_PANE_COV_FRAGMENT_ID);
                            ft.replace(R.id.second_fragment_container, fragment,
                                    SECOND_PANE_FRAGMENT_TAG);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            try {
                                ft.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "onConversationSelected commit failed");
                                return;
                            }
                            
                            mSecondPaneFragment = fragment;
                            mSecondPaneConversationDetail = fragment;
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the deletion only when the right pane holds a conversation detail. The instanceof
     * test is also false for an empty pane.
     */
    @Override
    public void onConverationDeleted(long threadId) {
        if (DEBUG)
            Log.v(TAG, "onConverationDeleted threadId: " + threadId);
        if (mIsUseTwoPane) {
            Fragment secondFragment = null;
            secondFragment = getFragmentManager().findFragmentById(R.id.second_fragment_container);
            if (secondFragment instanceof ConversationDetailFragment) {
                ((ConversationDetailFragment) secondFragment).onConversationDeleted(threadId);
            }
        }
    }

    @Override
    public void onAllConversationDeleted() {
        if (mIsUseTwoPane) {
            Fragment secondFragment = null;
            secondFragment = getFragmentManager().findFragmentById(R.id.second_fragment_container);
            if (secondFragment instanceof ConversationDetailFragment) {
                ((ConversationDetailFragment) secondFragment).onAllConversationDeleted();
            }
        }
    }

    /**
     * Expands and focuses mSearchView, so setMmsActionbar must already have built it in search
     * mode. Returns true to mark the request as handled.
     */
    @Override
    public boolean onSearchRequested() {
        mSearchView.onActionViewExpanded();
        mSearchView.requestFocus();
        invalidateOptionsMenu();
        if (DEBUG)
            Log.d(TAG, "onSearchRequested mSearchMode = true;");
        return true;
    }


    /**
     * Calls a public method looked up by reflection on the named class. The parameter types are
     * the runtime classes of args, so each argument must be non-null and the declared parameter
     * types must match those classes exactly; null args selects a no-argument method. Lookup and
     * invocation exceptions go to the caller.
     */
    static Object invokeMethod(String className, String methodName, Object receiver, Object[] args)
            throws Exception {
        Class c = Class.forName(className);
        Class[] p = null;
        if (args != null) {
            p = new Class[args.length];
            for (int i = 0, j = args.length; i < j; i++) {
                p[i] = args[i].getClass();
            }
        }
        Method method = c.getMethod(methodName, p);
        return method.invoke(receiver, args);
    }

    /**
     * Sets the title text to the label of the page at position for the current mode, then rebuilds
     * the menu and hides the keyboard; it does not change the page itself. It does nothing before
     * setMmsActionbar has created SpinnerTextView, and leaves the text unchanged for a position
     * with no label.
     */
    private void onAccountSpinnerItemClicked(int position) {
        if (SpinnerTextView != null) {
            if (mIsMmsDirMode) {
                switch (position) {
                    case FOLDER_TAB_INDEX_INBOX:
                        SpinnerTextView.setText(getString(R.string.inbox));
                        break;
                    case FOLDER_TAB_INDEX_OUTBOX:
                        SpinnerTextView.setText(getString(R.string.outbox));
                        break;
                    case FOLDER_TAB_INDEX_DRAFTBOX:
                        SpinnerTextView.setText(getString(R.string.draftbox));
                        break;
                    case FOLDER_TAB_INDEX_SENTBOX:
                        SpinnerTextView.setText(getString(R.string.sentbox));
                        break;
                }
            } else {
                if (position == CONVERSATION_TAB_INDEX_ALL) {
                    SpinnerTextView.setText(getString(R.string.tab_all_conversations));
                } else if (position == CONVERSATION_TAB_INDEX_CONTACTS) {
                    SpinnerTextView.setText(getString(R.string.tab_contact_conversations));
                } else if (position == CONVERSATION_TAB_INDEX_STRANGER) {
                    SpinnerTextView.setText(getString(R.string.tab_stranger_conversations));
                } else if (position == CONVERSATION_TAB_INDEX_UNREAD) {
                    SpinnerTextView.setText(getString(R.string.tab_unread_conversations));
                } else if (position == CONVERSATION_TAB_INDEX_FAVORITE) {
                    SpinnerTextView.setText(getString(R.string.tab_favorite_conversations));
                } else if (position == CONVERSATION_TAB_INDEX_FILED) {
                    SpinnerTextView.setText(R.string.tab_filed_conversations);
                }
            }
            invalidateOptionsMenu();
            hideInputMethod();
        }

    }
    
    /**
     * Creates the dropdown of page labels, anchored under the title. Choosing an entry dismisses
     * it, relabels the title and jumps to that page without animation.
     */
    private void initSpinnerListAdapter() {
    	mAccountDropdown = new AccountDropdownPopup(this);
    	mAccountDropdown.setData(getData());
    	mAccountDropdown.setAnchorView(SpinnerTextView);
    	mAccountDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
                LenovoReaperApi.trackEvent(TAG, "SelectItem",null,0);
                mAccountDropdown.dismiss();
                onAccountSpinnerItemClicked(position);
                mViewPager.setCurrentItem(position,false);
                hideInputMethod();
			}
    		
    	});
    }
    
    /**
     * Refreshes the dropdown labels after a count change or mode switch, creating the popup if
     * needed and resetting its minimum width to 0.
     */
    private void reInitSpinnerListAdapter() {
    	if (mAccountDropdown == null) {
    		mAccountDropdown = new AccountDropdownPopup(this);
    	}
    	mAccountDropdown.setMinWidth( 0 );
    	mAccountDropdown.setData(getData());
    }

    /**
     * Picks up a mode change made through MmsConfig. On a change it ends any search and switches
     * the adapter. notifyDataSetChanged then rebuilds the pages, because getItemPosition returns
     * POSITION_NONE for the old mode's fragments. Finally it goes to page 0 and points
     * mCurrentFragment at the cached page 0 fragment of the new mode.
     */
    private void setViewMode() {
        boolean isMmsDirMode = MmsConfig.getMmsDirMode();
        if (mIsMmsDirMode != isMmsDirMode) {
            // View Mode Changed
            mIsMmsDirMode = isMmsDirMode;
            if (mSearchMode != 0) {
                mSearchMode = 0;
            }
            mViewPagerAdapter.setDirMode(mIsMmsDirMode);
            mViewPagerAdapter.notifyDataSetChanged();
            mCurrentTab = 0;
            mViewPager.setCurrentItem(mCurrentTab,false);

            if (mIsMmsDirMode) {
                mCurrentFragment = mFolderViewListFragments[0];
            } else {
                mCurrentFragment = mAllConversationListFragment;
            }
            setCurrentFragmentStateVisible();

            reInitSpinnerListAdapter();
            invalidateOptionsMenu();
        }
    }

    /**
     * Dropdown labels in pager order. Folder mode gives four entries, with counts appended for
     * Operaters.CMCC, such as the inbox label followed by (3). Conversation mode gives all and
     * unread, plus favourite when isLnvDevice is true.
     */
    private List<String> getData() {
        List<String> list = new ArrayList<String>();
        if (mIsMmsDirMode) {
			if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CMCC) {
                list.add(getString(R.string.inbox) + " (" + mFolderViewMessageCount[FOLDER_TAB_INDEX_INBOX] + ")");
                list.add(getString(R.string.outbox) + " (" + mFolderViewMessageCount[FOLDER_TAB_INDEX_OUTBOX] + ")");
                list.add(getString(R.string.draftbox) + " (" + mFolderViewMessageCount[FOLDER_TAB_INDEX_DRAFTBOX] + ")");
                list.add(getString(R.string.sentbox) + " (" + mFolderViewMessageCount[FOLDER_TAB_INDEX_SENTBOX] + ")");
			} else {
            	list.add(getString(R.string.inbox));
            	list.add(getString(R.string.outbox));
            	list.add(getString(R.string.draftbox));
            	list.add(getString(R.string.sentbox));
			}
        } else {
            list.add(getString(R.string.tab_all_conversations));
            list.add(getString(R.string.tab_unread_conversations));
            if (OpenMarketUtils.isLnvDevice()) {
                list.add(getString(R.string.tab_favorite_conversations));
            }
        }
        return list;
    }

    /**
     * Puts one of two custom views in the action bar, each built once and then reused. The normal
     * bar has a title spinner and buttons in slots 0 to 4: add contact, call, new message, SIM
     * filter and select all, with the first two only in two-pane mode. Each call sets visibility
     * for edit or normal mode and relabels the title for the current page. The search bar takes
     * over only during a search in folder mode.
     */
    private void setMmsActionbar() {
        ActionBar actionBar = getActionBar();
        // The configured mode is read here rather than mIsMmsDirMode, so the search bar appears
        // only if folder mode is still set in MmsConfig.
        if ( mSearchMode == 0 || !MmsConfig.getMmsDirMode() ) {
            if (mCustomActionbarView == null) {
                mCustomActionbarView = (ViewGroup) getIdeafriendBaseInterface().getActionBarView(true);
                mFolderSpinner = mCustomActionbarView.findViewById(R.id.title_spinner);

                SpinnerTextView = (TextView) mCustomActionbarView.findViewById(R.id.title_name);
                SpinnerTextView.setText(getString(R.string.tab_all_conversations));
                // In two-pane mode add-contact takes slot 0 and call takes slot 1. The new-message
                // button is in slot 2 in both layouts, with a tablet drawable in two-pane mode.
                if (mIsUseTwoPane) {
                    mActionBarAddToContactButton = getIdeafriendBaseInterface().setActionBarButton(
                            R.drawable.btn_ideafriend_contact_add_for_tablet,
                            "btn_ideafriend_contact_add_for_tablet",
                            0);
                    mActionBarAddToContactButton.setOnClickListener(this);
                    mActionBarAddToContactButton.setContentDescription(getString(R.string.menu_add_to_contacts));

                    mActionBarCallButton = getIdeafriendBaseInterface().setActionBarButton(
                            R.drawable.ic_menu_call, "ic_menu_call",
                            1);
                    mActionBarCallButton.setOnClickListener(this);
                    mActionBarCallButton.setContentDescription(getString(R.string.menu_call));

                    mNewMsgButton = getIdeafriendBaseInterface().setActionBarButton(
                            R.drawable.btn_ideafriend_mms_add_for_tablet,
                            "msg_new_msg_for_tablet",
                            2);
                } else {
                    mNewMsgButton = getIdeafriendBaseInterface().setActionBarButton(
                            R.drawable.btn_ideafriend_mms_add,
                            "msg_new_msg",
                            2);
                }
                mNewMsgButton.setOnClickListener(this);
                mNewMsgButton.setContentDescription(getString(R.string.new_message));

                mFilterFolderMsg = getIdeafriendBaseInterface().setActionBarButton(
                        R.drawable.ic_select_siminfo,
                        "ic_select_siminfo", 3);
                mFilterFolderMsg.setOnClickListener(this);

                // Tapping the title opens the dropdown that initSpinnerListAdapter built.
                mFolderSpinner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LenovoReaperApi.trackUserAction("showPopWindowToSelect",TAG);
                        mAccountDropdown.show();
                    }

                });

                mSelectBtnAll = getIdeafriendBaseInterface().setActionBarButton(
                        R.drawable.actionbar_btn_select,
                        "actionbar_btn_select", 4);
                mSelectBtnAll.setContentDescription(getString(R.string.select_all));
                mSelectBtnAll.setOnClickListener(this);
            }

            actionBar.setCustomView(mCustomActionbarView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT));
            // In edit mode only select-all is shown, and the title gives the checked count. The
            // call and add-contact buttons are hidden.
            if (mIsEditMode) {
                getIdeafriendBaseInterface().setDisplayOption(64, true);
                getIdeafriendBaseInterface().setActionBarTitle(
                        getString(R.string.menu_actionbar_selected_items, mCkeckedCount));
                mSelectBtnAll.setVisibility(View.VISIBLE);
                mNewMsgButton.setVisibility(View.GONE);
                mFilterFolderMsg.setVisibility(View.GONE);
                if (mIsUseTwoPane) {
                    mActionBarCallButton.setVisibility(View.GONE);
                    mActionBarAddToContactButton.setVisibility(View.GONE);
                }
            } else {
                getIdeafriendBaseInterface().setDisplayOption(8, true);
                mSelectBtnAll.setVisibility(View.GONE);
                mNewMsgButton.setVisibility(View.VISIBLE);
                // The SIM filter button appears only in folder mode on dual-card builds.
                if (mIsMmsDirMode && IdeafriendAdapter.DUALCARD_SUPPORT) {
                    mFilterFolderMsg.setVisibility(View.VISIBLE);
                } else {
                    mFilterFolderMsg.setVisibility(View.GONE);
                }

                if (mIsUseTwoPane) {
                    if (mIsMmsDirMode) {
                        mActionBarCallButton.setVisibility(View.GONE);
                        mActionBarAddToContactButton.setVisibility(View.GONE);
                    } else if (mSecondPaneConversationDetail == null) {
                        mActionBarCallButton.setVisibility(View.GONE);
                        mActionBarAddToContactButton.setVisibility(View.GONE);
                    } else {
                        Conversation con = mSecondPaneConversationDetail.getConversation();
                        // For a single-recipient conversation call is shown, and add-contact only
                        // if that recipient is not a contact; on the favourite page both are
                        // hidden. With several recipients only call is hidden here, and
                        // add-contact keeps its earlier visibility.
                        if (con != null && con.getThreadId() > 0) {
                            con = Conversation.get(this, con.getThreadId(), false);
                            if (mCurrentTab == CONVERSATION_TAB_INDEX_FAVORITE) {
                                mActionBarCallButton.setVisibility(View.GONE);
                                mActionBarAddToContactButton.setVisibility(View.GONE);
                            } else {
                                ContactList list = con.getRecipients();
                                if (list.size() == 1) {
                                    mActionBarCallButton.setVisibility(View.VISIBLE);
                                    if (!list.get(0).existsInDatabase()) {
                                        mActionBarAddToContactButton.setVisibility(View.VISIBLE);
                                    } else {
                                        mActionBarAddToContactButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    mActionBarCallButton.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            mActionBarCallButton.setVisibility(View.GONE);
                            mActionBarAddToContactButton.setVisibility(View.GONE);
                        }
                    }

                    // Reapplies the detail title when the right pane is full.
                    resetActionBarByState(mPaneState);
                }
            }
            if (mViewPager != null) {
                onAccountSpinnerItemClicked(mViewPager.getCurrentItem());
            }
        } else {
            // The search bar is inflated once. Submitting goes to SearchActivity, and closing
            // returns to normal mode.
            if (mCustomSearchView == null) {
                mCustomSearchView = LayoutInflater.from(this).inflate(
                        R.layout.customer_conversation_searchbar, null);
                mSearchView = (SearchView) mCustomSearchView.findViewById(R.id.search_view);
                mSearchView.setQueryHint(getString(R.string.search_hint));
                mSearchView.setOnQueryTextListener(mQueryTextListener);
                mSearchView.setOnCloseListener(mQueryCloseListener);
                mSearchView.setQuery(null, false);
            }
            int searchViewWidth = ActionBar.LayoutParams.MATCH_PARENT;
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(searchViewWidth,
                    ActionBar.LayoutParams.WRAP_CONTENT);
            actionBar.setCustomView(mCustomSearchView, layoutParams);
        }
    }

    /**
     * Applies the action bar for a pane state. Entering right-pane-full in conversation mode shows
     * the detail conversation's title. For any other page the spinner is restored only if
     * mPaneState is still right-pane-full. setCurrentPage calls this before storing the new page,
     * so going from 2 to 1 sees 2 and restores the spinner.
     */
    private void resetActionBarByState(int page) {
        if (page == PANE_STATE_RIGHT_PANE_FULL) {
            if (!mIsMmsDirMode) {
                setConversationDetailActionBar();
            }
        } else {
            if (mPaneState == PANE_STATE_RIGHT_PANE_FULL) {
                changeActionBarOption(true);
            }
        }
    }
    
    /**
     * Passes display option 8 when bSpinner is true, and 32 otherwise, before
     * setConversationDetailActionBar sets its title and subtitle.
     */
    private void changeActionBarOption(boolean bSpinner) {
        if (bSpinner) {
            getIdeafriendBaseInterface().setDisplayOption(8, true);
        } else {
            getIdeafriendBaseInterface().setDisplayOption(32, true);
        }
    }

    /**
     * Shows the detail conversation in the action bar. With one recipient whose name differs from
     * its number, the title is the name plus the city and the subtitle is the formatted number;
     * otherwise the subtitle is only the city. With several recipients the names are joined by ",
     * " and the subtitle is the plural count, for example the recipient_count form for 3. With no
     * recipients nothing changes.
     */
    public void setConversationDetailActionBar() {
        if (mSecondPaneConversationDetail != null) {
            String title = null;
            String subTitle = null;

            ContactList contactList = mSecondPaneConversationDetail.getConversation().getRecipients();
            int recipientCount = contactList.size();
            switch (recipientCount) {
                case 0:
                    return;
                case 1:
                    title = contactList.get(0).getName();
                    String number = contactList.get(0).getNumber();
                    String city = "";
                    // City lookup is skipped for OVERSEA, and an email address gets the
                    // unknown-city string instead of a lookup.
                    if (IdeafriendAdapter.getOperator() != IdeafriendAdapter.Operaters.OVERSEA) {
                        if (Telephony.Mms.isEmailAddress(number)) {
                            city = getString(R.string.unknowncity);
                        } else {
                            city = StaticUtility1.queryCitybyNum(this, number);
                        }
                    }
                    if (!title.equals(number)) {
                        if (city != null && city.length() != 0) {
                            title += " " + city;
                        }

                        subTitle = PhoneNumberUtils.formatNumber(number, number,
                                MmsApp.getApplication().getCurrentCountryIso());
                    } else {
                        if (city != null && city.length() != 0) {
                            subTitle = city;
                        }
                    }
                    break;
                default:
                    // Handle multiple recipients
                    title = contactList.formatNames(", ");
                    subTitle = getResources().getQuantityString(R.plurals.recipient_count,
                            recipientCount, recipientCount);

                    break;
            }
            changeActionBarOption(false);
            getIdeafriendBaseInterface().setActionBarTitle(title);
            getIdeafriendBaseInterface().setActionBarSubTitle(subTitle);

        }
    }

    /**
     * Submitting opens SearchActivity with the query in SearchManager.QUERY, but only when folder
     * mode is configured; the submit is reported as handled either way. Text changes are only
     * logged and left to the view.
     */
    SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            Log.d(TAG, "SearchView.OnQueryTextListener query =" + query);
            if (MmsConfig.getMmsDirMode()) {

                Intent intent = new Intent();
                intent.setClass(MmsMainActivity.this, SearchActivity.class);
                intent.putExtra(SearchManager.QUERY, query);
                StaticUtility1.setActivityIntentInternalComponent(MmsMainActivity.this, intent);
                startActivity(intent);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            Log.d(TAG, "onQueryTextChange newText =" + newText);
            return false;
        }
    };

    /**
     * Collapses the view, ends search mode and rebuilds the menu. Returning false lets SearchView
     * carry out its own close handling.
     */
    SearchView.OnCloseListener mQueryCloseListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            mSearchView.onActionViewCollapsed();
            mSearchMode = 0;
            invalidateOptionsMenu();
            Log.d(TAG, "earchView.OnCloseListener mSearchMode = false");
            return false;
        }
    };

    /**
     * When hosted in a parent activity the parent's action bar is returned, so every action bar
     * change in this class lands on the host's bar.
     */
    @Override
    public ActionBar getActionBar() {
        if (getParent() != null && getParent().getActionBar() != null)
            return getParent().getActionBar();
        return super.getActionBar();
    }

    /**
     * Builds the pages for the mode set through setDirMode and records each instantiated fragment
     * in the activity's cache fields, which getCurrentFragment, getItemPosition and the click
     * handlers read. getItemId and getItemPosition together let a mode switch discard all the old
     * pages.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private static final String TAG = "ViewPagerAdapter";
        private static final boolean DEBUG = true;
        private boolean mIsDirMode = false;
        private final FragmentManager mFragmentManager;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        public void setDirMode(boolean isDirMode) {
            mIsDirMode = isDirMode;
        }

        /**
         * FragmentPagerAdapter can return a fragment that the FragmentManager already holds
         * without calling getItem, so the caches are filled here rather than in getItem. A
         * fragment of the wrong type for the mode is only logged.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (mIsDirMode) {
                if (fragment instanceof FolderViewListFragment) {
                    if (position >= 0 && position < FOLDER_TAB_COUNT) {
                        mFolderViewListFragments[position] = (FolderViewListFragment) fragment;
                    }
                } else {
                    if (DEBUG)
                        Log.e(TAG, "Fragment Type mismatch! current MmsDirMode: " + mIsDirMode);
                }
            } else {
                if (fragment instanceof ConversationListFragment) {
                    if (position == CONVERSATION_TAB_INDEX_ALL) {
                        mAllConversationListFragment = (ConversationListFragment) fragment;
                    } else if (position == CONVERSATION_TAB_INDEX_CONTACTS) {
                        mContactConversationListFragment = (ConversationListFragment) fragment;
                    } else if (position == CONVERSATION_TAB_INDEX_STRANGER) {
                        mStrangerConversationListFragment = (ConversationListFragment) fragment;
                    } else if (position == CONVERSATION_TAB_INDEX_UNREAD) {
                        mUnreadConversationListFragment = (ConversationListFragment) fragment;
                    } else if (position == CONVERSATION_TAB_INDEX_FILED) {
                        mFiledConversationListFragment = (ConversationListFragment) fragment;
                    }
                } else if (fragment instanceof FolderViewListFragment
                        && position == CONVERSATION_TAB_INDEX_FAVORITE) {
                    mFavoriteFolderViewListFragment = (FolderViewListFragment) fragment;
                } else {
                    if (DEBUG)
                        Log.e(TAG, "Fragment Type mismatch! current MmsDirMode: " + mIsDirMode);
                }
           }
            // In two-pane mode a stored selection whose fragment id matches the current page is
            // replayed. The map is cleared whether or not an entry matched.
            if (mIsUseTwoPane && mPendingSelectConversationRequest.size() > 0) {
                BaseListFragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    int fragmentId = currentFragment.getFragmentId();
                    Long threadId = mPendingSelectConversationRequest.get(fragmentId);
                    mPendingSelectConversationRequest.clear();
                    if (threadId != null) {
                        Log.v(MmsMainActivity.TAG, "select converation from pending request!"); 
                        // The replayed intent carries only the fragment id and the thread id, so
                        // onConversationSelected uses its defaults for the rest, including
                        // conversation type 0.
                        Intent arguments = new Intent();
                        arguments.putExtra("fragment_id", fragmentId);
                        arguments.putExtra("thread_id", threadId.longValue());
                        onConversationSelected(arguments);
                    }
                }
            }
            return fragment;
        }

        /**
         * Creates the page for a conversation-mode position, with a fragment id equal to the
         * position. The favourite page is a FolderViewListFragment on the favourite box with all
         * SIM messages forced on; the others are ConversationListFragments with a matching
         * conversation type. Any other position throws IllegalStateException.
         */
        private BaseListFragment newConversationItem(int position) {
            BaseListFragment fragment = null;
            if (position == CONVERSATION_TAB_INDEX_ALL) {
                fragment = new ConversationListFragment();
                fragment.setFragmentId(CONVERSATION_TAB_INDEX_ALL);
                ((ConversationListFragment) fragment).setConversationType(
                        ConversationListFragment.CONVERSATION_TYPE_ALL);
            } else if (position == CONVERSATION_TAB_INDEX_CONTACTS) {
                fragment = new ConversationListFragment();
                fragment.setFragmentId(CONVERSATION_TAB_INDEX_CONTACTS);
                ((ConversationListFragment) fragment).setConversationType(
                        ConversationListFragment.CONVERSATION_TYPE_CONTACTS);
            } else if (position == CONVERSATION_TAB_INDEX_STRANGER) {
                fragment = new ConversationListFragment();
                fragment.setFragmentId(CONVERSATION_TAB_INDEX_STRANGER);
                ((ConversationListFragment) fragment).setConversationType(
                        ConversationListFragment.CONVERSATION_TYPE_STRANGERS);
            } else if (position == CONVERSATION_TAB_INDEX_UNREAD) {
                fragment = new ConversationListFragment();
                fragment.setFragmentId(CONVERSATION_TAB_INDEX_UNREAD);
                ((ConversationListFragment) fragment).setConversationType(
                        ConversationListFragment.CONVERSATION_TYPE_UNREAD);
            } else if (position == CONVERSATION_TAB_INDEX_FAVORITE) {
                fragment = new FolderViewListFragment();
                fragment.setFragmentId(CONVERSATION_TAB_INDEX_FAVORITE);
                ((FolderViewListFragment) fragment).setIsForceAllSimMessage(true);
                ((FolderViewListFragment) fragment).setBoxType(FolderViewListFragment.BOX_FAVORITE);
            } else if (position == CONVERSATION_TAB_INDEX_FILED) {
                fragment = new ConversationListFragment();
                fragment.setFragmentId(CONVERSATION_TAB_INDEX_FILED);
                ((ConversationListFragment) fragment).setConversationType(4);
            } else {
                throw new IllegalStateException("No fragment at position " + position);
            }
            if (mIsUseTwoPane) {
                fragment.setAdapterForTwoPane(true);
            }

            return fragment;
        }

        /**
         * Creates one FolderViewListFragment per folder position, with the id equal to the
         * position and the matching box; other positions throw. Both builders set the two-pane
         * flag when mIsUseTwoPane is true.
         */
        private BaseListFragment newFolderViewItem(int position) {
            FolderViewListFragment fragment = null;
            switch (position) {
                case FOLDER_TAB_INDEX_INBOX: {
                    fragment = new FolderViewListFragment();
                    fragment.setFragmentId(FOLDER_TAB_INDEX_INBOX);
                    fragment.setBoxType(FolderViewListFragment.BOX_INBOX);
                    break;
                }
                case FOLDER_TAB_INDEX_OUTBOX: {
                    fragment = new FolderViewListFragment();
                    fragment.setFragmentId(FOLDER_TAB_INDEX_OUTBOX);
                    fragment.setBoxType(FolderViewListFragment.BOX_OUTBOX);
                    break;
                }
                case FOLDER_TAB_INDEX_DRAFTBOX: {
                    fragment = new FolderViewListFragment();
                    fragment.setFragmentId(FOLDER_TAB_INDEX_DRAFTBOX);
                    fragment.setBoxType(FolderViewListFragment.BOX_DRAFT);
                    break;
                }
                case FOLDER_TAB_INDEX_SENTBOX: {
                    fragment = new FolderViewListFragment();
                    fragment.setFragmentId(FOLDER_TAB_INDEX_SENTBOX);
                    fragment.setBoxType(FolderViewListFragment.BOX_SENT);
                    break;
                }
                default:
                    throw new IllegalStateException("No fragment at position " + position);
            } // end switch

            if (mIsUseTwoPane) {
                fragment.setAdapterForTwoPane(true);
            }
            return fragment;
        }

        /**
         * FragmentPagerAdapter calls this only for a page it holds no fragment for. The page at
         * mCurrentTab becomes mCurrentFragment and is marked visible right away; other pages wait
         * for setCurrentFragmentStateVisible.
         */
        @Override
        public Fragment getItem(int position) {
            if (DEBUG)
                Log.v(TAG, "getItem mIsMmsDirMode: " + mIsDirMode + " position: " + position);

            BaseListFragment fragment;
            if (mIsDirMode) {
                fragment = newFolderViewItem(position);
            } else {
                fragment = newConversationItem(position);
            }

            if (position == mCurrentTab) {
                mCurrentFragment = fragment;
                mCurrentFragment.changeVisibleState(true);
            }

            return fragment;
        }

        /**
         * FragmentPagerAdapter names its fragments by item id, so distinct ids keep a folder page
         * from reusing a conversation fragment at the same position. Folder position 2 gives 16 |
         * 2 = 18, while conversation position 2 gives 2.
         */
        @Override
        public long getItemId(int position) {
            // folder pages get ids distinct from conversation pages
            return mIsDirMode ? (16 | position) : position;
        }

        /**
         * Unknown positions fall back to the all-conversations label.
         */
        private CharSequence getConversationPageTitle(int position) {
            return position == CONVERSATION_TAB_INDEX_ALL ? getString(R.string.tab_all_conversations)
                    : position == CONVERSATION_TAB_INDEX_CONTACTS ? getString(R.string.tab_contact_conversations)
                            : position == CONVERSATION_TAB_INDEX_STRANGER ? getString(R.string.tab_stranger_conversations)
                                    : position == CONVERSATION_TAB_INDEX_UNREAD ? getString(R.string.tab_unread_conversations)
                                            : position == CONVERSATION_TAB_INDEX_FAVORITE ? getString(R.string.tab_favorite_conversations)
                                                    : position == CONVERSATION_TAB_INDEX_FILED ? getString(R.string.tab_filed_conversations)
                                                            : getString(R.string.tab_all_conversations);
        }

        /**
         * Unknown positions fall back to the inbox label.
         */
        private CharSequence getFolderPageTitle(int position) {
            String title = null;
            switch (position) {
                case FOLDER_TAB_INDEX_INBOX: {
                    title = getString(R.string.inbox);
                    break;
                }
                case FOLDER_TAB_INDEX_OUTBOX: {
                    title = getString(R.string.outbox);
                    break;
                }
                case FOLDER_TAB_INDEX_DRAFTBOX: {
                    title = getString(R.string.draftbox);
                    break;
                }
                case FOLDER_TAB_INDEX_SENTBOX: {
                    title = getString(R.string.sentbox);
                    break;
                }
                default:
                    title = getString(R.string.inbox);
            }
            return title;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mIsDirMode ? getFolderPageTitle(position) : getConversationPageTitle(position);
        }

        /**
         * 4 pages in folder mode, otherwise CONVERSATION_TAB_COUNT, which is 3, or 2 for OVERSEA.
         */
        @Override
        public int getCount() {
            return mIsDirMode ? FOLDER_TAB_COUNT : CONVERSATION_TAB_COUNT;
        }
        
        /**
         * Returns the position of a cached fragment of the current mode and POSITION_NONE for
         * anything else. After setDirMode and notifyDataSetChanged, the old mode's fragments match
         * nothing and are removed.
         */
        @Override  
        public int getItemPosition(Object object){
            if (mIsDirMode) {
                if (object instanceof FolderViewListFragment) {
                    for (int i =0; i < FOLDER_TAB_COUNT; i++) {
                        if (object == mFolderViewListFragments[i]) {
                            return i;
                        }
                    }
                }
            } else {
                if (object == mAllConversationListFragment) {
                    return CONVERSATION_TAB_INDEX_ALL;
                } else if (object == mContactConversationListFragment) {
                    return CONVERSATION_TAB_INDEX_CONTACTS;
                } else if (object == mStrangerConversationListFragment) {
                    return CONVERSATION_TAB_INDEX_STRANGER;
                } else if (object == mUnreadConversationListFragment) {
                    return CONVERSATION_TAB_INDEX_UNREAD;
                } else if (object == mFavoriteFolderViewListFragment) {
                    return CONVERSATION_TAB_INDEX_FAVORITE;
                } else if (object == mFiledConversationListFragment) {
                    return CONVERSATION_TAB_INDEX_FILED;
                }
            }
            return POSITION_NONE;
	   }
    }

    /**
     * Dispatches action bar clicks by view identity. Select-all acts only on the pane being
     * edited: the current list page when the left pane is full, or the conversation detail when
     * the right pane is full in conversation mode. On the left pane in conversation mode only the
     * all, unread and favourite pages are handled.
     */
    @Override
    public void onClick(View v) {
        if (v == mNewMsgButton) {
            Log.d("setMmsActionbar", "mNewMsgButton onclick");
            createNewMessage();
        } else if (v == mFilterFolderMsg) {
            showSimInfoSelectDialog();
        } else if (v == mActionBarAddToContactButton) { 
            addToContact();
        } else if (v == mActionBarCallButton) { 
            dialRecipient(false);
        } else if (v == mSelectBtnAll) {
            if (mIsMmsDirMode) {
                if (mPaneState == PANE_STATE_LEFT_PANE_FULL) {
                    mFolderViewListFragments[mCurrentTab].setAllItemChecked();
                }
            } else {
                if (mPaneState == PANE_STATE_LEFT_PANE_FULL) {
                    if (mCurrentTab == CONVERSATION_TAB_INDEX_ALL) {
                        mAllConversationListFragment.setAllItemChecked();
                    } else if (mCurrentTab == CONVERSATION_TAB_INDEX_UNREAD) {
                        mUnreadConversationListFragment.setAllItemChecked();
                    } else if (mCurrentTab == CONVERSATION_TAB_INDEX_FAVORITE) {
                        mFavoriteFolderViewListFragment.setAllItemChecked();
                    }
                } else if (mPaneState ==PANE_STATE_RIGHT_PANE_FULL && mSecondPaneFragment != null) {
                    mSecondPaneConversationDetail.setAllItemChecked();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTaskRoot() {
        // When embedded in a parent activity the parent's task answers, so onBackPressed treats
        // the host's task as the one to move.
        if (getParent() != null) {
            return getParent().isTaskRoot();
        }
        return super.isTaskRoot();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // The nonRoot argument is not passed on; false is used whether the call goes to the parent
        // or to this activity.
        if (getParent() != null) {
            return getParent().moveTaskToBack(false);
        }
        return super.moveTaskToBack(false);
    }

    /**
     * Shows the SIM chooser with the SIM stored in MmsConfig preselected. In folder mode its
     * button makes every loaded folder fragment run command 1000; outside folder mode the button
     * closes the chooser.
     */
    private void showSimInfoSelectDialog() {
        final SimSelectionAlertDiagCom simSelection = new SimSelectionAlertDiagCom(this,
                "folder_mode_select_sim_card", null, -1, -1, -1);
        simSelection.setBtn(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mIsMmsDirMode) {
                    for (int i=0; i<FOLDER_TAB_COUNT; i++) {
                        FolderViewListFragment f = mFolderViewListFragments[i];
                        if (f != null) {
                            f.startCommmand(1000);
                        }
                    }
                } else {
                    simSelection.finish();
                }
            }
        }, null);
        int simId = MmsConfig.getSimCardInfo();
        simSelection.setSelectedItem(simId);
        simSelection.show();
    }

    /**
     * Any result first clears mNeedCheckDefaultSmsApp so the onResume that follows does not
     * prompt. A successful SIM selection in folder mode refreshes the loaded folder fragments the
     * same way the dialog button does. Any other result in two-pane mode goes to the fragment in
     * the right pane, if there is one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mNeedCheckDefaultSmsApp = false;
        if (requestCode == REQUEST_CODE_SELECT_SIMINFO && resultCode == Activity.RESULT_OK && mIsMmsDirMode) {
            for (int i=0; i<FOLDER_TAB_COUNT; i++) {
                FolderViewListFragment f = mFolderViewListFragments[i];
                if (f != null) {
                    f.startCommmand(1000);
                }
            }
        } else if (mIsUseTwoPane) {
            Fragment secondFragment = getFragmentManager().findFragmentById(R.id.second_fragment_container);
            if (secondFragment != null) {
                secondFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Clamps an out-of-range index to 0 for the current mode. For example, 5 becomes 0 with 3
     * conversation pages, while 3 stays 3 in folder mode.
     */
    public int checkTabIndexValid(int tabIndex) {
        if (mIsMmsDirMode) {
            if (tabIndex < 0 || tabIndex >= FOLDER_TAB_COUNT) {
                tabIndex = 0;
            }
        } else {
            if (tabIndex < 0 || tabIndex >= CONVERSATION_TAB_COUNT) {
                tabIndex = 0;
            }
        }
        return tabIndex;
    }

    /**
     * Keeps the activity's state in step with the pager. Only onPageSelected acts; the scroll
     * callbacks just log.
     */
    private class PageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
        private int mCurrentPosition = -1;
        private int mNextPosition = -1;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (DEBUG)
                Log.v(TAG, "onPageScrollStateChanged: " + state);
            switch (state) {
                case android.support.v4.view.ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                case android.support.v4.view.ViewPager.SCROLL_STATE_SETTLING:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * The order matters: set the title, then update mCurrentTab so getCurrentFragment returns
         * the new page, then switch visibility and close any open options menu.
         */
        @Override
        public void onPageSelected(int position) {
            if (DEBUG)
                Log.v(TAG, "onPageSelected");
            onAccountSpinnerItemClicked(position);
            mCurrentTab = position;
            mCurrentFragment = getCurrentFragment();
            setCurrentFragmentStateVisible();
            if (DEBUG)
                Log.v(TAG, "FragmentPagerAdapter invalidateOptionsMenu or closeOptionsMenu");
            closeOptionsMenu();
        }
    }

    /**
     * Where isLnvDevice is false, a NullPointerException thrown during dispatch is printed and the
     * event is reported as unhandled instead of propagating.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (OpenMarketUtils.isLnvDevice()) {
            return super.dispatchTouchEvent(ev);
        } else {
            try {
                return super.dispatchTouchEvent(ev);
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * The sliding page must exist before the detail container is placed in its right view group
     * and before this activity registers for its page changes.
     */
    private void initializeLandScape(Bundle savedInstanceState) {
        createSlidingPage();
        createDetailView();
        createPageChangedListener();
    }

    private void createSlidingPage() {
        mSlidingPage = new SlidingPage(this, null);
        if (mSlidingPage == null) {
            throw new IllegalStateException("mSlidingController must be initialized in "
                    + "onCreate() in Main Activity.");
        }
    }

    private void createPageChangedListener() {
        mSlidingPage.registerPageChangedListener(this);
    }

    /**
     * The sliding page reports a page change. The action bar is reset only when the page differs,
     * and before mPaneState is updated, which resetActionBarByState relies on.
     */
    @Override
    public void setCurrentPage(int page) {
        if (mPaneState != page) {
            resetActionBarByState(page);
        }
        mPaneState = page;
    }
    /**
     * Inflates the right-hand layout that contains second_fragment_container and hands it to the
     * sliding page. The selection callbacks' fragment transactions target that container.
     */
    private void createDetailView() {
        mSecondFragmentContainer = LayoutInflater.from(this).inflate(
                R.layout.mms_multi_pane_right_view, null);
        if (mSecondFragmentContainer == null) {
            throw new IllegalStateException("mSecondFragmentContainer must be initialized in "
                    + "onCreate() in Main Activity.");
        }

        mSlidingPage.setViewInRightViewGroup(mSecondFragmentContainer);
    }

    /**
     * Runs after onCreate, so the content view set there already exists when the sliding page
     * attaches to the activity.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mIsUseTwoPane) {
            attachSlidingMenuToMainActivity(this);
        }
    }

    private void attachSlidingMenuToMainActivity(Activity activity) {
        /* Modify the content view field to the control SlidingPageLayout */
        mSlidingPage.attachToActivity(activity);
    }

    /**
     * In two-pane mode, a lookup that fails on the activity falls back to the sliding page, so
     * views the sliding page holds, such as the inflated right-hand layout, are also found.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && mIsUseTwoPane) {
            v = mSlidingPage.findViewById(id);
        }
        return v;
    }

    /**
     * Shows the options menu items as a popup under anchor. The menu is built by the same
     * onPrepareOptionsMenu and clicks go to onOptionsItemSelected.
     */
    private void showPopupMenuInActionBar(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        onPrepareOptionsMenu(popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onOptionsItemSelected(item);
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Opens the add-contact screen for the number of the detail conversation's first recipient.
     * Only logs when no detail fragment exists.
     */
    private void addToContact() {
        if (mSecondPaneConversationDetail == null) {
            Log.e(TAG, "mSecondPaneConversationDetail is null");
        } else {
            Conversation conv = mSecondPaneConversationDetail.getConversation();
            if (conv != null) {
                Intent addIntent = MessageUtils.createAddContactIntentWithAddress(conv
                        .getRecipients().get(0).getNumber());
                StaticUtility1.setActivityIntentInternalComponent(this, addIntent);
                startActivity(addIntent);
            }
        }
    }

    /**
     * Dials the detail conversation's first recipient and records the call through MmsCollections.
     * Does nothing in folder mode, without a detail fragment, for a conversation with no
     * recipients or any email recipient, or for an empty number. isVideoCall picks the overload
     * with extra arguments.
     */
    private void dialRecipient(Boolean isVideoCall) {
        if (mIsMmsDirMode) {
            return;
        }
        if (mSecondPaneConversationDetail == null) {
            Log.e(TAG, "mSecondPaneConversationDetail is null");
        } else {
            Conversation conv = mSecondPaneConversationDetail.getConversation();
            if (conv != null && isRecipientCallable(conv)) {
                String number = conv.getRecipients().get(0).getNumber();
                if (!TextUtils.isEmpty(number)) {
                    if (isVideoCall) {
                        StaticUtility1.startNewDialNumberIntent(this, number, -1, -1, 2);
                    } else {
                        StaticUtility1.startNewDialNumberIntent(this, number);
                    }
                    MmsCollections.addMoCall(this);
                }
            }
        }
    }

    /**
     * A conversation is callable when it has at least one recipient and none of its recipients is
     * an email address.
     */
    private boolean isRecipientCallable(Conversation conv) {
        ContactList recipients = conv.getRecipients();
        return recipients.size() >= 1 && !recipients.containsEmail();
    }

	/**
	 * Folder-mode counterpart of onConversationSelected. It ignores selections from a fragment
	 * other than the current page, with msg_type defaulting to 1. In two-pane mode it hides the
	 * call and add-contact buttons and fills the right pane with a folder message detail, using
	 * the same add, update-in-place or replace rules and reusing the cached instance.
	 */
	@Override
    public void onFolderModeMessgeSelected(Intent arguments) {
        int fragmentId = arguments.getIntExtra("fragment_id", -1);
        Uri searchUri = arguments.getData();
        int msgType = arguments.getIntExtra("msg_type", 1);
        int currentFragmentId = getCurrentFragment().getFragmentId();
        if (currentFragmentId != fragmentId) {
            if (DEBUG) {
                Log.e(TAG, "dev01 onFolderModeMessgeSelected fragment id dismatch!");
                Log.e(TAG, "dev01 callback: " + fragmentId);
                Log.e(TAG, "dev01 current: " + currentFragmentId);
            }
        } else {
            Log.e(TAG, "MmsMainActivity,mIsUseTwoPane="+mIsUseTwoPane+", mSecondFragmentContainer="+mSecondFragmentContainer);
            if (mIsUseTwoPane) {
                mActionBarCallButton.setVisibility(View.GONE);
                mActionBarAddToContactButton.setVisibility(View.GONE);
                if (mSecondFragmentContainer != null) {

                    mSecondFragmentContainer.setVisibility(View.VISIBLE);
                    BaseListFragment secondFragment = null;
                    secondFragment = (BaseListFragment) getFragmentManager().findFragmentById(
                            R.id.second_fragment_container);
                    if (secondFragment == null) {
                        if (mSecondPaneFolderModeMessageDetail != null) {

                            mSecondPaneFolderModeMessageDetail.setMessageUriAndMsgType(searchUri,
                                    msgType);
                            mSecondPaneFragment = mSecondPaneFolderModeMessageDetail;
                            // reuse one instance
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.add(R.id.second_fragment_container, mSecondPaneFragment,
                                    SECOND_PANE_FRAGMENT_TAG);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            try {
                                ft.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "dev01 onFolderModeMessgeSelected commit failed");
                            }

                        } else {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            FolderModeMessageDetailFragment fragment = new FolderModeMessageDetailFragment();
                            fragment.setMessageUriAndMsgType(searchUri, msgType);
                            fragment.setFragmentId(SECOND_PANE_MSG_FRAGMENT_ID);
                            ft.add(R.id.second_fragment_container, fragment, SECOND_PANE_FRAGMENT_TAG);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            try {
                                ft.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "dev01 onFolderModeMessgeSelected commit failed");
                                // As in the conversation path, a failed commit returns before the
                                // new fragment is cached.
                                return;
                            }
                            mSecondPaneFragment = fragment;
                            mSecondPaneFolderModeMessageDetail = fragment;
                        }
                    } else {
                        if (secondFragment instanceof FolderModeMessageDetailFragment) {
                           ((FolderModeMessageDetailFragment) secondFragment)
                            .updateFolderModeMessage(searchUri, msgType);
                            mSecondPaneFragment = secondFragment;
                            mSecondPaneFolderModeMessageDetail = (FolderModeMessageDetailFragment) secondFragment;
                        } else {
                            if (mSecondPaneFolderModeMessageDetail != null) {

                                mSecondPaneFolderModeMessageDetail.setMessageUriAndMsgType(searchUri,
                                        msgType);
                                mSecondPaneFragment = mSecondPaneFolderModeMessageDetail;
                                // reuse one instance, use replace in commit.
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.second_fragment_container, mSecondPaneFragment,
                                        SECOND_PANE_FRAGMENT_TAG);
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                try {
                                    ft.commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "dev01 onFolderModeMessgeSelected commit failed");
                                }
       
                            } else {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                FolderModeMessageDetailFragment fragment = new FolderModeMessageDetailFragment();
                                fragment.setMessageUriAndMsgType(searchUri, msgType);
                                fragment.setFragmentId(SECOND_PANE_MSG_FRAGMENT_ID);
                                ft.replace(R.id.second_fragment_container, fragment,
                                        SECOND_PANE_FRAGMENT_TAG);
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                try {
                                    ft.commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "dev01 onFolderModeMessgeSelected commit failed");
                                    return;
                                }
                                mSecondPaneFragment = fragment;
                                mSecondPaneFolderModeMessageDetail = fragment;
                            }
                        }
                    }
                }
            }
        }
    }
}
