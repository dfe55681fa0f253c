/*
 * Holds the display and dispatch data of one list entry: public fields for id, source, name, icon,
 * branch, description and method, plus an optional string parameter map. addParam creates the map
 * on its first call, while setParam replaces it outright.
 */
package com.lenovo.yellowpage.activities.commonui;

import android.graphics.drawable.Drawable;

import com.lenovo.yellowpage.utils.YPGlobalValues;

import java.util.HashMap;

public class YPBaseListItem {

    public String mSystemId = null;
    public String mSourceId = YPGlobalValues.DEFAULT_SOURCE_ID;
    public String mName = null;
    public String mIconName = null;
    public Drawable mIconDrawable = null;
    public String mBranchName = null;
    public String mDescription = null;
    public String mMethod = null;

    private HashMap<String, String> mParamsMap = null;

    public void setParam(HashMap<String, String> params) {
        mParamsMap = params;
    }

    public void addParam(String key, String value) {
        if (mParamsMap == null) {
            mParamsMap = new HashMap<String, String>();
        }
        mParamsMap.put(key, value);
    }

    public HashMap<String, String> getParams() {
        return mParamsMap;
    }

    /**
     * Returns null both when no map exists yet and when the key is absent from it.
     */
    public String getParamByKey(String key) {
        String tmp = null;
        if (mParamsMap != null) {
            tmp = mParamsMap.get(key);
        }
        return tmp;
    }
}
