/*
 * Shows the list of message threads and keeps it current. ThreadListQueryHandler runs the provider
 * queries and ConversationListAdapter holds the resulting cursor. List sizes, unread counts and
 * edit-mode changes go to the host activity when it implements ListUpdateListener. A query starts
 * in onStart and again on each message-provider change, contact change, draft change and search
 * request. Contact search builds a hand-written SQL UNION and passes it as the projection. The
 * contacts and strangers views copy matching rows on a worker thread into a MatrixCursor that
 * mHandler swaps in on its own thread. Deletion runs a locked-message query, then a confirmation
 * dialog, then DeleteThreadListener, while BaseProgressQueryHandler counts completions to close
 * its progress dialog; ModeCallback drives multi-select.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.LenovoFramework.adapter.mms.LenovoMsgCommonAdapter;
import com.LenovoFramework.adapter.mms.LenovoSystemAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.mms.android.LogTag;
import com.lenovo.ideafriend.mms.android.data.Contact;
import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.data.RecipientIdCache;
import com.lenovo.ideafriend.mms.android.transaction.MessagingNotification;
import com.lenovo.ideafriend.mms.android.transaction.WapPushMessagingNotification;
import com.lenovo.ideafriend.mms.android.util.DraftCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * The fragment registers itself as a DraftCache listener from onStart to onStop, so a saved or
 * cleared draft triggers a requery. mActivity must be set in onAttach before onCreate, because
 * onCreate builds the query handler from it.
 */
