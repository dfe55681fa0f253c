/*
 * Singleton helper for city selection and search paging. On construction and on each resetParam
 * call it reads a cities JSON string from the yellow page content provider. It parses that string
 * into a display list, an initial-to-index map and a list of initials, which the getters and
 * lookups then read. It also keeps the last chosen city in default shared preferences, shortens
 * city names for display, matches a located city name to a supported one, and tells from one
 * result page whether more pages can follow.
 */
package com.lenovo.yellowpage.activities.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.utils.YPEventProcess;
import com.lenovo.yellowpage.utils.YPGlobalValues;

import java.util.ArrayList;
import java.util.HashMap;

public class YPSearchUtils {
    private static final String TAG = "YPSearchUtils";
    public static final int YP_SEARCH_RESULT_PAGE_LIMIT = 20;
    public static final int YP_SEARCH_RESULT_FIRST_PAGE_INDEX = 1;

    private static YPSearchUtils sYPSearchUtils = null;
    private String mCityListJson = null;
    private Context mApplicationContext = null;
    /**
     * Parsed city data; these stay null until resetParam finds non-empty JSON.
     */
    private ArrayList<YPCitySelectListItem> mCityDisplayListItems = null;
    private HashMap<String, Integer> mCityInitialIndexMap = null;
    private ArrayList<String> mCityInitialList = null;
    private SharedPreferences mSp = null;
    /**
     * Added to each index that getListIndexByPinyin finds.
     */
    private int mListIndexOffset = 0;

    private YPSearchUtils(Context c) {
        // The application context is kept, so the singleton holds no activity.
        mApplicationContext = c.getApplicationContext();
        mSp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        resetParam();
    }

    /**
     * Synchronized lazy creation; only the first caller's context is ever used.
     */
    public static synchronized YPSearchUtils getInstance(Context c) {
        if(sYPSearchUtils == null) {
            sYPSearchUtils = new YPSearchUtils(c);
        }
        return sYPSearchUtils;
    }

    public ArrayList<YPCitySelectListItem> getCityDisplayListItems() {
        return mCityDisplayListItems;
    }

    public ArrayList<String> getCityInitialList() {
        return mCityInitialList;
    }

    public void resetParam() {
        mCityListJson = getCityListFromDB();

        // Empty or missing JSON keeps the previously parsed lists as they were.
        if(mCityListJson != null && !mCityListJson.isEmpty()) {
            YPCityListJsonParse cityListJsonParse = new YPCityListJsonParse();
            cityListJsonParse.parseJson(mCityListJson);
            mCityDisplayListItems = cityListJsonParse.getCityDisplayListItems();
            mCityInitialIndexMap = cityListJsonParse.getCityInitialIndexMap();
            mCityInitialList = cityListJsonParse.getCityInitialList();
        }
    }

    /**
     * Returns the content column of the first row keyed 'cities', or null when there is no cursor
     * or no row; any cursor returned is closed before returning.
     */
    public String getCityListFromDB() {
        String clauses = "key='cities'";
        String[] projections = new String[1];
        projections[0] = "content";
        Cursor cList = mApplicationContext.getContentResolver().query(YellowPageProviderContract.YPContentValues.CONTENT_URI,
                projections, clauses, null, null);

        String cityListJson = null;
        if(cList != null) {
            if(cList.moveToFirst()) {
                int colCityListIndex = cList.getColumnIndex("content");
                cityListJson = cList.getString(colCityListIndex);
            }
            cList.close();
        }

        return cityListJson;
    }

    public String getLastSelectCity() {
        // Returns an empty string, not null, when nothing was saved; getCityDisplayName turns that
        // into null.
        return mSp.getString(YPGlobalValues.YP_SEARCH_LAST_SELECT_CITY_PREF, "");
    }

    public void saveLastSelectCity(String cityName) {
        final SharedPreferences.Editor editor = mSp.edit();
        editor.putString(YPGlobalValues.YP_SEARCH_LAST_SELECT_CITY_PREF, cityName);
        editor.commit();
    }

    public String getLastSelectCityDisplayName() {
        return getCityDisplayName(getLastSelectCity());
    }

