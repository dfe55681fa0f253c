/*
 * Exercises the two ways a speed-dial key gets a number. One is a contact row's menu in the people
 * tab, which starts the speed-dial grid carrying the chosen number. The other is a free key of the
 * grid, which launches a picker for a result. Both paths are checked through the private
 * "speed_dial" preferences, keyed by the digit as a string, and through the name each grid cell
 * shows. The first test then opens the dial tab and checks that a long press on an assigned digit
 * starts a call.
 */
package com.lenovo.ideafriend.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityTest;
import com.lenovo.ideafriend.contacts.list.ContactsTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialGridManageActivityTest {
    /** A contact row's "Set speed dial" puts its number on the tapped free key; a long press of that digit on the dial tab calls it. */
    @Test
    public void numberFromContactsGoesToTheTappedFreeKeyAndItsDigitCallsIt() throws Exception {
        DeviceHost.install();
        ContactsTabTest.addContact("Alice", "13800001234");
        IdeafriendMainActivity people = Robolectric.buildActivity(IdeafriendMainActivity.class,
                new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.lenovo.ideafriend",
                        "com.lenovo.ideafriend.alias.PeopleActivity"))).setup().get();
        ContactsTabTest.settle();
        ContactsTabTest.pickFromRowMenu((ListView) people.findViewById(R.id.contact_list_fragment)
                .findViewById(android.R.id.list), "Alice", "Set speed dial");
        // The grid is built from the intent the people screen started, so it already carries the
        // number chosen from Alice's row menu.
        SpeedDialGridManageActivity activity = Robolectric.buildActivity(SpeedDialGridManageActivity.class,
                shadowOf(people).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.speed_dial_grid);
        // Key 1 is voicemail: tapping it assigns nothing.
        grid.performItemClick(null, 0, 1);
        // Position 2 with id 3 is the cell for digit 3. Positions count from zero while the
        // preference keys are the digits, as the lookups of "1" and "3" below show.
        grid.performItemClick(null, 2, 3);

        assertEquals(null, activity.getSharedPreferences("speed_dial", Context.MODE_PRIVATE).getString("1", null));
        assertEquals("13800001234", activity.getSharedPreferences("speed_dial", Context.MODE_PRIVATE).getString("3", null));
        TextView name = (TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.speed_dial_item_name);
        assertEquals("Alice", name.getText().toString());

        IdeafriendMainActivity dial = Robolectric.buildActivity(IdeafriendMainActivity.class,
                new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.lenovo.ideafriend",
                        "com.lenovo.ideafriend.alias.DialtactsActivity"))).setup().get();
        View tab = dial.getFragmentManager().findFragmentByTag(".alias.DialtactsActivity").getView();
        assertFalse(tab.findViewById(R.id.four).performLongClick()); // no number: the key types as before
        // performLongClick returns true only when a listener consumed the press, so true here
        // means the speed-dial handler acted and queued the call intent read next.
        assertTrue(tab.findViewById(R.id.three).performLongClick());
        Intent call = shadowOf(dial).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800001234", call.getData().toString());
    }

    /** A free key picks a number in the app's picker; the key then dials it and shows its contact. */
    @Test
    public void numberPickedForAFreeKeyGoesToThatKey() {
        DeviceHost.install();
        ContactsTabTest.addContact("Mum", "13800005678");
        SpeedDialGridManageActivity activity = Robolectric.buildActivity(
                SpeedDialGridManageActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.speed_dial_grid);
        // Position 3 is the cell for digit 4. A free key starts a picker for a result instead of
        // assigning anything at once.
        grid.performItemClick(null, 3, 4);
        // The for-result intent the key started goes to the picker helper, so the chosen number
        // flows back into this activity. Mum is the only contact added.
        ContactListMultiChoiceActivityTest.pick(activity,
                shadowOf(activity).getNextStartedActivityForResult().intent, 0);

        assertEquals("13800005678", activity.getSharedPreferences("speed_dial", Context.MODE_PRIVATE).getString("4", null));
        TextView name = (TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.speed_dial_item_name);
        assertEquals("Mum", name.getText().toString());
    }
}
