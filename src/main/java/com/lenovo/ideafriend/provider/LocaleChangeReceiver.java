/*
 * Reacts to a broadcast by passing the current configuration locale to
 * IdeaFriendProvider.changeLocale. It then retitles the four built-in contact groups in the system
 * Contacts provider with strings localized for that locale. The groups are found by the id stored
 * in their NOTES column rather than by title, because the titles themselves change with the
 * language. OpenMarketUtils.isLnvDevice() decides whether the query and the updates are also
 * restricted to the local phone account. Groups that are missing are not created, and any failure
 * is printed and swallowed.
 */
package com.lenovo.ideafriend.provider;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.util.Log;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;

import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read from the context's current resource configuration rather than from intent extras.
        Locale locale = context.getResources().getConfiguration().locale;
        IdeaFriendProvider.changeLocale(locale);          
        updateDefaultGroup(context);
    }
    
    private void updateDefaultGroup(Context context) {
        Log.i("KING", "update DefaultGroup run ..");
        ContentResolver resolver = context.getContentResolver();
        // On isLnvDevice devices these account values filter both the query and the updates, and
        // they are also written into the values. The empty data set is stored as Groups.DATA_SET.
        String GROUP_ACCOUNT_TYPE = "Local Phone Account";
        String GROUP_ACCOUNT_NAME = "Phone";
        String OGROUP_DATA_SET = "";

        // Column order matters, because the loop below reads NOTES with getString(1) and index 0
        // is TITLE.
        final String[] GROUPS_PROJECTION = new String[] {
            Groups.TITLE,
            Groups.NOTES,
        };
        Cursor cursor = null;
        // Group notes & group names
        final String sGroupNameFamily = context.getResources().getString(
                R.string.defaultGroupName_family);
        final String sGroupNameFriend = context.getResources().getString(
                R.string.defaultGroupName_friend);
        final String sGroupNameCoWorker = context.getResources().getString(
                R.string.defaultGroupName_companyworker);
        boolean bFamilyExist = false;
        boolean bFriendExist = false;
        boolean bCoWorkerExist = false;
        boolean bVipExist = false;
        // NOTES ids that mark the built-in groups, paired below as "1" with vip, "2" with family,
        // "3" with friend and "4" with co-worker.
        String groupFamilyId = "2";
        String groupFriendId = "3";
        String groupCompanyworkerId = "4";
        String groupVipId = "1";

        String sGroupNameVip = null;
        sGroupNameVip = context.getResources().getString(R.string.defaultGroupName_vip);

        try {
            String selection = null;
            String[] selectArg = null;
            
            // Both branches require the group to be not deleted, read-only and with non-null
            // notes, so user-made groups are never matched. The isLnvDevice branch binds its two ?
            // args in order: account name first, then account type.
            if (OpenMarketUtils.isLnvDevice()) {
                selection = Groups.ACCOUNT_NAME + " =? AND " + Groups.ACCOUNT_TYPE
                + "= ?" + " AND " + Groups.DELETED + " = '0'" + " AND "
                + Groups.GROUP_IS_READ_ONLY + " = '1'" + " AND " + Groups.NOTES + " NOT NULL";

                selectArg = new String[] {
                    GROUP_ACCOUNT_NAME, GROUP_ACCOUNT_TYPE
                };
            } else {
                selection = Groups.DELETED + "='0' AND "
                + Groups.GROUP_IS_READ_ONLY
                + " =" + "'1'" + " AND " + Groups.NOTES + " NOT NULL";

                selectArg = null;
            }
            cursor = resolver.query(Groups.CONTENT_URI,
                    GROUPS_PROJECTION, selection, selectArg, null);

            // Each row sets the flag whose id equals its NOTES. A row with other notes, such as
            // "5", sets nothing, and duplicate rows for one id just set the same flag again. On
            // these digit strings equalsIgnoreCase behaves like equals.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String GroupNameId = cursor.getString(1);
                    if (null != GroupNameId) {
                        if (GroupNameId.equalsIgnoreCase(groupVipId)) {
                            bVipExist = true;
                        }
                        if (GroupNameId.equalsIgnoreCase(groupFamilyId)) {
                            bFamilyExist = true;
                        }
                        if (GroupNameId.equalsIgnoreCase(groupFriendId)) {
                            bFriendExist = true;
                        }
                        if (GroupNameId.equalsIgnoreCase(groupCompanyworkerId)) {
                            bCoWorkerExist = true;
                        }
                    }
                }
            }
            // These three arrays are parallel: index i links a found flag, a localized title and a
            // NOTES id. Reordering one of them without the others would write the wrong title onto
            // a group.
            boolean[] defaultGroupExist = new boolean[] {
                    bVipExist, bFamilyExist, bFriendExist, bCoWorkerExist
            };

            String[] defaultGroups = new String[] {
                    sGroupNameVip, sGroupNameFamily, sGroupNameFriend, sGroupNameCoWorker
            };
            String[] defaultGroupsId = new String[] {
                    groupVipId, groupFamilyId, groupFriendId, groupCompanyworkerId
            };

            for (int i = 0; i < defaultGroups.length; i++) {
                // A fresh ContentValues for each group, so no field leaks from one iteration into
                // the next.
                ContentValues values = new ContentValues();
                final int ISGROUPREADONLY = 1;
                if (OpenMarketUtils.isLnvDevice()) {
                    values.put(Groups.ACCOUNT_TYPE, GROUP_ACCOUNT_TYPE);
                    values.put(Groups.ACCOUNT_NAME, GROUP_ACCOUNT_NAME);
                    values.put(Groups.DATA_SET, OGROUP_DATA_SET);
                }
                
                values.put(Groups.TITLE, defaultGroups[i]);
                values.put(Groups.NOTES, defaultGroupsId[i]);
                values.put(Groups.GROUP_IS_READ_ONLY, ISGROUPREADONLY);

                // Only groups found by the query are updated, and missing ones are left absent.
                // The whole values set is written, so NOTES and GROUP_IS_READ_ONLY are rewritten
                // with the same values, and on isLnvDevice devices the account fields are
                // rewritten too.
                if (defaultGroupExist[i]) {
                    // if group exist, updating group title
                    final String sGroupIDs = String.valueOf(defaultGroupsId[i]);
                    String updateSelection = null;
                    String[] updateArgs = null;
                    
                    // The update args bind in order name, type, id. Unlike the query, neither
                    // filter checks DELETED or GROUP_IS_READ_ONLY. On other devices, a group of
                    // any account whose notes match the id is retitled.
                    if (OpenMarketUtils.isLnvDevice()) {
                        updateSelection = Groups.ACCOUNT_NAME + " =? AND " + Groups.ACCOUNT_TYPE + " = ?" + " AND " + Groups.NOTES + " = "
                        + "?";
                        updateArgs = new String[] {
                                GROUP_ACCOUNT_NAME, GROUP_ACCOUNT_TYPE, sGroupIDs
                        };
                    } else {
                        updateSelection = Groups.NOTES + "=?";
                        updateArgs = new String[] {
                            sGroupIDs
                        };
                    }

                    resolver.update(Groups.CONTENT_URI,
                        values, updateSelection, updateArgs);
                }

            }

        } catch (Exception e) {
            // Any exception from the resolver or the resources is printed and dropped, and the
            // broadcast still returns normally.
            e.printStackTrace();
        } finally {
            // The cursor is null if the query threw or returned null, and otherwise it is closed
            // on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
