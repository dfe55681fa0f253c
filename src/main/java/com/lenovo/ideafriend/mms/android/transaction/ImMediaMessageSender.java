/*
 * Sends a stored MMS send request through LenovoimController instead of as a carrier MMS. It loads
 * the PDU at mMessageUri, fills in the expiry, priority, report, class, date and size headers, and
 * moves the message to the outbox. A scheduled message then gets a row in the schedule table. Any
 * other message gets its pending row marked, and each recipient gets one IM send per media item or
 * attachment, or a text send when no media send gave an id. The IM id from the last send is
 * written to the outbox row's service_center column. setIsScheduledMsg and setLeMeiFlag must be
 * called before a send method for their settings to apply.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms.PendingMessages;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.google.android.mms.util.SqliteWrapper;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Contact;
import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.mms.android.model.AudioModel;
import com.lenovo.ideafriend.mms.android.model.FileAttachmentModel;
import com.lenovo.ideafriend.mms.android.model.ImageModel;
import com.lenovo.ideafriend.mms.android.model.SlideModel;
import com.lenovo.ideafriend.mms.android.model.SlideshowModel;
import com.lenovo.ideafriend.mms.android.model.TextModel;
import com.lenovo.ideafriend.mms.android.model.VideoModel;
import com.lenovo.ideafriend.mms.lenovo.schedule.ScheduleDBHelper;
import com.lenovo.lenovoim.LenovoimController;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * {@link MessageSender} implementation that sends MMS content through the Lenovo IM service.
 */
public class ImMediaMessageSender implements MessageSender {
    private static final String TAG = "MmsMessageSender";

    private final Context mContext;

    private final Uri mMessageUri;

    private final SlideshowModel mSlideshowModel;

    private final ContactList mContactList;

    private static final boolean DEFAULT_DELIVERY_REPORT_MODE = false;

    private static final boolean DEFAULT_READ_REPORT_MODE = false;

    /**
     * One week in seconds (7 × 24 × 60 × 60 = 604800). Used as the expiry when pref_key_mms_expiry
     * is not set.
     */
    private static final long DEFAULT_EXPIRY_TIME = 7L * 24L * 60L * 60L;

    private static final int DEFAULT_PRIORITY = PduHeaders.PRIORITY_NORMAL;


    /**
     * Written as bytes into the PDU's message-class header when bLeMei is false.
     * INFORMATIONAL_MESSAGE_CLASS below is used when it is true.
     */
    private static final String DEFAULT_MESSAGE_CLASS = "personal";

    private static final String INFORMATIONAL_MESSAGE_CLASS = "informational";
    private static final int ERR_TYPE_IM_MEDIA = Integer.MAX_VALUE;

    /**
     * When true, sendMessage sets the class to informational and forces high priority.
     * sendMessageGemini changes only the class, because updatePreferencesHeadersGemini does not
     * read this flag.
     */
    private boolean bLeMei = false;

    public void setLeMeiFlag(boolean bLeMei){
        this.bLeMei = bLeMei;
    }

    /**
     * Only location is checked for null. slideshowModel must also be non-null, since both send
     * methods call getCurrentSlideshowSize on it unconditionally.
     */
    public ImMediaMessageSender(Context context, Uri location,
            SlideshowModel slideshowModel, ContactList contactList) {
        mContext = context;
        mMessageUri = location;
        mSlideshowModel = slideshowModel;
        mContactList = contactList;

        if (mMessageUri == null) {
            throw new IllegalArgumentException("Null message URI.");
        }
    }

