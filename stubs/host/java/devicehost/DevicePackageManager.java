package devicehost;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;

/**
 * Stand-in for the device's package manager where it tells of changed components: when an app
 * enables or disables a component, a phone broadcasts ACTION_PACKAGE_CHANGED for the package,
 * naming the components (the changes made together go out in one broadcast); Robolectric's
 * package manager only keeps the new state. The start and the tests that need the broadcast name
 * this shadow in their @Config.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class DevicePackageManager extends ShadowApplicationPackageManager {
    private static Changed sChanged;

    @Implementation
    @Override
    protected void setComponentEnabledSetting(ComponentName component, int newState, int flags) {
        boolean changed = getComponentEnabledSetting(component) != newState;
        super.setComponentEnabledSetting(component, newState, flags);
        if (!changed) {
            return;
        }
        if (sChanged == null || !sChanged.mHandler.hasCallbacks(sChanged)
                || !sChanged.mPackage.equals(component.getPackageName())) {
            sChanged = new Changed(component.getPackageName());
            sChanged.mHandler.post(sChanged);
        }
        sChanged.mNames.add(component.getClassName());
        // The changes batched for one package share one EXTRA_DONT_KILL_APP, false if any change
        // lacked the flag. A phone also kills the package's process for such a change, which this
        // shadow never does.
        sChanged.mDontKillApp &= (flags & PackageManager.DONT_KILL_APP) != 0;
    }

    /** The broadcast for one package's changes, sent once the caller's work on the main thread ends. */
    private static final class Changed implements Runnable {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        final String mPackage;
        final ArrayList<String> mNames = new ArrayList<String>();
        boolean mDontKillApp = true;

        Changed(String pkg) {
            mPackage = pkg;
        }

        @Override
        public void run() {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED,
                    Uri.fromParts("package", mPackage, null))
                    .putExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST, mNames.toArray(new String[0]))
                    .putExtra(Intent.EXTRA_DONT_KILL_APP, mDontKillApp)
                    .putExtra(Intent.EXTRA_UID, Process.myUid()));
        }
    }
}
