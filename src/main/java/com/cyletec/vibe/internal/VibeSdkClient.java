/*
 * Connects an app to a bound service and exposes it through an SDK instance whose calls wait on a
 * future that holds the binding. On connection the binder is kept aside and a state callback is
 * registered. The first state change publishes the binding through serviceFuture, registers the
 * modules and marks the client connected; later states are forwarded to the state consumer on the
 * Android main thread. Deprecated synchronous calls read or block on the future, while
 * callback-based and CompletionStage calls wait for it inside RxJava chains. A disconnect cancels
 * pending work, installs a fresh future, resets the modules and reports INITIALIZING, so the cycle
 * can start again on reconnection.
 */
package com.cyletec.vibe.internal;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.cyletec.di.CyleTecModules;
import com.cyletec.internal.ApiCallbackUtils;
import com.cyletec.internal.StateConsumer;
import com.cyletec.model.api.NotAllowedException;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeState;
import com.cyletec.model.api.VibeStateError;
import com.cyletec.model.api.VibeStateWarning;
import com.cyletec.model.api.data.MonitoringStrategy;
import com.cyletec.service.VibeService;
import com.cyletec.service.VibeServiceBinding;
import com.cyletec.service.VibeServiceCallback;
import com.cyletec.vibe.Account;
import com.cyletec.vibe.Auth;
import com.cyletec.vibe.Bookmarks;
import com.cyletec.vibe.Campaigns;
import com.cyletec.vibe.Disruptions;
import com.cyletec.vibe.Feed;
import com.cyletec.vibe.Geocoding;
import com.cyletec.vibe.Places;
import com.cyletec.vibe.Profile;
import com.cyletec.vibe.PushNotification;
import com.cyletec.vibe.Routing;
import com.cyletec.vibe.Sidekick;
import com.cyletec.vibe.Timeline;
import com.cyletec.vibe.VibeSdk;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

// Binds to the VibeService, registers a state callback on it and exposes the service as a VibeSdk.Instance
public class VibeSdkClient {
    public static final int ZERO_CODE = 0;
    /**
     * Tracks the subscriptions of state forwarding, getState and release; a disconnect clears it,
     * which disposes chains that have not finished yet.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final VibeServices modules = new VibeServices();
    private final long startTimeNanos = System.nanoTime();
    /**
     * Built during field initialisation, before the constructor body binds, because it also serves
     * as the lock that guards the connection handover in every callback.
     */
    private final VibeSdk.Instance instance = createInstance();
    /**
     * Volatile because onServiceDisconnected replaces it with a new future; anyone still holding
     * the old one sees it cancelled.
     */
    private volatile CompletableFuture<VibeServiceBinding> serviceFuture = new CompletableFuture<>();

    // Binding held until the service reports its first state, then handed over to serviceFuture
    private VibeServiceBinding service;
    // Written in synchronized(instance) blocks
    private volatile boolean connected;
    private final StateConsumer stateReporter;

    /**
     * Binds with the application context rather than the passed one; the state consumer receives
     * every state forwarded after the first state change.
     */
    public VibeSdkClient(Context context, StateConsumer stateReporter) {
        this.stateReporter = stateReporter;
        var client = new VibeSdkClient.ServiceConnection();
        VibeService.bindClient(context.getApplicationContext(), client);
    }

