package com.lenovo.ideafriend.spamblocker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class SpamBlockerScreensTest {
    private ContentResolver cr;

    @Before
    public void setUp() {
        DeviceHost.install();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        // the provider's database outlives a test
        for (String table : new String[] {"blacklist", "whitelist", "call_block_history", "sms_block_history"}) {
            cr.delete(table(table), null, null);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void historyShowsTheBlockedSmsAndCalls() {
        ContentValues sms = new ContentValues();
        sms.put("number", "10659000");
        sms.put("body", "win a prize");
        sms.put("date_received", System.currentTimeMillis());
        cr.insert(table("sms_block_history"), sms);
        for (String number : new String[] {"13900139000", "13900139001"}) {
            ContentValues call = new ContentValues();
            call.put("number", number);
            call.put("block_date", System.currentTimeMillis());
            cr.insert(table("call_block_history"), call);
        }

        // a phone always has a default SMS app: here the app itself
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        SpamBlockerMainActivity activity = Robolectric.buildActivity(SpamBlockerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        List<ListView> lists = new ArrayList<ListView>();
        collectLists(activity.getWindow().getDecorView(), lists);
        assertEquals(2, lists.size());
        assertEquals(1, lists.get(0).getAdapter().getCount());
        assertEquals(2, lists.get(1).getAdapter().getCount());
    }

    @Test
    public void numberTypedInForCallsOnlyIsListedInTheBlacklist() {
        EditBlackWhiteActivity edit = Robolectric.buildActivity(EditBlackWhiteActivity.class,
                new Intent().putExtra("block_mode", BlackWhiteManageActivity.BLACK_LIST_MODE)).setup().get();
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Ad Line");
        ((EditText) edit.findViewById(R.id.edit_number)).setText("4008001234");
        ((CheckBox) edit.findViewById(R.id.checkBox_block_sms)).setChecked(false);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());

        Cursor c = cr.query(table("blacklist"), new String[] {"number", "block_type"}, null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("4008001234", c.getString(0));
            assertEquals(1, c.getInt(1));
        } finally {
            c.close();
        }

        BlackWhiteManageActivity manage = Robolectric.buildActivity(BlackWhiteManageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<ListView> lists = new ArrayList<ListView>();
        collectLists(manage.getWindow().getDecorView(), lists);
        assertEquals(1, lists.get(0).getAdapter().getCount());
        assertEquals(0, lists.get(1).getAdapter().getCount());
    }

    private static void collectLists(View v, List<ListView> out) {
        if (v instanceof ListView) {
            out.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectLists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static Uri table(String path) {
        return Uri.withAppendedPath(SpamBlockerProvider.AUTHORITY_URI, path);
    }
}
