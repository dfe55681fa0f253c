/*
 * Builds the attachment picker as a swipeable grid. A fixed list of attachment entries is split
 * into pages of two rows by four columns, and each page is an AttatchmentPannelPagerView holding
 * up to two horizontal rows of cells. Cell views are inflated once per list index and kept in
 * mViewCaches. Each real cell is tagged with its index, so the page view can report which one was
 * tapped. The ViewPager container receives those taps when it implements the page's listener
 * interface, and buttonToCommand turns the reported index into the entry's command code.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.MmsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttachmentPannelAdapter extends PagerAdapter {

	private static final int PAGER_ROW_COUNT = 2;
	private static final int PAGER_COLUMN_COUNT = 4;
	private static final int PAGER_VIEWS_COUNT = PAGER_ROW_COUNT * PAGER_COLUMN_COUNT;

	/**
	 * These panel-only commands start at 1000, so none equals one of the 0 to 9 codes from
	 * AttachmentTypeSelectorAdapter that the same list also carries through getCommand.
	 */
	public static final int ADD_IMAGE_DIALOG = 1000;
	public static final int ADD_VIDEO_DIALOG = 1001;
	public static final int ADD_EMOTION = 1002;
	public static final int ADD_QUICK_TEXT = 1003;

	private List<IconListAdapter.IconListItem> mDataList = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Keyed by list index, including padding indexes past the end of the list; a view made for an
	 * index is reused on every later page build.
	 */
	private HashMap<Integer, View> mViewCaches = null;

	public AttachmentPannelAdapter(Context context) {

		mContext = context;
		mDataList = getData(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewCaches = new HashMap<Integer, View>();
	}

	/**
	 * whichButton is the cell index the page view reports; the cast holds because addItem only
	 * ever adds AttachmentListItem entries.
	 */
	public int buttonToCommand(int whichButton) {
	        AttachmentTypeSelectorAdapter.AttachmentListItem item = (AttachmentTypeSelectorAdapter.AttachmentListItem) mDataList.get(whichButton);
	        return item.getCommand();
	    }
	/**
	 * The order here sets each entry's index and so its grid cell: image, video, optional audio,
	 * record sound, emotion, vCard, optional location, quick text, giving six to eight entries.
	 */
	protected static List<IconListAdapter.IconListItem> getData(Context context) {
		List<IconListAdapter.IconListItem> data = new ArrayList<IconListAdapter.IconListItem>(8);

		 addItem(data, context.getString(R.string.attach_image),
         R.drawable.ic_attach_picture_holo_white, ADD_IMAGE_DIALOG);
		 addItem(data, context.getString(R.string.attach_video),
         R.drawable.ic_attach_video_holo_white, ADD_VIDEO_DIALOG);

		 if (MmsConfig.getAllowAttachAudio()) {
			 addItem(data, context.getString(R.string.attach_sound),
					 R.drawable.ic_attach_audio_holo_white, AttachmentTypeSelectorAdapter.ADD_SOUND);
		 }

		 addItem(data, context.getString(R.string.attach_record_sound),
		         R.drawable.ic_attach_capture_audio_holo_white, AttachmentTypeSelectorAdapter.RECORD_SOUND);
		 addItem(data, context.getString(R.string.emotion),
                 R.drawable.ic_attach_emotion_white, ADD_EMOTION);

		 addItem(data, context.getString(R.string.attach_vcard),
		         R.drawable.ic_vcard_attach_menu_white, AttachmentTypeSelectorAdapter.ADD_VCARD);

		 if (IdeafriendAdapter.getOperator() != IdeafriendAdapter.Operaters.OVERSEA) {
		        addItem(data, context.getString(R.string.attach_location),
		                R.drawable.ic_attach_location_white, AttachmentTypeSelectorAdapter.ADD_LOCATION);
		 }

		 addItem(data, context.getString(R.string.quick_text),
		                 R.drawable.ic_attach_quick_text_white, ADD_QUICK_TEXT);

        return data;
	}
	protected static void addItem(List<IconListAdapter.IconListItem> data, String title,
                              int resource, int command) {
        AttachmentTypeSelectorAdapter.AttachmentListItem temp = new AttachmentTypeSelectorAdapter.AttachmentListItem(title, resource, command);
        data.add(temp);
    }

	/**
	 * Indexes past the end of the list still get a cell, tagged null and left with the layout's
	 * own text and icon, so a short last row keeps four equal columns; the null tag is what makes
	 * the page view ignore taps there.
	 */
	private View getView(int position) {
		View view = mViewCaches.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.icon_list_item_vertical, null, false);
			mViewCaches.put(position, view);
		}

		if (position >= mDataList.size()) {
			view.setTag(null);
		} else {
			view.setTag(position);
			TextView text = (TextView) view.findViewById(R.id.text1);
			text.setText(mDataList.get(position).getTitle());
			ImageView image = (ImageView) view.findViewById(R.id.icon);
			image.setImageResource(mDataList.get(position).getResource());
		}

		return view;
	}

	/**
	 * Returns null when the row would start past the last entry, so a page drops an empty second
	 * row; otherwise it always builds four cells of equal weight 1.0, padding the tail.
	 */
	private LinearLayout getRowView(int startPosition) {
		View view = null;
		int count = mDataList.size();

		if (startPosition >= count) {
			return null;
		} else {
			LinearLayout container = new LinearLayout(mContext);
			LinearLayout.LayoutParams layoutParams = null;

			for (int i = 0; i < PAGER_COLUMN_COUNT; i++) {
				view = getView(i + startPosition);
				layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
				container.addView(view, layoutParams);
			}

			return container;
		}
	}

	/**
	 * Example: page 0, row 1 starts at 0 * 8 + 1 * 4 = 4; a row index outside 0..1 gives -1.
	 */
	private int getPagerRowViewStartPosition(int pagerIndex, int rowIndex) {
		int startPosition = -1;

		if (rowIndex >= 0 && rowIndex < PAGER_ROW_COUNT) {
			startPosition = pagerIndex * PAGER_VIEWS_COUNT + rowIndex * PAGER_COLUMN_COUNT;
		}

		return startPosition;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {}

	@Override
	public void finishUpdate(View container) {}

	@Override
	public int getCount() {
		// Rounds up: 7 entries give (7 + 7) / 8 = 1 page, and 9 would give (9 + 7) / 8 = 2.
		return (mDataList.size() + PAGER_VIEWS_COUNT - 1) / PAGER_VIEWS_COUNT;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Rows are added top to bottom, so row 0 holds indexes start..start+3 and row 1 the next
		// four.
		AttatchmentPannelPagerView pagerItemView = new AttatchmentPannelPagerView(mContext);
		pagerItemView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout row1 = getRowView(getPagerRowViewStartPosition(position, 0));
		if (row1 != null) {
			pagerItemView.addView(row1);
		}
		LinearLayout row2 = getRowView(getPagerRowViewStartPosition(position, 1));
		if (row2 != null) {
			pagerItemView.addView(row2);
		}
		((ViewPager) container).addView(pagerItemView);

		// The listener is set only when the ViewPager itself implements the page's interface;
		// otherwise taps on this page reach no one.
		if (container instanceof AttatchmentPannelPagerView.onItemClickListener) {
			pagerItemView.setOnItemClickListener((AttatchmentPannelPagerView.onItemClickListener) container);
		}

		return pagerItemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {}
}
