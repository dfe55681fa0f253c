/*
 * Loads the contacts that belong to one group in two steps. It first queries the Data table for
 * group-membership rows with this group id and collects their contact ids. It then sets the
 * selection "_id IN (...)" and lets the CursorLoader base class run its own query with that
 * selection.
 */
package com.lenovo.ideafriend.contacts.group;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;

public final class GroupMemberLoader extends CursorLoader {
    private final long mGroupId;

    public GroupMemberLoader(Context context, long groupId) {
        super(context);
        mGroupId = groupId;
    }
    /**
     * Data content URI with the directory parameter set to the default directory.
     */
    private Uri createGroupUri() {
        return ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                        String.valueOf(ContactsContract.Directory.DEFAULT))
                        .build();
    }

    public static class GroupDetailQuery {
        public static final String[] PROJECTION = new String[] {
            ContactsContract.Data.CONTACT_ID
        };
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        // A negative group id returns null without any query.
        if (mGroupId >= 0) {
            StringBuilder contactIds = new StringBuilder();
            Cursor c = null;
            try {
                c = getContext().getContentResolver().query(
                    createGroupUri(), GroupDetailQuery.PROJECTION,
                    GroupMembership.MIMETYPE + " = ?  AND " + GroupMembership.GROUP_ROW_ID + " = ? ",
                    new String[] {
                        GroupMembership.CONTENT_ITEM_TYPE,
                        String.valueOf(mGroupId) }, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        long contact_id = c.getLong(0);
                    contactIds.append(contact_id).append(",");
                    }
                    // Drops the trailing comma: members 5 and 9 give "5,9," and then "5,9". With
                    // no members the list stays empty.
                    if (contactIds != null && contactIds.length() > 0) {
                        contactIds = contactIds.deleteCharAt(contactIds.length() - 1);
                    }
                    setSelection(createGroupMemberLoaderSelection(contactIds));
                    // A NullPointerException from the base query is swallowed, so the result stays
                    // null.
                    try {
                    cursor = super.loadInBackground();
                } catch (NullPointerException e) {
                    }
                }
            } catch (Exception e) {
                // Any other failure is printed and null is returned.
                e.printStackTrace();
            } finally {
                // The membership cursor is closed whether the query succeeds or fails.
                if (c != null)
                c.close();
            }
        }
        return cursor;
    }

    private String createGroupMemberLoaderSelection(StringBuilder contactIds) {
        final String contactIdsString = contactIds.toString();
        // For ids "5,9" this yields "_id IN (5,9)"; an empty list yields "_id IN ()".
        final String select = "_id IN (" + contactIdsString + ")";
        return select;
    }

}
