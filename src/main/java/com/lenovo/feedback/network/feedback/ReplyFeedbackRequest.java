package com.lenovo.feedback.network.feedback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.feedback.util.avatar.SendReplyListener;

/**
 * Sends one reply to a feedback topic through AvatarApi.sendReply. Success carries the reply id
 * in msg.
 */
public class ReplyFeedbackRequest extends BaseAvatarRequest {

    public static class ReplyFeedbackRequestPacket {
        public String feedbackid;
        public String email;
        public String phone;
        public String reply;
        public long time = -1;
        public String userid;
        public String userName;
    }

    public interface ReplyFeedbackListener {
        void onRepliedFeedback(BaseReplyPacket reply);

        void onRepliedFail(BaseReplyPacket reply);
    }

    private ReplyFeedbackRequestPacket mPacket;
    private ReplyFeedbackListener mListener;

    public ReplyFeedbackRequest(ReplyFeedbackRequestPacket packet, ReplyFeedbackListener listener) {
        this.mPacket = packet;
        this.mListener = listener;
    }

    @Override
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = getAvatarApi().sendReply(mPacket.feedbackid, mPacket.reply, null, new SendReplyListener() {
                    @Override
                    public void onSendReplySuccess(String replyId) {
                        if (mListener != null) {
                            mListener.onRepliedFeedback(new BaseReplyPacket(BaseReplyPacket.RET_OK, replyId));
                        }
                    }

                    @Override
                    public void onSendReplyFail(String replyId, int reason) {
                        if (mListener != null) {
                            mListener.onRepliedFail(new BaseReplyPacket(reason, replyId));
                        }
                    }
                });
                // No id: the SDK refused the reply before sending it.
                if (TextUtils.isEmpty(id) && mListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onRepliedFail(new BaseReplyPacket(BaseReplyPacket.RET_UNKNOWN_ERROR));
                        }
                    });
                }
            }
        }).start();
    }
}
