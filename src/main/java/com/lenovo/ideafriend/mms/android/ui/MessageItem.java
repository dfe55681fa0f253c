/*
 * Turns one row of the merged SMS/MMS cursor into the values a message row shows. The constructor
 * reads the columns at the indexes held in MessageListAdapter.ColumnsMap and takes the SMS or the
 * MMS branch by the type string. All fields are filled once there: sender name, delivery status
 * and timestamp for SMS; a body built from the stored slideshow for MMS. The box, type and status
 * queries then compare those stored values with the Telephony box constants.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.google.android.mms.MmsException;
import com.lenovo.ideafriend.mms.android.data.Contact;
import com.lenovo.ideafriend.mms.android.model.MediaModel;
import com.lenovo.ideafriend.mms.android.model.SlideshowModel;
import com.lenovo.ideafriend.mms.android.model.TextModel;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One message of a thread as its list shows it: an SMS (address, text, box, delivery status) or
 * an MMS (subject, its text parts and attachments' types, box).
 */
public class MessageItem {
    /**
     * INFO is never set in this constructor; an SMS gets NONE, FAILED, PENDING or RECEIVED, and an
     * MMS always gets NONE.
     */
    public enum DeliveryStatus  { NONE, INFO, FAILED, PENDING, RECEIVED }

    final Context mContext;
    final String mType;
    final long mMsgId;
    final int mBoxId;
    final long mThreadId;

    DeliveryStatus mDeliveryStatus;
    boolean mLocked;
    long mDate;
    String mTimestamp;
    String mAddress;
    String mContact;
    String mBody;
    String mSubject;
    int mErrorCode;
    int mSimId;
    String mServiceCenter;
    Pattern mHighlight;

    MessageItem(Context context, String type, Cursor cursor,
            MessageListAdapter.ColumnsMap columnsMap, Pattern highlight) {
        mContext = context;
        mType = type;
        mMsgId = cursor.getLong(columnsMap.mColumnMsgId);
        mThreadId = cursor.getLong(columnsMap.mColumnThreadId);
        mHighlight = highlight;
        mSimId = cursor.getInt(columnsMap.mColumnSimId);

        // Only the exact string "sms" takes this branch; every other type string is read as MMS.
        if ("sms".equals(type)) {
            mBoxId = cursor.getInt(columnsMap.mColumnSmsType);
            mAddress = cursor.getString(columnsMap.mColumnSmsAddress);
            mBody = cursor.getString(columnsMap.mColumnSmsBody);
            mDate = cursor.getLong(columnsMap.mColumnSmsDate);
            mLocked = cursor.getInt(columnsMap.mColumnSmsLocked) != 0;
            mErrorCode = cursor.getInt(columnsMap.mColumnSmsErrorCode);
            mServiceCenter = cursor.getString(columnsMap.mColumnSmsServiceCenter);

            // Set contact and message body
            if (Sms.isOutgoingFolder(mBoxId)) {
                // For outgoing boxes the address is the recipient, so the row names the user
                // instead of looking up a contact.
                mContact = mContext.getString(com.lenovo.ideafriend.R.string.messagelist_sender_self);
            } else {
                // For incoming messages, the ADDRESS field contains the sender.
                mContact = Contact.get(mAddress, false).getName();
            }

            // The checks go from the highest range down because a failed value is also at least
            // the pending value. With the platform values, -1 gives NONE, 0 gives RECEIVED, 32
            // gives PENDING, and 64 or more gives FAILED.
            long status = cursor.getLong(columnsMap.mColumnSmsStatus);
            if (status == Sms.STATUS_NONE) {
                // No delivery report requested
                mDeliveryStatus = DeliveryStatus.NONE;
            } else if (status >= Sms.STATUS_FAILED) {
                // Failure
                mDeliveryStatus = DeliveryStatus.FAILED;
            } else if (status >= Sms.STATUS_PENDING) {
                // Pending
                mDeliveryStatus = DeliveryStatus.PENDING;
            } else {
                // Success
                mDeliveryStatus = DeliveryStatus.RECEIVED;
            }
        } else {
            mBoxId = cursor.getInt(columnsMap.mColumnMmsMessageBox);
            mSubject = cursor.getString(columnsMap.mColumnMmsSubject);
            mBody = mSubject;
            // The text parts follow the subject; an attachment is named by its type, as compose
            // names it.
            try {
                // This loads the message's parts through the provider, so building an MMS item
                // costs a load of its slideshow for each new item.
                SlideshowModel slideshow = SlideshowModel.createFromMessageUri(context, getMessageUri());
                ArrayList<MediaModel> media = new ArrayList<MediaModel>();
                for (int i = 0; i < slideshow.size(); i++) {
                    for (MediaModel m : slideshow.get(i)) {
                        media.add(m);
                    }
                }
                media.addAll(slideshow.getAttachFiles());
                // The subject comes first, and each part is joined to it by a newline only once
                // the text is non-empty. For example, subject "Hi" with a text part "ok" and an
                // image gives "Hi\nok\nimage/jpeg", where the last line is the image's content
                // type.
                StringBuilder body = new StringBuilder(TextUtils.isEmpty(mSubject) ? "" : mSubject);
                for (MediaModel m : media) {
                    body.append(body.length() > 0 ? "\n" : "").append(m instanceof TextModel
                            ? ((TextModel) m).getText() : m.getContentType());
                }
                mBody = body.toString();
            } catch (MmsException e) {
                // Not downloaded yet: no parts, the subject alone.
            }
            // The MMS date is in seconds.
            mDate = cursor.getLong(columnsMap.mColumnSmsDate) * 1000L;
            // MMS reads the same shared locked column as SMS.
            mLocked = cursor.getInt(columnsMap.mColumnSmsLocked) != 0;
            mDeliveryStatus = DeliveryStatus.NONE;
        }
        // The timestamp is formatted once from the date in milliseconds, after the MMS branch
        // scaled its seconds.
        mTimestamp = MessageUtils.formatTimeStampString(context, mDate);
    }

