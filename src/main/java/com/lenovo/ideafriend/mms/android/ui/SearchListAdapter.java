/*
 * Binds rows of a message search cursor to list items, each showing who the thread is with, the
 * formatted send time and a body snippet marked with the search string. The title comes from the
 * row's address when it has one, otherwise from the thread's recipients. Clicking a row opens its
 * thread in an activity chosen by thread type and passes along the thread id, the search string
 * and the row id. Call setSearchString before rows bind; otherwise snippets and the opened thread
 * receive a null search string.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.mms.android.data.Contact;
import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.mms.android.data.Conversation;

public class SearchListAdapter extends CursorAdapter {
    private String searchString;

    /**
     * The column positions assume a fixed cursor projection order: id, thread id, address, body,
     * date.
     */
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_THREAD_ID = 1;
    private static final int COLUMN_INDEX_ADDRESS = 2;
    private static final int COLUMN_INDEX_BODY = 3;
    private static final int COLUMN_INDEX_DATE = 4;

    public SearchListAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView titleview = (TextView) view.findViewById(R.id.title);
        TextView timeview = (TextView) view.findViewById(R.id.send_time_text);
        TextViewSearchSnippet subTitleview = (TextViewSearchSnippet) view.findViewById(R.id.subtitle);

        final Long threadid = cursor.getLong(COLUMN_INDEX_THREAD_ID);
        String addressStr = cursor.getString(COLUMN_INDEX_ADDRESS);
        // A null address leaves contact null, which makes the title fall back to the thread's
        // recipient list below.
        final Contact contact = addressStr == null
                                ? null : Contact.get(addressStr, false); 
        Long temptime = cursor.getLong(COLUMN_INDEX_DATE);
        // A 10-digit value is in seconds; convert to milliseconds
        if (temptime.toString().length() == 10) {
            // For example, the 10-digit value 1234567890 becomes 1234567890000, while a 13-digit
            // value is left as is.
            temptime = temptime * 1000;
        }

        String people = "";
        // Joins recipients with commas and no spaces, using the number when a contact has no name.
        // For example, one named contact and one unnamed number give "name,number".
        if (contact == null) {
            try {
                Conversation conversation = Conversation.get(context, threadid, false);
                ContactList list = conversation.getRecipients();
                Log.d("searchlist", "get conversationlist error contactlist.size = " + list.size());
                for (int i = 0; i < list.size(); i++) {
                    Contact temp = list.get(i);
                    people = people + (temp.getName() != null ? temp.getName() : temp.getNumber());
                    if (i < list.size() - 1) {
                        people = people + ",";
                    }
                }
            } catch (Exception e) {
                // A failed lookup leaves the title empty, or partly built if it fails partway
                // through the list; the row still binds.
                Log.d("searchlist", "get conversationlist error");
            }
        } else {
            people = contact.getNameAndNumber();
        }

        titleview.setText(people);
        timeview.setText(MessageUtils.formatTimeStampString(context, temptime));
        subTitleview.setText(cursor.getString(COLUMN_INDEX_BODY), searchString);

        // The row id is sent to the opened thread as select_id.
        final Long rawId = cursor.getLong(COLUMN_INDEX_ID);

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The conversation is fetched again when the row is clicked, so the thread type
                // reflects that moment rather than bind time.
                Conversation conversation = Conversation.get(context, threadid, false);
                SearchListAdapter.this.openThread(context, 
                       threadid, rawId, conversation.getType());
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;

        view = inflater.inflate(R.layout.searchlist_item, parent, false);

        return view;
    }

    public void setSearchString(String str) {
        searchString = str;
    }

    /**
     * Wap-push threads get their own activity only when the wap-push flag is on. Cell-broadcast
     * threads open the broadcast list unless the platform check excludes it. Every other case
     * opens the compose screen.
     */
    private void openThread(Context context, long threadId, Long selectId, int threadType) {
        Intent intent = null;
        if (IdeafriendMsgAdapter.LENOVO_WAPPUSH_SUPPORT) {
            if (threadType == IdeafriendMsgAdapter.WAPPUSH_THREAD) {
                intent = WPMessageActivity.createIntent(context, threadId);
            } else if (threadType == IdeafriendMsgAdapter.CELL_BROADCAST_THREAD
                    && IdeafriendAdapter.getPlatForm() != IdeafriendAdapter.Platform.QUALCOMM) {
                intent = CBMessageListActivity.createIntent(context, threadId);
            } else {
                intent = ComposeMessageActivity.createIntent(context, threadId);
            }
        } else {
            if (threadType == IdeafriendMsgAdapter.CELL_BROADCAST_THREAD
                    && IdeafriendAdapter.getPlatForm() != IdeafriendAdapter.Platform.QUALCOMM) {
                intent = CBMessageListActivity.createIntent(context, threadId);
            } else {
                intent = ComposeMessageActivity.createIntent(context, threadId);
            }
        }

        if (intent != null) {
            intent.putExtra("thread_id", threadId);
            // The highlight extra carries the current search string, which is null if none was
            // set.
            intent.putExtra("highlight", searchString);
            intent.putExtra("select_id", selectId);
            StaticUtility1.setActivityIntentInternalComponent(context, intent);
            context.startActivity(intent);
        }
    }
}
