/*
 * Fetches a page of feedback entries and converts them into FeedbackInfo objects. execute first
 * builds a QueryTopicListener, then starts a new thread that passes startId, package name and type
 * to AvatarApi. It queries all topics when the packet has no userid and the user's own topics
 * otherwise. On success the listener maps each returned message, with its labels, picture files
 * and JSON extra, into a FeedbackInfo; on failure it sends a packet holding only the error code.
 * Either way the result goes to QueryFeedbackListener, and nothing is reported when that listener
 * is null.
 */
package com.lenovo.feedback.network.feedback;

import android.text.TextUtils;

import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.Message;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.avatar.AvatarApi;
import com.lenovo.feedback.util.avatar.QueryTopicListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFeedbackRequest extends BaseAvatarRequest {
    public static class ReqQueryFeedback {
        public String userid;
        public String startId;
        public String pkgName;
        public String type;
        public String from;
    }

    public static final String FROM_MY_FEEDBACK = "myfeedback";

    private ReqQueryFeedback mPacket;

    public static class RspQueryFeedback extends BaseReplyPacket {
        public static final int HAS_NEXT = 1;
        public static final int NO_NEXT = 0;

        public int next;
        public ArrayList<FeedbackInfo> feedbacks;
    }

    public interface QueryFeedbackListener {
        void onQueriedFeedback(RspQueryFeedback reply);
    }

    private QueryFeedbackListener mListener;

    public QueryFeedbackRequest(ReqQueryFeedback packet, QueryFeedbackListener listener) {
        this.mPacket = packet;
        this.mListener = listener;
    }

    @Override
    public void execute() {
        final QueryTopicListener queryTopicListener = new QueryTopicListener() {
            @Override
            public void onQueryTopicSuccess(QueryMessageResult result) {
                if (mListener != null) {
                    RspQueryFeedback replyPacket = new RspQueryFeedback();
                    replyPacket.ret = BaseReplyPacket.RET_OK;
                    LogUtil.log(QueryFeedbackRequest.class.getName(),"onQueryTopicSuccess:"+replyPacket.ret);
                    // A positive left count means more entries remain; for example, 5 left gives
                    // HAS_NEXT and 0 gives NO_NEXT.
                    replyPacket.next = result.getLeftCount() > 0 ? RspQueryFeedback.HAS_NEXT : RspQueryFeedback.NO_NEXT;
                    Message[] messages = result.getMessages();
                    // When the server returns no messages, feedbacks stays null rather than empty,
                    // so listeners must allow for a null list.
                    if (messages != null && messages.length > 0) {
                        replyPacket.feedbacks = new ArrayList<FeedbackInfo>();
                        for (Message message : messages) {
                            FeedbackInfo feedbackInfo = new FeedbackInfo();
                            feedbackInfo.fmsg = message.getBody();
                            feedbackInfo.fid = message.getMessageID();
                            feedbackInfo.ftime = message.getServerTime();
                            feedbackInfo.latestReplyTime = message.getLatestReplyTime();
                            feedbackInfo.vote = message.getVote();
                            if (message.getUserInfo() != null) {
                                feedbackInfo.fuid = message.getUserInfo().getLoginID();
                                feedbackInfo.fname = message.getUserInfo().getName();
                                feedbackInfo.fphone = message.getUserInfo().getPhone();
                                feedbackInfo.femail = message.getUserInfo().getEmail();
                                feedbackInfo.fLoginType = message.getUserInfo().getLoginIDType();
                            }
                            // Each known key is removed as it is read, so the map that ends up in
                            // ext holds only the remaining labels. For example, labels pkg, type
                            // and color leave just color in ext. A key that is absent yields null.
                            HashMap<String, String> label = AvatarApi.parseLabel(message.getLabel());
                            feedbackInfo.pkgName = label.remove("pkg");
                            feedbackInfo.ftype = label.remove("type");
                            feedbackInfo.appName = label.remove("appName");
                            feedbackInfo.versionName = label.remove("versionName");
                            feedbackInfo.source = label.remove("source");
                            feedbackInfo.isBuiltIn = label.remove("isBuiltIn");
                            // A missing or non-numeric versionCode makes parseInt throw
                            // NumberFormatException, which is ignored, so versionCode keeps its
                            // default of 0. The key is removed from ext either way.
                            try {
                                feedbackInfo.versionCode = Integer.parseInt(label.remove("versionCode"));
                            } catch (NumberFormatException e) {
                            }
                            feedbackInfo.ext = label;
                            // Type and URL lists are paired by index, so they are used only when
                            // both are non-empty and of the same length; otherwise images stays
                            // null. Only PIC entries are kept, so the list can end up empty.
                            if (message.getFile() != null && message.getFile().getDataType() != null) {
                                if (message.getFile().getDataType().size() > 0
                                        && message.getFile().getUrl() != null
                                        && message.getFile().getUrl().size() > 0
                                        && message.getFile().getDataType().size() == message.getFile().getUrl().size()) {
                                    int len = message.getFile().getDataType().size();
                                    feedbackInfo.images = new ArrayList<ImageInfo>();
                                    for (int i = 0; i < len; i++) {
                                        FileAttachment.FileType imageType = message.getFile().getDataType().get(i);
                                        String imageUrl = message.getFile().getUrl().get(i);
                                        if (imageType == FileAttachment.FileType.PIC) {
                                            ImageInfo image = new ImageInfo();
                                            image.image = imageUrl;
                                            feedbackInfo.images.add(image);
                                        }
                                    }
                                }
                            }
                            String extra = message.getExtra();
                            if (extra != null) {
                                // getString throws on the first missing key, so fields assigned
                                // before that key keep their values and the rest stay null. For
                                // example, with verName absent, model and softwareVersion are
                                // filled while fVersionName and resolution stay null.
                                try {
                                    JSONObject extraJson = new JSONObject(extra);
                                    feedbackInfo.model = extraJson.getString("deviceModel");
                                    feedbackInfo.softwareVersion = extraJson.getString("buildVersion");
                                    feedbackInfo.fVersionName = extraJson.getString("verName");
                                    feedbackInfo.resolution = extraJson.getString("resolution");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            replyPacket.feedbacks.add(feedbackInfo);
                        }
                    }
                    mListener.onQueriedFeedback(replyPacket);
                }
            }

            @Override
            public void onQueryTopicFail(int errorCode) {
                if (mListener != null) {
                    RspQueryFeedback replyPacket = new RspQueryFeedback();
                    replyPacket.ret = errorCode;
                    LogUtil.log(QueryFeedbackRequest.class.getName(),"onQueryTopicFail:"+replyPacket.ret);
                    mListener.onQueriedFeedback(replyPacket);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only whether userid is empty matters here; its value is not passed to the API.
                if (TextUtils.isEmpty(mPacket.userid)) {
                    getAvatarApi().queryAllTopics(mPacket.startId, mPacket.pkgName, mPacket.type, queryTopicListener);
                } else {
                    getAvatarApi().queryMyTopics(mPacket.startId, mPacket.pkgName, mPacket.type, queryTopicListener);
                }
            }
        }).start();
    }
}
