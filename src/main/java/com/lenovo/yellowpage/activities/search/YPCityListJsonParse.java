/*
 * Converts a city-list JSON string into a flat list of rows for a sectioned city list. The rows
 * are an optional "hot" header, the hot cities, an optional "all" header, and then the cities
 * grouped under "catalogs" by initial. Alongside, it fills the initials in order and a map from
 * each initial to the index of its first city row. The expected shape is
 * {"hot":{"name","cities":[{"name"}]},"all":{"name","catalogs":[{"initial","cities":[...]}]}}.
 * parseJson resets all three collections before filling them, and the getters return null until
 * the first parse.
 */
package com.lenovo.yellowpage.activities.search;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YPCityListJsonParse {

    private static final String TAG = "YPCityListJsonParse";
    private static final String TAG_TYPE_HOT = "hot";
    private static final String TAG_TYPE_ALL = "all";
    private static final String TAG_ALL_CATALOGS = "catalogs";
    private static final String TAG_CATALOG_NAME = "name";
    private static final String TAG_CITIES = "cities";
    private static final String TAG_CITY_NAME = "name";
    private static final String TAG_INITIAL = "initial";

    /**
     * These three collections are cleared in place on each parse, so a caller holding a reference
     * sees the new content.
     */
    private ArrayList<YPCitySelectListItem> mCityDisplayListItems = null;
    private HashMap<String, Integer> mCityInitialIndexMap = null;
    private ArrayList<String> mCityInitialList = null;

    public ArrayList<YPCitySelectListItem> getCityDisplayListItems() {
        return mCityDisplayListItems;
    }

    public ArrayList<String> getCityInitialList() {
        return mCityInitialList;
    }

    public HashMap<String, Integer> getCityInitialIndexMap() {
        return mCityInitialIndexMap;
    }

    /**
     * A missing "name" key is logged and leaves mCityName unset, but the item is still returned
     * and added to the list.
     */
    private YPCitySelectListItem parseCityItem(JSONObject jsonItem) {
        YPCitySelectListItem item = new YPCitySelectListItem();
        // 2: city item
        item.mItemType = 2;
        try {
            item.mCityName = jsonItem.getString(TAG_CITY_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Reuses the existing collections instead of allocating new ones, which keeps earlier
     * references returned by the getters valid.
     */
    private void clearParam() {
        if (mCityDisplayListItems == null) {
            mCityDisplayListItems = new ArrayList<YPCitySelectListItem>();
        } else {
            mCityDisplayListItems.clear();
        }

        if (mCityInitialIndexMap == null) {
            mCityInitialIndexMap = new HashMap<String, Integer>();
        } else {
            mCityInitialIndexMap.clear();
        }

        if (mCityInitialList == null) {
            mCityInitialList = new ArrayList<String>();
        } else {
            mCityInitialList.clear();
        }
    }

    public void parseJson(String jsonString) {
        clearParam();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject jsonHot = jsonObject.getJSONObject(TAG_TYPE_HOT);
            YPCitySelectListItem hotCatalogItem = new YPCitySelectListItem();
            // optString returns an empty string for a missing key, so the header row is left out
            // instead of failing.
            hotCatalogItem.mCatalogName = jsonHot
                    .optString(TAG_CATALOG_NAME);
            if (hotCatalogItem.mCatalogName != null
                    && !hotCatalogItem.mCatalogName.isEmpty()) {
                // 1: catalog item
                hotCatalogItem.mItemType = 1;
                mCityDisplayListItems.add(hotCatalogItem);
            }
            // The "cities" key is required: getJSONArray throws if it is missing, which ends the
            // whole parse.
            JSONArray jsonHotArray = jsonHot.getJSONArray(TAG_CITIES);
            int itemLen = jsonHotArray.length();
            for (int i = 0; i < itemLen; i++) {
                mCityDisplayListItems
                        .add(parseCityItem(jsonHotArray.getJSONObject(i)));
            }

            JSONObject jsonAll = jsonObject.getJSONObject(TAG_TYPE_ALL);
            YPCitySelectListItem allCatalogItem = new YPCitySelectListItem();
            allCatalogItem.mCatalogName = jsonAll
                    .optString(TAG_CATALOG_NAME);
            if (allCatalogItem.mCatalogName != null
                    && !allCatalogItem.mCatalogName.isEmpty()) {
                allCatalogItem.mItemType = 1;
                mCityDisplayListItems.add(allCatalogItem);
            }
            JSONArray jsonAllCatalogsArray = jsonAll
                    .getJSONArray(TAG_ALL_CATALOGS);
            itemLen = jsonAllCatalogsArray.length();
            for (int i = 0; i < itemLen; i++) {
                JSONObject jsonCatalog = jsonAllCatalogsArray
                        .getJSONObject(i);
                String initial = jsonCatalog.getString(TAG_INITIAL);
                // The index is taken before this catalog's cities are added, so it points at the
                // first city. For example, a hot header, 3 hot cities and an all header make 5
                // rows, so the first initial maps to 5. A repeated initial overwrites its map
                // entry but appears twice in the list.
                mCityInitialIndexMap.put(initial, mCityDisplayListItems.size());
                mCityInitialList.add(initial);
                JSONArray jsonCityArray = jsonCatalog.getJSONArray(TAG_CITIES);
                int expressLen = jsonCityArray.length();
                for (int j = 0; j < expressLen; j++) {
                    YPCitySelectListItem item = parseCityItem(jsonCityArray
                            .getJSONObject(j));
                    item.mInitial = initial;
                    mCityDisplayListItems.add(item);
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "parseJson json error!");
            e.printStackTrace();
        }
    }
}
