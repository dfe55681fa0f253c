/*
 * Verifies that YellowLocationManager resolves a city name through the geocoder. The network
 * provider is enabled, a callback stores what onGetCity receives, and a network fix is simulated
 * after enableLocation. getCity is then asked about that fix. It shares LocationMapTest's
 * PlaceGeocoder shadow, whose one address gives the locality "Beijing" for any coordinates.
 */
package com.lenovo.yellowpage.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.lenovo.ideafriend.mms.lenovo.location.LocationMapTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationMapTest.PlaceGeocoder.class)
public class YellowLocationManagerTest {

    /** Once located by the network, getCity hands the geocoded address's city to the caller. */
    @Test
    public void getCityDeliversTheAddressesCity() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // An AtomicReference is used because onGetCity may run on a different thread from the
        // polling loop that reads it.
        final AtomicReference<String> city = new AtomicReference<String>();
        YellowLocationManager manager = new YellowLocationManager(context);
        manager.setOnFirstLocated(new YellowLocationManager.LocationCallback() {
            public void onLocated(String mode, Location location) {
            }

            public void onSetting() {
            }

            public void onGetCity(String name) {
                city.set(name);
            }
        });
        // enableLocation comes before the fix is simulated, so the manager is already listening
        // when the fix arrives.
        manager.enableLocation();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.908);
        fix.setLongitude(116.397);
        fix.setAccuracy(100);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        // getCity is called directly with the same fix rather than relying on the first-located
        // callback to request it.
        manager.getCity(fix);
        // Polls at most 150 times with 20 ms sleeps, about 3 s, idling the looper each round so
        // results posted to the main thread are delivered.
        for (int i = 0; i < 150 && city.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Beijing", city.get());
    }
}
