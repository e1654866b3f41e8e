/*
 * Holds the process-wide VibeSdkCapacitor.Instance that supplies the Jackson mapper to the
 * wrappers. init stores the first Instance it receives and ignores later ones. isInitialised
 * reports whether one has been stored. getInstance returns an Instance proxy produced by the
 * holder.
 */
package com.cyletec.capacitor.internal;

import com.cyletec.internal.AsyncProxyFuture;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Single;

public final class VibeSdkCapacitor {

    /**
     * Typed by the Instance interface class so that getProxy can return an Instance.
     */
    private static final AsyncProxyFuture<Instance> INSTANCE_HOLDER =
            new AsyncProxyFuture<>(Instance.class);

    private VibeSdkCapacitor() {}

    public static Instance getInstance() {
        return INSTANCE_HOLDER.getProxy();
    }

    /**
     * Initialises the {@link Instance}.
     */
    public static void init(final Instance instance) {
        // First call wins; a second extension construction cannot replace the stored client.
        if (INSTANCE_HOLDER.isDone()) {
            // Ignore multiple init requests
            return;
        }
        INSTANCE_HOLDER.setResult(instance);
    }

    public static boolean isInitialised() {
        return INSTANCE_HOLDER.isDone();
    }

    public interface Instance {

        /**
         * Returns the JsonMapper Instance.
         *
         * @return JsonMapper Instance
         */
        Single<ObjectMapper> getJsonMapperInstance();
    }
}
