/*
 * Turns JSON text into list-item objects. parseJson reads one object into a YPBaseListItem.
 * parseSearchResultJson walks an array and builds YPSearchResultListItem entries, filtering them
 * by method through YPEventProcess and handing any params object to it for conversion into a
 * string map. Both fall back to YPGlobalValues.DEFAULT_SOURCE_ID when the source field is missing
 * or empty.
 */
package com.lenovo.yellowpage.activities.commonui;

import android.util.Log;

import com.lenovo.yellowpage.activities.search.YPSearchResultListItem;
import com.lenovo.yellowpage.utils.YPEventProcess;
import com.lenovo.yellowpage.utils.YPGlobalValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YPEntryJsonParse {
    private static final String TAG = "YPEntryJsonParse";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";
    private static final String TAG_BRANCH_NAME = "branch_name";
    private static final String TAG_SOURCE_ID = "source";
    private static final String TAG_ICON = "icon";
    private static final String TAG_DESC = "desc";
    private static final String TAG_PARAMS = "params";
    private static final String TAG_METHOD = "method";

    /**
     * Returns null rather than a partial item when the text is not a JSON object or lacks the
     * required id or name. Missing source and icon only fall back. Description, branch, method and
     * params are never set here.
     */
    public YPBaseListItem parseJson(String jsonContent) {
        YPBaseListItem mTmpItem = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonContent);
            mTmpItem = new YPBaseListItem();
            mTmpItem.mSystemId = jsonObj.getString(TAG_ID);
            mTmpItem.mName = jsonObj.getString(TAG_NAME);
            // optString yields an empty string for a missing key, so the empty check below covers
            // both an absent and a blank source.
            mTmpItem.mSourceId = jsonObj.optString(TAG_SOURCE_ID);
            if (mTmpItem.mSourceId.isEmpty()) {
                mTmpItem.mSourceId = YPGlobalValues.DEFAULT_SOURCE_ID;
            }
            mTmpItem.mIconName = jsonObj.optString(TAG_ICON);
        } catch (JSONException e) {
            Log.e(TAG, "YPMyFavoriteListItem json error!");
            e.printStackTrace();
            mTmpItem = null;
        }
        return mTmpItem;
    }

    public ArrayList<YPSearchResultListItem> parseSearchResultJson(String jsonContent) {

        ArrayList<YPSearchResultListItem> listItemsArray =
                new ArrayList<YPSearchResultListItem>();
        try {
            JSONArray jsonArray = new JSONArray(jsonContent);

            int length = jsonArray.length();
            JSONObject jsonObj = null;
            YPSearchResultListItem tmpItem = null;
            String method = null;
            for (int i = 0; i < length; i++) {
                // getJSONObject and the getString for method throw on a non-object element or a
                // missing method. The exception ends the whole loop, so the caller gets only the
                // items added before that element.
                jsonObj = jsonArray.getJSONObject(i);
                tmpItem = new YPSearchResultListItem();

                tmpItem.mName = jsonObj.optString(TAG_NAME);
                method = jsonObj.getString(TAG_METHOD);
                // Entries with an unsupported method are dropped entirely; download methods are
                // kept and additionally get mItemType 2.
                if (!YPEventProcess.isMethodSupport(method)) {
                    Log.w(TAG, "not support method, hide this service. method=" + method + " name=" + tmpItem.mName);
                    continue;
                } else if (YPEventProcess.isDownloadMethod(method)) {
                    // 下载类型的条目使用单独的条目类型
                    tmpItem.mItemType = 2;
                }
                tmpItem.mMethod = method;
                tmpItem.mSystemId = jsonObj.optString(TAG_ID);
                tmpItem.mSourceId = jsonObj.optString(TAG_SOURCE_ID);
                if (tmpItem.mSourceId.isEmpty()) {
                    tmpItem.mSourceId = YPGlobalValues.DEFAULT_SOURCE_ID;
                }
                tmpItem.mIconName = jsonObj.optString(TAG_ICON);
                tmpItem.mBranchName = jsonObj.optString(TAG_BRANCH_NAME);
                tmpItem.mDescription = jsonObj.optString(TAG_DESC);
                // optJSONObject returns null when params is absent or not an object; the item then
                // keeps a null parameter map.
                JSONObject jsonParams = jsonObj.optJSONObject(TAG_PARAMS);
                if (jsonParams != null) {
                    tmpItem.setParam(YPEventProcess.parseMethodParam(tmpItem.mMethod, jsonParams));
                }
                listItemsArray.add(tmpItem);
            }
        } catch (JSONException e) {
            Log.e(TAG, "YPMainJsonParse json error!");
            e.printStackTrace();
        }
        return listItemsArray;
    }
}
