/*
 * Finds raw contacts that lack either a non-blank name or a phone number, lists them with check
 * boxes, and lets the user open one for editing or delete the checked ones in bulk. RefreshTask
 * queries the contacts provider off the main thread and drops raw contacts from read-only or
 * SIM-type accounts, raw contacts in keep-together aggregation groups that already hold a name and
 * a phone, and raw contacts that have both. It fills mRawToSimpleRawContact, which bindData copies
 * into mContactData and turns into one ViewEntry row per raw contact for ViewAdapter. Check states
 * live on the rows and are carried across reloads by contact id. OneKeyDelTask deletes the checked
 * raw contacts in batches behind a progress dialog, then prunes the list and finishes the activity
 * when nothing is left.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendAdapter.Operaters;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendBaseInterface;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.HyphonManager;
import com.lenovo.ideafriend.contacts.detail.ContactDetailController;
import com.lenovo.ideafriend.contacts.detail.ContactDetailForceLoadContentObserver;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils.CallLogDetailData;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils.LocationWeatherInfo;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils.RawContactQuery;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils.Result;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils.SimpleRawContact;
import com.lenovo.ideafriend.contacts.detail.OnContactDetailUpdateDataInterface;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountTypeWithDataSet;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;
import com.lenovo.ideafriend.ideaUI.view.CustomContextMenu;
import com.lenovo.ideafriend.ideaUI.view.CustomContextMenu.CustomContextOptionItem;
import com.lenovo.ideafriend.ideaUI.view.CustomContextMenu.OnCustomContextMenuItemClickListener;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Of the callback methods placed after RefreshTask, every one has an empty body. The callbacks
 * that do work are OnGetContactJoinPhoto, which places a photo loaded in the background into its
 * row, and updateData, which restarts loading. The host activity is cast to LenovoReaperActivity
 * in several places, so this fragment only works inside that activity type; any other host causes
 * a ClassCastException.
 */
