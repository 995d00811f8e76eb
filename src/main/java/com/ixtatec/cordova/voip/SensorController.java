package com.ixtatec.cordova.voip;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the proximity sensor during a call and tells its listener whether the phone is away
 * from the face (true) or near it (false). Without a proximity sensor nothing is reported.
 */
public class SensorController implements SensorEventListener {

    public interface OnSensorCallbackListener {
        void onSensorEvent(boolean isOn);
    }

    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private OnSensorCallbackListener mListener;

    public SensorController(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public void registerSensorCallback(OnSensorCallbackListener listener) {
        removeSensorCallback();
        mListener = listener;
        if (mSensor != null && listener != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void removeSensorCallback() {
        if (mSensor != null && mListener != null) {
            mSensorManager.unregisterListener(this);
        }
        mListener = null;
    }

    /**
     * A distance below the sensor's maximum range means something is near.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null || event.values == null || event.values.length == 0) {
            return;
        }
        boolean near = event.values[0] < mSensor.getMaximumRange();
        mListener.onSensorEvent(!near);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
