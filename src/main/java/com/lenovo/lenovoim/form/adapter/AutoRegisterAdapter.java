/*
 * List adapter for auto-registration entries, each shown as a row with a checkbox, a title and a
 * summary. It keeps a parallel list of flags, one per entry and all true at first. The row
 * checkboxes write into that list, and getChecks hands it back so callers can read which rows the
 * user kept ticked.
 */
package com.lenovo.lenovoim.form.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.lenovoim.model.bean.AutoRegisterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter
 */
public class AutoRegisterAdapter extends BaseAdapter {

    /** 上下文对象 */
    private Context mContext;
    /** 自动注册列表 */
    private List<AutoRegisterInfo> mAutoRegisterInfos;
    /** 复选框状态： 默认选择 */
    private List<Boolean> mChecks;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文对象
     * @param autoRegisterInfos
     *            自动注册列表
     */
    public AutoRegisterAdapter(Context context, List<AutoRegisterInfo> autoRegisterInfos) {
        // The list must be non-null; a list of three entries starts with flags [true, true, true].
        this.mContext = context;
        this.mAutoRegisterInfos = autoRegisterInfos;
        mChecks = new ArrayList<Boolean>();
        for (int i = 0; i < mAutoRegisterInfos.size(); i++) {
            mChecks.add(true);
        }
    }

    /**
     * 通知信息更新
     */
    public void notify(List<AutoRegisterInfo> autoRegisterInfos) {
        // A new or resized list gets one flag per item, all true, like the constructor; the same
        // list keeps the flags the user set.
        if (autoRegisterInfos != mAutoRegisterInfos || autoRegisterInfos.size() != mChecks.size()) {
            mChecks.clear();
            for (int i = 0; i < autoRegisterInfos.size(); i++) {
                mChecks.add(true);
            }
        }
        this.mAutoRegisterInfos = autoRegisterInfos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count follows the entry list, and notify keeps mChecks the same size, so mChecks.get
        // in getView stays in range.
        return mAutoRegisterInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mAutoRegisterInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private class ViewHolder {
        CheckBox selectCheckBox;
        TextView  titleTextView;
        TextView  summaryTextView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final AutoRegisterInfo autoRegisterInfo = (AutoRegisterInfo) getItem(position);

        // A null entry yields a null row view.
        if (autoRegisterInfo != null) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.im_dialog_autoregister_adapter, null);
                holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.im_autoregister_check);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.im_autoregister_title);
                holder.summaryTextView = (TextView) convertView.findViewById(R.id.im_autoregister_summary);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Rows are recycled, so the checkbox state, both texts and the click listener are all
            // set again on every bind to match this position.
            holder.selectCheckBox.setChecked(mChecks.get(position));
            holder.titleTextView.setText(autoRegisterInfo.title);
            holder.summaryTextView.setText(autoRegisterInfo.summary);
            // The new listener captures this call's position; unticking the third row stores false
            // at index 2 of mChecks.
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
        // Returns the adapter's own list, not a copy, so it reflects later clicks and any reset
        // done by notify.
        return mChecks;
    }

}
