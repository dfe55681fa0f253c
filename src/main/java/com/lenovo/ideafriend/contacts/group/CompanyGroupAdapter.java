/*
 * Feeds a ListView with one row per company group. setInfo swaps in a list of GroupInfo entries
 * and notifies observers. getView inflates or reuses a row and fills it with the name (or a
 * fallback label), the preformatted count text and a default group photo picked from the name. Row
 * views are cached in a ViewHolder kept in each view's tag.
 */
package com.lenovo.ideafriend.contacts.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.group.CompanyGroupFragment.GroupInfo;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;

import java.util.ArrayList;

public class CompanyGroupAdapter extends BaseAdapter{

    private final Context mContext;
    private final ContactPhotoManager mContactPhotoManager;
    /**
     * Starts empty so getCount returns 0 before setInfo is first called; setInfo keeps the passed
     * list by reference.
     */
    private ArrayList<GroupInfo> datas = new ArrayList<GroupInfo>();

    public CompanyGroupAdapter(Context context) {
        mContext = context;
        mContactPhotoManager = ContactPhotoManager.getInstance(mContext);
    }

    /**
     * A null argument keeps the current list but still triggers a refresh.
     */
    public void setInfo(ArrayList<GroupInfo> info){
        if(info != null){
            datas = info;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is only filled when a row is inflated; for a recycled view it is
        // replaced by the one stored in the tag.
        ViewHolder holder = new ViewHolder();
        View view = convertView;
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.group_list_item, null);
            holder.photoView = (TextPhotoImageView) view.findViewById(R.id.quick_contact_photo);
            holder.label = (TextView) view.findViewById(R.id.label);
            holder.count = (TextView) view.findViewById(R.id.count);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        String count = datas.get(position).mCount;
        String name = datas.get(position).mName;
        // A null or empty name shows the all-contacts label instead, but setPhoto still receives
        // the original name.
        if(name != null && !name.equals("")){
            holder.label.setText(name);
        }else{
            holder.label.setText(R.string.allContactsGroupName);
        }
        holder.count.setText(count);
        setPhoto(holder.photoView, name);
        return view;
    }

    private void setPhoto(TextPhotoImageView quickContact, String name) {
        quickContact.setImageDrawable(ContactPhotoManager.getDeafaulGroupPhone(name));
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public GroupInfo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs follow list order and change whenever setInfo
        // reorders the data.
        return position;
    } 
    
    private class ViewHolder{
        TextPhotoImageView photoView;
        TextView label;
        TextView count;
    } 

}
