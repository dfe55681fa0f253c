/*
 * Callback receiving a command string, its ServerEvent and associated object.
 */
package com.lenovo.imsdk.work;

public interface ServerMessageListener {
    public void onRecvServerMessage(String cmd,ServerEvent event,Object object);
}
