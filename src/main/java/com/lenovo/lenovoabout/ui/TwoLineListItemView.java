/*
 * Two-line list row that differs from the base item view only in the layout it inflates and the
 * taller dimension it reports as its height.
 */
package com.lenovo.lenovoabout.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.lenovoabout.R;

/**
 * 两行列表布局控件
 */
public class TwoLineListItemView extends ListItemView {


    public TwoLineListItemView(Context context) {
        super(context);
    }

    public TwoLineListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.ab_two_line_list_item_view, null);
    }

    @Override
    public int getListItemViewHeight() {
       // The cast drops any fractional pixel, e.g. 72.5px gives 72.
       return (int) getResources().getDimension(R.dimen.ab_two_line_list_item_view_height);
    }

}
