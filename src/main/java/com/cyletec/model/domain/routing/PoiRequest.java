package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.cyletec.internal.BoundingBox;
import com.cyletec.internal.EnumJson;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.PlaceType;
import com.cyletec.model.domain.place.PoiType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * Class containing the parameters describing a POI request.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class PoiRequest implements Parcelable {

    /**
     * Parcelable lookup point; both methods delegate to the Parcel constructor and the array
     * constructor.
     */
    public static final Parcelable.Creator<PoiRequest> CREATOR = new Parcelable.Creator<>() {
        @Override
        public PoiRequest createFromParcel(Parcel source) {
            return new PoiRequest(source);
        }

        @Override
        public PoiRequest[] newArray(int size) {
            return new PoiRequest[size];
        }
    };

    @JsonProperty("limit")
    @Nullable
    private final Integer limit;

    @JsonProperty("query")
    @Nullable
    private final String query;

    @JsonProperty("boundingBox")
    @Nullable
    private final BoundingBox boundingBox;

    @JsonProperty("userPosition")
    @Nullable
    private final GeoCoordinates userPosition;

    @JsonProperty("stopTypes")
    @NonNull
    private final Set<StopType> stopTypes = new HashSet<>();

    @JsonProperty("placeTypes")
    @NonNull
    private final Set<PlaceType> placeTypes = new HashSet<>();

    @JsonProperty("mobilityServices")
    @NonNull
    private final Set<String> mobilityServices = new HashSet<>();

    /**
     * A null key holds the filter for all modes of transport, set by
     * withStopTypesForAllModeOfTransport. HashMap accepts that key.
     */
    @JsonProperty("stopFilters")
    @NonNull
    private final Map<ModeOfTransport, Set<StopType>> stopFilters = new HashMap<>();

    /**
     * Use builder for request creation. Don't call method directly.
     */
    @SuppressWarnings({ "unused", "java:S1874" })
    private PoiRequest() {
        // All nullable fields start null and all collections start empty.
        this(null, null, null, null, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyMap());
    }

    /**
     * Reads must follow writeToParcel exactly: the two box corners, userPosition, stopTypes,
     * placeTypes, mobilityServices, stopFilters, query, limit.
     */
    private PoiRequest(Parcel source) {
        // The first corner read is the one written from getNorthEastCorner, and the second the one
        // from getSouthWestCorner. BoundingBox receives them in that order, just as Builder.build
        // passes them.
        GeoCoordinates cornerNw = ParcelUtils.readParcelable(source, GeoCoordinates.CREATOR);
        GeoCoordinates cornerSe = ParcelUtils.readParcelable(source, GeoCoordinates.CREATOR);
        // A box needs both corners. If either is missing, no box is rebuilt.
        if (cornerNw == null || cornerSe == null) {
            this.boundingBox = null;
        } else {
            this.boundingBox = new BoundingBox(cornerNw, cornerSe);
        }
        this.userPosition = ParcelUtils.readParcelable(source, GeoCoordinates.CREATOR);
        // Enums travel as ordinals, so writer and reader must share the same constant order in
        // StopType and PlaceType. An unknown ordinal throws ArrayIndexOutOfBoundsException.
        IntStream.range(0, source.readInt()).forEach(ignored -> this.stopTypes.add(StopType.values()[source.readInt()]));
        IntStream.range(0, source.readInt()).forEach(ignored -> this.placeTypes.add(PlaceType.values()[source.readInt()]));
        IntStream.range(0, source.readInt()).forEach(ignored -> this.mobilityServices.add(source.readString()));
        IntStream.range(0, source.readInt()).forEach(ignored -> {
            // a negative ordinal stands for the filter applied to all modes of transport (null key)
            int motOrdinal = source.readInt();
            ModeOfTransport mot = motOrdinal < 0 ? null : ModeOfTransport.values()[motOrdinal];
            // Each filter entry is laid out as a mode ordinal, a count, then that many StopType
            // ordinals.
            Set<StopType> stops = IntStream.range(0, source.readInt())
                                           .mapToObj(i -> StopType.values()[source.readInt()])
                                           .collect(Collectors.toSet());
            this.stopFilters.put(mot, stops);
        });
        this.query = source.readString();
        this.limit = ParcelUtils.readInteger(source);
    }

    private PoiRequest(@Nullable Integer limit,
                       @Nullable String query,
                       @Nullable BoundingBox boundingBox,
                       @Nullable GeoCoordinates userPosition,
                       @NonNull Collection<StopType> stopTypes,
                       @NonNull Collection<PlaceType> placeTypes,
                       @NonNull Collection<String> mobilityServices,
                       @NonNull Map<ModeOfTransport, Set<StopType>> stopFilters) {
        this.limit = limit;
        this.query = query;
        this.boundingBox = boundingBox;
        this.userPosition = userPosition;
        // Builder lists become sets here, so duplicates collapse. For example,
        // addStopTypeFilter(A, A) leaves one A.
        this.stopTypes.addAll(stopTypes);
        this.placeTypes.addAll(placeTypes);
        this.mobilityServices.addAll(mobilityServices);
        this.stopFilters.putAll(stopFilters);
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
        PoiRequest poiRequest = (PoiRequest)o;
        // Every collection compares as a set or map, so insertion order never affects equality.
        return Objects.equals(boundingBox, poiRequest.boundingBox)
               && Objects.equals(userPosition, poiRequest.userPosition)
               && stopTypes.equals(poiRequest.stopTypes)
               && placeTypes.equals(poiRequest.placeTypes)
               && mobilityServices.equals(poiRequest.mobilityServices)
               && stopFilters.equals(poiRequest.stopFilters)
               && Objects.equals(query, poiRequest.query)
               && Objects.equals(limit, poiRequest.limit);
    }

    /**
     * Gets the north-east corner position of the bounding box.
     *
     * @return the bounding box north-east corner when defined or null otherwise.
     */
    @Nullable
    public GeoCoordinates getBoundingBoxNorthEastCorner() {
        // Returns null whenever no box was built, which happens when either corner was missing at
        // build time.
        return this.boundingBox == null ? null : this.boundingBox.getNorthEastCorner();
    }

    /**
     * Gets the south-west corner position of the bounding box.
     *
     * @return the bounding box south-west corner defined or null otherwise.
     */
    @Nullable
    public GeoCoordinates getBoundingBoxSouthWestCorner() {
        return this.boundingBox == null ? null : this.boundingBox.getSouthWestCorner();
    }

    /**
     * Gets the maximum limit amount of POIs to be returned in the request.
     *
     * @return the limit defined.
     */
    @Nullable
    public Integer getLimit() {
        return limit;
    }

    /**
     * Gets the north-east corner position of the bounding box.
     *
     * @return the bounding box north-east corner.
     * @deprecated use {@link PoiRequest#getBoundingBoxNorthEastCorner()} instead.
     */
    @Deprecated
    @Nullable
    public GeoCoordinates getMaxBoundingBoxPosition() {
        return getBoundingBoxNorthEastCorner();
    }

    /**
     * Gets the south-west corner position of the bounding box.
     *
     * @return the bounding box south-west corner.
     * @deprecated use {@link PoiRequest#getBoundingBoxSouthWestCorner()} instead.
     */
    @Deprecated
    @Nullable
    public GeoCoordinates getMinBoundingBoxPosition() {
        return getBoundingBoxSouthWestCorner();
    }

    /**
     * Gets the filters for the mobility service. See {@link Builder#addMobilityServiceFilter}
     *
     * @return the current mobility service filters.
     */
    @NonNull
    public Set<String> getMobilityServices() {
        return Collections.unmodifiableSet(mobilityServices);
    }

    /**
     * Gets the stop filters by mode of transport as the mappings defined in {@link Builder#addMotStopFilter(ModeOfTransport, Collection)}.
     * All stop types of filter names are according to {@link StopType} item names.
     *
     * @return the current stop filter types.
     */
    @NonNull
    public Map<ModeOfTransport, Set<StopType>> getMotStopFilters() {
        // Read-only view. It can contain a null key, which holds the stop filter for all modes of
        // transport.
        return Collections.unmodifiableMap(stopFilters);
    }

    /**
     * Gets the defined place type filters, see {@link Builder#addTypeFilter(PlaceType...)}.
     *
     * @return the defined place type filters.
     */
    @NonNull
    public Set<PlaceType> getPlaceTypeFilter() {
        return Collections.unmodifiableSet(placeTypes);
    }

    /**
     * Gets the query used that the places should match by names.
     *
     * @return the query string used to filter the POIs by the name.
     */
    @Nullable
    public String getQuery() {
        return query;
    }

    /**
     * Gets the defined stop type filters, see {@link Builder#addStopTypeFilter(StopType...)}.
     *
     * @return the defined stop type filters.
     */
    @NonNull
    public Set<StopType> getStopFilter() {
        return Collections.unmodifiableSet(stopTypes);
    }

    /**
     * Defined stops to be filtered by, keyed by mode of transport name or "DEFAULT" for all modes of transport.
     *
     * @return the filtered stops to be applied.
     * @deprecated This will be REMOVED in future releases, use {@link PoiRequest#getMotStopFilters()} instead.
     */
    @NonNull
    @Deprecated(forRemoval = true)
    public Map<String, Set<StopType>> getStopFilters() {
        // A null key becomes "DEFAULT" and other keys go through EnumJson.enumToString.
        // Collectors.toMap throws IllegalStateException if two keys turn into the same string.
        return stopFilters.entrySet().stream()
                          .map(entry -> entry.getKey() == null
                              ? new Pair<>("DEFAULT", entry.getValue())
                              : new Pair<>(EnumJson.enumToString(entry.getKey()), entry.getValue()))
                          .collect(Collectors.toMap(e -> e.first, e -> e.second));
    }

    /**
     * Defines the filters for this request.
     *
     * @return the filters for the results types.
     * @deprecated This will be REMOVED in future releases, use {@link PoiRequest#getPlaceTypeFilter()} instead.
     */
    @NonNull
    @Deprecated(forRemoval = true)
    public Set<PoiType> getTypeFilter() {
        // Maps by position: the PlaceType at ordinal n becomes the PoiType at ordinal n. Both
        // enums must keep the same order, and an ordinal past the end of PoiType throws
        // ArrayIndexOutOfBoundsException.
        return placeTypes.stream()
                         .map(pt -> PoiType.values()[pt.ordinal()])
                         .collect(Collectors.toSet());
    }

    /**
     * Gets the user position from which the distances are going to be calculated.
     *
     * @return the user position when defined or null otherwise.
     */
    @Nullable
    public GeoCoordinates getUserPosition() {
        return userPosition;
    }

    @Override
    public int hashCode() {
        return Objects.hash(boundingBox,
                            userPosition,
                            stopTypes,
                            placeTypes,
                            mobilityServices,
                            stopFilters,
                            query,
                            limit);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two slots are always written, even when there is no box, because the reader always reads
        // two corners.
        if (this.boundingBox == null) {
            ParcelUtils.writeParcelable(dest, flags, null);
            ParcelUtils.writeParcelable(dest, flags, null);
        } else {
            ParcelUtils.writeParcelable(dest, flags, this.boundingBox.getNorthEastCorner());
            ParcelUtils.writeParcelable(dest, flags, this.boundingBox.getSouthWestCorner());
        }
        ParcelUtils.writeParcelable(dest, flags, this.userPosition);
        // Each set is written as its size followed by the ordinals, in set iteration order. The
        // reader rebuilds a set, so that order does not matter.
        dest.writeInt(this.stopTypes.size());
        this.stopTypes.forEach(stopType -> dest.writeInt(stopType.ordinal()));
        dest.writeInt(this.placeTypes.size());
        this.placeTypes.forEach(placeType -> dest.writeInt(placeType.ordinal()));
        dest.writeInt(this.mobilityServices.size());
        this.mobilityServices.forEach(dest::writeString);
        dest.writeInt(this.stopFilters.size());
        this.stopFilters.forEach((mot, stops) -> {
            // -1 marks the null key, meaning all modes of transport; the reader turns any negative
            // value back into null.
            dest.writeInt(mot == null ? -1 : mot.ordinal());
            dest.writeInt(stops.size());
            stops.forEach(stop -> dest.writeInt(stop.ordinal()));
        });
        dest.writeString(this.query);
        ParcelUtils.writeInteger(dest, this.limit);
    }

    /**
     * Builder for {@link PoiRequest}.
     */
    public static class Builder {

        /**
         * Lists keep duplicates and insertion order until build turns them into sets.
         */
        private final List<StopType> stopFilter;
        private final List<PlaceType> placeTypeFilter;
        private final List<String> mobilityServices;
        private final Map<ModeOfTransport, Set<StopType>> motFilters;

        private String query;
        private Integer limit;
        private GeoCoordinates northEastCorner;
        private GeoCoordinates southWestCorner;
        private GeoCoordinates userPosition;

        /**
         * Default constructor for the builder.
         */
        public Builder() {
            this.stopFilter = new ArrayList<>();
            this.placeTypeFilter = new ArrayList<>();
            this.mobilityServices = new ArrayList<>();
            this.motFilters = new HashMap<>();
        }

        /**
         * Add filter for mobility service. Example: {@code addMobilityServiceFilter("U", "CS")} adds the filter "U!CS".
         *
         * @param operator the first part of the filter.
         * @param division the second part of the filter.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder addMobilityServiceFilter(@NonNull String operator, @NonNull String division) {
            this.mobilityServices.add(operator + "!" + division);
            return this;
        }

        /**
         * Defines a list of stop type filters to be applied into the specific mode of transport. This list will be used in
         * order to decide whether a particular stop matches or not.
         *
         * @param mot       the specific mode of transport.
         * @param stopTypes the stop types to be filtered.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder addMotStopFilter(@NonNull ModeOfTransport mot, @Nullable Collection<StopType> stopTypes) {
            // Null or empty removes this mode's filter instead of storing an empty set.
            if (stopTypes == null || stopTypes.isEmpty()) {
                this.motFilters.remove(mot);
            } else {
                this.motFilters.put(mot, new HashSet<>(stopTypes));
            }
            return this;
        }

        /**
         * Defines a list of stop type filters to be applied into the specific mode of transport. This list will be used in
         * order to decide whether a particular stop matches or not.
         *
         * @param mot       the specific mode of transport.
         * @param stopTypes the stop types to be filtered.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder addMotStopFilter(@NonNull ModeOfTransport mot, @NonNull StopType... stopTypes) {
            if (stopTypes.length == 0) {
                this.motFilters.remove(mot);
            } else {
                // Like the Collection overload, a HashSet is used, which collapses duplicate
                // stop types.
                this.motFilters.put(mot, new HashSet<>(Arrays.asList(stopTypes)));
            }
            return this;
        }

        /**
         * Add filter for stop type. See {@link StopType}
         *
         * @param stopTypes stops to be filtered.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder addStopTypeFilter(@NonNull StopType... stopTypes) {
            // Appends to earlier calls rather than replacing them; withStopTypes replaces.
            this.stopFilter.addAll(Arrays.asList(stopTypes));
            return this;
        }

        /**
         * Add filter for specific types of POIs to be returned. See {@link PlaceType}.
         *
         * @param types types to be returned.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder addTypeFilter(@NonNull PlaceType... types) {
            this.placeTypeFilter.addAll(Arrays.asList(types));
            return this;
        }

        /**
         * Add filter for specific types of POIs to be returned. See {@link PoiType}.
         *
         * @param types types to be returned.
         * @return current builder to chain calls.
         * @deprecated This will be REMOVED in future releases, use {@link PoiRequest.Builder#withPlaceTypes(Collection)}
         * instead.
         */
        @Deprecated(forRemoval = true)
        @NonNull
        public Builder addTypeFilter(@NonNull PoiType... types) {
            // Converts each PoiType with toPlaceType and appends, the same way
            // addTypeFilter(PlaceType...) does.
            this.placeTypeFilter.addAll(Arrays.stream(types).map(PoiType::toPlaceType).collect(Collectors.toList()));
            return this;
        }

        /**
         * Builds the {@link PoiRequest} according to defined parameters.
         *
         * @return the final instance of {@link PoiRequest}.
         */
        @NonNull
        public PoiRequest build() {
            // Null means no limit was set. Zero and negatives are rejected.
            if (this.limit != null && this.limit <= 0) {
                throw new IllegalArgumentException("Defined limit must be greater than zero");
            }
            BoundingBox boundingBox;
            // A box is built only when both corners are set. A single corner is dropped without an
            // error.
            if (this.northEastCorner == null || this.southWestCorner == null) {
                boundingBox = null;
            } else {
                boundingBox = new BoundingBox(this.northEastCorner, this.southWestCorner);
            }
            return new PoiRequest(this.limit,
                                  this.query,
                                  boundingBox,
                                  this.userPosition,
                                  this.stopFilter,
                                  this.placeTypeFilter,
                                  this.mobilityServices,
                                  this.motFilters);
        }

        /**
         * Defines the name by which the POIs returned should match.
         *
         * @param query the query string by which the place should match the name.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder byName(@NonNull String query) {
            this.query = query;
            return this;
        }

        /**
         * Defines the bounding box where places should be searched.
         *
         * @param minLat the latitude of minimum boundary.
         * @param minLng the longitude of minimum boundary.
         * @param maxLat the latitude of maximum boundary.
         * @param maxLng the longitude of maximum boundary.
         * @return current builder to chain calls.
         * @deprecated This will be REMOVED in future releases, use {@link PoiRequest.Builder#withinBoundingBox} instead.
         */
        @Deprecated(forRemoval = true)
        @NonNull
        public Builder inBoundingBox(double minLat, double minLng, double maxLat, double maxLng) {
            // Sorts each pair so the larger values form the north-east corner. For example, minLat
            // 10, maxLat 5, minLng 3, maxLng 8 gives north-east (10, 8) and south-west (5, 3).
            return withinBoundingBox(new GeoCoordinates(Math.max(maxLat, minLat), Math.max(maxLng, minLng)),
                                     new GeoCoordinates(Math.min(maxLat, minLat), Math.min(maxLng, minLng)));
        }

        /**
         * Defines the maximum number of the POIs to be returned.
         *
         * @param limit the maximum number of POIs to be returned in the request.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder limitResults(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Replaces the filters for the mobility services. Each map entry is added as the filter "value!key".
         *
         * @param motFilters the mobility service filters.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder withMobilityServices(@Nullable Map<String, String> motFilters) {
            // Clears filters added earlier with addMobilityServiceFilter. Each entry's value is
            // the operator and its key is the division, so {"CS": "U"} gives "U!CS".
            this.mobilityServices.clear();
            if (motFilters != null) {
                for (Map.Entry<String, String> entry : motFilters.entrySet()) {
                    this.addMobilityServiceFilter(entry.getValue(), entry.getKey());
                }
            }
            return this;
        }

        /**
         * Defines a list of stop type filters to be applied into different mode of transport. The key of the map is the
         * mode of transport applied and the value is a list of stop types to be filtered.
         *
         * @param motFilters each map item is a mode of transport and the stop types to be filtered,
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder withMotStopTypes(@Nullable Map<ModeOfTransport, ? extends Collection<StopType>> motFilters) {
            // Clears every mode filter, including the all-modes filter under the null key. Entries
            // with an empty or null collection are skipped, because addMotStopFilter removes them.
            this.motFilters.clear();
            if (motFilters != null) {
                for (Map.Entry<ModeOfTransport, ? extends Collection<StopType>> entry : motFilters.entrySet()) {
                    this.addMotStopFilter(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * Overrides the place type filters for this request.
         *
         * @param placeTypes the place types to be filtered.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder withPlaceTypes(@Nullable Collection<PlaceType> placeTypes) {
            // Replaces rather than appends; null leaves the filter empty.
            this.placeTypeFilter.clear();
            if (placeTypes != null) {
                this.placeTypeFilter.addAll(placeTypes);
            }
            return this;
        }

        /**
         * Overrides the stop type filters for this request.
         *
         * @param stopTypes the stops to be filtered.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder withStopTypes(@Nullable Collection<StopType> stopTypes) {
            // Replaces rather than appends; null leaves the filter empty.
            this.stopFilter.clear();
            if (stopTypes != null) {
                this.stopFilter.addAll(stopTypes);
            }
            return this;
        }

        /**
         * Defines a list of stop type filters to be applied into any mode of transport.
         *
         * @param stopTypes the stop types to be filtered.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder withStopTypesForAllModeOfTransport(@Nullable Collection<StopType> stopTypes) {
            // The null key stands for all modes of transport. Null or empty removes that filter.
            if (stopTypes == null || stopTypes.isEmpty()) {
                this.motFilters.remove(null);
            } else {
                this.motFilters.put(null, new HashSet<>(stopTypes));
            }
            return this;
        }

        /**
         * @param types types to be returned in the results.
         * @return current builder to chain calls.
         * @deprecated This will be REMOVED in future releases, use {@link PoiRequest.Builder#withPlaceTypes(Collection)}
         * instead.
         */
        @Deprecated(forRemoval = true)
        @NonNull
        public Builder withTypes(@Nullable Collection<PoiType> types) {
            this.placeTypeFilter.clear();
            if (types != null) {
                this.placeTypeFilter.addAll(types.stream()
                                                 .map(PoiType::toPlaceType)
                                                 .collect(Collectors.toList()));
            }
            return this;
        }

        /**
         * Defines the user position from which the distances are going to be calculated.
         *
         * @param latitude  the latitude coordinate of the user position.
         * @param longitude the longitude coordinate of the user position.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder withUserPosition(double latitude, double longitude) {
            return withUserPosition(new GeoCoordinates(latitude, longitude));
        }

        /**
         * Defines the user position from which the distances are going to be calculated.
         *
         * @param userPosition the coordinates of the user position.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder withUserPosition(@Nullable GeoCoordinates userPosition) {
            this.userPosition = userPosition;
            return this;
        }

        /**
         * Defines the bounding box where places should be searched.
         *
         * @param locationAtNorthEast the geo coordinates of north-east corner.
         * @param locationAtSouthWest the geo coordinates of south-west corner.
         * @return current builder to chain calls.
         */
        @NonNull
        public Builder withinBoundingBox(@NonNull GeoCoordinates locationAtNorthEast, @NonNull GeoCoordinates locationAtSouthWest) {
            // Neither corner is checked or swapped here, unlike inBoundingBox.
            this.northEastCorner = locationAtNorthEast;
            this.southWestCorner = locationAtSouthWest;
            return this;
        }
    }
}