    /**
     * Single-SIM path. token is used only as thread_id in the schedule table. Every path that does
     * not throw returns true, whether or not any IM send produced an id.
     */
    @Override
    public boolean sendMessage(long token) throws MmsException {
        // Load the MMS PDU from message status storage.
        PduPersister persister = PduPersister.getPduPersister(mContext.getApplicationContext());
        GenericPdu pdu = persister.load(mMessageUri);
        // Any PDU that is not a send request makes the method throw before any header or table is
        // changed.
        if (pdu.getMessageType() != PduHeaders.MESSAGE_TYPE_SEND_REQ) {
            throw new MmsException("Invalid message: " + pdu.getMessageType());
        }

        SendReq sendReq = (SendReq) pdu;

        // Update headers.
        updatePreferencesHeaders(sendReq);

        if (bLeMei) {
            sendReq.setMessageClass(INFORMATIONAL_MESSAGE_CLASS.getBytes());
        } else {
            sendReq.setMessageClass(DEFAULT_MESSAGE_CLASS.getBytes());
        }

        // The PDU date is in seconds, so milliseconds are divided with truncation. For example, a
        // scheduled time of 90,500 ms becomes 90 s.
        if(mIsScheduledMsg) {
            sendReq.setDate(mScheduledTimeInMills / 1000L);
        } else {
            sendReq.setDate(System.currentTimeMillis() / 1000L);
        }
        sendReq.setMessageSize(mSlideshowModel.getCurrentSlideshowSize());

        // Update the 'date' field of the PDU.
        persister.updateHeaders(mMessageUri, sendReq);
 
	Uri sendUri = persister.move(mMessageUri, Mms.Outbox.CONTENT_URI);
	// A scheduled message is only queued here, with sim id -1. No IM send and no pending-row
	// update happens on this path.
	if (mIsScheduledMsg) {
            addToScheduledTable(sendUri, token, -1);
        } else {
            //using lenovo sim IM Media to send mms.
            long msgId = ContentUris.parseId(sendUri);
            Uri.Builder uriBuilder = PendingMessages.CONTENT_URI.buildUpon();
            uriBuilder.appendQueryParameter("protocol", "mms");
            uriBuilder.appendQueryParameter("message", String.valueOf(msgId));
            Cursor cr = SqliteWrapper.query(mContext, mContext.getContentResolver(),
                    uriBuilder.build(), null, null, null, null);
            if(cr != null) {
                try {
    
                    // The update needs exactly one row. Zero or several matches only log a warning
                    // and leave the pending table unchanged.
                    if ((cr.getCount() != 1) || !cr.moveToFirst())  {
                          Log.w("Mms/Txn", "can not find message to set pending sim id, msgId="+msgId);
                    } else {
                        ContentValues valuesforPending = new ContentValues();
                        // The pending row's ERROR_TYPE is set to the fixed value 2147483646. That
                        // column is the only one this single-SIM path changes.
                        valuesforPending.put(PendingMessages.ERROR_TYPE, 2147483646);
        
                        int columnIndex = cr.getColumnIndexOrThrow(PendingMessages._ID);
    
                        long id = cr.getLong(columnIndex);
                        SqliteWrapper.update(mContext, mContext.getContentResolver(),
                                PendingMessages.CONTENT_URI,
                                valuesforPending, PendingMessages._ID + "=" + id, null);
                    }
                } finally {
                    // Closing in finally releases the cursor even if getColumnIndexOrThrow throws.
                    cr.close();
                }    
            }
            // msgIdString is reset for each contact, so after the loop it holds only the last
            // recipient's result. With no contacts it stays null and nothing is written.
            String msgIdString = null;
            if (mContactList != null && mContactList.size() > 0) {
                for(Contact contact : mContactList){
                    // Each recipient gets its own media or text send.
                    msgIdString = null;
                    ListIterator<SlideModel> slideModelList = mSlideshowModel.listIterator();
                    String message = null;
                    String text = null;
                    String sub = null;
                    // The subject is decoded once per contact and merged into each slide's text by
                    // mergeSubMessage.
                    EncodedStringValue envodedStringValue = sendReq.getSubject();
                    if(envodedStringValue != null){
                        sub = envodedStringValue.getString();
                    }
    
                    while(slideModelList.hasNext()){
                        SlideModel slideModel = slideModelList.next();
                        // A slide without text keeps the previous slide's text, and the subject is
                        // merged onto that text on each slide.
                        if (slideModel.hasText()) {
                            TextModel textModel = slideModel.getText();
                            text = textModel.getText();
                        }
                        message = mergeSubMessage(sub, text);
                        // A slide holding an image, audio and video makes three separate sends,
                        // and each one overwrites msgIdString with its result.
                        if (slideModel.hasImage()) {
                            ImageModel imageModel = slideModel.getImage();
                            Uri uri = imageModel.getUri();
                            msgIdString = getLenovoimController().sendMedia(contact.getNumber(),imageModel.getContentType(), uri, message);
                        }
                        if(slideModel.hasAudio()) {
                            AudioModel audioModel = slideModel.getAudio();
                            Uri uri = audioModel.getUri();
                            msgIdString = getLenovoimController().sendMedia(contact.getNumber(), audioModel.getContentType(), uri, message);
                        }
                        if(slideModel.hasVideo()) {
                            VideoModel videoModel = slideModel.getVideo();
                            Uri uri = videoModel.getUri();
                            msgIdString = getLenovoimController().sendMedia(contact.getNumber(), videoModel.getContentType(), uri, message);
                        }
                    }
                    // Attachments are sent with message as it stood after the last slide. For an
                    // empty slideshow that is mergeSubMessage(sub, null), which is null when there
                    // is no subject.
                    ArrayList<FileAttachmentModel> fileAttachmentModels = mSlideshowModel.getAttachFiles();
                    if(fileAttachmentModels!=null){
                        for(FileAttachmentModel fileAttachmentModel : fileAttachmentModels){
                            Uri uri =fileAttachmentModel.getUri();
                            msgIdString = getLenovoimController().sendMedia(contact.getNumber(), fileAttachmentModel.getContentType(), uri, message);
                        }
                    }
                    
                    // Reached when no media or attachment send left an id, either because there
                    // was no media or because sendMedia returned null. The pre-move mMessageUri is
                    // passed to the text send.
                    if (msgIdString == null) {
                        //纯文本邮件转发imu
                        msgIdString = getLenovoimController().sendTextMessage(contact.getNumber(), message, mMessageUri);
                    }
                }
            }
            // Only the id left by the last contact is stored. Earlier recipients' ids are not
            // kept.
            if (msgIdString != null) {
                    // Store the IM message id in service_center.
                    ContentValues values = new ContentValues(1);
                    values.put("service_center", msgIdString);
                    SqliteWrapper.update(mContext, mContext.getContentResolver(),
                            sendUri, values, null, null);
            }
        }
        return true;
    }
    
