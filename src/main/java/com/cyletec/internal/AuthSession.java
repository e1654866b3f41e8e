/*
 * Keeps a device account's vid, jwt and short-lived access token in a reactive store and returns a
 * usable access token on demand. getAccessToken reads the stored Token and returns its access
 * token while the expiry is still in the future; otherwise it exchanges the stored jwt through
 * fetchToken, which writes the new token and its expiry back to the store. Concurrent exchanges
 * share one cached Single guarded by the instance lock, which is reset when the exchange ends.
 * saveAccount and clear reset the cached registration answer and push the new state to
 * registrationState, while certain 4xx errors during an exchange purge the store and emit a
 * timestamp on unauthorizedEvents.
 */
package com.cyletec.internal;

import com.cyletec.model.api.data.JwtRotationResult;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class AuthSession implements AccountStore {
    // Client errors after which the stored registration is dropped
    private static final HashSet<ErrorResponse> nonRetryableErrors;

    /**
     * Cached result of isRegistered. Null means the next call reads the store again; saveAccount
     * and clear set it back to null under the instance lock.
     */
    private Single<Boolean> cachedRegistration;
    /**
     * Token exchange currently in flight, shared by every caller of fetchToken until it succeeds
     * or fails, then reset to null so the next call starts a fresh request.
     */
    private Single<String> cachedToken;

    private final AuthApi api;

    private final ReactiveStore<Token> store;

    /**
     * Replays the latest registration state to new observers. Only saveAccount (true) and clear
     * (false) feed it.
     */
    private final BehaviorSubject<Boolean> registrationState = BehaviorSubject.create();

    /**
     * Emits the wall-clock time in milliseconds each time a non-retryable error purges the
     * account; exposed through observeAccountChanges.
     */
    private final PublishSubject<Long> unauthorizedEvents = PublishSubject.create();

    /**
     * Passed to every store call as the source of the initial state, yielding Token.EMPTY.
     */
    private final Supplier<Single<Token>> defaultStateSource = () -> Single.just(Token.EMPTY);

    static {
        ErrorResponse unauthorizedDevice = new ErrorResponse("Unauthorized: Device not authorized", null);
        ErrorResponse invalidClient = new ErrorResponse("invalid_client", "Bad client credentials");
        // Only these two message and description pairs trigger a purge; any other client error is
        // passed on unchanged.
        nonRetryableErrors = new HashSet<>(Arrays.asList(new ErrorResponse[]{unauthorizedDevice, invalidClient}));
    }

    public AuthSession(AuthApi authApi, ReactiveStore<Token> reactiveStore) {
        this.api = authApi;
        this.store = reactiveStore;
    }

    /**
     * Receives the HTTP status and parsed error body from ApiErrorMapper. For a 4xx status whose
     * body is in nonRetryableErrors, it clears the account, emits the current time on
     * unauthorizedEvents, and still fails with the original error. Every other case only rethrows.
     * For example, 401 with invalid_client purges the account, but 500 with the same body does
     * not.
     */
    private Single handleHttpError(Throwable e, int status, ErrorResponse error) {
        if (status >= 400 && status < 500 && error != null && nonRetryableErrors.contains(error)) {
            return clear().andThen(Completable.fromAction(() -> unauthorizedEvents.onNext(System.currentTimeMillis())))
                    .andThen(Single.error(e));
        }
        return Single.error(e);
    }

    /**
     * Adapts a throwable to handleHttpError through ApiErrorMapper's resolver, which decides how
     * the status and error body are obtained.
     */
    private <T> SingleSource<T> handleError(Throwable e) {
        ApiErrorMapper.ErrorResolver handler = (status, error) -> handleHttpError(e, status, error);
        return handler.resolveError(e);
    }

    /**
     * Exchanges a jwt for an access token. The check and the creation both run under the instance
     * lock, so concurrent callers receive the same cached Single and only one request is made.
     * While a request is in flight, the jwt passed by later callers is not used.
     */
    private Single<String> fetchToken(String jwt) {
        synchronized (this) {
            if (this.cachedToken == null) {
                // Maps HTTP errors, rejects a missing or empty access token with
                // IllegalStateException, and stores the token with its expiry. It then clears
                // cachedToken on both success and failure. cache() makes every subscriber share
                // one upstream subscription.
                this.cachedToken = this.api.requestToken(jwt).onErrorResumeNext(this::handleError)
                        .flatMap(response -> Maybe.fromCallable(response::getAccessToken)
                                .filter(token -> token.length() > 0)
                                .flatMapSingle(token -> {
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // expiresIn is scaled by 1000 onto the current milliseconds.
                                    // For example, expiresIn 3600 at now 1,000,000 gives 1,000,000
                                    // + 3,600,000 = 4,600,000.
                                    long expiresAt = response.getExpiresIn() * 1000L + currentTimeMillis;
                                    // Builds from the current Token and sets only the access token
                                    // and its expiry here.
                                    return store.replace(defaultStateSource,
                                            current -> Single.just(new Token.Builder(current).setAccessToken(token, expiresAt).build()))
                                            .andThen(Single.just(token));
                                })
                                .switchIfEmpty(Single.error(new IllegalStateException("No token was returned"))))
                        .flatMap(token -> Completable.defer(() -> Completable.fromAction(() -> {
                            synchronized (this) {
                                // Runs inside the cached chain, so the reset happens once per
                                // upstream completion, before waiting subscribers receive the
                                // token.
                                cachedToken = null;
                            }
                        })).andThen(Single.just(token)))
                        .onErrorResumeNext(e -> {
                            synchronized (this) {
                                cachedToken = null;
                            }
                            return Single.error(e);
                        }).cache();
            }
            // Results are delivered on the io scheduler whichever thread finished the request.
            return this.cachedToken.observeOn(Schedulers.io());
        }
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Completable setValidity(long timestamp) {
        return this.store.replace(this.defaultStateSource,
                current -> Single.just(new Token.Builder(current).setIdentifierRotationTimestamp(timestamp).build()));
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Completable saveRotationResult(JwtRotationResult rotation) {
        return this.store.replace(this.defaultStateSource,
                current -> Single.just(new Token.Builder(current).setRotationResult(rotation).build()));
    }

    @Override
    public final Completable saveAccount(String vid, String jwt) {
        // Stores the vid and jwt and wipes the access token (null, expiry 0), so the next
        // getAccessToken exchanges the new jwt. Only after the write succeeds is the cached
        // registration reset and true emitted.
        return this.store.replace(this.defaultStateSource,
                current -> Single.just(new Token.Builder(current).setVidAndJwt(vid, jwt).setAccessToken(null, 0L).build()))
                .andThen(Completable.fromAction(() -> {
                    synchronized (this) {
                        cachedRegistration = null;
                    }
                    registrationState.onNext(Boolean.TRUE);
                }));
    }

    @Override
    public final Observable<Long> observeAccountChanges() {
        // hide() keeps callers from casting back to the subject and emitting into it.
        return this.unauthorizedEvents.hide();
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Completable deleteAccount() {
        // Obtains a valid access token first, which may trigger a jwt exchange, then calls
        // deactivateAccount with a Bearer header and ignores the response value. Locale.ROOT keeps
        // the formatting locale-neutral.
        return getAccessToken().flatMapCompletable(
                token -> this.api.deactivateAccount(String.format(Locale.ROOT, "Bearer %s", token)).ignoreElement());
    }

    @Override
    public final Single<Boolean> isRegistered() {
        synchronized (this) {
            if (this.cachedRegistration == null) {
                // Registered means both vid and jwt are stored. The answer stays cached until
                // saveAccount or clear resets it.
                this.cachedRegistration = this.store.fetch(this.defaultStateSource)
                        .map(state -> state.getVid() != null && state.getJwt() != null).cache();
            }
            return this.cachedRegistration;
        }
    }

    @Override
    public final Observable<Boolean> observeRegistered() {
        // A new subscriber gets the latest state, but there is none before the first save or
        // clear. Repeated equal states are emitted once.
        return this.registrationState.distinctUntilChanged().observeOn(Schedulers.io()).hide();
    }

    @Override
    public final Completable clear() {
        // Purges the store first. The cached registration is reset and false emitted only after
        // the purge succeeds.
        return this.store.purge().andThen(Completable.fromAction(() -> {
            synchronized (this) {
                cachedRegistration = null;
            }
            registrationState.onNext(Boolean.FALSE);
        }));
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Maybe<Long> getRotationTime() {
        // A timestamp of 0 or below counts as absent, so the Maybe completes empty.
        return this.store.fetch(this.defaultStateSource).map(Token::getIdentifierRotationTimestamp)
                .filter(timestamp -> timestamp > 0L);
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Maybe<JwtRotationResult> getRotationResult() {
        // Maybe.fromCallable completes empty when the getter returns null, so a missing rotation
        // result gives an empty Maybe rather than an error.
        return this.store.fetch(this.defaultStateSource).flatMapMaybe(state -> Maybe.fromCallable(state::getRotationResult));
    }

    @Override
    public final Maybe<String> getVid() {
        return this.store.fetch(this.defaultStateSource).flatMapMaybe(state -> Maybe.fromCallable(state::getVid));
    }

    @Override
    public final Completable refreshSession() {
        // When an access token is present, writes a copy with the token cleared and expiry 0,
        // which forces the next getAccessToken to exchange the jwt. With no token, it returns no
        // new state.
        return this.store.refresh(this.defaultStateSource, state -> {
            if (state.getAccessToken() == null) {
                return Maybe.empty();
            }
            return Maybe.just(new Token.Builder(state).setAccessToken(null, 0L).build());
        });
    }

    @Override
    public final Single<String> getAccessToken() {
        // The stored token is used only when its expiry is strictly after now and the token is
        // non-null; an expiry equal to now falls through. Otherwise the stored jwt is exchanged,
        // and a missing jwt fails with IllegalStateException("Not registered").
        return this.store.fetch(this.defaultStateSource).flatMap(state -> Maybe.<String>create(emitter -> {
            if (state.getAccessTokenExpiration() > System.currentTimeMillis()) {
                String accessToken = state.getAccessToken();
                if (accessToken != null) {
                    emitter.onSuccess(accessToken);
                    return;
                }
            }
            emitter.onComplete();
        }).switchIfEmpty(Maybe.fromCallable(state::getJwt)
                .switchIfEmpty(Single.error(new IllegalStateException("Not registered"))).flatMap(this::fetchToken)));
    }
}
