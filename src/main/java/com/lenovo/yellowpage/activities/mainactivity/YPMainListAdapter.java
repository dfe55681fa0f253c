/*
 * Backs the main list with one row per catalog, showing its name above a grid of its services.
 * Each catalog's grid adapter is created on first display and kept on the item, so later binds of
 * that catalog reuse it. Row views handed out are tracked in mViewsList so getViewByPos can find
 * the row currently bound to a position.
 */
package com.lenovo.yellowpage.activities.mainactivity;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;
import java.util.Vector;

public class YPMainListAdapter extends BaseAdapter {
	private static final String TAG = "YPMainListAdapter";
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Resources mResources = null;

	private ArrayList<YPMainListItem> mListItems = new ArrayList<YPMainListItem>();
	/**
	 * Cleared on updateList and whenever the parent has no children, so rows of an earlier list
	 * are not found by getViewByPos.
	 */
	private Vector<View> mViewsList = new Vector<View>();

	public YPMainListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = mContext.getResources();
	}
	
	/**
	 * Unlike updateList, this neither clears tracked rows nor notifies the list, so the caller
	 * must call notifyDataSetChanged.
	 */
	public void setListItems(ArrayList<YPMainListItem> listItems) {
		mListItems = listItems;
	}
	
	public void updateList(ArrayList<YPMainListItem> listItems) {
		Log.d(TAG, "updateList ...");
		
		mViewsList.clear();
		mListItems = listItems;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mListItems == null ? 0 : mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems == null ? null : (YPMainListItem) mListItems
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Linear search by the position stored in each holder; returns null when no tracked row
	 * currently shows that position.
	 */
	public View getViewByPos(int position) {
		for (View view : mViewsList) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null && position == holder.pos) {
				return view;
			}
		}

		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Returns null for a position past the end, such as a stale position after the list
		// shrank.
		if (mListItems == null || position >= mListItems.size()) {
			return null;
		}

		// An empty parent means the list is laying out afresh, so earlier tracked rows are
		// discarded before this one is added.
		if (parent != null && parent.getChildCount() == 0) {
			mViewsList.clear();
		}

		final YPMainListItem curItem = (YPMainListItem) getItem(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.yp_main_list_item, null);

			holder.title = (TextView) convertView.findViewById(R.id.tv_name);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.sub_item_grid_view);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (!mViewsList.contains(convertView)) {
			mViewsList.add(convertView);
		}

		// Set on each bind, so a recycled view reports its new position to getViewByPos.
		holder.pos = position;

		holder.title.setText(curItem.mName);

		// Created on first display and kept on the item, so the grid's icon updates can notify
		// this same adapter.
		if (curItem.mYPMainSubListAdapter == null) {
			curItem.mYPMainSubListAdapter = new YPMainSubListAdapter(mContext);
			curItem.mYPMainSubListAdapter
					.setListItems(curItem.mYPMainSubListItems);
		}

		holder.gridView.setAdapter(curItem.mYPMainSubListAdapter);

		return convertView;
	}

	public final static class ViewHolder {
		public TextView title;
		public GridView gridView;
		public int pos;
	}
}
