/*
 * Detects a pick-up gesture from the proximity sensor and the accelerometer and calls a registered
 * listener when the phone is not in a call. registListen starts listening only when the feature is
 * supported and switched on. The sensor listener first waits for an armed state, with nothing near
 * the proximity sensor and a z acceleration above 8. It then waits for a raised state, with a
 * proximity reading of 0 and a y acceleration above 5. When a listener is set, a match unregisters
 * the sensors through reset, so registListen must be called again before the next gesture is
 * detected.
 */
package com.lenovo.ideafriend.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.base.activity.FeatureSwitchSettingActivity;

public class SmartCall {
    private final Context mContext;
    private SensorManager mSensorMgr;
    private Sensor mpSensor;
    private Sensor mgSensor;

    /**
     * Once the armed state has been seen this stays true until reset, so later readings only feed
     * the raised-state flags.
     */
    private boolean mReadyAll = false;
    private boolean mpReady = false;
    private boolean mgReady = false;
    private boolean mpCanPick = false;
    private boolean mgCanPick = false;
    public static final boolean SUPPORT_SMART_CALL = IdeafriendAdapter.SMART_CALL_SUPPORT;

    public SmartCall(Context context) {
        mContext = context;
        // Lookup failures are swallowed and leave the fields null; each sensor is also null when
        // the device has no such sensor.
        try {
            mSensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            mpSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mgSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
       } catch (Exception e) {
       }
    }

    private boolean isSmartCallEnable() {
        return SUPPORT_SMART_CALL && FeatureSwitchSettingActivity.isSmartCallOn(mContext);
    }

    private SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            //ignored
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // first wait for the phone lying face up with nothing near the proximity sensor
            if (!mReadyAll) {
                if (event.sensor == mpSensor) {
                    // A proximity value above 0 means nothing is close, which is part of the armed
                    // state.
                    if (event.values[0] > 0) {
                        mpReady = true;
                    } else {
                        mpReady = false;
                    }
                }
                if (event.sensor == mgSensor) {
                    // The z-axis reading must exceed 8, a bit less than gravity alone at about
                    // 9.8, for the face-up state to count.
                    if (event.values[2] > 8) {
                        mgReady = true;
                    } else {
                        mgReady = false;
                    }
                }
                if (mpReady && mgReady) {
                    mReadyAll = true;
                }
            }
            // then detect the phone raised upright and covered
            if (mReadyAll) {
                if (event.sensor == mpSensor) {
                    // Only an exact 0 counts as covered.
                    if (event.values[0]  == 0) {
                        mpCanPick = true;
                    } else {
                        mpCanPick = false;
                    }
                }
                if (event.sensor == mgSensor) {
                    // A y-axis reading above 5 counts as held upright; for example, y = 6.2 sets
                    // mgCanPick.
                    if (event.values[1] > 5) {
                        mgCanPick = true;
                    } else {
                        mgCanPick = false;
                    }
                }
            }

            // Each new reading from a sensor rewrites its flag, so the covered reading and the
            // upright reading have to hold at the same time.
            if (mpCanPick && mgCanPick) {
                if (mOnSmartCallListener != null) {
                    // Unregistering stops further events and clears both flags, so one gesture
                    // does not fire repeatedly.
                    reset();
                }
                boolean phoneIsInUse = phoneIsInUse();
                Log.v("SmartCall", "onSmartCall phoneIsInUse=" + phoneIsInUse);
                // The callback is skipped while the call state is anything other than idle.
                if (!phoneIsInUse) {
                    mOnSmartCallListener.onSmartCall();
                }
            }
        }
    };

    /**
     * Asks the phone service for its call state; if the service is missing or the remote call
     * fails, the result is false.
     */
    private static boolean phoneIsInUse() {
        boolean phoneInUse = false;
        try {
            ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
            if (phone != null)
                phoneInUse = phone.getCallState() != android.telephony.TelephonyManager.CALL_STATE_IDLE;
        } catch (RemoteException e) {
            Log.e("Microi", "DialtactsActivity phoneIsInUseexception=" + e);
        }
        return phoneInUse;
    }

    private OnSmartCallListener mOnSmartCallListener;
    public static interface OnSmartCallListener {
        void onSmartCall();
    }

    public void registListen(OnSmartCallListener listener) {
        // Does nothing when the feature is off. The flags are cleared after registering, so
        // detection always starts again from the armed state.
        if (isSmartCallEnable()) {
            mOnSmartCallListener = listener;
            mSensorMgr.registerListener(mSensorListener, mpSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorMgr.registerListener(mSensorListener, mgSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mReadyAll = false;
            mpReady = false;
            mgReady = false;
            mpCanPick = false;
            mgCanPick = false;
        }
    }

    public void unRegistListen() {
        // Unlike reset, this also drops the callback.
        mOnSmartCallListener = null;
        reset();
    }

    public void reset() {
        // mSensorMgr stays null if the constructor's lookup failed.
        if (mSensorMgr != null) {
            mSensorMgr.unregisterListener(mSensorListener);
        }
        mReadyAll = false;
        mpReady = false;
        mgReady = false;
        mpCanPick = false;
        mgCanPick = false;
    }
}
