/*
 * Plain data holder for one feedback message. It holds text fields, topic and reply identifiers,
 * the sender's UserInfo, an optional MessageFile, and reply and vote metadata. No setter validates
 * its argument, and objects passed in are kept by reference, so later changes by the caller show
 * through.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

public class Message {
    private String body;
    private String label;
    /**
     * Stored exactly as given. Nothing here checks or converts it.
     */
    private long serverTime;
    private String messageID;
    /**
     * topicID and replyToID are plain strings. Nothing here resolves them or checks them against
     * messageID.
     */
    private String topicID;
    private String replyToID;
    private String title;
    private UserInfo userInfo;
    private String extra;
    private MessageFile file;

    /**
     * Kept apart from file, so isHasFile can disagree with whether file is null. No setter keeps
     * the two in step.
     */
    private boolean hasFile;

    private long latestReplyTime;// 回复的最新时间
    private int vote;// 点赞方式

    public boolean isHasFile() {
        return hasFile;
    }

    public void setHasFile(boolean hasFile) {
        this.hasFile = hasFile;
    }

    public String getBody() {
        return body;
    }

    public String getExtra() {
        return extra;
    }

    public String getLabel() {
        return label;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getReplyToID() {
        return replyToID;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicID() {
        return topicID;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setReplyToID(String replyToID) {
        this.replyToID = replyToID;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public MessageFile getFile() {
        return file;
    }

    public void setFile(MessageFile file) {
        this.file = file;
    }

    public long getLatestReplyTime() {
        return latestReplyTime;
    }

    public void setLatestReplyTime(long latestReplyTime) {
        this.latestReplyTime = latestReplyTime;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    @Override
    public String toString() {
        // Null fields print as "null". userInfo is printed with its own toString, and UserInfo as
        // shown defines none, so it appears as the default class-and-hash form.
        return "Message [title=" + title + ", body=" + body + ", label=" + label + ", serverTime="
                + serverTime + ", messageID=" + messageID + ", topicID=" + topicID + ", replyToID="
                + replyToID + ", extra=" + extra + ", userInfo=" + userInfo + ", file=" + file
                + ", hasFile=" + hasFile + ", latestReplyTime=" + latestReplyTime + ", vote=" + vote
                + "]";
    }

}
