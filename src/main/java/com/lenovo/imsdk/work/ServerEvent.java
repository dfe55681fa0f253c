/*
 * Maps server results from two sources onto one set of events: each constant pairs a source value
 * with the class of the data that comes with it. The source value is an HttpEventEnum for HTTP
 * replies or a ProtocolEnum for push packets. The two getEvent overloads turn a source value into
 * its constant through static lookup maps, which init fills on first use by scanning every
 * constant. Callers then read getDataClass on the returned event to learn the type of the
 * accompanying object. A constant with no source value exists but cannot be reached through either
 * lookup.
 */
package com.lenovo.imsdk.work;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;
import com.lenovo.imsdk.pushclient.protocol.ProtocolEnum;
import com.lenovo.imsdk.work.bean.SendFail;
import com.lenovo.imsdk.work.bean.Unbind;

import java.util.HashMap;

/**
 * Declaration order matters to init: values() yields constants in this order, so if two constants
 * named the same source value, the later one would replace the earlier in its lookup map.
 */
public enum ServerEvent {
    /**
     * Each HTTP pair of OK and FAIL constants links to the matching HttpEventEnum value and copies
     * that value's reply class, so HttpEventEnum decides the data class, not this enum.
     */
    LOGIN_OK(HttpEventEnum.LOGIN_OK,HttpEventEnum.LOGIN_OK.getReplyClass()),//HTTP
    LOGIN_FAIL(HttpEventEnum.LOGIN_FAIL,HttpEventEnum.LOGIN_FAIL.getReplyClass()),
    
    SYNC_CONTACTS_AND_GET_ROSTERS_OK(HttpEventEnum.SYNC_CONTACTS_AND_GET_ROSTERS_OK,HttpEventEnum.SYNC_CONTACTS_AND_GET_ROSTERS_OK.getReplyClass()),//HTTP
    SYNC_CONTACTS_AND_GET_ROSTERS_FAIL(HttpEventEnum.SYNC_CONTACTS_AND_GET_ROSTERS_FAIL,HttpEventEnum.SYNC_CONTACTS_AND_GET_ROSTERS_FAIL.getReplyClass()),
    
    GET_PASS_OK(HttpEventEnum.GET_PASS_OK,HttpEventEnum.GET_PASS_OK.getReplyClass()),//HTTP
    GET_PASS_FAIL(HttpEventEnum.GET_PASS_FAIL,HttpEventEnum.GET_PASS_FAIL.getReplyClass()),
    
    DOWNLOAD_ROSTERS_OK(HttpEventEnum.DOWNLOAD_ROSTERS_OK,HttpEventEnum.DOWNLOAD_ROSTERS_OK.getReplyClass()),//HTTP
    DOWNLOAD_ROSTERS_FAIL(HttpEventEnum.DOWNLOAD_ROSTERS_FAIL,HttpEventEnum.DOWNLOAD_ROSTERS_FAIL.getReplyClass()),
    
    ADD_ROSTERS_OK(HttpEventEnum.ADD_ROSTERS_OK,HttpEventEnum.ADD_ROSTERS_OK.getReplyClass()),//HTTP
    ADD_ROSTERS_FAIL(HttpEventEnum.ADD_ROSTERS_FAIL,HttpEventEnum.ADD_ROSTERS_FAIL.getReplyClass()),
    
    DEL_ROSTERS_OK(HttpEventEnum.DEL_ROSTERS_OK,HttpEventEnum.DEL_ROSTERS_OK.getReplyClass()),//HTTP
    DEL_ROSTERS_FAIL(HttpEventEnum.DEL_ROSTERS_FAIL,HttpEventEnum.DEL_ROSTERS_FAIL.getReplyClass()),
    
    SYNC_CONTACTS_AND_GET_USERS_OK(HttpEventEnum.SYNC_CONTACTS_AND_GET_USERS_OK,HttpEventEnum.SYNC_CONTACTS_AND_GET_USERS_OK.getReplyClass()),//HTTP
    SYNC_CONTACTS_AND_GET_USERS_FAIL(HttpEventEnum.SYNC_CONTACTS_AND_GET_USERS_FAIL,HttpEventEnum.SYNC_CONTACTS_AND_GET_USERS_FAIL.getReplyClass()),
    
