package com.lenovo.ideafriend.contacts.group;

/**
 * One group stored on a USIM card: its index on the card and its name.
 */
public class LenovoUsimGroup {
    /**
     * Both values are fixed at construction.
     */
    private final int mIndex;
    private final String mName;

    public LenovoUsimGroup(int index, String name) {
        mIndex = index;
        mName = name;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }
}
