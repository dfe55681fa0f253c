package com.lenovo.lenovoim.model.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms.PendingMessages;
import android.text.TextUtils;

import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.lenovoim.model.db.MmsSmsDbConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The MMS side of the free-MMS feature, on the MMS provider:
 * <ul>
 * <li>an MMS that goes out through the IM is in the outbox with its IM msgId in service_center, and
 * its pending row is held with error type NOT_ERROR_IM_MEDIA (ImMediaMessageSender);</li>
 * <li>an incoming IM attachment is an MMS in the inbox, with the IM msgId in service_center: first a
 * notification (the media is still on the server), then, once downloaded, a retrieved MMS with the
 * file as its part.</li>
 * </ul>
 */
public class MmsApi {
    private static final String TAG = "MmsApi";
    /** column of the IM msgId on an MMS (as ImMediaMessageSender writes it) */
    private static final String IM_MSG_ID = "service_center";
    private static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;
    private static final int MESSAGE_TYPE_RETRIEVE_CONF = 0x84;
    private static final int MMS_VERSION = 0x12;
    /** st of a notification: download not started / downloading (the MMS download states) */
    private static final int STATE_UNSTARTED = 0x80;
    /**
     * Same value as STATUS_RETRIEVED: both go to the st column, which means download state on a
     * notification and delivery on a sent MMS.
     */
    private static final int STATE_DOWNLOADING = 0x81;
    /** st of a sent MMS that reached its recipient (the delivery report's "retrieved") */
    private static final int STATUS_RETRIEVED = 0x81;

    // ------------------------------------------------------------------ outgoing

