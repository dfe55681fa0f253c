/*
 * Turns call-log and dialer-search cursor rows into list item views and keeps a multi-selection
 * over them for deleting and blocking. Each bind calls getContactInfo, which caches call-log rows,
 * and then sets up PhoneCallDetails, the quick-contact badge, the blocked-number icon and the
 * selection highlight. The selection map and the cache both depend on the current cursor, so
 * changeCursor empties them whenever a different cursor arrives. The delete filters turn selected
 * positions back into call ids by moving mCursor to each position; the first filter also queries
 * the call log for rows that stand for several calls. Click listeners on each item open call
 * details, start adding a contact, or show a popup of call actions.
 */
package com.lenovo.ideafriend.call.calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsInternal;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.call.BlockNumberCache;
import com.lenovo.ideafriend.call.BlockNumberSyncService;
import com.lenovo.ideafriend.call.PhoneCallDetails;
import com.lenovo.ideafriend.call.PhoneCallDetailsHelper;
import com.lenovo.ideafriend.call.common.CallAdapter;
import com.lenovo.ideafriend.call.common.CallItemInfo;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.ContactsApplication;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.list.UI.IdeaQuickContactBadge;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Built with no cursor and no auto-requery; data arrives through changeCursor, and
 * onContentChanged sends content changes to the fetcher.
 */
public class CallLogCursorAdapter extends CursorAdapter {
    private final Context mContext;
    private final CalllogAdapterInterface mCallFetcher;
    protected final PhoneCallDetailsHelper mPhoneCallDetailsHelper;
    /** Helper to set up contact photos. */
    private final ContactPhotoManager mContactPhotoManager;
    protected PhoneNumberHelper mPhoneNumberHelper;
    private final CallLogSimInfoHelper mCallLogSimInfoHelper;
    /**
     * Mirror of the cursor last given to changeCursor. getGroupSize and getDeleteFilter move it to
     * selected positions, so it must be the cursor those positions came from.
     */
    private Cursor mCursor;
    
    /**
     * While true, bindView makes the badge unclickable and paints selected rows; it is set through
     * setmEnterMultiSelActionMode.
     */
    private boolean mEnterMultiSelActionMode = false;
    /**
     * Maps a cursor position to the row's ContactInfo.count at the moment it was selected.
     * Presence in the map is what getSelectedItemCount and the filters count, while bindView and
     * getItemIsSelect also need a value above zero to show a row as selected. Positions mean
     * nothing on another cursor, which is why changeCursor clears the map.
     */
    private final Map<Integer, Integer> mSelectedCursorItemStatusMap = new HashMap<Integer, Integer>();

    /**
     * Starts true, so the list never reports empty until a caller passes false to setLoading.
     */
    private boolean mLoading = true;

    /**
     * Item ids for the more-options popup; onMenuItemClick dispatches on them, and any other id is
     * left unhandled.
     */
    private static interface PopupMenuIds {
        public static final int CALL = 1;
        public static final int VIDEO_CALL = 2;
        public static final int ADD = 3;
        public static final int VIEW = 4;
    }

    /** The click listener for the secondary action button of each list item. */
    private final View.OnClickListener mSecondaryActionListener = new View.OnClickListener() {
        // Reads a ContactInfo from the clicked view's tag and does nothing without one.
        // Dialer-search rows open call details when they have a lookup URI and otherwise start
        // adding the number as a contact. Call-log rows always open call details, through the
        // lookup URI or else the temporary calllog_lookup URI.
        public void onClick(View view) {
        	ContactInfo contactInfo = (ContactInfo) view.getTag();
        	if (contactInfo != null) {
        		if (contactInfo.isDialerSearch) {
        			if (contactInfo.lookupUri != null) {
        	    		IntentProvider intentProvider = IntentProvider.getCallDetailIntentProvider(
        	    				contactInfo.lookupUri, contactInfo.number, false);
        	            if (intentProvider != null) {
        	                Intent intent = intentProvider.getIntent(mContext);
        	                StaticUtility1.setActivityIntentInternalComponent(mContext, intent); 
        	                ContactsInternal.startQuickContactWithErrorToast(mContext, intent);
        	            }
        	        } else {
        	            // Add contact
                        CallUtils.actionAddToContact(mContext, contactInfo.number);
        	        }
        		} else {
            		IntentProvider intentProvider;
            		if (contactInfo.lookupUri != null) {
            			intentProvider = IntentProvider.getCallDetailIntentProvider(
                				contactInfo.lookupUri, contactInfo.number);
            		} else {
            			// bindQuickContact fills calllog_lookup for rows without a lookup URI, so
            			// this branch relies on the row having been bound first.
            			intentProvider = IntentProvider.getCallDetailIntentProvider(
            					Uri.parse(contactInfo.calllog_lookup), contactInfo.number);
            		}
        		
        			if (intentProvider != null) {
        				Intent intent = intentProvider.getIntent(mContext);
        				StaticUtility1.setActivityIntentInternalComponent(mContext, intent);
        				ContactsInternal.startQuickContactWithErrorToast(mContext, intent);
        			}
        		}
        	}
        }
    };
    
