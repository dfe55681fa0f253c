/*
 * Receives a group-created notice in two stages. The tagged fields message, gid, info and
 * timastamp come from the protobuf body, and then parse() turns the JSON text in info into the
 * members list. Because parse() reads info, it gives a result only after the tag fields have been
 * set.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

import java.lang.reflect.Type;
import java.util.ArrayList;

@ReceiveProtocol(id = "0x00010502", body = BodyType.protobuf, description = "接收群创建通知")
public class ReceiveGroupCreated extends BaseProto {


    @ProtoParam(tag = 1, fieldType = 5)
    public String message;
    @ProtoParam(tag = 2, fieldType = 2)
    public long gid;
    @ProtoParam(tag = 3, fieldType = 5)
    public String info;
    @ProtoParam(tag = 4, fieldType = 2)
    public long timastamp;

    public ArrayList<SGroupMember> members;
    /**
     * This is the element type for Gson, which maps the JSON keys uid and name onto these fields
     * by name.
     */
    public static class SGroupMember {
        public long uid;
        public String name;
    }
    @Override
    public void parse() {
        // For example, an info of [{"uid":7,"name":"a"}] yields one member with uid 7 and name a.
        // Malformed JSON makes Gson throw JsonSyntaxException.
        if (!TextUtils.isEmpty(info)) {
            // The anonymous TypeToken subclass keeps the generic ArrayList<SGroupMember> type,
            // which a plain class literal would lose to erasure.
            Type listType = new TypeToken<ArrayList<SGroupMember>>() {}.getType();
            Gson gson = new Gson();
            members = gson.fromJson(info, listType);
        }

    }

}
