/*
 * Adapts the express query history list for a ListView. updateList swaps in a new list and
 * redraws. Each row uses a two-line layout with its icon hidden: the company name or its code on
 * top, the tracking number below.
 */
package com.lenovo.yellowpage.activities.express;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

/**
 * Backs the express query history: company name over the tracking number. A company whose name
 * is not known shows its code.
 */
public class YPExpressQueryHistoryListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private ArrayList<YPExpressQueryHistoryListItem> mListItems = null;

    public YPExpressQueryHistoryListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept by reference, not copied. Later changes to it show only after another
     * notifyDataSetChanged.
     */
    public void updateList(ArrayList<YPExpressQueryHistoryListItem> listItems) {
        mListItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before the first updateList or after a null is passed, shows as an empty
        // list.
        return (mListItems == null) ? 0 : mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yp_icon_two_line_list_item, null);
            // The icon is hidden once, when the row is first inflated. Recycled rows come back
            // with it already hidden.
            convertView.findViewById(R.id.iv_image).setVisibility(View.GONE);
        }
        YPExpressQueryHistoryListItem item = mListItems.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(
                item.mExpressFullName != null ? item.mExpressFullName : item.mExpressCompanyCode);
        ((TextView) convertView.findViewById(R.id.tv_desc)).setText(item.mExpressNumber);
        return convertView;
    }
}
