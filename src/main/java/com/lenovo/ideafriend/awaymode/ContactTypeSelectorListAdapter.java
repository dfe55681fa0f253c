/*
 * Binds the contact-type items to radio-button rows and applies the user's pick. updateList takes
 * the activity's own ArrayList, so both share the same items and their selected flags.
 * updateListSelectStatus makes the tapped item the only selected one, persists its type through
 * AwayModeSettings and refreshes the rows. getView reuses recycled rows through a ViewHolder kept
 * in the view tag.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

public class ContactTypeSelectorListAdapter extends BaseAdapter {
    private static final String TAG = "SmsSelectorListAdapter";
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private Resources mResources = null;

    
    private ArrayList<ContactTypeSelectorListItem> mListItems 
    = new ArrayList<ContactTypeSelectorListItem>();
    
    private AwayModeSettings mAwayModeSettings = null;
    private AwayModeSettingDBOpenHelper 
    mAwayModeSettingDBOpenHelper = null;
        
    public ContactTypeSelectorListAdapter(Context context){
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResources = mContext.getResources();
        mAwayModeSettings = AwayModeSettings.getInstance(context.getApplicationContext());
        // The helper is created here, but this adapter does not call it.
        mAwayModeSettingDBOpenHelper = new AwayModeSettingDBOpenHelper(mContext, 
                "AwayModeSetting.db", null, 
                5);
        
    }
    
    public void setListItems (ArrayList<ContactTypeSelectorListItem> list) {
        mListItems = list;
    }
    
    public void updateList(ArrayList<ContactTypeSelectorListItem> list) {
        Log.d(TAG, "updateFileList ...");
        mListItems = list;
        notifyDataSetChanged();
    }
    
    /**
     * Leaves exactly one selected flag and stores that item's contact type, not its position,
     * since the two differ when the VIP entry is hidden.
     */
    public void updateListSelectStatus(int pos) {
        if (pos > mListItems.size()) {
            return;
        }
        for(ContactTypeSelectorListItem item : mListItems) {
            item.setSelectedFlag(false);
        }
        
        ContactTypeSelectorListItem listItem = mListItems.get(pos);
        listItem.setSelectedFlag(true);
        
        mAwayModeSettings.setEffectiveContactType(listItem.getContactType());
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row views are reused, so the radio button is set explicitly on both branches to avoid
     * showing a previous row's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        if(mListItems == null || position >= mListItems.size()){
            return null;
        }
        
        ContactTypeSelectorListItem curItem = (ContactTypeSelectorListItem)getItem(position);
        
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            
            convertView = mInflater.inflate(R.layout.away_mode_selector_contact_type_item, null);
            
            viewHolder.radioButton = (RadioButton)convertView.findViewById(R.id.radio_button);
            viewHolder.title = (TextView)convertView.findViewById(R.id.tv_title);
            
            convertView.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        //set view below
        viewHolder.pos = position;
        
        viewHolder.title.setText(curItem.getContent());
        
        if (curItem.isSelected()){
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }
    

        return convertView;
    }
    
    /**
     * Caches the row's child views in the view tag so findViewById runs only when a row is first
     * inflated.
     */
    public final class ViewHolder{
        public int pos;
        public RadioButton radioButton;
        public TextView title;
    }

}
