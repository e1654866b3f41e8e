/*
 * Listens for system locale and time-zone broadcasts and re-queues the device configuration for
 * syncing. A locale change first saves an editor with no fields set, which refreshes client id,
 * language and platform, and then calls resume. A time-zone change calls resume alone.
 */
package com.cyletec.data.config.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

class ConfigChangeReceiver extends BroadcastReceiver {

    ConfigChangeReceiver(DeviceConfigStore configStore) {
        this.configStore = configStore;
    }

    final CompositeDisposable disposables = new CompositeDisposable();
    final DeviceConfigStore configStore;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // Work runs on the io scheduler so onReceive returns at once. Each subscription is
            // held in disposables, and both callbacks only read the log level.
            disposables.add(configStore.new DeviceConfigEditor().save()
                    .andThen(configStore.resume())
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                        int level = DeviceConfigStore.LOG_LEVEL;
                    }, error -> {
                        int level = DeviceConfigStore.LOG_LEVEL;
                    }));
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            disposables.add(configStore.resume()
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                        int level = DeviceConfigStore.LOG_LEVEL;
                    }, error -> {
                        int level = DeviceConfigStore.LOG_LEVEL;
                    }));
        }
    }

}
