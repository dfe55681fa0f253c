/*
 * Parses a JSON document holding a version string and a catalogs array into one flat list, in
 * which each catalog header is followed by its service entries; getYPSubList returns that list
 * afterwards. parseJson must run before either getter, because both return null until then. Each
 * entry's method is screened with YPEventProcess.isMethodSupport, and its params are converted by
 * YPEventProcess.parseMethodParam, so an entry whose method is rejected never reaches the list. A
 * catalog left with no accepted entries is removed again.
 */
package com.lenovo.yellowpage.activities.sublist;

import android.util.Log;

import com.lenovo.yellowpage.utils.YPEventProcess;
import com.lenovo.yellowpage.utils.YPGlobalValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YPSubListJsonParse {

    private static final String TAG = "YPSubListJsonParse";

    private String mVersion = null;
    private static final String TAG_VERSION = "version";

    private ArrayList<YPSubListItem> mYPSubListItems = null;
    private static final String TAG_CATALOGS = "catalogs";
    private static final String TAG_DATAS = "datas";

    private static final String TAG_NAME = "name";
    private static final String TAG_METHOD = "method";
    private static final String TAG_PARAMS = "params";
    private static final String TAG_ID = "id";
    private static final String TAG_BRANCH_NAME = "branch_name";
    private static final String TAG_DESC = "desc";
    private static final String TAG_ICON = "icon";
    private static final String TAG_PIC = "pic";
    private static final String TAG_SOURCE = "source";

    public ArrayList<YPSubListItem> getYPSubList() {
        return mYPSubListItems;
    }

    public String getYPSubListVersion() {
        return mVersion;
    }

    public void parseJson(String json) {
        // The same list object is reused rather than replaced, so a caller still holding the
        // result of getYPSubList sees it emptied and refilled by the next call.
        if (mYPSubListItems == null) {
            mYPSubListItems = new ArrayList<YPSubListItem>();
        } else {
            mYPSubListItems.clear();
        }

        try {
            JSONObject jObject = new JSONObject(json);

            // getString and getJSONArray throw JSONException when the key is missing, which skips
            // everything after that point; entries already added stay in the list, and mVersion
            // keeps whatever was set.
            mVersion = jObject.getString(TAG_VERSION);

            // parse catalogs
            JSONArray jsonCatalogsArray = jObject.getJSONArray(TAG_CATALOGS);
            int catalogLen = jsonCatalogsArray.length();
            for (int k = 0; k < catalogLen; k++) {
                JSONObject obj = jsonCatalogsArray.getJSONObject(k);

                YPSubListItem catalogItem = new YPSubListItem();
                catalogItem.mCatalogName = obj.getString(TAG_NAME);
                // item type 1: catalog header
                catalogItem.mItemType = 1;
                mYPSubListItems.add(catalogItem);

                // Counts only entries that pass the method check, so a catalog whose entries are
                // all unsupported counts zero and is removed below.
                int addSummaryCount = 0;
                // add summary
                JSONArray jsonDatasArray = obj.getJSONArray(TAG_DATAS);
                int dataLen = jsonDatasArray.length();
                for (int i = 0; i < dataLen; i++) {
                    JSONObject data = jsonDatasArray.getJSONObject(i);

                    YPSubListItem summaryItem = new YPSubListItem();
                    // item type 2: summary entry
                    summaryItem.mItemType = 2;
                    summaryItem.mSystemId = data.optString(TAG_ID);
                    // name and method are required: a missing one throws and ends the whole parse,
                    // not just this entry, while the optString fields fall back to an empty
                    // string.
                    summaryItem.mName = data.getString(TAG_NAME);
                    summaryItem.mBranchName = data.optString(TAG_BRANCH_NAME);
                    summaryItem.mDescription = data.optString(TAG_DESC);
                    summaryItem.mIconName = data.optString(TAG_ICON);
                    summaryItem.mPicName = data.optString(TAG_PIC);
                    summaryItem.mSourceId = data.optString(TAG_SOURCE);
                    // optString yields an empty string for a missing source, so an entry without
                    // one gets DEFAULT_SOURCE_ID, which YPGlobalValues initialises to "0".
                    if (summaryItem.mSourceId.isEmpty()) {
                        summaryItem.mSourceId = YPGlobalValues.DEFAULT_SOURCE_ID;
                    }
                    summaryItem.mMethod = data.getString(TAG_METHOD);
                    // A rejected entry skips both the add and the counter, so it never appears and
                    // does not keep its catalog in the list.
                    if (!YPEventProcess.isMethodSupport(summaryItem.mMethod)) {
                        Log.w(TAG, "not support method, hide this service. method=" + summaryItem.mMethod + " name=" + summaryItem.mName);
                        continue;
                    }
                    // optJSONObject returns null when params is absent or not an object, and in
                    // that case no param map is set on the item.
                    JSONObject params = data.optJSONObject(TAG_PARAMS);
                    if (params != null) {
                        summaryItem.setParam(YPEventProcess.parseMethodParam(summaryItem.mMethod, params));
                    }
                    mYPSubListItems.add(summaryItem);
                    addSummaryCount++;
                }

                // Do not have any sub summary list, remove current catalog
                if (addSummaryCount == 0) {
                    mYPSubListItems.remove(catalogItem);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "YPMainJsonParse json error!");
            e.printStackTrace();
        }

    }

}
