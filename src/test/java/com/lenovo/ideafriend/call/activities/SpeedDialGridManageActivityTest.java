package com.lenovo.ideafriend.call.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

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
}
