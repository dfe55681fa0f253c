/*
 * Base for HTTP reply types, holding the request message id, a result code with its description,
 * and the request it answers. Subclasses add their own payload field.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import com.google.gson.Gson;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.util.LogUtil;

/**
 * http应答基类
 */
public class BaseReply {
    /**
     * 请求消息Id
     */
    public String msgId;
    /**
     * 结果码
     */
    public int result;
    /**
     * 结果描述
     */
    public String msg;
    /**
     * 请求消息
     */
    public BaseReq req;
    
    public BaseReply(){
        
    }
    
    public BaseReply(String msgId,int result){
        this.msgId = msgId;
        this.result = result;
    }
    
    /**
     * Serializes the whole runtime object with Gson, so subclass payload fields and the attached
     * request are included. Gson leaves out null fields by default. On any exception it logs the
     * error and returns null.
     */
    public String toJson(){
        String json = null;
        try{
            json = new Gson().toJson(this);
        }catch(Exception e){
            LogUtil.error(getClass(), "toJson", e);
        }
        return json;
    }
}
