/*
 * Routes incoming server events and IM send failures to a single LPReceiveServerMessage listener.
 * Each of the three public entry points tags its payload with a private kind code and passes it to
 * handleMessage. handleMessage runs on the caller's thread and picks the callback by kind and, for
 * generic events, by runtime class. The listener is fixed at construction and is the only state.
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
import com.lenovo.pushservice.message.server.event.LPReceiveObject;
import com.lenovo.pushservice.message.server.event.LPReceiveUnbindAppResult;

public class LPServerMessageHandler {

    private final int ARG_SEND_IM_FAIL = 1;
    private final int ARG_RECEIVE = 2; // 处理事件
    private final int ARG_RECEIVE_IM = 3; // 处理事件text-im
    private LPReceiveServerMessage mMessage;

    /**
     * Bundles the failed command and its result so both can travel through handleMessage's single
     * Object argument.
     */
    private class SendImFailObject {
        LPSendIm im;
        LPPushResult result;

        SendImFailObject(LPSendIm im, LPPushResult result) {
            this.im = im;
            this.result = result;
        }
    }

    public LPServerMessageHandler(LPReceiveServerMessage m) {
        mMessage = m;
    }

    public void sendimFail(LPSendIm im, LPPushResult result) {
        handleMessage(ARG_SEND_IM_FAIL, new SendImFailObject(im, result));
    }

    /**
     * Accepts any decoded event. Types not listed in handleMessage's instanceof chain, including
     * LPReceiveIm, reach no callback on this path.
     */
    public void receive(LPReceiveObject message) {
        handleMessage(ARG_RECEIVE, message);
    }

    public void receiveIm(LPReceiveIm im) {
        handleMessage(ARG_RECEIVE_IM, im);
    }

    private void handleMessage(int arg1, Object obj) {
        switch (arg1) {
        case ARG_SEND_IM_FAIL:
            // The cast holds because sendimFail is the only caller passing ARG_SEND_IM_FAIL, and
            // it always wraps its arguments in SendImFailObject.
            SendImFailObject im = (SendImFailObject) obj;
            mMessage.processSendImFail(im.im, im.result);
            break;
        case ARG_RECEIVE:
            // The first matching branch wins, so a class extending one tested earlier would go to
            // the earlier callback.
            if (obj instanceof LPReceiveAuthResult) {
                mMessage.processReceiveAuthResult((LPReceiveAuthResult) obj);
            } else if (obj instanceof LPReceiveBindAppResult) {
                mMessage.processReceiveBindAppResult((LPReceiveBindAppResult) obj);
            } else if (obj instanceof LPReceiveUnbindAppResult) {
                mMessage.processReceiveUnbindAppResult((LPReceiveUnbindAppResult) obj);
            } else if (obj instanceof LPReceiveKickApp) {
                mMessage.processReceiveKickApp((LPReceiveKickApp) obj);
            } else if (obj instanceof LPReceiveMessage) {
                mMessage.processReceiveMessage((LPReceiveMessage) obj);
            } else if (obj instanceof LPReceiveBindImResult) {
                mMessage.processReceiveBindImResult((LPReceiveBindImResult) obj);
            } else if (obj instanceof LPReceiveKickIm) {
                mMessage.processReceiveKickIm((LPReceiveKickIm) obj);
            } else if (obj instanceof LPReceiveMessageBatch) {
                mMessage.processReceiveMessageBatch((LPReceiveMessageBatch) obj);
            }
            break;
        case ARG_RECEIVE_IM:
            mMessage.processReceiveIm((LPReceiveIm) obj);
            break;
        // Unreachable from the public methods, which pass only the three kind codes above.
        default:
            break;
        }

    }
}
