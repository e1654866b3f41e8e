package com.cyletec.model.domain.routing;

/**
 * Transport mode a routing request asks for.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum RoutingRequestTransportMode {
    PUBLIC_TRANSPORT
}
