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
     * This method is package-private, so only subclasses in this package can implement it.
     */
    abstract void onEventReceived(Context context, String eventType, Bundle eventData);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (SdkEventInfoConstants.ACTION_EVENT.equals(action)) {
            // The intent's MIME type is passed as the event type. The extras may be null.
            onEventReceived(context, intent.getType(), intent.getExtras());
        }
    }
}
