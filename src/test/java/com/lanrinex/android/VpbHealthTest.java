/*
 * Drives the VpbHealth plugin through PageBridge. Each test fills the static
 * VPOperateManager.watch with the devices in range, the password, version data and readings, runs
 * an action by name, and reads back the messages the page received for that call id. Each message
 * is parsed as a JSON object with name and value, and every streamed message must be a success
 * that keeps the callback open. Scanning and heart or SpO2 detection run on timers, so tests
 * advance them by idling the main looper by multiples of SCAN_PERIOD and READING_PERIOD.
 */
package com.lanrinex.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.gk.health.app.PageBridge;
import com.inuker.bluetooth.library.search.SearchResult;
import com.veepoo.protocol.VPOperateManager;
import com.veepoo.protocol.model.datas.BreathBreakRemindData;
import com.veepoo.protocol.model.datas.FatigueData;
import com.veepoo.protocol.model.datas.FunctionDeviceSupportData;
import com.veepoo.protocol.model.datas.FunctionSocailMsgData;
import com.veepoo.protocol.model.datas.HRVOriginData;
import com.veepoo.protocol.model.datas.HalfHourRateData;
import com.veepoo.protocol.model.datas.HalfHourSportData;
import com.veepoo.protocol.model.datas.HeartData;
import com.veepoo.protocol.model.datas.OriginHalfHourData;
import com.veepoo.protocol.model.datas.PwdData;
import com.veepoo.protocol.model.datas.SleepData;
import com.veepoo.protocol.model.datas.SleepPrecisionData;
import com.veepoo.protocol.model.datas.Spo2hData;
import com.veepoo.protocol.model.datas.SportData;
import com.veepoo.protocol.model.enums.EFunctionStatus;
import com.veepoo.protocol.model.enums.EHeartStatus;
import com.veepoo.protocol.model.settings.CustomSettingData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VpbHealthTest {
  /**
   * Address of the first watch in range; the connect helper uses it with the password set in
   * setUp.
   */
  static final String MAC = "D1:22:33:44:55:66";
  /**
   * Messages a good connect sends after connect=true and notify=true, in this order. They are
   * built from the watch's pwdData version, its data-day count, and the social message and custom
   * settings set in setUp.
   */
  static final List<String> CONFIRMED = asList("deviceVersion=1.2.3", "watchDataDay=2",
      "FunctionSocailMsgData=FunctionSocailMsgData{phone=true, sms=false, wechat=true}",
      "FunctionCustomSettingData=CustomSettingData{is24Hour=true, metric=false}");
  VPOperateManager.Watch watch;
  PageBridge page;

  @Before
  public void setUp() throws Exception {
    // Assigning the static field makes the plugin read this instance, and a new one each test
    // keeps queued readings from carrying into the next test.
    watch = VPOperateManager.watch = new VPOperateManager.Watch();
    // The two entries are reported by scanDevice in this order, each as a name message then a mac
    // message.
    watch.inRange.add(new SearchResult("W1", MAC));
    watch.inRange.add(new SearchResult("W2", "D1:22:33:44:55:77"));
    // The only password connect accepts here; any other, such as 1234 in
    // connectDisconnectAndPwdConfirm, gives connect=false.
    watch.password = "0000";
    watch.pwdData = new PwdData(12, "1.2.3", "0.1");
    watch.functionSupport = new FunctionDeviceSupportData(null, EFunctionStatus.SUPPORT, 2, 5, 9);
    watch.socialMsg = new FunctionSocailMsgData(true, false, true);
    watch.customSetting = new CustomSettingData(true, false);
    // Bluetooth is on for every test unless one turns it off, as
    // scanDeviceWithBluetoothOffAsksToEnableIt does.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    page = PageBridge.start();
  }

  /** Each message as name=value (the value as JSON text when it is not a string). */
  List<String> msgs(String id) throws Exception {
    // Returns every result sent so far for id, not only the new ones, so a test can call it again
    // after advancing the looper and index into the longer list.
    List<String> out = new ArrayList<>();
    for (PageBridge.Result r : page.results(id)) {
      // The result's own text is the failure message, which shows what was sent when a result is
      // an error or closes the callback.
      assertTrue(r.toString(), r.ok && r.keep);
      JSONObject m = new JSONObject(r.text());
      // m.get keeps non-string values as JSON, so nested objects and arrays appear as compact JSON
      // text and strings appear bare.
      out.add(m.getString("name") + "=" + m.get("value"));
    }
    return out;
  }

  String exec(String action, Object... args) throws Exception {
    return page.exec("VpbHealth", action, args);
  }

  void connect() throws Exception {
    // Only the first message is checked; tests that need the notify and confirmed messages call
    // connect directly.
    assertEquals("connect=true", msgs(exec("connect", MAC, "0000")).get(0));
  }

  void grantLocation() {
    // scanDevice needs coarse location, and without it the plugin asks for the permission instead
    // of scanning.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  @Test
  public void showToastShowsTheTextWithoutReply() throws Exception {
    String id = exec("showToast", "已连接");
    assertEquals("已连接", ShadowToast.getTextOfLatestToast());
    // showToast shows the text but never sends a result for its id.
    assertTrue(page.results(id).isEmpty());
  }

  @Test
  public void scanDeviceReportsEachWatchInRangeThenStopsAfterItsPeriod() throws Exception {
    grantLocation();
    String id = exec("scanDevice");
    List<String> found = asList("onSearchStarted=查找设备...", "deviceName=W1", "deviceMac=" + MAC,
        "deviceName=W2", "deviceMac=D1:22:33:44:55:77");
    assertEquals(found, msgs(id));
    // The stop message is sent only after SCAN_PERIOD ms of main looper time and lands sixth,
    // after the start message and two name and mac pairs.
    ShadowLooper.idleMainLooper(VPOperateManager.SCAN_PERIOD, TimeUnit.MILLISECONDS);
    assertEquals("onSearchStopped=查找结束！", msgs(id).get(5));
  }

  @Test
  public void scanDeviceWithoutLocationPermissionScansOnlyOnceGranted() throws Exception {
    String id = exec("scanDevice");
    // Without the permission, scanDevice requests it and sends nothing until the activity receives
    // the permission result.
    ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
    assertTrue(msgs(id).isEmpty());
    grantLocation();
    // The scan starts from the permission result callback, so the grant is followed by delivering
    // that result to the activity.
    page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(asList("onSearchStarted=查找设备...", "deviceName=W1"), msgs(id).subList(0, 2));

    // A fresh page with the permission denied checks the refusal path, where a denied result sends
    // only permission=refuse.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    page = PageBridge.start();
    id = exec("scanDevice");
    asked = shadowOf(page.activity).getLastRequestedPermission();
    page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(asList("permission=refuse"), msgs(id));
  }

  @Test
  public void scanDeviceWithBluetoothOffAsksToEnableIt() throws Exception {
    grantLocation();
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    String refused = exec("scanDevice");
    // With Bluetooth off, scanDevice starts the enable request for a result instead of scanning.
    Intent request = shadowOf(page.activity).getNextStartedActivityForResult().intent;
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
    shadowOf(page.activity).receiveResult(request, Activity.RESULT_CANCELED, null);
    assertEquals(asList("permission=refuse"), msgs(refused));

    String accepted = exec("scanDevice");
    request = shadowOf(page.activity).getNextStartedActivityForResult().intent;
    // The adapter is turned on before RESULT_OK arrives, so the scan runs and the third message is
    // the first watch's mac.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf(page.activity).receiveResult(request, Activity.RESULT_OK, null);
    assertEquals("deviceMac=" + MAC, msgs(accepted).get(2));
  }

  @Test
  public void connectDisconnectAndPwdConfirm() throws Exception {
    // An unknown address and a wrong password both fail with the single message connect=false.
    assertEquals(asList("connect=false"), msgs(exec("connect", "D1:22:33:44:55:00", "0000")));
    assertEquals(asList("connect=false"), msgs(exec("connect", MAC, "1234")));
    List<String> connected = new ArrayList<>(asList("connect=true", "notify=true"));
    connected.addAll(CONFIRMED);
    assertEquals(connected, msgs(exec("connect", MAC, "0000")));
    // A second connect to the watch already connected only reports connect=connected.
    assertEquals(asList("connect=connected"), msgs(exec("connect", MAC, "0000")));

    watch.pwdData = new PwdData(12, "1.2.4", "0.1");
    // pwdConfirm reads pwdData again, so the changed version appears in its first message.
    assertEquals("deviceVersion=1.2.4", msgs(exec("pwdConfirm")).get(0));

    assertEquals(asList("disconnect=disconnected"), msgs(exec("disconnect")));
    // After disconnect, pwdConfirm sends nothing.
    assertTrue(msgs(exec("pwdConfirm")).isEmpty());
    // Connecting again works, and a watch's own password is the one confirmed.
    watch.password = "1234";
    watch.pwdData = new PwdData(12, "1.2.3", "0.1");
    assertEquals(connected, msgs(exec("connect", MAC, "1234")));
  }

  @Test
  public void heartAndSpo2DetectionStreamUntilStopped() throws Exception {
    watch.heartReadings.addAll(asList(new HeartData(EHeartStatus.STATE_HEART_NORMAL, 72),
        new HeartData(EHeartStatus.STATE_INIT, 0), new HeartData(EHeartStatus.STATE_HEART_NORMAL, 75),
        new HeartData(EHeartStatus.STATE_HEART_NORMAL, 80)));
    watch.spo2Readings.addAll(asList(new Spo2hData(95), new Spo2hData(97), new Spo2hData(98)));
    connect();
    String heart = exec("heartDetectStart");
    // One reading is taken per period, so three periods consume 72, the STATE_INIT reading and 75;
    // the init reading is not reported, which leaves heart=72 and heart=75.
    ShadowLooper.idleMainLooper(3 * VPOperateManager.READING_PERIOD, TimeUnit.MILLISECONDS);
    assertEquals(asList("heart=72", "heart=75"), msgs(heart));
    String stop = exec("heartDetectStop");
    // Five more periods after heartDetectStop add nothing, so 80 is never sent, and the stop call
    // gets no reply of its own.
    ShadowLooper.idleMainLooper(5 * VPOperateManager.READING_PERIOD, TimeUnit.MILLISECONDS);
    assertEquals(2, msgs(heart).size());
    assertTrue(msgs(stop).isEmpty());

    String spo2 = exec("spo2DetectStart");
    // Two periods send 95 and 97; after spo2DetectStop the reading 98 is never sent.
    ShadowLooper.idleMainLooper(2 * VPOperateManager.READING_PERIOD, TimeUnit.MILLISECONDS);
    assertEquals(asList("spo2=95", "spo2=97"), msgs(spo2));
    stop = exec("spo2DetectStop");
    ShadowLooper.idleMainLooper(5 * VPOperateManager.READING_PERIOD, TimeUnit.MILLISECONDS);
    assertEquals(2, msgs(spo2).size());
    assertTrue(msgs(stop).isEmpty());
  }

  @Test
  public void readSportStepFatigueAndBreathBreakSendTheWatchData() throws Exception {
    watch.sportStep = new SportData(4200, 3.1, 120.5);
    watch.fatigue = new FatigueData("10:30", 2);
    watch.breathBreak = new BreathBreakRemindData("2024-05-01", 3);
    connect();
    // Each read sends one message whose value is the watch data as a JSON object with the fields
    // shown.
    assertEquals(asList("step={\"steps\":4200,\"distance\":3.1,\"calories\":120.5}"), msgs(exec("readSportStep")));
    assertEquals(asList("fatigue={\"time\":\"10:30\",\"level\":2}"), msgs(exec("readFatigue")));
    assertEquals(asList("breath_break={\"date\":\"2024-05-01\",\"breakCount\":3}"), msgs(exec("readBreathBreak")));
  }

  @Test
  public void readSleepSendsTheRecordsOfTheDayThenEnd() throws Exception {
    // Day 0 holds a different record, which readSleep for day 1 must leave out.
    watch.sleep.put(0, asList(new SleepData("2024-05-02", "23:00", "07:00", 200, 280)));
    watch.sleep.put(1, asList(new SleepData("2024-05-01", "22:40", "02:10", 90, 120),
        new SleepPrecisionData("2024-05-01", "22:40", "06:50", 190, 300),
        new SleepData("2024-05-01", "03:00", "06:50", 100, 130)));
    connect(); // the watch supports precise sleep
    // All three day-1 records are sent in stored order, the precise one with the same fields as
    // the plain ones, followed by sleep=end.
    assertEquals(asList(
        "sleep={\"date\":\"2024-05-01\",\"fallAsleep\":\"22:40\",\"wakeUp\":\"02:10\",\"deepMinutes\":90,\"lightMinutes\":120}",
        "sleep={\"date\":\"2024-05-01\",\"fallAsleep\":\"22:40\",\"wakeUp\":\"06:50\",\"deepMinutes\":190,\"lightMinutes\":300}",
        "sleep={\"date\":\"2024-05-01\",\"fallAsleep\":\"03:00\",\"wakeUp\":\"06:50\",\"deepMinutes\":100,\"lightMinutes\":130}",
        "sleep=end"), msgs(exec("readSleep", "1")));
  }

  /**
   * Builds the expected day-score message, a JSON array of name and value pairs whose values are
   * all strings. The date is today minus day in yyyy-MM-dd with Locale.US, so day 1 gives
   * yesterday's date.
   */
  static String dayScore(int day, int score) {
    Calendar date = Calendar.getInstance();
    date.add(Calendar.DAY_OF_MONTH, -day);
    return "hrv=[{\"name\":\"day\",\"value\":\"" + day + "\"},{\"name\":\"date\",\"value\":\""
        + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime())
        + "\"},{\"name\":\"hrvScore\",\"value\":\"" + score + "\"}]";
  }

  @Test
  public void readHrvAndReadHrvSingleDaySendRecordsAndDayScores() throws Exception {
    watch.hrv.put(0, asList(new HRVOriginData("08:00", 70, 50, new int[] {850, 860})));
    watch.hrv.put(1, asList(new HRVOriginData("09:00", 66, 42, new int[] {900}),
        new HRVOriginData("09:05", 68, 45, new int[] {880, 870})));
    watch.hrv.put(2, asList(new HRVOriginData("10:00", 60, 40, new int[] {1000})));
    watch.hrvScore.put(0, 80);
    watch.hrvScore.put(1, 75);
    watch.hrvScore.put(2, 60);
    connect(); // the watch keeps 2 days
    // readHrv sends days 0 and 1 only, each as its records' toString text followed by the day
    // score; day 2 has data and a score but is not sent.
    assertEquals(asList("hrv=HRVOriginData{time=08:00, rate=70, hrvValue=50, rrValue=[850, 860]}", dayScore(0, 80),
        "hrv=HRVOriginData{time=09:00, rate=66, hrvValue=42, rrValue=[900]}",
        "hrv=HRVOriginData{time=09:05, rate=68, hrvValue=45, rrValue=[880, 870]}", dayScore(1, 75)),
        msgs(exec("readHrv")));
    // readHrvSingleDay sends the records of the one day as JSON objects rather than toString text,
    // then that day's score.
    assertEquals(asList("hrv={\"time\":\"09:00\",\"rate\":66,\"hrvValue\":42,\"rrValue\":[900]}",
        "hrv={\"time\":\"09:05\",\"rate\":68,\"hrvValue\":45,\"rrValue\":[880,870]}", dayScore(1, 75)),
        msgs(exec("readHrvSingleDay", "1")));
  }

  @Test
  public void readHalfHourDataSendsTheDaysBlocksAndANonNumericDayIsAnError() throws Exception {
    watch.halfHour.put(0, new OriginHalfHourData(asList(new HalfHourSportData("09:00", 5, 60)), asList()));
    watch.halfHour.put(2, new OriginHalfHourData(
        asList(new HalfHourSportData("08:00", 30, 400), new HalfHourSportData("08:30", 12, 150)),
        asList(new HalfHourRateData("08:00", 72))));
    connect();
    // Each block list becomes one comma-separated value, with each block's time followed by its
    // numbers, in order.
    assertEquals(asList("half_hour_sport=08:00,30,400,08:30,12,150", "half_hour_rate=08:00,72"),
        msgs(exec("readHalfHourData", "2")));
    // Day 0 has no rate blocks, so half_hour_rate is sent with an empty value.
    assertEquals(asList("half_hour_sport=09:00,5,60", "half_hour_rate="), msgs(exec("readHalfHourData", "0")));

    // A day that is not a number fails the call, and the error text is the number parser's message
    // for that input.
    PageBridge.Result error = page.last(exec("readHalfHourData", "yesterday"));
    assertFalse(error.ok);
    assertEquals("For input string: \"yesterday\"", error.text());
  }
}
