package com.lenovo.ideafriend.contacts.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;

/**
 * Adapter of a list of contacts given as a cursor of contacts rows (columns _id, display name,
 * lookup key, photo id, in this order), e.g. the members of a group; each row is a
 * {@link ContactListItemView}.
 */
public class ContactTileAdapter extends BaseAdapter {
    /** What the list shows. */
    public enum DisplayType {
        /** The members of a group. */
        GROUP_MEMBERS,
        /** Starred and frequently contacted contacts. */
        STREQUENT
    }

    /** Told when a contact of the list is chosen. */
    public interface Listener {
        void onContactSelected(Uri contactUri, Rect targetRect);
    }

    /**
     * Column positions the cursor passed to setContactCursor must follow.
     */
    private static final int ID_INDEX = 0;
    private static final int NAME_INDEX = 1;
    private static final int LOOKUP_INDEX = 2;
    private static final int PHOTO_ID_INDEX = 3;

    private final Context mContext;
    private final Listener mListener;
    private final int mColumnCount;
    private final DisplayType mDisplayType;
    private ContactPhotoManager mPhotoManager;
    private Cursor mCursor;

    public ContactTileAdapter(Context context, Listener listener, int numCols,
            DisplayType displayType) {
        mContext = context;
        mListener = listener;
        mColumnCount = numCols;
        mDisplayType = displayType;
    }

    public void setPhotoLoader(ContactPhotoManager photoLoader) {
        mPhotoManager = photoLoader;
    }

    public void setContactCursor(Cursor cursor) {
        // The adapter never closes a cursor, neither this one nor the one it replaces.
        mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A closed cursor counts as empty.
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // The cursor itself, moved to the row; it stays valid only until the next move.
        return mCursor != null && mCursor.moveToPosition(position) ? mCursor : null;
    }

    @Override
    public long getItemId(int position) {
        return getContactIdByPosition(position);
    }

    /** The id of the contact of the row; -1 if there is no such row. */
    public long getContactIdByPosition(int position) {
        // Moves the shared cursor, so a later read without moving sees this row.
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return -1;
        }
        return mCursor.getLong(ID_INDEX);
    }

    /** The lookup URI of the contact of the row; null if there is no such row. */
    public Uri getContactUri(int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return null;
        }
        return Contacts.getLookupUri(mCursor.getLong(ID_INDEX), mCursor.getString(LOOKUP_INDEX));
    }

    /** The default (else the first) phone number of the contact of the row; null if none. */
    public String getNumber(int position) {
        final long contactId = getContactIdByPosition(position);
        if (contactId < 0) {
            return null;
        }
        // Queries on the calling thread, one query per call.
        final Cursor c = mContext.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?",
                new String[] { String.valueOf(contactId) },
                Phone.IS_SUPER_PRIMARY + " DESC, " + Phone._ID);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactListItemView view = convertView instanceof ContactListItemView
                ? (ContactListItemView) convertView : (ContactListItemView) LayoutInflater.from(
                        mContext).inflate(R.layout.contact_list_item, parent, false);
        // mCursor is not null here: getCount is 0 without a cursor, so the list asks for no views.
        if (!mCursor.moveToPosition(position)) {
            return view;
        }
        final String name = mCursor.getString(NAME_INDEX);
        // A reused row may still show a header or count from an earlier bind.
        view.setSectionHeader(null);
        view.setCountView(null);
        view.setDisplayName(name);
        // A null photo id counts as 0, no photo.
        final long photoId = mCursor.isNull(PHOTO_ID_INDEX) ? 0 : mCursor.getLong(PHOTO_ID_INDEX);
        final TextPhotoImageView photo = view.getPhotoView();
        photo.setTextPhotoEnable(true);
        photo.isPhotoUriExist(photoId == 0 ? null : String.valueOf(photoId));
        if (mPhotoManager != null) {
            mPhotoManager.loadThumbnail(photo, photoId, null, false,
                    new ContactPhotoManager.DefaultImageRequest(name,
                            mCursor.getString(LOOKUP_INDEX)));
        } else {
            // Without a photo manager only the name is set on the photo view.
            photo.setConatctName(name);
        }
        if (mListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Rect target = new Rect();
                    v.getGlobalVisibleRect(target);
                    // The URI is read at click time from whatever row the cursor has at this
                    // position then.
                    mListener.onContactSelected(getContactUri(position), target);
                }
            });
        }
        return view;
    }
}
