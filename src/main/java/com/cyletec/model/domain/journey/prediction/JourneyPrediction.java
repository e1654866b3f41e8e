package com.cyletec.model.domain.journey.prediction;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.StringGsonAdapter;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.place.Place;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * A possible journey prediction.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class JourneyPrediction implements Parcelable {
    public static final Parcelable.Creator<JourneyPrediction> CREATOR =
            new Parcelable.Creator<JourneyPrediction>() {
                @Override
                public JourneyPrediction createFromParcel(Parcel parcel) {
                    return new JourneyPrediction(parcel);
                }

                @Override
                public JourneyPrediction[] newArray(int i) {
                    return new JourneyPrediction[i];
                }
            };
    /**
     * The attributes as key/value pair as given by source.
     */
    @JsonProperty("attributes")
    @SerializedName("attributes")
    private final Map<String, String> attributes = new ConcurrentHashMap<>();
    /**
     * An empty id is left out of JSON output. Other fields follow the class-level NON_DEFAULT
     * rule.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("id")
    @JsonAdapter(StringGsonAdapter.class)
    @SerializedName("id")
    private final String id;
    /**
     * The departure place.
     */
    @JsonProperty("departurePlace")
    @SerializedName("departurePlace")
    private final Place departure;
    /**
     * The arrival place.
     */
    @JsonProperty("arrivalPlace")
    @SerializedName("arrivalPlace")
    private final Place arrival;
    /**
     * How confident this journey prediction is.
     */
    @JsonProperty("confidence")
    @SerializedName("confidence")
    private final Confidence confidence;

    /**
     * The order must match the parcel constructor: id, departure, arrival, confidence, attribute
     * count, then each key followed by its value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeParcelable(this.departure, i);
        parcel.writeParcelable(this.arrival, i);
        ParcelUtils.writeEnum(parcel, this.confidence);
        parcel.writeInt(this.attributes.size());
        // Map iteration order does not matter, since the reader puts each pair back by key.
        this.attributes.forEach((first, second) -> {
            parcel.writeString(first);
            parcel.writeString(second);
        });
    }

    private JourneyPrediction(Parcel parcel) {
        // id and arrival must be present, and a null read fails with NullPointerException.
        // departure and confidence may be null.
        this.id = Objects.requireNonNull(parcel.readString());
        this.departure = ParcelUtils.readParcelableByClass(parcel, Place.class);
        this.arrival = Objects.requireNonNull(ParcelUtils.readParcelableByClass(parcel, Place.class));
        this.confidence = ParcelUtils.readNullableEnum(parcel, Confidence.values());

        // The count is read first. Each iteration takes one key and then one value string, in
        // write order.
        IntStream.range(0, parcel.readInt())
                .forEach(value -> {
                    var key = Objects.requireNonNull(parcel.readString());
                    var val = Objects.requireNonNull(parcel.readString());

                    this.attributes.put(key,val);
                });
    }

    /**
     * Creates a new journey prediction.
     *
     * @param id         the ID of the journey prediction
     * @param departure  the departure place or {@code null} if not known
     * @param arrival    the arrival place
     * @param confidence the confidence value or {@code null} for not known
     */
    public JourneyPrediction(String id,
            Place departure,
            Place arrival,
            Confidence confidence) {

        // Null attributes leave the map empty.
        this(id, departure, arrival, confidence, null);
    }

    /**
     * Creates a new journey prediction.
     *
     * @param id the ID of the journey prediction
     * @param departure the departure place or {@code null} if not known
     * @param arrival the arrival place
     * @param confidence the confidence value or {@code null} for not known
     * @param attributes the attributes as key/value pair as given by source or {@code null} for none
     */
    @JsonCreator
    public JourneyPrediction(@JsonProperty(required = true, value = "id") String id,
            @JsonProperty("departurePlace") Place departure,
            @JsonProperty(required = true, value = "arrivalPlace") Place arrival,
            @JsonProperty("confidence") Confidence confidence,
            @JsonProperty("attributes") Map<String, String> attributes) {

        this.id = id;
        this.departure = departure;
        this.arrival = arrival;
        this.confidence = confidence;

        // Entries are copied, so later changes to the caller's map are not seen. ConcurrentHashMap
        // rejects null keys and values, so such an entry throws NullPointerException.
        if (null != attributes)
            this.attributes.putAll(attributes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JourneyPrediction that = (JourneyPrediction) o;
        // id and arrival are dereferenced, so both must be non-null. Confidence compares the raw
        // field: null and UNKNOWN differ here, though getConfidence returns UNKNOWN for both.
        return this.id.equals(that.id)
                && Objects.equals(this.departure, that.departure)
                && this.arrival.equals(that.arrival)
                && this.confidence == that.confidence
                && this.attributes.equals(that.attributes);
    }

    /**
     * Gets the target place for which this journey is predicted
     *
     * @return the arrival place
     */
    public Place getArrivalPlace() {
        return this.arrival;
    }

    /**
     * The attributes as key/value pair as given by source.
     *
     * @return the attributes
     */
    public Map<String, String> getAttributes() {
        // A read-only view over the live map, not a copy.
        return Collections.unmodifiableMap(this.attributes);
    }

    public Confidence getConfidence() {
        return confidence == null ? Confidence.UNKNOWN : confidence;
    }

    /**
     * Gets the current departure place for which this journey is predicted.
     *
     * @return the departure place
     */
    public Place getDeparturePlace() {
        return this.departure;
    }

    /**
     * Gets the ID of the prediction.
     *
     * @return the id
     */
    public String getId() {
        return this.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.departure, this.arrival, this.confidence, this.attributes);
    }
}
