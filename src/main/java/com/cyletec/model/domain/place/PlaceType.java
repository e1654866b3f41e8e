package com.cyletec.model.domain.place;

/**
 * The kind of a place. Its name is also the type label of a place in JSON.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum PlaceType {
    PLACE,
    USER_PLACE,
    POI,
    BUSINESS_LOCATION,
    MOBILITY_SERVICE_POINT,
    MOBILITY_STATION,
    PUBLIC_SPACE,
    SHARED_VEHICLE_LOCATION,
    CAR_PARK,
    STOP
}
