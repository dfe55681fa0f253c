/*
 * Parses the courier catalog JSON into several linked views of the same data. The first is a
 * display list for the picker: a "hot" section and an "all" section, each with an optional header
 * row, then courier rows. The others are a flat list of the "all" couriers, a map from company
 * code to full name, the initials in order, and each initial's position in the display list. Each
 * parseJson call first empties these collections, then fills them together, so the getters are
 * meant to be read after a parse on the same instance.
 */
package com.lenovo.yellowpage.activities.express;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YPExpressListJsonParse {
    private static final String TAG = "YPExpressListJsonParse";

    // JSON Node names
    private static final String TAG_TYPE_HOT = "hot";
    private static final String TAG_TYPE_ALL = "all";
    private static final String TAG_FULL_NAME = "fullname";
    private static final String TAG_COMPANY_CODE = "com";
    private static final String TAG_SHORT_NAME = "shortname";
    private static final String TAG_CATALOG_NAME = "name";

    private static final String TAG_INITIAL = "initial";

    private static final String TAG_ALL_CATALOGS = "catalogs";
    private static final String TAG_EXPRESS = "expresses";

    /**
     * Holds only couriers from the "all" section; hot couriers are not copied here.
     */
    private ArrayList<YPExpressListItem> mExpressInfoListItems = null;
    private ArrayList<YPExpressSelectListItem> mExpressDisplayListItems = null;

    private HashMap<String, String> mExpressCodeNameMap = null;
    /**
     * Maps an initial to the display-list index of its first courier row, for jumping from an
     * index bar.
     */
    private HashMap<String, Integer> mExpressInitialIndexMap = null;
    private ArrayList<String> mExpressInitialList = null;

    public ArrayList<YPExpressListItem>getExpressInfoListItems() {
        return mExpressInfoListItems;
    }

    public ArrayList<YPExpressSelectListItem> getExpressDisplayListItems() {
        return mExpressDisplayListItems;
    }

    public HashMap<String, String> getExpressCodeNameMap() {
        return mExpressCodeNameMap;
    }

    public ArrayList<String> getExpressInitialList() {
        return mExpressInitialList;
    }

    public HashMap<String, Integer> getExpressInitialIndexMap() {
        return mExpressInitialIndexMap;
    }

    /**
     * Parse a single express item data
     */
    private YPExpressSelectListItem parseExpressItem(JSONObject jsonObject) {
        // Item type 2 marks a courier row, and type 1 is used for catalog header rows. The short
        // name is optional. If the full name or the code is missing, the exception is only
        // printed, that field stays as its default, and the item is still returned.
        YPExpressSelectListItem listItem = new YPExpressSelectListItem();
        listItem.mItemType = 2;
        listItem.mExpressShortName = jsonObject.optString(TAG_SHORT_NAME);
        try {
            listItem.mExpressFullName = jsonObject.getString(TAG_FULL_NAME);
            listItem.mExpressCompanyCode = jsonObject.getString(TAG_COMPANY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listItem;
    }

    /**
     * Reuses the existing collections, so any collection handed out by a getter is emptied in
     * place by the next parse.
     */
    private void clearParam() {
        if(null == mExpressInfoListItems) {
            mExpressInfoListItems = new ArrayList<YPExpressListItem>();
        } else {
            mExpressInfoListItems.clear();
        }

        if(null == mExpressDisplayListItems) {
            mExpressDisplayListItems = new ArrayList<YPExpressSelectListItem>();
        } else {
            mExpressDisplayListItems.clear();
        }

        if(null == mExpressCodeNameMap) {
            mExpressCodeNameMap = new HashMap<String, String>();
        } else {
            mExpressCodeNameMap.clear();
        }

        if(null == mExpressInitialIndexMap) {
            mExpressInitialIndexMap = new HashMap<String, Integer>();
        } else {
            mExpressInitialIndexMap.clear();
        }

        if(null == mExpressInitialList) {
            mExpressInitialList = new ArrayList<String>();
        } else {
            mExpressInitialList.clear();
        }
    }

     
    public void parseJson(String jsonString) {
        clearParam();

        YPExpressSelectListItem displayListItem = null;
        JSONObject jsonObject = null;
        JSONArray jsonItems = null;
        // The initial stays as last assigned and is copied onto each courier row of its catalog.
        String initial = "";

        try {
            JSONObject jsonExpressArray = new JSONObject(jsonString);

            // Hot express catalog
            JSONObject jsonCatalogHot = jsonExpressArray.getJSONObject(TAG_TYPE_HOT);
            displayListItem = new YPExpressSelectListItem();
            displayListItem.mCatalogName = jsonCatalogHot.optString(TAG_CATALOG_NAME);
            // A header row is added only for a non-empty catalog name, so a section with no name
            // starts straight with its couriers.
            if(null != displayListItem.mCatalogName && !displayListItem.mCatalogName.isEmpty()) {
                displayListItem.mItemType = 1;
                mExpressDisplayListItems.add(displayListItem);
            }

            // Hot couriers go into the display list only; they are not added to the info list or
            // the code map.
            jsonItems = jsonCatalogHot.getJSONArray(TAG_EXPRESS);
            int itemLen = jsonItems.length();
            for (int i = 0; i < itemLen; i++) {
                jsonObject = jsonItems.getJSONObject(i);
                displayListItem = parseExpressItem(jsonObject);
                mExpressDisplayListItems.add(displayListItem);
            }

            // all express catalog
            JSONObject jsonCatalogAll = jsonExpressArray.getJSONObject(TAG_TYPE_ALL);
            displayListItem = new YPExpressSelectListItem();
            displayListItem.mCatalogName = jsonCatalogAll.optString(TAG_CATALOG_NAME);
            if(null != displayListItem.mCatalogName && !displayListItem.mCatalogName.isEmpty()) {
                displayListItem.mItemType = 1;
                mExpressDisplayListItems.add(displayListItem);
            }

            // All Catalogs array(include catalog name and catalog express array)
            JSONArray jsonAllCatalogsArray = jsonCatalogAll.getJSONArray(TAG_ALL_CATALOGS);
            itemLen = jsonAllCatalogsArray.length();
            for (int i = 0; i < itemLen; i++) {
                jsonObject = jsonAllCatalogsArray.getJSONObject(i);

                initial = jsonObject.getString(TAG_INITIAL);
                // This is the display size before this catalog's couriers are added, so the index
                // points at its first courier. With a hot header, 3 hot couriers and an "all"
                // header, the first initial maps to 5. If that catalog has 2 couriers, the next
                // initial maps to 7. A repeated initial keeps the later index but appears twice in
                // the initial list.
                mExpressInitialIndexMap.put(initial, mExpressDisplayListItems.size());
                mExpressInitialList.add(initial);

                JSONArray jsonExpressItems =jsonObject.getJSONArray(TAG_EXPRESS);
                int  expressItemLen = jsonExpressItems.length();
                for (int j = 0; j < expressItemLen; j++) {
                    jsonObject = jsonExpressItems.getJSONObject(j);
                    displayListItem = parseExpressItem(jsonObject);
                    // Only couriers in the "all" section carry an initial. Hot rows keep the
                    // default value.
                    displayListItem.mInitial = initial;
                    mExpressDisplayListItems.add(displayListItem);

                    mExpressInfoListItems.add(displayListItem);
                    // A repeated company code keeps the last full name. A courier whose code
                    // failed to parse is stored under whatever null or default code it holds.
                    mExpressCodeNameMap.put(displayListItem.mExpressCompanyCode, displayListItem.mExpressFullName);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseJson json error!");
            e.printStackTrace();
        }
    }
}
