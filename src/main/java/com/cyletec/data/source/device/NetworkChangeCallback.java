/*
 * Turns default-network callbacks into calls to the owning NetworkSource's refreshState, run on
 * the io scheduler so its blocking host lookup stays off the callback thread. Availability,
 * unavailability and loss all trigger the same refresh, and onErrorComplete drops any error it
 * raises. Each resulting subscription goes into the shared CompositeDisposable, which
 * NetworkSource clears when its stream is disposed.
 */
package com.cyletec.data.source.device;

import android.net.ConnectivityManager;
import android.net.Network;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    final NetworkSource mNetworkSource;
    final CompositeDisposable mDisposables;

    NetworkChangeCallback(final NetworkSource networkSource, final CompositeDisposable disposables) {
        this.mNetworkSource = networkSource;
        this.mDisposables = disposables;
    }

    @Override
    public final void onAvailable(final Network network) {
        final Disposable subscription =
                this.mNetworkSource.refreshState()
                        .onErrorComplete()
                        .subscribeOn(Schedulers.io())
                        .subscribe();

        this.mDisposables.add(subscription);
    }

    @Override
    public final void onUnavailable() {
        final Disposable subscription =
                this.mNetworkSource.refreshState()
                        .onErrorComplete()
                        .subscribeOn(Schedulers.io())
                        .subscribe();
        this.mDisposables.add(subscription);
    }

    @Override
    public final void onLost(final Network network) {
        onUnavailable();
    }
}
