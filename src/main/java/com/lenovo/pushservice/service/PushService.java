/*
 * Hosts the push client as an Android service. onCreate sets up logging, crash logs and timers,
 * loads an optional server URL override into PushConfig, then creates and starts an
 * LPServiceMessenger and broadcasts that the service exists. Binding and unbinding are delegated
 * to that messenger. stop tears down the wake timer, the network monitor and the messenger, both
 * on destroy and before killSelf ends the process.
 */
package com.lenovo.pushservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.lenovo.pushservice.message.LPNetStateMonitor;
import com.lenovo.pushservice.message.LPServiceMessenger;
import com.lenovo.pushservice.util.LPCrashHandler;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPTimerUtil;
import com.lenovo.pushservice.util.LPWakeTimer;

/**
 * 消息推送服务，主要功能包括
 * 1.连接服务器
 * 2.登录与认证
 * 3.北向长连接接收的消息
 * 4.南向长连接发送的消息
 * 5.注销登录
 *
 */
public class PushService extends Service {

    private LPServiceMessenger mServiceMessenger;

    private final String SERVICE_CREATE_ACTION = "com.lenovo.action.push.SERVICE_CREATE";

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is initialised first so the lifecycle log two lines down has a target; the log
        // file sits under external storage.
        LPLogUtil.init(PushConfig.isDebug, "lenovopush", true, Environment.getExternalStorageDirectory().getAbsolutePath()  + "/lenovoim/lenovopush.log");
        LPCrashHandler.getInstance().setCrashLogDir("lenovopush");
        LPLogUtil.stack(getClass(), "onCreate" + ":" + getVersionName() + "--" + getPackageName());
        LPTimerUtil.init(getApplicationContext());
        // A missing preference sets serverUrl back to null.
        PushConfig.serverUrl = getSharedPreferences("lenovoim_server", MODE_PRIVATE).getString("com.lenovo.imsdk.SERVER_URL", null);
        mServiceMessenger = new LPServiceMessenger(this);
        mServiceMessenger.startWork();
        sendBroadcast(new Intent(SERVICE_CREATE_ACTION));
    }

    @Override
    public void onDestroy() {
        LPLogUtil.stack(getClass(), "onDestroy");
        stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LPLogUtil.stack(getClass(), "onStartCommand");
        // Keeps the base class's default restart behaviour; the intent itself is not used.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent i) {
        IBinder ibinder = mServiceMessenger.onBind(i);
        LPLogUtil.stack(getClass(), "onBind");
        return ibinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LPLogUtil.stack(getClass(), "onUnbind");
        mServiceMessenger.onUnbind(intent);
        // Returning false tells Android not to call onRebind when clients bind again.
        return false;
    }

    public void killSelf() {
        stop();
        // Cleanup runs before the process is killed, and System.exit follows as a second exit
        // path.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void stop() {
        LPWakeTimer.getInstance(getApplicationContext()).destory();
        LPNetStateMonitor.getInstance(getApplicationContext()).destroy();
        // The null check and reset make a repeated call, such as onDestroy after killSelf, skip
        // the messenger.
        if (mServiceMessenger != null) {
            mServiceMessenger.stopWork();
            mServiceMessenger = null;
        }
    }

    private String getVersionName() {
        return "1.7.0";
    }
}