public class ConversationListFragment extends BaseListFragment
                   implements DraftCache.OnDraftChangedListener {

    /**
     * Callback shape for passing the unread-thread count together with the fragment that counted
     * it.
     */
    public static interface UnreadMsgCountListener {
        public void onUnreadMsgCountUpdate(ConversationListFragment fragment, int unreadMsgCount);
    }

    /**
     * These values select which threads the list shows. ALL and UNREAD show the provider cursor
     * directly. CONTACTS and STRANGERS pass it through filterConversations first. The chosen type
     * survives recreation through onSaveInstanceState.
     */
    public static final int CONVERSATION_TYPE_ALL = 0;
    public static final int CONVERSATION_TYPE_CONTACTS = 1;
    public static final int CONVERSATION_TYPE_STRANGERS = 2;
    public static final int CONVERSATION_TYPE_UNREAD = 3;

    /**
     * Tokens that ThreadListQueryHandler's callbacks switch on. DeleteThreadListener passes
     * DELETE_CONVERSATION_TOKEN to every delete it starts. HAVE_LOCKED_MESSAGES_TOKEN tags the
     * locked-message query whose result opens the delete dialog.
     */
    public static final int DELETE_CONVERSATION_TOKEN = 1801;
    public static final int HAVE_LOCKED_MESSAGES_TOKEN = 1802;

    /**
     * THREAD_LIST_QUERY_TOKEN marks both the normal list query and the contact-search query.
     * UNREAD_THREADS_QUERY_TOKEN marks the read=0 query, which is used only to count rows.
     */
    private static final int THREAD_LIST_QUERY_TOKEN       = 1701;
    private static final int UNREAD_THREADS_QUERY_TOKEN    = 1702;
    private static final int DELETE_OBSOLETE_THREADS_TOKEN = 1803;
    private static final int MARK_THREAD_AS_READ_TOKEN     = 1804;

    private static final String TAG = "ConversationListFragment";
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back, for the fragment id and
     * the conversation type.
     */
    private static final String CONVERSATION_LIST_ID_KEY = "CONVERSATION_LIST_ID_KEY";
    private static final String CONVERSATION_TYPE_KEY = "CONVERSATION_LIST_TYPE_KEY";
    private static final boolean DEBUG = true;
    // search uri
    private static final Uri sAllThreadsUri =
                Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    private static int CHANGE_SCROLL_LISTENER_MIN_CURSOR_COUNT = 3;

    /**
     * mSearchMode and mQueryContact are set by setSearchModeAndQueryContact. Mode 1 with non-empty
     * text sends startAsyncQuery down the contact-search path instead of the normal query.
     */
    private String mQueryContact;
    private int mSearchMode;
    /**
     * Caps how many contact rows the search reads. The cap is appended to the sort order as a
     * LIMIT clause, so at most 500 numbers become address clauses.
     */
    private static final int SEARCH_QUERY_CONTACT_LIMIT = 500;
    private static final Uri PICK_PHONE_EMAIL_URI =
            Uri.parse("content://com.android.contacts/data/phone_email");
    private static final Uri PICK_PHONE_EMAIL_FILTER_URI = Uri.withAppendedPath(
            PICK_PHONE_EMAIL_URI, "filter");

    /**
     * The kinds of dial request that dialRecipient turns into ACTION_CALL or ACTION_DIAL intents.
     */
    private static final int ACTION_CALL        = 0;
    private static final int ACTION_IP_CALL     = 1;
    private static final int ACTION_VIDEO_CALL  = 2;
    private static final int ACTION_EDIT_BEFORE_CALL = 3;
    /**
     * Local context-menu ids. getFragmentContextMentId maps each one when the item is added, and
     * getContextMenuId maps it back before the switch in onContextItemSelected.
     * MENU_REMOVE_FILTER_BLACKLIST, declared below, continues this series.
     */
    private static final int MENU_DELETE            = 0;
    private static final int MENU_VIEW              = 1;
    private static final int MENU_VIEW_CONTACT      = 2;
    private static final int MENU_ADD_TO_CONTACTS   = 3;
    private static final int MENU_CALL              = 4;
    private static final int MENU_IP_CALL           = 5;
    private static final int MENU_VIDEO_CALL        = 6;
    private static final int MENU_EDIT_BEFORE_CALL  = 7;
    private static final int MENU_ADD_FILTER_BLACKLIST = 8;

    /**
     * Command ids accepted by startCommmand.
     */
    public static final int COMMAND_ACTION_MODE_DELETE = 1000;
    public static final int COMMAND_DELETE_ALL = 1001;
    private static final int MENU_REMOVE_FILTER_BLACKLIST = 9;
    /**
     * Set in onAttach. Worker threads, the search task and the delete dialog use it as their
     * Context, so it must be non-null before any query starts.
     */
    private Activity mActivity;
    /**
     * Holds the host activity when it implements ListUpdateListener and is otherwise null. Every
     * notify path checks for null, so a host without the interface simply receives no callbacks.
     */
    private BaseListFragment.ListUpdateListener mUnreadMsgCountListener = null;
    /**
     * Set on each onStart. The first ALL-type list result after that marks every conversation as
     * seen and schedules the obsolete-thread cleanup, then clears this flag.
     */
    private boolean mNeedToMarkAsSeen;
    private ThreadListQueryHandler mQueryHandler;
    private ConversationListAdapter mListAdapter;
    private String mQuerySelection = null;
    /**
     * Defaults to ALL. setConversationType or the saved state may change it before the first
     * query.
     */
    private int mConversationType = CONVERSATION_TYPE_ALL;


    /**
     * What codes for mHandler. FILTER_FINISH carries a cursor or null in obj.
     * NOTIFY_UNREAD_MSG_COUNT carries the count in arg1.
     */
    private static final int MSG_CONVERSATION_FILTER_FINISH = 1000;
    private static final int MSG_NOTIFY_UNREAD_MSG_COUNT = 1001;
    private static final int MSG_GET_SEARCH_QUERY_PROJECTION = 1002;
    private static final int MSG_CONTACT_STALE_REQUERY = 1003;

    /**
     * Created in onActivityCreated. startCommmand relies on it, so commands must not arrive before
     * the activity is created.
     */
    private ModeCallback mModeCallback = null;
    private ActionMode mActionMode = null;
    /**
     * The conversation under the most recently opened context menu. The menu actions, including
     * the blacklist dialog's later OK click, read the recipient from it.
     */
    private Conversation mContextMenuConversaton = null;

    /**
     * True between registerContentObserver and unregisterContentObserver. Besides guarding double
     * registration, it decides whether a finished list query may replace the adapter's cursor.
     */
    private boolean mIsContentObserverRegistered = false;

    /**
     * Holds at most one search task. A new search cancels the previous task, and so does a normal
     * query.
     */
    private AsyncTask<String, Void, Void> mSearchQueryTask = null;

    /**
     * mIsContactStale is set by contact changes and cleared once a filtered result has been
     * delivered. mIsStopped is true from onStop until the next onStart, and while it is true
     * contact changes do not requery.
     */
    private boolean mIsContactStale = false;
    private boolean mIsStopped = false;

    /**
     * Adds an extra WHERE clause to the normal query; it takes effect on the next startAsyncQuery.
     * A non-null value also turns off the delete-all shortcut in multi-select, because the list
     * then shows only part of the threads.
     */
    public void setQuerySelection(String querySelection) {
        mQuerySelection = querySelection;
    }

    /**
     * Any value other than the four type constants is ignored and the current type stays. No
     * requery starts here.
     */
    public void setConversationType(int type) {
        if (type == CONVERSATION_TYPE_ALL || type == CONVERSATION_TYPE_CONTACTS
             || type == CONVERSATION_TYPE_STRANGERS || type == CONVERSATION_TYPE_UNREAD) {
            mConversationType = type;
        }
    }

    /**
     * Installed on the ListView in onActivityCreated. onDestroy stops its worker thread.
     */
    private MyScrollListener mScrollListener =
                                  new MyScrollListener(CHANGE_SCROLL_LISTENER_MIN_CURSOR_COUNT ,"ConversationList_Scroll_Tread");
    /**
     * Bound to the looper of the thread that constructs the fragment. Worker threads send their
     * results here, so the adapter and the host listener are only touched from that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_CONVERSATION_FILTER_FINISH:
                    if(DEBUG) log("MSG_CONVERSATION_FILTER_FINISH");
                    // A null obj clears the list. filterConversations sends null when no row
                    // matched or the source cursor was empty.
                    Cursor cur = (Cursor)msg.obj;
                     mListAdapter.changeCursor(cur);
                    notifyListUpdate();
                    break;
                case MSG_NOTIFY_UNREAD_MSG_COUNT:
                    // arg1 carries the count. It comes either from the read=0 query's row count or
                    // from the unread rows counted by filterConversations.
                    final int unreadCount = msg.arg1;
                    notifyUnreadMsgCountUpdate(unreadCount);
                    break;
                // Sent one second after a filtered result if contacts changed while filtering ran,
                // so the contact/stranger split is recomputed against the new contact data.
                case MSG_CONTACT_STALE_REQUERY:
                    if(DEBUG) log("MSG_CONTACT_STALE_REQUERY");
                    startAsyncQuery();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered on the MmsSms URI only between onStart and onStop. Any change to messages or
     * threads reruns the whole query.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if(DEBUG) log("onChange");
            startAsyncQuery();
        }
    };

    // requery when contacts change, unless the fragment is stopped
    private final ContentObserver mContactObserver = new ContentObserver(new Handler()) {
        // Registered from onActivityCreated until onDestroy. The stale flag is set even while
        // stopped, which makes the next filtered result schedule one more requery. onStart
        // requeries anyway.
        @Override
        public void onChange(boolean selfChange) {
            if(DEBUG) log("contact onChange, mIsStopped: " + mIsStopped);
            mIsContactStale = true;
            if (!mIsStopped) { 
                startAsyncQuery();
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        if(DEBUG) log("onAttach");
        super.onAttach(activity);
        mActivity = activity;
        // Only a host that implements ListUpdateListener receives list-size, unread-count,
        // checked-count and edit-mode callbacks.
        if (mActivity instanceof BaseListFragment.ListUpdateListener) {
            mUnreadMsgCountListener =(BaseListFragment.ListUpdateListener)mActivity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(DEBUG) log("onCreate");
        super.onCreate(savedInstanceState);
        // Restores the fragment id and type that onSaveInstanceState wrote. A fresh fragment keeps
        // the values set through its setters.
        if (savedInstanceState != null) {
            mFragmentId = savedInstanceState.getInt(CONVERSATION_LIST_ID_KEY, 0);
            mConversationType = savedInstanceState.getInt(CONVERSATION_TYPE_KEY,
                    CONVERSATION_TYPE_ALL);
            if(DEBUG) log("savedInstanceState id: " + mFragmentId
                    + " type: " + mConversationType);
        }

        // The adapter starts with no cursor, so the list stays empty until the first THREAD_LIST
        // result arrives after onStart.
        mQueryHandler = new ThreadListQueryHandler(mActivity.getContentResolver(),
                                                getFragmentManager());
        initListAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        if(DEBUG) log("onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.conversation_list_fragment, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if(DEBUG) log("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        mModeCallback = new ModeCallback();

        ListView listView = getListView();
        // The multi-choice listener only comes into play once startCommmand switches the list to
        // CHOICE_MODE_MULTIPLE_MODAL.
        listView.setMultiChoiceModeListener(mModeCallback);
        listView.setRecyclerListener(mListAdapter);

        setListAdapter(mListAdapter);
        registerForContextMenu(listView);

        listView.setOnScrollListener(mScrollListener);

        // Unlike mContentObserver, this observer stays registered while the fragment is stopped.
        // That lets mIsContactStale record changes made while the list is hidden.
        mActivity.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactObserver);

    }

    @Override
    public void onStart() {
        if(DEBUG) log("onStart");
        // Cleared before the query so that contact changes requery again immediately.
        mIsStopped = false;
        super.onStart();
        // registered before the query: results arriving while it is not registered are dropped
        registerContentObserver();
        startAsyncQuery();
        DraftCache.getInstance().addOnDraftChangedListener(this);
        // Asks the next ALL-type result to mark conversations as seen and clean up obsolete
        // threads, once per start.
        mNeedToMarkAsSeen = true;
    }

    @Override
    public void onResume() {
        if(DEBUG) log("onResume");
        super.onResume();

    }

    @Override
    public void onPause() {
        if(DEBUG) log("onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        if(DEBUG) log("onStop");
        super.onStop();
        // After this, mIsContentObserverRegistered is false. Any normal list result that still
        // arrives is closed in onQueryComplete instead of replacing the visible cursor.
        DraftCache.getInstance().removeOnDraftChangedListener(this);
        unregisterContentObserver();
        mIsStopped = true;
    }

    @Override
    public void onDestroyView() {
        if(DEBUG) log("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(DEBUG) log("onDestroy");
        // Removes queued handler messages and cancels both pending queries, so no query callback
        // reaches the fragment after it is destroyed.
        if(mQueryHandler != null) {
            mQueryHandler.removeCallbacksAndMessages(null);
            mQueryHandler.cancelOperation(THREAD_LIST_QUERY_TOKEN);
            mQueryHandler.cancelOperation(UNREAD_THREADS_QUERY_TOKEN);
        }

        //stop scroll thread
        mScrollListener.destroyThread();

        // release the adapter's cursor
        if(mListAdapter != null) {
            Log.d(TAG, "clear it");
            // Detaches the adapter from its cursor so the cursor is no longer held by the list.
            mListAdapter.changeCursor(null);
        }
        mActivity.getContentResolver().unregisterContentObserver(mContactObserver);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if(DEBUG) log("onDetach");
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The id and type are written here so that onCreate can restore the same list after
        // recreation.
        outState.putInt(CONVERSATION_LIST_ID_KEY, mFragmentId);
        outState.putInt(CONVERSATION_TYPE_KEY, mConversationType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDraftChanged(final long threadId, final boolean hasDraft) {
        // The draft listener may be called on another thread. Posting to mQueryHandler runs
        // startAsyncQuery on the handler's own thread.
        mQueryHandler.post(new Runnable() {
            @Override
            public void run() {
                if(DEBUG) log("onDraftChanged");
                startAsyncQuery();
            }
        });
    }

    private void log(String msg) {
        // Prefixes each message with mFragmentId, which tells apart several list fragments logging
        // at once.
        Log.v(TAG,"Id: " + mFragmentId + " " + msg);
    }

    /**
     * Returns false when Contact.get yields null. Otherwise the result is whether that contact
     * exists in the contacts database.
     */
    private boolean isExistInContacts(String address) {
        boolean exist = false;
        Contact contact = null;
        contact = Contact.get(address, false);
        if(contact != null) {
            exist = contact.existsInDatabase();
        }
        return exist;
    }

    /**
     * Copies the cursor's current row into an Object array for MatrixCursor.addRow. The array is
     * sized to the column count and read by index: index 3 is the recipient-id string and index 6
     * is read as an int flag.
     */
    private Object[] getConversationColumnValues(Cursor cursor) {
        final int Columncount = cursor.getColumnCount();
        Object[] row = new Object[Columncount];
        row[0] = cursor.getLong(0);
        row[1] = cursor.getLong(1);
        row[2] = cursor.getInt(2);
        row[3] = cursor.getString(3);
        row[4] = cursor.getString(4);
        row[5] = cursor.getInt(5);
        row[6] = cursor.getInt(6);
        row[7] = cursor.getInt(7);
        row[8] = cursor.getInt(8);
        row[9] = cursor.getInt(9);
        row[10] = cursor.getInt(10);

        // extended columns are only copied when the cursor carries them
        if(Columncount > 11 && Columncount <= 17) {
            row[11] = cursor.getInt(11);
            row[12] = cursor.getInt(12);
            row[13] = cursor.getInt(13);
            row[14] = cursor.getInt(14);
            row[15] = cursor.getInt(15);
            row[16] = cursor.getInt(16);
        }
        return row;
    }

    /**
     * Splits the thread list by whether each thread's first recipient is a saved contact.
     * selectExistInContact is true for CONTACTS and false for STRANGERS. A null, closed or empty
     * cursor clears the list and reports an unread count of 0 at once. Otherwise a new thread
     * copies the matching rows and reports both results through mHandler.
     */
    private void filterConversations(final Cursor cursor, final boolean selectExistInContact) {
        if(cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_CONVERSATION_FILTER_FINISH, null));
            mHandler.sendMessage(mHandler.obtainMessage(MSG_NOTIFY_UNREAD_MSG_COUNT, 0, 0));
            return;
        }
        // The adapter or an earlier read may have moved the cursor, so it is rewound before the
        // moveToNext loop.
        cursor.moveToPosition(-1);
        new Thread() {
            public void run() {
                try {
                    final String[] columns = cursor.getColumnNames();
                    MatrixCursor matrixCursor =  new MatrixCursor(columns);
                    long id = -1;
                    String idString;
                    String address;
                    String[] idArray;
                    int unreadCount = 0;
                    while(cursor.moveToNext()) {
                        idString = cursor.getString(3);
                        // Only the first id of the space-separated list decides. For "12 57", the
                        // row is kept or dropped depending on the address that RecipientIdCache
                        // gives for id 12.
                        idArray = idString.split(" ");
                        try {
                            id = Long.parseLong(idArray[0]);
                        } catch(NumberFormatException e) {
                            e.printStackTrace();
                            Log.e(TAG, "invalid id: " + idArray[0]);
                            continue;
                        }
                        address = RecipientIdCache.getAddress(id);
                        // Keeps the row when its contact membership equals the requested side. A
                        // thread with a saved contact therefore lands in CONTACTS and not in
                        // STRANGERS.
                        if(isExistInContacts(address) == selectExistInContact) {
                            matrixCursor.addRow(getConversationColumnValues(cursor));
                            // Only kept rows whose index-6 value is 0 are counted. So the unread
                            // figure describes this filtered view, not all threads.
                            if(cursor.getInt(6) == 0) {
                                unreadCount++;
                            }
                        }
                    }
                    if(matrixCursor.getCount() > 0) {
                       // Points the copied cursor at the MmsSms URI, so observers of the new
                       // cursor still hear message changes.
                       matrixCursor.setNotificationUri(mActivity.getContentResolver(), Telephony.MmsSms.CONTENT_URI);
                       mHandler.sendMessage(mHandler.obtainMessage(MSG_CONVERSATION_FILTER_FINISH, matrixCursor));
                    } else {
                       // No row matched, so the list is cleared and the unused MatrixCursor is
                       // closed here rather than handed to the adapter.
                       mHandler.sendMessage(mHandler.obtainMessage(MSG_CONVERSATION_FILTER_FINISH, null));
                       matrixCursor.close();
                    }

                    mHandler.sendMessage(mHandler.obtainMessage(MSG_NOTIFY_UNREAD_MSG_COUNT, unreadCount, 0));

                    // A contact change during filtering sets this flag. One delayed requery then
                    // refreshes the split, and clearing the flag first stops the requery from
                    // repeating.
                    if (mIsContactStale) {
                        mIsContactStale = false;
                        mHandler.sendEmptyMessageDelayed(MSG_CONTACT_STALE_REQUERY, 1000);
                    }
                } finally {
                    // The rows were copied, so the provider cursor is closed here whether
                    // filtering finished or threw.
                    if(cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }.start();
    }

    /**
     * Returns 0 before the adapter exists; otherwise it returns the adapter's row count.
     */
    public int getConversationCount() {
        int count = 0;
        if(mListAdapter != null) {
            count = mListAdapter.getCount();
        }
        return count;
    }

    @Override
    public void startCommmand(int commandId) {
        switch(commandId) {
            // Switches the list into modal multi-choice mode. Checking and then unchecking row 0
            // starts the ActionMode without leaving any row selected.
            case COMMAND_ACTION_MODE_DELETE:
                mModeCallback.setAction(ModeCallback.ACTION_DELETE);
                ListView listView = getListView();
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                listView.setItemChecked(0, true);
                listView.setItemChecked(0, false);
                break;
            case COMMAND_DELETE_ALL:
                // A thread id of -1 becomes a null id collection further on, which means delete
                // every thread.
                confirmDeleteThread(-1, mQueryHandler);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without an attached activity or when already registered, so repeated onStart
     * calls cannot register the observer twice.
     */
    private void registerContentObserver() {
        if(mActivity != null && !mIsContentObserverRegistered) {
            if (DEBUG) log("registerContentObserver");
            mActivity.getContentResolver().registerContentObserver(Telephony.MmsSms.CONTENT_URI,
                    true, mContentObserver);
            mIsContentObserverRegistered = true;
        }
    }

    /**
     * Safe to call when not registered; it then does nothing.
     */
    private void unregisterContentObserver() {
        if(mIsContentObserverRegistered) {
            if(DEBUG) log("unregisterContentObserver");
            mActivity.getContentResolver().unregisterContentObserver(mContentObserver);
            mIsContentObserverRegistered = false;
        }
    }

    private void initListAdapter() {
        mListAdapter = new ConversationListAdapter(mActivity, null);
    }

    /**
     * bNeedSearchQuery is set by every setSearchModeAndQueryContact call with a nonzero mode. It
     * asks for one follow-up search after the next search result lands. bIsSearchQueryIng is true
     * while a search has been started and not yet delivered.
     */
    private boolean bNeedSearchQuery = false;
    private boolean bIsSearchQueryIng = false;

    /**
     * Only records the mode and text; the caller starts the query with startAsyncQuery. Mode 0
     * clears both search flags, so a late search result starts no follow-up query.
     */
    public void setSearchModeAndQueryContact(int searchMode, String queryContact) {
        this.mSearchMode = searchMode;
        this.mQueryContact = queryContact;

        if(searchMode == 0)
        {
            bNeedSearchQuery = false;
            bIsSearchQueryIng = false;
        }
        else
        {
            bNeedSearchQuery = true;
        }
    }

    private void startAsnycSearchQuery() {
        // The flag is set before the empty-text check, so empty text leaves it true and starts no
        // task.
        bIsSearchQueryIng = true;
        String queryContact = mQueryContact;
        if(queryContact == null || queryContact.length() == 0) {
            return;
        }
        // Cancelling the earlier task stops its contact loop at the next row. If it still reaches
        // startQuery, its cookie no longer matches mQueryContact and its result is dropped.
        if(mSearchQueryTask != null) {
            mSearchQueryTask.cancel(true);
        }
        mSearchQueryTask = new SearchQueryTask();
        mSearchQueryTask.execute(new String[] { queryContact });

    }

    /**
     * Runs in the background. It finds contacts whose display name contains the search text, turns
     * their numbers into address LIKE clauses, and ORs these with a direct LIKE on the typed text.
     * The whole thread SELECT is then handed to mQueryHandler as the projection of a query on
     * sAllThreadsUri.
     */
    private class SearchQueryTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String queryContact = new String(params[0]);
            if(queryContact == null || queryContact.length() == 0) {
                return null;
            }
            // The text passes through StaticUtility1.formatSqlKey, and each LIKE names the
            // matching escape character from getFormatSqlEscape.
            queryContact = StaticUtility1.formatSqlKey(queryContact);
            String addressCntQuerySelection = null;
            Cursor cursor = mActivity.getContentResolver().query(PICK_PHONE_EMAIL_URI,
                    new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    "display_name like '%" + queryContact + "%' ESCAPE '" + StaticUtility1.getFormatSqlEscape() + "'", null,  "sort_key LIMIT " + SEARCH_QUERY_CONTACT_LIMIT);

            Log.d(TAG, "getContactsByNumber getContentResolver query contact 1 cursor "+cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    if (isCancelled()) {
                        if(DEBUG) log("task cancelled");
                        return null;
                    }

                    cursor.getString(0);
                    // The number is normalised by getValidNumber, which removes spaces and dashes
                    // from well-formed numbers, before it becomes a LIKE clause.
                    String number = getValidNumber(cursor.getString(1));
                    // match on the last 11 digits only
                    if(number.length() > 11) {
                        // Keeps only the last 11 characters. For example, the 13-character
                        // "0012345678901" becomes "12345678901", so the clause matches addresses
                        // stored with or without a prefix.
                        number = number.substring(number.length() - 11);
                    }
                    number = StaticUtility1.formatSqlKey(number);
                    // Each contact number adds one OR'd clause on the address column, and the
                    // clauses are joined in the order the contacts are sorted.
                    if(addressCntQuerySelection == null) {
                        addressCntQuerySelection = "(address like '%"
                            + number
                            + "%' ESCAPE '" + StaticUtility1.getFormatSqlEscape() + "')";
                    } else {
                        addressCntQuerySelection += "or (address like '%"
                            + number
                            + "%' ESCAPE '" + StaticUtility1.getFormatSqlEscape() + "')";
                    }
                }
            } finally {
                cursor.close();
            }
            // also match the typed text directly against the recipient addresses
            if(addressCntQuerySelection == null) {
                // With no contact match, only the direct clause remains. Typing "555" yields a
                // LIKE '%555%' on canonical_addresses.address.
                addressCntQuerySelection =
                    "(canonical_addresses.address like '%" + queryContact + "%' ESCAPE '" + StaticUtility1.getFormatSqlEscape() + "')";
            }
            else {
                addressCntQuerySelection =
                    "("+addressCntQuerySelection + "or (canonical_addresses.address like '%" + queryContact + "%' ESCAPE '" + StaticUtility1.getFormatSqlEscape() + "'))";
            }
            if(DEBUG)log("getSearchQueryProjection contact queryAddressSelect = "+addressCntQuerySelection);

            String selectBase = addressCntQuerySelection;

            String allSelect = "";

            String select2 = "";


            // columnItems is the outer select list. columnItemsNoID is the same list qualified
            // with threads., so the joined inner selects are not ambiguous against
            // canonical_addresses.
            String columnItems =  " _id,date,message_count,recipient_ids,snippet,snippet_cs,read,error,has_attachment,type," + LenovoMsgCommonAdapter.THREADS_READCOUNT + " ";
            String columnItemsNoID =  " threads._id,threads.date,threads.message_count,threads.recipient_ids,threads.snippet,threads.snippet_cs,threads.read,threads.error,threads.has_attachment,threads.type,threads.readcount ";

            // the whole query is passed as the projection; single-recipient threads
            // plus multi-recipient threads whose recipient id is first, middle or last
            select2 = (((columnItems
                    + "from (select")
                    +columnItemsNoID
                    +"FROM  threads,canonical_addresses ")
                    +"where (threads.recipient_ids = canonical_addresses._id) AND"+selectBase);

            // The common head of the three UNION branches, each of which joins every thread with
            // every canonical address.
            String select4 = "UNION select " + columnItemsNoID + "FROM  threads,canonical_addresses where ";

            // Replacing the matched canonical id by '-' shows where that id sits among several
            // recipients. For recipient_ids "12 57" and id 12, the result "- 57" fits '- %', which
            // means first position.
            String select5 = select4 +
                    "((threads.recipient_ids like '% %') AND ((replace(threads.recipient_ids,canonical_addresses._id ,'-')) like '- %')) "
                    + "AND" + selectBase;

            // The middle position: "3 12 57" with id 12 becomes "3 - 57", which fits '% - %'.
            String select6 = select4 +
                    "((threads.recipient_ids like '% %') AND ((replace(threads.recipient_ids,canonical_addresses._id ,'-')) like '% - %')) "
                    + "AND" + selectBase;

            // The last position: "3 12" with id 12 becomes "3 -", which fits '% -'.
            String select7 = select4 +
                    "((threads.recipient_ids like '% %') AND ((replace(threads.recipient_ids,canonical_addresses._id ,'-')) like '% -')) "
                    + "AND" + selectBase;

            // GROUP BY threads._id merges a thread that several branches or addresses matched. The
            // closing parenthesis ends the "from (" subquery, and the trailing -- turns the rest
            // of that line of the built statement into an SQL comment.
            allSelect = ((((select2 + select5) + select6) + select7) + "GROUP BY (threads._id) ORDER BY date DESC ,threads._id ASC) --");

            if(DEBUG)log("getSearchQueryProjection: " + allSelect);

            String[] queryProjection = new String[] { allSelect };


            if (queryProjection != null) {
                // A task cancelled while it built the SQL sends nothing. Otherwise the raw text
                // goes as the cookie, so onQueryComplete can drop results from an older search.
                if (isCancelled()) {
                    if (DEBUG) log("task cancelled");
                } else {
                    mQueryHandler.startQuery(THREAD_LIST_QUERY_TOKEN,
                            params[0],
                            sAllThreadsUri,
                            queryProjection, null, null, "date DESC");
                }
            }
            return null;
        }
    }

    /**
     * Chooses the query for the current state. Search mode with text runs the contact search.
     * UNREAD asks only for read=0 threads. Other types run the list query with mQuerySelection.
     * ALL additionally starts the read=0 query, and its row count becomes the unread badge.
     */
    public void startAsyncQuery() {
        if(mSearchMode == 1 &&
                mQueryContact != null && mQueryContact.length() > 0) {
            startAsnycSearchQuery();
        } else {
            // Leaving search mode cancels any running search, so its result cannot replace the
            // normal list later.
            if(mSearchQueryTask != null) {
                mSearchQueryTask.cancel(true);
            }
            try {
                if (mConversationType == CONVERSATION_TYPE_UNREAD) {
                    Conversation.startQuery(mQueryHandler, THREAD_LIST_QUERY_TOKEN,
                            Telephony.Threads.READ + "=0");
                } else {
                    Conversation.startQuery(mQueryHandler, THREAD_LIST_QUERY_TOKEN,
                                                                    mQuerySelection);
                            if (mConversationType == CONVERSATION_TYPE_ALL) {
                                // update unread count
                                Conversation.startQuery(mQueryHandler,
                                        UNREAD_THREADS_QUERY_TOKEN, Telephony.Threads.READ + "=0");
                   }
                }
            } catch (SQLiteException e) {
                // SqliteWrapper decides how to report the exception, so a failed query leaves the
                // current list in place.
                SqliteWrapper.checkSQLiteException(mActivity, e);
            }
        }
    }

    /**
     * Looks up contacts through the phone/email filter URI, with the number as the path segment
     * and as a display-name LIKE argument. It builds the same OR'd address clauses as the search
     * task, without escaping. It returns null when no contact matched.
     */
    private String getContactsByNumber(String number) {

        Uri.Builder builder = PICK_PHONE_EMAIL_FILTER_URI.buildUpon();
        builder.appendPath(number);
        Log.d(TAG, "getContactsByNumber uri = " + builder.build().toString());
        Cursor cursor = mActivity.getContentResolver().query(
                builder.build()
                , new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}
                ,ContactsContract.PhoneLookup.DISPLAY_NAME + " like ?" , new String[] {"%" + number + "%"},  "sort_key");

        String selectContact = null;
        Log.d(TAG, "getContactsByNumber getContentResolver query contact 1 cursor "+cursor.getCount());
        try {

            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String num = getValidNumber(cursor.getString(1));
                Log.d(TAG, "getContactsByNumber number = "+num+" name = "+ name);
                if(num.length() > 11) {
                    num = num.substring(num.length() - 11);
                }
                if(selectContact == null) {
                    selectContact = "(address like '%"
                        + num
                        + "%')";
                } else {
                    selectContact += "or (address like '%"
                        + num
                        + "%')";
                }
            }

        } finally {
            cursor.close();
        }
        return selectContact;
    }

    /**
     * Returns null for null and returns "Self_Item_Key" and email addresses unchanged. It removes
     * spaces and dashes, and when that passes isWellFormedSmsAddress it returns the result, so
     * "555 0100" would come back as "5550100". Otherwise it formats the stripped text, strips
     * separators only if the formatted form equals the input, and returns the input.
     */
    public static  String getValidNumber(String number){
                String result = null;
                if(number == null)
                    return result;
                if(number.equals("Self_Item_Key"))
                    return number;

                String temp = new String(number);
                temp = temp.replaceAll(" ", "");
                temp = temp.replaceAll("-", "");

                if(Telephony.Mms.isEmailAddress(number))
                    return number;
                if(PhoneNumberUtils.isWellFormedSmsAddress(temp))
                    return temp;
                else{
                    temp = PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(temp));
                    if(number.equals(temp))
                        number = PhoneNumberUtils.stripSeparators(temp);
                }
                return number;
           }

    /**
     * Column 0 is read as the thread id and column 9 as the thread type. In two-pane mode the host
     * shows the thread; otherwise a thread screen is opened.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) getListView().getItemAtPosition(position);
        if (cursor != null) {
            long tid = cursor.getLong(0);
            int type = cursor.getInt(9);
            Log.i("ConversationListFragment", "openthread conv.getType() is : " + type);
            if (mIsForTwoPane) {
                selectConversation(tid);
            } else {
                openThread(tid,type);
            }
        }
    }

    /**
     * Chooses the screen by thread type. WAP push threads, when that feature is enabled, open
     * WPMessageActivity. Cell broadcast threads open CBMessageListActivity, except when the
     * platform check matches the one excluded platform constant. Every other case opens
     * ComposeMessageActivity.
     */
    private void openThread(long tid,int type) {
        Intent intent = null;
        if(LenovoSystemAdapter.LENOVO_WAPPUSH_SUPPORT){
            if(type == LenovoMsgCommonAdapter.WAPPUSH_THREAD){
                intent = WPMessageActivity.createIntent(mActivity, tid);
            }else if(type == LenovoMsgCommonAdapter.CELL_BROADCAST_THREAD) {
        if(LenovoAdapter.getPlatForm() != LenovoAdapter.Platform.QUALCOMM){
                    intent = CBMessageListActivity.createIntent(mActivity, tid);
        }else{
        intent = ComposeMessageActivity.createIntent(mActivity, tid);
        }
            }else {
                intent = ComposeMessageActivity.createIntent(mActivity, tid);
            }
        }else {
            if(type == LenovoMsgCommonAdapter.CELL_BROADCAST_THREAD) {
                if(LenovoAdapter.getPlatForm() != LenovoAdapter.Platform.QUALCOMM){
                    intent = CBMessageListActivity.createIntent(mActivity, tid);
                }else{
                    intent = ComposeMessageActivity.createIntent(mActivity, tid);
                }
            }else {
                intent = ComposeMessageActivity.createIntent(mActivity, tid);
            }
        }
        if(intent != null) {
             // Stores the list adapter in MessageUtils and marks the intent with keepAdapter
             // before starting the screen.
             MessageUtils.setCurrentConversationListAdapter(mListAdapter);
                 intent.putExtra("keepAdapter", true);
            StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Builds an insert-or-edit contact intent that is prefilled with the address. An email address
     * goes into the email field; anything else becomes a mobile phone number.
     */
    public static Intent createAddContactIntent(String address) {
        // address must be a single recipient
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE); 
        if (Telephony.Mms.isEmailAddress(address)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, address);
            intent.putExtra(
                ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The conversation is read from wherever the adapter's cursor currently points. A null
        // cursor or a position before the first row shows no menu.
        Cursor cursor = mListAdapter.getCursor();
        if (cursor == null || cursor.getPosition() < 0) {
            return;
        }
        Conversation conv = Conversation.from(mActivity, cursor);
        Log.i("ConversationListFragment", "ConversationList: mType is : " + conv.getType());
        ContactList recipients = conv.getRecipients();
        menu.setHeaderTitle(recipients.formatNames(","));

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // A single recipient gets a view-contact item when saved. When not saved, it gets an
        // add-to-contacts item only if its number is a valid MMS or well-formed SMS address.
        if (recipients.size() == 1) {
            if (recipients.get(0).existsInDatabase()) {
                menu.add(0, getFragmentContextMentId(MENU_VIEW_CONTACT), 0, R.string.menu_view_contact);
            } else {
                String number = recipients.get(0).getNumber();
                if (number == null || !(MessageUtils.isValidMmsAddress(number)
                        || PhoneNumberUtils.isWellFormedSmsAddress(number))) {
                    Log.e(TAG, "Invalid number: " + number);
                } else {
                    menu.add(0, getFragmentContextMentId(MENU_ADD_TO_CONTACTS), 0, R.string.menu_add_to_contacts);
                }
            }
        }
        menu.add(0, getFragmentContextMentId(MENU_DELETE), 0, R.string.menu_delete);

        List<SIMInfo> listSimInfo = SIMInfo.getInsertedSIMList(mActivity);
        TelephonyManager manager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Call items need at least one inserted SIM, a voice-capable device and a callable
        // recipient, as defined by isRecipientCallable. The video-call item also needs the
        // video-call feature flag.
        if(listSimInfo != null && !listSimInfo.isEmpty() && manager != null && manager.isVoiceCapable() && isRecipientCallable(conv)) {
            menu.add(0, getFragmentContextMentId(MENU_CALL), 0, R.string.menu_call);
            menu.add(0, getFragmentContextMentId(MENU_IP_CALL), 0, R.string.menu_ip_call);
            if (LenovoAdapter.VIDEO_CALL_SUPPORT) {
                menu.add(0, getFragmentContextMentId(MENU_VIDEO_CALL), 0, R.string.menu_video_call);
            }
            menu.add(0, getFragmentContextMentId(MENU_EDIT_BEFORE_CALL), 0, R.string.menu_edit_before_call);
        }

        // Blacklist items appear only for a single recipient and only when the operator setting is
        // not OVERSEA. The item shown depends on whether the number is already blacklisted.
        if(recipients.size() == 1 && LenovoAdapter.getOperator() != LenovoAdapter.Operaters.OVERSEA) {
            if(isInBlacklist(recipients.get(0).getNumber())) {
                menu.add(0, getFragmentContextMentId(MENU_REMOVE_FILTER_BLACKLIST), 0, R.string.menu_remove_from_blacklist);
            } else {
                menu.add(0, getFragmentContextMentId(MENU_ADD_FILTER_BLACKLIST), 0, R.string.menu_add_to_blacklist);
            }
        }
        // Stored for onContextItemSelected and for the blacklist dialog's OK handler, which runs
        // later.
        mContextMenuConversaton = conv;

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Without a menu opened by this fragment, the item is left to the base class.
        if(mContextMenuConversaton == null) {
            return super.onContextItemSelected(item);
        }

        Conversation conv = mContextMenuConversaton;
        long threadId = conv.getThreadId();
        switch (getContextMenuId(item.getItemId())) {
            case MENU_DELETE: {
                confirmDeleteThread(threadId, mQueryHandler);
                break;
            }
            case MENU_VIEW: {
                openThread(threadId,conv.getType());
                break;
            }
            case MENU_VIEW_CONTACT: {
                Contact contact = conv.getRecipients().get(0);
                Intent intent = new Intent(Intent.ACTION_VIEW, contact.getUri());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent);
                getActivity().startActivity(intent);
                break;
            }
            case MENU_ADD_TO_CONTACTS: {
                String address = conv.getRecipients().get(0).getNumber();
                Intent intent = createAddContactIntent(address);
                StaticUtility1.setActivityIntentInternalComponent(ConversationListFragment.this, intent);
                startActivity(intent);
                break;
            }
            case MENU_CALL:
                dialRecipient(conv, ACTION_CALL);
                break;
            case MENU_IP_CALL:
                dialRecipient(conv, ACTION_IP_CALL);
                break;
            case MENU_VIDEO_CALL:
                dialRecipient(conv, ACTION_VIDEO_CALL);
                break;
            case MENU_EDIT_BEFORE_CALL:
                dialRecipient(conv, ACTION_EDIT_BEFORE_CALL);
                break;
            case MENU_ADD_FILTER_BLACKLIST:
                showAddBlacklistConfirmDialog(conv);
                break;
            case MENU_REMOVE_FILTER_BLACKLIST:
                removeAddressFromBlacklist();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // handled: the item goes to no other fragment (the activity hands it on otherwise)
        return true;
    }

    /**
     * A conversation is callable only when it is non-null and has exactly one recipient and no
     * email recipient.
     */
    private boolean isRecipientCallable(Conversation conv) {
        boolean result = true;
        if(conv != null) {
            ContactList recipients = conv.getRecipients();
            if (recipients.size() != 1 || recipients.containsEmail()) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Does nothing unless isRecipientCallable passes. A leading "+86" is removed, so "+8612345"
     * dials "12345". If the number is exactly "+86", nothing is dialed. The edit action uses
     * ACTION_DIAL so the number is only shown; the other actions call directly, with an extra for
     * IP or video calls.
     */
    private void dialRecipient(Conversation conv, int action) {

        if(isRecipientCallable(conv)) {
            Intent intent = null;
            String number = conv.getRecipients().get(0).getNumber();
            if(number != null && number.startsWith("+86")) {
                number = number.substring(3);
                if(number.isEmpty()) {
                    return;
                }
            }
            switch(action) {
                case ACTION_CALL:
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse( "tel:" + number));
                    break;
                case ACTION_IP_CALL:
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse( "tel:" + number));
                    intent.putExtra(LenovoAdapter.Intents.EXTRA_CALL_IS_IP_CALL, true);
                    break;
                case ACTION_VIDEO_CALL:
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse( "tel:" + number));
                    intent.putExtra(LenovoAdapter.Intents.EXTRA_CALL_IS_VIDEO_CALL, true);
                    break;
                case ACTION_EDIT_BEFORE_CALL:
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse( "tel:" + number));
                    break;
            }
            if(intent != null) {
                StaticUtility1.setActivityIntentInternalComponent(this, intent);
                startActivity(intent);
            }
        }
    }

    /**
     * The blacklist insert waits for OK. Cancel only closes the dialog.
     */
    private void showAddBlacklistConfirmDialog(Conversation conv) {
        new AlertDialog.Builder(mActivity)  
        .setTitle(R.string.title_firewall_dialog)  
        .setIcon(android.R.drawable.ic_dialog_alert)  
        .setMessage(R.string.message_add_blacklis_dialog)  
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {  
            @Override  
            public final void onClick(DialogInterface dialog, int which) {
                addAddressToBlacklist();
                        }  
        })  
        .setNegativeButton(android.R.string.cancel, null).show();  
    }


    /**
     * The number is read from mContextMenuConversaton at click time. Result 0 or 2 is shown as
     * success and any other value as failure.
     */
    private void addAddressToBlacklist() {
        String address = mContextMenuConversaton.getRecipients().get(0).getNumber();
        int result = LenovoAdapter.LenovoSecure.insertToList(getActivity(), null, address,
                2, 1);
        if (result != 0 && result != 2) {
            Toast.makeText(getActivity(), R.string.add_blacklis_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.add_blacklis_successful, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInBlacklist(String address) {
        // Checks the number against list 1 through the secure adapter. The same list id is used
        // when removing the number.
        return LenovoAdapter.LenovoSecure.isInBlack(getActivity(), 1, address);
    }

    /**
     * Removes the number of the last context-menu conversation from list 1 and shows a toast for
     * success or failure.
     */
    private void removeAddressFromBlacklist() {
        String address = mContextMenuConversaton.getRecipients().get(0).getNumber();
        boolean result = LenovoAdapter.LenovoSecure.delFromBlack(getActivity(), 1, address);
        if (result) {
            Toast.makeText(getActivity(), R.string.remove_blacklis_successful, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.remove_blacklis_failed,  Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start the process of putting up a dialog to confirm deleting a thread,
     * but first start a background query to see if any of the threads or thread
     * contain locked messages so we'll know how detailed of a UI to display.
     * @param threadId id of the thread to delete or -1 for all threads
     * @param handler query handler to do the background locked query
     */
    public static void confirmDeleteThread(long threadId, AsyncQueryHandler handler) {
        // A thread id of -1 leaves the collection null, which downstream means all threads; any
        // other id becomes a one-element list.
        Collection<Long> threadIds =  null;
        if(threadId != -1) {
            threadIds = new ArrayList<Long>();
            threadIds.add(threadId);
        }

        confirmDeleteThreads(threadIds, handler);
    }

    /**
     * Start the process of putting up a dialog to confirm deleting threads,
     * but first start a background query to see if any of the threads
     * contain locked messages so we'll know how detailed of a UI to display.
     * @param threadIds list of threadIds to delete or null for all threads
     * @param handler query handler to do the background locked query
     */
    public static void confirmDeleteThreads(Collection<Long> threadIds, AsyncQueryHandler handler) {
        // Only starts the locked-message query. The dialog opens when the handler's
        // onQueryComplete receives HAVE_LOCKED_MESSAGES_TOKEN, with the id collection as the
        // cookie.
        Conversation.startQueryHaveLockedMessages(handler, threadIds, HAVE_LOCKED_MESSAGES_TOKEN);
    }

    /**
     * Builds the confirmation for the given ids, or for all threads when threadIds is null. The
     * locked-message checkbox shows only when locked messages exist, and the listener receives its
     * initial state and every toggle. The current highest SMS and MMS ids are read before showing
     * and handed to the listener for its delete calls.
     */
    public void confirmDeleteThreadDialog(final DeleteThreadListener listener, Collection<Long> threadIds,
            boolean hasLockedMessages, Context context) {
        View contents = View.inflate(context, R.layout.delete_thread_dialog_view, null);
        TextView msg = (TextView)contents.findViewById(R.id.message);

        if (threadIds == null) {
            msg.setText(R.string.confirm_delete_all_conversations);
        } else {
            // The plural string receives the count twice, once to pick the form and once as the
            // number shown.
            int cnt = threadIds.size();
            msg.setText(context.getResources().
                         getQuantityString(R.plurals.confirm_delete_conversation, cnt, cnt));
        }
        final CheckBox checkbox = (CheckBox)contents.findViewById(R.id.delete_locked);
        if (!hasLockedMessages) {
            checkbox.setVisibility(View.GONE);
        } else {
            listener.setDeleteLockedMessage(checkbox.isChecked());
            checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.setDeleteLockedMessage(checkbox.isChecked());
                }
            });
        }

        //set max sms_id & mms_id, get it before dlg show
        int max_sms_id = 0, max_mms_id = 0;
        // Each max(_id) query leaves its id at 0 when the cursor is null or has no row.
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] {"max(_id)"},
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    max_sms_id = cursor.getInt(0);
                    Log.d(TAG, "confirmDeleteThreadDialog max SMS id = " + max_sms_id);
                }
            } finally {
                cursor.close();
            }
        }

        cursor = context.getContentResolver().query(Telephony.Mms.CONTENT_URI,
                new String[] {"max(_id)"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    max_mms_id = cursor.getInt(0);
                    Log.d(TAG, "confirmDeleteThreadDialog max MMS id = " + max_mms_id);
                }
            } finally {
                cursor.close();
            }
        }

        listener.setMaxMsgId(max_mms_id, max_sms_id);

        // The dialog is built on mActivity even though the view was inflated with the context
        // argument. The positive button hands the click to DeleteThreadListener.
        new AlertDialog.Builder(mActivity)  
        .setTitle(R.string.confirm_dialog_title)
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setCancelable(true)
        .setPositiveButton(R.string.delete, listener)  
        .setNegativeButton(R.string.no, null)
        .setView(contents)
        .show();  
    }

    /**
     * Dispatches every query, update and delete completion for this fragment. Because it extends
     * BaseProgressQueryHandler, the delete progress dialog is counted and closed here.
     */
    private final class ThreadListQueryHandler extends BaseProgressQueryHandler {
        public ThreadListQueryHandler(ContentResolver contentResolver, FragmentManager fm) {
            super(contentResolver, fm);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case MARK_THREAD_AS_READ_TOKEN:
                    // progress() returns true only once the counted completions reach the dialog's
                    // max; only then is the dialog closed.
                    if (progress()) {
                        dismissProgressDialog();
                    }
                    break;
            }
        }
        @Override
        protected void onQueryComplete(final int token, Object cookie, Cursor cursor) {
            // A null cursor skips every branch. A null locked-message result therefore opens no
            // delete dialog.
            if (cursor != null) {
                switch (token) {
                case THREAD_LIST_QUERY_TOKEN: {
                        // In search mode the result is compared with the current text. A stale one
                        // is closed, and a current one replaces the list whether or not the
                        // observer is registered.
                        if(mSearchMode == 1)
                        {
                            String contact = (String)cookie;
                            Log.d(TAG, " THREAD_LIST_QUERY_TOKEN ConversationTabActivity.SEARCH_BY_CONTACT count="+cursor.getCount());
                            // drop results of a search that is no longer current
                            if(contact != null && contact.compareTo(mQueryContact) != 0)
                                {
                                if(DEBUG) log("SEARCH_BY_CONTACT query string mismatch, "+contact+" : "+mQueryContact);
                                if(cursor != null && !cursor.isClosed()) {
                                    cursor.close();
                                }
                                return;
                            }
                            // Shows the search result, then clears bIsSearchQueryIng. If
                            // bNeedSearchQuery is still set, exactly one more query runs with the
                            // current text.
                            mListAdapter.changeCursor(cursor);
                            notifyListUpdate();

                             bIsSearchQueryIng = false;

                            if(bNeedSearchQuery)
                            {
                                bNeedSearchQuery = false;
                                startAsyncQuery();
                            }
                            break;
                        }

                        // The normal list result arrived while stopped, so it is closed and
                        // ignored. onStart will query again.
                        if(!mIsContentObserverRegistered) {
                            cursor.close();
                            log("Content Observer is not Registered, ingore data update");
                            break;
                        }

                        // ALL, or any empty result, goes straight to the adapter. For ALL, the
                        // Conversation cache is either initialised or pruned against the new
                        // cursor.
                        if(mConversationType == CONVERSATION_TYPE_ALL || cursor.getCount() == 0) {
                            mListAdapter.changeCursor(cursor);
                            notifyListUpdate();

                            if (mConversationType == CONVERSATION_TYPE_ALL) {
                                if (!Conversation.isInitialized()) {
                                    Conversation.init(mActivity);
                                } else {
                                    Conversation.removeInvalidCache(cursor);
                                }
                            }
                        } else {
                            if(mConversationType == CONVERSATION_TYPE_UNREAD) {
                                mListAdapter.changeCursor(cursor);
                                notifyListUpdate();
                            } else {
                                // True keeps threads whose first recipient is a saved contact
                                // (CONTACTS); false keeps the others (STRANGERS).
                                // filterConversations takes over the cursor and closes it.
                                boolean selectExist = mConversationType ==
                                                      CONVERSATION_TYPE_CONTACTS;
                                filterConversations(cursor, selectExist);
                             }
                        }

                        // Runs once per onStart, for ALL only. Seen-marking happens right away;
                        // the obsolete-thread cleanup is posted so that it can wait for a draft
                        // save.
                        if(mNeedToMarkAsSeen && mConversationType == CONVERSATION_TYPE_ALL) {
                            mNeedToMarkAsSeen = false;
                            Conversation.markAllConversationsAsSeen(mActivity, 0);

                            // Delete any obsolete threads. Obsolete threads are threads that aren't
                            // referenced by at least one message from the mms or sms tables.
                            mHandler.post(mDeleteObsoleteThreadsRunnable);
                        }
                    }
                    break;
                case UNREAD_THREADS_QUERY_TOKEN: {
                        // Only the row count of the read=0 query is used, and the cursor is closed
                        // right away.
                        int count = cursor.getCount();
                        cursor.close();
                        mHandler.sendMessage(mHandler
                                .obtainMessage(MSG_NOTIFY_UNREAD_MSG_COUNT, count, 0));
                    }
                    break;
               case HAVE_LOCKED_MESSAGES_TOKEN:
                   // The cookie is the id collection from confirmDeleteThreads, or null for
                   // delete-all. Any row in the result means at least one locked message.
                   Collection<Long> threadIds = (Collection<Long>)cookie;
                   confirmDeleteThreadDialog(new DeleteThreadListener(threadIds, mQueryHandler,
                           getActivity()), threadIds, cursor != null && cursor.getCount() > 0,
                           getActivity());
                   if (cursor != null){
                       cursor.close();
                   }
                   break;

                default:
                    Log.e(TAG, "onQueryComplete called with unknown token " + token);
                }
            }
        }

        /**
         * Each DELETE_CONVERSATION_TOKEN completion informs a host that implements
         * onConversationDeletedListener. The progress count advances once per completion. Deleting
         * three threads sets max 3, so the third completion closes the dialog and refreshes the
         * recipient cache and notifications.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            switch(token) {
                case DELETE_CONVERSATION_TOKEN:
                    // the home (two-pane) empties its right pane when the thread shown there goes
                    if (mActivity instanceof Conversation.onConversationDeletedListener) {
                        final Conversation.onConversationDeletedListener listener =
                                (Conversation.onConversationDeletedListener) mActivity;
                        // The cookie is read as the deleted thread id, and -1 means all threads
                        // were deleted. The host call is posted to mHandler's thread.
                        final long threadId = (Long) cookie;
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (threadId == -1) {
                                    listener.onAllConversationDeleted();
                                } else {
                                    listener.onConverationDeleted(threadId);
                                }
                            }
                        });
                    }
                    if(progress()) {
                        dismissProgressDialog();
                        RecipientIdCache.init(mActivity);
                        MessagingNotification.nonBlockingUpdateNewMessageIndicator(mActivity,
                                false, false);
                        MessagingNotification.updateSendFailedNotification(mActivity);
                        MessagingNotification.updateDownloadFailedNotification(mActivity);

                        if (LenovoSystemAdapter.LENOVO_WAPPUSH_SUPPORT) {
                            WapPushMessagingNotification.nonBlockingUpdateNewMessageIndicator(mActivity, false);
                        }
                    }
                    break;
            }
                    }
    }

    /**
     * Runs the confirmed delete. It holds the ids (null for all), the handler that receives the
     * completions, the locked-message choice from the checkbox, and the max SMS and MMS ids
     * captured when the dialog was built.
     */
    public static class DeleteThreadListener implements DialogInterface.OnClickListener {
        private final Collection<Long> mThreadIds;
        private final AsyncQueryHandler mHandler;
        private final Context mContext;
        private boolean mDeleteLockedMessages;
        private int mMaxMmsId;
        private int mMaxSmsId;

        public DeleteThreadListener(Collection<Long> threadIds, AsyncQueryHandler handler,
                Context context) {
            mThreadIds = threadIds;
            mHandler = handler;
            mContext = context;
        }

        /**
         * Set from confirmDeleteThreadDialog before the dialog shows, and passed to every
         * startDelete or startDeleteAll call.
         */
        public void setMaxMsgId(int mms_id, int sms_id) {
            this.mMaxMmsId = mms_id;
            this.mMaxSmsId = sms_id;
        }

        public void setDeleteLockedMessage(boolean deleteLockedMessages) {
            mDeleteLockedMessages = deleteLockedMessages;
        }

        /**
         * Sets read=1 on the thread row, updating it only where read is still 0.
         */
        private void markAsRead(long threadId) {
            Uri threadUri = ContentUris.withAppendedId(
                    Telephony.Threads.CONTENT_URI, threadId);
            ContentValues readContentValues = new ContentValues(1);
            readContentValues.put("read", 1);
            mContext.getContentResolver().update(threadUri, readContentValues,
            "read=0", null);
        }

        /**
         * Only a BaseProgressQueryHandler can show progress. The max is the number of ids, or 1
         * for delete-all, matching the completions onDeleteComplete will count.
         */
        private void showProgressDialog() {
            if (mHandler instanceof BaseProgressQueryHandler) {
                ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
                dialogFragment.setCancelable(false);
                ((BaseProgressQueryHandler) mHandler).setProgressDialog(dialogFragment);
                ((BaseProgressQueryHandler) mHandler).setMax(
                        mThreadIds == null ? 1 : mThreadIds.size());
                ((BaseProgressQueryHandler) mHandler).setProgressMessage(R.string.delete_progress);
                ((BaseProgressQueryHandler) mHandler).showProgressMessage(true);
                ((BaseProgressQueryHandler) mHandler).showProgressDialog();
            }
        }

        /**
         * The progress dialog is shown on the click thread, and the deletes start on a new thread.
         * Delete-all then refreshes DraftCache. Each listed thread is marked read, its delete is
         * started, and its draft state is cleared. The confirmation dialog is dismissed without
         * waiting for the thread.
         */
        public void onClick(DialogInterface dialog, final int whichButton) {
            showProgressDialog();
            new Thread() {
                public void run() {
                    int token = DELETE_CONVERSATION_TOKEN;
                    if (mThreadIds == null) {
                        Conversation.startDeleteAll(mHandler, token, mDeleteLockedMessages,
                                mMaxMmsId, mMaxSmsId);
                        DraftCache.getInstance().refresh();
                    } else {
                        for (long threadId : mThreadIds) {
                            // mark the thread read before deleting it
                            markAsRead(threadId);
                            Conversation.startDelete(mHandler, token, mDeleteLockedMessages,
                                    threadId, mMaxMmsId, mMaxSmsId);
                            DraftCache.getInstance().setDraftState(threadId, false);
                        }
                    }
                }
            }.start();
            dialog.dismiss();
        }
    }

    /**
     * Spinner dialog that also stores the expected completion count. setMessage does nothing until
     * the dialog has been created.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        private int mMaxProgress = 1;

        public void setMax(int max) {
            mMaxProgress = max;
        }

        public int getMax() {
            return mMaxProgress;
        }

        public void setMessage(String message) {
            ProgressDialog dialig = (ProgressDialog)getDialog();
            if (dialig != null) {
                dialig.setMessage(message);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getActivity().getString(R.string.please_wait));
            return progressDialog;
        }
    }

    /**
     * Tracks one progress dialog at a time. setProgressDialog resets the count, progress() counts
     * completions against the dialog's max, and dismissProgressDialog drops the dialog. Callers
     * attach the dialog, set the max and message, and then show it.
     */
    public abstract static class BaseProgressQueryHandler extends AsyncQueryHandler {
        private ProgressDialogFragment mDialogFragment;
        private int mProgress;
        private int mMessageResId;
        private boolean mShowProgressMessage = false;
        private FragmentManager mFm;

        public BaseProgressQueryHandler(ContentResolver contentResolver, FragmentManager fm) {
            super(contentResolver);
            mFm = fm;
        }
        public void setProgressDialog(ProgressDialogFragment dialogFragment) {
            mDialogFragment = dialogFragment;
            mProgress = 0;
        }

        public void setMax(int max) {
            if (mDialogFragment != null) {
                mDialogFragment.setMax(max);
            }
        }

        public void showProgressDialog() {
            if (mDialogFragment != null) {
                mDialogFragment.show(mFm, "BaseProgressQueryHandler");
            }
        }

        /**
         * Returns false when no dialog is attached. Otherwise it updates the message, then
         * increments. With max 2, the first call leaves 1 and returns false, and the second leaves
         * 2 and returns true.
         */
        protected boolean progress() {
            if (mDialogFragment == null) {
                return false;
            }
            updateProgressMessage();

            mProgress+=1;
            return mProgress >= mDialogFragment.getMax();
        }

        /**
         * Any exception from dismiss is only printed. The reference is cleared in every case, so
         * later progress() calls return false.
         */
        protected void dismissProgressDialog() {
            try {
            mDialogFragment.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDialogFragment = null;
        }
        }

        public void showProgressMessage(boolean show) {
            mShowProgressMessage = show;
        }

        /**
         * Formats mMessageResId with the 1-based step and the max. Before the first of three
         * completions it passes 1 and 3. It does nothing without a message id, with the message
         * turned off, or when the dialog has no activity.
         */
        private void updateProgressMessage() {
            if (mDialogFragment != null && mShowProgressMessage && mMessageResId != 0) {
                Context context = mDialogFragment.getActivity();
                if (context != null) {
                    String message = context.getString(mMessageResId, mProgress+1, mDialogFragment.getMax());
                    mDialogFragment.setMessage(message);
                }
            }
        }

        public void setProgressMessage(int id) {
            mMessageResId = id;
        }
    }

    /**
     * Sets the state of every row in the list's item count, not only the rows on screen. In modal
     * multi-choice mode each change reaches onItemCheckedStateChanged.
     */
    private void markCheckedState(boolean checkedState) {
        ListView listview = getListView();
        if (listview != null) {
            int listSize = listview.getCount();
            int count = listview.getChildCount();
            for (int i = 0; i < listSize; i++) {
                listview.setItemChecked(i, checkedState);
            }
        }
    }

    // waits while a draft is being saved, then removes old MMS and obsolete threads
    private final Runnable mDeleteObsoleteThreadsRunnable = new Runnable() {
        @Override
        public void run() {
            if (Log.isLoggable("Mms:app", Log.VERBOSE)) {
                LogTag.debug("mDeleteObsoleteThreadsRunnable getSavingDraft(): " +
                DraftCache.getInstance().getSavingDraft());
            }
            // While a draft is being saved, the runnable reposts itself every second. Otherwise it
            // starts the old-MMS cleanup and the obsolete-thread delete asynchronously.
            if (DraftCache.getInstance().getSavingDraft()) {
                mHandler.postDelayed(mDeleteObsoleteThreadsRunnable, 1000);
            } else {
                MessageUtils.asyncDeleteOldMms();
                Conversation.asyncDeleteObsoleteThreads(mQueryHandler, DELETE_OBSOLETE_THREADS_TOKEN);
            }
        }
    };

    /**
     * Reports the adapter's row count to the host after each cursor swap.
     */
    private void notifyListUpdate() {
        if (mUnreadMsgCountListener != null) {
            mUnreadMsgCountListener.onListUpdate(this, mListAdapter.getCount());
        }
    }

    private void notifyUnreadMsgCountUpdate(int unreadCount) {
        if (mUnreadMsgCountListener != null) {
            mUnreadMsgCountListener.onUnreadMsgCountUpdate(ConversationListFragment.this, unreadCount);
        }
    }

    /**
     * Drives the multi-select ActionMode. mSelectedThreadIds and mCheckedPosition exist only from
     * onCreateActionMode to onDestroyActionMode. mIsSelectedAll mirrors the header checkbox and
     * decides whether a delete can use the delete-all path.
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {
        private View mMultiSelectActionBarView;
        private TextView mSelectedConvCount;
        private CheckBox mSelectedCheckBox;
        private HashSet<Long> mSelectedThreadIds;
        private boolean mIsSelectedAll = false;
        private HashSet<Integer> mCheckedPosition;

        public static final int ACTION_DELETE = 0;
        public static final int ACTION_MARK_AS_READ = 1;
        private int mAction = ACTION_DELETE;

        public void setAction(int action) {
            mAction = action;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mActivity.getMenuInflater();
            // New sets for each mode, so no selection carries over from an earlier mode.
            mSelectedThreadIds = new HashSet<Long>();
            mCheckedPosition = new HashSet<Integer>();

            inflater.inflate(R.menu.conversation_multi_select_menu, menu);

            MenuItem menuItem = menu.findItem(R.id.delete);
            if (menuItem != null) {
                // The delete item shows only in ACTION_DELETE mode, and mark-as-read only in the
                // other mode.
                if (mAction == ACTION_DELETE) {
                    menuItem.setVisible(true);
                } else {
                    menuItem.setVisible(false);
                }
            }
            menuItem = menu.findItem(R.id.mark_as_read);
            if (menuItem != null) {
                if (mAction == ACTION_DELETE) {
                     menuItem.setVisible(false);
                } else { 
                    menuItem.setVisible(true);
                }
            }

            // The custom bar is inflated once and reused by later modes. Its select-all checkbox
            // flips every row's checked state and updates itself to match.
            if (mMultiSelectActionBarView == null) {
                mMultiSelectActionBarView = (ViewGroup)LayoutInflater.from(mActivity)
                        .inflate(R.layout.conversation_list_multi_select_actionbar, null);

                mSelectedConvCount = (TextView)mMultiSelectActionBarView.findViewById(R.id.selected_conv_count);

                mSelectedCheckBox = (CheckBox) mMultiSelectActionBarView.findViewById(
                        R.id.conv_select_all_checkbox);
                if (mSelectedCheckBox != null) {
                    mSelectedCheckBox.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if (mIsSelectedAll) {
                                mIsSelectedAll = false;
                                markCheckedState(mIsSelectedAll);
                                mSelectedCheckBox.setChecked(mIsSelectedAll);
                            } else {
                                mIsSelectedAll = true;
                                markCheckedState(mIsSelectedAll);
                                mSelectedCheckBox.setChecked(mIsSelectedAll);
                            }
                        }

                    });
                }
            }
            mode.setCustomView(mMultiSelectActionBarView);
            ((TextView)mMultiSelectActionBarView.findViewById(R.id.title)).setVisibility(View.GONE);
            mActionMode = mode;
            // Tells the host that edit mode has started.
            if (mUnreadMsgCountListener != null) {
                mUnreadMsgCountListener.onIsEditmode(ConversationListFragment.this, true, 0);
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Fallback when no bar exists yet: it inflates one and sets it on the mode.
            if (mMultiSelectActionBarView == null) {
                ViewGroup v = (ViewGroup)LayoutInflater.from(mActivity)
                            .inflate(R.layout.conversation_list_multi_select_actionbar, null);
                mode.setCustomView(v);

                mSelectedConvCount = (TextView)v.findViewById(R.id.selected_conv_count);

                mSelectedCheckBox = (CheckBox) v.findViewById(R.id.conv_select_all_checkbox);

            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch(item.getItemId()) {
                case R.id.select_all:
                    if (!mIsSelectedAll) {
                        mIsSelectedAll = true;
                        markCheckedState(mIsSelectedAll);
                    }
                    break;
                case R.id.delete:
                    if (mSelectedThreadIds.size() > 0) {
                        // The ids are copied because mode.finish() runs onDestroyActionMode, which
                        // nulls the set.
                        final HashSet<Long> threadIds = new HashSet<Long>(mSelectedThreadIds);
                        // When every row of the unfiltered list is checked, the delete-all path
                        // is used instead of listing each id.
                        if(mIsSelectedAll && mConversationType == CONVERSATION_TYPE_ALL
                                && mSearchMode != 1 && mQuerySelection == null) {
                            confirmDeleteThread(-1, mQueryHandler); //delete all
                        } else {
                            confirmDeleteThreads(threadIds, mQueryHandler);
                        }
                    }
                    mode.finish();
                    break;
                case R.id.cancel_select:
                    // Unchecks every row only when something is checked. The mode stays open.
                    int count = getListView().getCheckedItemCount();
                    if (count > 0) {
                    mIsSelectedAll = false;
                    markCheckedState(mIsSelectedAll);
                }
                    break;
                case R.id.mark_as_read:
                    if (mSelectedThreadIds.size() > 0) {
                    }
                    mode.finish();
                    break;

                default:
                     // Any other item clears the remembered positions.
                     if (mCheckedPosition != null && mCheckedPosition.size() > 0) {
                         mCheckedPosition.clear();
                     }
                    break;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The adapter unchecks the remembered positions before the selection state is reset
            // and the host hears that edit mode ended.
            ConversationListAdapter cnvAdapter = (ConversationListAdapter)getListView().getAdapter();
            cnvAdapter.uncheckSelect(mCheckedPosition);
            mSelectedThreadIds =  null;
            mCheckedPosition = null;
            mIsSelectedAll = false;
            mActionMode = null;
            if (mUnreadMsgCountListener != null) {
                mUnreadMsgCountListener.onIsEditmode(ConversationListFragment.this, false, 1);
            }

            // The choice mode is reset to NONE 10 ms later, after this callback has returned.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
                }
            },10);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                boolean checked) {
            final ListView listView = getListView();
            final int checkedCount = listView.getCheckedItemCount();

            // The header count uses the list's own checked count, so it matches even when checks
            // come from markCheckedState.
            mSelectedConvCount.setText(getResources().getQuantityString(R.plurals.message_view_selected_message_count,
                    checkedCount, checkedCount));

            // The select-all state is true only when at least one row is checked and every row is
            // checked. With 5 rows and 5 checked it is true; with 0 rows it stays false.
            boolean bnotSelectedAll = listView.getCount() != checkedCount;
            if (mUnreadMsgCountListener != null) {
                mUnreadMsgCountListener.onListitemCheckedCountUpdate(ConversationListFragment.this,
                        listView.getCount(), checkedCount);
            }

            boolean isSelected = (checkedCount > 0) & !(bnotSelectedAll);
            if(isSelected){
                mSelectedCheckBox.setChecked(true);
                mIsSelectedAll = true;
            }else{
                mSelectedCheckBox.setChecked(false);
                mIsSelectedAll = false;
            }
            // A null or empty cursor leaves the id sets unchanged for this row.
            Cursor cursor = (Cursor)listView.getItemAtPosition(position);
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            Conversation conv = Conversation.from(mActivity, cursor);
            conv.setIsChecked(checked);

            // The set stores thread ids for the delete. Positions are stored separately so the
            // adapter can uncheck those rows when the mode ends.
            final long threadId = conv.getThreadId();

            if (checked) {
                mSelectedThreadIds.add(threadId);
                mCheckedPosition.add(position);

            } else {
                mSelectedThreadIds.remove(threadId);
                mCheckedPosition.remove(position);
            }
            // Redraws the rows so each one reflects its new checked state.
            mListAdapter.notifyDataSetChanged();

        }
    }

    /** The messaging home hears through this which thread of the list was chosen. */
    public interface ConversationActionListener {
        void onConversationSelected(Intent arguments);
    }

    /**
     * Chooses the thread with this id: in the two-pane layout the host shows it in the right pane,
     * otherwise the thread is opened.
     */
    public void selectConversation(long threadId) {
        // Conversation.get loads the conversation so its type can be sent with the selection. In
        // two-pane mode with a listening host, the id, type and fragment details go in an Intent;
        // otherwise the thread is opened.
        Conversation conv = Conversation.get(mActivity, threadId, true);
        if (mIsForTwoPane && mActivity instanceof ConversationActionListener) {
            Intent arguments = new Intent();
            arguments.putExtra("fragment_id", mFragmentId);
            arguments.putExtra("thread_id", threadId);
            arguments.putExtra("thread_type", conv.getType());
            arguments.putExtra("conversation_type", mConversationType);
            ((ConversationActionListener) mActivity).onConversationSelected(arguments);
        } else {
            openThread(threadId, conv.getType());
        }
    }

    public void setListViewItemLongClickable(boolean longClickable) {
        // Ignored before the view exists, because getListView needs the inflated layout.
        if (getView() != null) {
            getListView().setLongClickable(longClickable);
        }
    }

    /** Back (or home) in the home's edit mode: leaves the multi-select mode. */
    @Override
    public boolean onBackPressed() {
        // Returns false after finishing an active multi-select mode, and true when none was
        // active.
        if (mActionMode != null) {
            mActionMode.finish();
            return false;
        }
        return true;
    }

    /** Checks every row (select all of the multi-select mode). */
    public void setAllItemChecked() {
        // Checks every row through markCheckedState, so with the modal listener active the count
        // and selected ids update for each row.
        markCheckedState(true);
    }
}
