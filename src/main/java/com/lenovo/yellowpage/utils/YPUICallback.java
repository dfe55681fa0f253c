/*
 * Defines a UI callback with onPreUI, onPostUI taking a result Bundle, and getContext for the
 * Context the work needs. It also holds shared constants: Bundle key names, operation kind values,
 * result codes and string error codes.
 */
package com.lenovo.yellowpage.utils;

import android.content.Context;
import android.os.Bundle;

public interface YPUICallback {
    /**
     * Init outcome values, meant to be stored under the INIT_RESULT key.
     */
    static final int INIT_FAILED = 0;
    static final int INIT_SUCCESS = 1;
    
    /**
     * These network result codes reuse the ints 0 and 1 of the init values, so check which key
     * carried a value before reading its meaning.
     */
    static final int NET_OP_RESULT_SUCCESS_UPDATE = 0;
    static final int NET_OP_RESULT_SUCCESS_NO_UPDATE = 1;
    static final int NET_OP_RESULT_FAILED = 2;
    
    static final String INIT_RESULT = "init_result";
    
    /**
     * Key names for the operation kind and its parameters; the NET_OP_KIND_* strings further down
     * are the values stored under NET_OP_KIND.
     */
    static final String OP_KIND_INIT = "op_kind_init";
    static final String NET_OP_KIND = "net_op_kind";
    static final String NET_OP_PARA_SYSTEM_ID = "net_op_para_system_id";
    static final String NET_OP_PARA_CATEGORY_ID = "net_op_para_category_id";
    static final String NET_OP_PARA_QUERY_CITY = "net_op_para_query_city";
    static final String NET_OP_PARA_PAGE_INDEX = "net_op_para_page_index";
    static final String NET_OP_PARA_PAGE_LIMIT = "net_op_para_page_limit";
    static final String NET_OP_PARA_QUERY_FILTER = "net_op_para_query_filter";
    static final String NET_OP_PARA_LATITUDE = "net_op_para_latitude";
    static final String NET_OP_PARA_LONGITUDE = "net_op_para_longitude";
    static final String NET_OP_PARA_SOURCE_ID = "net_op_para_source_id";
    static final String NET_OP_PARA_PIC_NAME = "net_op_para_pic_name";
    
    static final String NET_OP_PARA_EXPRESS_COMPANY = "net_op_para_express_company";
    static final String NET_OP_PARA_EXPRESS_TRACK_NO = "net_op_para_express_track_no";
    
    static final String NET_OP_KIND_GET_CATEGORY_LIST = "get_category_list";
    static final String NET_OP_KIND_GET_HOME = "get_home";
    static final String NET_OP_KIND_GET_NEAR_BY_SOURCE = "get_near_by_source";
    static final String NET_OP_KIND_GET_SOURCE = "get_source";
    static final String NET_OP_KIND_GET_DETAIL = "get_detail";
    static final String NET_OP_KIND_GET_PIC = "get_pic";
    static final String NET_OP_KIND_GET_SUPPORT_CITY_LIST = "get_support_city_list";
    static final String NET_OP_KIND_QUERY = "query";
    
    static final String NET_OP_RESULT = "net_op_result";
    static final String NET_OP_ERROR_CODE = "error_code";
    /**
     * Error codes are strings, not ints, so compare them with equals rather than ==.
     */
    static final String ERROR_NO_VERSION_FOUND = "-1";
    static final String ERROR_DB_OP_FAILED = "-2";
    static final String ERROR_GENERAL_NETERROR = "-3";
    static final String NET_OP_QUERY_RESULT = "net_op_query_result";
    
    static final String NET_OP_KIND_GET_SUPPORT_EXPRESSES = "get_support_expresses";
    static final String NET_OP_KIND_EXPRESS_QUERY = "express_query";
    
    void onPreUI();
    /**
     * Receives the result Bundle, whose entries are named by the keys above.
     */
    void onPostUI(Bundle result);
    Context getContext();
}
