/*
 * Supplies list rows from a list of YPBaseListItem, inflating yp_sub_list_item and showing each
 * item's name and icon. Rows are recycled through a ViewHolder stored as the view tag, so the
 * findViewById lookups run only when a row is first inflated. setListItems swaps the data
 * silently, while updateList also calls notifyDataSetChanged; only the latter makes an attached
 * list redraw.
 */
package com.lenovo.yellowpage.activities.commonui;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

public class YPEntryListAdapter extends BaseAdapter {

    private static final String TAG = "YPEntryListAdapter";
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private Resources mResources = null;
    private ArrayList<YPBaseListItem> mListItems = new ArrayList<YPBaseListItem>();

    public static final class ViewHolder {
        public TextView catalogName;

        public RelativeLayout summaryLayout;

        public ImageView icon;

        public TextView summaryName;

        public int pos;
    }

    public YPEntryListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResources = mContext.getResources();
    }

    public void setListItems(ArrayList<YPBaseListItem> listItems) {
        mListItems = listItems;
    }

    public void updateList(ArrayList<YPBaseListItem> listItems) {
        Log.d(TAG, "updateList ...");
        mListItems = listItems;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list is reported as empty.
        return (mListItems == null) ? 0 : mListItems.size();
    }

    @Override
    public YPBaseListItem getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list replacement.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View retView = null;
        // Guards against a null list or a position past the end, for example after setListItems
        // installed a shorter list without notifying; in that case null is returned instead of a
        // view.
        if ((mListItems != null) && (position < mListItems.size())) {
            ViewHolder holder = null;
            YPBaseListItem curItem = getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.yp_sub_list_item, null);
                holder.catalogName = (TextView) convertView
                        .findViewById(R.id.tv_catalog_name);
                holder.summaryLayout = (RelativeLayout) convertView
                        .findViewById(R.id.summary_layout);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.iv_image);
                holder.summaryName = (TextView) convertView
                        .findViewById(R.id.tv_summary_name);

                convertView.setTag(holder);

            } else {
                // Reuse depends on every convertView having been inflated here, with its
                // ViewHolder set as the tag.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.pos = position;
            holder.summaryName.setText(curItem.mName);
            // The icon background is set on every bind, including the default, so a recycled row
            // never keeps the previous item's icon.
            if (curItem.mIconDrawable != null) {
                holder.icon.setBackground(curItem.mIconDrawable);
            } else {
                holder.icon.setBackgroundResource(R.drawable.yp_main_default_icon);
            }
            retView = convertView;
        }
        return retView;
    }
}
