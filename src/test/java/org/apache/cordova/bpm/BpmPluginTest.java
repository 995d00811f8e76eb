/*
 * Exercises the BpmPlugin actions through PageBridge, with Robolectric's Bluetooth adapter shadow
 * deciding whether Bluetooth is on or supported. Readings and errors are pushed in with
 * BpmBluetooth.monitorMeasured and monitorError, and each test checks the results that reach the
 * page for the action's call id. When Bluetooth is off, an action starts the system enable request
 * with request code 123 and waits for the activity result.
 */
package org.apache.cordova.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.ebelter.bpmsdk.BpmBluetooth;
import com.ebelter.bpmsdk.bean.BpmMesureResult;
import com.gk.health.app.PageBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BpmPluginTest {
  private static void bluetooth(boolean on) {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
  }

  /** Checks the enable request the page's action made, and returns it. */
  private static IntentForResult enableRequest(PageBridge page) {
    // Takes the next activity started for a result, so it must follow the action that started the
    // request.
    IntentForResult request = shadowOf(page.activity).getNextStartedActivityForResult();
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
    assertEquals(123, request.requestCode);
    return request;
  }

  @Test
  public void openBluetoothSucceedsWhenOn() throws Exception {
    bluetooth(true);
    PageBridge page = PageBridge.start();
    PageBridge.Result result = page.last(page.exec("BpmPlugin", "openBluetooth"));
    assertTrue(result.ok);
    // With Bluetooth on, the call succeeds at once and keep is false, which ends it without any
    // enable request.
    assertFalse(result.keep);
  }

  @Test
  public void openBluetoothAsksWhenOffFailsOnRefusalAndWithoutBluetooth() throws Exception {
    bluetooth(false);
    PageBridge page = PageBridge.start();
    String id = page.exec("BpmPlugin", "openBluetooth");
    IntentForResult request = enableRequest(page);
    // Nothing is sent until the activity receives the answer to the enable request.
    assertTrue(page.results(id).isEmpty());
    shadowOf(page.activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
    // A cancelled request fails the call with the plugin's not-enabled text.
    assertEquals("设备蓝牙未打开", page.last(id).text());
    assertFalse(page.last(id).ok);

    id = page.exec("BpmPlugin", "openBluetooth");
    shadowOf(page.activity).receiveResult(enableRequest(page).intent, Activity.RESULT_OK, null);
    assertTrue(page.last(id).ok);

    // Without Bluetooth support the call fails at once with a different text.
    ShadowBluetoothAdapter.setIsBluetoothSupported(false);
    id = page.exec("BpmPlugin", "openBluetooth");
    assertEquals("设备不支持蓝牙", page.last(id).text());
    assertFalse(page.last(id).ok);
  }

  @Test
  public void startBpmWorkSendsEachReadingAsJson() throws Exception {
    bluetooth(true);
    PageBridge page = PageBridge.start();
    String id = page.exec("BpmPlugin", "startBpmWork");
    // Each reading becomes one kept success whose text is JSON with systolic, diastolic, pulse and
    // time, sent in order of arrival.
    BpmBluetooth.monitorMeasured(new BpmMesureResult(128, 84, 71, 1700000000000L));
    BpmBluetooth.monitorMeasured(new BpmMesureResult(119, 77, 65, 1700000600000L));
    List<PageBridge.Result> results = page.results(id);
    assertEquals(2, results.size());
    JSONObject first = new JSONObject(results.get(0).text());
    assertEquals(128, first.getInt("systolic"));
    assertEquals(84, first.getInt("diastolic"));
    assertEquals(71, first.getInt("pulse"));
    assertEquals(1700000000000L, first.getLong("time"));
    assertEquals(119, new JSONObject(results.get(1).text()).getInt("systolic"));
    assertTrue(results.get(0).ok && results.get(0).keep && results.get(1).keep);
  }

  @Test
  public void startBpmWorkSendsMeasureErrorsAndOnlyAsksWhenOff() throws Exception {
    bluetooth(true);
    PageBridge page = PageBridge.start();
    String id = page.exec("BpmPlugin", "startBpmWork");
    // A measure error is sent as a failed result whose payload is the code prefixed with n, so 5
    // gives n5.
    BpmBluetooth.monitorError(5);
    assertFalse(page.last(id).ok);
    assertEquals("n5", page.last(id).payload);
    page.exec("BpmPlugin", "stopBpmWork");

    bluetooth(false);
    id = page.exec("BpmPlugin", "startBpmWork");
    enableRequest(page);
    // While the enable request is still pending, a reading reaches no result.
    BpmBluetooth.monitorMeasured(new BpmMesureResult(128, 84, 71, 1700000000000L));
    assertTrue(page.results(id).isEmpty());
  }

  @Test
  public void stopBpmWorkEndsReadings() throws Exception {
    bluetooth(true);
    PageBridge page = PageBridge.start();
    String start = page.exec("BpmPlugin", "startBpmWork");
    String stop = page.exec("BpmPlugin", "stopBpmWork");
    // After stopBpmWork, a reading reaches neither the start call nor the stop call.
    BpmBluetooth.monitorMeasured(new BpmMesureResult(128, 84, 71, 1700000000000L));
    assertTrue(page.results(start).isEmpty());
    assertTrue(page.results(stop).isEmpty());
  }

  @Test
  public void toggleBpmUnitsSendsOneThenZero() throws Exception {
    PageBridge page = PageBridge.start();
    String id = page.exec("BpmPlugin", "toggleBpmUnits");
    // The first toggle sets monitorUnit to 1 and the second sets it back to 0.
    assertEquals(1, BpmBluetooth.monitorUnit);
    page.exec("BpmPlugin", "toggleBpmUnits");
    assertEquals(0, BpmBluetooth.monitorUnit);
    // toggleBpmUnits sends no result to the page.
    assertNull(page.last(id));
  }
}
