/*
 * Sends an SMS without user confirmation when started with either of two actions. onStartCommand
 * checks the action and extras, then either forwards the intent to a compose activity when
 * "showUI" is set, or builds an SmsMessageSender for the recipients taken from the intent's data
 * URI and sends the text extra. Each path ends in stopSelf, and START_NOT_STICKY keeps the system
 * from recreating the service after it is killed unless a new start intent is pending.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.transaction.SmsMessageSender;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

public class NoConfirmationSendServiceForJellyBean extends Service {
    private static final String TAG = "Mms/NoConfirmationSendService";
    public static final String SEND_NO_CONFIRM_INTENT_ACTION = "com.lenovo.ideafriend.mms.android.intent.action.SENDTO_NO_CONFIRMATION";
    public static final String SEND_NO_CONFIRM_GOOGLE_INTENT_ACTION = "android.intent.action.RESPOND_VIA_MESSAGE";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        ComposeMessageActivity.log("NoConfirmationSendService onStartCommand");
        String incomingAction = intent.getAction();
        if (!SEND_NO_CONFIRM_INTENT_ACTION.equals(incomingAction)
        		&& !SEND_NO_CONFIRM_GOOGLE_INTENT_ACTION.equals(incomingAction)) {
            ComposeMessageActivity.log("NoConfirmationSendService onStartCommand wrong action: " + incomingAction);
            stopSelf();
        }
        else {
        	Bundle extras = intent.getExtras();
        	if (extras == null) {
        		ComposeMessageActivity.log("Called to send SMS but no extras");
        		stopSelf();
			} else {
                // Stays 0 and is passed both to the sender's constructor and to sendMessage.
                long threadId = 0;

                String body = extras.getString(Intent.EXTRA_TEXT);
                
				Uri intentUri = intent.getData();
				String recipients = Conversation.getRecipients(intentUri);
				boolean showUI = extras.getBoolean("showUI", false);
				// With showUI the same intent is redirected to the no-lock-screen compose
				// activity. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
				// Empty recipients launch nothing, and the service stops either way.
				if (showUI) {
					if (TextUtils.isEmpty(recipients)) {
						ComposeMessageActivity.log("Recipient(s) cannot be empty");
					} else {
						String className = "com.lenovo.ideafriend.mms.android.ui.ComposeMessageActivityNoLockScreen";
						intent.setClassName(this, className);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        StaticUtility1.setActivityIntentInternalComponent(this, intent);
						startActivity(intent);
					}
					stopSelf();
                } else if (!TextUtils.isEmpty(recipients) && !TextUtils.isEmpty(body)) {
                    // Recipients are separated by semicolons, so "123;456" yields two
                    // destinations.
                    String[] dests = TextUtils.split(recipients, ";");
                    final SmsMessageSender sender;

                    if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                        int defaultSmsSubId;
                        // On Qualcomm the extra holds a slot index that is converted to a SIM id.
                        // Elsewhere the extra is used as the SIM id directly. A missing extra
                        // reads as 0 in both cases.
                        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
                            int slotId = extras.getInt(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY);
                            defaultSmsSubId = SIMInfoWrapper.getDefault().getSimIdBySlotId(slotId);
                        } else {
                            defaultSmsSubId = extras.getInt(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY);
                        }

                        ComposeMessageActivity.log("DUALCARD_SUPPORT,sim id =" + defaultSmsSubId);
                        sender = new SmsMessageSender(this, dests, body, threadId, defaultSmsSubId);
                    } else {
                        sender = new SmsMessageSender(this, dests, body, threadId);
                    }

					// A send failure is only logged, and the service still stops afterwards.
					try {
						sender.sendMessage(threadId);
					} catch (Exception e) {
						Log.e(TAG, "Failed to send SMS message, threadId=" + threadId, e);
					}
					stopSelf();
				} else {
					ComposeMessageActivity.log("Recipient(s) and/or message cannot be empty");
					stopSelf();
				}
        	}
        }
        return super.START_NOT_STICKY;
    }
}
