package com.cyletec.internal;

import static com.cyletec.internal.BackgroundHost.app;
import static com.cyletec.internal.BackgroundHost.read;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;

import com.cyletec.data.persistence.model.sensing.Location2;
import com.cyletec.service.source.GeofenceRegionEventBroadcastReceiver;
import com.cyletec.service.source.GmsActivityRecognitionBroadcastReceiver;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;

import de.dalridor.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, PlayServices.Availability.class, PlayServices.Location.class,
        PlayServices.Recognition.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class SensingUploadTest {

    private static final String UPLOAD_JOB = "com.cyletec.jobs.UploadWorker";

    private AppHost host;
    private SensorManager sensors;

    @Before
    public void start() throws Exception {
        sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        final BatteryManager battery = (BatteryManager) app().getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 45);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        host = BackgroundHost.start();
        BackgroundHost.login();
        BackgroundHost.startSensing();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void sensedDataReachesTheBackendThroughTheUploadJob() throws Exception {
        final ServiceLocator2 store = BackgroundHost.services().getSensingComponent();
        final long fixTime = System.currentTimeMillis() - 1000;
        BackgroundHost.sendFix(47.3667, 8.5501, fixTime);

        AppHost.await(() -> !read(store.getPlaceRepository().getAll()).isEmpty(), "the regions around the fix");
        final List<GeofenceRegion> regions = read(store.getPlaceRepository().getAll());
        final String region = regions.get(0).getRegionId();
        sendGeofenceEntry(region, fixTime);
        sendTransition(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app().sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)).setValues(new float[] {1234})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        AppHost.await(() -> locations().stream().anyMatch(row -> row.getTimestamp() == fixTime), "the fix's row");
        BackgroundHost.pause(2500);

        final int before = host.backendServer().state().sensorUploadCount();
        assertTrue(BackgroundHost.runJobs(UPLOAD_JOB) > 0);
        AppHost.await(() -> uploaded(before).toString().contains("\"timestamp\":" + fixTime), "the fix's upload");
        final String sent = uploaded(before).toString();
        assertTrue(sent, sent.contains("\"regionId\":\"" + region + "\""));
        assertTrue(sent, sent.contains("walkingEvents"));
        assertTrue(sent, sent.contains("\"level\":0.45"));
        assertTrue(sent, sent.contains("POWER_SAVER_ON"));
        assertTrue(sent, sent.contains("\"steps\":1234"));
        AppHost.await(() -> locations().stream().noneMatch(row -> row.getTimestamp() == fixTime), "the uploaded row's removal");
    }

    private List<Location2> locations() {
        return read(BackgroundHost.services().getSensingComponent().getSensingRecordDao().getBatch(Integer.MAX_VALUE, Long.MAX_VALUE));
    }

    private List<JsonNode> uploaded(int from) {
        final List<JsonNode> all = host.backendServer().state().sensorUploads();
        return all.subList(from, all.size());
    }

    private static void sendGeofenceEntry(String region, long time) throws Exception {
        final Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(region).setCircularRegion(47.3666, 8.55, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build()).writeToParcel(parcel, 0);
        final ArrayList<byte[]> fences = new ArrayList<>(List.of(parcel.marshall()));
        parcel.recycle();
        final Location trigger = new Location("fused");
        trigger.setLatitude(47.3666);
        trigger.setLongitude(8.55);
        trigger.setAccuracy(12f);
        trigger.setTime(time);
        GeofenceRegionEventBroadcastReceiver.getPendingIntent(app()).send(app(), 0, new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", trigger));
        AppHost.idle();
    }

    private static void sendTransition(int activity, int transition) throws Exception {
        final Intent fill = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(List.of(
                new ActivityTransitionEvent(activity, transition, SystemClock.elapsedRealtimeNanos()))), fill,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        GmsActivityRecognitionBroadcastReceiver.getPendingIntent(app()).send(app(), 0, fill);
        AppHost.idle();
    }
}
