/*
 * Wires the sensing monitors from the services a ServiceContainer exposes and hands them out
 * lazily. The constructor registers a worker factory under a fixed class-name key. That factory
 * reaches the monitor group through getMonitorGroup, so no monitor is built until it or another
 * caller asks. getMonitor and getMonitorGroup each create their object once under the instance
 * lock and return the same object afterwards. Every monitor is built with the sensing component's
 * monitor status store and the session clock, plus its own source and store.
 */
package com.cyletec.internal;

import com.cyletec.internal.sensing.monitoring.impl.MonitoringController;
import com.cyletec.internal.sensing.monitoring.impl.location.BeaconRangingMonitor;
import com.cyletec.internal.sensing.monitoring.impl.location.LocationMonitor;
import com.cyletec.internal.sensing.monitoring.impl.location.RegionEventMonitor;
import com.cyletec.internal.sensing.monitoring.impl.motion.ActivityMonitor;
import com.cyletec.internal.sensing.monitoring.impl.motion.MotionStateMonitor;
import com.cyletec.internal.sensing.monitoring.impl.motion.PedometerMonitor;
import com.cyletec.internal.sensing.monitoring.impl.motion.StepCountMonitor;

import java.util.List;

public class SensingComponents {

    /**
     * config is used only to build the MonitoringController; database is passed as the context to
     * BeaconRangingMonitor.
     */
    private final MonitoringRepository config;
    private final ContextProvider database;
    private final ServiceContainer component;
    /**
     * Both lazily created fields are read and written only inside synchronized(this) blocks.
     */
    private CacheCleaner monitorGroup;
    private FeatureController monitor;

    public SensingComponents(
        ContextProvider database,
        MonitoringRepository config,
        ServiceContainer appComponent,
        WorkScheduler workScheduler
    ) {
        this.database = database;
        this.config = config;
        this.component = appComponent;

        // Registration comes after the fields are set because the factory may call
        // getMonitorGroup, which reads component and database. Only a method reference is passed,
        // so no monitor is built here.
        workScheduler.registerWorker("com.cyletec.jobs.SensingDaemonWorker",
            new PreloadStep.Factory(this::getMonitorGroup)
        );
    }

    /**
     * This is the only factory that takes the ContextProvider; it is passed last, after the
     * sensing router.
     */
    private BeaconRangingMonitor createLocationMonitor(ContextProvider context, ServiceContainer appComponent, ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new BeaconRangingMonitor(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(),
            sessionManager.getBasicLocationSource(), sensingComponent.getBeaconRangingStore(),
            sensingComponent.getSensorStateStore(), sensingComponent.getRegionStore(), appComponent.getSensingRouter(), context);
    }

    /**
     * The context source comes from appComponent's session manager rather than from the
     * sessionManager argument. getMonitorGroup passes component.getSessionManager() for both, so
     * both come from the same getter.
     */
    private LocationMonitor createLocationSampler(ServiceContainer appComponent, ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new LocationMonitor(sensingComponent.getMonitorStatusStore(),
            sessionManager.getClock(),
            sessionManager.getLocation(),
            sensingComponent.getLocationStore(),
            appComponent.getNudgeRepo(),
            appComponent.getSessionManager().getContextSource());
    }

    /**
     * Each create method returns the type in its signature; this one builds a BatterySensor2 from
     * the device-info source and store.
     */
    private BatterySensor2 createScanMonitor(ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new BatterySensor2(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getDeviceInfoSource(), sensingComponent.getDeviceInfoStore());
    }

    /**
     * Takes the same four inputs as createActivityMonitor: status store, clock, activity
     * recognition source and activity store.
     */
    private MotionStateMonitor createMotionMonitor(ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new MotionStateMonitor(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getActivityRecognitionSource(), sensingComponent.getActivityStore());
    }

    /**
     * Takes the stats repository from appComponent instead of a store from the sensing component.
     */
    private PedometerMonitor createMotionSampler(ServiceContainer appComponent, ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new PedometerMonitor(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getMotionSource(), appComponent.getStatsRepo());
    }

