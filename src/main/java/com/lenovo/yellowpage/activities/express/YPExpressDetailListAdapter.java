/*
 * Draws the tracking steps as a vertical timeline, one row per YPExpressDetailListItem, kept in
 * the order they were given. The first row is the newest step and uses the highlight color and
 * point. The connector lines above and below each point are shown or hidden so the line starts at
 * the first row and ends at the last. Rows are recycled through a ViewHolder stored as the view's
 * tag.
 */
package com.lenovo.yellowpage.activities.express;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

public class YPExpressDetailListAdapter extends BaseAdapter {
    private static final String TAG = "YPExpressDetailListAdapter";
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private Resources mResources = null;

    /**
     * Both colors are resolved once in the constructor, so getView does no resource lookups for
     * colors.
     */
    private int mHighLightColor = 0;
    private int mNormalColor = 0;

    private ArrayList<YPExpressDetailListItem> mListItems =
        new ArrayList<YPExpressDetailListItem>();

    public YPExpressDetailListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResources = mContext.getResources();
        mHighLightColor = mResources.getColor(R.color.yp_express_h_color);
        mNormalColor = mResources.getColor(R.color.yp_express_n_color);
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the ListView sees the new rows
     * only when it next redraws. updateList replaces and refreshes at once.
     */
    public void setListItems(ArrayList<YPExpressDetailListItem> list) {
        mListItems = list;
    }

    public void updateList(ArrayList<YPExpressDetailListItem> list) {
        Log.d(TAG, "updateList ...");
        mListItems = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which lets the ListView show its empty view.
        return mListItems == null ? 0 : mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        View itemView = null;

        // For a position past the list's end, the method returns null, not a row view.
        if(mListItems != null && pos < mListItems.size()) {
            ViewHolder holder = null;
            YPExpressDetailListItem curItem = (YPExpressDetailListItem) getItem(pos);
            if (view == null) {
                holder = new ViewHolder();
                // The row is inflated with no parent, and a recycled view reuses its holder
                // instead of looking the children up again.
                itemView = mInflater.inflate(R.layout.yp_express_detail_list_item, null);
 
                holder.stageIcon = (ImageView)itemView.findViewById(R.id.iv_stage);
                holder.topLine = (ImageView)itemView.findViewById(R.id.iv_top_line);
                holder.bottomLine = (ImageView)itemView.findViewById(R.id.iv_bottom_line);

                holder.context = (TextView)itemView.findViewById(R.id.tv_express_context);
                holder.time = (TextView)itemView.findViewById(R.id.tv_express_time);

                itemView.setTag(holder);
            } else {
                itemView = view;
                holder = (ViewHolder)itemView.getTag();
            }

            holder.pos = pos;
            // Every branch sets color, both lines and the point icon, because a recycled row still
            // carries the last position's settings. With 3 rows, row 0 hides its top line, row 1
            // shows both lines and row 2 hides its bottom line. A single row takes the pos 0
            // branch, so its bottom line stays visible.
            if (pos == 0) {
                holder.context.setTextColor(mHighLightColor);
                holder.time.setTextColor(mHighLightColor);
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.stageIcon.setBackgroundResource(R.drawable.yp_express_highlight_point);
            } else {
                holder.context.setTextColor(mNormalColor);
                holder.time.setTextColor(mNormalColor);
                if (pos == (mListItems.size() - 1)){
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
                holder.stageIcon.setBackgroundResource(R.drawable.yp_express_normal_point);
            }

            holder.context.setText(curItem.mExpressContext);
            holder.time.setText(curItem.mTime);
        }

        return itemView;
    }

    /**
     * Caches a row's child views. pos records the position the row was last bound to.
     */
    public static final class ViewHolder {
        public int pos;

        public ImageView stageIcon;
        public ImageView topLine;
        public ImageView bottomLine;

        public TextView context;
        public TextView time;
    }
}
