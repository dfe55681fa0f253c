/*
 * Writes the about-screen settings, including contact details, the icon and the rules for
 * automatic update checks, into an AboutConfig. It then opens the about activity through
 * AboutManager. Any exception from either step is caught and discarded, so a failure leaves the
 * caller with no screen and no log.
 */
package com.lenovo.ideafriend.utils;

import android.content.Context;

import com.lenovo.ideafriend.R;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.AboutManager;

public final class LenovoAboutHandler {
    public static final String SINA_WEIBO = "示例账号";
    public static final String SINA_WEIBO_URL = "http://social.example/contacts-app";
    public static final String EMAIL = "support@mail.example";
    public static final String QQ_GROUP = "100000000";
    /**
     * Passed unchanged to autoCheckUpdateByTime.
     */
    private static final long UPDATE_PERIOD = 432000000L;
    public static void startAboutHander(final Context context) {
        try {
            new AboutConfig(context).edit()
                    .channel("")
                    .weibo(SINA_WEIBO)
                    .weiboUrl(SINA_WEIBO_URL)
                    .QQGroup(QQ_GROUP)
                    .email(EMAIL)
                    .appIcon(R.mipmap.ideafriend)
                    .autoCheckUpdateByTime(UPDATE_PERIOD)
                    .autoCheckUpdateOnAboutActivityCreate(true)
                    .autoCheckUpdateOnlyWiFi(true)
                    .commit();
            AboutManager manager = new AboutManager(context);
            manager.startAboutActivity();
        } catch (Exception e) {}
    }
}
