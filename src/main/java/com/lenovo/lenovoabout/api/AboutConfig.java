/*
 * Stores the about module's settings in a private SharedPreferences file and keeps a repeating
 * update-check alarm in step with them. Setters write into one shared pending editor and return
 * this, so calls can be chained; nothing reaches the file until commit(), except
 * backgroundDataEnable and clean, which apply on their own. commit() applies the pending edits.
 * checkConfigs then reads the stored values back, forces dependent settings to agree and applies
 * those corrections. Last, setAutoCheckUpdateAlarm re-registers or cancels the broadcast alarm
 * from the stored interval. Getters read the file directly, so they see only applied values, each
 * with its own default.
 */
package com.lenovo.lenovoabout.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.update.base.CollectionHelper;
import com.lenovo.lenovoabout.update.base.SystemVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 模块可用的一些配置
 */
public class AboutConfig {
    // 表示主题是黑色。
    public static final String THEME_DARK = "dark";
    // 表示主题是浅色。
    public static final String THEME_LIGHT = "light";
    // Pref 文件
    public static final String SHARED_PREFERENCES_NAME = "about_config";
    // Key
    public static final String PREF_BACKGROUND_DATA_ENABLE = "background_data_enable";
    public static final String PREF_ROW = "row";
    public static final String PREF_CMCC = "cmcc";
    public static final String PREF_CTA = "cta";
    public static final String PREF_THEME = "theme";
    public static final String PREF_ACTIONBAR_THEME = "actionbar_theme";
    public static final String PREF_CHANNEL = "channel";
    public static final String PREF_AUTO_CHECK_UPDATE_ONLY_WIFI = "auto_check_update_only_wifi";

    public static final String PREF_AUTO_CHECK_UPDATE_ON_WIFI_CONNECTED = "auto_check_update_on_wifi_connected";
    public static final String PREF_AUTO_CHECK_UPDATE_ON_ABOUT_ACTIVITY_CREATE = "auto_check_update_on_about_activity_create";
    /**
     * Interval in milliseconds between repeating update-check alarms; a negative value, the
     * default -1, means the alarm is only cancelled and never set.
     */
    public static final String PREF_AUTO_CHECK_UPDATE_ALARM_TIME = "auto_check_update_alarm_time";

    /**
     * Action of the broadcast Intent fired by the repeating alarm; the same action builds the
     * PendingIntent for both setting and cancelling, so the two match.
     */
    public static final String ACTION_AUTO_CHECK_UPDATE_ALARM = "android.intent.action.START_SUS_Update";

    public static final String PREF_EMAIL = "email";
    public static final String PREF_QQ_GROUP = "qq_group";
    public static final String PREF_WEIBO = "weibo";
    public static final String PREF_WEIBO_URL = "weibo_url";
    public static final String PREF_WEBSITE = "website";

    /**
     * Stored in milliseconds; getMinCheckIntervalTime falls back to AlarmManager.INTERVAL_DAY when
     * nothing is stored.
     */
    public static final String PREF_MIN_CHECK_INTERVAL = "min_check_interval_time";

    public static final String PREF_SECOND_CHECK_UPDATE_APP = "second_package_name";

    public static final String PREF_SHOW_FEEDBACK = "show_feedback";
    public static final String PREF_SHOW_CHECK_UPDATE = "show_check_update";

    /** app 图标 */
    public static final String PREF_APP_ICON = "app_icon";

    /**
     * Holds all sub-app package names as one separator-joined string; subApps writes it and
     * getSubApps splits it back into a list.
     */
    public static final String PREF_SUB_APPS = "sub_apps";

    /**
     * Stores a drawable resource id; getUpdateNotificationSmallIcon falls back to the module's own
     * notification drawable when unset.
     */
    public static final String PREF_UPDATE_NOTIFICATION_SMALL_ICON = "icon_update_status_bar";

