/*
 * OkHttp interceptor that adds the header x-debug: true to each outgoing request while the
 * FeatureToggle is enabled, and passes other requests through unchanged.
 */
package com.cyletec.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DebugHeaderInterceptor implements Interceptor {
    private final FeatureToggle debugSettings;

    public DebugHeaderInterceptor(final FeatureToggle debugSettings) {
        this.debugSettings = debugSettings;
    }
    @Override
    public final Response intercept(final Chain chain)
            throws IOException {
        final Request request = chain.request();
        // The toggle is read on each request, so switching it affects the next call without
        // rebuilding the client.
        if (debugSettings.isEnabled()) {
            final Request.Builder builder = request.newBuilder();
            builder.addHeader("x-debug", "true");

            return chain.proceed(builder.build());
        }

        return chain.proceed(request);
    }
}
