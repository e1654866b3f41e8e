/*
 * Times each OkHttp call and reports the result to a metrics sink. The factory creates one
 * listener per call, and the event callbacks stamp System.nanoTime at the start of the call, DNS,
 * connect and request headers. The response seen at response-header end is kept so that callEnd
 * can report latency through reportCall, which also submits an error metric for status codes of
 * 400 and above. Connect, request and response failures are submitted at once as network errors.
 * The stamps are plain fields, so a listener serves only the call it was created for.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.NetworkError;
import com.cyletec.data.api.model.metrics.NetworkLatencyMetric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class MetricsEventListener extends EventListener {
    /**
     * Receives every latency and error metric this listener produces.
     */
    private final MetricsSink2 sink;

    /**
     * Each stamp stays 0 until its phase starts, and reportCall relies on that default.
     */
    private long callStartNanos;
    private long dnsStartNanos;
    private long dnsEndNanos;
    private long connectStartNanos;
    private long connectEndNanos;
    private long requestHeadersStartNanos;
    /**
     * Latest response whose headers arrived. It stays null when the call fails before any
     * response, and callEnd then reports nothing.
     */
    private Response response;

    private MetricsEventListener(MetricsSink2 sink, String domain) {
        this.sink = sink;
    }

    @Override
    public final void callStart(Call call) {
        // Start point of the total time.
        callStartNanos = System.nanoTime();
        call.request();
    }

    @Override
    public final void callEnd(Call call) {
        if (response != null) {
            reportCall(call, response);
        }
    }

    @Override
    public final void proxySelectStart(Call call, HttpUrl url) {
    }

    @Override
    public final void proxySelectEnd(Call call, HttpUrl url, List<Proxy> proxies) {
    }

    @Override
    public final void dnsStart(Call call, String domainName) {
        dnsStartNanos = System.nanoTime();
    }

    @Override
    public final void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        dnsEndNanos = System.nanoTime();
    }

    @Override
    public final void cacheConditionalHit(Call call, Response cachedResponse) {
    }

    @Override
    public final void cacheHit(Call call, Response response) {
    }

    @Override
    public final void cacheMiss(Call call) {
    }

    @Override
    public final void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStartNanos = System.nanoTime();
    }

    @Override
    public final void secureConnectStart(Call call) {
    }

    @Override
    public final void secureConnectEnd(Call call, Handshake handshake) {
    }

    @Override
    public final void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                                 Protocol protocol) {
        // When several routes are tried, each connectStart overwrites the earlier stamp, so the
        // connection time covers only the last attempt.
        connectEndNanos = System.nanoTime();
    }

    @Override
    public final void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                                    Protocol protocol, IOException ioe) {
        // Submitted at once. OkHttp may still try another route and succeed, in which case callEnd
        // also reports latency.
        sink.submitMetric(new NetworkError.Builder(call, ioe).build());
    }

    @Override
    public final void connectionAcquired(Call call, Connection connection) {
    }

    @Override
    public final void connectionReleased(Call call, Connection connection) {
    }

    @Override
    public final void requestHeadersStart(Call call) {
        requestHeadersStartNanos = System.nanoTime();
    }

    @Override
    public final void requestHeadersEnd(Call call, Request request) {
    }

    @Override
    public final void requestBodyStart(Call call) {
    }

    @Override
    public final void requestBodyEnd(Call call, long byteCount) {
    }

    @Override
    public final void canceled(Call call) {
    }

    @Override
    public final void requestFailed(Call call, IOException ioe) {
        sink.submitMetric(new NetworkError.Builder(call, ioe).build());
    }

    @Override
    public final void responseHeadersStart(Call call) {
    }

    @Override
    public final void responseHeadersEnd(Call call, Response response) {
        // With redirects or retries, a later response replaces the earlier one, so the report
        // describes the final response.
        this.response = response;
    }

    @Override
    public final void responseBodyStart(Call call) {
    }

    @Override
    public final void responseBodyEnd(Call call, long byteCount) {
    }

    @Override
    public final void responseFailed(Call call, IOException ioe) {
        sink.submitMetric(new NetworkError.Builder(call, ioe).build());
    }

    @Override
    public final void satisfactionFailure(Call call, Response response) {
        // When a cache-only request cannot be served from the cache, OkHttp passes a 504 response
        // here, so reportCall also submits an error metric.
        reportCall(call, response);
    }

    /**
     * A phase that never ran, such as DNS on a reused connection, leaves both stamps at 0 and
     * reports 0 ms. Example: connect start 1000000000 and end 1045000000 give 45 ms. Request time
     * runs from header start to now, or is 0 ms if request headers never started.
     */
    private void reportCall(Call call, Response response) {
        final NetworkLatencyMetric.Builder builder = new NetworkLatencyMetric.Builder(call, response);
        long finished = System.nanoTime();
        long requestStart = requestHeadersStartNanos != 0 ? requestHeadersStartNanos : finished;
        sink.submitMetric(builder
                .withConnectionTime(TimeUnit.NANOSECONDS.toMillis(connectEndNanos - connectStartNanos))
                .withDnsLookupTime(TimeUnit.NANOSECONDS.toMillis(dnsEndNanos - dnsStartNanos))
                .withRequestTime(TimeUnit.NANOSECONDS.toMillis(finished - requestStart))
                .withTotalTime(TimeUnit.NANOSECONDS.toMillis(finished - callStartNanos))
                .build());
        // Every reported response gets a latency metric, and error statuses add a second metric on
        // top; a 404 produces both.
        if (response.code() >= 400) {
            sink.submitMetric(new NetworkError.Builder(call, response).build());
        }
    }

    /**
     * Builds a new listener for each call so that per-call stamps are never shared between calls.
     */
    public static final class Factory implements EventListener.Factory {

        private final MetricsSink2 sink;

        public Factory(MetricsPublisher sink) {
            this.sink = sink;
        }

        @Override
        public final EventListener create(Call call) {
            return new MetricsEventListener(sink, call.request().url().host());
        }
    }
}
