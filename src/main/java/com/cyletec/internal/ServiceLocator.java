/*
 * Builds the device, sensor, activity, location and geofence sources in one constructor and hands
 * them out through getters. Most components share one SensorDataSource, one
 * ActivityRecognitionManager and one LocationStatusMonitor, and many receive clock.getProxy()
 * rather than the raw clock. The clock, location and geofence are held in DelegatingProxy
 * wrappers: their getters return the proxy, and setClock, setLocation and setGeofence change that
 * proxy's delegate instead of replacing the field. The geofence provider is chosen once, in the
 * constructor, from whether native geofencing reports itself enabled.
 */
package com.cyletec.internal;

import android.content.Context;
import android.hardware.SensorManager;

import com.cyletec.common.api.DelegatingProxy;
import com.cyletec.data.source.LocationStatusMonitor;
import com.cyletec.data.source.SensorDataSource;
import com.cyletec.data.source.device.BatterySource;
import com.cyletec.data.source.device.NetworkSource;
import com.cyletec.data.source.device.PowerSource;
import com.cyletec.data.source.location.basic.BeaconSource;
import com.cyletec.data.source.location.gms.FusedLocationSource;
import com.cyletec.data.source.location.gms.FusedLocationSource2;
import com.cyletec.data.source.location.gms.GeofenceSource;
import com.cyletec.data.source.motion.StepCounterSource;
import com.cyletec.service.source.FusedLocationBroadcastReceiver;
import com.cyletec.service.source.GeofenceRegionEventBroadcastReceiver;
import com.cyletec.service.source.GmsActivityRecognitionBroadcastReceiver;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import java.time.Instant;

public class ServiceLocator {

    private static final String TAG = "h3";
    private final MetricsSource activityRecognitionSource;
    private final AccelerometerSource sensorSource;
    private final TimedEventListener activityTracker;
    private final BatterySource deviceInfoSource;
    private final SyncSource basicLocationSource;
    private final AccelerometerDataSource sensorAccess;
    private final NetworkSource deviceStateSource;
    private final PowerSource deviceConfigSource;
    private final LocationStatusMonitor contextSource;
    private final SensorStreamImpl sensorDataSource;
    private final SensorStateSource sensorEventSource;
    private final StepCounterSource motionSource;
    /**
     * getLocation returns this proxy. GeofenceSource is given fusedSource directly rather than
     * this proxy, so setLocation does not change the object GeofenceSource holds.
     */
    private final DelegatingProxy<LocationProvider> locationProvider;
    /**
     * motionSource and GeofenceSource are built with systemClock itself, not with this proxy, so
     * setClock does not replace the clock they hold.
     */
    private final DelegatingProxy<Clock> clock;
    private final DelegatingProxy<PlaceEntryStore> geofenceProvider;
    private final VisitSource resolver;