    DOWNLOAD_USERS_OK(HttpEventEnum.DOWNLOAD_USERS_OK,HttpEventEnum.DOWNLOAD_USERS_OK.getReplyClass()),//HTTP
    DOWNLOAD_USERS_FAIL(HttpEventEnum.DOWNLOAD_USERS_FAIL,HttpEventEnum.DOWNLOAD_USERS_FAIL.getReplyClass()),
    
    EDIT_USER_INFO_OK(HttpEventEnum.EDIT_USER_INFO_OK,HttpEventEnum.EDIT_USER_INFO_OK.getReplyClass()),//HTTP
    EDIT_USER_INFO_FAIL(HttpEventEnum.EDIT_USER_INFO_FAIL,HttpEventEnum.EDIT_USER_INFO_FAIL.getReplyClass()),
    
    UPLOAD_USER_ICON_OK(HttpEventEnum.UPLOAD_USER_ICON_OK,HttpEventEnum.UPLOAD_USER_ICON_OK.getReplyClass()),//HTTP
    UPLOAD_USER_ICON_FAIL(HttpEventEnum.UPLOAD_USER_ICON_FAIL,HttpEventEnum.UPLOAD_USER_ICON_FAIL.getReplyClass()),
    
    SWITCH_SETTING_OK(HttpEventEnum.SWITCH_SETTING_OK,HttpEventEnum.SWITCH_SETTING_OK.getReplyClass()),//HTTP
    SWITCH_SETTING_FAIL(HttpEventEnum.SWITCH_SETTING_FAIL,HttpEventEnum.SWITCH_SETTING_FAIL.getReplyClass()),
    
    GET_SETTING_OK(HttpEventEnum.GET_SETTING_OK,HttpEventEnum.GET_SETTING_OK.getReplyClass()),//HTTP
    GET_SETTING_FAIL(HttpEventEnum.GET_SETTING_FAIL,HttpEventEnum.GET_SETTING_FAIL.getReplyClass()),
    
    GET_WEB_PASS_OK(HttpEventEnum.GET_WEB_PASS_OK,HttpEventEnum.GET_WEB_PASS_OK.getReplyClass()),//HTTP
    GET_WEB_PASS_FAIL(HttpEventEnum.GET_WEB_PASS_FAIL,HttpEventEnum.GET_WEB_PASS_FAIL.getReplyClass()),
    
    QUERY_USERS_OK(HttpEventEnum.QUERY_USERS_OK,HttpEventEnum.QUERY_USERS_OK.getReplyClass()),//HTTP
    /**
     * getEvent(HttpEventEnum.QUERY_USERS_FAIL) returns this constant, so code comparing against
     * the lookup result must use this name as it stands.
     */
    QUERY_USERS_FIAL(HttpEventEnum.QUERY_USERS_FAIL,HttpEventEnum.QUERY_USERS_FAIL.getReplyClass()),
    
    QUERY_MANAGER_ACCOUNTS_OK(HttpEventEnum.QUERY_MANAGER_ACCOUNTS_OK,HttpEventEnum.QUERY_MANAGER_ACCOUNTS_OK.getReplyClass()),//HTTP
    QUERY_MANAGER_ACCOUNTS_FAIL(HttpEventEnum.QUERY_MANAGER_ACCOUNTS_FAIL,HttpEventEnum.QUERY_MANAGER_ACCOUNTS_FAIL.getReplyClass()),
    
    UPLOAD_MEDIA_OK(HttpEventEnum.UPLOAD_MEDIA_OK,HttpEventEnum.UPLOAD_MEDIA_OK.getReplyClass()),//HTTP
    UPLOAD_MEDIA_FAIL(HttpEventEnum.UPLOAD_MEDIA_FAIL,HttpEventEnum.UPLOAD_MEDIA_FAIL.getReplyClass()),
    
