/*
 * Manifest check group for the about module. The constructor registers each activity, receiver,
 * meta-data key and permission that the about, update and feedback components use, checked against
 * the host app's own package. Every check is registered during construction. If the group still
 * has no children after that, a single pass row is added.
 */
package com.lenovo.lenovoabout.ui.debug;

import android.content.Context;

import com.lenovo.lenovoabout.debug.item.base.ManifestCheckerGroupItem;

/**
 * About模块依赖的ManifestChecker. 它依赖了About基础库
 */
public class AboutManifestCheckerGroupItem extends ManifestCheckerGroupItem {


    public AboutManifestCheckerGroupItem(Context context) {
        // Checks run against the host package, so the result reflects the manifest of the app that
        // embeds this module.
        super("About Manifest 检查", "检查AndroidManifest.xml 中About组件的配置信息", context, context.getPackageName());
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
        // Meta-data entries are checked under these exact names.
        checkMeta("SUS_APPKEY");
        checkMeta("SUS_CHANNEL");
        // Permissions for network, storage, phone state, wake lock, tasks, accounts and logs must
        // be declared by the host.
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
        // childs is filled by the checks above; when it is still empty, a pass row is added so the
        // group is not blank.
        if (childs.isEmpty()) {
            addNormalChildItem("检查通过", "配置完整...");
        }
    }
}
