/*
 * OkHttp interceptor that moves each request onto a base URL looked up by the request's host, then
 * adds client, version, language and timezone headers. getBaseUrl does the lookup and refreshes
 * the client configuration once when the host is unknown. resolveRequest chains that lookup with
 * resolveBaseUrl and withHeaders. intercept blocks on that chain and sends the request. On a 502
 * or 504 it refreshes and retries once. When no base URL exists it returns a local 503. The user
 * agent is built on demand and kept in userAgent once a client id is known.
 */
package com.cyletec.internal;

import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.LocaleListCompat;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.text.DecimalFormat;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sets headers and base URL before the request is executed
 */
public class BaseUrlInterceptor implements Interceptor {

    /**
     * Supplies the client id, the host-to-base-URL lookup and the refresh used before a second
     * lookup or a retry.
     */
    private final SyncSource2 clientConfig;
    /**
     * Null until withHeaders builds the string while a client id is known; later requests reuse
     * it.
     */
    private String userAgent;
    /**
     * Its description and label end the user agent string.
     */
    private final LabelledItem appInfo;
    /**
     * At most two fraction digits and no minimum integer digits, with DecimalFormat's default
     * half-even rounding: a scale of 2.625 gives "2.62", and 0.75 gives ".75".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat(".##");

    /**
     * The configured base supplies scheme, host, port and base path. Credentials, query and
     * fragment come from the original URL, and the original path segments are appended after the
     * base path.
     */
    @NonNull
    private HttpUrl resolveBaseUrl(@NonNull Request original, @Nullable String baseUrl) {
        HttpUrl originalUrl = original.url();
        if (baseUrl != null) {
            HttpUrl newUrl = HttpUrl.parse(baseUrl);
            if (newUrl != null) {
                HttpUrl.Builder builder = newUrl.newBuilder()
                        .encodedUsername(originalUrl.encodedUsername())
                        .encodedPassword(originalUrl.encodedPassword())
                        .encodedQuery(originalUrl.encodedQuery())
                        .encodedFragment(originalUrl.encodedFragment());
                // A bare "/" path is a single empty segment. Skipping it keeps the base path as
                // configured.
                if (originalUrl.pathSegments().size() > 0 &&
                        originalUrl.pathSegments().get(0).length() > 0
                ) {
                    for (String s: originalUrl.pathSegments()) {
                        builder.addPathSegment(s);
                    }
                }
                return builder.build();
            }
        }
        // Reached when the base URL is null or does not parse. Inside resolveRequest's map this
        // becomes an error that blockingGet in intercept rethrows.
        throw new IllegalArgumentException("Base url for request is missing or corrupt");
    }

    @NonNull
    private Request withHeaders(@NonNull Request original, @NonNull HttpUrl baseUrl) {
        Request.Builder builder = original.newBuilder();
        builder.url(baseUrl);
        String clientId = clientConfig.getClientId();
        // Sent only when a client id is known. Otherwise the request carries no client id header.
        if (clientId != null) {
            builder.addHeader("x-vibe-client-id", clientId);
        }
        String ua;
        // The user agent holds the client id, SDK version and build, device maker and model,
        // Android release, display scale and the app description and label.
        if (userAgent == null) {
            clientId = clientConfig.getClientId();
            String scale;
            // DecimalFormat is not thread-safe
            synchronized (DECIMAL_FORMAT) {
                // 160 dpi is Android's baseline density, so a stable density of 420 gives a scale
                // of 2.625.
                scale = DECIMAL_FORMAT.format(DisplayMetrics.DENSITY_DEVICE_STABLE / 160f);
            }
            ua = String.format(
                    Locale.ROOT,
                    "Axon Vibe %s/%s(%s) (%s %s; Android %s; Scale/%s) %s/%s",
                    clientId,
                    "17.18.0",
                    7573,
                    Build.MANUFACTURER,
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    scale,
                    appInfo.getDescription(),
                    appInfo.getLabel()
            );
            // only cache the user agent once the client id is known
            if (clientId != null) {
                userAgent = ua;
            }
        } else {
            ua = userAgent;
        }
        // These are added to every request. addHeader appends rather than replaces, so a header of
        // the same name already on the original is kept alongside.
        builder
                .addHeader("user-agent", ua)
                .addHeader("x-vibesdk-version", "17.18.0")
                .addHeader("x-vibesdk-build", Integer.toString(7573))
                .addHeader("accept-language", acceptLanguageHeader())
                .addHeader("x-vibe-timezone", ZoneId.systemDefault().getId());
        return builder.build();
    }

