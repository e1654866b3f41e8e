package com.cyletec.internal;

/**
 * A callback without arguments and without result.
 */
@FunctionalInterface
public interface Callback {

    /**
     * Takes no input and returns nothing; any result must come through side effects.
     */
    void invoke();
}
