/*
 * Mutable holder pairing a RouteLeg config with a TransitDetails listener; both start null and are
 * set and read independently of each other.
 */
package com.cyletec.internal;

public class ConfigHolder {

    private RouteLeg config;
    private TransitDetails listener;

    public final RouteLeg getConfig() {
        return config;
    }

    public final void setConfig(RouteLeg routeLeg) {
        config = routeLeg;
    }

    public final void setListener(TransitDetails transitDetails) {
        listener = transitDetails;
    }

    public final TransitDetails getListener() {
        return listener;
    }
}
