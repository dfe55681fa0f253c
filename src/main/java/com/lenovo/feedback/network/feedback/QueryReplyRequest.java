/*
 * Fetches the replies to one feedback entry and converts them into FeedbackReplyInfo objects.
 * execute builds an AvatarApi reply listener, then starts a new thread that queries replies by
 * feedback id and startId. On success each message's body, id, server time and user details fill a
 * reply; on failure only the error code is sent. With a null listener nothing is reported.
 */
package com.lenovo.feedback.network.feedback;

import com.lenovo.RPSFeedback.sdk.model.local.Message;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;

import java.util.ArrayList;

public class QueryReplyRequest extends BaseAvatarRequest {
    public static class QueryReplyReplyPacket extends BaseReplyPacket {
        public int next;
        public ArrayList<FeedbackReplyInfo> replies;
    }

    public static class QueryReplyRequestPacket {
        public String feedbackid;
        public String startId;
        public int page = -1;
    }

    public interface QueryReplyListener {
        void onQueriedReply(QueryReplyReplyPacket reply);
    }

    private QueryReplyRequestPacket mPacket;
    private QueryReplyListener mListener;

    public QueryReplyRequest(QueryReplyRequestPacket packet, QueryReplyListener listener) {
        this.mPacket = packet;
        this.mListener = listener;
    }

    @Override
    public void execute() {
        // The fully qualified name is needed because this class declares its own nested
        // QueryReplyListener with the same simple name.
        final com.lenovo.feedback.util.avatar.QueryReplyListener queryReplyListener = new com.lenovo.feedback.util.avatar.QueryReplyListener() {
            @Override
            public void onQueryReplySuccess(QueryMessageResult result) {
                if (mListener != null) {
                    QueryReplyReplyPacket replyPacket = new QueryReplyReplyPacket();
                    replyPacket.ret = BaseReplyPacket.RET_OK;
                    // next is 1 while the server reports entries left and 0 otherwise.
                    replyPacket.next = result.getLeftCount() > 0 ? 1 : 0;
                    Message[] messages = result.getMessages();
                    // replies stays null, not empty, when no messages came back.
                    if (messages != null && messages.length > 0) {
                        replyPacket.replies = new ArrayList<FeedbackReplyInfo>();
                        for (Message message : messages) {
                            FeedbackReplyInfo replyInfo = new FeedbackReplyInfo();
                            replyInfo.rmsg = message.getBody();
                            replyInfo.rid = message.getMessageID();
                            replyInfo.rtime = message.getServerTime();
                            // Without user info, the sender fields of the reply stay null.
                            if (message.getUserInfo() != null) {
                                replyInfo.ruserid = message.getUserInfo().getLoginID();
                                replyInfo.rname = message.getUserInfo().getName();
                                replyInfo.rphone = message.getUserInfo().getPhone();
                                replyInfo.remail = message.getUserInfo().getEmail();
                                replyInfo.rusertype = message.getUserInfo().getLoginIDType();
                            }
                            replyPacket.replies.add(replyInfo);
                        }
                    }
                    mListener.onQueriedReply(replyPacket);
                }
            }

            @Override
            public void onQueryReplyFail(int errorCode) {
                if (mListener != null) {
                    // Failure packets carry only the error code; replies stays null and next stays
                    // 0.
                    QueryReplyReplyPacket replyPacket = new QueryReplyReplyPacket();
                    replyPacket.ret = errorCode;
                    mListener.onQueriedReply(replyPacket);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAvatarApi().queryReplies(mPacket.feedbackid, mPacket.startId, queryReplyListener);
            }
        }).start();
    }
}
