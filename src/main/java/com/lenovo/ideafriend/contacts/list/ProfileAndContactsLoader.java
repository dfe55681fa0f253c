/*
 * A CursorLoader whose load can put the user's profile rows ahead of the contact rows in one
 * MergeCursor. The profile is queried with the contacts' projection, which is why setProjection
 * keeps a copy; so a load with the profile on needs setProjection first. The merged cursor's
 * extras are the contacts cursor's own index when the provider gave one. Otherwise they are a
 * title and count index worked out by walking the contact rows once.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.ContactsContract.Profile;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's own profile (when asked for) followed by the contacts, in one cursor whose
 * extras carry the address book index (section titles and counts) of the contacts.
 */
public class ProfileAndContactsLoader extends CursorLoader {
    private static final String TAG = "ProfileAndContactsLoader";

    /** Cursor extras of the address book index, as the contacts list reads them. */
    public static final String EXTRA_INDEX_TITLES = "address_book_index_titles";
    public static final String EXTRA_INDEX_COUNTS = "address_book_index_counts";

    /**
     * False by default, so only contacts are loaded.
     */
    private boolean mLoadProfile;
    private String[] mProjection;

    public ProfileAndContactsLoader(Context context) {
        super(context);
    }

    public void setLoadProfile(boolean flag) {
        mLoadProfile = flag;
    }

    @Override
    public void setProjection(String[] projection) {
        super.setProjection(projection);
        mProjection = projection;
    }

    @Override
    public Cursor loadInBackground() {
        List<Cursor> cursors = new ArrayList<Cursor>();
        if (mLoadProfile) {
            // Added first, so the profile rows come at the top of the merged cursor.
            cursors.add(loadProfile());
        }
        final Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            // When the contacts query gives nothing, the whole load is null, even with a profile
            // loaded.
            return null;
        }
        cursors.add(cursor);
        // The index is taken from the contacts cursor alone, so profile rows are not counted in
        // it.
        final Bundle extras = indexExtras(cursor);
        return new MergeCursor(cursors.toArray(new Cursor[cursors.size()])) {
            // Overridden so that readers of the merged cursor see the contacts' index.
            @Override
            public Bundle getExtras() {
                return extras;
            }
        };
    }

    /** The profile row, if the user has one, in a cursor with the list's columns. */
    private MatrixCursor loadProfile() {
        final MatrixCursor matrix = new MatrixCursor(mProjection);
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(Profile.CONTENT_URI, mProjection,
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Object[] row = new Object[mProjection.length];
                    for (int i = 0; i < row.length; i++) {
                        // Blobs such as photos stay bytes; every other column is kept as its
                        // string form, and a null field stays null.
                        row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(i)
                                : cursor.getString(i);
                    }
                    matrix.addRow(row);
                }
            }
        } catch (RuntimeException e) {
            // A failing profile query leaves the profile cursor empty, and the contacts still
            // load.
            Log.w(TAG, "No profile: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return matrix;
    }

    /**
     * The provider's address book index when it gave one; otherwise one worked out from the
     * rows' sort keys (first letter, "#" for anything that is no Latin letter).
     */
    private static Bundle indexExtras(Cursor cursor) {
        final Bundle given = cursor.getExtras();
        if (given != null && given.containsKey(EXTRA_INDEX_TITLES)) {
            // The provider's index is passed through as it is.
            return given;
        }
        int column = cursor.getColumnIndex("sort_key");
        // Falls back to display_name; with neither column the extras are empty.
        if (column == -1) {
            column = cursor.getColumnIndex("display_name");
        }
        final Bundle extras = new Bundle();
        if (column == -1) {
            return extras;
        }
        final ArrayList<String> titles = new ArrayList<String>();
        final ArrayList<Integer> counts = new ArrayList<Integer>();
        // The caller's cursor position is saved and restored around the walk.
        final int position = cursor.getPosition();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final String key = cursor.getString(column);
            // Example: keys "anna", "Bob", "bert", "3com" and null give titles A, B, # and counts
            // 1, 2, 2. Only neighbouring rows merge, so an unsorted cursor can repeat a title.
            String title = "#";
            if (key != null && key.length() > 0) {
                final char c = Character.toUpperCase(key.charAt(0));
                if (c >= 'A' && c <= 'Z') {
                    title = String.valueOf(c);
                }
            }
            final int last = titles.size() - 1;
            if (last >= 0 && titles.get(last).equals(title)) {
                counts.set(last, counts.get(last) + 1);
            } else {
                titles.add(title);
                counts.add(1);
            }
        }
        cursor.moveToPosition(position);
        // Bundle takes an int[], so the boxed counts are copied out.
        final int[] countArray = new int[counts.size()];
        for (int i = 0; i < countArray.length; i++) {
            countArray[i] = counts.get(i);
        }
        extras.putStringArray(EXTRA_INDEX_TITLES, titles.toArray(new String[titles.size()]));
        extras.putIntArray(EXTRA_INDEX_COUNTS, countArray);
        return extras;
    }
}
