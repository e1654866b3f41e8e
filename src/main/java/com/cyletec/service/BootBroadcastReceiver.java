package com.cyletec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the vibe service once the device has booted. VibeService enables this receiver only
 * while the user is registered.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            VibeService.startService(context);
        }
    }
}
