package com.lenovo.ideafriend.call.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityTest;
import com.lenovo.ideafriend.contacts.list.ContactsTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialGridManageActivityTest {
    @Test
    public void numberFromContactsGoesToTheTappedFreeKey() {
        DeviceHost.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeedDialGridManageActivity.class)
                .putExtra("add_speed_dial_from_contacts", true)
                .putExtra("add_speed_dial_from_contacts_phone", "13800001234");
        SpeedDialGridManageActivity activity = Robolectric.buildActivity(SpeedDialGridManageActivity.class,
                intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.speed_dial_grid);
        // Key 1 is voicemail: tapping it assigns nothing.
        grid.performItemClick(null, 0, 1);
        grid.performItemClick(null, 2, 3);

        assertEquals(null, activity.getSharedPreferences("speed_dial", Context.MODE_PRIVATE).getString("1", null));
        assertEquals("13800001234", activity.getSharedPreferences("speed_dial", Context.MODE_PRIVATE).getString("3", null));
        TextView name = (TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.speed_dial_item_name);
        assertEquals("13800001234", name.getText().toString());
    }

    /** A free key picks a number in the app's picker; the key then dials it and shows its contact. */
    @Test
    public void numberPickedForAFreeKeyGoesToThatKey() {
        DeviceHost.install();
        ContactsTabTest.addContact("Mum", "13800005678");
        SpeedDialGridManageActivity activity = Robolectric.buildActivity(
                SpeedDialGridManageActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.speed_dial_grid);
        grid.performItemClick(null, 3, 4);
        ContactListMultiChoiceActivityTest.pick(activity,
                shadowOf(activity).getNextStartedActivityForResult().intent, 0);

        assertEquals("13800005678", activity.getSharedPreferences("speed_dial", Context.MODE_PRIVATE).getString("4", null));
        TextView name = (TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.speed_dial_item_name);
        assertEquals("Mum", name.getText().toString());
    }
}
