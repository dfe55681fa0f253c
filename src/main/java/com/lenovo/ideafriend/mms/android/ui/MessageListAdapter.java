/*
 * Binds the merged SMS/MMS thread cursor to message rows. For each row, bindView reads the type
 * and id and asks getCachedMessageItem for a MessageItem. That method reuses a cached item or
 * builds one from the cursor's current row through the ColumnsMap, then MessageListItem.bind draws
 * it. A row's layout and binding depend on mIsForMultiContacts. A full data change clears the
 * cache and tells the OnDataSetChangedListener. Content changes go only to that listener, which
 * decides whether to requery.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Conversations;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Contact;

import java.util.regex.Pattern;

/**
 * The adapter of a thread's messages (the rows of mms-sms conversations): one MessageListItem a
 * message, the MessageItems kept in a small cache. In the multi-contacts list a row also shows
 * the contact above the first message of each thread.
 */
public class MessageListAdapter extends CursorAdapter {
    private static final String TAG = "MessageListAdapter";

    /**
     * Column order matters: the default ColumnsMap assumes exactly these positions, so adding or
     * moving a column means updating that constructor too.
     */
    public static final String[] PROJECTION = new String[] {
        MmsSms.TYPE_DISCRIMINATOR_COLUMN,
        BaseColumns._ID,
        Conversations.THREAD_ID,
        // For SMS
        Sms.ADDRESS,
        Sms.BODY,
        Sms.DATE,
        Sms.READ,
        Sms.TYPE,
        Sms.STATUS,
        Sms.LOCKED,
        Sms.ERROR_CODE,
        "sim_id",
        Sms.SERVICE_CENTER,
        // For MMS
        Mms.SUBJECT,
        Mms.MESSAGE_BOX,
    };

    // The indexes of the default columns which must be consistent
    // with above PROJECTION.
    static final int COLUMN_MSG_TYPE            = 0;
    static final int COLUMN_ID                  = 1;

    /**
     * At most 50 MessageItems are kept; the least recently used one is dropped when a 51st is
     * added.
     */
    private static final int CACHE_SIZE         = 50;

    public interface OnDataSetChangedListener {
        void onDataSetChanged(MessageListAdapter adapter);
        void onContentChanged(MessageListAdapter adapter);
    }

    protected LayoutInflater mInflater;
    private final ListView mListView;
    /**
     * Keyed by getKey, so an SMS and an MMS with the same row id get separate entries.
     */
    private final LruCache<Long, MessageItem> mMessageItemCache;
    private final ColumnsMap mColumnsMap;
    private OnDataSetChangedListener mOnDataSetChangedListener;
    private Handler mMsgListItemHandler;
    private Pattern mHighlight;
    private Context mContext;
    private boolean mIsForMultiContacts;

    public MessageListAdapter(Context context, Cursor c, ListView listView,
            boolean useDefaultColumnsMap, Pattern highlight) {
        // With this flag the adapter watches the cursor, and onContentChanged below is called when
        // the messages change.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        mContext = context;
        mHighlight = highlight;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListView = listView;
        mMessageItemCache = new LruCache<Long, MessageItem>(CACHE_SIZE);

        // The default map trusts PROJECTION's order; otherwise each index is looked up by name in
        // c, so c must not be null then.
        if (useDefaultColumnsMap) {
            mColumnsMap = new ColumnsMap();
        } else {
            mColumnsMap = new ColumnsMap(c);
        }
    }

    /** In the multi-contacts list each thread's first message has the contact above it. */
    public void setAdapterForMultiContactsList(boolean forMultiContacts) {
        mIsForMultiContacts = forMultiContacts;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The type and id are read before building the item because they form the cache key.
        String type = cursor.getString(mColumnsMap.mColumnMsgType);
        long msgId = cursor.getLong(mColumnsMap.mColumnMsgId);
        MessageItem msgItem = getCachedMessageItem(type, msgId, cursor);
        if (msgItem == null) {
            return;
        }
        MessageListItem mli;
        if (mIsForMultiContacts) {
            TextView header = (TextView) view.findViewById(R.id.contact_header);
            // Looks one row back to see whether the thread changed. At the first row
            // moveToPrevious fails and the row counts as a thread's first; otherwise the previous
            // row's thread id is compared with this message's.
            boolean first = !cursor.moveToPrevious()
                    || cursor.getLong(mColumnsMap.mColumnThreadId) != msgItem.getThreadId();
            // Returns the cursor to the row being bound whether or not the step back succeeded; a
            // failed step leaves it before the first row, so one step forward reaches row 0.
            cursor.moveToNext();
            if (first) {
                // Only an SMS carries an address in this cursor, so an MMS thread's header is left
                // blank.
                String address = msgItem.isSms() ? msgItem.getAddress() : null;
                header.setText(address == null ? "" : Contact.get(address, false).getName());
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }
            mli = (MessageListItem) view.findViewById(R.id.msg_list_item);
        } else {
            mli = (MessageListItem) view;
        }
        mli.bind(msgItem, mHighlight);
        mli.setMsgListItemHandler(mMsgListItemHandler);
    }

    public void setOnDataSetChangedListener(OnDataSetChangedListener l) {
        mOnDataSetChangedListener = l;
    }

