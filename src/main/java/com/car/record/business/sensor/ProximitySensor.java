/*
 * Registers for proximity readings and turns each one into a near or far flag for the listener
 * until stop() is called.
 */
package com.car.record.business.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 距离传感器: reports near (a distance of 0, as TestActivity reads it) or far on every reading,
 * from construction until stop().
 */
public class ProximitySensor implements SensorEventListener {

    private SensorManager sensorManager;
    private ProximityChangedListener listener;

    public ProximitySensor(Context context, ProximityChangedListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        // Unregisters from every sensor this listener was registered for, so no callbacks follow
        // stop.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Only an exact 0.0 counts as near; every other distance, however small, reports far.
            listener.onProximityChanged(event.values[0] == 0.0f);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ProximityChangedListener {
        void onProximityChanged(boolean isNear);
    }
}
