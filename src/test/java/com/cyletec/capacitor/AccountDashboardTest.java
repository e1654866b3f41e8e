package com.cyletec.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.dalridor.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.backend.BackendState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class AccountDashboardTest {

    private AccountHost app;

    @After
    public void stop() {
        if (app != null) {
            app.host.stop();
        }
    }

    @Test
    public void dashboardIsRefusedUnregisteredThenUrlAndSessionReachTheBackend() throws Exception {
        app = new AccountHost();
        assertEquals("HTTP 401 not registered", app.error("getUserDashboardUrl", null));
        assertEquals("HTTP 401 not registered", app.error("authenticateUserDashboardSession", "session-1"));

        final BackendState.Account account = app.register();
        final String url = (String) app.value("getUserDashboardUrl", null);
        assertTrue(url, url.startsWith(app.base + "files/dashboard/"));
        app.data("authenticateUserDashboardSession", "session-1");
        assertEquals(List.of("session-1"), account.dashboardCodes());
        assertNotEquals(url, app.value("getUserDashboardUrl", null));
    }
}
