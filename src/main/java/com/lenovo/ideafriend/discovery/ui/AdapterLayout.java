/*
 * Builds every row of a ListAdapter at once as a child of one vertical LinearLayout inside a
 * scroll view whose touch handling is off by default, instead of recycling rows. setAdapter
 * registers a data set observer on the adapter. Each change or invalidation then rebuilds all
 * children from scratch through updateLayout.
 */
package com.lenovo.ideafriend.discovery.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class AdapterLayout extends TouchlessScrollView implements AdapterScrollView {
	private static final String TAG = AdapterLayout.class.getSimpleName();
	
	private ListAdapter mAdapter;
	private LinearLayout mContainer;
	private View mEmptyView;
	private boolean mMeasureCacheValid;
	
	private DataSetObserver mObserver = new DataSetObserver() {
		public void onChanged() {
			// Both callbacks do a full rebuild, so even a one-row change re-creates every row
			// view.
			updateLayout();
		}
		public void onInvalidated() {
			updateLayout();
		}
	};

	public AdapterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setFillViewport(true); // Viewport is the whole ScrollView.
		mContainer = new LinearLayout(getContext());
		mContainer.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
		// The container matches the parent, and with fillViewport set it stretches to at least the
		// visible height even when the rows are shorter.
		addView(mContainer,params);
	}

	public void setAdapter(ListAdapter adapter) {
		if(mAdapter!=null) {
			// Unregistering first stops the old adapter from triggering rebuilds of this view
			// after it has been replaced.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The adapter must be non-null, because the observer is registered on it directly and
		// updateLayout then reads its count.
		adapter.registerDataSetObserver(mObserver);
		updateLayout();
	}

	private void updateLayout() {
		mMeasureCacheValid = false;
		// Removing all views first keeps exactly one child per row; for an adapter with 3 rows the
		// container ends with 3 children after each update.
		mContainer.removeAllViews();
		for(int i=0;i < mAdapter.getCount(); i++) {
			   // The convert view passed is null, so the adapter builds each row anew on every
			   // rebuild.
			   View v = mAdapter.getView(i, null, this);
			   FrameLayout.LayoutParams params = 
					   new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							   LayoutParams.WRAP_CONTENT);
			   mContainer.addView(v, params);
		}
		// Show empty view if the list is empty and empty view exists.
		if(mAdapter.getCount() == 0 && mEmptyView != null) {
			FrameLayout.LayoutParams params =
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
			mContainer.addView(mEmptyView, params);
		}
	}
	
    @Override
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
	}
}