    public ServiceLocator(ContextProvider context, MonitoringRepository provider, ServiceLocator2 locator2, String apiBaseUrl) {
        // The raw Android context feeds the status monitor, the sensor manager and the Google Play
        // services clients. The ContextProvider itself goes to the battery, network and power
        // sources.
        Context androidContext = context.getContext();
        contextSource = new LocationStatusMonitor(androidContext);
        // Clock is formed from the method reference Instant::now, and it becomes the proxy's first
        // delegate on the next line.
        Clock systemClock = Instant::now;
        clock = new DelegatingProxy<>(systemClock);
        SensorManager manager = (SensorManager) androidContext.getSystemService(Context.SENSOR_SERVICE);
        // This one SensorDataSource feeds five wrappers: AccelerometerSource,
        // AccelerometerDataSource, SensorStreamImpl, StepCounterSource and SensorStateSource.
        SensorDataSource src = new SensorDataSource(manager, clock.getProxy());
        sensorSource = new AccelerometerSource(src);
        // Shared by activityRecognitionSource and activityTracker, and built with the
        // PendingIntent from GmsActivityRecognitionBroadcastReceiver.getPendingIntent.
        ActivityRecognitionManager recognitionRepository = new ActivityRecognitionManager(ActivityRecognition.getClient(androidContext), GmsActivityRecognitionBroadcastReceiver.getPendingIntent(androidContext));
        activityRecognitionSource = new ActivityRecognitionSource(recognitionRepository, contextSource);
        activityTracker = new ActivityTransitionSource(recognitionRepository, clock.getProxy(), contextSource);
        deviceInfoSource = new BatterySource(context, clock.getProxy());
        BeaconSource beaconSource = new BeaconSource(androidContext);
        basicLocationSource = new BeaconRanger(beaconSource, clock.getProxy(), contextSource);
        sensorAccess = new AccelerometerDataSource(src);
        // apiBaseUrl is used only here.
        deviceStateSource = new NetworkSource(context, clock.getProxy(), apiBaseUrl);
        sensorDataSource = new SensorStreamImpl(src);
        deviceConfigSource = new PowerSource(context, clock.getProxy());
        motionSource = new StepCounterSource(src, systemClock, contextSource);
        FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(androidContext);
        FusedLocationSource2 memoSource = new FusedLocationSource2(locationProviderClient, FusedLocationBroadcastReceiver.getPendingIntent(androidContext));
        // fusedSource becomes the first delegate of the location proxy, and GeofenceSource also
        // uses it directly. provider is used only here.
        FusedLocationSource fusedSource = new FusedLocationSource(memoSource, provider, clock.getProxy(), contextSource);
        locationProvider = new DelegatingProxy<>(fusedSource);
        sensorEventSource = new SensorStateSource(src, clock.getProxy());
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(androidContext);
        GeofenceManager gfenceManager = new GeofenceManager(geofencingClient, GeofenceRegionEventBroadcastReceiver.getPendingIntent(androidContext));
        // Built after the location chain because it needs fusedSource as well as the place
        // repository from locator2.
        GeofenceSource native_source = new GeofenceSource(locator2.getPlaceRepository(), gfenceManager, systemClock, fusedSource, contextSource);
        // Fall back to location based place tracking when native geofencing is not available
        if (native_source.isEnabled()) {
            geofenceProvider = new DelegatingProxy<>(native_source);
        } else {
            // Unlike GeofenceSource, the fallback tracker gets clock.getProxy() and
            // locationProvider.getProxy() rather than systemClock and fusedSource.
            LocationPlaceTracker tracker = new LocationPlaceTracker(clock.getProxy(), locationProvider.getProxy(), locator2.getPlaceRepository());
            geofenceProvider = new DelegatingProxy<>(tracker);
        }
        // Built last because it takes the clock proxy, the geofence proxy chosen above and the
        // location proxy. It holds those same proxy objects, the ones whose delegates the setters
        // change.
        resolver = new GeofenceStateTracker(clock.getProxy(), geofenceProvider.getProxy(), locationProvider.getProxy());
    }

    public MetricsSource getActivityRecognitionSource() {
        return activityRecognitionSource;
    }

    public TimedEventListener getActivityTracker() {
        return activityTracker;
    }

    public BatterySource getDeviceInfoSource() {
        return deviceInfoSource;
    }

    public SyncSource getBasicLocationSource() {
        return basicLocationSource;
    }

    public AccelerometerSource getSensorSource() {
        return sensorSource;
    }

    public AccelerometerDataSource getSensorAccess() {
        return sensorAccess;
    }

    public LocationProvider getLocation() {
        return locationProvider.getProxy();
    }

    public NetworkSource getDeviceStateSource() {
        return deviceStateSource;
    }

    public PowerSource getDeviceConfigSource() {
        return deviceConfigSource;
    }

    public LocationStatusMonitor getContextSource() {
        return contextSource;
    }

    public SensorStreamImpl getSensorDataSource() {
        return sensorDataSource;
    }

    public PlaceEntryStore getGeofence() {
        return geofenceProvider.getProxy();
    }

    public SensorStateSource getSensorEventSource() {
        return sensorEventSource;
    }

    public VisitSource getResolver() {
        return resolver;
    }

    public StepCounterSource getMotionSource() {
        return motionSource;
    }

    public Clock getClock() {
        return clock.getProxy();
    }

    /**
     * Changes the delegate of the existing proxy; components that were given clock.getProxy() keep
     * that same object.
     */
    public void setClock(Clock clock) {
        this.clock.setDelegate(clock);
    }

    public void setLocation(LocationProvider provider) {
        locationProvider.setDelegate(provider);
    }

    public void setGeofence(PlaceEntryStore store) {
        geofenceProvider.setDelegate(store);
    }

}