    // 检查更新背景数据
    public static final boolean BACKGROUND_DATA_ENABLE_BY_DEFAULT = SystemVersion.isBackgroundDataEnabled();
    // 是不是海外版
    public static final boolean ROW_BY_DEFAULT = SystemVersion.isRow();
    // 是不是移动定制版
    public static final boolean CMCC_BY_DEFAULT = SystemVersion.isCmcc();
    // 是不是 CTA 版
    public static final boolean CTA_BY_DEFAULT = SystemVersion.isCta();

    CollectionHelper mCollectionHelper = new CollectionHelper();
    SharedPreferences mSharedPreferences;
    /**
     * Pending editor shared by every setter until commit() or checkConfigs applies it. commit()
     * nulls it before checkConfigs runs, so the corrections go through a fresh editor, and that
     * editor stays pending for later setters.
     */
    SharedPreferences.Editor mPendingEditor;
    Context mContext;

    /**
     * Read once from the ab_debug_mode boolean resource in the constructor.
     */
    boolean isDebugModeByDefault;

    public AboutConfig(Context context) {
        mContext = context;
        // Android hands out one SharedPreferences instance per file name within a process, so
        // every AboutConfig on this name sees what another instance applied.
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        isDebugModeByDefault = mContext.getResources().getBoolean(R.bool.ab_debug_mode);
    }

    /**
     * Creates the editor on first use, so all setters between two applies write into the same
     * batch.
     */
    SharedPreferences.Editor editor() {
        if (mPendingEditor == null) {
            mPendingEditor = mSharedPreferences.edit();
        }
        return mPendingEditor;
    }

    /**
     * Only makes sure the pending editor exists, since setters already call editor() themselves;
     * it starts a chain such as new AboutConfig(c).edit().theme(THEME_DARK).commit().
     */
    public AboutConfig edit() {
        editor();
        return this;
    }

    public void commit() {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so checkConfigs below already reads the new values.
        editor().apply();
        // Dropping the editor makes checkConfigs write its corrections through a new one instead
        // of re-applying this batch.
        mPendingEditor = null;
        checkConfigs();
        // Runs after the corrections are applied, so the alarm follows the corrected interval, for
        // example -1 once checkConfigs has cleared it.
        setAutoCheckUpdateAlarm();
    }

    // 配置是有一定联系, 同时检查一下配置的合法性
    private void checkConfigs() {
        // Every flag is read from the stored file, not from the editor, so only applied values
        // count. The rules: when row, cmcc or background data is off, both auto-check flags become
        // false and the interval -1. row or cmcc also hides check update, and row hides feedback
        // and blanks the QQGroup and weibo values.
        final boolean row = isRow();
        final boolean cmcc = isCmcc();
        final boolean cta = isCTA();
        final boolean background_data = isBackgroundDataEnabled();

        // A conflict between the two flags is only logged; neither flag is changed.
        if (row && cmcc) { // 是海外版, 还是移动定制版
            Log.e(AboutConfig.class.getSimpleName(), "commit: both row and cmcc");
        }

        /**
         * 检查 auto_check_update 的配置是否正确,
         * 在移动定制版, 和海外版的时候, 都应该是 false
         */
        {
            final boolean auto_check_update_on_about_create = isAutoCheckUpdateOnAboutActivityCreate();
            final boolean auto_check_update_on_wifi_connected = isAutoCheckUpdateOnWiFiConnected();
            final long auto_check_update_alarm_time = getAutoCheckUpdateByTime();

            // Example: row=true, stored interval 3600000 and auto-check on about create true. Both
            // auto flags are put to false and the interval to -1. An interval of 0 is left as it
            // is, because only values above 0 are reset.
            if (row || cmcc || !background_data) {
                if (auto_check_update_on_about_create) {
                    Log.e(AboutConfig.class.getSimpleName(), "commit: auto_check_update_on_about_create should be false when row or cmcc.");
                    autoCheckUpdateOnAboutActivityCreate(false);
                }

                if (auto_check_update_on_wifi_connected) {
                    Log.e(AboutConfig.class.getSimpleName(), "commit: auto_check_update_on_wifi_connected should be false when row or cmcc.");
                    autoCheckUpdateOnWiFiConnected(false);
                }

                if (auto_check_update_alarm_time > 0) {
                    Log.e(AboutConfig.class.getSimpleName(), "commit: auto_check_update_alarm_time < 0 when row or cmcc.");
                    autoCheckUpdateByTime(-1);
                }
            }

            if ((row || cmcc) && isShowCheckUpdate()) {
                Log.e(AboutConfig.class.getSimpleName(), "checkConfigs: CheckUpdate is invisible");
                showCheckUpdate(false);
            }

            if (row && isShowFeedback()) {
                Log.e(AboutConfig.class.getSimpleName(), "checkConfigs: Feedback is invisible");
                showFeedback(false);
            }

            if (row) {
                QQGroup("");
                weibo("");
            }

            // Reads the stored value, so a hide queued just above by showCheckUpdate(false) is not
            // seen yet; that case is already handled, because row or cmcc switched this flag off
            // earlier.
            if (!isShowCheckUpdate()) {
                autoCheckUpdateOnAboutActivityCreate(false);
            }

            // The de-duplicated sub-app list is queued into the same editor, so one apply below
            // writes it together with the other corrections.
            checkSubApps();

            // Applies every correction at once; the editor is not cleared and stays the pending
            // one.
            editor().apply();
        }
    }

