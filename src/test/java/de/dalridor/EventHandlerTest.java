package de.dalridor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyletec.model.api.SdkEvent;
import com.cyletec.model.api.SdkEventInfoConstants;
import com.cyletec.model.api.VibeEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A handler of the SDK's event broadcasts, written in the host app's own package. */
@RunWith(RobolectricTestRunner.class)
public class EventHandlerTest {

    @Test
    public void hostHandlerReceivesTheEventTypeOfTheBroadcast() {
        final List<String> received = new ArrayList<>();
        final VibeEventHandler handler = new VibeEventHandler() {
            @Override
            protected void onEventReceived(Context context, String eventType, Bundle eventData) {
                received.add(eventType);
            }
        };
        handler.onReceive(RuntimeEnvironment.getApplication(), new Intent(SdkEventInfoConstants.ACTION_EVENT)
                .putExtra(SdkEventInfoConstants.EXTRA_EVENT_TYPE, SdkEvent.USER_NOTIFICATION_TAPPED));
        assertEquals(List.of(SdkEvent.USER_NOTIFICATION_TAPPED), received);
    }
}
