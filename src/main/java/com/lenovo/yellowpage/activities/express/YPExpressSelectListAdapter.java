/*
 * Adapts the express company list, in which catalog header rows and company rows share one
 * inflated layout. getView picks the visible part by the item's mItemType. A ViewHolder stored in
 * the row's tag saves repeated findViewById calls on recycled rows.
 */
package com.lenovo.yellowpage.activities.express;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

/**
 * Backs the express company list. One row layout serves catalog headers and companies by
 * switching which part is visible.
 */
public class YPExpressSelectListAdapter extends BaseAdapter {
    private static final String TAG = "YPExpressSelectListAdapter";
    private LayoutInflater mInflater = null;
    /**
     * Starts as an empty list, so the adapter shows nothing until updateList. updateList may still
     * replace it with null, which getCount treats as empty.
     */
    private ArrayList<YPExpressSelectListItem> mListItems = new ArrayList<YPExpressSelectListItem>();

    public YPExpressSelectListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void updateList(ArrayList<YPExpressSelectListItem> listItems) {
        Log.d(TAG, "updateList ...");
        mListItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        YPExpressSelectListItem curItem = (YPExpressSelectListItem) getItem(position);
        ViewHolder holder;
        // Only a freshly inflated row looks up its views. A recycled row gets them back from its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.yp_single_text_mix_list_item, null);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.rl_title);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may have shown either kind before, so both branches set the visibility of
        // both parts. Setting only one would leave a header's text over a company row, or the
        // reverse.
        if (curItem.mItemType == YPExpressSelectListItem.YP_LIST_ITEM_TYPE_CATALOG) {
            holder.titleLayout.setVisibility(View.GONE);
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(curItem.mCatalogName);
        } else {
            holder.catalog.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.title.setText(curItem.mExpressFullName);
        }
        return convertView;
    }

    private final static class ViewHolder {
        RelativeLayout titleLayout;
        TextView title;
        TextView catalog;
    }
}
