/*
 * Shows the raw contacts that make up one joined contact as a list, and lets the user join more
 * raw contacts or split one off. Raw contact ids come from the activity intent or saved state and
 * are kept in mRawIds. setData asks ContactDetailController to load them, and its
 * OnLoadJoinRawContacts callback builds pairs of content and separator entries that ViewAdapter
 * renders. Joining runs from the bottom menu through a join picker, OnGetRawContactFromUriComplete
 * and a controller join call; splitting runs from a row click through a controller split call, and
 * both end in OnAddRemoveJoinComplete. After each load or change, the activity result is set to
 * the lookup Uri of the first listed raw contact's contact.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.HyphonManager;
import com.lenovo.ideafriend.contacts.detail.ContactDetailController.OnContactDetailLoadCompleteListener;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils.CallLogDetailData;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils.LocationWeatherInfo;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils.Result;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils.SimpleRawContact;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;
import com.lenovo.ideafriend.ideaUI.view.CustomContextMenu;
import com.lenovo.ideafriend.ideaUI.view.CustomContextMenu.CustomContextOptionItem;
import com.lenovo.ideafriend.ideaUI.view.CustomContextMenu.OnCustomContextMenuItemClickListener;
import com.lenovo.ideafriend.mms.android.ui.MessageUtils;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Receives the ContactDetailController callbacks for loading joined raw contacts, photos and join
 * or split results. Most of the other callbacks it must implement have empty bodies.
 */
public class LenovoContactDetailJoinFragment extends Fragment implements OnContactDetailLoadCompleteListener, OnCustomContextMenuItemClickListener,OnContactDetailUpdateDataInterface{
    private static final String TAG = "LenovoContactDetailJoinFragment";
    
    /**
     * View type for the row that follows every content row. getItemViewType also falls back to it
     * when a position has no entry.
     */
    private static final int VIEW_TYPE_SEPARATOR_ENTRY = 0;

    private static final int VIEW_TYPE_CONTENT_ENTRY = 1;

    /**
     * Two view types (0 and 1), so the list can recycle separator and content rows separately.
     */
    private static final int VIEW_TYPE_COUNT = VIEW_TYPE_CONTENT_ENTRY + 1;

    /**
     * Matched in onActivityResult to pick up the contact chosen in the join picker.
     */
    private static final int REQUEST_CODE_JOIN = 0;
    
   /**
    * Option id given to the bottom menu item and checked in the click handler and in
    * updateCustomPanel.
    */
   private static final int MENU_ADD_JOIN = 1000;
    
    public interface Listener {
        public void onItemClicked(Intent intent);
        
        public void onCreateRawContactRequested(ArrayList<ContentValues> values,
                AccountWithDataSet account);
    }
    
    private boolean mIsCalllogEnter = false;
    private boolean mCalllogOnly = false;
    private String mCalllogOnlyContactName = null;
    
    private View mFragmentContentView;
    private Context mContext;
    private LayoutInflater mInflater;


    private Activity mParentActivity;
    private ArrayList<ViewEntry> mAllEntries = new ArrayList<ViewEntry>();

    private View mAppBlankTab;
    private ListView mListView;

    private ViewAdapter mAdapter; 

    private CustomContextMenu mCustomPanel;
    private ArrayList<CustomContextOptionItem> mCustomPanelItems;
    private ProgressDialog mProgressDialog;
    private ArrayList<SimpleRawContact> mContactData = null;//contact info
    
    private String mNumber = null;

    /**
     * Checked by checkContactUriIsOk before it is kept. Also used as the key when clearing the
     * controller in onDestroy.
     */
    private Uri mLookupUri; //init from intent
    private Uri mCurContactUri; //this is current active contact Uri, may be updated
    
    /**
     * Raw contact ids of the joined group, kept without duplicates by getRawIdsFromArray and
     * addRemoveRawIds. A null or empty list makes updateData show the blank view.
     */
    private ArrayList<Long> mRawIds = null;
  
    private long mDate = -1;
    private long mCallLogId = -1;
    private int mCallLogType = 0;
    

    private boolean mIsTablet = false;//is tablet or phone
    private float mDensity = 0f;

    private Handler mHandler = new Handler();

    /**
     * Created once and registered on the raw contacts table only while at least one raw contact
     * has been loaded.
     */
    private ContactDetailForceLoadContentObserver mObserver = null;
    /**
     * Static, so it is shared by every instance of this fragment; endObserver unregisters only
     * when it is true.
     */
    private static boolean mIsRegisterRawContactObserver = false;


    /**
     * Filled only through setHeader and read by isHeader; positions that were never set count as
     * non-headers.
     */
    private HashMap<Integer,Boolean> mHeaderHashMap = new HashMap<Integer, Boolean>();

    /**
     * Loading starts here rather than in onCreateView, so the view, adapter and raw ids are all in
     * place before controller callbacks arrive.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setData();
    }
    

    /**
     * The activity is kept as both context and parent until onDetach clears them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mParentActivity = activity;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lookup Uri, the current contact Uri and the raw id list are saved so that
        // onCreateView can rebuild the same group after the activity is recreated.
        if (null != outState) {
            //save uri, because on orientation change we should read this again
            if (mLookupUri != null)
                outState.putParcelable("landcontactUri", mLookupUri);
            
            //this save contact uri when orientaion change
            if (mCurContactUri != null)
                outState.putParcelable("curcontactUri", mCurContactUri);
            
            //save the joined raw contact ids

            if (null != mRawIds && mRawIds.size() != 0) {
                // Null ids in the list are skipped, and the kept values are packed from index 0.
                int size = mRawIds.size();
                long rawContactIds[] = new long[size];
                int j = 0;
                for (Long l : mRawIds) {
                    if (l != null) {
                        rawContactIds[j] = l.longValue();
                        j++;
                    }
                }
                
                outState.putLongArray("contactDetailJoinRawIds", rawContactIds);
            }
            
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        
    }


    @Override
    public void onResume() {
        super.onResume();
        
    }
    

    private void startAsyncGetPhoneNumCityBmp() {
        if (mParentActivity == null || mParentActivity.isFinishing()) {
            return;
        }
        ContactDetailController.getInstance().init(mParentActivity);
        ContactDetailController.getInstance().start(true);   
        ContactDetailController.beginContactDetailJoin();
    }
    

    /**
     * Drops the controller's data for this lookup Uri and ends its join mode, the counterpart of
     * beginContactDetailJoin in startAsyncGetPhoneNumCityBmp.
     */
    private void clearContactDetailController() {
        ContactDetailController.getInstance().clear(mLookupUri);
        ContactDetailController.clearContactDetailJoin();
    }

