/*
 * Carries the conditions for one message fetch: a starting message ID, a page size, a far and a
 * near time limit, and optional matching. Matching can use environment attributes, or compare one
 * text field against a value. Values are only stored here, and nothing checks them against one
 * another. The two time setters return false to refuse a value, while setLimit ignores an
 * out-of-range value.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

/**
 * 单次拉取消息过滤条件
 */
public class FetchFilter {

    public enum MatchEnvironment {
        DEVICE_MODEL, MANUFACTURER, VER_CODE, VER_NAME, BUILD_VERSION, BASEBAND_VERSION, CHANNEL
    }

    public enum MatchField {
        TITLE, BODY, LABEL
    }

    private String fromMessageID;
    // default 100 max 100
    private int limit = 100;
    /**
     * Several environment attributes may be given at once. It is null until set.
     */
    private MatchEnvironment[] matchEnvironment;
    /**
     * Names which text field matchValue is compared against. Both are null until set.
     */
    private MatchField matchField;
    private String matchValue;
    /**
     * Both time limits are 0 until a positive value is set.
     */
    private long timeLimitFar;
    private long timeLimitNear;

    public String getFromMessageID() {
        return fromMessageID;
    }

    public int getLimit() {
        return limit;
    }

    public MatchEnvironment[] getMatchEnvironment() {
        return matchEnvironment;
    }

    public MatchField getMatchField() {
        return matchField;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public long getTimeLimitFar() {
        return timeLimitFar;
    }

    public long getTimeLimitNear() {
        return timeLimitNear;
    }

    public void setFromMessageID(String fromMessageID) {
        this.fromMessageID = fromMessageID;
    }

    public boolean setLimit(int limit) {

        // Accepts 1 to 100 inclusive. For example, 150 or 0 leaves the current limit, 100 by
        // default, unchanged.
        if (limit <= 100 && limit >= 1) {
            this.limit = limit;
        }
        return true;
    }

    public void setMatchEnvironment(MatchEnvironment[] matchEnvironment) {
        this.matchEnvironment = matchEnvironment;
    }

    public void setMatchField(MatchField matchField) {
        this.matchField = matchField;
    }

    public void setMatchValue(String matchValue) {
        this.matchValue = matchValue;
    }

    public boolean setTimeLimitFar(long timeLimitFar) {

        // Zero and negative values are refused with false, and the previous value is kept.
        if (timeLimitFar < 1) {
            return false;
        } else {
            this.timeLimitFar = timeLimitFar;
            return true;
        }

    }

    public boolean setTimeLimitNear(long timeLimitNear) {
        if (timeLimitNear < 1) {
            return false;
        } else {
            this.timeLimitNear = timeLimitNear;
            return true;
        }
    }

}
