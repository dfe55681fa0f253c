package com.lenovo.ideafriend.contacts;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

/**
 * List item view for a call detail entry. Can show a number header above the entry.
 */
public class LenovoCallDetailForContactItemView extends LinearLayout implements AbsListView.SelectionBoundsAdjuster {
    private TextView mNumberHeader;

	public LenovoCallDetailForContactItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/** {@inheritDoc} */
		@Override
		protected void onFinishInflate() {
			mNumberHeader = (TextView) findViewById(R.id.number_header_text);
		}
   
    /** {@inheritDoc} */
    public void adjustListItemSelectionBounds(Rect bounds) {
    	// Moves the selection's top edge below a visible header, so only the call entry looks
    	// selected.
    	if (mNumberHeader != null && mNumberHeader.isShown()) {
            bounds.top += mNumberHeader.getHeight();
        }
    }

}
