package de.dalridor;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.startup.InitializationProvider;

import com.getcapacitor.MessageHandler;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Plays the host's part for the app under Robolectric: starts the backend stand-in, points the
 * SDK at it, starts MainActivity as the launcher would, and talks to the page's side of the
 * Capacitor bridge: plugin calls are posted to Capacitor's message handler as the page's
 * JavaScript posts them, and pushes are handed to ZupoMessagingService as Firebase hands them.
 * Tests use it with {@code @Config(shadows = AppHost.RecordingWebView.class)}.
 */
public final class AppHost {

    /** The app's client key for the backend (res/values/strings.xml). */
    public static final String API_KEY = "dalridor-app";
    public static final Path SEED = Path.of("stubs/backend/seed.json");

    private static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger CALL_IDS = new AtomicInteger(1000);

    private final BackendServer backend;
    private ActivityController<MainActivity> controller;
    private int scriptsRead;
    private final List<JSONObject> events = new ArrayList<>();

    /** Records every script the bridge evaluates in the page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private AppHost(BackendServer backend) {
        this.backend = backend;
    }

    /** Starts the backend stand-in and points the SDK's API base URL at it. */
    public static AppHost backend() throws IOException {
        if (Boolean.getBoolean("apphost.log")) {
            ShadowLog.stream = System.out;
        }
        SCRIPTS.clear();
        final BackendServer backend = BackendServer.start(API_KEY, SEED);
        final ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.cyletec.sdk.api_base_url", backend.baseUrl());
        final PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return new AppHost(backend);
    }

    /** The backend, then MainActivity as the launcher starts it. */
    public static AppHost start() throws Exception {
        final AppHost host = backend();
        // Android creates the manifest's content providers when the process starts; App Startup's
        // provider runs the SDK's initializer.
        Robolectric.setupContentProvider(InitializationProvider.class, "de.dalridor.androidx-startup");
        host.controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.await(() -> host.activity().getBridge() != null, "the bridge");
        return host;
    }

    public BackendServer backendServer() {
        return backend;
    }

    public MainActivity activity() {
        return controller.get();
    }

    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    /**
     * Posts a plugin call as the page does and waits for its answer: the object the bridge hands
     * to window.Capacitor.fromNative, with success, data or error.
     */
    public JSONObject call(String plugin, String method, JSONObject options) throws Exception {
        final String id = post(plugin, method, options);
        final JSONObject[] answer = new JSONObject[1];
        await(() -> (answer[0] = answer(id)) != null, plugin + "." + method);
        return answer[0];
    }

    /** Posts a plugin call as the page does; the call's id, for {@link #answer}. */
    public String post(String plugin, String method, JSONObject options) throws JSONException {
        final String id = Integer.toString(CALL_IDS.incrementAndGet());
        final JSONObject message = new JSONObject()
                .put("callbackId", id)
                .put("pluginId", plugin)
                .put("methodName", method)
                .put("options", options == null ? new JSONObject() : options);
        final WebView webView = activity().getBridge().getWebView();
        final MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        handler.postMessage(message.toString());
        return id;
    }

    public JSONObject call(String plugin, String method) throws Exception {
        return call(plugin, method, new JSONObject());
    }

    /** Hands a push to the app's messaging service as Firebase does: on a thread of its own. */
    public void push(Map<String, String> data) throws Exception {
        final Bundle bundle = new Bundle();
        data.forEach(bundle::putString);
        bundle.putString("from", "dalridor-sender");
        final ZupoMessagingService service = Robolectric.setupService(ZupoMessagingService.class);
        final Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage(bundle)));
        delivery.start();
        await(() -> !delivery.isAlive(), "the push");
    }

    /** The window events the bridge sent to the page since the last call, with their data. */
    public List<JSONObject> events(String name) throws JSONException {
        readScripts();
        final List<JSONObject> named = new ArrayList<>();
        for (JSONObject event : events) {
            if (name.equals(event.getString("name"))) {
                named.add(event);
            }
        }
        return named;
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition, String what) throws TimeoutException {
        final long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new TimeoutException("no answer for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new TimeoutException("interrupted");
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer to the posted call, or null while it has none. */
    public JSONObject answer(String id) {
        for (String script : SCRIPTS) {
            final JSONObject answer = payload(script, "window.Capacitor.fromNative(");
            if (answer != null && id.equals(answer.optString("callbackId"))) {
                return answer;
            }
        }
        return null;
    }

    private void readScripts() throws JSONException {
        for (; scriptsRead < SCRIPTS.size(); scriptsRead++) {
            final String script = SCRIPTS.get(scriptsRead);
            final String prefix = "window.Capacitor.triggerEvent(\"";
            if (script.startsWith(prefix)) {
                final String name = script.substring(prefix.length(), script.indexOf('"', prefix.length()));
                final int data = script.indexOf(", {");
                events.add(new JSONObject()
                        .put("name", name)
                        .put("data", data < 0 ? new JSONObject()
                                : new JSONObject(script.substring(data + 2, script.lastIndexOf(')')))));
            }
        }
    }

    private static JSONObject payload(String script, String prefix) {
        if (!script.startsWith(prefix)) {
            return null;
        }
        try {
            return new JSONObject(script.substring(prefix.length(), script.lastIndexOf(')')));
        } catch (JSONException e) {
            return null;
        }
    }
}
