/*
 * Opens the about activity, optionally passing a version-introduction PendingIntent as the
 * EXTRA_VERSION_INTRODUCTION extra. The Intent overload wraps its argument with
 * PendingIntent.getActivity and then delegates to the PendingIntent overload, which leaves the
 * extra out when given null.
 */
package com.lenovo.lenovoabout.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lenovoabout.LenovoAboutActivity;

public class AboutManager {
    /**
     * Activity Intent 的 value 必须为 PendingIntent 类型的。
     * 版本介绍
     */
    public static final String EXTRA_VERSION_INTRODUCTION = "version_introduction";

    Context mContext;

    public AboutManager(Context context) {
        mContext = context;
    }

    public void startAboutActivity() {
        mContext.startActivity(new Intent(mContext, LenovoAboutActivity.class));
    }

    /**
     * @param versionIntroduction {@link #EXTRA_VERSION_INTRODUCTION}
     */
    public void startAboutActivity(PendingIntent versionIntroduction) {
        Intent intent = new Intent(mContext, LenovoAboutActivity.class);
        if (versionIntroduction != null) {
            intent.putExtra(EXTRA_VERSION_INTRODUCTION, versionIntroduction);
        }
        mContext.startActivity(intent);
    }

    /**
     * @param versionIntroduction {@link #EXTRA_VERSION_INTRODUCTION}
     */
    public void startAboutActivity(Intent versionIntroduction) {
        // With request code 0 and no flags, an Intent equal to an earlier one gets back the
        // existing PendingIntent, which keeps its original extras.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, versionIntroduction, 0);
        startAboutActivity(pi);
    }
}
