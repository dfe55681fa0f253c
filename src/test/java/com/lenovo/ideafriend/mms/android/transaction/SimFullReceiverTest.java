/*
 * Broadcasts the SIM_FULL action and checks that a receiver in the app posts notification 234. Its
 * body must be the sim_full_body string, and its tap intent must open ManageSimMessages.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.ui.ManageSimMessages;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimFullReceiverTest {

    /** SIM_FULL posts the "SIM full" notice, whose tap opens the SIM messages screen. */
    @Test
    public void simFullIsNotifiedAndOpensSimMessages() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // The device is marked provisioned in both the global and the secure settings tables
        // before the broadcast is sent.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 1);
        app.sendBroadcast(new Intent("android.provider.Telephony.SIM_FULL"));
        // Broadcasts are delivered on the main looper, so it is drained before the notification
        // manager is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(234);
        assertEquals(app.getString(R.string.sim_full_body),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent; its shadow exposes the wrapped Intent, whose
        // component must be the SIM messages screen.
        assertEquals(ManageSimMessages.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
