/*
 * Holds a small value that points at a point of interest by its source name, source id, place type
 * and categories instead of carrying the whole Poi. Instances come from a Poi, from JSON through
 * the annotated creator, or from a Parcel. writeToParcel and the private Parcel constructor must
 * keep the same field order. equals and hashCode cover all four fields.
 */
package com.cyletec.model.domain.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class PoiReference implements Parcelable {
    @JsonProperty("categories")
    @SerializedName("categories")
    private final List<PoiCategory> categories;
    @JsonProperty("sourceId")
    @SerializedName("sourceId")
    private final String sourceId;
    @JsonProperty("sourceName")
    @SerializedName("sourceName")
    private final String sourceName;
    @JsonProperty("type")
    @SerializedName("type")
    private final PlaceType placeType;

    /**
     * Starting instance with empty source name and id, PLACE type and no categories, so a
     * deserializer that fills fields by reflection keeps these values for any field the JSON
     * lacks.
     */
    private PoiReference() {
        this("", "", PlaceType.PLACE, null);
    }

    private PoiReference(Parcel source) {
        this.sourceName = Objects.requireNonNull(source.readString());
        this.sourceId = Objects.requireNonNull(source.readString());
        // Reading follows the write order: the two strings, the type ordinal, then the category
        // ordinal array. A null string read here fails with NullPointerException. Ordinals index
        // the current enum constants, so reordering PlaceType or PoiCategory changes what an
        // existing parcel decodes to.
        this.placeType = PlaceType.values()[source.readInt()];
        this.categories = new ArrayList<>();
        final int[] ordinals = source.createIntArray();
        if (ordinals != null) {
            Arrays.stream(ordinals).forEach(i -> categories.add(PoiCategory.values()[i]));
        }
    }

    /**
     * Copies only the source identity, place type and categories of the Poi; its id, name,
     * location and other fields are not kept.
     */
    public PoiReference(Poi poi) {
        this(poi.getSourceName(), poi.getSourceId(), poi.getPlaceType(), poi.getCategories());
    }

    @JsonCreator
    public PoiReference(@JsonProperty("sourceName") String sourceName, @JsonProperty("sourceId") String sourceId,
                        @JsonProperty("type") PlaceType placeType,
                        @JsonProperty("categories") List<PoiCategory> categories) {
        this.sourceName = sourceName;
        this.sourceId = sourceId;
        this.placeType = placeType;
        // Categories are copied into a new list, so later changes to the caller's list do not
        // reach this instance; a null list gives an empty one.
        this.categories = new ArrayList<>();
        if (categories != null) {
            this.categories.addAll(categories);
        }
    }

    @Deprecated(forRemoval = true)
    public PoiReference(String sourceName, String sourceId, PoiType poiType, List<PoiCategory> categories) {
        // A null poiType falls back to PlaceType.POI; otherwise it is converted with toPlaceType.
        this(sourceName, sourceId, poiType == null ? PlaceType.POI : poiType.toPlaceType(), categories);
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
            result = false;
        } else {
            final PoiReference that = (PoiReference)o;
            if (!sourceName.equals(that.sourceName)) {
                result = false;
            } else if (!sourceId.equals(that.sourceId)) {
                result = false;
            } else if (placeType != that.placeType) {
                result = false;
            } else if (!categories.equals(that.categories)) {
                result = false;
            }
        }
        return result;
    }

    public List<PoiCategory> getCategories() {
        return Collections.unmodifiableList(categories);
    }

    public PlaceType getPlaceType() {
        return placeType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    @Deprecated(forRemoval = true)
    public PoiType getType() {
        return PoiType.valueOf(placeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceName, sourceId, placeType, categories);
    }

    /**
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceName);
        dest.writeString(sourceId);
        dest.writeInt(placeType.ordinal());
        // Categories go out as one int array of ordinals; for example, two categories become a
        // two-element array, which the reader maps back through PoiCategory.values().
        dest.writeIntArray(categories.stream().mapToInt(PoiCategory::ordinal).toArray());
    }

    public static final Parcelable.Creator<PoiReference> CREATOR = new Parcelable.Creator<>() {
        @Override
        public PoiReference createFromParcel(Parcel source) {
            return new PoiReference(source);
        }

        @Override
        public PoiReference[] newArray(int size) {
            return new PoiReference[size];
        }
    };
}
