package com.lenovo.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.TelephonyManager;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdeafriendAdapterTest {

    /** On the stand-in phone the common adapters answer: one ready SIM, no Lenovo ROM. */
    @Test
    public void commonAdaptersAnswerForTheStandInPhone() {
        DeviceHost.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        assertFalse(IdeafriendAdapter.isLenovoDevice());
        assertFalse(IdeafriendAdapter.DUALCARD_SUPPORT);
        assertEquals(IdeafriendAdapter.Platform.UNKNOW, IdeafriendAdapter.getPlatForm());
        assertEquals(TelephonyManager.SIM_STATE_READY, IdeafriendAdapter.getSimStateDualCard(0));
        assertTrue(IdeafriendAdapter.hasIccCardDualCard(0));
        assertEquals(DeviceHost.LINE1_NUMBER,
                IdeafriendAdapter.getOwnerNumberDualCard(RuntimeEnvironment.getApplication(), 0));

        Uri uri = IdeafriendMsgAdapter.SmsAp.addMessagetoSmsInbox(cr, "10086", "hello", null,
                null, 1000L, false, 0);
        Cursor c = cr.query(uri, new String[] {Sms.TYPE, Sms.BODY}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(Sms.MESSAGE_TYPE_INBOX, c.getInt(0));
        assertEquals("hello", c.getString(1));
        c.close();
    }
}
