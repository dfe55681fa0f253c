package com.lenovo.ideafriend.contacts.list;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * A section indexer built from the titles and row counts of the sections of a contacts list
 * (the address book index the contacts provider puts in the cursor's extras).
 */
public class ContactsSectionIndexer implements SectionIndexer {
    /**
     * This is the caller's titles array, normalized in place by the constructor.
     */
    private String[] mSections;
    private int[] mPositions;
    private int mCount;
    private static final String BLANK_HEADER_STRING = " ";

    /**
     * @param sections the titles of the sections, in order
     * @param counts the number of rows of each section
     */
    public ContactsSectionIndexer(String[] sections, int[] counts) {
        // Both arrays are required: null throws, and unequal lengths are rejected.
        if (sections == null || counts == null) {
            throw new NullPointerException();
        }
        if (sections.length != counts.length) {
            throw new IllegalArgumentException(
                    "The sections and counts arrays must have the same length");
        }
        this.mSections = sections;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            // Null or empty titles become a single space, so every section has a header. Other
            // titles are trimmed, e.g. " A " becomes "A".
            if (TextUtils.isEmpty(mSections[i])) {
                mSections[i] = BLANK_HEADER_STRING;
            } else if (!mSections[i].equals(BLANK_HEADER_STRING)) {
                mSections[i] = mSections[i].trim();
            }
            // Each entry is the first row of its section: counts {2,0,3} give positions {0,2,2}
            // and mCount 5.
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        // A section out of range gives -1 rather than throwing.
        if (section < 0 || section >= mSections.length) {
            return -1;
        }
        return mPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Rows at or past mCount belong to no section.
        if (position < 0 || position >= mCount) {
            return -1;
        }
        // On a miss, binarySearch returns -(insertion point)-1, and the section before the
        // insertion point holds the row. With {0,2,2}, position 3 gives -4, hence section 2.
        int index = Arrays.binarySearch(mPositions, position);
        // Several sections may start at the same position (empty sections); the last of them
        // holds the row.
        return index >= 0 ? index : -index - 2;
    }
}
