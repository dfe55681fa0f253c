/*
 * Checks, under Robolectric, that the cell-broadcast settings screen passes each channel typed
 * into its channel preference to the SMS service. A dynamic proxy implements ISms, records what
 * its enableCellBroadcastRange calls receive, and is registered under "isms" before the activity
 * is built, so it is in place when the activity starts. The test then clicks the first two list
 * rows, types a comma-separated channel list, confirms the dialog and drains the main looper. Only
 * then does it compare the preference summary and the recorded channels.
 */
package com.lenovo.ideafriend.cbsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.preference.EditTextPreference;

import com.android.internal.telephony.ISms;
import com.lenovo.adapter.IdeafriendMsgAdapter;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CellBroadcastActivityTest {

    /** Turning cell broadcasts on and entering channels hands each channel to the card's SmsManager. */
    @Test
    public void enteredChannelsAreEnabledOnTheCard() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        final List<Integer> enabled = new ArrayList<Integer>();
        final Binder binder = new Binder();
        // The proxy returns the shared Binder for asBinder. Any method whose name starts with
        // enableCellBroadcastRange is recorded and reports success. Any other boolean method
        // returns true, and everything else returns null.
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
                (proxy, method, args) -> {
                    if ("asBinder".equals(method.getName())) {
                        return binder;
                    }
                    if (method.getName().startsWith("enableCellBroadcastRange")) {
                        // Only args[1] is kept, one value per call in call order, so the assertion
                        // at the end compares the order of the calls as well as the values.
                        enabled.add((Integer) args[1]);
                        return true;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // attachInterface makes queryLocalInterface on this binder return the proxy itself, so an
        // asInterface lookup gets the proxy instead of a remote wrapper.
        binder.attachInterface(sms, "com.android.internal.telephony.ISms");
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);

        Intent open = new Intent(app, CellBroadcastActivity.class)
                .putExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY, 0);
        CellBroadcastActivity activity =
                Robolectric.buildActivity(CellBroadcastActivity.class, open).setup().get();
        // Row 0 is clicked before row 1. getLatestDialog below takes whichever dialog these clicks
        // left open, so changing the order can change which dialog is confirmed.
        shadowOf(activity.getListView()).performItemClick(0);
        shadowOf(activity.getListView()).performItemClick(1);
        EditTextPreference channels =
                (EditTextPreference) activity.findPreference("0_pref_key_cell_broadcast_channels");
        channels.getEditText().setText("4370, 50");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive-button click posted to the main looper, so the summary
        // and the proxy's list are read only after it has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("4370, 50", channels.getSummary().toString());
        assertEquals(java.util.Arrays.asList(4370, 50), enabled);
    }
}
