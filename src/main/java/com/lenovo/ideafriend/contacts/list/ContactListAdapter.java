/*
 * Adapter for rows read with PROJECTION_CONTACT; each column index constant has to match its
 * position in that array. Each row is inflated from contact_list_item and bound as a
 * ContactListItemView. Binding fills in the count text on the first row, a section header or a
 * divider, the name in the user's chosen order, and a photo through the photo manager when photos
 * are on. getContactUri and getContactDisplayName let callers read one row by its position.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.preference.ContactsPreferences;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;

/**
 * Adapter of a list of contacts (rows of the contacts table): binds the name, the photo and the
 * section header of each row, and gives each row's contact URI and name.
 */
public abstract class ContactListAdapter extends ContactEntryListAdapter {
    /**
     * Array order fixes the column indexes below, so reordering it means updating those constants.
     * Column 8 is requested by a literal column name rather than a Contacts constant.
     */
    protected static final String[] PROJECTION_CONTACT = new String[] {
        Contacts._ID,                           // 0
        Contacts.DISPLAY_NAME_PRIMARY,          // 1
        Contacts.CONTACT_PRESENCE,              // 2
        Contacts.CONTACT_STATUS,                // 3
        Contacts.PHOTO_ID,                      // 4
        Contacts.PHOTO_THUMBNAIL_URI,           // 5
        Contacts.LOOKUP_KEY,                    // 6
        Contacts.IS_USER_PROFILE,               // 7
        "indicate_phone_or_sim_contact",        // 8
        Contacts.STARRED,                       // 9
        Contacts.SORT_KEY_PRIMARY,              // 10
        Contacts.DISPLAY_NAME_ALTERNATIVE,      // 11
    };

    /**
     * Each index must equal the position noted beside its column in PROJECTION_CONTACT.
     */
    protected static final int CONTACT_ID_COLUMN_INDEX = 0;
    protected static final int CONTACT_DISPLAY_NAME_COLUMN_INDEX = 1;
    protected static final int CONTACT_DISPLAY_NAME_ALTERNATIVE_COLUMN_INDEX = 11;
    protected static final int CONTACT_PHOTO_ID_COLUMN_INDEX = 4;
    protected static final int CONTACT_PHOTO_URI_COLUMN_INDEX = 5;
    protected static final int CONTACT_LOOKUP_KEY_COLUMN_INDEX = 6;
    protected static final int CONTACT_IS_USER_PROFILE = 7;
    protected static final int CONTACT_INDICATE_PHONE_SIM_INDEX = 8;

    public ContactListAdapter(Context context) {
        super(context);
    }

    protected String[] getProjection() {
        return PROJECTION_CONTACT;
    }

    /** The lookup URI of the contact of the row; null if there is no such row. */
    public Uri getContactUri(int position) {
        // Moves the shared cursor, so its position afterwards is this row, not the one a caller
        // left it at.
        final Cursor cursor = getCursor(0);
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        final long contactId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
        final String lookupKey = cursor.getString(CONTACT_LOOKUP_KEY_COLUMN_INDEX);
        if (lookupKey == null) {
            // Without a lookup key the URI is the plain id URI. For example, id 42 gives
            // Contacts.CONTENT_URI with "/42" appended.
            return android.content.ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        }
        return Contacts.getLookupUri(contactId, lookupKey);
    }

    /** The name of the contact of the row; null if there is no such row. */
    public String getContactDisplayName(int position) {
        final Cursor cursor = getCursor(0);
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor.getString(CONTACT_DISPLAY_NAME_COLUMN_INDEX);
    }

    @Override
    protected View newView(Context context, int position, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
    }

    @Override
    protected void bindView(View itemView, int position, Cursor cursor) {
        final ContactListItemView view = (ContactListItemView) itemView;
        bindSectionHeaderAndDivider(view, position, cursor);
        // The display-order preference is read on every bind: the alternative order shows column
        // 11, and any other order shows column 1.
        view.setDisplayName(cursor.getString(
                ContactsPreferences.getDisplayOrder(mContext)
                        == ContactsPreferences.DISPLAY_ORDER_ALTERNATIVE
                        ? CONTACT_DISPLAY_NAME_ALTERNATIVE_COLUMN_INDEX
                        : CONTACT_DISPLAY_NAME_COLUMN_INDEX));
        // With photos off, the photo view is removed from the row instead of being left showing a
        // recycled image.
        if (getDisplayPhotos()) {
            bindPhoto(view, cursor);
        } else {
            view.removePhotoView();
        }
    }

    protected void bindSectionHeaderAndDivider(ContactListItemView view, int position,
            Cursor cursor) {
        // Only the first row outside search mode shows the count; every other row clears it
        // because rows are recycled.
        if (position == 0 && !isSearchMode()) {
            view.setCountView(getContactsCount());
        } else {
            view.setCountView(null);
        }
        // A row that begins a section shows the header and hides its divider; any other row shows
        // the divider. In search mode there are no headers.
        if (isSectionHeaderDisplayEnabled() && !isSearchMode()) {
            final String header = getSectionHeader(position);
            view.setSectionHeader(header);
            view.setDividerVisible(header == null);
        } else {
            view.setSectionHeader(null);
            view.setDividerVisible(true);
        }
    }

    protected void bindPhoto(ContactListItemView view, Cursor cursor) {
        final TextPhotoImageView photo = view.getPhotoView();
        // A null photo id is read as 0, and 0 is passed to the view as null.
        final long photoId = cursor.isNull(CONTACT_PHOTO_ID_COLUMN_INDEX) ? 0
                : cursor.getLong(CONTACT_PHOTO_ID_COLUMN_INDEX);
        final String name = cursor.getString(CONTACT_DISPLAY_NAME_COLUMN_INDEX);
        photo.setTextPhotoEnable(true);
        photo.isPhotoUriExist(photoId == 0 ? null : String.valueOf(photoId));
        final ContactPhotoManager loader = getPhotoLoader();
        // Without a photo loader the view receives only the name and no image is requested.
        if (loader == null) {
            photo.setConatctName(name);
            return;
        }
        // Contacts stored on a SIM (indicator > 0) get the SIM picture instead of the default.
        final boolean simContact = cursor.getInt(CONTACT_INDICATE_PHONE_SIM_INDEX) > 0;
        // A contact whose indicator column is above 0 gets the SIM drawable as its default image;
        // the request also carries the name and lookup key.
        loader.loadThumbnail(photo, photoId,
                simContact ? ContactPhotoManager.getSimDrawble(false, false) : null, false,
                new ContactPhotoManager.DefaultImageRequest(name,
                        cursor.getString(CONTACT_LOOKUP_KEY_COLUMN_INDEX)));
    }
}