    DOWNLOAD_MEDIA_OK(HttpEventEnum.DOWNLOAD_MEDIA_OK,HttpEventEnum.DOWNLOAD_MEDIA_OK.getReplyClass()),//HTTP
    DOWNLOAD_MEDIA_FAIL(HttpEventEnum.DOWNLOAD_MEDIA_FAIL,HttpEventEnum.DOWNLOAD_MEDIA_FAIL.getReplyClass()),
    
    /**
     * These two entries take their data class from their own HttpEventEnum constants, so
     * getDataClass returns the offline system message reply class for offline system message
     * results.
     */
    QUERY_OFFLINE_SYSTEM_MESSAGES_OK(HttpEventEnum.QUERY_OFFLINE_SYSTEM_MESSAGES_OK,HttpEventEnum.QUERY_OFFLINE_SYSTEM_MESSAGES_OK.getReplyClass()),//HTTP
    QUERY_OFFLINE_SYSTEM_MESSAGES_FAIL(HttpEventEnum.QUERY_OFFLINE_SYSTEM_MESSAGES_FAIL,HttpEventEnum.QUERY_OFFLINE_SYSTEM_MESSAGES_FAIL.getReplyClass()),
    
    QUICK_REGISTER_OK(HttpEventEnum.QUICK_REGISTER_OK,HttpEventEnum.QUICK_REGISTER_OK.getReplyClass()),//HTTP
    QUICK_REGISTER_FAIL(HttpEventEnum.QUICK_REGISTER_FAIL,HttpEventEnum.QUICK_REGISTER_FAIL.getReplyClass()),
    
    QUERY_CODE_OK(HttpEventEnum.QUERY_CODE_OK,HttpEventEnum.QUERY_CODE_OK.getReplyClass()),//HTTP
    QUERY_CODE_FAIL(HttpEventEnum.QUERY_CODE_FAIL,HttpEventEnum.QUERY_CODE_FAIL.getReplyClass()),
    
    GENERATE_CHAT_OK(HttpEventEnum.GENERATE_CHAT_OK,HttpEventEnum.GENERATE_CHAT_OK.getReplyClass()),//HTTP
    GENERATE_CHAT_FAIL(HttpEventEnum.GENERATE_CHAT_FAIL,HttpEventEnum.GENERATE_CHAT_FAIL.getReplyClass()),
    
    /**
     * The OK and FAIL constants here link to HttpEventEnum values spelled RECOMMNET_FRIEND_OK and
     * RECOMMENT_FRIEND_FAIL; lookup goes by the linked value, not by this constant's name.
     */
    RECOMMENT_FRIEND_OK(HttpEventEnum.RECOMMNET_FRIEND_OK,HttpEventEnum.RECOMMNET_FRIEND_OK.getReplyClass()),//HTTP
    RECOMMENT_FRIEND_FAIL(HttpEventEnum.RECOMMENT_FRIEND_FAIL,HttpEventEnum.RECOMMENT_FRIEND_FAIL.getReplyClass()),
    
    QUERY_IM_SMS_STATS_OK(HttpEventEnum.QUERY_IM_SMS_STATS_OK,HttpEventEnum.QUERY_IM_SMS_STATS_OK.getReplyClass()),//HTTP
    QUERY_IM_SMS_STATS_FAIL(HttpEventEnum.QUERY_IM_SMS_STATS_FAIL,HttpEventEnum.QUERY_IM_SMS_STATS_FAIL.getReplyClass()),
    
    CREATE_GROUP_OK(HttpEventEnum.CREATE_GROUP_OK,HttpEventEnum.CREATE_GROUP_OK.getReplyClass()),//HTTP
    CREATE_GROUP_FAIL(HttpEventEnum.CREATE_GROUP_FAIL,HttpEventEnum.CREATE_GROUP_FAIL.getReplyClass()),
    
    SEND_GROUP_MESSAGE_OK(HttpEventEnum.SEND_GROUP_MESSAGE_OK,HttpEventEnum.SEND_GROUP_MESSAGE_OK.getReplyClass()),//HTTP
    SEND_GROUP_MESSAGE_FAIL(HttpEventEnum.SEND_GROUP_MESSAGE_FAIL,HttpEventEnum.SEND_GROUP_MESSAGE_FAIL.getReplyClass()),
    
