package com.lenovo.pushservice.message.server.event;

/**
 * 服务器下发给客户端的事件
 */
public abstract class LPReceiveObject {
}
