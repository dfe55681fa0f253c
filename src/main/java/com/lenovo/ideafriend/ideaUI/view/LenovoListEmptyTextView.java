/*
 * Empty-state text view that, once given a ListView, passes every touch to that list, making the
 * list visible first if it was hidden; without a list it behaves as a plain TextView.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class LenovoListEmptyTextView extends TextView {
    private ListView mListView;
    
    public LenovoListEmptyTextView(Context context) {
        super(context);
    }

    public LenovoListEmptyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setListView(ListView listview) {
        mListView = listview;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListView != null) {
            if (mListView.getVisibility() != View.VISIBLE) {
                mListView.setVisibility(View.VISIBLE);
            }
            // Returns the list's own result, so the list decides whether the touch is consumed.
            return mListView.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
