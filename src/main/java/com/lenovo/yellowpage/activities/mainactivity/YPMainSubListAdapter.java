/*
 * Shows a list of YPBaseListItem entries as grid cells, each with an icon and a label. Views are
 * recycled through a ViewHolder kept in the cell's tag. Each bind stores the row position in the
 * icon's tag. When the icon is tapped, the item at that position is logged, sent as a tracking
 * event, and handed to YPEventProcess.eventProcess. setListItems swaps the data without a redraw,
 * while updateList swaps it and notifies the view.
 */
package com.lenovo.yellowpage.activities.mainactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.yellowpage.activities.commonui.YPBaseListItem;
import com.lenovo.yellowpage.utils.YPEventProcess;

import java.util.ArrayList;

public class YPMainSubListAdapter extends BaseAdapter {
    private static final String TAG = "YPMainSubListAdapter";
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Resources mResources = null;
	/**
	 * Starts as an empty list, but either setter can replace it with null; getCount then reports 0
	 * and getView returns null.
	 */
	private ArrayList<YPBaseListItem> mListItems = new ArrayList<YPBaseListItem>();

	public YPMainSubListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = mContext.getResources();
	}

	/**
	 * Replaces the data without calling notifyDataSetChanged, so an attached view does not redraw
	 * until the caller notifies it.
	 */
	public void setListItems(ArrayList<YPBaseListItem> listItems) {
		mListItems = listItems;
	}

	public void updateList(ArrayList<YPBaseListItem> listItems) {
		Log.d(TAG, "updateList ...");
		mListItems = listItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mListItems == null) ? 0 : mListItems.size();
	}

	@Override
	public YPBaseListItem getItem(int position) {
		// Has no null or range check, so a null list or a bad position throws here.
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// Positions past the end yield a null view instead of an exception.
		if (mListItems != null && position < mListItems.size()) {
			YPBaseListItem curItem = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.yp_main_list_grid_item, null);
				holder.ivGridItem = (ImageView) convertView
						.findViewById(R.id.iv_grid_item);
				// The listener is created only when a cell is inflated. It reads the position from
				// the icon's tag at click time, so after recycling it acts on whichever item the
				// cell now shows.
				holder.ivGridItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						YPBaseListItem curItem = getItem(pos);
						String mSystemId = curItem.mSystemId;
						String mName = curItem.mName;
						String mMethod = curItem.mMethod;
						String paramByKey = curItem.getParamByKey("url");
						Log.i(TAG, "yp main item click:"
								+ "id:" + mSystemId + "\r\nname:" + mName
								+ "\r\nmethod:" + mMethod + "\r\nparam:"
								+ paramByKey);
						LenovoReaperApi.trackEvent("YellowpageMainUI",
								curItem.mName, null, 0);
						YPEventProcess.eventProcess(mContext, curItem);
					}
				});
				holder.tvGridItem = (TextView) convertView
						.findViewById(R.id.tv_grid_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.pos = position;
			holder.iconName = curItem.mIconName;
			// Refreshed on every bind, because the click listener above depends on this tag to
			// find its item.
			holder.ivGridItem.setTag(position);
			// The default icon is set explicitly so that a recycled cell never keeps the previous
			// item's icon.
			if (curItem.mIconDrawable != null) {
				holder.ivGridItem.setBackground(curItem.mIconDrawable);
			} else {
				holder.ivGridItem.setBackgroundResource(R.drawable.yp_main_default_icon);
			}
			holder.ivGridItem.setContentDescription(curItem.mName);
			holder.tvGridItem.setText(curItem.mName);

			view = convertView;
		}
		return view;
	}

	/**
	 * pos and iconName are written on each bind, but nothing in this adapter reads them.
	 */
	public final class ViewHolder {
		public int pos;
		public ImageView ivGridItem;
		public TextView tvGridItem;
		public String iconName;
	}
}
