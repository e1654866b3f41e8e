package com.cyletec.model.domain.place;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.cyletec.internal.NullForEmptyListAdapter;
import com.cyletec.internal.JsonMapAdapter;
import com.cyletec.model.domain.mobility.MobilityServicePoint;
import com.cyletec.model.domain.parking.CarPark;
import com.cyletec.model.domain.routing.Stop;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * Jackson picks the concrete class from the existing "type" property, and a missing or
 * unrecognised value falls back to Poi itself. With NON_DEFAULT, properties whose values match a
 * default-constructed Poi are left out of the JSON.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", defaultImpl = Poi.class)
@JsonTypeName(value = "POI")
@JsonSubTypes({
        // A Poi subclass that must deserialize through this base type has to be listed here as
        // well.
        @JsonSubTypes.Type(value = BusinessLocation.class),
        @JsonSubTypes.Type(value = CarPark.class),
        @JsonSubTypes.Type(value = MobilityServicePoint.class),
        @JsonSubTypes.Type(value = Stop.class)
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class Poi extends Place {

    private static final String DEPRECATION = "deprecation";
    @JsonProperty("attributes")
    @JsonAdapter(JsonMapAdapter.class)
    @SerializedName("attributes")
    private final Map<String, String> attributes;
    @JsonProperty("categories")
    @JsonAdapter(NullForEmptyListAdapter.class)
    @SerializedName("categories")
    private final List<PoiCategory> categories;
    @JsonProperty("description")
    @SerializedName("description")
    private final String description;
    @JsonProperty("icon")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    @JsonAdapter(UriJsonAdapter.class)
    @SerializedName("icon")
    private final Uri icon;
    @JsonProperty("openPeriods")
    @JsonAdapter(NullForEmptyListAdapter.class)
    @SerializedName("openPeriods")
    private final List<OpenPeriod> openPeriods;
    @JsonProperty("parentPoi")
    @SerializedName("parentPoi")
    private final ParentPoi parentPoi;
    @JsonProperty("phone")
    @SerializedName("phone")
    private final String phoneNumber;
    @JsonProperty("shortName")
    @SerializedName("shortName")
    private final String shortName;
    @JsonProperty("sourceId")
    @SerializedName("sourceId")
    private final String sourceId;
    @JsonProperty("sourceName")
    @SerializedName("sourceName")
    private final String sourceName;
    @JsonProperty("url")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    @JsonAdapter(UriJsonAdapter.class)
    @SerializedName("url")
    private final Uri url;

    // Only deserializers use this constructor; the JSON then supplies the real values. sourceName
    // and sourceId start as non-null placeholders because equals dereferences them.
    private Poi() {
        this("", PlaceType.POI, GeoCoordinates.MISSING, "", null, "", "", null, null, null, null, null, null, null, null,
             null);
    }

    // Each collection is copied, so later changes to the caller's list or map never reach this
    // instance. A null collection becomes an empty one, so the collection getters never return
    // null. Scalars are stored as given.
    protected Poi(String id, PlaceType placeType, GeoCoordinates location, String name, String shortName,
                  String sourceName, String sourceId, Address address, List<OpenPeriod> openPeriods, String description,
                  Uri icon, Uri url, List<PoiCategory> categories, String phoneNumber, ParentPoi parentPoi,
                  Map<String, String> attributes) {
        super(id, placeType, location, name, address);
        this.shortName = shortName;
        this.sourceName = sourceName;
        this.sourceId = sourceId;
        this.icon = icon;
        this.openPeriods = new ArrayList<>();
        if (openPeriods != null) {
            this.openPeriods.addAll(openPeriods);
        }
        this.description = description;
        this.url = url;
        this.categories = new ArrayList<>();
        if (categories != null) {
            this.categories.addAll(categories);
        }
        this.phoneNumber = phoneNumber;
        this.parentPoi = parentPoi;
        this.attributes = new HashMap<>();
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // sourceName and sourceId are compared by calling equals on them directly, so both must be
    // non-null. parentPoi takes no part in equality.
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (!(o instanceof Poi)) {
            result = false;
        } else {
            final Poi poi = (Poi)o;
            if (!super.equals(o)) {
                result = false;
            } else if (!Objects.equals(shortName, poi.shortName)) {
                result = false;
            } else if (!sourceName.equals(poi.sourceName)) {
                result = false;
            } else if (!sourceId.equals(poi.sourceId)) {
                result = false;
            } else if (!openPeriods.equals(poi.openPeriods)) {
                result = false;
            } else if (!Objects.equals(description, poi.description)) {
                result = false;
            } else if (!Objects.equals(icon, poi.icon)) {
                result = false;
            } else if (!Objects.equals(url, poi.url)) {
                result = false;
            } else if (!categories.equals(poi.categories)) {
                result = false;
            } else if (!Objects.equals(phoneNumber, poi.phoneNumber)) {
                result = false;
            } else if (!attributes.equals(poi.attributes)) {
                result = false;
            }
        }

        return result;
    }

    // Returns a read-only view over the private copy; callers cannot change this instance through
    // it.
    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    public List<PoiCategory> getCategories() {
        return Collections.unmodifiableList(categories);
    }

    public String getDescription() {
        return description;
    }

    public Uri getIcon() {
        return icon;
    }

    public List<OpenPeriod> getOpenPeriods() {
        return Collections.unmodifiableList(openPeriods);
    }

    public ParentPoi getParentPoi() {
        return parentPoi;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Deprecated(forRemoval = true)
    public PoiType getPoiType() {
        return PoiType.valueOf(getPlaceType());
    }

    public String getShortName() {
        return shortName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public Uri getUrl() {
        return url;
    }

    // Hashes exactly the fields that equals compares; keep the two lists in step.
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), shortName, sourceName, sourceId, openPeriods, description, icon, url,
                            categories, phoneNumber, attributes);
    }

    // This write order is the parcel format read back by Poi(Parcel). Adding, removing or
    // reordering a field needs the same change there, and subclasses write their own fields after
    // this.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(shortName);
        dest.writeString(sourceName);
        dest.writeString(sourceId);
        dest.writeTypedList(openPeriods);
        dest.writeString(description);
        ParcelUtils.writeParcelable(dest, flags, icon);
        ParcelUtils.writeParcelable(dest, flags, url);
        // Categories are written as a count followed by enum ordinals. For example, two categories
        // with ordinals 4 and 1 write 2, 4, 1. Reordering the PoiCategory constants changes what
        // an existing parcel decodes to.
        dest.writeInt(categories.size());
        categories.forEach(category -> dest.writeInt(category.ordinal()));
        dest.writeString(phoneNumber);
        ParcelUtils.writeParcelable(dest, flags, parentPoi);
        // Attributes are written as a count followed by alternating key and value strings.
        dest.writeInt(attributes.size());
        attributes.forEach((key, value) -> {
            dest.writeString(key);
            dest.writeString(value);
        });
    }

    // Must read in exactly the order writeToParcel writes. A null sourceName or sourceId in the
    // parcel throws NullPointerException. A category ordinal outside PoiCategory's range throws
    // ArrayIndexOutOfBoundsException.
    protected Poi(Parcel source) {
        super(source);
        shortName = source.readString();
        sourceName = Objects.requireNonNull(source.readString());
        sourceId = Objects.requireNonNull(source.readString());
        openPeriods = new ArrayList<>();
        source.readTypedList(openPeriods, OpenPeriod.CREATOR);
        description = source.readString();
        icon = ParcelUtils.readParcelable(source, Uri.CREATOR);
        url = ParcelUtils.readParcelable(source, Uri.CREATOR);
        categories = new ArrayList<>();
        IntStream.range(0, source.readInt()).forEach(i -> categories.add(PoiCategory.values()[source.readInt()]));
        phoneNumber = source.readString();
        parentPoi = ParcelUtils.readParcelable(source, ParentPoi.CREATOR);
        attributes = new HashMap<>();
        // If a key repeats, the later pair replaces the earlier one.
        IntStream.range(0, source.readInt()).forEach(i -> {
            final String key = source.readString();
            final String value = source.readString();
            attributes.put(key, value);
        });
    }

    // Always creates a plain Poi, so a subclass that is parcelled needs its own creator.
    public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<>() {
        @Override
        public Poi createFromParcel(Parcel source) {
            return new Poi(source);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };

    // The type parameter lets a subclass builder keep its own type through chained calls. getThis
    // supplies that typed return.
    public abstract static class BasePoiBuilder<T extends BasePoiBuilder<T>> {
        protected final List<OpenPeriod> openPeriods;
        protected final List<PoiCategory> categories;
        protected Address address;
        protected Map<String, String> attributes;
        protected String description;
        protected Uri icon;
        protected String id;
        protected GeoCoordinates location;
        protected String name;
        protected ParentPoi parentPoi;
        protected String phoneNumber;
        protected String shortName;
        protected String sourceId;
        protected String sourceName;
        protected Uri url;

        /**
         * id, name, sourceName and sourceId start non-null so that an unset value still works with
         * equals and parcelling. attributes stays null until it is set, and the constructor turns
         * null into an empty map.
         */
        protected BasePoiBuilder() {
            id = "";
            name = "";
            sourceName = "";
            sourceId = "";
            openPeriods = new ArrayList<>();
            categories = new ArrayList<>();
        }

        /**
         * Creates a new point of interest with the settings from this builder
         *
         * @return The new point of interest as per the settings of this builder
         */
        public Poi build() {
            // Location is the only required setting. The result is always a plain Poi with
            // PlaceType.POI, even from a subclass builder, unless that builder overrides build.
            // The constructor copies the collections, so reusing the builder never alters earlier
            // results.
            if (location == null) {
                throw new IllegalArgumentException("Point of interest must have a valid location");
            }
            return new Poi(id, PlaceType.POI, location, name, shortName, sourceName, sourceId, address, openPeriods,
                           description, icon, url, categories, phoneNumber, parentPoi, attributes);
        }

        /**
         * Returns this builder as type {@code <T>}
         *
         * @return This builder as type {@code <T>}
         */
        protected abstract T getThis();

        /**
         * @param chain The business chain, which is ignored
         * @return This builder as type {@code <T>} with its open periods cleared
         * @deprecated
         */
        @Deprecated
        public T ofBusinessType(BusinessChain chain) {
            return ofBusinessType(chain, null);
        }

        /**
         * @param chain The business chain, which is ignored
         * @param openPeriods The open periods
         * @return This builder as type {@code <T>} with the specified open periods
         * @deprecated
         */
        @Deprecated
        public T ofBusinessType(BusinessChain chain, List<OpenPeriod> openPeriods) {
            // chain is ignored. The call only replaces the open periods, and null leaves them
            // empty.
            this.openPeriods.clear();
            if (openPeriods != null) {
                this.openPeriods.addAll(openPeriods);
            }
            return getThis();
        }

        /**
         * Adds the specified address to this builder and returns this builder as type {@code <T>}
         *
         * @param address The address
         * @return This builder as type {@code <T>} with the specified address
         */
        public T withAddress(Address address) {
            this.address = address;
            return getThis();
        }

        /**
         * Adds the specified attributes to this builder and returns this builder as type {@code <T>}
         *
         * @param attributes The attributes
         * @return This builder as type {@code <T>} with the specified attributes
         */
        public T withAttributes(Map<String, String> attributes) {
            // ConcurrentHashMap rejects null keys and values, so a map containing either throws
            // NullPointerException here. The copy keeps later edits to the caller's map out of the
            // builder.
            this.attributes = attributes == null ? null : new ConcurrentHashMap<>(attributes);
            return getThis();
        }

        /**
         * Adds the specified categories to this builder and returns this builder as type {@code <T>}
         *
         * @param categories The categories
         * @return This builder as type {@code <T>} with the specified categories
         */
        public T withCategories(Collection<PoiCategory> categories) {
            // This replaces the categories rather than appending to them; null clears them.
            this.categories.clear();
            if (categories != null) {
                this.categories.addAll(categories);
            }
            return getThis();
        }

        /**
         * Adds the specified location to this builder and returns this builder as type {@code <T>}
         *
         * @param lat The latitude
         * @param lon The longitude
         * @return This builder as type {@code <T>} with the specified location
         */
        public T withCoordinates(double lat, double lon) {
            this.location = new GeoCoordinates(lat, lon);
            return getThis();
        }

        /**
         * Adds the specified location to this builder and returns this builder as type {@code <T>}
         *
         * @param coords The location
         * @return This builder as type {@code <T>} with the specified location
         */
        public T withCoordinates(GeoCoordinates coords) {
            this.location = coords;
            return getThis();
        }

        /**
         * Adds the specified description to this builder and returns this builder as type {@code <T>}
         *
         * @param description The description
         * @return This builder as type {@code <T>} with the specified description
         */
        public T withDescription(String description) {
            this.description = description;
            return getThis();
        }

        /**
         * Adds the specified icon to this builder and returns this builder as type {@code <T>}
         *
         * @param iconUri The icon
         * @return This builder as type {@code <T>} with the specified icon
         */
        public T withIcon(Uri iconUri) {
            this.icon = iconUri;
            return getThis();
        }

        /**
         * Adds the specified identifier to this builder and returns this builder as type {@code <T>}
         *
         * @param id The identifier
         * @return This builder as type {@code <T>} with the specified identifier
         */
        public T withId(String id) {
            this.id = id;
            return getThis();
        }

        /**
         * Adds the specified name to this builder and returns this builder as type {@code <T>}
         *
         * @param name The name
         * @return This builder as type {@code <T>} with the specified name
         */
        public T withName(String name) {
            // The one-argument form also resets shortName to null.
            return withName(name, null);
        }

        /**
         * Adds the specified name and short name to this builder and returns this builder as type {@code
         * <T>}
         *
         * @param name The name
         * @param shortName The short name
         * @return This builder as type {@code <T>} with the specified name and short name
         */
        public T withName(String name, String shortName) {
            this.name = name;
            this.shortName = shortName;
            return getThis();
        }

        /**
         * Adds the specified open periods to this builder and returns this builder as type {@code <T>}
         *
         * @param openPeriods The open periods
         * @return This builder as type {@code <T>} with the specified open periods
         */
        public T withOpenPeriods(List<OpenPeriod> openPeriods) {
            // This replaces the open periods rather than appending to them; null clears them.
            this.openPeriods.clear();
            if (openPeriods != null) {
                this.openPeriods.addAll(openPeriods);
            }
            return getThis();
        }

        /**
         * Adds the specified parent poi to this builder and returns this builder as type {@code <T>}
         *
         * @param parentPoi The parent poi
         * @return This builder as type {@code <T>} with the specified parent poi
         */
        public T withParentPoi(ParentPoi parentPoi) {
            this.parentPoi = parentPoi;
            return getThis();
        }

        /**
         * Adds the specified phone number to this builder and returns this builder as type {@code
         * <T>}
         *
         * @param phoneNumber The phone number
         * @return This builder as type {@code <T>} with the specified phone number
         */
        public T withPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return getThis();
        }

        /**
         * Adds the specified source to this builder and returns this builder as type {@code <T>}
         *
         * @param sourceName The source name
         * @param sourceId The source id
         * @return This builder as type {@code <T>} with the specified name and source id
         */
        public T withSource(String sourceName, String sourceId) {
            // Keep both values non-null: equals dereferences them and Poi(Parcel) rejects null.
            this.sourceName = sourceName;
            this.sourceId = sourceId;
            return getThis();
        }

        /**
         * Adds the specified website to this builder and returns this builder as type {@code <T>}
         *
         * @param website The website
         * @return This builder as type {@code <T>} with the specified website
         */
        public T withWebsite(Uri website) {
            this.url = website;
            return getThis();
        }
    }

    /**
     * A builder to get a point of interest
     */
    public static class Builder extends BasePoiBuilder<Builder> {
        /**
         * {@inheritDoc}
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
