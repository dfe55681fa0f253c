/*
 * Sends scheduled SMS messages on a background HandlerThread. onStartCommand wraps each start
 * intent and its start id in a Message, and ServiceHandler handles them one at a time in arrival
 * order. For each intent it reads the schedule_sms_id extra, loads that record through
 * ScheduledSms and sends its body to its address as multipart text. For repeating records it then
 * calls setNextAlarm. After every message, including one with a null intent, the start id is
 * passed to AlarmReceiver.finishStartingService.
 */
package com.lenovo.ideafriend.mms.lenovo.schedule;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class AlarmReciverService extends Service {
    private static final String TAG = "AlarmReciverService";
    private static final String SCHEDULE_SMS_ACTION = "com.lenovo.scheduld_sms_action";
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // onStartCommand puts the start id in arg1 and the intent in obj.
            int serviceId = msg.arg1;
            Intent intent = (Intent) msg.obj;
            if (intent != null) {
                intent.getAction();
                // A missing extra reads as 0, and that 0 is still passed on to the lookup.
                long schSmsId = intent.getLongExtra("schedule_sms_id", 
                                                        0);
                sendSmsAndSetNextAlarm(schSmsId);
            }
            // This runs whether or not the intent was null, so every start id that was queued is
            // handed back.
            AlarmReceiver.finishStartingService(AlarmReciverService.this, serviceId);
        }
    }

    @Override
    public void onCreate() {
      // The looper only exists once the thread has started, and the handler must be built on that
      // looper, so these steps cannot be reordered.
      HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
      thread.start();
      mServiceLooper = thread.getLooper();
      mServiceHandler = new ServiceHandler(mServiceLooper);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
      
        // With START_NOT_STICKY, a process killed mid-work is not restarted just to receive a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    private void sendSmsAndSetNextAlarm(long schSmsId) {
        ScheduledSms schSms = ScheduledSms.getScheduledSms(this, schSmsId);
        // An unknown id gives no record, so nothing is sent and no further alarm is set.
        if (schSms != null) {
            String recipientsStrings = schSms.mAddress;
            String body = schSms.mBody;
            int simId = schSms.mSimId;
            sendMessage(recipientsStrings, body, simId);
            
            // Mode 0 is SCHEDULE_CIRCLE_NULL, which means one-shot; any higher mode repeats.
            if (schSms.mCircleMode > 0) {
                setNextAlarm(schSms);
            }
        }
        return;
    }
    
    public void sendMessage(String strDestAddress, String strMessage, int simId)
    {
        // divideMessage splits the body into parts that each fit one SMS. The parts go out as one
        // multipart send with a null service centre and no sent or delivery intents, so no result
        // comes back here.
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> messages = smsManager
                .divideMessage(strMessage);
        boolean bool = messages == null | messages.size() == 0;
        if (!bool) {
            smsManager.sendMultipartTextMessage(strDestAddress, null,
                    messages, null, null);
        }
    }
    
    private void setNextAlarm(ScheduledSms schSms)
    {
        int year = schSms.mYear;
        int month = schSms.mMonth;
        int week = schSms.mWeek;
        int day = schSms.mDay;
        int hour = schSms.mHour;
        int minute = schSms.mMinute;
        return;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the HandlerThread, and any messages still queued are dropped.
        mServiceLooper.quit();
    }
}
