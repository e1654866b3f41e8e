package com.cyletec.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the device identifier of the configured account to each request, in the
 * x-vibe-device-id header.
 */
public class ContextInterceptor implements Interceptor {
    private final AccountConfig accountConfig;

    public ContextInterceptor(final AccountConfig accountConfig) {
        this.accountConfig = accountConfig;
    }

    @Override
    public final Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();
        final String deviceId = accountConfig.getUserId();
        // A request that already names a device, or a device without an identifier, is sent as is.
        if (deviceId == null || request.header("x-vibe-device-id") != null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("x-vibe-device-id", deviceId).build());
    }
}
