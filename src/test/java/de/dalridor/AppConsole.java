package de.dalridor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyletec.capacitor.MainPlugin;
import com.cyletec.di.CyleTecModules;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.vibe.VibeSdk;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start command (start.sh): starts the backend stand-in and the app under Robolectric, then
 * reads lines from the file named by -Dinput (standard input without it) and plays the host's part
 * for each:
 * <pre>
 *   CyleTecMain getState {}                         a plugin call, as the web page posts it
 *   push {"vibe": "{\"title\":\"Hi\"}"}              a push's data map, as Firebase hands it
 *   sdk Bookmarks fetchJourneyBookmarks []          a native module call on VibeSdk.getInstance()
 *   pause / resume                                  the user leaves the app / comes back to it
 *   back                                            the user presses back
 * </pre>
 * It prints each call's resolved or rejected payload and, after each line, the VIBE_STATE_CHANGED
 * events, the screens opened, the notifications posted, the answers of calls still open, and the
 * requests and SMS of the backend stand-in since the line before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class AppConsole {

    private static final Class<?>[] CALLBACKS = {VibeApiSingleCallback.class, VibeApiErrorCallback.class,
            VibeApiCompletableCallback.class, VibeApiObserver.class};

    @Test
    public void run() throws Exception {
        // A phone's app runs in the process its package names; Robolectric leaves the name unset,
        // and WorkManager then takes the app for a secondary process and schedules no job.
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        final AppHost host = AppHost.start();
        System.out.println("backend " + host.backendServer().baseUrl());
        final String input = System.getProperty("input");
        try (Reader reader = input == null || input.isEmpty()
                ? new InputStreamReader(System.in) : Files.newBufferedReader(Path.of(input))) {
            final BufferedReader lines = new BufferedReader(reader);
            String line;
            while ((line = lines.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    run(host, line);
                    printAnswers(host);
                } catch (Exception e) {
                    System.out.println("! " + line + ": " + e);
                }
                printEffects(host);
            }
        }
        host.stop();
    }

    private void run(AppHost host, String line) throws Exception {
        final String[] words = line.split("\\s+", 3);
        if (words[0].equals("push")) {
            final JSONObject data = new JSONObject(line.substring(4).trim());
            final Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                map.put(key, data.getString(key));
            }
            host.push(map);
            System.out.println("push delivered " + data);
        } else if (words[0].equals("pause")) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.activity());
        } else if (words[0].equals("resume")) {
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.activity());
        } else if (words[0].equals("back")) {
            pressBack(host);
        } else if (words[0].equals("sdk")) {
            final String[] call = words[2].split("\\s+", 2);
            callModule(words[1], call[0], call.length > 1 ? call[1] : "[]");
        } else {
            final JSONObject options = new JSONObject(words.length > 2 ? words[2] : "{}");
            final String id = host.post(words[0], words[1], options);
            openCalls.put(id, words[0] + "." + words[1]);
            // A call that opens a screen stays open until the user leaves it.
            final int screens = ShadowDialog.getShownDialogs().size();
            AppHost.await(() -> host.answer(id) != null || ShadowDialog.getShownDialogs().size() > screens
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, line);
        }
    }

    /** Plugin calls posted and not yet answered, by id. */
    private final Map<String, String> openCalls = new LinkedHashMap<>();

    private void printAnswers(AppHost host) throws Exception {
        for (Iterator<Map.Entry<String, String>> calls = openCalls.entrySet().iterator(); calls.hasNext(); ) {
            final Map.Entry<String, String> call = calls.next();
            final JSONObject answer = host.answer(call.getKey());
            if (answer != null) {
                System.out.println(call.getValue() + " " + (answer.getBoolean("success")
                        ? "resolved " + answer.opt("data") : "rejected " + answer.opt("error")));
                calls.remove();
            }
        }
    }

    /** The back key goes to the window on top: the dialog shown, else the activity. */
    private static void pressBack(AppHost host) {
        Window.Callback window = host.activity();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                window = dialog;
            }
        }
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int eventsPrinted;
    private int requestsPrinted;
    private int metricsPrinted;
    private final Set<Notification> notificationsPrinted = Collections.newSetFromMap(new IdentityHashMap<>());
    private int smsPrinted;
    private final Set<Dialog> screensPrinted = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Gives the line's work a second to settle, then prints what it brought about. */
    private void printEffects(AppHost host) throws Exception {
        final long end = System.currentTimeMillis() + 1_000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            announceNetwork();
            Thread.sleep(10);
        }
        final List<JSONObject> events = host.events(MainPlugin.VIBE_STATE_CHANGED);
        for (; eventsPrinted < events.size(); eventsPrinted++) {
            System.out.println("event " + MainPlugin.VIBE_STATE_CHANGED + " " + events.get(eventsPrinted).get("data"));
        }
        printScreens(host);
        printAnswers(host);
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notificationsPrinted.add(notification)) {
                System.out.println("notification " + notification.getChannelId() + " \""
                        + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
        }
        final List<String> requests = host.backendServer().state().requests();
        for (; requestsPrinted < requests.size(); requestsPrinted++) {
            System.out.println("backend " + requests.get(requestsPrinted));
        }
        final List<String> sms = host.backendServer().state().smsSent();
        for (; smsPrinted < sms.size(); smsPrinted++) {
            System.out.println("backend sms " + sms.get(smsPrinted));
        }
        final List<JsonNode> metrics = host.backendServer().state().sdkEvents();
        for (; metricsPrinted < metrics.size(); metricsPrinted++) {
            System.out.println("backend sdk-event " + metrics.get(metricsPrinted));
        }
    }

    /** The dialogs shown and activities started since the line before, with their web view's address. */
    private void printScreens(AppHost host) {
        for (Fragment fragment : host.activity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && screensPrinted.add(((DialogFragment) fragment).getDialog())) {
                final WebView webView = findWebView(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
                System.out.println("screen " + fragment.getClass().getName()
                        + (webView == null ? "" : " " + shadowOf(webView).getLastLoadedUrl()));
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("screen " + intent);
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private final Set<ConnectivityManager.NetworkCallback> networkCallbacks = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Android tells a network callback of the connected network as soon as it is registered;
     * Robolectric does not, so WorkManager would hold every job that needs the network.
     */
    private void announceNetwork() {
        final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (networkCallbacks.add(callback)) {
                final Network network = connectivity.getActiveNetwork();
                callback.onAvailable(network);
                callback.onCapabilitiesChanged(network, homeWifi());
                callback.onBlockedStatusChanged(network, false);
            }
        }
    }

    private static NetworkCapabilities homeWifi() {
        final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(capabilities).addCapability(capability);
        }
        return capabilities;
    }

    /**
     * Calls a module method with the arguments read by the SDK's ObjectMapper, and callbacks that
     * print what they are given.
     */
    private static void callModule(String module, String method, String arguments) throws Exception {
        final ObjectMapper mapper = CyleTecModules.getInstance().getServices().getObjectMapper();
        final JsonNode args = mapper.readTree(arguments);
        // The module classes are not public: their methods are called through the public interfaces.
        final Method getter = VibeSdk.Instance.class.getMethod("get" + module);
        final Object target = getter.invoke(VibeSdk.getInstance());
        final String name = module + "." + method;
        final AtomicReference<String> outcome = new AtomicReference<>();
        IllegalArgumentException unconverted = null;
        candidates:
        for (Method candidate : getter.getReturnType().getMethods()) {
            if (!candidate.getName().equals(method) || countValues(candidate) != args.size()) {
                continue;
            }
            final Type[] types = candidate.getGenericParameterTypes();
            final Object[] values = new Object[types.length];
            int arg = 0;
            for (int i = 0; i < types.length; i++) {
                final Class<?> type = candidate.getParameterTypes()[i];
                try {
                    values[i] = isCallback(type) ? callback(type, name, mapper, outcome)
                            : mapper.convertValue(args.get(arg++), mapper.constructType(types[i]));
                } catch (IllegalArgumentException e) {
                    // The values are meant for an overload with other parameter types.
                    unconverted = e;
                    continue candidates;
                }
            }
            final Object result = candidate.invoke(target, values);
            if (candidate.getReturnType() != void.class || countValues(candidate) == types.length) {
                System.out.println(name + " returned"
                        + (candidate.getReturnType() == void.class ? "" : " " + mapper.writeValueAsString(result)));
                return;
            }
            AppHost.await(() -> outcome.get() != null, name);
            System.out.println(outcome.get());
            return;
        }
        if (unconverted != null) {
            throw unconverted;
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private static int countValues(Method method) {
        int values = 0;
        for (Class<?> type : method.getParameterTypes()) {
            values += isCallback(type) ? 0 : 1;
        }
        return values;
    }

    private static boolean isCallback(Class<?> type) {
        for (Class<?> callback : CALLBACKS) {
            if (callback.isAssignableFrom(type)) {
                return true;
            }
        }
        return false;
    }

    private static Object callback(Class<?> type, String name, ObjectMapper mapper, AtomicReference<String> outcome) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
            }
            final String text;
            if (method.getName().equals("onError")) {
                text = name + " error " + args[0];
            } else if (args == null || args.length == 0) {
                text = name + " completed";
            } else {
                text = name + (method.getName().equals("onUpdate") ? " update " : " result ")
                        + mapper.writeValueAsString(args[0]);
            }
            if (method.getName().equals("onUpdate")) {
                System.out.println(text);
            }
            outcome.compareAndSet(null, text);
            return null;
        });
    }
}
