/*
 * Drives the location picker activity from start to finish under Robolectric. A GPS fix is fed to
 * the shadowed LocationManager, and the main looper is idled until the Done button is enabled. The
 * result intent is then checked for a JPEG image file, a place description and a map link.
 * PlaceGeocoder replaces Geocoder's behaviour in every test class that lists it in its @Config
 * shadows, so reverse geocoding any coordinates yields one fixed address;
 * YellowLocationManagerTest reuses it.
 */
package com.lenovo.ideafriend.mms.lenovo.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.lenovo.ideafriend.R;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationMapTest.PlaceGeocoder.class)
public class LocationMapTest {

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
            address.setLocality("Beijing");
            address.setFeatureName("Tiananmen");
            return Collections.singletonList(address);
        }
    }

    /**
     * Started for its result as compose starts it: the first fix picks the current place, and
     * Done returns the map image file, the place name and the map link.
     */
    @Test
    public void currentPlaceIsReturnedWithImageNameAndLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the activity is built, since setup runs the lifecycle
        // in which the picker can ask for updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The intent carries the thumbnail quality extra that the picker reads when it writes the
        // map image.
        Intent intent = new Intent(app, LocationMap.class).putExtra(LocationMap.THUMBNAIL_QUALITY, 80);
        LocationMap picker = Robolectric.buildActivity(LocationMap.class, intent).setup().get();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.908);
        fix.setLongitude(116.397);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime nanos are set, so the fix is current
        // whichever clock the receiving code compares against.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        // Geocoding and rendering may finish off the main thread, so the loop alternates idling
        // the looper with short sleeps. It runs at most 100 rounds of 20 ms, about 2 s, and stops
        // as soon as Done is enabled.
        for (int i = 0; i < 100 && !picker.findViewById(R.id.done).isEnabled(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        picker.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("image/jpeg", result.getType());
        // The result's data URI names a file on disk; a non-zero length shows the map image was
        // actually written.
        assertTrue(new File(result.getData().getPath()).length() > 0);
        assertEquals("BeijingTiananmen", result.getStringExtra(LocationMap.DESCRIPTION));
        // The link embeds the simulated fix's latitude and then its longitude, exactly as they
        // were set.
        assertEquals("http://ditu.google.cn/?ll=39.908,116.397", result.getStringExtra(LocationMap.URL));
    }
}
