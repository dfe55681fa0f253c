/*
 * Renders the city-select rows: catalog headers (type 1), cities (type 2) and the auto-locate row
 * (type 3). Every type uses one inflated layout. A header shows only the catalog text, while a
 * city or locate row shows only the title area. Views are recycled through a ViewHolder kept in
 * the row's tag. updateList swaps the data and redraws, while setListItems swaps it silently.
 */
package com.lenovo.yellowpage.activities.search;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

public class YPCitySelectListAdapter extends BaseAdapter {
    private static final String TAG = "YPCitySelectListAdapter";
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private Resources mResources = null;
    private ArrayList<YPCitySelectListItem> mListItems = new ArrayList<YPCitySelectListItem>();

    public YPCitySelectListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResources = mContext.getResources();
    }

    public void setListItems(ArrayList<YPCitySelectListItem> listItems) {
        mListItems = listItems;
    }

    public void updateList(ArrayList<YPCitySelectListItem> listItems) {
        Log.d(TAG, "updateList ...");
        mListItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a null passed to a setter shows no rows.
        return (mListItems == null) ? 0 : mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no null or range check; a bad position throws.
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // Out-of-range positions return a null view.
        if (mListItems != null && position < mListItems.size()) {
            YPCitySelectListItem curItem = (YPCitySelectListItem) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(
                        R.layout.yp_single_text_mix_list_item, null);
                holder.titleLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rl_title);
                holder.title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.catalog = (TextView) convertView
                        .findViewById(R.id.tv_catalog);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.pos = position;
            // The holder is reused across row types, so the visibility of both areas is reset on
            // every bind.
            updateItemByType(holder, curItem);
            view = convertView;
        }
        return view;
    }
    
    // item types: 1 catalog, 2 city, 3 auto locate
    private void updateItemByType(ViewHolder holder, YPCitySelectListItem curItem){
        // An item type outside 1 to 3 leaves the recycled row showing whatever it had before.
        if (curItem.mItemType == 1) {
            holder.titleLayout.setVisibility(View.GONE);
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(curItem.mCatalogName);
        } else if (curItem.mItemType == 2) {
            holder.catalog.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.title.setText(curItem.mCityName);
        } else if (curItem.mItemType == 3) {
            holder.catalog.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.VISIBLE);
            // For the locate row, mAutoLocateCity holds either the located city name or a status
            // message such as locating or failure.
            holder.title.setText(curItem.mAutoLocateCity);
        }
    }

    /**
     * pos is written on each bind but not read in this adapter.
     */
    public final static class ViewHolder {
        public int pos;
        public RelativeLayout titleLayout;
        public TextView title;
        public TextView catalog;
    }

}
