/*
 * Keeps server-pushed settings in memory and in SharedPreferences, and decides when to fetch them
 * again. initialize must run first. It registers the three holders, resets them, replays each
 * stored "FeedbackCommon" entry through tryAdd, then loads the last update time from
 * "FeedbackConfigUpdate". updatePreference stores fresh key/value pairs from a JSON array and
 * applies them at once, and saveUpdateTimestamp records when that happened. checkUpdateTimestamp
 * compares elapsed minutes with the update interval, and the isUpdating flag blocks it while a
 * fetch is running.
 */
package com.lenovo.RPSFeedback.sdk.config.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigManager {

    private static final String TAG = "ServerConfigManager";

    private Context context;

    private MsgTaskConfig msgTaskConfig = new MsgTaskConfig();
    private HttpTimeoutConfig httpTimeoutConfig = new HttpTimeoutConfig();
    private UpdateIntervalConfig updateIntervalConfig = new UpdateIntervalConfig();

    /**
     * Dispatch list for tryAdd and reset. Only initialize fills it, so before initialize both do
     * nothing.
     */
    private ArrayList<IServerConfig> list = new ArrayList<IServerConfig>();

    private boolean isUpdating;
    /**
     * Epoch milliseconds of the last saved update.
     */
    private long timestampMills;

    /**
     * Returns true when a refresh is due.
     */
    public boolean checkUpdateTimestamp() {
        boolean result;
        if (isUpdating) {
            result = false;
        } else {
            // Whole minutes since the last update, e.g. 7,230,000 ms elapsed gives 7230 s and then
            // 120 minutes.
            long interval = (System.currentTimeMillis() - timestampMills) / 1000 / 60;//分钟
            // A negative interval means the clock now reads earlier than the saved time, and this
            // also counts as due. Otherwise a refresh is due once the interval has passed, which
            // is 360 minutes by default.
            result = 0 > interval || interval >= getUpdateInterval();
        }
        return result;
    }

    public void clearExistPreference() {
        final String preferenceCommonName = "FeedbackCommon";
        SharedPreferences spf = context.getSharedPreferences(preferenceCommonName,
                Context.MODE_PRIVATE);
        // Clears only the settings file, not the timestamp file, then returns the in-memory
        // holders to their defaults.
        spf.edit().clear().commit();
        reset();
    }

    public int getHttpTimeoutMillis() {
        return httpTimeoutConfig.getHttpTimeoutMillis();
    }

    public int getUpdateInterval() {
        return updateIntervalConfig.getUpdateInterval();
    }

    public void initialize(Context aContext) {
        context = aContext;
        // This order decides which holder gets the first chance to claim a category in tryAdd.
        list.add(msgTaskConfig);
        list.add(httpTimeoutConfig);
        list.add(updateIntervalConfig);

        // Defaults are set first, so settings missing from storage keep their default values.
        reset();
        // 从preference中初始化变量
        loadServerConfigFromPreferences();
    }

    public boolean isEnableMsg() {
        return msgTaskConfig.isEnableMsg();
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    private void loadServerConfigFromPreferences() {
        try {
            TLog.v(TAG, "Loading Configuration From Preferences...");
            // 从配置项文件中读取
            final String preferenceCommonName = "FeedbackCommon";
            SharedPreferences spf = context.getSharedPreferences(preferenceCommonName,
                    Context.MODE_PRIVATE);
            // Stored values may be of any type, and toString lets tryAdd treat them all as text.
            Map<String, ?> map = spf.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                tryAdd(entry.getKey(), entry.getValue().toString());
            }
            // 读取上次更新时间
            final String preferenceConfigName = "FeedbackConfigUpdate";
            spf = context.getSharedPreferences(preferenceConfigName, Context.MODE_PRIVATE);
            // A missing key gives 0, so on a fresh install checkUpdateTimestamp finds a refresh
            // due at once.
            timestampMills = spf.getLong("LastUpdateTimestamp", 0);
        } catch (Exception e) {
            TLog.e(TAG, "load config from preferences error. " + e.getMessage());
        }

    }

    public void reset() {
        TLog.v(TAG, "ServerConfigStorage is Reset");

        for (IServerConfig config : list) {
            config.reset();
        }
    }

    public void saveUpdateTimestamp() {
        // Memory is updated even if the commit below fails, so this session still waits a full
        // interval before the next check.
        timestampMills = System.currentTimeMillis();

        final String preferenceConfigName = "FeedbackConfigUpdate";
        SharedPreferences spf = context.getSharedPreferences(preferenceConfigName, Context.MODE_PRIVATE);

        // commit writes synchronously and returns whether the write succeeded.
        boolean result = spf.edit().putLong("LastUpdateTimestamp", timestampMills).commit();
        if (result) {
            if (TLog.isTestMode()) {
                TLog.d(TAG, "Configuration Timestamp Has Saved: "
                        + new Date(System.currentTimeMillis()).toString());
            }
        } else {
            TLog.w(TAG, "Configuration Timestamp Save Failed.");
        }
    }

    /**
     * While this is true, checkUpdateTimestamp reports no refresh due.
     */
    public void setUpdating(boolean aIsUpdating) {
        isUpdating = aIsUpdating;
    }

    public void tryAdd(String aCategory, String aValues) {
        // A comma-separated value is split and each piece is saved in turn. For a single-valued
        // holder the last piece wins: "10,30" sent to HttpTimeoutConfig leaves 30.
        String[] valuesArray = aValues.split(",");

        for (IServerConfig config : list) {
            if (!config.includeCategory(aCategory)) {
                continue;
            }

            for (String value : valuesArray) {
                config.save(aCategory, value);
            }
            // Only the first holder that claims the category gets the values. Categories no holder
            // claims are ignored.
            break;
        }
    }

    public void updatePreference(JSONArray aJSONResult) {

        final String preferenceCommonName = "FeedbackCommon";
        SharedPreferences spf = context.getSharedPreferences(preferenceCommonName,
                Context.MODE_PRIVATE);
        // One editor collects every entry, and it is committed once after the loop.
        SharedPreferences.Editor editor = spf.edit();

        int length = aJSONResult.length();

        for (int i = 0; i < length; i++) {
            try {
                JSONObject obj = aJSONResult.getJSONObject(i);
                Iterator<?> iter = obj.keys();

                String key = "";
                // If an object holds several keys, only the last one the iterator yields is used.
                while (iter.hasNext()) {
                    key = iter.next().toString();
                }

                // getString throws JSONException for a missing key. That entry is logged and
                // skipped, and the loop continues.
                String value = obj.getString(key);
                // The raw value is stored so initialize can replay it later, and tryAdd applies it
                // now.
                editor.putString(key, value);
                tryAdd(key, value);
            } catch (JSONException e) {
                TLog.w(TAG, e.getMessage());
            }
        }

        // 保存配置项本地数据
        editor.commit();
    }
}
