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
    Single<Boolean> hasAccount();

    /**
     * Observes whether an account is available.
     *
     * @return Observable emitting true when an account is registered and false if not.
     */
    Observable<Boolean> observeSignedIn();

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
    Completable saveTokens(final String vid, final String jwt);

    /**
     * Removes the account data from the store.
     *
     * @return completable that completes when the data was removed.
     */
    Completable logout();

    /**
     * Clears the store.
     *
     * @return completable that completes when the store was cleared.
     */
    @Deprecated(forRemoval = true)
    Completable clear();

    /**
     * Rotates the vid (new identity).
     *
     * @return A completable, which completes if the identifier was rotated.
     */
    Completable rotateIdentifier();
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
     * Stream form of the expiration value. Use it instead of getAccessTokenExpiration, which is
     * marked for removal.
     */
    Observable<Long> observeAccessTokenExpiration();

    /**
     * May complete empty. It is marked for removal, so new code should rely on
     * observeAccessTokenExpiration instead.
     */
    @Deprecated(forRemoval = true)
    Maybe<Long> getAccessTokenExpiration();

    /**
     * Marked for removal together with its getter, so nothing new should be built on it.
     */
    @Deprecated(forRemoval = true)
    Completable setAccessTokenExpiration(long jwtExp);

    /**
     * @deprecated
     */
    @Deprecated(forRemoval = true)
    Maybe<JwtRotationResult> getRotationResult();

    /**
     * @deprecated
     */
    @Deprecated(forRemoval = true)
    Completable setRotationResult(JwtRotationResult vid);
}
