package com.cyletec.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.BackendState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class AccountProfileTest {

    private AccountHost app;

    @After
    public void stop() {
        if (app != null) {
            app.host.stop();
        }
    }

    @Test
    public void profileIsRefusedUnregisteredThenUpdatesReadBackAndReachTheBackend() throws Exception {
        app = new AccountHost();
        assertEquals("HTTP 401 not registered", app.error("getUserProfile", null));
        assertEquals("HTTP 401 not registered", app.error("updateUserProfileInfo", "{\"firstName\":\"Anna\"}"));

        final BackendState.Account account = app.register();
        assertEquals("Anna", app.data("updateUserProfileInfo", "{\"firstName\":\"Anna\"}").getString("firstName"));
        assertEquals("Anna", app.data("getUserProfile", null).getString("firstName"));
        assertEquals("Anna", account.profile().path("firstName").asText());

        final File image = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final JSONObject withImage = app.data("updateUserProfileImage", image.getAbsolutePath());
        assertEquals("Anna", withImage.getString("firstName"));
        assertNotNull(account.profileImage());
        assertTrue(account.profile().path("imageUrl").asText().startsWith(app.base));

        final JSONObject updated = app.call("updateUserProfile", new JSONObject()
                .put("userProfile", "{\"firstName\":\"Bea\",\"lastName\":\"Muster\"}")
                .put("imageFilePath", "file://" + image.getAbsolutePath()));
        assertEquals("Muster", updated.getJSONObject("data").getString("lastName"));
        final JSONObject read = app.data("getUserProfile", null);
        assertEquals("Bea", read.getString("firstName"));
        assertEquals(withImage.getString("imageUrl"), read.getString("imageUrl"));
        assertEquals("Muster", account.profile().path("lastName").asText());

        final String missing = new File(image.getParent(), "no-such-avatar.png").getAbsolutePath();
        assertEquals("imageFile does not exist", app.error("updateUserProfileImage", missing));
        final JSONObject rejected = app.call("updateUserProfile", new JSONObject()
                .put("userProfile", "{\"firstName\":\"Cleo\"}").put("imageFilePath", "file://" + missing));
        assertEquals("imageFile does not exist", rejected.getJSONObject("error").getString("message"));
        assertEquals("Bea", account.profile().path("firstName").asText());
    }
}
