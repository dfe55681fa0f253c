/*
 * Declares the callbacks that receive decoded server events, one per event class, plus one for a
 * failed IM send. LPServerMessageHandler routes each incoming object to the matching method, so an
 * implementation sees a given event through at most one callback. Each method gets the already
 * decoded event object, not raw bytes.
 */
package com.lenovo.pushservice.message.server;

import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.server.event.LPReceiveAuthResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindAppResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindImResult;
import com.lenovo.pushservice.message.server.event.LPReceiveIm;
import com.lenovo.pushservice.message.server.event.LPReceiveKickApp;
import com.lenovo.pushservice.message.server.event.LPReceiveKickIm;
import com.lenovo.pushservice.message.server.event.LPReceiveMessage;
import com.lenovo.pushservice.message.server.event.LPReceiveMessageBatch;
import com.lenovo.pushservice.message.server.event.LPReceiveUnbindAppResult;

public interface LPReceiveServerMessage {

    /**
     * Called with the outgoing IM command that failed and an LPPushResult saying why, rather than
     * with a server event object.
     */
    public void processSendImFail(LPSendIm im, LPPushResult result);

    public void processReceiveAuthResult(LPReceiveAuthResult result);

    public void processReceiveBindAppResult(LPReceiveBindAppResult result);

    public void processReceiveUnbindAppResult(LPReceiveUnbindAppResult result);

    public void processReceiveKickApp(LPReceiveKickApp object);

    public void processReceiveMessage(LPReceiveMessage object);

    public void processReceiveBindImResult(LPReceiveBindImResult result);

    /**
     * Reached only through LPServerMessageHandler.receiveIm, not through the generic receive path.
     */
    public void processReceiveIm(LPReceiveIm object);

    public void processReceiveKickIm(LPReceiveKickIm object);

    public void processReceiveMessageBatch(LPReceiveMessageBatch object);
}