    public boolean isMms() {
        return "mms".equals(mType);
    }

    public boolean isSms() {
        return "sms".equals(mType);
    }

    public long getMessageId() {
        return mMsgId;
    }

    public long getThreadId() {
        return mThreadId;
    }

    public int getBoxId() {
        return mBoxId;
    }

    public Uri getMessageUri() {
        // The row id is appended to the SMS or MMS content URI chosen by type, because the two
        // tables number their rows separately.
        return ContentUris.withAppendedId(isSms() ? Sms.CONTENT_URI : Mms.CONTENT_URI, mMsgId);
    }

    public DeliveryStatus getDeliveryStatus() {
        return mDeliveryStatus;
    }

    public boolean isSentMessage() {
        // SMS and MMS use different box constants, so each kind is compared with its own.
        return isSms() ? mBoxId == Sms.MESSAGE_TYPE_SENT : mBoxId == Mms.MESSAGE_BOX_SENT;
    }

    public boolean isReceivedMessage() {
        return isSms() ? mBoxId == Sms.MESSAGE_TYPE_INBOX : mBoxId == Mms.MESSAGE_BOX_INBOX;
    }

    /** Still to go out: in the outbox or queued (a sent message is no longer outgoing). */
    public boolean isOutgoingMessage() {
        return isSms() ? mBoxId == Sms.MESSAGE_TYPE_OUTBOX || mBoxId == Sms.MESSAGE_TYPE_QUEUED
                : mBoxId == Mms.MESSAGE_BOX_OUTBOX;
    }

    public boolean isFailedMessage() {
        // Only SMS has a failed box here, so an MMS is never reported as failed.
        return isSms() ? mBoxId == Sms.MESSAGE_TYPE_FAILED : false;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getContact() {
        return mContact;
    }

    public String getBody() {
        return mBody;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public int getSimId() {
        return mSimId;
    }

    public String getServiceCenter() {
        return mServiceCenter;
    }

    @Override
    public String toString() {
        return "type: " + mType + " box: " + mBoxId + " address: " + mAddress
                + " contact: " + mContact + " body: "
                + (TextUtils.isEmpty(mBody) ? "" : mBody.length()) + " timestamp: " + mTimestamp;
    }
}
