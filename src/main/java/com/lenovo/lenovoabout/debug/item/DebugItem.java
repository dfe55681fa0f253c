/*
 * Base of every debug list entry, holding a title, a summary and a level. newViewByLayout fills a
 * row view with the title and summary and colors them by level, inflating a new view with a holder
 * tag the first time and reusing a passed-in view afterwards. The color comes from getLevel rather
 * than the field, so a subclass that derives its level, as the group item does, is drawn with the
 * derived value. Clicks are accepted but do nothing unless a subclass overrides onClick.
 */
package com.lenovo.lenovoabout.debug.item;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lenovoabout.R;

public abstract class DebugItem implements View.OnClickListener {
    /**
     * Each level has one title color and one summary color; newViewByLayout picks the pair from
     * the item's level.
     */
    public static final int COLOR_NORMAL_TITLE = Color.parseColor("#191919");
    public static final int COLOR_NORMAL_SUMMARY = Color.parseColor("#808080");
    public static final int COLOR_WARN_TITLE = Color.parseColor("#ff9900");
    public static final int COLOR_WARN_SUMMARY = Color.parseColor("#ff9933");
    public static final int COLOR_ERROR_TITLE = Color.parseColor("#ff0033");
    public static final int COLOR_ERROR_SUMMARY = Color.parseColor("#ff0000");

    public static enum LEVEL {
        NORMAL, ERROR, WARN
    }

    protected String summary, title;
    /**
     * Items made with the no-argument constructor stay NORMAL with null title and summary.
     */
    protected LEVEL level = LEVEL.NORMAL;

    public DebugItem() {
    }

    /**
     * Summary comes before title in this signature.
     */
    public DebugItem(String lSummary, String lTitle, LEVEL lLevel) {
        summary = lSummary;
        title = lTitle;
        level = lLevel;
    }

    @Override
    public void onClick(View v) {
    }

    public abstract View newView(View group_view, LayoutInflater layoutInflater);

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public LEVEL getLevel() {
        return level;
    }

    public static class Holder {
        public TextView summary;
        public TextView title;
    }

    protected View newViewByLayout(View group_view,
            LayoutInflater layoutInflater, int lLayoutResId) {
        Holder holder = null;
        // A reused view is expected to have been made by this method, so its tag holds a Holder
        // with both text views already found.
        if (group_view != null) {
            holder = (Holder) group_view.getTag();
        } else {
        // A new view looks up its text views once and caches them in the holder tag, so later
        // reuse skips findViewById.
        group_view = layoutInflater.inflate(lLayoutResId,
                    null);
            holder = new Holder();
            group_view.setTag(holder);
            holder.title = (TextView) group_view.findViewById(R.id.title);
            holder.summary = (TextView) group_view.findViewById(R.id.summary);
        }
        holder.title.setText(title);
        holder.summary.setText(summary);

        // Uses getLevel so an overriding subclass decides the colors; any level not listed keeps
        // whatever colors the view already had.
        switch (getLevel()) {
        case NORMAL:
            holder.title.setTextColor(COLOR_NORMAL_TITLE);
            holder.summary.setTextColor(COLOR_NORMAL_SUMMARY);
            break;
        case WARN:
            holder.title.setTextColor(COLOR_WARN_TITLE);
            holder.summary.setTextColor(COLOR_WARN_SUMMARY);
            break;
        case ERROR:
            holder.title.setTextColor(COLOR_ERROR_TITLE);
            holder.summary.setTextColor(COLOR_ERROR_SUMMARY);
            break;

        default:
            break;
        }
        return group_view;
    }
}
