/*
 * Base for every protocol bean. Subclasses inherit the public fields pkg (tag 11) and userid (tag
 * 12). ProtobufDecoder calls parse() after it copies the decoded fields in.
 */
package com.lenovo.imsdk.pushclient.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;

public class BaseProto {

    public BaseProto() {
        super();
    }

    @ProtoParam(fieldType = JavaType.STRING, tag = 11)    
    public String pkg;    
    @ProtoParam(fieldType = JavaType.STRING, tag = 12)    
    public String userid;

    public void parse() {
    }

    protected <T> T fromJson(String json, final Class<T> clazz) {
        T entity;
        // A null or empty json string returns null without invoking Gson.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            entity = gson.fromJson(json, clazz);
        } else {
            entity = null;
        }
        return entity;
    }

}
