/*
 * Starts the main activity through PageBridge and checks the Cordova host: the start page is the
 * last URL loaded, five service names map to their plugin classes, and www/cordova.js is packaged.
 */
package com.gk.health.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startLoadsTheStartPageAndRegistersTheFivePlugins() throws Exception {
    PageBridge page = PageBridge.start();

    assertEquals(PageBridge.START_PAGE, shadowOf(page.webView).getLastLoadedUrl());
    // PluginManager keeps its registered entries in the private field entryMap, so it is read by
    // reflection; if Cordova renames that field, this lookup throws.
    Field field = PluginManager.class.getDeclaredField("entryMap");
    field.setAccessible(true);
    @SuppressWarnings("unchecked")
    Map<String, PluginEntry> entries = (Map<String, PluginEntry>) field.get(page.pluginManager());
    assertEquals("com.ixtatec.cordova.IxtatecPlugin", entries.get("IxtatecPlugin").pluginClass);
    assertEquals("org.apache.cordova.step.StepPlugin", entries.get("StepPlugin").pluginClass);
    assertEquals("org.apache.cordova.bpm.BpmPlugin", entries.get("BpmPlugin").pluginClass);
    assertEquals("com.gallelio.wristband.Wristband", entries.get("Wristband").pluginClass);
    assertEquals("com.lanrinex.android.VpbHealth", entries.get("VpbHealth").pluginClass);
    // Reading one byte that is not -1 shows that the asset exists and is not empty.
    try (InputStream js = page.activity.getAssets().open("www/cordova.js")) {
      assertTrue(js.read() >= 0);
    }
  }
}
