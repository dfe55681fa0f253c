package com.lenovo.ideafriend.mms.android.transaction;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.util.Log;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPersister;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Sends a stored MMS: started with extras "uri" (the message) and "type" 2 (send). The message
 * moves to the outbox, its PDU is composed into a cache file and handed to SmsManager (as a
 * content URI of {@link PduProvider}, which the phone process can read); the result
 * comes back to {@link MmsSentReceiver}, which moves it to the sent box or marks it failed.
 */
public class TransactionService extends IntentService {
    private static final String TAG = "TransactionService";
    public static final int TYPE_SEND = 2;
    public static final String ACTION_MMS_SENT = "com.lenovo.ideafriend.mms.transaction.MMS_SENT";
    private static final String EXTRA_PDU_FILE = "pdu_file";

    public TransactionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("uri") == null
                || intent.getIntExtra("type", -1) != TYPE_SEND) {
            return;
        }
        Uri uri = Uri.parse(intent.getStringExtra("uri"));
        try {
            PduPersister persister = PduPersister.getPduPersister(this);
            Uri outboxUri = persister.move(uri, Telephony.Mms.Outbox.CONTENT_URI);
            GenericPdu pdu = persister.load(outboxUri);
            byte[] data = new PduComposer(this, pdu).make();
            if (data == null) {
                throw new IllegalStateException("can not compose pdu of " + outboxUri);
            }
            File file = new File(getCacheDir(), "mms_send_" + System.currentTimeMillis() + ".pdu");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            Intent sent = new Intent(ACTION_MMS_SENT, outboxUri, this, MmsSentReceiver.class);
            sent.putExtra(EXTRA_PDU_FILE, file.getPath());
            PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, sent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            SmsManager.getDefault().sendMultimediaMessage(this,
                    Uri.withAppendedPath(PduProvider.CONTENT_URI, file.getName()), null, null,
                    sentIntent);
        } catch (Exception e) {
            Log.e(TAG, "send mms failed, uri=" + uri, e);
            MmsSentReceiver.markFailed(this, uri);
        }
    }

    /**
     * Serves the composed PDU files of the cache. Not exported: the MMS service grants the phone
     * process read access to the one URI it is handed.
     */
    public static class PduProvider extends ContentProvider {
        static final Uri CONTENT_URI = Uri.parse("content://com.lenovo.ideafriend.mms.pdu");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(),
                    uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static class MmsSentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getData();
            String path = intent.getStringExtra(EXTRA_PDU_FILE);
            if (path != null) {
                new File(path).delete();
            }
            if (uri == null) {
                return;
            }
            if (getResultCode() == Activity.RESULT_OK) {
                try {
                    PduPersister.getPduPersister(context).move(uri, Telephony.Mms.Sent.CONTENT_URI);
                } catch (Exception e) {
                    Log.e(TAG, "move to sent box failed, uri=" + uri, e);
                }
            } else {
                markFailed(context, uri);
            }
        }

        static void markFailed(Context context, Uri uri) {
            ContentValues values = new ContentValues(1);
            values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_FAILED);
            context.getContentResolver().update(uri, values, null, null);
        }
    }
}
