/*
 * Turns one stored tracking JSON object into a status code and an ordered list of steps, each with
 * a "context" text and a "time" string. Callers run parseJson and then read getStatus and
 * getListItems from the same instance.
 */
package com.lenovo.yellowpage.activities.express;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YPExpressDetailJsonParse {
    private static final String TAG = "YPExpressDetailJsonParse";

    // JSON Node names
    private static final String TAG_CONTEXT = "context";
    private static final String TAG_TIME = "time";
    private static final String TAG_STATUS = "status";
    private static final String TAG_ITEMS = "items";

    private ArrayList<YPExpressDetailListItem> mListItems = null;
    /**
     * Stays -1 until a "status" integer is read, and callers treat -1 as an unknown status.
     */
    private int mExpressStatus = -1;

    public ArrayList<YPExpressDetailListItem> getListItems() {
        return mListItems;
    }

    public int getStatus() {
        return mExpressStatus;
    }

    public void parseJson(String jsonString) {
        // The same list object is cleared and reused, so a list returned earlier by getListItems
        // is emptied by a later parse.
        if(null == mListItems) {
            mListItems = new ArrayList<YPExpressDetailListItem>();
        } else {
            mListItems.clear();
        }

        try {
            JSONObject jsonQueryResult = new JSONObject(jsonString);

            // The status is read before the items, so a bad or missing "items" array still leaves
            // a valid status.
            mExpressStatus = jsonQueryResult.getInt(TAG_STATUS);

            JSONArray jsonItemArray = jsonQueryResult.getJSONArray(TAG_ITEMS);
            int itemLen = jsonItemArray.length();

            YPExpressDetailListItem listItem = null;
            JSONObject jsonItem = null;
            for (int i = 0; i < itemLen; i++) {
                jsonItem = jsonItemArray.getJSONObject(i);

                listItem = new YPExpressDetailListItem();

                listItem.mExpressContext = jsonItem.getString(TAG_CONTEXT);

                listItem.mTime = jsonItem.getString(TAG_TIME);

                mListItems.add(listItem);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseJson json error!");
            e.printStackTrace();
        }
    }
}
