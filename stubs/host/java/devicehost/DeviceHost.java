package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.ICountryDetector;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.IIccPhoneBook;
import com.android.internal.telephony.ITelephony;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

/**
 * Stand-in for the device around the app: registers the providers Robolectric lacks (contacts,
 * call log, telephony sms/mms/mms-sms, WAP push and cell broadcast, the SIM's icc phone book),
 * the phone, SIM phone book and country detector services, and gives the phone one ready SIM, its
 * connected data network, its mounted shared storage and the maker's security app. The start and every test that touches them call install() first.
 */
public final class DeviceHost {
    public static final int SUB_ID = 1;
    public static final String LINE1_NUMBER = "13800138000";
    public static final String OPERATOR = "46000";

    private DeviceHost() {
    }

    public static void install() {
        HostDb.reset();
        TelephonyDb.reset();
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(SmsStandIn.class, "sms");
        Robolectric.setupContentProvider(MmsStandIn.class, "mms");
        Robolectric.setupContentProvider(MmsSmsStandIn.class, "mms-sms");
        Robolectric.setupContentProvider(PushStandIn.class, "wappush");
        // One PushStandIn class serves both the WAP push and cell broadcast authorities, which a
        // device keeps as separate providers.
        Robolectric.setupContentProvider(PushStandIn.class, "cb");
        Robolectric.setupContentProvider(IccStandIn.class, "icc");
        installStorage();
        installSim();
        // the app targets API 22: the device granted its manifest's permissions at install
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions);
        UserQualifiedProvider.install(app);
        // the phone the app targets ships the maker's security app; its calls are stubs/java's LenovoSecure
        PackageInfo safecenter = new PackageInfo();
        safecenter.packageName = "com.lenovo.safecenter";
        safecenter.applicationInfo = new ApplicationInfo();
        safecenter.applicationInfo.packageName = safecenter.packageName;
        shadowOf(app.getPackageManager()).installPackage(safecenter);
        // the ROM's away mode switch, on: the main screen's pull-down starts away mode
        Settings.System.putInt(app.getContentResolver(), "lenovoAwayModeEnable", 1);
    }

    /** The phone's shared storage, mounted, as the one storage volume, with 2 GB of 4 GB free. */
    private static void installStorage() {
        Application app = RuntimeEnvironment.getApplication();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).resetStorageVolumeList();
        File path = Environment.getExternalStorageDirectory();
        path.mkdirs();
        shadowOf(sm).addStorageVolume(new StorageVolume("emulated", path, path, "Phone storage",
                true, false, true, false, false, 0L, UserHandle.SYSTEM, null, null,
                Environment.MEDIA_MOUNTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs sizes here are in blocks: 1 << 20 blocks of Robolectric's 4096-byte block size
        // give the 4 GB total, and 1 << 19 blocks give the 2 GB free and available.
        ShadowStatFs.registerStats(path, 1 << 20, 1 << 19, 1 << 19);
    }

    /** One SIM in slot 0, ready, on a GSM network. */
    private static void installSim() {
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class,
                new PhoneService().mTelephony);
        ShadowServiceManager.addBinderService("simphonebook", IIccPhoneBook.class,
                new SimPhoneBookService(RuntimeEnvironment.getApplication()).mPhoneBook);
        ShadowServiceManager.addBinderService(Context.COUNTRY_DETECTOR, ICountryDetector.class,
                new CountryDetectorService(RuntimeEnvironment.getApplication()));
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager stm = shadowOf(tm);
        stm.setPhoneCount(1);
        stm.setActiveModemCount(1);
        stm.setSimState(TelephonyManager.SIM_STATE_READY);
        stm.setSimState(0, TelephonyManager.SIM_STATE_READY);
        stm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        stm.setLine1Number(LINE1_NUMBER);
        stm.setDeviceId("860000000000001");
        stm.setSubscriberId("460000000000001");
        stm.setSimSerialNumber("89860000000000000001");
        stm.setSimOperator(OPERATOR);
        stm.setSimOperatorName("CMCC");
        stm.setNetworkOperator(OPERATOR);
        stm.setNetworkOperatorName("CMCC");
        stm.setSimCountryIso("cn");
        stm.setNetworkCountryIso("cn");
        stm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        stm.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        stm.setVoiceNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        stm.setVoiceCapable(true);
        stm.setIsSmsCapable(true);
        stm.setReadPhoneStatePermission(true);

        SubscriptionManager sm = (SubscriptionManager) app
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        ShadowSubscriptionManager ssm = shadowOf(sm);
        ssm.setActiveSubscriptionInfoList(Collections.singletonList(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(SUB_ID).setSimSlotIndex(0).setIccId("89860000000000000001")
                        .setDisplayName("SIM1").setCarrierName("CMCC").setNumber(LINE1_NUMBER)
                        .setCountryIso("cn").setMcc("460").setMnc("00").buildSubscriptionInfo()));
        stm.setTelephonyManagerForSubscriptionId(SUB_ID, tm);
        ShadowSubscriptionManager.setDefaultSubscriptionId(SUB_ID);
        ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(SUB_ID);
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(SUB_ID);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(SUB_ID);
        // the SMS service's preferred subscription (SmsManager asks the service, which the host lacks)
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", SUB_ID);

        // The app, with its SIM info cache, started before this card was there: the phone
        // announces the card as it does when one comes up (the cache rebuilds 200 ms later).
        // The app's receivers hear it before install() returns, so the services they start
        // are among those the app started on its way up.
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED")
                .putExtra("ss", "READY").putExtra("slot", 0));
        ShadowLooper.idleMainLooper();

        // The SIM's data network, connected (Robolectric's active network). CONNECTIVITY_CHANGE is
        // sticky on a phone: a receiver registered for it later hears the network at once.
        NetworkInfo net = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, net)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, net.getType()));
        ShadowLooper.idleMainLooper();
    }
}
