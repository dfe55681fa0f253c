/*
 * Feature switches for the IM code. The primitive static final booleans are compile-time
 * constants, so code that tests them is fixed when it is built.
 */
package com.lenovo.lenovoim;

public class LenovoimFeature {
    
    /**
     * 是否支持聊天模块的代码 典型功能：发送/接收消息， 
     */
    public static final boolean SUPPORT_IM = true;
    
    /**
     * true 支持多媒体功能
     */
    public static final boolean SUPPORT_MEIDA = true;
    
    /**
     * true 支持邀请的功能
     */
    public static final boolean SUPPORT_INVITE = false;
    
    /**
     * 新朋友提醒
     */
    public static final boolean SUPPORT_NEW_FRIEND_NOTIFY = false;

    /**
     * false 推荐朋友不开放
     */
    public static final boolean SUPPORT_RECOMMENT= false;
    
    /**
    * true 支持群聊功能
    */
    public static final boolean SUPPORT_GROUP_CHAT= true;
    
    /**
     * 支持便捷注册功能
     */
    public static final boolean SUPPORT_QUICK_REGISTER= true;
    
    /**
     * These last two are boxed Boolean, not compile-time constants, so each test unboxes them at
     * runtime.
     */
    public static final Boolean SUPPORT_SIM_CHANGE = true;
    
    /**
     * 自动注册
     */
    public static final Boolean SUPPORT_AUTO_REGISTER = true;
}
