/*
 * Builds a diagnostic report for the about module. check() gathers rows into mResults, and
 * printResults or showResultDialog then output them, so check() must run first. Rows come from
 * three headline flags of a fresh AboutConfig, from results passed back by ClassInvoker for the
 * AboutConfig object, and from AndroidManifestChecker lookups of activities, receivers, meta-data
 * and permissions. Each row's level only decides whether it prints as an error and shows red, or
 * prints as debug and shows blue.
 */
package com.lenovo.lenovoabout.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.lenovoabout.update.base.AndroidManifestChecker;
import com.lenovo.lenovoabout.update.base.ClassInvoker;
import com.lenovo.lenovoabout.update.base.MyLog;

import java.util.ArrayList;

/**
 * 把所有 Config 初始化一下，
 * 检查 Config 的配置正确性
 * 检查 {@link com.lenovo.lenovoabout.update.base.AndroidManifestChecker} 的配置
 */
public class AboutConfigChecker {
    ClassInvoker mClassInvoker = new ClassInvoker();
    /**
     * Rows kept in the order they were added; check() clears them first, so results from a
     * repeated check are not duplicated.
     */
    ArrayList<CheckResult> mResults = new ArrayList<CheckResult>();

    Activity mActivity;
    PackageManager mPackageManager;
    AboutConfig mAboutConfig;
    AndroidManifestChecker mAndroidManifestChecker;

    public AboutConfigChecker(Activity activity) {
        mActivity = activity;
        // A separate AboutConfig over the same preferences file, so it reports what other
        // instances have applied.
        mAboutConfig = new  AboutConfig(activity);
        mPackageManager = activity.getPackageManager();
        mAndroidManifestChecker = new AndroidManifestChecker(mActivity);
    }

    /**
     * One report row: the level picks the log method and dialog colour, the title names what was
     * checked and the content gives its value.
     */
    public static class CheckResult {
        /** 打印级别为 {@link android.util.Log#ERROR} */
        public static final int LEVEL_RED = 1;
        /** 打印级别为 {@link android.util.Log#DEBUG} */
        public static final int LEVEL_NORMAL = 0;
        public int level = LEVEL_NORMAL;
        public String title;
        public String content;

        public CheckResult(int level, String title, String content) {
            this.level = level;
            this.title = title;
            this.content = content;
        }
    }

    public void check() throws Exception {
        mResults.clear();
        {
            int level = 0;

            boolean isCmcc = mAboutConfig.isCmcc();
            // cmcc and row are red when true, and background data is red when false; these match
            // the cases where AboutConfig.checkConfigs turns off automatic update checks.
            level = isCmcc ? CheckResult.LEVEL_RED : CheckResult.LEVEL_NORMAL;
            mResults.add(new CheckResult(level, "Cmcc: 移动定制版", isCmcc ? "移动定制版, 不显示检查更新，禁止后台检查更新, 联网操作弹窗提示用户." : "false"));

            boolean isRow = mAboutConfig.isRow();
            level = isRow ? CheckResult.LEVEL_RED : CheckResult.LEVEL_NORMAL;
            mResults.add(new CheckResult(level, "row: 海外版", isRow ? "海外版，隐藏检查更新，隐藏意见反馈, 隐藏QQ, 微博" : "false"));

            boolean background_data_enable = mAboutConfig.isBackgroundDataEnabled();
            level = background_data_enable ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED;
            mResults.add(new CheckResult(level, "Background Data", background_data_enable?"允许后台数据":"禁止后台数据, 自动检查更新失效"));
        }

        // Each label and result the listener receives becomes a normal-level row titled
        // AboutConfig.<label>.
        mClassInvoker.invokeAllNonParamMethod(mAboutConfig, new ClassInvoker.InvokeNonParamListener() {
            @Override
            public void onResult(String label, String result) {
                mResults.add(new CheckResult(CheckResult.LEVEL_NORMAL,
                        AboutConfig.class.getSimpleName() + "." + label,
                        result));
            }
        });

        // The manifest checker is initialised with this app's package before any of the
        // checkActivity, checkReceiver, checkMeta and checkPermission calls below use it.
        mAndroidManifestChecker.init(mActivity.getPackageName());

        checkActivity("com.lenovo.lenovoabout.LenovoAboutActivity");
        checkActivity("com.lenovo.lenovoabout.LenovoUpdateInfoActivity");

        checkReceiver("com.lenovo.lenovoabout.LenovoNetReceiver");
        checkReceiver("com.lenovo.lenovoabout.UpdateAlarmReceiver");
        checkReceiver("com.lenovo.feedback.FeedbackBroadcastReceiver");

        checkActivity("com.lenovo.feedback.feedback.FeedbackActivity");
        checkActivity("com.lenovo.feedback.feedback.query.MyFeedbackActivity");
        checkActivity("com.lenovo.feedback.setting.SettingsActivity");
        checkActivity("com.lenovo.feedback.editimage.ImageEditActivity");
        checkActivity("com.lenovo.feedback.feedback.im.FeedbackIMActivity");

        checkMeta("SUS_APPKEY");
        checkMeta("SUS_CHANNEL");

        checkPermission("android.permission.INTERNET");
        checkPermission("android.permission.ACCESS_WIFI_STATE");
        checkPermission("android.permission.ACCESS_NETWORK_STATE");
        checkPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        checkPermission("android.permission.READ_PHONE_STATE");
        checkPermission("android.permission.WAKE_LOCK");
        checkPermission("android.permission.GET_TASKS");
        checkPermission("android.permission.READ_EXTERNAL_STORAGE");
        checkPermission("android.permission.GET_ACCOUNTS");
        checkPermission("android.permission.USE_CREDENTIALS");
        checkPermission("android.permission.READ_LOGS");
    }

