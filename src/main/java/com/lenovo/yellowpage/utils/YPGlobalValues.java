/*
 * Holds app-wide values: the default source id, preference keys for express and search state, and
 * city-name settings. The fields are public static but not final, so any code can reassign them.
 */
package com.lenovo.yellowpage.utils;

public class YPGlobalValues {
    public static String DEFAULT_SOURCE_ID = "0";

    // preference used for store value
    public static String YP_EXPRESS_LAST_COMPANY_PREF = "express_company_code";
    public static String YP_EXPRESS_LAST_TRAKING_NUM_PREF = "express_tracking_num";

    // search need
    public static String YP_SEARCH_LAST_SELECT_CITY_PREF = "search_last_select_city";
    public static int YP_SEARCH_CITY_DISPLAY_LEN_MAX = 4;
    public static String YP_SEARCH_CITY_FORCE_FILTER_ARRAY[] = new String[] { "地区", "林区", "特别行政区" };
    public static String YP_SEARCH_CITY_FILTER_ARRAY[] = new String[] { "市", "县", "区" };
}
