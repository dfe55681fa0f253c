/*
 * Binds contact rows of the location-grouped list, where standalone, group and child rows inflate
 * the same item layout and share one bindView. Grouping is delegated: addGroups passes each new
 * cursor to a SmartGroupBuilder built with this adapter as its GroupCreator, and addGroup and
 * setGroupHeaderPosition satisfy that interface by forwarding to the base class. Rows the base
 * class reports as headers show the location in a section label. Each row's lookup Uri becomes the
 * view tag that SmartGroupFragment opens on click.
 */
package com.lenovo.ideafriend.contacts.group;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.ContactsApplication;
import com.lenovo.ideafriend.contacts.list.UI.IdeaQuickContactBadge;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.ideafriend.contacts.widget.GroupingListAdapterWithHeader;

public class SmartGroupHeaderAdapter extends GroupingListAdapterWithHeader
        implements SmartGroupBuilder.GroupCreator {

    private final Context mContext;

    /**
     * Photo manager for this context; setPhoto requests every thumbnail through it.
     */
    private final ContactPhotoManager mContactPhotoManager;

    private final SmartGroupBuilder mSmartGroupBuilder;

    public SmartGroupHeaderAdapter(Context context) {
        super(context);
        mContext = context;
        mContactPhotoManager = ContactPhotoManager.getInstance(mContext);
        mSmartGroupBuilder = new SmartGroupBuilder(this);
    }

    public View newSmartGroupView(Context context, ViewGroup parent) {
        LayoutInflater from = LayoutInflater.from(context);
        View contactItemContainer = from.inflate(R.layout.smart_location_list_item, null);
        return contactItemContainer;
    }

    @Override
    protected void addGroups(Cursor cursor) {
        log("addGroups(), cursor = " + cursor);
        mSmartGroupBuilder.addGroups(cursor);
    }

    @Override
    protected View newStandAloneView(Context context, ViewGroup parent) {
        return newSmartGroupView(context, parent);
    }

    @Override
    protected void bindStandAloneView(View view, Context context, Cursor cursor) {
        bindView(view, context, cursor);
    }

    @Override
    protected View newChildView(Context context, ViewGroup parent) {
        return newSmartGroupView(context, parent);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor) {
        bindView(view, context, cursor);
    }

    @Override
    protected View newGroupView(Context context, ViewGroup parent) {
        return newSmartGroupView(context, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, int groupSize,
            boolean expanded) {
        log("bindGroupView()");
        bindView(view, context, cursor);
    }

    /**
     * Entry point for each bind callback; forwards to the two-argument overload.
     */
    public void bindView(View itemView, Context context, Cursor c) {
        log("bindView()");
        bindView(itemView, c);
    }

    @Override
    public void addGroup(int cursorPosition, int size, boolean expanded) {
        super.addGroup(cursorPosition, size, expanded);
    }

    @Override
    public void setGroupHeaderPosition(int cursorPosition) {
        super.setGroupHeaderPosition(cursorPosition);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    /**
     * Column indices follow SmartLocationCursorLoader's projection: 1 name, 2 number, 8 location.
     */
    protected void bindView(View itemView, Cursor c) {
        IdeaQuickContactBadge quickContact = (IdeaQuickContactBadge) itemView.findViewById(R.id.contact_badge);
        TextView name = (TextView) itemView.findViewById(R.id.name);
        TextView number = (TextView) itemView.findViewById(R.id.number);
        String nameStr = c.getString(1);
        String numberStr = c.getString(2);
        String location = c.getString(8);

        TextView contactsSectionHeaderRight = (TextView) itemView
                .findViewById(R.id.contacts_section_header_right);
        int position = c.getPosition();
        // Only a row at a header position shows the section label; other rows hide it so a
        // recycled view does not keep an earlier label. A null or empty location shows the
        // no_location string.
        if (isDateGroupHeader(position)) {
            if ((location != null) && (!location.equals(""))) {
                contactsSectionHeaderRight.setText(location);
            } else {
                contactsSectionHeaderRight.setText(R.string.no_location);
            }

            contactsSectionHeaderRight.setVisibility(View.VISIBLE);
        } else {
            contactsSectionHeaderRight.setVisibility(View.GONE);
        }

        // A contact without a name is listed by its number.
        if ((nameStr == null) || nameStr.equals("")) {
            nameStr = numberStr;
        }
        name.setText(nameStr);
        number.setText(numberStr);
        bindQuickContact(quickContact, c, itemView);
    }

    /**
     * Reads photo id (5), SIM indicator (6), lookup key (7) and contact id (3) from the current
     * row.
     */
    private void bindQuickContact(IdeaQuickContactBadge quickContact, Cursor c, View itemView) {
        quickContact.setShowSdnNumber(false);
        int phoneIndicate = c.getInt(6);
        long photoId = c.getLong(5);
        String lookupKey = c.getString(7);
        String number = c.getString(2);
        String displayName = c.getString(1);
        long contactId = c.getLong(3);

        Uri lookupUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
        // The tag is set even when null; SmartGroupFragment then falls back to reading the cursor
        // row.
        itemView.setTag(lookupUri);
        if (lookupUri != null) {
            quickContact.assignContactUri(lookupUri);
            quickContact.setTextPhotoEnable(true);
            // A positive photo id clears the SIM slot; otherwise the slot derived from the SIM
            // indicator is set on the badge.
            if (photoId > 0) {
                quickContact.setSimSlotIndex(-1);
                quickContact.isPhotoUriExist(String.valueOf(photoId));
            } else {
                quickContact.setSimSlotIndex(getSimSlotIndex(phoneIndicate));
                quickContact.isPhotoUriExist(null);
            }
            quickContact.assignContactUri(lookupUri);
        } else if ((number != null) && (number.length() > 0)) {
            quickContact.assignContactFromPhone(number, true);
        }

        if ((displayName == null) || displayName.equals("")) {
            displayName = number;
        }
        // A row tied to a SIM gets a negative photo id in place of its own: on dual-card devices
        // -3 for slot 0 and -4 for any other slot, otherwise -1. Example: an indicator mapped to
        // slot 1 gives -4.
        if (phoneIndicate > 0) {
            if (IdeafriendAdapterManager.getCallAdapter().isDualCard()) {
                int mSlot = getSimSlotIndex(phoneIndicate);
                if (mSlot == 0) {
                    photoId = -3;
                } else {
                    photoId = -4;
                }
            } else {
                photoId = -1;
            }
        }
        setPhoto(quickContact, photoId, displayName, lookupKey);
    }

    private void setPhoto(IdeaQuickContactBadge quickContact, long photoId, String displayName,
            String lookupKey) {
        ContactPhotoManager.DefaultImageRequest request = 
                new ContactPhotoManager.DefaultImageRequest(displayName, lookupKey);
        mContactPhotoManager.loadThumbnail(
                quickContact, photoId, null, false, request);
    }

    /**
     * Returns 0 on single-card devices; on dual-card devices SIMInfoWrapper maps the indicator id
     * to a slot.
     */
    public int getSimSlotIndex(int indicate) {
        int simId = 0;
        if (IdeafriendAdapterManager.getCallAdapter().isDualCard()) {
            SIMInfoWrapper simInfoWrapper = SIMInfoWrapper
                    .getDefault(ContactsApplication.getInstance());
            simId = simInfoWrapper.getSimSlotById(indicate);
        }
        return simId;
    }

    private void log(String log) {
        Log.e("SmartGroup", " " + log);
    }
}
