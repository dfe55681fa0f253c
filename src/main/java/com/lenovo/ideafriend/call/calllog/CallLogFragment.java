/*
 * Shows the device call log as a list fragment. The list reloads on resume, on tab changes, on new
 * intents, on filter changes and after deletes. refreshData starts an asynchronous
 * CallLogQueryHandler query filtered by the saved "calllog_sim_filter" preference and
 * currentFilterType, then marks calls as read or old. Results come back through onCallsFetched and
 * onVoicemailStatusFetched, and once both have arrived the placeholder loader started in onStart
 * is destroyed. A delayed handler message and the static isFinished flag show a spinner only for
 * slow loads into an empty list. Row taps, a long-press context menu and the options menu start
 * dialing, messaging, deleting and blacklist actions on the chosen row.
 */
package com.lenovo.ideafriend.call.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ListFragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.io.MoreCloseables;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.base.activity.IdeafriendMainlayoutListener;
import com.lenovo.ideafriend.call.activities.CallLogMultipleDeleteActivity;
import com.lenovo.ideafriend.call.activities.ICallActivityListener;
import com.lenovo.ideafriend.call.common.CallAdapter;
import com.lenovo.ideafriend.call.common.CallFeature;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.call.common.EmptyLoader;
import com.lenovo.ideafriend.contacts.editor.AddInsertContactDialog;
import com.lenovo.ideafriend.contacts.util.AsyncTaskExecutor;
import com.lenovo.ideafriend.contacts.util.AsyncTaskExecutors;
import com.lenovo.ideafriend.contacts.voicemail.VoicemailStatusHelper;
import com.lenovo.ideafriend.contacts.voicemail.VoicemailStatusHelperImpl;
import com.lenovo.ideafriend.contacts.widget.SimPickerDialog;
import com.lenovo.ideafriend.ideaUI.slidingMenuFramework.SlidingMenu;
import com.lenovo.ideafriend.setting.ContactAndDialSettingFragment;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.List;

/**
 * Takes four roles at once. It handles the host's tab callbacks, receives query results as the
 * CallLogQueryHandler listener, serves the adapter's fetchCalls request, and pauses or resumes the
 * adapter as a scroll listener.
 */
