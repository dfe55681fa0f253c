package com.lenovo.ideafriend.contacts;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;
import android.provider.ContactsContract.Groups;

/**
 * Loads the metadata of one group: its account, id and title, and whether it is read-only.
 */
public final class GroupMetaDataLoader extends CursorLoader {
    /**
     * The index comments must follow the array order; readers of the cursor use these positions.
     */
    private static final String[] COLUMNS = new String[] {
        Groups.ACCOUNT_NAME,        // 0
        Groups.ACCOUNT_TYPE,        // 1
        Groups.DATA_SET,            // 2
        Groups._ID,                 // 3
        Groups.TITLE,               // 4
        Groups.AUTO_ADD,            // 5
        Groups.FAVORITES,           // 6
        Groups.GROUP_IS_READ_ONLY,  // 7
        Groups.DELETED,             // 8
    };

    public GroupMetaDataLoader(Context context, Uri groupUri) {
        // Groups without an account type or name are filtered out, so such a group loads as an
        // empty cursor.
        super(context, ensureIsGroupUri(groupUri), COLUMNS, Groups.ACCOUNT_TYPE + " NOT NULL AND "
                + Groups.ACCOUNT_NAME + " NOT NULL", null, null);
    }

    /** The group URI must name a group of the contacts provider. */
    private static Uri ensureIsGroupUri(final Uri groupUri) {
        if (groupUri == null) {
            throw new IllegalArgumentException("Uri must not be null");
        }
        // A plain text prefix test: the URI must begin with the groups content URI spelled
        // exactly, e.g. .../groups/5.
        if (!groupUri.toString().startsWith(Groups.CONTENT_URI.toString())) {
            throw new IllegalArgumentException("Invalid group Uri: " + groupUri);
        }
        return groupUri;
    }
}
