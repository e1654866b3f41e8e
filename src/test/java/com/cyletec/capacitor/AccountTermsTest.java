package com.cyletec.capacitor;

import static org.junit.Assert.assertEquals;

import de.dalridor.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import stubs.backend.BackendState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class AccountTermsTest {

    private final Locale deviceLocale = Locale.getDefault();
    private AccountHost app;

    @After
    public void stop() {
        Locale.setDefault(deviceLocale);
        if (app != null) {
            app.host.stop();
        }
    }

    @Test
    public void termsAreAcceptedAndSentWithTheDeviceRegistrationAndLinkedInTheDeviceLanguage() throws Exception {
        app = new AccountHost();
        final BackendState.Account account = app.register();
        assertEquals("2.1", app.value("getLatestTermsVersion", null));
        assertEquals("No terms accepted", app.error("getAcceptedTermsVersion", null));
        assertEquals(true, app.value("checkIsNewerTermsAvailable", null));

        app.data("acceptTerms", "2.1");
        assertEquals("2.1", app.value("getAcceptedTermsVersion", null));
        assertEquals(false, app.value("checkIsNewerTermsAvailable", null));
        assertEquals("2.1", account.deviceRegistration().path("termsAndConditionsVersion").asText());
        assertEquals("Incorrectly formatted terms version string: 3", app.error("acceptTerms", "3"));
        assertEquals("2.1", app.value("getAcceptedTermsVersion", null));

        // The client config supports de, en and fr, with de as the default.
        assertEquals(app.base + "files/legal/terms/2.1/en", app.value("getTermsUrl", "2.1"));
        assertEquals(app.base + "files/legal/privacy/en", app.value("getPrivacyPolicyUrl", null));
        Locale.setDefault(Locale.FRANCE);
        assertEquals(app.base + "files/legal/terms/1.0/fr", app.value("getTermsUrl", "1.0"));
        assertEquals(app.base + "files/legal/privacy/fr", app.value("getPrivacyPolicyUrl", null));
        Locale.setDefault(Locale.ITALY);
        assertEquals(app.base + "files/legal/terms/2.1/de", app.value("getTermsUrl", "2.1"));
        assertEquals(app.base + "files/legal/privacy/de", app.value("getPrivacyPolicyUrl", null));
    }
}
