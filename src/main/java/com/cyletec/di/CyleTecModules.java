/*
 * Process-wide singleton that builds the service container and component graph, installs a global
 * RxJava error handler, and registers a worker factory. It then sends an init broadcast to each
 * extension component and waits for their replies. init must run before getInstance, and the first
 * successful init fixes the arguments. Extension modules are stored by class and looked up through
 * getModule.
 */
package com.cyletec.di;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyletec.data.api.model.metrics.UnclassifiedError;
import com.cyletec.internal.AgentSessionFactory;
import com.cyletec.internal.AppComponent2;
import com.cyletec.internal.BootstrapTask;
import com.cyletec.internal.CompletableAction;
import com.cyletec.internal.ContextProvider;
import com.cyletec.internal.Marker;
import com.cyletec.internal.MonitoringRepository;
import com.cyletec.internal.NotificationBuilder;
import com.cyletec.internal.ServiceContainer;
import com.cyletec.service.IdentifierRotator;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CyleTecModules {
    /**
     * Action used both to resolve extension components and to broadcast to them.
     */
    public static final String INIT_ACTION = "com.cyletec.internal.INIT_MODULE";
    private static final String TAG = "a";
    @Deprecated(forRemoval = true)
    private final AgentSessionFactory legacy;
    private final AppComponent2 moduleGraph;
    private final MonitoringRepository config;
    private final ServiceContainer services;
    /**
     * Keyed by the module's runtime class, so registering a second module of the same class
     * replaces the first.
     */
    private final Map<Class<? extends Marker>, Marker> modules = new ConcurrentHashMap<>();
    /**
     * volatile so the unsynchronized first check in init sees a fully published instance.
     */
    private static volatile CyleTecModules instance;

    private CyleTecModules(
            final ContextProvider contextProvider,
            final String apiKey,
            final String apiSecret,
            final MonitoringRepository monitoringRepository,
            final NotificationBuilder notificationBuilder,
            CompletableAction immediateAction
    ) {
        config = monitoringRepository;
        // Created before the error handler is installed, because the handler reports through
        // services.getEventSink.
        services = new ServiceContainer(contextProvider, apiKey, apiSecret, monitoringRepository);
        // Process-global handler. It unwraps UndeliverableException, drops a null cause, and
        // submits every remaining error as a metric. IOException and InterruptedException stop
        // there. NullPointerException, IllegalArgumentException and IllegalStateException are
        // passed to the current thread's uncaught-exception handler, and any other type is only
        // reported.
        RxJavaPlugins.setErrorHandler(error -> {
            if (error instanceof UndeliverableException) {
                error = error.getCause();
            }
            if (error == null) {
                return;
            }
            services.getEventSink().submitMetric(
                    new UnclassifiedError.Builder(error)
                            .setMessage("Unhandled exception")
                            .build());
            if (error instanceof IOException) {
                return;
            }
            if (error instanceof InterruptedException) {
                return;
            }
            if (error instanceof NullPointerException || error instanceof IllegalArgumentException || error instanceof IllegalStateException) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            }
        });

        // Needs services, so it must follow the container's construction.
        moduleGraph = new AppComponent2(contextProvider, monitoringRepository, notificationBuilder, services, immediateAction);
        legacy = new AgentSessionFactory(services, moduleGraph);

        // Draws its collaborators from both moduleGraph and services, so it must come after both.
        var identifierRotator = new IdentifierRotator(
                moduleGraph.getJourneyProcessor(),
                services.getUserAuthRepo(),
                services.getPackageInfo(),
                moduleGraph.getSyncManager().getContextStore().getSnapshot(),
                moduleGraph.getSyncManager().getContextMonitor(),
                moduleGraph.getWorkerHub().getSyncJob());
        var factory = new BootstrapTask.Factory(identifierRotator);
        moduleGraph.getJobScheduler().registerWorker("com.cyletec.jobs.JwtRotationInitiator", factory);
    }

    /**
     * Sends one ordered broadcast per resolved component, each targeted with setComponent, with
     * spy as the final receiver. The result receiver is dispatched on the main thread because no
     * scheduler is given. Waiting on the main thread would therefore block its own countdown,
     * which is why this throws when called there.
     */
    private static void initExtensionModules(Context context, CyleTecModules cyleTecModules) {
        var info = cyleTecModules.services.getPackageInfo();
        var intent = new Intent(INIT_ACTION);
        List<ComponentName> components = info.resolveComponents(intent);

        if (components.isEmpty()) {
            return;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalThreadStateException("Cannot init extension module on main thread, will cause deadlock");
        }

        // One count per component. With 3 components this returns after three results arrive or
        // after 30 seconds, and a timeout simply returns.
        var latch = new CountDownLatch(components.size());
        var spy = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getResultCode() == android.app.Activity.RESULT_OK) {
                    getResultData();
                }
                latch.countDown();
            }
        };

        components.forEach(component -> {
            intent.setComponent(component);
            context.sendOrderedBroadcast(intent, null, spy, null, 0, null, null);
            component.getClassName();
        });

        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // interruption only ends the wait early
            Thread.currentThread().interrupt();
        }
    }

    public static void init(ContextProvider contextProvider,
                            String apiKey,
                            String apiSecret,
                            MonitoringRepository monitoringRepository,
                            NotificationBuilder notificationBuilder,
                            CompletableAction immediateAction) {
        // Double-checked creation. Only the call that created the instance runs extension init,
        // and it does so outside the lock so other threads are not held for up to 30 seconds.
        // Later calls are no-ops and ignore their arguments. Called on the main thread with
        // extension components present, it throws after the instance is already set.
        if (null == instance) {
            CyleTecModules created = null;
            synchronized (CyleTecModules.class) {
                if (null == instance) {
                    created = new CyleTecModules(contextProvider, apiKey, apiSecret, monitoringRepository, notificationBuilder, immediateAction);
                    instance = created;
                }
            }
            if (null != created) {
                initExtensionModules(contextProvider.getContext(), created);
            }
        }
    }


    public static CyleTecModules getInstance() {
        synchronized (CyleTecModules.class) {
            // Fails until init has succeeded, or after reset.
            if (null == instance) {
                throw new IllegalStateException("must call init first");
            }
            return instance;
        }
    }

    public static boolean isInitialized() {
        synchronized (CyleTecModules.class) {
            return (null != instance);
        }
    }

    /**
     * Clears only the reference; the RxJava error handler installed by the constructor stays in
     * place until a new instance installs its own.
     */
    public static void reset() {
        synchronized (CyleTecModules.class) {
            instance = null;
        }
    }

    public ServiceContainer getServices() {
        return services;
    }

    /**
     * Empty when nothing is registered for exactly this class, because fromCallable treats null as
     * empty. A subclass instance is not found by querying its superclass.
     */
    public <T extends Marker> Maybe<T> getModule(Class<T> clazz) {
        //noinspection unchecked
        return Maybe.fromCallable(() -> (T) modules.get(clazz));
    }

    public void register(Marker module) {
        // A null module throws NullPointerException here and is never stored.
        Class<? extends Marker> clazz = Objects.requireNonNull(module).getClass();
        modules.put(clazz, module);
    }

    @Deprecated(forRemoval = true)
    public AgentSessionFactory getLegacy() {
        return legacy;
    }

    public AppComponent2 getComponents() {
        return moduleGraph;
    }

    public MonitoringRepository getConfig() {
        return config;
    }
}
