/*
 * Holds the details of one transit leg of a journey as an immutable value that can be read from
 * and written to JSON by both Jackson and Gson, and passed between Android components as a
 * Parcelable. Instances are built through the nested Builder, the deprecated public constructor
 * taking string colors, the Parcel constructor, or the JSON libraries. All of these routes end in
 * fields that are never reassigned, and the three lists are held as private copies. Getters return
 * those lists wrapped read-only. writeToParcel and the Parcel constructor must handle the fields
 * in exactly the same order.
 */
package com.cyletec.model.domain.journey;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.ColorDeserializer;
import com.cyletec.data.json.ColorSerializer;
import com.cyletec.internal.ColorConverter;
import com.cyletec.internal.ColorGsonAdapter;
import com.cyletec.internal.ColorHexConverter;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.jcip.annotations.Immutable;

/**
 * Jackson leaves properties that hold their default values out of its output, and ignores unknown
 * JSON keys when reading, so extra keys from a newer payload do not break parsing.
 */
@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class VibeTransitDetails implements Parcelable {

    /**
     * Never null once constructed, because every constructor starts from a fresh ArrayList; the
     * same holds for serviceMessages and seatReservations.
     */
    @JsonProperty("sections")
    @SerializedName("sections")
    private final List<VibeSection> sections;
    @JsonProperty("serviceMessages")
    @SerializedName("serviceMessages")
    private final List<VibeServiceMessage> serviceMessages;
    @JsonProperty("seatReservations")
    @SerializedName("seatReservations")
    private final List<VibeSeatReservation> seatReservations;
    @JsonProperty("transportId")
    @SerializedName("transportId")
    private final String transportId;
    @JsonProperty("headsign")
    @SerializedName("headsign")
    private final String headsign;
    @JsonProperty("tripHeadsign")
    @SerializedName("tripHeadsign")
    private final String tripHeadsign;
    @JsonProperty("serviceType")
    @SerializedName("serviceType")
    private final String serviceType;
    @JsonProperty("serviceName")
    @SerializedName("serviceName")
    private final String serviceName;
    @JsonProperty("serviceShortName")
    @SerializedName("serviceShortName")
    private final String serviceShortName;
    @JsonProperty("operatorCode")
    @SerializedName("operatorCode")
    private final String operatorCode;
    @JsonProperty("operatorName")
    @SerializedName("operatorName")
    private final String operatorName;
    /**
     * Planned and actual platforms are stored separately; getDeparturePlatform and
     * getArrivalPlatform pick between each pair.
     */
    @JsonProperty("departurePlatformPlanned")
    @SerializedName("departurePlatformPlanned")
    private final String departurePlatformPlanned;
    @JsonProperty("departurePlatformActual")
    @SerializedName("departurePlatformActual")
    private final String departurePlatformActual;
    @JsonProperty("arrivalPlatformPlanned")
    @SerializedName("arrivalPlatformPlanned")
    private final String arrivalPlatformPlanned;
    @JsonProperty("arrivalPlatformActual")
    @SerializedName("arrivalPlatformActual")
    private final String arrivalPlatformActual;
    /**
     * Kept as a packed int so it can go straight into a Parcel. The annotated converters map it to
     * and from its JSON form for Jackson and Gson respectively; textColor uses the same scheme.
     */
    @JsonProperty("color")
    @JsonDeserialize(using = ColorDeserializer.class)
    @JsonSerialize(using = ColorSerializer.class)
    @JsonAdapter(ColorGsonAdapter.class)
    @SerializedName("color")
    private final int color;
    @JsonProperty("textColor")
    @JsonDeserialize(using = ColorDeserializer.class)
    @JsonSerialize(using = ColorSerializer.class)
    @JsonAdapter(ColorGsonAdapter.class)
    @SerializedName("textColor")
    private final int textColor;
    /**
     * A null icon is treated as Uri.EMPTY when parcelled and by getIcon.
     */
    @JsonProperty("icon")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    @JsonAdapter(UriJsonAdapter.class)
    @SerializedName("icon")
    private final Uri icon;
    @JsonProperty("iconShape")
    @SerializedName("iconShape")
    private final String iconShape;
    /**
     * Boxed so that an unset frequency stays null instead of reading as 0.
     */
    @JsonProperty("frequency")
    @SerializedName("frequency")
    private final Integer frequency;
    @JsonProperty("firstClassOccupancy")
    @SerializedName("firstClassOccupancy")
    private final VibeTransitOccupancy firstClassOccupancy;
    @JsonProperty("secondClassOccupancy")
    @SerializedName("secondClassOccupancy")
    private final VibeTransitOccupancy secondClassOccupancy;
    @JsonProperty("connectionWarning")
    @SerializedName("connectionWarning")
    private final boolean connectionWarning;
    @JsonProperty("cancelled")
    @SerializedName("cancelled")
    private final boolean cancelled;
    @JsonProperty("gtfsRouteId")
    @SerializedName("gtfsRouteId")
    private final String gtfsRouteId;

    /**
     * Required by the Parcelable contract; Android calls createFromParcel to rebuild an instance
     * from data written by writeToParcel.
     */
    public static final Parcelable.Creator<VibeTransitDetails> CREATOR = new Parcelable.Creator<VibeTransitDetails>() {
        @Override
        public VibeTransitDetails createFromParcel(Parcel in) {
            return new VibeTransitDetails(in);
        }

        @Override
        public VibeTransitDetails[] newArray(int size) {
            return new VibeTransitDetails[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes scalar fields first and the three lists last. The Parcel constructor reads back in
     * this exact order, so adding, removing or reordering a write without the matching read shifts
     * every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.transportId);
        dest.writeString(this.headsign);
        dest.writeString(this.tripHeadsign);
        dest.writeString(this.serviceType);
        dest.writeString(this.serviceName);
        dest.writeString(this.serviceShortName);
        dest.writeString(this.operatorCode);
        dest.writeString(this.operatorName);
        dest.writeString(this.departurePlatformPlanned);
        dest.writeString(this.departurePlatformActual);
        dest.writeString(this.arrivalPlatformPlanned);
        dest.writeString(this.arrivalPlatformActual);
        dest.writeInt(this.color);
        dest.writeInt(this.textColor);
        // Parcel strings can be null, but a null icon is written as the Uri.EMPTY string. After a
        // round trip the icon is therefore a parsed Uri, never null.
        dest.writeString((this.icon == null ? Uri.EMPTY : this.icon).toString());
        dest.writeString(this.iconShape);
        // Goes through ParcelUtils because the boxed Integer may be null; ParcelUtils.readInteger
        // must consume exactly what this writes.
        ParcelUtils.writeInteger(dest, this.frequency);
        // Written as an ordinal with null mapped to UNKNOWN, so the value depends on
        // VibeTransitOccupancy's declaration order. Parcelled data stays readable only while that
        // order is unchanged.
        dest.writeInt((this.firstClassOccupancy == null ? VibeTransitOccupancy.UNKNOWN : this.firstClassOccupancy).ordinal());
        dest.writeInt((this.secondClassOccupancy == null ? VibeTransitOccupancy.UNKNOWN : this.secondClassOccupancy).ordinal());
        // Booleans travel as one byte each, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.connectionWarning ? 1 : 0));
        dest.writeByte((byte) (this.cancelled ? 1 : 0));
        dest.writeString(this.gtfsRouteId);
        dest.writeTypedList(this.sections);
        dest.writeTypedList(this.serviceMessages);
        dest.writeTypedList(this.seatReservations);
    }

    /**
     * Sets the defaults for an instance made without arguments: null strings, zero colors,
     * Uri.EMPTY icon, UNKNOWN occupancies, false flags and, through the null list arguments, three
     * empty lists.
     */
    private VibeTransitDetails() {
        this(null, null, null, null, null, null, null, null, null, null, null, null, 0, 0, Uri.EMPTY, null, null, VibeTransitOccupancy.UNKNOWN, VibeTransitOccupancy.UNKNOWN, false, false, null, null, null, null);
    }

    /**
     * Lists are allocated before any read because readTypedList fills an existing list instead of
     * returning one.
     */
    private VibeTransitDetails(Parcel in) {
        this.sections = new ArrayList<>();
        this.serviceMessages = new ArrayList<>();
        this.seatReservations = new ArrayList<>();
        this.transportId = in.readString();
        this.headsign = in.readString();
        this.tripHeadsign = in.readString();
        this.serviceType = in.readString();
        this.serviceName = in.readString();
        this.serviceShortName = in.readString();
        this.operatorCode = in.readString();
        this.operatorName = in.readString();
        this.departurePlatformPlanned = in.readString();
        this.departurePlatformActual = in.readString();
        this.arrivalPlatformPlanned = in.readString();
        this.arrivalPlatformActual = in.readString();
        this.color = in.readInt();
        this.textColor = in.readInt();
        // Mirrors the icon write above, so this parses Uri.EMPTY's string when the source icon was
        // null.
        this.icon = Uri.parse(in.readString());
        this.iconShape = in.readString();
        this.frequency = ParcelUtils.readInteger(in);
        this.firstClassOccupancy = ParcelUtils.readEnum(in, VibeTransitOccupancy.values());
        this.secondClassOccupancy = ParcelUtils.readEnum(in, VibeTransitOccupancy.values());
        this.connectionWarning = in.readByte() != 0;
        this.cancelled = in.readByte() != 0;
        this.gtfsRouteId = in.readString();
        in.readTypedList(this.sections, VibeSection.CREATOR);
        in.readTypedList(this.serviceMessages, VibeServiceMessage.CREATOR);
        in.readTypedList(this.seatReservations, VibeSeatReservation.CREATOR);
    }

    /**
     * All other construction paths funnel here. Each list argument is copied into a new ArrayList,
     * so later changes to the caller's list do not reach this instance. A null list argument
     * leaves the field as an empty list rather than null. Other arguments, including occupancies
     * and icon, are stored as given and may be null.
     */
    private VibeTransitDetails(String transportId, String headsign, String tripHeadsign, String serviceType, String serviceName, String serviceShortName, String operatorCode, String operatorName, String departurePlatformPlanned, String departurePlatformActual, String arrivalPlatformPlanned, String arrivalPlatformActual, int color, int textColor, Uri icon, String iconShape, Integer frequency, VibeTransitOccupancy firstClassOccupancy, VibeTransitOccupancy secondClassOccupancy, boolean connectionWarning, boolean cancelled, String gtfsRouteId, List<VibeSection> sections, List<VibeServiceMessage> serviceMessages, List<VibeSeatReservation> seatReservations) {
        this.sections = new ArrayList<>();
        this.serviceMessages = new ArrayList<>();
        this.seatReservations = new ArrayList<>();
        this.headsign = headsign;
        this.tripHeadsign = tripHeadsign;
        this.serviceType = serviceType;
        this.serviceName = serviceName;
        this.serviceShortName = serviceShortName;
        this.transportId = transportId;
        this.operatorCode = operatorCode;
        this.operatorName = operatorName;
        this.departurePlatformPlanned = departurePlatformPlanned;
        this.departurePlatformActual = departurePlatformActual;
        this.arrivalPlatformPlanned = arrivalPlatformPlanned;
        this.arrivalPlatformActual = arrivalPlatformActual;
        this.color = color;
        this.textColor = textColor;
        this.icon = icon;
        this.iconShape = iconShape;
        this.frequency = frequency;
        this.firstClassOccupancy = firstClassOccupancy;
        this.secondClassOccupancy = secondClassOccupancy;
        this.connectionWarning = connectionWarning;
        this.cancelled = cancelled;
        this.gtfsRouteId = gtfsRouteId;
        if (sections != null) {
            this.sections.addAll(sections);
        }
        if (serviceMessages != null) {
            this.serviceMessages.addAll(serviceMessages);
        }
        if (seatReservations != null) {
            this.seatReservations.addAll(seatReservations);
        }
    }

    /**
     * Its parameter order differs from the private constructor: headsign comes first, transportId
     * sixth and sections thirteenth, and the call below reorders them. Color strings are parsed
     * with ColorConverter, and a null color becomes 0. A null icon becomes Uri.EMPTY, and null
     * occupancies become UNKNOWN.
     */
    @Deprecated(forRemoval = true)
    public VibeTransitDetails(String headsign, String tripHeadsign, String serviceType, String serviceName, String serviceShortName, String transportId, String operatorCode, String operatorName, String departurePlatformPlanned, String departurePlatformActual, String arrivalPlatformPlanned, String arrivalPlatformActual, List<VibeSection> sections, String color, String textColor, String icon, String iconShape, Integer frequency, VibeTransitOccupancy firstClassOccupancy, VibeTransitOccupancy secondClassOccupancy, List<VibeServiceMessage> serviceMessages, boolean connectionWarning, boolean cancelled, String gtfsRouteId, List<VibeSeatReservation> seatReservations) {
        this(transportId, headsign, tripHeadsign, serviceType, serviceName, serviceShortName, operatorCode, operatorName, departurePlatformPlanned, departurePlatformActual, arrivalPlatformPlanned, arrivalPlatformActual, color == null ? 0 : new ColorConverter().parseColor(color), textColor == null ? 0 : new ColorConverter().parseColor(textColor), icon == null ? Uri.EMPTY : Uri.parse(icon), iconShape, frequency, firstClassOccupancy == null ? VibeTransitOccupancy.UNKNOWN : firstClassOccupancy, secondClassOccupancy == null ? VibeTransitOccupancy.UNKNOWN : secondClassOccupancy, connectionWarning, cancelled, gtfsRouteId, sections, serviceMessages, seatReservations);
    }

    /**
     * Compares all 25 fields; the lists compare element by element through List.equals. A null
     * icon and Uri.EMPTY are not equal here even though they parcel identically.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VibeTransitDetails)) {
            return false;
        }
        VibeTransitDetails that = (VibeTransitDetails) o;
        return Objects.equals(this.headsign, that.headsign) && Objects.equals(this.tripHeadsign, that.tripHeadsign) && Objects.equals(this.serviceType, that.serviceType) && Objects.equals(this.serviceName, that.serviceName) && Objects.equals(this.serviceShortName, that.serviceShortName) && Objects.equals(this.transportId, that.transportId) && Objects.equals(this.operatorCode, that.operatorCode) && Objects.equals(this.operatorName, that.operatorName) && Objects.equals(this.departurePlatformPlanned, that.departurePlatformPlanned) && Objects.equals(this.departurePlatformActual, that.departurePlatformActual) && Objects.equals(this.arrivalPlatformPlanned, that.arrivalPlatformPlanned) && Objects.equals(this.arrivalPlatformActual, that.arrivalPlatformActual) && this.sections.equals(that.sections) && Objects.equals(Integer.valueOf(this.color), Integer.valueOf(that.color)) && Objects.equals(Integer.valueOf(this.textColor), Integer.valueOf(that.textColor)) && Objects.equals(this.icon, that.icon) && Objects.equals(this.iconShape, that.iconShape) && Objects.equals(this.frequency, that.frequency) && Objects.equals(this.firstClassOccupancy, that.firstClassOccupancy) && Objects.equals(this.secondClassOccupancy, that.secondClassOccupancy) && Objects.equals(this.gtfsRouteId, that.gtfsRouteId) && this.serviceMessages.equals(that.serviceMessages) && this.connectionWarning == that.connectionWarning && this.cancelled == that.cancelled && this.seatReservations.equals(that.seatReservations);
    }

    /**
     * Prefers the actual platform and falls back to the planned one. For example, planned "4" with
     * actual "5" gives "5", and planned "4" with actual null gives "4". If both are null, it
     * returns null.
     */
    public String getArrivalPlatform() {
        return this.arrivalPlatformActual != null ? this.arrivalPlatformActual : this.arrivalPlatformPlanned;
    }

    public String getArrivalPlatformActual() {
        return this.arrivalPlatformActual;
    }

    public String getArrivalPlatformPlanned() {
        return this.arrivalPlatformPlanned;
    }

    /**
     * Converts the stored int back to a string through ColorHexConverter for callers still using
     * string colors; getColorInt returns the raw value.
     */
    @Deprecated(forRemoval = true)
    public String getColor() {
        return new ColorHexConverter().toHex(this.color);
    }

    public int getColorInt() {
        return this.color;
    }

    /**
     * Same fallback as getArrivalPlatform, applied to the departure pair.
     */
    public String getDeparturePlatform() {
        return this.departurePlatformActual != null ? this.departurePlatformActual : this.departurePlatformPlanned;
    }

    public String getDeparturePlatformActual() {
        return this.departurePlatformActual;
    }

    public String getDeparturePlatformPlanned() {
        return this.departurePlatformPlanned;
    }

    public VibeTransitOccupancy getFirstClassOccupancy() {
        return this.firstClassOccupancy;
    }

    public Integer getFrequency() {
        return this.frequency;
    }

    public String getGtfsRouteId() {
        return this.gtfsRouteId;
    }

    public String getHeadsign() {
        return this.headsign;
    }

    /**
     * Never returns null: a null icon yields the Uri.EMPTY string, unlike getIconUri, which
     * returns the field as stored.
     */
    public String getIcon() {
        return (this.icon == null ? Uri.EMPTY : this.icon).toString();
    }

    public String getIconShape() {
        return this.iconShape;
    }

    public Uri getIconUri() {
        return this.icon;
    }

    public String getOperatorCode() {
        return this.operatorCode;
    }

    public String getOperatorName() {
        return this.operatorName;
    }

    /**
     * The wrapper is read-only, but it is a view, not a copy; since the backing list is never
     * changed after construction, the view stays fixed. The same applies to getSections and
     * getServiceMessages.
     */
    public List<VibeSeatReservation> getSeatReservations() {
        return Collections.unmodifiableList(this.seatReservations);
    }

    public VibeTransitOccupancy getSecondClassOccupancy() {
        return this.secondClassOccupancy;
    }

    public List<VibeSection> getSections() {
        return Collections.unmodifiableList(this.sections);
    }

    public List<VibeServiceMessage> getServiceMessages() {
        return Collections.unmodifiableList(this.serviceMessages);
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getServiceShortName() {
        return this.serviceShortName;
    }

    public String getServiceType() {
        return this.serviceType;
    }

    @Deprecated(forRemoval = true)
    public String getTextColor() {
        return new ColorHexConverter().toHex(this.textColor);
    }

    public int getTextColorInt() {
        return this.textColor;
    }

    public String getTransportId() {
        return this.transportId;
    }

    public String getTripHeadsign() {
        return this.tripHeadsign;
    }

    public boolean hasConnectionWarning() {
        return this.connectionWarning;
    }

    /**
     * Hashes the same 25 fields that equals compares, which keeps equal instances at equal hashes;
     * any field added to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.headsign, this.tripHeadsign, this.serviceType, this.serviceName, this.serviceShortName, this.transportId, this.operatorCode, this.operatorName, this.departurePlatformPlanned, this.departurePlatformActual, this.arrivalPlatformPlanned, this.arrivalPlatformActual, this.sections, Integer.valueOf(this.color), Integer.valueOf(this.textColor), this.icon, this.iconShape, this.frequency, this.firstClassOccupancy, this.secondClassOccupancy, this.serviceMessages, Boolean.valueOf(this.connectionWarning), Boolean.valueOf(this.cancelled), this.gtfsRouteId, this.seatReservations);
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Collects values through chained setters and hands them to the private constructor in build.
     * Colors start at 0, the icon at Uri.EMPTY and both occupancies at UNKNOWN. Lists and
     * frequency start as null; the constructor turns null lists into empty ones.
     */
    public static class Builder {
        private String actualArrivalPlatform;
        private String actualDeparturePlatform;
        private boolean cancelled;
        private boolean connectionWarning;
        private Integer frequency;
        private String gtfsRoutingId;
        private String headSign;
        private String iconShapeHint;
        private String operatorCode;
        private String operatorName;
        private String plannedArrivalPlatform;
        private String plannedDeparturePlatform;
        private List<VibeSection> sections;
        private List<VibeServiceMessage> serviceMessages;
        private String serviceName;
        private String serviceShortName;
        private String serviceType;
        private List<VibeSeatReservation> setReservations;
        private String transportId;
        private String tripHeadSign;
        private int color = 0;
        private int textColor = 0;
        private Uri icon = Uri.EMPTY;
        private VibeTransitOccupancy firstClassOccupancy;
        private VibeTransitOccupancy secondClassOccupancy;

        /**
         * Both occupancies share the one UNKNOWN constant, so a leg built without withOccupancy
         * reports unknown occupancy rather than null.
         */
        public Builder() {
            VibeTransitOccupancy vibeTransitOccupancy = VibeTransitOccupancy.UNKNOWN;
            this.firstClassOccupancy = vibeTransitOccupancy;
            this.secondClassOccupancy = vibeTransitOccupancy;
        }

        /**
         * Always clears the actual arrival platform, including one set by an earlier call.
         */
        public Builder arrivingTo(String arrivalPlanned) {
            return arrivingTo(arrivalPlanned, null);
        }

        public Builder arrivingTo(String arrivalPlanned, String arrivalActual) {
            this.plannedArrivalPlatform = arrivalPlanned;
            this.actualArrivalPlatform = arrivalActual;
            return this;
        }

        /**
         * Each call creates a new instance with its own list copies, so the builder can be reused
         * or changed afterwards without affecting earlier results.
         */
        public VibeTransitDetails build() {
            return new VibeTransitDetails(this.transportId, this.headSign, this.tripHeadSign, this.serviceType, this.serviceName, this.serviceShortName, this.operatorCode, this.operatorName, this.plannedDeparturePlatform, this.actualDeparturePlatform, this.plannedArrivalPlatform, this.actualArrivalPlatform, this.color, this.textColor, this.icon, this.iconShapeHint, this.frequency, this.firstClassOccupancy, this.secondClassOccupancy, this.connectionWarning, this.cancelled, this.gtfsRoutingId, this.sections, this.serviceMessages, this.setReservations);
        }

        /**
         * Always clears the actual departure platform, so getDeparturePlatform then falls back to
         * the planned value.
         */
        public Builder departingFrom(String departurePlanned) {
            return departingFrom(departurePlanned, null);
        }

        public Builder departingFrom(String departurePlanned, String departureActual) {
            this.plannedDeparturePlatform = departurePlanned;
            this.actualDeparturePlatform = departureActual;
            return this;
        }

        /**
         * Sets the flag to true only; the builder has no call that clears it once set, and
         * withConnectionWarning behaves the same way.
         */
        public Builder markCancelled() {
            this.cancelled = true;
            return this;
        }

        public Builder withConnectionWarning() {
            this.connectionWarning = true;
            return this;
        }

        public Builder withFrequency(int frequency) {
            this.frequency = Integer.valueOf(frequency);
            return this;
        }

        public Builder withGtfsRoutingId(String gtfsRoutingId) {
            this.gtfsRoutingId = gtfsRoutingId;
            return this;
        }

        /**
         * Always sets the trip headsign to null, overriding any earlier two-argument call.
         */
        public Builder withHeadSign(String headSign) {
            return withHeadSign(headSign, null);
        }

        public Builder withHeadSign(String headSign, String tripHeadSign) {
            this.headSign = headSign;
            this.tripHeadSign = tripHeadSign;
            return this;
        }

        /**
         * Always sets the shape hint to null. Passing a null icon stores null rather than
         * Uri.EMPTY.
         */
        public Builder withIcon(Uri icon) {
            return withIcon(icon, null);
        }

        public Builder withIcon(Uri icon, String iconShapeHint) {
            this.icon = icon;
            this.iconShapeHint = iconShapeHint;
            return this;
        }

        /**
         * Accepts null values and stores them as given; writeToParcel later maps a null occupancy
         * to UNKNOWN.
         */
        public Builder withOccupancy(VibeTransitOccupancy firstClassOccupancy, VibeTransitOccupancy secondClassOccupancy) {
            this.firstClassOccupancy = firstClassOccupancy;
            this.secondClassOccupancy = secondClassOccupancy;
            return this;
        }

        public Builder withOperator(String operatorCode, String operatorName) {
            this.operatorCode = operatorCode;
            this.operatorName = operatorName;
            return this;
        }

        /**
         * List.copyOf throws NullPointerException for a null list or a null element, and its
         * result cannot be modified. The constructor copies it once more into an ArrayList.
         */
        public Builder withSeatReservations(List<VibeSeatReservation> setReservations) {
            this.setReservations = List.copyOf(setReservations);
            return this;
        }

        /**
         * The varargs form streams the array into a list and then goes through the list overload,
         * so the same null checks apply.
         */
        public Builder withSeatReservations(VibeSeatReservation... setReservations) {
            return withSeatReservations(Arrays.stream(setReservations).collect(Collectors.toList()));
        }

        /**
         * Same copy and null rules as withSeatReservations.
         */
        public Builder withSections(List<VibeSection> sections) {
            this.sections = List.copyOf(sections);
            return this;
        }

        public Builder withSections(VibeSection... sections) {
            return withSections(Arrays.stream(sections).collect(Collectors.toList()));
        }

        public Builder withService(String serviceType, String serviceName, String serviceShortName) {
            this.serviceType = serviceType;
            this.serviceName = serviceName;
            this.serviceShortName = serviceShortName;
            return this;
        }

        public Builder withServiceMessages(List<VibeServiceMessage> serviceMessages) {
            this.serviceMessages = List.copyOf(serviceMessages);
            return this;
        }

        public Builder withServiceMessages(VibeServiceMessage... serviceMessages) {
            return withServiceMessages(Arrays.stream(serviceMessages).collect(Collectors.toList()));
        }

        /**
         * Sets only the icon color and leaves any text color set earlier.
         */
        public Builder withStyling(int iconColor) {
            this.color = iconColor;
            return this;
        }

        /**
         * Stores the text color first, then reuses the one-argument overload for the icon color
         * and the chained return value.
         */
        public Builder withStyling(int iconColor, int textColor) {
            this.textColor = textColor;
            return withStyling(iconColor);
        }

        public Builder withTransportId(String transportId) {
            this.transportId = transportId;
            return this;
        }
    }
}
