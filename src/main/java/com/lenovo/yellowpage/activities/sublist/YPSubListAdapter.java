/*
 * Binds sub list items to rows of one layout, showing either a catalog header or a summary row
 * with name and icon, depending on the item's type. Rows are recycled through a ViewHolder stored
 * as the view tag.
 */
package com.lenovo.yellowpage.activities.sublist;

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

/**
 * List Adapter
 */
public class YPSubListAdapter extends BaseAdapter {
    private static final String TAG = "YPMainListAdapter";

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private Resources mResources = null;
    private ArrayList<YPSubListItem> mListItems = new ArrayList<YPSubListItem>();

    public YPSubListAdapter(Context cx) {
        mContext = cx;
        mInflater = LayoutInflater.from(cx);
        mResources = mContext.getResources();
    }

    /**
     * Swaps the list without notifying the view; updateList does the same and then calls
     * notifyDataSetChanged.
     */
    public void setListItems(ArrayList<YPSubListItem> listItems) {
        mListItems = listItems;
    }

    public void updateList(ArrayList<YPSubListItem> listItems) {
        Log.d(TAG, "updateList ...");
        mListItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListItems == null ? 0 : mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        do {
            // Returns a null view when there is no list or the position is past its end.
            if(mListItems == null || position >= mListItems.size()) {
                break;
            }

            final YPSubListItem curItem = (YPSubListItem) getItem(position);
            ViewHolder vh = null;
            // A new row is inflated and its child views are looked up once; recycled rows reuse
            // the holder from their tag.
            if (null == convertView) {
                vh = new ViewHolder();
                v = mInflater.inflate(R.layout.yp_sub_list_item, null);

                vh.catalogName = (TextView) v.findViewById(R.id.tv_catalog_name);
                vh.summaryLayout = (RelativeLayout) v.findViewById(R.id.summary_layout);
                vh.icon = (ImageView) v.findViewById(R.id.iv_image);
                vh.summaryName = (TextView) v.findViewById(R.id.tv_summary_name);

                v.setTag(vh);
            } else {
                v = convertView;
                vh = (ViewHolder) v.getTag();
            }

            vh.pos = position;
            // Both branches set the visibility of both parts, because a recycled row may still
            // show the other type's part.
            if(curItem.mItemType == YPSubListItem.YP_SUB_LIST_ITEM_TYPE_CATALOG) {
                vh.summaryLayout.setVisibility(View.GONE);
                vh.catalogName.setVisibility(View.VISIBLE);
                vh.catalogName.setText(curItem.mCatalogName);
            } else if(curItem.mItemType == YPSubListItem.YP_SUB_LIST_ITEM_TYPE_SUMMARY) {
                vh.catalogName.setVisibility(View.GONE);
                vh.summaryLayout.setVisibility(View.VISIBLE);
                vh.summaryName.setText(curItem.mName);
                // Without a loaded drawable the default icon is shown; the fragment redraws the
                // list once icons arrive.
                if(curItem.mIconDrawable != null) {
                    vh.icon.setBackground(curItem.mIconDrawable);
                } else {
                    vh.icon.setBackgroundResource(R.drawable.yp_main_default_icon);
                }
            }
        } while (false);

        return v;
    }

    /**
     * Caches a row's child views so recycling avoids repeated findViewById calls; pos holds the
     * last bound position.
     */
    public final static class ViewHolder {
        public TextView catalogName;
        public RelativeLayout summaryLayout;
        public ImageView icon;
        public TextView summaryName;
        public int pos;
    }
}
