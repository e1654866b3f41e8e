package com.cyletec.model.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * @deprecated will be removed in a future version
 */
@Deprecated(forRemoval = true)
public abstract class VibeEventHandler extends BroadcastReceiver {

    /**
     * Tag string for logging
     */
    protected static final String TAG = "VibeEventHandler";

    /**
     * Receives each SDK event: its type, one of the {@link SdkEvent} constants, and its extras.
     */
    protected abstract void onEventReceived(Context context, String eventType, Bundle eventData);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (SdkEventInfoConstants.ACTION_EVENT.equals(action)) {
            // The event type is read from its extra. The extras may be null.
            onEventReceived(context, intent.getStringExtra(SdkEventInfoConstants.EXTRA_EVENT_TYPE), intent.getExtras());
        }
    }
}
