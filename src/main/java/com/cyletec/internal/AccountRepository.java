/*
 * Coordinates account sign-in, registration, pause and logout across a remote account API, a local
 * account store, a settings source, a session manager and a journey sync action. Most sign-in
 * entry points first run ensureNotRegistered, which fails while the store reports a registration.
 * Remote sign-in results then pass through registerAccount, which stores the vid and JWT and
 * either resumes the session or clears old session data first. The constructor runs the journey
 * sync whenever the store reports an account change. pause and logout act only while registered
 * and ignore errors from most steps so that the local account still gets cleared.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.account.UserCheckResult;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Repository for all account login and logout related operations.
 */
public class AccountRepository implements AccountService {
    private final AccountRepository2 accountRemote;

    private final AccountStore accountStore;

    private final SyncSource2 userSettings;

    private final AccountConfig sessionManager;

    private final CompletableAction journeySync;

    /**
     * Instantiates a Repository for account related operations.
     */
    public AccountRepository(AccountRepository2 accountRemote, AccountStore accountStore,
            SyncSource2 userSettings,
            AccountConfig sessionManager,
            CompletableAction journeySync) {
        this.accountRemote = accountRemote;
        this.accountStore = accountStore;
        this.userSettings = userSettings;
        this.sessionManager = sessionManager;
        this.journeySync = journeySync;

        // Completable.defer calls journeySync.run anew for each change, and the work runs on the
        // io scheduler. The subscription lasts as long as the store's change stream.
        this.accountStore.observeAccountChanges()
                .observeOn(Schedulers.io())
                .flatMapCompletable(change -> Completable.defer(this.journeySync::run))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public final Completable linkAccount(final String smsCode) {
        // The registration check runs first. The user id is read inside defer, so it is taken at
        // subscription and only after the check has passed, then sent with the code to
        // resetPassword.
        return this.ensureNotRegistered()
                .andThen(Completable.defer(() -> {
                    final String userId = this.sessionManager.getUserId();
                    return this.accountRemote.resetPassword(smsCode, userId);
                }));
    }

    @Override
    public final Single<String> getToken() {
        // getCurrentAccount is called as soon as getToken is, but its Single is subscribed only
        // after the registration check completes. The emitted string is the vid that
        // registerAccount returns.
        return this.ensureNotRegistered()
                .andThen(this.accountRemote.getCurrentAccount()
                        .flatMap(this::registerAccount)
                );
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Single<String> requestCode(final String phoneNumber, final long validityInMillis) {
        // The value that requestSmsCode emits is re-emitted unchanged, but only after the validity
        // has been stored. If setValidity fails, the whole call fails.
        return requestSmsCode(phoneNumber)
                .flatMap(token -> this.accountStore.setValidity(validityInMillis)
                        .andThen(Single.just(token)));
    }

    @Override
    public final Single<String> exchangeCode(final String smsCode, final String token) {
        // Unlike the other sign-in paths, this one does not check for an existing registration
        // before calling register.
        return this.accountRemote.register(smsCode, token)
                .flatMap(this::registerAccount);
    }

    /**
     * Deactivates the account on the backend, then clears the local account, whose credentials
     * are no longer accepted.
     */
    @Override
    @Deprecated(forRemoval = true)
    public final Completable deleteAccount() {
        // clear is deferred, so it is created and run only after the store's deleteAccount
        // completes. A failed delete skips the clear.
        return this.accountStore.deleteAccount()
                .andThen(Completable.defer(this.accountStore::clear));
    }

    @Override
    public final Single<String> requestSmsCode(final String phoneNumber) {
        return this.ensureNotRegistered()
                .andThen(Single.defer(() -> {
                    // A user id is sent only when isSyncRequired is true, and null otherwise.
                    // Because this runs inside defer, it is evaluated at subscription, after the
                    // registration check.
                    final String userId = this.userSettings.isSyncRequired()
                            ? this.sessionManager.getUserId() : null;
                    return this.accountRemote.signIn(phoneNumber, userId)
                            .flatMap(this::registerAccount);
                }));
    }

    @Override
    public final Single<Boolean> isVerified() {
        return this.accountStore.isRegistered();
    }

    @Override
    public final Single<UserCheckResult> checkUser(final String phoneNumber) {
        // Here isSyncRequired is evaluated when checkUser is called, not at subscription, and no
        // registration check is made.
        final String userId = this.userSettings.isSyncRequired()
                ? this.sessionManager.getUserId() : null;
        return this.accountRemote.checkUser(phoneNumber, userId);
    }

    @Override
    public final Flowable<Boolean> observeLoginState() {
        // Consecutive equal login states are dropped. The BUFFER strategy keeps every remaining
        // change when a subscriber is slow.
        return this.accountStore.observeRegistered()
                .distinctUntilChanged()
                .toFlowable(BackpressureStrategy.BUFFER);
    }

    @Override
    public final Completable pause() {
        // When the store says not registered, the filter leaves an empty Maybe and pause completes
        // without doing anything. Journey sync errors are ignored. An error from
        // sessionManager.pause is replaced through toDeletionError, which stops the chain before
        // accountStore.clear runs.
        return this.accountStore.isRegistered()
                .filter(isLoggedIn -> isLoggedIn)
                .flatMapCompletable(isLoggedIn -> Completable.defer(() ->
                    this.journeySync.run()
                            .onErrorComplete()
                            .andThen(this.sessionManager.pause()
                                    .onErrorResumeNext(AccountRepository::toDeletionError))
                            .andThen(this.accountStore.clear())
                ));
    }

    /**
     * The resolver ignores the code and message it is given and answers with an
     * ACCOUNT_DELETION_FAILURE error created with the original throwable. ignoreElement turns the
     * resulting Single into a Completable.
     */
    private static CompletableSource toDeletionError(Throwable throwable) {
        ApiErrorMapper.ErrorResolver handler = (code, message) ->
                Single.error(
                        SdkErrors.ErrorFactory.create(
                                SdkErrors.ErrorCode.ACCOUNT_DELETION_FAILURE,
                                null,
                                throwable
                        )
                );
        return handler
                .resolveError(throwable)
                .ignoreElement();
    }

    @Override
    public final Maybe<String> getVid() {
        return this.accountStore.getVid();
    }

    @Override
    public final Completable logout() {
        // All three cleanups start together. mergeArrayDelayError waits for all of them and
        // reports any error only at the end, so one failure does not cancel the others before the
        // store is cleared.
        return this.accountStore.isRegistered()
                .filter(isLoggedIn -> isLoggedIn)
                .flatMapCompletable(isLoggedIn -> Completable.defer(() ->
                    Completable.mergeArrayDelayError(
                            this.clearLocalAccount(),
                            this.sessionManager.clearData(),
                            this.journeySync.run()
                    )
                    .onErrorComplete() // Do not abort on error
                    .andThen(this.accountStore.clear())
                    .andThen(this.sessionManager.delete().onErrorComplete())
                    // a failing delete does not fail the logout
                ));
    }

    /**
     * Example with no stored vid: getVid is empty, so saveAccount runs, and toMaybe yields an
     * empty Maybe that skips the lambda; the result is newVid. With stored "a" and new "a", the
     * account is saved again and the session resumed, ignoring resume errors. With stored "a" and
     * new "b", session data is cleared and journeys synced, both ignoring errors, before "b" is
     * saved.
     */
    private Single<String> registerAccount(final JwtSession session) {
        String newJwt = session.getJwt();
        String newVid = session.getVid();
        return this.accountStore.getVid()
                .switchIfEmpty(Maybe.defer(
                        () -> this.accountStore.saveAccount(newVid, newJwt).toMaybe()
                ))
                .flatMapCompletable(storedVid -> {
                    if (storedVid.equals(newVid)) {
                        return this.accountStore.saveAccount(newVid, newJwt)
                                .andThen(Completable.defer(this.sessionManager::resume).onErrorComplete());
                    } else {
                        return this.sessionManager.clearData()
                                .onErrorComplete()
                                .andThen(this.journeySync.run().onErrorComplete())
                                .andThen(this.accountStore.saveAccount(newVid, newJwt));
                    }
                })
                .andThen(Single.just(newVid));
    }

    /**
     * Completes when the store reports not registered. Otherwise it fails with
     * IllegalStateException, so callers chained with andThen never reach their remote call.
     */
    private Completable ensureNotRegistered() {
        return this.accountStore.isRegistered()
                .flatMapCompletable(isLoggedIn -> Completable.defer(() -> {
                    if (isLoggedIn) {
                        return Completable.error(new IllegalStateException("Already registered"));
                    } else {
                        return Completable.complete();
                    }
                }));
    }

    @Deprecated(forRemoval = true)
    private Completable clearLocalAccount() {
        // When getRotationTime yields a value, deleteAccount runs; the value itself is not used.
        return this.accountStore.getRotationTime()
                .flatMapCompletable(legacyAccount -> Completable.defer(this::deleteAccount));
    }
}