    /**
     * Works in up to three steps. It drops the first matching force-filter suffix. If the name is
     * still longer than YP_SEARCH_CITY_DISPLAY_LEN_MAX, it drops the first matching suffix from
     * the second array. If it is still too long, it keeps max minus one characters and adds three
     * dots, so with a limit of 4 'Abcdefg' becomes 'Abc...'.
     */
    public String getCityDisplayName(String cityName) {
        if(cityName == null || cityName.isEmpty()) {
            return null;
        }

        String displayName = cityName;
        for(String cityFilter : YPGlobalValues.YP_SEARCH_CITY_FORCE_FILTER_ARRAY) {
            if(displayName.endsWith(cityFilter)) {
                displayName =
                        displayName.substring(0, displayName.length() - cityFilter.length());
                break;
            }
        }

        if(displayName.length() > YPGlobalValues.YP_SEARCH_CITY_DISPLAY_LEN_MAX) {
            for(String cityFilter : YPGlobalValues.YP_SEARCH_CITY_FILTER_ARRAY) {
                if(displayName.endsWith(cityFilter)) {
                    displayName =
                            displayName.substring(0, displayName.length() - cityFilter.length());
                    break;
                }
            }
        }

        if(displayName.length() > YPGlobalValues.YP_SEARCH_CITY_DISPLAY_LEN_MAX) {
            final String ellipsis = "...";
            String temp = displayName.substring(0, YPGlobalValues.YP_SEARCH_CITY_DISPLAY_LEN_MAX - 1);
            displayName = temp + ellipsis;
        }

        return displayName;
    }

    /**
     * Looks up the lowercased initial and adds the offset: 'B' mapped to 12 with offset 1 gives
     * 13. Returns 0, without the offset, when no map is loaded or the initial is absent; initial
     * must not be null.
     */
    public int getListIndexByPinyin(String initial) {
        int cityIndex = 0;
        if(mCityInitialIndexMap != null && mCityInitialIndexMap.size() > 0) {
            Integer intIndex = mCityInitialIndexMap.get(initial.toLowerCase());
            if(intIndex != null) {
                cityIndex = intIndex + mListIndexOffset;
            }
        }
        return cityIndex;
    }

    public void setListIndexOffset(int offset) {
        mListIndexOffset = offset;
    }

    public String getSupportCityName(String locateCityName) {
        String cityName = null;

        do {
            // The do-while(false) block lets each guard break straight to the null return.
            if(TextUtils.isEmpty(locateCityName)) break;
            if(mCityDisplayListItems == null || mCityDisplayListItems.isEmpty()) break;

            for (YPCitySelectListItem item: mCityDisplayListItems) {
                // Only type-2 entries are compared, in list order, so the first name contained in
                // the located name wins: 'XCityY' matches an entry named 'XCity'.
                if(item.mItemType != 2) {
                    continue;
                }
                // 获取的定位 城市名称 包含了  支持的城市name
                if (locateCityName.contains(item.mCityName)){
                    cityName = item.mCityName;
                    Log.i(TAG, "getSupportCityName find locatcity=" + locateCityName
                            + " city=" + item.mCityName);
                    return cityName;
                }
            }

            Log.i(TAG, "getSupportCityName not find city="+locateCityName);

        } while (false);

        return cityName;
    }


    /**
     *  check the result page is stay the last page.
     *  Here is the specific implementation: the count of the result list of current page is not 20
     *  or  the last result item is a download item.
     * @param result_items result list of the current page
     * @return true if it is the last page
     */
    public boolean checkIsLastSearchPage(ArrayList<YPSearchResultListItem> result_items) {
        // Starts true, so null and empty pages count as the last page.
        boolean isLastPage = true;
        do {
            if (result_items == null) {
                break ;
            }

            if (result_items.size() == 0) {
                break;
            }

            YPSearchResultListItem lastItem = result_items.get(result_items.size()-1);
            // Only exactly 20 items ending in a non-download method mean more pages; 19 items, or
            // 20 ending in a download item, return true.
            if (result_items.size() == YP_SEARCH_RESULT_PAGE_LIMIT) {
                if(!YPEventProcess.isDownloadMethod(lastItem.mMethod)){
                    isLastPage = false;
                    break;
                }
            }
        } while (false);
        return isLastPage;
    }
}
