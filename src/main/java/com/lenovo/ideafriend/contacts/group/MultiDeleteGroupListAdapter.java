/*
 * Supplies the list rows for choosing contact groups to delete. Each group comes from a cursor
 * whose columns 0 to 7 hold account name, account type, data set, group id, title, member count,
 * read-only flag and notes. getView asks getItem for a GroupListItem, which also records whether
 * the row starts a new account section. getView then shows either an account header or a divider.
 * Checked state is kept by list position, and every change to it calls notifyDataSetChanged so the
 * visible rows rebind.
 */
package com.lenovo.ideafriend.contacts.group;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Objects;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.model.AccountFilterUtil;
import com.lenovo.ideafriend.contacts.model.AccountType;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.utils.StaticUtility1;

public class MultiDeleteGroupListAdapter extends BaseAdapter {

    private final AccountTypeManager mAccountTypeManager;
    private final Context mContext;
    private Cursor mCursor;
    private LayoutInflater mLayoutInflater;
    /**
     * Keys are list positions, not group ids, so the entries only stay correct while the cursor's
     * row order is unchanged. setCheckedGroup swaps in the caller's array object itself.
     */
    SparseBooleanArray mCheckedGroup = new SparseBooleanArray();

    public MultiDeleteGroupListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mAccountTypeManager = AccountTypeManager.getInstance(mContext);
    }

    /**
     * Walks every row only to log it, which leaves the cursor past its last row. That is harmless
     * because getItem always moves to its own position first. This method neither closes the old
     * cursor nor notifies the list.
     */
    public void setCursor(Cursor mCursor) {
        this.mCursor = mCursor;
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                long groupId = mCursor.getLong(3);
                String title = mCursor.getString(4);
                int memberCount = mCursor.getInt(5);
                Log.i("KING", "groupId = " + groupId + " title = " + title + " memberCount = "
                        + memberCount);
            }
        }
    }

    @Override
    public int getCount() {
        // A closed cursor counts as empty instead of throwing when getCount is called on it.
        if (mCursor != null && !mCursor.isClosed()) {
            return mCursor.getCount();
        }
        return 0;
    }

    @Override
    public GroupListItem getItem(int i) {
        // Returns null for a missing cursor, a closed cursor or an out-of-range position. getView
        // uses the result without a null check, so i must be below getCount().
        if (mCursor == null || mCursor.isClosed()
                || !mCursor.moveToPosition(i)) {
            return null;
        }
        String accountName = mCursor.getString(0);
        String accountType = mCursor.getString(1);
        String dataSet = mCursor.getString(2);
        // Null columns become empty strings, so the equals calls below cannot throw and a null
        // account matches an empty one.
        if (accountName == null) {
            accountName = "";
        }
        if (accountType == null) {
            accountType = "";
        }
        if (dataSet == null) {
            dataSet = "";
        }
        long groupId = mCursor.getLong(3);
        String title = mCursor.getString(4);
        int memberCount = mCursor.getInt(5);
        int groupReadOnly = mCursor.getInt(6);
        String notes = mCursor.getString(7);

        // A group starts a new account section unless the previous row has the same account
        boolean accountChanged = true;
        // Afterwards the cursor is left on row i-1, but all of row i's values were already read
        // above. For example, rows with accounts A, A, B give accountChanged values of true, false
        // and true.
        if (i - 1 >= 0 && mCursor.moveToPosition(i - 1)) {
            String prevAccountName = mCursor.getString(0);
            String prevAccountType = mCursor.getString(1);
            String prevDataSet = mCursor.getString(2);
            if (prevAccountName == null) {
                prevAccountName = "";
            }
            if (prevAccountType == null) {
                prevAccountType = "";
            }
            if (prevDataSet == null) {
                prevDataSet = "";
            }
            if (accountName.equals(prevAccountName)
                    && accountType.equals(prevAccountType)
                    && Objects.equal(dataSet, prevDataSet)) {
                accountChanged = false;
            }
        }
        return new GroupListItem(accountName, accountType, dataSet, groupId, title,
                accountChanged, memberCount, groupReadOnly, notes);
    }

    @Override
    public long getItemId(int i) {
        // The id is the list position, not the group id from column 3.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Log.i("KING", "position = " + i);
        GroupListItem item = getItem(i);
        GroupBrowseListAdapter.GroupListItemViewCache viewCache;
        // A recycled row already carries the view cache that was attached as its tag when it was
        // first inflated.
        if (view != null) {
            viewCache = (GroupBrowseListAdapter.GroupListItemViewCache) view.getTag();
        } else {
            view = mLayoutInflater.inflate(R.layout.group_browse_list_item_with_checkbox,
                    viewGroup, false);
            viewCache = new GroupBrowseListAdapter.GroupListItemViewCache(view);
            view.setTag(viewCache);
        }

        if (item.isFirstGroupInAccount()) {
            bindHeaderView(item, viewCache);

            viewCache.accountHeader.setVisibility(View.VISIBLE);
            viewCache.divider.setVisibility(View.GONE);

            if (i == 0) {
                viewCache.accountHeaderExtraTopPadding.setVisibility(View.GONE);
            } else {
                viewCache.accountHeaderExtraTopPadding.setVisibility(View.GONE);
            }
        } else {
            viewCache.accountHeader.setVisibility(View.GONE);
            viewCache.divider.setVisibility(View.VISIBLE);
            viewCache.accountHeaderExtraTopPadding.setVisibility(View.GONE);
        }

        viewCache.groupItemBody.setBackgroundResource(R.drawable.theme_list_selector_background);
        // The plural form is chosen by member count, and the same count is substituted into the
        // text. A count of 1 picks the singular form of the resource.
        String groupMemberCount = mContext.getResources().getQuantityString(
                R.plurals.group_list_num_contacts_in_group, item.getMemberCount(),
                item.getMemberCount());
        viewCache.groupTitle.setText(item.getTitle());
        viewCache.groupMemberCount.setText(groupMemberCount);
        long oGroupId = item.getGroupId();
        viewCache.groupPhotoView.setGroupId(oGroupId);
        // Unchecked positions default to false. Setting both the checkbox and the body's activated
        // state keeps the highlight in step with the box.
        boolean checked = mCheckedGroup.get(i, false);
        viewCache.checkBox.setChecked(checked);
        viewCache.groupItemBody.setActivated(checked);
        return view;
    }

    /**
     * The caller's array is kept by reference, so the caller's later edits to it show up on the
     * next rebind.
     */
    public void setCheckedGroup(SparseBooleanArray groups) {
        mCheckedGroup = groups;
        notifyDataSetChanged();
    }

    /**
     * groupIndex is a list position, matching the key that getView looks up.
     */
    public void addCheckedGroup(int groupIndex) {
        mCheckedGroup.put(groupIndex, true);
        notifyDataSetChanged();
    }

    public void deleteCheckedGroup(int groupIndex) {
        mCheckedGroup.delete(groupIndex);
        notifyDataSetChanged();
    }

    public void clearCheckedGroup() {
        mCheckedGroup.clear();
        notifyDataSetChanged();
    }

    /**
     * Fills the two header lines from the row's account. An account named "Phone" and the default
     * local account name get special labels instead of the raw values.
     */
    private void bindHeaderView(GroupListItem item, GroupBrowseListAdapter.GroupListItemViewCache viewCache) {
        final AccountType accountType = mAccountTypeManager.getAccountType(item.getAccountType(),
                item.getDataSet());
        // The top line starts as the account type's display label. It is replaced for "Phone" only
        // on tablets, and for the default account by the local_invisible_directory string.
        String mAccountType = accountType.getDisplayLabel(mContext).toString();
        String accountName = item.getAccountName();
        if (accountName != null && accountName.equals("Phone")) {
            if (IdeafriendAdapter.isTablet()) {
                mAccountType = StaticUtility1.getTwoDeviceRelatedStr(mContext,
                        R.string.name_phone_used);
            }
        } else if (accountName != null &&
                accountName.equals("com_lenovo_ideafriend_defaultAccountName")) {
            mAccountType = mContext.getString(R.string.local_invisible_directory);
        }
        viewCache.accountType.setText(mAccountType);

        // When AccountFilterUtil has no display name, the raw account name is shown instead. In
        // both branches "Phone" becomes blank and the default account shows the
        // local_invisible_directory string.
        String accountTypeDisplayName = AccountFilterUtil
                .getAccountDisplayNameByAccount(
                        item.getAccountType(), item.getAccountName());

        String mAccountName;
        if (accountTypeDisplayName == null) {
            mAccountName = item.getAccountName();
            if (mAccountName != null && mAccountName.equals("Phone")) {
                mAccountName = "";
            } else if (mAccountName != null &&
                    mAccountName.equals("com_lenovo_ideafriend_defaultAccountName")) {
                mAccountName = mContext.getString(R.string.local_invisible_directory);
            }
            viewCache.accountName.setText(mAccountName);
        } else {
            mAccountName = item.getAccountName();
            if (mAccountName != null && mAccountName.equals("Phone")) {
                accountTypeDisplayName = "";
            } else if (mAccountName != null &&
                    mAccountName.equals("com_lenovo_ideafriend_defaultAccountName")) {
                accountTypeDisplayName = mContext.getString(R.string.local_invisible_directory);
            }
            viewCache.accountName.setText(accountTypeDisplayName);
        }
    }
}
