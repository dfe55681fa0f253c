/*
 * Feeds search result items to a list view, using one of two row layouts depending on item type.
 * getView reuses a recycled row only when the ViewHolder tagged on it records the same item type.
 * Otherwise createViewByType inflates a fresh row and tags it with a new holder. A per-type update
 * method then fills the holder's views from the item. The list is held by reference, not copied,
 * so callers need updateList, or notifyDataSetChanged after setListItems, before changes show.
 */
package com.lenovo.yellowpage.activities.search;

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

import java.util.ArrayList;

public class YPSearchListAdapter extends BaseAdapter {

	private static final String TAG = "YPSearchListAdapter";
	/**
	 * context.
	 */
	private Context mContext = null;
	/**
	 * layout inflater that create the list item's view.
	 */
	private LayoutInflater mInflater = null;
	/**
	 * data source. 
	 */
	private ArrayList<YPSearchResultListItem> mListItems = new ArrayList<YPSearchResultListItem>();
	/**
	 * Multi language resource.
	 */
	private Resources mResources = null;

	/**
	 * Construction function.
	 * @param context
	 */
	public YPSearchListAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = mContext.getResources();
	}

	/**
	 * Swaps the data source without notifying observers, so the list view keeps its old rows until
	 * notifyDataSetChanged is called.
	 */
	public void setListItems(ArrayList<YPSearchResultListItem> listItems){
		mListItems = listItems;
	}

	public void updateList(ArrayList<YPSearchResultListItem> listItems){
		Log.d(TAG, "updateList ...");
		mListItems = listItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view falls back to its empty view.
		return (mListItems == null ? 0 : mListItems.size());
	}

	@Override
	public YPSearchResultListItem getItem(int position) {
		// Unlike getCount this has no null check; callers must pass a position below getCount.
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since items carry no id of their own here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rootView = null;
		ViewHolder viewHolder = null;
		// A null list or an out-of-range position yields a null row.
		if(mListItems == null || position >= mListItems.size()){
			return rootView;
		}
		//get current list item.
		YPSearchResultListItem curItem = getItem(position);
		rootView = convertView;

		// A recycled row is kept only when its holder's type matches; a normal row handed back for
		// the load-more item is dropped and a centered-text row is inflated instead.
		if(rootView == null){
			rootView = createViewByType(curItem.mItemType);
			viewHolder = (ViewHolder)rootView.getTag();
		} else {
			viewHolder = (ViewHolder)rootView.getTag();
			if(viewHolder.mItemType != curItem.mItemType){
				rootView = createViewByType(curItem.mItemType);
				viewHolder = (ViewHolder)rootView.getTag();
			}
		}
		// Recording the type here is what the next reuse check compares against.
		viewHolder.mPosition = position;
		viewHolder.mItemType = curItem.mItemType;
		//assgin the item value by it's type.
		switch(curItem.mItemType){
		case YPSearchResultListItem.ITEM_TYPE_NORMAL:{
			updateItemForNormalType(viewHolder, curItem);
		}break;
		case YPSearchResultListItem.ITEM_TYPE_LOAD_MORE:{
			updateItemForLoadMoreType(viewHolder, curItem);
		}break;
		case YPSearchResultListItem.ITEM_TYPE_DOWNLOAD_APP:{
			updateItemForDownloadType(viewHolder, curItem);
		}break;
		}
		return rootView;
	}

	/**
	 * create and init the list item view by it's type.
	 * @param itemType
	 * @return
	 */
	private View createViewByType(int itemType){
		View rootView = null;
		ViewHolder viewHolder = new ViewHolder();
		switch(itemType){
		case YPSearchResultListItem.ITEM_TYPE_NORMAL:{
			rootView = mInflater.inflate(R.layout.yp_icon_two_line_list_item, null);

			viewHolder.mIcon = (ImageView)rootView.findViewById(R.id.iv_image);
			viewHolder.mTitle = (TextView)rootView.findViewById(R.id.tv_title);
			viewHolder.mDescription = (TextView)rootView.findViewById(R.id.tv_desc);

		}break;
		// Load-more and download items share the centered-text layout, which has no description
		// view, so mDescription stays null and only the normal-type update touches it.
		case YPSearchResultListItem.ITEM_TYPE_LOAD_MORE:
		case YPSearchResultListItem.ITEM_TYPE_DOWNLOAD_APP:{
			rootView = mInflater.inflate(R.layout.yp_text_center_list_item, null);
			viewHolder.mTitle = (TextView)rootView.findViewById(R.id.tv_content);
			viewHolder.mIcon = (ImageView)rootView.findViewById(R.id.iv_image);
			viewHolder.mDescription = null;
		}break;
		}

		// An unknown type inflates nothing, and null is returned untagged.
		if(rootView != null){
			rootView.setTag(viewHolder);
		}

		return rootView;
	}

	/**
	 * update list item with normal type value.
	 * @param holder
	 * @param item
	 */
	private void updateItemForNormalType(ViewHolder holder, YPSearchResultListItem item){

		// Title is the name plus the branch in parentheses, e.g. name "Cafe" with branch "East"
		// gives "Cafe(East)"; a null or empty branch leaves just the name.
		StringBuilder titleStringBuilder = new StringBuilder();
		titleStringBuilder.append(item.mName);
		if(item.mBranchName != null && !item.mBranchName.isEmpty()){
			titleStringBuilder.append("(");
			titleStringBuilder.append(item.mBranchName);
			titleStringBuilder.append(")");
		}
		holder.mTitle.setText(titleStringBuilder.toString());
		//display the description view if first line's description is available.
		if(item.mDescription != null && !item.mDescription.isEmpty()){
			// Visibility is set in both branches because the row may be recycled from an item that
			// had a different description state.
			holder.mDescription.setVisibility(View.VISIBLE);
			holder.mDescription.setText(item.mDescription);
		} else {
			holder.mDescription.setVisibility(View.GONE);
		}

		// The default icon is set explicitly so a recycled row never keeps the previous item's
		// icon.
		if(item.mIconDrawable != null){
			holder.mIcon.setBackground(item.mIconDrawable);
		} else {
			//use default icon.
			holder.mIcon.setBackgroundResource(R.drawable.yp_main_default_icon);
		}
	}

	/**
	 * update list item with download type value.
	 * @param holder
	 * @param item
	 */
	private void updateItemForDownloadType(ViewHolder holder, YPSearchResultListItem item){

		//display the download icon or text.
		if(item.mIconDrawable != null){
			// Shows either the icon or the text, never both, and the name becomes the icon's
			// content description so it can still be read aloud.
			holder.mTitle.setVisibility(View.GONE);
			holder.mIcon.setVisibility(View.VISIBLE);
			holder.mIcon.setImageDrawable(item.mIconDrawable);
			holder.mIcon.setContentDescription(item.mName);
		} else {
			holder.mIcon.setVisibility(View.GONE);
			holder.mTitle.setVisibility(View.VISIBLE);
			holder.mTitle.setText(item.mName);
		}
	}
	/**
	 * update list item with load more type value.
	 * @param holder
	 * @param item
	 */
	private void updateItemForLoadMoreType(ViewHolder holder, YPSearchResultListItem item){

		// Hides the icon explicitly because this layout is shared with download rows that may have
		// shown it.
		holder.mIcon.setVisibility(View.GONE);
		holder.mTitle.setVisibility(View.VISIBLE);
		holder.mTitle.setText(item.mName);

	}
	/**
	 * define a list item view holder.
	 *
	 */
	public static final class ViewHolder{
		public int mPosition;
		/**
		 * Compared in getView to decide whether this row can be reused for the next item.
		 */
		public int mItemType;
		public ImageView	mIcon;
		public TextView	mTitle;
		public TextView mDescription;
	}

}
