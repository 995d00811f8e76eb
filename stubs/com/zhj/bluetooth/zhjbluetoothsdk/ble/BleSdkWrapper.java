// Stand-in for the wristband SDK's requests to a connected band. The band's readings are held in
// the static fields below, where a test or a run sets them; each request is answered from them
// on the main thread, and fails while no band is connected.
package com.zhj.bluetooth.zhjbluetoothsdk.ble;

import android.os.Handler;
import android.os.Looper;

import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthHeartRate;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthSport;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.TempInfo;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeWriteCharacteristicListener;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.ToLongFunction;

public class BleSdkWrapper {
    /** The band's current readings. */
    public static volatile HealthSport currentSport;
    public static volatile HealthHeartRate currentHeartRate;
    public static volatile TempInfo currentTemp;
    /** The band's history records, each dated; a request gets those of the asked day. */
    public static final List<TempInfo> tempHistory = new CopyOnWriteArrayList<>();
    public static final List<HealthSportItem> stepHistory = new CopyOnWriteArrayList<>();
    public static final List<HealthSleepItem> sleepHistory = new CopyOnWriteArrayList<>();
    public static final List<HealthHeartRate> heartRateHistory = new CopyOnWriteArrayList<>();

    private interface Answer {
        HandlerBleDataResult get();
    }

    private static void answer(final OnLeWriteCharacteristicListener listener, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            HandlerBleDataResult result = BluetoothLe.getDefault().getConnected() ? answer.get() : null;
            if (result == null) {
                listener.onFailed(new WriteBleException("手环未连接或无数据"));
            } else {
                listener.onSuccess(result);
            }
        });
    }

    private static HandlerBleDataResult current(Object data) {
        if (data == null) {
            return null;
        }
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.data = data;
        result.isComplete = true;
        return result;
    }

    /** The records of the asked day; month is 1 to 12. */
    private static <T> List<T> ofDay(List<T> records, ToLongFunction<T> date, int year, int month, int day) {
        List<T> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (T record : records) {
            c.setTimeInMillis(date.applyAsLong(record));
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month && c.get(Calendar.DAY_OF_MONTH) == day) {
                list.add(record);
            }
        }
        return list;
    }

    private static HandlerBleDataResult history(List<?> data, List<HealthSleepItem> sleepItems) {
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.data = data;
        result.sleepItems = sleepItems;
        result.isComplete = true;
        result.hasNext = !data.isEmpty() || sleepItems != null && !sleepItems.isEmpty();
        return result;
    }

    public static void getCurrentStep(OnLeWriteCharacteristicListener listener) {
        answer(listener, () -> current(currentSport));
    }

    public static void getHeartRate(OnLeWriteCharacteristicListener listener) {
        answer(listener, () -> current(currentHeartRate));
    }

    public static void getCurrentTmp(OnLeWriteCharacteristicListener listener) {
        answer(listener, () -> current(currentTemp));
    }

    public static void getHistoryTemp(int year, int month, int day, OnLeWriteCharacteristicListener listener) {
        answer(listener, () -> history(ofDay(tempHistory, TempInfo::getDate, year, month, day), null));
    }

    /** Answers the day's step records in data and its sleep records in sleepItems. */
    public static void getStepOrSleepHistory(int year, int month, int day, OnLeWriteCharacteristicListener listener) {
        answer(listener, () -> history(ofDay(stepHistory, HealthSportItem::getDate, year, month, day),
                ofDay(sleepHistory, HealthSleepItem::getDate, year, month, day)));
    }

    public static void getHistoryHeartRateData(int year, int month, int day, OnLeWriteCharacteristicListener listener) {
        answer(listener, () -> history(ofDay(heartRateHistory, HealthHeartRate::getDate, year, month, day), null));
    }
}
