package com.cyletec.model.domain.mobility;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyletec.data.json.ColorDeserializer;
import com.cyletec.data.json.ColorSerializer;
import com.cyletec.internal.ColorGsonAdapter;
import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Traffic data for informing the user about each relevant section of a route.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TrafficCongestion implements Parcelable {
    public static final Creator<TrafficCongestion> CREATOR = new Creator<>() {
        @NonNull
        @Override
        public TrafficCongestion createFromParcel(@NonNull Parcel in) {
            return new TrafficCongestion(in);
        }

        @NonNull
        @Override
        public TrafficCongestion[] newArray(int size) {
            return new TrafficCongestion[size];
        }
    };

    @JsonProperty("trafficSeverity")
    @SerializedName("trafficSeverity")
    private final TrafficSeverity trafficSeverity;
    /**
     * Held as an int. The Jackson serializer and deserializer and the Gson adapter convert it to
     * and from the JSON form.
     */
    @JsonProperty("color")
    @JsonDeserialize(using = ColorDeserializer.class)
    @JsonSerialize(using = ColorSerializer.class)
    @JsonAdapter(ColorGsonAdapter.class)
    @SerializedName("color")
    private final int color;
    @JsonProperty("polyline")
    @SerializedName("polyline")
    private final String polyline;
    @JsonProperty("startPoint")
    @SerializedName("startPoint")
    private final int startPoint;
    @JsonProperty("endPoint")
    @SerializedName("endPoint")
    private final int endPoint;

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Only the ordinal is written, and readEnum maps it back through values(). Reordering
        // TrafficSeverity constants changes how existing parcels are read.
        dest.writeInt(trafficSeverity.ordinal());
        dest.writeInt(color);
        dest.writeString(polyline);
        dest.writeInt(startPoint);
        dest.writeInt(endPoint);
    }

    private TrafficCongestion() {
        // Same defaults as the deprecated constructor: UNKNOWN severity, color 0, empty polyline,
        // start 0, end -1.
        this(TrafficSeverity.UNKNOWN, 0, "", 0, -1);
    }

    private TrafficCongestion(@NonNull Parcel in) {
        trafficSeverity = ParcelUtils.readEnum(in, TrafficSeverity.values());
        color = in.readInt();
        // Throws NullPointerException if the parcel holds a null polyline.
        polyline = Objects.requireNonNull(in.readString());
        startPoint = in.readInt();
        endPoint = in.readInt();
    }

    private TrafficCongestion(@NonNull TrafficSeverity trafficSeverity,
                              int color,
                              @NonNull String polyline,
                              int startPoint,
                              int endPoint) {
        this.trafficSeverity = trafficSeverity;
        this.polyline =  polyline;
        this.color = color;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }


    /**
     * To create instances of this API user should create an instance of
     * a {@link Builder}.
     *
     * @param trafficSeverity Traffic severity
     * @param polyline        polyline of the traffic
     * @param color           color of the traffic
     * @param startPoint      startPoint of the traffic polyline
     * @param endPoint        endPoint of the traffic polyline
     */
    @Deprecated(forRemoval = true)
    public TrafficCongestion(@Nullable TrafficSeverity trafficSeverity, @Nullable String polyline,
                             @Nullable Integer color,
                             @Nullable Integer startPoint, @Nullable Integer endPoint) {
        // Each null argument falls back to a default. For example, all nulls yield UNKNOWN, 0, "",
        // 0 and -1. Note that polyline precedes color here but follows it in the private
        // constructor.
        this(Objects.requireNonNullElse(trafficSeverity, TrafficSeverity.UNKNOWN),
                Objects.requireNonNullElse(color, 0),
                Objects.requireNonNullElse(polyline, ""),
                Objects.requireNonNullElse(startPoint, 0),
                Objects.requireNonNullElse(endPoint, -1));
    }

    @NonNull
    public int getColor() {
        return color;
    }

    public int getEndPoint() {
        return endPoint;
    }

    @NonNull
    public String getPolyline() {
        return polyline;
    }

    public int getStartPoint() {
        return startPoint;
    }

    @NonNull
    public TrafficSeverity getTrafficSeverity() {
        return trafficSeverity;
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
        // Uses instanceof, so subclass instances with the same fields compare equal.
        if (!(o instanceof TrafficCongestion)) {
            return false;
        }
        TrafficCongestion that = (TrafficCongestion) o;
        return Objects.equals(trafficSeverity, that.trafficSeverity)
                && color == that.color
                && Objects.equals(polyline, that.polyline)
                && startPoint == that.startPoint
                && endPoint == that.endPoint;
    }

    @Override
    public int hashCode() {
        // Covers the same five fields as equals; their order differs from the constructor but not
        // the set.
        return Objects.hash(trafficSeverity,
                polyline, color, startPoint, endPoint);
    }

    /**
     * Severity and color are fixed when the builder is created; the polyline and its range are
     * optional.
     */
    public static class Builder {
        private final TrafficSeverity trafficSeverity;
        private final int color;
        private String polyline = "";
        /**
         * -1 marks an unset range. build() raises a negative start to 0 but keeps endPoint as it
         * is.
         */
        private int startPoint = -1;
        private int endPoint = -1;

        public Builder(@NonNull TrafficSeverity trafficSeverity, int color) {
            this.trafficSeverity = trafficSeverity;
            this.color = color;
        }

        /**
         * Generate a {@link TrafficCongestion} from a {@link Builder}.
         *
         * @return a new instance of {@link TrafficCongestion}.
         */
        @NonNull
        public TrafficCongestion build() {
            // Math.max clamps only the start. For example, withPolyline(p, -5, 10) builds start 0
            // and end 10, and with no range at all the result is start 0 and end -1.
            return new TrafficCongestion(trafficSeverity, color, polyline,
                    Math.max(startPoint, 0), endPoint);
        }

        /**
         * setup the {@link Builder} with the polyline string.
         *
         * @param polyline the polyline for which we have the traffic warning
         * @return the updated {@link Builder} with the polyline string
         */
        @NonNull
        public Builder withPolyline(@NonNull String polyline) {
            // Leaves startPoint and endPoint as they were, so a range set earlier survives this
            // call.
            this.polyline = polyline;
            return this;
        }

        /**
         * setup the {@link Builder} with the polyline string.
         *
         * @param polyline   the polyline for which we have the traffic warning
         * @param startPoint the start point
         * @param endPoint   the end point
         * @return the updated {@link Builder} with the polyline substring
         */
        @NonNull
        public Builder withPolyline(@NonNull String polyline, int startPoint, int endPoint) {
            this.polyline = polyline;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            return this;
        }
    }
}
