/*
 * Posts a status-bar notification when a SIM-full broadcast arrives, but only once the device is
 * provisioned. On dual-card builds it reads the slot from a platform-dependent extra, forwards it
 * to ManageSimMessages, and prefixes the ticker with a per-SIM label. Tapping the notification
 * opens that activity through a PendingIntent.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.mms.android.ui.ManageSimMessages;

public class SimFullReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Until device setup completes, nothing is posted; an unset DEVICE_PROVISIONED reads as 0
        // and is rejected.
        if (Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.DEVICE_PROVISIONED, 0) != 1) {
            return;
        }

        String action = intent.getAction();
        // Any action other than SIM_FULL is ignored.
        if (!"android.provider.Telephony.SIM_FULL".equals(action)) {
            return;
        }

        NotificationManager nm = (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // On single-card builds this stays 0, and no SlotId extra is added to the intent.
        int slotId = 0;
        Intent i = new Intent(context, ManageSimMessages.class);
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
        	// Qualcomm builds carry the slot in "sub_id", other platforms in the adapter's key;
        	// both fall back to SIM 1 when the extra is absent.
        	if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
				slotId = intent.getIntExtra("sub_id", IdeafriendMsgAdapter.LENOVO_SIM_1);
			} else {
				slotId = intent.getIntExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY, IdeafriendMsgAdapter.LENOVO_SIM_1);
			}
            
            Log.d("SimFullReceiver", "slotId is " + slotId);
            i.putExtra("SlotId", slotId);
        }
        // NEW_TASK is required because the activity is launched from a receiver context, not an
        // Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StaticUtility1.setActivityIntentInternalComponent(context, i);
        // FLAG_UPDATE_CURRENT with request code 0 overwrites the extras of an existing matching
        // PendingIntent, so SlotId follows the latest broadcast.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification();
        notification.icon = R.drawable.stat_sys_no_sim;
        notification.tickerText ="";
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            SIMInfo simInfo = SIMInfo.getSIMInfoBySlot(context, slotId);
            if (simInfo != null) {
                // Slot 1 is labelled SIM2 and any other slot SIM1; if no SIMInfo exists for the
                // slot, the ticker gets no prefix.
                if (slotId == 1) {
                    notification.tickerText = context.getString(R.string.send_from_sim2) + ":";
                } else {
                    notification.tickerText = context.getString(R.string.send_from_sim1) + ":";
                }
            }
        }
        notification.tickerText += context.getString(R.string.sim_full_title);
        notification.defaults = Notification.DEFAULT_ALL;

        // The fields set above only feed this builder, which replaces the first Notification
        // object.
        notification = new Notification.Builder(context).setSmallIcon(notification.icon)
                .setTicker(notification.tickerText).setDefaults(notification.defaults)
                .setContentTitle(notification.tickerText)
                .setContentText(context.getString(R.string.sim_full_body))
                .setContentIntent(pendingIntent).build();
        // The fixed id 234 makes each new SIM-full notification replace the previous one, even for
        // a different slot.
        nm.notify(234, notification);
    }

}
