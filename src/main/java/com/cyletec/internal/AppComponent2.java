/*
 * Application wiring point that builds the sensing, scheduling and condition-evaluation parts
 * eagerly in its constructor and creates the remaining repositories and handlers lazily on first
 * request. Every lazy getter locks on this instance, checks its field for null and builds the
 * object once, so later calls and other threads get the same instance. Most parts draw their
 * collaborators from the ServiceContainer, and several share the single ConditionEvaluator, the
 * WorkScheduler and the SensingModule's location sensor. The flushAll chain is handed to the
 * account repository as a method reference.
 */
package com.cyletec.internal;

import androidx.work.WorkManager;

import io.reactivex.rxjava3.core.Completable;

import java.util.List;

public final class AppComponent2 {
    private static final String TAG;

    static {
        TAG = "v6";
    }

    private final SensingModule workerHub;
    private final ConditionEvaluator storage;
    private final WorkScheduler jobScheduler;
    private final DependencyContainer syncManagerImpl;
    private final Syncable metrics;
    private final MonitoringRepository sensorSource;
    private final NotificationBuilder notificationFactory;
    private final ServiceContainer services;
    private final CompletableAction deviceInfo;
    private AccountService journeyProcessor;
    private CommunityRepository preferences;
    private JourneyIntentProvider locationCollector;
    private PredictionApi eventLogger;
    private NudgeRepository uploader;
    private AnalyticsClient syncManager;
    private RoutingDataSource checkInManager;

    /**
     * Order matters: storage first, then the WorkScheduler that SensingModule and
     * DependencyContainer both receive, and SensingModule before DependencyContainer, which also
     * takes it. Calling getSensorScheduler here creates the lazy journey intent source early,
     * during construction.
     */
    public AppComponent2(final ContextProvider contextProvider,
                         final MonitoringRepository sensorSource,
                         final NotificationBuilder notificationFactory,
                         final ServiceContainer services, final CompletableAction deviceInfo) {
        this.sensorSource = sensorSource;
        this.notificationFactory = notificationFactory;
        this.services = services;
        this.deviceInfo = deviceInfo;
        // Must be assigned before getSensorScheduler runs below, because DefaultJourneyIntentSource
        // captures this.storage.
        this.storage = new ConditionEvaluator(services.getSessionManager().getLocation(),
                services.getSessionManager().getClock());
        this.jobScheduler = new WorkScheduler(WorkManager.getInstance(contextProvider.getContext()));
        this.workerHub = new SensingModule(contextProvider, sensorSource, services, this.jobScheduler);
        this.syncManagerImpl = new DependencyContainer(contextProvider, sensorSource, services, this.workerHub,
                getSensorScheduler(), this.jobScheduler);
        this.metrics = new MetricsSyncController(services.getMetricsRepo(), services.getAppMetricsRepo(), services.getSyncService(), sensorSource, this.jobScheduler, services.getAuthRepo());
        // The cast always succeeds because the field was just assigned a MetricsSyncController;
        // the worker factory is registered under a fully qualified class name given as a plain
        // string key.
        this.jobScheduler.registerWorker("com.cyletec.jobs.MetricsWorker", new SetupTask.Factory((MetricsSyncController) this.metrics));
    }

    /**
     * Runs four steps strictly one after another: metrics sync, cancelling all workers, the device
     * action, then service initialisation. Each step is wrapped in defer, so its call is made only
     * when the chain reaches it rather than when flushAll builds the chain. onErrorComplete turns
     * a failing step into completion, so the later steps still run and the whole chain never
     * errors.
     */
    private Completable flushAll() {
        return Completable.defer(() -> {
            final long start = System.nanoTime();
            return this.metrics.sync().doOnComplete(() -> {
                System.nanoTime();
            }).onErrorComplete();
        }).andThen(Completable.defer(() -> {
            final long start = System.nanoTime();
            return this.jobScheduler.cancelAllWorkers().doOnComplete(() -> {
                System.nanoTime();
            }).onErrorComplete();
        })).andThen(Completable.defer(() -> {
            final long start = System.nanoTime();
            return this.deviceInfo.run().doOnComplete(() -> {
                System.nanoTime();
            }).onErrorComplete();
        })).andThen(Completable.defer(() -> {
            final long start = System.nanoTime();
            return this.services.initialize().doOnComplete(() -> {
                System.nanoTime();
            }).onErrorComplete();
        }));
    }

