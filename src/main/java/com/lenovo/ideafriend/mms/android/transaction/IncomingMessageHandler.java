/*
 * Reacts to a newly stored incoming message. It moves a VIP sender's conversation to the top, can
 * wake the screen, and can open a dialog-mode activity, depending on settings. It then updates the
 * new-message indicator and broadcasts that a message arrived. Only static methods are used, and
 * the private constructor prevents instances.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.data.VIPContacts;
import com.lenovo.ideafriend.mms.android.ui.MessageUtils;
import com.lenovo.ideafriend.mms.android.ui.MmsSettingsPreferenceActivity;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.lenovoim.LenovoimController;
import com.lenovo.lenovoim.LenovoimUtil;

public class IncomingMessageHandler {
    private static final int BACKLIGHT_WAKE_LOCK_TIMEOUT = 30000;// 30s
    
    private IncomingMessageHandler() {
    
    }
    
    /**
     * Treats the message as a regular one, not an IP message, so the dialog activity may open.
     */
    public static void handleMessageReceived(Context context, Uri newMessageUri) {
    	handleMessageReceived(context, newMessageUri, false);
    }

    /**
     * A null URI does nothing at all. Otherwise the notification update and broadcast at the end
     * run for every message, whatever the VIP and settings checks decide.
     */
    public static void handleMessageReceived(Context context, Uri newMessageUri, boolean is_ip_message) {
        if (newMessageUri != null) {
        	long threadId = Conversation.getMessageThreadId(context, newMessageUri);
            Conversation sourceConversation = Conversation.get(context, threadId, true);
        	// Only the first recipient's number is checked against the VIP list. The conversation
        	// is moved to the top only when getConversationTopIndex returns 0.
        	if (threadId != -2 && sourceConversation.getRecipients().size() > 0) {
        		ContactList cl = sourceConversation.getRecipients(); 
        		if (cl != null && cl.size() > 0) {
        			String number = cl.get(0).getNumber();
        			if (VIPContacts.getInstance().isVIPContact(number)) {
        				if (sourceConversation.getConversationTopIndex() == 0) {
        					Conversation.setVIPConversationToTop(context, threadId, true);
    					}
        			}
	            }
            }
            if(MmsSettingsPreferenceActivity.isNewMsgTurnOnLight(context)){
                turnOnBacklight(context);
            }
            // IP messages never open the dialog activity, even when the dialog setting is on.
            if(!is_ip_message && MmsSettingsPreferenceActivity.isDlgScreenOnEnabled(context)){
            	notifyNewMessageDialog(context,newMessageUri);
            }
            MessagingNotification.blockingUpdateNewMessageIndicator(context,
                    true, false);
            MessagingNotification.broadcastNewMessageReceived(context);
        }
    }

    public static void notifyNewMessageDialog(Context context, Uri newMessageUri) {
    	Log.d("Mms/Txn", "notifyNewMessageDialog:" + newMessageUri.toString());
    	// The dialog opens only when the phone is not in use and isSetupwizard returns true. It
    	// also stays closed for any message LenovoimUtil reports as a verification SMS while the
    	// IM controller is active.
    	if (!MessageUtils.phoneIsInUse()
    		&& MessageUtils.isSetupwizard(context)
    		// A verification SMS does not open the dialog mode activity
    		&& !(LenovoimController.getInstance().isActive() && (LenovoimUtil.checkVerifySms(context, newMessageUri) != null))
    		) {
	        // The activity is started only when isHome returns false. It receives the message URI
	        // as a string extra and is started as a new task because the context may not be an
	        // activity.
	        if (!MessageUtils.isHome(context)) {
                Log.d("Mms/Txn", "at launcher");
                Intent it = new Intent();
                it.setClassName(context, "com.lenovo.ideafriend.mms.android.ui.DialogModeActivity");
                it.putExtra("com.lenovo.ideafriend.mms.android.transaction.new_msg_uri", newMessageUri.toString());
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                StaticUtility1.setActivityIntentInternalComponent(context, it);
                context.startActivity(it);
            } else {
                Log.d("Mms/Txn", "not at launcher");
            }
        }		
	}

    /**
     * The wake lock turns the screen on at full brightness. It is acquired with a 30000 ms
     * timeout, so it releases itself after 30 seconds and this method never releases it directly.
     */
    public static void turnOnBacklight(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock backlightWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "updateNewMessageIndicator");
        backlightWakeLock.setReferenceCounted(true);
        backlightWakeLock.acquire(BACKLIGHT_WAKE_LOCK_TIMEOUT);
    }
}
