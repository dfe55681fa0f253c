/*
 * Shows the contact types away mode can apply to as a single-choice list and persists the choice
 * through the adapter. On every resume it checks for the VIP group and rebuilds the items. The VIP
 * entry at index 0 is left out when that group is missing. The currently stored type is then
 * marked as selected. Tapping the custom type also opens CustomContactListActivity.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactTypeSelectorActivity extends LenovoReaperActivity 
implements AdapterView.OnItemClickListener {
    private static final String TAG = "ContactTypeSelectorActivity";
    
    private ListView mListView = null;
    private ArrayList<ContactTypeSelectorListItem> mContactTypeList 
                                            = new ArrayList<ContactTypeSelectorListItem>();
    private ContactTypeSelectorListAdapter mContactTypeListAdapter = null;
    private AwayModeSettings mAwayModeSettings = null;
    private AwayModeSettingDBOpenHelper 
    mAwayModeSettingDBOpenHelper = null;
    private LayoutInflater mInflater = null;
    private boolean mIsVipExist = false;
     
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.away_mode_selector_layout);
        mAwayModeSettings = AwayModeSettings.getInstance(getApplicationContext());
        // The helper is created here, but this activity does not call it.
        mAwayModeSettingDBOpenHelper = new AwayModeSettingDBOpenHelper(this,
                "AwayModeSetting.db", null, 
                5); 
        
        // The add button from the shared layout is hidden because this screen only selects a type.
        ImageView addContactView = (ImageView)findViewById(R.id.away_mode_iv_add);
        addContactView.setVisibility(View.GONE);
        
        mListView = (ListView) findViewById(R.id.file_list);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        mListView.setOnItemClickListener(this);
        mContactTypeListAdapter = new ContactTypeSelectorListAdapter(this);
        mListView.setAdapter(mContactTypeListAdapter);
        mInflater = LayoutInflater.from(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * Rebuilding here means the VIP check and the selection are refreshed whenever the screen
     * returns, including coming back from the custom contact picker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsVipExist = AwayModeUtils.isContactVipGroupExist(this);
        updateContactTypeList();
    }
    
    @Override
    protected void onPause() {                
        super.onPause();
    }
        
    @Override
    protected void onStop () {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Each item's contact type equals its index in DEFAULT_CONTACT_TYPE_LIST, so without VIP the
     * list position is one less than the type. getEffectiveContactType has already moved a stored
     * 0 to 1 in that case, so the lookup matches an item as long as the stored type is one of the
     * listed indices.
     */
    private void updateContactTypeList() {
        mContactTypeList.clear();
        // the VIP entry is only offered when the VIP group exists
        int startIndex = mIsVipExist? 0 : 1;
        for(int i = startIndex; i <AwayModeGlobalVariable.DEFAULT_CONTACT_TYPE_LIST.length ; i++){
            ContactTypeSelectorListItem listItem = new ContactTypeSelectorListItem();
            listItem.setContent(getResources().getString(
                  AwayModeGlobalVariable.DEFAULT_CONTACT_TYPE_LIST [i]));
            listItem.setContactType(i); 
            mContactTypeList.add(listItem);
        }
        
        int selContactType = mAwayModeSettings.getEffectiveContactType();
        getItemByType(selContactType).setSelectedFlag(true);
        // The adapter receives this same list object, so flags it changes are the ones onItemClick
        // reads here.
        mContactTypeListAdapter.updateList(mContactTypeList);
    }
    
    /**
     * Linear search by contact type rather than by position, because positions shift when the VIP
     * entry is absent.
     */
    private ContactTypeSelectorListItem getItemByType(int type) {
        ContactTypeSelectorListItem item = null;
        for (Iterator<ContactTypeSelectorListItem> iterator = mContactTypeList.iterator();
                iterator.hasNext();) {
            item = iterator.next();
            if (item.getContactType() == type) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Only an unselected row changes the selection and the stored type. The custom type opens the
     * picker even when it was already selected, so its members can be edited again.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ContactTypeSelectorListItem listItem = mContactTypeList.get(position);
        if (!listItem.isSelected()){
            mContactTypeListAdapter.updateListSelectStatus(position);
        }
        // the custom list type opens the custom contact picker
        if(listItem.getContactType() == AwayModeGlobalVariable.AWAY_MODE_EFFECTIVE_TYPE_CUSTOM) {
            Intent intent = new Intent();
            intent.setClass(this, CustomContactListActivity.class);
            startActivity (intent);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        
    } 
}
