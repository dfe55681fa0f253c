/*
 * Lets other apps submit feedback silently by broadcast. On the submit action it copies the extras
 * into a commit request. If the sender supplied a log, it commits at once; otherwise it captures
 * logcat into a zip under the log directory and commits with that zip's name once capture
 * completes. The commit outcome is broadcast back with the response action and a response extra of
 * 1 for success or 0 for failure. mContext is kept from onReceive because the commit callbacks use
 * it later.
 */
package com.lenovo.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.lenovo.feedback.db.DbHelper;
import com.lenovo.feedback.feedback.FeedbackModel;
import com.lenovo.feedback.network.feedback.BaseReplyPacket;
import com.lenovo.feedback.network.feedback.CommitFeedbackRequest;
import com.lenovo.feedback.util.FileUtils;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.Logcat;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>广播的方式实现静默反馈跟捕获log日志
 */
public class FeedbackBroadcastReceiver extends BroadcastReceiver implements
        CommitFeedbackRequest.CommitFeedbackListener {

    public static final String TAG = FeedbackBroadcastReceiver.class
            .getSimpleName();

    public static final String FEEDBACK_SUBMIT = "com.lenovo.feedback.notificationsubmit";
    public static final String FEEDBACK_RESPONSE = "com.lenovo.feedback.response";
    /**
     * Set from each submit broadcast; whether it is empty decides if the log must be captured
     * here.
     */
    String mlog = "";

    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        mContext = context;
        if (FEEDBACK_SUBMIT.equals(action)) {
            DbHelper.init(context);
            final CommitFeedbackRequest.ReqCommitFeedback packet = new CommitFeedbackRequest.ReqCommitFeedback();
            Bundle bundle = intent.getExtras();
            // A null extras bundle, an extra of the wrong type or a missing versionCode (null
            // cannot unbox to int) all throw here; the broadcast is then dropped after logging,
            // and no response broadcast is sent.
            try {
                String message = (String) bundle.get("message");
                String pkgName = (String) bundle.get("pkgName");
                String type = (String) bundle.get("type");
                String appName = (String) bundle.get("appName");
                int versionCode = (Integer) bundle.get("versionCode");
                String versionName = (String) bundle.get("versionName");
                mlog = (String) bundle.get("log");
                ArrayList<String> image = (ArrayList<String>) bundle.getSerializable("image");
                packet.feedback = message;
                packet.pkgName = pkgName;
                packet.type = type;
                packet.appName = appName;
                packet.versionCode = versionCode;
                packet.versionName = versionName;
                packet.log = mlog;
                packet.image = image;
            } catch (Exception e2) {
                LogUtil.error(TAG,"数据类型转换异常，请检查调用广播传入参数！"+e2.toString());
                return;
            }

            // A non-empty log extra skips capture. Otherwise, when generateLogPath gives null (no
            // mounted storage or no log directory), nothing is committed and no response is
            // broadcast.
            if (!TextUtils.isEmpty(mlog)) {
                FeedbackModel.getInstance(mContext).commitFeedback(packet, this);
            } else {
                // 捕获log
                if (!TextUtils.isEmpty(generateLogPath()))
                    new Logcat(generateLogPath(), new Logcat.GetLogListener() {

                        @Override
                        public void onGetLogComplete(String zipName) {
                            // The captured zip's name fills the empty log field before the same
                            // commit as the direct path.
                            packet.log = zipName;
                            FeedbackModel.getInstance(mContext)
                                    .commitFeedback(packet,
                                            FeedbackBroadcastReceiver.this);
                        }

                        @Override
                        public Handler getHandler() {
                            return null;
                        }

                    }).getZipLog();
            }
        }
    }

    /**
     * Gives null when external storage is not mounted or the log directory is empty; otherwise
     * gives the catchlog path under that directory, deleting any existing entry there first so the
     * capture starts fresh.
     */
    private String generateLogPath() {
        if (!Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            LogUtil.log(TAG, "SD card not found");
            return null;
        }
        String logPath = FileUtils.getLogDirectory();
        if (TextUtils.isEmpty(logPath))
            return null;
        logPath = logPath + "/" + "catchlog";
        File file = new File(logPath);
        if (file.exists())
            file.delete();

        return logPath;
    }

    @Override
    public void onCommitedFeedback(BaseReplyPacket packet) {
        Intent intent = new Intent(FEEDBACK_RESPONSE);
        // A ret of 0 counts as success; a null packet or any other ret is reported as failure.
        if (null != packet && packet.ret == 0) {
            LogUtil.log(TAG, "反馈成功！");
            intent.putExtra("response", "1");
        } else {
            LogUtil.log(TAG, "反馈失败！");
            intent.putExtra("response", "0");
        }
        mContext.getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public boolean isCancel() {
        return false;
    }

    @Override
    public void onCommitedFail(BaseReplyPacket packet) {
        Intent intent = new Intent(FEEDBACK_RESPONSE);
        LogUtil.log(TAG, "反馈失败！");
        intent.putExtra("response", "0");
        mContext.getApplicationContext().sendBroadcast(intent);
    }

}
