/*
 * Adapts a caller-owned ArrayList of ItemViewRes to a list or grid. The adapter keeps the caller's
 * list rather than a copy, so changes to it show up after the caller notifies a change. getView
 * inflates a row once, caches its child views in a ViewHolder set as the tag, and on each bind
 * copies the item's callback and enable flag into that holder.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.ideaUI.view.ItemViewRes;

import java.util.ArrayList;

/**
 * Rows of settings-style items (ItemViewRes): icon, title and the new-icon badge. Each row's
 * ViewHolder is its tag and carries the item's callback for the click listener.
 */
public class InfoCategoryAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<ItemViewRes> mList;

    public InfoCategoryAdapter(Context context, ArrayList<ItemViewRes> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows; getItem and isEnabled do not
        // guard null and rely on this count.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Each item's own enable flag decides whether its row can be clicked or selected.
        return mList.get(position).enable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and looked up; a recycled row brings its holder back through
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.infocenter_grid_item, parent, false);
            holder = new ViewHolder();
            holder.layout = (FrameLayout) convertView.findViewById(R.id.info_item_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.info_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.info_item_name);
            holder.update = (ImageView) convertView.findViewById(R.id.info_item_update);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemViewRes item = mList.get(position);
        // Reading the callback and flag from the holder lets a click listener act on whichever
        // item the recycled row shows now.
        holder.itemcallback = item.itemcallback;
        holder.enable = item.enable;
        // A drawable given at run time wins over the resource id; iconId is used only when icon is
        // null.
        if (item.icon != null) {
            holder.image.setImageDrawable(item.icon);
        } else {
            holder.image.setImageResource(item.iconId);
        }
        // A title string wins over titleId, and a titleId of 0 sets no text at all.
        if (item.title != null) {
            holder.name.setText(item.title);
        } else if (item.titleId != 0) {
            holder.name.setText(item.titleId);
        }
        // GONE rather than INVISIBLE, so a row without the badge leaves no empty space for it.
        holder.update.setVisibility(item.update ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
