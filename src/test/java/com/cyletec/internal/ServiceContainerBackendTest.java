package com.cyletec.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.cyletec.data.persistence.model.sensing.BatteryLevel;
import com.cyletec.data.persistence.model.sensing.NetworkState;
import com.cyletec.model.domain.campaign.Community;
import com.cyletec.model.domain.campaign.SubscriptionStatus;

import de.dalridor.AppHost;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import retrofit2.HttpException;
import stubs.backend.BackendServer;

/**
 * The SDK's Retrofit clients, as ServiceContainer builds them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceContainerBackendTest {

    private final BackendServer backend;

    public ServiceContainerBackendTest() throws Exception {
        backend = BackendServer.start(AppHost.API_KEY, AppHost.SEED);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private ServiceContainer services(String apiKey) {
        return new ServiceContainer(RuntimeEnvironment::getApplication, backend.baseUrl(), apiKey, new VibeStateStore());
    }

    @Test
    public void configNamesTheHostsAndEachAnswersARoundTrip() throws Exception {
        final ServiceContainer services = services(AppHost.API_KEY);
        services.getAuthRepo().refresh().blockingAwait();
        assertEquals(backend.baseUrl() + "sensing/", services.getAuthRepo().findBaseUrl("sensing_url_base").blockingGet());

        final JwtSession session = services.getTokenStore().getCurrentAccount().blockingGet();
        services.getUserAuthRepo().saveAccount(session.getVid(), session.getJwt()).blockingAwait();
        assertEquals(session.getVid(), backend.state().accounts().get(0).vid());

        final Map<String, SubscriptionStatus> communities = services.getProfileRepo().getCommunities().blockingGet()
                .stream().collect(Collectors.toMap(Community::getId, Community::getStatus));
        assertEquals(SubscriptionStatus.SUBSCRIBED, communities.get("c-green-commute"));
        assertEquals(SubscriptionStatus.NOT_SUBSCRIBED, communities.get("c-city-bike"));

        final SensingDao5 battery = services.getSensingComponent().getSensingDao5();
        battery.insertReading(new BatteryLevel(System.currentTimeMillis() - 1000, 0.5f))
                .subscribeOn(Schedulers.io()).blockingAwait();
        assertTrue(services.getSensingRepo().clearSession().blockingAwait(20, TimeUnit.SECONDS));
        assertEquals(1, backend.state().sensorUploadCount());
        assertEquals(1, backend.state().sensorRecordCount());
        assertTrue(battery.getAllReadings().subscribeOn(Schedulers.io()).blockingGet().isEmpty());
    }

    @Test
    public void networkSourceReachesTheApiHostOverWifiAndPublishesItsLoss() {
        final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        final var network = services(AppHost.API_KEY).getSessionManager().getDeviceStateSource();
        final TestObserver<NetworkState> states = Single.fromPublisher(network.observeValues().take(1)).test();
        network.refreshState().blockingAwait();
        final NetworkState state = states.awaitDone(10, TimeUnit.SECONDS).values().get(0);
        assertTrue(state.isInternetAvailable());
        assertEquals(NetworkType.WIFI, state.getNetworkType());

        final TestObserver<NetworkState> lost = Single.fromPublisher(network.observeValues().take(1)).test();
        final Network wifiNetwork = connectivity.getActiveNetwork();
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onLost(wifiNetwork));
        final NetworkState offline = lost.awaitDone(10, TimeUnit.SECONDS).values().get(0);
        assertFalse(offline.isInternetAvailable());
        assertEquals(NetworkType.NONE, offline.getNetworkType());
    }

    @Test
    public void anUnknownApiKeyIsRefused() {
        final ServiceContainer services = services("unknown-key");
        services.getAuthRepo().refresh().test().awaitDone(10, TimeUnit.SECONDS)
                .assertError(e -> e instanceof HttpException && ((HttpException) e).code() == 404);
        services.getTokenStore().getCurrentAccount().test().awaitDone(10, TimeUnit.SECONDS)
                .assertError(e -> e instanceof HttpException && ((HttpException) e).code() == 503);
        assertTrue(backend.state().accounts().isEmpty());
    }
}
