package com.cyletec.model.domain.mobility;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.OpenPeriod;
import com.cyletec.model.domain.place.ParentPoi;
import com.cyletec.model.domain.place.PlaceType;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.place.PoiCategory;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * POI where a mobility service can be used, with the service and the id the service gives it.
 */
@Immutable
@JsonTypeName("MOBILITY_SERVICE_POINT")
@JsonSubTypes({
        @JsonSubTypes.Type(value = MobilityStation.class),
        @JsonSubTypes.Type(value = SharedVehicleLocation.class)
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class MobilityServicePoint extends Poi {

    public static final Parcelable.Creator<MobilityServicePoint> CREATOR = new Parcelable.Creator<>() {
        @Override
        public MobilityServicePoint createFromParcel(Parcel source) {
            return new MobilityServicePoint(source);
        }

        @Override
        public MobilityServicePoint[] newArray(int size) {
            return new MobilityServicePoint[size];
        }
    };

    @JsonProperty("externalId")
    @SerializedName("externalId")
    private final String externalId;
    @JsonProperty("mobilityService")
    @SerializedName("mobilityService")
    private final MobilityService mobilityService;

    // Only deserializers use this constructor; the JSON then supplies the real values.
    private MobilityServicePoint() {
        this("", PlaceType.MOBILITY_SERVICE_POINT, GeoCoordinates.MISSING, "", null, "", "", null, null, null,
             null, null, null, null, null, null, null, null);
    }

    protected MobilityServicePoint(String id, PlaceType placeType, GeoCoordinates location, String name,
                                   String shortName, String sourceName, String sourceId, Address address,
                                   List<OpenPeriod> openPeriods, String description, Uri icon, Uri url,
                                   List<PoiCategory> categories, String phoneNumber, ParentPoi parentPoi,
                                   Map<String, String> attributes, String externalId,
                                   MobilityService mobilityService) {
        super(id, placeType, location, name, shortName, sourceName, sourceId, address, openPeriods, description,
              icon, url, categories, phoneNumber, parentPoi, attributes);
        this.externalId = externalId;
        this.mobilityService = mobilityService;
    }

    // Reads the Poi fields first, then the fields of this class in writeToParcel order.
    protected MobilityServicePoint(Parcel source) {
        super(source);
        externalId = source.readString();
        mobilityService = ParcelUtils.readParcelable(source, MobilityService.CREATOR);
    }

    public String getExternalId() {
        return externalId;
    }

    public MobilityService getMobilityService() {
        return mobilityService;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MobilityServicePoint)) {
            return false;
        }
        final MobilityServicePoint that = (MobilityServicePoint) o;
        return super.equals(o) && Objects.equals(externalId, that.externalId)
               && Objects.equals(mobilityService, that.mobilityService);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), externalId, mobilityService);
    }

    // Subclasses write their own fields after these.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(externalId);
        ParcelUtils.writeParcelable(dest, flags, mobilityService);
    }

    /**
     * Builder base for the POIs of a mobility service.
     *
     * @param <T> the concrete builder type
     */
    public abstract static class BaseMobilityServicePointBuilder<T extends BaseMobilityServicePointBuilder<T>>
            extends BasePoiBuilder<T> {
        protected String externalId;
        protected MobilityService mobilityService;

        /**
         * @param externalId the id the mobility service gives this point
         * @return this builder
         */
        public T withExternalId(String externalId) {
            this.externalId = externalId;
            return getThis();
        }

        /**
         * @param mobilityService the mobility service of this point
         * @return this builder
         */
        public T withMobilityService(MobilityService mobilityService) {
            this.mobilityService = mobilityService;
            return getThis();
        }
    }
}
