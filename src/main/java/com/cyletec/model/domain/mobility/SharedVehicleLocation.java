/*
 * Models a place where a shared vehicle can be picked up: a mobility service point that carries
 * one optional SharedVehicle on top of the fields the superclass stores. Instances come from the
 * Builder, from the protected all-fields constructor, from the deprecated coordinate-based
 * constructors that forward to it, or from a Parcel through CREATOR. Reading from and writing to a
 * Parcel both handle the superclass fields first and the vehicle last, so the two must keep that
 * same order. Equality and hashing extend the superclass versions with the vehicle.
 */
package com.cyletec.model.domain.mobility;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.BusinessChain;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.OpenPeriod;
import com.cyletec.model.domain.place.ParentPoi;
import com.cyletec.model.domain.place.PlaceType;
import com.cyletec.model.domain.place.PoiCategory;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * POI representing a shared vehicle location.
 */
@Immutable
@JsonTypeName("SHARED_VEHICLE_LOCATION")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class SharedVehicleLocation extends MobilityServicePoint {

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel hands the Parcel to
     * the private constructor, which reads the inherited fields before the vehicle.
     */
    public static final Creator<SharedVehicleLocation> CREATOR = new Creator<>() {
        @NonNull
        @Override
        public SharedVehicleLocation createFromParcel(@NonNull Parcel in) {
            return new SharedVehicleLocation(in);
        }

        @NonNull
        @Override
        public SharedVehicleLocation[] newArray(int size) {
            return new SharedVehicleLocation[size];
        }
    };

    /**
     * Optional vehicle at this location, mapped to the JSON key "vehicle" for both Jackson and
     * Gson; when it is null, the class-level NON_DEFAULT rule leaves it out of Jackson output.
     */
    @JsonProperty("vehicle")
    @SerializedName("vehicle")
    @Nullable
    private final SharedVehicle vehicle;

    /**
     * No-argument constructor that fills every field through the protected constructor: empty id,
     * name, source name and source id, GeoCoordinates.MISSING as the location, and null for
     * everything else, including the short name and the vehicle.
     */
    private SharedVehicleLocation() {
        this("", GeoCoordinates.MISSING, "", null,"","", null, null, null, null, null, null,
                null, null, null, null, null, null);
    }

    /**
     * Reads the inherited fields first and then the vehicle, mirroring writeToParcel; reading in
     * any other order would misalign every later value in the Parcel.
     */
    private SharedVehicleLocation(@NonNull Parcel in) {
        super(in);
        vehicle = ParcelUtils.readParcelable(in, SharedVehicle.CREATOR);
    }

    /**
     * Deprecated: wraps latitude and longitude in a new GeoCoordinates and forwards to the
     * protected constructor, passing type in the short-name position and null for phone number and
     * parent POI.
     */
    @Deprecated
    public SharedVehicleLocation(@NonNull String id,
                                 double latitude, double longitude,
                                 @NonNull String name,
                                 @NonNull String type,
                                 @Nullable String sourceName,
                                 @Nullable String sourceId,
                                 @Nullable Address address,
                                 @Nullable List<OpenPeriod> openPeriods,
                                 @Nullable BusinessChain businessChain,
                                 @Nullable String description,
                                 @Nullable Uri icon,
                                 @Nullable Uri url,
                                 @Nullable List<PoiCategory> poiCategories,
                                 @Nullable Map<String, String> attributes,
                                 @Nullable String externalId,
                                 @Nullable MobilityService mobilityService,
                                 @Nullable SharedVehicle vehicle) {
        this(id, new GeoCoordinates(latitude, longitude), name, type, sourceName, sourceId, address,
                openPeriods, description, icon, url, poiCategories, null, null, attributes,
                externalId, mobilityService, vehicle);
    }

    /**
     * Deprecated variant that also takes a phone number; it forwards the same way, with a null
     * parent POI.
     */
    @Deprecated
    public SharedVehicleLocation(@NonNull String id,
                                 double latitude, double longitude,
                                 @NonNull String name,
                                 @NonNull String type,
                                 @Nullable String sourceName,
                                 @Nullable String sourceId,
                                 @Nullable Address address,
                                 @Nullable List<OpenPeriod> openPeriods,
                                 @Nullable String description,
                                 @Nullable Uri icon,
                                 @Nullable Uri url,
                                 @Nullable List<PoiCategory> poiCategories,
                                 @Nullable Map<String, String> attributes,
                                 @Nullable String externalId,
                                 @Nullable MobilityService mobilityService,
                                 @Nullable String phoneNumber,
                                 @Nullable SharedVehicle vehicle) {
        this(id, new GeoCoordinates(latitude, longitude), name, type, sourceName, sourceId, address,
                openPeriods, description, icon, url, poiCategories, phoneNumber, null, attributes,
                externalId, mobilityService, vehicle);
    }

    /**
     * Every constructor except the Parcel one, and also the Builder, ends here; it fixes the place
     * type to SHARED_VEHICLE_LOCATION, hands every other field except the vehicle to
     * MobilityServicePoint, and stores the vehicle itself.
     */
    protected SharedVehicleLocation(@NonNull String id,
                                    @NonNull GeoCoordinates location,
                                    @NonNull String name, @NonNull String shortName,
                                    @Nullable String sourceName, @Nullable String sourceId,
                                    @Nullable Address address,
                                    @Nullable List<OpenPeriod> openPeriods,
                                    @Nullable String description,
                                    @Nullable Uri icon, @Nullable Uri url,
                                    @Nullable List<PoiCategory> poiCategories,
                                    @Nullable String phoneNumber,
                                    @Nullable ParentPoi parentPoi,
                                    @Nullable Map<String, String> attributes,
                                    @Nullable String externalId,
                                    @Nullable MobilityService mobilityService,
                                    @Nullable SharedVehicle vehicle) {
        super(id, PlaceType.SHARED_VEHICLE_LOCATION, location, name, shortName, sourceName, sourceId,
                address,
                openPeriods, description, icon, url, poiCategories, phoneNumber, parentPoi,
                attributes, externalId, mobilityService);
        this.vehicle = vehicle;
    }

    /**
     * Copy the values of the given {@link SharedVehicleLocation} into the returned builder.
     *
     * @param sharedVehiclePlace the instance whose values should be copied
     * @return the builder
     */
    @VisibleForTesting
    @Deprecated(forRemoval = true)
    public static Builder copy(@NonNull SharedVehicleLocation sharedVehiclePlace) {
        // Feeds each getter result into the matching builder setter, with the vehicle set last;
        // the builder then holds the same vehicle reference as the source instance.
        return new Builder().withId(sharedVehiclePlace.getId())
                .withCoordinates(sharedVehiclePlace.getLocation())
                .withName(sharedVehiclePlace.getName(), sharedVehiclePlace.getShortName())
                .withSource(sharedVehiclePlace.getSourceName(), sharedVehiclePlace.getSourceId())
                .withAddress(sharedVehiclePlace.getAddress())
                .withOpenPeriods(sharedVehiclePlace.getOpenPeriods())
                .withDescription(sharedVehiclePlace.getDescription())
                .withIcon(sharedVehiclePlace.getIcon())
                .withWebsite(sharedVehiclePlace.getUrl())
                .withCategories(sharedVehiclePlace.getCategories())
                .withAttributes(sharedVehiclePlace.getAttributes())
                .withExternalId(sharedVehiclePlace.getExternalId())
                .withMobilityService(sharedVehiclePlace.getMobilityService())
                .withPhoneNumber(sharedVehiclePlace.getPhoneNumber())
                .withParentPoi(sharedVehiclePlace.getParentPoi())
                .withSharedVehicle(sharedVehiclePlace.getVehicle());
    }

    @Nullable
    public SharedVehicle getVehicle() {
        return vehicle;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity short-cut: an object is always equal to itself, so no field comparison is
        // needed.
        if (this == obj) {
            return true;
        }

        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // SharedVehicleLocation, even with identical fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SharedVehicleLocation that = (SharedVehicleLocation) obj;
        // MobilityServicePoint.equals compares the inherited fields, then the vehicle is compared
        // with null-safe Objects.equals; two locations without vehicles are equal whenever their
        // inherited fields are.
        return super.equals(obj) && Objects.equals(vehicle, that.vehicle);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with the vehicle so that objects equal under equals() also
        // hash alike.
        return Objects.hash(super.hashCode(), vehicle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first and the vehicle last, the same order the Parcel constructor
        // reads them.
        super.writeToParcel(dest, flags);
        ParcelUtils.writeParcelable(dest, flags, vehicle);
    }

    /**
     * Inherits the shared with-methods from BaseMobilityServicePointBuilder, which return Builder
     * through getThis; this class adds only the vehicle.
     */
    public static final class Builder extends
            BaseMobilityServicePointBuilder<Builder> {
        private SharedVehicle vehicle;

        /**
         * Returns this with its concrete type, so chained inherited setters still allow
         * Builder-only calls such as withSharedVehicle.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        /**
         * Add vehicle to the place.
         *
         * @param vehicle the vehicle to add
         * @return the builder
         */
        @NonNull
        public Builder withSharedVehicle(@Nullable SharedVehicle vehicle) {
            // Overwrites any earlier vehicle; passing null clears it.
            this.vehicle = vehicle;
            return this;
        }

        /**
         * Creates and returns the immutable instance.
         *
         * @return the created instance
         * @throws IllegalArgumentException if POI has location not set
         */
        @Override
        @NonNull
        public SharedVehicleLocation build() {
            // Location is the only field checked here; every other field, the vehicle included,
            // may stay null and is passed on as is.
            if (location == null) {
                throw new IllegalArgumentException(
                        "Shared vehicle location must have a valid location");
            }

            // Goes through the protected constructor, so the type is always
            // SHARED_VEHICLE_LOCATION; the base builder's fields are read directly by name.
            return new SharedVehicleLocation(id, location, name, shortName, sourceName,
                    sourceId, address,
                    openPeriods, description, icon, url, categories, phoneNumber, parentPoi,
                    attributes, externalId, mobilityService, vehicle);
        }
    }
}
