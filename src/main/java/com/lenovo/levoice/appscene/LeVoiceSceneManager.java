/*
 * Lets an app register a scene listener for each Activity with a remote scene service, remove it,
 * and ask the service for the current scene Intent. The public methods only post Messages to a
 * main-looper Handler, and handleMessage dispatches them, so the bind and every remote call run in
 * order on the main thread. readyBinder posts a bind request while hasBind is false and returns a
 * delay, and each request is posted after that delay. Listeners are wrapped in private Stub
 * classes, and their binders travel inside the message payload.
 */
package com.lenovo.levoice.appscene;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

/**
 *
 * provide SDK to register APP SCENE.
 *
 *
 */

public class LeVoiceSceneManager implements Handler.Callback {
    private static final String TAG = "LeVoiceSceneManager";

    private final static int WHAT_bindService = 0x00;
    private final static int WHAT_registerListener = 0x01;
    private final static int WHAT_unregisterListener = 0x02;
    private final static int WHAT_getCurrentScene = 0x03;
    private final static int WHAT_waitForConnected = 0x04;
    /**
     * Milliseconds before the first connection check when registerListener has just requested a
     * bind.
     */
    private static final int DELAY_REGIST_TIME = 600;
    /**
     * Delay that readyBinder returns while unbound; unregisterListener and getCurrentSceneIntent
     * wait this long and do not poll.
     */
    private static final int DELAY_TIME = 1000;
    /**
     * Cap on the 100 ms re-checks: mWaitTime values 0 to 19 each reschedule, so the last check
     * runs at about 600 + 20 × 100 = 2600 ms, after which an unbound registration is dropped.
     */
    private static final int RETRY_TIME = 20;

    private Context mApplcationContext;
    private Handler mMainThreadHandler;
    private ILeVoiceSceneManager mLeVoiceSceneManager;
    /**
     * Set true only in onServiceConnected and false only in onServiceDisconnected; readyBinder
     * reads it to decide whether to request a bind.
     */
    private boolean hasBind = false;
    /**
     * One counter shared by all pending registrations and reset by each registerListener call.
     */
    private int mWaitTime = 0;

    public LeVoiceSceneManager(Context context) {
        if (context == null) {
            throw new NullPointerException("context can not is null");
        }
        // Binds with the application context, so the connection is not tied to any Activity passed
        // in later.
        mApplcationContext = context.getApplicationContext();
        // Uses this object as the callback, so messages are handled one at a time by handleMessage
        // on the main thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * register a LeVoiceSceneListener, working in the Background.
     * {@link LeVoiceSceneListener}
     *
     * @param activity the activity instance to register listener
     * @param listener the LeVoice Scene listener
     */
    public void registerListener(Activity activity, LeVoiceSceneListener listener) {
        if (activity == null) {
            throw new NullPointerException("activity can not is null");
        }
        if (listener == null) {
            throw new NullPointerException("LeVoiceSceneListener can not is null");
        }
        // Built from the Activity's class; unregisterListener builds the same name, and the
        // service receives only this name on unregister.
        ComponentName componentName = getComponentName(activity);
        MySceneListener myListener = new MySceneListener(listener);
        IBinder binder = myListener.asBinder();
        mWaitTime = 0;
        // A nonzero result means a bind was just posted, so registration polls for the connection
        // instead of sending at once.
        if (readyBinder() > 0) {
            // The payload layout {componentName, binder} must match what performRegisterListener
            // reads as param[0] and param[1].
            Message message = mMainThreadHandler.obtainMessage(WHAT_waitForConnected, new Object[]{componentName, binder});
            mMainThreadHandler.sendMessageDelayed(message, DELAY_REGIST_TIME);
        } else {
            Message message = mMainThreadHandler.obtainMessage(WHAT_registerListener, new Object[]{componentName, binder});
            mMainThreadHandler.sendMessage(message);
        }
    }

    /**
     * unregister a LeVoiceSceneListener, working in the Background.
     * {@link LeVoiceSceneListener}
     *
     * @param activity the activity instance to unregister listener
     */
    public void unregisterListener(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity can not is null");
        }
        // Returns 0 when bound and 1000 otherwise; if the service is still unconnected after that
        // delay, performUnregisterListener finds a null proxy and does nothing.
        long delay = readyBinder();
        ComponentName componentName = getComponentName(activity);
        Message message = mMainThreadHandler.obtainMessage(WHAT_unregisterListener, new Object[]{componentName});
        mMainThreadHandler.sendMessageDelayed(message, delay);
    }

    /**
     * @param listener a LeVoiceGetSceneListener object cannot null ,otherwise will throw a {@link java.lang.NullPointerException}
     *                 {@link LeVoiceGetSceneListener}
     */
    public void getCurrentSceneIntent(LeVoiceGetSceneListener listener) {
        if (listener == null) {
            throw new NullPointerException("LeVoiceGetSceneListener can not is null");
        }
        readyBinder();
        MyGetListener myListener = new MyGetListener(listener);
        IBinder binder = myListener.asBinder();
        // The payload carries only the wrapped binder, read back as param[0] in
        // performGetCurrentScene.
        long delay = readyBinder();
        Message message = mMainThreadHandler.obtainMessage(WHAT_getCurrentScene, new Object[]{binder});
        mMainThreadHandler.sendMessageDelayed(message, delay);
    }