    public void printResults() {
        // The dashed lines before and after the loop mark where this report begins and ends in the
        // log output.
        Log.d(AboutConfigChecker.class.getSimpleName(), "printResults-------------------------------");
        for (CheckResult result : mResults) {
            if (result.level == CheckResult.LEVEL_RED) {
                MyLog.e(AboutConfigChecker.class.getSimpleName(), "printResults, %s: %s", result.title, result.content);
            } else {
                MyLog.d(AboutConfigChecker.class.getSimpleName(), "printResults, %s: %s", result.title, result.content);
            }
        }
        Log.d(AboutConfigChecker.class.getSimpleName(), "printResults-------------------------------");
    }

    public void showResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Check Results");
        final TextView v = new TextView(mActivity);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // ScrollingMovementMethod lets the single TextView scroll when the rows do not fit in the
        // dialog.
        v.setMovementMethod(new ScrollingMovementMethod());
        for (CheckResult result : mResults) {
            String msg;
            if (result.level == CheckResult.LEVEL_RED) {
                // Each row is one HTML fragment, red for LEVEL_RED and blue otherwise, with the
                // title in bold and the content on the next line; Html.fromHtml turns it into
                // styled text that is appended to the view.
                msg = String.format("<font color=\"#FF0000\"><b>%s</b><br/>%s<br/></font>", result.title, result.content);
            } else {
                msg = String.format("<font color=\"#0000FF\"><b>%s</b><br/>%s<br/></font>", result.title, result.content);
            }
            v.append(Html.fromHtml(msg));
        }
        // setPadding takes pixels, so this is 10 px whatever the screen density.
        int pad10 = 10;
        v.setPadding(pad10, pad10, pad10, pad10);
        builder.setView(v);
        // A null listener means OK just dismisses the dialog.
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void checkMeta(String key) {
        String metaData = mAndroidManifestChecker.getMetaData(key);
        boolean ok = !TextUtils.isEmpty(metaData);
        // A null or empty value is marked red, and string concatenation shows a null as the text
        // "null". Example: if SUS_CHANNEL is absent, the row is red and its content reads "null".
        mResults.add(new CheckResult(ok ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, key, "" + metaData));
    }

    /**
     * Like checkPermission and checkActivity, this adds one row whose content is "true" or
     * "false", red when the entry is missing.
     */
    void checkReceiver(String receiver) {
        boolean ok = mAndroidManifestChecker.isReceiverExited(receiver);
        mResults.add(new CheckResult(ok ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, receiver, "" + ok));
    }

    void checkPermission(String permission) {
        boolean ok = mAndroidManifestChecker.isPermissionExited(permission);
        mResults.add(new CheckResult(ok ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, permission, "" + ok));
    }

    void checkActivity(String activity) {
        boolean ok = mAndroidManifestChecker.isActivityExited(activity);
        mResults.add(new CheckResult(ok ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, activity, "" + ok));
    }
}
