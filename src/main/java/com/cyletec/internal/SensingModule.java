/*
 * Builds the sensing pipeline once, at construction, from the service container and exposes its
 * parts. The location sensor feeds the transit-node tracker, and both go into the sensing
 * controller with the monitor group and the sync manager. The upload worker is registered last
 * with a factory that hands out that same sync manager. The order matters because each later
 * component takes earlier ones as arguments.
 */
package com.cyletec.internal;

import com.cyletec.internal.sensing.impl.SensingController;
import com.cyletec.internal.sensing.location.LocationSensor;
import com.cyletec.internal.sensing.location.TransitNodeLocationTracker;

/**
 * Creates the sensing components, wires them together and registers the upload worker.
 */
public final class SensingModule {

    private final SensingProcessor sensingProcessor;
    private final SensingComponents dataSources;
    private final LocationSensor locationSensor;
    private final SyncScheduler syncJob;

    public SensingModule(
            ContextProvider contextProvider,
            MonitoringRepository monitoringRepository,
            ServiceContainer serviceContainer,
            WorkScheduler workScheduler
    ) {
        final var services = serviceContainer.getSessionManager();
        // Created first because its monitor group and monitor are passed to the sync manager and
        // the controller.
        this.dataSources = new SensingComponents(contextProvider, monitoringRepository, serviceContainer, workScheduler);
        this.locationSensor = new LocationSensor(
                monitoringRepository,
                services.getLocation(),
                serviceContainer.getNudgeRepo(),
                serviceContainer.getSensingRouter()
        );
        var beaconService = new TransitNodeLocationTracker(
                serviceContainer.getActivityRepo(),
                locationSensor,
                services.getClock(),
                services.getGeofence(),
                serviceContainer.getSensingRouter()
        );
        // Typed as SyncScheduler but created as SyncManager. The controller below casts it back,
        // so a different class here would fail that cast at runtime.
        this.syncJob = new SyncManager(
                serviceContainer.getSensingRepo(),
                serviceContainer.getSensingRouter(),
                dataSources.getMonitorGroup(),
                workScheduler,
                services.getClock()
        );

        this.sensingProcessor = new SensingController(
                serviceContainer.getConfigProvider(),
                locationSensor,
                beaconService,
                dataSources.getMonitorGroup(),
                dataSources.getMonitor(),
                (SyncManager) syncJob,
                serviceContainer.getSensingRouter(),
                serviceContainer.getPlaceRepo(),
                workScheduler
        );
        // The supplier reads the final syncJob field each time a runner is created, so every
        // upload runner uses this one manager.
        workScheduler.registerWorker("com.cyletec.jobs.UploadWorker", new UploadJobRunner.Factory(() -> syncJob));
    }

    public LocationSensor getLocationSensor() {
        return locationSensor;
    }

    public SensingComponents getDataSources() {
        return dataSources;
    }

    public SensingProcessor getSensingProcessor() {
        return sensingProcessor;
    }

    public SyncScheduler getSyncJob() {
        return syncJob;
    }
}
