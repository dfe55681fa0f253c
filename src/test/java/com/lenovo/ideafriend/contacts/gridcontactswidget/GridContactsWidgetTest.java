/*
 * Checks that picking a contact for an empty cell of the grid contacts widget puts that contact's
 * name in the cell. It registers a widget with Robolectric's widget manager and starts the
 * configure activity with the pick action for cell 4. It then completes the picker through a
 * shared test helper and polls the widget's rendered view for the name.
 */
package com.lenovo.ideafriend.contacts.gridcontactswidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityTest;
import com.lenovo.ideafriend.contacts.list.ContactsTabTest;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GridContactsWidgetTest {

    /** An empty cell picks a contact in the app's picker; the cell then shows the contact's name. */
    @Test
    public void pickedContactFillsTheCell() throws InterruptedException {
        DeviceHost.install();
        Context context = RuntimeEnvironment.getApplication();
        ContactsTabTest.addContact("Li Lei", "13700000001");

        // The shadow widget manager creates a widget instance for this provider and layout, and
        // getViewFor returns the views it renders for that instance.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(GridContactsWidgetProvider.class,
                R.layout.grid_contacts_widget);

        // GRID_ID 4 selects the cell, whose name view is name_4 below.
        Intent pick = new Intent("android.intent.action.grid_contacts_pick")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(GridContactsWidgetSettings.GRID_ID, 4);
        GridContactsWidgetConfigureActivity activity = Robolectric.buildActivity(
                GridContactsWidgetConfigureActivity.class, pick).setup().get();
        // Completes the picker that the activity started for a result by choosing row 0, the only
        // seeded contact.
        ContactListMultiChoiceActivityTest.pick(activity,
                shadowOf(activity).getNextStartedActivityForResult().intent, 0);

        TextView name = null;
        // The widget updates asynchronously, so the cell's view is read again up to 100 times, 20
        // ms apart, until it shows the name.
        for (int i = 0; i < 100; i++) {
            name = (TextView) widgets.getViewFor(widgetId).findViewById(R.id.name_4);
            if ("Li Lei".equals(name.getText().toString())) {
                break;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Li Lei", name.getText().toString());
    }
}
