/*
 * Turns the stored home JSON into catalog rows: a top-level version string and a catalogs array,
 * each catalog with a name and a services array. Services whose method YPEventProcess does not
 * support are dropped, and a catalog left with no services is dropped too, so every returned
 * catalog has at least one service. One parser holds one result, which parseJson clears before
 * each run.
 */
package com.lenovo.yellowpage.activities.mainactivity;

import android.util.Log;

import com.lenovo.yellowpage.activities.commonui.YPBaseListItem;
import com.lenovo.yellowpage.utils.YPEventProcess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YPMainJsonParse {
	private static final String TAG = "YPMainJsonParse";
	
	private static final String TAG_VERSION = "version";
	private static final String TAG_CATALOGS = "catalogs";
	private static final String TAG_SERVICES = "services";
	private static final String TAG_NAME = "name";
	private static final String TAG_ID = "id";
	private static final String TAG_ICON = "icon";
	private static final String TAG_METHOD = "method";
	private static final String TAG_PARAMS = "params";
		
	private String mVersion = null;
	private ArrayList<YPMainListItem> mYPMainListItems = null;

	public YPMainJsonParse() {
	}

	public ArrayList<YPMainListItem> getYPMainList() {
		return mYPMainListItems;
	}

	public String getYPManiVersion() {
		return mVersion;
	}

	/**
	 * A JSON error stops parsing where it occurs but keeps catalogs already added. Null input
	 * becomes an empty string, which throws at once and leaves an empty list.
	 */
	public void parseJson(String jsonString) {
		if (mYPMainListItems == null) {
			mYPMainListItems = new ArrayList<YPMainListItem>();
		} else {
			mYPMainListItems.clear();
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonString == null ? "" : jsonString);
			// version and catalogs are required: if either is missing, parsing ends with an empty
			// list.
			mVersion = jsonObject.getString(TAG_VERSION);
			JSONArray jsonCatalogsArray = jsonObject.getJSONArray(TAG_CATALOGS);
			int catalogLen = jsonCatalogsArray.length();
			for (int i = 0; i < catalogLen; i++) {
				JSONObject jsonCatalog = jsonCatalogsArray.getJSONObject(i);

				YPMainListItem mainListItem = new YPMainListItem();
				mainListItem.mName = jsonCatalog.getString(TAG_NAME);

				JSONArray jsonServicesArray = jsonCatalog
						.getJSONArray(TAG_SERVICES);
				int dataLen = jsonServicesArray.length();
				ArrayList<YPBaseListItem> mainSubListItems = new ArrayList<YPBaseListItem>();
				for (int j = 0; j < dataLen; j++) {
					JSONObject jsonService = jsonServicesArray.getJSONObject(j);
					YPBaseListItem mainSubListItem = new YPBaseListItem();

					// id and icon are optional and become empty strings when absent; name and
					// method are required, and one service missing them aborts the rest of the
					// document.
					mainSubListItem.mSystemId = jsonService.optString(TAG_ID);
					mainSubListItem.mName = jsonService.getString(TAG_NAME);
					mainSubListItem.mMethod = jsonService.getString(TAG_METHOD);
					mainSubListItem.mIconName = jsonService.optString(TAG_ICON);
					if (!YPEventProcess.isMethodSupport(mainSubListItem.mMethod)) {
						Log.w(TAG, "not support method, hide this service. method=" + mainSubListItem.mMethod + " name=" + mainSubListItem.mName);
						continue;
					}

					// params is optional; when present it is decoded by the rules of the service's
					// method.
					JSONObject jsonParams = jsonService
							.optJSONObject(TAG_PARAMS);
					if (jsonParams != null) {
						mainSubListItem.setParam(YPEventProcess
								.parseMethodParam(mainSubListItem.mMethod,
										jsonParams));
					}

					mainSubListItems.add(mainSubListItem);
				}

				mainListItem.mYPMainSubListItems = mainSubListItems;

				// For example, a catalog with two services that are both unsupported ends with
				// zero items and is skipped.
				if (mainSubListItems.size() > 0) {
					mYPMainListItems.add(mainListItem);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "YPMainJsonParse json error!");
			e.printStackTrace();
		}
	}
}
