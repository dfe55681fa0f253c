package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Conversation;

import java.util.Collection;

/**
 * The adapter of the thread list: one ConversationListItem a row of the threads cursor.
 */
public class ConversationListAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private final LayoutInflater mFactory;

    public ConversationListAdapter(Context context, Cursor cursor) {
        // No auto-requery: the activity runs its own queries and swaps the cursor.
        super(context, cursor, false /* auto-requery */);
        mFactory = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Views of any other kind are left unbound.
        if (!(view instanceof ConversationListItem)) {
            return;
        }
        ConversationListItem headerView = (ConversationListItem) view;
        Conversation conv = Conversation.from(context, cursor);
        headerView.bind(context, conv);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mFactory.inflate(R.layout.conversation_list_item, parent, false);
    }

    /** Clears the checked mark of the conversations at the list positions given. */
    public void uncheckSelect(Collection<Integer> positions) {
        Cursor cursor = getCursor();
        if (positions == null || cursor == null) {
            return;
        }
        // The cursor is shared with the list's binding, so its position is put back afterwards.
        // Positions outside the cursor fail to move and are skipped.
        int old = cursor.getPosition();
        for (int position : positions) {
            if (cursor.moveToPosition(position)) {
                Conversation.from(mContext, cursor).setIsChecked(false);
            }
        }
        cursor.moveToPosition(old);
        // Redraws the rows so the cleared marks show.
        notifyDataSetChanged();
    }

    /** A row going to the scrap heap stops listening to its contacts (ConversationListItem.unbind). */
    @Override
    public void onMovedToScrapHeap(View view) {
        if (view instanceof ConversationListItem) {
            ((ConversationListItem) view).unbind();
        }
    }
}
