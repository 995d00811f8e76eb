/*
 * Drives StepPlugin's getStepCount action through PageBridge against a Robolectric step-counter
 * sensor and a real TodayStepService, checking that the page gets today's count at once, a further
 * result each time the count changes, and a reset to 0 when the date moves on.
 */
package org.apache.cordova.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.gk.health.app.PageBridge;
import com.today.step.lib.TodayStepService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

// Instrumented, the service's System.currentTimeMillis() follows Robolectric's clock (its date).
@Config(instrumentedPackages = "com.today.step.lib")
@RunWith(RobolectricTestRunner.class)
public class StepPluginTest {
  private ShadowSensorManager sensors;
  private Sensor counter;
  private PageBridge page;

  @Before
  public void setUp() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    counter = SensorBuilder.newBuilder().setType(Sensor.TYPE_STEP_COUNTER).build();
    sensors = shadowOf(app.getSystemService(SensorManager.class));
    // The service's onCreate registers for the default TYPE_STEP_COUNTER sensor, so this sensor
    // must be added before the service is built.
    sensors.addSensor(counter);
    Intent intent = new Intent(app, TodayStepService.class);
    TodayStepService service = Robolectric.buildService(TodayStepService.class, intent).create().get();
    // Binding to TodayStepService now hands back this service's binder, whose local interface is
    // its ISportStepInterface stub.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, TodayStepService.class), service.onBind(intent));
    page = PageBridge.start();
  }

  /**
   * Sends a running total since boot; the service's first reading of a day sets the baseline, so
   * 1000 then 1042 gives 42.
   */
  private void steps(float total) {
    sensors.sendSensorEventToListeners(
        SensorEventBuilder.newBuilder(counter, new float[] {total}).build());
  }

  private List<PageBridge.Result> poll(String id) throws Exception {
    // Runs main-looper work due within 2000 ms before the results are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    return page.results(id);
  }

  private static void assertCount(int count, PageBridge.Result result) {
    assertTrue(result.ok && result.keep);
    assertEquals("n" + count, result.payload);
  }

  @Test
  public void getStepCountSendsTodaysCountThenEachChange() throws Exception {
    steps(1000);
    steps(1042);
    String id = page.exec("StepPlugin", "getStepCount");
    assertEquals(1, page.results(id).size());
    assertCount(42, page.last(id));

    steps(1050);
    assertEquals(2, poll(id).size());
    assertCount(50, page.last(id));

    // A further poll with no new reading must add no result.
    assertEquals(2, poll(id).size());
  }

  @Test
  public void countStartsAgainFromZeroWhenTheDateChanges() throws Exception {
    steps(1000);
    steps(1042);
    String id = page.exec("StepPlugin", "getStepCount");
    assertCount(42, page.last(id));

    // With the date changed the service answers 0 until a reading arrives; 1060 then becomes the
    // new baseline, so 1065 gives 5.
    ShadowSystemClock.advanceBy(Duration.ofDays(1));
    assertEquals(2, poll(id).size());
    assertCount(0, page.last(id));

    steps(1060);
    steps(1065);
    assertEquals(3, poll(id).size());
    assertCount(5, page.last(id));
  }
}