    private final View.OnClickListener mMoreOptionActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showMorePopupWindow(view);
        }
        
    };
    
    /**
     * Holds the last popup built; each showMorePopupWindow call replaces it, even when that call
     * returns without showing anything.
     */
    private PopupMenu mMorePopupMenu = null;

    
	public CallLogCursorAdapter(Context context, CalllogAdapterInterface callFetcher) {
        super(context, null /* cursor */, false /* autoRequery */);
        mContext = context;
        mCallFetcher = callFetcher;

        final Resources resources = mContext.getResources();
        final CallTypeHelper callTypeHelper = new CallTypeHelper(resources);

        // the rows' blocked-number icons read BlockNumberCache, which this service fills
        mContext.startService(new Intent(mContext, BlockNumberSyncService.class));
        mContactPhotoManager = ContactPhotoManager.getInstance(mContext);
        mPhoneNumberHelper = new PhoneNumberHelper(resources);

        mCallLogSimInfoHelper = new CallLogSimInfoHelper(mContext);
        mPhoneCallDetailsHelper = new PhoneCallDetailsHelper(
                resources, callTypeHelper, mPhoneNumberHelper, mCallLogSimInfoHelper, mContext);
        // Field initializers, including this map's at its later declaration, run before the
        // constructor body, so the map is always null here and gets created.
        if (mContactInfoMap == null) {
            mContactInfoMap = new HashMap<String, ContactInfo>();
        } else {
            mContactInfoMap.clear();
        }
    }

    /**
     * Cache of call-log ContactInfo keyed by the text of column 1 plus the value of column 2.
     * Entries are changed after caching, and changeCursor clears the cache.
     */
    private HashMap<String, ContactInfo> mContactInfoMap = null;

    /**
     * Builds the popup from the view's CallItemInfo: CALL always, VIDEO_CALL when both video
     * checks pass, ADD for a number with no name, and VIEW whenever a name exists. When name and
     * number are both empty, neither ADD nor VIEW is added. For example, name "" and number
     * "5551234" give CALL and ADD. Special numbers return before any item is added, so no popup is
     * shown for them.
     */
    private void showMorePopupWindow(View view) {
        //SHOW PopupWindow
        mMorePopupMenu = new PopupMenu(mContext, view);
        Menu menu = mMorePopupMenu.getMenu();
        CallItemInfo tag = (CallItemInfo) view.getTag();
        final String number;
        final String name;
        if (tag != null) {
            number = tag.mNumber;
            name = tag.mName;
        } else {
            number = null;
            name = null;
        }
        //If the call is special call,we do not show more item
        if (CallUtils.isSpecialNumber(number)) {
            return;
        }
        menu.add(0, PopupMenuIds.CALL, 0, mContext.getString(R.string.call_different));
        
        if (CallAdapter.VIDEO_CALL_SUPPORT) {
            if (CallUtils.isVideoEnabled(mContext)) {
                menu.add(0, PopupMenuIds.VIDEO_CALL, 0, mContext.getString(
                        R.string.call_video_call_different));
            }
        }

        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
            menu.add(0, PopupMenuIds.ADD, 0, mContext.getString(R.string.menu_add_contact));
        } else if (!TextUtils.isEmpty(name)) {
            menu.add(0, PopupMenuIds.VIEW, 0, mContext.getString(R.string.menu_callDetails));
        }
        mMorePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case PopupMenuIds.CALL:
                        CallUtils.actionEditBeforeDial(mContext, number);
                        break;
                    case PopupMenuIds.VIDEO_CALL:
                        CallUtils.actionVideoDial(mContext, number);
                        break;
                    case PopupMenuIds.ADD:
                        CallUtils.actionAddToContact(mContext, number);
                        break;
                    case PopupMenuIds.VIEW:
                        CallUtils.actionViewContact(mContext, number);
                        break;
                    default:
                        return false;
                }
                // Returning true tells PopupMenu the click was consumed.
                return true;
            }
        });
        
        mMorePopupMenu.show();
    }

    /**
     * Refetches the calls when the {@link Cursor} content changes.
     */
    @Override
    protected void onContentChanged() {
        // Rather than letting CursorAdapter requery its own cursor, a content change asks the
        // fetcher to fetch the calls again.
        mCallFetcher.fetchCalls();
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    public boolean isEmpty() {
        if (mLoading) {
            // We don't want the empty state to show when loading.
            return false;
        } else {
            return super.isEmpty();
        }
    }

    public ContactInfo getContactInfo(Cursor cursor) {
        // Call log cursors have 23 columns or more and dialer-search cursors 21 (DialerSearchQuery's
        // 19 and the two yellow-page ids). Only call log rows are cached, keyed by column 1 plus
        // column 2 (for example "5551234" + 1 gives "55512341").
        if (cursor.getColumnCount() > 21) {
            // Rows with the same number and column-2 value share one cache entry, so a later such
            // row is bound with the first row's ContactInfo.
            String key = cursor.getString(1) + cursor.getInt(2);
            ContactInfo ci = mContactInfoMap.get(key);
            if (ci == null) {
                ci = getContactInfoFromCallLog(cursor);
                // The cached object is the one bindQuickContact later writes calllog_lookup into,
                // so that URI is built once per key.
                mContactInfoMap.put(key, ci);
            }
            return ci;
        } else {
            // Dialer-search rows are not cached; each call converts the row again.
            return getContactInfoFromDialerSearch(cursor);
        }
    }

    protected ContactInfo getContactInfoFromCallLog(Cursor cursor) {
        ContactInfo info = ContactInfo.fromCursor(cursor);
        return info;
    }
    
    protected ContactInfo getContactInfoFromDialerSearch(Cursor cursor) {
        ContactInfo info = ContactInfo.fromDialerSearchCursor(cursor);
        EditText digits = mCallFetcher.getDigits();
        // Frequent-contacts mode applies only while the digits field exists and is empty; a null
        // field gives false.
        info.isFrequentContacts = digits != null && digits.length() == 0;
        return info;
    }

    /**
     * Loads the contact photo thumbnail into the quick contact badge.
     */
    private void setPhoto(CallLogListItemView views, 
    		long photoId, final String name, final String lookup) {
    	ContactPhotoManager.DefaultImageRequest request = new ContactPhotoManager.DefaultImageRequest(name, lookup);
        // photoId may be one of the negative values chosen in bindQuickContact; the request
        // carries the name and lookup key for the default image.
        mContactPhotoManager.loadThumbnail(views.getQuickContact(), photoId, null, false, request);
    }

    private void log(String log) {
        CallUtils.logI("CallLogAdapter " + log);
    }

    /**
     * Pauses the contact photo loading.
     */
    public void pause() {
        mContactPhotoManager.pause();
    }

    /**
     * Resumes the contact photo loading.
     */
    public void resume() {
        mContactPhotoManager.resume();
    }

    /**
     * Returns a new view for one entry of calllog list, inflating with R.layout.call_log_list_item.
     * 
     * Subclass can override this to change to a different layout or add data to the view.
     */
    protected View newCallLogItemView(Context context, ViewGroup viewGroup) {
        // Inflated with no root. The returned view is the outer container, which is why bindView
        // looks up the item view by id instead of casting.
        View contactItemContainer = LayoutInflater.from(context).inflate(
                R.layout.call_log_list_item, null);
        CallLogListItemView callLogItemView = (CallLogListItemView) contactItemContainer
                .findViewById(R.id.call_log_list_item_view);
        callLogItemView.setOnCallButtonClickListener(mSecondaryActionListener);
        return contactItemContainer;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        log("changeCursor(), cursor = " + cursor);
        // Passing in the same cursor keeps the cache and selection; only a new instance resets
        // them. Clearing before the swap means any bind that follows sees no entries from the old
        // cursor.
        if (mCursor != cursor) {
            mCursor = cursor;
            mContactInfoMap.clear();
            mSelectedCursorItemStatusMap.clear();
        }
        super.changeCursor(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {

        log("bindView(), cursor = " + c);

        mCurrentPosition = c.getPosition();
        CallLogListItemView callLogItemView = (CallLogListItemView) view
                .findViewById(R.id.call_log_list_item_view);
        ContactInfo info = getContactInfo(c);
        
        int duplicateCount = info.count;
        // Keep the contact info on the view
        view.setTag(info);
        PhoneCallDetails details;
        // Without a name, the shorter constructor is used, which takes no name, number type, label
        // or lookup URI.
        if(TextUtils.isEmpty(info.name)) {
        	details = new PhoneCallDetails(info.number, info.formattedNumber, 
        			info.countryIso, info.geocode, info.type, info.date, 
        			info.duration, info.simId, 
        			info.vtCall, duplicateCount, info.ipPrefix,
        			info.pinYin, info.dataOffsets, info.nameOffsets, info.isDialerSearch);
        } else {
        	details = new PhoneCallDetails(info.number, info.formattedNumber, 
        			info.countryIso, info.geocode, info.type, 
        			info.date, info.duration, info.name, 
        			info.nNumberTypeId, info.label, info.lookupUri, null, 
        			info.simId, info.vtCall, duplicateCount, 
        			info.ipPrefix, info.pinYin, info.dataOffsets, info.nameOffsets, info.isDialerSearch);
        }
        details.contact_id = info.contacts_id;

        // A row counts as new only when its read flag is exactly 0.
        boolean isNew = (info.isRead == 0);
        
        // The helper gets the currently typed digits before setPhoneCallDetails renders the row.
        EditText digits = mCallFetcher.getDigits();
        if (digits != null) {
            mPhoneCallDetailsHelper.setDigitsText(digits.getText().toString());
        }

        bindQuickContact(callLogItemView, info);
        IdeaQuickContactBadge quickContactBadge = callLogItemView.getQuickContact();
        // Set the details
        mPhoneCallDetailsHelper.setPhoneCallDetails(callLogItemView, details, isNew, false, false, info);

        bindBlackNumberIcon(callLogItemView, info);
        log("bindView(), contactInfo.isDialerSearch = " + info.isDialerSearch);
        // Item views are recycled, so every branch sets the mask, background and badge
        // clickability explicitly; otherwise a reused view would keep the previous row's selection
        // look. A row is shown selected only when its map value is above zero.
        if (mEnterMultiSelActionMode) {
            callLogItemView.getQuickContact().setClickable(false);
            Integer isSelectItem = mSelectedCursorItemStatusMap.get(c.getPosition());
            if (isSelectItem != null && isSelectItem > 0) {
                callLogItemView.getMaskPhotoView().setVisibility(View.VISIBLE);
                callLogItemView.getMaskPhotoView().setImageResource(
                        R.drawable.common_photo_quickcontact_mask_overlay_holo);
                callLogItemView.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.list_highlighted_color));
            } else {
                callLogItemView.getMaskPhotoView().setVisibility(View.GONE);
                callLogItemView.setBackground(null);
            }
        } else {
            callLogItemView.getQuickContact().setClickable(true);
            callLogItemView.getMaskPhotoView().setVisibility(View.GONE);
            callLogItemView.setBackground(null);
        }
    }

    private void bindBlackNumberIcon(CallLogListItemView callLogItemView, ContactInfo info) {

        CallUtils.logD("CallLogAdapter", "bindBlackNumberIcon: name = " + info.name + ", number = " + info.number);
        // Checked against BlockNumberCache at bind time only, so a change in the cache shows once
        // the row is bound again.
        boolean mIsBlockNum = BlockNumberCache.isBlockNumber(info.number);
        if (mIsBlockNum) {
            callLogItemView.getBlackNumberIcon().setVisibility(View.VISIBLE);
        } else {
            callLogItemView.getBlackNumberIcon().setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the badge's contact URI: the lookup URI when there is one, else a temporary contact
     * URI from the number, else one built from the unknown-name string. The temporary URI is
     * stored in info.calllog_lookup, so cached call-log rows build it once and the call button
     * listener can open it. It then picks the photo id and default-image data and starts the photo
     * load.
     */
    private void bindQuickContact(CallLogListItemView callLogItemView,
                ContactInfo info) {
        CallUtils.logD("CallLogAdapter", "bindQuickContact called!!!");
        IdeaQuickContactBadge quickContact = callLogItemView.getQuickContact();
        quickContact.setShowSdnNumber(false);
        if (info.lookupUri != null) {
            quickContact.assignContactUri(info.lookupUri);
            quickContact.setTextPhotoEnable(true);
            // A real photo id sets the SIM slot to -1; otherwise the slot of the call's SIM is
            // used.
            if (info.photoId > 0) {
                quickContact.setSimSlotIndex(-1);
                quickContact.isPhotoUriExist(String.valueOf(info.photoId));
            } else {
                quickContact.setSimSlotIndex(getSimSlotIndex(info.simId));
                quickContact.isPhotoUriExist(null);
            }
            quickContact.assignContactUri(info.lookupUri);
        } else if (info.number != null && info.number.length() > 0){
            if (null == info.calllog_lookup) {
                Uri calllog_lookup;
                calllog_lookup = ContactsUtils.createTemporaryContactUri(info.number);
                info.calllog_lookup = calllog_lookup.toString();
            }
            quickContact.assignContactUri(Uri.parse(info.calllog_lookup));
        } else {
            if (null == info.calllog_lookup) {
                Uri calllog_lookup;
                calllog_lookup = ContactsUtils.createTemporaryContactUriByName(
                        mContext.getResources().getString(R.string.unknownname)
                        );
                info.calllog_lookup = calllog_lookup.toString();
            }
            quickContact.assignContactUri(Uri.parse(info.calllog_lookup));
        }

        String lookupKey = null;
        if (info.lookupUri != null) {
            List<String> paths = info.lookupUri.getPathSegments();
            // Lookup URIs end in the lookup key and then the contact id, so the second-to-last
            // segment is the key. For example, segments [contacts, lookup, KEY, 12] have size 4,
            // and index 2 gives KEY. A URI with fewer than two segments would throw here.
            lookupKey = paths.get(paths.size() - 2);
        }

        String name = info.name;
        // A null or empty name falls back to the number for the default image.
        if (null == name || name.equals("")) {
            name = info.number;
        }

        // Set the photo, if found
        long nPhotoId = info.photoId;

        // A positive contactSimId replaces the photo id. With dual-card support, slot 0 gives -3
        // and any other slot gives -4; without it the id is -1.
        if (info.contactSimId > 0) {
            if (CallAdapter.DUALCARD_SUPPORT) {
                int mSlot = getSimSlotIndex(info.contactSimId);
                
                if (mSlot == 0) {
                    nPhotoId = -3;
                } else {
                    nPhotoId = -4;
                }
            } else {
                nPhotoId = -1;
            }
        }
    	setPhoto(callLogItemView, nPhotoId, name, lookupKey);
    }

    /**
     * Returns 0 without dual-card support; otherwise returns the slot that SIMInfoWrapper reports
     * for the id. mSlot is still 0 at the check below, so the wrapper is always fetched.
     */
    public int getSimSlotIndex(int simId) {
        SIMInfoWrapper mSIMInfoWrapper = null;
        int mSlot = 0;
        if (CallAdapter.DUALCARD_SUPPORT) {
            if (mSlot == 0) {
                mSIMInfoWrapper = SIMInfoWrapper.getDefault(ContactsApplication.getInstance());
            }        
            mSlot = mSIMInfoWrapper.getSimSlotById(simId);
        }
        return mSlot;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newCallLogItemView(context, parent);
    }

    /**
     * -1 means no row is recorded as clicked; resetClickedPosition restores it.
     */
    private int mClickedPosition = -1;

    public int getClickedPosition() {
        return mClickedPosition;
    }

    /**
     * How many cursor rows, from the given one, make its group; moves the cursor there. Each row
     * of the list cursor stands for all the calls of its number, so a group is that one row.
     */
    public int getGroupSize(int position) {
        // Also moves mCursor as a side effect. A position inside the cursor gives 1, for example
        // position 5 of 10 rows; position 12 of 10 rows, or no cursor, gives 0.
        return mCursor != null && mCursor.moveToPosition(position) ? 1 : 0;
    }

    /** The number as the contact keeps it (with its country code), else the number as logged. */
    public String getBetterNumberFromContacts(String number, String countryIso) {
        // A fresh helper is made on each call. A null result, or one with an empty number, falls
        // back to the number passed in.
        ContactInfo info = new ContactInfoHelper(mContext, countryIso).lookupNumber(number, countryIso);
        if (info != null && !TextUtils.isEmpty(info.number)) {
            return info.number;
        }
        return number;
    }

    public void setClickedPosition(int position) {
        mClickedPosition = position;
    }

    public void resetClickedPosition() {
        mClickedPosition = -1;
    }

    private int mCurrentPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Recorded before super.getView moves the cursor and calls newView or bindView.
    	mCurrentPosition = position;
        return super.getView(position, convertView, parent);
    }

    protected void setmEnterMultiSelActionMode(boolean isMultiSelMode) {
        mEnterMultiSelActionMode = isMultiSelMode;
    }

    public int getSelectedItemCount() {
        log("getSelectedItemCount()");
        return mSelectedCursorItemStatusMap.size();
    }

    /**
     * Toggles the row at the given position: if absent it is added with its count, if present it
     * is removed, so two calls for one position leave the selection as it was. Returns the new
     * selected count.
     */
    public int changeSelectedStatusToMap(int position) {
        log("changeSelectedStatusToMap()");
        Cursor cursor = (Cursor) getItem(position);
        ContactInfo info = getContactInfo(cursor);
        int count = info.count;
        if (cursor != null) {
            // getItem has already moved the cursor to the position, so this key equals the list
            // position.
            if (mSelectedCursorItemStatusMap.get(cursor.getPosition()) == null) {
                mSelectedCursorItemStatusMap.put(new Integer(cursor.getPosition()), new Integer(count));
            } else {
                mSelectedCursorItemStatusMap.remove(new Integer(cursor.getPosition()));
            }
        }
        return mSelectedCursorItemStatusMap.size();
    }
    
    /**
     * Puts every row into the map; rows already selected are simply overwritten with their current
     * count.
     */
    public int selectAllItems() {
        log("selectAllItems()");
        for (int position = 0; position < getCount(); position++) {
            Cursor cursor = (Cursor) getItem(position);
            ContactInfo info = getContactInfo(cursor);
            int count = info.count;
            mSelectedCursorItemStatusMap.put(new Integer(cursor.getPosition()), new Integer(count));
        }
        return mSelectedCursorItemStatusMap.size();
    }
    
    public void unSelectAllItems() {
        log("unSelectAllItems()");
        mSelectedCursorItemStatusMap.clear();
    }

    /**
     * Builds a where clause: an optional simid test, an optional type test, then "_id in (...)"
     * holding the call ids of the selection. For example, FILTER_SIP_CALL, incoming, and one
     * selected single-call row with id 7 give "simid=-2 and type=" plus INCOMING_TYPE plus " and
     * _id in ('7')".
     */
    public String getDeleteFilter(int filterBySim, int filterByType) {
    	StringBuilder builder=new StringBuilder();

        if (CallUtils.FILTER_SIP_CALL == filterBySim) {
            builder.append("simid=" + -2);
        } else if (filterBySim < CallUtils.FILTER_BASE) {
            builder.append("simid=" + filterBySim);
        }
        
        if (filterByType != CallUtils.FILTER_TYPE_ALL) {
            int type;
            switch (filterByType) {
            case CallUtils.FILTER_TYPE_INCOMING:
                type = CallLog.Calls.INCOMING_TYPE;
                break;
            case CallUtils.FILTER_TYPE_MISSED:
                type = CallLog.Calls.MISSED_TYPE;
                break;
            case CallUtils.FILTER_TYPE_OUTGOING:
                type = CallLog.Calls.OUTGOING_TYPE;
                break;
            case CallUtils.FILTER_TYPE_AUTO_REJECT:
                type = CallLog.Calls.REJECTED_TYPE;
                break;
            default:
                type = 20012;
                break;
            }
            if (builder.length() > 0) {
                builder.append(" and ");
            }
            builder.append("type=" + type);
        }

        // " and " is written only when a SIM or type test comes before the id list.
        if (builder.length() > 0) {
            builder.append(" and ");
        }
        
        builder.append("_id in ");
        builder.append("(");

        Integer itemKey;
        Integer itemValue;
        Iterator<Map.Entry<Integer, Integer>> itemIterator;
        // Ids come out in HashMap iteration order, not list order. With nothing selected, the list
        // holds -1, which keeps the clause well-formed.
        if (mSelectedCursorItemStatusMap.size() > 0) {
            itemIterator = mSelectedCursorItemStatusMap.entrySet().iterator();
            Map.Entry<Integer, Integer> item = itemIterator.next();
            
            itemKey = item.getKey();
            itemValue = item.getValue();

            // If the first selected position is no longer on the cursor, the whole filter is "",
            // including the SIM and type tests already built.
            if (mCursor == null || !mCursor.moveToPosition(itemKey)) {
                return "";
            }
            
            ContentResolver resolver = mContext.getContentResolver();

			String number;

			// A row standing for one call adds its own id. A row with a higher calls count queries
			// the call log by its number and adds every id returned; for example, count 3 for one
			// number might give '11','12','13'.
			if (new Integer(mCursor.getInt(CallLogQuery.CALLS_COUNT)).intValue() <= 1) {
				builder.append("'");
				builder.append(mCursor.getInt(CallLogQuery.ID));
				builder.append("'");
			} else {
				number = mCursor.getString(CallLogQuery.NUMBER);
				Uri calllogUri = Uri.withAppendedPath(
						CallLog.Calls.CONTENT_FILTER_URI, Uri.encode(number));
				Cursor cursor = resolver.query(calllogUri,
						CallLogQuery.CALL_LOG_PROJECTION, null, null, null);

				try {
					// moveToNext lands on the first row, and the loop reads k rows, advancing
					// after each. A failure is logged, the ids appended so far are kept, and the
					// cursor is closed in finally either way.
					if (cursor != null && cursor.moveToNext()) {
						int k = cursor.getCount();
						for(int i=0;i<k;i++)
						{
						// Only the first selected entry omits the leading comma, and only before
						// its first id.
						if (i != 0) {
							builder.append(",");
						}
						builder.append("'");
						builder.append(cursor.getInt(CallLogQuery.CALL_LOG_ID));
						builder.append("'");
						cursor.moveToNext();
						}
					}
				} catch (Exception ex) {
					CallUtils.logE("CallLogMultipleDeleteAdapter getDeleteFilter",
							"exception" + ex);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

            // Every later entry is prefixed by a comma.
            while (itemIterator.hasNext()) {
                item = itemIterator.next();
                itemKey = item.getKey();

                mCursor.moveToPosition(itemKey);
                if (new Integer(mCursor.getInt(CallLogQuery.CALLS_COUNT)).intValue() <= 1) {
                	builder.append(",");
                	builder.append("'");
                	builder.append(mCursor.getInt(CallLogQuery.ID));
                	builder.append("'");
                } else {
					number = mCursor.getString(CallLogQuery.NUMBER);
					Uri calllogUri = Uri.withAppendedPath(
							CallLog.Calls.CONTENT_FILTER_URI,
							Uri.encode(number));
					Cursor cursor = resolver.query(calllogUri,
							CallLogQuery.CALL_LOG_PROJECTION, null, null, null);

					try {
						if (cursor != null && cursor.moveToNext()) {
							int k = cursor.getCount();
							for(int i=0;i<k;i++)
							{
							builder.append(",");
							builder.append("'");
							builder.append(cursor.getInt(CallLogQuery.CALL_LOG_ID));
							builder.append("'");
							cursor.moveToNext();
							}
						}
					} catch (Exception ex) {
						CallUtils.logE("CallLogMultipleDeleteAdapter getDeleteFilter",
								"exception" + ex);
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
            }
        } else {
            builder.append(-1);
        }
        builder.append(")");
        log("getDeleteFilter() where ==  " + builder.toString());
        return builder.toString();
    }
    
    /**
     * Older variant that expands groups by walking the adapter cursor. Starting from each selected
     * position, it takes as many consecutive rows as getGroupSize reports for that position.
     */
    public String getDeleteFilter() {
        log("getDeleteFilter()");
        
        Integer itemKey;
        Integer itemValue;
        
        
        Iterator<Map.Entry<Integer, Integer>> itemIterator;
        StringBuilder builder=new StringBuilder();
        builder.append("_id in ");
        builder.append("(");
        if (mSelectedCursorItemStatusMap.size() > 0) {
            itemIterator = mSelectedCursorItemStatusMap.entrySet().iterator();
            Map.Entry<Integer, Integer> item = itemIterator.next();
            
            itemKey = item.getKey();
            itemValue = item.getValue();
            
            if (mCursor == null || !mCursor.moveToPosition(itemKey)) {
                return "";
            }
            
            builder.append("'");
            builder.append(mCursor.getInt(CallLogQuery.ID));
            builder.append("'");
            // getGroupSize returns 1 for a valid position, so the loop below breaks after one
            // moveToNext and each selected row adds only its own id. For example, selection {2, 5}
            // gives "_id in ('id of 2','id of 5')" in map order.
            itemValue = getGroupSize(itemKey);
            
            while (mCursor.moveToNext()) {
                
                if (itemValue.intValue() <= 1) {
                    break;
                }
                
                mCursor.getInt(CallLogQuery.ID);
                builder.append(",");
                builder.append("'");
                builder.append(mCursor.getInt(CallLogQuery.ID));
                builder.append("'");

                itemValue -= 1;
            }
            
            while (itemIterator.hasNext()) {
                item = itemIterator.next();
                itemKey = item.getKey();
                itemValue = item.getValue();

                mCursor.moveToPosition(itemKey);
                // getGroupSize repeats this move; because it returns at most 1, the loop that
                // follows adds nothing beyond this row's id.
                itemValue = getGroupSize(itemKey);
                builder.append(",");
                builder.append("'");
                builder.append(mCursor.getInt(CallLogQuery.ID));
                builder.append("'");
                
                while (mCursor.moveToNext()) {
                    
                    if (itemValue.intValue() <= 1) {
                        break;
                    }

                    mCursor.getInt(CallLogQuery.ID);
                    builder.append(",");
                    builder.append("'");
                    builder.append(mCursor.getInt(CallLogQuery.ID));
                    builder.append("'");

                    itemValue -= 1;
                }
                
            }
        } else {
            builder.append(-1);
        }
        builder.append(")");
        log("getDeleteFilter() where ==  " + builder.toString());
        return builder.toString();
    }

    /**
     * True only when the row's map value is above zero; a row missing from the map, or stored with
     * count 0, reads as unselected.
     */
    public boolean getItemIsSelect(int position) {
        Cursor cursor;
        Integer isSelectItem;
        boolean isSelect = false;

        cursor = (Cursor) getItem(position);
        if  (cursor != null) {
            isSelectItem = mSelectedCursorItemStatusMap.get(cursor.getPosition());
            if (isSelectItem != null) {
                if (isSelectItem.intValue() > 0) {
                    isSelect = true;
                }
            }    
        }
        return isSelect;
    }

    /**
     * Collects the numbers of the selected rows from the adapter's current cursor, one per row, in
     * map iteration order; rows sharing a number add it more than once. An empty selection gives
     * an empty list.
     */
    public ArrayList<String> getBlackNumbersList() {
        Cursor cursor;
        ArrayList<String> conflictData;
        conflictData = new ArrayList<String>();
        cursor = getCursor();
        Integer itemKey;
        Integer itemValue;
        if (mSelectedCursorItemStatusMap.size() > 0) {
            Iterator<Map.Entry<Integer, Integer>> itemIterator = mSelectedCursorItemStatusMap.entrySet().iterator();
            Map.Entry<Integer, Integer> item = itemIterator.next();

            itemKey = item.getKey();
            itemValue = item.getValue();

            cursor.moveToPosition(itemKey); 
            conflictData.add(cursor.getString(CallLogQuery.NUMBER));
            while (itemIterator.hasNext()) {
                item = itemIterator.next();
                itemKey = item.getKey();
                itemValue = item.getValue();
                cursor.moveToPosition(itemKey);
                conflictData.add(cursor.getString(CallLogQuery.NUMBER));
            }
        }
        return conflictData;
    }

    /**
    * Simple class wrapping the number of the phone call and the country ISO representation.
    *
    * This class manages the hashing functions.
    */
    public static final class NumberWithCountryIso {
        public String number;
        public String countryIso;

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof NumberWithCountryIso)) {
                return false;
            }
            NumberWithCountryIso other = (NumberWithCountryIso) o;
            return TextUtils.equals(number, other.number)
                    && TextUtils.equals(countryIso, other.countryIso);
        }

        @Override
        public int hashCode() {
            return (number == null ? 0 : number.hashCode())
                    ^ (countryIso == null ? 0 : countryIso.hashCode());
        }
    }

}