    /**
     * Runs before onDetach, so mLookupUri is still set when the controller is cleared. The menu
     * listener is detached so the panel holds no reference back to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearContactDetailController();
        if (null != mCustomPanel) {
            mCustomPanel.setOnCustomContextMenuItemClickListener(null);
            mCustomPanel = null;
        }
    }

    /**
     * The progress dialog and the content observer belong to the view's lifetime, so both end
     * here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dimissProgress();
        endObserver();
    }


    /**
     * All context, view and handler references are dropped so that no late callback can reach the
     * old activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        
        mContext = null;
        mParentActivity = null;
        mLookupUri = null;
        mCurContactUri = null;
        mListView = null;
        if (null != mAllEntries)
            mAllEntries.clear();
        mInflater = null;
        mObserver = null;
        mHandler = null;
    }
    
    /**
     * Handles the raw ids of the contact chosen in the join picker. The list holds at most 20
     * rows, and each raw contact takes two (content plus separator), so at most 10 raw contacts.
     * For example, with 16 rows and 3 new ids, 16 + 3 * 2 = 22 exceeds 20, so only the toast is
     * shown and nothing is joined.
     */
    @Override
    public void OnGetRawContactFromUriComplete(ArrayList<Long> rawIds) {
        if (null == rawIds || rawIds.size() == 0 || null == mAdapter || null == mContext)
            return;

        //add to listview maximum
        int count = mAdapter.getCount();
        int rawIdsSize = rawIds.size();
        
        if (count + rawIdsSize * 2 > 20) {
           OnShowToast(mContext.getResources()
                                          .getString(R.string.contact_detail_joined_max,
                                           10),true);
            return;
        }
        
        ArrayList<Long> curAddRawid = new ArrayList<Long>();

        int addSuccess = 0;
        
        // Number of raw contacts that still fit: with 14 rows, (20 - 14) / 2 = 3. Null ids are
        // skipped and do not use up a slot.
        int maxEntries = (20 - count) / 2; //input box and separator box
        for (Long entry : rawIds) {
            if (entry == null) {
                continue;
            }
            if (addSuccess >= maxEntries)
                break;
            curAddRawid.add(entry.longValue());
            addRemoveRawIds(true,entry);
            addSuccess++;
        }

        // mRawIds already holds the new ids at this point, so the controller gets the full group
        // plus the list of ids just added. The dialog stays up until OnAddRemoveJoinComplete or
        // OnLoadJoinRawContacts dismisses it.
        if (curAddRawid.size() != 0)
        {
            ContactDetailController.addRemoveJoinRawContact(getActivity(),LenovoContactDetailJoinFragment.this,true,mRawIds,curAddRawid);
            createProgressShow(R.string.contact_detail_joining);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the join picker's result is handled. Its data Uri is turned into raw ids by the
        // controller, which calls back OnGetRawContactFromUriComplete.
        switch (requestCode) {
        case REQUEST_CODE_JOIN: {
            if (data != null) {
                final Uri uri = data.getData();
                if (uri != null) {
                    ContactDetailController.getRawContactFromUri(getActivity(), LenovoContactDetailJoinFragment.this,uri); 
                }
            }
        	break;
        }
        default:
            break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Merges ids into mRawIds and skips any already present. A null or empty array clears the list
     * instead, so the list ends up empty rather than keeping earlier ids.
     */
    private void getRawIdsFromArray(long rawIds[]) {
        if (null == rawIds || rawIds.length == 0) {
            if (null != mRawIds && mRawIds.size() > 0)
                mRawIds.clear();
            return;
        }
        if (null == mRawIds) {
            mRawIds = new ArrayList<Long>();
        }
        for (long rid : rawIds) {
            if (!mRawIds.contains(rid)) {
                mRawIds.add(rid);
            }
        }
    }

    /**
     * Returns true for a null Uri and for the "contacts" authority. For the standard contacts
     * authority or the app's own provider, the resolver's MIME type must be a single contact or a
     * single raw contact. Any other authority gives false. For example, a contacts Uri whose type
     * is a directory of contacts is rejected.
     */
    private boolean checkContactUriIsOk(Uri uri) {
        boolean isOk = true;
        if (uri != null) {
            ContentResolver cr = getActivity().getContentResolver();
            String authority = uri.getAuthority();
            if (ContactsContract.AUTHORITY.equals(authority) 
                || "com.lenovo.ideafriend.ideafriendprovider".equals(authority)) {
                final String mimeType = cr.getType(uri);
                if (Contacts.CONTENT_ITEM_TYPE.equals(mimeType)
                        || RawContacts.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    isOk = true;
                } else {
                    isOk = false;
                }
            } else if (("contacts".equals(authority))) {
                return isOk;
            } else {
                isOk = false;
            }
        }
        return isOk;
    }


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // onAttach normally sets this already; getActivity covers the case where it did not.
        if (mParentActivity == null) {
            mParentActivity = getActivity();
        }

        mIsTablet =  IdeafriendAdapter.isTablet();

        Resources res = null;
        if (null != mParentActivity) {
            Intent intent = mParentActivity.getIntent();
            if (null != intent) {
                // The intent supplies the initial group and the lookup Uri. A Uri that fails
                // checkContactUriIsOk is dropped, and mCurContactUri starts out equal to the
                // lookup Uri.
                getRawIdsFromArray(intent.getLongArrayExtra("contactDetailJoinRawIds"));
                mLookupUri = intent.getData();
                if (!checkContactUriIsOk(mLookupUri)) {
                    mLookupUri = null;
                }
                mCurContactUri = mLookupUri;
            }
            res = mParentActivity.getResources();
        }
        
        if (null != res) {
            DisplayMetrics dm = res.getDisplayMetrics();
            if (null != dm) {
                mDensity = dm.density;
            }
        }
        // The controller singleton must be initialised and put into join mode before setData asks
        // it for raw contacts.
        startAsyncGetPhoneNumCityBmp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mFragmentContentView = inflater.inflate(R.layout.lenovo_contacts_detail_join,
                container,false);
        mInflater = inflater;
        // Saved state takes precedence: raw ids are merged into those read from the intent, and
        // both Uris are replaced and checked again.
        if (savedInstanceState != null) {
            getRawIdsFromArray(savedInstanceState.getLongArray(
                    "contactDetailJoinRawIds"));
            mLookupUri = savedInstanceState.getParcelable("landcontactUri");
            if (!checkContactUriIsOk(mLookupUri)) {
                mLookupUri = null;
            }
            mCurContactUri = savedInstanceState.getParcelable("curcontactUri");
            if (!checkContactUriIsOk(mCurContactUri)) {
                mCurContactUri = null;
            }
        }
        // The list, blank tab and menu start hidden. They stay that way until a load result picks
        // either the list view or the blank view.
        initView();
        beforeLoading();
        mAdapter = new ViewAdapter();
        if (null != mListView)
            mListView.setAdapter(mAdapter);
        return mFragmentContentView;
    }
    
    /**
     * Only touches the view when the visibility actually changes. A null view is ignored, so
     * missing layout parts do not crash.
     */
    private void setViewVisiablity(View view, int newVisiablity) {
        if (null == view) {
            return;
        }
        if (newVisiablity != view.getVisibility()) {
            view.setVisibility(newVisiablity);
        }
    }
    
    private void beforeLoading() {
        setViewVisiablity(mListView,View.GONE);
        setViewVisiablity(mAppBlankTab,View.GONE);
        setViewVisiablity(mCustomPanel,View.GONE);
    }

    /**
     * The bottom menu gets a single "join contact" option whose clicks come back to
     * onCustomContextMenuItemClickListener.
     */
    private void initView() {
        mAppBlankTab = mFragmentContentView.findViewById(R.id.app_blank_tab);
        mListView = (ListView)mFragmentContentView.findViewById(android.R.id.list);
        
        mListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        mListView.setItemsCanFocus(true);

        mCustomPanel = (CustomContextMenu)mFragmentContentView.findViewById(R.id.custom_menu);
        if (null != mCustomPanel) {
            if (null == mCustomPanelItems) {
                mCustomPanelItems = new ArrayList<CustomContextOptionItem>();
            }
            mCustomPanelItems.add(new CustomContextOptionItem(mContext,R.string.contact_detail_join_contact,R.drawable.contactdetail_join_bottom,false,MENU_ADD_JOIN));

            mCustomPanel.setOptions(mCustomPanelItems);
            mCustomPanel.setOnCustomContextMenuItemClickListener(this);
            mCustomPanel.showBasicOptPanel();
        }
    }

    public boolean isHeader(int position) {
        Boolean b = mHeaderHashMap.get(position);
        if(null != b && b) {
            return true;
        }
        return false;
    }
    
    /**
     * Maps the SIM id to its slot, then to the list item SIM icon resource for that slot.
     */
    public Drawable getSimDrawableBySimId(int simId) {
        int slotId = SIMInfoWrapper.getDefault(mContext).getSimSlotById(simId);
        int listItemSimImageId = MessageUtils
                .getListItemSimImageIdBySlotId(slotId);
        return mContext.getResources().getDrawable(listItemSimImageId);
    }
    
    /**
     * The bitmap is applied only if the ImageView's tag still equals the requested photo id. A
     * recycled row that now shows another contact, or that has no photo (tag null), therefore
     * keeps its current image.
     */
    @Override
    public void OnGetContactJoinPhoto(long photoId, Bitmap b,ImageView item) {
        Activity parent = getActivity();
        if (null != parent && true != parent.isFinishing()
            && null != item && null != b && true != b.isRecycled()
            && -1 != photoId) {
            Long id = (Long)item.getTag();
            if (null != id && id == photoId) {
                item.setImageBitmap(b);
            }
        }
    }
    
    /**
     * A photo id of -1 clears the tag and shows the default picture. Otherwise the tag records the
     * id, so that OnGetContactJoinPhoto can check it, and a cached bitmap is used directly or
     * loaded asynchronously.
     */
    private void setContactItemPhoto(long photoId, ImageView item) {
        if (null == item) {
          return;
        }
        if (-1 == photoId) {
          item.setTag(null);
          item.setImageResource(R.drawable.ic_contact_picture_holo_light);
          return;
        }
        item.setTag(photoId);
        Bitmap b = ContactDetailController.getContactPhotoByFieldId(photoId);
        if (null != b && true != b.isRecycled()) {
            item.setImageBitmap(b);
        } else {
            ContactDetailController.getContactDetailJoinPhoto(getActivity(),this,photoId,item);
            return;
        }
    }
    
    /**
     * Disables the join option once the list reaches 20 rows (10 raw contacts), the same limit
     * enforced in OnGetRawContactFromUriComplete.
     */
    private void updateCustomPanel() {
        if (null != mCustomPanel) {
            //update customContextMenu, add/delete
            int entryCount = 0;
            boolean canAdd = true;
            if (null != mAdapter) {
                entryCount = mAdapter.getCount();
            }
            if (entryCount >= 20) {
                canAdd = false;
            }
            mCustomPanel.setOptionEnable(MENU_ADD_JOIN, canAdd);

        }    
    }

    /**
     * Opens a new indeterminate, non-cancelable dialog only when none exists or the existing one
     * is no longer showing. A second request while one is visible keeps the first message.
     */
    public void createProgressShow(int resId) {
        if (null == mProgressDialog) {
            mProgressDialog = ProgressDialog.show(getActivity(),"",getString(resId),true,false);
        } else {
            if (false == mProgressDialog.isShowing()) {
                mProgressDialog = ProgressDialog.show(getActivity(),"",getString(resId),true,false);
            }
        }
        
    }

    private void dimissProgress() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Starts the join picker inside this app with the current contact's id, taken from the last
     * path segment of mCurContactUri. Nothing happens while no current contact is known.
     */
    @Override
    public void onCustomContextMenuItemClickListener(int resId) {
        if (resId == MENU_ADD_JOIN) {
            //join
            if (null != mCurContactUri) {
                long contactId = ContentUris.parseId(mCurContactUri);

				Intent intent = new Intent(
						"com.lenovo.ideafriend.contacts.action.JOIN_CONTACT");
				intent.putExtra("com.lenovo.ideafriend.contacts.action.CONTACT_ID",
						contactId);
				StaticUtility1.setActivityIntentInternalComponent(
						LenovoContactDetailJoinFragment.this, intent);
				try {
					startActivityForResult(intent, REQUEST_CODE_JOIN);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
            }
        }
    }
    
    @Override
    public void onMoreOptionItemClickListener() {
        
    }
    
    /**
     * Looks up the aggregate contact id of a raw contact that is not marked deleted. It returns -1
     * when there is no context, no resolver, no matching row or a query error. Column index 1 is
     * CONTACT_ID in the projection.
     */
    private long getContactIdFromRawId(long rawId) {
        long contactId = -1;
        if (null == mContext)
            return contactId;
        ContentResolver cr = mContext.getContentResolver();
        if (null == cr)
            return contactId;
        Cursor cursor = null;
        try {
             cursor = cr.query(RawContacts.CONTENT_URI, new String[] {
                            RawContacts._ID, RawContacts.CONTACT_ID  },
                            RawContacts.DELETED + " <> 1 AND "
                                + RawContacts._ID + " = ?",
                            new String[] { Long.toString(rawId) },
                            RawContacts._ID);

             if (null != cursor && cursor.getCount() > 0) {
                 cursor.moveToFirst();
                 contactId = cursor.getInt(1);                   
             }
        } catch ( Exception e) {
            e.printStackTrace();
            contactId = -1;
        } finally {
            try {
                if (null != cursor)
                    cursor.close();
            } catch (Exception e) {
                
            }
        }
        return contactId;
    }
    
    /**
     * Builds a contact Uri from the raw contact's contact id and converts it to a lookup Uri with
     * ContactsContract, which gives null when no contact matches.
     */
    private Uri getContactUriFromRawId(long rawId) {
        Uri uri = null;
        if (null != mContext) {
            long contactId = getContactIdFromRawId(rawId);
            uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
            if (null != uri) {
                uri = Contacts.getLookupUri(mContext.getContentResolver(), uri);
            }
        }
        return uri;
    }
    
    /**
     * Derives the current contact from the first list row, which buildEntries always fills with a
     * content entry. It reports that contact's lookup Uri as the activity result, or a result with
     * no data when the list is empty or no contact is found.
     */
    private void updateCurContactUri() {
        ViewEntry ve;
        if (null == mAdapter || mAdapter.getCount() == 0) {
            mCurContactUri = null;
            Activity parent = getActivity();
            if (null != parent && false == parent.isFinishing()) {
                parent.setResult(Activity.RESULT_OK,null);
            }
            return;
        }
        ve = mAdapter.getItem(0);
        if (null == ve) {
            mCurContactUri = null;
            Activity parent = getActivity();
            if (null != parent && false == parent.isFinishing()) {
                parent.setResult(Activity.RESULT_OK,null);
            }
            return;
        }
        mCurContactUri = getContactUriFromRawId(ve.mRawId);
        if (null == mCurContactUri) {
            mCurContactUri = null;
            Activity parent = getActivity();
            if (null != parent && false == parent.isFinishing()) {
                parent.setResult(Activity.RESULT_OK,null);
            }
        } else {
            Activity parent = getActivity();
            if (null != parent && false == parent.isFinishing()) {
                parent.setResult(Activity.RESULT_OK,new Intent(null,mCurContactUri));
            }            
        }
    }
    
    /**
     * For a split, the dialog is closed here and the menu and current contact are refreshed from
     * the list that mClick already changed. For a join, the whole group is reloaded through
     * setData, and OnLoadJoinRawContacts then closes the dialog.
     */
    @Override
    public void OnAddRemoveJoinComplete(boolean isAdd) {
        if (!isAdd) {
            dimissProgress();
            updateCustomPanel();
            updateCurContactUri();
        }
        if (null != mContext) {
            if (isAdd) {
                OnShowToast(mContext.getResources()
                            .getString(R.string.contact_detail_join_success),true);                
            } else {
                OnShowToast(mContext.getResources()
                            .getString(R.string.contact_detail_cancel_join_success),true);
            }
        }
        if (isAdd) { //reload contact detail
            setData();
        }
    }
    
    /**
     * Treats mRawIds as a set: adding an id that is present does nothing. Removing deletes every
     * matching non-null element through the iterator, so the list is not changed while the loop
     * walks it.
     */
    private void addRemoveRawIds(boolean isAdd,long rawId) {
        if (isAdd) { //add
            if (null == mRawIds) {
                mRawIds = new ArrayList<Long>();
                mRawIds.add(rawId);
            } else {
                if (!mRawIds.contains(rawId)) {
                    mRawIds.add(rawId);
                } else {
                    //has add the same
                }
            }
        } else {//delete  
            if (null == mRawIds || mRawIds.size() == 0) {
                //nothing to delete
            } else {
                Iterator<Long> iter = mRawIds.iterator();

                while (iter.hasNext()) {
                    Long element = iter.next();
                    if (null != element) {
                        if (rawId == element.longValue()) {
                            iter.remove();
                        }
                    }
                } 
            }
        }
    }
    
    private void onFinishActivity() {
        Activity parent = getActivity();
        if (null != parent && false == parent.isFinishing()) {
            parent.finish();
        }
    }
    
    private void actionDeleteCurrent(ViewEntry v, int position) {
        if (null == v) {
            return;
        }
        ArrayList<String> phoneInfos = new ArrayList<String>();
        if (null == mAllEntries || mAllEntries.size() == 0) {
            return;
        }
        Activity parent = getActivity();
        ContactDetailController.deleteCallLogFromCallLogId(parent,phoneInfos, LenovoContactDetailJoinFragment.this,false);
        mAllEntries.remove(position);
        notifyListDataSetChanged();
    }
    
    
    private void notifyListDataSetChanged() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Backed directly by mAllEntries, which alternates content and separator entries. Positions
     * outside the list give a null item, item id -1 and the separator view type.
     */
    private final class ViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mAllEntries != null) {
                return mAllEntries.size();
            }
            return 0;
        }

        @Override
        public ViewEntry getItem(int position) {
            if (null != mAllEntries) {
                int n = mAllEntries.size();
                if (position >=0 && position < n) {
                    return mAllEntries.get(position);
                }
            }
            return null;
        }

        /**
         * Uses the raw contact id; separator entries keep the default of -1.
         */
        @Override
        public long getItemId(int position) {
            ViewEntry entry = getItem(position);
            if (null == entry)
                return -1;
            return entry.getId();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            ViewEntry v = getItem(position);
            return v == null ? VIEW_TYPE_SEPARATOR_ENTRY : v.getType();
        }

        @Override
        public int getViewTypeCount() {

            return VIEW_TYPE_COUNT;
        }

        /**
         * The view type picks the row builder. Because convertView is recycled per type, each
         * builder can reuse it without checking its layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = null;
            switch (getItemViewType(position)) {
                case VIEW_TYPE_SEPARATOR_ENTRY:
                    result = getSeparatorEntryView(position, convertView, parent);
                    break;

                case VIEW_TYPE_CONTENT_ENTRY:
                    result = getContentEntryView(position, convertView, parent);
                    break;
            }

            return result;
        }
        
        /**
         * Collects the raw ids of all content rows, skipping separators (id -1). Returns null, not
         * an empty list, when there are no entries.
         */
        private ArrayList<Long> getAllRawIds() {
            ArrayList<Long> allRawIds = null;
            ViewEntry ve;
            if (null != mAllEntries && mAllEntries.size() != 0) {
                Iterator<ViewEntry> iter = mAllEntries.iterator();
                allRawIds = new ArrayList<Long>();
                while (iter.hasNext()) {
                    ve = iter.next();
                    if (null != ve && -1 != ve.mRawId) {
                        allRawIds.add(ve.mRawId);
                    }
                }
            }
            return allRawIds;
        }
        
        /**
         * Evicts the removed row's photo from the controller caches so that no stale bitmap or
         * pending mapping stays behind.
         */
        private void removeLoadImageViews(ViewEntry ve) {
            if (ve == null)
                return;
            if (-1 != ve.mPhotoId) {
                ContactDetailController.removeFieldFromFieldId2FieldMap(ve.mPhotoId);
                ContactDetailController.removeContactPhotoByFieldId(ve.mPhotoId);
            }
        }
        
        /**
         * Splits the clicked raw contact off the group. The container view's tag holds its list
         * position, set in getContentEntryView.
         */
        private final android.view.View.OnClickListener mClick 
            = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == v) {
                    return;
                }
                
