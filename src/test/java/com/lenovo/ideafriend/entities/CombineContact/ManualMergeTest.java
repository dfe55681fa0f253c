/*
 * Robolectric tests for contact combining. The first test seeds two contacts with one shared
 * number, waits for CombineSelectActivity to list them, and clicks the group row's second button.
 * It then hands the captured intent to ManualMergeActivity and checks that merging leaves one
 * contact. These steps must run in that order, because each one consumes what the step before it
 * produced. The second test feeds a year-less contact event row through Field and back, to check
 * that the date survives the round trip.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.entities.CombineContact.field.Field;
import com.lenovo.ideafriend.entities.CombineContact.model.Data;

import devicehost.DeviceHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ManualMergeTest {

    /** Two entries sharing a number form a manual group; merging it keeps one contact. */
    @Test
    public void mergesAManualGroup() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        CombineMainActivityTest.addContact(resolver, "Li Lei", "13900000001");
        CombineMainActivityTest.addContact(resolver, "Lei Li", "13900000001");

        // The intent carries "autoMerge" as 0. The group row read below must offer a second button
        // that starts the manual-merge screen with both ids.
        CombineSelectActivity select = Robolectric.buildActivity(CombineSelectActivity.class,
                new Intent().putExtra("autoMerge", 0)).setup().get();
        ListView list = select.getListView();
        // The list fills in the background, so this loop sleeps and drains the main looper up to
        // 150 times (about 3 s) until two rows exist. On timeout the loop just ends, and the
        // getView call at position 1 then fails.
        for (int i = 0; i < 150 && list.getCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        View group = list.getAdapter().getView(1, null, list);
        group.findViewById(R.id.second_button).performClick();
        // The "ids" extra must hold both seeded contacts, so its length is 2.
        Intent manual = shadowOf(select).getNextStartedActivity();
        assertEquals(2, manual.getLongArrayExtra("ids").length);

        ManualMergeActivity merge = Robolectric.buildActivity(ManualMergeActivity.class, manual)
                .setup().get();
        ((ViewGroup) merge.findViewById(R.id.custom_menu)).getChildAt(0).performClick();
        // The merge finishes asynchronously. The activity is polled the same way (150 × 20 ms)
        // until it finishes itself, and only then is its result intent read.
        for (int i = 0; i < 150 && !merge.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(merge).getResultIntent().getBooleanExtra("merged", false));
        assertEquals(1, CombineMainActivityTest.count(resolver));
    }

    /** A birthday without a year ("--05-07") reads as month 5, day 7 and is written back as is. */
    @Test
    public void keepsABirthdayWithoutAYear() {
        // The row is built by hand with only mimetype, data1 and data2 set. Field.newInstance
        // chooses the field kind from the mimetype.
        Data row = new Data();
        row.mimetype = "vnd.android.cursor.item/contact_event";
        row.data1 = "--05-07";
        row.data2 = "3";
        Field event = Field.newInstance(row);
        // For an event row the value is a JSONObject holding year, month and day as strings. Here
        // month and day keep their leading zeros.
        JSONObject date = (JSONObject) event.value;
        assertEquals("", date.optString("year"));
        assertEquals("05", date.optString("month"));
        assertEquals("07", date.optString("day"));
        // toData rebuilds a row from the parsed parts, and the "--" prefix must come back when the
        // year is empty.
        assertEquals("--05-07", event.toData().data1);
    }
}
