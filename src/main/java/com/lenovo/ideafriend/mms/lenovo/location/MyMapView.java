/*
 * Map view that adds a text label at its lower right, hidden until the view is first sized. Each
 * constructor runs init, which inflates the label and adds it as a child. onSizeChanged then
 * positions it from the new width and height and makes it visible, and updateScaleText sets its
 * text.
 */
package com.lenovo.ideafriend.mms.lenovo.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.mapapi.map.MapView;
import com.lenovo.ideafriend.R;

public class MyMapView extends MapView{

	/**
	 * Padding in pixels subtracted from the view's width and height when anchoring the label.
	 */
	private static final int SCALE_VIEW_RIGHT_PADDING  = 5;
	private static final int SCALE_VIEW_BOTTOM_PADDING = 30;

	private static final String TAG = "MyMapView";

	private Context mContext                           = null;
	private LayoutInflater mLayoutInflater             = null;
	private View mScaleView                            = null;
	private TextView mScaleTextView                    = null;
	
	public MyMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public MyMapView(Context context) {
		super(context);
		
		init(context);
	}

	public MyMapView(Context context, String clientType) {
		super(context, clientType);
		
		init(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		updateScaleViewLayoutParams();
	}

	private void init(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		initScaleView();
	}

	private void initScaleView() {
		// Inflated without attaching so it can be added explicitly, and kept GONE because its
		// position is unknown until the view has a size.
		mScaleView = mLayoutInflater.inflate(R.layout.location_map_scale, this, false);
		mScaleTextView = (TextView)mScaleView.findViewById(R.id.scale_text);
		mScaleView.setVisibility(View.GONE);
		addView(mScaleView);
	}

	private void updateScaleViewLayoutParams() {
		MapView.LayoutParams params = (MapView.LayoutParams) mScaleView.getLayoutParams();
		params.alignment = Gravity.RIGHT | Gravity.BOTTOM;
		// With a 480 by 800 view the anchor is x 475, y 770, with right-bottom alignment, so the
		// label ends just inside that corner.
		params.x = this.getWidth() - SCALE_VIEW_RIGHT_PADDING;
		params.y = this.getHeight() - SCALE_VIEW_BOTTOM_PADDING;
		mScaleView.setLayoutParams(params);
		mScaleView.setVisibility(View.VISIBLE);
	}
	
	public void updateScaleText(String scaleText) {
		if (mScaleTextView != null)
			mScaleTextView.setText(scaleText);
	}
}
