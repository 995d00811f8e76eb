/*
 * Drives the Wristband plugin through PageBridge as the page would, with the band SDK replaced by
 * static test state: BluetoothLe.bandsInRange feeds scan and connect, and BleSdkWrapper's current
 * readings and history lists feed the data actions. setUp clears those static lists and starts a
 * new page before each test, and tearDown unbinds the SDK from that page's activity and idles.
 * Every action is sent with exec and then awaited with until. until advances the main looper and
 * also sleeps in real time, because the answer comes from another thread. answer expects a kept
 * success and parses its JSON, while failure expects an error and returns its text.
 */
package com.gallelio.wristband;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;

import com.gk.health.app.PageBridge;
import com.gk.health.app.PageBridge.Result;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthHeartRate;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthSport;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.TempInfo;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WristbandTest {
  /**
   * A is the band that connect() puts in range; B is only added by the tests that need a second
   * band.
   */
  private static final String A = "AA:BB:CC:DD:EE:01";
  private static final String B = "AA:BB:CC:DD:EE:02";
  private PageBridge page;
  /**
   * Taken from this page's activity so that band() can make devices whose names the Robolectric
   * shadow can set.
   */
  private BluetoothAdapter adapter;

  @Before
  public void setUp() throws Exception {
    // These lists are static, so records put there by an earlier test would otherwise still be
    // seen by this one.
    BluetoothLe.bandsInRange.clear();
    BleSdkWrapper.tempHistory.clear();
    BleSdkWrapper.stepHistory.clear();
    BleSdkWrapper.sleepHistory.clear();
    BleSdkWrapper.heartRateHistory.clear();
    page = PageBridge.start();
    adapter = page.activity.getSystemService(BluetoothManager.class).getAdapter();
  }

  @After
  public void tearDown() throws Exception {
    // Releases the SDK's hold on this test's activity; the idle that follows runs and collects
    // whatever that queued.
    BluetoothLe.getDefault().unBind(page.activity);
    page.idle();
  }

  /**
   * The same address may be added more than once, as a band heard twice; the scan test relies on
   * that. The advertisement bytes go unchanged into the ScanRecord.
   */
  private void band(String address, String name, int rssi, byte... advertisement) {
    BluetoothDevice device = adapter.getRemoteDevice(address);
    shadowOf(device).setName(name);
    BluetoothLe.bandsInRange.add(new ScanResult(device, rssi, new ScanRecord(advertisement)));
  }

  /** Lets Cordova's thread pool run the action, driving the main looper's clock, until done. */
  private void until(Callable<Boolean> done) throws Exception {
    // At most 1000 rounds, each advancing the looper clock by 100 ms and sleeping 2 ms: about 100
    // s of looper time and 2 s or more of real time before giving up.
    for (int i = 0; i < 1000 && !done.call(); i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(2);
    }
    // Checked once more so that a timeout fails the test instead of returning quietly.
    assertTrue(done.call());
  }

  private JsonObject answer(String action, Object... args) throws Exception {
    String id = page.exec("Wristband", action, args);
    // Any result for this callback id ends the wait; the last one is then taken.
    until(() -> !page.results(id).isEmpty());
    Result result = page.last(id);
    // The answer must be a success that also keeps its callback open on the page.
    assertTrue(result.ok && result.keep);
    // text() strips the 's' prefix of a string payload, so the JSON that the plugin sends as a
    // string is parsed here.
    return JsonParser.parseString(result.text()).getAsJsonObject();
  }

  /** The error that an action answers with. */
  private String failure(String action, Object... args) throws Exception {
    String id = page.exec("Wristband", action, args);
    until(() -> !page.results(id).isEmpty());
    assertFalse(page.last(id).ok);
    return page.last(id).text();
  }

  /**
   * Every JSON answer has a numeric "type" and a "result"; this compares both, with "result" read
   * as a string.
   */
  private static void assertAnswer(int type, String text, JsonObject answer) {
    assertEquals(type, answer.get("type").getAsInt());
    assertEquals(text, answer.get("result").getAsString());
  }

  private void connect() throws Exception {
    // The band must be in range before connecting; the connect test with B shows that an absent
    // band fails.
    band(A, "W1", -60);
    assertAnswer(1, "手环连接成功", answer("connectWristband", A));
  }

  /**
   * Half past the given hour on the given day of the fixed month and year. The millisecond field
   * keeps the current time's value, but the history tests compare against the very objects they
   * stored.
   */
  private static long at(int day, int hour) {
    Calendar c = Calendar.getInstance();
    c.set(2024, Calendar.MAY, day, hour, 30, 0);
    return c.getTimeInMillis();
  }

  @Test
  public void coolMethodEchoesAndRefusesAnEmptyString() throws Exception {
    // Read right after exec without until: last() idles once, and that is enough for this action's
    // answer.
    Result echo = page.last(page.exec("Wristband", "coolMethod", "hello"));
    assertTrue(echo.ok);
    assertEquals("hello", echo.text());
    Result empty = page.last(page.exec("Wristband", "coolMethod", ""));
    assertFalse(empty.ok);
    assertEquals("Expected one non-empty string argument.", empty.text());
  }

  @Test
  public void scanListsTheBandsHeardOnceEachStrongestFirst() throws Exception {
    // Bluetooth is on and location is granted, so the scan goes ahead without asking the user.
    shadowOf(adapter).setEnabled(true);
    shadowOf(page.activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
    // A is heard at -70 and then at -65, and B at -50. The expected list is B (-50) first and A
    // only once, with the first RSSI it was heard at (-70), not -65.
    band(A, "W1", -70, (byte) 2, (byte) 1, (byte) 6);
    band(B, "W2", -50, (byte) 2, (byte) 1, (byte) 6);
    band(A, "W1", -65, (byte) 2, (byte) 1, (byte) 6);
    JsonObject answer = answer("scanWristband");
    assertEquals(4, answer.get("type").getAsInt());
    // Gson reads untyped JSON numbers as Double, which is why the RSSI values below are -50.0 and
    // -70.0.
    List<?> list = new Gson().fromJson(answer.get("result"), List.class);
    assertEquals(2, list.size());
    assertEquals(Arrays.asList(B, "W2", -50.0), fields(list.get(0)));
    assertEquals(Arrays.asList(A, "W1", -70.0), fields(list.get(1)));
  }

  /**
   * The keys are the field names of the device objects as the plugin serialises them.
   */
  private static List<Object> fields(Object device) {
    Map<?, ?> map = (Map<?, ?>) device;
    return Arrays.asList(map.get("mDeviceAddress"), map.get("mDeviceName"), map.get("mRssi"));
  }

  @Test
  public void scanAsksForBluetoothAndLocationAndReportsRefusals() throws Exception {
    ShadowActivity activity = shadowOf(page.activity);
    // With Bluetooth off, the plugin asks to enable it with request code 100, and a cancelled
    // answer is reported as type 2.
    shadowOf(adapter).setEnabled(false);
    String id = page.exec("Wristband", "scanWristband");
    until(() -> activity.peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
    assertEquals(100, request.requestCode);
    activity.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
    // The answer is already there after receiveResult, because last() idles and collects it.
    assertAnswer(2, "拒绝开启蓝牙", JsonParser.parseString(page.last(id).text()).getAsJsonObject());

    // The second round gets past Bluetooth and stops at the location request. A denial is answered
    // as type 3.
    shadowOf(adapter).setEnabled(true);
    id = page.exec("Wristband", "scanWristband");
    until(() -> activity.getLastRequestedPermission() != null);
    ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
    assertEquals(Arrays.asList(ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
    page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    assertAnswer(3, "权限拒绝", JsonParser.parseString(page.last(id).text()).getAsJsonObject());
  }

  @Test
  public void connectReportsFailureForABandOutOfRangeAndSuccessForOneInRange() throws Exception {
    // B was never added to bandsInRange, so this connect fails with type 3.
    assertAnswer(3, "手环连接失败", answer("connectWristband", B));
    connect();
  }

  @Test
  public void connectWristbandForMacInitialisesThenConnects() throws Exception {
    band(B, "W2", -60);
    assertAnswer(1, "手环连接成功", answer("connectWristbandForMac", B));
  }

  @Test
  public void disConnectReportsTheDisconnection() throws Exception {
    connect();
    assertAnswer(2, "手环连接断开", answer("disConnect"));
  }

  @Test
  public void getConnectedAnswersBothStates() throws Exception {
    // getConnected answers with plain text rather than a JSON object, in both states.
    String id = page.exec("Wristband", "getConnected");
    until(() -> !page.results(id).isEmpty());
    assertEquals("蓝牙设备未连接", page.last(id).text());
    connect();
    String id2 = page.exec("Wristband", "getConnected");
    until(() -> !page.results(id2).isEmpty());
    assertEquals("蓝牙设备已连接", page.last(id2).text());
  }

  @Test
  public void getCurrentDataGathersTheBandsReadings() throws Exception {
    // The readings are present before connecting, yet getCurrentData fails until a band is
    // connected.
    BleSdkWrapper.currentSport = new HealthSport(at(17, 9), 4321, 2800);
    BleSdkWrapper.currentHeartRate = new HealthHeartRate(at(17, 9), 72, 80, 120, 98);
    BleSdkWrapper.currentTemp = new TempInfo(at(17, 9), 3672, 3590);
    assertEquals("手环未连接或无数据", failure("getCurrentData"));
    connect();
    Locale locale = Locale.getDefault();
    // The German locale is used because it writes a decimal comma. The check on tmpHandler below
    // shows that the temperature still comes out as the number 36.7, whatever the default locale.
    Locale.setDefault(Locale.GERMANY); // a decimal comma
    JsonObject answer;
    try {
      answer = answer("getCurrentData");
    } finally {
      Locale.setDefault(locale);
    }
    assertEquals(0, answer.get("type").getAsInt());
    JsonObject map = answer.getAsJsonObject("result");
    // The sport and heart-rate values pass through unchanged, matched by position: 4321 steps,
    // 2800 distance, then heart rate, diastolic, systolic and oxygen.
    assertEquals(Arrays.asList(4321, 2800, 72, 80, 120, 98), Arrays.asList(
        map.get("totalStepCount").getAsInt(), map.get("totalDistance").getAsInt(), map.get("heartRate").getAsInt(),
        map.get("diastolicPressure").getAsInt(), map.get("systolicPressure").getAsInt(), map.get("oxygen").getAsInt()));
    // A first value of 3672 is reported as 36.7 (3672 / 100 = 36.72, to one decimal). tmpForehead
    // is then left out.
    assertEquals(36.7, map.get("tmpHandler").getAsDouble(), 0);
    assertNull(map.get("tmpForehead"));

    // When the first value is 0, the second one (3590) is sent unchanged as tmpForehead and
    // tmpHandler is left out.
    BleSdkWrapper.currentTemp = new TempInfo(at(17, 9), 0, 3590);
    map = answer("getCurrentData").getAsJsonObject("result");
    assertEquals(3590, map.get("tmpForehead").getAsInt());
    assertNull(map.get("tmpHandler"));
  }

  /** The 17th has the given records (the 16th others); the 18th has none. */
  private void assertHistory(String action, List<?> ofThe17th, String none) throws Exception {
    // Month 5 is sent one-based, as the page sends it, while at() uses Calendar.MAY. The plugin
    // must therefore map it onto Calendar's zero-based months.
    assertEquals("手环未连接或无数据", failure(action, 2024, 5, 17));
    connect();
    JsonObject answer = answer(action, 2024, 5, 17);
    assertEquals(1, answer.get("type").getAsInt());
    // The result is exactly the 17th's records, in the order they were stored; the record of the
    // 16th in the same list is left out.
    assertEquals(new Gson().toJsonTree(ofThe17th), answer.get("result"));
    // A day without records is still a success, but of type 0, with the action's own no-data text.
    assertAnswer(0, none, answer(action, 2024, 5, 18));
  }

  @Test
  public void getHistoryTempAnswersTheAskedDay() throws Exception {
    // Two readings on the 17th (8:30 and 20:30) plus one on the 16th, which must not be returned.
    List<TempInfo> day = Arrays.asList(new TempInfo(at(17, 8), 3650, 0), new TempInfo(at(17, 20), 0, 3610));
    BleSdkWrapper.tempHistory.addAll(day);
    BleSdkWrapper.tempHistory.add(new TempInfo(at(16, 8), 3700, 0));
    assertHistory("getHistoryTemp", day, "没有历史温度数据");
  }

  @Test
  public void getStepHistoryAnswersTheAskedDay() throws Exception {
    List<HealthSportItem> day = Arrays.asList(new HealthSportItem(at(17, 8), 1200, 800), new HealthSportItem(at(17, 9), 300, 200));
    BleSdkWrapper.stepHistory.addAll(day);
    BleSdkWrapper.stepHistory.add(new HealthSportItem(at(16, 8), 900, 600));
    assertHistory("getStepHistory", day, "没有历史步数数据");
  }

  @Test
  public void getSleepHistoryAnswersTheAskedDay() throws Exception {
    List<HealthSleepItem> day = Arrays.asList(new HealthSleepItem(at(17, 1), 2), new HealthSleepItem(at(17, 3), 1));
    BleSdkWrapper.sleepHistory.addAll(day);
    BleSdkWrapper.sleepHistory.add(new HealthSleepItem(at(16, 2), 2));
    assertHistory("getSleepHistory", day, "没有历史睡眠数据");
  }

  @Test
  public void getHeartHistoryAnswersTheAskedDay() throws Exception {
    List<HealthHeartRate> day = Arrays.asList(new HealthHeartRate(at(17, 8), 70, 79, 118, 97), new HealthHeartRate(at(17, 12), 75, 82, 125, 98));
    BleSdkWrapper.heartRateHistory.addAll(day);
    BleSdkWrapper.heartRateHistory.add(new HealthHeartRate(at(16, 8), 68, 77, 115, 96));
    assertHistory("getHeartHistory", day, "没有历史心率数据");
  }
}
