package com.cyletec.model.domain.place;

/**
 * The kind of a point of interest. Declares the constants of {@link PlaceType} in the same order.
 *
 * @deprecated use {@link PlaceType}
 */
@Deprecated(forRemoval = true)
public enum PoiType {
    PLACE,
    USER_PLACE,
    POI,
    BUSINESS_LOCATION,
    MOBILITY_SERVICE_POINT,
    MOBILITY_STATION,
    PUBLIC_SPACE,
    SHARED_VEHICLE_LOCATION,
    CAR_PARK,
    STOP;

    /**
     * @param placeType a place type
     * @return the POI type of the same name
     */
    public static PoiType valueOf(final PlaceType placeType) {
        return valueOf(placeType.name());
    }

    /**
     * @return the place type of the same name
     */
    public PlaceType toPlaceType() {
        return PlaceType.valueOf(name());
    }
}