    private NetworkCondition createPowerMonitor(ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new NetworkCondition(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getDeviceStateSource(), sensingComponent.getDeviceStateStore());
    }

    /**
     * Shares the activity store with the motion-state, activity and walking monitors, and also
     * receives the sensing router.
     */
    private SignificantMotionDetector createScreenMonitor(ServiceContainer appComponent, ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new SignificantMotionDetector(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getSensorEventSource(), sensingComponent.getActivityStore(), appComponent.getSensingRouter());
    }

    private VisitTracker createNetworkMonitor(ServiceContainer component, ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new VisitTracker(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getResolver(), component.getRecommendationRepo());
    }

    /**
     * Writes into the sensor state store, the same store that BeaconRangingMonitor and
     * MonitoringController are given.
     */
    private BatterySensor createBluetoothMonitor(ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new BatterySensor(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getDeviceConfigSource(), sensingComponent.getSensorStateStore());
    }

    private PressureSensing createWifiMonitor(ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new PressureSensing(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getSensorDataSource(), sensingComponent.getPressureStore());
    }

    private RegionEventMonitor createGeofenceMonitor(ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new RegionEventMonitor(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getGeofence(), sensingComponent.getGeofenceStore());
    }

    /**
     * Reads the same motion source as createMotionSampler but writes into the step count store.
     */
    private StepCountMonitor createStepMonitor(ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new StepCountMonitor(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getMotionSource(), sensingComponent.getStepCountStore());
    }

    private ActivityMonitor createActivityMonitor(ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new ActivityMonitor(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getActivityRecognitionSource(), sensingComponent.getActivityStore());
    }


    private WalkingDetector createAppUsageMonitor(ServiceLocator2 sensingComponent, ServiceLocator sessionManager) {
        return new WalkingDetector(sensingComponent.getMonitorStatusStore(), sessionManager.getClock(), sessionManager.getActivityTracker(), sensingComponent.getActivityStore());
    }

    public FeatureController getMonitor() {
        // Concurrent first calls create only one MonitoringController; every later call returns
        // the cached one. Its services are read straight from component.
        synchronized (this) {
            if (monitor == null) {
                monitor = new MonitoringController(
                    config,
                    component.getSessionManager().getClock(),
                    component.getUserRepo(),
                    component.getSensingComponent().getSensorStateStore(),
                    component.getSessionManager().getSensorEventSource(),
                    component.getSensingRouter());
            }
            return monitor;
        }
    }

    public CacheCleaner getMonitorGroup() {
        synchronized (this) {
            if (monitorGroup == null) {
                // Each locator is fetched once and handed to every factory, so all monitors in
                // this group are built from the same locator instances.
                ServiceLocator2 sensingComponent = component.getSensingComponent();
                ServiceLocator sessionManager = component.getSessionManager();
                // Every private factory is called exactly once, giving 14 monitors in this fixed
                // order in an unmodifiable list.
                List<VibeService2> monitors = List.of(
                    createScanMonitor(sensingComponent, sessionManager),
                    createLocationMonitor(database, component, sensingComponent, sessionManager),
                    createLocationSampler(component, sensingComponent, sessionManager),
                    createMotionMonitor(sensingComponent, sessionManager),
                    createPowerMonitor(sensingComponent, sessionManager),
                    createMotionSampler(component, sensingComponent, sessionManager),
                    createBluetoothMonitor(sensingComponent, sessionManager),
                    createWifiMonitor(sensingComponent, sessionManager),
                    createGeofenceMonitor(sensingComponent, sessionManager),
                    createScreenMonitor(component, sensingComponent, sessionManager),
                    createStepMonitor(sensingComponent, sessionManager),
                    createActivityMonitor(sensingComponent, sessionManager),
                    createNetworkMonitor(component, sensingComponent, sessionManager),
                    createAppUsageMonitor(sensingComponent, sessionManager)
                );
                // The ModuleManager over these monitors and the session's context source is
                // cached. Later calls, and the registered worker factory, then get this same
                // group.
                monitorGroup = new ModuleManager(component.getSessionManager().getContextSource(), monitors);
            }
            return monitorGroup;
        }
    }

}
