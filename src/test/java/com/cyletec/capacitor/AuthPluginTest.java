package com.cyletec.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeAuthConstants;
import com.cyletec.model.api.VibeJwtProvider;
import com.cyletec.model.api.data.JwtRotationResult;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.backend.BackendState;

/**
 * The deprecated CyleTecAuth plugin's identity jobs, and the deprecated JWT rotation: the worker
 * job com.cyletec.jobs.JwtRotationInitiator asks the app's VibeJwtProvider for a new JWT once the
 * validity given at login has passed. One start per class: the SDK lives as long as the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class AuthPluginTest {

    private static final String ROTATION_JOB = "com.cyletec.jobs.JwtRotationInitiator";
    static final AtomicInteger EXPIRED = new AtomicInteger();
    static final AtomicInteger UPDATED = new AtomicInteger();

    private AppHost host;

    /** The app's provider of rotated JWTs. */
    public static class JwtProvider extends VibeJwtProvider {
        @Override
        protected JwtRotationResult provideJwt(Context context) {
            EXPIRED.incrementAndGet();
            return new JwtRotationResult(TestJwt.of("user-b"), System.currentTimeMillis() + 3_600_000L);
        }

        @Override
        protected void onRotationCompleted(Context context) {
            UPDATED.incrementAndGet();
        }
    }

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void authJobsAndJwtRotation() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, AccountIdentityTest.DEVICE_ID);
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        final ComponentName provider = new ComponentName(app, JwtProvider.class);
        final IntentFilter filter = new IntentFilter(VibeAuthConstants.ACTION_IDENTIFIER_EXPIRED);
        filter.addAction(VibeAuthConstants.ACTION_IDENTIFIER_UPDATED);
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(provider);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(provider, filter);
        app.registerReceiver(new JwtProvider(), filter);
        host = AppHost.start();
        final BackendState backend = host.backendServer().state();

        final String vid = (String) value("anonymousLogin", null);
        assertEquals("Already registered", error("login", TestJwt.of("someone")));
        assertEquals(true, value("isRegistered", null));
        assertEquals(vid, value("getVid", null));
        final JSONObject check = data("checkUser", TestJwt.of(vid));
        assertEquals(true, check.get("userExists"));
        assertEquals(false, check.get("deviceChange"));
        data("logout", null);
        assertEquals("Not registered", error("getVid", null));

        assertEquals("no jwt to resolve", error("login", null));
        assertTrue(error("login", "not-a-jwt").startsWith("Login failed"));
        assertEquals("user-2", value("login", TestJwt.of("user-2")));
        AppHost.await(() -> backend.deviceRegistration("user-2") != null, "the device registration");
        data("deleteAccount", null);
        assertNull(backend.deviceRegistration("user-2"));
        assertEquals(false, value("isRegistered", null));

        // A login whose validity has passed: the next run of the rotation job rotates the JWT.
        final CompletableFuture<String> login = new CompletableFuture<>();
        VibeSdk.getInstance().getAuth().login(TestJwt.of("user-a"), System.currentTimeMillis() - 1, new VibeApiCallback<>() {
            @Override
            public void onSuccess(String result) {
                login.complete(result);
            }

            @Override
            public void onError(Throwable throwable) {
                login.completeExceptionally(throwable);
            }
        });
        AppHost.await(login::isDone, "the login");
        assertEquals("user-a", login.get());
        // Logging out cancelled every job; the new registration queued the rotation job again.
        final WorkInfo[] job = new WorkInfo[1];
        AppHost.await(() -> (job[0] = queued(app)) != null, "the rotation job");
        final TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        driver.setAllConstraintsMet(job[0].getId());
        driver.setPeriodDelayMet(job[0].getId());
        AppHost.await(() -> UPDATED.get() == 1, "the rotation");
        assertEquals(1, EXPIRED.get());
        assertNull(backend.account("user-a"));
        assertEquals(AccountIdentityTest.DEVICE_ID, backend.account("user-b").deviceId());
        assertEquals("user-b", value("getVid", null));
    }

    private static WorkInfo queued(Context context) {
        try {
            final List<WorkInfo> jobs = WorkManager.getInstance(context).getWorkInfosForUniqueWork(ROTATION_JOB).get();
            return jobs.stream().filter(job -> job.getState() == WorkInfo.State.ENQUEUED).findFirst().orElse(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject call(String method, Object value) throws Exception {
        return host.call(AuthPlugin.NAME, method, value == null ? new JSONObject() : new JSONObject().put("value", value));
    }

    private JSONObject data(String method, Object value) throws Exception {
        final JSONObject answer = call(method, value);
        assertTrue(method + ": " + answer, answer.getBoolean("success"));
        return answer.optJSONObject("data");
    }

    private Object value(String method, Object value) throws Exception {
        return data(method, value).opt("value");
    }

    private String error(String method, Object value) throws Exception {
        final JSONObject answer = call(method, value);
        assertFalse(method + ": " + answer, answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }
}
