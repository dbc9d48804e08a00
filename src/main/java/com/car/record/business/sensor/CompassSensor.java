/*
 * Combines the latest accelerometer and magnetic field readings into a rotation matrix, takes the
 * azimuth from it, and passes it to the listener on each reading once both sensors have reported.
 * Both sensors stay registered until stop() is called.
 */
package com.car.record.business.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 指南针: reports the azimuth in degrees (0..360, 0 = north) from the accelerometer and the
 * magnetic field sensor, from construction until stop().
 */
public class CompassSensor implements SensorEventListener {

    private SensorManager sensorManager;
    private CompassChangedListener listener;
    private float[] gravity;
    private float[] geomagnetic;

    public CompassSensor(Context context, CompassChangedListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Cloned because the framework may reuse the event's values array for later readings.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        // No heading can be derived until both sensors have delivered at least one reading.
        if (gravity == null || geomagnetic == null) {
            return;
        }
        float[] rotation = new float[9];
        // Returns false when the readings give no usable matrix; that reading is then dropped
        // without a callback.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            float azimuth = (float) Math.toDegrees(orientation[0]);
            // orientation[0] is in radians from -π to π, so degrees run from -180 to 180; adding
            // 360 and taking the remainder maps -90 to 270 and leaves 90 at 90.
            listener.onCompassChanged((azimuth + 360) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface CompassChangedListener {
        void onCompassChanged(float azimuth);
    }
}
