/*
 * Submits one feedback entry. execute first turns the packet's log paths and image paths into file
 * attachments on the calling thread. It then starts a new thread that, unless the listener reports
 * cancellation, passes the packet's text fields and the attachments to AvatarApi.sendTopic. The
 * send callbacks report back through CommitFeedbackListener: success carries RET_OK with the
 * returned feedback id in msg, and failure carries the error code and message.
 */
package com.lenovo.feedback.network.feedback;

import android.text.TextUtils;

import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.avatar.SendTopicListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommitFeedbackRequest extends BaseAvatarRequest {

    public static class ReqCommitFeedback {
        public String userid;
        public long time = -1;
        public String type;
        public String userName;
        public String phone;
        public String email;
        public String pkgName;
        public int versionCode = -1;
        public String versionName;
        public String feedback;
        public String model;
        public String hardwareVersion;
        public String log;
        public String bigLog;
        public ArrayList<String> image;
        public HashMap<String, String> ext;
        public String appName;
        public String entry;
        public String source;
        public String isBuiltIn;
        public String internalVer;

        /**
         * Copies every field into a new packet; the image list and ext map are shared, not
         * duplicated, so changing them through the copy also changes the original.
         */
        public ReqCommitFeedback copy() {
            ReqCommitFeedback copy = new ReqCommitFeedback();
            copy.feedback = this.feedback;
            copy.userid = this.userid;
            copy.time = this.time;
            copy.type = this.type;
            copy.userName = this.userName;
            copy.phone = this.phone;
            copy.email = this.email;
            copy.pkgName = this.pkgName;
            copy.versionCode = this.versionCode;
            copy.versionName = this.versionName;
            copy.model = this.model;
            copy.hardwareVersion = this.hardwareVersion;
            copy.log = this.log;
            copy.bigLog = this.bigLog;
            copy.image = this.image;
            copy.ext = this.ext;
            copy.appName = this.appName;
            copy.entry = this.entry;
            copy.source = this.source;
            copy.isBuiltIn = isBuiltIn;
            copy.internalVer = internalVer;
            return copy;
        }
    }

    private ReqCommitFeedback mPacket;

    public interface CommitFeedbackListener {
        boolean isCancel();

        void onCommitedFeedback(BaseReplyPacket reply);

        void onCommitedFail(BaseReplyPacket reply);
    }

    private CommitFeedbackListener mListener;

    public CommitFeedbackRequest(ReqCommitFeedback packet, CommitFeedbackListener listener) {
        this.mPacket = packet;
        this.mListener = listener;
    }

    /**
     * Set when execute starts and when the send succeeds, and their difference is logged; for
     * example, 1000 and 1450 give 450ms.
     */
    long mBeginTime = 0;
    long mEndTime = 0;

    @Override
    public void execute() {
        mBeginTime = System.currentTimeMillis();
        // Attachments go in a fixed order: log, then bigLog, then each image in list order. For
        // example, a log path, an empty bigLog and two images give three attachments typed LOG,
        // PIC, PIC.
        List<FileAttachment> list = new ArrayList<FileAttachment>();
        if (!TextUtils.isEmpty(mPacket.log)) {
            FileAttachment fileAttachment = new FileAttachment();
            fileAttachment.setFilePath(mPacket.log);
            fileAttachment.setType(FileAttachment.FileType.LOG);
            list.add(fileAttachment);
        }
        if (!TextUtils.isEmpty(mPacket.bigLog)) {
            FileAttachment fileAttachment = new FileAttachment();
            fileAttachment.setFilePath(mPacket.bigLog);
            fileAttachment.setType(FileAttachment.FileType.LOG);
            list.add(fileAttachment);
        }
        if (mPacket.image != null) {
            if (mPacket.image.size() > 0) {
                for (String image : mPacket.image) {
                    FileAttachment fileAttachment = new FileAttachment();
                    fileAttachment.setFilePath(image);
                    fileAttachment.setType(FileAttachment.FileType.PIC);
                    list.add(fileAttachment);
                }
            }
        }
        // Only the attachment list is fixed at this point; the packet's other fields are read
        // later on the worker thread, so changes made to the packet after execute returns can
        // still be sent.
        final List<FileAttachment> files = list;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null listener lets the send proceed. Cancellation is checked here and again in
                // the failure callback, but not in the success callback.
                if(mListener == null || !mListener.isCancel()){
                    getAvatarApi().sendTopic(
                            mPacket.feedback, mPacket.pkgName, mPacket.type,
                            mPacket.appName, mPacket.versionCode,
                            mPacket.versionName, mPacket.source, mPacket.isBuiltIn,
                            mPacket.internalVer, mPacket.ext, files, new SendTopicListener() {
                                @Override
                                public void onSendTopicSuccess(String feedbackid) {
                                    if (mListener != null) {
                                        mEndTime = System.currentTimeMillis();
                                        long takesTime = mEndTime - mBeginTime;
                                        LogUtil.log(CommitFeedbackRequest.class, "onCommitedFeedback(onSendTopicSuccess) ，takes time：" + takesTime + "ms");
                                        mListener.onCommitedFeedback(new BaseReplyPacket(BaseReplyPacket.RET_OK, feedbackid));
                                    }
                                }

                                @Override
                                public void onSendTopicFail(String msg, int errorCode) {
                                    // Failure is delivered through onCommitedFeedback with the
                                    // server error code in ret, so the listener has to check ret
                                    // to tell success from failure.
                                    if (mListener != null&&!mListener.isCancel()) {
                                        mListener.onCommitedFeedback(new BaseReplyPacket(errorCode, msg));
                                    }
                                }
                            });
                }
            }
        }).start();

    }
}
