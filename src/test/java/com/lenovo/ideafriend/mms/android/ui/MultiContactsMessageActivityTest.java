/*
 * Inserts three inbox messages and opens MultiContactsMessageActivity with recipients given as
 * "10086;10010". It checks that only the messages from the listed numbers appear, including
 * "+8610010" matched against "10010", while 95588 is left out.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MultiContactsMessageActivityTest {

    /**
     * Only address and body are set; no date or read value is given.
     */
    private static void receive(Application app, String address, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    /** The messages of the listed numbers (with or without +86) show; others don't. */
    @Test
    public void listsTheMessagesOfTheGivenNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        receive(app, "10086", "bill");
        receive(app, "+8610010", "data plan");
        receive(app, "95588", "bank");

        Intent intent = new Intent(app, MultiContactsMessageActivity.class)
                .putExtra("recipients", "10086;10010");
        MultiContactsMessageActivity activity =
                Robolectric.buildActivity(MultiContactsMessageActivity.class, intent).setup().get();
        // Idling the main looper lets the history list load before it is counted.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.history);
        assertEquals(2, list.getAdapter().getCount());
        // The bodies are compared as a set because the test does not check their order.
        Set<String> bodies = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            // getView inflates each row so that its msg_body text can be read.
            bodies.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.msg_body)).getText().toString());
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("bill", "data plan")), bodies);
    }
}
