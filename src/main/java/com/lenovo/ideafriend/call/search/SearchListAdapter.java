/*
 * Feeds search results from one cursor into list rows, with position 0 reserved for a header and
 * each later position p mapped to cursor row p-1. The display type fixes the column layout.
 * Contact search binds the name, a photo or SIM-slot thumbnail, a quick-contact link, and a phone
 * number fetched by a background task. Place search binds the name, the address, a place photo and
 * a call button tagged with the number. setContactCursor must supply rows and setPhotoLoader must
 * set the photo loader before non-header rows are bound. A shared click listener starts calls and
 * asks for a SIM when more than one is inserted and no default slot is set.
 */
package com.lenovo.ideafriend.call.search;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.ideaUI.view.ContactNumberSelectDialog;
import com.lenovo.ideafriend.StaticUtility;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.ContactPresenceIconUtil;
import com.lenovo.ideafriend.contacts.ContactStatusUtil;
import com.lenovo.ideafriend.contacts.ContactsApplication;
import com.lenovo.ideafriend.contacts.list.ContactListItemView;
import com.lenovo.ideafriend.contacts.list.UI.IdeaQuickContactBadge;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.ideafriend.contacts.widget.SimPickerDialog;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {
    private static final String TAG = SearchListAdapter.class.getSimpleName();

    public static interface Listener {
    }

    /**
     * Chosen once in the constructor; it selects the column indices, the row view type, the header
     * text, the bind path and the call-button behaviour.
     */
    public static enum DisplayType {
        CONTACT_SEARCH, PLACE_SEARCH
    }

    /**
     * Snapshot of one cursor row built by createContactEntryFromCursor; photoUri holds either a
     * per-slot marker URI or the row's own photo URI.
     */
    public static class ContactEntry {

        public int indexSimOrPhone;
        public String name;
        public Uri photoUri;
        public Uri lookupKey;
        public String status;
        public Drawable presenceIcon;
    }

    /**
     * DIVIDER is used only for position 0; COUNT is what getViewTypeCount reports so the list
     * keeps separate recycle pools.
     */
    public static class ViewTypes {
        public static final int DIVIDER = 0;
        public static final int CONTACT_SEARCH = 1;
        public static final int PLACE_SEARCH = 2;
        public static final int COUNT = 3;
    }

    /**
     * A single space, passed with length 1 to setData to blank a row's number line until the
     * background lookup finishes.
     */
    private static final char[] sEmptyData = new char[] {
            ' '
    };

    private Cursor mCursor = null;

    private String mQueryString;

    /**
     * Null when the query is null or empty; otherwise handed to every row as its highlighted
     * prefix.
     */
    private char[] mUpperCaseQueryString;

    /**
     * Filled from getDividerPosition, which returns 0, matching the header row at position 0.
     */
    private int mDividerPosition;

    private ContactPhotoManager mPhotoManager;

    /**
     * Fixed column positions, assigned only for contact search; in place search they stay 0,
     * bindName sets mNameIndex to 1, and place columns are read by literal positions 1, 3 and 11.
     */
    private int mIdIndex;
    private int mLookupIndex;
    private int mPhotoUriIndex;
    private int mNameIndex;
    private int mPresenceIndex;
    private int mStatusIndex;
    private int mIsSdnContact;
    private int phoneSimIndex;
    /**
     * Keeps the last clicked call button's tag so the SIM picker callback can read it after
     * onClick has returned.
     */
    private Object contactIdobj;
    private int mPhotoIdIndex;
    private boolean mIsQuickContactEnabled;

    private Resources mResources;

    private DisplayType mDisplayType;

    /**
     * Column indices are bound here once, so the display type cannot change for the adapter's
     * lifetime.
     */
    public SearchListAdapter(Context context, DisplayType displayType) {
        mIsQuickContactEnabled = false;
        this.mContext = context;
        mResources = context.getResources();
        mDisplayType = displayType;

        bindColumnIndices();
    }

    public void setPhotoLoader(ContactPhotoManager photoLoader) {
        mPhotoManager = photoLoader;
    }

    public void enableQuickContact(boolean enableQuickContact) {
        mIsQuickContactEnabled = enableQuickContact;
    }

    private void bindColumnIndices() {
        // Column positions in the contact search cursor
        if (mDisplayType == DisplayType.CONTACT_SEARCH) {
            mIdIndex = 0;
            mLookupIndex = 6;
            mPhotoUriIndex = 5;
            mNameIndex = 1;
            mPresenceIndex = 2;
            mStatusIndex = 2;
            phoneSimIndex = 8;
            mIsSdnContact = 11;
            mPhotoIdIndex = 4;
        }

    }

    /**
     * The previous cursor is replaced without being closed, so the caller keeps ownership;
     * notifyDataSetChanged makes the list re-read getCount and rebind rows.
     */
    public void setContactCursor(Cursor cursor) {
        mCursor = cursor;
        mDividerPosition = getDividerPosition(cursor);
        notifyDataSetChanged();
    }

    private int getDividerPosition(Cursor cursor) {
        return 0;
    }

    /**
     * Returns null when the cursor is null, closed, or has no row at position; otherwise moves the
     * shared cursor to that row and copies its fields.
     */
    private ContactEntry createContactEntryFromCursor(Cursor cursor, int position) {
        ContactEntry entry = null;
        Uri uri = null;
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > position) {
            cursor.moveToPosition(position);
            long id = cursor.getLong(mIdIndex);
            String photoUriStr = cursor.getString(mPhotoUriIndex);
            String lookupKey = cursor.getString(mLookupIndex);
            entry = new ContactEntry();
            String name = cursor.getString(mNameIndex);
             if (name == null) {
                 name = mResources.getString(2131689890);
             }
             entry.name = name;
             entry.status = cursor.getString(mStatusIndex);

             entry.indexSimOrPhone = cursor.getInt(phoneSimIndex);

             // The SIM id column is mapped to a slot: slot 0 or 1 gets a marker URI in place of
             // the photo, and any other result keeps the row's photo URI or null.
             int slotId = SIMInfoWrapper.getDefault(ContactsApplication.getInstance()).getSlotIdBySimId(entry.indexSimOrPhone);

             switch (slotId) {
                 case 0:
                     entry.photoUri = Uri.parse("content://slot0");
                     break;
                 case 1:
                     entry.photoUri = Uri.parse("content://slot1");
                     break;
                 default:
                     entry.photoUri = photoUriStr == null ? uri : Uri.parse(photoUriStr);
                     break;
             }

             entry.lookupKey = ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,lookupKey), id);

            Drawable icon = null;
            int presence = 0;
            // A null presence column leaves the icon null and presence 0, so no status text is
            // derived from presence below.
            if (!cursor.isNull(mPresenceIndex)) {
                presence = cursor.getInt(mPresenceIndex);
                icon = ContactPresenceIconUtil.getPresenceIcon(mContext,
                        presence);
            }
            entry.presenceIcon = icon;

            String status = null;
            if ((mStatusIndex != 0) && !cursor.isNull(mStatusIndex)) {
                status = cursor.getString(mStatusIndex);
            }
            // The status column wins; text derived from presence is used only when that column
            // gave nothing and presence is nonzero.
            if ((status == null) && (presence != 0)) {
                status = ContactStatusUtil.getStatusString(mContext, presence);
            }
            entry.status = status;
        }
        return entry;
    }

    @Override
    public int getCount() {
        if (mCursor == null || mCursor.isClosed() || mCursor.getCount() == 0) {
            return 0;
        }

        return mCursor.getCount()+1;
    }

    @Override
    public ArrayList<ContactEntry> getItem(int position) {
        ArrayList<ContactEntry> contactEntries = new ArrayList<ContactEntry>();
        int index = position - 1;
        contactEntries.add(createContactEntryFromCursor(mCursor, index));
        return contactEntries;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uppercases once here so getView does not convert the query for every row.
     */
    public void setQueryString(String query) {
        mQueryString = query;
        if (TextUtils.isEmpty(query)) {
            mUpperCaseQueryString = null;
        } else {
            mUpperCaseQueryString = query.toUpperCase().toCharArray();
        }
    }

    public char[] getUpperCaseQueryString() {
        return mUpperCaseQueryString;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = null;
        int itemViewType = getItemViewType(position);

        if (itemViewType == ViewTypes.DIVIDER) {
            retval = getDivider();
        } else { // ViewTypes.CONTACT_SEARCH || ViewTypes.PLACE_SEARCH
            ContactListItemView view = null;
            if (convertView != null) {
                retval = view = (ContactListItemView) convertView;
            } else {
                view = new ContactListItemView(mContext, null);
                view.setUnknownNameText(mContext.getText(2131689890));
                view.setQuickContactEnabled(true);

                bindSectionHeaderAndDivider(view, position - 1);
                retval = view;
            }
            view.setHighlightedPrefix(getUpperCaseQueryString());
            int cursorPosition = position - 1;
            mCursor.moveToPosition(cursorPosition);

            if (mDisplayType == DisplayType.CONTACT_SEARCH) {
                bindName(view, mCursor);
                bindQuickContact(view, cursorPosition, mCursor);
                bindNumber(view, mCursor);
            } else {
                bindName(view, mCursor);
                bindPlaceAddress(view, mCursor);
                view.setOnCallButtonClickListener(mCallButtonListener);
                bindShowCallButton(view, mCursor);

                bindQuickContactForPlace(view, cursorPosition, mCursor);
            }
        }
        return retval;
    }

    /**
     * Reads the number from column 11, the name from column 1 and the address from column 3; the
     * badge gets "name,address", e.g. "Cafe,Main St". The photo request uses a fixed establishment
     * URI with the name for the default image.
     */
    protected void bindQuickContactForPlace(ContactListItemView view, int position, Cursor cursor) {
        String phoneNumber = cursor.getString(11);
        String name = cursor.getString(1);
        String address = cursor.getString(3);
         address = name + "," + address;

        IdeaQuickContactBadge quickContact = view.getQuickContact();
        quickContact.assignContactFromNearbyPlace(phoneNumber, name, address);

        Uri photoUri = Uri.parse("content://establishment");

        mPhotoManager.loadPhoto(quickContact, photoUri, null, -1, false, new ContactPhotoManager.DefaultImageRequest(name, null));
    }

    /**
     * A null address leaves whatever data a recycled view already showed.
     */
    protected void bindPlaceAddress(ContactListItemView view, Cursor cursor) {
        String address = cursor.getString(3);
        if (address != null) {
            view.setData(address.toCharArray(), address.length());
        }
    }

    protected void bindNumber(ContactListItemView view, Cursor cursor) {
        getNumberAndShow(view, cursor);
    }

    /**
     * Hands the view a task whose hooks read the contact id, blank the number line, query that
     * contact's phones and show the result; the view decides when each hook runs.
     */
    private void getNumberAndShow(ContactListItemView view, Cursor cursor) {
        BackgroundBindViewTask backgroundBindViewTask = new BackgroundBindViewTask(view, cursor) {
            @Override
            public void runPrepare() {
                // mCursor here is the task's own field, the cursor passed in, so the id comes from
                // whatever row that cursor is on when this runs.
                mContactId = mCursor.getLong(mIdIndex);
            }

            @Override
            public void runPreUi(boolean skipSet) {
                if (!skipSet) {
                    mView.setData(sEmptyData, 1);
                    // The call button is enabled only once a real id is set; the constructor's -1
                    // keeps it disabled.
                    mView.resetCallButton(mContactId < 0 ? false : true, mIsShowCallIcon);
                }
            }

            @Override
            public boolean runBackground() {
                mNum = null;
                String[] ss = {Long.toString(mContactId)};
                Cursor cs = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                        new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.IS_PRIMARY},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"=?", ss, null);
                if(cs != null) {
                    while(cs.moveToNext()) {
                        mNum = cs.getString(0);
                        if(cs.getInt(1) > 0) {
                            break;
                        }
                    }
                    cs.close();
                }
                return true;
            }

            @Override
            public void runPostUi() {
                    mView.setData(sEmptyData, 1);
                    mView.showCallButton(null, mIsShowCallIcon);
                    if(mNum == null || mNum.length() == 0) {
                    } else {
                        mView.setData(mNum.toCharArray(), mNum.length());
                        if (!PhoneCapabilityTester.isUsingTwoPanes(mContext)) {
                            mView.setOnCallButtonClickListener(mCallButtonListener);
                            mView.showCallButton(mContactId, mIsShowCallIcon);
                        }
                    }
            }
        };
        view.updateBackgroundBindViewTask(backgroundBindViewTask);
    }

    /**
     * Contact search passes the id column; place search passes the number in column 11, which the
     * click listener reads back as the tag.
     */
    protected void bindShowCallButton(ContactListItemView view, Cursor cursor) {
        if (mDisplayType == DisplayType.CONTACT_SEARCH) {
            view.showCallButton(cursor.getString(mIdIndex), true);
        } else {
            view.showCallButton(cursor.getString(11), true);
        }
    }

    protected void bindSectionHeaderAndDivider(ContactListItemView view, int position) {
        view.setDividerVisible(false);
        view.setSectionHeader(null);
    }

    /**
     * Place search forces column 1; contact search already uses 1 from bindColumnIndices.
     */
    protected void bindName(ContactListItemView view, Cursor cursor) {
        if (mDisplayType == DisplayType.PLACE_SEARCH) {
            mNameIndex = 1;
        }
        view.showDisplayName(cursor, mNameIndex, 0);
    }

    /**
     * photoId comes from its column, or 0 when null. Rows with a SIM id above 0 replace it with -3
     * for slot 0 and -4 for any other slot result. getContactUri moves the cursor back to this
     * same row, so the reads that follow stay valid.
     */
    protected void bindQuickContact(ContactListItemView view, int position, Cursor cursor) {
        long photoId = 0;

        if (!cursor.isNull(mPhotoIdIndex)) {
            photoId = cursor.getLong(mPhotoIdIndex);
        }

        IdeaQuickContactBadge quickContact = view.getQuickContact();
        quickContact.assignContactUri(getContactUri(position));

        String photoUriString = cursor.getString(mPhotoUriIndex);
        String userIndex = cursor.getString(mIdIndex);
        Uri photoUri = photoUriString == null ? null : Uri.parse(photoUriString);

        int mSimIndex = cursor.getInt(phoneSimIndex);
        if(mSimIndex > 0){
            int mSlot = SIMInfoWrapper.getDefault(ContactsApplication.getInstance()).getSlotIdBySimId(mSimIndex);
            if(mSlot == 0){
                photoId = -3;
            }else {
                photoId = -4;
            }
        }

        // Set the photo
        mPhotoManager.loadThumbnail(quickContact, photoId, null, false /* darkTheme */,
                new ContactPhotoManager.DefaultImageRequest(cursor.getString(mNameIndex),
                        cursor.getString(mLookupIndex)));
    }

    /**
     * The header label differs by display type; a new view is inflated on every call rather than
     * recycled.
     */
    public View getDivider() {
        View retval = null;
        if (mDisplayType == DisplayType.CONTACT_SEARCH) {
            retval = createHeaderView(mContext, 2131689644);
        } else {
            retval = createHeaderView(mContext, 2131691494);
        }
        return retval;
    }

    private static View createHeaderView(Context context, int resourceId) {
        View retval = View.inflate(context, 2130968961, null);
        TextView textView = (TextView) retval.findViewById(2131492956);
        textView.setText(context.getString(resourceId));
        return retval;
    }

    @Override
    public int getViewTypeCount() {
        return ViewTypes.COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int result = ViewTypes.DIVIDER;
        switch (mDisplayType) {
            case CONTACT_SEARCH:
                result = position == 0 ? ViewTypes.DIVIDER : ViewTypes.CONTACT_SEARCH;
                break;
            case PLACE_SEARCH:
                result = position == 0 ? ViewTypes.DIVIDER : ViewTypes.PLACE_SEARCH;
                break;
            default:
                throw new IllegalStateException("Unrecognized DisplayType " + mDisplayType);
        }
        return result;
    }
    /**
     * Moves the shared cursor, so anything reading the cursor afterwards sees this row.
     */
    public Uri getContactUri(int cursorPosition) {
        mCursor.moveToPosition(cursorPosition);
        String lookupKey = mCursor.getString(mLookupIndex);
        long id = mCursor.getLong(mIdIndex);
        Uri contactLookUpUri = ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,lookupKey), id);
        return contactLookUpUri;
    }
    /**
     * Joins name and address with a comma; a null column becomes the text "null" by string
     * concatenation.
     */
    public String   getaddress(int cursorPosition) {
        mCursor.moveToPosition(cursorPosition);
        String name = mCursor.getString(1);
        String address = mCursor.getString(3);
        address = name + "," + address;
        return address;
    }

    /**
     * Carries one row's state across the task's hooks; mContactId starts at -1 until runPrepare
     * reads it. Two tasks count as equal when both are this type and share a contact id.
     */
    private abstract class BackgroundBindViewTask implements ContactListItemView.BackgroundBindViewRunnable {
        long mContactId;
        String mNum;
        ContactListItemView mView;
        Cursor mCursor;
        boolean mIsShowCallIcon;

        private BackgroundBindViewTask(ContactListItemView view, Cursor cursor) {
            mContactId = -1;
            mView = view;
            mCursor = cursor;
            mIsShowCallIcon = true;
        }

        @Override
        public boolean equals(ContactListItemView.BackgroundBindViewRunnable o) {
            if (o != null && o instanceof BackgroundBindViewTask) {
                BackgroundBindViewTask oo = (BackgroundBindViewTask)o;
                if (oo.mContactId == mContactId) {
                    return true;
                }
            }
            return false;
        }
    };

    private Context mContext;
    /**
     * Assigned in the instance initializer, which runs before the constructor body, so every row
     * can use it.
     */
    protected View.OnClickListener mCallButtonListener;
    {
        mCallButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact search reads the tag as a contact id. With more than one SIM, a
                // voice-call setting of 0 or 1 is used directly; any other value opens a SIM
                // picker whose chosen index is passed on. With one or no SIM, the number-select
                // dialog opens with no SIM index.
                if (mDisplayType == DisplayType.CONTACT_SEARCH) {
                    contactIdobj = (Object) v.getTag();
                    if(contactIdobj != null) {
                        if (SIMInfo.getInsertedSIMCount(mContext) > 1) {
                            int voiceCallSim = StaticUtility.getVoiceCallSimSetting(mContext);
                            if (voiceCallSim != 0 && voiceCallSim != 1) {
                                AlertDialog dlg = SimPickerDialog.create(mContext,mContext.getString(2131690155), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // contactIdobj is read when the picker item is chosen, so
                                        // it holds the tag of the most recent click.
                                        long contactId = Long.valueOf(String.valueOf(contactIdobj)).longValue();
                                        ContactNumberSelectDialog.actionShow(mContext, contactId, 1,which);
                                        dialog.dismiss();
                                    }
                                });
                                if(dlg != null) {
                                    dlg.show();
                                }
                            } else {
                                long contactId = Long.valueOf(String.valueOf(contactIdobj)).longValue();
                                ContactNumberSelectDialog.actionShow(mContext, contactId, 1,voiceCallSim);
                            }
                        } else {
                            long contactId = Long.valueOf(String.valueOf(contactIdobj)).longValue();
                            ContactNumberSelectDialog.actionShow(mContext, contactId, 1);
                        }

                    }
                } else {
                    // for place search, the call number is the tag
                    final String number= (String) v.getTag();
                    if(number != null && !number.isEmpty()) {
                        // Place search uses the same SIM choice with the tagged number; with one
                        // or no SIM it dials with index 0.
                        if (SIMInfo.getInsertedSIMCount(mContext) > 1) {
                            int voiceCallSim = StaticUtility.getVoiceCallSimSetting(mContext);
                            if (voiceCallSim != 0 && voiceCallSim != 1) {
                                AlertDialog dlg = SimPickerDialog.create(mContext,mContext.getString(2131690155), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ContactNumberSelectDialog.actionMakeCall(mContext, number,which);
                                        dialog.dismiss();
                                    }
                                });
                                if(dlg != null) {
                                    dlg.show();
                                }
                            } else {
                                ContactNumberSelectDialog.actionMakeCall(mContext, number,voiceCallSim);
                            }
                        } else {
                            ContactNumberSelectDialog.actionMakeCall(mContext, number,0);
                        }
                    }
                }
            }
        };
    }

}
