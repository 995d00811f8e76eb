// Stand-in for the watch SDK (com.veepoo.protocol): the manager that scans for, connects to and talks with the
// watch. The phone side uses Android's own Bluetooth adapter; what the watch would report is held in `watch`,
// which a test or a run sets. Nothing is made up here: every answer comes from `watch`.
package com.veepoo.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.veepoo.protocol.listener.base.IABleConnectStatusListener;
import com.veepoo.protocol.listener.base.IBleWriteResponse;
import com.veepoo.protocol.listener.base.IConnectResponse;
import com.veepoo.protocol.listener.base.INotifyResponse;
import com.veepoo.protocol.listener.data.ICustomSettingDataListener;
import com.veepoo.protocol.listener.data.IDeviceFuctionDataListener;
import com.veepoo.protocol.listener.data.IFatigueDataListener;
import com.veepoo.protocol.listener.data.IHRVOriginDataListener;
import com.veepoo.protocol.listener.data.IHeartDataListener;
import com.veepoo.protocol.listener.data.ILightDataCallBack;
import com.veepoo.protocol.listener.data.IOriginDataListener;
import com.veepoo.protocol.listener.data.IPersonInfoDataListener;
import com.veepoo.protocol.listener.data.IPwdDataListener;
import com.veepoo.protocol.listener.data.ISleepDataListener;
import com.veepoo.protocol.listener.data.ISocialMsgDataListener;
import com.veepoo.protocol.listener.data.ISpo2hBreathBreakRemainListener;
import com.veepoo.protocol.listener.data.ISpo2hDataListener;
import com.veepoo.protocol.listener.data.ISportDataListener;
import com.veepoo.protocol.model.datas.BreathBreakRemindData;
import com.veepoo.protocol.model.datas.FatigueData;
import com.veepoo.protocol.model.datas.FunctionDeviceSupportData;
import com.veepoo.protocol.model.datas.FunctionSocailMsgData;
import com.veepoo.protocol.model.datas.HRVOriginData;
import com.veepoo.protocol.model.datas.HeartData;
import com.veepoo.protocol.model.datas.OriginHalfHourData;
import com.veepoo.protocol.model.datas.PersonInfoData;
import com.veepoo.protocol.model.datas.PwdData;
import com.veepoo.protocol.model.datas.SleepData;
import com.veepoo.protocol.model.datas.Spo2hData;
import com.veepoo.protocol.model.datas.SportData;
import com.veepoo.protocol.model.enums.EOprateStauts;
import com.veepoo.protocol.model.settings.CustomSettingData;
import com.veepoo.protocol.model.settings.ReadOriginSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

public class VPOperateManager {
    /** A scan ends on its own after this many milliseconds. */
    public static final long SCAN_PERIOD = 5000;
    /** While a detection runs, the watch sends one reading this many milliseconds after the last. */
    public static final long READING_PERIOD = 1000;
    private static final int REQUEST_FAILED = -1;

    /** The watch's side. */
    public static class Watch {
        /** Watches in range of the phone (name and address); they are reachable while Bluetooth is on. */
        public final List<SearchResult> inRange = new ArrayList<>();
        /** The watch's password, checked by connectDevice and confirmDevicePwd. */
        public String password;
        /** What password confirmation reports; each is reported when set. */
        public PwdData pwdData;
        public FunctionDeviceSupportData functionSupport;
        public FunctionSocailMsgData socialMsg;
        public CustomSettingData customSetting;
        /** The readings streamed, in order, while heart or SpO2 detection runs. */
        public final List<HeartData> heartReadings = new ArrayList<>();
        public final List<Spo2hData> spo2Readings = new ArrayList<>();
        /** Today's sport steps, the fatigue result and the breath-break data; each is reported when set. */
        public SportData sportStep;
        public FatigueData fatigue;
        public BreathBreakRemindData breathBreak;
        /** Stored records by day offset (0 today, 1 yesterday, ...). */
        public final Map<Integer, List<SleepData>> sleep = new HashMap<>();
        public final Map<Integer, List<HRVOriginData>> hrv = new HashMap<>();
        public final Map<Integer, Integer> hrvScore = new HashMap<>();
        public final Map<Integer, OriginHalfHourData> halfHour = new HashMap<>();
        /** The address the phone is connected to, or null. */
        String connectedMac;
    }

