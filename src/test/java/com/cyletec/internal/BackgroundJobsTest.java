package com.cyletec.internal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.cyletec.di.CyleTecModules;
import com.cyletec.service.source.FusedLocationBroadcastReceiver;
import com.cyletec.vibe.VibeSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationResult;

import de.dalridor.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, PlayServices.Availability.class, PlayServices.Location.class,
        PlayServices.Recognition.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class BackgroundJobsTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        host = AppHost.start();
        AppHost.await(() -> VibeSdk.getInstance() != null && CyleTecModules.isInitialized(), "init");
        AtomicReference<Object> vid = new AtomicReference<>();
        VibeSdk.getInstance().getAccount().anonymousLogin(vid::set, vid::set);
        AppHost.await(() -> vid.get() != null, "login");
        System.out.println("### login " + vid.get());
    }

    @After
    public void stop() {
        host.stop();
    }

    static void sleepIdle(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Thread.sleep(500);
            AppHost.idle();
        }
    }

    static void sendFix(Context app, double lat, double lon, long time) throws Exception {
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(12f);
        fix.setTime(time);
        Intent fill = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix)));
        FusedLocationBroadcastReceiver.getPendingIntent(app).send(app, 0, fill);
        AppHost.idle();
    }

    @Test
    public void explore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(app);
        sleepIdle(8);
        ServiceLocator2 sensing = CyleTecModules.getInstance().getServices().getSensingComponent();
        ServiceContainer sc = CyleTecModules.getInstance().getServices();
        System.out.println("### state " + CyleTecModules.getInstance().getComponents().getWorkerHub().getSensingProcessor().observeSensingStates().blockingFirst());
        System.out.println("### keys " + sc.getSensingRouter().observeKeys().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).blockingFirst());
        System.out.println("### gms " + sc.getSessionManager().getContextSource().isGmsAvailable() + " prov " + sc.getSessionManager().getContextSource().isProvidersEnabled() + " avail " + sc.getSessionManager().getLocation().getAvailability());
        ServiceLocator sl = sc.getSessionManager();
        System.out.println("### en loc " + sl.getLocation().observeEnabled().blockingFirst() + " resolver " + sl.getResolver().observeEnabled().blockingFirst() + " tracker " + sl.getActivityTracker().observeEnabled().blockingFirst()
            + " userrepo " + sc.getUserRepo().observeEnabled().blockingFirst() + " status " + sc.getUserRepo().observeStatus().blockingFirst());
        System.out.println("### location rows before " + sensing.getSensingRecordDao().count().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).blockingGet());
        sendFix(app, 47.3666, 8.55, System.currentTimeMillis() - 2000);
        SensingProcessor proc = CyleTecModules.getInstance().getComponents().getWorkerHub().getSensingProcessor();
        sleepIdle(3);
        System.out.println("### near " + sc.getNudgeRepo().isNearby(new com.cyletec.model.domain.place.GeoCoordinates(47.3666, 8.55)).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).blockingGet()
            + " active " + sc.getUserRepo().observeActive().blockingFirst()
            + " fc " + CyleTecModules.getInstance().getComponents().getWorkerHub().getDataSources().getMonitor().observeEnabled().blockingFirst()
            + " fcev " + CyleTecModules.getInstance().getComponents().getWorkerHub().getDataSources().getMonitor().observeEvents().blockingFirst()
            + " last " + sl.getLocation().getCurrentOrFreshLocation().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).blockingGet());
        try {
            AppHost.await(() -> proc.observeSensingStates().blockingFirst() == SensingState2.SENSING, "sensing");
        } catch (Exception e) {
            System.out.println("### not sensing " + proc.observeSensingStates().blockingFirst());
        }
        sleepIdle(2);
        sendFix(app, 47.3667, 8.5501, System.currentTimeMillis() - 1000);
        sleepIdle(4);
        System.out.println("### location rows after " + sensing.getSensingRecordDao().count().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).blockingGet());
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        for (String tag : new String[] {"com.cyletec.jobs.UploadWorker"}) {
            List<WorkInfo> infos = wm.getWorkInfosByTag(tag).get();
            System.out.println("### " + tag + " " + infos);
            for (WorkInfo info : infos) {
                driver.setAllConstraintsMet(info.getId());
                if (info.getInitialDelayMillis() > 0) driver.setInitialDelayMet(info.getId());
                if (info.getPeriodicityInfo() != null) driver.setPeriodDelayMet(info.getId());
            }
        }
        sleepIdle(10);
        System.out.println("### location rows end " + sensing.getSensingRecordDao().count().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).blockingGet());
        System.out.println("### uploads " + host.backendServer().state().sensorUploads());
        System.out.println("### events " + host.backendServer().state().sdkEvents().size());
    }
}
