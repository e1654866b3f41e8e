package com.cyletec.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.cyletec.internal.SdkErrors;
import com.cyletec.vibe.Account;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;

import stubs.backend.BackendState;

/**
 * The identity jobs of CyleTecAccount (anonymous login, JWT login, check user, registered, VID,
 * logout, delete account) and the native SMS link, from the app's start against the backend
 * stand-in. One start per class: the SDK lives as long as the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class AccountIdentityTest {

    static final String DEVICE_ID = "dalridor-device-1";
    private static final String PHONE = "+4915112345678";

    private AccountHost app;

    @After
    public void stop() {
        if (app != null) {
            app.host.stop();
        }
    }

    @Test
    public void loginLogoutDeleteAndSmsLink() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        app = new AccountHost();
        final BackendState backend = app.host.backendServer().state();
        assertEquals(false, app.value("isRegistered", null));
        assertEquals("Not registered", app.error("getVid", null));

        // Anonymous login: an account at the backend, and the device registered for it.
        final String vid = (String) app.value("anonymousLogin", null);
        assertNotNull(backend.account(vid));
        AppHost.await(() -> backend.deviceRegistration(vid) != null, "the device registration");
        assertEquals("Already registered", app.error("anonymousLogin", null));
        assertEquals("Already registered", app.error("login", TestJwt.of("someone")));
        assertEquals(true, app.value("isRegistered", null));
        assertEquals(vid, app.value("getVid", null));

        final JSONObject known = app.data("checkUser", TestJwt.of(vid));
        assertEquals(true, known.get("userExists"));
        assertEquals(false, known.get("deviceChange"));
        assertEquals(false, app.data("checkUser", TestJwt.of("nobody")).get("userExists"));

        // Logout turns the device's data collection off at the backend and forgets the account.
        app.data("logout", null);
        assertEquals(false, app.value("isRegistered", null));
        assertEquals("Not registered", app.error("getVid", null));
        assertEquals(false, backend.deviceRegistration(vid).get("collectLocations").asBoolean());

        assertEquals("no jwt to resolve", app.error("login", null));
        assertEquals(SdkErrors.ErrorFactory.create(SdkErrors.ErrorCode.LOGIN_FAILED, null, null).getMessage(),
                app.error("login", "not-a-jwt"));
        assertEquals("user-1", app.value("login", TestJwt.of("user-1")));
        assertEquals(DEVICE_ID, backend.account("user-1").deviceId());
        AppHost.await(() -> backend.deviceRegistration("user-1") != null, "the device registration");

        // Deleting the account deletes the device at the backend, renewing the expired access token.
        backend.expireAccessTokens();
        app.data("deleteAccount", null);
        assertNull(backend.deviceRegistration("user-1"));
        assertEquals(false, app.value("isRegistered", null));

        final Account account = VibeSdk.getInstance().getAccount();
        final CompletableFuture<Void> requested = new CompletableFuture<>();
        account.requestSmsVerificationCode(PHONE, () -> requested.complete(null), requested::completeExceptionally);
        AppHost.await(requested::isDone, "the SMS code request");
        requested.get();
        final CompletableFuture<String> verified = new CompletableFuture<>();
        account.verifySmsVerificationCode(PHONE, backend.smsCode(PHONE), verified::complete, verified::completeExceptionally);
        AppHost.await(verified::isDone, "the SMS code verification");
        assertEquals(PHONE, backend.account(verified.get()).phoneNumber());
        assertEquals(verified.get(), app.value("getVid", null));
    }
}
