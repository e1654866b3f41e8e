/*
 * Runs the monitor's refresh for each broadcast it receives, which re-reads the providers and any
 * permission not yet granted.
 */
package com.cyletec.data.source;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProvidersChangedReceiver extends BroadcastReceiver {
    final LocationStatusMonitor monitor;

    ProvidersChangedReceiver(final LocationStatusMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        this.monitor.refresh(context);
    }
}
