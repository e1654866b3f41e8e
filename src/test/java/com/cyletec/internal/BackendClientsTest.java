package com.cyletec.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;

/**
 * ServiceContainer's clients against a local server that plays the config, auth and dashboard
 * backends: the config download, the placeholder hosts, the bearer token and the API key.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendClientsTest {

    private static final String API_KEY = "key-1";

    private final MockWebServer server = new MockWebServer();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger tokens = new AtomicInteger();
    private ServiceContainer container;

    @Before
    public void start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        final Context context = RuntimeEnvironment.getApplication();
        container = new ServiceContainer(() -> context, server.url("/").toString(), API_KEY, new VibeStateStore());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** The config of the key, tagged with a hash; tokens numbered; the dashboard takes only the second. */
    private MockResponse answer(RecordedRequest request) {
        final String path = request.getPath();
        try {
            if (path.equals("/config/" + API_KEY)) {
                if ("hash-1".equals(request.getHeader("If-None-Match"))) {
                    return new MockResponse().setResponseCode(304);
                }
                return new MockResponse().setHeader("ETag", "hash-1").setBody(new JSONObject()
                        .put("client_id", "client-7")
                        .put("auth_url_base", server.url("/auth").toString())
                        .put("dashboard_url_base", server.url("/dash").toString())
                        .put("geocoding_app_url_base", server.url("/geo").toString())
                        .toString());
            }
            if (path.startsWith("/auth/v1/oauth/token") && "jwt-1".equals(request.getHeader("x-vibe-jwt"))) {
                return new MockResponse().setBody(new JSONObject()
                        .put("access_token", "token-" + tokens.incrementAndGet())
                        .put("expires_in", 3600).toString());
            }
            if (path.equals("/dash/v1/publicUrl")) {
                return "Bearer token-2".equals(request.getHeader("Authorization"))
                        ? new MockResponse().setBody("{\"data\":\"https://dash.test/s/1\"}")
                        : new MockResponse().setResponseCode(401);
            }
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void configIsDownloadedOnceAndRevalidatedWithItsHash() throws Exception {
        final SyncSource2 config = container.getAuthRepo();
        assertEquals("client-7", config.getConfig().blockingGet().getClientId());
        config.refresh().blockingAwait();

        assertEquals(2, requests.size());
        assertNull(requests.get(0).getHeader("If-None-Match"));
        assertEquals("hash-1", requests.get(1).getHeader("If-None-Match"));
        // The 304 keeps the cached config.
        assertEquals(server.url("/dash").toString(), config.findBaseUrl("dashboard_url_base").blockingGet());
    }

    @Test
    public void placeholderHostsAreMappedAndTheBearerTokenIsRenewedOnceOn401() throws Exception {
        container.getUserAuthRepo().saveAccount("vid-1", "jwt-1").blockingAwait();
        final QrCodeApi dashboard = container.createAuthService(QrCodeApi.class, ClientConfig.DASHBOARD_URL_BASE);

        assertEquals(Uri.parse("https://dash.test/s/1"), dashboard.fetchPublicUrl().blockingGet().getData());
        final List<RecordedRequest> calls = requests.stream()
                .filter(r -> r.getPath().startsWith("/dash/")).toList();
        assertEquals(2, calls.size());
        assertEquals("Bearer token-1", calls.get(0).getHeader("Authorization"));
        assertEquals("Bearer token-2", calls.get(1).getHeader("Authorization"));
        assertEquals(2, tokens.get());
        final RecordedRequest mapped = calls.get(1);
        assertEquals("client-7", mapped.getHeader("x-vibe-client-id"));
        assertTrue(mapped.getHeader("user-agent"), mapped.getHeader("user-agent").startsWith("Axon Vibe client-7/"));
        assertEquals("17.18.0", mapped.getHeader("x-vibesdk-version"));
        assertTrue(mapped.getHeader("x-vibe-timezone") != null && mapped.getHeader("accept-language") != null);

        // A placeholder the config does not name is answered locally, after one more config check.
        final int sent = requests.size();
        final HttpException unknown = httpError(() -> container
                .createAuthService(QrCodeApi.class, ClientConfig.VEHICLE_URL_BASE).fetchPublicUrl().blockingGet());
        assertEquals(503, unknown.code());
        assertEquals("base url unknown", unknown.message());
        assertEquals(List.of("/config/" + API_KEY),
                requests.subList(sent, requests.size()).stream().map(RecordedRequest::getPath).toList());
    }

    @Test
    public void appClientRefusesRequestsWithoutAnApiKey() throws Exception {
        final HttpException refused = httpError(() -> container
                .createService(ReverseGeocodeApi.class, ClientConfig.GEOCODING_APP_URL_BASE)
                .reverseGeocode(52.5, 13.4).blockingGet());
        assertEquals(401, refused.code());
        assertEquals("no api key provided", refused.message());
        assertTrue(requests.stream().noneMatch(r -> r.getPath().startsWith("/geo/")));
    }

    private static HttpException httpError(Runnable call) {
        try {
            call.run();
        } catch (HttpException e) {
            return e;
        }
        throw new AssertionError("no HTTP error");
    }
}
