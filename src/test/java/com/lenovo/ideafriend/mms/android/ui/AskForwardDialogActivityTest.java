/*
 * Opens AskForwardDialogActivity with three prefix entries and a body, then picks the second list
 * row. It expects RESULT_OK, with the chosen prefix joined to the body in the fullString extra.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AskForwardDialogActivityTest {

    /** Two prefixes offered: the chosen one is put before the body; the first row keeps it bare. */
    @Test
    public void chosenPrefixIsPutBeforeTheBody() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskForwardDialogActivity.class);
        // The null third entry is not listed, which is why the adapter holds 2 rows for 3 entries.
        intent.putExtra("prefixStrings", new CharSequence[] { "None", "Fwd: ", null });
        intent.putExtra("body", "see you");
        AskForwardDialogActivity activity =
                Robolectric.buildActivity(AskForwardDialogActivity.class, intent).setup().get();

        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is "Fwd: ", so the result is "Fwd: " followed by "see you".
        shadowOf(list).performItemClick(1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Fwd: see you", shadowOf(activity).getResultIntent().getStringExtra("fullString"));
    }
}
