/*
 * Single popup view placed on a MapView at a geographic point, with name and address text and a
 * click callback. The constructor inflates the view, adds it to the map hidden, and registers
 * itself as the view's click listener. setGeoPoint moves the view and remembers the point, show
 * toggles visibility, and a click reports the remembered point to the listener.
 */
package com.lenovo.ideafriend.mms.lenovo.location;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.lenovo.ideafriend.R;

public class PopupOverlay implements View.OnClickListener{
	private Context mContext               = null;
	private View mView                     = null;
	TextView mNameTextView                 = null;
	TextView mAddressTextView              = null;
	private MapView mMapView               = null;
	private boolean mShow                  = false;
	private GeoPoint mPoint                = null;
	private OnClickListener mOnClickListener = null;
	
	public PopupOverlay(Context context, MapView mapView) {
		mContext   = context;
		// Inflated against the map without attaching, then added below; setGeoPoint later reads
		// back these layout params as MapView.LayoutParams.
		mView      = LayoutInflater.from(mContext).inflate(R.layout.location_popup, mapView, false);
		mNameTextView    = (TextView) mView.findViewById(R.id.PoiName);
		mAddressTextView = (TextView) mView.findViewById(R.id.PoiAddress);
		mMapView   = mapView;
		mMapView.addView(mView);
		mView.setVisibility(View.GONE);
		mView.setOnClickListener(this);
	}
	
	/**
	 * A null name or address is shown as empty text.
	 */
	public void setMessages(String poiName, String poiAddress) {
		if (poiName == null)
			poiName = "";
		if (poiAddress == null)
			poiAddress = "";
		mNameTextView.setText(poiName);
		mAddressTextView.setText(poiAddress);
	}
	
	public void setGeoPoint(GeoPoint geoPoint) {
		MapView.LayoutParams params;
		
		// Reuses the params set when the view was added rather than building new ones.
		params = (MapView.LayoutParams) mView.getLayoutParams();
		params.mode = 0;
		params.point  = geoPoint;
		params.alignment  = Gravity.BOTTOM|Gravity.CENTER;
		mView.setLayoutParams(params);
		mPoint = geoPoint;
	}
	
	public void setSelected(boolean selected) {
		mView.setSelected(selected);
	}
	
	public void show(boolean flag) {
		mShow = flag;
		
		if (mShow == false)
			mView.setVisibility(View.GONE);
		else
			mView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// The listener receives the point from the last setGeoPoint call, or null if none was
		// made.
		if (v == mView && mOnClickListener != null)
			mOnClickListener.onClick(mPoint);
	}
	
	public void remove() {
		mMapView.removeView(mView);
	}
	
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}
	
	public interface OnClickListener {
		void onClick(GeoPoint geoPoint);
	}
}
