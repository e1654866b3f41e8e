package com.cyletec.service;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyletec.R;
import com.cyletec.di.CyleTecModules;
import com.cyletec.internal.MetricsPublisher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Plays the nudge details page and its user while a plugin call waits for the dialog: the page
 * answers the SDK's calls into it with true, and the user's steps run on the main thread.
 */
public final class NudgePage {

    /** The scripts the SDK evaluated in the page, in order. */
    public final List<String> scripts = new CopyOnWriteArrayList<>();
    /** The types of the metrics the SDK submitted. */
    public final List<String> metrics = new CopyOnWriteArrayList<>();
    private String lastScript;

    public NudgePage() {
        ((MetricsPublisher) CyleTecModules.getInstance().getServices().getEventSink()).getMetricsStream()
                .subscribe(metric -> metrics.add(metric.getType().name()));
    }

    /** Runs the step on the main thread every 20 ms, while the test waits, until it returns true. */
    public static void meanwhile(BooleanSupplier step) {
        final Handler main = new Handler(Looper.getMainLooper());
        final AtomicBoolean done = new AtomicBoolean();
        final Thread ticker = new Thread(() -> {
            final long end = System.currentTimeMillis() + 30_000;
            while (!done.get() && System.currentTimeMillis() < end) {
                main.post(() -> {
                    if (!done.get() && step.getAsBoolean()) {
                        done.set(true);
                    }
                });
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
    }

    /** The nudge details dialog shown over the activity, or null. */
    public static NudgeDetailDialogFragment dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NudgeDetailDialogFragment) {
                return (NudgeDetailDialogFragment) fragment;
            }
        }
        return null;
    }

    /** The web view of the details fragment in the dialog, or null. */
    public static WebView webView(FragmentActivity activity) {
        final NudgeDetailDialogFragment dialog = dialog(activity);
        final Fragment details = dialog == null ? null
                : dialog.getChildFragmentManager().findFragmentById(R.id.fragment_placeholder);
        return details == null || details.getView() == null ? null
                : details.getView().findViewById(R.id.content_view);
    }

    /** The page finished loading what the web view loaded last. */
    public static void finishLoading(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    /** Answers the script the SDK evaluated last, if not yet answered; true when one was. */
    public boolean answer(WebView webView) {
        final String script = shadowOf(webView).getLastEvaluatedJavascript();
        final ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
        if (script == null || script == lastScript) {
            return false;
        }
        lastScript = script;
        scripts.add(script);
        if (callback != null) {
            callback.onReceiveValue("true");
        }
        return true;
    }

    public boolean answered(String prefix) {
        return scripts.stream().anyMatch(script -> script.startsWith(prefix));
    }

    /** The page navigates to the URL, as a tap on a link does; true when the SDK kept it from loading. */
    public static boolean tap(WebView webView, String url) {
        final Uri uri = Uri.parse(url);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return uri;
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        });
    }
}