    /** The IM took the MMS: it moves to the sent box and its pending row goes. */
    public static void updatePendingMessageOk(Context context, String msgId) {
        // Nothing happens when no MMS carries msgId.
        Uri uri = findMms(context, msgId);
        if (uri == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The box is set before the pending row goes, so if the delete fails the MMS still shows
        // as sent.
        values.put(Mms.MESSAGE_BOX, Mms.MESSAGE_BOX_SENT);
        update(context, uri, values);
        deletePending(context, ContentUris.parseId(uri));
    }

    /** The IM could not take the held MMS messages: their pending rows become permanent failures. */
    public static void updatePendingMessageFail(Context context) {
        // Every row still held for the IM fails together, not just one MMS; rows of other error
        // types are left alone.
        ContentValues values = new ContentValues();
        values.put(PendingMessages.ERROR_TYPE, MmsSmsDbConst.ERR_TYPE_IM_MEDIA_PROTO_PERMANENT);
        try {
            // Matches NOT_ERROR_IM_MEDIA, the error type of rows held for the IM.
            context.getContentResolver().update(PendingMessages.CONTENT_URI, values,
                    PendingMessages.ERROR_TYPE + "=?",
                    new String[] {String.valueOf(MmsSmsDbConst.NOT_ERROR_IM_MEDIA)});
        } catch (Exception e) {
            LogUtil.error(TAG, "updatePendingMessageFail", e);
        }
    }

    /**
     * The MMS is to go out as a plain MMS after all: it no longer belongs to the IM and its pending
     * row is released for the MMS transaction.
     *
     * @return the MMS, or null when there is none for msgId
     */
    public static Uri updatePendingMessageForResend(Context context, String msgId) {
        Uri uri = findMms(context, msgId);
        if (uri == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // With the msgId cleared, findMms no longer finds this MMS, so later IM results for msgId
        // have no effect on it.
        values.put(IM_MSG_ID, "");
        update(context, uri, values);
        ContentValues pending = new ContentValues();
        // Error type and retry index are reset to 0, so the MMS transaction takes the row as a
        // fresh pending send.
        pending.put(PendingMessages.ERROR_TYPE, 0);
        pending.put(PendingMessages.RETRY_INDEX, 0);
        try {
            context.getContentResolver().update(PendingMessages.CONTENT_URI, pending,
                    PendingMessages.MSG_ID + "=?", new String[] {String.valueOf(ContentUris.parseId(uri))});
        } catch (Exception e) {
            LogUtil.error(TAG, "updatePendingMessageForResend", e);
        }
        return uri;
    }

    /** The friend got the MMS: it is marked delivered. */
    public static void updateMessageReceive(Context context, String msgId) {
        Uri uri = findMms(context, msgId);
        if (uri == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Mms.MESSAGE_BOX, Mms.MESSAGE_BOX_SENT);
        // The box is set here too, so a delivery that arrives before updatePendingMessageOk still
        // leaves the MMS in the sent box.
        values.put(Mms.STATUS, STATUS_RETRIEVED);
        update(context, uri, values);
    }

    /** The file of a part (content://mms/part/N) or a file uri, as a path; null when there is none. */
    public static String getFileFromMmsUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri needs no query; its path is the file.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // The part row's _data column holds the file the provider keeps for it.
            cursor = context.getContentResolver().query(uri, new String[] {Mms.Part._DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "getFileFromMmsUri", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ incoming

    /**
     * An attachment arrived: a notification MMS in the inbox that tells its text, size and expiry;
     * it shows as downloading when the media is fetched right away.
     */
    public static Uri addMideaToMMs(Context context, String senderPhone, String msgId, int simId,
            boolean isAutoDownload, String message, long expireTime, long size) {
        ContentValues values = inboxValues(context, senderPhone, msgId, simId, MESSAGE_TYPE_NOTIFICATION_IND);
        // expireTime is in ms and the column in seconds, e.g. 90,500 ms becomes 90; the remainder
        // is dropped.
        values.put(Mms.EXPIRY, expireTime / 1000L);
        values.put(Mms.MESSAGE_SIZE, size);
        if (!TextUtils.isEmpty(message)) {
            values.put(Mms.SUBJECT, message);
            values.put(Mms.SUBJECT_CHARSET, 106);
        }
        // download state of a notification: 0x80 not started, 0x81 downloading
        values.put(Mms.STATUS, isAutoDownload ? STATE_DOWNLOADING : STATE_UNSTARTED);
        Uri uri = insert(context, Mms.Inbox.CONTENT_URI, values);
        if (uri != null) {
            // The address needs the new row's id, so it comes after the insert; on a failed insert
            // nothing else is written and null is returned.
            addAddresses(context, uri, senderPhone);
        }
        return uri;
    }

    /** A downloaded attachment with no notification MMS: a new retrieved MMS in the inbox. */
    public static Uri saveMediaToMms(Context context, String msgId, String senderPhone, String mimeType,
            String filePath, String message, int simId) {
        ContentValues values = inboxValues(context, senderPhone, msgId, simId, MESSAGE_TYPE_RETRIEVE_CONF);
        Uri uri = insert(context, Mms.Inbox.CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        addAddresses(context, uri, senderPhone);
        // Without its file the new MMS is removed, so the inbox never keeps a retrieved MMS with
        // no attachment.
        if (!addParts(context, uri, mimeType, filePath, message)) {
            delete(context, uri);
            return null;
        }
        return uri;
    }

    /** A downloaded attachment: its notification MMS becomes the retrieved MMS with the file. */
    public static Uri updateMediaToMms(Context context, String msgId, String senderPhone, String mimeType,
            String filePath, String message, Uri mmsUri) {
        // Parts go first: if they fail, the row keeps its notification type and null is returned.
        if (!addParts(context, mmsUri, mimeType, filePath, message)) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(Mms.MESSAGE_TYPE, MESSAGE_TYPE_RETRIEVE_CONF);
        // The date becomes the download time, in seconds.
        values.put(Mms.DATE, System.currentTimeMillis() / 1000L);
        // Cleared because the download state only means something on a notification.
        values.putNull(Mms.STATUS);
        return update(context, mmsUri, values) > 0 ? mmsUri : null;
    }

    /** Removes the MMS of an IM msgId. */
    public static void deleteMessage(Context context, String msgId) {
        Uri uri = findMms(context, msgId);
        if (uri != null) {
            delete(context, uri);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static ContentValues inboxValues(Context context, String senderPhone, String msgId, int simId,
            int messageType) {
        ContentValues values = new ContentValues();
        // A new sender gets a new thread, so the MMS lands in that sender's conversation.
        values.put(Mms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(context, senderPhone));
        values.put(Mms.DATE, System.currentTimeMillis() / 1000L);
        values.put(Mms.MESSAGE_BOX, Mms.MESSAGE_BOX_INBOX);
        values.put(Mms.MESSAGE_TYPE, messageType);
        values.put(Mms.MMS_VERSION, MMS_VERSION);
        values.put(Mms.READ, 0);
        values.put(Mms.SEEN, 0);
        // msgId is both the transaction id and the IM id that findMms looks up.
        values.put(Mms.TRANSACTION_ID, msgId);
        values.put(IM_MSG_ID, msgId);
        values.put(IdeafriendMsgAdapter.MmsAp.SIM_ID, simId);
        return values;
    }

    /** The sender, as the "from" address (type 137) of the MMS. */
    private static void addAddresses(Context context, Uri mmsUri, String senderPhone) {
        ContentValues values = new ContentValues();
        values.put(Mms.Addr.ADDRESS, senderPhone);
        values.put(Mms.Addr.TYPE, 137);
        values.put(Mms.Addr.CHARSET, 106);
        insert(context, Uri.parse("content://mms/" + ContentUris.parseId(mmsUri) + "/addr"), values);
    }

    /** The file as a part (its data copied into the provider) and the text, when there is one, as a text part. */
    private static boolean addParts(Context context, Uri mmsUri, String mimeType, String filePath, String message) {
        // With no file, false is returned before anything is written.
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            return false;
        }
        Uri partsUri = Uri.parse("content://mms/" + ContentUris.parseId(mmsUri) + "/part");
        ContentValues values = new ContentValues();
        values.put(Mms.Part.MSG_ID, ContentUris.parseId(mmsUri));
        values.put(Mms.Part.CONTENT_TYPE, mimeType);
        values.put(Mms.Part.NAME, file.getName());
        // The file name also serves as the part's content location.
        values.put(Mms.Part.CONTENT_LOCATION, file.getName());
        values.put(Mms.Part.FILENAME, file.getName());
        Uri part = insert(context, partsUri, values);
        // False when the part row can't be added or its data can't be written; the text part is
        // added only after the file part.
        if (part == null || !copy(context, file, part)) {
            return false;
        }
        if (!TextUtils.isEmpty(message)) {
            ContentValues text = new ContentValues();
            text.put(Mms.Part.MSG_ID, ContentUris.parseId(mmsUri));
            text.put(Mms.Part.CONTENT_TYPE, "text/plain");
            text.put(Mms.Part.CHARSET, 106);
            text.put(Mms.Part.CONTENT_LOCATION, "text.txt");
            text.put(Mms.Part.TEXT, message);
            insert(context, partsUri, text);
        }
        return true;
    }

    private static boolean copy(Context context, File file, Uri part) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            // Writes into the file the provider keeps for this part row.
            out = context.getContentResolver().openOutputStream(part);
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Stops at end of file, where read returns -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogUtil.error(TAG, "copy", e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "copy close", e);
            }
        }
    }

    /** The MMS that carries an IM msgId, or null. */
    private static Uri findMms(Context context, String msgId) {
        // An empty msgId never matches, so an MMS whose msgId was cleared for resend is never
        // found.
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Mms.CONTENT_URI, new String[] {Mms._ID},
                    IM_MSG_ID + "=?", new String[] {msgId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // When several MMS carry the same msgId, only the first one returned is used.
                return ContentUris.withAppendedId(Mms.CONTENT_URI, cursor.getLong(0));
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "findMms", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static void deletePending(Context context, long mmsId) {
        try {
            // Pending rows are keyed by the MMS row id, not by the IM msgId.
            context.getContentResolver().delete(PendingMessages.CONTENT_URI, PendingMessages.MSG_ID + "=?",
                    new String[] {String.valueOf(mmsId)});
        } catch (Exception e) {
            LogUtil.error(TAG, "deletePending", e);
        }
    }

    /**
     * Provider failures are logged and turned into null, 0 or nothing, so callers only check
     * results.
     */
    private static Uri insert(Context context, Uri uri, ContentValues values) {
        try {
            return context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            LogUtil.error(TAG, "insert " + uri, e);
            return null;
        }
    }

    private static int update(Context context, Uri uri, ContentValues values) {
        try {
            // No where clause: the uri names the one row to change.
            return context.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            LogUtil.error(TAG, "update " + uri, e);
            return 0;
        }
    }

    private static void delete(Context context, Uri uri) {
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            LogUtil.error(TAG, "delete " + uri, e);
        }
    }
}
