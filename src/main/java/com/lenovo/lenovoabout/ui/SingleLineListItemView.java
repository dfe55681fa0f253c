/*
 * Single-line list row that adds a colon TextView to the base item view and keeps it in step with
 * the summary's visibility. It applies the XML attribute at construction and follows every later
 * setSummaryVisibility call. Its height comes from a dimension resource and its content from a
 * single-line layout.
 */
package com.lenovo.lenovoabout.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lenovoabout.R;

/**
 * 一行列表布局控件
 */
public class SingleLineListItemView extends ListItemView {
    /**
     * Colon between title and summary; its visibility always matches the value last applied, from
     * XML or from setSummaryVisibility.
     */
    TextView tvColon;

    public SingleLineListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Looked up right after super(...), so the colon view must already be in the hierarchy by
        // then.
        tvColon = (TextView) findViewById(R.id.colon);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ABListItemView);
        // When the show-summary attribute is absent the colon stays visible.
        boolean isShowSummary = a.getBoolean(R.styleable.ABListItemView_abItemShowSummary, true);
        // Recycling returns the TypedArray to the shared pool, so the boolean is read before this
        // call.
        a.recycle();

        tvColon.setVisibility(isShowSummary?View.VISIBLE:View.GONE);


    }

    @Override
    public int getListItemViewHeight() {
        // getDimension returns pixels as a float; the cast truncates, so 48.75px becomes 48.
        return (int) getResources().getDimension(R.dimen.ab_list_item_view_height);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout params on that layout's root are not applied
        // here.
        return inflater.inflate(R.layout.ab_single_line_list_item_view, null);
    }

    @Override
    public void setSummaryVisibility(int visiblity) {
        super.setSummaryVisibility(visiblity);
        // Runs after the superclass call so the colon hides and shows with the summary; GONE
        // removes both from the layout.
        tvColon.setVisibility(visiblity);
    }
}
