/*
 * Adapts a list of earlier search strings for a ListView, one text row each. It reuses the mixed
 * row layout with its catalog part hidden.
 */
package com.lenovo.yellowpage.activities.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

/**
 * Backs the search history list: one row per earlier search string.
 */
public class YPSearchHistoryListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private ArrayList<String> mListItems = null;

    public YPSearchHistoryListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void updateList(ArrayList<String> listItems) {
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yp_single_text_mix_list_item, null);
            // The catalog line is hidden once, at inflate. A recycled row keeps it hidden, and
            // only the title text is rebound.
            convertView.findViewById(R.id.tv_catalog).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(mListItems.get(position));
        return convertView;
    }
}