    EXIT_GROUP_OK(HttpEventEnum.EXIT_GROUP_OK,HttpEventEnum.EXIT_GROUP_OK.getReplyClass()),//HTTP
    EXIT_GROUP_FAIL(HttpEventEnum.EXIT_GROUP_FAIL,HttpEventEnum.EXIT_GROUP_FAIL.getReplyClass()),
    
    ADD_GROUP_MEMBER_OK(HttpEventEnum.ADD_GROUP_MEMBER_OK,HttpEventEnum.ADD_GROUP_MEMBER_OK.getReplyClass()),//HTTP
    ADD_GROUP_MEMBER_FAIL(HttpEventEnum.ADD_GROUP_MEMBER_FAIL,HttpEventEnum.ADD_GROUP_MEMBER_FAIL.getReplyClass()),
    
    QUERY_GROUPS_OK(HttpEventEnum.QUERY_GROUPS_OK,HttpEventEnum.QUERY_GROUPS_OK.getReplyClass()),//HTTP
    QUERY_GROUPS_FAIL(HttpEventEnum.QUERY_GROUPS_FAIL,HttpEventEnum.QUERY_GROUPS_FAIL.getReplyClass()),
    
    QUERY_GROUP_MEMBERS_OK(HttpEventEnum.QUERY_GROUP_MEMBERS_OK,HttpEventEnum.QUERY_GROUP_MEMBERS_OK.getReplyClass()),//HTTP
    QUERY_GROUP_MEMBERS_FAIL(HttpEventEnum.QUERY_GROUP_MEMBERS_FAIL,HttpEventEnum.QUERY_GROUP_MEMBERS_FAIL.getReplyClass()),
    
    UPLOAD_PHONE_INFO_OK(HttpEventEnum.UPLOAD_PHONE_INFO_OK,HttpEventEnum.UPLOAD_PHONE_INFO_OK.getReplyClass()),//HTTP
    UPLOAD_PHONE_INFO_FAIL(HttpEventEnum.UPLOAD_PHONE_INFO_FAIL,HttpEventEnum.UPLOAD_PHONE_INFO_FAIL.getReplyClass()),
    
    /**
     * Push send failures all carry SendFail.class whichever ProtocolEnum send operation they link,
     * so the accompanying object has the same type for all seven of these constants.
     */
    SEND_MESSAGE_FAIL(ProtocolEnum.sendMessage,SendFail.class),//PUSH
    SEND_STATUS_FAIL(ProtocolEnum.sendStatus,SendFail.class),
    SEND_MESSAGE_BATCH_FAIL(ProtocolEnum.sendMessageBatch,SendFail.class),
    SEND_STATUS_ACK_FAIL(ProtocolEnum.sendStatusAck,SendFail.class),
    SEND_OFFLINE_STATUS_FAIL(ProtocolEnum.sendOfflineStatus,SendFail.class),
    SEND_OFFLINE_STATUS_ACK_FAIL(ProtocolEnum.sendOfflineStatusAck,SendFail.class),
    SEND_SYSTEM_MESSAGE_ACK_FAIL(ProtocolEnum.sendSystemMessageAck,SendFail.class),
    
