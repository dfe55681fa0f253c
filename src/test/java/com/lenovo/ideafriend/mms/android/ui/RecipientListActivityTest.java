/*
 * Drives the recipient list end to end. A plain host activity calls actionShow with two contacts,
 * and the intent that actionShow starts for a result is captured and used to build
 * RecipientListActivity. The test then checks the list's rows and the quick-contact intent that a
 * row tap fires.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Contact;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecipientListActivityTest {

    /** actionShow lists the message's recipients; tapping one opens its quick contact by number. */
    @Test
    public void listsRecipientsAndOpensQuickContact() {
        DeviceHost.install();
        Activity compose = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Contact> recipients = new ArrayList<Contact>();
        recipients.add(Contact.get("10086", false));
        recipients.add(Contact.get("10010", false));
        RecipientListActivity.actionShow(compose, recipients, 1);

        // actionShow starts the list for a result, so the intent is taken from the
        // started-for-result queue and given to buildActivity, which keeps every extra that
        // actionShow wrote.
        Intent show = shadowOf(compose).getNextStartedActivityForResult().intent;
        RecipientListActivity activity =
                Robolectric.buildActivity(RecipientListActivity.class, show).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        // Dashes and spaces are stripped because the row may show the number formatted. Position 1
        // is the second contact added, so it must read 10010.
        assertEquals("10010", first.getText().toString().replace("-", "").replace(" ", ""));

        // Tapping row 1 must fire the QUICK_CONTACT action with that row's number as the data
        // extra.
        shadowOf(list).performItemClick(1);
        Intent quick = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.contacts.action.QUICK_CONTACT", quick.getAction());
        assertEquals("10010", quick.getStringExtra("data"));
    }
}
