package com.cyletec.internal;

import com.cyletec.model.domain.account.UserCheckResult;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

public interface AccountService {

    /**
     * Check the user on the server
     *
     * @param userName of the account
     * @return {@link Single} containing the check result
     */
    Single<UserCheckResult> checkUser(String userName);

    /**
     * @param phoneNumber of the device
     * @return {@link Completable} which will complete or return error
     */
    Completable linkAccount(String phoneNumber);

    /**
     * @param code        verification code
     * @param phoneNumber of the device
     * @return {@link Single} which will emit the result or return error
     */
    Single<String> exchangeCode(String code, String phoneNumber);

    Single<String> requestSmsCode(String code);

    /**
     * Fetch the token already in possession
     *
     * @return {@link Single} containing the auth token
     */
    Single<String> getToken();

    /**
     * @return {@link Single} containing boolean describing the verification status.
     */
    Single<Boolean> isVerified();

    /**
     * Delete the account.
     *
     * @return {@link Completable} which will complete or return error
     */
    Completable deleteAccount();

    /**
     * Removing the local user information and any settings
     *
     * @return {@link Completable} which will complete.
     */
    Completable logout();

    /**
     * Maybe, so having no value completes empty instead of erroring.
     */
    Maybe<String> getVid();

    /**
     * Flowable, so it can emit more than one login state over time.
     */
    Flowable<Boolean> observeLoginState();

    Completable pause();

    Single<String> requestCode(String code, long spAppId);
}
