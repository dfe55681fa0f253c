/*
 * Builds a dialog listing country entries grouped by region, with all texts read from string-array
 * resources in the constructor. Group i shows mGroupData[i], and its children come from
 * mChildData.get(i), so the State array must not have more entries than the seven child arrays
 * added here. onCreateDialog inflates the layout, wires the search button and child clicks, and
 * keeps the dialog. A child click can then write the picked entry into the TextView given to
 * setCountryTv and close the dialog. Searching expands the first group holding an entry that
 * begins with the typed text and selects that entry.
 */
package com.lenovo.ideafriend.call.telecom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeList implements View.OnClickListener, ExpandableListView.OnChildClickListener{
	
	private final Context mContext;
	
	/**
	 * Background colour applied only to group header rows in getGroupView.
	 */
	private final int mGroupColor;
	
	private ExpandableListView mCountryCodeList;
	
	private ExpandableListAdapter mAdapter;
	
	private String[] mGroupData;
	
	/**
	 * One array per group, index-aligned with mGroupData; the order of the add calls in the
	 * constructor fixes which region array sits under which group position.
	 */
	private List<String[]> mChildData;
	
	/**
	 * Pixel height shared by every row, both groups and children, through getGenericView.
	 */
	private final int mListHeight;
	
	private EditText mSearchText;
	private ImageButton mSearchIcon;
	private TextView mCountryTV;
	private Dialog mDialog;
	/**
	 * Reads every resource up front, while views are only created later in onCreateDialog, so the
	 * search and click fields stay null until then.
	 */
	public CountryCodeList(Context context) {
		mContext = context;
		mGroupColor = mContext.getResources().getColor(android.R.color.holo_blue_light);
		mGroupData = mContext.getResources().getStringArray(R.array.State);
		mChildData = new ArrayList<String[]>();
		mChildData.add(mContext.getResources().getStringArray(R.array.gat));
		mChildData.add(mContext.getResources().getStringArray(R.array.asia));
		mChildData.add(mContext.getResources().getStringArray(R.array.europe));
		mChildData.add(mContext.getResources().getStringArray(R.array.africa));
		mChildData.add(mContext.getResources().getStringArray(R.array.central_america));
		mChildData.add(mContext.getResources().getStringArray(R.array.oceanica));
		mChildData.add(mContext.getResources().getStringArray(R.array.america));	
		mListHeight = context.getResources().getDimensionPixelSize(R.dimen.country_code_list_height);
	}
	/**
	 * The target for a picked entry; if it is never set, a child click only dismisses the dialog.
	 */
	public void setCountryTv(TextView tv) {
		mCountryTV = tv;
	}
	/**
	 * Each call inflates a new view and a new adapter and replaces mSearchText, mCountryCodeList
	 * and mDialog, so search and child clicks always act on the most recently built dialog.
	 * setGroupIndicator(null) removes the default expand arrow from group rows.
	 */
	public Dialog onCreateDialog() {
		LayoutInflater infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = infalter.inflate(R.layout.countrycodelist_layout, null);
		
		mSearchText = (EditText)view.findViewById(R.id.countrycode_edit);
		mSearchIcon = (ImageButton)view.findViewById(R.id.countrycode_search);
		mSearchIcon.setOnClickListener(this);
		
		mCountryCodeList = (ExpandableListView)view.findViewById(R.id.countrycode_list);
		mAdapter = new MyExpandableListAdapter();
		mCountryCodeList.setAdapter(mAdapter);
		mCountryCodeList.setGroupIndicator(null);
		mCountryCodeList.setOnChildClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
			.setTitle(R.string.country_code_list_title)
			.setView(view);
		
		mDialog = builder.create();
		return mDialog;
		
	}
	/**
	 * Only the search icon is handled; other views passed in are ignored.
	 */
	public void onClick(View view) {
		if(view.equals(mSearchIcon)) {
			startSearch();
		}
	}
	
	/**
	 * Does a linear scan over groups, then children, using a case-sensitive String.startsWith
	 * prefix match. Example: if group 2 child 5 is the first match, both loops break with groupPos
	 * 2 and childPos 5. All other groups are then collapsed, group 2 is expanded, and child 5 is
	 * selected. The bFind flag is needed because without it the outer loop would go on and advance
	 * groupPos past the match. Empty text or no match leaves the list unchanged.
	 */
	private void startSearch() {
		int groupPos = 0, childPos = 0;
		boolean bFind = false;
		if(mSearchText != null) {
			String text = mSearchText.getText().toString();
			if(!TextUtils.isEmpty(text)) {
				for(groupPos = 0; groupPos < mChildData.size(); groupPos++) {
					String[] data = mChildData.get(groupPos);
					for(childPos = 0; childPos < data.length; childPos++){
						if(data[childPos].startsWith(text)) {
							bFind = true;
							break;
						}
					}
					if(bFind) {
						break;
					}
				}
			}
		}

		if(bFind) {
			for(int i = 0; i < mGroupData.length; i++){
				if(groupPos != i) {
					mCountryCodeList.collapseGroup(i);
				} else {
					mCountryCodeList.expandGroup(i);
				}
			}
			// The true argument asks the list to expand the group if needed before selecting the
			// child.
			mCountryCodeList.setSelectedChild(groupPos, childPos, true);
		}
	}
	
	/**
	 * Reads the enclosing class's arrays directly and builds a new TextView for every row without
	 * reusing convertView. Ids are plain positions, which hasStableIds reports as stable because
	 * the arrays are fixed after construction.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		public Object getChild(int groupPosition, int childPosition) {
			String[] data = mChildData.get(groupPosition);
			return data[childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			String[] data = mChildData.get(groupPosition);
			return data.length;
		}

		/**
		 * Full-width row of height mListHeight; the padding values are pixels, so the 36 left
		 * inset does not scale with screen density.
		 */
		public TextView getGenericView() {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
			        ViewGroup.LayoutParams.MATCH_PARENT, mListHeight);
            TextView textView = new TextView(mContext);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(36, 0, 0, 0);
            return textView;

		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
	        textView.setText(getChild(groupPosition, childPosition).toString());
	        return textView;
		}

		public Object getGroup(int groupPosition) {
			return mGroupData[groupPosition];
		}

		public int getGroupCount() {
			return 	mGroupData.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setBackgroundColor(mGroupColor);
            textView.setText(getGroup(groupPosition).toString());
            return textView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

	}
	/**
	 * The text comes from mChildData at the clicked positions rather than from the clicked view.
	 * Returning true marks the click as handled.
	 */
	public boolean onChildClick(ExpandableListView elv, View v, int groupPos,
			int childPos, long id) {
		if(mCountryTV != null) {
			mCountryTV.setText(mChildData.get(groupPos)[childPos]);
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		return true;
	}

}
