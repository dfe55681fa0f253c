/*
 * List adapter for recommended friends, each shown as a row with a checkbox, a name and a
 * correlation line. A parallel flag list, one entry per friend and all true at first, tracks the
 * checkboxes. The rows write into it and getChecks returns it to the caller. The friend list and
 * flags are fixed at construction, with no method to replace them.
 */
package com.lenovo.lenovoim.form.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.lenovoim.model.bean.RecommentFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter
 */
public class RecommentFriendAdapter extends BaseAdapter {

    /** 上下文对象 */
    private Context mContext;
    /** 推荐好友列表 */
    private List<RecommentFriend> mFriends;
    /** 复选框状态： 默认选择 */
    private List<Boolean> mChecks;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文对象
     * @param friends
     *            推荐好友列表
     */
    public RecommentFriendAdapter(Context context, List<RecommentFriend> friends) {
        this.mContext = context;
        this.mFriends = friends;
        // The friend list must be non-null; its size at this moment sets how many flags exist.
        mChecks = new ArrayList<Boolean>();
        for (int i = 0; i < mFriends.size(); i++) {
            mChecks.add(true);
        }
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private class ViewHolder {
        CheckBox selectCheckBox;
        TextView  nameTextView;
        TextView  correlationTextView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final RecommentFriend friend = (RecommentFriend) getItem(position);

        if (friend != null) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.im_dialog_adapter, null);
                holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.im_recomment_check);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.im_recomment_name);
                holder.correlationTextView = (TextView) convertView.findViewById(R.id.im_recomment_phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Recycled rows get their state, texts and listener set again on each bind; the
            // listener captures this position, so a click on row 0 writes index 0 of mChecks.
            holder.selectCheckBox.setChecked(mChecks.get(position));
            holder.nameTextView.setText(friend.name);
            // The correlation value is passed as the format argument of the
            // im_recomment_correlation string rather than shown raw.
            holder.correlationTextView.setText(mContext.getString(R.string.im_recomment_correlation, friend.correlation));
            holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    CheckBox cBox = (CheckBox) v;
                    mChecks.set(position, cBox.isChecked());
                }
            });
            view = convertView;
        }
        return view;
    }

    /**
     * 获取对应item的选择状态
     */
    public List<Boolean> getChecks() {
        // Returns the live list, not a copy, so it reflects each click made so far.
        return mChecks;
    }

}
