package com.cyletec.internal;

/**
 * A supplier of a value; UploadJobRunner.Factory calls it once for each runner it creates.
 */
@FunctionalInterface
public interface ValueProvider<T> {

    /**
     * Retrieves the value.
     *
     * @return The value,
     */
    T call();
}
