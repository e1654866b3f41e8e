package com.cyletec.internal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.cyletec.di.CyleTecModules;
import com.cyletec.service.source.FusedLocationBroadcastReceiver;
import com.cyletec.vibe.VibeSdk;
import com.google.android.gms.location.LocationResult;

import de.dalridor.AppHost;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the app for the SDK's background jobs: location and activity permissions granted and
 * network location on, the test WorkManager in place of the default one (its TestDriver tells it
 * when a job's constraints and delays are met; the jobs themselves run for real), then AppHost's
 * start.
 */
public final class BackgroundHost {

    private BackgroundHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static AppHost start() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        // Network location is on, as Play services' geofencing needs it.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WorkManagerTestInitHelper.initializeTestWorkManager(app(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        final AppHost host = AppHost.start();
        AppHost.await(CyleTecModules::isInitialized, "the SDK's start");
        return host;
    }

    /** Registers an anonymous user, as the host app's login would. */
    public static String login() throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        VibeSdk.getInstance().getAccount().anonymousLogin(answer::set, answer::set);
        AppHost.await(() -> answer.get() != null, "anonymousLogin");
        if (!(answer.get() instanceof String)) {
            throw new AssertionError("anonymousLogin failed: " + answer.get());
        }
        return (String) answer.get();
    }

    public static ServiceContainer services() {
        return CyleTecModules.getInstance().getServices();
    }

    /** Reads off the main thread, as Room requires. */
    public static <T> T read(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Lets WorkManager run the queued jobs carrying the tag: their constraints and delays are met. */
    public static int runJobs(String tag) throws Exception {
        final TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app());
        int started = 0;
        for (WorkInfo info : WorkManager.getInstance(app()).getWorkInfosByTag(tag).get()) {
            if (info.getState() != WorkInfo.State.ENQUEUED) {
                continue;
            }
            driver.setAllConstraintsMet(info.getId());
            if (info.getPeriodicityInfo() != null) {
                driver.setPeriodDelayMet(info.getId());
            } else if (info.getInitialDelayMillis() > 0) {
                driver.setInitialDelayMet(info.getId());
            }
            started++;
        }
        return started;
    }

    /** Hands location fixes to the app's receiver as Play services does, through its PendingIntent. */
    public static void sendFix(double lat, double lon, long time) throws Exception {
        final Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(12f);
        fix.setTime(time);
        FusedLocationBroadcastReceiver.getPendingIntent(app()).send(app(), 0, new Intent()
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix))));
        AppHost.idle();
    }

    /**
     * Starts sensing for a registered user: fixes at the user's home, one a second as a device's
     * Play services deliver them, until monitoring runs.
     */
    public static void startSensing() throws Exception {
        final SensingProcessor sensing = CyleTecModules.getInstance().getComponents().getWorkerHub().getSensingProcessor();
        final long end = System.currentTimeMillis() + 20_000;
        while (sensing.observeSensingStates().blockingFirst() != SensingState2.SENSING) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("sensing did not start");
            }
            sendFix(47.3666, 8.55, System.currentTimeMillis() - 5000);
            pause(1000);
        }
    }

    public static void pause(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(20);
        }
    }
}