public class ContactSmartClearFragment extends Fragment implements ContactDetailController.OnContactDetailLoadCompleteListener,
        OnCustomContextMenuItemClickListener, OnClickListener, OnItemClickListener, OnContactDetailUpdateDataInterface {
    /**
     * Projection for the first raw contact query in RefreshTask.doInBackground. The loop there
     * reads the raw id from index 0 and the contact id from index 1, so the order of these two
     * names matters.
     */
    private static final String[] CONTACT_RAW_CONTACT_FIELDS = {RawContacts._ID, RawContacts.CONTACT_ID};
    private static final String TAG = "ContactSmartClearFragment";
    private static final int REQUEST_CODE_JOIN = 0;
    /**
     * The adapter has a single row layout. Every ViewEntry is created with
     * VIEW_TYPE_CONTENT_ENTRY, and getView returns null for any other type. A new row type would
     * need a higher count and a new branch in getView.
     */
    private static final int VIEW_TYPE_COUNT = 1;
    private static final int VIEW_TYPE_CONTENT_ENTRY = 0;
    /**
     * Batch threshold for OneKeyDelTask. A batch is flushed once the id set grows past this value,
     * so each full batch holds 201 ids and the remainder is deleted after the loop.
     */
    private static final int DB_COMMIT_SIZE = 200;
    
    /**
     * Minimum gap, in elapsedRealtime milliseconds, between two list taps that open the editor. A
     * tap that comes sooner after the last accepted one is ignored.
     */
    private static final long ENTER_EDIT_GAP_TIME = 800L;
    /**
     * Delay before the edit screen is launched, chosen in enterEditContactView: 800 ms on tablets,
     * 700 ms on phones whose operator is CMCC, and 300 ms on other phones.
     */
    private static final long ENTER_PAD_EDIT_DELAY_TIME = 800L;
    private static final long ENTER_PHONE_EDIT_DELAY_TIME = 300L;
    private static final long ENTER_PHONE_CMCC_EDIT_DELAY_TIME = 700L;
    
    /**
     * Tag of the single delete option in the custom menu. It is used both to enable the option and
     * to recognise its clicks.
     */
    private static final int MENU_DEL = 1000;
    /**
     * These registration flags are static, so they are shared by every instance of this fragment.
     * endObserver unregisters mObserver once for each flag that is set and then clears it.
     */
    private static boolean mIsRegisterRawContactObserver = false;
    private static boolean mIsRegisterDataObserver = false;
    
    /**
     * Time of the last accepted tap on a list row. The value 0 means no tap has been accepted yet,
     * so the first tap is always taken. Being static, the gap applies across instances.
     */
    private static long mStaticCurrentTimeMillis = 0;
    /**
     * Set when the editor is launched from a row. The next onResume sees it, clears it and reloads
     * the list so edits made in the editor show up.
     */
    private static boolean mIsEnterEditContact = false;
    
    /**
     * One visible list row, copied from a SimpleRawContact by buildEntries. Its mIsChecked is the
     * check state that the adapter, the title counter and OneKeyDelTask read. mRawId is never -1
     * for a built row, because buildEntries skips such records.
     */
    private static class ViewEntry {
        public long mRawId = -1;
        public long mPhotoId = -1;
        public String mName = null;
        public long mContactId;
        public String mPhoneNum = null;
        public String mEmail = null;
        public boolean mIsChecked = false;
        
        private int viewTypeForAdapter;
        
        ViewEntry(int viewType) {
            viewTypeForAdapter = viewType;
        }

        public int getType() {
            return viewTypeForAdapter;
        }
        
        public void setViewType(int viewType) {
            this.viewTypeForAdapter = viewType;
        }
        /**
         * Used by getItemId, so the adapter's item id is the raw contact id.
         */
        public long getId() {
            return mRawId;
        }
    }
    /**
     * Rows the adapter shows. The list is cleared and refilled from mContactData by buildEntries,
     * and it is never replaced, so the adapter always holds the same list object.
     */
    private ArrayList<ViewEntry> mAllEntries = new ArrayList<ViewEntry>();
    private View mFragmentContentView; 
    /**
     * Records copied from mRawToSimpleRawContact by bindData. Their mIsChecked is set from saved
     * ids before the rows are built. After a delete, updateAfterDelChecked prunes this list and
     * the rows are rebuilt from it.
     */
    private ArrayList<ContactDetailUtils.SimpleRawContact> mContactData = null;
    private View mAppBlankTab = null;
    private TextView mAppBlankTxt = null;
    private ListView mListView = null;
    private ViewAdapter mAdapter = null;
    private LayoutInflater mInflater = null;
    private View mSelectAllButton = null;
    private Activity mParentActivity = null;
    private Context mContext = null;
    /**
     * Posts the delayed launch of the editor. It is nulled in onDestroy, after which
     * enterEditContactView posts nothing.
     */
    private Handler mHandler = new Handler();
    /**
     * One observer instance is registered for both the raw contact and the data URIs. This
     * fragment is passed to it as the OnContactDetailUpdateDataInterface.
     */
    private ContactDetailForceLoadContentObserver mObserver = null;
    private RefreshTask mRefreshTask = null;
    /**
     * Keyed by raw contact id. It is filled on RefreshTask's background thread and read on the
     * main thread by bindData after onPostExecute.
     */
    private HashMap<Long, SimpleRawContact> mRawToSimpleRawContact = new HashMap<Long, SimpleRawContact>();
    /**
     * Contact ids of rows that were checked when a reload began. restoreSavedDataWhenRefresh
     * consumes and clears them once the new data arrives.
     */
    private HashSet<Long> mSavedCheckedContactIdData = new HashSet<Long>();
    private ProgressDialog mProgressDialog = null;
    /**
     * Current delete task. onPostExecute sets it back to null, so a new task can be created
     * afterwards.
     */
    private OneKeyDelTask mDelTask = null;
    private CustomContextMenu mCustomPanel;
    private ArrayList<CustomContextOptionItem> mCustomPanelItems;
    private AlertDialog mDelContactDialog;
    private Object mLock = new Object(); 
    
    public ContactSmartClearFragment() {
    }

    /**
     * Starts the shared ContactDetailController before any row asks it for a photo. onDestroy
     * clears the controller again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(null == this.mParentActivity){
            this.mParentActivity = getActivity();
        }
        startAsyncGetPhoneNumCityBmp();
    }
    
    /**
     * This is not a Fragment lifecycle method. A call closes any open progress or confirmation
     * dialog and starts a fresh load, which also resets the list to its loading state.
     */
    public void onNewIntent(Intent intent){
        if(null == this.mParentActivity){
            this.mParentActivity = getActivity();
        }
        dismisProgressDialog();
        dismissContactDialog();
        updateData();
    }

    /**
     * Builds the list, the delete panel and the select-all action bar button. It leaves the screen
     * in the loading state, because the data only arrives later from RefreshTask.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mFragmentContentView = inflater.inflate(R.layout.contact_smart_clear_fragment, container, false);
        this.mInflater = inflater;
        this.mAppBlankTab = this.mFragmentContentView.findViewById(R.id.app_blank_tab);
        this.mAppBlankTxt = (TextView) this.mFragmentContentView.findViewById(R.id.blank_info);
        this.mListView = (ListView) this.mFragmentContentView.findViewById(android.R.id.list);
        this.mListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.mListView.setOnItemClickListener(this);
        this.mCustomPanel = (CustomContextMenu)this.mFragmentContentView.findViewById(R.id.custom_menu);
        if(null != this.mCustomPanel){
            if(null == mCustomPanelItems){
                mCustomPanelItems = new ArrayList<CustomContextOptionItem>();
            }
            // mContext was set in onAttach, which runs before this method. The option is tagged
            // MENU_DEL so that both setOptionEnable and the click callback can address it.
            mCustomPanelItems.add(new CustomContextOptionItem(mContext, R.string.delete, R.drawable.ic_delete,
                    false, MENU_DEL));
            this.mCustomPanel.setOptions(mCustomPanelItems);
            this.mCustomPanel.setOnCustomContextMenuItemClickListener(this);
            this.mCustomPanel.showBasicOptPanel();
            Activity activity = getActivity();
            if (null != activity) {
                LenovoReaperActivity lenovoActivity = (LenovoReaperActivity) activity;
                IdeafriendBaseInterface itf = lenovoActivity.getIdeafriendBaseInterface();
                if (null != itf) {
                    itf.setActionBarTitle(R.string.combine_smart_clear_title);
                    // The select-all button stays hidden until a load finds data.
                    // updateTitleAndSelAll shows it again then. Taps on the button reach onClick
                    // and toggle every row.
                    mSelectAllButton = itf.setActionBarButton(R.drawable.actionbar_btn_select, "actionbar_btn_select", 0);
                    mSelectAllButton.setContentDescription(getString(R.string.menu_multichoice_select_all));
                    mSelectAllButton.setVisibility(View.GONE);
                    mSelectAllButton.setOnClickListener(this);
                    mSelectAllButton.setEnabled(true);
                }
            }
        }
        // Shows the "loading" text and hides the list and the panel. The adapter is attached with
        // the still-empty mAllEntries, so the list is valid before the first load ends.
        beforeLoading();
        this.mAdapter = new ViewAdapter();
        if(null != this.mListView){
            this.mListView.setAdapter(this.mAdapter);
        }
        return this.mFragmentContentView;
    }    
    /**
     * Does nothing when the activity is gone or finishing. Otherwise it initializes and starts the
     * ContactDetailController singleton and calls beginContactDetailJoin.
     * clearContactDetailController undoes both in onDestroy.
     */
    private void startAsyncGetPhoneNumCityBmp(){
        if(null == mParentActivity || mParentActivity.isFinishing()){
            return;
        }
        ContactDetailController.getInstance().init(mParentActivity);
        ContactDetailController.getInstance().start(true);
        ContactDetailController.beginContactDetailJoin();
    }
    private void clearContactDetailController(){
        ContactDetailController.getInstance().clear(null);
        ContactDetailController.clearContactDetailJoin();
    }
    /**
     * First data load. It runs here rather than in onCreateView because RefreshTask.onPreExecute
     * needs getActivity to return a live activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateData();
    }
    
    /**
     * Opens the editor for the tapped row's contact. A tap on a row's check box or its container
     * is taken by mCheckClickListener instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ((null == this.mAdapter) || (null == mAllEntries) || (0 == mAllEntries.size())) {
            return;
        }
        int allViewCount = this.mAdapter.getCount();
        if (position < 0 || position > allViewCount) {
            return;
        }
        // Header views come before the adapter's rows. getItem returns null for a position outside
        // the rows, so any invalid position ends with nothing done.
        position -= this.mListView.getHeaderViewsCount();
        ViewEntry ve = this.mAdapter.getItem(position);
        if (null != ve) {
            // Debounce. For example, with taps at 10000 ms, 10500 ms and 10900 ms, the first tap
            // opens the editor and saves 10000. The second is ignored because the gap is 500 ms,
            // below 800. The third opens the editor because the gap is 900 ms.
            long ct = getStaticCurrentTimeMillis();
            if (0 == ct) {
                setStaticCurrentTimeMillis(SystemClock.elapsedRealtime());
                enterEditContactView(ve.mContactId);
            } else {
                long elapsedRealtimetmp = SystemClock.elapsedRealtime();
                if (elapsedRealtimetmp - ct >= ENTER_EDIT_GAP_TIME) {
                    setStaticCurrentTimeMillis(elapsedRealtimetmp);
                    enterEditContactView(ve.mContactId);
                }
            }
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mParentActivity = activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads only when returning from the editor opened by enterEditContactView, and clears the
     * flag so that one return causes one reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(true == getIsEnterEditContact()){
            setIsEnterEditContact(false);
            updateData();
        }
    }
    /**
     * Observers are removed with the view, so provider changes no longer trigger reloads into
     * views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismisProgressDialog();
        dismissContactDialog();
        endObserver();
    }
    
    /**
     * The tasks are cancelled before the fields are nulled. Cancelling only sets a flag:
     * RefreshTask checks the flag when doInBackground starts, and OneKeyDelTask checks it between
     * rows and before updating the list.
     */
    @Override
    public void onDestroy() {
        cancelRefreshTask();
        cancelOneKeyDelTask();
        clearContactDetailController();
        mParentActivity = null;
        mContext = null;
        this.mListView = null;
        if(null != mAllEntries){
            mAllEntries.clear();
        }
        this.mInflater = null;
        this.mObserver = null;
        this.mHandler = null;
        if(null != this.mContactData){
            this.mContactData.clear();
            this.mContactData = null;
        }
        if(null != mCustomPanel){
            mCustomPanel.setOnCustomContextMenuItemClickListener(null);
            mCustomPanel = null;
        }
        if(null != mCustomPanelItems){
            mCustomPanelItems.clear();
            mCustomPanelItems = null;
        }
        if(null != this.mRawToSimpleRawContact){
            mRawToSimpleRawContact.clear();
            mRawToSimpleRawContact = null;
        }
        if(null != this.mSavedCheckedContactIdData){
            this.mSavedCheckedContactIdData.clear();
            this.mSavedCheckedContactIdData = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Null-safe, and it only calls setVisibility when the visibility actually changes.
     */
    private void setViewVisiablity(View v, int visiablity){
        if(null == v){
            return;
        }
        if(visiablity != v.getVisibility()){
            v.setVisibility(visiablity);
        }
    }
    /**
     * Runs on the main thread after RefreshTask. With no records it clears the data and the saved
     * checks and shows the "no contact" text. Otherwise it rebuilds the rows, restores the checks,
     * re-registers the observers and shows the list.
     */
    public void bindData(){
        if(null == this.mRawToSimpleRawContact || 0 == this.mRawToSimpleRawContact.size()){
            if(null != this.mContactData){
                this.mContactData.clear();
            }
            clearSaveDataWhenRefresh();
            afterLoadingNoData();
            this.mAllEntries.clear();
            if(null != this.mAdapter){
                this.mAdapter.notifyDataSetChanged();
            }
        } else{
            if(null == this.mContactData){
                this.mContactData = new ArrayList<ContactDetailUtils.SimpleRawContact>();
            } else{
                this.mContactData.clear();
            }
            // The records come out of a HashMap, so the list order follows the map's iteration
            // order, not the raw id order of the query.
            Collection<SimpleRawContact> itr = this.mRawToSimpleRawContact.values();
            for(ContactDetailUtils.SimpleRawContact contact : itr){
                if(null != contact){
                    this.mContactData.add(contact);
                }
            }
            // The restore has to run before buildEntries, because buildEntries copies each
            // record's mIsChecked into its row. Restoring later would show every row unchecked.
            restoreSavedDataWhenRefresh();
            beginObserver();
            buildEntries();
            if(null == mAdapter){
                mAdapter = new ViewAdapter();
                this.mListView.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();
            afterLoadingHasData();
        }
    }
    /**
     * Runs after OneKeyDelTask finishes. It collects the contact ids of the checked rows and
     * removes every record with one of those ids, or with contact id -1. It unchecks the records
     * that remain, then rebuilds the rows.
     */
    public void updateAfterDelChecked(){
        Iterator<ViewEntry> iter = mAllEntries.iterator();
        HashSet<Long> checkedContactId = new HashSet<Long>();
        while(iter.hasNext()){
            ViewEntry entry = iter.next();
            if(null != entry && true == entry.mIsChecked){
               checkedContactId.add(entry.mContactId); 
            }
        }
        Iterator<ContactDetailUtils.SimpleRawContact> iter1;
        ContactDetailUtils.SimpleRawContact sr;
        if (null != mContactData) {
            iter1 = mContactData.iterator();
            while (iter1.hasNext()) {
                sr = iter1.next();
                if (null != sr) {
                    // The match is by contact id, not raw id. So every listed raw contact of a
                    // deleted row's contact leaves the list, even one that was not checked.
                    if ((-1 == sr.mContactId) || (true == checkedContactId.contains(sr.mContactId))) {
                        iter1.remove();
                    } else {
                        sr.mIsChecked = false;
                    }
                }
            }
            // When nothing is left the activity is finished and the list is not rebuilt. If the
            // activity is already finishing, the empty list is rebuilt instead.
            if(0 == this.mContactData.size()){
                Activity activity = getActivity();
                if(null != activity && false == activity.isFinishing()){
                    activity.finish();
                    return;
                }
            }
            buildEntries();
            if(null == mAdapter){
                mAdapter = new ViewAdapter();
                this.mListView.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();
            afterLoadingHasData();
        }
    }
    /**
     * Loading state: the default title, the select-all button hidden, the list and delete panel
     * hidden, and the blank area showing the "please wait" text.
     */
    private void beforeLoading(){
        Activity activity = getActivity();
        if(null != activity){
            LenovoReaperActivity lenovoActivity = (LenovoReaperActivity)activity;
            IdeafriendBaseInterface itf = lenovoActivity.getIdeafriendBaseInterface();
            if(null != itf){
                itf.setActionBarTitle(com.lenovo.ideafriend.R.string.combine_smart_clear_title);
                if(null != mSelectAllButton){
                    mSelectAllButton.setVisibility(View.GONE);
                }
            }
        }
        setViewVisiablity(this.mListView, View.GONE);
        if(null != this.mAppBlankTxt){
            this.mAppBlankTxt.setText(com.lenovo.ideafriend.R.string.combine_loading_please_wait);    
        }
        setViewVisiablity(this.mAppBlankTab, View.VISIBLE);
        setViewVisiablity(mCustomPanel, View.GONE);
    }
    
    /**
     * Same layout as the loading state, but the blank area shows the "no contact" text instead.
     */
    private void afterLoadingNoData(){
        Activity activity = getActivity();
        if(null != activity){
            LenovoReaperActivity lenovoActivity = (LenovoReaperActivity)activity;
            IdeafriendBaseInterface itf = lenovoActivity.getIdeafriendBaseInterface();
            if(null != itf){
                itf.setActionBarTitle(com.lenovo.ideafriend.R.string.combine_smart_clear_title);
                if(null != mSelectAllButton){
                    mSelectAllButton.setVisibility(View.GONE);
                }
            }
        }
        setViewVisiablity(this.mListView, View.GONE);
        if(null != this.mAppBlankTxt){
            this.mAppBlankTxt.setText(com.lenovo.ideafriend.R.string.combine_smart_clear_no_contact);    
        }
        setViewVisiablity(this.mAppBlankTab, View.VISIBLE);
        setViewVisiablity(mCustomPanel, View.GONE);
    }
    /**
     * Counts checked records in mContactData. getItemCheckedCount counts checked rows in
     * mAllEntries instead. Right after a load both agree, but tapping a check box changes only the
     * row.
     */
    private int getCheckedCount(){
        int selectCount = 0;
        if(null != mContactData && (0 != mContactData.size())){
            for(ContactDetailUtils.SimpleRawContact record : this.mContactData){
                if(null != record){
                    if(true == record.mIsChecked){
                        selectCount++;
                    } 
                }
            }
        }
        return selectCount;
    }
    /**
     * Returns 0 both when mContactData is null and when it is empty.
     */
    private int getAllCount(){
        int allCount = 0;
        if(null != mContactData && (0 != mContactData.size())){
            allCount = mContactData.size();
        }
        return allCount;
    }
    /**
     * Shows the checked count in the title. It swaps the select-all button for a cancel icon when
     * every record is checked, and for the select icon otherwise. With no records it restores the
     * plain title and hides the button.
     */
    private void updateTitleAndSelAll(){
        Activity activity = getActivity();
        boolean selAll = true;
        if(null != activity){
            int allCount = getAllCount();
            LenovoReaperActivity lenovoActivity = (LenovoReaperActivity)activity;
            IdeafriendBaseInterface itf = lenovoActivity.getIdeafriendBaseInterface();
            if(null != itf){
                if (0 == allCount) {
                    itf.setActionBarTitle(com.lenovo.ideafriend.R.string.combine_smart_clear_title);
                    if (null != mSelectAllButton) {
                        mSelectAllButton.setVisibility(View.GONE);
                    }
                } else {
                    itf.setActionBarTitle(getString(R.string.menu_actionbar_selected_items,
                            getCheckedCount()));
                    if (getCheckedCount() != allCount) {
                        selAll = false;
                    }
                    if (null != mSelectAllButton) {
                        mSelectAllButton.setVisibility(View.VISIBLE);
                        if (true == selAll) {
                            // setActionBarButton returns the button view, and that view replaces
                            // mSelectAllButton. Later visibility changes and descriptions
                            // therefore apply to the returned view.
                            mSelectAllButton = itf.setActionBarButton(
                                    R.drawable.actionbar_btn_cancel, "actionbar_btn_cancel", 0);
                            if (null != mSelectAllButton) {
                                mSelectAllButton.setContentDescription(getString(R.string.unselect_all));
                            }
                        } else {
                            mSelectAllButton = itf.setActionBarButton(
                                    R.drawable.actionbar_btn_select, "actionbar_btn_select", 0);
                            if (null != mSelectAllButton) {
                                mSelectAllButton.setContentDescription(getString(R.string.menu_multichoice_select_all));
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * The delete option is enabled only when there is at least one record and at least one of them
     * is checked.
     */
    private void updateCustomPanel(){
        if(null != this.mCustomPanel){
            int allEntry = getAllCount();
            this.mCustomPanel.setOptionEnable(MENU_DEL, allEntry > 0 && getCheckedCount() > 0);
        }
    }
    /**
     * Shows the list and the delete panel, then refreshes the title, the select-all button and the
     * enabled state of delete. Finally it hides the loading or empty message.
     */
    private void afterLoadingHasData(){
        updateTitleAndSelAll();
        setViewVisiablity(this.mListView, View.VISIBLE);
        setViewVisiablity(mCustomPanel, View.VISIBLE);
        updateCustomPanel();
        setViewVisiablity(this.mAppBlankTab, View.GONE);
    }
    
    /**
     * Records the contact ids of checked rows before a reload replaces them. With no rows it
     * empties the set instead. RefreshTask.onPreExecute clears the set first, so only the current
     * checks are kept.
     */
    private void saveDataWhenRefresh(){
        if (null != this.mAllEntries && (0 != this.mAllEntries.size())) {
            for (ViewEntry record : this.mAllEntries) {
                if ((null != record)) {
                    if ((true == record.mIsChecked) && (null != this.mSavedCheckedContactIdData)) {
                        this.mSavedCheckedContactIdData.add(record.mContactId);
                    }
                }
            }
        } else{
            clearSaveDataWhenRefresh();
        }
    }
    
    private void clearSaveDataWhenRefresh(){
        if(null != mSavedCheckedContactIdData){
            mSavedCheckedContactIdData.clear();
        }
    }
    /**
     * Every record's mIsChecked is set, to true or to false, from the saved ids. A contact with
     * several listed raw contacts therefore gets all of them checked. The set is then emptied, so
     * the restore applies to one load only.
     */
    private void restoreSavedDataWhenRefresh(){
        if((null == mSavedCheckedContactIdData) || (null == mContactData)){
            return;
        }
        for (ContactDetailUtils.SimpleRawContact simpleInfo : this.mContactData) {
            if ((null != simpleInfo)) {
                if (true == this.mSavedCheckedContactIdData.contains(simpleInfo.mContactId)) {
                    simpleInfo.mIsChecked = true;
                } else {
                    simpleInfo.mIsChecked = false;
                }
            }
        }
        clearSaveDataWhenRefresh();
    }
    
    /**
     * Called when a photo requested by setContactItemPhoto has loaded. The bitmap is applied only
     * if the ImageView's tag still equals the requested field id. A row reused for another contact
     * since the request has a different tag and keeps its image.
     */
    @Override
    public void OnGetContactJoinPhoto(long fieldId, Bitmap bmp, ImageView item) {
        Activity activity = getActivity();
        if(null == activity || true == activity.isFinishing()){
            return;
        }
        if(null == item || null == bmp || true == bmp.isRecycled() || -1 == fieldId){
            return;
        }
        Long pid = (Long) item.getTag();
        if(null != pid && pid == fieldId){
            item.setImageBitmap(bmp);
        }
    }
    /**
     * A photo id of -1 shows the default picture. Otherwise the view is tagged with the id, and a
     * cached bitmap from ContactDetailController is used when present and not recycled. If there
     * is none, an async request is made that answers through OnGetContactJoinPhoto.
     */
    private void setContactItemPhoto(long photoId, ImageView item){
        if(null != item) {
            if (-1 == photoId) {
                item.setImageResource(R.drawable.ic_contact_picture_holo_light);
            } else {
                item.setTag(photoId);
                Bitmap bmp = ContactDetailController.getContactPhotoByFieldId(photoId);
                if (null != bmp && false == bmp.isRecycled()) {
                    item.setImageBitmap(bmp);
                } else {
                    ContactDetailController.getContactDetailJoinPhoto(
                            getActivity(), this, photoId, item);
                }
            }
        }
    }
    /**
     * Dismisses the dialog only if it is showing, and always drops the reference, so the next
     * delete request builds a new dialog.
     */
    private void dismissContactDialog(){
        if(null != this.mDelContactDialog){
            if(true == this.mDelContactDialog.isShowing()){
                this.mDelContactDialog.dismiss();
            }
            this.mDelContactDialog = null;
        }
    }
    /**
     * The delete option first asks for confirmation, replacing any earlier dialog. Only the OK
     * button starts OneKeyDelTask; cancel just closes the dialog.
     */
    @Override
    public void onCustomContextMenuItemClickListener(int tag) {
        switch (tag) {
        case MENU_DEL:
            dismissContactDialog();
            mDelContactDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.deleteConfirmation_title)
                    .setMessage(R.string.deleteConfirmation)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startOneKeyDelTask();
                                }
                            }).create();
            mDelContactDialog.show();
            break;
        }

    }

    @Override
    public void onMoreOptionItemClickListener() {

    }
    
    /**
     * Does nothing for contact id -1, when the context is gone, or when the lookup URI cannot be
     * resolved. ActivityNotFoundException is caught and only printed, so a missing editor does not
     * crash the list.
     */
    private void editCurContact(long contactId){
        Context context = mContext;
        if(-1 != contactId && null != context){
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            if(null != uri){
                uri = ContactsContract.Contacts.getLookupUri(context.getContentResolver(), uri);
                if(null != uri){
                    Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                    // Extra put on the edit intent under the key "finishActivityOnSaveCompleted",
                    // with the value true.
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent);
                    try{
                        startActivity(intent);
                    } catch(ActivityNotFoundException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Sets the static edit flag right away, so the next onResume reloads even if the delayed
     * launch never runs. The launch is skipped entirely when mHandler has already been nulled by
     * onDestroy.
     */
    private void enterEditContactView(final long contactId){
        setIsEnterEditContact(true);
        final boolean isPad = IdeafriendAdapter.isTablet();
        if(null != mHandler){
            mHandler.postDelayed(
                    new Runnable() {
                        public void run() {
                            editCurContact(contactId);
                        }
                    }, isPad ? ENTER_PAD_EDIT_DELAY_TIME
                            : (IdeafriendAdapter.getOperator() == Operaters.CMCC
                                    ? ENTER_PHONE_CMCC_EDIT_DELAY_TIME
                                    : ENTER_PHONE_EDIT_DELAY_TIME));
        }
    }
    
    /**
     * Counts checked rows in mAllEntries. Both the progress maximum of OneKeyDelTask and the
     * select-all logic in the adapter use this count.
     */
    private int getItemCheckedCount(){
        int checkedCount = 0;
        for(ViewEntry ve : mAllEntries){
            if(null != ve){
                if(true == ve.mIsChecked){
                  checkedCount++;  
                }
            }
        }
        return checkedCount;
    }
    /**
     * Attached as the tag of a row's check box and of its container. It tells the shared click
     * listener which row position to toggle and which check box to update.
     */
    private final class CheckItemViewHolder{
        public int mPosition = -1;
        public CheckBox mCheckBox  = null;
        public CheckItemViewHolder(int currentPostion, CheckBox cb){
            this.mPosition = currentPostion;
            this.mCheckBox = cb;
        }
    }

    /**
     * Adapter over mAllEntries with a single row type. Check toggling, select-all and row binding
     * live here. getView returns null for any type other than VIEW_TYPE_CONTENT_ENTRY.
     */
    private final class ViewAdapter extends BaseAdapter{
        /**
         * Shared by every check box and every row container. It flips the row's mIsChecked,
         * mirrors it on the holder's check box, and updates the title and the delete option. It
         * does not touch mContactData.
         */
        private View.OnClickListener mCheckClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != v) {
                    CheckItemViewHolder holder = (CheckItemViewHolder) v.getTag();
                    if (null != holder) {
                        int position = holder.mPosition;
                        int count = getCount();
                        // The position comes from a holder that may be stale after the list
                        // shrinks, so it is checked against the current count before use.
                        if ((0 <= position && position < count) && (null != mAllEntries)
                                && (0 != mAllEntries.size())) {
                            ViewEntry entry = getItem(position);
                            if (null != entry) {
                                entry.mIsChecked = !entry.mIsChecked;
                                if (null != holder.mCheckBox) {
                                    holder.mCheckBox.setChecked(entry.mIsChecked);
                                }
                                updateTitleAndSelAllWhenCheck();
                                updateCustomPanelWhenCheck();
                            }
                        }
                    }
                }
            }
        };
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch(type){
                case VIEW_TYPE_CONTENT_ENTRY:
                    return getContentEntryView(position, convertView, parent);
                default:
                    return null;
            }
        }
        /**
         * Removes a row's photo id from the controller's field map and from its photo cache. Rows
         * with photo id -1 have nothing cached and are skipped.
         */
        private void removeLoadImageViews(ViewEntry ve){
            if(null != ve && -1 != ve.mPhotoId){
                ContactDetailController.removeFieldFromFieldId2FieldMap(ve.mPhotoId);
                ContactDetailController.removeContactPhotoByFieldId(ve.mPhotoId);
            }
        }
        private void updateCustomPanelWhenCheck(){
            if(null != mCustomPanel){
                int count = getCount();
                mCustomPanel.setOptionEnable(MENU_DEL, count > 0 && getItemCheckedCount() > 0);
            }
        }
        /**
         * Same rules as updateTitleAndSelAll, but the counts come from the adapter rows. It is
         * used right after a check changes, because mContactData is not updated then.
         */
        private void updateTitleAndSelAllWhenCheck(){
            Activity activity = getActivity();
            boolean selAll = true;
            if(null != activity){
                int allCount = getCount();
                LenovoReaperActivity lenovoActivity = (LenovoReaperActivity)activity;
                IdeafriendBaseInterface itf = lenovoActivity.getIdeafriendBaseInterface();
                if(null != itf){
                    if (0 == allCount) {
                        itf.setActionBarTitle(com.lenovo.ideafriend.R.string.combine_smart_clear_title);
                        if (null != mSelectAllButton) {
                            mSelectAllButton.setVisibility(View.GONE);
                        }
                    } else {
                        int checkedCount = getItemCheckedCount();
                        itf.setActionBarTitle(getString(R.string.menu_actionbar_selected_items,
                                checkedCount));
                        if (checkedCount != allCount) {
                            selAll = false;
                        }
                        if (null != mSelectAllButton) {
                            mSelectAllButton.setVisibility(View.VISIBLE);
                            if (true == selAll) {
                                mSelectAllButton = itf.setActionBarButton(
                                        R.drawable.actionbar_btn_cancel, "actionbar_btn_cancel",
                                        0);
                                if (null != mSelectAllButton) {
                                    mSelectAllButton.setContentDescription(getString(R.string.unselect_all));
                                }
                            } else {
                                mSelectAllButton = itf.setActionBarButton(
                                        R.drawable.actionbar_btn_select, "actionbar_btn_select", 0);
                                if (null != mSelectAllButton) {
                                    mSelectAllButton.setContentDescription(getString(R.string.menu_multichoice_select_all));
                                }
                            }
                        }
                    }
                }
            }
        }
        private void selAndUnselAll(boolean bSel){
            if(null != mAllEntries && (0 != mAllEntries.size())){
                for(ViewEntry ve : mAllEntries){
                    if(null != ve){
                        ve.mIsChecked = bSel;
                    }
                }
            }
        }
        /**
         * When every row is checked it unchecks all of them; otherwise it checks all. For example,
         * with 5 rows and 3 checked, all 5 become checked. A second tap then finds 5 of 5 checked
         * and clears them all.
         */
        public void toggleSelAll() {
            int allCount = this.getCount();
            int checkedCount = getItemCheckedCount();
            if (allCount ==  checkedCount) {
                selAndUnselAll(false);
            } else {
                selAndUnselAll(true);
            }
            this.notifyDataSetChanged();
            updateTitleAndSelAllWhenCheck();
            updateCustomPanelWhenCheck();
        }
        /**
         * Rows with contact id -1 are returned unbound, since records with that id are removed
         * during loading. Views are reused through convertView, so every field is set again on
         * each call.
         */
        private View getContentEntryView(int position, View convertView, ViewGroup parent){
            View view = (null != convertView ? convertView : mInflater.inflate(R.layout.contact_smart_clear_item,
                    parent, false));
            ViewEntry ve = getItem(position);
            if(null != ve && (-1 != ve.mContactId)){
                ImageView icon = (ImageView)view.findViewById(R.id.contact_smart_icon);
                TextView name = (TextView)view.findViewById(R.id.contact_smart_name);
                TextView phonenum = (TextView)view.findViewById(R.id.contact_smart_phonenum);
                CheckBox cb = (CheckBox)view.findViewById(R.id.contact_smart_check);
                LinearLayout container = (LinearLayout)view.findViewById(R.id.contact_smart_container);
                String displayName = null;
                // The display name falls back in order from the name to the first phone number and
                // then to the first email. For example, with an empty name, phone "5550100" and no
                // email, the display name is "5550100".
                if(null == ve.mName || (0 == ve.mName.length())){
                    if(!TextUtils.isEmpty(ve.mPhoneNum)){
                        displayName = ve.mPhoneNum; 
                    } else if(!TextUtils.isEmpty(ve.mEmail)){
                        displayName = ve.mEmail;
                    }
                } else{
                    displayName = ve.mName;
                }
                if(null != name){
                    String sname = ve.mName;
                    // The title text shows missing_name whenever both the name and the email are
                    // empty, even if a phone number exists. In the example above the row reads
                    // missing_name, while the photo text uses "5550100".
                    if(null == sname || 0 == sname.length()){
                        sname = ve.mEmail;
                    }    
                    if(null == sname || 0 == sname.length()){
                        name.setText(com.lenovo.ideafriend.R.string.missing_name);
                    } else{
                        name.setText(displayName);
                    }
                }
                if(null != phonenum){
                    if(null == ve.mPhoneNum || (0 == ve.mPhoneNum.length())){
                        phonenum.setText("");
                    } else{
                        // An empty number clears the field, so a reused row does not keep the
                        // previous contact's number. Non-empty numbers are formatted through
                        // HyphonManager.
                        phonenum.setText(HyphonManager.getInstance().formatNumber(ve.mPhoneNum));
                    }
                }
                if(null != icon){
                    // The layout's icon must be a TextPhotoImageView for this cast to work. The
                    // display name is given to it as its text, or an empty string when there is
                    // none.
                    TextPhotoImageView tpIv = (TextPhotoImageView)icon;
                    tpIv.setTextPhotoEnable(true);
                    if (null != displayName && (0 != displayName.length())) {
                        tpIv.setConatctName(displayName);
                    } else {
                        tpIv.setConatctName("");
                    }
                    // A non-null string is passed when the record has a photo row, and null when
                    // it has none.
                    if (-1 != ve.mPhotoId) {
                        tpIv.isPhotoUriExist("123");
                    } else {
                        tpIv.isPhotoUriExist(null);
                    }
                    setContactItemPhoto(ve.mPhotoId, icon);
                }
                // The holder is created once per check box and updated on reuse, so a recycled
                // view always points at its current position.
                if(null != cb){
                    CheckItemViewHolder holder = null;
                    Object obj = cb.getTag();
                    if(null != obj){
                        holder = (CheckItemViewHolder)obj;
                        holder.mPosition = position;
                        holder.mCheckBox = cb;
                    } else{
                        holder = new CheckItemViewHolder(position, cb);
                        cb.setTag(holder);
                    }
                    cb.setChecked(ve.mIsChecked);
                    cb.setOnClickListener(mCheckClickListener);
                    // The row container gets its own holder with the same listener, so a tap
                    // anywhere on the row toggles its check box too.
                    if(null != container){
                        holder = null; obj = null;
                        obj = container.getTag();
                        if(null != obj){
                            holder = (CheckItemViewHolder)obj;
                            holder.mPosition = position;
                            holder.mCheckBox = cb;
                        } else{
                            holder = new CheckItemViewHolder(position, cb);
                            container.setTag(holder);
                        }
                        container.setOnClickListener(mCheckClickListener);
                    }
                }
            }
            return view;
        }
        @Override
        public int getCount() {
            return (null != mAllEntries ? mAllEntries.size() : 0);
        }

        /**
         * Returns null for positions outside the row list, and the callers rely on that to ignore
         * stale or header positions.
         */
        @Override
        public ViewEntry getItem(int position) {
            if(null != mAllEntries){
                int count = mAllEntries.size();
                if((0 <= position) && (position < count)){
                    return mAllEntries.get(position);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            ViewEntry ve = getItem(position);
            return (null != ve) ? ve.getId() : -1;
        }
        /**
         * Falls back to the content type when no row exists at the position.
         */
        @Override
        public int getItemViewType(int position) {
            int type = VIEW_TYPE_CONTENT_ENTRY;
            ViewEntry ve = getItem(position);
            if(null != ve){
                type = ve.getType();
            }
            return type;
        }
        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
    }
    
    /**
     * The only view that registers this fragment as its click listener in the shown code is the
     * select-all button.
     */
    @Override
    public void onClick(View v) {
        if (null != mAdapter) {
            mAdapter.toggleSelAll();
        }
    }
    private void notifyListDataSetChanged(){
        if(null != mAdapter){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Watches Data.CONTENT_URI and its descendants with mObserver, which is created once and
     * reused. It also sets the static flag that endObserver checks.
     */
    private void beginDataObserver(){
        Activity activity = getActivity();
        if(null != activity && (true != activity.isFinishing())){
            ContentResolver resolver = activity.getContentResolver();
            if(null != resolver){
                if(null==this.mObserver){
                    this.mObserver = new ContactDetailForceLoadContentObserver(null, this);
                }
                resolver.registerContentObserver(Data.CONTENT_URI, true, this.mObserver);
                setIsRegisterDataObserver(true);
            }
        }
    }
    /**
     * Registers mObserver on RawContacts.CONTENT_URI, but only when mContactData holds at least
     * one raw id that is not -1. If there is none, the flag stays false and nothing is registered.
     */
    private void beginRawContactObserver(){
        Activity activity = getActivity();
        if(null != activity && (true != activity.isFinishing())){
            ContentResolver resolver = activity.getContentResolver();
            if(null != resolver){
                ArrayList<Long> rawIds = new ArrayList<Long>();
                for (ContactDetailUtils.SimpleRawContact sr : mContactData) {
                    if (null != sr) {
                        Long rawid = sr.mRawId;
                        if (-1 != rawid) {
                            rawIds.add(rawid);
                        }
                    }
                }
                if ((0 == rawIds.size())) {
                    return;
                }
                if (null == this.mObserver) {
                    this.mObserver = new ContactDetailForceLoadContentObserver(null, this);
                }
                resolver.registerContentObserver(RawContacts.CONTENT_URI, true, this.mObserver);
                setIsRegisterRawContactObserver(true);
            }
        }
    }
    /**
     * Unregisters first, so each completed load starts from an unregistered state before the two
     * registrations.
     */
    private void beginObserver(){
        endObserver();
        beginRawContactObserver();
        beginDataObserver();
    }
    /**
     * An IllegalStateException from the content resolver is caught and printed. Nothing is done
     * when the observer argument or mContext is null.
     */
    private void unRegisterContentObserver(ContactDetailForceLoadContentObserver observer) {
        if ((null != observer) && (null != mContext)) {
            try {
                mContext.getContentResolver().unregisterContentObserver(mObserver);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }
    private void endObserver(){
        if(true == getIsRegisterRawContactObserver()){
            unRegisterContentObserver(this.mObserver);
            setIsRegisterRawContactObserver(false);
        }
        if(true == getIsRegisterDataObserver()){
            unRegisterContentObserver(this.mObserver);
            setIsRegisterDataObserver(false);
        }
    }
    /**
     * Observers stay off during the load; bindData turns them back on once there is data. If a
     * RefreshTask is still running, startRefreshTask ignores the call.
     */
    @Override
    public void updateData() {
        endObserver();
        startRefreshTask();
    }
    /**
     * Returns false when the list is null or empty, when the index is out of range, or when the
     * stored value is null.
     */
    private boolean getIsPrimaryFromIndex(ArrayList<Boolean> isPrimaryList, int index){
        boolean isPrimary = false;
        if((null == isPrimaryList) || (0 == isPrimaryList.size()) || (0 > index) || (index >= isPrimaryList.size())){
            return isPrimary;
        }
        Boolean object = isPrimaryList.get(index);
        if(null != object){
            isPrimary = (boolean)object;
        }
        return isPrimary;
    }
    /**
     * Returns the first non-empty number flagged super primary, or else element 0. For example,
     * with numbers ["5550100", "5550199"] and flags [false, true] it returns "5550199". With flags
     * [false, false] it returns "5550100". The index advances for empty entries too, so it stays
     * aligned with the flag list.
     */
    private String getFirstPhoneNum(ContactDetailUtils.SimpleRawContact rc){
        ArrayList<String> phoneNum = null;
        ArrayList<Boolean> isPhoneNumPrimary = null;
        String firstPhoneNum = null;
        if(null == rc){
            return firstPhoneNum;
        }
        phoneNum = rc.mPhoneNum;
        isPhoneNumPrimary = rc.mIsPhoneNumPrimary;
        if((null == phoneNum) || (phoneNum.size() == 0)){
            return firstPhoneNum;
        }
        int index = 0;
        Iterator<String> iter = phoneNum.iterator();
        firstPhoneNum  = phoneNum.get(0);
        while (iter.hasNext()) {
            String firstnum = iter.next();
            if ((null != firstnum) && (0 != firstnum.length())) {
                if(getIsPrimaryFromIndex(isPhoneNumPrimary,index)){
                    return firstnum;
                }
                index++;
            } else{
                index++;
            }
        }
        return firstPhoneNum;
    }
    /**
     * Same rule as getFirstPhoneNum, applied to the emails and their super-primary flags. For
     * example, with ["a@x", "b@x"] and flags [false, false], it returns "a@x".
     */
    private String getFirstEmail(ContactDetailUtils.SimpleRawContact rc){
        ArrayList<String> email = null;
        ArrayList<Boolean> isEmailPrimary = null;
        String firstEmail = null;
        if(null == rc){
            return firstEmail;
        }
        email = rc.mEmails;
        isEmailPrimary = rc.mIsEmailPrimary;
        if((null == email) || (email.size() == 0)){
            return firstEmail;
        }
        int index = 0;
        Iterator<String> iter = email.iterator();
        firstEmail  = email.get(0);
        while (iter.hasNext()) {
            String firstem = iter.next();
            if ((null != firstem) && (0 != firstem.length())) {
                if(getIsPrimaryFromIndex(isEmailPrimary,index)){
                    return firstem;
                }
                index++;
            } else{
                index++;
            }
        }
        return firstEmail;
    }
        
    /**
     * Rebuilds the rows from mContactData in list order. Records that are null or still have raw
     * id -1 are skipped, so the list can show fewer rows than there are records. Each row copies
     * its record's current check state.
     */
    private void buildEntries(){
        mAllEntries.clear();
        for (ContactDetailUtils.SimpleRawContact rc : mContactData) {
            if (null != rc) {
                Long rawId = rc.mRawId;
                if (-1 == rawId) {
                    continue;
                }
                ViewEntry ve = new ViewEntry(VIEW_TYPE_CONTENT_ENTRY);
                ve.mRawId = rawId;
                ve.mContactId = rc.mContactId;
                ve.mPhotoId = rc.mPhotoId;
                ve.mName = rc.mName;
                ve.mPhoneNum = getFirstPhoneNum(rc);
                ve.mEmail = getFirstEmail(rc);
                ve.mIsChecked = rc.mIsChecked;
                mAllEntries.add(ve);
            }
        }
    }
       
    /**
     * These accessors work on static fields, so their values are shared across fragment instances
     * and survive a re-created fragment.
     */
    private static void setIsEnterEditContact(boolean bEdit){
        mIsEnterEditContact = bEdit;
    }
    private static boolean getIsEnterEditContact(){
        return mIsEnterEditContact;
    }
    private static void setIsRegisterDataObserver(boolean bRegister){
        mIsRegisterDataObserver = bRegister;
    }
    private static boolean getIsRegisterDataObserver(){
        return mIsRegisterDataObserver;
    }
    private static void setIsRegisterRawContactObserver(boolean bRegister){
        mIsRegisterRawContactObserver = bRegister;
    }
    private static boolean getIsRegisterRawContactObserver(){
        return mIsRegisterRawContactObserver;
    }
    
    private static void setStaticCurrentTimeMillis(long currentTime){
        mStaticCurrentTimeMillis = currentTime;
    }
    private static long getStaticCurrentTimeMillis(){
        return mStaticCurrentTimeMillis;
    }
    
    /**
     * Starts a new load only when no task exists or the current one has finished. A call made
     * during a load is dropped rather than queued.
     */
    private void startRefreshTask(){
        if(null == this.mRefreshTask || (false == this.mRefreshTask.isRunning())){
            this.mRefreshTask = new RefreshTask();
            this.mRefreshTask.execute();
        }
    }
    /**
     * Only flags the task and forgets it. A doInBackground already past its first check still runs
     * to the end. onPostExecute still calls bindData if the activity is alive.
     */
    public void cancelRefreshTask(){
        if(null != this.mRefreshTask){
            this.mRefreshTask.setCancel();
            this.mRefreshTask = null;
        }
    }
    /**
     * Loads the list in three steps. It first maps raw ids to contact ids under an account filter.
     * It then removes raw ids from read-only or SIM-type accounts and from keep-together groups
     * that already hold a name and a phone. Finally it reads the data rows of the raw ids that
     * remain into mRawToSimpleRawContact.
     */
    private final class RefreshTask extends AsyncTask<Void, Void, Void>{
        private WeakReference<Context> mWeakContext;
        private boolean mIsCanceled = false;
        private boolean mIsRunning = false;
        /**
         * Raw id to contact id, filled by the first query. Removing a key from its key set during
         * filtering also removes the entry.
         */
        private HashMap<Long, Long> rawContactId2ContactId = new HashMap<Long, Long>();
        /**
         * Raw id to a "type_name" account string, only for raw contacts of read-only or SIM-type
         * accounts.
         */
        private HashMap<Long, String> rawContactId2ReadAccount = new HashMap<Long, String>();
        
        public void setCancel() {
            this.mIsCanceled = true;
        }

        public boolean isRunning() {
            return this.mIsRunning;
        }
        /**
         * Runs on the main thread. It shows the loading state, keeps a weak reference to the
         * application context for the background work, and saves the current checks. If the
         * activity is gone it cancels itself, and doInBackground then skips all work.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (false == this.mIsCanceled) {
                this.mIsRunning = true;
                beforeLoading();
                Activity activity = getActivity();
                if (null == activity || (true == activity.isFinishing())) {
                    this.mIsCanceled = true;
                    this.mIsRunning = false;
                } else {
                    Context ctx = activity.getApplicationContext();
                    if(null == ctx){
                        this.mIsCanceled = true;
                        this.mIsRunning = false;
                    } else{
                        this.mWeakContext = new WeakReference<Context>(ctx);
                        clearSaveDataWhenRefresh();
                        // The set is cleared before saving, so checks from an earlier load that
                        // never finished are dropped.
                        saveDataWhenRefresh();
                        if (null != rawContactId2ContactId) {
                            rawContactId2ContactId.clear();
                        }
                        if (null != rawContactId2ReadAccount) {
                            rawContactId2ReadAccount.clear();
                        }
                    }
                }
            } else {
                this.mIsRunning = false;
            }
        }

        /**
         * The list is bound only while the activity is alive. The task's own maps are then
         * released; they are not released when the activity is already gone.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.mIsRunning = false;
            Activity activity = getActivity();
            if (null != activity && (true != activity.isFinishing())) {
                bindData();
                if (null != mWeakContext) {
                    mWeakContext.clear();
                    mWeakContext = null;
                }
                if (null != rawContactId2ContactId) {
                    rawContactId2ContactId.clear();
                    rawContactId2ContactId = null;
                }
                if (null != rawContactId2ReadAccount) {
                    rawContactId2ReadAccount.clear();
                    rawContactId2ReadAccount = null;
                }
            }
        }
        
        /**
         * Returns -1 when the raw id is not in the map. That includes raw ids removed by the
         * account and aggregation filters.
         */
        private long getRawContactId2ContactId(long rawContactId){
            long contactId = -1;
            if (null != rawContactId2ContactId) {
                Long item = rawContactId2ContactId.get(rawContactId);
                if (null != item) {
                    contactId = (long) item;
                }
            }
            return contactId;
        }
        
        /**
         * Builds "accountType_accountName", leaving out empty parts. For example, type "T" with
         * name "N" gives "T_N", and both empty gives "_". The stored string is therefore never
         * empty, which is what marks the raw id for removal.
         */
        private void addRawContactId2ReadAccount(long rawcontactId, String accountType,
                String accountName) {
            if (null == rawContactId2ReadAccount) {
                rawContactId2ReadAccount = new HashMap<Long, String>();
            }
            StringBuilder account = new StringBuilder();
            if (!TextUtils.isEmpty(accountType)) {
                account.append(accountType);
            }
            account.append("_");
            if (!TextUtils.isEmpty(accountName)) {
                account.append(accountName);
            }
            rawContactId2ReadAccount.put(rawcontactId, account.toString());
        }

        private String getRawContactId2ReadAccount(long rawContactId) {
            String account = null;
            if (null != rawContactId2ReadAccount) {
                account = rawContactId2ReadAccount.get(rawContactId);
            }
            return account;
        }
        
        /**
         * Returns early, without storing anything, when no account is known. Otherwise it queries
         * the non-deleted raw contacts whose account type matches a read account and records their
         * accounts. Any failure of the query is swallowed, leaving the map partly or wholly empty.
         */
        private void getRawContactId2ReadAccountAndContact(Context context) {
            if (null == context) {
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            if (null != resolver) {
                List<AccountWithDataSet> allAccount = null;
                allAccount = AccountTypeManager.getInstance(context).getAccounts(false);
                if (null == allAccount || (0 == allAccount.size())) {
                    return;
                }
                List<AccountWithDataSet> writeAccount = null;
                writeAccount = AccountTypeManager.getInstance(context).getAccounts(true);
                List<AccountWithDataSet> readAccount = null;
                // Read accounts are those in the full list but not among the writable ones. When
                // there are no writable accounts, every account counts as read-only.
                if (null != writeAccount && 0 != writeAccount.size()) {
                    readAccount = new ArrayList<AccountWithDataSet>();
                    for (AccountWithDataSet allAcc : allAccount) {
                        if ((null != allAcc) && (false == writeAccount.contains(allAcc))) {
                            readAccount.add(allAcc);
                        }
                    }
                } else {
                    readAccount = new ArrayList<AccountWithDataSet>(allAccount);
                }
                String accountType = null;
                // Accounts of type "SIM Account", "USIM Account" or "UIM Account" are also added,
                // even if they are writable. An account that is already in the list may be added a
                // second time.
                for (AccountWithDataSet item : allAccount) {
                    if (null != item) {
                        AccountTypeWithDataSet type = item.getAccountTypeWithDataSet();
                        if (null != type) {
                            accountType = type.accountType;
                            if ((null != accountType) && (0 != accountType.length())) {
                                if ("SIM Account".equals(accountType)) {
                                    readAccount.add(item);
                                } else if ("USIM Account".equals(accountType)) {
                                    readAccount.add(item);
                                } else if ("UIM Account".equals(accountType)) {
                                    readAccount.add(item);
                                }
                            }
                        }

                    }
                }
                // The filter matches on account type only, not account name. For example, with two
                // read accounts of types A and B the selection is "deleted <> '1' AND
                // (account_type = ? OR account_type = ? )" with arguments A and B.
                if (null != readAccount && 0 != readAccount.size()) {
                    Cursor cursor = null;
                    StringBuilder sb = new StringBuilder();
                    ArrayList<String> selectionArgs = new ArrayList<String>();
                    sb.append(RawContacts.DELETED).append(" <> '1'").append(" AND (");
                    boolean bFirst = true;
                    for (AccountWithDataSet item : readAccount) {
                        if (null != item) {
                            AccountTypeWithDataSet type = item.getAccountTypeWithDataSet();
                            if (null != type) {
                                accountType = type.accountType;
                                if (null != accountType) {
                                    if (0 != accountType.length()) {
                                        if (false == bFirst) {
                                            sb.append(" OR ").append(RawContacts.ACCOUNT_TYPE)
                                                            .append(" = ?")
                                                            .append(" ");
                                        } else {
                                            bFirst = false;
                                            sb.append(RawContacts.ACCOUNT_TYPE).append(" = ?").append(" ");
                                        }
                                        selectionArgs.add(accountType);
                                    }
                                }
                            }
                        }
                    }
                    sb.append(")");
                    try {
                        cursor = resolver.query(
                                RawContacts.CONTENT_URI,
                                new String[] {RawContacts._ID, RawContacts.CONTACT_ID,
                                        RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME},
                                sb.toString(), selectionArgs.toArray(new String[selectionArgs.size()]),
                                RawContacts._ID);

                        if (null != cursor && cursor.getCount() > 0) {
                            long rawcontactId = -1;
                            while (cursor.moveToNext()) {
                                rawcontactId = cursor.getLong(0);
                                addRawContactId2ReadAccount(rawcontactId, cursor.getString(2),
                                        cursor.getString(3));
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if(null != cursor){
                            try{
                                cursor.close();
                            } catch(Exception e1){}
                        }
                    }
                }
            }
        }
        /**
         * Builds a "raw_contact_id IN (...)" clause. For example, ids {3, 7} give "raw_contact_id
         * IN (3,7)". It returns null for an empty set, and callers then leave the clause out.
         */
        private String getSelectRawIds(Set<Long> rawIds){
            StringBuilder ids = new StringBuilder();
            StringBuilder builderClause = new StringBuilder();
            String selection = null;
            int valueCount = 0;
            for (Long item : rawIds) {
                ids.append(item + ",");
                valueCount++;
            }
            if(0 < valueCount){
                ids.deleteCharAt(ids.length() - 1);
                builderClause.append("raw_contact_id IN (" + ids + ")");
                selection = builderClause.toString();
            }
            return selection;
        }
        /**
         * Returns null when the column is missing or the value cannot be read, so rows lacking
         * either id are skipped by the caller.
         */
        public Long getLongFromCursor(Cursor cursor, String name){
            Long res = null;
            int index = -1;
            try{
                index = cursor.getColumnIndex(name);
                if(-1 == index){
                    return res;
                }
            } catch (IllegalArgumentException e) {
                return res;
            } catch (Exception e1) {
                return res;
            }
            try{
                res = cursor.getLong(index);
            } catch (Exception e3) {
            } 
            return res;
        }
        /**
         * Returns true when the raw ids, taken together, contain at least one non-blank structured
         * name and at least one non-blank phone number. The two may come from different raw
         * contacts of the group. An empty or null set, or a failed query, gives false.
         */
        private boolean isExclueRawContactIds(ContentResolver resolver, HashSet<Long> rawId){
            boolean bRes = false;
            if((null == rawId) || (0 == rawId.size())){
                return bRes;
            }
            if (null == resolver) {
                return bRes;
            }
            StringBuilder where = new StringBuilder();
            where.append("(");
            where.append("mimetype=? or ");
            where.append("mimetype=?");
            where.append(")");
            String selection = getSelectRawIds(rawId);
            if(!TextUtils.isEmpty(selection)){
                where.append(" AND ( " + selection + " )");
            }
            Cursor c = null;
            boolean bFindName = false;
            boolean bFindPhone = false;
            try {
                c = resolver.query(
                        Data.CONTENT_URI,
                        RawContactQuery.INIT_CONTACT_DATA_FIELDS,
                        where.toString(),
                        new String[] { StructuredName.CONTENT_ITEM_TYPE,
                                Phone.CONTENT_ITEM_TYPE },
                        Data.RAW_CONTACT_ID);
                if (null != c) {
                    while (c.moveToNext()) {
                        // The loop stops as soon as both have been found, so large groups do not
                        // read every row.
                        if (true == bFindName && bFindPhone) {
                            break;
                        }
                        String data1 = c.getString(3);
                        String data2 = c.getString(4);
                        String data3 = c.getString(5);
                        String data4 = c.getString(6);
                        String data5 = c.getString(7);
                        String data6 = c.getString(8);
                        String dataMimeType = c.getString(1);
                        if (StructuredName.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
                            if (false == bFindName) {
                                String basename = ContactDetailUtils.getContactName(
                                        data1, data2, data3, data4, data5, data6);
                                if (false == TextUtils.isEmpty(basename) &&
                                         (false == TextUtils.isEmpty(basename.replace(" ", "")))) {
                                     bFindName = true;
                                }
                            }
                            continue;
                        }
                        if (Phone.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
                            if (false == bFindPhone) {
                                String phone = data1;
                                if (false == TextUtils.isEmpty(phone) &&
                                         (false == TextUtils.isEmpty(phone.replace(" ", "")))) {
                                     bFindPhone = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != c) {
                    try {
                        c.close();
                    } catch (Exception e2) {
                    }
                }
            }
            bRes = bFindName && bFindPhone;
            return bRes;
        }

        // Groups raw contacts kept together by aggregation exceptions and returns the ids of the groups
        // that already have both a name and a phone number.
        private HashSet<Long> getExcludeFromAggregationExceptions(Context context, ContentResolver resolver) {
            HashSet<Long> exceptionIds = null;
            if (null == context) {
                return exceptionIds;
            }
            
            exceptionIds = new HashSet<Long>();
            
            List<HashSet<Long>> rawContactIds = new ArrayList<HashSet<Long>>();
            
            Cursor c = null;
            Long i1;
            Long i2;
            HashSet<Long> item;
            try {
                // Only keep-together exceptions are read. Pairs with either id missing are
                // skipped.
                c = context.getContentResolver().query(AggregationExceptions.CONTENT_URI,
                        null, "type = " + AggregationExceptions.TYPE_KEEP_TOGETHER, null, null);
                if (null != c && c.getCount() > 0) {
                    while (c.moveToNext()){                    
                        i1 = getLongFromCursor(c, "raw_contact_id1");
                        i2 = getLongFromCursor(c, "raw_contact_id2");
                        if (null != i1 && null != i2) {
                            
                            // Each pair joins the first existing set that contains either of its
                            // ids, otherwise it starts a new set. Sets are never merged with each
                            // other: pairs (1,2), (3,4), (2,3) give {1,2,3} and {3,4}.
                            boolean find = false;
                            for (Iterator<HashSet<Long>> iterator = rawContactIds.iterator(); iterator.hasNext();) {
                                item = iterator.next();
                                if (null == item) {
                                    continue;
                                }
                                if (item.contains(i1)) {
                                    item.add(i2);
                                    find = true;
                                    break;
                                }
                                else if (item.contains(i2)) {
                                    item.add(i1);
                                    find = true;
                                    break;
                                }
                            }
                            if(false == find){
                                HashSet<Long> rawContactIdsTmp = new HashSet<Long>(2);
                                rawContactIdsTmp.add(i1);
                                rawContactIdsTmp.add(i2);
                                rawContactIds.add(rawContactIdsTmp);
                            }
                        } 
                    }
                }
            } catch (Exception e) {
            } finally {
                if(null != c){
                    try{
                        c.close();
                    } catch(Exception e){}
                }
            }
            // Each group is tested separately. Every id of a group that has both a name and a
            // phone goes into the result, and doInBackground then removes those ids from the list.
            for (Iterator<HashSet<Long>> iterator = rawContactIds.iterator(); iterator.hasNext();) {
                item = iterator.next();
                if (null != item) {
                    boolean bres = isExclueRawContactIds(resolver, item);
                    if (bres) {
                        exceptionIds.addAll(item);
                    }
                }
            }
            return exceptionIds;
        }

        /**
         * Runs only if onPreExecute kept the task active and the application context is still
         * reachable. It writes straight into the fragment's mRawToSimpleRawContact, which is
         * emptied first, so bindData reads exactly this run's result.
         */
        @Override
        protected Void doInBackground(Void... sInfos) {
            this.mIsRunning = true;
            if (false == this.mIsCanceled && this.mWeakContext != null) {
                Context context = this.mWeakContext.get();
                if (context != null) {
                    ContentResolver resolver = context.getContentResolver();
                    if (null != resolver) {
                        Cursor cursor = null;
                        if (null != mRawToSimpleRawContact) {
                            mRawToSimpleRawContact.clear();
                        } else {
                            mRawToSimpleRawContact = new HashMap<Long, SimpleRawContact>();
                        }
                        StringBuilder sb = new StringBuilder();
                        ArrayList<String> selectionArgs = new ArrayList<String>();
                        // When isLnvDevice is true, only raw contacts whose account name is
                        // 'Phone' are kept. Otherwise raw contacts with no account name, or with a
                        // name that differs from every writable account, are kept. For example,
                        // with writable accounts A and B the selection reads "deleted <> '1' AND
                        // (account_name IS NULL OR ((account_name <> ?) AND (account_name <>
                        // ?)))".
                        sb.append(RawContacts.DELETED).append(" <> '1'").append(" AND ");
                        if(OpenMarketUtils.isLnvDevice()) {
                            sb.append(RawContacts.ACCOUNT_NAME).append(" ='Phone'");
                        } else{
                            List<AccountWithDataSet> accounts = null;
                            accounts = AccountTypeManager.getInstance(context).getAccounts(
                                    true);
                            if (accounts.size() > 0) {
                                sb.append("(").append(RawContacts.ACCOUNT_NAME).append(" IS NULL");
                                sb.append(" OR (");
                                for (AccountWithDataSet item : accounts) {
                                    if (null != item) {
                                        sb.append("(").append(RawContacts.ACCOUNT_NAME)
                                                .append(" <> ?) AND ");
                                        selectionArgs.add(String.valueOf(item.name));
                                    }

                                }
                                // Deletes the trailing " AND " left by the last account term
                                // before the brackets are closed.
                                sb.delete(sb.length() - 5, sb.length());
                                sb.append(")").append(")").append("");
                            } else {
                                // With no writable accounts this deletes the " AND " added after
                                // the deleted test, leaving just "deleted <> '1'".
                                sb.delete(sb.length() - 5, sb.length());
                            }
                        }
                        try {
                            cursor = resolver.query(
                                    RawContacts.CONTENT_URI,
                                    CONTACT_RAW_CONTACT_FIELDS,
                                    sb.toString(), selectionArgs.toArray(new String[selectionArgs.size()]),
                                    RawContacts._ID);

                            // The map is filled only when the query returns rows. Otherwise the
                            // map cleared in onPreExecute stays empty, and the later steps find no
                            // raw ids.
                            if (null != cursor && cursor.getCount() > 0) {
                                long rawcontactId = -1;
                                long contactId = -1;
                                if (null == rawContactId2ContactId) {
                                    rawContactId2ContactId = new HashMap<Long, Long>();
                                } else {
                                    rawContactId2ContactId.clear();
                                }
                                while (cursor.moveToNext()) {
                                    rawcontactId = cursor.getLong(0);
                                    contactId = cursor.getLong(1);
                                    rawContactId2ContactId.put(rawcontactId, contactId);
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            if (null != cursor) {
                                try {
                                    cursor.close();
                                } catch (Exception e2) {
                                }
                            }
                        }
                        if (null != rawContactId2ContactId) {
                            if (null == rawContactId2ReadAccount) {
                                rawContactId2ReadAccount = new HashMap<Long, String>();
                            } else {
                                rawContactId2ReadAccount.clear();
                            }
                            // Must run before the filtering loop, which reads the account map it
                            // fills.
                            getRawContactId2ReadAccountAndContact(context);
                            Iterator<Long> iter;
                            Long key;
                            Set<Long> rawId = rawContactId2ContactId.keySet();
                            iter = rawId.iterator();
                            String account = null;
                            HashSet<Long> hsl = getExcludeFromAggregationExceptions(context, resolver);
                            // A raw id is kept only when it has no read account and is not in an
                            // excluded aggregation group. Removing through the key set iterator
                            // also removes the entry from rawContactId2ContactId, so its contact
                            // id later reads as -1.
                            while (iter.hasNext()) {
                                key = iter.next();
                                if (null == key) {
                                    continue;
                                }
                                account = getRawContactId2ReadAccount(key);
                                if (null == account || 0 == account.length()) {
                                    if((null == hsl) || (false == hsl.contains(key))){
                                        continue;
                                    }
                                }
                                iter.remove();
                            }

                            StringBuilder where = new StringBuilder();
                            where.append("(");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=? or ");
                            where.append("mimetype=?");
                            where.append(")");
                            // When no raw ids are left, the selection is null and the data query
                            // has no raw id clause. Records then built for raw ids outside the map
                            // get contact id -1 and are removed at the end.
                            String selection = getSelectRawIds(rawId);
                            if(!TextUtils.isEmpty(selection)){
                                where.append(" AND ( " + selection + " )");
                            }
                            
                            Cursor c = null;
                            SimpleRawContact simpleInfo = null;
                            try {
                                c = resolver.query(
                                        Data.CONTENT_URI,
                                        RawContactQuery.INIT_CONTACT_DATA_FIELDS,
                                        where.toString(),
                                        new String[] { StructuredName.CONTENT_ITEM_TYPE,
                                                Phone.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE,
                                                StructuredPostal.CONTENT_ITEM_TYPE,
                                                CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                                                Organization.CONTENT_ITEM_TYPE,
                                                Nickname.CONTENT_ITEM_TYPE,
                                                Note.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE,
                                                SipAddress.CONTENT_ITEM_TYPE,
                                                Event.CONTENT_ITEM_TYPE,
                                                Relation.CONTENT_ITEM_TYPE,
                                                "vnd.android.cursor.item/lenovo_contact_lunar_birthday",
                                                "vnd.lenovo.cursor.item/call_card",
                                                Email.CONTENT_ITEM_TYPE,
                                                "ADDRESS",
                                                "SIPADDRESS",
                                                "SOCIALNETWORK",
                                                GroupMembership.CONTENT_ITEM_TYPE,
                                                "MIMETYPE_IDENTITY"
                                        },
                                        Data.RAW_CONTACT_ID);
                                // Rows arrive ordered by raw contact id. Column 0 is read as the
                                // data id, column 1 as the MIME type, column 2 as the raw contact
                                // id, columns 3 to 8 as data1 to data6, and column 12 as the
                                // super-primary flag.
                                if (null != c) {
                                    long dataId = -1;
                                    long isSuperPrimary = -1;
                                    String data1 = null;
                                    String data2 = null;
                                    String data3 = null;
                                    String data4 = null;
                                    String data5 = null;
                                    String data6 = null;
                                    long currentRawContactId = -1;
                                    while (c.moveToNext()) {
                                        dataId = c.getLong(0);
                                        data1 = c.getString(3);
                                        data2 = c.getString(4);
                                        data3 = c.getString(5);
                                        data4 = c.getString(6);
                                        data5 = c.getString(7);
                                        data6 = c.getString(8);
                                        isSuperPrimary = c.getInt(12);
                                        String dataMimeType = c.getString(1);
                                        currentRawContactId = c.getLong(2);
                                        // Rows of the same raw id update one shared record. The
                                        // record is put back into the map after every row, so the
                                        // map holds one entry per raw id seen.
                                        if (null != mRawToSimpleRawContact) {
                                            simpleInfo = mRawToSimpleRawContact
                                                    .get(currentRawContactId);
                                        }
                                        if (null == simpleInfo) {
                                            simpleInfo = new SimpleRawContact();
                                        }
                                        // The name is built from data1 to data6 by
                                        // ContactDetailUtils.getContactName and trimmed. An empty
                                        // result leaves the record's name and raw id untouched.
                                        if (StructuredName.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
                                            String basename = ContactDetailUtils.getContactName(
                                                    data1, data2, data3, data4, data5, data6);
                                            if (false == TextUtils.isEmpty(basename)) {
                                                basename = basename.trim();
                                                simpleInfo.mName = basename;
                                                simpleInfo.mRawId = currentRawContactId;
                                            }
                                        } else if (Phone.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
                                            String phone = data1;
                                            if (false == TextUtils.isEmpty(phone)) {
                                                simpleInfo.mRawId = currentRawContactId;
                                                if (null == simpleInfo.mPhoneNum) {
                                                    simpleInfo.mPhoneNum = new ArrayList<String>();
                                                }
                                                simpleInfo.mPhoneNum.add(phone);
                                                if (null == simpleInfo.mIsPhoneNumPrimary) {
                                                    simpleInfo.mIsPhoneNumPrimary = new ArrayList<Boolean>();
                                                }

                                                simpleInfo.mIsPhoneNumPrimary
                                                        .add(isSuperPrimary != 0);
                                            }

                                        } else if (StructuredPostal.CONTENT_ITEM_TYPE
                                                .equals(dataMimeType)
                                                || CommonDataKinds.Im.CONTENT_ITEM_TYPE
                                                        .equals(dataMimeType)
                                                || Organization.CONTENT_ITEM_TYPE
                                                        .equals(dataMimeType)
                                                || Nickname.CONTENT_ITEM_TYPE
                                                        .equals(dataMimeType)
                                                || Note.CONTENT_ITEM_TYPE.equals(dataMimeType)
                                                || Website.CONTENT_ITEM_TYPE.equals(dataMimeType)
                                                || SipAddress.CONTENT_ITEM_TYPE
                                                        .equals(dataMimeType)
                                                || Event.CONTENT_ITEM_TYPE.equals(dataMimeType)
                                                || Relation.CONTENT_ITEM_TYPE.equals(dataMimeType)
                                                || "vnd.android.cursor.item/lenovo_contact_lunar_birthday"
                                                        .equals(dataMimeType)
                                                || "vnd.lenovo.cursor.item/call_card"
                                                        .equals(dataMimeType)
                                                || "ADDRESS".equals(dataMimeType)
                                                || "SIPADDRESS".equals(dataMimeType)
                                                || "SOCIALNETWORK".equals(dataMimeType)
                                                || GroupMembership.CONTENT_ITEM_TYPE
                                                        .equals(dataMimeType)
                                                || "MIMETYPE_IDENTITY".equals(dataMimeType)) {
                                            // These kinds only set the raw id, so a raw contact
                                            // that has, for example, only a note or a group
                                            // membership still gets a row.
                                            simpleInfo.mRawId = currentRawContactId;
                                        } else if (Photo.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
                                            // The photo id stored is the data row id of the photo.
                                            // That id is later used as the field id for the
                                            // controller's photo lookups.
                                            simpleInfo.mPhotoId = dataId;
                                            simpleInfo.mRawId = currentRawContactId;
                                        } else if (Email.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
                                            String email = data1;
                                            if (false == TextUtils.isEmpty(email)) {
                                                simpleInfo.mRawId = currentRawContactId;
                                                if (null == simpleInfo.mEmails) {
                                                    simpleInfo.mEmails = new ArrayList<String>();
                                                }
                                                simpleInfo.mEmails.add(email);
                                                if (null == simpleInfo.mIsEmailPrimary) {
                                                    simpleInfo.mIsEmailPrimary = new ArrayList<Boolean>();
                                                }

                                                simpleInfo.mIsEmailPrimary
                                                        .add(isSuperPrimary != 0);
                                            }
                                        }
                                        if (null != mRawToSimpleRawContact) {
                                            mRawToSimpleRawContact.put(currentRawContactId, simpleInfo);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (null != c) {
                                    try {
                                        c.close();
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                            // Drops records that have a name that is not blank after removing
                            // spaces and at least one phone number. It also drops records whose
                            // contact id cannot be found. For example, a record named "  " with
                            // one number is kept, while "Ann" with one number is dropped.
                            if (null != mRawToSimpleRawContact  && (0 != mRawToSimpleRawContact.size())) {
                                Iterator<SimpleRawContact> itr = mRawToSimpleRawContact.values().iterator();
                                while(itr.hasNext()){
                                    SimpleRawContact sr = itr.next();
                                    if (null != sr) {
                                        String name = sr.mName;
                                        if (null != name && name.length() > 0) {
                                            name = name.replace(" ", "");
                                            if (null != name && name.length() > 0) {
                                                ArrayList<String> pn = sr.mPhoneNum;
                                                if ((null != pn) && pn.size() > 0) {
                                                    itr.remove();
                                                    continue;
                                                }
                                            }
                                        }
                                        sr.mContactId = getRawContactId2ContactId(sr.mRawId);
                                        if (-1 == sr.mContactId) {
                                            itr.remove();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
        
    }

    @Override
    public void OnLoadPhoneNumCityComplete(int viewType, boolean needUpdateListView, Bitmap bmp) {
    }

    @Override
    public void OnloadContactPhotoComplete(Bitmap bmp, Bitmap defaultBmp, boolean needUpdateListView) {
    }

    @Override
    public void OnDeleteCallLogComplete(boolean compeleted) {
    }

    @Override
    public void OnDeleteContact() {
    }

    @Override
    public void OnCheckCalllogEmpty(boolean force, boolean empty) {
    }

    @Override
    public void OnShowToast(String str, boolean viewType) {
    }

    @Override
    public void OnLoadCallLogAndContactComplete(Uri photoUri, String phoneNum, ArrayList<String> phoneNums,
            Result result, ArrayList<CallLogDetailData> allCallLogs) {

    }

    @Override
    public void getAllCallLogFromPhoneNumsOrCallLogId(String number, ArrayList<String> formatNumbers,
            ArrayList<CallLogDetailData> tempCallLogDatas) {

    }

    @Override
    public void OnGetCallLogNoContactUpdateFromNum(Uri photoUri) {

    }

    @Override
    public void OnUpdateWeather(String weatherCodeString, String phoneNum) {
    }

    @Override
    public void OnLoadJoinRawContacts(ArrayList<SimpleRawContact> rawContacts) {
    }

    @Override
    public void OnGetRawContactFromUriComplete(ArrayList<Long> rawIds) {
        
    }

    @Override
    public void OnGetContactDefaultBmp(Bitmap bmp) {
        
    }

    @Override
    public void OnGetLocation(String locationString, String phoneNum) {
        
    }

    @Override
    public void OnAddOrRemoveFavorateComplete(String numbers) {
        
    }

    @Override
    public void OnSetRingToneComplete() {
        
    }

    @Override
    public void OnAddRemoveJoinComplete(boolean isAdd) {
        
    }
    @Override
    public void OnGetYellowPagePic(String phoneNum, ImageView imv, Bitmap yellowpagePic) {
        
    }

    @Override
    public void OnGetYellowPageBackGround(String phoneNum, Bitmap yellowPageMotiveBmp) {
        
    }

    @Override
    public void OnGetContactDefaultPhoto(Bitmap bmp) {

    }

    @Override
    public void OnloadContactPhotoOnlyComplete(Bitmap defaultBmp) {
        
    }

    @Override
    public void OnGetYellowPagePhoto(String phoneNum, Bitmap bmp) {

    }

    @Override
    public void OnGetLocationWeather(LocationWeatherInfo weatherInfo) {
        
    }

    @Override
    public void OnGetContactPhoneNumCity(String phoneNum, String city, TextView tv) {
    }
    
    /**
     * Creates a new delete task only when none exists or the last one is no longer running. A
     * repeated OK while deleting is ignored.
     */
    public void startOneKeyDelTask(){
        if(null == this.mDelTask || false == this.mDelTask.isRunning()){
            this.mDelTask = new OneKeyDelTask();
            mDelTask.execute();
        }
    }
    /**
     * Sets the cancel flag, which doInBackground checks between rows. The task reference is kept
     * until onPostExecute clears it.
     */
    public void cancelOneKeyDelTask(){
        if(null != this.mDelTask){
            this.mDelTask.setCancel();
        }
    }
    public boolean isOneKeyDelTaskRunning(){
        if(null != this.mDelTask && true == this.mDelTask.isRunning()){
            return true;
        }
        return false;
    }
    public void createProgressShow(int messageResId){
        if(null == this.mProgressDialog){
            this.mProgressDialog = ProgressDialog.show(getActivity(), "", getString(messageResId), true, false);
        } else if(false == this.mProgressDialog.isShowing()){
            ProgressDialog.show(getActivity(), "", getString(messageResId), true, false);
        }
    }
    /**
     * Reuses the stored dialog when there is one. Otherwise it builds a horizontal, non-cancelable
     * dialog with the "deleting" message. It returns null when the activity is gone or finishing.
     */
    private ProgressDialog createProgressDlg(){
        if(null != mProgressDialog){
            return mProgressDialog;
        }
        Activity activity = getActivity();
        if(null == activity || activity.isFinishing()){
            return null;
        }
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(getString(com.lenovo.ideafriend.R.string.deleting));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }
    /**
     * Ignored when no dialog exists or it is not showing, so progress published after a dismiss is
     * dropped.
     */
    private void setCurProgress(int currentIndex){
        if(null == this.mProgressDialog){
            return;
        }
        if(true == this.mProgressDialog.isShowing()){
            this.mProgressDialog.setProgress(currentIndex);
        }
    }
    /**
     * Sets the maximum to the number of checked rows and shows the dialog from 0. For example, 450
     * checked rows give a maximum of 450, reached after batches of 201, 201 and 48.
     */
    private void initCombineProgress(int totalCount){
        if (null == mProgressDialog) {
            mProgressDialog = createProgressDlg();
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(totalCount);
        mProgressDialog.show();
    }
    /**
     * Nulls the field after dismissing, so the next delete builds a fresh dialog with a new
     * maximum.
     */
    public void dismisProgressDialog(){
        if(null != this.mProgressDialog){
            if(true == this.mProgressDialog.isShowing()){
                this.mProgressDialog.dismiss();
            }
            this.mProgressDialog = null;
        }
    }
    
    /**
     * Deletes the raw contacts of the checked rows in batches, publishing the running total to the
     * progress dialog. On completion it prunes the list through updateAfterDelChecked.
     */
    public class OneKeyDelTask extends AsyncTask<Void, Integer, Void> {
        private boolean mIsCanceled = false;
        private boolean mIsRunning = false;
        /**
         * mIsPause and bNeedRefresh are never read or changed by the task's methods.
         */
        private boolean mIsPause = false;
        private int mCur = 0;
        private int mCount = 0;
        private boolean bNeedRefresh = false;
        
        public void setCancel() {
            this.mIsCanceled = true;
        }

        public boolean getCancel() {
            return this.mIsCanceled;
        }

        public boolean isRunning() {
            return this.mIsRunning;
        }

        public void setRunning(boolean running) {
            this.mIsRunning = running;
        }

        /**
         * The checked count is taken on the main thread before the background work starts. It
         * becomes the progress maximum, and doInBackground exits at once when it is 0.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (false == getCancel()) {
                this.setRunning(true);
                mCount = getItemCheckedCount();
                initCombineProgress(mCount);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            setCurProgress(values[0]);
        }
        /**
         * Always closes the dialog and frees the task slot. The list is pruned only when the
         * activity is alive and the task was not cancelled, so a cancelled delete leaves the rows
         * as they were.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismisProgressDialog();
            this.setRunning(false);
            mDelTask = null;
            Activity activity = getActivity();
            if(null != activity && false == activity.isFinishing()){
                if(false == getCancel()){
                    updateAfterDelChecked();
                }
            }
        }
        /**
         * Joins the ids with commas, skipping nulls. For example, {12, 40} gives "12,40". It
         * returns null for a null or empty set.
         */
        private String getSelectLocationWeatherIds(HashSet<Long> rawIds){
            StringBuilder ids = null;
            String selection = null;
            int valueCount = 0;
            if(null == rawIds || (0 == rawIds.size())){
                return selection;
            }
            ids = new StringBuilder();
            for (Long item : rawIds) {
                if(null != item){
                    ids.append(item + ",");
                    valueCount++;
                }
            }
            if(0 < valueCount){
                ids.deleteCharAt(ids.length() - 1);
                selection = ids.toString();
            }
            return selection;
        }
        /**
         * Reads mAllEntries on the background thread and deletes through mContext's resolver. The
         * delete selection also requires deleted <> '1', so rows already marked deleted are not
         * matched again.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            if ((0 == mCount) || (null == mAllEntries) || (0 == mAllEntries.size())) {
                return null;
            }
            Context ctx = mContext;
            if(null == ctx){
                return null;
            }
            ContentResolver resolver = ctx.getContentResolver();
            if (null != resolver) {
                mCur = 0;
                HashSet<Long> rawIds = new HashSet<Long>();
                for(ViewEntry entry : mAllEntries){
                    if(null == entry){
                        continue;
                    }
                    if(false == entry.mIsChecked){
                        continue;
                    }
                    long rawId = entry.mRawId;
                    if(-1 == rawId){
                        continue;
                    }
                    if (getCancel()) {
                        break;
                    }
                    rawIds.add(rawId);
                    if (getCancel()) {
                        break;
                    }
                    // A batch is flushed when the set reaches 201 ids. A failed delete is caught
                    // and ignored, but mCur still advances by the batch size before the progress
                    // is published.
                    if(DB_COMMIT_SIZE < rawIds.size()){
                        String selection = getSelectLocationWeatherIds(rawIds);
                        if(null != selection && selection.length() > 0){
                            StringBuilder builderClause = new StringBuilder();
                            builderClause.append(RawContacts.DELETED).append(" <> '1'").append(
                                    " AND ");
                            builderClause.append(RawContacts._ID + " IN (" + selection + ")");
                            try {
                                resolver.delete(RawContacts.CONTENT_URI, builderClause.toString(), null);
                            } catch (Exception e) {
                            }
                        }
                        mCur += rawIds.size();
                        rawIds.clear();
                        publishProgress(mCur);
                    }
                }
                // Deletes the ids left after the loop, and after a cancel this includes ids
                // collected before the cancel was seen. The total published then equals the number
                // of ids handled.
                int size = rawIds.size();
                if((0 < size)){
                    String selection = getSelectLocationWeatherIds(rawIds);
                    if(null != selection && selection.length() > 0){
                        StringBuilder builderClause = new StringBuilder();
                        builderClause.append(RawContacts.DELETED).append(" <> '1'").append(
                                " AND ");
                        builderClause.append(RawContacts._ID + " IN (" + selection + ")");
                        try {
                            resolver.delete(RawContacts.CONTENT_URI, builderClause.toString(), null);
                        } catch (Exception e) {
                        }
                    }
                    mCur += size;
                    rawIds.clear();
                    publishProgress(mCur);
                }
            }
            return null;
        }
    }
    
    
}
