package com.lenovo.ideafriend.mms.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.CommonContacts;
import com.lenovo.ideafriend.mms.android.data.Contact;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.data.RecipientIdCache;
import com.lenovo.ideafriend.mms.android.data.VIPContacts;
import com.lenovo.ideafriend.mms.android.util.DraftCache;
import com.lenovo.ideafriend.mms.android.util.SmileyParser;
import com.lenovo.ideafriend.mms.lenovo.schedule.ScheduledMsgCache;
import com.lenovo.ideafriend.mms.lenovo.sms.DefaultSmsPackageManager;
import com.lenovo.ideafriend.mms.lenovo.theme.ThemeUtils;
import com.lenovo.ideafriend.mms.lenovo.util.AppellationParser;
import com.lenovo.ideafriend.theme.Theme_Utils;

import java.util.Locale;

/**
 * The messaging side of the program's Application. The program's Application class
 * (base.activity.ContactsApplication) is this class, so getApplication() returns it once it was
 * created; its onCreate sets up the messaging caches.
 */
public class MmsApp extends Application {
    /**
     * Tag used by the messaging classes when they write to the log.
     */
    public static final String LOG_TAG = "Mms";

    /** Toast message: a message could not be copied for forwarding. */
    public static final int MSG_MMS_CAN_NOT_FORWARD = 8;

    private static MmsApp sMmsApp = null;
    private static Handler sToastHandler;
    private static boolean sDelayedInitDone = false;

    private String mCountryIso;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the inits below, so anything they reach through getApplication()
        // (MmsConfig.prefs falls back to it) finds this instance.
        sMmsApp = this;
        // Reset with each onCreate, so handleDelayedInit starts the caches again for this
        // instance.
        sDelayedInitDone = false;
        MmsConfig.init(this);
        Contact.init(this);
        DraftCache.init(this);
        Conversation.init(this);
        RecipientIdCache.init(this);
        SmileyParser.init(this);
        DefaultSmsPackageManager.init(this);
        ThemeUtils.InitTheme(this);
        Theme_Utils.InitTheme(this);
        ScheduledMsgCache.init(this);
        AppellationParser.init(this);
    }

    public static MmsApp getApplication() {
        return sMmsApp;
    }

    /**
     * The caches that watch the contacts and the threads (common contacts, VIP contacts) start
     * when the messaging home is first shown, not with the process.
     */
    public static void handleDelayedInit() {
        // Starts the caches at most once per process. A call before onCreate does nothing and
        // leaves the flag clear, so a later call still starts them.
        if (sDelayedInitDone || sMmsApp == null) {
            return;
        }
        sDelayedInitDone = true;
        CommonContacts.init(sMmsApp);
        VIPContacts.getInstance().init(sMmsApp);
    }

    public static Handler getToastHandler() {
        if (sToastHandler == null) {
            // Bound to the main looper, so the toast shows on the UI thread whichever thread sends
            // the message.
            sToastHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Other message codes are ignored, and so are messages that arrive before the
                    // Application exists.
                    if (msg.what == MSG_MMS_CAN_NOT_FORWARD && sMmsApp != null) {
                        Toast.makeText(sMmsApp, R.string.cannot_forward_message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }
        return sToastHandler;
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The country of the SIM (or of the locale without one), upper case, for number formatting. */
    public String getCurrentCountryIso() {
        // Worked out once and kept, so a SIM inserted or changed later does not change the result.
        if (mCountryIso == null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tm != null ? tm.getSimCountryIso() : null;
            // Without a SIM the SIM country is empty, so the locale's country is used instead.
            // That value can itself be empty.
            if (iso == null || iso.length() == 0) {
                iso = Locale.getDefault().getCountry();
            }
            // Locale.US keeps the case mapping independent of the user's locale. For example, "us"
            // gives "US".
            mCountryIso = iso.toUpperCase(Locale.US);
        }
        return mCountryIso;
    }
}