    /**
     * Copies the stored list into an ArrayList so entries can be removed while iterating. The set
     * starts with this app's own package name, so that name is dropped along with any repeat:
     * [own, a, b, a] becomes [a, b]. The list is always written back, even when nothing changed.
     */
    private void checkSubApps() {
        ArrayList<String> sub_apps = new ArrayList<String>();
        sub_apps.addAll(getSubApps());

        HashSet<String> set = new HashSet<String>();
        set.add(mContext.getPackageName());
        Iterator<String> iterator = sub_apps.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            if (set.contains(packageName)) {
                Log.d(AboutConfig.class.getSimpleName(), "checkConfigs: remove duplicate " + packageName);
                iterator.remove();
            } else {
                set.add(packageName);
            }
        }
        subApps(sub_apps);
    }

    /**
     * 主页地址
     *
     * @param website
     * @return
     */
    public AboutConfig website(String website) {
        editor().putString(PREF_WEBSITE, website);
        return this;
    }

    public String getWebSite() {
        return mSharedPreferences.getString(PREF_WEBSITE, "");
    }

    /**
     * 配置主题, 深色 see {@link #THEME_DARK}, 浅色 {@link #THEME_LIGHT}
     *
     * @param theme {@link #THEME_DARK} or {@link #THEME_LIGHT}.
     * @return
     */
    public AboutConfig theme(String theme) {
        // Any value other than the two constants, null included, is logged and stored as
        // THEME_LIGHT.
        if (!THEME_DARK.equals(theme) && !THEME_LIGHT.equals(theme)) {
            Log.e(AboutConfig.class.getSimpleName(), "theme: ONLY THEME_LIGHT or THEME_DARK");
            theme = THEME_LIGHT;
        }
        editor().putString(PREF_THEME, theme);
        return this;
    }

    /**
     * 获取主题{@link #theme(String)} 的设置
     * see {@link #THEME_DARK} 浅色 {@link #THEME_LIGHT}
     *
     * @return
     */
    public String getTheme() {
        return mSharedPreferences.getString(PREF_THEME, THEME_LIGHT);
    }

    /**
     * 设置ActionBar theme, value=-1, 代表让AboutActivity 自己判断。
     *
     * @param actionBarTheme value=-1, 代表让AboutActivity 自己判断。
     * @return
     */
    public AboutConfig actionBarTheme(int actionBarTheme) {
        editor().putInt(PREF_ACTIONBAR_THEME, actionBarTheme);
        return this;
    }

    /**
     * 获取ActionBar theme 的设置 {@link #actionBarTheme(int)}
     *
     * @return value=-1, 代表让AboutActivity 自己判断。
     */
    public int getActionBarTheme() {
        return mSharedPreferences.getInt(PREF_ACTIONBAR_THEME, -1);
    }

    /**
     * 配置是否为海外版
     *
     * @param row
     * @return
     */
    @Deprecated
    public AboutConfig row(boolean row) {
        editor().putBoolean(PREF_ROW, row);
        return this;
    }

    /**
     * see {@link #row(boolean)}
     *
     * @return
     */
    public boolean isRow() {
        // Falls back to ROW_BY_DEFAULT until a value is stored; that default is fixed once from
        // SystemVersion when the class loads.
        return mSharedPreferences.getBoolean(PREF_ROW, ROW_BY_DEFAULT);
    }

    /**
     * 配置是否为移动定制版
     *
     * @param cmcc
     * @return
     */
    @Deprecated
    public AboutConfig cmcc(boolean cmcc) {
        editor().putBoolean(PREF_CMCC, cmcc);
        return this;
    }

    /**
     * see {@link #cmcc(boolean)}
     *
     * @return
     */
    public boolean isCmcc() {
        return mSharedPreferences.getBoolean(PREF_CMCC, CMCC_BY_DEFAULT);
    }

    /**
     * @param cta true CTA的版本
     * @return
     */
    @Deprecated
    public AboutConfig cta(boolean cta) {
        editor().putBoolean(PREF_CTA, cta);
        return this;
    }

    /**
     * see {@link #cta(boolean)}
     *
     * @return
     */
    public boolean isCTA() {
        return mSharedPreferences.getBoolean(PREF_CTA, CTA_BY_DEFAULT);
    }

    /**
     * 检查更新背景数据配置。 {@link #BACKGROUND_DATA_ENABLE_BY_DEFAULT}
     */
    @Deprecated
    public AboutConfig backgroundDataEnable(boolean enable) {
        // Unlike the other setters this applies at once. Because it uses the shared pending
        // editor, it also applies every change queued so far, without running checkConfigs or
        // updating the alarm.
        editor().putBoolean(PREF_BACKGROUND_DATA_ENABLE, enable).apply();
        return this;
    }

    /**
     * see {@link #backgroundDataEnable(boolean)}
     */
    public boolean isBackgroundDataEnabled() {
        return mSharedPreferences.getBoolean(PREF_BACKGROUND_DATA_ENABLE, BACKGROUND_DATA_ENABLE_BY_DEFAULT);
    }

    /**
     * 是否显示"意见反馈"
     *
     * @param show
     * @return
     */
    public AboutConfig showFeedback(boolean show) {
        editor().putBoolean(PREF_SHOW_FEEDBACK, show);
        return this;
    }

    /**
     * see {@link #showFeedback(boolean)}
     *
     * @return
     */
    public boolean isShowFeedback() {
        // Defaults to shown; checkConfigs stores false when row is set.
        return mSharedPreferences.getBoolean(PREF_SHOW_FEEDBACK, true);
    }

    /**
     * 是否显示"检查更新"
     *
     * @param show 是否显示
     * @return
     */
    public AboutConfig showCheckUpdate(boolean show) {
        editor().putBoolean(PREF_SHOW_CHECK_UPDATE, show);
        return this;
    }

    /**
     * see {@link #showCheckUpdate(boolean)}
     *
     * @return
     */
    public boolean isShowCheckUpdate() {
        // Defaults to shown; checkConfigs stores false when row or cmcc is set.
        return mSharedPreferences.getBoolean(PREF_SHOW_CHECK_UPDATE, true);
    }

    /**
     * 打开 About 页面时自动检查更新
     *
     * @param autoCheckUpdate
     * @return
     */
    public AboutConfig autoCheckUpdateOnAboutActivityCreate(boolean autoCheckUpdate) {
        editor().putBoolean(PREF_AUTO_CHECK_UPDATE_ON_ABOUT_ACTIVITY_CREATE, autoCheckUpdate);
        return this;
    }

    public boolean isAutoCheckUpdateOnAboutActivityCreate() {
        // Defaults to true, while auto-check on Wi-Fi connection defaults to false.
        return mSharedPreferences.getBoolean(PREF_AUTO_CHECK_UPDATE_ON_ABOUT_ACTIVITY_CREATE, true);
    }

    public AboutConfig autoCheckUpdateOnWiFiConnected(boolean autoCheckUpdate) {
        editor().putBoolean(PREF_AUTO_CHECK_UPDATE_ON_WIFI_CONNECTED, autoCheckUpdate);
        return this;
    }

    public boolean isAutoCheckUpdateOnWiFiConnected() {
        return mSharedPreferences.getBoolean(PREF_AUTO_CHECK_UPDATE_ON_WIFI_CONNECTED, false);
    }

    public AboutConfig autoCheckUpdateOnlyWiFi(boolean onlyWiFi) {
        editor().putBoolean(PREF_AUTO_CHECK_UPDATE_ONLY_WIFI, onlyWiFi);
        return this;
    }

    public boolean isAutoCheckUpdateOnlyWiFi() {
        return mSharedPreferences.getBoolean(PREF_AUTO_CHECK_UPDATE_ONLY_WIFI, true);
    }

    public AboutConfig channel(String channel) {
        editor().putString(PREF_CHANNEL, channel);
        return this;
    }

    public String getChannel() {
        return mSharedPreferences.getString(PREF_CHANNEL, "all");
    }

    @Deprecated
    public AboutConfig secondCheckUpdateApp(String packageName) {
        // Replaces the whole sub-app list with this one name rather than adding to it.
        subApps(Collections.singletonList(packageName));
        return this;
    }

    @Deprecated
    public String getSecondCheckUpdateAppPackageName() {
        // Returns the first sub app, or "" when none is stored.
        List<String> subApps = getSubApps();
        if (subApps == null || subApps.isEmpty()) {
            return "";
        } else {
            return subApps.get(0);
        }
    }

    public AboutConfig subApps(List<String> packageName) {
        // Joined with a comma by CollectionHelper, and getSubApps splits on the same separator, so
        // no name may contain a comma.
        editor().putString(PREF_SUB_APPS, mCollectionHelper.join(packageName, ","));
        return this;
    }

    public List<String> getSubApps() {
        // A null default tells "never stored", which yields an immutable empty list, apart from a
        // stored string handed to CollectionHelper.split.
        String subApps = mSharedPreferences.getString(PREF_SUB_APPS, null);
        if (subApps == null) {
            return Collections.emptyList();
        }

        return mCollectionHelper.split(subApps, ",");
    }

    public AboutConfig appIcon(int appIcon) {
        editor().putInt(PREF_APP_ICON, appIcon);
        return this;
    }

    public int getAppIcon() {
        // Returns -1 when no icon id has been stored.
        return mSharedPreferences.getInt(PREF_APP_ICON, -1);
    }

    public AboutConfig updateNotificationSmallIcon(int icon) {
        editor().putInt(PREF_UPDATE_NOTIFICATION_SMALL_ICON, icon);
        return this;
    }

    public int getUpdateNotificationSmallIcon() {
        return mSharedPreferences.getInt(PREF_UPDATE_NOTIFICATION_SMALL_ICON, R.drawable.ab_ic_notification_update_downoad);
    }

    /**
     * 邮箱地址
     *
     * @param email
     * @return
     */
    public AboutConfig email(String email) {
        editor().putString(PREF_EMAIL, email);
        return this;
    }

    public String getEmail() {
        return mSharedPreferences.getString(PREF_EMAIL, "");
    }

    /**
     * QQ群
     *
     * @param QQGroup
     * @return
     */
    public AboutConfig QQGroup(String QQGroup) {
        editor().putString(PREF_QQ_GROUP, QQGroup);
        return this;
    }

    public String getQQGroup() {
        return mSharedPreferences.getString(PREF_QQ_GROUP, "");
    }

    /**
     * 微博
     *
     * @param weibo
     * @return
     */
    public AboutConfig weibo(String weibo) {
        editor().putString(PREF_WEIBO, weibo);
        return this;
    }

    /**
     * see {@link #weibo(String)}
     *
     * @return
     */
    public String getWeibo() {
        return mSharedPreferences.getString(PREF_WEIBO, "");
    }

    /**
     * 微博的连接
     *
     * @param weiboUrl
     * @return
     */
    public AboutConfig weiboUrl(String weiboUrl) {
        editor().putString(PREF_WEIBO_URL, weiboUrl);
        return this;
    }

    /**
     * see {@link #weiboUrl(String)}
     *
     * @return
     */
    public String getWeiboUrl() {
        return mSharedPreferences.getString(PREF_WEIBO_URL, "");
    }

    void cancelAutoCheckUpdateAlarm() {
        // Cancel removes any alarm registered with an equal PendingIntent, meaning the same action
        // and request code, so it clears the alarm left by an earlier commit.
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getAutoCheckUpdateAlarmPendingIntent());
    }

    private PendingIntent getAutoCheckUpdateAlarmPendingIntent() {
        // Request code 12 and the fixed action identify this alarm; both must stay the same
        // between setting and cancelling, or the old alarm would survive.
        return PendingIntent.getBroadcast(mContext, 12,
                new Intent(ACTION_AUTO_CHECK_UPDATE_ALARM), 0);
    }

    void setAutoCheckUpdateAlarm() {
        // Cancels first, so a negative interval leaves no alarm and a changed interval does not
        // keep the old schedule.
        cancelAutoCheckUpdateAlarm();

        long intervalTime = getAutoCheckUpdateByTime();
        if (intervalTime >= 0) {
            Log.d(AboutConfig.class.getSimpleName(), "setAutoCheckUpdateAlarm");
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            final PendingIntent pi = getAutoCheckUpdateAlarmPendingIntent();
            // ELAPSED_REALTIME counts from boot and does not wake the device. Example: with an
            // interval of 3600000 the first broadcast fires one hour from now, then every hour
            // after that.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalTime, intervalTime, pi);
        }
    }

    /**
     * 定时检查更新， 检查时间间隔, 小于0则为不按时间检查。默认为 -1
     * -1 表示不定期检查更新。
     *
     * @param intervalTime 单位 ms
     * @return
     */
    public AboutConfig autoCheckUpdateByTime(long intervalTime) {
        editor().putLong(PREF_AUTO_CHECK_UPDATE_ALARM_TIME, intervalTime);
        return this;
    }

    /**
     * see {@link #autoCheckUpdateByTime(long)}
     *
     * @return
     */
    public long getAutoCheckUpdateByTime() {
        return mSharedPreferences.getLong(PREF_AUTO_CHECK_UPDATE_ALARM_TIME, -1);
    }

    /**
     * 检查更新的最小时间间隔, 默认为一天
     *
     * @param minCheckIntervalTime {@link #getMinCheckIntervalTime()}
     * @return
     */
    public AboutConfig minCheckIntervalTime(long minCheckIntervalTime) {
        editor().putLong(PREF_MIN_CHECK_INTERVAL, minCheckIntervalTime);
        return this;
    }

    /**
     * see {@link #minCheckIntervalTime(long)}
     *
     * @return
     */
    public long getMinCheckIntervalTime() {
        return mSharedPreferences.getLong(PREF_MIN_CHECK_INTERVAL, AlarmManager.INTERVAL_DAY);
    }

    public void clean() {
        // Editor.clear is carried out before any puts queued in the same editor, so pending setter
        // values survive while every other key returns to its default. No alarm is cancelled here.
        editor().clear().apply();
    }

}
