/*
 * Publishes NetworkState snapshots built by publishCurrentState. That method classifies the active
 * network by transport and then checks that the API host name resolves. The shared stream, on its
 * first subscription, registers a NetworkChangeCallback for the default network and forwards
 * stateSubject to subscribers on the io scheduler. The callback calls refreshState, which runs
 * publishCurrentState, so each network change pushes a new state through stateSubject. Because
 * stateSubject keeps no value, states published while nothing is subscribed are lost.
 */
package com.cyletec.data.source.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.cyletec.data.persistence.model.sensing.NetworkState;
import com.cyletec.internal.Clock;
import com.cyletec.internal.ContextProvider;
import com.cyletec.internal.FlowableSetting;
import com.cyletec.internal.NetworkType;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Provides access to network state data.
 * <p>
 * It detects changes in network state, including type change, or disconnection.
 * <p>
 * A Wi-Fi or cellular network only counts as connected when the API host name can be resolved.
 */
public final class NetworkSource implements FlowableSetting<NetworkState> {
    private final PublishSubject<NetworkState> stateSubject;
    private final ConnectivityManager connectivityManager;
    private final Flowable<NetworkState> stateStream;
    private final Clock clock;
    private final String apiHost;

    private void publishCurrentState() {
        // Throwing here makes refreshState end with an error, which NetworkChangeCallback turns
        // into completion.
        if (this.connectivityManager == null) {
            throw new IllegalStateException("Missing ConnectivityManager system service");
        }
        // The type stays NONE when there is no active network, when no capabilities are returned,
        // or when the transport is neither Wi-Fi nor cellular.
        NetworkType type = NetworkType.NONE;
        final Network activeNetwork = this.connectivityManager.getActiveNetwork();

        if (activeNetwork == null) {
            NetworkState state =
                    new NetworkState.Builder()
                            .withTimestamp(this.clock.getEpochMillis())
                            .withConnected(false)
                            .withType(type)
                            .build();

            this.stateSubject.onNext(state);
        } else {
            final NetworkCapabilities networkCapabilities =
                    this.connectivityManager.getNetworkCapabilities(activeNetwork);

            boolean connected;

            // Capabilities can be null for a network that is already gone, which counts as
            // disconnected with type NONE.
            if (networkCapabilities == null) {
                connected = false;
            } else {
                // Wi-Fi is checked first, so a network reporting both Wi-Fi and cellular
                // transports is classed as WIFI.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    type = NetworkType.WIFI;
                    connected = true;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    type = NetworkType.MOBILE_DATA;
                    connected = true;
                } else {
                    connected = false;
                }

                if (connected) {
                    // This is a blocking DNS lookup, so it must run off the main thread, where
                    // Android throws NetworkOnMainThreadException. A failed lookup keeps the type
                    // but clears connected; for example, Wi-Fi without working DNS gives type WIFI
                    // and connected false.
                    try {
                        InetAddress.getByName(this.apiHost);
                    } catch (final UnknownHostException ex) {
                        connected = false;
                    }
                }
            }

            final NetworkState state =
                    new NetworkState.Builder()
                            .withTimestamp(this.clock.getEpochMillis())
                            .withConnected(connected)
                            .withType(type)
                            .build();

            this.stateSubject.onNext(state);

        }
    }

    /**
     * Default constructor for {@code NetworkSource}, requires suitable Android Context.
     *  @param contextProvider Android Context required to access system service managers.
     * @param clock  The time source.
     * @param apiBaseUrl The API's base URL, whose host name is looked up.
     */
    public NetworkSource(final ContextProvider contextProvider, final Clock clock, final String apiBaseUrl) {
        // Only the host part of the base URL is kept; scheme, port and path are dropped before the
        // lookup.
        this.apiHost = Uri.parse(apiBaseUrl).getHost();
        this.stateSubject = PublishSubject.create();
        this.connectivityManager = (ConnectivityManager)contextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.clock = clock;

        this.stateStream = Flowable.<NetworkState>create(
                (emitter) -> {
                    if (this.isEnabled()) {
                        final CompositeDisposable disposables = new CompositeDisposable();
                        final ConnectivityManager.NetworkCallback callback = new NetworkChangeCallback(this, disposables);

                        // The callback holds the same CompositeDisposable that is cleared on
                        // dispose, so refreshes still in flight are disposed along with the
                        // stream.
                        this.connectivityManager.registerDefaultNetworkCallback(callback);

                        // observeOn moves delivery off the thread that ran the refresh.
                        final Disposable stateDisposable =
                                this.stateSubject.observeOn(Schedulers.io())
                                        .subscribe(emitter::onNext, emitter::onError);

                        disposables.add(stateDisposable);

                        // Unregistering the callback first stops new refreshes from being added
                        // while the disposables are cleared.
                        emitter.setDisposable(Disposable.fromAction(() -> {
                            this.connectivityManager.unregisterNetworkCallback(callback);
                            disposables.clear();
                        }));
                    } else {
                        emitter.onError(new IllegalStateException("Missing ConnectivityManager system service"));
                    }

                }, BackpressureStrategy.BUFFER)
                .share();
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        return Flowable.just(this.connectivityManager != null);
    }

    @Override
    public final Flowable<NetworkState> observeValues() {
        return this.stateStream;
    }

    @Override
    public final String getName() {
        return "b";
    }

    /**
     * Fetches on demand the network state.
     *
     * @return Completable event when finished or failed.
     */
    public final Completable refreshState() {
        return Completable.fromAction(this::publishCurrentState );
    }
}
