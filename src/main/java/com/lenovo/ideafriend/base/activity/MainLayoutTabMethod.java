/*
 * Packs the layout positions of four tabs into one int, four bits per tab. Index 1 (dial) uses
 * bits 0 to 3, index 2 (call) bits 4 to 7, index 3 (contact) bits 8 to 11, and index 4 bits 12 to
 * 15. The getter reads one nibble, and the setters build or replace nibbles.
 */
package com.lenovo.ideafriend.base.activity;

import android.util.Log;

public class MainLayoutTabMethod {
	
    public final static String FIRST_SET_TAB = "first_set_tab";
    public final static String TAB_TAG = "mainlayout_tab_tag";
    public final static String LAST_SUPPORT_VOICE = "last.support.voice";

    public final static int DIAL_INDEX = 1;
    public final static int CALL_INDEX = 2;
    public final static int CONTACT_INDEX = 3;
    public final static int YELLOWPAGE_INDEX = 4;
    
   

    /**
     * According to index to calculate the tab layout postion
     * 
     * @param value
     * @param index
     * @return
     */
    public static int getLayoutPostion(int value, int index) {
        // Shifts right by 4 times (index minus 1) and keeps the low nibble. For example, value
        // 0x4321 with index 3 gives (0x4321 >> 8) & 0xF = 3. Only indexes 1 to 4 read a defined
        // field.
        return (value >> (index - 1) * 4) & 0x0F;
    }

    /**
     * fist set tab layout position
     * 
     * @param dialPostion
     * @param callPosition
     * @param contactPosition
     * @param groupPosition
     * @return the current value
     */
    public static int setLayoutPosition(int dialPostion, int callPosition,
            int contactPosition, int groupPosition) {
        // Each position must fit 0 to 15, or it spills into the next field. For example, (1, 2, 3,
        // 4) gives 0x4321.
        return dialPostion << 0 | callPosition << 4 | contactPosition << 8
                | groupPosition << 12;
    }

    public static int setLayoutPosition(int value, int position,
            int layoutPositon) {
        // The mask clears the target nibble and keeps only the low 16 bits. For example, value
        // 0x4321, position 5, index 2 gives (0x4321 & 0xFF0F) | (5 << 4) = 0x4351. For an unknown
        // index, the mask stays 0xFFFF, so the new bits are ORed over the old ones without
        // clearing them.
        int mask = 0x0;
        switch (layoutPositon) {
        case DIAL_INDEX:
            mask = 0xFFF0;
            break;
        case CALL_INDEX:
            mask = 0xFF0F;
            break;
        case CONTACT_INDEX:
            mask = 0xF0FF;
            break;
        case YELLOWPAGE_INDEX:
            mask = 0x0FFF;
            break;
        default:
            mask = 0xFFFF;
            break;
        }
        Log.d("Lijuan", "position" + position + "mask" + mask
                + "layoutPositon" + layoutPositon);
        return (value & mask) | (position << ((layoutPositon - 1) * 4));
    }
}
