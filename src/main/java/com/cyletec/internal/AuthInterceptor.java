/*
 * Adds app id and API key headers to OkHttp requests whose host the host filter recognises, and
 * otherwise answers locally with a 401. intercept looks up the host first, then the stored key.
 * Only when both are found does it call addAuthHeaders, which sends the request down the chain.
 * The reactive chain is resolved with blockingGet on the calling thread.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AuthInterceptor implements Interceptor {

  private final LabelledItem appInfo;

  private final SettingsStore apiKeys;

  private final SyncSource2 hostFilter;

  public AuthInterceptor(
      final LabelledItem appInfo,
      final SettingsStore apiKeys,
      final SyncSource2 hostFilter) {
    this.appInfo = appInfo;
    this.apiKeys = apiKeys;
    this.hostFilter = hostFilter;
  }

  @Override
  public final Response intercept(final Chain chain) {
    final var originalRequest = chain.request();

    // Completes empty when the host is not recognised. That falls through to the outer
    // switchIfEmpty below, so nothing is sent over the network.
    return hostFilter
        .findBaseUrl(originalRequest.url().host())
        .flatMapSingle(
            protectedHost ->
                apiKeys
                    .getApiKey()
                    .flatMapSingle(
                        apiKey -> addAuthHeaders(chain, originalRequest, apiKey))
                    .switchIfEmpty(
                        Single.just(
                            new Response.Builder()
                                .request(originalRequest)
                                .protocol(Protocol.HTTP_1_1)
                                .code(401)
                                .message("no api key provided")
                                .body(
                                    ResponseBody.create(
                                        new byte[0], MediaType.parse("text/plain")))
                                .build())))
        .switchIfEmpty(
            Single.just(
                new Response.Builder()
                    .request(originalRequest)
                    .protocol(Protocol.HTTP_1_1)
                    .code(401)
                    .message(
                        "appAuthenticationNotConfigured - accessing "
                            + "endpoint without authentication not supported by environment "
                            + "configuration: Please contact your account "
                            + "manager for assistance")
                    .body(
                        ResponseBody.create(
                            new byte[0],
                            MediaType.parse("text/plain")))
                    .build()))
        .blockingGet();
  }

  private SingleSource<Response> addAuthHeaders(
      final Chain chain, final Request request, final String apiKey)
      throws IOException, CloneNotSupportedException {
    final var appId = appInfo.getDescription();

    // append required headers to request
    final var requestBuilder = request.newBuilder();
    // addHeader appends rather than replaces, so a request that already carries these headers ends
    // up with two values for each.
    requestBuilder.addHeader("X-Vibe-App-Id", appId);
    requestBuilder.addHeader("X-Vibe-API-Key", apiKey);

    final var response = chain.proceed(requestBuilder.build());
    return Single.just(response);
  }
}
