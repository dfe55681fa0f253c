/*
 * Base of the outgoing request classes, giving each request a message id.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import android.text.TextUtils;

import java.util.UUID;

/**
 * http请求基类
 */
public class BaseReq {
    public String msgid;

    public BaseReq(String msgid) {
        // TextUtils.isEmpty is true for both null and zero-length input, so either case gets a
        // fresh random UUID. Any other value is kept as given.
        if (TextUtils.isEmpty(msgid)) {
            this.msgid = UUID.randomUUID().toString();
        } else {
            this.msgid = msgid;
        }
    }

}
