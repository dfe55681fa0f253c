/*
 * Point-of-interest overlay whose popup lets the user page through all items and click the current
 * one. mCurrentIndex is the shared state: onTap sets it, the previous and next buttons move it
 * with wrap-around, and getLayoutParam anchors the popup at that item. A click on the popup body
 * hands that item to the registered listener. getPopupView inflates a fresh popup each time and
 * rebinds the button and view fields that onClick compares against.
 */
package com.lenovo.ideafriend.mms.lenovo.location;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.PoiOverlay;
import com.lenovo.ideafriend.R;

import java.util.List;

public class MyPoiOverlay extends PoiOverlay implements View.OnClickListener{

	private Context mContext               = null;
	/**
	 * Index into mPoiItems of the item whose popup is shown; kept within 0 to mPoiItemCount - 1 by
	 * the wrap-around in onClick.
	 */
	private int mCurrentIndex              = 0;
	/**
	 * Marker height in pixels, used to lift the popup above the marker.
	 */
	private int height;
	private List<PoiItem> mPoiItems        = null;
	private int mPoiItemCount              = 0;
	private ImageButton mNextButton        = null;
	private ImageButton mPreviousButton    = null;
	private View mPopupView                = null;
	private Drawable mPopupBackground;
	private LayoutInflater mInflater       = null;
	private OnClickListener mPopupOnClickListener = null;
	
	public MyPoiOverlay(Context context, Drawable marker, List<PoiItem> list) {
		super(marker, list);
		mContext     = context;
		mPoiItems    = list;
		// The count is read once here; later changes to the list's size are not seen by the paging
		// logic.
		mPoiItemCount = list.size();
		mInflater = LayoutInflater.from(mContext);
		height = marker.getIntrinsicHeight();
	}
	
	/**
	 * 重写此方法获取pop的背景图片
	 */
	@Override
	protected Drawable getPopupBackground(){
		mPopupBackground = mContext.getResources().getDrawable(R.drawable.tip_pointer_button);
		return mPopupBackground;
	}
	
	@Override
	protected View getPopupView(PoiItem item){
		View view = mInflater.inflate(R.layout.location_popup, null);
		TextView  tv     = (TextView) view.findViewById(R.id.PoiName);
		TextView  tv2    = (TextView) view.findViewById(R.id.PoiAddress);
		tv.setText(item.getTitle());
		String str = "";
		str = item.getSnippet();
		// A missing or empty snippet shows as an empty address line.
		if (str == null || str.length() == 0)
			str = "";
		tv2.setText(str);
		mNextButton = (ImageButton) view.findViewById(R.id.ImageButtonRight);
		mNextButton.setOnClickListener(this);
		mPreviousButton = (ImageButton) view.findViewById(R.id.ImageButtonLeft);
		mPreviousButton.setOnClickListener(this);

		// Paging buttons are made visible only when there is more than one item; with a single
		// item they keep the visibility set in the layout.
		if (mPoiItemCount > 1) {
			mNextButton.setVisibility(View.VISIBLE);
			mPreviousButton.setVisibility(View.VISIBLE);
		}

		mPopupView = view;
		mPopupView.setOnClickListener(this);

		return view;
	}
	
	/**
	 * Ignores index and uses mCurrentIndex, placing the popup at the current item's point, offset
	 * up by the marker height and aligned bottom-centre.
	 */
	@Override
	protected MapView.LayoutParams getLayoutParam(int index) {
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, 
				MapView.LayoutParams.WRAP_CONTENT,
				mPoiItems.get(mCurrentIndex).getPoint(), 0, -height, Gravity.BOTTOM|Gravity.CENTER);

		return params;
	}
	
	@Override
	protected boolean onTap(int index) {
		mCurrentIndex = index;
		return super.onTap(index);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mPreviousButton) {
			mCurrentIndex --;
			// Wraps around: with 3 items, previous from 0 goes to 2 and next from 2 goes to 0.
			if (mCurrentIndex < 0)
				mCurrentIndex = mPoiItemCount - 1;
			// Redraws the popup for the new index through the base overlay.
			this.showPopupWindow(mCurrentIndex);
		}
		else if (v == mNextButton) {
			mCurrentIndex ++;
			if (mCurrentIndex >= mPoiItemCount)
				mCurrentIndex = 0;
			this.showPopupWindow(mCurrentIndex);
		}
		else if (v == mPopupView && mPopupOnClickListener != null) {
			PoiItem curItem = getCurrentPoiItem();
			mPopupOnClickListener.onClick(curItem);
		}
	}
	
	private PoiItem getCurrentPoiItem() {
		return mPoiItems.get(mCurrentIndex);
	}
	
	public void setPopupSelected(boolean selected) {
		if (mPopupView != null)
			mPopupView.setSelected(selected);
	}
	
	public void setPopupOnClickListener(OnClickListener listener) {
		mPopupOnClickListener = listener;
	}	
	
	public interface OnClickListener {
		void onClick(PoiItem poiItem);
	}
}
