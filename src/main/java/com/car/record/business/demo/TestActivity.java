/*
 * Logs proximity-sensor readings behind a blank TextView screen. The listener is registered on the
 * default proximity sensor each time the activity resumes and removed only in onDestroy, so it
 * stays registered across onStop. Each event prints its first value and logs whether something is
 * close or has moved away.
 */
package com.car.record.business.demo;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class TestActivity extends Activity implements SensorEventListener {
    public static final String TAG = "SensorTest";
    private SensorManager sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        setContentView(view);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "on stop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "on destroy");
        if (sensorManager != null) {// 取消监听器
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] its = event.values;
        // The type is checked because this listener could also receive events from other sensors.
        if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            System.out.println("its[0]:" + its[0]);
            // Only an exact 0 counts as near; any other value counts as away, e.g. 5.0 logs "hands
            // moved".
            if (its[0] == 0.0) {// 贴近手机
                System.out.println("hands up");
                Log.d(TAG, "hands up in calling activity");

            } else {// 远离手机
                System.out.println("hands moved");
                Log.d(TAG, "hands moved in calling activity");
            }
        }
    }

}
