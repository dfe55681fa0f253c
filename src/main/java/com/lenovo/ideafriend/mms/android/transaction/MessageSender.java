package com.lenovo.ideafriend.mms.android.transaction;

import com.google.android.mms.MmsException;

/**
 * Sends one composed message (SMS, MMS or IM).
 */
public interface MessageSender {
    /**
     * Separates recipient addresses kept in one string, e.g. "a;b" for two recipients.
     */
    public static final String RECIPIENTS_SEPARATOR = ";";

    /**
     * Queues or sends the message. Returns true when the caller must wait for the send to finish
     * before it may go on (the MMS case), false when the message was handed on.
     */
    boolean sendMessage(long token) throws MmsException;

    /** The same through the SIM of the given id on dual-SIM phones. */
    boolean sendMessageGemini(long token, int simId) throws MmsException;

    /** With isSchedule, the message is stored for the given time instead of sent now. */
    void setIsScheduledMsg(boolean isSchedule, long time);
}