    public static Watch watch = new Watch();

    private static VPOperateManager instance;
    private IABleConnectStatusListener statusListener;
    private Stream<HeartData> heartStream;
    private Stream<Spo2hData> spo2Stream;

    public static VPOperateManager getMangerInstance(Context context) {
        if (instance == null) {
            instance = new VPOperateManager();
        }
        return instance;
    }

    /**
     * In this stub a scan reports every watch in watch.inRange at once, before this method
     * returns, and only while the adapter is on. No radio search takes place, unlike the watch
     * SDK, which searches over Bluetooth LE and reports each watch as it is found.
     */
    public void startScanDevice(SearchResponse response) {
        response.onSearchStarted();
        if (BluetoothUtils.isBluetoothEnabled()) {
            for (SearchResult found : watch.inRange) {
                response.onDeviceFounded(found);
            }
        }
        main().postDelayed(response::onSearchStopped, SCAN_PERIOD);
    }

    public void registerConnectStatusListener(String mac, IABleConnectStatusListener listener) {
        statusListener = listener;
    }

    /**
     * In this stub no Bluetooth link is made: the connection succeeds or fails at once, before the
     * method returns. It succeeds only when the address is in watch.inRange with the adapter on
     * and the password matches watch.password, unlike the watch SDK, which connects to the watch
     * over Bluetooth LE.
     */
    public void connectDevice(String mac, String pwd, IConnectResponse connectResponse, INotifyResponse notifyResponse) {
        if (!reachable(mac) || !pwd.equals(watch.password)) {
            connectResponse.connectState(REQUEST_FAILED, null, false);
            return;
        }
        watch.connectedMac = mac;
        if (statusListener != null) {
            statusListener.onConnectStatusChanged(mac, Constants.STATUS_CONNECTED);
        }
        connectResponse.connectState(Constants.REQUEST_SUCCESS, new BleGattProfile(), false);
        notifyResponse.notifyState(Constants.REQUEST_SUCCESS);
    }

    public void disconnectWatch(IBleWriteResponse write) {
        String mac = watch.connectedMac;
        if (command(write)) {
            stop(heartStream);
            stop(spo2Stream);
            watch.connectedMac = null;
            if (statusListener != null) {
                statusListener.onConnectStatusChanged(mac, Constants.STATUS_DISCONNECTED);
            }
        }
    }

    public void syncPersonInfo(IBleWriteResponse write, IPersonInfoDataListener listener, PersonInfoData info) {
        if (command(write)) {
            listener.OnPersoninfoDataChange(EOprateStauts.SUCCESS);
        }
    }

    public void confirmDevicePwd(IBleWriteResponse write, IPwdDataListener pwdListener,
                                 IDeviceFuctionDataListener functionListener, ISocialMsgDataListener socialListener,
                                 ICustomSettingDataListener settingListener, String pwd, boolean isOadModel) {
        if (!command(write) || !pwd.equals(watch.password)) {
            return;
        }
        if (watch.pwdData != null) {
            pwdListener.onPwdDataChange(watch.pwdData);
        }
        if (watch.functionSupport != null) {
            functionListener.onFunctionSupportDataChange(watch.functionSupport);
        }
        if (watch.socialMsg != null) {
            socialListener.onSocialMsgSupportDataChange(watch.socialMsg);
        }
        if (watch.customSetting != null) {
            settingListener.OnSettingDataChange(watch.customSetting);
        }
    }

    public void startDetectHeart(IBleWriteResponse write, IHeartDataListener listener) {
        if (command(write)) {
            stop(heartStream);
            heartStream = new Stream<>(watch.heartReadings, listener::onDataChange);
        }
    }

    public void stopDetectHeart(IBleWriteResponse write) {
        if (command(write)) {
            stop(heartStream);
        }
    }

    public void startDetectSPO2H(IBleWriteResponse write, ISpo2hDataListener listener, ILightDataCallBack light) {
        if (command(write)) {
            stop(spo2Stream);
            spo2Stream = new Stream<>(watch.spo2Readings, listener::onSpO2HADataChange);
        }
    }

