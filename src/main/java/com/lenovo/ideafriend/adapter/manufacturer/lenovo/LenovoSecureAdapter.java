/*
 * Holds the status codes and list type constants used for secure filter lists.
 */
package com.lenovo.ideafriend.adapter.manufacturer.lenovo;

import android.provider.BaseColumns;

public final class LenovoSecureAdapter {

    public static final String TAG = LenovoSecureAdapter.class.getSimpleName();

    public static int SUCCESS   = 0;
    public static int FAILED    = 1;
    public static int EXISTED   = 2;
    public static int FORBIDDED = 3;

    /**
     * Inherits the _ID and _COUNT column names from BaseColumns.
     */
    public interface BaseFilterListColumns extends BaseColumns {
    }

    /**
     * Channel types are bit flags: TYPE_SMS 0x01 | TYPE_CALL 0x02 = TYPE_ALL 0x03. The list kinds
     * are plain values: combining white and black (1 | 2) would equal TYPE_PRIVATE, so they are
     * compared, not OR-ed.
     */
    public static final class ListTable implements BaseFilterListColumns {
        public static int TYPE_INVALID = -1;
        public static int TYPE_NONE    = 0;
        public static int TYPE_SMS     = 0x01;
        public static int TYPE_CALL    = 0x02;
        public static int TYPE_ALL     = 0x03;

        public static int TYPE_WHITE   = 1;
        public static int TYPE_BLACK   = 2;
        public static int TYPE_PRIVATE = 3;
    }
}
