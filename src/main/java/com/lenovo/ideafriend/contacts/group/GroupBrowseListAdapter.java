/*
 * Shows the groups read from a cursor as list rows, with an account header above the first group
 * of each account and a divider above the others. getItem reads one cursor row into a
 * GroupListItem and compares it with the row before to decide whether it opens an account section.
 * getView builds or recycles a row, keeps its views in a GroupListItemViewCache stored as the
 * view's tag, and fills them from that item. The cursor is shared state: it is replaced through
 * setCursor, and getItem moves its position, so other code must position it again before reading.
 */
package com.lenovo.ideafriend.contacts.group;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.model.AccountType;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.widget.GroupPhotoView;

/**
 * Adapter of the group list: one row per group, with the account's header above the first
 * group of each account. The cursor has the columns of {@link GroupBrowseListFragment}'s
 * query: 0 account name, 1 account type, 2 data set, 3 group id, 4 title, 5 member count,
 * 6 read-only flag, 7 notes.
 */
public class GroupBrowseListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final AccountTypeManager mAccountTypeManager;
    /**
     * Null or closed means an empty list; getItem leaves this cursor on the row before the one
     * asked for, not on that row.
     */
    private Cursor mCursor;

    public GroupBrowseListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mAccountTypeManager = AccountTypeManager.getInstance(context);
    }

    /**
     * Only swaps the reference and redraws the list; the cursor it replaces is not closed here.
     */
    public void setCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, not group ids; the group id comes from
        // getItem(position).getGroupId().
        return position;
    }

    @Override
    public GroupListItem getItem(int position) {
        // moveToPosition fails for positions outside the cursor, so a position of -1, which
        // callers get after taking the header rows off a header's position, yields null rather
        // than an exception.
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position)) {
            return null;
        }
        final String accountName = mCursor.getString(0);
        final String accountType = mCursor.getString(1);
        final String dataSet = mCursor.getString(2);
        final long groupId = mCursor.getLong(3);
        final String title = mCursor.getString(4);
        final int memberCount = mCursor.getInt(5);
        final int groupReadOnly = mCursor.getInt(6);
        final String notes = mCursor.getString(7);

        // A group starts a new account section unless the previous row has the same account.
        boolean isFirstGroupInAccount = true;
        // Same account name, type and data set as the row above means no header. For example, rows
        // ("x", "com.google", null) then ("x", "com.google", null) give false for the second row,
        // while a change of any one of the three gives true. The first row always gets true.
        if (position > 0 && mCursor.moveToPosition(position - 1)) {
            isFirstGroupInAccount = !(TextUtils.equals(accountName, mCursor.getString(0))
                    && TextUtils.equals(accountType, mCursor.getString(1))
                    && TextUtils.equals(dataSet, mCursor.getString(2)));
        }
        return new GroupListItem(accountName, accountType, dataSet, groupId, title,
                isFirstGroupInAccount, memberCount, groupReadOnly, notes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupListItem item = getItem(position);
        View view = convertView;
        GroupListItemViewCache viewCache;
        // A recycled row already carries its cache in its tag, so the views are not looked up
        // again.
        if (view != null) {
            viewCache = (GroupListItemViewCache) view.getTag();
        } else {
            view = mLayoutInflater.inflate(R.layout.group_browse_list_item, parent, false);
            viewCache = new GroupListItemViewCache(view);
            view.setTag(viewCache);
        }
        // The header and the divider are set on both branches because a recycled row may have
        // shown either one for an earlier position.
        if (item.isFirstGroupInAccount()) {
            // The header's label comes from the account type and data set, and its second line
            // from the account name.
            final AccountType accountType = mAccountTypeManager.getAccountType(
                    item.getAccountType(), item.getDataSet());
            viewCache.accountType.setText(accountType.getDisplayLabel(mContext));
            viewCache.accountName.setText(item.getAccountName());
            viewCache.accountHeader.setVisibility(View.VISIBLE);
            viewCache.divider.setVisibility(View.GONE);
        } else {
            viewCache.accountHeader.setVisibility(View.GONE);
            viewCache.divider.setVisibility(View.VISIBLE);
        }
        viewCache.accountHeaderExtraTopPadding.setVisibility(View.GONE);
        viewCache.groupTitle.setText(item.getTitle());
        // The plural form is chosen from the member count, and that count is also the number put
        // into the string, so 1 and 5 members read with the right wording.
        viewCache.groupMemberCount.setText(mContext.getResources().getQuantityString(
                R.plurals.group_list_num_contacts_in_group, item.getMemberCount(),
                item.getMemberCount()));
        viewCache.groupPhotoView.setGroupId(item.getGroupId());
        return view;
    }

    /** The views of one row of the group list. */
    public static class GroupListItemViewCache {
        public final View accountHeader;
        public final View accountHeaderExtraTopPadding;
        public final TextView accountType;
        public final TextView accountName;
        public final View groupItemBody;
        public final TextView groupTitle;
        public final TextView groupMemberCount;
        public final GroupPhotoView groupPhotoView;
        public final View divider;
        /**
         * groupItemBody and checkBox are looked up here, but getView never sets them.
         */
        public final CheckBox checkBox;

        public GroupListItemViewCache(View view) {
            accountHeader = view.findViewById(R.id.group_list_header);
            accountHeaderExtraTopPadding = view.findViewById(R.id.header_extra_top_padding);
            accountType = (TextView) view.findViewById(R.id.account_type);
            accountName = (TextView) view.findViewById(R.id.account_name);
            groupItemBody = view.findViewById(R.id.group_list_item_body);
            groupTitle = (TextView) view.findViewById(R.id.label);
            groupMemberCount = (TextView) view.findViewById(R.id.count);
            groupPhotoView = (GroupPhotoView) view.findViewById(R.id.group_photo);
            divider = view.findViewById(R.id.divider);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
}
