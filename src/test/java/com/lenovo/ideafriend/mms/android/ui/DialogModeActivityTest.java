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

@RunWith(RobolectricTestRunner.class)
public class DialogModeActivityTest {

    /** The pop-up started on a new message's uri lists that message's text. */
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
        DialogModeActivity activity = Robolectric.buildActivity(DialogModeActivity.class, intent)
                .setup().get();

        ListView list = (ListView) activity.findViewById(R.id.msg_dialog_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("your bill is ready",
                ((TextView) row.findViewById(R.id.msg_content)).getText().toString());
    }
}
