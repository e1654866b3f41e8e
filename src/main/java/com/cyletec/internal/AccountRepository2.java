package com.cyletec.internal;

import com.cyletec.model.domain.account.UserCheckResult;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * signIn, register and getCurrentAccount all yield a JwtSession, so session handling is shared.
 * Each Single emits one result or an error.
 */
public interface AccountRepository2 {
    /**
     * Check that user exists and retrieve their password state.
     *
     * @param userId User's email.
     * @param appId  App identifier.
     * @return Existence and password state.
     */
    Single<UserCheckResult> checkUser(String userId, String appId);

    /**
     * Sign in to account
     *
     * @param userId   User identifier.
     * @param password User password.
     * @return Authorization data for created session.
     */
    Single<JwtSession> signIn(String userId, String password);

    /**
     * Register new account.
     *
     * @param userId   User identifier.
     * @param password User password.
     * @return Authorization data for created session.
     */
    Single<JwtSession> register(String userId, String password);

    /**
     * Reset password.
     *
     * @param userId   User identifier.
     * @param password User password.
     * @return Complete
     */
    Completable resetPassword(String userId, String password);

    /**
     * Fetch current user account information, if user is set.
     *
     * @return Current user account.
     */
    Single<JwtSession> getCurrentAccount();

}
