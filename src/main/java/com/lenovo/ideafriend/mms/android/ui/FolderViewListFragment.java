/*
 * Queries one message box from the combined SMS and MMS provider and shows the rows in a cursor
 * adapter. startAsyncQuery builds a selection from mBoxType and the SIM filter and hands it to
 * MessageQueryHandler. The handler's result replaces the adapter's cursor and is reported, with
 * its row count, to the list-update listener. The query runs on start, on any change under the
 * MmsSms content uri while started, and when the home sends COMMAND_SIM_FILTER_CHANGED through
 * startCommmand. The box type, the force-all-SIM flag and the fragment id survive recreation
 * through the saved state.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.MmsConfig;
import com.lenovo.ideafriend.mms.android.data.Contact;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;


/**
 * One page of the messaging home in folder mode: the SMS and MMS messages of one box (inbox,
 * outbox, drafts, sent; or the favourite, that is locked, messages), newest first, limited to the
 * SIM chosen with the home's SIM filter. A tap shows the message in the right pane (two-pane) or
 * opens its thread; a long press starts the multi-select delete.
 */
public class FolderViewListFragment extends MessageSelectListFragment {
    private static final String TAG = "FolderViewListFragment";

    /** The messaging home shows the chosen message through this (two-pane layout). */
    public interface FolderModeMessageActionListener {
        void onFolderModeMessgeSelected(Intent arguments);
    }

    /**
     * Box values for setBoxType; each one picks a selection in getBoxSelection.
     */
    public static final int BOX_INBOX = 0;
    public static final int BOX_OUTBOX = 1;
    public static final int BOX_DRAFT = 2;
    public static final int BOX_SENT = 3;
    public static final int BOX_FAVORITE = 6;

    /** The SIM filter changed: query again. */
    public static final int COMMAND_SIM_FILTER_CHANGED = 1000;

    private static final String FOLDER_ID_KEY = "FOLDER_VIEW_LIST_ID_KEY";
    private static final String BOX_TYPE_KEY = "FOLDER_VIEW_BOX_TYPE_KEY";
    /**
     * Keys under which onSaveInstanceState keeps the fragment id, box and SIM flag for onCreate to
     * read back.
     */
    private static final String FORCE_ALL_SIM_KEY = "FOLDER_VIEW_FORCE_ALL_SIM_KEY";

    /**
     * Identifies the list query so it can be cancelled before a new one starts, or on destroy.
     */
    private static final int MESSAGE_LIST_QUERY_TOKEN = 1901;

    private static final Uri MESSAGES_URI = Uri.parse("content://mms-sms/complete-conversations");
    /**
     * The column order must match the COLUMN_ indices below. The date at index 6 is fetched but
     * not read here; the list shows and sorts by normalized_date.
     */
    private static final String[] PROJECTION = new String[] {
        "transport_type", "_id", "thread_id", "address", "body", "sub", "date",
        "normalized_date", "read", "sim_id"
    };
    private static final int COLUMN_TRANSPORT_TYPE = 0;
    private static final int COLUMN_ID = 1;
    private static final int COLUMN_THREAD_ID = 2;
    private static final int COLUMN_ADDRESS = 3;
    private static final int COLUMN_BODY = 4;
    private static final int COLUMN_SUBJECT = 5;
    private static final int COLUMN_NORMALIZED_DATE = 7;
    private static final int COLUMN_READ = 8;
    private static final int COLUMN_SIM_ID = 9;

    /** msg_type of FolderModeMessageDetailFragment. */
    private static final int MSG_TYPE_SMS = 1;
    private static final int MSG_TYPE_MMS = 2;

    /**
     * Defaults used when neither setBoxType nor saved state gives a box.
     */
    private int mBoxType = BOX_INBOX;
    private boolean mIsForceAllSimMessage = false;
    private MessageQueryHandler mQueryHandler;
    private FolderListAdapter mListAdapter;

