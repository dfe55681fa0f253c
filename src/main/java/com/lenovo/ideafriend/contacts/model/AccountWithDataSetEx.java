package com.lenovo.ideafriend.contacts.model;

/**
 * An account with the SIM slot it stands for (SIM accounts); -1 for accounts that are no SIM.
 */
public class AccountWithDataSetEx extends AccountWithDataSet {
    /**
     * Stays -1 for accounts made with the data-set constructor.
     */
    public int mSlotId = -1;
    private String mDisplayName;

    public AccountWithDataSetEx(String name, String type, String dataSet) {
        super(name, type, dataSet);
    }

    public AccountWithDataSetEx(String name, String type, int slotId) {
        // SIM accounts never carry a data set.
        super(name, type, null);
        mSlotId = slotId;
    }

    /** A SIM account with the name the card shows (its operator's), null if it has none. */
    public AccountWithDataSetEx(String name, String type, int slotId, String displayName) {
        this(name, type, slotId);
        // May be null, for a card without a name.
        mDisplayName = displayName;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
