/*
 * Seeds one missed call, shows the clear-call-log dialog fragment in a bare activity and presses
 * its positive button. It then polls until the call log is empty, checking that confirming deletes
 * every call.
 */
package com.lenovo.ideafriend.call.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class ClearCallLogDialogTest {

    /**
     * Counts all call log rows with an unfiltered query and closes the cursor before returning.
     */
    private static int count(ContentResolver resolver) {
        Cursor c = resolver.query(Calls.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void confirmingClearsTheCallLog() throws Exception {
        DeviceHost.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        ContentValues call = new ContentValues();
        call.put(Calls.NUMBER, "13800001234");
        call.put(Calls.TYPE, Calls.MISSED_TYPE);
        call.put(Calls.DATE, 1000L);
        resolver.insert(Calls.CONTENT_URI, call);
        assertEquals(1, count(resolver));

        ClearCallLogDialog.show(activity.getFragmentManager());
        // Runs the pending show transaction at once, so the dialog exists before getLatestDialog
        // reads it.
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete has not finished when the click returns, so the loop waits up to about two
        // seconds for the count to fall to 0.
        for (int i = 0; i < 200 && count(resolver) > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, count(resolver));
    }
}