    /**
     * Blocks the subscribing thread on serviceFuture.get(), so a timeout or subscribeOn decides
     * where and how long it waits. The field is read at subscription time, so only later
     * subscriptions pick up a future replaced by a disconnect. Cancellation or an
     * ExecutionException thrown by get reaches the subscriber as an error through Single.create;
     * an interrupt is reported only while the subscriber is still there.
     */
    private Single<VibeServiceBinding> getServiceAsync() {
        return Single.create(emitter -> {
            try {
                emitter.onSuccess(serviceFuture.get());
            } catch (InterruptedException e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Returns at once when the future is done, otherwise blocks until it is; blocking is refused
     * on the main thread with an IllegalStateException. A cancelled future throws
     * CancellationException from getNow or get, which is not caught here.
     */
    @Deprecated
    private VibeServiceBinding getServiceNow() {
        VibeServiceBinding service = null;
        if (serviceFuture.isDone()) {
            service = serviceFuture.getNow(null);
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Don't call synchronous methods on main thread before vibe sdk is initialised");
            }
            try {
                service = serviceFuture.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interrupt into an unchecked
                // exception, so callers further up can still see it.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Unexpected VibeSDK service binding failure", e);
            } catch (ExecutionException ignore) {}
        }
        // Reached when the future completed with null or when get failed with an
        // ExecutionException.
        if (service == null) {
            throw new IllegalStateException("Unexpected VibeSDK service binding failure");
        }
        return service;
    }

    /**
     * Only the first onStateChanged after a connection does any work; repeats return early once
     * connected is true. The order matters: the future is completed and the modules registered
     * before connected is set and the first state is forwarded.
     */
    private final VibeServiceCallback stateCallback = new VibeServiceCallback.VibeServiceCallbackStub() {
        @Override
        public void onStateChanged(VibeState state) {
            synchronized (instance) {
                if (connected) {
                    return;
                }
                // Releases waiters in getServiceAsync and getServiceNow; clearing the field
                // afterwards leaves serviceFuture as the only holder of the binding.
                serviceFuture.complete(service);
                service = null;
                modules.register(CyleTecModules.getInstance());
                connected = true;

                // Runs while the lock is held; the synchronized block in onStateUpdated re-enters
                // it because Java monitors are reentrant.
                onStateUpdated(state);
            }
        }
        @Override
        public void onStateUpdated(VibeState state) {
            // States reach stateReporter only once onStateChanged has registered the modules, so
            // an initialised state never finds a module without its delegate.
            synchronized (instance) {
                if (!connected) {
                    return;
                }
            }
            // Hops to the main thread before calling the consumer; errors from the consumer end in
            // the empty handler, and the subscription is kept in disposables so a disconnect drops
            // deliveries that have not run yet.
            Maybe
                    .fromCallable(() -> state)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(s -> Completable.fromAction(() -> stateReporter.accept(s)))
                    .subscribe(() -> {
                    },
                    error -> {
                    }, disposables);
        }


    };

    /**
     * Deprecated state getters fall back to fixed answers until the first state arrives or when a
     * remote call fails: isActive gives false, getErrors gives INITIALIZING alone, and getWarnings
     * gives an empty set.
     */
    private VibeSdk.Instance createInstance() {
        return new VibeSdk.Instance() {
            @Override
            @Deprecated
            public boolean isActive() {
                // Checking isDone and connected first keeps getServiceNow from blocking, or
                // throwing on the main thread, before the first state.
                if (serviceFuture.isDone() && connected) {
                    try {
                        return getServiceNow().getState().isActive();
                    } catch (RemoteException e) {
                    }
                }
                return false;
            }

            @Override
            @Deprecated
            public Set<VibeStateError> getErrors() {
                if (serviceFuture.isDone() && connected) {
                    try {
                        return getServiceNow().getState().getErrors();
                    } catch (RemoteException e) {
                    }
                }
                return Collections.singleton(VibeStateError.INITIALIZING);
            }

            @Override
            @Deprecated
            public Set<VibeStateWarning> getWarnings() {
                if (serviceFuture.isDone() && connected) {
                    try {
                        return getServiceNow().getState().getWarnings();
                    } catch (RemoteException e) {
                    }
                }
                return Collections.emptySet();
            }

            @Override
            @Deprecated
            public String getVid() {
                // Unlike the state getters, this does not check readiness, so before the first
                // state it blocks in getServiceNow, or throws IllegalStateException on the main
                // thread; isRegistered, isContextProcessingEnabled and getMonitoringStrategy
                // behave the same way.
                try {
                    return getServiceNow().getVid();
                } catch (RemoteException e) {
                    return null;
                }
            }

            @Override
            @Deprecated
            public boolean isRegistered() {
                try {
                    return getServiceNow().getState().isRegistered();
                } catch (RemoteException e) {
                    return false;
                }
            }

            @Override
            @Deprecated
            public void pause() throws NotAllowedException {
                // Before the first state the call is rejected with NotAllowedException instead of
                // blocking. An IllegalStateException from the service is rethrown as
                // NotAllowedException with its message, while a RemoteException is ignored.
                if (serviceFuture.isDone() && connected) {
                    try {
                        getServiceNow().setActive(false);
                    } catch (RemoteException e) {
                    } catch (IllegalStateException ie) {
                        throw new NotAllowedException(ie.getMessage());
                    }
                } else {
                    throw new NotAllowedException("Not yet initialized");
                }
            }

            @Override
            public void pause(VibeApiCompletableCallback onSuccess, VibeApiErrorCallback onFailure) {
                // Waits for the binding, then calls setActive(false); a RemoteException reaches
                // onFailure unchanged and an IllegalStateException becomes NotAllowedException.
                // ApiCallbackUtils subscribes the completable and routes its outcome to the two
                // callbacks.
                var completable = getServiceAsync()
                    .flatMapCompletable(service -> Completable.fromAction(() -> {
                        try {
                            service.setActive(false);
                        } catch (RemoteException e) {
                            throw e;
                        } catch (IllegalStateException ie) {
                            throw new NotAllowedException(ie.getMessage());
                        }
                    }));
                ApiCallbackUtils.subscribeCompletable(completable, onSuccess, onFailure);
            }

            @Override
            @Deprecated
            public void resume() throws NotAllowedException {
                // Same rules as the synchronous pause, with setActive(true).
                if (serviceFuture.isDone() && connected) {
                    try {
                        getServiceNow().setActive(true);
                    } catch (RemoteException e) {
                    } catch (IllegalStateException ie) {
                        throw new NotAllowedException(ie.getMessage());
                    }
                } else {
                    throw new NotAllowedException("Not yet initialized");
                }
            }

            @Override
            public void resume(VibeApiCompletableCallback onSuccess, VibeApiErrorCallback onFailure) {
                // Same chain as the asynchronous pause, with setActive(true).
                var completable = getServiceAsync()
                    .flatMapCompletable(service -> Completable.fromAction(() -> {
                        try {
                            service.setActive(true);
                        } catch (RemoteException e) {
                            throw e;
                        } catch (IllegalStateException ie) {
                            throw new NotAllowedException(ie.getMessage());
                        }
                    }));
                ApiCallbackUtils.subscribeCompletable(completable, onSuccess, onFailure);
            }

            @Override
            @Deprecated
            public void setContextProcessingEnabled(boolean enabled) {
                // Does nothing before the first state or when the remote call fails, so the caller
                // gets no signal that the setting was not applied.
                if (serviceFuture.isDone() && connected) {
                    try {
                        getServiceNow().setContextProcessingEnabled(enabled);
                    } catch (RemoteException e) {
                    }
                }
            }

            @Override
            @Deprecated
            public boolean isContextProcessingEnabled() {
                try {
                    return getServiceNow().isContextProcessingEnabled();
                } catch (RemoteException e) {
                    return false;
                }
            }

            @Override
            @Deprecated
            public MonitoringStrategy getMonitoringStrategy() {
                // Returns null when the remote call fails.
                try {
                    return getServiceNow().getState().getMonitoringStrategy();
                } catch (RemoteException e) {
                    return null;
                }
            }

            // Module getters read modules, which is registered on the first state change and reset
            // on disconnect, so what they return depends on the connection phase.
            @Override
            public Account getAccount() {
                return modules.getAccount();
            }

            @Override
            @Deprecated(forRemoval = true)
            public Auth getAuth() {
                return modules.getAuth();
            }

            @Override
            public Campaigns getCampaigns() {
                return modules.getCampaigns();
            }

            @Override
            public com.cyletec.vibe.Context getContext() {
                return modules.getContext();
            }

            @Override
            @Deprecated(forRemoval = true)
            public Disruptions getDisruptions() {
                return modules.getDisruptions();
            }

            @Override
            @Deprecated(forRemoval = true)
            public Feed getFeed() {
                return modules.getFeed();
            }

            @Override
            @Deprecated(forRemoval = true)
            public Geocoding getGeocoding() {
                return modules.getGeocoding();
            }

            @Override
            public Places getPlaces() {
                return modules.getPlaces();
            }

            @Override
            @Deprecated(forRemoval = true)
            public Profile getProfile() {
                return modules.getProfile();
            }

            @Override
            public PushNotification getPushNotification() {
                return modules.getPushNotification();
            }

            @Override
            public Bookmarks getBookmarks() {
                return modules.getBookmarks();
            }

            @Override
            public Routing getRouting() {
                return modules.getRouting();
            }

            @Override
            @Deprecated(forRemoval = true)
            public Sidekick getSidekick() {
                return modules.getSidekick();
            }

            @Override
            public Timeline getTimeline() {
                return modules.getTimeline();
            }

            @Override
            public CompletionStage<VibeState> getState() {
                // The 20-second timeout bounds only the wait for the binding, not the remote
                // getState call, and a timeout completes result exceptionally with a
                // TimeoutException. subscribeOn(Schedulers.io()) keeps the blocking future wait
                // off the caller's thread. If a disconnect clears disposables first, the chain is
                // disposed and result is never completed.
                var result = new CompletableFuture<VibeState>();
                getServiceAsync()
                        .timeout(20, TimeUnit.SECONDS)
                        .flatMap(service -> Single
                            .<VibeState>create(emitter -> {
                                try {
                                    emitter.onSuccess(service.getState());
                                } catch (RemoteException e) {
                                    emitter.onError(e);
                                }
                            }))
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                state -> {
                                    result.complete(state);
                                },
                                error -> {
                                    result.completeExceptionally(error);
                                },
                                disposables
                        );
                return result;
            }
        };
    }

    /**
     * Both Android connection callbacks lock on instance, so they cannot interleave with the
     * handover in stateCallback.
     */
    private class ServiceConnection implements android.content.ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (instance) {
                // Keeps the binding aside instead of completing the future, so callers keep
                // waiting until the service reports a state.
                VibeSdkClient.this.service = VibeServiceBinding.VibeServiceBindingStub.asInterface(service);
                try {
                    VibeSdkClient.this.service.registerCallback(stateCallback);
                } catch (RemoteException e) {
                    // Cancelling makes current and later waiters fail with CancellationException
                    // until a disconnect installs a new future.
                    VibeSdkClient.this.service = null;
                    serviceFuture.cancel(true);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Pending subscriptions are disposed and old waiters cancelled before the new future
            // is installed, so later calls wait for the next connection. INITIALIZING is reported
            // on the calling thread, not through the main-thread hop used for other states.
            synchronized (instance) {
                disposables.clear();
                serviceFuture.cancel(true);
                serviceFuture = new CompletableFuture<>();
                service = null;
                modules.resetAll();
                connected = false;
                stateReporter.accept(VibeState.INITIALIZING);
            }
        }
    }

    public final VibeSdk.Instance getInstance() {
        return instance;
    }

    public final void release() {
        // Unregisters the state callback once a binding is available, waiting at most 5 seconds
        // for it on an I/O thread. A RemoteException is reported as its cause when it has one, and
        // any error ends in the empty handler.
        getServiceAsync().timeout(5, TimeUnit.SECONDS)
            .flatMapCompletable( serviceBinding -> Completable.create(emitter -> {
                try {
                    serviceBinding.unregisterCallback();
                } catch (RemoteException e) {
                    emitter.onError(e.getCause() != null ? e.getCause() : e);
                    return;
                }
                emitter.onComplete();
            }))
            .subscribeOn(Schedulers.io())
            .subscribe(() -> {
                },
                error -> {
                },
                disposables
            );
    }
}
