package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogModeActivityTest {

    /** The pop-up started on a new message's uri lists that message's text; a later one is added on top. */
    @Test
    public void popupShowsTheNewMessage() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "your bill is ready");
        v.put("read", 0);
        Uri uri = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);

        Intent intent = new Intent(app, DialogModeActivity.class);
        intent.putExtra(DialogModeActivity.NEW_MSG_URI, uri.toString());
        ActivityController<DialogModeActivity> controller =
                Robolectric.buildActivity(DialogModeActivity.class, intent).setup();
        DialogModeActivity activity = controller.get();

        ListView list = (ListView) activity.findViewById(R.id.msg_dialog_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("your bill is ready",
                ((TextView) row.findViewById(R.id.msg_content)).getText().toString());

        // A message arriving while the pop-up is shown comes first in the same pop-up.
        v.put("body", "second");
        Uri second = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        controller.newIntent(new Intent(app, DialogModeActivity.class)
                .putExtra(DialogModeActivity.NEW_MSG_URI, second.toString()));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("second", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.msg_content)).getText().toString());
    }
}
