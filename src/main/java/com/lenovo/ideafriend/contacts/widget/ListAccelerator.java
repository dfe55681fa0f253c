package com.lenovo.ideafriend.contacts.widget;

/**
 * The fast-scroll help of a contact list: the list tells the adapter whether it is wanted (not
 * while searching) and where its visible part lies.
 */
public class ListAccelerator {

    /** What the list tells its adapter. */
    public interface Interface {
        /** Whether the accelerator is wanted now. */
        boolean isNeeded();

        /** The height covered at the top of the list, in pixels. */
        int getTopOffset();

        /** The height of the list that is visible, in pixels. */
        int getVisibleOffset();

        /** How many partitions come before the contacts (-1: none known). */
        int getAbovePartitionCount();
    }
}
