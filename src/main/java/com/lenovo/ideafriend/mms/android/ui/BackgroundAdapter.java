package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.List;

/**
 * The grid of built-in chat backgrounds; the item at the checked position shows as chosen.
 */
public class BackgroundAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<BackgroundItem> mItems;
    private int mCheckedPos = -1;

    public BackgroundAdapter(Context context, List<BackgroundItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public void setCheckedPos(int position) {
        mCheckedPos = position;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.mms_background_grid_item, parent, false);
        }
        BackgroundItem item = mItems.get(position);
        ((ImageView) view.findViewById(R.id.bg_image)).setImageDrawable(item.getDrawable());
        ((TextView) view.findViewById(R.id.bg_label)).setText(item.getLabel());
        ((RadioButton) view.findViewById(R.id.bg_checked)).setChecked(position == mCheckedPos);
        return view;
    }
}