    // Requests a bind when not yet bound; returns how long callers should wait before using the service.
    private synchronized long readyBinder() {
        long readyTime = 0;
        if (!hasBind) {
            // Queued before the caller's own message, so the bind is attempted before the delayed
            // request runs.
            mMainThreadHandler.sendEmptyMessage(WHAT_bindService);
            readyTime = DELAY_TIME;
        }
        return readyTime;
    }

    private ComponentName getComponentName(Context context) {
        // Uses the context's package and its runtime class name.
        ComponentName componentName = new ComponentName(context, context.getClass());
        return componentName;
    }

    /**
     * Forwards each call from the service to the app's listener; the service receives this Stub's
     * binder.
     */
    private class MySceneListener extends ILeVoiceSceneListener.Stub {
        private LeVoiceSceneListener mTarget;

        public MySceneListener(LeVoiceSceneListener target) {
            this.mTarget = target;
        }

        @Override
        public Intent onLeVoiceObtainSceneIntent() throws RemoteException {
            return mTarget.onLeVoiceObtainSceneIntent();
        }
    }

    /**
     * Forwards the scene Intent delivered by the service to the app's callback.
     */
    private class MyGetListener extends ILeVoiceGetSceneListener.Stub {
        private LeVoiceGetSceneListener mTarget;

        public MyGetListener(LeVoiceGetSceneListener target) {
            this.mTarget = target;
        }

        @Override
        public void onLeVoiceGetSceneIntent(Intent intent) throws RemoteException {
            mTarget.onLeVoiceGetSceneIntent(intent);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_bindService:
                performBindService(msg);
                break;
            case WHAT_getCurrentScene:
                performGetCurrentScene(msg);
                break;
            case WHAT_registerListener:
                performRegisterListener(msg);
                break;
            case WHAT_unregisterListener:
                performUnregisterListener(msg);
                break;
            case WHAT_waitForConnected:
                performWaitForConnected(msg);
                break;
        }
        // Returns true for every message, including any with an unlisted what value.
        return true;
    }

    /**
     * If the service is bound, passes the payload on for registration; otherwise it checks again
     * in 100 ms until mWaitTime reaches RETRY_TIME.
     */
    void performWaitForConnected(Message msg) {
        if (hasBind) {
            mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(WHAT_registerListener, (Object[]) msg.obj));
        } else if (mWaitTime < RETRY_TIME) {
            mMainThreadHandler.sendMessageDelayed(mMainThreadHandler.obtainMessage(WHAT_waitForConnected, (Object[]) msg.obj), 100);
        }
        // Incremented even after success, which is harmless because registerListener resets it.
        mWaitTime++;
    }

    void performBindService(Message msg){
        final long t1 = System.currentTimeMillis();
        // Binds only while there is no service proxy.
        if (mLeVoiceSceneManager == null) {
            Intent intent = new Intent();
            // An explicit component makes the Intent target this one service.
            intent.setComponent(new ComponentName("com.lenovo.levoice", "com.lenovo.lv.vehicle.service.AppSceneService"));
            mApplcationContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    final long t2 = System.currentTimeMillis();
                    Log.i(TAG, "bind service speed time:" + (t2 - t1));
                    // ServiceConnection callbacks run on the main thread, so these fields change
                    // on the same thread that handles the messages.
                    mLeVoiceSceneManager = ILeVoiceSceneManager.Stub.asInterface(service);
                    hasBind = true;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // After a disconnect, the next public call sees hasBind false and posts a new
                    // bind.
                    mLeVoiceSceneManager = null;
                    hasBind = false;
                    Log.i(TAG, "onServiceDisconnected");
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    void performRegisterListener(Message msg){
        // Catches RemoteException and any cast error from a malformed payload, and only prints the
        // stack trace.
        try {
            Object[] param = (Object[]) msg.obj;
            ComponentName componentName = (ComponentName) param[0];
            IBinder binder = (IBinder) param[1];
            ILeVoiceSceneListener listener = ILeVoiceSceneListener.Stub.asInterface(binder);
            // When the proxy is still null, the registration is silently dropped.
            if (mLeVoiceSceneManager != null) {
                mLeVoiceSceneManager.registerListener(componentName, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void performUnregisterListener(Message msg){
        try {
            Object[] param = (Object[]) msg.obj;
            ComponentName componentName = (ComponentName) param[0];
            if (mLeVoiceSceneManager != null) {
                mLeVoiceSceneManager.unregisterListener(componentName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void performGetCurrentScene(Message msg){
        try {
            Object[] param = (Object[]) msg.obj;
            IBinder binder = (IBinder) param[0];
            ILeVoiceGetSceneListener sceneListener =
                    ILeVoiceGetSceneListener.Stub.asInterface(binder);
            // If the service is not connected, the listener is never called.
            if (mLeVoiceSceneManager != null) {
                mLeVoiceSceneManager.getCurrentSceneIntent(sceneListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
