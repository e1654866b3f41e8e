package com.cyletec.internal;

import static com.cyletec.internal.BackgroundHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyletec.data.persistence.model.sensing.config.SensingConfig;

import de.dalridor.AppHost;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, PlayServices.Availability.class, PlayServices.Location.class,
        PlayServices.Recognition.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class SensingConfigHashTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = BackgroundHost.start();
        BackgroundHost.login();
        AppHost.await(() -> storedHash() != null, "the sensing config");
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void sensingConfigIsFetchedAgainOnlyForAnotherHash() throws Exception {
        final KeyValueStore config = BackgroundHost.services().getSensingRouter();
        final List<String> conditions = host.backendServer().state().sensingConfigConditions();
        // The first fetch knows no hash yet; the answer's ETag is kept as the config's hash.
        assertEquals("", conditions.get(0));
        final String hash = storedHash();
        assertTrue(hash, hash.startsWith("\""));

        config.remove(hash).subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals(conditions.size(), host.backendServer().state().sensingConfigConditions().size());

        config.remove("\"another\"").subscribeOn(Schedulers.io()).blockingAwait();
        final List<String> after = host.backendServer().state().sensingConfigConditions();
        assertEquals(conditions.size() + 1, after.size());
        assertEquals(hash, after.get(after.size() - 1));
        assertEquals(hash, storedHash());
        assertTrue(read(config.observeKeys().firstOrError()).contains("locations"));

        // A config whose monitors are JSON null names no monitors.
        assertTrue(ServiceContainer.createObjectMapper().readValue("{\"configHash\":\"h\",\"monitors\":null}",
                SensingConfig.class).getMonitors().isEmpty());
    }

    private static String storedHash() {
        return read(BackgroundHost.services().getDataComponent().getSensingConfigStore()
                .fetch(() -> Single.just(SensingConfig.EMPTY))).getConfigHash();
    }
}
