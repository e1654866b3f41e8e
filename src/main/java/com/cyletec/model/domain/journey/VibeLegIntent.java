package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * An intended journey from a {@link #getDeparturePoi() start POI} to a
 * {@link #getArrivalPoi() target POI}.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class VibeLegIntent implements Parcelable {
	public static final Parcelable.Creator<VibeLegIntent> CREATOR = new Parcelable.Creator<VibeLegIntent>() {
		@Override
		public VibeLegIntent createFromParcel(Parcel in) {
			return new VibeLegIntent(in);
		}

		@Override
		public VibeLegIntent[] newArray(int size) {
			return new VibeLegIntent[size];
		}
	};
	@JsonProperty("attributes")
	@SerializedName("attributes")
	private final Map<String, String> attributes = new HashMap<>();
	@JsonProperty("transitMode")
	@SerializedName("transitMode")
	private final ModeOfTransport transitMode;
	@JsonProperty("departurePoi")
	@SerializedName("departurePoi")
	private final Poi departurePoi;
	@JsonProperty("departureScheduling")
	@SerializedName("departureScheduling")
	private final Scheduling departureScheduling;
	@JsonProperty("arrivalPoi")
	@SerializedName("arrivalPoi")
	private final Poi arrivalPoi;
	@JsonProperty("arrivalScheduling")
	@SerializedName("arrivalScheduling")
	private final Scheduling arrivalScheduling;
	@JsonProperty("transitDetails")
	@SerializedName("transitDetails")
	private final VibeTransitDetails transitDetails;
	@JsonProperty("confidence")
	@SerializedName("confidence")
	private final Confidence confidence;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor. transitMode and confidence are
		// written as ordinals, so both must be non-null, and reordering either enum changes how
		// existing parcels decode.
		dest.writeInt(transitMode.ordinal());
		dest.writeParcelable(departurePoi, flags);
		dest.writeParcelable(departureScheduling, flags);
		dest.writeParcelable(arrivalPoi, flags);
		dest.writeParcelable(arrivalScheduling, flags);
		// transitDetails may be null. It must stay paired with ParcelUtils.readParcelable and
		// VibeTransitDetails.CREATOR.
		ParcelUtils.writeParcelable(dest, flags, transitDetails);
		dest.writeInt(confidence.ordinal());
		dest.writeInt(attributes.size());
		attributes.forEach((k, v) -> {
			dest.writeString(k);
			dest.writeString(v);
		});
	}

	/**
	 * Default constructor for deserialization only.
	 * <p/>
	 * Do not use this constructor otherwise, but use {@link Builder} instead.
	 */
	private VibeLegIntent() {
		this(ModeOfTransport.UNKNOWN, null, null, null, null, null, Confidence.UNKNOWN, null);
	}

	/**
	 * Creates an leg intent from the given serialized form.
	 *
	 * @param in Parcel to read from.
	 */
	private VibeLegIntent(Parcel in) {
		// This reads fields in the order writeToParcel wrote them. Here the attributes come last,
		// unlike in VibeJourneyIntent.
		transitMode = ParcelUtils.readEnum(in, ModeOfTransport.values());
		departurePoi = ParcelUtils.readParcelableByClass(in, Poi.class);
		departureScheduling = ParcelUtils.readParcelableByClass(in, Scheduling.class);
		arrivalPoi = ParcelUtils.readParcelableByClass(in, Poi.class);
		arrivalScheduling = ParcelUtils.readParcelableByClass(in, Scheduling.class);
		transitDetails = ParcelUtils.readParcelable(in, VibeTransitDetails.CREATOR);
		confidence = ParcelUtils.readEnum(in, Confidence.values());
		// This reads the number of key/value string pairs written last. A key that repeats keeps
		// its last value.
		IntStream.range(0, in.readInt()).forEach(
				index -> {
					var key = in.readString();
					var value = in.readString();
					attributes.put(key, value);
				}
		);
	}

	/**
	 * Creates a leg intent.
	 *
	 * @param transitMode      Mode of transport from {@link #getDeparturePoi()} to
	 *                         {@link #getArrivalPoi()}.
	 * @param departurePoi     POI indicating or naming where the leg starts.
	 * @param departureScheduling Scheduling of the departure.
	 * @param arrivalPoi       POI indicating or naming where the leg ends.
	 * @param arrivalScheduling   Scheduling of the arrival.
	 * @param transitDetails   Details for the transit mode.
	 * @param confidence       Indicated confidence of the data.
	 * @param attributes       Optional key attributes of added source information. May be empty or
	 *                         {@code null}.
	 * @see Builder
	 */
	private VibeLegIntent(
			ModeOfTransport transitMode,
			Poi departurePoi,
			Scheduling departureScheduling,
			Poi arrivalPoi,
			Scheduling arrivalScheduling,
			VibeTransitDetails transitDetails,
			Confidence confidence,
			Map<String, String> attributes
	) {
		this.transitMode = transitMode;
		this.departurePoi = departurePoi;
		this.departureScheduling = departureScheduling;
		this.arrivalPoi = arrivalPoi;
		this.arrivalScheduling = arrivalScheduling;
		this.transitDetails = transitDetails;
		this.confidence = confidence;

		// A null map leaves the attributes empty. Entries are copied, so the caller's map can
		// change without affecting this leg.
		if (attributes != null) {
			this.attributes.putAll(attributes);
		}
	}

	/**
	 * Creates a leg intent.
	 * <p/>
	 * Use {@link Builder} instead.
	 *
	 * @param transitMode      Mode of transport from {@link #getDeparturePoi()} to
	 *                         {@link #getArrivalPoi()}. {@code null} is taken as
	 *                         {@link ModeOfTransport#UNKNOWN}.
	 * @param departurePoi     POI indicating or naming where the leg starts.
	 * @param departureScheduling Scheduling of the departure.
	 * @param arrivalPoi       POI indicating or naming where the leg ends.
	 * @param arrivalScheduling   Scheduling of the arrival.
	 * @param attributes       Optional key attributes of added source information. May be empty or
	 *                         {@code null}.
	 * @param transitDetails   Details for the transit mode.
	 * @param confidence       Indicated confidence of the data.
	 */
	@Deprecated(forRemoval = true)
	public VibeLegIntent(
			ModeOfTransport transitMode,
			Poi departurePoi,
			Scheduling departureScheduling,
			Poi arrivalPoi,
			Scheduling arrivalScheduling,
			Map<String, String> attributes,
			VibeTransitDetails transitDetails,
			Confidence confidence
	) {
		// Note the different argument order: attributes come before transitDetails here, but last
		// in the private constructor. Only transitMode gets a null default; confidence is passed
		// through unchanged.
		this(transitMode == null ? ModeOfTransport.UNKNOWN : transitMode, departurePoi,
				departureScheduling, arrivalPoi, arrivalScheduling, transitDetails, confidence,
				attributes
		);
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

		var that = (VibeLegIntent) o;
		// Compare the same fields in hashCode() when changing this.
		return transitMode == that.transitMode
				&& Objects.equals(departurePoi, that.departurePoi)
				&& Objects.equals(departureScheduling, that.departureScheduling)
				&& Objects.equals(arrivalPoi, that.arrivalPoi)
				&& Objects.equals(arrivalScheduling, that.arrivalScheduling)
				&& Objects.equals(transitDetails, that.transitDetails)
				&& confidence == that.confidence
				&& attributes.equals(that.attributes);
	}

	/**
	 * Gets the planned arrival POI for the leg intent.
	 *
	 * @return POI.
	 */
	public Poi getArrivalPoi() {
		return arrivalPoi;
	}

	public Scheduling getArrivalScheduling() {
		return arrivalScheduling;
	}

	/**
	 * Gets additional key attributes from the source.
	 *
	 * @return Unmodifiable map of attributes. May be empty.
	 */
	public Map<String, String> getAttributes() {
		return Collections.unmodifiableMap(attributes);
	}

	/**
	 * Gets a general indicator how confident the source is in the planned leg.
	 *
	 * @return Confidence in realization of the planned leg intent.
	 */
	public Confidence getConfidence() {
		return confidence;
	}

	/**
	 * Gets the planned departure POI for the leg intent.
	 *
	 * @return POI.
	 */
	public Poi getDeparturePoi() {
		return departurePoi;
	}

	public Scheduling getDepartureScheduling() {
		return departureScheduling;
	}

	/**
	 * Gets additional details about the planned journey leg.
	 *
	 * @return Transit details. May be {@code null}.
	 */
	public VibeTransitDetails getTransitDetails() {
		return transitDetails;
	}

	/**
	 * Gets the mode of transport to get from {@link #getDeparturePoi()} to {@link #getArrivalPoi()}.
	 *
	 * @return Mode of transport.
	 */
	public ModeOfTransport getTransitMode() {
		return transitMode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(transitMode, departurePoi, departureScheduling, arrivalPoi,
				arrivalScheduling, transitDetails, confidence, attributes
		);
	}

	/**
	 * Builder to create instances of {@link VibeLegIntent} with.
	 */
	public static class Builder {
		private Poi departurePoi;
		private Scheduling departureScheduling;
		private Poi arrivalPoi;
		private Scheduling arrivalScheduling;
		private Map<String, String> attributes;
		private ModeOfTransport modeOfTransport;
		private VibeTransitDetails transitDetails;
		private Confidence confidence;

		public Builder() {
			// These defaults keep both enums non-null for writeToParcel. Passing null to
			// withModeOfTransport or withConfidence overrides them, and build() does not restore
			// them.
			this.modeOfTransport = ModeOfTransport.UNKNOWN;
			this.confidence = Confidence.UNKNOWN;
		}

		/**
		 * Sets the POI and optional time of arrival.
		 *
		 * @param poi        Destination POI.
		 * @param scheduling Scheduling of the arrival. May be {@code null}.
		 * @return The builder instance for chaining.
		 */
		public Builder arrivingTo(Poi poi, Scheduling scheduling) {
			this.arrivalPoi = poi;
			this.arrivalScheduling = scheduling;
			return this;
		}

		/**
		 * Sets the POI of arrival.
		 *
		 * @param poi POI of arrival.
		 * @return The builder instance for chaining.
		 * @see #arrivingTo(Poi, Scheduling)
		 */
		public Builder arrivingTo(Poi poi) {
			return arrivingTo(poi, null);
		}

		/**
		 * Builds an instance of {@link VibeLegIntent} with the values from this builder.
		 *
		 * @return A leg intent.
		 */
		public VibeLegIntent build() {
			// Unlike the deprecated public constructor, a null mode of transport is passed on
			// unchanged.
			return new VibeLegIntent(
					modeOfTransport,
					departurePoi,
					departureScheduling,
					arrivalPoi,
					arrivalScheduling,
					transitDetails,
					confidence,
					attributes
			);
		}

		/**
		 * Defines POI and optional time of departure.
		 *
		 * @param poi        POI of departure.
		 * @param scheduling Departure time. May be {@code null}.
		 * @return The builder instance for chaining.
		 */
		public Builder departingFrom(Poi poi, Scheduling scheduling) {
			this.departurePoi = poi;
			this.departureScheduling = scheduling;
			return this;
		}

		/**
		 * Sets the POI of departure.
		 *
		 * @param poi POI to depart from.
		 * @return The builder instance for chaining.
		 * @see #departingFrom(Poi, Scheduling)
		 */
		public Builder departingFrom(Poi poi) {
			return departingFrom(poi, null);
		}

		public Builder withConfidence(Confidence confidence) {
			this.confidence = confidence;
			return this;
		}

		/**
		 * Defines key attributes of the intent.
		 *
		 * @param attributes Attributes. Must not be {@code null}.
		 * @return The builder instance for chaining.
		 */
		public Builder withCustomAttributes(Map<String, String> attributes) {
			// Map.copyOf throws NullPointerException for a null map and for null keys or values.
			this.attributes = Map.copyOf(attributes);
			return this;
		}

		/**
		 * Defines the intended mode of transport to transfer between {@link #departingFrom(Poi,
		 * Scheduling)} and {@link #arrivingTo(Poi, Scheduling)}.
		 *
		 * @param transitMode Mode of transport to get transfer to {@link #arrivingTo(Poi, Scheduling)}.
		 * @return The builder instance for chaining.
		 */
		public Builder withModeOfTransport(ModeOfTransport transitMode) {
			this.modeOfTransport = transitMode;
			return this;
		}

		/**
		 * Defines details for a particular travel mode.
		 *
		 * @param details Details for the transit mode of transport.
		 * @return The builder instance for chaining.
		 */
		public Builder withTransitDetails(VibeTransitDetails details) {
			this.transitDetails = details;
			return this;
		}

	}
}
