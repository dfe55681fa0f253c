/*
 * Runs a tabbed picker that collects phone numbers for an SMS and returns them to the caller as a
 * string array. Init reads the mode, the selection limit and any numbers already present from the
 * launching intent, then initialize builds contact, call log, favorites and group tabs through
 * TabsAdapter. The tab fragments call back into addOrDeletePhoneNumberList and updateButtonPanel,
 * which keep the shared mCallLogString list, the per-tab flag arrays and the action mode counter
 * in step. Tab switches and the OK button are routed through mHandler, and ending the action mode
 * in any way finishes the activity.
 */
package com.lenovo.ideafriend.contacts.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.call.calllog.CallLogMultipleDeleteFragment;
import com.lenovo.ideafriend.common.uicontrol.ActionModeCustomView;
import com.lenovo.ideafriend.contacts.ContactsActivity;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.group.GroupBrowserListForSmsFragment;
import com.lenovo.ideafriend.contacts.widget.ListAccelerator;

import java.util.ArrayList;
import java.util.HashMap;

import lenovo.support.design.widget.TabLayout;
import lenovo.support.v7.app.FragmentPagerAdapter;
import lenovo.support.v7.view.ViewPager;

/**
 * for sms activity.
 */
public class ContactListMultiChoiceActivityForSMS extends ContactsActivity
        implements ActionMode.Callback, TabLayout.OnTabSelectedListener  {
        private final String TAG = "ContactListMultiChoiceActivityForSMS";
    
    /**
     * Intent extra key holding the numbers the caller already has; Init copies them into the
     * selection before any tab is shown.
     */
    public static String SMS_EXIST_NUMBER_ARRAYS = "sms.exist.number.arrays";
    
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private TabLayout mTabLayout;

    private TabLayout.Tab contactTab, callogTab, groupTab, favoriteTab;
    /**
     * Upper bound on mCallLogString; in mode 0 Init forces it into 0..200, and in other modes the
     * intent value is used as given.
     */
    int mLimit = 200;  //maximum select Number
    private ArrayList<String> mCallLogString;
    /**
     * Static, so it is replaced by a fresh list on each Init and holds the de-duplicated,
     * space-free numbers taken from the intent.
     */
    public static ArrayList<String> existNmubers;
    /**
     * Maps each number passed in by the caller to false; setDefaultSelectedString can flip an
     * entry to true, and entries still false are left out of the displayed count.
     */
    public HashMap<String, Boolean> mIsDefaultSelectedNumbers = new HashMap<String, Boolean>();
    private boolean mIsMaxSeleced = false;  //已达到最大选中数
    /**
     * Indexed by tab position (0 contacts, 1 call log, 2 favorites, 3 group); true when the
     * current list counts as fully selected, which changes what updateButtonPanel shows.
     */
    private boolean[] mIsSelectedAll = {false, false, false, false};
    /**
     * Also indexed by tab position; set for every tab after any selection change so the handler
     * re-applies the default selection once when that tab is next shown.
     */
    private boolean[] mIsMustUpdataList = {false, false, false, false};
    private int mTapIndex = 0;
    private int[] mTitles = {
                        R.string.contactsList
                        , R.string.callLog
                        , R.string.tab_label_favorites
                        , R.string.group_birthday
                        };
    
    /**
     * True while the action mode started in onResume is open, so onResume does not start a second
     * one.
     */
    private boolean mHaveInActionMode = false;
    private ActionModeCustomView mActionModeCustomView = null;
    private Fragment mCurrentFragment;
    /**
     * Picker mode from the intent: 1 shows a phone-number-only contact tab, 0 adds favorites and
     * group tabs and applies the 200 cap.
     */
    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // When Init rejects the intent the activity finishes without inflating a layout or
         // creating tabs.
         if (!Init()) {
            finish();
        } else {
            setContentView(R.layout.tab_viewpager);
            setTitle(R.string.menu_addSMSGroups);
            initialize(savedInstanceState);
            // Fetches the first tab's fragment now so the menu actions have a target before any
            // tab selection event arrives.
            mCurrentFragment = mTabsAdapter.getCurrentFragment(mTapIndex);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The action mode replaces the normal bar and carries the selection counter and OK button,
        // so it is started again on resume unless one is already active.
        if (!mHaveInActionMode) {
            setActionMode();
        }
    }
    private void setActionMode() {
        if (null != mTabLayout) {
            mTabLayout.startActionMode(ContactListMultiChoiceActivityForSMS.this);
        }
    }
    /**
     * Returns false only when the caller passes more existing numbers than the limit; for example,
     * with limit 200 and 201 numbers the activity closes at once.
     */
    private boolean Init() {
        Intent intent = getIntent();
        mMode = intent.getIntExtra("picker_mode", 0);
        mLimit = intent.getIntExtra("limit", 200);
        if(mMode == 0){
        	if(mLimit > 200 || mLimit < 0){
        		mLimit = 200;
        	}
        }
        // Capacity is a sizing hint only; the list is bounded by the mLimit check in
        // addOrDeletePhoneNumberList, not by this value.
        mCallLogString = new ArrayList<String>(mLimit+10);
        existNmubers = new ArrayList<String>(mLimit+10);
        ArrayList<String> mTempNumbers = intent.getStringArrayListExtra(SMS_EXIST_NUMBER_ARRAYS);
        if(mTempNumbers != null){
	        	Log.d(TAG, "mTempNumbers.size()=" + mTempNumbers.size());
	        if(mTempNumbers.size() > mLimit){
	        		return false;
	        }else{
	        	for (int i = 0; i < mTempNumbers.size(); i++) {
	        			Log.d(TAG, "mTempNumbers.get(i)=" + mTempNumbers.get(i));
		        		// Spaces are stripped before the duplicate check, so "138 0000" and
		        		// "1380000" end up as one entry.
		        		String num = mTempNumbers.get(i).replace(" ", "");
	                if (!ContactsUtils.containsDataForSms(mCallLogString, num)) {
	                		mCallLogString.add(num);
	                		mIsDefaultSelectedNumbers.put(num, false);
	                		existNmubers.add(num);
	                }
	            }
	        }
        }
        return true;
    }
    
    /**
     * Shows "selected/size" when the tab is fully selected and "selected/limit" otherwise; e.g.
     * limit 200 with 5 picked gives (200,5), or (5,5) once every row on the tab is checked.
     */
    private void updateButtonPanel(int size, int selectedCoun) {
        Log.i(TAG, "updateButtonPanel size=" + size + ", selectedCount=" + selectedCoun);
        if (mActionModeCustomView != null) {
            int _Count = -1;
            if (mIsSelectedAll[mTapIndex]) {
                _Count = selectedCoun;
            } else {
                _Count = size;
            }
            mActionModeCustomView.setMultiSelectedCount(_Count, selectedCoun);
        }
    }  
    /**
     * Posts message 1 instead of acting directly, so the result is built on the handler's next
     * turn rather than inside the menu callback.
     */
    public void onOKButtonClick() {
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessage(message);
    }
    /**
     * An empty selection still returns RESULT_OK, just with no number array extra; otherwise the
     * list is copied in order into the array extra.
     */
    private void doOkButtonAction() {
        Intent retIntent = new Intent();
        Log.d(TAG, "mCallLogString.size()=" + mCallLogString.size());
        if (mCallLogString.size() <= 0) {
            this.setResult(RESULT_OK, retIntent);
            finish();
        } else {
        		String[] phoneNumberArray = new String[mCallLogString.size()];
        		for (int i = 0; i < mCallLogString.size(); i++) {
                phoneNumberArray[i] = mCallLogString.get(i);
            }
            retIntent.putExtra("com.lenovo.ideafriend.contacts.list.pickdataresultbyphonenumber", phoneNumberArray);
            this.setResult(RESULT_OK, retIntent);
            finish();
        }
    }
    /**
     * Only the three fragment types below react; any other fragment is left as is, but the counter
     * is refreshed in every case.
     */
    private void doSelectAllButtonAction(boolean isSelectAll) {
        if  (mCurrentFragment instanceof DataKindPickerBaseFragment){
            DataKindPickerBaseFragment _curFragment = ((DataKindPickerBaseFragment)mCurrentFragment);               
            if (!isSelectAll) {
                _curFragment.onClearSelect();
            } else {
                _curFragment.onSelectAll();
            }
        }else if (mCurrentFragment instanceof CallLogMultipleDeleteFragment){
            CallLogMultipleDeleteFragment _curFragment = (CallLogMultipleDeleteFragment)mCurrentFragment;
            if (!isSelectAll) {
                _curFragment.unSelectAllItems();			
            } else {
                _curFragment.selectAllItems();
            }
        } else if (mCurrentFragment instanceof GroupBrowserListForSmsFragment) {
            GroupBrowserListForSmsFragment _curFragment = (GroupBrowserListForSmsFragment)mCurrentFragment;
            if (!isSelectAll) {
                _curFragment.unSelectAllItems();
            } else {
                _curFragment.selectAllItems();
            }	
        }
        updateButtonPanel();
    }
    
    /**
     * A non-negative count overrides the adapter's item count; -1 means read it from the current
     * list view, and checked counts come from each fragment's own API.
     */
    private void setSelectStatues(int count){
        int itemCount = -1;
        int chcekItemCount = -1;
        if (mCurrentFragment instanceof DataKindPickerBaseFragment){
            DataKindPickerBaseFragment _curFragment = ((DataKindPickerBaseFragment)mCurrentFragment);
            if (_curFragment.getListView() != null && _curFragment.getListView().getAdapter() != null){
                if (count >= 0){
                    itemCount = count;
                }else{
                    itemCount =_curFragment.getListView().getAdapter().getCount();
                    // In search mode one adapter row is not a pickable entry, so it is taken off
                    // the count; e.g. 6 rows while searching count as 5.
                    if (_curFragment.getIsSearchMode()){
                        if (itemCount > 0) {
                            itemCount -= 1;
                        }
                    }
                }
                chcekItemCount = _curFragment.getListView().getCheckedItemCount();
            }
        }else if (mCurrentFragment instanceof CallLogMultipleDeleteFragment){
            CallLogMultipleDeleteFragment _curFragment = (CallLogMultipleDeleteFragment)mCurrentFragment;           
            if (_curFragment.getListView() != null && _curFragment.getListView().getAdapter() != null){
                if (count >= 0){
                    itemCount = count;
                }else {
                    itemCount = _curFragment.getListView().getAdapter().getCount();
                }
                chcekItemCount = _curFragment.getSelectedItemCount();
            }
        } else if (mCurrentFragment instanceof GroupBrowserListForSmsFragment) {
            GroupBrowserListForSmsFragment _curFragment = (GroupBrowserListForSmsFragment)mCurrentFragment;
            if (_curFragment.getListView() != null && _curFragment.getListView().getAdapter() != null){
                if (count >= 0){
                    itemCount = count;
                }else {
                    itemCount = _curFragment.getListView().getAdapter().getCount();
                }
                chcekItemCount = _curFragment.getSelectCheckItemCount();
            }
        }
        Log.i(TAG, "itemCount=" + itemCount + ",checkItemCount=" +
                        chcekItemCount + ",mIsMaxSeleced=" + mIsMaxSeleced);
        // Decision order matters: an empty list is never all-selected, a reached limit counts as
        // all-selected if anything is checked, and otherwise all rows must be checked, e.g. 4
        // items with 4 checked gives true.
        if (itemCount <= 0) {  //无联系人
            mIsSelectedAll[mTapIndex] = false;
        } else if (mIsMaxSeleced && chcekItemCount <= 0) { //无选中人
            mIsSelectedAll[mTapIndex] = false;
        } else if (mIsMaxSeleced && chcekItemCount > 0) { //已达到选择上限
            mIsSelectedAll[mTapIndex] = true;
        } else {
            boolean sameOrnot = (itemCount == chcekItemCount);
            if (sameOrnot) {
                mIsSelectedAll[mTapIndex] = true;
            } else {
                mIsSelectedAll[mTapIndex] = false;
            }
        }
    }  
    /**
     * Returns true whenever the list may have changed; an insert at or over the limit shows a
     * toast and returns false, while a duplicate insert is not added but still returns true.
     */
    public boolean addOrDeletePhoneNumberList(String phoneNumber, boolean isInsert) {
        Log.d(TAG, "phoneNumber=" + phoneNumber + ", isInsert=" + isInsert);
        Log.d(TAG, "mCallLogString.size()=" + mCallLogString.size());
        boolean ischanged = false;
        if (isInsert) {
            // The limit check runs before the duplicate check, so at the limit even an already
            // present number triggers the toast.
            if (mCallLogString.size() >= mLimit) {
                Toast.makeText(this, "" + this.getString(R.string.ok_and_cancel_hint_limit, mLimit),
                                            Toast.LENGTH_SHORT).show();
                updataSelectStatus();
            } else {
            		if (!ContactsUtils.containsDataForSms(mCallLogString,phoneNumber)) {				
						mCallLogString.add(phoneNumber);
					}
                updataSelectStatus();
                updateButtonPanel();
                // Any change flags every tab, because the same number may appear in several tabs
                // and each needs its checks re-applied when next shown.
                updataMustList(true);
                ischanged = true;
            }
        } else {  //删除
        		ContactsUtils.removeDataForSms(mCallLogString,phoneNumber);	
            updataSelectStatus();
            updateButtonPanel();
            updataMustList(true);
            ischanged = true;
        }
        return ischanged;
    }

    /**
     * Sets mIsMaxSeleced whenever the list holds mLimit or more numbers; setSelectStatues reads it
     * to treat a full list as all-selected.
     */
    private void updataSelectStatus() {
        if (mCallLogString.size() >= mLimit) {
            mIsMaxSeleced = true;
        } else {
            mIsMaxSeleced= false;
        }
    }      
    
    /**
     * Recomputes the current tab's all-selected flag from its list view, then shows the count
     * excluding caller numbers still flagged false; e.g. 7 entries with 2 such numbers shows 5.
     */
    public void updateButtonPanel() {       
        setSelectStatues(-1);
        int selectNum = mCallLogString.size() - getNotContactAndCalllogNumbers();
        updateButtonPanel(mLimit, selectNum);
    }
    /**
     * Same as the no-argument form, but lets the fragment supply its own item count instead of the
     * adapter's.
     */
    public void updateButtonPanel(int count) { 
        int selectNum = mCallLogString.size() - getNotContactAndCalllogNumbers();
        setSelectStatues(count);
        updateButtonPanel(mLimit,selectNum);
    }

    /**
     * Returns the live list, so fragments that change it bypass the limit and flag updates done in
     * addOrDeletePhoneNumberList.
     */
    public ArrayList<String> getCallLogStringList() {
        return mCallLogString;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * These index checks follow the tab order that initialize adds tabs in.
     */
    public boolean curTapIsContact() {
        return mTapIndex == 0 ? true : false;
    }
    public boolean curTapIsGroup() {
        return mTapIndex == 3 ? true : false;
    }
    public boolean curTapIsFavorites() {
        return mTapIndex == 2 ? true : false;
    }
    /**
     * Tabs are added in a fixed order, and that order gives the positions used by mTapIndex and
     * the two flag arrays.
     */
    private void initialize(Bundle savedInstanceState) {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mTabsAdapter = new TabsAdapter(getFragmentManager(),
                                     this,mViewPager, mTabLayout);
        mViewPager.setAdapter(mTabsAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        contactTab = mTabLayout.newTab().setText(mTitles[0]).setIcon(null);

        if (mMode == 1) {
            mTabsAdapter.addTab(contactTab,
                    MultiPhoneNumbersPickerFragment.class, null);
        } else if (mMode == 0) {    
            mTabsAdapter.addTab(contactTab,
                    MultiPhoneAndEmailsPickerFragmentForSMS.class, null);
        }
        
        // The call log tab exists only on voice-capable devices, and the favorites and group tabs
        // only in mode 0.
        if (IdeafriendAdapterManager.getFeatureAdapter().isVoiceCapable()) {
            callogTab = mTabLayout.newTab().setText(mTitles[1]).setIcon(null);
            mTabsAdapter.addTab(callogTab,
                   CallLogMultipleDeleteFragment.class, null);
        }
        if(mMode == 0){
        	favoriteTab = mTabLayout.newTab().setText(mTitles[2]).setIcon(null);
            mTabsAdapter.addTab(favoriteTab,
                    MultiFavoritesTeickerFragment.class, null);
        	groupTab = mTabLayout.newTab().setText(mTitles[3]).setIcon(null);
            mTabsAdapter.addTab(groupTab,
                    GroupBrowserListForSmsFragment.class, null);
        }

        mTabLayout.setOnTabSelectedListener(this);
        // With at most four tabs, keeping three pages on each side keeps every tab's fragment
        // alive, so checked rows survive tab switches.
        mViewPager.setOffscreenPageLimit(3);
        // On a fresh start the contacts tab is selected explicitly, which fires onTabSelected and
        // schedules the first refresh.
        if (savedInstanceState == null) {
            mTapIndex = 0;
            contactTab.select();
        }
    }

    /**
     * Sets every entry of mIsMustUpdataList to the same value; called with true after each change
     * to the selection.
     */
    private void updataMustList(boolean isMust) {
        for(int i = 0; i < mIsMustUpdataList.length; i++) {
            mIsMustUpdataList[i] = isMust;
        }
    }

    /**
     * for action mode.
     */
    @Override
    public boolean onActionItemClicked(ActionMode arg0, MenuItem item) {
        // OK does nothing until a tab fragment is known, but still reports the click as handled.
        if (item.getItemId() == R.id.select_or_remove_contact_ok_menu_item) {
            if (mCurrentFragment != null) {
                this.onOKButtonClick();
            }
            return true;
        } else if (item.getItemId() == android.R.id.closeButton) {
            mHaveInActionMode = false;
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Back also cancels instead of stepping back through tabs or fragments.
     */
    @Override
    public void onBackPressed() {
        mHaveInActionMode = false;
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Inflates the OK menu and installs the custom counter view, whose popup offers select all and
     * clear all for the current tab.
     */
    @Override
    public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.phone_numbers_action_menu, arg1);
        mActionModeCustomView = new ActionModeCustomView(this);
        arg0.setCustomView(mActionModeCustomView);
        mActionModeCustomView
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.selectAll_menu_item:
                                if (mCurrentFragment != null) {
                                    doSelectAllButtonAction(true);
                                }
                                break;
                            case R.id.removeAll_menu_item:
                                if (mCurrentFragment != null) {
                                    doSelectAllButtonAction(false);
                                }
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
        // Marked only after the view is set up, so onResume will not start another action mode
        // while this one is open.
        mHaveInActionMode = true;
        return true;
    }

    /**
     * Any end of the action mode, not only the close button, cancels and finishes the activity.
     */
    @Override
    public void onDestroyActionMode(ActionMode arg0) {
        mHaveInActionMode = false;
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
        return false;
    }
    @Override
    public void onTabReselected(TabLayout.Tab arg0) {
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        handleTabSelected(tab);
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab arg0) {
    }

    /**
     * Updates the current fragment and index at once but defers the refresh by 500 ms; removing
     * earlier pending 2 messages means fast switching refreshes only the last tab.
     */
    private void handleTabSelected(TabLayout.Tab tab) {
        int tabPos = tab.getPosition();
        mCurrentFragment = mTabsAdapter.getCurrentFragment(tabPos);
        mTapIndex = tabPos;
        Message message = new Message();
        message.what = 2;
        if (mHandler != null) {
            mHandler.removeMessages(2);
            mHandler.sendMessageDelayed(message, 500);
        }
    }

    /**
     * Only numbers the caller passed in are tracked; any other number is ignored, so the map never
     * grows here.
     */
    public void setDefaultSelectedString(String phoneNumber,
            boolean isDefaultSelecte) {
        if(mIsDefaultSelectedNumbers.containsKey(phoneNumber)){    //如果包含，那么刷新布尔值
            mIsDefaultSelectedNumbers.put(phoneNumber, isDefaultSelecte);
        }
    	
    }
    /**
     * Counts caller-supplied numbers still marked false; updateButtonPanel subtracts this from the
     * list size before display.
     */
    public int getNotContactAndCalllogNumbers() {
        int result = 0;
        for(String key : mIsDefaultSelectedNumbers.keySet()) {
            boolean tempBool = mIsDefaultSelectedNumbers.get(key);
            if(!tempBool){
                result += 1;
            }
        }
        Log.i(TAG," getNotContactAndCalllogNumbers result =" + result);
        return result;
    }
    /**
     * Message 1 finishes with the result; message 2 re-applies default checks on the newly shown
     * tab if its flag is set, clears that flag, and refreshes the counter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    doOkButtonAction();
                    break;
                // The flag index checked for each fragment type is the tab position that
                // initialize gave it, e.g. call log reads index 1.
                case 2:
                    if (mCurrentFragment instanceof DataKindPickerBaseFragment){
                        DataKindPickerBaseFragment _curFragment =
                                                ((DataKindPickerBaseFragment)mCurrentFragment);
                        if ( curTapIsContact()) {
                            if(mIsMustUpdataList[0]) {
                                _curFragment.setDefaultSelect();
                                mIsMustUpdataList[0] = false;
                            }
                        } else if (curTapIsFavorites()) {
                            if (mIsMustUpdataList[2]) {
                                _curFragment.setDefaultSelect();
                                mIsMustUpdataList[2] = false;
                            }
                        }       
                        _curFragment.updateActivityBtnPanel();
                    }else if (mCurrentFragment instanceof CallLogMultipleDeleteFragment) {
                    CallLogMultipleDeleteFragment _curFragment 
                                            = ((CallLogMultipleDeleteFragment)mCurrentFragment);
                        if(mIsMustUpdataList[1]) {
                            _curFragment.setDefaultSelect();
                            mIsMustUpdataList[1] = false;
                        }
                        _curFragment.updateActivityBtnPanel();
                        // On leaving for the call log or group tab, search focus is cleared on the
                        // contacts and favorites pages, which stay alive offscreen.
                        Fragment fragment = (mTabsAdapter.getCurrentFragment(0));
                        if(fragment != null && fragment instanceof MultiPhoneAndEmailsPickerFragmentForSMS){
                            ((MultiPhoneAndEmailsPickerFragmentForSMS)fragment).clearSearchViewFocus();										
                        }
                    	// The favorites page exists only in mode 0, so position 2 is looked up
                    	// only then.
                    	if(mMode == 0){
	                        fragment = (mTabsAdapter.getCurrentFragment(2));
	                        if(fragment != null && fragment instanceof MultiFavoritesTeickerFragment){
	                            ((MultiFavoritesTeickerFragment)fragment).clearSearchViewFocus();										
	                        }      
                    	}
                    } else if (mCurrentFragment instanceof GroupBrowserListForSmsFragment) {
                        GroupBrowserListForSmsFragment _curFragment
                                = (GroupBrowserListForSmsFragment)mCurrentFragment;
                        if(mIsMustUpdataList[3]) {
                            if(_curFragment!=null){
                                _curFragment.setDefaultSelect();				
                            }
                            mIsMustUpdataList[3] = false;
                        }
                        if(_curFragment!=null)
                        _curFragment.updateActivityBtnPanel();
                        Fragment fragment = (mTabsAdapter.getCurrentFragment(0));
                        if(fragment != null && fragment instanceof MultiPhoneAndEmailsPickerFragmentForSMS){
                            ((MultiPhoneAndEmailsPickerFragmentForSMS)fragment).clearSearchViewFocus();										
                        }
                        fragment = (mTabsAdapter.getCurrentFragment(2));
                        if(fragment != null && fragment instanceof MultiFavoritesTeickerFragment){
                            ((MultiFavoritesTeickerFragment)fragment).clearSearchViewFocus();										
                        }      
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        
        }
    };
    /**
     * for providing fragments.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Context used to create fragment instances when neither the adapter nor the fragment
         * manager has one yet.
         */
        private final Context mContext;
        private FragmentManager mFragmentManager;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>(4);
        private final TabLayout mTabLayout;
        /**
         * Also assigns the activity's mViewPager, which makeFragmentName reads through
         * getCurrentFragment.
         */
        public TabsAdapter(FragmentManager fm, Activity activity, 
                         ViewPager pager, TabLayout tabLayout) {
            super(fm);
            mContext = activity;
            mViewPager = pager;
            mTabLayout = tabLayout;
            this.mFragmentManager = fm;
        }
        /**
         * Stores the fragment class in a TabInfo tagged on the tab, adds the tab, then notifies
         * the pager so its page count matches the tab count.
         */
        public void addTab(TabLayout.Tab tab, Class<? extends Fragment> clss,
                 Bundle args) {
            TabInfo info = new TabInfo(clss, args);
            tab.setTag(info);
            mTabs.add(info);
            mTabLayout.addTab(tab);
            notifyDataSetChanged();
        }
        /**
         * Creates each page's fragment at most once and caches it in its TabInfo, so later calls
         * return the same instance.
         */
        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            if (info.fragment == null) {
                info.fragment =
                        Fragment.instantiate(mContext, info.fragmentClass.getName(), info.args);
            }
            return info.fragment;
        }
        @Override
        public int getCount() {
            return mTabs.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
        /**
         * Lets the activity reach a tab's fragment even before the pager asked for it: it tries
         * the cache, then the fragment manager by tag, then makes a new instance without args.
         */
        public Fragment getCurrentFragment(int position) {
            TabInfo info = mTabs.get(position);
            if (info.fragment == null) {
                // The tag combines the pager id and item id, so it finds a fragment already added
                // under that pager for this position.
                String name = makeFragmentName(mViewPager.getId(), getItemId(position));
                info.fragment = mFragmentManager.findFragmentByTag(name);
                if (info.fragment == null){
                    info.fragment = Fragment.instantiate(mContext, info.fragmentClass.getName());
                }
            }
            return info.fragment;
        }
        /**
         * Builds tags of the form android:switcher:<viewId>:<itemId>.
         */
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
        /**
         * One per tab: the fragment class to instantiate, its optional arguments and the instance
         * once created.
         */
        final class TabInfo {
            private Class<? extends Fragment> fragmentClass;
            private Bundle args;
            private Fragment fragment = null;
            TabInfo(Class<? extends Fragment> clss, Bundle args) {
                fragmentClass = clss;
                this.args = args;
            }
        }
    }

    /**
     * for favorites.
     */
    public static class MultiFavoritesTeickerFragment extends DataKindPickerBaseFragment
            implements com.lenovo.ideafriend.contacts.widget.ListAccelerator.Interface{
        private ListAccelerator.Interface mInterface = null;
        /**
         * Setting mIsFavoritesView in the constructor makes the base fragment treat this instance
         * as the favorites list from the start.
         */
        public MultiFavoritesTeickerFragment() {
            mIsFavoritesView = true;
        }
        @Override
        protected ContactEntryListAdapter createListAdapter() {
            MultiPhoneAndEmailsPickerAdapter adapter =
                    new MultiPhoneAndEmailsPickerAdapter(getActivity(),getListView());
            adapter.setFilter(ContactListFilter.createFilterWithType(
                    ContactListFilter.FILTER_TYPE_STARRED));
            adapter.setListAcceleratorListener(this);
            return adapter;
        }
        /**
         * The list accelerator is used only outside search mode.
         */
        @Override
        public boolean isNeeded() {
            return !getIsSearchMode();
        }
        /**
         * Forwards to mInterface when one is set and reports 0 otherwise; getVisibleOffset works
         * the same way.
         */
        @Override
        public int getTopOffset() {
            int topOffset = 0;
            if (mInterface != null) {
                topOffset = mInterface.getTopOffset();
            }
            return topOffset;
        }
        @Override
        public int getVisibleOffset() {
            int visibleOffset = 0;
            if (mInterface != null) {
                visibleOffset = mInterface.getVisibleOffset();
            }
            return visibleOffset;
        }
        @Override
        public int getAbovePartitionCount() {
            return -1;
        }
    }
}
