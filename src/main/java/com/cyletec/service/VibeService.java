/*
 * Runs the SDK's long-lived Android service: it starts itself, builds the SDK modules on a
 * background thread, and then offers one binder to client apps and another to background workers.
 * startService and bindClient start the service before binding. onStartCommand may post a
 * placeholder foreground notification. onCreate resolves the configuration, fills the module
 * fields, configures the session manager and calls ServiceController.start, which wires the
 * reactive subscriptions for state, registration, sensing and notifications. Until that chain
 * finishes, the module fields are null, so binder calls and startIfNeeded check stateManager
 * first. The foreground flag, the status notification subject and the disposables are shared by
 * the service, its controller and both binders.
 */
package com.cyletec.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.core.app.NotificationManagerCompat;

import com.cyletec.R;
import com.cyletec.data.api.model.metrics.StateMetric;
import com.cyletec.data.model.notification.Notification2;
import com.cyletec.di.CyleTecModules;
import com.cyletec.internal.AccountConfig;
import com.cyletec.internal.AccountService;
import com.cyletec.data.source.device.NetworkSource;
import com.cyletec.internal.DataStoreManager;
import com.cyletec.internal.KeyValueStore;
import com.cyletec.internal.MetricsSink2;
import com.cyletec.internal.ServiceContainer;
import com.cyletec.internal.ServiceLocator;
import com.cyletec.internal.SyncSource2;
import com.cyletec.internal.UserActivityStream;
import com.cyletec.internal.VibeSessionManager;
import com.cyletec.internal.VibeStateStore;
import com.cyletec.internal.WorkScheduler;
import com.cyletec.internal.AppComponent2;
import com.cyletec.internal.DeviceRegistration;
import com.cyletec.internal.SensingProcessor;
import com.cyletec.internal.NotificationManager;
import com.cyletec.internal.BroadcastReceiverResolver;
import com.cyletec.internal.notification.impl.VibeNotificationPresenter;
import com.cyletec.internal.work.WorkOutcome;
import com.cyletec.model.api.VibeState;
import com.cyletec.model.api.VibeStateWarning;
import com.cyletec.model.api.data.MonitoringStrategy;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Most fields below are assigned only inside the background initialization in onCreate, so they
 * stay null until that chain reaches them, and for good if it fails.
 */
public class VibeService extends Service {

    public static final int NO_ERROR = 0;

    private WorkScheduler workScheduler;

    private AccountConfig accountConfig;

    private UserActivityStream waypointStore;

    private SensingProcessor sensingProcessor;

    private ServiceLocator dataSources;

    NotificationManager notificationSource;

    private AccountService vidProvider;

    private VibeSessionManager stateManager;

    private KeyValueStore keyValueStore;

    private NetworkSource connectivity;

    private MetricsSink2 metricsSink;

    private SyncSource2 initializer;

    private com.cyletec.internal.notification.impl.VibeNotificationPresenter notificationPresenter;

    private com.cyletec.data.source.LocationStatusMonitor contextSource;

    private ServiceController controller;

    /**
     * True while the service runs in the foreground through startForeground. It is read and
     * written only under synchronized(this), so posting and removing the notification cannot
     * interleave.
     */
    private boolean foreground;

    /**
     * Read from a boolean resource in onCreate. When false, ensureForeground never enters
     * foreground mode and startIfNeeded never raises the channel-disabled warning.
     */
    private boolean foregroundEnabled;

    /**
     * Holds every subscription the service and its controller create; onDestroy clears it, which
     * also cancels an initialization still in progress.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    private final ClientBinder clientBinder = new ClientBinder();

    private final WorkerBinder workerBinder = new WorkerBinder();

    /**
     * Static, so the metadata lookup and the default fallback happen once per process and carry
     * over to a recreated service.
     */
    private static String apiBaseUrl;

    /**
     * Holds the latest status notification. As a BehaviorSubject it hands the most recent value to
     * a late reader such as ensureForeground at once.
     */
    final BehaviorSubject<com.cyletec.data.model.notification.Notification2> stateSubject = BehaviorSubject.create();