    /**
     * Writes one schedule row. mms_id is the outbox id as the last path segment of uri,
     * send_time_mills is the raw millisecond time from setIsScheduledMsg, and simId is -1 from
     * sendMessage or the real SIM from sendMessageGemini.
     */
    private void addToScheduledTable(Uri uri, long token, int simId) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sched_msg_uri", uri.toString());
        values.put("thread_id", token);
        values.put("send_time_mills", mScheduledTimeInMills);
        values.put("is_mms", 1);
        values.put("sim_id", simId);
        values.put("mms_id", uri.getLastPathSegment());
        resolver.insert(ScheduleDBHelper.ScheduleSms.CONTENT_URI, values);
    }

    /**
     * Reads shared, non-SIM-specific preferences. Expiry is taken as-is in seconds, and both
     * report flags map to VALUE_YES or VALUE_NO.
     */
    private void updatePreferencesHeaders(SendReq sendReq) throws MmsException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Expiry.
        sendReq.setExpiry(prefs.getLong(
                "pref_key_mms_expiry", DEFAULT_EXPIRY_TIME));

        // LeMei messages skip the priority preference and are always sent at high priority.
        if(bLeMei)
        {
            sendReq.setPriority(PduHeaders.PRIORITY_HIGH);
        }
        else
        {
            // Priority.
            String priority = prefs.getString("pref_key_mms_priority", "Normal");

            // Only the exact strings "High" and "Low" change priority. Any other value, including
            // the default "Normal", gives normal priority.
            if (priority.equals("High")) {
                sendReq.setPriority(PduHeaders.PRIORITY_HIGH);
            } else if (priority.equals("Low")) {
                sendReq.setPriority(PduHeaders.PRIORITY_LOW);
            } else {
                sendReq.setPriority(PduHeaders.PRIORITY_NORMAL);
            }
        }

        // Delivery report.
        boolean dr = prefs.getBoolean("pref_key_mms_delivery_reports",
                DEFAULT_DELIVERY_REPORT_MODE);
        sendReq.setDeliveryReport(dr ? PduHeaders.VALUE_YES : PduHeaders.VALUE_NO);

        // Read report.
        boolean rr = prefs.getBoolean("pref_key_mms_read_reports",
                DEFAULT_READ_REPORT_MODE);
        sendReq.setReadReport(rr ? PduHeaders.VALUE_YES : PduHeaders.VALUE_NO);
    }

    /**
     * Expiry and priority come from the same keys as updatePreferencesHeaders. The report keys are
     * prefixed with the SIM id, so for simId 2 the delivery-report key is
     * "2_pref_key_mms_delivery_reports".
     */
    private void updatePreferencesHeadersGemini(SendReq sendReq, int simId) throws MmsException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Expiry.
        sendReq.setExpiry(prefs.getLong(
                "pref_key_mms_expiry", DEFAULT_EXPIRY_TIME));

       // Priority.
        String priority = prefs.getString("pref_key_mms_priority", "Normal");

        if (priority.equals("High")) {
            sendReq.setPriority(PduHeaders.PRIORITY_HIGH);
        } else if (priority.equals("Low")) {
            sendReq.setPriority(PduHeaders.PRIORITY_LOW);
        } else {
            sendReq.setPriority(PduHeaders.PRIORITY_NORMAL);
        }

        // Delivery report.
        boolean dr = prefs.getBoolean(
                Integer.toString(simId) + "_pref_key_mms_delivery_reports",
                DEFAULT_DELIVERY_REPORT_MODE);
        sendReq.setDeliveryReport(dr ? PduHeaders.VALUE_YES : PduHeaders.VALUE_NO);

        // Read report.
        boolean rr = prefs.getBoolean(
                Integer.toString(simId) + "_pref_key_mms_read_reports",
                DEFAULT_READ_REPORT_MODE);
        sendReq.setReadReport(rr ? PduHeaders.VALUE_YES : PduHeaders.VALUE_NO);
    }

    /**
     * Per-SIM variant of sendMessage. It applies SIM-specific report preferences, passes simId to
     * the schedule row and to every IM send, and with DUALCARD_SUPPORT also stores the SIM on the
     * outbox and pending rows. It returns true on every path that does not throw.
     */
    @Override
    public boolean sendMessageGemini(long token, int simId) throws MmsException {
        // Load the MMS PDU from message status storage.
        PduPersister persister = PduPersister.getPduPersister(mContext.getApplicationContext());
        GenericPdu pdu = persister.load(mMessageUri);
        if (pdu.getMessageType() != PduHeaders.MESSAGE_TYPE_SEND_REQ) {
            throw new MmsException("Invalid message: " + pdu.getMessageType());
        }

        SendReq sendReq = (SendReq) pdu;

        // Update headers.
        updatePreferencesHeadersGemini(sendReq, simId);

        if (bLeMei) {
            sendReq.setMessageClass(INFORMATIONAL_MESSAGE_CLASS.getBytes());
        } else {
            sendReq.setMessageClass(DEFAULT_MESSAGE_CLASS.getBytes());
        }

        if(mIsScheduledMsg) {
            sendReq.setDate(mScheduledTimeInMills / 1000L);
        } else {
            sendReq.setDate(System.currentTimeMillis() / 1000L);
        }
        sendReq.setMessageSize(mSlideshowModel.getCurrentSlideshowSize());

        // Update the 'date' field of the PDU.
        persister.updateHeaders(mMessageUri, sendReq);
	Uri sendUri = persister.move(mMessageUri, Mms.Outbox.CONTENT_URI);
	// The schedule row is added here, but the return for a scheduled message only happens after
	// the dual-card block, or below it when that block is skipped.
	if (mIsScheduledMsg) {
            addToScheduledTable(sendUri, token, simId);
        }

        // The outbox row gets the SIM id and the marker "lenovoim" in service_center. The marker
        // stays unless an IM send later returns an id, which overwrites it.
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            ContentValues values = new ContentValues(1);
            values.put(IdeafriendMsgAdapter.MmsAp.SIM_ID, simId);
            values.put("service_center", "lenovoim");
            SqliteWrapper.update(mContext, mContext.getContentResolver(), sendUri, values, null, null);
           
	     // A scheduled message returns here before any IM send. Without dual-card support it
	     // returns after this block.
	     if (mIsScheduledMsg) {
	      return true;
	   }
            long msgId = ContentUris.parseId(sendUri);
            Uri.Builder uriBuilder = PendingMessages.CONTENT_URI.buildUpon();
            uriBuilder.appendQueryParameter("protocol", "mms");
            uriBuilder.appendQueryParameter("message", String.valueOf(msgId));
            Cursor cr = SqliteWrapper.query(mContext, mContext.getContentResolver(),
                    uriBuilder.build(), null, null, null, null);
            if(cr != null) {
                try {    
                    if ((cr.getCount() != 1) || !cr.moveToFirst())  {
                          Log.w("Mms/Txn", "can not find message to set pending sim id, msgId="+msgId);
                    } else {
                        ContentValues valuesforPending = new ContentValues();
                        // Unlike sendMessage, the pending row also records which SIM to use,
                        // alongside the same ERROR_TYPE value.
                        valuesforPending.put(IdeafriendMsgAdapter.MmsAp.PENDING_SIM_ID, simId);
                        valuesforPending.put(PendingMessages.ERROR_TYPE, 2147483646);
        
                        int columnIndex = cr.getColumnIndexOrThrow(PendingMessages._ID);
    
                        long id = cr.getLong(columnIndex);
                        SqliteWrapper.update(mContext, mContext.getContentResolver(),
                                PendingMessages.CONTENT_URI,
                                valuesforPending, PendingMessages._ID + "=" + id, null);
                    }
                } finally {
                    cr.close();
                }
            }
        }
        if (mIsScheduledMsg) {
            return true;
        }
        // The send loop below matches the one in sendMessage, but each call also passes simId. As
        // there, only the last recipient's id survives.
        String msgId = null;
        if (mContactList != null && mContactList.size() > 0) {
            for(Contact contact : mContactList){
                // Each recipient gets its own media or text send.
                msgId = null;
                ListIterator<SlideModel> slideModelList = mSlideshowModel.listIterator();
                 String message = null;
                 String text = null;
                 String sub = null;
                 EncodedStringValue envodedStringValue = sendReq.getSubject();
                 if(envodedStringValue != null){
                     sub = envodedStringValue.getString();
                 }

                 while(slideModelList.hasNext()){
                     SlideModel slideModel = slideModelList.next();
                     if (slideModel.hasText()) {
                         TextModel textModel = slideModel.getText();
                         text = textModel.getText();
                     }
                     // With no subject and no slide text yet, message stays null and is passed to
                     // the IM send as null.
                     message = mergeSubMessage(sub, text);
                     if (slideModel.hasImage()) {
                         ImageModel imageModel = slideModel.getImage();
                         Uri uri = imageModel.getUri();
                         msgId = getLenovoimController().sendMediaGemini(contact.getNumber(), imageModel.getContentType(), uri, simId, message);
                     }
                     if(slideModel.hasAudio()) {
                         AudioModel audioModel = slideModel.getAudio();
                         Uri uri = audioModel.getUri();
                         msgId = getLenovoimController().sendMediaGemini(contact.getNumber(), audioModel.getContentType(), uri, simId, message);
                     }
                     if(slideModel.hasVideo()) {
                         VideoModel videoModel = slideModel.getVideo();
                         Uri uri = videoModel.getUri();
                         msgId = getLenovoimController().sendMediaGemini(contact.getNumber(), videoModel.getContentType(), uri, simId, message);
                     }
                 }
                 ArrayList<FileAttachmentModel> fileAttachmentModels = mSlideshowModel.getAttachFiles();
                 if(fileAttachmentModels!=null){
                     for(FileAttachmentModel fileAttachmentModel : fileAttachmentModels){
                         Uri uri =fileAttachmentModel.getUri();
                         msgId = getLenovoimController().sendMediaGemini(contact.getNumber(), fileAttachmentModel.getContentType(), uri, simId, message);
                     }
                 }
                 // Text fallback when no media send returned an id. It receives mMessageUri, the
                 // URI before the move, not sendUri.
                 if (msgId == null) {
                     msgId = getLenovoimController().sendTextMessageGemini(contact.getNumber(), message, simId, mMessageUri);
                 }
            }
        }
        if (msgId != null) {
                // Store the IM message id in service_center.
                ContentValues values = new ContentValues(1);
                values.put("service_center", msgId);
                SqliteWrapper.update(mContext, mContext.getContentResolver(),
                        sendUri, values, null, null);
        }
        return true;
    }

    @Override
    public void setIsScheduledMsg(boolean isScheduled, long timeInMills) {
        mIsScheduledMsg = isScheduled;
        mScheduledTimeInMills = timeInMills;
    }
    
    /**
     * Prefixes message with the subject wrapped in angle brackets after the subject_label string.
     * With label L, sub "Hi" and message "body" the result is "<LHi>-body". With message empty it
     * is just "<LHi>". With sub empty the message is returned unchanged, which may be null or
     * empty.
     */
    private String mergeSubMessage(String sub, String message) {
        String tempSub = "";
        if(!TextUtils.isEmpty(sub)) {
            tempSub = "<" + mContext.getString(R.string.subject_label) + sub + ">";
        }
        if(!TextUtils.isEmpty(tempSub) && !TextUtils.isEmpty(message)) {
            tempSub +="-"+message;
        } else if (TextUtils.isEmpty(tempSub)) {
            tempSub = message;
        }
        return tempSub;
    }
    
    private LenovoimController getLenovoimController() {
        // The controller is fetched again for every send rather than stored in a field.
        return LenovoimController.getInstance();
    }

    /**
     * Sends are unscheduled by default, and the time stays -1 until setIsScheduledMsg sets it.
     */
    private boolean mIsScheduledMsg = false;
    private long mScheduledTimeInMills = -1;
}
