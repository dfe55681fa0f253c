package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Bottom option panel of the contact screens (multi-choice, merge, smart clear, join): one button
 * per option, icon above text, in the order given to setOptions. A click hands the option's tag to
 * the OnCustomContextMenuItemClickListener.
 */
public class CustomContextMenu extends LinearLayout implements View.OnClickListener {

    public interface OnCustomContextMenuItemClickListener {
        public void onCustomContextMenuItemClickListener(int tag);
        public void onMoreOptionItemClickListener();
    }

    /** One option: its text, its icon, whether it can be clicked, and the tag handed back. */
    public static class CustomContextOptionItem {
        public final CharSequence mText;
        public final Drawable mIcon;
        /**
         * This is not final, so setOptionEnable can change it; the button is rebuilt from it on
         * the next showBasicOptPanel.
         */
        public boolean mEnabled;
        public final int mTag;

        public CustomContextOptionItem(Context context, int textResId, int iconResId,
                boolean enabled, int tag) {
            mText = context.getText(textResId);
            // Resource id 0 means the option has no icon.
            mIcon = iconResId != 0 ? context.getResources().getDrawable(iconResId) : null;
            mEnabled = enabled;
            mTag = tag;
        }
    }

    private ArrayList<CustomContextOptionItem> mOptions = new ArrayList<CustomContextOptionItem>();
    private OnCustomContextMenuItemClickListener mListener;

    public CustomContextMenu(Context context) {
        this(context, null);
    }

    public CustomContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOptions(ArrayList<CustomContextOptionItem> options) {
        // The caller's list is kept by reference, not copied, so later changes to it show at the
        // next showBasicOptPanel. Null clears the options.
        mOptions = options != null ? options : new ArrayList<CustomContextOptionItem>();
    }

    public void setOnCustomContextMenuItemClickListener(OnCustomContextMenuItemClickListener listener) {
        mListener = listener;
    }

    /** Builds the panel's buttons from the options set last and shows it. */
    public void showBasicOptPanel() {
        // The panel is rebuilt from scratch on every call, so buttons of earlier options never
        // stay.
        removeAllViews();
        for (CustomContextOptionItem item : mOptions) {
            TextView button = new TextView(getContext());
            button.setText(item.mText);
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(null, item.mIcon, null, null);
            // The tag is the option itself; onClick and setOptionEnable read it back from the
            // button.
            button.setTag(item);
            // A disabled button receives no click, so the listener never hears about it.
            button.setEnabled(item.mEnabled);
            button.setOnClickListener(this);
            // Width 0 with weight 1 shares the row equally: 4 options get a quarter each.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setVisibility(View.VISIBLE);
    }

    /** Enables or disables the option with this tag, and its button if the panel is built. */
    public void setOptionEnable(int tag, boolean enabled) {
        for (CustomContextOptionItem item : mOptions) {
            // Every option with this tag changes, so duplicate tags move together.
            if (item.mTag == tag) {
                item.mEnabled = enabled;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof CustomContextOptionItem
                    && ((CustomContextOptionItem) child.getTag()).mTag == tag) {
                child.setEnabled(enabled);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object item = v.getTag();
        // Without a listener a click is dropped.
        if (mListener != null && item instanceof CustomContextOptionItem) {
            mListener.onCustomContextMenuItemClickListener(((CustomContextOptionItem) item).mTag);
        }
    }
}
