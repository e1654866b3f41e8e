package com.cyletec.internal;

import static com.cyletec.internal.BackgroundHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyletec.data.persistence.model.sensing.Location2;

import de.dalridor.AppHost;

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
public class UploadMarkingTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = BackgroundHost.start();
        BackgroundHost.login();
        BackgroundHost.startSensing();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void uploadMarksSendsAndRemovesOnlyTheRowsUpToItsCutOff() throws Exception {
        final long sent = System.currentTimeMillis() - 1000;
        final long later = sent + 3_600_000;
        BackgroundHost.sendFix(47.3667, 8.5501, sent);
        BackgroundHost.sendFix(47.3668, 8.5502, later);
        AppHost.await(() -> locations().stream().filter(row -> row.getTimestamp() >= sent).count() == 2, "both rows");
        assertTrue(locations().stream().noneMatch(Location2::isUpload));
        BackgroundHost.pause(2500);

        final int before = host.backendServer().state().sensorUploadCount();
        assertTrue(BackgroundHost.runJobs("com.cyletec.jobs.UploadWorker") > 0);
        AppHost.await(() -> uploaded(before).contains("\"timestamp\":" + sent), "the upload");
        AppHost.await(() -> locations().stream().noneMatch(row -> row.getTimestamp() == sent), "the sent row's removal");
        assertFalse(uploaded(before).contains(Long.toString(later)));
        final List<Location2> left = locations();
        assertEquals(1, left.size());
        assertEquals(later, left.get(0).getTimestamp());
        assertFalse(left.get(0).isUpload());
    }

    private static List<Location2> locations() {
        return read(BackgroundHost.services().getSensingComponent().getSensingRecordDao()
                .getBatch(Integer.MAX_VALUE, Long.MAX_VALUE));
    }

    private String uploaded(int from) {
        final var all = host.backendServer().state().sensorUploads();
        return all.subList(from, all.size()).toString();
    }
}
