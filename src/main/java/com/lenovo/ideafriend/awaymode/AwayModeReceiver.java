/*
 * Receives phone-state, ringer-mode and screen on/off broadcasts and forwards each one as a
 * message to the Handler passed at construction, so the real handling runs on that handler's
 * thread. Only the two-argument constructor sets the context, handler and settings; the
 * no-argument constructor leaves all three null.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AwayModeReceiver extends BroadcastReceiver{
    private final static String TAG = "AwayModeReceiver";  
    private Context mContext = null;
    AwayModeSettings mAwayModeSettings = null;
    private Handler mHandler = null;
    
    public AwayModeReceiver(){ }
    
    public AwayModeReceiver(Context context, Handler handler){
        mContext = context;
        mHandler = handler;
        mAwayModeSettings = AwayModeSettings.getInstance(context.getApplicationContext());
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
        
        // Forwards each event to the handler as one of the MSG_HANDLE_* messages
        String action = intent.getAction();
        // Other actions are ignored. Each recognised action maps to exactly one MSG_HANDLE_*
        // message.
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            Log.i(TAG, "awaymode PHONE_STATE ....");
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Log.i(TAG, "State: " + state);
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Log.i(TAG, "Incomng Number: " + number);
            // The whole Intent is attached as the message object, so the handler can read the
            // state and incoming number itself. The extras read above are used only for logging.
            Message message = mHandler.obtainMessage(
                    AwayModeGlobalVariable.MSG_HANDLE_PHONE_STATE_CHANGE, intent);
			mHandler.sendMessage(message);
        } else if(action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)){
            // The ringer mode is read only for the log line. The message carries no data, so the
            // handler has to query the mode again if it needs it.
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = am.getRingerMode();
            Log.i(TAG, "awaymode RINGER_MODE_CHANGED ...." + ringerMode);
            mHandler.sendEmptyMessage(AwayModeGlobalVariable.MSG_HANDLE_RINGER_MODE_CHANGE);
        } else if(action.equals(Intent.ACTION_SCREEN_OFF)){
            Log.i(TAG, "awaymode ACTION_SCREEN_OFF");
            mHandler.sendEmptyMessage(AwayModeGlobalVariable.MSG_HANDLE_SCREEN_OFF);
        } else if(action.equals(Intent.ACTION_SCREEN_ON)){
            Log.i(TAG, "awaymode ACTION_SCREEN_ON");
            mHandler.sendEmptyMessage(AwayModeGlobalVariable.MSG_HANDLE_SCREEN_ON);
        }
        
    }
}
