/*
 * Shows each recent contact's display name as a list row and keeps a set of disabled positions.
 * getView, isEnabled and areAllItemsEnabled all read that set, so rows turn disabled and become
 * unselectable together.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.CommonContacts;

import java.util.ArrayList;
import java.util.HashSet;

public class RecentContactsAdapter extends ArrayAdapter<CommonContacts.CommonContact> {

    /**
     * COUNT(*) is aliased as times so the count can be read as a named column next to the number
     * and id.
     */
    public static final String[] PROJECTION = { Calls.NUMBER, "COUNT(*) times", Calls._ID,};

    private Context mContext = null;
    private LayoutInflater mInfalter = null;
    /**
     * Holds list positions, not contacts, so a disabled mark stays on its index if the backing
     * list is reordered.
     */
    private HashSet<Integer> mDisabledItems = new HashSet<Integer>();

    public RecentContactsAdapter(Context context, ArrayList<CommonContacts.CommonContact> objects) {
        super(context, 0, objects);
        mContext = context;
        mInfalter =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.recent_contact_item, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.recent_contact);
        CommonContacts.CommonContact contact = getItem(position);
        tv.setText(contact.mDisplayName);
        // Set on every call because a recycled row view may still carry the previous item's
        // enabled state.
        tv.setEnabled(isEnabled(position));
        View divider = convertView.findViewById(R.id.divider);
        // Hides the divider after every third row, e.g. positions 2, 5 and 8.
        if (((position + 1) % 3) == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mDisabledItems.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return !mDisabledItems.contains(new Integer(position));
    }

    public void setItemEnabled(int position, boolean newValue) {
        if (newValue) {
            mDisabledItems.remove(new Integer(position));
        } else {
            mDisabledItems.add(new Integer(position));
        }
        // Redraws the list so getView applies the new enabled state.
        notifyDataSetChanged();
    }

}
