package com.lenovo.yellowpage.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = YellowLocationManagerTest.PlaceGeocoder.class)
public class YellowLocationManagerTest {

    /** The device's geocoder, which knows one place (Robolectric's knows none). */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("China");
            address.setAdminArea("Guangdong");
            address.setLocality("Shenzhen");
            return Collections.singletonList(address);
        }
    }

    /** Once located by the network, getCity hands the geocoded address's city to the caller. */
    @Test
    public void getCityDeliversTheAddressesCity() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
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
        manager.enableLocation();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setAccuracy(100);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        manager.getCity(fix);
        for (int i = 0; i < 150 && city.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Shenzhen", city.get());
    }
}
