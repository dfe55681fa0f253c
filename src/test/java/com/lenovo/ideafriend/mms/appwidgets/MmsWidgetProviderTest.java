/*
 * Seeds one inbox SMS, then places a message widget with Robolectric's app widget shadow. It
 * checks that the list factory held by WidgetManager yields one row with that message's address
 * and body, and that the widget's compose button starts ComposeMessageActivity. It also checks
 * that an item-click intent sent to WidgetService with a thread id starts an activity on that
 * thread's URI. The factory fills asynchronously, so its count is polled before rows are read.
 */
package com.lenovo.ideafriend.mms.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.RemoteViewsService;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.ui.ComposeMessageActivity;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MmsWidgetProviderTest {

    /** A placed widget lists the threads, newest first, and its button opens compose, a row its thread. */
    @Test
    public void widgetListsThreadsAndComposes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "your bill");
        v.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);

        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadow = shadowOf(awm);
        // createWidgets creates one widget for the provider with the mms_widget layout and returns
        // its id.
        int id = shadow.createWidgets(MmsWidgetProvider.class, R.layout.mms_widget, 1)[0];
        // The factory is looked up with INVALID_APPWIDGET_ID rather than the placed id, and it is
        // still expected to list the seeded thread.
        RemoteViewsService.RemoteViewsFactory factory =
                WidgetManager.getInstance().getOrCreateWidget(app, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Polls for up to 50 rounds. Each round advances the main looper's clock by 100 ms and
        // sleeps 50 ms, and polling stops as soon as a row appears.
        for (int i = 0; i < 50 && factory.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, factory.getCount());
        RemoteViews row = factory.getViewAt(0);
        // Applying the RemoteViews inflates a real view, so the row's text can be read from its
        // TextViews.
        View rowView = row.apply(app, null);
        assertEquals("10086", ((TextView) rowView.findViewById(R.id.from)).getText().toString());
        assertEquals("your bill", ((TextView) rowView.findViewById(R.id.subject)).getText().toString());

        // The compose click on the widget view fires its pending intent, and the resulting start
        // shows up on the application's shadow.
        View widget = shadow.getViewFor(id);
        widget.findViewById(R.id.widget_compose).performClick();
        assertEquals(ComposeMessageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A row's click comes to the service with the row's thread; it opens that thread.
        long threadId;
        // The single inbox message's thread id is read back because the provider assigns it on
        // insert.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] { "thread_id" }, null, null, null)) {
            c.moveToFirst();
            threadId = c.getLong(0);
        }
        Intent click = new Intent(app, MmsWidgetProvider.WidgetService.class)
                .setAction(MmsWidgetProvider.WidgetService.ACTION_ITEM_CLICK)
                .putExtra(MmsWidgetProvider.WidgetService.KEY_ITEM_CLICK_THREADID, threadId);
        // The service is run directly with startCommand. It must start an activity whose data is
        // the thread's URI under Threads.CONTENT_URI.
        Robolectric.buildService(MmsWidgetProvider.WidgetService.class, click).create().startCommand(0, 1);
        assertEquals(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId),
                shadowOf(app).getNextStartedActivity().getData());
    }
}
