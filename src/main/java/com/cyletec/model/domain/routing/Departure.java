package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.InstantAdapter;
import com.cyletec.internal.ZoneIdAdapter;
import com.cyletec.model.api.Updater;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.VibeTransitDetails;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

import static com.cyletec.model.domain.ModeOfTransport.UNKNOWN;
import static com.cyletec.model.domain.ModeOfTransport.values;
import static java.time.Instant.ofEpochMilli;
import static java.util.Objects.nonNull;
import static java.util.Objects.requireNonNull;
import static java.util.Objects.requireNonNullElse;

/**
 * The departure details for a {@link Schedule}
 *
 * @see Schedule
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class Departure implements Parcelable
{
	public static final Creator<Departure> CREATOR = new Creator<>()
	{

		@Override
		public Departure createFromParcel(final Parcel source)
		{
			return new Departure(source);
		}

		@Override
		public Departure[] newArray(final int size)
		{
			return new Departure[size];
		}
	};
	/**
	 * Starts empty and is only ever filled in place, so it is never null. A null map passed to a
	 * constructor leaves it empty.
	 */
	@JsonProperty("attributes")
	@SerializedName("attributes")
	private final Map<String, String> attributes = new HashMap<>();
	@JsonProperty("id")
	@SerializedName("id")
	private final String id;
	@JsonProperty("departurePoi")
	@SerializedName("departurePoi")
	private final Poi poi;
	@JsonProperty("departureTimestampPlanned")
	@JsonDeserialize(using = InstantDeserializer.class)
	@JsonSerialize(using = InstantSerializer.class)
	@JsonAdapter(InstantAdapter.class)
	@SerializedName("departureTimestampPlanned")
	private final Instant departureTimePlanned;
	@JsonProperty("departureTimestampActual")
	@JsonDeserialize(using = InstantDeserializer.class)
	@JsonSerialize(using = InstantSerializer.class)
	@JsonAdapter(InstantAdapter.class)
	@SerializedName("departureTimestampActual")
	private final Instant departureTimeActual;
	@JsonProperty("departureTimezone")
	@JsonAdapter(ZoneIdAdapter.class)
	@SerializedName("departureTimezone")
	private final ZoneId departureTimezoneId;

	@JsonProperty("transitMode")
	@SerializedName("transitMode")
	private final ModeOfTransport transitMode;

	@JsonProperty("transitDetails")
	@SerializedName("transitDetails")
	private final VibeTransitDetails transitDetails;

	@JsonProperty("polyline")
	@SerializedName("polyline")
	private final String polyline;

	/**
	 * Used by reflective deserializers. It gives id, poi, planned time and polyline non-null
	 * starting values, because equals dereferences those fields directly.
	 */
	@SuppressWarnings("unused") private Departure()
	{
		this("",
				((Poi.Builder) new Poi.Builder().withCoordinates(GeoCoordinates.MISSING)).build(),
				UNKNOWN,
				Instant.EPOCH,
				null,
				null,	null,
				"",
				null);
	}

	/**
	 * Read order must match writeToParcel exactly. Id, poi and polyline must be present; a null in
	 * the parcel throws NullPointerException.
	 */
	private Departure(final Parcel source)
	{
		this.id = requireNonNull(source.readString());
		this.poi = requireNonNull(ParcelUtils.readParcelableByClass(source, Poi.class));
		this.departureTimePlanned = ParcelUtils.readInstantNonNull(source);
		this.departureTimeActual = ParcelUtils.readInstant(source);
		// A timezone is carried as its zone id string, with null meaning none. ZoneId.of throws
		// for an id it does not recognise.
		final String departureTimezoneAsString = source.readString();
		this.departureTimezoneId = departureTimezoneAsString == null
				? null
				: ZoneId.of(departureTimezoneAsString);
		// Mode travels as its ordinal and is looked up in ModeOfTransport.values(). Reordering or
		// inserting constants changes which mode a written ordinal maps back to.
		this.transitMode = ParcelUtils.readEnum(source, values());
		this.transitDetails = ParcelUtils.readParcelable(source, VibeTransitDetails.CREATOR);
		this.polyline = requireNonNull(source.readString());
		// A count followed by that many key/value string pairs. A count of 0 leaves the map empty,
		// and a repeated key keeps its last value.
		IntStream.range(0, source.readInt()).forEach(i -> {
			final String key = source.readString();
			final String value = source.readString();
			this.attributes.put(key, value);
		});
	}

	/**
	 * Timestamps are epoch milliseconds. An actual time <= 0 means none, so 0 becomes null rather
	 * than the epoch. A null polyline becomes "". A planned 0 is accepted here, although
	 * Builder.build() rejects it.
	 */
	@Deprecated(forRemoval = true)
	public Departure(
			final String id,
			final Poi poi,
			final ModeOfTransport transitMode,
			final long departureTimePlanned,
			final long departureTimeActual,
			final String departureTimezoneId,
			final VibeTransitDetails transitDetails,
			final String polyline,
			final Map<String, String> attributes)
	{
		this(id,
				poi,
				transitMode,
				ofEpochMilli(departureTimePlanned),
				departureTimeActual <= 0 ? null : ofEpochMilli(departureTimeActual),
				departureTimezoneId == null ? null : ZoneId.of(departureTimezoneId),
				transitDetails, requireNonNullElse(polyline, ""),
				attributes);
	}

	@SuppressWarnings("java:S107") // Ignore too many parameters issue
	private Departure(
			final String id,
			final Poi poi,
			final ModeOfTransport transitMode,
			final Instant departureTimePlanned,
			final Instant departureTimeActual,
			final ZoneId departureZoneId,
			final VibeTransitDetails transitDetails,
			final String polyline,
			final Map<String, String> attributes)
	{
		// Stores references as given, except attributes, whose entries are copied into this
		// instance's own map.
		this.id = id;
		this.poi = poi;
		this.departureTimePlanned = departureTimePlanned;
		this.departureTimeActual = departureTimeActual;
		this.departureTimezoneId = departureZoneId;
		this.transitMode = transitMode;
		this.transitDetails = transitDetails;
		this.polyline = polyline;
		if (nonNull(attributes))
		{
			this.attributes.putAll(attributes);
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean equals(final Object o)
	{
		// @formatter:off
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final Departure departure = (Departure) o;
		// True only when every field matches. Id, poi, planned time, polyline and attributes are
		// dereferenced without null checks. The compared fields must stay the same as those in
		// hashCode.
		return  !departureTimePlanned.equals(departure.departureTimePlanned) ||
				!Objects.equals(departureTimeActual, departure.departureTimeActual) ||
				!id.equals(departure.id) ||
				!poi.equals(departure.poi) ||
				transitMode != departure.transitMode ||
				!Objects.equals(departureTimezoneId, departure.departureTimezoneId) ||
				!Objects.equals(transitDetails, departure.transitDetails) ||
				!polyline.equals(departure.polyline) ||
				!attributes.equals(departure.attributes)
				? false
				: true;
		// @formatter:on
	}

	/**
	 * Get the actual departure time for a {@link Schedule}
	 *
	 * @return the actual departure time or {@code null} if not set
	 */
	@SuppressWarnings("unused")
	public Instant getActualDepartureTime()
	{
		return this.departureTimeActual;
	}

	/**
	 * Use {@link #getDepartureTime()} instead.
	 */
	@Deprecated(forRemoval = true)
	@SuppressWarnings("unused")
	public long getActualDepartureTimestamp()
	{
		// Uses the actual time when set, otherwise the planned time, as epoch milliseconds.
		return requireNonNullElse(this.departureTimeActual, this.departureTimePlanned).toEpochMilli();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeString(id);
		dest.writeParcelable(poi, flags);
		ParcelUtils.writeInstantNonNull(dest, departureTimePlanned);
		ParcelUtils.writeInstant(dest, departureTimeActual);
		// A missing timezone is written as a null string, which the reader turns back into null.
		dest.writeString(departureTimezoneId == null ? null : departureTimezoneId.getId());
		// Written by ordinal, so transitMode must be non-null at this point.
		dest.writeInt(transitMode.ordinal());
		ParcelUtils.writeParcelable(dest, flags, transitDetails);
		dest.writeString(polyline);
		// Size first, then the pairs in map iteration order. The reader reinserts them, so the
		// order does not matter.
		dest.writeInt(attributes.size());
		attributes.forEach((key, value) ->
		{
			dest.writeString(key);
			dest.writeString(value);
		});
	}

	/**
	 * @return The attribute describing the {@link Departure}
	 */
	public Map<String, String> getAttributes()
	{
		// A read-only view of this instance's own map. Callers cannot change it through the view.
		return Collections.unmodifiableMap(this.attributes);
	}

	/**
	 * @return the actual departure time if it present, otherwise {@link #getPlannedDepartureTime()}
	 */
	public LocalDateTime getDepartureTime()
	{
		// The wall-clock time is in the device's default zone, not in departureTimezoneId.
		return LocalDateTime.ofInstant(requireNonNullElse(this.departureTimeActual, this.departureTimePlanned), ZoneId.systemDefault());
	}

	/**
	 * Get the departure timezone for a {@link Schedule}
	 *
	 * @return the departure timezone, the timezone in which actual departure time starts, e.g. "Europe/Vienna"
	 */
	@Deprecated(forRemoval = true)
	public String getDepartureTimezone()
	{
		// Returns null when no zone is set, whereas getDepartureTimezoneId falls back to the
		// system default.
		return this.departureTimezoneId == null ? null : this.departureTimezoneId.getId();
	}

	/**
	 * Get the departure timezone for a {@link Schedule}
	 *
	 * @return the departure timezone, the timezone in which actual departure time starts, e.g. "Europe/Vienna"
	 */
	public ZoneId getDepartureTimezoneId() {
		// Never returns null. A missing zone falls back to the device default.
		return this.departureTimezoneId == null ? ZoneId.systemDefault() : this.departureTimezoneId;
	}

	/**
	 * Get departure ID
	 *
	 * @return the departure ID
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Get the expected departure time for a {@link Schedule}
	 *
	 * @return the planned departure time
	 */
	public Instant getPlannedDepartureTime()
	{
		return this.departureTimePlanned;
	}

	@Deprecated(forRemoval = true)
	@SuppressWarnings("unused")
	public long getPlannedDepartureTimestamp()
	{
		return this.departureTimePlanned.toEpochMilli();
	}

	/**
	 * Get {@link Poi} information for a {@link Schedule}
	 *
	 * @return {@link Schedule} coordinates found given searching criteria
	 */
	public Poi getPoi()
	{
		return poi;
	}

	/**
	 * @return The polyline describing the {@link Departure}
	 */
	public String getPolyline() { return polyline; }

	/**
	 * Get the {@link VibeTransitDetails} for a {@link Schedule}
	 *
	 * @return transit details
	 */
	public VibeTransitDetails getTransitDetails()
	{
		return transitDetails;
	}

	/**
	 * Get the {@link ModeOfTransport} for a {@link Schedule}
	 *
	 * @return The phase transit mode
	 */
	public ModeOfTransport getTransitMode()
	{
		return transitMode;
	}

	@Override
	public int hashCode()
	{
		// @formatter:off
		return Objects.hash(id,
				poi,
				transitMode,
				departureTimePlanned,
				departureTimeActual,
				departureTimezoneId, transitDetails, polyline, attributes);
		// @formatter:on
	}

	/**
	 * Builder class to create new instances of {@link Departure}
	 *
	 * @see Departure
	 */
	public static class Builder
	{
		/**
		 * Null until withCustomAttributes is called. The constructor treats null as no attributes.
		 */
		private Map<String, String> attributes;
		private Poi departure;
		private Instant departureTimeActual;
		private ZoneId departureTimezoneId;
		private VibeTransitDetails transitDetails;
		private String id = "";
		private ModeOfTransport modeOfTransport = ModeOfTransport.UNKNOWN;
		/**
		 * EPOCH is the "not set" marker, which build() rejects. A departure planned exactly at the
		 * epoch therefore cannot be built.
		 */
		private Instant departureTimePlanned = Instant.EPOCH;
		private String polyline = "";

		@SuppressWarnings({ "java:S6213", "squid:S6213" })
		public Builder(){}

		/**
		 * Create a new instance of {@link Departure}
		 *
		 * @return Built {@link Departure} object
		 */
		public Departure build()
		{
			// Requires a departure location and a non-EPOCH planned time. A planned time set to
			// null throws NullPointerException here instead of IllegalArgumentException.
			if (this.departure == null)
			{
				throw new IllegalArgumentException("Departure location must be provided");
			}
			if (this.departureTimePlanned.equals(Instant.EPOCH))
			{
				throw new IllegalArgumentException("Departure time must be provided");
			}
			// @formatter:off
			return new Departure(
				this.id,
				this.departure,
				this.modeOfTransport,
				this.departureTimePlanned,
				this.departureTimeActual,
				this.departureTimezoneId,
				this.transitDetails,
				this.polyline,
				this.attributes);
			// @formatter:on
		}

		public Builder withCustomAttributes(final Map<String, String> attributes)
		{
			// Map.copyOf takes an immutable snapshot and throws NullPointerException for a null
			// map, key or value. It replaces earlier attributes instead of merging them.
			this.attributes = Map.copyOf(attributes);
			return this;
		}

		/**
		 * Set the departure time.
		 *
		 * @param departureTime planned departure time
		 */
		public Builder withDepartureAt(final Instant departureTime)
		{
			this.departureTimePlanned = departureTime;
			return this;
		}

		/**
		 * Set the departure time and actual departure time.
		 *
		 * @param plannedDeparture planned departure time
		 * @param actualDeparture  actual departure time
		 */
		public Builder withDepartureAt(final Instant plannedDeparture, final Instant actualDeparture)
		{
			// Also sets the actual time, and null clears an earlier one. The planned time goes
			// through the one-argument overload.
			this.departureTimeActual = actualDeparture;
			return withDepartureAt(plannedDeparture);
		}

		public Builder withDepartureAt(final Instant plannedStart, final Instant actualStart, final ZoneId zoneId)
		{
			// A null zoneId clears an earlier zone.
			this.departureTimezoneId = zoneId;
			return withDepartureAt(plannedStart, actualStart);
		}

		/**
		 * Set departure time and time zone
		 *
		 * @param departureTime departure time
		 */
		public Builder withDepartureAt(final ZonedDateTime departureTime)
		{
			// Takes both zone and planned instant from the ZonedDateTime. Any earlier actual time
			// is left unchanged.
			this.departureTimezoneId = departureTime.getZone();
			return withDepartureAt(departureTime.toInstant());
		}

		/**
		 * Provide {@link Poi} departure information for the {@link Schedule}
		 *
		 * @param departure where to depart from
		 * @see #withDepartureFromStop(Updater)
		 * @see #withDepartureFromPoi(Updater)
		 */
		public Builder withDepartureFrom(final Poi departure)
		{
			this.departure = departure;
			return this;
		}

		/**
		 * Provide {@link Poi} departure information for the {@link Schedule}
		 *
		 * @param poiUpdater the lambda configuring the desired instance of {@link Poi}
		 * @see Poi.Builder
		 */
		public Builder withDepartureFromPoi(final Updater<Poi.Builder> poiUpdater)
		{
			// A fresh builder is handed to the updater each call, and its result replaces any
			// earlier departure location.
			final Poi.Builder departurePoi = new Poi.Builder();
			poiUpdater.update(departurePoi);
			this.withDepartureFrom(departurePoi.build());
			return this;
		}

		/**
		 * Configure {@link Poi} departure information as a transit stop for the {@link Schedule}
		 *
		 * @param poiUpdater the lambda configuring the desired instance of {@link Stop}
		 * @see Stop.Builder
		 */
		public Builder withDepartureFromStop(final Updater<Stop.Builder> poiUpdater)
		{
			final Stop.Builder departurePoi = new Stop.Builder();
			poiUpdater.update(departurePoi);
			this.withDepartureFrom(departurePoi.build());
			return this;
		}

		/**
		 * Specify the ID of the departure
		 *
		 * @param id the id to set
		 */
		public Builder withId(final String id)
		{
			this.id = id;
			return this;
		}

		/**
		 * Set transit mode of the {@link Schedule}
		 *
		 * @param modeOfTransport Mode of transport
		 */
		public Builder withModeOfTransport(final ModeOfTransport modeOfTransport)
		{
			this.modeOfTransport = modeOfTransport;
			return this;
		}

		/**
		 * Set shape of the {@link Schedule}
		 *
		 * @param polyline Encoded polyline representation of the shape, e.g. "ot|pIojpw@EsF".
		 */
		public Builder withShape(final String polyline)
		{
			this.polyline = requireNonNullElse(polyline, "");
			return this;
		}

		/**
		 * Provide {@link VibeTransitDetails} for the {@link Schedule}
		 *
		 * @param transitDetails The {@link VibeTransitDetails} object to set
		 * @see VibeTransitDetails for information that can be set
		 */
		public Builder withTransitDetails(final VibeTransitDetails transitDetails)
		{
			this.transitDetails = transitDetails;
			return this;
		}
	}

}