    /**
     * The Handler is made on the thread that creates the fragment, so onChange, and the query it
     * starts, run on that thread.
     */
    private final ContentObserver mMessageObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            startAsyncQuery();
        }
    };

    public void setBoxType(int boxType) {
        mBoxType = boxType;
    }

    /** The favourite page lists the messages of every SIM, whatever the SIM filter says. */
    public void setIsForceAllSimMessage(boolean isForceAllSimMessage) {
        mIsForceAllSimMessage = isForceAllSimMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values win over those set before creation. A missing key keeps the current value,
        // except the SIM flag, which falls back to false.
        if (savedInstanceState != null) {
            mFragmentId = savedInstanceState.getInt(FOLDER_ID_KEY, mFragmentId);
            mBoxType = savedInstanceState.getInt(BOX_TYPE_KEY, mBoxType);
            mIsForceAllSimMessage = savedInstanceState.getBoolean(FORCE_ALL_SIM_KEY, false);
        }
        // Created here, before onStart, so startAsyncQuery finds a handler; that method returns
        // early when there is none.
        mQueryHandler = new MessageQueryHandler(mActivity.getContentResolver());
        mListAdapter = new FolderListAdapter(mActivity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.no_message_in_folder));
        ListView listView = getListView();
        // page 0: the list takes the whole screen while selecting
        setMultiChoiceDelete(listView, 0);
        setListAdapter(mListAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Descendant changes count too, so any SMS or MMS write under this uri triggers a requery.
        // The observer is registered only between onStart and onStop; the query right after
        // registering catches changes made while stopped.
        mActivity.getContentResolver().registerContentObserver(Telephony.MmsSms.CONTENT_URI, true,
                mMessageObserver);
        startAsyncQuery();
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.getContentResolver().unregisterContentObserver(mMessageObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling drops a query that is still running, so no result arrives for a destroyed
        // fragment. Changing to a null cursor closes the current one.
        mQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        mListAdapter.changeCursor(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FOLDER_ID_KEY, mFragmentId);
        outState.putInt(BOX_TYPE_KEY, mBoxType);
        outState.putBoolean(FORCE_ALL_SIM_KEY, mIsForceAllSimMessage);
    }

    @Override
    public void startCommmand(int command) {
        if (command == COMMAND_SIM_FILTER_CHANGED) {
            startAsyncQuery();
        }
    }

    private String getBoxSelection() {
        // The view mixes SMS and MMS rows, so each box matches SMS by type or MMS by msg_box.
        switch (mBoxType) {
            case BOX_INBOX:
                return "(type = " + Telephony.Sms.MESSAGE_TYPE_INBOX + " OR msg_box = "
                        + Telephony.Mms.MESSAGE_BOX_INBOX + ")";
            case BOX_OUTBOX:
                // The outbox also lists failed and queued SMS.
                return "(type IN (" + Telephony.Sms.MESSAGE_TYPE_OUTBOX + ","
                        + Telephony.Sms.MESSAGE_TYPE_FAILED + "," + Telephony.Sms.MESSAGE_TYPE_QUEUED
                        + ") OR msg_box = " + Telephony.Mms.MESSAGE_BOX_OUTBOX + ")";
            case BOX_DRAFT:
                return "(type = " + Telephony.Sms.MESSAGE_TYPE_DRAFT + " OR msg_box = "
                        + Telephony.Mms.MESSAGE_BOX_DRAFTS + ")";
            case BOX_SENT:
                return "(type = " + Telephony.Sms.MESSAGE_TYPE_SENT + " OR msg_box = "
                        + Telephony.Mms.MESSAGE_BOX_SENT + ")";
            case BOX_FAVORITE:
                // Favourites are locked messages from any box.
                return "locked = 1";
            default:
                return null;
        }
    }

    /**
     * The SIM filter of the folder mode: 0 all SIMs, 1 the SIM in slot 0, 2 the SIM in slot 1.
     * Returns the sim id to keep, or -1 for all.
     */
    private long getFilterSimId() {
        // Forced all-SIM pages and single-card builds never filter.
        if (mIsForceAllSimMessage || !IdeafriendAdapter.DUALCARD_SUPPORT) {
            return -1;
        }
        int simCardInfo = MmsConfig.getSimCardInfo();
        // Any value other than 1 or 2, including 0, means all SIMs.
        if (simCardInfo != 1 && simCardInfo != 2) {
            return -1;
        }
        // The setting counts from 1 and slots count from 0, so setting 2 reads the SIM in slot 1.
        // An empty slot gives -1, which shows all SIMs.
        SIMInfo simInfo = SIMInfoWrapper.getDefault().getSimInfoBySlot(simCardInfo - 1);
        return simInfo == null ? -1 : simInfo.mSimId;
    }

    private void startAsyncQuery() {
        if (mQueryHandler == null) {
            return;
        }
        String selection = getBoxSelection();
        String[] selectionArgs = null;
        long simId = getFilterSimId();
        // The sim id goes in as a bound argument, appended to the box selection.
        if (simId >= 0) {
            selection = selection + " AND sim_id = ?";
            selectionArgs = new String[] { String.valueOf(simId) };
        }
        // Cancelling first means only the newest query's result replaces the list.
        mQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        mQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN, null, MESSAGES_URI, PROJECTION,
                selection, selectionArgs, "normalized_date DESC");
    }

    @Override
    Uri getMessageUri(Cursor cursor) {
        // The transport_type column tells the tables apart. A row with type mms and id 42 gives
        // the Mms content uri with 42 appended; any other type gives the Sms uri.
        Uri base = "mms".equals(cursor.getString(COLUMN_TRANSPORT_TYPE))
                ? Telephony.Mms.CONTENT_URI : Telephony.Sms.CONTENT_URI;
        return ContentUris.withAppendedId(base, cursor.getLong(COLUMN_ID));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) l.getItemAtPosition(position);
        if (cursor == null) {
            return;
        }
        // The right pane gets the message uri and type only in two-pane mode and when the activity
        // implements the listener. Otherwise the message's thread opens in the compose screen.
        if (mIsForTwoPane && mActivity instanceof FolderModeMessageActionListener) {
            Intent arguments = new Intent();
            arguments.putExtra("fragment_id", mFragmentId);
            arguments.setData(getMessageUri(cursor));
            arguments.putExtra("msg_type", "mms".equals(cursor.getString(COLUMN_TRANSPORT_TYPE))
                    ? MSG_TYPE_MMS : MSG_TYPE_SMS);
            ((FolderModeMessageActionListener) mActivity).onFolderModeMessgeSelected(arguments);
        } else {
            Intent intent = ComposeMessageActivity.createIntent(mActivity,
                    cursor.getLong(COLUMN_THREAD_ID));
            StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
            startActivity(intent);
        }
    }

    private final class MessageQueryHandler extends AsyncQueryHandler {
        MessageQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A result that arrives after the fragment has left its activity is closed and
            // discarded, since no adapter will take it.
            if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // The adapter closes the cursor it replaces.
            mListAdapter.changeCursor(cursor);
            // A null cursor reports zero rows.
            if (mListUpdateListener != null) {
                mListUpdateListener.onListUpdate(FolderViewListFragment.this,
                        cursor == null ? 0 : cursor.getCount());
            }
        }
    }

    /** A row: the other party (name or number, with the SIM on dual-card phones), text, time. */
    private static final class FolderListAdapter extends ResourceCursorAdapter {
        FolderListAdapter(Context context) {
            // Flags 0 mean no auto-requery; the fragment's own observer drives refreshes.
            super(context, android.R.layout.simple_list_item_activated_2, null, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView title = (TextView) view.findViewById(android.R.id.text1);
            TextView text = (TextView) view.findViewById(android.R.id.text2);
            String address = cursor.getString(COLUMN_ADDRESS);
            // Rows without an address show the unknown-sender text; others show the contact's name
            // for the address.
            String name = TextUtils.isEmpty(address) ? context.getString(R.string.unknown_sender)
                    : Contact.get(address, false).getName();
            if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                long simId = cursor.getLong(COLUMN_SIM_ID);
                // A missing SIM info is stored as an empty name, which the check below leaves out
                // of the title.
                String simName = MessageUtils.getCachedSimName(simId);
                if (simName == null) {
                    SIMInfo simInfo = SIMInfo.getSIMInfoById(context, simId);
                    simName = simInfo == null ? "" : simInfo.mDisplayName;
                    MessageUtils.cacheSimName(simId, simName);
                }
                // A name and a SIM name join as "name (sim)"; with no SIM name the title is the
                // name alone.
                if (!TextUtils.isEmpty(simName)) {
                    name = name + " (" + simName + ")";
                }
            }
            title.setText(name);
            String body = cursor.getString(COLUMN_BODY);
            // When a row has no body, its subject is shown instead.
            if (body == null) {
                body = cursor.getString(COLUMN_SUBJECT);
            }
            // The second line is the time, two spaces, then the text, with an empty string when
            // there is no text.
            text.setText(MessageUtils.formatTimeStampString(context,
                    cursor.getLong(COLUMN_NORMALIZED_DATE)) + "  " + (body == null ? "" : body));
            // Unread messages are bold.
            title.setTypeface(null, cursor.getInt(COLUMN_READ) == 0
                    ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }
}
