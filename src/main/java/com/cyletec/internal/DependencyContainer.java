/*
 * Wires the monitoring components from a service container, sensors, an event bus and a job
 * scheduler. The constructor eagerly builds the intent tracker, its notifier, a place monitor and
 * the NotificationManager, then registers two worker factories with the scheduler under fixed
 * string keys. The remaining components are created on the first call to their getter. Every lazy
 * getter locks on this same instance, and some getters call others, so building one can create its
 * dependencies first. The check-in syncer reads the monitor field, so it works only after the
 * constructor has assigned that field.
 */
package com.cyletec.internal;

import android.content.Context;

import com.cyletec.internal.context.monitoring.CheckInManager;
import com.cyletec.internal.context.monitoring.intent.JourneyIntentNotifier;
import com.cyletec.internal.context.monitoring.intent.JourneyIntentTracker;
import com.cyletec.internal.context.monitoring.journey.UserStateMonitor;
import com.cyletec.internal.context.monitoring.place.UserPlaceMonitor;

public final class DependencyContainer {

    private final MonitoringRepository vibeStore;
    private final ServiceContainer repository;
    private final NotificationManager monitor;
    private final SensingModule clock;
    private final JourneyIntentProvider eventBus;
    private final WorkScheduler jobScheduler;
    /**
     * The fields from here down are non-final and lazily filled; each is read and written only
     * inside its getter's synchronized(this) block.
     */
    private UserStateTracker checkInSyncer;
    private JourneyTracker placeMonitor;
    private JourneyStateTracker2 poiMonitor;
    private UserStateMonitor journeyMonitor;
    private StateObserver contextStore;
    private CheckInManager contextMonitor;

    public DependencyContainer(
        ContextProvider contextProvider,
        MonitoringRepository vibeStore,
        ServiceContainer repository,
        SensingModule clock,
        JourneyIntentProvider eventBus,
        WorkScheduler jobScheduler) {
        this.vibeStore = vibeStore;
        this.repository = repository;
        this.clock = clock;
        this.eventBus = eventBus;
        this.jobScheduler = jobScheduler;
        // The context is read once; only its resources and package name are passed on, to the
        // notifier and the NotificationManager.
        Context context = contextProvider.getContext();
        // Kept in a local variable, so after construction this tracker is reachable only through
        // the notifier that wraps it.
        var scheduler = new JourneyIntentTracker(
            repository.getResourceStore(),
            repository.getContextService(),
            repository.getBookmarkService(),
            eventBus,
            repository.getUserPlaceRepo(),
            clock.getLocationSensor(),
            repository.getTransitRepo()
        );

        var notifier = new JourneyIntentNotifier(
            repository.getContextService(),
            scheduler,
            jobScheduler,
            context.getResources(),
            context.getPackageName());
        // This local shadows the placeMonitor field: it is a UserPlaceMonitor passed straight to
        // NotificationManager, not the JourneyTracker that getPlaceMonitor() returns.
        var placeMonitor = new UserPlaceMonitor(
            clock.getLocationSensor(),
            repository.getSessionManager().getClock(),
            repository.getSessionManager().getResolver(),
            repository.getUserPlaceRepo(),
            repository.getFactService()
        );
        // The argument list calls getPlaceMonitor, getPoiMonitor and getJourneyMonitor, so those
        // three are built here during construction; none of them reads monitor, which is still
        // unassigned at this point.
        monitor = new NotificationManager(
            vibeStore,
            getPlaceMonitor(),
            repository.getSensingRouter(),
            repository.getJourneyRepo(),
            repository.getBookmarkService(),
            getPoiMonitor(),
            getJourneyMonitor(),
            notifier,
            placeMonitor,
            context.getResources(),
            context.getPackageName(),
            repository.getSessionManager().getClock()
        );
        // Each factory is registered under a fixed string key; the fact repository feeds the first
        // factory and the journey repository the second.
        jobScheduler.registerWorker(
            "com.cyletec.jobs.JourneyIntentFactSyncWorker",
            new JourneyIntentsAvailability.Factory(repository.getFactRepo())
        );
        jobScheduler.registerWorker(
            "com.cyletec.jobs.CheckInStateSyncWorker",
            new WarmupTask.Factory(repository.getJourneyRepo())
        );
    }

    /**
     * Builds the tracker on first call and passes in the monitor field, so it must not run before
     * the constructor has assigned monitor; only getContextStore calls it.
     */
    private UserStateTracker getCheckInSyncer() {
        // Java monitors are reentrant, so a getter that calls another getter under this same lock
        // on one thread does not deadlock.
        synchronized (this) {
            if (checkInSyncer == null) {
                checkInSyncer = new UserStateTracker(
                    repository.getJourneyRepo(),
                    monitor,
                    eventBus,
                    repository.getSessionManager().getClock()
                );
            }
            return checkInSyncer;
        }
    }

    /**
     * Creating the JourneyTracker first forces the poi and journey monitors into existence, all
     * under one lock; the result is typed as EnableControl.
     */
    public final EnableControl getPlaceMonitor() {
        synchronized (this) {
            if (placeMonitor == null) {
                placeMonitor = new JourneyTracker(
                    repository.getContextRepo(),
                    getPoiMonitor(),
                    getJourneyMonitor()
                );
            }
            return placeMonitor;
        }
    }

    /**
     * The tracker and the journey monitor both receive this one instance, so the container holds
     * at most one JourneyStateTracker2.
     */
    public final JourneyStateTracker2 getPoiMonitor() {
        synchronized (this) {
            if (poiMonitor == null) {
                poiMonitor =
                    new JourneyStateTracker2(
                        repository.getResourceState(),
                        repository.getBookmarkService(),
                        repository.getAppComponent().getExecutor(),
                        repository.getSessionManager().getClock()
                    );
            }
            return poiMonitor;
        }
    }

    /**
     * Not lazy: the final field is assigned in the constructor, so no lock is needed to read it.
     */
    public final NotificationManager getMonitor() {
        return monitor;
    }

    /**
     * Builds on getPoiMonitor, so the journey monitor and the place monitor share the same poi
     * tracker.
     */
    public final UserStateMonitor getJourneyMonitor() {
        synchronized (this) {
            if (journeyMonitor == null) {
                journeyMonitor =
                    new UserStateMonitor(
                        clock.getLocationSensor(),
                        repository.getStorageService(),
                        getPoiMonitor(),
                        repository.getSessionManager().getClock()
                    );
            }
            return journeyMonitor;
        }
    }

    /**
     * On first call this creates the StateObserver and, through getCheckInSyncer, the check-in
     * tracker it depends on.
     */
    public final SessionSource getContextStore() {
        synchronized (this) {
            if (contextStore == null) {
                contextStore = new StateObserver(
                    vibeStore,
                    getCheckInSyncer()
                );
            }
            return contextStore;
        }
    }

    /**
     * Built once from the vibe store, the journey repository, the config, the sensing router, the
     * location sensor, the job scheduler and the clock, and exposed as a UserActivityStream.
     */
    public final UserActivityStream getContextMonitor() {
        synchronized (this) {
            if (contextMonitor == null) {
                contextMonitor =
                    new CheckInManager(
                        vibeStore,
                        repository.getJourneyRepo(),
                        repository.getConfigProvider(),
                        repository.getSensingRouter(),
                        clock.getLocationSensor(),
                        jobScheduler,
                        repository.getSessionManager().getClock()
                    );
            }
            return contextMonitor;
        }
    }
}
