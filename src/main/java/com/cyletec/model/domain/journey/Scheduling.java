/*
 * Base for schedules that pair a scheduling kind with a time zone. Jackson picks the concrete
 * subclass from the existing type property. Gson writes only the timezone of these two fields,
 * because the type field is transient. Parcels carry the kind's ordinal followed by the zone id
 * string. A subclass that reuses the protected Parcel constructor reads these two values first, so
 * its own fields must be written after them.
 */
package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ZoneIdAdapter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.ZoneId;
import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
@JsonSubTypes({
        @JsonSubTypes.Type(VibeLocalTimeScheduling.class),
        @JsonSubTypes.Type(VibeTimeWindowScheduling.class),
        @JsonSubTypes.Type(VibeTimestampScheduling.class)
})
@JsonTypeInfo(include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME)
public abstract class Scheduling implements Parcelable {
    @JsonProperty("type")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    private final transient SchedulingType type;

    @JsonProperty("timezone")
    @SerializedName("timezone")
    @JsonAdapter(ZoneIdAdapter.class)
    private final ZoneId zoneId;

    /**
     * Parcel deserialization.
     */
    protected Scheduling(final Parcel in) {
        // Reads in the order writeToParcel writes. First comes an ordinal that must index
        // SchedulingType.values(), or an ArrayIndexOutOfBoundsException is thrown. Then comes a
        // non-null region id that ZoneId.of accepts, such as Europe/Zurich.
        this(SchedulingType.values()[in.readInt()], ZoneId.of(Objects.requireNonNull(in.readString())));
    }

    protected Scheduling(final SchedulingType type, final ZoneId zoneId) {
        super();

        this.type = type;
        this.zoneId = zoneId;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        // Uses instanceof, so instances of two different subclasses with the same type and zone
        // are equal at this level.
        if (!(obj instanceof Scheduling otherScheduling)) return false;

        return type == otherScheduling.type && zoneId.equals(otherScheduling.zoneId);
    }

    /**
     * @return the timezone as specified in {@link #getZoneId()}
     */
    @Deprecated(forRemoval = true)
    public String getTimezone() {
        // Returns the zone's string id, for example Europe/Zurich for ZoneId.of("Europe/Zurich").
        return this.zoneId.getId();
    }

    public SchedulingType getType() {
        return type;
    }

    public ZoneId getZoneId() {
        return zoneId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, zoneId);
    }

    /**
     * Serialize this object to a parcel.
     *
     * @param dest  the parcel to write data to
     * @param flags ignored
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(type.ordinal());
        dest.writeString(zoneId.getId());
    }
}
