/*
 * Background service that logs accelerometer readings while it runs. onCreate registers this
 * service with the SensorManager at normal delay, and onDestroy unregisters it. onBind returns
 * null, so the service can be started but not bound.
 */
package com.selletra.pro.listeners;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class mySensor extends Service implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    @Override
    public void onCreate() {
        // system services are only reachable once the base context is attached
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // Unregistering with only the listener removes it from every sensor it was registered on.
        mSensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Logs the sensor's name and its new accuracy level.
        Log.e("onAccuracyChanged", sensor.getName() + ":" + accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the first axis value, event.values[0], is logged for each reading.
        Log.e("onSensorChanged", "event " + event.values[0]);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
