/*
 * Backs the info-center grid with a list of ItemGridView entries, filling one cell per entry. Each
 * cell is inflated once and its child views are cached in a ViewHolder stored as the view's tag,
 * so recycled cells skip the lookups. updateData swaps the list and refreshes the grid.
 */
package com.lenovo.ideafriend.infocenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

/**
 * Grid of info-center cells: icon, name and the new-icon badge of each ItemGridView. The row's
 * ViewHolder is its tag and carries the cell's ItemIndex for the click listener.
 */
public class InfoCategoryAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private ArrayList<ItemGridView> mList;

	public InfoCategoryAdapter(Context context, ArrayList<ItemGridView> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public void updateData(ArrayList<ItemGridView> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as an empty grid.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot false returns the cell unattached while still applying the grid's
			// layout params.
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
		ItemGridView item = mList.get(position);
		// Set on every bind because a recycled cell may last have shown another item, and the
		// click listener reads this value.
		holder.typeValue = item.index;
		holder.image.setImageResource(item.drawableId);
		holder.name.setText(item.textStrId);
		// The badge is GONE, not just hidden, when the item has no update.
		holder.update.setVisibility(item.update ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
