/*
 * Abstract list row: subclasses supply the row layout through createContentView and its height
 * through getListItemViewHeight, and the constructor wires up the title, summary and arrow views
 * found by id in that layout. XML attributes set the initial texts and whether the arrow and
 * summary are shown, while the background selector and the normal text color come from the current
 * theme. Focus drives the selected state, and setChecked switches the text colors between the
 * theme color and a fixed highlight color.
 */
package com.lenovo.lenovoabout.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lenovoabout.R;

@SuppressWarnings("deprecation")
public abstract class ListItemView extends LinearLayout
{
    protected TextView tvTitle;
    protected TextView tvSummary;
    protected ImageView ivArrow;
    protected ColorStateList mNormalColor;
    protected int mCheckedColor;

    public ListItemView(Context context)
    {
        this(context, null);
    }

    public ListItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Defaults used when the view is built from code without attributes: arrow and summary
        // shown, and empty texts.
        boolean isShowArrow = true;
        boolean isShowSummary = true;

        String titleValue = "";
        String summaryValue = "";

        if(attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ABListItemView);
            isShowArrow = ta.getBoolean(R.styleable.ABListItemView_abItemShowArrow, true);
            isShowSummary = ta.getBoolean(R.styleable.ABListItemView_abItemShowSummary, true);

            // getString returns null when the attribute is absent, and TextView shows a null text
            // as empty.
            titleValue = ta.getString(R.styleable.ABListItemView_abItemTitle);
            summaryValue = ta.getString(R.styleable.ABListItemView_abItemSummary); 
            ta.recycle();
        }

        // createContentView is called from inside this constructor, before the subclass's own
        // field initializers have run, so implementations must not depend on those fields; the
        // returned view must contain views with the ids title, summary and arrow, or the calls
        // below fail.
        View contentView = createContentView(LayoutInflater.from(context));

        tvTitle = (TextView) contentView.findViewById(R.id.title);
        tvSummary = (TextView) contentView.findViewById(R.id.summary);
        ivArrow = (ImageView) contentView.findViewById(R.id.arrow);

        ivArrow.setVisibility(isShowArrow ? View.VISIBLE : View.GONE);
        tvSummary.setVisibility(isShowSummary ? View.VISIBLE : View.GONE);

        setTitle(titleValue);
        setSummary(summaryValue);

        // getListItemViewHeight is also called during construction, with the same caveat about
        // subclass fields.
        this.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, getListItemViewHeight()));
        this.setClickable(true);

        {
        	// 背景与文字颜色取自当前主题
        	TypedValue ta = new TypedValue();
        	// Both attributes must resolve to resources in the current theme; getColorStateList
        	// throws when listViewTextColor does not resolve to one.
        	getContext().getTheme().resolveAttribute(R.attr.listItemSelector, ta, true);
        	this.setBackgroundResource(ta.resourceId);

            getContext().getTheme().resolveAttribute(R.attr.listViewTextColor, ta, true);
	        mNormalColor = getContext().getResources().getColorStateList(ta.resourceId);
        	
            // A fixed highlight color used by setChecked, independent of the theme.
            mCheckedColor =Color.parseColor("#2cadf1");
        }

        // Focusable for D-pad navigation but not in touch mode, and focus is mirrored into the
        // selected state so the selector shows it.
        setFocusable(true);
        setFocusableInTouchMode(false);
        setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                setSelected(hasFocus);
            }
        });
    }

    public void setTitleVisibility(int visiblity)
    {
        tvTitle.setVisibility(visiblity);
    }

    public void setSummaryVisibility(int visiblity)
    {
        tvSummary.setVisibility(visiblity);
    }

    public void setArrowVisibility(int visiblity)
    {
        ivArrow.setVisibility(visiblity);
    }

    public TextView getTitle()
    {
        return tvTitle;
    }

    public TextView getSummary()
    {
        return tvSummary;
    }

    public ImageView getArrow()
    {
        return ivArrow;
    }

    public void setSummary(String text)
    {
        tvSummary.setText(text);
    }

    public void setSummary(int text)
    {
        tvSummary.setText(text);
    }

    public void setTitle(String text)
    {
        tvTitle.setText(text);
    }

    public void setTitle(int textResId)
    {
        tvTitle.setText(textResId);
    }

    protected abstract View createContentView(LayoutInflater from);

    public void copy(ListItemView from)
    {
        // Copies only the texts and the visibility of title, summary and arrow; colors, checked
        // state and listeners are not copied.
        setTitle(from.getTitle().getText().toString());
        setSummary(from.getSummary().getText().toString());

        setTitleVisibility(from.getTitle().getVisibility());
        setSummaryVisibility(from.getSummary().getVisibility());
        setArrowVisibility(from.getArrow().getVisibility());
    }

    public void setChecked(boolean checked)
    {
        // Checked rows use the fixed highlight color for both texts; unchecking restores the
        // theme's color state list, so pressed and selected colors work again.
        if (checked)
        {
            tvTitle.setTextColor(mCheckedColor);
            tvSummary.setTextColor(mCheckedColor);
        }
        else
        {
            tvTitle.setTextColor(mNormalColor);
            tvSummary.setTextColor(mNormalColor);
        }
    }

    /**
     * The height in pixels used for the content's layout params; LayoutParams.MATCH_PARENT or
     * WRAP_CONTENT are also accepted.
     */
    public abstract int getListItemViewHeight();
}
