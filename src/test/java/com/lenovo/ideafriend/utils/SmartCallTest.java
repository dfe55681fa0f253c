/*
 * Checks SmartCall's gesture detection by feeding sensor events straight to its private sensor
 * listener. The callback field is set and the listener field is read by reflection, and the
 * listener is registered for both sensors. A far-then-near proximity reading, paired with gravity
 * moving from the z axis to the y axis, must fire onSmartCall exactly once. The helpers add a
 * sensor to the shadowed SensorManager when none exists, and deliver one event with the given
 * values.
 */
package com.lenovo.ideafriend.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmartCallTest {

    /** A phone lifted from lying still face up on a table to upright at the ear is a smart call. */
    @Test
    public void liftedFromTheTableToTheEarCalls() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = sensor(sensors, Sensor.TYPE_PROXIMITY);
        Sensor gravity = sensor(sensors, Sensor.TYPE_ACCELEROMETER);
        SmartCall smartCall = new SmartCall(app);
        // what registListen does on a ROM with smart call (the stand-in device has none)
        final int[] calls = new int[1];
        ReflectionHelpers.setField(smartCall, "mOnSmartCallListener", new SmartCall.OnSmartCallListener() {
            @Override
            public void onSmartCall() {
                calls[0]++;
            }
        });
        SensorEventListener listener = ReflectionHelpers.getField(smartCall, "mSensorListener");
        // Both sensors feed the same listener, so readings from each reach one detection state in
        // the order they are sent.
        sensors.registerListener(listener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        sensors.registerListener(listener, gravity, SensorManager.SENSOR_DELAY_NORMAL);

        // lying still face up, nothing near
        sense(sensors, proximity, 5f);
        // Gravity almost entirely on z (9.8) means lying flat face up, and a proximity reading of
        // 5 means nothing is near.
        sense(sensors, gravity, 0f, 0.1f, 9.8f);
        // held upright against the ear
        sense(sensors, proximity, 0f);
        // Gravity moving onto y while proximity reads 0 is the upright-at-the-ear state; this
        // second pair is what should trigger one call.
        sense(sensors, gravity, 0f, 9.8f, 0.5f);
        assertEquals(1, calls[0]);
    }

    private static Sensor sensor(SensorManager sensors, int type) {
        // A sensor is added only when the shadow has no default of that type, so repeated lookups
        // return the same instance.
        if (sensors.getDefaultSensor(type) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        return sensors.getDefaultSensor(type);
    }

    private static void sense(SensorManager sensors, Sensor sensor, float... values) {
        // Builds one event for the given sensor and values, and delivers it to the listeners
        // registered with the shadowed manager.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }
}