    public void setMsgListItemHandler(Handler handler) {
        mMsgListItemHandler = handler;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Items hold values copied from the old rows, so they are dropped and rebuilt from the new
        // cursor as rows are bound.
        mMessageItemCache.evictAll();
        if (mOnDataSetChangedListener != null) {
            mOnDataSetChangedListener.onDataSetChanged(this);
        }
    }

    @Override
    protected void onContentChanged() {
        // Changes that arrive after the cursor was closed or removed are not passed on, so the
        // listener never requeries for a dead cursor.
        if (getCursor() != null && !getCursor().isClosed()) {
            if (mOnDataSetChangedListener != null) {
                mOnDataSetChangedListener.onContentChanged(this);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // bindView casts the view according to the same flag, so setAdapterForMultiContactsList
        // must be called before the list creates rows.
        return mInflater.inflate(mIsForMultiContacts ? R.layout.multi_contacts_list_item
                : R.layout.message_list_item, parent, false);
    }

    public MessageItem getCachedMessageItem(String type, long msgId, Cursor c) {
        MessageItem item = mMessageItemCache.get(getKey(type, msgId));
        // A new item is built only from a cursor on a real row; without one, a cache miss returns
        // null.
        if (item == null && c != null && isCursorValid(c)) {
            try {
                // The constructor reads the cursor's current row, so c must sit on the row of
                // msgId.
                item = new MessageItem(mContext, type, c, mColumnsMap, mHighlight);
                mMessageItemCache.put(getKey(item.mType, item.mMsgId), item);
            } catch (RuntimeException e) {
                // A row that cannot be read yields null, and bindView then leaves that view as it
                // was.
                Log.e(TAG, "getCachedMessageItem: ", e);
            }
        }
        return item;
    }

    /**
     * Before the first row or after the last there is no row to read, so no item is built.
     */
    private boolean isCursorValid(Cursor cursor) {
        // Check whether the cursor is valid or not.
        if (cursor.isClosed() || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return false;
        }
        return true;
    }

    private static long getKey(String type, long id) {
        // MMS ids are negated so the two tables share one key space without clashing. For example,
        // SMS 7 has key 7 and MMS 7 has key -7.
        if ("mms".equals(type)) {
            return -id;
        } else {
            return id;
        }
    }

    /** Where each column is in the cursor: the PROJECTION's order, or looked up by name. */
    public static class ColumnsMap {
        public int mColumnMsgType;
        public int mColumnMsgId;
        public int mColumnThreadId;
        public int mColumnSmsAddress;
        public int mColumnSmsBody;
        public int mColumnSmsDate;
        public int mColumnSmsRead;
        public int mColumnSmsType;
        public int mColumnSmsStatus;
        public int mColumnSmsLocked;
        public int mColumnSmsErrorCode;
        public int mColumnSimId;
        public int mColumnSmsServiceCenter;
        public int mColumnMmsSubject;
        public int mColumnMmsMessageBox;

        /**
         * The numbers follow PROJECTION's order, from the type at 0 to the message box at 14.
         */
        public ColumnsMap() {
            mColumnMsgType            = COLUMN_MSG_TYPE;
            mColumnMsgId              = COLUMN_ID;
            mColumnThreadId           = 2;
            mColumnSmsAddress         = 3;
            mColumnSmsBody            = 4;
            mColumnSmsDate            = 5;
            mColumnSmsRead            = 6;
            mColumnSmsType            = 7;
            mColumnSmsStatus          = 8;
            mColumnSmsLocked          = 9;
            mColumnSmsErrorCode       = 10;
            mColumnSimId              = 11;
            mColumnSmsServiceCenter   = 12;
            mColumnMmsSubject         = 13;
            mColumnMmsMessageBox      = 14;
        }

        /**
         * getColumnIndex returns -1 for a name the cursor lacks, so such a field holds -1, and a
         * MessageItem must not read it.
         */
        public ColumnsMap(Cursor cursor) {
            // Ignore all 'not found' exceptions since the custom columns
            // may be just a subset of the default columns.
            mColumnMsgType = cursor.getColumnIndex(MmsSms.TYPE_DISCRIMINATOR_COLUMN);
            mColumnMsgId = cursor.getColumnIndex(BaseColumns._ID);
            mColumnThreadId = cursor.getColumnIndex(Conversations.THREAD_ID);
            mColumnSmsAddress = cursor.getColumnIndex(Sms.ADDRESS);
            mColumnSmsBody = cursor.getColumnIndex(Sms.BODY);
            mColumnSmsDate = cursor.getColumnIndex(Sms.DATE);
            mColumnSmsRead = cursor.getColumnIndex(Sms.READ);
            mColumnSmsType = cursor.getColumnIndex(Sms.TYPE);
            mColumnSmsStatus = cursor.getColumnIndex(Sms.STATUS);
            mColumnSmsLocked = cursor.getColumnIndex(Sms.LOCKED);
            mColumnSmsErrorCode = cursor.getColumnIndex(Sms.ERROR_CODE);
            mColumnSimId = cursor.getColumnIndex("sim_id");
            mColumnSmsServiceCenter = cursor.getColumnIndex(Sms.SERVICE_CENTER);
            mColumnMmsSubject = cursor.getColumnIndex(Mms.SUBJECT);
            mColumnMmsMessageBox = cursor.getColumnIndex(Mms.MESSAGE_BOX);
        }
    }
}
