/*
 * Shows a fixed list of IconListItem values as rows of one inflated layout, each with a title and
 * an icon. The list is handed to ArrayAdapter, which owns it and answers getItem. getView only
 * recycles a row and fills its two views from the item at that position.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.List;

/**
 * A list of choices, each an icon and a title (the attachment choices of the compose screen).
 * Each row uses icon_list_item.
 */
public class IconListAdapter extends ArrayAdapter<IconListAdapter.IconListItem> {
    private static final int mResource = R.layout.icon_list_item;
    protected LayoutInflater mInflater;

    public IconListAdapter(Context context, List<IconListItem> items) {
        super(context, mResource, items);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row already has the layout, so only a new row is inflated; passing parent
        // with false gives the row its layout params without attaching it, since the list attaches
        // it.
        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }

        TextView text = (TextView) view.findViewById(R.id.text1);
        text.setText(getItem(position).getTitle());

        ImageView image = (ImageView) view.findViewById(R.id.icon);
        // The item holds a drawable resource id, not a drawable, so every item must carry a valid
        // id or the image cannot load.
        image.setImageResource(getItem(position).getResource());

        return view;
    }

    public static class IconListItem {
        private final String mTitle;
        private final int mResource;

        public IconListItem(String title, int resource) {
            mResource = resource;
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getResource() {
            return mResource;
        }
    }
}
