/*
 * Adds a bearer token to outgoing HTTP requests and retries once after a session refresh when the
 * answer is 401. proceedAuthorized fetches the token from the account store and forwards the
 * request, or builds a local 401 when no token is available. On any 401, intercept asks the store
 * whether the account is registered; if so it refreshes the session and repeats the token-and-send
 * step. blockingGet resolves the reactive chain, so the call blocks the OkHttp thread until it is
 * done.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AuthInterceptor2 implements Interceptor {
    private final AccountStore authSession;

    private Response proceedWithToken(final Interceptor.Chain chain, final Request request, final String jwt) throws IOException, CloneNotSupportedException {
        Request.Builder builder = request.newBuilder();
        builder.addHeader("Authorization", "Bearer " + jwt);
        return chain.proceed(builder.build());
    }

    public AuthInterceptor2(AccountStore authSession) {
        this.authSession = authSession;
    }

    /**
     * A failed or empty token lookup becomes the synthetic 401 with an empty text body, so
     * intercept treats a missing token like a server rejection.
     */
    private Single<Response> proceedAuthorized(final Interceptor.Chain chain, final Request request) {
        return authSession.getAccessToken()
            .onErrorComplete()
            .map(jwt -> proceedWithToken(chain, request, jwt))
            .switchIfEmpty(
                Single.just(
                    new Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .code(401)
                        .message("not registered")
                        .body(ResponseBody.create(new byte[0], MediaType.parse("text/plain")))
                        .build()
                )
            )
            ;
    }

    @Override
    public final Response intercept(final Interceptor.Chain chain) {
        Request request = chain.request();

        return proceedAuthorized(chain, request)
            .flatMap(prevResponse -> {
                if (prevResponse.code() == 401) {
                    return authSession.isRegistered().flatMap(tokenObtained -> {
                        if (tokenObtained) {
                            // The first response is closed before the retry so its connection is
                            // released; a second 401 is returned as is, so there is at most one
                            // retry.
                            prevResponse.close();
                            return authSession.refreshSession().andThen(proceedAuthorized(chain, request));
                        } else {
                            return Single.just(prevResponse);
                        }
                    });

                }
                else {
                    return Single.just(prevResponse);
                }
            })
            .blockingGet();
    }
}
