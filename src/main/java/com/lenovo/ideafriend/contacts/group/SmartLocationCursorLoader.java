/*
 * Loads contact rows from the group_by_location path under Constants.CONTACTS_URI_BASE, with the
 * caller's selection and no arguments or sort order.
 */
package com.lenovo.ideafriend.contacts.group;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

import com.lenovo.ideafriend.contacts.util.Constants;

/**
 * Loader for contacts grouped by location
 */
public final class SmartLocationCursorLoader extends CursorLoader {
    /**
     * Other classes read these columns by index, e.g. 3 contact id, 7 lookup key, 8 location, so
     * their order must stay fixed.
     */
    private static final String[] COLUMNS = new String[] {
            "_id", "vds_name", "vds_phone_number",
            "vds_contact_id", "vds_raw_contact_id", "vds_photo_id", "vds_indicate_phone_sim",
            "vds_lookup", "vds_locations"
    };

    private static final Uri CONTACTS_URI = Uri.parse(Constants.CONTACTS_URI_BASE
            + "/group_by_location");

    public SmartLocationCursorLoader(Context context, String clause) {
        super(context, CONTACTS_URI, COLUMNS, clause, null, null);
    }
}