                Integer position = (Integer)v.getTag();
                if (null == position)
                    return;

                int count = getCount();
                if (position >= 0 && position < count) {
                    if (null == mAllEntries || mAllEntries.size() == 0) {
                        return;
                    }
                    ViewEntry ve = getItem(position);
                    if (null == ve) {
                        return;                    
                    }
                    //get all rawIds
                    ArrayList<Long> oldRawIds = getAllRawIds();
                    removeLoadImageViews(ve);

                    // The separator after the row is removed first, so position still points at
                    // the content row. For example, [A, sep, B, sep] with B at 2 removes index 3,
                    // then index 2, leaving [A, sep].
                    if (position < count - 1) {
                        mAllEntries.remove(position + 1);
                    }
                    mAllEntries.remove(position.intValue());
                    notifyDataSetChanged();
                    updateCustomPanel();
                    ArrayList<Long> curEntryRaw = new ArrayList<Long>();
                    curEntryRaw.add(ve.mRawId);
                    addRemoveRawIds(false,ve.mRawId);
                    ContactDetailController.addRemoveJoinRawContact(getActivity(),
                                                                    LenovoContactDetailJoinFragment.this,
                                                                    false,
                                                                    oldRawIds,
                                                                    curEntryRaw);
                    
                    createProgressShow(R.string.contact_detail_cancel_joining);
                }
            }
        };

        /**
         * Fills a content row from its entry. With one raw contact left (2 rows counting its
         * separator), the delete icon is disabled and the row gets no click listener, so the group
         * can never be split to zero.
         */
        private View getContentEntryView(int position, View convertView, ViewGroup parent) {
            ViewEntry entry = getItem(position);
            View result = null;
            if (entry != null) {
                if (convertView != null) {
                    result = convertView;
                } else {
                    result = mInflater.inflate(R.layout.contact_detail_join_item, parent, false);
                }
                final TextPhotoImageView tpi = (TextPhotoImageView) result.findViewById(R.id.contact_detail_icon);
                final TextView contact = (TextView) result.findViewById(R.id.contact_detail_name);
                final TextView phoneNum = (TextView) result.findViewById(R.id.contact_detail_phonenum);
                final ImageView delIv = (ImageView) result.findViewById(R.id.contact_detail_del_button);
                final LinearLayout ll = (LinearLayout) result.findViewById(
                        R.id.contact_detail_container);
                
                // Display name falls back to the phone number, then the email, when the entry has
                // no name.
                String theName = entry.mName;
                
                if (null == theName || theName.length() == 0) {
                    if (!TextUtils.isEmpty(entry.mPhoneNum)) {
                        theName = entry.mPhoneNum;
                    } else if (!TextUtils.isEmpty(entry.mEmail)) {
                        theName = entry.mEmail;
                    }
                }
                
                if (null != contact) {
                    // The label shows theName only when a name or email exists. An entry with only
                    // a phone number gets the missing-name text, while its photo placeholder still
                    // uses the number.
                    String theNameForMissing = entry.mName;
                    if (null == theNameForMissing || theNameForMissing.length() == 0)
                        theNameForMissing = entry.mEmail;
                    if (null != theNameForMissing && theNameForMissing.length() != 0) {
                        contact.setText(theName);  
                    } else {
                        contact.setText(R.string.missing_name);
                    }
                }

                if (null != phoneNum) {
                    if (null != entry.mPhoneNum && entry.mPhoneNum.length() != 0) {
                        phoneNum.setText(HyphonManager.getInstance().formatNumber(entry.mPhoneNum));
                    } else {
                        phoneNum.setText("");
                    }                    
                }
                if (null != tpi) {
                    tpi.setTextPhotoEnable(true);
                    if (null != theName && theName.length() != 0) {
                        tpi.setConatctName(theName);
                    } else {
                        tpi.setConatctName("");
                    }
                    // Passes a non-null string when a photo id exists and null otherwise, before
                    // the actual image is set below.
                    if (-1 != entry.mPhotoId) {
                        tpi.isPhotoUriExist("123");
                    } else {
                        tpi.isPhotoUriExist(null);                    
                    }
                    setContactItemPhoto(entry.mPhotoId, tpi);
                }
                boolean onlyOne = false;
                if (2 == getCount()) {  //here 2, include separator
                    onlyOne = true;         
                } else {
                    onlyOne = false;
                }
                if (null != delIv) {
                    delIv.setEnabled(!onlyOne);
                }
                if (null != ll) {
                    ll.setTag(position);
                    if (onlyOne) {
                        ll.setOnClickListener(null);
                    } else {
                        ll.setOnClickListener(mClick);
                    }
                }
            }
            return result;
        }


        /**
         * Separator rows carry no data, so a recycled view is returned as it is.
         */
        private View getSeparatorEntryView(int position, View convertView, ViewGroup parent) {
            View result = null;
            if (convertView != null) {
                result = convertView;
            } else {
                result = mInflater.inflate(R.layout.lenovo_contact_detail_calllog_separator_item,
                        parent, false);
            }
            return result;
        }

    }

    @Override
    public void OnLoadPhoneNumCityComplete(int simId, boolean isNeedReplace, Bitmap b) {
    }



    @Override
    public void OnloadContactPhotoComplete(Bitmap b, Bitmap sourceBmp, boolean allowBlank) {
    }
    


    @Override
    public void OnDeleteCallLogComplete(boolean isAllCallLogSame) {
     
    }



    @Override
    public void OnDeleteContact() {
    }


    @Override
    public void OnCheckCalllogEmpty(boolean mIsDefaultLandPortrait,boolean isEmpty) {

    }
    
    /**
     * Empty messages are ignored, and no toast is shown once the activity is gone or finishing.
     */
    @Override
    public void OnShowToast(String info, boolean isShort) {
        if(!TextUtils.isEmpty(info)){
            Activity parent = getActivity();
            if (null != parent && false == parent.isFinishing()) {
                Toast.makeText(parent, info,
                        isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }            
        }
    }
    
    
    /**
     * Watches the whole raw contacts table and its descendants, but only after at least one raw
     * contact with a valid id has been loaded. Without that, nothing is registered and the static
     * flag stays false.
     */
    private void beginRawContactObserver() {
        Activity parent = getActivity();
        if (null == parent || true == parent.isFinishing())
            return;
        ContentResolver cr = parent.getContentResolver();
        if (null == cr)
            return;
        if (null == mContactData)
            return;
     

        ArrayList<Long> rawIds = new ArrayList<Long>();
        for (SimpleRawContact entry : mContactData) {
            if (null != entry) {
                Long rawId = entry.mRawId;
                if (-1 == rawId.longValue()) {
                    continue;
                }
                rawIds.add(rawId);
            }
        }
        if (rawIds.size() == 0) {            
            return;
        }
        
        if (null == mObserver) {
            mObserver = new ContactDetailForceLoadContentObserver(null,this);
        }
        cr.registerContentObserver(RawContacts.CONTENT_URI, true, mObserver);
        setIsRegisterRawContactObserver(true);
    }
    
    
    /**
     * Unregisters first, so that reloading the same fragment never registers the observer twice.
     */
    private void beginObserver() {
        endObserver();
        beginRawContactObserver();

    }
    
    /**
     * Unregisters mObserver, which is what its only caller, endObserver, passes in.
     * IllegalStateException from the resolver is only logged.
     */
    private void unRegisterContentObserver(ContactDetailForceLoadContentObserver observer) {
        if (null == observer) {
            return;
        }
        if (null == mContext) {
            return;
        }
        try {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Relies on the static registration flag, so the call is harmless when nothing was registered.
     */
    private void endObserver() {
        if (true == getIsRegisterRawContactObserver()) {
            unRegisterContentObserver(mObserver);
            setIsRegisterRawContactObserver(false);
        }
    }
    
    
    /**
     * With raw ids present, the controller loads them and answers through OnLoadJoinRawContacts.
     * With none, the blank view is shown and the activity result is cleared right away.
     */
    @Override
    public void updateData() {
         if (null != mRawIds && mRawIds.size() != 0) {     
             
             ContactDetailController.getSimpleContactFromRawContactIds(getActivity(),LenovoContactDetailJoinFragment.this,mRawIds);
         } else {
             afterLoadingNoCalllogAndNoContact();
             updateCurContactUri();
         }
    }
    
    /**
     * The observer is dropped before reloading and registered again in OnLoadJoinRawContacts when
     * data comes back.
     */
    private void setData() {
        endObserver();
        updateData();
    }
    
    
    /**
     * Ends every load, including the reload after a join, so the progress dialog is closed first.
     * An empty result clears the list and shows the blank view. A non-empty one stores the data,
     * observes it, rebuilds the rows and updates the activity result.
     */
    @Override
    public void OnLoadJoinRawContacts(ArrayList<SimpleRawContact> simpleRawContacts) {
        dimissProgress();
        if (null == simpleRawContacts || simpleRawContacts.size() == 0) {
            afterLoadingNoCalllogAndNoContact();
            mAllEntries.clear();
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
            updateCurContactUri();
        } else {     
            // The fragment is already detached, so only the current contact is recomputed and
            // nothing is bound.
            if (null == mContext) {
                updateCurContactUri();
                return;
            }
            mContactData = simpleRawContacts;
            beginObserver();
            bindCallLogAndContact();
            updateCurContactUri();
        }

    }
    
    
    @Override
    public void OnLoadCallLogAndContactComplete(Uri uri, String name,
            ArrayList<String> labelName, Result result,
            ArrayList<CallLogDetailData> callLogData) {
    }

    @Override
    public void getAllCallLogFromPhoneNumsOrCallLogId(String calllogName,
            ArrayList<String> phoneNum, ArrayList<CallLogDetailData> calllogData) {
    }

    
    

    /**
     * Shows only the blank tab, used when the group has no raw contacts to list.
     */
    private void afterLoadingNoCalllogAndNoContact() {
        setViewVisiablity(mListView,View.GONE);
        setViewVisiablity(mCustomPanel,View.GONE);
        setViewVisiablity(mAppBlankTab,View.VISIBLE);
    }

    
    private void setHeader(int position) {
        mHeaderHashMap.put(position, true);
    }
    
    private void addSeparatorView() {
        SeparatorViewEntry ve = new SeparatorViewEntry();
        ve.setIsInSubSection(false);
        mAllEntries.add(ve);
        
    }


    private void afterLoadingCalllogAndContact() {
        setViewVisiablity(mListView, View.VISIBLE);
        setViewVisiablity(mCustomPanel, View.VISIBLE);
        setViewVisiablity(mAppBlankTab, View.GONE);
    }

    /**
     * Reads the primary flag at the given index. A missing list, an out-of-range index or a null
     * flag counts as not primary.
     */
    private boolean getIsPrimaryFromIndex(ArrayList<Boolean> isPhoneNumPrimary,int index) {
        if (null == isPhoneNumPrimary || isPhoneNumPrimary.size() == 0)
            return false;
        if (index < 0 || index >= isPhoneNumPrimary.size())
            return false;
        Boolean b = isPhoneNumPrimary.get(index);
        return b == null ? false : b.booleanValue();
    }



    /**
     * Returns the first non-empty number flagged primary, otherwise element 0, which may itself be
     * empty. The index moves for skipped entries too, so it stays aligned with the flag list. For
     * example, numbers ["", "555", "777"] with flags [false, false, true] give "777".
     */
    private String getFirstPhoneNum(SimpleRawContact entry) {
        if (null == entry) {
            return null;
        }
        ArrayList<String> allPhoneNums = entry.mPhoneNum;
        if (null == allPhoneNums || allPhoneNums.size() == 0) {
            return null;
        }

        ArrayList<Boolean> isPhoneNumPrimary = entry.mIsPhoneNumPrimary;
        String firstPhoneNum = allPhoneNums.get(0);
        Iterator<String> iter = allPhoneNums.iterator();
        int index = 0;
        
        //we now only need the primary number
        while (iter.hasNext()) {
            String phone = iter.next();
            if (null == phone || phone.length() == 0) {
                index++;
                continue;
            }
            if (getIsPrimaryFromIndex(isPhoneNumPrimary,index++)) {
                return phone;
            }
        }
        return firstPhoneNum;
    }

    /**
     * Same selection as getFirstPhoneNum, applied to the emails and their primary flags.
     */
    private String getFirstEmail(SimpleRawContact entry) {
        if (null == entry) {
            return null;
        }
        ArrayList<String> allEmails = entry.mEmails;
        if (null == allEmails || allEmails.size() == 0) {
            return  null;
        }
        ArrayList<Boolean> isEmailPrimary = entry.mIsEmailPrimary;
        String firstEmail = allEmails.get(0);
        Iterator<String> iter = allEmails.iterator();
        int index = 0;
        //we now only need the primary email
        while (iter.hasNext()) {
            String email = iter.next();
            if (null == email || email.length() == 0) {
                index++;
                continue;
            }
            if (getIsPrimaryFromIndex(isEmailPrimary,index++)) {
                return email;
            }
        }
        return firstEmail;
    }
    
    /**
     * Rebuilds mAllEntries from mContactData as pairs of one content entry and one separator. Raw
     * contacts with id -1 are skipped, so the list length is always twice the number of listed raw
     * contacts.
     */
    private void buildEntries() {
        mAllEntries.clear();

        if (null == mContactData || mContactData.size() == 0)
            return;
        for (SimpleRawContact entry : mContactData) {
            if (null != entry) {
                Long rawId = entry.mRawId;
                if (-1 == rawId.longValue()) {
                    continue;
                }
                
                ViewEntry ve = new ViewEntry(VIEW_TYPE_CONTENT_ENTRY);
                
                ve.mRawId = rawId.longValue();
                ve.mContactId = entry.mContactId;
                ve.mPhotoId = entry.mPhotoId;
                
                ve.mName = entry.mName;
                ve.mPhoneNum = getFirstPhoneNum(entry);
                ve.mEmail = getFirstEmail(entry);
                mAllEntries.add(ve);
                addSeparatorView();                
            }
        }

    }

    /**
     * Returns early before the view exists. Otherwise it rebuilds the rows, shows the list and
     * menu, and refreshes the adapter and the join option's enabled state.
     */
    protected void bindCallLogAndContact() {
        if (null == mFragmentContentView)
            return;
        if (null == mContactData || mContactData.size() == 0) {
            afterLoadingNoCalllogAndNoContact();
            mAllEntries.clear();
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        
        buildEntries();

        afterLoadingCalllogAndContact();
        // mAdapter is normally created in onCreateView; this covers binding before that.
        if (mAdapter == null) {
            mAdapter = new ViewAdapter();
            mListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        updateCustomPanel();
    }

    @Override
    public void OnSetRingToneComplete() {
        
    }
    
    @Override
    public void OnGetCallLogNoContactUpdateFromNum(Uri uri) {
     
    }
    
    /**
     * Replaces the first occurrence of the standard contacts authority text with the app's
     * provider authority. Any other Uri is returned unchanged.
     */
    private Uri updateContactUriAuthority(Uri uri) {
        if (null == uri) {
            return null;
        }
        String uriStr = uri.toString();
        if (!TextUtils.isEmpty(uriStr) 
                && uriStr.contains("com.android.contacts")) {
            uriStr = uriStr.replaceFirst("com.android.contacts", 
                                         "com.lenovo.ideafriend.ideafriendprovider");
            uri = Uri.parse(uriStr);
            return uri;
        }
        return uri;
    }
    

    private static void setIsRegisterRawContactObserver(boolean b) {
        mIsRegisterRawContactObserver = b;
    }

    private static boolean getIsRegisterRawContactObserver() {
        return mIsRegisterRawContactObserver;
    }


    @Override
    public void OnUpdateWeather(String cityName, String phoneNumber) {
    
    }
    
    @Override
    public void OnGetLocationWeather(LocationWeatherInfo info) {

    }
    
    @Override
    public void OnGetContactDefaultBmp(Bitmap bmp) {
    
    }

    @Override
    public void OnGetLocation(String location, String bubblePhoneNumber) {
      
    }
    
    @Override
    public void OnGetContactPhoneNumCity(String location, String phoneNumber,TextView tv) {
       
    }
    
    @Override
    public void OnGetYellowPagePic(String imageName, ImageView imageView,Bitmap bmp) {

    }
    

    @Override
    public void OnGetYellowPageBackGround(String imageName, Bitmap bmp) {
    }
    

    @Override
    public void OnGetContactDefaultPhoto(Bitmap bmp) {
    }
    

    @Override
    public void OnGetYellowPagePhoto(String imageName, Bitmap bmp) {
    
    }
    

    @Override
    public void OnloadContactPhotoOnlyComplete(Bitmap b) {
        
    }


    @Override
    public void OnAddOrRemoveFavorateComplete(String label) {
        
    }
    
    /**
     * Row drawn between raw contacts. Its raw id stays -1, so getAllRawIds and getItemId treat it
     * as having no contact.
     */
    private static class SeparatorViewEntry extends ViewEntry {
        private boolean mIsInSubSection = false;
        SeparatorViewEntry() {
            super(VIEW_TYPE_SEPARATOR_ENTRY);
        }

        public void setIsInSubSection(boolean isInSubSection) {
            mIsInSubSection = isInSubSection;
        }

        public boolean isInSubSection() {
            return mIsInSubSection;
        }

    }
    
    /**
     * One list row. For content rows it holds the raw contact's ids and the name, chosen phone
     * number and email shown in getContentEntryView. The view type set at construction decides
     * which row builder ViewAdapter uses.
     */
    private static class ViewEntry {
        private int viewTypeForAdapter;

        public long mRawId = -1;
        public long mContactId;
        public long mPhotoId = -1;
        
        public String mName;
        public String mPhoneNum;
        public String mEmail;
        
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
         * Serves as the adapter's item id; -1 for separators.
         */
        public long getId() {
            return mRawId;
        }
    }

}