    public void stopDetectSPO2H(IBleWriteResponse write, ISpo2hDataListener listener) {
        if (command(write)) {
            stop(spo2Stream);
        }
    }

    public void readSportStep(IBleWriteResponse write, ISportDataListener listener) {
        if (command(write) && watch.sportStep != null) {
            listener.onSportDataChange(watch.sportStep);
        }
    }

    public void startDetectFatigue(IBleWriteResponse write, IFatigueDataListener listener) {
        if (command(write) && watch.fatigue != null) {
            listener.onFatigueDataListener(watch.fatigue);
        }
    }

    public void readSBBR(IBleWriteResponse write, ISpo2hBreathBreakRemainListener listener) {
        if (command(write) && watch.breathBreak != null) {
            listener.onSpo2hBreathBreakRemainDataChange(watch.breathBreak);
        }
    }

    public void readSleepDataSingleDay(IBleWriteResponse write, ISleepDataListener listener, int dayOffset, int watchDay) {
        if (!command(write)) {
            return;
        }
        List<SleepData> records = watch.sleep.get(dayOffset);
        if (records != null) {
            for (SleepData record : records) {
                listener.onSleepDataChange(record);
            }
        }
        listener.onReadSleepComplete();
    }

    /** Reads the HRV records and day score of each of the watch's days. */
    public void readHRVOrigin(IBleWriteResponse write, IHRVOriginDataListener listener, int watchDay) {
        if (command(write)) {
            readHrv(listener, 0, watchDay);
        }
    }

    public void readHRVOriginBySetting(IBleWriteResponse write, IHRVOriginDataListener listener, ReadOriginSetting setting) {
        if (command(write)) {
            readHrv(listener, setting.dayOffset, setting.onlyThisDay ? setting.dayOffset + 1 : setting.watchDay);
        }
    }

    /** Reports the day's half-hour sport and rate blocks (the five-minute blocks are not held). */
    public void readOriginDataSingleDay(IBleWriteResponse write, IOriginDataListener listener, int dayOffset,
                                        int fromPackage, int watchDay) {
        if (!command(write)) {
            return;
        }
        OriginHalfHourData halfHour = watch.halfHour.get(dayOffset);
        if (halfHour != null) {
            listener.onOringinHalfHourDataChange(halfHour);
        }
        listener.onReadOriginComplete();
    }

    private static void readHrv(IHRVOriginDataListener listener, int fromDay, int toDay) {
        for (int day = fromDay; day < toDay; day++) {
            List<HRVOriginData> records = watch.hrv.get(day);
            if (records != null) {
                for (HRVOriginData record : records) {
                    listener.onHRVOriginListener(record);
                }
            }
            Integer score = watch.hrvScore.get(day);
            if (score != null) {
                listener.onDayHrvScore(day, dateOf(day), score);
            }
        }
        listener.onReadOriginComplete();
    }

    /** The date, yyyy-MM-dd, of a day offset (the watch keeps the phone's time). */
    private static String dateOf(int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    private static boolean reachable(String mac) {
        if (BluetoothUtils.isBluetoothEnabled()) {
            for (SearchResult found : watch.inRange) {
                if (found.getAddress().equals(mac)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Answers a command written to the watch: it goes through only while a watch is connected. */
    private static boolean command(IBleWriteResponse write) {
        boolean linked = watch.connectedMac != null;
        write.onResponse(linked ? Constants.REQUEST_SUCCESS : REQUEST_FAILED);
        return linked;
    }

    private static void stop(Stream<?> stream) {
        if (stream != null) {
            stream.stopped = true;
        }
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /** Sends the readings one by one, READING_PERIOD apart, on the main thread until stopped. */
    private static final class Stream<T> implements Runnable {
        private final Iterator<T> readings;
        private final Consumer<T> to;
        boolean stopped;

        Stream(List<T> readings, Consumer<T> to) {
            this.readings = new ArrayList<>(readings).iterator();
            this.to = to;
            main().postDelayed(this, READING_PERIOD);
        }

        @Override
        public void run() {
            if (!stopped && readings.hasNext()) {
                to.accept(readings.next());
                main().postDelayed(this, READING_PERIOD);
            }
        }
    }
}
