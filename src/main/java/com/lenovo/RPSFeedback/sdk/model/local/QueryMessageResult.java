/*
 * Holds one page of fetched messages with the count still left to fetch and the total count.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

import java.util.Arrays;

public class QueryMessageResult {

    private Message[] messages;
    private int leftCount;
    private int totalCount;


    public int getLeftCount() {
        return leftCount;
    }

    public Message[] getMessages() {
        return messages;
    }

    public boolean setLeftCount(int leftCount) {
        // Negative counts are refused with false, and the old value is kept. setTotalCount has no
        // such check.
        if (leftCount < 0) {
            return false;
        } else {
            this.leftCount = leftCount;
            return true;
        }
    }

    public boolean setMessages(Message[] messages) {
        this.messages = messages;
        return true;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each Message through its toString, or "null" when the array is
        // unset.
        return "QueryMessageResult [messages=" + Arrays.toString(messages) + ", leftCount="
                + leftCount + ", totalCount=" + totalCount + "]";
    }
}
