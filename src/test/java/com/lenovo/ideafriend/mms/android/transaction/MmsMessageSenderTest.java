/*
 * Builds an MMS send request from a text part and an image part, persists it as a draft through
 * PduPersister, then reads it back as a SlideshowModel and sends it with MmsMessageSender. The
 * draft uri links the steps: the slideshow is loaded from it, and the slideshow's size is passed
 * to the sender along with it. Success means one row in the MMS outbox and a started
 * TransactionService intent of the send type pointing at an MMS uri.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.lenovo.ideafriend.mms.android.model.SlideModel;
import com.lenovo.ideafriend.mms.android.model.SlideshowModel;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmsMessageSenderTest {

    /** A draft of text and picture reads back as one slide and is sent from the outbox. */
    @Test
    public void draftSlideshowGoesToOutboxAndTransactionService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // Clearing here makes getNextStartedService at the end return the sender's intent rather
        // than one started earlier.
        shadowOf(app).clearStartedServices(); // the Application's start-up starts the cache service
        SendReq req = new SendReq();
        req.addTo(new EncodedStringValue("10086"));
        PduBody body = new PduBody();
        body.addPart(part("text/plain", "text_0.txt", "hello".getBytes("UTF-8")));
        body.addPart(part("image/png", "image_0.png", new byte[] { 1, 2, 3, 4 }));
        req.setBody(body);
        PduPersister persister = PduPersister.getPduPersister(app);
        Uri draft = persister.persist(req, Mms.Draft.CONTENT_URI, true, false, null);

        SlideshowModel slideshow = SlideshowModel.createFromMessageUri(app, draft);
        // Text and picture both land on the single slide rather than on one slide each.
        assertEquals(1, slideshow.size());
        SlideModel slide = slideshow.get(0);
        assertEquals("hello", slide.getText().getText());
        assertTrue(slide.hasImage());
        // The expected 9 is the 5 bytes of "hello" plus the 4 image bytes.
        assertEquals(9, slideshow.getCurrentSlideshowSize());

        new MmsMessageSender(app, draft, slideshow.getCurrentSlideshowSize()).sendMessage(1);

        try (Cursor c = app.getContentResolver().query(Mms.Outbox.CONTENT_URI,
                new String[] { "_id" }, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // The first service started after the clear must be the transaction service, carrying the
        // send type and the message's uri as extras.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TransactionService.class.getName(), started.getComponent().getClassName());
        assertEquals(TransactionService.TYPE_SEND, started.getIntExtra("type", -1));
        assertTrue(started.getStringExtra("uri").startsWith("content://mms/"));
    }

    /**
     * Builds a body part from a content type, a location name, a charset code and raw data; type
     * and name are stored as the strings' bytes in the default charset.
     */
    private static PduPart part(String type, String name, byte[] data) {
        PduPart part = new PduPart();
        part.setContentType(type.getBytes());
        part.setContentLocation(name.getBytes());
        part.setCharset(106);
        part.setData(data);
        return part;
    }
}
