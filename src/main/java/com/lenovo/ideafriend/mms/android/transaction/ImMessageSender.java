/*
 * Stores one text to each destination in the SMS content provider and then starts delivery. Each
 * row goes to one of three paths: scheduled rows go to the outbox and get an entry in the schedule
 * table; rows for numbers the IM controller accepts go to the outbox and are gathered into three
 * parallel lists; all other rows go to the queued box. After the loop, the gathered IM entries are
 * handed to LenovoimController, and a broadcast to SmsReceiver starts the queued SMS rows. To use
 * per-recipient appellation text, attachAppellationInfos must be called before sendMessage.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.mms.android.data.AppellationModel;
import com.lenovo.ideafriend.mms.lenovo.schedule.ScheduleDBHelper;
import com.lenovo.ideafriend.mms.lenovo.util.AppellationParser;
import com.lenovo.lenovoim.LenovoimController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImMessageSender implements MessageSender {
    private static final String TAG = "IMMessageSender";
    protected final Context mContext;
    protected final String mMessageText;
    protected final int mNumberOfDests;
    // Default preference values
    private static final boolean DEFAULT_DELIVERY_REPORT_MODE  = false;

    protected long mTimestamp;
    protected final long mThreadId;
    protected int mSimId = 0;
    private final String[] mDests;
    private boolean mIsScheduledMsg = false;
    private long mScheduledTimeInMills = -1;
    
    //added for IPMessage
    private List<String> mImPhoneOfDests = new ArrayList<String>();
    private List<Uri> mImUris = new ArrayList<Uri>();
    private List<String> mImTexts = new ArrayList<String>();
    private boolean isNeedSendSms = false;

    private static final String[] SERVICE_CENTER_PROJECTION = new String[] {
        Telephony.Sms.Conversations.REPLY_PATH_PRESENT,
        Telephony.Sms.Conversations.SERVICE_CENTER,
    };

    private static final int COLUMN_REPLY_PATH_PRESENT              = 0;
    private static final int COLUMN_SERVICE_CENTER                  = 1;
    
    private HashMap<String, AppellationModel> mAppellationInfos;

    /**
     * Copies the destinations so later changes to the caller's array don't affect this sender; a
     * null array gives zero destinations, which makes sendMessage throw. The timestamp is taken
     * here, so every row from one send shares the time of construction.
     */
    public ImMessageSender(Context context, String[] dests, String msgText, long threadId) {
        mContext = context;
        mMessageText = msgText;

        if (dests != null) {
            mNumberOfDests = dests.length;
            mDests = new String[mNumberOfDests];
            System.arraycopy(dests, 0, mDests, 0, mNumberOfDests);
        } else {
            mNumberOfDests = 0;
            mDests = null;
        }
        mTimestamp = System.currentTimeMillis();
        mThreadId = threadId;
    }

    /**
     * Same as the four-argument constructor, but also records the SIM that dual-card builds use
     * for the preference key, the stored rows and the send calls.
     */
    public ImMessageSender(Context context, String[] dests, String msgText, long threadId, int simId) {
        mContext = context;
        mMessageText = msgText;

        if (dests != null) {
            mNumberOfDests = dests.length;
            mDests = new String[mNumberOfDests];
            System.arraycopy(dests, 0, mDests, 0, mNumberOfDests);
        } else {
            mNumberOfDests = 0;
            mDests = null;
        }
        mTimestamp = System.currentTimeMillis();
        mThreadId = threadId;
        mSimId = simId;
    }

    @Override
    public void setIsScheduledMsg(boolean isSchedule, long time) {
        mIsScheduledMsg = isSchedule;
        mScheduledTimeInMills = time;
    }

    @Override
    public boolean sendMessage(long token) throws MmsException {
        return queueMessage(token);
    }

    private boolean queueMessage(long token) throws MmsException {
        if ((mMessageText == null) || (mNumberOfDests == 0)) {
            // Don't try to send an empty message.
            throw new MmsException("Null message body or dest.");
        }
        // With dual-card support the delivery-report key is prefixed by the SIM id, so for SIM 1
        // the key read is "1_pref_key_sms_delivery_reports". Otherwise the single unprefixed key
        // is used, and both default to false.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        //GEMINI
        boolean requestDeliveryReport = false;
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            requestDeliveryReport = sp.getBoolean(Integer.toString(mSimId) + "_pref_key_sms_delivery_reports", DEFAULT_DELIVERY_REPORT_MODE);
        } else {
            requestDeliveryReport = sp.getBoolean("pref_key_sms_delivery_reports", DEFAULT_DELIVERY_REPORT_MODE);
        }
        
        for (int i = 0; i < mNumberOfDests; i++) {
            try {
            	String sendText = mMessageText;
            	// The appellation map is keyed by the caller-ID min-match form of each number, so
            	// the lookup uses the same form. Each destination can then get its own
            	// personalised text instead of the shared message.
            	if (mAppellationInfos != null) {
            		String key = PhoneNumberUtils.toCallerIDMinMatch(mDests[i]);
	            	AppellationModel model = mAppellationInfos.get(key);
	            	sendText = AppellationParser.getAppellationText(mMessageText, model.getAppellation());
            	}
                Uri uri = null;
                // A scheduled message is always stored in the outbox with the scheduled time and
                // recorded in the schedule table, whether or not the number could use IM. Nothing
                // is sent now.
                if (mIsScheduledMsg) {
                    if (IdeafriendAdapter.DUALCARD_SUPPORT) {    
                        uri = IdeafriendMsgAdapter.SmsAp.addMessageToUri(mContext.getContentResolver(), 
                            Uri.parse("content://sms/outbox"), mDests[i], sendText, null, mScheduledTimeInMills, 
                            true, requestDeliveryReport, mThreadId, mSimId);
                    } else {
                        uri = Telephony.Sms.addMessageToUri(mContext.getContentResolver(),
                                Uri.parse("content://sms/outbox"), mDests[i], sendText,
                                null, mScheduledTimeInMills, true /* read */,
                                requestDeliveryReport, mThreadId);
                    }
                    addToScheduledTable(uri);
                } else {
                    // Numbers the IM controller accepts are stored in the outbox, not the queued
                    // box. Their number, row URI and text are added at the same index of the three
                    // lists so they can be sent together after the loop.
                    if (getLenovoimController().isUseIpmsg(mDests[i])) {
                        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                            uri = IdeafriendMsgAdapter.SmsAp.addMessageToUri(mContext.getContentResolver(),
                                Uri.parse("content://sms/outbox"), mDests[i], sendText,
                                null, mTimestamp, true /* read */, requestDeliveryReport,mThreadId,mSimId);
                        } else {
                            uri = Telephony.Sms.addMessageToUri(mContext.getContentResolver(),
                                    Uri.parse("content://sms/outbox"), mDests[i], sendText,
                                    null, mTimestamp, true /* read */,
                                    requestDeliveryReport, mThreadId);
                        }
                        mImPhoneOfDests.add(mDests[i]);
                        mImUris.add(uri);
                        mImTexts.add(sendText);
                    }else{
                        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
	                        Log.i("ssst","H:5"+mMessageText);
	                        uri = IdeafriendMsgAdapter.SmsAp.addMessageToUri(mContext.getContentResolver(),
                                Uri.parse("content://sms/queued"), mDests[i], sendText,
                                null, mTimestamp, true /* read */, requestDeliveryReport, mThreadId, mSimId);
                        } else {
                            uri = Telephony.Sms.addMessageToUri(mContext.getContentResolver(),
                                    Uri.parse("content://sms/queued"), mDests[i], sendText,
                                    null, mTimestamp, true /* read */,
                                    requestDeliveryReport, mThreadId);
                        }
                        // Records that at least one row went to the queued box, so a single
                        // SEND_MESSAGE broadcast is sent after the loop and not one per
                        // destination.
                        isNeedSendSms = true;
                    }
                }
            } catch (SQLiteException e) {
                // A database error for one destination is passed to SqliteWrapper, and the loop
                // then goes on to the next destination.
                SqliteWrapper.checkSQLiteException(mContext, e);
            }
        }
        // Scheduled sends stop here, with their rows only recorded.
        if (!mIsScheduledMsg) {
            // A single IM recipient is sent on its own, using the row URI stored at index 0.
            if(mImPhoneOfDests.size() == 1){
                if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                    // The IM send uses the per-destination text that was stored in the row.
                    getLenovoimController().sendTextMessageGemini(mImPhoneOfDests.get(0), mImTexts.get(0), mSimId, mImUris.get(0));
                } else {
                    getLenovoimController().sendTextMessage(mImPhoneOfDests.get(0), mImTexts.get(0), mImUris.get(0));
                }
            }else if(mImPhoneOfDests.size() > 1){
                // When appellations are attached, each text can differ, so every IM recipient is
                // sent separately with its own text and URI. Without appellations, one mass call
                // sends the shared text with the lists of numbers and URIs.
                if (mAppellationInfos != null) {
                    for (int j = 0; j < mImPhoneOfDests.size(); j++) {
                        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                            getLenovoimController().sendTextMessageGemini(mImPhoneOfDests.get(j), mImTexts.get(j), mSimId, mImUris.get(j));
                        } else {
                            getLenovoimController().sendTextMessage(mImPhoneOfDests.get(j), mImTexts.get(j), mImUris.get(j));
                        }
                    }
                } else if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                    getLenovoimController().sendTextMassMessageGemini(mImPhoneOfDests, mMessageText, mSimId, mImUris);
                } else {
                    getLenovoimController().sendTextMassMessage(mImPhoneOfDests, mMessageText, mImUris);
                }
            }
            // Only the phone and text lists are cleared here. mImUris keeps its entries, so calling
            // this again on the same instance would leave the lists out of step.
            mImPhoneOfDests.clear();
            mImTexts.clear();
            // The broadcast asks SmsReceiver to send the rows now in the queued box. The dual-card
            // form adds the SIM id as an extra, and the flag is reset afterwards.
            if (isNeedSendSms) {
                if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                    Intent sentMessage = new Intent("com.lenovo.ideafriend.mms.android.transaction.SEND_MESSAGE", null, mContext, SmsReceiver.class);
                    sentMessage.putExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY, mSimId);
                    mContext.sendBroadcast(sentMessage);
                } else {
                    mContext.sendBroadcast(new Intent("com.lenovo.ideafriend.mms.android.transaction.SEND_MESSAGE", null, mContext, SmsReceiver.class));
                }
                isNeedSendSms = false;
            }
        }
        return false;
    }

    private void addToScheduledTable(Uri uri) {
        ContentResolver cr = mContext.getContentResolver(); 
        ContentValues cv = new ContentValues(); 
        cv.put("sched_msg_uri", uri.toString());
        cv.put("send_time_mills", mScheduledTimeInMills);
        cv.put("is_mms", 0);
        cv.put("thread_id", mThreadId);
        cv.put("sms_id", uri.getLastPathSegment());
        cv.put("sim_id", mSimId);
        cr.insert(ScheduleDBHelper.ScheduleSms.CONTENT_URI, cv); 
    }

    /**
     * Looks at received messages (type 1) in the thread, newest first, and uses only the most
     * recent one. It returns that message's service center only when reply_path_present equals 1;
     * otherwise, or when the thread has no received message, it returns null. The cursor is closed
     * in every case.
     */
    private String getOutgoingServiceCenter(long threadId) {
        Cursor cursor = null;
        try {
            // Use the service center of the most recent received message.
            cursor = SqliteWrapper.query(mContext, mContext.getContentResolver(),
                    Telephony.Sms.CONTENT_URI, SERVICE_CENTER_PROJECTION,
                    "thread_id = " + threadId + " AND type = 1", null, "date DESC");
            if (null != cursor && cursor.moveToFirst()) {
                boolean replyPathPresent = (1 == cursor.getInt(COLUMN_REPLY_PATH_PRESENT));

                return replyPathPresent ? cursor.getString(COLUMN_SERVICE_CENTER) : null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void log(String msg) {
        Log.d("Mms", "[SmsMsgSender] " + msg);
    }

    @Override
    public boolean sendMessageGemini(long token, int simId) throws MmsException {
        return false;
    }
    
    private LenovoimController getLenovoimController() {
        return LenovoimController.getInstance();
    }
    
    /**
     * The map is kept by reference and read during queueMessage, so it must be attached before
     * sendMessage.
     */
    public void attachAppellationInfos(HashMap<String, AppellationModel> appellationInfos) {
    	mAppellationInfos = appellationInfos;
    }
   
}
