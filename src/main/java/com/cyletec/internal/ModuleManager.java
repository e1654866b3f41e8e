/*
 * Keeps every registered service in modules, and the subset last selected by clearKeys in
 * activeModules, which also serves as the lock. clearKeys must run first: it starts the services
 * whose names are among the keys and stops the rest. Until then, clearAll and clearCache find no
 * active services and complete at once. observeCacheSize watches all registered services, whether
 * or not they are selected.
 */
package com.cyletec.internal;

import android.content.Context;

import com.cyletec.data.source.LocationStatusMonitor;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Manages the registered services and the set of currently active ones.
 */
public class ModuleManager implements CacheCleaner {
    private final LocationStatusMonitor storage;
    /**
     * Filled only in the constructor and read afterwards without the lock.
     */
    private final ArrayList<VibeService2> modules = new ArrayList<>();
    private final ArrayList<VibeService2> activeModules = new ArrayList<>();

    /**
     * @param storage  refreshed when a service reports an error
     * @param services services to manage, may be null
     */
    public ModuleManager(
            LocationStatusMonitor storage,
            List<VibeService2> services
    ) {
        this.storage = storage;
        // A null list leaves the manager with no services, so every operation completes without
        // doing any work.
        if (null != services) {
            this.modules.addAll(services);
        }
    }

    @Override
    public final Completable clearAll() {
        // defer takes the snapshot of active services at each subscription, not at the time
        // clearAll is called.
        return Completable.defer(() -> {
            synchronized(activeModules) {
                activeModules.size();
                // Copying the list under the lock lets clearKeys change it while flushes run.
                // flatMapCompletable runs all the flushes together and completes once every one
                // has ended.
                return Observable
                        .fromStream(new ArrayList<>(activeModules).stream())
                        .flatMapCompletable(service -> service
                                .flush()
                                .onErrorComplete(error -> {
                                    // a failing flush of one service is ignored
                                    service.getName();
                                    return true;
                                }));
            }
        });
    }

    @Override
    public final Completable clearCache(Context context) {
        return Completable.defer(() -> {
            synchronized(activeModules) {
                activeModules.size();
                return Observable
                        .fromStream(new ArrayList<>(activeModules).stream())
                        .flatMapCompletable(service -> service
                                .fetchStatus()
                                .flatMapCompletable(status -> Completable.defer(() -> {
                                    // On ERROR the storage is refreshed once for each failing
                                    // service, and a running service is restarted by stop and then
                                    // start. A failure in the status check, stop or start fails
                                    // the whole Completable, unlike a failure in reset.
                                    if (FeatureStatus.ERROR == status) {
                                        storage.refresh(context);
                                        if (service.isRunning()) {
                                            // Service is running, restart it
                                            return service.stop().andThen(service.start());
                                        }
                                    }
                                    return Completable.complete();
                                }).andThen(service.reset().onErrorComplete(error -> {
                                    // a failing reset of one service is ignored
                                    service.getName();
                                    return true;
                                }))));
            }
        });
    }

    @Override
    public final Completable clearKeys(Set<String> keys) {
        return Completable.defer(() -> {
            Arrays.toString(keys.stream().sorted().toArray());
            final Completable[] completableArray;
            synchronized(activeModules) {
                // Clearing and refilling under the lock makes the active set exactly the services
                // named in keys. If several services share a name, each of them is activated.
                activeModules.clear();
                completableArray = modules
                        .stream()
                        .map(service -> {
                            if (keys.contains(service.getName())) {
                                activeModules.add(service);
                                return service.start();
                            } else {
                                return service.stop();
                            }
                        })
                        .toArray(Completable[]::new);
            }
            // All start and stop calls are subscribed together, and the result completes when
            // every one has finished or fails on the first error.
            return Completable
                    .mergeArray(completableArray)
                    .doOnComplete(() -> {
                        var array = modules
                                .stream()
                                .filter(service -> FeatureStatus.DISABLED != service.fetchStatus().blockingGet())
                                .map(VibeService2::getName)
                                .distinct()
                                .sorted()
                                .toArray(String[]::new);
                        Arrays.toString(array);
                    });
        });
    }

    @Override
    public final Flowable<Long> observeCacheSize() {
        // distinctUntilChanged acts on the merged stream, so the same value arriving from two
        // services in a row passes only once. LATEST keeps only the newest value for a slow
        // subscriber.
        return Observable
                .merge(modules.stream().map(VibeService2::observeTicks).collect(Collectors.toList()))
                .distinctUntilChanged()
                .toFlowable(BackpressureStrategy.LATEST);
    }
}
