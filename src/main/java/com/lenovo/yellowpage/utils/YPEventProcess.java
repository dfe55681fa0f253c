/*
 * Turns the method string carried by a yellow-page item into an action. isMethodSupport screens
 * methods while a list is parsed. parseMethodParam copies only the JSON params a method uses into
 * a string map. eventProcess later reads that map back through getParamByKey to open a web page,
 * another app, a download link, or one of this app's own screens. The PARAM_TAG names therefore
 * serve both as JSON keys and as map keys. Only the thirdApp path passes its intent through
 * resolvesToPrivateComponent before starting it.
 */
package com.lenovo.yellowpage.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.yellowpage.activities.YPWebActivity;
import com.lenovo.yellowpage.activities.YellowPageDetailActivity;
import com.lenovo.yellowpage.activities.commonui.YPBaseListItem;
import com.lenovo.yellowpage.activities.express.YPExpressMainActivity;
import com.lenovo.yellowpage.activities.search.YPSearchNearbyActivity;
import com.lenovo.yellowpage.activities.sublist.YPSubListActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class YPEventProcess {
    private static final String TAG = "YPEventProcess";

    /**
     * Method names are compared with equalsIgnoreCase throughout, so "EMBEDWEB" and "embedWeb"
     * select the same branch.
     */
    private static final String METHOD_DISPLAY = "display";
    private static final String METHOD_EMBED_WEB = "embedWeb";
    private static final String METHOD_GEO_LOCATION_WEB = "geolocationWeb";
    private static final String METHOD_DOWNLOAD_APP = "downloadApp";
    private static final String METHOD_SEND_SMS = "sendSMS";
    private static final String METHOD_QUERY_EXPRESS = "queryExpress";
    private static final String METHOD_THIRD_APP = "thirdApp";
    private static final String METHOD_NATIVE_LIST = "nativeList";
    private static final String METHOD_NATIVE_VIEW = "nativeView";
    private static final String METHOD_NEARBY = "nearby";
    private static final String METHOD_NATIVE_WEB = "nativeWeb";
    private static final String METHOD_NATIVE_CALL = "nativeCall";
    private static final String METHOD_GEO_LOCATION_MAP = "geolocationMap";
    private static final String METHOD_SEARCH_MAP = "searchMap";

    /**
     * Each key is read from the JSON params by parseMethodParam and looked up under the same name
     * by eventProcess, so renaming one changes both the expected JSON and the lookup.
     */
    private static final String PARAM_TAG_URL = "url";
    private static final String PARAM_TAG_COM = "com";
    private static final String PARAM_TAG_ID = "id";
    private static final String PARAM_TAG_SOURCE = "source";
    private static final String PARAM_TAG_ACTION = "action";
    private static final String PARAM_TAG_PACKAGE_NAME = "package_name";
    private static final String PARAM_TAG_PACKAGE_CLASS = "package_class";
    private static final String PARAM_TAG_DATA = "data";
    private static final String PARAM_TAG_EXTRA = "extra";
    private static final String PARAM_TAG_KEYWORD = "keyword";
    private static final String PARAM_TAG_LEAPP_URL = "leappUrl";
    private static final String PARAM_TAG_SUCCESS_URL = "success_url";
    private static final String PARAM_TAG_FAIL_URL = "fail_url";
    private static final String PARAM_TAG_PHONE = "phone";
    private static final String PARAM_TAG_LONGITUDE = "longitude";
    private static final String PARAM_TAG_LATITUDE = "latitude";

    /**
     * Accepted methods for isMethodSupport; a method missing here is dropped at parse time, so a
     * new method needs an entry here as well as branches in parseMethodParam and eventProcess.
     */
    private static final String YP_METHOD_ARRAY[] = new String[] { METHOD_DISPLAY, METHOD_EMBED_WEB, METHOD_GEO_LOCATION_WEB, METHOD_DOWNLOAD_APP, METHOD_SEND_SMS,
            METHOD_QUERY_EXPRESS, METHOD_THIRD_APP, METHOD_NATIVE_LIST, METHOD_NATIVE_VIEW, METHOD_NEARBY, METHOD_NATIVE_WEB, METHOD_NATIVE_CALL, METHOD_GEO_LOCATION_MAP, METHOD_SEARCH_MAP };

    /**
     * A null item or method is logged and ignored; otherwise the first branch whose method matches
     * runs, and a method that matches none of them returns without any action.
     */
    public static void eventProcess(Context context, YPBaseListItem itemInfo) {
        if (itemInfo == null || itemInfo.mMethod == null) {
            Log.e(TAG, "mainEventProcess itemInfo exception!");
            return;
        }

        // method = embedWeb
        if (itemInfo.mMethod.equalsIgnoreCase(METHOD_EMBED_WEB)) {
            // The url comes from the map built by parseMethodParam, which stores a key only when
            // its JSON value was non-empty.
            String urlStr = itemInfo.getParamByKey(PARAM_TAG_URL);
            YPWebActivity.browseUrl(context, urlStr, itemInfo.mName);
        }
        // method = geolocationWeb
        else if (itemInfo.mMethod.equalsIgnoreCase(METHOD_GEO_LOCATION_WEB)) {
            String successUrl = itemInfo.getParamByKey(PARAM_TAG_SUCCESS_URL);
            String failUrl = itemInfo.getParamByKey(PARAM_TAG_FAIL_URL);
            YPWebActivity.browseUrlWithLocation(context, successUrl, failUrl, itemInfo.mName);
        }
        // method = downloadApp
        else if (itemInfo.mMethod.equalsIgnoreCase(METHOD_DOWNLOAD_APP)) {
            String downloadUrlStr = itemInfo.getParamByKey(PARAM_TAG_URL);
            String leAppUrlStr = itemInfo.getParamByKey(PARAM_TAG_LEAPP_URL);
            // handleDownloadUrl prefers the leappUrl link and falls back to the plain url.
            handleDownloadUrl(context, downloadUrlStr, leAppUrlStr);
        }
        // method = sendSMS
        else if (itemInfo.mMethod.equalsIgnoreCase(METHOD_SEND_SMS)) {
            // sendSMS carries no params; only the context is passed on.
            YPSendSms.sendMsg(context);
            // method = queryExpress
        } else if (itemInfo.mMethod.equalsIgnoreCase(METHOD_QUERY_EXPRESS)) {
            String comStr = itemInfo.getParamByKey(PARAM_TAG_COM);
            openExpressQueryUI(context, comStr);
            // method = thirdApp
        } else if (itemInfo.mMethod.equalsIgnoreCase(METHOD_THIRD_APP)) {
            String actionStr = itemInfo.getParamByKey(PARAM_TAG_ACTION);
            String packageNameStr = itemInfo.getParamByKey(PARAM_TAG_PACKAGE_NAME);
            String packageClassStr = itemInfo.getParamByKey(PARAM_TAG_PACKAGE_CLASS);
            String dataStr = itemInfo.getParamByKey(PARAM_TAG_DATA);
            String extraStr = itemInfo.getParamByKey(PARAM_TAG_EXTRA);
            String url = itemInfo.getParamByKey(PARAM_TAG_URL);
            // The intent is built only from the non-empty params, so a thirdApp entry may name
            // just an action, just a package, or a full component.
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(actionStr)) {
                intent.setAction(actionStr);
            }
            if (!TextUtils.isEmpty(packageNameStr)) {
                intent.setPackage(packageNameStr);
            }
            if (!TextUtils.isEmpty(packageClassStr)) {
                // A class without a package is resolved inside this app: package_class "x.Y" with
                // no package_name gives the component of this app's package and "x.Y".
                intent.setClassName(TextUtils.isEmpty(packageNameStr) ? context.getPackageName() : packageNameStr, packageClassStr);
            }
            if (!TextUtils.isEmpty(dataStr)) {
                intent.setData(Uri.parse(dataStr));
            }
            if (!TextUtils.isEmpty(extraStr)) {
                // extras are given as "key:value;key:value"
                String[] splitStrings = extraStr.split(";");
                for (String iString : splitStrings) {
                    String[] splits_two = iString.split(":", 2);
                    if (splits_two.length < 2) {
                        continue;
                    }
                    Log.i(TAG, "key=" + splits_two[0] + " value=" + splits_two[1]);
                    intent.putExtra(splits_two[0], splits_two[1]);
                }
            }
            // If any activity that would handle the intent belongs to this app and is not
            // exported, the launch is refused with the not-found toast, and the url fallback is
            // not tried.
            if (resolvesToPrivateComponent(context, intent)) {
                Log.w(TAG, "thirdApp intent targets a non-exported component, ignored");
                Toast.makeText(context, R.string.away_mode_activity_not_found, Toast.LENGTH_LONG).show();
                return;
            }
            // startThirdApp uses url only when the intent finds no activity.
            startThirdApp(context, intent, url);
            // method = nativeList
        } else if (itemInfo.mMethod.equalsIgnoreCase(METHOD_NATIVE_LIST)) {
            Intent intent = new Intent();
            intent.setClass(context, YPSubListActivity.class);
            // The sub-list screen receives the item's system id as its category id and the item's
            // name as its title.
            intent.putExtra("categoryId", itemInfo.mSystemId);
            intent.putExtra("title", itemInfo.mName);
            context.startActivity(intent);
            // method = nativeView
        } else if (itemInfo.mMethod.equalsIgnoreCase(METHOD_NATIVE_VIEW)) {
            // nativeView uses the item's own source and system ids, not the id and source params
            // that parseMethodParam stores for this method.
            openYellowPageDetailUI(context, itemInfo.mSourceId, itemInfo.mSystemId);
        } else if (itemInfo.mMethod.equalsIgnoreCase(METHOD_NEARBY)) {
            String keywordStr = itemInfo.getParamByKey(PARAM_TAG_KEYWORD);
            openNearbyUI(context, keywordStr, itemInfo.mName);
        }
    }

    /**
     * Returns true when at least one activity matching the intent is in this app's package and has
     * exported set to false; a null result, or matches only from other packages, gives false.
     * MATCH_DEFAULT_ONLY limits the query to activities that accept the default category, as
     * startActivity requires for implicit intents.
     */
    private static boolean resolvesToPrivateComponent(Context context, Intent intent) {
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos == null) {
            return false;
        }
        String ownPackage = context.getPackageName();
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null && ownPackage.equals(info.activityInfo.packageName) && !info.activityInfo.exported) {
                return true;
            }
        }
        return false;
    }

    public static void openNearbyUI(Context context, String keyword, String categoryName) {
        Intent intent = new Intent();
        intent.setClass(context, YPSearchNearbyActivity.class);
        intent.putExtra("nearby_search_keyword", keyword);
        intent.putExtra("nearby_search_title", categoryName);
        context.startActivity(intent);
    }

    /**
     * Tries the intent first; only on ActivityNotFoundException does it open url with ACTION_VIEW.
     * A toast appears when there is no url or nothing can view it. Other exceptions from
     * startActivity are not caught here.
     */
    public static void startThirdApp(Context context, Intent intent, String url) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (!TextUtils.isEmpty(url)) {
                Log.w(TAG, "not found activity, then open url:" + url);
                try {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(mIntent);
                } catch (ActivityNotFoundException e1) {
                    Log.e(TAG, "not found web to open url!");
                    e1.printStackTrace();
                    Toast.makeText(context, R.string.away_mode_activity_not_found, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.away_mode_activity_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Unlike startThirdApp, a missing activity here is only logged, with no toast shown to the
     * user.
     */
    public static void openYellowPageDetailUI(Context context, String sourceId, String systemId) {
        Log.i(TAG, "openYellowPageDetailUI sourceId=" + sourceId + " systemId=" + systemId);
        Intent intent = new Intent(context, YellowPageDetailActivity.class);
        intent.putExtra("EXTRA_YELLOW_PAGE_SOURCE_ID", sourceId);
        intent.putExtra("EXTRA_YELLOW_PAGE_SYSTEM_ID", systemId);
        try {
            StaticUtility1.setActivityIntentInternalComponent(context, intent);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity found for intent: " + intent);
        }
    }

    /**
     * openNearbyUI and this method start their activity without a catch, so an
     * ActivityNotFoundException propagates to the caller.
     */
    public static void openExpressQueryUI(Context context, String comStr) {
        Intent intent = new Intent();
        intent.setClass(context, YPExpressMainActivity.class);
        intent.putExtra("expressCompany", comStr);
        context.startActivity(intent);
    }

    /**
     * Opens leAppUrl with ACTION_VIEW when it is present, falling back to downloadUrlStr if
     * nothing handles it; with no leAppUrl it opens downloadUrlStr directly. A failure is only
     * logged, with no toast.
     */
    public static void handleDownloadUrl(Context context, String downloadUrlStr, String leAppUrl) {
        Log.i(TAG, "handleDownloadUrl url=" + downloadUrlStr + " leappUrl=" + leAppUrl);
        // An empty downloadUrlStr aborts even when leAppUrl is set, so an entry needs a url param
        // before its leappUrl is ever used.
        if (context == null || TextUtils.isEmpty(downloadUrlStr)) {
            Log.e(TAG, "handleDownloadUrl param exception!");
            return;
        }
        if (TextUtils.isEmpty(leAppUrl)) {
            Log.i(TAG, "not found leapp url, then open web page");
            try {
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrlStr));
                context.startActivity(mIntent);
            } catch (ActivityNotFoundException e1) {
                Log.e(TAG, "not found web to open url!");
                e1.printStackTrace();
            }
        } else {
            Log.i(TAG, "open leappurl");
            try {
                Intent startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(leAppUrl));
                context.startActivity(startIntent);
            } catch (ActivityNotFoundException e) {
                Log.i(TAG, "not found leapp, then open web page");
                try {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrlStr));
                    context.startActivity(mIntent);
                } catch (ActivityNotFoundException e1) {
                    Log.e(TAG, "not found web to open url!");
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns true when method equals an entry of YP_METHOD_ARRAY, ignoring case, so "NativeList"
     * passes while null, "" or an unknown name fails.
     */
    public static boolean isMethodSupport(String method) {
        if (method == null || method.isEmpty()) {
            return false;
        }
        
        // sendSMS is rejected before the array check whenever IdeafriendAdapter.MESSAGE_SUPPORT is
        // false, which hides such entries from parsed lists.
        if (METHOD_SEND_SMS.equalsIgnoreCase(method) && !IdeafriendAdapter.MESSAGE_SUPPORT) {
            return false;
        }
        
        for (String yp_method : YP_METHOD_ARRAY) {
            if (yp_method.equalsIgnoreCase(method)) {
                return true;
            }
        }

        Log.i(TAG, "Not support method=" + method);
        return false;
    }

    /**
     * Returns null only when method or params is null. Otherwise it returns a new map holding, for
     * the matched method, each listed key whose optString value is non-empty. optString turns a
     * missing key into "" and a number into its text, so {"longitude":116.4} stores "116.4", while
     * a missing latitude leaves no latitude key. sendSMS and methods with no branch get an empty
     * map, and keys not listed for the method are ignored.
     */
    public static HashMap<String, String> parseMethodParam(String method, JSONObject params) {
        if (method == null || params == null) {
            Log.w(TAG, "parseMethodParam method=" + method + " jsonParams=" + params);
            return null;
        }

        HashMap<String, String> parsedParams = new HashMap<String, String>();
        if (method.equalsIgnoreCase(METHOD_EMBED_WEB)) {
            String stringValue = params.optString(PARAM_TAG_URL);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_URL, stringValue);
            }
        }
        // method = geolocationWeb
        else if (method.equalsIgnoreCase(METHOD_GEO_LOCATION_WEB)) {
            String stringValue = params.optString(PARAM_TAG_SUCCESS_URL);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_SUCCESS_URL, stringValue);
            }
            stringValue = params.optString(PARAM_TAG_FAIL_URL);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_FAIL_URL, stringValue);
            }
        }
        // method = downloadApp
        else if (method.equalsIgnoreCase(METHOD_DOWNLOAD_APP)) {
            String stringValue = params.optString(PARAM_TAG_URL);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_URL, stringValue);
            }

            stringValue = params.optString(PARAM_TAG_LEAPP_URL);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_LEAPP_URL, stringValue);
            }
        }
        // method = sendSMS
        else if (method.equalsIgnoreCase(METHOD_SEND_SMS)) {
            // nothing to do
            // method = queryExpress
        } else if (method.equalsIgnoreCase(METHOD_QUERY_EXPRESS)) {
            String stringValue = params.optString(PARAM_TAG_COM);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_COM, stringValue);
            }
            // method = thirdApp
        } else if (method.equalsIgnoreCase(METHOD_THIRD_APP)) {
            String stringValue = params.optString(PARAM_TAG_ACTION);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_ACTION, stringValue);
            }
            stringValue = params.optString(PARAM_TAG_PACKAGE_NAME);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_PACKAGE_NAME, stringValue);
            }
            stringValue = params.optString(PARAM_TAG_PACKAGE_CLASS);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_PACKAGE_CLASS, stringValue);
            }
            stringValue = params.optString(PARAM_TAG_DATA);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_DATA, stringValue);
            }
            stringValue = params.optString(PARAM_TAG_EXTRA);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_EXTRA, stringValue);
            }
            stringValue = params.optString(PARAM_TAG_URL);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_URL, stringValue);
            }
            // method = nativeList
        } else if (method.equalsIgnoreCase(METHOD_NATIVE_LIST)) {
            String stringValue = params.optString(PARAM_TAG_ID);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_ID, stringValue);
            }
            // method = nativeView
        } else if (method.equalsIgnoreCase(METHOD_NATIVE_VIEW)) {
            String stringValue = params.optString(PARAM_TAG_ID);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_ID, stringValue);
            }
            stringValue = params.optString(PARAM_TAG_SOURCE);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_SOURCE, stringValue);
            }
        } else if (method.equalsIgnoreCase(METHOD_NEARBY)) {
            String stringValue = params.optString(PARAM_TAG_KEYWORD);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_KEYWORD, stringValue);
            }
        }
        // method = nativeWeb
        else if (method.equalsIgnoreCase(METHOD_NATIVE_WEB)) {
            String stringValue = params.optString(PARAM_TAG_URL);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_URL, stringValue);
            }
        }
        // method = nativeCall
        else if (method.equalsIgnoreCase(METHOD_NATIVE_CALL)) {
            String stringValue = params.optString(PARAM_TAG_PHONE);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_PHONE, stringValue);
            }
        }
        // method = geolocationMap
        else if (method.equalsIgnoreCase(METHOD_GEO_LOCATION_MAP)) {
            String stringValue = params.optString(PARAM_TAG_LONGITUDE);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_LONGITUDE, stringValue);
            }
            stringValue = params.optString(PARAM_TAG_LATITUDE);
            if (!TextUtils.isEmpty(stringValue)) {
                parsedParams.put(PARAM_TAG_LATITUDE, stringValue);
            }
        }
        return parsedParams;
    }

    /**
     * Case-insensitive check for downloadApp; null or empty input gives false.
     */
    public static boolean isDownloadMethod(String method) {
        if (!TextUtils.isEmpty(method) && method.equalsIgnoreCase(METHOD_DOWNLOAD_APP)) {
            return true;
        }
        return false;
    }
}
