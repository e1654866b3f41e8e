/*
 * Reports network availability from connectivity.isEnabled(). Between onStart and onStop, it
 * records network changes through networkHandler.
 */
package com.cyletec.internal;

import com.cyletec.data.source.device.NetworkSource;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class NetworkCondition extends ConditionMonitor {
    private final NetworkSource connectivity;
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final SensingDao3 networkHandler;

    public NetworkCondition(
            SensingDao stateChecker,
            Clock clockProvider,
            NetworkSource connectionSource,
            SensingDao3 networkChangeHandler
    ) {
        super("network", stateChecker, clockProvider, true);
        connectivity = connectionSource;
        networkHandler = networkChangeHandler;
    }

    @Override
    protected final Single<Boolean> checkAvailable() {
        // isEnabled is read when checkAvailable is called, not when the Single is subscribed.
        return Single.just(connectivity.isEnabled());
    }

    @Override
    public final boolean isRunning() {
        return connectivity.isEnabled();
    }

    @Override
    protected final void onStart() {
        // Only a change of network type or internet availability passes, so updates differing in
        // other fields cause no insert. An error in the stream or an insert ends it through
        // disableWithError, and no changes are recorded until onStart runs again.
        subscriptions.add(connectivity.observeValues()
                .distinctUntilChanged(
                        (network1, network2) -> network1.getNetworkType() == network2.getNetworkType()
                                && network1.isInternetAvailable() == network2.isInternetAvailable())
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(networkHandler::insert)
                .onErrorResumeNext(error -> disableWithError("unknown")).subscribe());
    }

    @Override
    protected final void onStop() {
        // clear, unlike dispose, leaves the container usable for the next onStart.
        subscriptions.clear();
    }

    @Override
    protected final Completable pullData() {
        return connectivity.refreshState();
    }
}
