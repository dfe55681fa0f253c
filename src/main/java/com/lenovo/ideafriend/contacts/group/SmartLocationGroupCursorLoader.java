/*
 * Loads one row per location group from the location_groups path, with id, count and location
 * columns and no selection, arguments or sort order.
 */
package com.lenovo.ideafriend.contacts.group;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

import com.lenovo.ideafriend.contacts.util.Constants;

/**
 * Loader for location groups
 */
public final class SmartLocationGroupCursorLoader extends CursorLoader {
    private static final String[] COLUMNS = new String[] {
            "_id", "vds_count", "vds_locations"
    };

    private static final Uri CONTACTS_URI = Uri.parse(Constants.CONTACTS_URI_BASE
            + "/location_groups");

    public SmartLocationGroupCursorLoader(Context context) {
        super(context, CONTACTS_URI, COLUMNS, null, null, null);
    }
}
