package com.cyletec.model.domain.mobility;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.PlaceType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

import net.jcip.annotations.Immutable;

/**
 * POI representing a station of a mobility service.
 */
@Immutable
@JsonTypeName("MOBILITY_STATION")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class MobilityStation extends MobilityServicePoint {

    public static final Parcelable.Creator<MobilityStation> CREATOR = new Parcelable.Creator<>() {
        @Override
        public MobilityStation createFromParcel(Parcel source) {
            return new MobilityStation(source);
        }

        @Override
        public MobilityStation[] newArray(int size) {
            return new MobilityStation[size];
        }
    };

    // Only deserializers use this constructor; the JSON then supplies the real values.
    private MobilityStation() {
        super("", PlaceType.MOBILITY_STATION, GeoCoordinates.MISSING, "", null, "", "", null, null, null,
              null, null, null, null, null, null, null, null);
    }

    private MobilityStation(Parcel source) {
        super(source);
    }
}
