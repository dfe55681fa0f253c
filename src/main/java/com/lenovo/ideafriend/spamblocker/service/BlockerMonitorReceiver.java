/*
 * Intercepts call, SMS and MMS broadcasts, checks the sender against the spam rules, and hands
 * each blocked event to BlockerWorkingService. This only happens when the spam blocker is both
 * supported and enabled. A blocked call gets a fresh service intent with the broadcast's extras
 * copied in. A blocked SMS or MMS re-targets the incoming intent itself, so its message extras
 * travel to the service unchanged. A negative result code is set on the broadcast before each
 * hand-off; it only carries onward if the broadcast was sent ordered. Intents with any other
 * action, and every intent while blocking is off, are only logged.
 */
package com.lenovo.ideafriend.spamblocker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.android.util.MessageUtils;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;

public class BlockerMonitorReceiver extends BroadcastReceiver{
    private static final String TAG = BlockerMonitorReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both gates are read again on every broadcast, so switching the service on or off takes
        // effect without re-registering this receiver.
        if(IdeafriendAdapterManager.getFeatureAdapter().isSpamBlockerSupported(context)
                && SpamBlockerSuperHelper.isSpamServiceEnabled(context)) {
            // Actions are matched ignoring case. The last argument to checkSpamCallAndSms is 1 for
            // a call, and 0 for both SMS and MMS.
            if("com.lenovo.ideafriend.intent.action.SPAMBLOCKER_CALL_RECEIVED".equalsIgnoreCase(intent.getAction())) {
                String CallingNumber = intent.getStringExtra("phone_number");
                if(SpamBlockerSuperHelper.checkSpamCallAndSms(context, CallingNumber, 1)) {
                    // -102 marks a blocked call. The original extras are copied so that
                    // "phone_number" reaches the service's call branch.
                    setResultCode(-102);
                    Intent serviceIntent = new Intent(context, BlockerWorkingService.class);
                    serviceIntent.setAction("action_call_block");
                    serviceIntent.putExtras(intent.getExtras());
                    context.startService(serviceIntent);
                }
            } else if("com.lenovo.ideafriend.intent.action.SPAMBLOCKER_SMS_RECEIVED".equalsIgnoreCase(intent.getAction())) {
                // A message can arrive in several PDU parts; the helper picks one usable part and
                // returns null when there is none, in which case nothing is blocked.
                SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                SmsMessage sms = SpamBlockerSuperHelper.getAvailablePartSms(msgs);
                if(sms != null) {
                    String address = sms.getOriginatingAddress();
                    if(SpamBlockerSuperHelper.checkSpamCallAndSms(context, address, 0)) {
                        // Flag as blocked; BlockerWorkingService will handle it
                        setResultCode(-101);
                        // The incoming intent is reused rather than copied, so its PDU extras
                        // reach the service. The SIM id extra is forced to 0, and the -101 result
                        // code is stored as "result".
                        intent.setClass(context, BlockerWorkingService.class);
                        intent.putExtra("result", getResultCode());
                        intent.putExtra(
                                IdeafriendAdapterManager.getMessageAdapter().get_LENOVO_SIM_ID_KEY(), 0);
                        intent.setAction("action_sms_block");
                        context.startService(intent);
                    }
                }
            } else if("com.lenovo.ideafriend.intent.action.SPAMBLOCKER_MMS_RECEIVED".equalsIgnoreCase(intent.getAction())) {
                byte[] pushData;
                PduParser parser;
                GenericPdu pdu;
                // Unparseable push data throws a RuntimeException; the broadcast is then left
                // unblocked and only logged.
                try {
                    pushData = intent.getByteArrayExtra("data");
                    parser = new PduParser(pushData, MessageUtils.shouldParseContentDisposition());
                    pdu = parser.parse();
                } catch (final RuntimeException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Invalid PUSH data, may be a wap push message.");
                    return;
                }

                if (pdu == null) {
                    Log.e(TAG, "Invalid PUSH data");
                    return;
                }

                // Only a notification indication that carries a From address is checked; every
                // other MMS PDU type passes through unblocked.
                int type = pdu.getMessageType();
                String address = null;
                if (pdu.getFrom() != null) {
                    address = pdu.getFrom().getString();
                }
                // 130: m-notification-ind
                if(type == 130 && address != null) {
                    if(SpamBlockerSuperHelper.checkSpamCallAndSms(context, address, 0)) {
                        // Flag as blocked; BlockerWorkingService will handle it
                        setResultCode(-101);
                        intent.setClass(context, BlockerWorkingService.class);
                        intent.putExtra("result", getResultCode());
                        // The address and type are added as plain extras so the service does not
                        // have to parse the PDU again.
                        intent.putExtra("mms_address", address);
                        intent.putExtra("mms_type", 130);
                        intent.setAction("action_mms_block");
                        context.startService(intent);
                    }
                }
            } else {
                Log.d(TAG, "onReceive: could not handle: " + intent);
            }
        } else {
            Log.d(TAG, "isSpamBlockerSupported = "
                    + IdeafriendAdapterManager.getFeatureAdapter().isSpamBlockerSupported(context)
                    + " isSpamServiceEnabled = "
                    + SpamBlockerSuperHelper.isSpamServiceEnabled(context)
                    + ", ignore all intents..");
        }
    }
}
