/*
 * Serializable holder for one reply to a feedback entry. status starts as SUCESS, and
 * QueryReplyRequest leaves it there for replies read from the server.
 */
package com.lenovo.feedback.network.feedback;

import java.io.Serializable;

public class FeedbackReplyInfo implements Serializable {
    public enum HttpStatus {
        SUCESS,
        FAIL,
        SENDING
    }

    private static final long serialVersionUID = -6899225649763214010L;
    public String ruserid;
    public String rname;
    public String rid;
    public String rphone;
    public String remail;
    public String rmsg;
    public long rtime;
    public String rusertype;
    public HttpStatus status = HttpStatus.SUCESS;
}
