/*
 * Lets the user pick SMS recipients group by group. A multiple choice ListView shows the groups
 * from a CursorLoader; each tap asks the host picker to add or remove the phone numbers of that
 * group's members, and the tick is undone when adding is refused. The numbers come from two
 * queries: group membership rows give contact ids, then phone rows of those contacts give numbers.
 * After each load, rows are ticked only for groups whose numbers are all already in the picker.
 * With a host activity of any other type, ticks change nothing but the list.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityForSMS;

import java.util.ArrayList;

/**
 * The groups tab of the SMS recipients picker (ContactListMultiChoiceActivityForSMS): ticking a
 * group makes the phone numbers of its members recipients, unticking it takes them away. A group
 * shows ticked when all its members' numbers are recipients.
 */
public class GroupBrowserListForSmsFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView mListView;
    private SimpleCursorAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        mListView = new ListView(getActivity());
        // With multiple choice, the ListView flips a row's tick before calling the item click
        // listener, so the listener reads the new state.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, null,
                new String[] { Groups.TITLE }, new int[] { android.R.id.text1 }, 0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final boolean checked = mListView.isItemChecked(position);
                // The id is the group's _id, which SimpleCursorAdapter reads from the cursor. A
                // refused add puts the tick back, so the tick keeps matching what the picker
                // holds.
                if (!selectGroup(id, checked)) {
                    mListView.setItemChecked(position, !checked);
                }
            }
        });
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    public ListView getListView() {
        return mListView;
    }

    private ContactListMultiChoiceActivityForSMS getPicker() {
        // Null when the fragment is detached or hosted by another activity; callers then do
        // nothing.
        return getActivity() instanceof ContactListMultiChoiceActivityForSMS
                ? (ContactListMultiChoiceActivityForSMS) getActivity() : null;
    }

    /** The phone numbers of the group's members. */
    private ArrayList<String> getGroupNumbers(long groupId) {
        final ArrayList<String> numbers = new ArrayList<String>();
        final ArrayList<String> members = new ArrayList<String>();
        // First query: the contact of each membership row of this group. A contact whose raw
        // contacts are both in the group appears twice, which the IN list below accepts.
        Cursor c = getActivity().getContentResolver().query(Data.CONTENT_URI,
                new String[] { Data.CONTACT_ID }, Data.MIMETYPE + "=? AND "
                        + GroupMembership.GROUP_ROW_ID + "=?",
                new String[] { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                members.add(String.valueOf(c.getLong(0)));
            }
            c.close();
        }
        // Without members the second query is skipped, since "IN ()" would not be valid SQL.
        if (members.isEmpty()) {
            return numbers;
        }
        // Second query: the ids are numbers turned into strings, so the joined list holds only
        // digits and commas. Example: contacts 3 and 9 give "contact_id IN (3,9)", and every phone
        // number of both contacts is returned.
        c = getActivity().getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.NUMBER },
                Phone.CONTACT_ID + " IN (" + TextUtils.join(",", members) + ")", null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // Rows without a number are left out, so a list's size counts only real numbers.
                if (c.getString(0) != null) {
                    numbers.add(c.getString(0));
                }
            }
            c.close();
        }
        return numbers;
    }

    /** Gives the picker the group's numbers, or takes them away; false when it refused. */
    private boolean selectGroup(long groupId, boolean select) {
        // Reports success so the tick stays even though no picker took the numbers.
        if (getPicker() == null) {
            return true;
        }
        final ArrayList<String> numbers = getGroupNumbers(groupId);
        // A group without numbers cannot be ticked, since ticking it would add no recipient.
        if (select && numbers.isEmpty()) {
            return false;
        }
        // Removal never fails: a refusal is only acted on when adding. Adding stops at the first
        // refused number, and the numbers added before it stay with the picker.
        for (String number : numbers) {
            if (!getPicker().addOrDeletePhoneNumberList(number, select) && select) {
                return false;
            }
        }
        return true;
    }

    public int getSelectCheckItemCount() {
        // 0 before the view is created.
        return mListView == null ? 0 : mListView.getCheckedItemCount();
    }

    /** Ticks every group (as far as the picker's limit lets). */
    public void selectAllItems() {
        // Stops at the first group the picker refuses; groups ticked before it stay ticked.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (!mListView.isItemChecked(i)) {
                if (!selectGroup(mAdapter.getItemId(i), true)) {
                    break;
                }
                mListView.setItemChecked(i, true);
            }
        }
    }

    public void unSelectAllItems() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mListView.isItemChecked(i)) {
                // The result is not checked, since removal is never refused.
                selectGroup(mAdapter.getItemId(i), false);
                mListView.setItemChecked(i, false);
            }
        }
    }

    /** Ticks the groups all of whose members' numbers the picker holds. */
    public void setDefaultSelect() {
        if (mListView == null || getPicker() == null) {
            return;
        }
        // The numbers the picker holds now; each group is compared with them.
        final ArrayList<String> selected = getPicker().getCallLogStringList();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final ArrayList<String> numbers = getGroupNumbers(mAdapter.getItemId(i));
            // Starts false for a group without numbers, so it is never ticked. Example: numbers
            // [A, B] with only A held gives false; with A and B held, true.
            boolean all = !numbers.isEmpty();
            for (String number : numbers) {
                all &= ContactsUtils.containsDataForSms(selected, number);
            }
            mListView.setItemChecked(i, all);
        }
    }

    /** The picker's buttons follow this tab's rows. */
    public void updateActivityBtnPanel() {
        if (getPicker() != null) {
            // Passes the number of group rows, not the number ticked.
            getPicker().updateButtonPanel(mAdapter.getCount());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads the groups table itself, without member counts, sorted by title; deleted, auto-add
        // and favorites groups are left out.
        return new CursorLoader(getActivity(), Groups.CONTENT_URI,
                new String[] { Groups._ID, Groups.TITLE },
                Groups.DELETED + "=0 AND " + Groups.AUTO_ADD + "=0 AND " + Groups.FAVORITES + "=0",
                null, Groups.TITLE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // Ticks are rebuilt after every load, because row positions may have changed; this runs
        // two queries per group on each load.
        setDefaultSelect();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor does not close the cursor it replaces; the loader releases it.
        mAdapter.swapCursor(null);
    }
}
