/*
 * Result packet handed to listeners: ret holds a result code that stays RET_UNKNOWN_ERROR until a
 * constructor or caller sets it, and msg carries text such as the feedback id of a successful
 * commit.
 */
package com.lenovo.feedback.network.feedback;

public class BaseReplyPacket {
    public static final int RET_OK = 0;
    public static final int RET_UNKNOWN_ERROR = -1;
    public static final int RET_USER_OR_PASSWORD_EMPTY = 1;
    public static final int RET_DECODE_PASSWORD_FAIL = 2;
    public static final int RET_USER_OR_PASSWORD_WRONG = 3;
    public int ret = RET_UNKNOWN_ERROR;
    public String msg;

    public BaseReplyPacket() {
    }

    public BaseReplyPacket(int ret) {
        this.ret = ret;
    }

    public BaseReplyPacket(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }
}
