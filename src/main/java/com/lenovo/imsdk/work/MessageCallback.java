/*
 * Forwards each server event to onRecvServerMessage, serialized per instance by synchronized.
 */
package com.lenovo.imsdk.work;

public abstract class MessageCallback implements ServerMessageListener {
	public synchronized void processReceiveMessage(String user,ServerEvent event, Object o){
		onRecvServerMessage(user,event,o);
	}
}
