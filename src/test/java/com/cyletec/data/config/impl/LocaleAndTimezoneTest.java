package com.cyletec.data.config.impl;

import static com.cyletec.internal.BackgroundHost.app;
import static com.cyletec.internal.BackgroundHost.read;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyletec.internal.AccountConfig;
import com.cyletec.internal.BackgroundHost;
import com.cyletec.internal.PlayServices;

import de.dalridor.AppHost;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.TimeZone;

import stubs.backend.BackendState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, PlayServices.Availability.class, PlayServices.Location.class,
        PlayServices.Recognition.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class LocaleAndTimezoneTest {

    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();
    private AppHost host;

    @Before
    public void start() throws Exception {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
        host = BackgroundHost.start();
        BackgroundHost.login();
    }

    @After
    public void stop() {
        host.stop();
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void localeAndTimezoneChangesReachTheDeviceRegistration() throws Exception {
        final BackendState backend = host.backendServer().state();
        final String vid = backend.accounts().get(0).vid();
        AppHost.await(() -> backend.deviceRegistration(vid) != null, "the device registration");
        assertEquals("en_US", backend.deviceRegistration(vid).path("language").asText());
        final AccountConfig registration = BackgroundHost.services().getConfigRepo();

        // A new locale is stored in the registration at once and sent with the next sync.
        Locale.setDefault(Locale.GERMANY);
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppHost.await(() -> "de_DE".equals(read(registration.fetchConfig()).getLanguage()), "the stored language");
        registration.reset().subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals("de_DE", backend.deviceRegistration(vid).path("language").asText());

        // A new time zone makes the next sync send the registration again.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        AppHost.await(() -> {
            registration.reset().subscribeOn(Schedulers.io()).blockingAwait();
            return "Asia/Tokyo".equals(backend.account(vid).deviceTimezone());
        }, "the registration from the new time zone");
    }
}
