package com.lenovo.yellowpage.activities.express;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.lenovo.ideafriend.R;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.utils.YPGlobalValues;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All Express function utils UI and logic.
 */
public class YPExpressUtils {

    /**
     * Lazily created under the class lock in getInstance and kept for the life of the process.
     */
    private static YPExpressUtils sYpExpressUtils = null;

    // json string of express list
    private String mExpressListJson = null;

    private Context mApplicationContext = null;

    private ArrayList<YPExpressListItem> mExpressInfoListItems = null;
    
    private ArrayList<YPExpressSelectListItem> mExpressDisplayListItems = null;
    
    private HashMap<String, String> mExpressCodeNameMap = null;

    private HashMap<String, Integer> mExpressInitialIndexMap = null;

    private ArrayList<String> mExpressInitialList = null;

    // shared preference used to save last express query info.
    private SharedPreferences mSp = null;

    private YPExpressUtils(Context context) {
        // Holds only the application context so the singleton never keeps an activity alive.
        mApplicationContext = context.getApplicationContext();

        mSp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);

        // Fills the fields from whatever is already stored, so getters can return data before any
        // network call.
        resetExpressParam();
    }

    public static synchronized YPExpressUtils getInstance(Context context) {
        if (sYpExpressUtils == null) {
            sYpExpressUtils = new YPExpressUtils(context);
        }

        return sYpExpressUtils;
    }

    /**
     * Read the express list json from DB and parse it into the list, map and initial fields.
     */
    public void resetExpressParam() {
        // express json read from DB provider
        mExpressListJson = getExpressListFromDB();
        
        // With no stored json the previous fields are left as they were; on first use they stay
        // null, and callers must handle null lists.
        if (mExpressListJson != null && !mExpressListJson.isEmpty()) {
            YPExpressListJsonParse jsonParse = new YPExpressListJsonParse();

            jsonParse.parseJson(mExpressListJson);

            mExpressInfoListItems = jsonParse.getExpressInfoListItems();
            
            mExpressDisplayListItems = jsonParse.getExpressDisplayListItems();
            
            mExpressCodeNameMap = jsonParse.getExpressCodeNameMap();

            mExpressInitialIndexMap = jsonParse.getExpressInitialIndexMap();

            mExpressInitialList = jsonParse.getExpressInitialList();
        }
    }
    
    public ArrayList<YPExpressSelectListItem> getExpressDisplayListItems() {
        return mExpressDisplayListItems;
    }
    
    public ArrayList<String> getExpressInitialList() {
        return mExpressInitialList;
    }

    /** get support express list from DB, not from net
     * @return null for no data in DB or error happen when use provider
     */
    public String getExpressListFromDB() {
        String expressListFromDB = null;
        String[] prj = { "content" };
        // The provider is a key/value table; only the row with key 'expresses' holds the list
        // json.
        String selection = "key='expresses'";
        Cursor cursor = mApplicationContext.getContentResolver().query(YellowPageProviderContract.YPContentValues.CONTENT_URI, prj, 
                selection, null, null);
        if (cursor != null) {
            // Only the first matching row is read; any later duplicates are ignored.
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("content");
                expressListFromDB = cursor.getString(index);
            }
            cursor.close();
        }
        return expressListFromDB;
    }
    
    /** get express full name by express company code
     */
    public String getExpressFullName(String comCode) {
        // Returns null for an unknown code as well as for a null or empty one.
        if (mExpressCodeNameMap != null && comCode != null && !comCode.isEmpty()) {
            return mExpressCodeNameMap.get(comCode);
        }
        return null;
    }
    
    /**
     * Call YPExpressDetailActivity UI.
     * 
     * @param context the context with which this method was called
     * @param companyCode express company code
     * @param number express tracing number
     */
    public void openDetailUI(Context context, String companyCode, String number) {
        Intent intent = new Intent();

        intent.setClass(context, YPExpressDetailActivity.class);

        intent.putExtra("expressCompany", companyCode);
        intent.putExtra("expressNumber", number);

        context.startActivity(intent);
    }

    /**
     * get last tracking company code from preference.
     */
    public String getLastExpressCompanyCode() {
        // An empty string, not null, means nothing has been saved yet.
        return mSp.getString(YPGlobalValues.YP_EXPRESS_LAST_COMPANY_PREF, "");
    }

    /**
     * get full name of last selected express company.
     */
    public String getLastExpressFullName() {
        String expressCompany = getLastExpressCompanyCode();
        String expressCompanyFullName = null;
        
        // A saved code that is no longer in the list returns null here rather than the select
        // hint.
        if (expressCompany != null && !expressCompany.isEmpty()) {
            expressCompanyFullName = getExpressFullName(expressCompany);
        } else {
            // select the first as default company
            if (mExpressDisplayListItems != null && mExpressDisplayListItems.size() > 0) {
                // Skips catalog headers so the default is the first real company, for example
                // index 1 when index 0 is the "A" header.
                for (YPExpressSelectListItem listItem : mExpressDisplayListItems) {
                    if (listItem.mItemType == YPExpressSelectListItem.YP_LIST_ITEM_TYPE_NORMAL) {
                        expressCompany = listItem.mExpressCompanyCode;
                        // save as last selected
                        saveLastExpressCompanyCode(expressCompany);
                        expressCompanyFullName = listItem.mExpressFullName;
                        break;
                    }
                }
            }
            // no info, use the default select hint
            if (expressCompanyFullName == null || expressCompanyFullName.isEmpty()) {
                expressCompanyFullName = mApplicationContext.getResources().getString(R.string.yp_express_select);
            }
        }

        return expressCompanyFullName;
    }

    /**
     * get last tracking number from preference.
     */
    public String getLastExpressTrakingNum() {
        return mSp.getString(YPGlobalValues.YP_EXPRESS_LAST_TRAKING_NUM_PREF, "");
    }

    /**
     * Save info queried.
     * 
     * @param companyCode express company code
     * @param number express tracing number
     */
    public void saveExpressQueryInfo(String companyCode, String number) {
        SharedPreferences.Editor editor = mSp.edit();

        editor.putString(YPGlobalValues.YP_EXPRESS_LAST_COMPANY_PREF, companyCode);
        editor.putString(YPGlobalValues.YP_EXPRESS_LAST_TRAKING_NUM_PREF, number);
        // commit writes synchronously on the calling thread and keeps company and number in one
        // save.
        editor.commit();
    }

    /**
     * save last selected express company code.
     */
    public void saveLastExpressCompanyCode(String expressCompanyCode) {
        SharedPreferences.Editor editor = mSp.edit();

        editor.putString(YPGlobalValues.YP_EXPRESS_LAST_COMPANY_PREF, expressCompanyCode);
        editor.commit();
    }

    /**
     * get the list index of the given initial, used for quick locate.
     */
    public int getListIndexByPinyin(String initial) {
        int listIndex = 0;
        
        if (mExpressInitialIndexMap != null && mExpressInitialIndexMap.size() > 0) {
            // Map keys are stored in lower case, so "S" and "s" find the same row; a null initial
            // throws here.
            Integer inUseLocalCount = mExpressInitialIndexMap.get(initial.toLowerCase());
            if (null != inUseLocalCount) {
                // The value is the row index of that initial's first row in the display list,
                // header included.
                listIndex = inUseLocalCount.intValue();
            }
        }
        
        return listIndex;
    }
}
