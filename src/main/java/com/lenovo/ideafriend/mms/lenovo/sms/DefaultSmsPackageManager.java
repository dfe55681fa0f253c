/*
 * Tracks whether this app is the device's default SMS application and helps the user make it so. A
 * single instance, built by init, reads the answer once. It then listens to the secure setting
 * that stores the default, and re-reads after each change. promptSetAsDefaultSmsPackage either
 * sends this app's own broadcast, when a receiver for it was found at start-up, or shows a dialog
 * that opens the system screen for changing the default. Before KitKat the app is always treated
 * as the default.
 */
package com.lenovo.ideafriend.mms.lenovo.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;

import com.android.internal.telephony.SmsApplication;
import com.lenovo.ideafriend.R;

import java.util.List;

public class DefaultSmsPackageManager {
    private static final Uri SMS_DEFAULT_APPLICATION_URI = Settings.Secure
            .getUriFor(Settings.Secure.SMS_DEFAULT_APPLICATION);

    private static final String TAG = "DefaultSmsPackageManager";

    private static DefaultSmsPackageManager sInstance;

    private static final String SET_SMS_DEFAULT_APPLICATION_INTENT = "com.lenovo.ideafriend.SET_SMS_DEFAULT_APPLICATION";

    /**
     * Cached answer that isDefaultSmsPackage() returns. It is written at construction, by the
     * observer's delayed task and by update().
     */
    private boolean mIsDefaultSms = true; // default is true;
    private boolean mIsReceiverExist = false;

    private Context mContext;
    /**
     * A Handler made with no arguments binds to the Looper of the thread that builds this object,
     * so init must run on a thread that has one.
     */
    private Handler mHander = new Handler();

    private ContentObserver mDefaultSmsSettingObserver = new ContentObserver(mHander) {

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.v(TAG, "onChange selfChange: " + selfChange);
            // The check runs 400 ms after the change is reported, not inside the callback, and it
            // runs on the same handler thread.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsDefaultSms = isDefaultSmsPackage(mContext);
                    Log.v(TAG, "onChange mIsDefaultSms: " + mIsDefaultSms);
                }

            }, 400);

        }

    };

    private DefaultSmsPackageManager(Context context) {
        mContext = context;
        mIsDefaultSms = isDefaultSmsPackage(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If the setting has no URI, changes are never observed, and the cached value only
            // changes through update().
            if (SMS_DEFAULT_APPLICATION_URI != null) {
                mContext.getContentResolver()
                        .registerContentObserver(SMS_DEFAULT_APPLICATION_URI, true, mDefaultSmsSettingObserver);
            } else {
                Log.e(TAG, "SMS_DEFAULT_APPLICATION_URI is null");
            }

            Intent intent = new Intent(SET_SMS_DEFAULT_APPLICATION_INTENT);
            // The receiver check runs once, here. On older releases mIsReceiverExist stays false.
            List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (list != null && list.size() > 0) {
                mIsReceiverExist = true;
            }
        }
    }

    /**
     * Only the first call creates the instance, so later calls with another context are ignored.
     * getDefault returns null until this has run.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new DefaultSmsPackageManager(context);
        }
    }

    public static DefaultSmsPackageManager getDefault() {
        return sInstance;
    }

    public boolean isDefaultSmsPackage() {
        return mIsDefaultSms;
    }

    /**
     * Re-reads the setting at once, without waiting for the observer's delayed refresh.
     */
    public void update() {
        mIsDefaultSms = isDefaultSmsPackage(mContext);
    }

    public static boolean isDefaultSmsApplicationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public boolean isReceiverAvailable() {
        return mIsReceiverExist;
    }

    /**
     * Needs init to have run, because it dereferences getDefault(). It returns null when the
     * broadcast path is taken and the shown dialog otherwise. The settings result comes back
     * through the activity's onActivityResult with the given requestCode.
     */
    public static AlertDialog promptSetAsDefaultSmsPackage(final Activity activity, final int requestCode) {
        AlertDialog dialog = null;
        if (getDefault().isReceiverAvailable()) {
            broadcastSetSmsDefaultApplication(activity);
        } else {
            AlertDialog.Builder build = new AlertDialog.Builder(activity);
            build.setTitle(R.string.app_name);
            build.setMessage(R.string.default_sms_prompt_text);
            build.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int selectedIndex) {
                    Intent intent = new Intent();
                    intent.setAction(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.setPackage("com.android.settings");
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, "com.lenovo.ideafriend");
                    // If no activity handles the change-default intent, the exception is swallowed
                    // and the click does nothing.
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException ex) {
                    }
                }

            });
            // The listener is empty, so choosing no only dismisses the dialog.
            build.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }

            });

            dialog = build.create();
            dialog.show();
        }

        return dialog;
    }

    private static void broadcastSetSmsDefaultApplication(Context context) {
        Intent intent = new Intent(SET_SMS_DEFAULT_APPLICATION_INTENT);
        context.sendBroadcast(intent);
    }

    /**
     * Compares the package of the system's default SMS component with this app's package. A null
     * component, or any exception from the lookup, leaves the name null and gives false. Before
     * KitKat the result is always true.
     */
    private static boolean isDefaultSmsPackage(Context context) {
        boolean isDefaultSmsPackage = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = null;
            try {
                ComponentName componentName = SmsApplication.getDefaultSmsApplication(context, false);
                if (componentName != null) {
                    defaultSmsPackageName = componentName.getPackageName();
                }
            } catch (Exception ex) {

            }

            isDefaultSmsPackage = defaultSmsPackageName != null
                    && defaultSmsPackageName.equals(context.getPackageName());
        }

        return isDefaultSmsPackage;
    }

}
