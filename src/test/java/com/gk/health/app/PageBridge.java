package com.gk.health.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: starts the launcher activity on its Cordova host, opens the JS bridge as cordova.js
 * does, sends actions as {@code cordova.exec} does and decodes what the native side sends back.
 */
public final class PageBridge {
  public static final String START_PAGE = "file:///android_asset/www/index.html";

  /** One result that the page receives. */
  public static final class Result {
    public final boolean ok;
    public final boolean keep;
    public final int status;
    public final String callbackId;
    /** The payload as cordova.js reads it: 's'+text, a JSON text, 'n'+number, 't'/'f', 'N'. */
    public final String payload;

    Result(boolean ok, boolean keep, int status, String callbackId, String payload) {
      this.ok = ok;
      this.keep = keep;
      this.status = status;
      this.callbackId = callbackId;
      this.payload = payload;
    }

    /** The text of a string payload, or the payload itself. */
    public String text() {
      return payload.startsWith("s") ? payload.substring(1) : payload;
    }

    @Override
    public String toString() {
      return (ok ? "S" : "F") + (keep ? "1" : "0") + status + " " + callbackId + " " + payload;
    }
  }

  public final ActivityController<MainActivity> controller;
  public final MainActivity activity;
  public final CordovaWebView appView;
  public final WebView webView;
  private final ExposedJsApi api;
  private final int secret;
  private int nextId;
  private final Map<String, List<Result>> byCallback = new LinkedHashMap<>();

  private PageBridge() throws Exception {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    Field field = CordovaActivity.class.getDeclaredField("appView");
    field.setAccessible(true);
    appView = (CordovaWebView) field.get(activity);
    webView = (WebView) appView.getView();
    ShadowWebView shadow = shadowOf(webView);
    // The page has started and loaded, as a WebView reports it: this also ends Cordova's load
    // timeout, whose error dialog would otherwise open during a later test.
    shadow.getWebViewClient().onPageStarted(webView, START_PAGE, null);
    shadow.getWebViewClient().onPageFinished(webView, START_PAGE);
    api = (ExposedJsApi) shadow.getJavascriptInterface("_cordovaNative");
    JsPromptResult prompt = new JsPromptResult(result -> { });
    shadow.getWebChromeClient().onJsPrompt(webView, START_PAGE, "", "gap_init:0", prompt);
    secret = Integer.parseInt(prompt.getStringResult());
  }

  /** Starts MainActivity and opens the bridge. */
  public static PageBridge start() throws Exception {
    return new PageBridge();
  }

  public PluginManager pluginManager() {
    return appView.getPluginManager();
  }

  /** Sends {@code cordova.exec(ok, fail, service, action, args)}; returns its callback id. */
  public String exec(String service, String action, Object... args) throws Exception {
    String callbackId = service + (nextId++);
    collect(api.exec(secret, service, action, callbackId, new JSONArray(args).toString()));
    return callbackId;
  }

  /** Runs what is due on the main thread and collects what the native side queued. */
  public PageBridge idle() throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    String messages;
    while ((messages = api.retrieveJsMessages(secret, false)) != null) {
      collect(messages);
    }
    return this;
  }

  /** Every result that reached the page for a callback id, in order. */
  public List<Result> results(String callbackId) throws Exception {
    idle();
    List<Result> list = byCallback.get(callbackId);
    return list == null ? new ArrayList<>() : list;
  }

  /** The newest result for a callback id, or null. */
  public Result last(String callbackId) throws Exception {
    List<Result> list = results(callbackId);
    return list.isEmpty() ? null : list.get(list.size() - 1);
  }

  private void collect(String encoded) {
    if (encoded == null) {
      return;
    }
    int at = 0;
    while (at < encoded.length() && encoded.charAt(at) != '*') {
      int space = encoded.indexOf(' ', at);
      int length = Integer.parseInt(encoded.substring(at, space));
      String message = encoded.substring(space + 1, space + 1 + length);
      at = space + 1 + length;
      if (message.charAt(0) != 'S' && message.charAt(0) != 'F') {
        continue;
      }
      int first = message.indexOf(' ');
      int second = message.indexOf(' ', first + 1);
      String callbackId = message.substring(first + 1, second);
      Result result = new Result(message.charAt(0) == 'S', message.charAt(1) == '1',
          Integer.parseInt(message.substring(2, first)), callbackId, message.substring(second + 1));
      byCallback.computeIfAbsent(callbackId, k -> new ArrayList<>()).add(result);
    }
  }
}