    /**
     * @param clientConfig client configuration
     * @param appInfo      application information used in the user agent
     */
    public BaseUrlInterceptor(SyncSource2 clientConfig, LabelledItem appInfo) {
        this.clientConfig = clientConfig;
        this.appInfo = appInfo;
    }

    /**
     * Empty when the host has no base URL even after a refresh.
     */
    @NonNull
    private Maybe<Request> resolveRequest(@NonNull Request original) {
        HttpUrl originalUrl = original.url();
        return getBaseUrl(originalUrl.host())
                .map(newBaseUrl -> resolveBaseUrl(original, newBaseUrl))
                .map(newUrl -> withHeaders(original, newUrl));
    }

    /**
     * calculates the Accept-Language header
     *
     * @return the Accept-Language header value
     */
    @NonNull
    public static String acceptLanguageHeader() {
        // Language codes only, in the device's preference order, for the Accept-Language header.
        List<String> languages = deviceLanguages();
        if (languages.isEmpty()) {
            // No usable device language: the default locale's language code is sent alone, without
            // a weight.
            return Locale.getDefault().getLanguage();
        }
        // A one-element array so the lambda can lower the weight. The first language has an
        // implicit weight of 1, and each later one is 0.1 lower: en, fr, de gives "en, fr;q=0.9,
        // de;q=0.8". With the six-language cap, the lowest weight is 0.5.
        float[] q = {1};
        return languages.get(0) +
                languages.stream()
                        .skip(1)
                        .map(language -> String.format(Locale.ENGLISH, ", %s;q=%.1f", language, (q[0] -= .1f)))
                        .collect(Collectors.joining(""));
    }

    private static List<String> deviceLanguages() {
        // Region is dropped, so en-GB and en-US both become "en" and are kept once. Empty codes
        // are removed, and the first six remain.
        LocaleListCompat locales = LocaleListCompat.getAdjustedDefault();
        return IntStream.range(0, locales.size())
                .mapToObj(locales::get)
                .filter(Objects::nonNull)
                .map(Locale::getLanguage)
                .filter(lang -> lang.length() > 0)
                .distinct()
                .limit(6)
                .collect(Collectors.toList());
    }

    /**
     * Tries the configured mapping for the host first. Only if that is empty does it refresh,
     * ignore any refresh error and look again. defer keeps refresh() from being called when the
     * chain is assembled.
     */
    @NonNull
    final Maybe<String> getBaseUrl(@NonNull String original) {
        return clientConfig
                .findBaseUrl(original)
                .switchIfEmpty(Maybe.defer(() -> clientConfig
                        .refresh()
                        .onErrorComplete(t -> true)
                        .andThen(clientConfig.findBaseUrl(original))))
                .doOnSuccess(r -> {

                });
    }

    @NonNull
    @Override
    public final Response intercept(@NonNull Interceptor.Chain chain) {
        Request originalRequest = chain.request();
        // On 502 or 504, the request is retried once after a refresh. If the host still has no
        // base URL, a 503 "base url unknown" with an empty text body is returned without any
        // network call. A network IOException comes out of blockingGet wrapped in a
        // RuntimeException.
        return resolveRequest(originalRequest)
                .flatMapSingle(request -> Single
                        .just(chain.proceed(request))
                        .flatMap(response -> {
                            final int code = response.code();
                            // Any status other than 502 and 504, including other errors, is
                            // returned unchanged.
                            if (502 != code && 504 != code) {
                                return Single.just(response);
                            }
                            // The first response is kept in memory and closed, as the client
                            // refuses a retry while it is open.
                            final Response first = response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build();
                            response.close();
                            // The retry re-resolves the URL and headers after the refresh. An
                            // empty lookup becomes an IllegalStateException. onErrorReturnItem
                            // then returns the buffered first response for that case or for any
                            // refresh or network error.
                            return clientConfig
                                    .refresh()
                                    .andThen(resolveRequest(originalRequest)
                                            .flatMapSingle(retry -> Single.just(chain.proceed(retry)))
                                            .switchIfEmpty(Single.error(new IllegalStateException("Unexpected error"))))
                                    .onErrorReturnItem(first);
                        }))
                .switchIfEmpty(Single.just(new Response.Builder()
                        .request(originalRequest)
                        .protocol(Protocol.HTTP_1_1)
                        .code(503)
                        .message("base url unknown")
                        .body(ResponseBody.create(new byte[0], MediaType.parse("text/plain")))
                        .build()))
                .blockingGet();
    }
}