    /**
     * Built with the service itself, so it exists before initialization; the same instance goes to
     * CyleTecModules.init and to the VibeSessionManager.
     */
    private final VibeStateStore stateStore = new VibeStateStore();

    /**
     * Launches the vibe service, as a foreground service if the app is currently in the background.
     *
     * @param context the current context
     */
    public static void startService(final Context context) {
        // The class lock serializes callers; the service is only started while the modules report
        // uninitialized, and once initialized this method does nothing.
        synchronized (VibeService.class) {
            if (!CyleTecModules.isInitialized()) {
                Intent intent = new Intent(context, VibeService.class);
                // On API 26 and up with no app activity in the foreground, the service must be
                // started as a foreground service; onStartCommand then calls startForeground for
                // the "launch_background" action.
                if (Build.VERSION.SDK_INT >= 26
                        && !com.cyletec.service.source.ActivityForegroundTracker.observeForeground().blockingFirst()) {
                    if (Build.VERSION.SDK_INT < 31) {
                        intent.setAction("launch_background");
                        context.startForegroundService(intent);
                    } else {
                        // From API 31 the system may refuse a foreground start from the
                        // background; the exception is swallowed, so the caller keeps running and
                        // the service is simply not started.
                        try {
                            intent.setAction("launch_background");
                            context.startForegroundService(intent);
                        } catch (ForegroundServiceStartNotAllowedException e) {
                            // eat
                        }
                    }
                } else {
                    intent.setAction("launch");
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Binds the given service connection to the vibe service that controls the application.
     *
     * @param context    the current context
     * @param connection the connection
     */
    public static void bindClient(final Context context, final ServiceConnection connection) {
        Intent intent = new Intent(context, VibeService.class);
        // Starting before binding lets the service keep running as a started service after the
        // client unbinds, instead of living only as long as the binding.
        VibeService.startService(context);
        intent.setAction("client");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds a worker to the vibe service.
     * <p>
     * The service handling this request is started, if currently not running.
     *
     * @param context the current context
     * @return a single emitting the worker binding once the service is connected
     */
    public static Single<VibeWorkerBinding> bindWorker(final Context context) {
        // A new connector per call gives each binding its own latch, connection and result field.
        return new WorkerConnector().connect(context);
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        // Refreshes the state and possibly starts sensing; it has no effect until the session
        // manager has finished initializing.
        controller.startIfNeeded();
        String action = intent.getAction();
        // The intent action chooses the binder; any other action throws, so callers must bind
        // through bindClient or bindWorker, which set "client" or "worker".
        if ("client".equals(action)) {
            return this.clientBinder;
        } else {
            if (!"worker".equals(action)) {
                throw new IllegalArgumentException("Must use one of the start method provided when binding to this service");
            }

            return this.workerBinder;
        }
    }

    @Override
    public final boolean onUnbind(final Intent intent) {
        // Returning false means no onRebind callback is requested when clients bind again.
        return false;
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A sticky restart by the system delivers a null intent, which leaves action null, so no
        // notification is posted.
        String action = intent == null ? null : intent.getAction();
        // Only "launch_background" gets here; "launch", null and any other action skip straight to
        // the return.
        if (!"launch".equals(action) && "launch_background".equals(action)) {
            if (Build.VERSION.SDK_INT >= 26) {
                String str = this.getString(R.string.cyletec_notification_init_title);
                String str2 = this.getString(R.string.cyletec_notification_init_text);
                // Removes any notification already showing under the foreground id before the
                // initialization notice replaces it.
                notificationPresenter.cancelNotification(R.id.cyletec_foreground_service_id);
                com.cyletec.data.model.notification.NotificationContent.ContentBuilder cb =
                        new com.cyletec.data.model.notification.NotificationContent.ContentBuilder(str, str2);
                com.cyletec.data.model.notification.NotificationContent content = cb.build();
                com.cyletec.data.model.notification.Notification2.NotificationBuilder b =
                        new com.cyletec.data.model.notification.Notification2.NotificationBuilder(com.cyletec.internal.NotificationChannel2.FOREGROUND_SERVICE, com.cyletec.R.id.cyletec_foreground_service_id);
                b.setContent(content);
                b.setTitle("status");
                // This placeholder is auto-cancel, unlike the status notifications built in start,
                // which set auto-cancel to false.
                b.setAutoCancel(true);
                b.setOngoing();
                Notification2 notification = b.build();

                // Uses the same lock as updateForeground, ensureForeground, onForegroundChanged
                // and onDestroy, so the flag always matches the call just made.
                synchronized (this) {
                    // Calling startForeground here meets the platform rule that a service launched
                    // by startForegroundService must promptly go foreground.
                    startForeground(com.cyletec.R.id.cyletec_foreground_service_id, notificationPresenter.buildNotification(notification, false));
                    this.foreground = true;
                }
            }
        }

        // START_STICKY asks the system to recreate the service after killing it; the later
        // onStartCommand then arrives with a null intent.
        return START_STICKY;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Installs the tracker that startService queries through observeForeground.
        com.cyletec.service.source.ActivityForegroundTracker.install(this);

        long startTime = System.nanoTime();

        PowerManager powerManager = (PowerManager) this.getSystemService("power");
        // Keeps the CPU awake during the asynchronous setup. doOnTerminate releases it, and the
        // 60000 ms timeout releases it anyway if the chain never ends.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, "VibeService::init");
        wakeLock.acquire(60000L);

        this.controller = new ServiceController();
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
        // The presenter receives this future before any module exists; it is completed with the
        // data store cleaner once the modules are built.
        CompletableFuture authentication = new CompletableFuture<>();

        notificationPresenter = new VibeNotificationPresenter(this::getApplicationContext, managerCompat, this.getResources(), authentication);
        foregroundEnabled = this.getResources().getBoolean(R.bool.cyletec_foreground_service_enabled);
        // Resolves the configuration from a BroadcastReceiverResolver and the resources; the
        // result supplies the API key and is passed on to stateManager.configure.
        ConfigResolver configResolver = new ConfigResolver(new BroadcastReceiverResolver(this, this.getPackageManager()),
                this.getResources());

        // Sequence: resolve the configuration, build the modules and assign the fields, configure
        // the session manager, run controller.start, then refresh authentication. The defers delay
        // all of it until the subscription, which runs on a new thread.
        disposables.add(Completable.defer(() -> configResolver.resolveConfig(this)
                        .flatMapCompletable(configResolution -> Completable.fromAction(() -> {
                            String threadName = Thread.currentThread().getName();
                            // The package metadata is read only while the static URL is still
                            // unset.
                            if (apiBaseUrl == null) {
                                // The app's meta-data com.cyletec.sdk.api_base_url points the SDK
                                // at another backend.
                                final Bundle metaData = getPackageManager().getApplicationInfo(
                                        getPackageName(), PackageManager.GET_META_DATA).metaData;
                                apiBaseUrl = metaData == null ? null : metaData.getString("com.cyletec.sdk.api_base_url");
                            }
                            // Falls back to the built-in default when the metadata has no such
                            // entry or the app has no metadata at all.
                            if (apiBaseUrl == null) {
                                apiBaseUrl = "https://api.axonvibelabs.com/";
                            }

                            // controller::stop is handed to the modules as their stop callback; it
                            // disables sensing and monitoring.
                            CyleTecModules.init(this::getApplicationContext, apiBaseUrl,
                                    configResolution.getApiKey(), stateStore, notificationPresenter, controller::stop);
                            ServiceContainer modulesRoot = CyleTecModules.getInstance().getServices();
                            AppComponent2 appComponent = CyleTecModules.getInstance().getComponents();
                            DataStoreManager dataComponent = modulesRoot.getDataComponent();
                            // Completing the future gives the notification presenter the store
                            // cleaner it was waiting on.
                            authentication.complete(dataComponent.getStoreCleaner());

                            // These assignments happen on the initialization thread. Binder and
                            // controller code reading them earlier sees null, which is why
                            // stateManager is null-checked elsewhere.
                            dataSources = modulesRoot.getSessionManager();
                            contextSource = dataSources.getContextSource();
                            connectivity = dataSources.getDeviceStateSource();
                            vidProvider = appComponent.getJourneyProcessor();
                            initializer = modulesRoot.getAuthRepo();
                            notificationSource = appComponent.getSyncManager().getMonitor();
                            accountConfig = modulesRoot.getConfigRepo();
                            metricsSink = modulesRoot.getEventSink();
                            sensingProcessor = appComponent.getWorkerHub().getSensingProcessor();
                            keyValueStore = modulesRoot.getSensingRouter();
                            waypointStore = appComponent.getSyncManager().getContextMonitor();
                            workScheduler = appComponent.getJobScheduler();
                            // Created last because it needs the sources and repositories assigned
                            // above; configure runs right after on the same chain, and only then
                            // controller.start.
                            stateManager = new VibeSessionManager(stateStore,
                                    accountConfig,
                                    vidProvider,
                                    waypointStore,
                                    sensingProcessor,
                                    connectivity,
                                    contextSource,
                                    dataSources.getClock(),
                                    dataSources.getDeviceConfigSource(),
                                    dataSources.getSensorEventSource(),
                                    keyValueStore,
                                    modulesRoot.getConfigProvider());
                        }).andThen(Completable.defer(() -> stateManager.configure(configResolution)
                                .andThen(controller.start())))))
                .andThen(Completable.defer(() -> initializer.refresh().onErrorComplete()))
                .onErrorComplete(throwable -> {
                    // Every error in the chain is absorbed, so the service stays alive even if
                    // initialization failed. In that case stateManager may stay null and the
                    // controller subscriptions are never made.
                    return true;
                })
                .doOnTerminate(() -> {
                    // Runs on success and on error alike, so the wake lock is released exactly
                    // once on either path.
                    wakeLock.release();
                    long endTime = System.nanoTime();
                })
                .subscribeOn(Schedulers.newThread())
                .subscribe());

        long setupTime = System.nanoTime();
    }

    @Override
    public final void onDestroy() {
        try {
            // Disposes every subscription, including an initialization still running on its own
            // thread.
            disposables.clear();
            // Later binder calls that check stateManager now treat the service as uninitialized.
            stateManager = null;
            synchronized (this) {
                if (foreground) {
                    // STOP_FOREGROUND_REMOVE also removes the notification that startForeground
                    // posted.
                    this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    this.foreground = false;
                }
            }

            // After the reset, CyleTecModules.isInitialized is false again, so the next
            // startService launches the service anew.
            CyleTecModules.reset();
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * Marks the service as foreground and posts the latest status notification. Without one yet,
     * the first that stateSubject receives is posted by its subscription to updateForeground.
     */
    private void ensureForeground() {
        synchronized (this) {
            // Does nothing when the resource flag disables foreground mode or below API 26.
            if (foregroundEnabled && Build.VERSION.SDK_INT >= 26) {
                if (!this.foreground) {
                    this.foreground = true;
                }

                Notification2 state = stateSubject.getValue();
                if (state != null) {
                    updateForeground(state);
                }
            }
        }
    }

    /**
     * Reposts only while the foreground flag is set. Calling startForeground again with the same
     * id replaces the notification on screen; the status notifications all use the foreground
     * service id.
     */
    private void updateForeground(Notification2 state) {
        synchronized (this) {
            if (foreground) {
                this.startForeground(state.getNotificationId(), notificationPresenter.buildNotification(state, false));
            }
        }
    }

    /**
     * Wires the service's reactive behaviour once initialization is done, and exposes the start,
     * stop and refresh steps used by onCreate, onBind and the modules.
     */
    class ServiceController {
        final VibeService getService() {
            return VibeService.this;
        }

        /**
         * The first action creates every long-lived subscription. The action chained after it
         * pushes the current state to an already registered client.
         */
        public final Completable start() {
            return Completable.fromAction(() -> {

                        // Forwards every new VibeState to the client callback. The callback field
                        // is read per item, so each state goes to whichever client is registered
                        // at that moment.
                        disposables.add(stateStore.getVibeState()
                                .flatMapCompletable(s -> Completable.fromAction(() -> {
                                    VibeServiceCallback callback = clientBinder.callback;
                                    if (callback != null) {
                                        try {
                                            callback.onStateUpdated(s);
                                        } catch (RemoteException e) {
                                            // the client is gone, nothing to notify
                                        }
                                    }
                                }))
                                .subscribe(
                                        () -> {
                                        },
                                        throwable -> {
                                        }));
                        // mergeArrayDelayError runs all actions even if one fails. The per-item
                        // error is then absorbed so later registration changes are still handled.
                        disposables.add(stateStore.isRegistered()
                                .flatMapCompletable(registered -> Completable.mergeArrayDelayError(
                                                Completable.fromAction(() -> setBootReceiverEnabled(registered)),
                                                Completable.fromAction(() -> {
                                                    // Each registration change is reported as one state
                                                    // metric: ACTIVE when registered, INACTIVE
                                                    // otherwise.
                                                    StateMetric metric = new StateMetric.Builder(registered ? com.cyletec.data.api.model.metrics.StateMetric.State.ACTIVE : com.cyletec.data.api.model.metrics.StateMetric.State.INACTIVE)
                                                            .build();
                                                    metricsSink.submitMetric(metric);
                                                }),
                                                // A registered account gets the periodic identifier
                                                // rotation check; logging out cancels all jobs.
                                                Completable.defer(() -> registered ? workScheduler.enqueueJwtRotation()
                                                        : Completable.complete()))
                                        .onErrorComplete())
                                .subscribe());

                        // Each timestamp emission checks check-in status again, and starts sensing
                        // only when the device is checked in now.
                        disposables.add(sensingProcessor.observeTimestamps()
                                .flatMapCompletable(count -> {
                                    return stateManager.isCheckedInNow()
                                            .flatMapCompletable(flag -> Completable.defer(() -> {
                                                if (flag) {
                                                    return sensingProcessor.start(VibeService.this);
                                                }

                                                return Completable.complete();
                                            }));
                                })
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        () -> {
                                        },
                                        throwable -> {
                                        }));

                        // Every notification content becomes an ongoing foreground-channel
                        // notification with the fixed foreground id, so each one replaces the
                        // previous status notification.
                        Observable<com.cyletec.data.model.notification.Notification2> notifications = notificationSource.observeNotifications()
                                .map(content -> {
                                    com.cyletec.data.model.notification.Notification2.NotificationBuilder b =
                                            new com.cyletec.data.model.notification.Notification2.NotificationBuilder(com.cyletec.internal.NotificationChannel2.FOREGROUND_SERVICE, com.cyletec.R.id.cyletec_foreground_service_id);
                                    b.setContent(content);
                                    b.setTitle("status");
                                    b.setAutoCancel(false);
                                    b.setOngoing();
                                    return b.build();
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io());
                        // Pushes each built notification into stateSubject; the subscription
                        // further down reposts it, and ensureForeground can read the latest value
                        // later.
                        disposables.add(notifications.subscribe(
                                notification -> stateSubject.onNext(notification),
                                error -> {
                                }));
                        // Sensing is enabled exactly while the account is registered; each change
                        // of the registration flag calls setEnabled again.
                        disposables.add(stateStore.isRegistered()
                                .observeOn(Schedulers.io())
                                .flatMapCompletable(registered -> sensingProcessor.setEnabled(registered))
                                .subscribe(
                                        () -> {
                                        },
                                        error -> {
                                        }));
                        // A true value enters foreground mode and a false value leaves it. Errors
                        // are absorbed per item, so one failing change does not end the stream.
                        disposables.add(stateStore.isForegroundOrPaused()
                                .observeOn(Schedulers.computation())
                                .flatMapCompletable(enabled -> Completable.fromAction(() -> onForegroundChanged(enabled))
                                        .onErrorComplete(throwable -> {
                                            return true;
                                        }))
                                .subscribe(
                                        () -> {
                                        }));
                        // Each status notification is reposted through updateForeground, which
                        // does nothing unless the service is currently foreground.
                        disposables.add(stateSubject.subscribeOn(Schedulers.io())
                                .subscribe(
                                        notification -> updateForeground(notification),
                                        error -> {
                                        }));

                        // A LocaleReceiver, given this controller, is registered for system locale
                        // changes.
                        registerReceiver(new LocaleReceiver(this), new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
                    })
                    .andThen(Completable.fromAction(() -> {
                        // The refresh runs in both branches; only with a registered client is the
                        // current state read and sent through onStateChanged.
                        if (clientBinder.callback == null) {
                            ServiceController.this.startIfNeeded();
                        } else {
                            try {
                                ServiceController.this.startIfNeeded();
                                VibeState observed = stateStore.getVibeState().blockingFirst();
                                clientBinder.callback.onStateChanged(observed);
                            } catch (RemoteException e) {
                                // the client is gone, nothing to notify
                            }
                        }
                    }));
        }

        /**
         * Disables sensing and monitoring at the same time. mergeArray fails as soon as either
         * part fails, unlike the delay-error merge used for registration changes.
         */
        public final Completable stop() {
            return Completable.mergeArray(
                    sensingProcessor.setEnabled(false),
                    stateManager.setMonitoringActive(false));
        }

        public final void startIfNeeded() {
            // The guard skips everything before initialization, so an early onBind or an early
            // start call is harmless.
            if (stateManager != null && stateManager.isInitialized()) {
                stateManager.refreshVibeState(VibeService.this);
                disposables.add(stateManager.isCheckedInNow()
                        .flatMapCompletable(flag -> Completable.defer(() -> {
                            if (flag) {
                                return sensingProcessor.start(VibeService.this);
                            }

                            return Completable.complete();
                        }))
                        .onErrorComplete(throwable -> {
                            return true;
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe());

                // Channel-disabled warning: with the resource flag off it is always cleared; with
                // the flag on and the foreground channel turned off by the user it is added;
                // otherwise it is cleared.
                if (!foregroundEnabled) {
                    stateStore.removeWarning(VibeStateWarning.NOTIFICATION_CHANNEL_DISABLED);
                } else if (!notificationPresenter.isChannelEnabled(com.cyletec.internal.NotificationChannel2.FOREGROUND_SERVICE)) {
                    stateStore.addWarning(VibeStateWarning.NOTIFICATION_CHANNEL_DISABLED);
                } else {
                    stateStore.removeWarning(VibeStateWarning.NOTIFICATION_CHANNEL_DISABLED);
                }
            }
        }

        /**
         * The parameter shadows the service field of the same name. It is the current value of the
         * foreground-or-paused stream, not the resource flag.
         */
        private void onForegroundChanged(final Boolean foregroundEnabled) {
            if (foregroundEnabled) {
                VibeService.this.ensureForeground();
            } else {
                synchronized (VibeService.this) {
                    if (VibeService.this.foreground) {
                        VibeService.this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                        VibeService.this.foreground = false;
                    }
                }
            }
        }

        /**
         * Enables the boot receiver only while registered; DONT_KILL_APP keeps the process alive
         * while the component state changes.
         */
        private void setBootReceiverEnabled(final Boolean enabled) {
            Context context = VibeService.this;
            ComponentName name = new ComponentName(context, BootBroadcastReceiver.class);
            context.getPackageManager().setComponentEnabledSetting(name,
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Client-facing binder. Its methods run on binder threads and most of them block until their
     * reactive result is ready.
     */
    class ClientBinder extends VibeServiceBinding.VibeServiceBindingStub {

        /**
         * Holds a single client callback; registering another client replaces it.
         */
        private VibeServiceCallback callback;

        @Override
        public final void registerCallback(final VibeServiceCallback serviceCallback) {
            // The callback is stored even when null, which clears the slot.
            this.callback = serviceCallback;

            // The first state is pushed at once only after initialization; otherwise the client
            // gets it later from start's trailing action or from the state subscription.
            if (serviceCallback != null && stateManager != null && stateManager.isInitialized()) {
                try {
                    VibeState state = getState();
                    serviceCallback.onStateChanged(state);
                } catch (RemoteException e) {
                    // the client is gone, nothing to notify
                }
            }
        }

        @Override
        public final void unregisterCallback() {
            stateManager.refreshVibeState(VibeService.this);
        }

        @Override
        public final void setActive(final boolean active) {
            // Preconditions in order: the account must be registered, the monitoring strategy must
            // be neither NO_MONITORING nor CHECK_IN, and an active state with an enabled waypoint
            // stream must not be paused. Example: registered, another strategy, inactive, so the
            // new active flag is applied.
            VibeState state = this.getState();
            if (!state.isRegistered()) {
                throw new IllegalStateException("Not registered");
            } else {
                MonitoringStrategy blockingGet = stateStore.getMonitoringStrategy().blockingGet();
                if (MonitoringStrategy.NO_MONITORING != blockingGet && MonitoringStrategy.CHECK_IN != blockingGet) {
                    // Throws when the SDK is active and the waypoint stream reports enabled, which
                    // counts as checked-in.
                    if (state.isActive() && waypointStore.observeEnabled().firstOrError().blockingGet()) {
                        throw new IllegalStateException("Unable to pause SDK while checked-in");
                    } else {
                        // Blocks the binder thread until the new monitoring state has been
                        // applied.
                        stateManager.setMonitoringActive(active).blockingAwait();
                    }
                } else {
                    throw new IllegalStateException("Current monitoring strategy prevents update of the active state directly");
                }
            }
        }

        @Override
        public final VibeState getState() {
            String threadName = Thread.currentThread().getName();
            // The refresh comes first, and blockingFirst then waits for the first value of the
            // state stream.
            stateManager.refreshVibeState(VibeService.this);
            return stateStore.getVibeState().blockingFirst();
        }

        @Override
        @Deprecated
        public final String getVid() {
            // Blocks the calling binder thread until the identifier is available.
            return vidProvider.getVid().blockingGet();
        }

        @Override
        @Deprecated
        public final boolean isContextProcessingEnabled() {
            // Blocks until the account configuration has been fetched, then reads the flag from
            // the registration.
            return accountConfig.fetchConfig().map(DeviceRegistration::isContextProcessingEnabled).blockingGet();
        }

        @Override
        @Deprecated
        public final void setContextProcessingEnabled(final boolean enabled) {
            // Commits asynchronously on an io thread, so the method returns before the change has
            // been stored.
            disposables.add(accountConfig.edit().setContextProcessingEnabled(enabled).commit()
                    .subscribeOn(Schedulers.io())
                    .subscribe());
        }
    }

    /**
     * Binds to the vibe service as a worker and emits the resulting binding.
     */
    private static class WorkerConnector {

        /**
         * Written by the connection callback before countDown; reading it after await is safe
         * because the latch orders the write before the read.
         */
        private VibeWorkerBinding worker;

        /**
         * Released once, by a connection, a disconnection or a disposal, whichever comes first.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder service) {
                VibeWorkerBinding binding;
                // A null binder leaves the worker null, which bind reports as a failure to bind.
                if (service == null) {
                    binding = null;
                } else {
                    // In the same process the binder's local object is used directly; across
                    // processes it is wrapped in a proxy.
                    IInterface localInterface = service.queryLocalInterface("com.cyletec.service.IVibeWorkerBinding");
                    binding = localInterface instanceof VibeWorkerBinding ? (VibeWorkerBinding) localInterface
                            : new VibeWorkerBinding.VibeWorkerBindingStub.VibeWorkerBindingProxy(service);
                }
                WorkerConnector.this.worker = binding;
                WorkerConnector.this.latch.countDown();
            }

            @Override
            public final void onServiceDisconnected(final ComponentName name) {
                // A disconnection before any connection releases the latch with worker still null,
                // which leads to the bind error.
                WorkerConnector.this.latch.countDown();
            }
        };

        final Single<VibeWorkerBinding> connect(final Context context) {
            // bind runs on the subscribing thread and blocks it in latch.await, so subscribers
            // should not subscribe on the main thread, which delivers the connection callback.
            return Single.create(emitter -> WorkerConnector.this.bind(context, emitter));
        }

        private void bind(final Context context, final SingleEmitter<VibeWorkerBinding> emitter) {
            Thread.currentThread().getName();
            Context applicationContext = context.getApplicationContext();
            ServiceConnection serviceConnection = this.connection;
            Intent intent = new Intent(applicationContext, VibeService.class);
            intent.setAction("worker");
            applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // Disposal frees the waiting thread and unbinds. Because the emitter is then disposed,
            // no error is emitted afterwards.
            emitter.setDisposable(Disposable.fromAction(() -> {
                latch.countDown();
                applicationContext.unbindService(WorkerConnector.this.connection);
            }));
            try {
                // Waits for onServiceConnected, onServiceDisconnected or disposal.
                this.latch.await();
                // A null worker means the binder was missing or the service disconnected before it
                // connected.
                if (this.worker == null) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new IllegalStateException("Failure to bind worker to service"));
                    }
                } else {
                    String threadName = Thread.currentThread().getName();
                    emitter.onSuccess(this.worker);
                }
            } catch (InterruptedException e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new IllegalStateException("Waiting for binding to complete was interrupted"));
                }
            }
        }
    }

    /**
     * Worker-facing binder; each piece of work is tracked by its id until it ends or is cancelled.
     */
    class WorkerBinder extends VibeWorkerBinding.VibeWorkerBindingStub {

        /**
         * Maps work ids to running subscriptions; enqueueing a second job with the same id
         * overwrites the entry.
         */
        private final ConcurrentHashMap<String, Disposable> disposables = new ConcurrentHashMap<>();

        /**
         * Maps work ids to callbacks. An entry exists only after initialization, while runWorker
         * runs.
         */
        private final ConcurrentHashMap<String, VibeWorkerCallback> callbacks = new ConcurrentHashMap<>();

        @Override
        public final void enqueueWork(final String workId, final VibeWorkerCallback callback,
                                      final Bundle extras) {
            // Work waits for the state manager to finish initializing first. Before the background
            // init has created it, the work fails as if initialization had timed out, and is retried.
            Completable initializations = Completable.defer(() -> stateManager == null
                    ? Completable.error(new InterruptedException())
                    : stateManager.awaitInitialized(TimeUnit.SECONDS));
            // Runs only after initialization succeeds. It refreshes the state, records the
            // callback so the work can be cancelled, and lets the job scheduler run the work,
            // which yields true or false.
            Single<Boolean> workSteps = Single.defer(() -> {
                String threadNameBefore = Thread.currentThread().getName();
                stateManager.refreshVibeState(VibeService.this);
                WorkerBinder.this.callbacks.put(workId, callback);
                return workScheduler.runWorker(VibeService.this, workId, extras);
            });
            // An InterruptedException, including the one raised before the state manager exists,
            // becomes false and so a failure outcome; other errors go to the error handler and are
            // mapped by WorkOutcome.fromThrowable.
            Single<Boolean> outcomes = initializations.andThen(workSteps).onErrorResumeNext(throwable -> {
                if (throwable instanceof InterruptedException) {
                    return Single.just(false);
                } else {
                    return Single.error(throwable);
                }
            });
            // Both maps are cleaned when the work ends; a cancelled job skips this step because
            // cancelWork removes the entries itself.
            Disposable disposable = outcomes.subscribeOn(Schedulers.io())
                    .doAfterTerminate(() -> {
                        callbacks.remove(workId);
                        disposables.remove(workId);
                    })
                    .subscribe(
                            status -> callback.onWorkResult(status ? WorkOutcome.success : WorkOutcome.failure),
                            throwable -> {
                                WorkOutcome other = WorkOutcome.fromThrowable(throwable);
                                callback.onWorkResult(other);
                            });
            disposables.put(workId, disposable);
        }

        @Override
        public final void cancelWork(final String workId) {
            // A known id first gets a failure result and then its subscription is disposed; an
            // unknown or finished id does nothing.
            VibeWorkerCallback workerCallback = callbacks.get(workId);
            if (workerCallback != null) {
                try {
                    workerCallback.onWorkResult(WorkOutcome.failure);
                } catch (RemoteException e) {
                    // the worker is gone, nothing to notify
                }
            }

            Disposable disposable = disposables.remove(workId);
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }
}
