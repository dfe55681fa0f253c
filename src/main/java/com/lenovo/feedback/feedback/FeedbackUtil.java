/*
 * Turns a FeedbackInfo record into text for display and sets the status-bar tint for feedback
 * screens. getName uses isMe and isOffical to label who wrote a message. generateFeedbackShowInfo
 * fills a FeedbackShowInfo, and generateFeedbackInfo builds one labelled multi-line summary,
 * reading the account type from UserModel and bug-type names from FeedbackModel. Both generators
 * prefer the label of the installed package and fall back to the stored app name. Every method is
 * static and keeps no state.
 */
package com.lenovo.feedback.feedback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.lenovo.feedback.network.feedback.FeedbackInfo;
import com.lenovo.feedback.network.feedback.FeedbackShowInfo;
import com.lenovo.feedback.setting.UserModel;
import com.lenovo.feedback.util.PackageUtil;
import com.lenovo.ideafriend.R;
import com.lenovo.lenovoabout.ui.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackUtil {

    /**
     * Picks the label in priority order: the "me" string when userId is the current user, then the
     * official string, then the stored name when non-empty, then userId when a login type is set
     * and is not "anonymous" in any case, and otherwise the anonymous string. Example: an empty
     * name, login type "phone" and userId "42" give "42", while login type "ANONYMOUS" gives the
     * anonymous string.
     */
    public static String getName(Context context, String name, String userId, String userLoginType) {
        return isMe(context, userId) ? context.getString(R.string.fb_me) : isOffical(context,
                userLoginType) ? context.getString(R.string.fb_official)
                : TextUtils.isEmpty(name) ? !TextUtils.isEmpty(userLoginType)
                && !userLoginType.equalsIgnoreCase("anonymous") ? userId :
                context.getString(R.string.fb_anonymous) : name;
    }

    public static boolean isMe(Context context, String id) {
        return UserModel.getInstance(context).getUserId().equals(id);
    }

    public static boolean isOffical(Context context, String loginIdType) {
        // Compares the login type to one fixed literal, case-sensitively; the context argument is
        // not read.
        return "[Avatar]".equals(loginIdType);
    }

    /**
     * Copies only the fields a list row shows. appName and versionName stay unset when the
     * record's values are empty, and ftime stays unset when the record's time is 0.
     */
    public static FeedbackShowInfo generateFeedbackShowInfo(Context context, FeedbackInfo info) {
        FeedbackShowInfo feedbackShowInfo = new FeedbackShowInfo();
        feedbackShowInfo.fmsg = info.fmsg;

        if (!TextUtils.isEmpty(info.appName)) {
            String appName = info.appName;
            // Scans the installed packages for pkgName; a match replaces the stored appName with
            // the installed label, and the scan stops at the first match.
            List<PackageInfo> packages = PackageUtil.getAllInstalledApps(context);
            Map<String, AppInfo> appInfos = new HashMap<String, AppInfo>();
            for (PackageInfo p : packages) {
                if (info.pkgName.equals(p.packageName)) {
                    appName = PackageUtil.getAppName(context, p);
                    break;
                }
            }
            feedbackShowInfo.appName = appName;
        }
        // show time
        if (info.ftime != 0) {
            // Formats the time value as epoch milliseconds to minute precision in 24-hour form,
            // using the device's default locale and time zone.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");
            feedbackShowInfo.ftime = mSimpleDateFormat.format(info.ftime).toString();
        }
        if (!TextUtils.isEmpty(info.versionName)) {
            feedbackShowInfo.versionName = info.versionName;
        }
        return feedbackShowInfo;
    }

    /**
     * Starts with the question line, then adds one line per field that is present, each made of a
     * newline, a localized label, ": " and the value. Fields that are null, empty or 0 get no
     * line. The package name, version code, hardware version, phone and email lines appear only
     * when UserModel reports account type 0.
     */
    public static String generateFeedbackInfo(Context context, FeedbackInfo info) {
        StringBuilder stringBuilder = new StringBuilder();
        String colon = ": ";
        int accountType = UserModel.getInstance(context).getAccountType();
        boolean isTourist = accountType == 0;
        stringBuilder.append(context.getString(R.string.fb_question)).append(colon)
                .append(info.fmsg).append("\n");

        if (!TextUtils.isEmpty(info.appName)) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_application_name))
                    .append(colon);

            String appName = info.appName;
            List<PackageInfo> packages = PackageUtil.getAllInstalledApps(context);
            Map<String, AppInfo> appInfos = new HashMap<String, AppInfo>();
            for (PackageInfo p : packages) {
                if (info.pkgName.equals(p.packageName)) {
                    appName = PackageUtil.getAppName(context, p);
                    break;
                }
            }
            stringBuilder.append(appName);
        }
        // show time
        if (info.ftime != 0) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_time)).append(colon);
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            stringBuilder.append(mSimpleDateFormat.format(info.ftime).toString());
        }

        if (info.model != null) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_phone_model))
                    .append(colon).append(info.model);
        }

        if (info.softwareVersion != null) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_software_version))
                    .append(colon).append(info.softwareVersion);
        }

        if (!TextUtils.isEmpty(info.ftype)) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_type))
                    .append(colon);


            // This is the fallback when ftype matches none of the known types; otherwise the name
            // of the first BugType whose type equals ftype is used.
            String bugTypeString = context.getResources().getString(R.string.fb_bug_other_error);

            ArrayList<BugType> mBugTypes = (ArrayList<BugType>) FeedbackModel.getInstance(
                    context.getApplicationContext()).getBugTypes();
            for (BugType bugType : mBugTypes) {
                if (info.ftype.equals(bugType.type)) {
                    bugTypeString = bugType.name;
                    break;
                }
            }
            stringBuilder.append(bugTypeString);
        }

        // The literal "none" counts as no package, so no line is written for it.
        if (isTourist && !TextUtils.isEmpty(info.pkgName) && !"none".equals(info.pkgName)) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_pkgname))
                    .append(colon).append(info.pkgName);
        }

        if (!TextUtils.isEmpty(info.versionName)) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_version_name))
                    .append(colon).append(info.versionName);
        }

        if (info.ext != null && info.ext.size() > 0) {
            // Only the "vertype" entry of ext is printed; all other keys are ignored.
            String vertype = info.ext.get("vertype");
            if (!TextUtils.isEmpty(vertype)) {
                stringBuilder.append("\n").append(context.getString(R.string.fb_version_type))
                        .append(colon).append(vertype);
            }
        }

        if (isTourist && info.versionCode != 0) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_version_code))
                    .append(colon).append(info.versionCode);
        }

        if (isTourist && !TextUtils.isEmpty(info.hardwareVersion)) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_hardware_version))
                    .append(colon).append(info.hardwareVersion);
        }

        String fname = FeedbackUtil.getName(context, info.fname, info.fuid, info.fLoginType);
        if (!TextUtils.isEmpty(fname)) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_fname))
                    .append(colon).append(fname);
        }

        if (isTourist && !TextUtils.isEmpty(info.fphone)) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_fphone))
                    .append(colon).append(info.fphone);
        }

        if (isTourist && !TextUtils.isEmpty(info.femail)) {
            stringBuilder.append("\n").append(context.getString(R.string.fb_femail))
                    .append(colon).append(info.femail);
        }
        return stringBuilder.toString();
    }

    /**
     * On API 19 (KitKat) and later it first makes the status bar translucent so content can extend
     * under it. It then colours the bar through SystemBarTintManager, and that tint step runs on
     * every API level.
     */
    public static void setStatusBarTint(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }

   /**
    * Sets or clears FLAG_TRANSLUCENT_STATUS on the window's attribute object, and setAttributes
    * then writes the change back to the window. Callers must be on API 19 or later, which
    * setStatusBarTint checks.
    */
   @TargetApi(Build.VERSION_CODES.KITKAT)
  private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
  }
}