    /**
     * Incoming push packets take their data class from ProtocolEnum.getProtoClass; for example,
     * getEvent(ProtocolEnum.receiveMessage) returns RECEIVE_MESSAGE, whose getDataClass equals
     * receiveMessage.getProtoClass().
     */
    RECEIVE_MESSAGE(ProtocolEnum.receiveMessage,ProtocolEnum.receiveMessage.getProtoClass()),//PUSH
    RECEIVE_STATUS(ProtocolEnum.receiveStatus,ProtocolEnum.receiveStatus.getProtoClass()),
    RECEIVE_SEND_MESSAGE_RESULT(ProtocolEnum.receiveSendMessageResult,ProtocolEnum.receiveSendMessageResult.getProtoClass()),
    RECEIVE_BE_FRIEND(ProtocolEnum.receiveBeFriend,ProtocolEnum.receiveBeFriend.getProtoClass()),
    RECEIVE_BE_FRIEND_X(ProtocolEnum.receiveBeFriendX,ProtocolEnum.receiveBeFriendX.getProtoClass()),
    RECEIVE_SEND_MESSAGE_BATCH_RESULT(ProtocolEnum.receiveSendMessageBatchResult,ProtocolEnum.receiveSendMessageBatchResult.getProtoClass()),
    RECEIVE_OFFLINE_MSGS(ProtocolEnum.receiveOfflineMsgs,ProtocolEnum.receiveOfflineMsgs.getProtoClass()),
    RECEIVE_OFFLINE_STATUS(ProtocolEnum.receiveOfflineStatus,ProtocolEnum.receiveOfflineStatus.getProtoClass()),
    RECEIVE_SYSTEM_MESSAGE(ProtocolEnum.receiveSystemMessage,ProtocolEnum.receiveSystemMessage.getProtoClass()),
    RECEIVE_GROUP_CREATED(ProtocolEnum.receiveGroupCreated,ProtocolEnum.receiveGroupCreated.getProtoClass()),
    RECEIVE_GROUP_MESSAGE(ProtocolEnum.receiveGroupMessage,ProtocolEnum.receiveGroupMessage.getProtoClass()),
    RECEIVE_EXIT_GROUP(ProtocolEnum.receiveExitGroup,ProtocolEnum.receiveExitGroup.getProtoClass()),
    RECEIVE_ADD_GROUP_MEMBER(ProtocolEnum.receiveAddGroupMember,ProtocolEnum.receiveAddGroupMember.getProtoClass()),
    
    /**
     * UNBIND has a null source value, so init puts it in neither map and neither getEvent overload
     * ever returns it; code must name the constant directly to use it.
     */
    UNBIND (null,Unbind.class);
    
    /**
     * Both maps start null and are created together by init; a null map is the sign that lookups
     * have not yet been set up.
     */
    private static HashMap<HttpEventEnum,ServerEvent> mHttpEventMap;
    private static HashMap<ProtocolEnum,ServerEvent> mPushEventMap;
    
    /**
     * Typed as Object so one field can hold either an HttpEventEnum or a ProtocolEnum; init tells
     * the two apart with instanceof.
     */
    private Object linkProto;
    private Class<?> dataClass;
    ServerEvent(Object linkProto,Class<?> dataClass){
        this.linkProto = linkProto;
        this.dataClass = dataClass;
    }
    
    /**
     * Returns the source value given at construction, which is null for UNBIND.
     */
    public Object getLinkProto(){
        return linkProto;
    }
    
    /**
     * Type of the object that travels with this event, for example SendFail.class for the push
     * send failure constants.
     */
    public Class<?> getDataClass(){
        return dataClass;
    }
    
    /**
     * Builds the maps on the first call, then returns the constant linked to e, or null when no
     * constant links to it, including when e is null, since no null key is ever stored.
     */
    public static ServerEvent getEvent(HttpEventEnum e){
        if(mHttpEventMap == null)
            init();
        return mHttpEventMap.get(e);
    }
    
    /**
     * Same lazy lookup as the HTTP overload but against the push map; because init fills both maps
     * at once, whichever overload runs first prepares the other as well.
     */
    public static ServerEvent getEvent(ProtocolEnum e){
        if(mPushEventMap == null)
            init();
        return mPushEventMap.get(e);
    }
    
    /**
     * Creates fresh maps and walks the constants once, putting each non-null source value into the
     * map that matches its type; a value of any other type goes into neither map.
     */
    private static void init(){
        mHttpEventMap = new HashMap<HttpEventEnum, ServerEvent>();
        mPushEventMap = new HashMap<ProtocolEnum, ServerEvent>();
        ServerEvent[] se = ServerEvent.values();
        for(ServerEvent ss:se){
            // Constants with a null source value, such as UNBIND, are skipped here, so neither map
            // gets a null key.
            if(ss.getLinkProto()!=null){
                if(ss.getLinkProto() instanceof HttpEventEnum)
                    mHttpEventMap.put((HttpEventEnum)ss.getLinkProto(), ss);
                else if(ss.getLinkProto() instanceof ProtocolEnum)
                    mPushEventMap.put((ProtocolEnum)ss.getLinkProto(), ss);
            }
        }
    }
    
}