public class CallLogFragment extends ListFragment
        implements IdeafriendMainlayoutListener, CallLogQueryHandler.Listener,
        CalllogAdapterInterface,
        AbsListView.OnScrollListener {
    public static final String EXTRA_CALL_LOG_IDS = "EXTRA_CALL_LOG_IDS";
    public static final String ACTION_SHOW_CALLLOG_DETAIL_FRAGMENT = "show_calllog_detail_fragment";
    /**
     * Id of the placeholder loader created in onStart and destroyed in
     * destroyEmptyLoaderIfAllDataFetched; both calls must use this same value.
     */
    private static final int EMPTY_LOADER_ID = 0;
    /**
     * Values for miModeFlag. isAutoRejectedFilterMode compares against the auto-rejected value to
     * decide whether setupMenuItems hides the auto-rejected menu entry.
     */
    private static final int FLAG_FILTER_MODE_NORMAL = 0;
    private static final int FLAG_FILTER_MODE_AUTO_REJECTED = 1;
    /**
     * The what-code registered with SIMInfoWrapper in onCreate. When it arrives, mHandler redraws
     * the rows so SIM-dependent parts of each row are rebound.
     */
    private static final int SIM_INFO_UPDATE_MESSAGE = 100;
    /**
     * Posted by startCallsQuery when the list is empty. After WAIT_CURSOR_DELAY_TIME milliseconds
     * the handler shows the spinner only if the fetch hasn't set isFinished yet, so a query that
     * returns within 350 ms never shows it.
     */
    private static final int WAIT_CURSOR_START = 1230;
    private static final long WAIT_CURSOR_DELAY_TIME = 350;
    private static final int TAB_INDEX_CALL_LOG = 1;
    /**
     * Static, so one value is shared by all instances. startCallsQuery sets it to false and
     * onCallsFetched sets it to true. A queued WAIT_CURSOR_START reads it to decide whether the
     * spinner still needs showing.
     */
    public static boolean isFinished = false;
    private CallLogQueryHandler mCallLogQueryHandler;
    /**
     * Set by CallLogChangeObserver whenever the call log provider changes. The next onCallsFetched
     * scrolls the list to row 0 and clears it, so a change lands the user at the top rows.
     */
    private boolean mScrollToTop;
    private KeyguardManager mKeyguardManager;
    /**
     * Changed only through setVoicemailSourcesAvailable, which rebuilds the menu on a change.
     * setupMenuItems reads it to show the voicemail-only and show-all items.
     */
    private boolean mVoicemailSourcesAvailable = false;
    private VoicemailStatusHelper mVoicemailStatusHelper;
    private View mFragment;
    /**
     * True after the voicemail-only option is picked. fetchCalls then asks only for voicemail, and
     * startCallsQuery sets it back to false.
     */
    private boolean mShowingVoicemailOnly = false;
    /**
     * Call-type filter passed to every calls query and to the multiple-delete screen. It is saved
     * under "position" in onSaveInstanceState and restored in onCreate.
     */
    public int currentFilterType = CallUtils.FILTER_TYPE_ALL;
    /**
     * SIM filter value the list was last loaded with. onVisibilityChanged compares it to the
     * preference and reloads only when the two differ; onResume and the SIM picker keep it up to
     * date.
     */
    private long mNewSimId = CallAdapter.DEFAULT_SIM_SETTING_ALWAYS_ASK;
    private CallLogCursorAdapter mAdapter;
    private OnCallLogActionListener mOnCallLogActionListener;
    /**
     * Adapter position of the long-pressed row, with header rows already subtracted. It starts at
     * -1, and while it is negative the getSelected helpers return null and actionDeleteCurrent
     * does nothing.
     */
    private int mContextMenuSelectedItemIndex = -1;
    private TextView mEmptyTitle;
    /**
     * Mirrors the tab's visibility as set in onVisibilityChanged. onPrepareOptionsMenu configures
     * the items only while it is true.
     */
    private boolean mShowOptionsMenu;
    /**
     * These three flags gate destroyEmptyLoaderIfAllDataFetched. The placeholder loader is torn
     * down only when both calls and voicemail status have arrived while it is still running.
     */
    private boolean mEmptyLoaderRunning;
    private boolean mCallLogFetched;
    private boolean mVoicemailStatusFetched;
    private View mStatusMessageView;
    private TextView mStatusMessageText;
    private TextView mStatusMessageAction;
    private View mLoadingContainer;
    private TextView mLoadingContact;
    private ProgressBar mProgress;
    private AsyncTaskExecutor mAsyncTaskExecutor;
    private CallLogChangeObserver mCallLogChangeObserver;
    /**
     * Builds the long-press menu for one row. The header is the contact name, else the number,
     * else the unknown string. A row with neither name nor number gets only the delete item. Other
     * rows get the dialing and SMS items, add-to-contact only when the number has no name,
     * delete-all-same only with group headers, and one blacklist item when the number exists and
     * the firewall check passes.
     */
    private final View.OnCreateContextMenuListener mCalllogContexMenuListener =
            new View.OnCreateContextMenuListener() {
                public void onCreateContextMenu(ContextMenu menu, View v,
                                                ContextMenu.ContextMenuInfo menuInfo) {
                    CallUtils.logI("CallLogFragment onCreateContextMenu");
                    AdapterView.AdapterContextMenuInfo adapterMenuInfo;
                    try {
                        // Only AdapterContextMenuInfo carries the row position, so any other info
                        // type leaves the menu empty.
                        adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    } catch (ClassCastException e) {
                        CallUtils.logD("CallLogFragment onPrepareOptionsMenu", "exception=" + e);
                        return;
                    }
                    // The adapter position includes header views, so they are subtracted. For
                    // example, position 3 with one header selects adapter item 2. The stored index
                    // is read later by onContextItemSelected.
                    mContextMenuSelectedItemIndex =
                            adapterMenuInfo.position - getListView().getHeaderViewsCount();
                    String name = getSelectedEntryName();
                    String number = getSelectedEntryNumber();
                    if (!TextUtils.isEmpty(name)) {
                        menu.setHeaderTitle(name);
                    } else if (!TextUtils.isEmpty(number)) {
                        menu.setHeaderTitle(number);
                    } else {
                        menu.setHeaderTitle(
                                getActivity().getString(R.string.unknown));
                        menu.add(0, ContextMenuIds.DELETE_CURRENT, 0,
                                getString(R.string.menu_calllog_delete_current));
                        return;
                    }
                    if (CallAdapter.VIDEO_CALL_SUPPORT) {
                        menu.add(0, ContextMenuIds.VIDEO_DIAL, 0,
                                getString(R.string.menu_calllog_video_dial));
                    }
                    menu.add(0, ContextMenuIds.EDIT_BEFORE_DIAL, 0,
                            getString(R.string.menu_calllog_edit_before_dial));
                    menu.add(0, ContextMenuIds.IP_DIAL, 0,
                            getString(R.string.menu_calllog_ip_dial));
                    menu.add(0, ContextMenuIds.SEND_SMS, 0,
                            getString(R.string.menu_calllog_send_sms));
                    if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
                        menu.add(0, ContextMenuIds.ADD_TO_CONTACT, 0,
                                getString(R.string.menu_calllog_add_to_contact));
                    }
                    menu.add(0, ContextMenuIds.DELETE_CURRENT, 0,
                            getString(R.string.menu_calllog_delete_current));
                    if (CallFeature.SUPPORT_GROUP_HEADER) {
                        menu.add(0, ContextMenuIds.DELETE_ALL_SAME, 0,
                                getString(R.string.menu_calllog_delete_all_same));
                    }
                    if (!TextUtils.isEmpty(number)
                            && StaticUtility1.installCallFirewall(getActivity())) {
                        // Exactly one of add and remove is offered, chosen by whether the number
                        // is already on the local list.
                        if (CallAdapter.isLocalBlack(getActivity(), 1, number)) {
                            menu.add(0, ContextMenuIds.REMOVE_FROM_BACKLIST, 0, getString(
                                    R.string.menu_calllog_remove_from_blacklist));
                        } else {
                            menu.add(0, ContextMenuIds.ADD_TO_BLACKLIST, 0,
                                    getString(R.string.menu_calllog_add_to_blacklist));
                        }
                    }
                }
            };
    /**
     * Runs on the thread that creates the fragment. It handles the SIM update registration and the
     * delayed spinner message queued by startCallsQuery.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CallUtils.logD("CallLogFragment handleMessage", "msg=" + msg.what);
            switch (msg.what) {
                case SIM_INFO_UPDATE_MESSAGE:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case WAIT_CURSOR_START:
                    CallUtils.logD("CallLogFragment WAIT_CURSOR_START",
                            "isFinished=" + isFinished);
                    // If isFinished is already true, the calls arrived within the delay, so the
                    // spinner stays hidden and the empty text is left alone.
                    if (!isFinished) {
                        // The empty text is cleared so it doesn't show next to the spinner;
                        // onCallsFetched restores it.
                        mEmptyTitle.setText("");
                        mLoadingContainer.setVisibility(View.VISIBLE);
                        mLoadingContact.setVisibility(View.VISIBLE);
                        mProgress.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    public AlertDialog mSelectResDialog = null;
    private int miModeFlag = FLAG_FILTER_MODE_NORMAL;

    @Override
    public void onCreate(Bundle state) {
        CallUtils.logI("CallLogFragment onCreate begin");
        super.onCreate(state);
        if (state != null) {
            currentFilterType = state.getInt("position", CallUtils.FILTER_TYPE_ALL);
            CallUtils.logD("CallLogFragment onCreate begin", "currentFilterType=" + currentFilterType);
        }
        mCallLogQueryHandler = new CallLogQueryHandler(getActivity().getContentResolver(), this);
        mVoicemailStatusHelper = new VoicemailStatusHelperImpl();
        mKeyguardManager = (KeyguardManager) getActivity().getSystemService(
                Context.KEYGUARD_SERVICE);
        setHasOptionsMenu(true);
        SIMInfoWrapper.getDefault(getActivity()).
                registerForSimInfoUpdate(mHandler, SIM_INFO_UPDATE_MESSAGE, null);
        mCallLogChangeObserver = new CallLogChangeObserver();
        // The second argument is true, so changes below the calls uri also notify. The observer
        // only flags a scroll to the top; it starts no query itself.
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://call_log/calls/"), true,
                mCallLogChangeObserver);
        int simId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("calllog_sim_filter", -1);
        if (SIMInfo.getSlotById(getActivity(), simId) == -1) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putInt("calllog_sim_filter", CallUtils.FILTER_ALL_RESOURCES);
            // commit writes synchronously, so the reads in onResume and fetchCalls see the reset
            // value.
            editor.commit();
        }
        CallUtils.logI("CallLogFragment onCreate end");
    }

    /**
     * Result callback from CallLogQueryHandler. If the activity is gone or finishing, the cursor
     * is closed here because no adapter takes it. Otherwise the adapter gets the cursor and the
     * menu is rebuilt so delete items follow the new row count. Any pending scroll to the top is
     * then applied, the spinner is hidden, the empty text is restored, and the load-finish
     * listener is told.
     */
    public void onCallsFetched(Cursor cursor) {
        CallUtils.logI("CallLogFragment onCallsFetched");
        if (getActivity() == null || getActivity().isFinishing()) {
            if (cursor != null) {
                cursor.close();
            }

            return;
        }
        mAdapter.setLoading(false);
        // Hands the cursor to the adapter; onDestroy passes null later to release it.
        mAdapter.changeCursor(cursor);
        // The menu is rebuilt so setupMenuItems can enable or disable the delete items for the new
        // row count.
        getActivity().invalidateOptionsMenu();

        if (mScrollToTop) {
            ListView mListView;
            try {
                mListView = getListView();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            CallUtils.logI("CallLogFragment onCallsFetched The listview will go to first position");
            mListView.setSelection(0);
            mScrollToTop = false;
        }
        mCallLogFetched = true;
        // Set before the loading views are hidden, so a WAIT_CURSOR_START message still in the
        // queue finds the load done and does nothing.
        isFinished = true;
        mLoadingContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        mLoadingContainer.setVisibility(View.GONE);
        mLoadingContact.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mEmptyTitle.setText(R.string.recentCalls_empty);
        destroyEmptyLoaderIfAllDataFetched();
        if (mCallLogLoadFinishListener != null) {
            mCallLogLoadFinishListener.OnCallLogLoadFinishListener();
        }
    }

    @Override
    public void onVoicemailStatusFetched(Cursor statusCursor) {
        CallUtils.logI("CallLogFragment onVoicemailStatusFetched");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        updateVoicemailStatusMessage(statusCursor);
        int activeSources = mVoicemailStatusHelper.getNumberActivityVoicemailSources(statusCursor);
        // A count of zero means no active source, which hides both voicemail menu items.
        setVoicemailSourcesAvailable(activeSources != 0);

        MoreCloseables.closeQuietly(statusCursor);
        mVoicemailStatusFetched = true;
        destroyEmptyLoaderIfAllDataFetched();
    }

    /**
     * Called from both fetch callbacks, so whichever result arrives second destroys the loader.
     * For example, if calls arrive first, mVoicemailStatusFetched is still false and nothing
     * happens; when the voicemail status follows, all three flags are true and the loader is
     * destroyed once. Clearing mEmptyLoaderRunning stops a second destroy.
     */
    private void destroyEmptyLoaderIfAllDataFetched() {
        CallUtils.logI("CallLogFragment destroyEmptyLoaderIfAllDataFetched begin");
        if (mCallLogFetched && mVoicemailStatusFetched && mEmptyLoaderRunning) {
            mEmptyLoaderRunning = false;
            getLoaderManager().destroyLoader(EMPTY_LOADER_ID);
        }
        CallUtils.logI("CallLogFragment destroyEmptyLoaderIfAllDataFetched end");
    }

    /**
     * Rebuilds the menu only on an actual change, so repeated status results with the same answer
     * leave it alone.
     */
    private void setVoicemailSourcesAvailable(boolean voicemailSourcesAvailable) {
        CallUtils.logI("CallLogFragment setVoicemailSourcesAvailable");
        if (mVoicemailSourcesAvailable != voicemailSourcesAvailable) {
            mVoicemailSourcesAvailable = voicemailSourcesAvailable;
            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Returns View.GONE before onCreateView has run, so callers treat a fragment with no view as
     * hidden.
     */
    public int getVisibility() {
        return mFragment != null ? mFragment.getVisibility() : View.GONE;
    }

    public void setVisibility(int visibility) {
        if (mFragment != null) {
            mFragment.setVisibility(visibility);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        CallUtils.logI("CallLogFragment onCreateView begin");
        mFragment = inflater.inflate(R.layout.call_log_fragment, container, false);
        mLoadingContainer = mFragment.findViewById(R.id.loading_container);
        mLoadingContainer.setVisibility(View.GONE);
        mEmptyTitle = (TextView) mFragment.findViewById(android.R.id.empty);
        mEmptyTitle.setText(R.string.recentCalls_empty);
        mCallLogFilterTitle = (TextView) mFragment.findViewById(R.id.calllog_filter_title);
        mLoadingContact = (TextView) mFragment.findViewById(R.id.loading_contact);
        mLoadingContact.setVisibility(View.GONE);
        mProgress = (ProgressBar) mFragment.findViewById(R.id.progress_loading_contact);
        mProgress.setVisibility(View.GONE);
        mStatusMessageView = mFragment.findViewById(R.id.voicemail_status);
        mStatusMessageText = (TextView) mFragment.findViewById(R.id.voicemail_status_message);
        mStatusMessageAction = (TextView) mFragment.findViewById(R.id.voicemail_status_action);
        mAsyncTaskExecutor = AsyncTaskExecutors.createThreadPoolExecutor();
        CallUtils.logI("CallLogFragment onCreateView begin");
        return mFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CallUtils.logI("CallLogFragment onViewCreated begin");
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created here and nowhere else. startCallsQuery and onDestroy use mAdapter
        // without a null check, so they rely on this having run.
        mAdapter = new CallLogCursorAdapter(getActivity(), this);
        setListAdapter(mAdapter);
        ListView listView = getListView();
        if (listView != null) {
            listView.setItemsCanFocus(true);
            // Scroll state pauses and resumes the adapter in onScrollStateChanged.
            listView.setOnScrollListener(this);
            listView.setOnCreateContextMenuListener(mCalllogContexMenuListener);
            // Only the main host activity has a sliding menu, and this list view is attached to
            // it.
            if (getActivity() instanceof IdeafriendMainActivity) {
                ((IdeafriendMainActivity) getActivity()).getSlidingMenu().attachListView(listView,
                        SlidingMenu.TYPE_CALLLOG);
            }
        }
        CallUtils.logI("CallLogFragment onViewCreated end");
    }

    @Override
    public void onStart() {
        CallUtils.logI("CallLogFragment onStart");
        // A placeholder loader kept until both query results arrive. mEmptyLoaderRunning records
        // that it exists, so destroyEmptyLoaderIfAllDataFetched destroys it only once.
        getLoaderManager().initLoader(EMPTY_LOADER_ID, null,
                new EmptyLoader.Callback(getActivity()));
        mEmptyLoaderRunning = true;

        super.onStart();
    }

    @Override
    public void onResume() {
        CallUtils.logI("CallLogFragment onResume begin");

        super.onResume();
        PhoneNumberHelper.getVoiceMailNumber();
        refreshData();
        mNewSimId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("calllog_sim_filter", -1);
        CallUtils.logI("CallLogFragment onResume end");
    }

    /**
     * Closes the inline row menu of the new-style list by clearing the adapter's clicked position.
     * A bRefresh of true redraws at once. refreshData passes false because a new cursor follows
     * from its query.
     */
    public void resetCallMenu(boolean bRefresh) {
        if (CallFeature.SUPPORT_LIST_MENU_NEW_STYLE) {
            if (mAdapter != null) {
                mAdapter.resetClickedPosition();
                if (bRefresh) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Routes a tap on a row. The load-finish listener is told first. A two-pane listener, if set,
     * then takes the tap. Otherwise the click setting may dial at once when the number can be
     * called, and failing that the row opens its details: as an inline row menu in the new style,
     * or as the detail activity otherwise.
     */
    public void onListItemClick(ListView lv, View v, int position, long id) {
        super.onListItemClick(lv, v, position, id);

        // Only call log rows carry their ContactInfo as tag, so other views are ignored.
        if (v == null || !(v.getTag() instanceof ContactInfo)) {
            new Exception("CallLogFragment exception").printStackTrace();
            return;
        }
        Context context = getActivity();

        ContactInfo info = (ContactInfo) v.getTag();
        if (mCallLogLoadFinishListener != null) {
            mCallLogLoadFinishListener.onCallLogSelected(info);
        }
        // on tablets the host shows the row's contact next to the list
        if (mOnCallLogActionListener != null) {
            mOnCallLogActionListener.onListItemClick(info);
            return;
        }
        // the setting "Tap on a call log row": a call to the number, or the details of its calls
        if (ContactAndDialSettingFragment.getCalllogClickActionType(context)
                == ContactAndDialSettingFragment.CalllogClickActionType.makeCall
                && PhoneNumberHelper.canPlaceCallsTo(info.number)) {
            StaticUtility1.startNewDialNumberIntent(context, info.number);
            return;
        }
        // The lookup uri falls back from the contact's lookup uri, to the call log's stored lookup
        // string, to null. Rows without a contact still get a provider.
        IntentProvider iProvider = IntentProvider.getCallDetailIntentProvider(info.lookupUri != null
                ? info.lookupUri : (info.calllog_lookup != null ? Uri.parse(info.calllog_lookup) : null),
                info.number, info.callogId);
        if (iProvider != null) {
            if (CallFeature.SUPPORT_LIST_MENU_NEW_STYLE) {
                if (mAdapter != null) {
                    int currClickedPos = mAdapter.getClickedPosition();
                    // A tap on the row whose menu is open closes it; a tap on any other row moves
                    // the menu to that row.
                    if (currClickedPos > -1 && currClickedPos == position) {
                        mAdapter.resetClickedPosition();
                    } else {
                        mAdapter.setClickedPosition(position);
                        int callMenuHeight = ((CallLogListItemView) v.findViewById(
                                R.id.call_log_list_item_view)).getCallLogMenuViewHeight();
                        // First case: call menu max height should not exceed calllog listView bottom
                        int dy = (v.getTop() + v.getHeight() + callMenuHeight) - lv.getBottom();
                        if (dy > 0) {
                            // When exceed, re-location needed
                            mSelectionPosition = position;
                            // The row's new top is its current y minus the overflow. The selection
                            // is posted so it runs after this handler returns and the list has
                            // been redrawn with the open menu.
                            mShiftY = (int) v.getY() - dy;
                            lv.post(new PerformSetSelectionFromTop());
                        }
                        if (getActivity() instanceof ICallActivityListener) {
                            ((ICallActivityListener) getActivity()).showDialpad(false);
                        }
                    }
                    // Redraws in both branches, so the menu opens or closes right away.
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Without the new-style menu, a tap opens the call detail screen from the
                // provider's intent.
                Intent intent =
                        iProvider.getIntent(context)
                                .putExtra("follow_sim_management", true);
                StaticUtility1.setActivityIntentInternalComponent(this, intent);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Shows only the first status message, and hides the bar when there are none. The text and the
     * action label are set only when the message supplies them. The action button shows only when
     * the message has an action uri, and tapping it opens that uri with ACTION_VIEW.
     */
    private void updateVoicemailStatusMessage(Cursor statusCursor) {
        List<VoicemailStatusHelper.StatusMessage> messages = mVoicemailStatusHelper.getStatusMessages(statusCursor);
        if (messages.size() == 0) {
            mStatusMessageView.setVisibility(View.GONE);
        } else {
            mStatusMessageView.setVisibility(View.VISIBLE);
            final VoicemailStatusHelper.StatusMessage message = messages.get(0);
            if (message.showInCallLog()) {
                mStatusMessageText.setText(message.callLogMessageId);
            }
            if (message.actionMessageId != -1) {
                mStatusMessageAction.setText(message.actionMessageId);
            }
            if (message.actionUri != null) {
                mStatusMessageAction.setVisibility(View.VISIBLE);
                mStatusMessageAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, message.actionUri);
                        StaticUtility1.setActivityIntentInternalComponent(CallLogFragment.this, intent);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                mStatusMessageAction.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        CallUtils.logI("CallLogFragment onPause");
        super.onPause();
        if (CallFeature.SUPPORT_LIST_MENU_NEW_STYLE) {
            // Any open row menu is closed and redrawn when the fragment leaves the foreground.
            resetCallMenu(true);
        }
    }

    @Override
    public void onStop() {
        CallUtils.logI("CallLogFragment onStop");
        super.onStop();
        // Stopping counts as leaving, so missed calls are marked as read here as well as when the
        // tab hides.
        updateOnExit();
    }

    @Override
    public void onDestroy() {
        CallUtils.logI("CallLogFragment onDestroy");
        super.onDestroy();
        // Releases the adapter's cursor, then removes the SIM and content observer registrations
        // made in onCreate.
        mAdapter.changeCursor(null);
        SIMInfoWrapper.getDefault(getActivity()).unregisterForSimInfoUpdate(mHandler);
        getActivity().getContentResolver().unregisterContentObserver(mCallLogChangeObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back under the same key in onCreate.
        outState.putInt("position", currentFilterType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void fetchCalls() {
        CallUtils.logE("CallLogFragment fetchCalls", "mShowingVoicemailOnly=" + mShowingVoicemailOnly);
        if (mShowingVoicemailOnly) {
            mCallLogQueryHandler.fetchVoicemailOnly();
        } else {
            Activity activity = getActivity();
            if (activity == null) {
                // Without an activity the preference can't be read, so the all-SIM and all-type
                // filters are used directly.
                mCallLogQueryHandler.fetchCallsJionDataView(CallUtils.FILTER_SIM_ALL,
                        CallUtils.FILTER_TYPE_ALL);
            } else {
                int simFilter = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getInt("calllog_sim_filter",
                                CallUtils.FILTER_SIM_ALL);
                mCallLogQueryHandler.fetchCallsJionDataView(simFilter, currentFilterType);
            }
        }
    }

    /**
     * Marks the adapter as loading and queries by the SIM and type filters. Voicemail-only mode is
     * left, with the menu rebuilt when it was on. isFinished is cleared, and the spinner message
     * is queued only when the list has no rows, so a reload over existing rows keeps them showing
     * without a spinner.
     */
    public void startCallsQuery() {
        CallUtils.logD("CallLogFragment startCallsQuery", "currentFilterType=" + currentFilterType);
        mAdapter.setLoading(true);
        int simFilter = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt("calllog_sim_filter",
                        CallUtils.FILTER_SIM_ALL);
        mCallLogQueryHandler.fetchCallsJionDataView(simFilter, currentFilterType);
        if (mShowingVoicemailOnly) {
            mShowingVoicemailOnly = false;
            // The menu is rebuilt so the voicemail-only and show-all items swap back.
            getActivity().invalidateOptionsMenu();
        }
        int count = getListView().getCount();
        isFinished = false;
        if (count == 0) {
            CallUtils.logD("CallLogFragment startCallsQuery", "WAIT_CURSOR_DELAY_TIME");
            mHandler.sendMessageDelayed(mHandler.obtainMessage(WAIT_CURSOR_START), WAIT_CURSOR_DELAY_TIME);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        CallUtils.logI("CallLogFragment onCreateOptionsMenu");
        // getParent is null only for a top-level activity. An activity embedded in a parent gets
        // no menu from here, and its host calls onOptionsMenuCreate instead.
        if (getActivity().getParent() == null) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.call_log_options, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        CallUtils.logD("CallLogFragment onPrepareOptionsMenu", "mShowOptionsMenu=" + mShowOptionsMenu);
        if (getActivity().getParent() == null) {
            super.onPrepareOptionsMenu(menu);
            if (mShowOptionsMenu) {
                setupMenuItems(menu);
            }
        }
    }

    /**
     * When the list is visible, both delete items are shown and are enabled only when there are
     * rows. Voicemail items follow source availability and mode. The auto-rejected item shows only
     * when the operator matches the adapter's operator constant and the mode isn't auto-rejected.
     * These three are updated only when delete_all is in the menu. A hidden list hides both delete
     * items.
     */
    private void setupMenuItems(Menu menu) {
        MenuItem itemDeleteAll = menu.findItem(R.id.delete_all);
        MenuItem itemDeleteMultiple = menu.findItem(R.id.delete_mutiple_choice);
        if (mFragment.getVisibility() == View.VISIBLE) {
            if (itemDeleteAll != null) {
                itemDeleteAll.setVisible(true);
                itemDeleteAll.setEnabled(mAdapter != null && !mAdapter.isEmpty());

                MenuItem itemVoiceMailOnly = menu.findItem(R.id.show_voicemails_only);
                if (itemVoiceMailOnly != null) {
                    itemVoiceMailOnly.setVisible(mVoicemailSourcesAvailable && !mShowingVoicemailOnly);
                }

                MenuItem itemShowAllCalls = menu.findItem(R.id.show_all_calls);
                if (itemShowAllCalls != null) {
                    itemShowAllCalls.setVisible(mVoicemailSourcesAvailable && mShowingVoicemailOnly);
                }

                MenuItem itemAutoRejectedCalls = menu.findItem(R.id.show_auto_rejected_calls);
                if (itemAutoRejectedCalls != null) {
                    boolean bShowAutoRejectedMenu = false;
                    if (CallAdapter.CMCC == CallAdapter.getOperator()) {
                        bShowAutoRejectedMenu = true;
                    }

                    // The &= keeps the item hidden whenever auto-rejected mode is active, whatever
                    // the operator.
                    bShowAutoRejectedMenu &= !isAutoRejectedFilterMode();
                    itemAutoRejectedCalls.setVisible(bShowAutoRejectedMenu);
                }
            }

            if (itemDeleteMultiple != null) {
                itemDeleteMultiple.setVisible(true);
                itemDeleteMultiple.setEnabled(mAdapter != null && !mAdapter.isEmpty());
            }
        } else {
            if (itemDeleteAll != null) {
                itemDeleteAll.setVisible(false);
            }

            if (itemDeleteMultiple != null) {
                itemDeleteMultiple.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.show_voicemails_only:
                mCallLogQueryHandler.fetchVoicemailOnly();
                mShowingVoicemailOnly = true;
                break;

            case R.id.delete_all:
                // Deleting all goes through a confirmation dialog shown by the fragment manager.
                ClearCallLogDialog.show(getFragmentManager());
                break;

            case R.id.choose_resources:
                showChoiceResourceDialog();
                break;

            case R.id.delete_mutiple_choice:
                Intent intent = new Intent(getActivity(), CallLogMultipleDeleteActivity.class);
                intent.putExtra("calllog_type_filter", currentFilterType);
                StaticUtility1.setActivityIntentInternalComponent(this, intent);
                getActivity().startActivity(intent);
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String number = getSelectedEntryNumber();
        switch (item.getItemId()) {
            case ContextMenuIds.VIDEO_DIAL:
                if (number != null) {
                    actionVideoDial(number);
                }
                break;

            case ContextMenuIds.EDIT_BEFORE_DIAL:
                if (number != null) {
                    actionEditBeforeDial(number);
                }
                break;

            case ContextMenuIds.IP_DIAL:
                if (number != null) {
                    actionIpDial(number);
                }
                break;

            case ContextMenuIds.SEND_SMS:
                if (number != null) {
                    actionSendSMS(number);
                }
                break;

            case ContextMenuIds.ADD_TO_CONTACT:
                if (number != null) {
                    actionAddToContact(number);
                }
                break;

            case ContextMenuIds.DELETE_CURRENT:
                // With group headers, delete removes only the pressed group. Without them this
                // case falls through: a row with a number deletes every call of that number within
                // the current filters, and a row without one deletes the pressed row.
                if (CallFeature.SUPPORT_GROUP_HEADER) {
                    actionDeleteCurrent();
                    break;
                }
            case ContextMenuIds.DELETE_ALL_SAME:
                if (number != null) {
                    actionDeleteAllSame(number);
                } else {
                    actionDeleteCurrent();
                }
                break;

            case ContextMenuIds.ADD_TO_BLACKLIST:
                if (number != null) {
                    actionAddToBlacklist(number);
                }
                break;

            case ContextMenuIds.REMOVE_FROM_BACKLIST:
                if (number != null) {
                    actionFromBlacklist(number);
                }
                break;

            default:
                // Throws rather than returning false, so ids from any other menu must not be
                // routed here.
                throw new IllegalArgumentException("Unknown menu option " + item.getItemId());
        }

        return true;
    }

    /**
     * Returns the pressed row's number, or null. An empty value and the strings "-1", "-2" and
     * "-3" all count as no number, so no dial, message or blacklist action is built for them.
     */
    private String getSelectedEntryNumber() {
        CallUtils.logI("CallLogFragment getSelectedEntryNumber");
        // The item is read as a cursor, and getPosition() >= 0 guards against a cursor that isn't
        // on a row.
        Cursor cursor = mContextMenuSelectedItemIndex >= 0
                ? (Cursor) mAdapter.getItem(mContextMenuSelectedItemIndex) : null;
        String number = null;
        if (cursor != null && cursor.getPosition() >= 0) {
            // Column 1 is read as the number, and column 13 in getSelectedEntryName as the name,
            // from the row of the entry picked for the context menu.
            number = cursor.getString(CallLogQuery.NUMBER);
            if (TextUtils.isEmpty(number)
                    || number.equals("-1")
                    || number.equals("-2")
                    || number.equals("-3")) {
                CallUtils.logD("CallLogFragment getSelectedEntryNumber", "getSelectedEntryNumber:number =null");
                number = null;
            }
        } else {
            CallUtils.logD("CallLogFragment getSelectedEntryNumber", "cursor is null or not data");
        }
        return number;
    }

    /**
     * Same lookup as getSelectedEntryNumber, but with no filtering of the value, so an empty name
     * comes back as it is.
     */
    private String getSelectedEntryName() {
        CallUtils.logI("CallLogFragment getSelectedEntryName");
        Cursor cursor = mContextMenuSelectedItemIndex >= 0
                ? (Cursor) mAdapter.getItem(mContextMenuSelectedItemIndex) : null;
        String name = null;
        if (cursor != null && cursor.getPosition() >= 0) {
            name = cursor.getString(13);
        } else {
            CallUtils.logD("CallLogFragment getSelectedEntryName", "cursor is null or not data");
        }
        return name;
    }

    /**
     * Places a privileged call to the tel uri with the video extra set to true.
     */
    private void actionVideoDial(String number) {
        CallUtils.logD("CallLogFragment getSelectedEntryName", "number=" + number);
        if (number != null) {
            Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.fromParts("tel", number, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.android.phone.extra.video", true);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        }
    }

    /**
     * Opens the tel uri with ACTION_VIEW, which shows the number for editing instead of calling
     * it.
     */
    private void actionEditBeforeDial(String number) {
        CallUtils.logD("CallLogFragment actionEditBeforeDial", "number=" + number);
        if (number != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", number, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        }
    }

    /**
     * Places a privileged call to the tel uri with the ip extra set to true.
     */
    private void actionIpDial(String number) {
        CallUtils.logD("CallLogFragment actionIpDial", "number=" + number);
        if (number != null) {
            Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.fromParts("tel", number, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.android.phone.extra.ip", true);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        }
    }

    /**
     * Opens message composing to the number through ACTION_SENDTO with an sms uri.
     */
    private void actionSendSMS(String number) {
        CallUtils.logD("CallLogFragment actionSendSMS", "number=" + number);
        if (number != null) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        }
    }

    /**
     * Shows the add-or-insert contact chooser. The dialog is created and held as final before the
     * callback is set, so the callback can dismiss it once an item is picked.
     */
    private void actionAddToContact(String number) {
        CallUtils.logD("CallLogFragment actionAddToContact", "number=" + number);
        if (!TextUtils.isEmpty(number)) {
            AddInsertContactDialog aicd = new AddInsertContactDialog();
            final AlertDialog ab = aicd.getDialog(getActivity(), number).create();
            aicd.setOnClickCallBackListener(new AddInsertContactDialog.OnClickCallBackListener() {
                public void clickItemCallBack() {
                    ab.dismiss();
                }
            });
            ab.show();
        }
    }

    /**
     * Collects the ids of every row in the pressed group by reading the cursor from the group's
     * first row and moving forward groupSize times. For example, a group of 3 with ids 41, 40 and
     * 39 gives "41,40,39". The rows are then deleted in the background and the list reloads. A
     * negative index or an empty group does nothing.
     */
    private void actionDeleteCurrent() {
        CallUtils.logD("CallLogFragment actionDeleteCurrent", "mContextMenuSelectedItemIndex=" + mContextMenuSelectedItemIndex);
        if (mContextMenuSelectedItemIndex >= 0) {
            final StringBuilder callIds = new StringBuilder();
            int groupSize = mAdapter.getGroupSize(mContextMenuSelectedItemIndex);
            Cursor cursor = (Cursor) mAdapter.getItem(mContextMenuSelectedItemIndex);
            if (groupSize > 0) {
                for (int index = 0; index < groupSize; index++) {
                    long id = cursor.getLong(CallLogQuery.ID);
                    if (callIds.length() != 0) {
                        callIds.append(",");
                    }
                    callIds.append(id);
                    cursor.moveToNext();
                }
                CallUtils.logD("CallLogFragment actionDeleteCurrent", "callIds=" + callIds);
                // The id list is built on the main thread and only the delete runs in the
                // background. onPostExecute reloads the list on the main thread afterwards.
                mAsyncTaskExecutor.submit(Tasks.REMOVE_FROM_CALL_LOG_AND_FINISH, new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        getActivity().getContentResolver().delete(
                                CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL,
                                CallLog.Calls._ID + " IN (" + callIds + ")",
                                null);
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void result) {
                        refreshData();
                    }
                });
            }
        }
    }

    /**
     * Queries the filter uri for the number with the list's own SIM and type selection, so only
     * calls matching the current filters are gathered. Their ids are collected, deleted in the
     * background, and the list reloads. The id query runs on the main thread.
     */
    private void actionDeleteAllSame(String number) {
        CallUtils.logD("CallLogFragment actionDeleteCurrent", "number=" + number);
        if (number != null) {
            final StringBuilder callIds = new StringBuilder();
            Cursor cursor = null;
            ContentResolver resolver = getActivity().getContentResolver();
            Uri calllogUri = Uri.withAppendedPath(CallLog.Calls.CONTENT_FILTER_URI, Uri.encode(number));
            int simFilter = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getInt("calllog_sim_filter",
                            CallUtils.FILTER_SIM_ALL);
            String selection = mCallLogQueryHandler.getSelectionOuter(simFilter, currentFilterType);

            cursor = resolver.query(calllogUri, CallLogQuery.CALL_LOG_PROJECTION, selection, null, null);
            try {
                // moveToNext puts the cursor on the first row. The loop then reads getCount rows,
                // advancing after each one.
                if (cursor != null && cursor.moveToNext()) {
                    int sameNumberCallCount = cursor.getCount();
                    for (int i = 0; i < sameNumberCallCount; i++, cursor.moveToNext()) {
                        if (callIds.length() != 0) {
                            callIds.append(",");
                            Uri.withAppendedPath(CallLog.Calls.CONTENT_FILTER_URI, Uri.encode(number));
                        }
                        // The id is appended to a uri and parsed back, so the value added is the
                        // row's id itself.
                        callIds.append(ContentUris.parseId(ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL,
                                cursor.getLong(CallLogQuery.CALL_LOG_ID))));
                    }
                }
            } catch (Exception e) {
                CallUtils.logE("CallLogFragment actionDeleteAllSame", "exception" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            mAsyncTaskExecutor.submit(Tasks.REMOVE_FROM_CALL_LOG_AND_FINISH, new AsyncTask<Void, Void, Void>() {

                @Override
                public Void doInBackground(Void... param) {
                    getActivity().getContentResolver().delete(
                            CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL,
                            CallLog.Calls._ID + " IN (" + callIds + ")",
                            null);
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    refreshData();
                }

            });
        }
    }

    private void actionAddToBlacklist(String number) {
        CallUtils.logD("CallLogFragment actionAddToBlacklist", "number=" + number);
        if (number != null) {
            addCallFirewallPromtion(getActivity(), number, null, true);
        }
    }

    private void actionFromBlacklist(String number) {
        CallUtils.logD("CallLogFragment actionFromBlacklist", "number=" + number);
        if (number != null) {
            addCallFirewallPromtion(getActivity(), number, null, false);
        }
    }

    /**
     * Asks for confirmation, then on OK adds the number to the local list or removes it, depending
     * on bAdd. A toast reports success or failure based on the returned flag, and Cancel only
     * closes the dialog.
     */
    public void addCallFirewallPromtion(
            final Context context, final String number, String name, final boolean bAdd) {
        CallUtils.logI("CallLogFragment addCallFirewallPromtion");
        int messageId = bAdd ? R.string.call_firewall_black_list_msg : R.string.remove_from_blacklist_msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.call_firewall_title)
                .setMessage(messageId);
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean operationflag = false;
                        if (bAdd) {
                            operationflag = CallAdapter.insertLocalBlack(context, 1, number);
                        } else {
                            operationflag = CallAdapter.delLocalBlack(context, 1, number);
                        }

                        // Second case:insert failed message
                        if (!operationflag) {
                            int msgId = bAdd ? R.string.call_firewall_add_fail_msg : R.string.call_firewall_remove_fail_msg;
                            Toast.makeText(context.getApplicationContext(), msgId, Toast.LENGTH_SHORT).show();
                        } else {
                            // Third case:insert succeed message
                            int successMsgId = bAdd ? R.string.call_firewall_add_success_msg : R.string.call_firewall_remove_succcess_msg;
                            Toast.makeText(context.getApplicationContext(), successMsgId, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    /**
     * Calls the focused row, or the first row when none has focus. A uri-style number goes out as
     * a sip uri. An incoming or missed number with no leading + is replaced by a number looked up
     * from contacts through the adapter, using the row's country. Both kinds go to the phone app's
     * outgoing call broadcaster, excluded from recents.
     */
    public void callSelectedEntry() {
        CallUtils.logI("CallLogFragment callSelectedEntry");
        // getSelectedItemPosition returns a negative value when no row has focus, so row 0 is used
        // instead.
        int position = getListView().getSelectedItemPosition();
        if (position < 0) {
            position = 0;
        }
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        if (cursor != null) {
            String number = cursor.getString(CallLogQuery.NUMBER);
            if (!TextUtils.isEmpty(number)
                    && !number.equals("-1")
                    && !number.equals("-2")
                    && !number.equals("-3")) {
                Intent intent;
                if (PhoneNumberUtils.isUriNumber(number)) {
                    intent = new Intent(Intent.ACTION_CALL_PRIVILEGED,
                            Uri.fromParts("sip", number, null));
                    intent.setClassName("com.android.phone",
                            "com.android.phone.OutgoingCallBroadcaster");
                } else {
                    int callType = cursor.getInt(CallLogQuery.CALL_TYPE);
                    // Only incoming or missed numbers without a leading + are looked up again;
                    // other numbers are dialed as stored.
                    if (!number.startsWith("+") && (callType == CallLog.Calls.INCOMING_TYPE
                            || callType == CallLog.Calls.MISSED_TYPE)) {
                        String countryIso = cursor.getString(CallLogQuery.COUNTRY_ISO);
                        number = mAdapter.getBetterNumberFromContacts(number, countryIso);
                    }
                    intent = new Intent(Intent.ACTION_CALL_PRIVILEGED,
                            Uri.fromParts("tel", number, null));
                    intent.setClassName("com.android.phone",
                            "com.android.phone.OutgoingCallBroadcaster");
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                StaticUtility1.setActivityIntentInternalComponent(this, intent);
                startActivity(intent);
            }
        }
    }

    public CallLogCursorAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Becoming visible reloads only if the SIM filter preference differs from mNewSimId. For
     * example, a stored 3 and a preference of 5 reloads and stores 5, while equal values skip the
     * query. Becoming hidden always runs updateOnExit, which marks missed calls as read.
     */
    public void onVisibilityChanged(boolean visible) {
        CallUtils.logD("CallLogFragment onVisibilityChanged", "visible=" + visible);
        mShowOptionsMenu = visible;
        if (visible && isResumed()) {
            // Widened to long for the comparison with mNewSimId.
            long tempNewSimId = (long) PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("calllog_sim_filter", -1);
            CallUtils.logD("CallLogFragment onVisibilityChanged", "mNewSimId=" + mNewSimId + ";tempNewSimId=" + tempNewSimId);
            if (mNewSimId != tempNewSimId) {
                refreshData();
                mNewSimId = tempNewSimId;
            }
        }
        if (!visible)
            updateOnExit();
    }

    /**
     * Called by a host that owns the menu. Unlike onPrepareOptionsMenu, it doesn't check
     * mShowOptionsMenu.
     */
    public void onActivityPrepareOptionsMenu(Menu menu) {
        CallUtils.logI("CallLogFragment onActivityPrepareOptionsMenu");
        setupMenuItems(menu);
    }

    /**
     * The new filter takes effect at once, because refreshData queries with it.
     */
    public void setFilterType(int filterType) {
        currentFilterType = filterType;
        refreshData();
    }

    /**
     * Runs in this order: close any row menu without redrawing, start the query, then mark calls
     * old. Resume, tab changes, deletes, new intents and filter changes all reload through here.
     */
    private void refreshData() {
        CallUtils.logI("CallLogFragment refreshData begin");
        if (CallFeature.SUPPORT_LIST_MENU_NEW_STYLE) {
            resetCallMenu(false);
        }
        startCallsQuery();
        updateOnEntry();
        CallUtils.logI("CallLogFragment refreshData end");
    }

    /**
     * Cancels the missed call notification through TelecomManager. A SecurityException is logged
     * instead of thrown, so the reload goes on.
     */
    private void removeMissedCallNotifications() {
        try {
            TelecomManager telecom = (TelecomManager) getActivity().getSystemService(Context.TELECOM_SERVICE);
            if (telecom != null) {
                telecom.cancelMissedCallsNotification();
            } else {
                CallUtils.logD("CallLogFragment refreshData begin", "Telecom service is null");
            }
        } catch (SecurityException e) {
            CallUtils.logE("CallLogFragment refreshData begin", "cancel exception=" + e);
        }
    }

    private void updateOnExit() {
        updateOnTransition(false);
    }

    public void updateOnEntry() {
        updateOnTransition(true);
    }

    /**
     * Does nothing while the keyguard restricts input, so calls viewed from a locked screen stay
     * unread. On exit, missed calls are also marked as read. On both entry and exit new calls are
     * marked old and the missed call notification is removed; with group headers this happens only
     * when the host is showing the call log tab.
     */
    private void updateOnTransition(boolean onEntry) {
        if (mKeyguardManager != null && !mKeyguardManager.inKeyguardRestrictedInputMode()) {
            if (!onEntry) {
                mCallLogQueryHandler.markMissedCallsAsRead();
            }

            if (CallFeature.SUPPORT_GROUP_HEADER) {
                // With group headers, the marking happens only while the host shows the call
                // log tab.
                if (getActivity() instanceof IdeafriendMainActivity && CALLLOG_TAG_STRING.equals(
                        ((IdeafriendMainActivity) getActivity()).getCurrentTabIndex())) {
                    mCallLogQueryHandler.markNewCallsAsOld();
                    removeMissedCallNotifications();
                }
            } else {
                mCallLogQueryHandler.markNewCallsAsOld();
                removeMissedCallNotifications();
            }
        }
    }

    private void updateVoicemailNotifications() {
        Intent serviceIntent = new Intent(getActivity(), CallLogNotificationsService.class);
        serviceIntent.setAction("com.lenovo.ideafriend.contacts.calllog.UPDATE_NOTIFICATIONS");
        getActivity().startService(serviceIntent);
    }

    @Override
    public void onCallsDeleted() {
        CallUtils.logI("CallLogFragment onCallsDeleted");
    }

    /**
     * Picker for the SIM filter. A String item means all resources; an Integer means sip when it
     * equals the internet-call setting, and slot 0 or slot 1 otherwise. Picking the current value
     * returns with nothing changed. Any other pick stores the new id, updates mNewSimId so
     * onVisibilityChanged won't query again, commits and reloads.
     */
    public void showChoiceResourceDialog() {
        final String title = getActivity().getResources().getString(R.string.choose_resources_header);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int resId = 0;
                dialog.dismiss();
                // Read before editing, so a pick equal to the current filter can return early.
                int oriSim = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("calllog_sim_filter", -1);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                AlertDialog alertDialog = (AlertDialog) dialog;
                Object obj = alertDialog.getListView().getAdapter().getItem(which);
                if (obj instanceof String) {
                    resId = R.string.all_resources;
                } else if (obj instanceof Integer) {
                    if (((Integer) obj).intValue() == (int) CallAdapter.VOICE_CALL_SIM_SETTING_INTERNET) {
                        resId = R.string.call_sipcall;
                    } else if (((Integer) obj).intValue() == 0) {
                        resId = R.string.sim1;
                    } else if (((Integer) obj).intValue() == 1) {
                        resId = R.string.sim2;
                    } else {
                        CallUtils.logD("CallLogFragment showChoiceResourceDialog", "OnClick Error!");
                    }
                }
                long newsimid = CallAdapter.DEFAULT_SIM_SETTING_ALWAYS_ASK;
                switch (resId) {
                    case R.string.call_sipcall: {
                        if (oriSim == CallUtils.FILTER_SIP_CALL) {
                            CallUtils.logD("CallLogFragment showChoiceResourceDialog", "currentSim=20004");
                            return;
                        }
                        editor.putInt("calllog_sim_filter", CallUtils.FILTER_SIP_CALL);
                        newsimid = CallUtils.FILTER_SIP_CALL;
                        break;
                    }
                    case R.string.sim1: {
                        // The preference stores SIM ids, not slot numbers, so slot 0 is first
                        // mapped to its id.
                        int sim1ID = CallLogSimInfoHelper.getSimIdBySlotID(0);
                        if (oriSim == sim1ID) {
                            CallUtils.logD("CallLogFragment showChoiceResourceDialog", "currentSim=" + sim1ID);
                            return;
                        }
                        editor.putInt("calllog_sim_filter", sim1ID);
                        newsimid = sim1ID;
                        break;
                    }
                    case R.string.sim2: {
                        int sim2ID = CallLogSimInfoHelper.getSimIdBySlotID(1);
                        if (oriSim == sim2ID) {
                            CallUtils.logD("CallLogFragment showChoiceResourceDialog", "currentSim=" + sim2ID);
                            return;
                        }
                        editor.putInt("calllog_sim_filter", sim2ID);
                        newsimid = sim2ID;
                        break;
                    }
                    case R.string.all_resources: {
                        if (oriSim == CallUtils.FILTER_ALL_RESOURCES) {
                            CallUtils.logD("CallLogFragment showChoiceResourceDialog", "currentSim=20005");
                            return;
                        }
                        editor.putInt("calllog_sim_filter", CallUtils.FILTER_ALL_RESOURCES);
                        newsimid = CallUtils.FILTER_ALL_RESOURCES;
                        break;
                    }
                    // An unmatched pick still reaches the commit and reload below, with mNewSimId
                    // set to the always-ask value.
                    default: {
                        CallUtils.logD("CallLogFragment showChoiceResourceDialog", getResources().getResourceEntryName(resId));
                        break;
                    }
                }
                CallUtils.logD("CallLogFragment showChoiceResourceDialog", "newsimid=" + newsimid);
                // Updated before the reload, so the next visibility change sees this value as
                // already loaded.
                mNewSimId = newsimid;
                editor.commit();
                refreshData();
            }
        };
        // The current filter preselects its item in the picker, with all resources when the
        // preference is unset.
        int choiceItem = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("calllog_sim_filter", CallUtils.FILTER_ALL_RESOURCES);
        CallUtils.logD("CallLogFragment showChoiceResourceDialog", "choiceItem=" + choiceItem);
        mSelectResDialog = SimPickerDialog.createSingleChoice(getActivity(), title, choiceItem, clickListener);
        mSelectResDialog.show();
    }

    /**
     * True only when miModeFlag equals the auto-rejected value; setupMenuItems then hides the
     * auto-rejected entry.
     */
    public boolean isAutoRejectedFilterMode() {
        boolean bAutoRejected = false;
        if (FLAG_FILTER_MODE_AUTO_REJECTED == miModeFlag) {
            bAutoRejected = true;
        }

        return bAutoRejected;
    }

    /**
     * Applies the scroll that onListItemClick left pending, then resets it to -1 and 0, so a later
     * run without a new request does nothing.
     */
    private final class PerformSetSelectionFromTop implements Runnable {

        public void run() {
            ListView lv = getListView();
            if (lv != null) {
                if (mSelectionPosition != -1) {
                    lv.setSelectionFromTop(mSelectionPosition, mShiftY);
                }
                mSelectionPosition = -1;
                mShiftY = 0;
            }
        }
    }

    /**
     * Pending row and top offset for PerformSetSelectionFromTop; a row of -1 means nothing is
     * pending.
     */
    private int mSelectionPosition = -1;
    private int mShiftY = 0;

    /**
     * Adapter work pauses during a scroll or fling and resumes when the list is idle. Any scroll
     * also hides the host's dialpad.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (mAdapter != null) {
                mAdapter.resume();
            }
        } else {
            if (mAdapter != null) {
                mAdapter.pause();
            }
            if (getActivity() instanceof ICallActivityListener) {
                ((ICallActivityListener) getActivity()).showDialpad(false);
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Returns null when the host activity doesn't supply a digits widget.
     */
    public EditText getDigits() {
        if (getActivity() instanceof ICallActivityListener) {
            return ((ICallActivityListener) getActivity()).getDigitsWidget();
        } else {
            return null;
        }
    }

    /** Told of a tap on a row, in place of opening the call details (the tablet's two panes). */
    public interface OnCallLogActionListener {
        void onListItemClick(ContactInfo contactInfo);
    }

    /**
     * While set, taps on rows go to this listener and skip the dial and detail paths.
     */
    public void setOnCallLogActionListener(OnCallLogActionListener listener) {
        mOnCallLogActionListener = listener;
    }

    /** How many rows the list shows. */
    public int getListCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public void onTabChanged() {
        onVisibilityChanged(true);
    }

    /** The call log tab is tapped again: back to the newest calls. */
    @Override
    public void onTabUnchanged() {
        // The getView check avoids calling getListView before the view exists.
        if (getView() != null && mAdapter != null && mAdapter.getCount() > 0) {
            getListView().setSelection(0);
        }
    }

    @Override
    public void onTabHide() {
        // Hiding the tab marks missed calls as read through onVisibilityChanged.
        onVisibilityChanged(false);
    }

    @Override
    public void setActionBar() {
        // Only the main host activity provides the action bar interface that gets the title.
        if (getActivity() instanceof IdeafriendMainActivity) {
            ((IdeafriendMainActivity) getActivity()).getIdeafriendBaseInterface()
                    .setActionBarTitle(R.string.calllog_title);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // New intents reload only while resumed, since onResume reloads anyway.
        if (isResumed()) {
            refreshData();
        }
    }

    @Override
    public boolean onBackKeyPress() {
        return false;
    }

    /**
     * Keys passed to mAsyncTaskExecutor.submit to label background work; both deletes use
     * REMOVE_FROM_CALL_LOG_AND_FINISH.
     */
    public enum Tasks {
        MARK_VOICEMAIL_READ,
        DELETE_VOICEMAIL_AND_FINISH,
        REMOVE_FROM_CALL_LOG_AND_FINISH,
        UPDATE_PHONE_CALL_DETAILS
    }

    /**
     * Item ids for the row context menu, matched in onContextItemSelected. Each one must be
     * distinct.
     */
    private interface ContextMenuIds {
        static int VIDEO_DIAL = 1;
        static int EDIT_BEFORE_DIAL = 2;
        static int IP_DIAL = 3;
        static int SEND_SMS = 4;
        static int ADD_TO_CONTACT = 5;
        static int DELETE_CURRENT = 6;

        static int DELETE_ALL_SAME = 7;
        static int ADD_TO_BLACKLIST = 8;
        static int REMOVE_FROM_BACKLIST = 9;
    }

    /**
     * Its Handler is created on the thread that builds the observer in onCreate, so onChange runs
     * on that thread's looper. It only sets mScrollToTop for the next result.
     */
    private class CallLogChangeObserver extends ContentObserver {
        public CallLogChangeObserver() {
            super(new Handler());
        }

        public void onChange(boolean selfChange) {
            CallUtils.logI("CallLogFragment CallLogChangeObserver onChange");
            mScrollToTop = true;
        }
    }

    /** Told when the calls are loaded and when a call is chosen (the call log tab of the toolbar version). */
    public interface CallLogLoadFinishListener {
        void OnCallLogLoadFinishListener();

        void onCallLogSelected(ContactInfo info);
    }

    private CallLogLoadFinishListener mCallLogLoadFinishListener;
    /**
     * Found in onCreateView; it stays hidden until getCallLogFilterTitle is called.
     */
    private TextView mCallLogFilterTitle;

    public void setOnCallLogLoadFinishListener(CallLogLoadFinishListener listener) {
        mCallLogLoadFinishListener = listener;
    }

    /** The line above the list naming the call filter; shown once a host asks for it to title it. */
    public TextView getCallLogFilterTitle() {
        // Calling the getter makes the title visible, and it needs the view created first.
        mCallLogFilterTitle.setVisibility(View.VISIBLE);
        return mCallLogFilterTitle;
    }

    /** The options menu of a host that shows the list in a tab of its own menu. */
    public void onOptionsMenuCreate(Menu menu, MenuInflater inflater) {
        // Inflates the same menu without the parent-activity check that onCreateOptionsMenu makes.
        inflater.inflate(R.menu.call_log_options, menu);
    }

    /**
     * Lets a host route its own menu picks here; unknown ids return false.
     */
    public boolean onFragmentOptionsItemSelected(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    public void onFragmentContextItemSelected(MenuItem item) {
        // The handled result is dropped, and unknown ids still throw as in onContextItemSelected.
        onContextItemSelected(item);
    }
}
