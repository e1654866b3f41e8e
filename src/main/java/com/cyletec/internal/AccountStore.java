package com.cyletec.internal;

import com.cyletec.model.api.data.JwtRotationResult;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * This component handles the persistence of the account related data like the identity token and the authentication token for the API.
 */
public interface AccountStore {

    /**
     * Whether an account is registered.
     *
     * @return A single emitting whether an account is registered or not.
     */
    Single<Boolean> isRegistered();

    /**
     * Observes whether an account is available.
     *
     * @return Observable emitting true when an account is registered and false if not.
     */
    Observable<Boolean> observeRegistered();

    /**
     * Persists the vid and jwt to the store.
     *
     * @param vid
     *         the vid.
     * @param jwt
     *         the jwt.
     *
     * @return A completable that completes as soon as the vid and jwt was written to the store.
     */
    Completable saveAccount(final String vid, final String jwt);

    /**
     * Removes the account data from the store.
     *
     * @return completable that completes when the data was removed.
     */
    Completable clear();

    /**
     * Deactivates the account on the backend.
     *
     * @return completable that completes when the account was deactivated.
     */
    @Deprecated(forRemoval = true)
    Completable deleteAccount();

    /**
     * Drops the stored access token, so the next request exchanges the jwt for a new one.
     *
     * @return A completable, which completes once the access token was dropped.
     */
    Completable refreshSession();
    /**
     * Returns the user's identifier token.
     *
     * @return The user's identifier.
     */
    Maybe<String> getVid();

    /**
     * Returns a Single, so a call either yields a token or fails. Unlike getVid, it has no empty
     * outcome.
     */
    Single<String> getAccessToken();

    /**
     * Emits the time of each event after which the backend no longer accepted the account and the
     * stored registration was dropped.
     */
    Observable<Long> observeAccountChanges();

    /**
     * The stored identifier rotation time. May complete empty.
     */
    @Deprecated(forRemoval = true)
    Maybe<Long> getRotationTime();

    /**
     * Marked for removal together with its getter, so nothing new should be built on it.
     */
    @Deprecated(forRemoval = true)
    Completable setValidity(long jwtExp);

    /**
     * @deprecated
     */
    @Deprecated(forRemoval = true)
    Maybe<JwtRotationResult> getRotationResult();

    /**
     * @deprecated
     */
    @Deprecated(forRemoval = true)
    Completable saveRotationResult(JwtRotationResult vid);
}
