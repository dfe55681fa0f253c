package com.lenovo.ideafriend.contacts.detail;

/**
 * A detail screen that reloads its data when ContactDetailForceLoadContentObserver sees the
 * contacts change.
 */
public interface OnContactDetailUpdateDataInterface {
    /**
     * Called when the contacts change; the screen reads its data anew.
     */
    public void updateData();
}