    /**
     * Built once under the instance lock; it receives flushAll as a method reference, so each time
     * it invokes it a fresh flush chain is built.
     */
    public AccountService getJourneyProcessor() {
        synchronized (this) {
            if (this.journeyProcessor == null) {
                this.journeyProcessor = new AccountRepository(this.services.getTokenStore(),
                        this.services.getUserAuthRepo(), this.services.getAuthRepo(),
                        this.services.getConfigRepo(), this::flushAll);
            }
            return this.journeyProcessor;
        }
    }

    public CommunityRepository getPreferences() {
        synchronized (this) {
            if (this.preferences == null) {
                this.preferences = new CommunityRepository2(this.services.getAccountRepo(),
                        this.services.getSessionManager().getClock());
            }
            return this.preferences;
        }
    }

    /**
     * Returns the eagerly built DependencyContainer; no lock is taken because the field is final
     * and set in the constructor.
     */
    public DependencyContainer getSyncManager() {
        return this.syncManagerImpl;
    }

    /**
     * Called from the constructor, so by the time any outside caller reaches it the instance
     * already exists and this returns the cached one.
     */
    public JourneyIntentProvider getSensorScheduler() {
        synchronized (this) {
            if (this.locationCollector == null) {
                this.locationCollector = new DefaultJourneyIntentSource(this.services.getFactRepo(), this.storage);
            }
            return this.locationCollector;
        }
    }

    public PredictionApi getEventLogger() {
        synchronized (this) {
            if (this.eventLogger == null) {
                this.eventLogger = new JourneyPredictionProvider(this.services.getLifeGraphService(),
                        this.workerHub.getLocationSensor());
            }
            return this.eventLogger;
        }
    }

    /**
     * Shares the ConditionEvaluator held in storage and the SensingModule's location sensor with
     * the other parts built here.
     */
    public NudgeRepository getUploader() {
        synchronized (this) {
            if (this.uploader == null) {
                this.uploader = new NudgeRepository2(this.sensorSource, this.services.getCampaignRepo(),
                        this.services.getSessionManager().getClock(), this.storage, this.services.getEventSink(),
                        this.workerHub.getLocationSensor());
            }
            return this.uploader;
        }
    }

    /**
     * Builds four handlers and passes them to the dispatcher in a fixed, unmodifiable list:
     * campaign notifications, vibe types, fact labels, then sensing bursts. getWorkerHub is called
     * while holding the lock; it only reads a final field and takes no lock itself.
     */
    public AnalyticsClient getProviderChain() {
        synchronized (this) {
            if (this.syncManager == null) {
                final EnableState enableState = this.services.getConsentStore();
                final CampaignNotificationHandler campaignHandler = new CampaignNotificationHandler(enableState,
                        this.notificationFactory, this.services.getEventSink());
                final VibeTypeHandler vibeTypeHandler = new VibeTypeHandler(this.services.getCampaignRepo(),
                        this.services.getEventSink());
                final FactLabelUpdater factLabelUpdater = new FactLabelUpdater(this.services.getFactRepo(),
                        this.services.getEventSink());
                final SensingBurstHandler sensingBurstHandler = new SensingBurstHandler(getWorkerHub().getLocationSensor());
                this.syncManager = new NotificationDispatcher(this.services.getConfigRepo(),
                        this.services.getObjectMapper(), List.of(campaignHandler, vibeTypeHandler,
                        factLabelUpdater, sensingBurstHandler));
            }
            return this.syncManager;
        }
    }

    public RoutingDataSource getBeaconManager() {
        synchronized (this) {
            if (this.checkInManager == null) {
                this.checkInManager = new RoutingRepository(this.sensorSource,
                        this.services.getSessionManager().getClock(), this.services.getRoutingRepo(),
                        this.services.getRoutingAppRepo(), this.services.getTransitRepo());
            }
            return this.checkInManager;
        }
    }

    public SensingModule getWorkerHub() {
        return this.workerHub;
    }

    public ConditionEvaluator getStorage() {
        return this.storage;
    }

    public WorkScheduler getJobScheduler() {
        return this.jobScheduler;
    }
}
