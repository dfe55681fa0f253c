/*
 * Holds the constants that dialer search code shares: integer match-type codes, item-type codes,
 * two marker characters, a message name, an extra key and two lengths. The private constructor
 * keeps the class from being instantiated, so only its static members are used.
 */
package com.lenovo.ideafriend.provider;

public class DialerSearchUtils {

    private DialerSearchUtils() {
    };

    /* match mode for dialer search */

    public static final int MATCH_TYPE_CALL_NAME_SHOUZIMU = 1;
    /**
     * The name match codes come in groups of three per source: call names use 1 to 3, contact
     * names 4 to 6 and yellow-page names 9 to 11, each in the same order as here.
     */
    public static final int MATCH_TYPE_CALL_NAME_QUANPIN = 2;
    public static final int MATCH_TYPE_CALL_NAME_JIANPIN = 3;

    public static final int MATCH_TYPE_CONTACT_NAME_SHOUZIMU = 4;
    public static final int MATCH_TYPE_CONTACT_NAME_QUANPIN = 5;
    public static final int MATCH_TYPE_CONTACT_NAME_JIANPIN = 6;

    /**
     * Number matches use their own codes, 7 and 8, between the contact and yellow-page groups.
     */
    public static final int MATCH_TYPE_SAVED_NUM = 7;
    public static final int MATCH_TYPE_NOT_SAVED_CALL_NUM = 8;

    public static final int MATCH_TYPE_YELLOW_PAGE_NAME_SHOUZIMU = 9;
    public static final int MATCH_TYPE_YELLOW_PAGE_NAME_QUANPIN = 10;
    public static final int MATCH_TYPE_YELLOW_PAGE_NAME_JIANPIN = 11;
    public static final int MATCH_TYPE_YELLOW_PAGE_NUM = 12;

    // Looking for any number match to yellow page number

    public static final String EXTRA_CONTACT_CALLLOG_ITEM_COUNT = "extra_contact_calllog_item_count";

    // for the app to query the cached data.

    public static final int TYPE_CALL = 1;

    /**
     * These type codes restart at 1 and are separate from the match codes above, so a value of 1
     * means something different in each set.
     */
    public static final int TYPE_CONTACT = 2;

    public static final int TYPE_YELLOWPAGE = 3;

    public static final char EN_CHAR_SEPARATOR = '.';
    public static final char QP_HEAD = '^'; // quan pin begin char

    public static final String MSG_DIALER_SEARCH_CACHE_UPDATED = "dialer_search_data_updated";

    public static final int SORTKEY_LEN = 80;
    public static final int OFFSET_LEN = 18;
}
