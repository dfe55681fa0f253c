package com.lenovo.ideafriend.contacts.gridcontactswidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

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

    /** An empty cell picks a contact; the cell then shows the contact's name. */
    @Test
    public void pickedContactFillsTheCell() throws InterruptedException {
        DeviceHost.install();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, "Li Lei");
        resolver.insert(Data.CONTENT_URI, values);
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID },
                RawContacts._ID + "=" + rawId, null, null);
        c.moveToFirst();
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, c.getLong(0));
        c.close();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(GridContactsWidgetProvider.class,
                R.layout.grid_contacts_widget);

        Intent pick = new Intent("android.intent.action.grid_contacts_pick")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(GridContactsWidgetSettings.GRID_ID, 4);
        GridContactsWidgetConfigureActivity activity = Robolectric.buildActivity(
                GridContactsWidgetConfigureActivity.class, pick).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().setData(contactUri));
        assertEquals(contactUri,
                GridContactsWidgetSettings.getInstance().getContactUri(context, widgetId, 4));

        TextView name = null;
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
