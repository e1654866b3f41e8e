/*
 * Models a place kept for a user, always typed USER_PLACE. On top of the Place fields it adds
 * where the place came from, optional detection details, an optional PoiReference to a matched
 * point of interest, and a list of labels. Instances come from the Builder, which requires
 * coordinates, from JSON, where the type property selects this class, or from a Parcel.
 * writeToParcel and the private Parcel constructor first hand the Place fields to the superclass,
 * then handle this class's own fields in the same order.
 */
package com.cyletec.model.domain.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.NullForEmptyListAdapter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", defaultImpl = UserPlace.class)
@JsonTypeName(value = "USER_PLACE")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class UserPlace extends Place {
    @JsonProperty("labels")
    @JsonAdapter(NullForEmptyListAdapter.class)
    @SerializedName("labels")
    private final List<UserPlaceLabel> labels;
    @JsonProperty("poi")
    @SerializedName("poi")
    private final PoiReference poiReference;
    @JsonProperty("placeDetectionDetails")
    @SerializedName("placeDetectionDetails")
    private final PlaceDetectionDetails detectionDetails;
    @JsonProperty("source")
    @SerializedName("source")
    private final UserPlaceSource source;

    /**
     * Fixes the place type to USER_PLACE. Labels must not be null; they are copied, so the
     * caller's collection, such as a Builder's list, can change later without affecting this
     * instance.
     */
    protected UserPlace(String id, GeoCoordinates coords, String name, Address address,
                        UserPlaceSource source, PlaceDetectionDetails detectionDetails, PoiReference poiReference,
                        Collection<UserPlaceLabel> labels) {
        super(id, PlaceType.USER_PLACE, coords, name, address);
        this.source = source;
        this.detectionDetails = detectionDetails;
        this.poiReference = poiReference;
        this.labels = new ArrayList<>();
        this.labels.addAll(labels);
    }

    /**
     * Defaults for deserializers that start from an empty instance: missing coordinates, empty id
     * and name, source SYSTEM and no labels. The Builder defaults the source to USER instead.
     */
    private UserPlace() {
        this("", GeoCoordinates.MISSING, "", null, UserPlaceSource.SYSTEM, null, null, Collections.emptyList());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            // Exact-class comparison, so subclass instances never equal a UserPlace. Detection
            // details and the POI reference may be null and are compared null-aware.
            result = false;
        } else {
            final UserPlace userPlace = (UserPlace)o;
            if (!super.equals(o)) {
                result = false;
            } else if (!source.equals(userPlace.source)) {
                result = false;
            } else if (!Objects.equals(detectionDetails, userPlace.detectionDetails)) {
                result = false;
            } else if (!Objects.equals(poiReference, userPlace.poiReference)) {
                result = false;
            } else if (!labels.equals(userPlace.labels)) {
                result = false;
            }
        }
        return result;
    }

    public PlaceDetectionDetails getDetectionDetails() {
        return detectionDetails;
    }

    public List<UserPlaceLabel> getLabels() {
        return Collections.unmodifiableList(labels);
    }

    public PoiReference getPoiReference() {
        return poiReference;
    }

    public UserPlaceSource getSource() {
        return source;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), source, detectionDetails, poiReference, labels);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // These fields follow the superclass data. The source is stored as its ordinal and read
        // back through ParcelUtils.readEnum with UserPlaceSource.values().
        dest.writeInt(source.ordinal());
        // The nullable detection details and POI reference go through ParcelUtils, so the reader
        // restores them with the matching CREATOR in the same order.
        ParcelUtils.writeParcelable(dest, flags, detectionDetails);
        ParcelUtils.writeParcelable(dest, flags, poiReference);
        // Labels are written as a count followed by one ordinal each; for example, two labels give
        // the count 2 and then two ordinals.
        dest.writeInt(labels.size());
        labels.stream().forEach(label -> dest.writeInt(label.ordinal()));
    }

    private UserPlace(Parcel source) {
        super(source);
        this.source = ParcelUtils.readEnum(source, UserPlaceSource.values());
        detectionDetails = ParcelUtils.readParcelable(source, PlaceDetectionDetails.CREATOR);
        this.poiReference = ParcelUtils.readParcelable(source, PoiReference.CREATOR);
        this.labels = new ArrayList<>();
        // Reads the count first, then that many ordinals, each indexing UserPlaceLabel.values().
        // Reordering that enum would change what stored parcels decode to.
        IntStream.range(0, source.readInt()).forEach(i -> labels.add(UserPlaceLabel.values()[source.readInt()]));
    }

    public static final Parcelable.Creator<UserPlace> CREATOR = new Parcelable.Creator<>() {
        @Override
        public UserPlace createFromParcel(Parcel source) {
            return new UserPlace(source);
        }

        @Override
        public UserPlace[] newArray(int size) {
            return new UserPlace[size];
        }
    };

    public static class Builder {
        private final List<UserPlaceLabel> labels;
        private Address address;
        private GeoCoordinates coordinates;
        private PlaceDetectionDetails detectionDetails;
        private String id;
        private String name;
        private PoiReference poiReference;
        private UserPlaceSource source;

        /**
         * Unless set otherwise, a new builder yields an empty id and name, source USER, and no
         * labels.
         */
        public Builder() {
            id = "";
            name = "";
            source = UserPlaceSource.USER;
            labels = new ArrayList<>();
        }

        public Builder atLocation(double lat, double lon) {
            return atLocation(new GeoCoordinates(lat, lon));
        }

        public Builder atLocation(GeoCoordinates coordinates) {
            this.coordinates = coordinates;
            return this;
        }

        public UserPlace build() {
            // Coordinates are the only required value; building without atLocation fails with
            // IllegalArgumentException.
            if (coordinates == null) {
                throw new IllegalArgumentException("Place must have a location");
            }
            // The builder's own label list is passed in and copied by the constructor, so the
            // builder can be reused without changing places already built.
            return new UserPlace(id, coordinates, name, address, source, detectionDetails, poiReference, labels);
        }

        public Builder fromSource(UserPlaceSource source) {
            this.source = source;
            return this;
        }

        public Builder withAddress(Address address) {
            this.address = address;
            return this;
        }

        public Builder withDetectionDetails(PlaceDetectionDetails detectionDetails) {
            this.detectionDetails = detectionDetails;
            return this;
        }

        public Builder withId(String id) {
            this.id = id;
            return this;
        }

        /**
         * Replaces rather than appends: each call clears earlier labels, and null leaves the list
         * empty.
         */
        public Builder withLabels(Collection<UserPlaceLabel> labels) {
            this.labels.clear();
            if (labels != null) {
                this.labels.addAll(labels);
            }
            return this;
        }

        /**
         * The varargs form delegates to the collection form, so it also replaces any earlier
         * labels.
         */
        public Builder withLabels(UserPlaceLabel... labels) {
            return withLabels(Arrays.asList(labels));
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withPoiReference(PoiReference poiReference) {
            this.poiReference = poiReference;
            return this;
        }
    }
}
