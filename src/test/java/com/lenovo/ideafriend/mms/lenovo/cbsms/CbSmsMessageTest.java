package com.lenovo.ideafriend.mms.lenovo.cbsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CbSmsMessageTest {

    /** A cell-wide 7-bit page from the broadcast intent: header fields, text without the CR padding. */
    @Test
    public void pageFromIntentIsDecoded() throws Exception {
        // The trailing CRs are padding that getMessageBody must strip.
        byte[] text = GsmAlphabet.stringToGsm7BitPacked("Storm warning\r\r\r");
        // Six header bytes plus the packed text without its leading count byte; n packed bytes
        // give 6 + n - 1.
        byte[] pdu = new byte[6 + text.length - 1];
        pdu[0] = 0x01; // geographical scope 0 (cell wide, immediate), message code 16
        pdu[1] = 0x03; // update number 3
        pdu[2] = 0x11; // message identifier 0x1112
        pdu[3] = 0x12;
        pdu[4] = 0x0f; // 7 bit, language unspecified
        pdu[5] = 0x11; // page 1 of 1
        System.arraycopy(text, 1, pdu, 6, text.length - 1); // without the septet count

        // 'pdus' holds one byte[] per page; 'simId' must come back as the message's SIM id.
        Intent intent = new Intent().putExtra("pdus", new Object[] { pdu }).putExtra("simId", 1);
        CbSmsMessage msg = CbSmsMessage.getMessagesFromIntent(intent)[0];

        assertEquals(1, msg.getMessageSimId());
        // The serial number is bytes 0 and 1 read big-endian: 0x01 and 0x03 give 0x0103.
        assertEquals(0x0103, msg.getSerialNumber());
        // The message identifier is bytes 2 and 3: 0x11 and 0x12 give 0x1112.
        assertEquals(0x1112, msg.getMessageID());
        assertEquals("Storm warning", msg.getMessageBody());
        assertEquals(GsmCbSmsMessage.DISPLAY_MODE_IMMEDIATE, msg.getDisplayMode());
        // A single-page message like this one has no user data header.
        assertNull(msg.getUserDataHeader());
    }
}
