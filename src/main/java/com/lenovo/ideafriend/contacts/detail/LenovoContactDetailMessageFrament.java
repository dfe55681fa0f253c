/*
 * Shows the SMS/MMS message history for the phone numbers of one contact. setData pulls the phone
 * numbers out of the loaded raw-contact entities and turns each into a quoted pair, with and
 * without a +86 prefix. It formats these into a SQL selection that matches threads through
 * canonical addresses, then starts an asynchronous query on the complete-conversations URI.
 * BackgroundQueryHandler.onQueryComplete puts the resulting cursor into the MessageListAdapter and
 * shows the empty view when that adapter has no rows. onCreateView must run before setData,
 * because the query uses the handler and views created there.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactLoader;
import com.lenovo.ideafriend.contacts.detail.ContactDetailFragment.DetailViewEntry;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.DataKind;
import com.lenovo.ideafriend.mms.android.ui.ConversationList;
import com.lenovo.ideafriend.mms.android.ui.MessageListAdapter;
import com.lenovo.ideafriend.mms.android.ui.MessageListView;
import com.lenovo.ideafriend.mms.android.ui.MyScrollListener;
import com.lenovo.ideafriend.mms.lenovo.theme.ThemeUtils;

import java.util.regex.Pattern;

public class LenovoContactDetailMessageFrament extends Fragment {

    private final static String TAG = "LenovoContactDetailMessageFrament";
       

    /**
     * The query target for every message-list load; startMsgListQuery reads
     * MessageListAdapter.PROJECTION from this path under the MmsSms provider URI.
     */
    private static final Uri CONTENT_URI = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "complete-conversations");

    /**
     * Built by setData from SELECTION and read only when the delayed query actually runs; it stays
     * null until a contact with at least one phone number has been set.
     */
    private String mFinalSelection  = null;
    
    /**
     * %s receives the comma-separated quoted numbers from getSelectionArgs, so a row is kept when
     * its thread's recipient_ids equals the _id of a canonical address in that list.
     */
    private static final String SELECTION = "thread_id in (select threads._id from threads, canonical_addresses "
        + "where canonical_addresses.address in(%s)"
        + " AND canonical_addresses._id = threads.recipient_ids)";
    
    /**
     * Passed to startQuery and cancelOperation, and matched in onQueryComplete, to identify this
     * list query.
     */
    private static final int MESSAGE_LIST_QUERY_TOKEN = 10001;
    private BackgroundQueryHandler mBackgroundQueryHandler;
    
    private static int CHANGE_SCROLL_LISTENER_MIN_CURSOR_COUNT = 100;
    private View mFrameView = null;
    
    private MessageListAdapter mMsgListAdapter;
    private MessageListView mMsgListView;
    private View        mEmptyView;
    private MyScrollListener mScrollListener = new MyScrollListener(
            CHANGE_SCROLL_LISTENER_MIN_CURSOR_COUNT, "MessageList_Scroll_Tread");
    
    private Uri mLookupUri;
    private ContactLoader.Result mContactData;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedState) {
        mFrameView = inflater.inflate(R.layout.lenovo_contact_detail_message_frament, container, false);
        // Must run before initMessageList, which uses mMsgListView and mEmptyView.
        initResourceRefs();
        initMessageList();
        // Created last; setData and onContentChanged both reach this handler, so neither may run
        // before onCreateView.
        mBackgroundQueryHandler = new BackgroundQueryHandler(getActivity()
                .getContentResolver());
        
        return mFrameView;
    }
    
    /**
     * Does nothing for a null result; otherwise rebuilds mStrPhoneNumber from scratch and queries
     * only when at least one number was found, leaving any earlier cursor in place when none was.
     */
    public void setData(Uri lookupUri, ContactLoader.Result result) {
        if (result != null) {
            mLookupUri = lookupUri;
            mContactData = result;
            
            mStrPhoneNumber = "";
            AccountTypeManager accountTypes = AccountTypeManager.getInstance(getActivity());
            
            for (Entity entity : mContactData.getEntities()) {
                final ContentValues entValues = entity.getEntityValues();
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);
                // Each entity must carry a raw contact _ID, since the Long is unboxed here.
                final long rawContactId = entValues.getAsLong(RawContacts._ID);

                for (NamedContentValues subValue : entity.getSubValues()) {
                    final ContentValues entryValues = subValue.values;
                    // Stamps each data row with its raw contact id before the row is handed to
                    // fromValues.
                    entryValues.put(Data.RAW_CONTACT_ID, rawContactId);

                    final long dataId = entryValues.getAsLong(Data._ID);
                    final String mimeType = entryValues.getAsString(Data.MIMETYPE);

                    final DataKind kind = accountTypes.getKindOrFallback(accountType, dataSet,
                            mimeType);
                    // Rows whose MIME type has no kind for this account type and data set are
                    // skipped.
                    if (kind == null) {
                        continue;
                    }
                    
                    @SuppressWarnings("static-access")
                    final DetailViewEntry entry = DetailViewEntry.fromValues(getActivity(), mimeType,
                            kind, dataId, entryValues, mContactData.isDirectoryEntry(),
                            mContactData.getDirectoryId());

                    boolean flag_phoneNum = false;
                    
                    flag_phoneNum = !TextUtils.isEmpty(entry.data);
                    
                    // Only phone rows with non-empty data add to the list; spaces are removed and
                    // each number ends in ';', so "123 456" and "+86 789" give "123456;+86789;".
                    if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
                        if (flag_phoneNum) {
                            mStrPhoneNumber += removeSpacesInString(entry.data) + ";";
                        }
                    }
                }
            }

            // An empty string means the contact has no phone data, so no selection is built and no
            // query starts.
            if (mStrPhoneNumber.length() > 0) {
                String recipientsStr = mStrPhoneNumber;
                recipientsStr = getSelectionArgs(recipientsStr);
                mFinalSelection = String.format(SELECTION, recipientsStr);
                startMsgListQuery(0);
            } 
        }
    }

    /**
     * Copies the string one character at a time and drops only ' '; tabs and other whitespace are
     * kept, and empty input returns "".
     */
    private String removeSpacesInString(String string)   
    {   
        String result = "";   
        for (int i = 0; i < string.length(); i++) {   
            if (!string.substring(i, i+1).equals(" ")) {   
                result += string.substring(i, i+1);   
            }
        }   
    
        return result;   
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the theme background on each resume so that a theme change shows up.
        updateListViewBackground();
    }
    
    /**
     * Splits on ';', skips empty pieces and emits two literals per number, e.g. "123456;+86789;"
     * becomes "'+86123456', '123456', '+86789', '789'"; a ", " separator goes before every piece
     * except the one at index 0.
     */
    private String getSelectionArgs(String recipientsStr) {
    	String selectionArgs = "";
        String[] recipients = recipientsStr.split(";");
        for (int i = 0; i < recipients.length; i++) {
            // quotes are doubled so the number stays inside its SQL literal
            final String recipient = recipients[i].replace("'", "''");
            if (recipient.length() == 0) {
                continue;
            }
            
            if (i != 0)
            	selectionArgs += ", ";
            	
            // A number that already has the prefix gets its stripped form as the second literal;
            // any other number gets the prefixed form as the first literal.
            if (recipient.startsWith("+86")) {
                selectionArgs += "'" + recipient + "', '" + recipient.substring(3) + "'";
            } else {
            	selectionArgs += "'+86" + recipient + "', '" + recipient + "'";
            }
        }
        
    	return selectionArgs;
    }
    
    /**
     * Semicolon-joined phone numbers of the current contact with spaces stripped; setData builds
     * it and reads it only there.
     */
    private String   mStrPhoneNumber;
    
    private void initResourceRefs() {
        mMsgListView = (MessageListView) mFrameView.findViewById(R.id.history);
        mMsgListView.setDivider(null);        // no divider
        mMsgListView.setClipToPadding(false);
        mMsgListView.setClipChildren(false);
        mEmptyView = mFrameView.findViewById(R.id.empty);
    }

    /**
     * Cancels any pending query that has the same token, then posts a runnable that starts the
     * asynchronous query after timeout milliseconds; the cookie is never read by onQueryComplete.
     */
    private void startMsgListQuery(final int timeout) {
        Log.v(TAG, "startMsgListQuery,timeout=" + timeout);
        mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        try {
            mBackgroundQueryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackgroundQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN,
                            9527, CONTENT_URI, MessageListAdapter.PROJECTION,
                            mFinalSelection, null, "thread_id, normalized_date ASC");
                }
            }, timeout);
            
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(getActivity(), e);
        }
    }
    
    /**
     * Builds the adapter once per list view; later calls for the same view return at once.
     * highlightString is always null here, so no highlight pattern is passed.
     */
    private void initMessageList() {
        if (mMsgListAdapter != null && mMsgListView.getAdapter() == mMsgListAdapter) {
            return;
        }
        
        String highlightString = null;
        Pattern highlight = highlightString == null
            ? null
                    : Pattern.compile("\\b" + Pattern.quote(highlightString),
                            Pattern.CASE_INSENSITIVE);
        
        // The adapter starts with no cursor; rows arrive only through onQueryComplete.
        mMsgListAdapter = new MessageListAdapter(getActivity(), null, mMsgListView, true, highlight);
        mMsgListAdapter.setAdapterForMultiContactsList(true);
        mMsgListAdapter.setOnDataSetChangedListener(mDataSetChangedListener);
        mMsgListAdapter.setMsgListItemHandler(mMessageListItemHandler);
        
        mMsgListView.setAdapter(mMsgListAdapter);
        mMsgListView.setItemsCanFocus(false);
        mMsgListView.setVisibility(View.VISIBLE);
        mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private int mLastClickId = -1;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mMsgListView.setOnScrollListener(mScrollListener);
        mMsgListView.setEmptyView(mFrameView.findViewById(R.id.empty)); 
        
        // Hidden until a query completes; onQueryComplete then shows it only when the adapter is
        // empty.
        mEmptyView.setVisibility(View.GONE);

        mMsgListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the list's own handling.
                return false; 
            }
        });
        mMsgListView.setFocusable(false);
        
    }

    /**
     * onContentChanged reruns the query at once, so the list follows changes that the adapter
     * reports; onDataSetChanged does nothing.
     */
    private final MessageListAdapter.OnDataSetChangedListener mDataSetChangedListener =
        new MessageListAdapter.OnDataSetChangedListener() {
        @Override
        public void onDataSetChanged(MessageListAdapter listAdapter) {
      //      No need for our adapter.            
        }

        @Override
        public void onContentChanged(MessageListAdapter listAdapter) {
                startMsgListQuery(0);
        }
    };
    
    /**
     * Given to the adapter as its item handler; handleMessage ignores every message.
     */
    private final Handler mMessageListItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    @Override
    public void onDestroyView() {
        // The bitmap is released first, then a null cursor detaches the adapter's data before the
        // view goes away.
        releaseListViewBackgroundBitmap();
        if (mMsgListAdapter != null) {
            mMsgListAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    /**
     * Bitmap of the custom list background currently applied, kept so that it can be recycled; it
     * stays null when the theme's list_bg drawable is used.
     */
    private Bitmap mListViewBackgroundBitmap = null;

    private void releaseListViewBackgroundBitmap() {
        if (mListViewBackgroundBitmap != null) {
            // The isRecycled check keeps an already recycled bitmap from being recycled again; the
            // field is cleared either way.
            if (!mListViewBackgroundBitmap.isRecycled()) {
                mListViewBackgroundBitmap.recycle();
            }
            mListViewBackgroundBitmap = null;
        }
    }
    
    /**
     * Prefers the custom background and falls back to the theme's list_bg drawable; when both are
     * null, the background and stored bitmap stay unchanged.
     */
    private void updateListViewBackground() {
        Drawable drawable = ThemeUtils.getCustomListBackgroundDrawable(getActivity());
        if (drawable != null) {
            mMsgListView.setBackgroundDrawable(drawable);
            // The old bitmap is released before the new one is stored, so the bitmap recycled is
            // the previous one and not the one just applied.
            releaseListViewBackgroundBitmap();
            // The custom drawable must be a BitmapDrawable, or this cast throws.
            mListViewBackgroundBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            drawable = ThemeUtils
                    .getCurrentThemeDrawableByName(getActivity(), "list_bg", true);
            if (drawable != null) {
                mMsgListView.setBackgroundDrawable(drawable);
                // The fallback drawable's bitmap is not stored, so this class never recycles it.
                releaseListViewBackgroundBitmap();
            }
        }
    }
    
    private final class BackgroundQueryHandler extends ConversationList.BaseProgressQueryHandler {
        public BackgroundQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case MESSAGE_LIST_QUERY_TOKEN: {
                    if (cursor != null) {
                        Log.v(TAG, "onQueryComplete: " + cursor.getCount());
                    } else {
                        Log.v(TAG, "onQueryComplete");
                    }
                    
                    mMsgListAdapter.changeCursor(cursor);
                    
                    mEmptyView.setVisibility(mMsgListAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                    break;
                }
            } 
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
        }
    }
}
