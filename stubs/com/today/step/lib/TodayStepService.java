package com.today.step.lib;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.text.format.DateFormat;

/**
 * Stand-in for the step-counter library's TodayStepService: counts today's steps from the phone's
 * step sensor (Sensor.TYPE_STEP_COUNTER, a running total since boot). Today's count is the total
 * now less the total at the first reading of the day, and starts again from 0 when the date
 * changes. onBind hands out the ISportStepInterface binder.
 */
public class TodayStepService extends Service implements SensorEventListener {

    private SensorManager mSensorManager;
    private String mDay;//第一次读数的日期
    private int mFirstStep;//当天第一次读数时的总步数
    private int mLastStep;//最近一次读数时的总步数

    private final ISportStepInterface.Stub mStub = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            return today().equals(mDay) ? mLastStep - mFirstStep : 0;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int total = (int) event.values[0];
        String day = today();
        if (!day.equals(mDay)) {
            mDay = day;
            mFirstStep = total;
        }
        mLastStep = total;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(this);
        super.onDestroy();
    }

    private static String today() {
        return DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
    }
}
