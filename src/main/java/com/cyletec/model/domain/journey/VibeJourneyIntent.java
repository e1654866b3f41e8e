package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.Identified;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * A planned trip from a {@link #getDeparturePoi() start POI} to a {@link #getArrivalPoi() target
 * POI} via any amount of {@link #getViaPois() intermediate POIs}.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class VibeJourneyIntent implements Identified, Parcelable {
	public static final Parcelable.Creator<VibeJourneyIntent> CREATOR = new Parcelable.Creator<VibeJourneyIntent>() {
		@Override
		public VibeJourneyIntent createFromParcel(Parcel in) {
			return new VibeJourneyIntent(in);
		}

		@Override
		public VibeJourneyIntent[] newArray(int size) {
			return new VibeJourneyIntent[size];
		}
	};
	@JsonProperty("viaPois")
	@SerializedName("viaPois")
	private final List<Poi> viaPois = new ArrayList<>();
	@JsonProperty("legs")
	@SerializedName("legs")
	private final List<VibeLegIntent> legs = new ArrayList<>();
	@JsonProperty("attributes")
	@SerializedName("attributes")
	private final Map<String, String> attributes = new HashMap<>();
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonProperty("id")
	@SerializedName("id")
	private final String id;
	@JsonProperty("sourceId")
	@SerializedName("sourceId")
	private final String sourceId;
	@JsonProperty("sourceName")
	@SerializedName("sourceName")
	private final String sourceName;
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
	@JsonProperty("repeating")
	@SerializedName("repeating")
	private final VibeRepeating repeating;
	@JsonProperty("confidence")
	@SerializedName("confidence")
	private final Confidence confidence;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor exactly, since
		// fields carry no tags. The id is written as is, but the reader rejects a null id.
		dest.writeString(id);
		dest.writeString(sourceId);
		dest.writeString(sourceName);
		dest.writeParcelable(departurePoi, flags);
		dest.writeParcelable(departureScheduling, flags);
		// The count goes first so the reader knows how many POIs to read. Writing the list's size
		// and then its elements keeps the two sides in step.
		dest.writeInt(viaPois.size());
		viaPois.forEach(it -> dest.writeParcelable(it, flags));
		dest.writeParcelable(arrivalPoi, flags);
		dest.writeParcelable(arrivalScheduling, flags);
		// This must stay paired with readTypedList using VibeLegIntent.CREATOR on the read side.
		dest.writeTypedList(legs);
		// The repeating value may be null. It goes through the ParcelUtils helper and is read back
		// with ParcelUtils.readParcelable and VibeRepeating.CREATOR, so the two calls must change
		// together.
		ParcelUtils.writeParcelable(dest, flags, repeating);
		dest.writeInt(attributes.size());
		attributes.forEach((key, value) -> {
			dest.writeString(key);
			dest.writeString(value);
		});
		// Confidence is stored by ordinal, so it must be non-null here. Reordering the Confidence
		// constants changes what already-written parcels decode to.
		dest.writeInt(confidence.ordinal());
	}

	/**
	 * Default constructor for deserialization only.
	 * <p/>
	 * Do not use this constructor otherwise, but use {@link Builder} instead.
	 */
	private VibeJourneyIntent() {
		// The empty id and UNKNOWN confidence keep equals() and writeToParcel() from meeting null
		// in these two fields.
		this("", null, null, null, null, null, null, null, null,
				null, Confidence.UNKNOWN, null);
	}

	/**
	 * Creates an intent from the given serialized form.
	 *
	 * @param in Parcel to read from.
	 */
	private VibeJourneyIntent(Parcel in) {
		// This fails fast with a NullPointerException if the parcel holds a null id, because
		// equals() relies on id being non-null.
		id = Objects.requireNonNull(in.readString());
		sourceId = in.readString();
		sourceName = in.readString();
		departurePoi = ParcelUtils.readParcelableByClass(in, Poi.class);
		departureScheduling = ParcelUtils.readParcelableByClass(in, Scheduling.class);
		// This reads exactly as many POIs as the count written in writeToParcel. A count of 0
		// reads none and leaves viaPois empty.
		IntStream.range(0, in.readInt()).forEach(
				index -> viaPois.add(ParcelUtils.readParcelableByClass(in, Poi.class))
		);
		arrivalPoi = ParcelUtils.readParcelableByClass(in, Poi.class);
		arrivalScheduling = ParcelUtils.readParcelableByClass(in, Scheduling.class);
		in.readTypedList(legs, VibeLegIntent.CREATOR);
		repeating = ParcelUtils.readParcelable(in, VibeRepeating.CREATOR);
		// Each entry is a key string followed by a value string. If a key appears twice, the later
		// value replaces the earlier one.
		IntStream.range(0, in.readInt()).forEach(
				index -> {
					var key = in.readString();
					var value = in.readString();
					attributes.put(key, value);
				}
		);
		// This decodes the ordinal written last in writeToParcel, using the current order of
		// Confidence.values().
		confidence = ParcelUtils.readEnum(in, Confidence.values());
	}

	/**
	 * Creates a journey intent.
	 *
	 * @param id                 Unique identifier.
	 * @param sourceId           Unique identifier of the source.
	 * @param sourceName         Speaking name of the source.
	 * @param departurePoi       POI indicating or naming where the journey starts.
	 * @param departureScheduling Scheduling of the departure.
	 * @param viaPois            POIs indicating or naming where the journey waypoints are. May be
	 *                           empty or {@code null}.
	 * @param arrivalPoi         POI indicating or naming where the journey ends.
	 * @param arrivalScheduling   Scheduling of the arrival.
	 * @param legs               Planned set of legs. May be empty or {@code null}.
	 * @param repeating          Details whether and how often the journey should be repeated.
	 * @param confidence         Indicated confidence of the data.
	 * @param attributes         Optional key attributes of added source information. May be empty
	 *                           or {@code null}.
	 * @see Builder
	 */
	protected VibeJourneyIntent(
			String id,
			String sourceId,
			String sourceName,
			Poi departurePoi,
			Scheduling departureScheduling,
			List<Poi> viaPois,
			Poi arrivalPoi,
			Scheduling arrivalScheduling,
			List<VibeLegIntent> legs,
			VibeRepeating repeating,
			Confidence confidence,
			Map<String, String> attributes
	) {
		// No null check is done here. equals() calls id.equals, so callers must pass a non-null
		// id; the Builder starts with an empty string for this reason.
		this.id = id;
		this.sourceId = sourceId;
		this.sourceName = sourceName;
		this.departurePoi = departurePoi;
		this.departureScheduling = departureScheduling;

		// The elements are copied into this object's own list, so later changes to the argument
		// are not seen. A null argument leaves the list empty.
		if (viaPois != null) {
			this.viaPois.addAll(viaPois);
		}

		this.arrivalPoi = arrivalPoi;
		this.arrivalScheduling = arrivalScheduling;

		if (legs != null) {
			this.legs.addAll(legs);
		}

		this.repeating = repeating;
		// Confidence is not defaulted here; only Builder.build() replaces null with UNKNOWN. A
		// null value makes writeToParcel fail.
		this.confidence = confidence;

		if (attributes != null) {
			this.attributes.putAll(attributes);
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

		var that = (VibeJourneyIntent) o;
		// The collections are never null, so they are compared directly. Compare the same fields
		// in hashCode() when adding any.
		return id.equals(that.id)
				&& Objects.equals(sourceId, that.sourceId)
				&& Objects.equals(sourceName, that.sourceName)
				&& Objects.equals(departurePoi, that.departurePoi)
				&& Objects.equals(departureScheduling, that.departureScheduling)
				&& viaPois.equals(that.viaPois)
				&& Objects.equals(arrivalPoi, that.arrivalPoi)
				&& Objects.equals(arrivalScheduling, that.arrivalScheduling)
				&& legs.equals(that.legs)
				&& Objects.equals(repeating, that.repeating)
				&& attributes.equals(that.attributes)
				&& confidence == that.confidence;
	}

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
	 * Gets a general indicator how confident the source is in the provided journey information.
	 *
	 * @return Confidence in realization of the planned journey intent.
	 */
	public Confidence getConfidence() {
		return confidence;
	}

	public Poi getDeparturePoi() {
		return departurePoi;
	}

	public Scheduling getDepartureScheduling() {
		return departureScheduling;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Gets the planned set of legs to be taken.
	 *
	 * @return Unmodifiable list of legs. May be empty.
	 */
	public List<VibeLegIntent> getLegs() {
		return Collections.unmodifiableList(legs);
	}

	/**
	 * Gets the repetition details.
	 *
	 * @return Repetition details. May be {@code null}.
	 */
	public VibeRepeating getRepeating() {
		return repeating;
	}

	/**
	 * Gets a unique identifier of the source that is providing information about the user's travel
	 * intentions.
	 *
	 * @return Source identifier.
	 */
	public String getSourceId() {
		return sourceId;
	}

	/**
	 * Gets a name of the source that is providing information about the user's travel intentions.
	 *
	 * @return Travel intention source's name.
	 */
	public String getSourceName() {
		return sourceName;
	}

	/**
	 * Gets the planned waypoints of the journey.
	 *
	 * @return Unmodifiable list of POIs.
	 */
	public List<Poi> getViaPois() {
		return Collections.unmodifiableList(viaPois);
	}

	@Override
	public int hashCode() {
		// This must use the same fields as equals(), or equal intents could hash differently.
		return Objects.hash(id, sourceId, sourceName, departurePoi, departureScheduling, viaPois,
				arrivalPoi, arrivalScheduling, legs, repeating, attributes, confidence
		);
	}

	/**
	 * Builder to create instances of {@link VibeJourneyIntent} with.
	 */
	public static class Builder {
		private String id;
		private String sourceId;
		private String sourceName;
		private Poi departurePoi;
		private Scheduling departureScheduling;
		private List<Poi> viaPois;
		private Poi arrivalPoi;
		private Scheduling arrivalScheduling;
		private List<VibeLegIntent> legs;
		private VibeRepeating repeating;
		private Map<String, String> attributes;
		private Confidence confidence;

		public Builder() {
			// This default makes build() yield a non-null id even when withId() is never called.
			id = "";
		}

		/**
		 * Sets the POI and optional time of arrival.
		 *
		 * @param poi        Destination POI.
		 * @param scheduling Scheduling of the arrival. May be {@code null}.
		 * @return The builder instance for chaining.
		 */
		public Builder arrivingTo(Poi poi, Scheduling scheduling) {
			arrivalPoi = poi;
			arrivalScheduling = scheduling;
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
		 * Builds an instance of {@link VibeJourneyIntent} with the values from this builder.
		 * A missing confidence defaults to {@link Confidence#UNKNOWN}.
		 *
		 * @return A journey intent.
		 */
		public VibeJourneyIntent build() {
			// A null list or map from the builder becomes an empty collection in the constructor.
			// Confidence is the only field given a default here.
			return new VibeJourneyIntent(
					id,
					sourceId,
					sourceName,
					departurePoi,
					departureScheduling,
					viaPois,
					arrivalPoi,
					arrivalScheduling,
					legs,
					repeating,
					Objects.requireNonNullElse(confidence, Confidence.UNKNOWN),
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
			departurePoi = poi;
			departureScheduling = scheduling;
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

		/**
		 * Sets the intermediate stations.
		 *
		 * @param stations a collection of 0 or more POIs which need to be visited on the trip
		 * @return The builder instance for chaining.
		 */
		public Builder travelingVia(List<Poi> stations) {
			// List.copyOf snapshots the stations and throws on a null element. A null list stays
			// null and ends up as an empty list.
			viaPois = stations == null ? null : List.copyOf(stations);
			return this;
		}

		/**
		 * Defines key attributes of the intent.
		 *
		 * @param attributes Optional attributes. May be {@code null}.
		 * @return The builder instance for chaining.
		 */
		public Builder withAttributes(Map<String, String> attributes) {
			// Map.copyOf throws on a null key or value. Null values would otherwise have been
			// allowed by the HashMap copy in the constructor.
			this.attributes = attributes == null ? null : Map.copyOf(attributes);
			return this;
		}

		/**
		 * A null value is accepted here and turned into UNKNOWN by build().
		 */
		public Builder withConfidence(Confidence confidence) {
			this.confidence = confidence;
			return this;
		}

		/**
		 * Defines the unique identifier for this journey intent.
		 *
		 * @param id Unique identifier.
		 * @return The builder instance for chaining.
		 */
		public Builder withId(String id) {
			this.id = id;
			return this;
		}

		/**
		 * Defines the planned legs of the journey.
		 *
		 * @param legs Planned set of legs to be taken. May be {@code null}.
		 * @return The builder instance for chaining.
		 */
		public Builder withIntendedTravelLegs(List<VibeLegIntent> legs) {
			// This takes a snapshot of the legs. A null element throws, and a null list leads to
			// no legs.
			this.legs = legs == null ? null : List.copyOf(legs);
			return this;
		}

		/**
		 * Defines the journey to repeat with a particular set of details.
		 *
		 * @param repeating Repetition details. May be {@code null}.
		 * @return The builder instance for chaining.
		 */
		public Builder withRepetition(VibeRepeating repeating) {
			this.repeating = repeating;
			return this;
		}

		/**
		 * Sets the source id and name for journey intents.
		 *
		 * @param id   source identifier.
		 * @param name source name.
		 * @return The builder instance for chaining.
		 */
		public Builder withSource(String id, String name) {
			sourceId = id;
			sourceName = name;
			return this;
		}

	}
}
