package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * This class contains parameters describing a request for departures.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class DeparturesRequest implements Parcelable {

    public static final Parcelable.Creator<DeparturesRequest> CREATOR = new Parcelable.Creator<>() {
        @Override
        public DeparturesRequest createFromParcel(Parcel source) {
            return new DeparturesRequest(source);
        }

        @Override
        public DeparturesRequest[] newArray(int size) {
            return new DeparturesRequest[size];
        }
    };

    @SerializedName("departureId")
    @JsonProperty("departureId")
    @Nullable
    private final String departureId;

    @SerializedName("departureName")
    @JsonProperty("departureName")
    @Nullable
    private final String departureName;

    @SerializedName("limit")
    @JsonProperty("limit")
    @Nullable
    private final Integer limit;

    @SerializedName("language")
    @JsonProperty("language")
    @Nullable
    private final String language;

    @SerializedName("departAfter")
    @JsonProperty("departAfter")
    @Nullable
    private final Long departAfter;

    @SerializedName("location")
    @JsonProperty("location")
    @Nullable
    private final GeoCoordinates location;

    @SerializedName("radius")
    @JsonProperty("radius")
    @Nullable
    private final Integer radius;

    @SerializedName("services")
    @JsonProperty("services")
    @NonNull
    private final Set<String> services = new HashSet<>();

    /**
     * Use builder for request creation. Don't call method directly.
     */
    @SuppressWarnings("unused")
    private DeparturesRequest() {
        this(null, null, null, null, null, null, null, null);
    }

    /**
     * Reads must follow writeToParcel exactly: departureId, departureName, limit, language,
     * departAfter, location, radius, then the services count and its strings. Any shift misreads
     * every later field.
     */
    private DeparturesRequest(Parcel source) {
        this.departureId = source.readString();
        this.departureName = source.readString();
        // Pairs with ParcelUtils.writeInteger, which keeps a null limit distinct from a number.
        this.limit = ParcelUtils.readInteger(source);
        this.language = source.readString();
        this.departAfter = ParcelUtils.readLong(source);
        this.location = ParcelUtils.readParcelable(source, GeoCoordinates.CREATOR);
        this.radius = ParcelUtils.readInteger(source);
        // The count comes first, then that many strings. Because they go into a set, duplicate
        // strings collapse.
        IntStream.range(0, source.readInt()).forEach(ignored -> services.add(source.readString()));
    }

    /**
     * Only reached through the builder and the no-arg constructor, after the builder checks.
     * Services are copied into this object's own set, and null gives an empty set.
     */
    private DeparturesRequest(@Nullable String departureId,
                              @Nullable String departureName,
                              @Nullable Integer limit,
                              @Nullable String language,
                              @Nullable Long departAfter,
                              @Nullable GeoCoordinates location,
                              @Nullable Integer radius,
                              @Nullable Collection<String> services) {
        this.departureId = departureId;
        this.departureName = departureName;
        this.limit = limit;
        this.language = language;
        this.departAfter = departAfter;
        this.location = location;
        this.radius = radius;
        if (services != null) {
            this.services.addAll(services);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeparturesRequest that = (DeparturesRequest)o;
        // Services compare as sets, so their order never affects equality.
        return Objects.equals(departureId, that.departureId)
               && Objects.equals(departureName, that.departureName)
               && Objects.equals(limit, that.limit)
               && Objects.equals(language, that.language)
               && Objects.equals(departAfter, that.departAfter)
               && Objects.equals(location, that.location)
               && Objects.equals(radius, that.radius)
               && services.equals(that.services);
    }

    @Nullable
    public Long getDepartAfter() {
        return departAfter;
    }

    /**
     * Gets the ID of the stop.
     *
     * @return the departure ID when present or null otherwise.
     */
    @Nullable
    public String getDepartureId() {
        return departureId;
    }

    /**
     * Gets the name of the stop.
     *
     * @return the departure name when present or null otherwise.
     */
    @Nullable
    public String getDepartureName() {
        return departureName;
    }

    /**
     * Gets the language.
     *
     * @return the language when present or null otherwise.
     */
    @Nullable
    public String getLanguage() {
        return language;
    }

    /**
     * Gets the limit number of departures to return.
     *
     * @return the limit number when present or null otherwise.
     */
    @Nullable
    public Integer getLimit() {
        return limit;
    }

    /**
     * Gets the location from which departures are going to be caught.
     *
     * @return the location when present or null otherwise.
     */
    @Nullable
    public GeoCoordinates getLocation() {
        return location;
    }

    /**
     * Gets the defined radius of search of stops.
     *
     * @return the radius when present or null otherwise.
     */
    @Nullable
    public Integer getRadius() {
        return radius;
    }

    /**
     * Gets the services to filter by.
     *
     * @return the service filters when present or empty otherwise.
     */
    @NonNull
    public Set<String> getServices() {
        return Collections.unmodifiableSet(services);
    }

    @Override
    public int hashCode() {
        return Objects.hash(departureId,
                            departureName,
                            limit,
                            language,
                            departAfter,
                            location,
                            radius,
                            services);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departureId);
        dest.writeString(this.departureName);
        ParcelUtils.writeInteger(dest, this.limit);
        dest.writeString(this.language);
        ParcelUtils.writeLong(dest, this.departAfter);
        ParcelUtils.writeParcelable(dest, flags, this.location);
        ParcelUtils.writeInteger(dest, this.radius);
        // The count is written before the strings so the reader knows how many to take. HashSet
        // iteration order does not matter because the reader rebuilds a set.
        dest.writeInt(this.services.size());
        this.services.forEach(dest::writeString);
    }

    /**
     * Builder for {@link DeparturesRequest}.
     */
    public static class Builder {

        /**
         * Every field stays null until its setter is called. build passes departureTimestamp on as
         * departAfter and languageCode on as language.
         */
        private String departureId;
        private String departureName;
        private GeoCoordinates location;
        private Long departureTimestamp;
        private String languageCode;
        private Integer limit;
        private Integer radius;
        private Set<String> serviceCollection;

        /**
         * Null means no limit was set. Zero and negatives are rejected, so 1 is the smallest
         * accepted limit.
         */
        private boolean hasInvalidLimit() {
            return this.limit != null && this.limit <= 0;
        }

        /**
         * A radius of 0 is accepted; only negatives are rejected.
         */
        private boolean hasInvalidRadius() {
            return this.radius != null && this.radius < 0;
        }

        /**
         * The request needs at least one of id, name or location. A radius on its own does not
         * count as a departure point.
         */
        private boolean hasNoDeparturePoint() {
            return this.departureId == null
                   && this.departureName == null
                   && this.location == null;
        }

        /**
         * Builds {@link DeparturesRequest} from the defined parameters.
         *
         * @return the final instance of {@link DeparturesRequest}.
         */
        @NonNull
        public DeparturesRequest build() {
            // Checks run in this order. A request with no departure point and a limit of 0 reports
            // the departure-point message.
            if (hasNoDeparturePoint()) {
                throw new IllegalArgumentException("Must define one of departureId, departureName or location coordinate");
            }
            if (hasInvalidLimit()) {
                throw new IllegalArgumentException("Defined limit must be larger than zero");
            }
            if (hasInvalidRadius()) {
                throw new IllegalArgumentException("Defined radius must be larger than or equal to zero");
            }
            // The constructor takes its arguments by position, so this order must match its
            // parameter list.
            return new DeparturesRequest(this.departureId,
                                         this.departureName,
                                         this.limit,
                                         this.languageCode,
                                         this.departureTimestamp,
                                         this.location,
                                         this.radius,
                                         this.serviceCollection);
        }

        /**
         * Defines departure time from which the departure should occur.
         *
         * @param departAfter the departure time defined at which point in time the departure should occur.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder departAfter(long departAfter) {
            // Stored boxed. Once set, the builder has no way to clear it back to null.
            this.departureTimestamp = departAfter;
            return this;
        }

        /**
         * Defines location of stops in coordinates where they should start discovering stops where
         * departure can be caught.
         *
         * @param latitude  The geo position defining the latitude where the departures could be caught.
         * @param longitude The geo position defining the longitude where the departures could be caught.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder from(double latitude, double longitude) {
            this.location = new GeoCoordinates(latitude, longitude);
            return this;
        }

        /**
         * Defines location of stops in coordinates where they should start discovering stops where
         * departure can be caught.
         *
         * @param latitude  The geo position defining the latitude where the departures could be caught.
         * @param longitude The geo position defining the longitude where the departures could be caught.
         * @param radius    When defined the stops located in boundaries of the radius around the
         *                  defined point are included.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder from(double latitude, double longitude, int radius) {
            // The radius is stored before the location is set. The two-argument from does not
            // touch radius, so a radius set earlier stays in place.
            this.radius = radius;
            return from(latitude, longitude);
        }

        /**
         * Defines stop that is used as the starting point for departures.
         *
         * @param departureId the ID of the stop from where the departures should happen.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder fromId(String departureId) {
            // Passing null clears an earlier id. build fails if the name and the location are also
            // null.
            this.departureId = departureId;
            return this;
        }

        /**
         * Defines stop that is used as the starting point for departures.
         *
         * @param departureName the name of the stop from where the departures should happen.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder fromName(String departureName) {
            this.departureName = departureName;
            return this;
        }

        /**
         * Defines language to be used in the response.
         *
         * @param language the language to be used in the response.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder language(String language) {
            this.languageCode = language;
            return this;
        }

        /**
         * Defines number of maximum departures in the request response.
         *
         * @param limit the number of allowed departures to return.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder limitResults(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Adds collection of services that should be applied in filters.
         *
         * @param services the collection of services.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder services(@Nullable Collection<String> services) {
            // Copied, so later changes to the caller's collection do not reach the request. Null
            // clears any earlier services and gives an empty set.
            this.serviceCollection = services == null ? null : new HashSet<>(services);
            return this;
        }
    }
}
