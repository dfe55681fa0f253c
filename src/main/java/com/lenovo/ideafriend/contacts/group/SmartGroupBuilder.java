/*
 * Walks a cursor whose rows are grouped by a section string in column 8 and reports to a
 * GroupCreator each position where a new header starts. The first row always starts a header.
 * After that, a header starts wherever the section changes to a different non-empty value or first
 * turns empty after a non-empty one. The cursor is left past its last row.
 */
package com.lenovo.ideafriend.contacts.group;

import android.database.Cursor;
import android.util.Log;

public class SmartGroupBuilder {
    public interface GroupCreator {
        void setGroupHeaderPosition(int groupPosition);
    }
    private final GroupCreator mGroupCreator;

    public SmartGroupBuilder(GroupCreator adapter) {
        mGroupCreator = adapter;
    }

    public void addGroups(Cursor cursor) {
        int count = cursor.getCount();
        log("addGroups(), cursor count = " + count);
        // An empty cursor reports no header.
        if (count == 0) {
            return;
        }
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            return;
        }
        int position = cursor.getPosition();
        setGroupHeaderPosition(position);
        String mPreSection = cursor.getString(8);
        while (cursor.moveToNext()) {
            String section = cursor.getString(8);
            // Trace for sections "A","A","","","B": headers at 0, 2 and 4. Row 1 repeats "A", row
            // 2 is the first empty one after "A", row 3 repeats empty, and row 4 changes to "B". A
            // null section is caught by the first test, so equals is never called on null.
            if ((section == null || section.equals("")) || section.equals(mPreSection)) {
                if (section != null && !section.equals("")) {
                    mPreSection = section;
                } else if (mPreSection != null && !mPreSection.equals("")) {
                    mPreSection = section;
                    position = cursor.getPosition();
                    setGroupHeaderPosition(position);
                } else {
                    mPreSection = section;
                }
            } else {
                mPreSection = section;
                position = cursor.getPosition();
                setGroupHeaderPosition(position);
            }
        }
    }

     /**
      * Forwards to the creator given to the constructor.
      */
     public void setGroupHeaderPosition(int groupPosition) {
        mGroupCreator.setGroupHeaderPosition(groupPosition);

    }

    private void log(String log) {
        Log.i("SmartGroupBuilder", log);
    }

}
