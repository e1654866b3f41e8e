/*
 * Installs the mapper provider when an INIT_MODULE broadcast arrives. Initializer checks that
 * CyleTecModules is already initialised, creates the extension, which passes a client to
 * VibeSdkCapacitor.init, and registers it with the module. It answers the broadcast through its
 * result code and data. The client reads the ObjectMapper from the module's services, so the
 * module must be initialised before this broadcast is handled.
 */
package com.cyletec.capacitor.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyletec.di.CyleTecModules;
import com.cyletec.internal.Marker;
import com.cyletec.internal.Log2;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Single;

/**
 * Extension registered with the Vibe module that gives this package access to the module's JSON mapper.
 */
public final class VibeSdkCapacitorExtension implements Marker {

    private static final String TAG = VibeSdkCapacitorExtension.class.getSimpleName();

    /**
     * Constructing the extension has a side effect: it seeds VibeSdkCapacitor, and only the first
     * client ever stored takes effect.
     */
    public VibeSdkCapacitorExtension(CyleTecModules cyleTecModules) {
        VibeSdkCapacitor.init(new VibeSdkCapacitorClient(cyleTecModules));
    }

    public static class Initializer extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent data) {
            // A null intent yields a null action and ends in the unknown-action branch.
            final String action = data == null ? null : data.getAction();
            if ("com.cyletec.internal.INIT_MODULE".equals(action)) {
                Log2.warn(TAG, "Init extension");
                if (CyleTecModules.isInitialized()) {
                    final var vibeModule = CyleTecModules.getInstance();
                    final var param =
                            new VibeSdkCapacitorExtension(vibeModule);
                    vibeModule.register(param);
                    // The broadcast sender receives RESULT_OK plus this receiver's class name as
                    // confirmation.
                    setResultCode(Activity.RESULT_OK);
                    setResultData(this.getClass().getName());
                } else {
                    // Without an initialised module nothing is registered and VibeSdkCapacitor
                    // stays uninitialised; the sender gets RESULT_CANCELED with a reason.
                    setResultCode(Activity.RESULT_CANCELED);
                    setResultData("Vibe Module is not initialized");
                    Log2.wtf(TAG, "Vibe Module is not initialized", null);
                }
            } else {
                Log2.wtf(TAG, "Unknown action = " + action, null);
            }
        }
    }

    public static class VibeSdkCapacitorClient implements
            VibeSdkCapacitor.Instance {

        private final CyleTecModules vibeModule;

        private VibeSdkCapacitorClient(final CyleTecModules vibeModule) {
            this.vibeModule = vibeModule;
        }

        @Override
        public Single<ObjectMapper> getJsonMapperInstance() {
            // The mapper is looked up from the module's services each time this is called, not
            // cached here.
            return Single.just(vibeModule.getServices().getObjectMapper());
        }
    }
}
