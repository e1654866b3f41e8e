package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.ModeOfTransport;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.jcip.annotations.Immutable;

/**
 * Instances are meant to be immutable: every collection argument is copied into this object's own
 * sets and map, and the getters hand out only unmodifiable views. Jackson leaves out any property
 * whose value equals that of a no-argument instance, so zero timestamps, false flags and null
 * fields are not written.
 */
@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoutingRequest implements Parcelable
{
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; see the Parcel constructor.
	 */
	public static final Creator<RoutingRequest> CREATOR = new Creator<>()
	{
		@Override
		public RoutingRequest createFromParcel(final Parcel in)
		{
			return new RoutingRequest(in);
		}

		@Override
		public RoutingRequest[] newArray(final int size)
		{
			return new RoutingRequest[size];
		}
	};
	@JsonProperty(value = "mobilityServices")
	@SerializedName(value = "mobilityServices")
	private final Set<String> mobilityServices = new HashSet<>();
	/**
	 * The JsonAlias names are accepted only when reading; output always uses the JsonProperty
	 * name.
	 */
	@JsonProperty(value = "modes")
	@JsonAlias("transitModes")
	@SerializedName(value = "modes")
	private final Set<ModeOfTransport> modes = new HashSet<>();
	@JsonProperty(value = "transportModes")
	@SerializedName(value = "transportModes")
	private final Set<RoutingRequestTransportMode> transportModes = new HashSet<>();
	@JsonProperty(value = "subscriptions")
	@SerializedName(value = "subscriptions")
	private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
	@JsonProperty(value = "routingConstraints")
	@SerializedName(value = "routingConstraints")
	private final Set<RoutingConstraints> routingConstraints = new LinkedHashSet<>();
	@JsonProperty(value = "limit")
	@SerializedName(value = "limit")
	private final int limit;
	@JsonProperty(value = "from")
	@SerializedName(value = "from")
	private final RouteRequestPoi from;
	@JsonProperty(value = "via")
	@SerializedName(value = "via")
	private final RouteRequestPoi via;
	@JsonProperty(value = "to")
	@SerializedName(value = "to")
	private final RouteRequestPoi to;
	@JsonProperty(value = "isCancelledExcluded")
	@JsonAlias("excludeCancelled")
	@SerializedName(value = "isCancelledExcluded")
	private final boolean excludeCancelled;
	@JsonProperty(value = "direct")
	@JsonAlias("directOnly")
	@SerializedName(value = "direct")
	private final boolean direct;
	@JsonProperty(value = "language")
	@SerializedName(value = "language")
	private final String language;
	@JsonProperty(value = "arriveBy")
	@SerializedName(value = "arriveBy")
	private final long arriveBy;
	@JsonProperty(value = "departAfter")
	@SerializedName(value = "departAfter")
	private final long departAfter;
	@JsonProperty(value = "isWheelChairAccessible")
	@JsonAlias("wheelChairAccessible")
	@SerializedName(value = "isWheelChairAccessible")
	private final boolean wheelChairAccessible;
	@JsonProperty(value = "isLegReplacement")
	@JsonAlias("legReplacement")
	@SerializedName(value = "isLegReplacement")
	private final boolean legReplacement;
	@JsonProperty(value = "isIntermodal")
	@JsonAlias("intermodal")
	@SerializedName(value = "isIntermodal")
	private final boolean intermodal;
	@JsonProperty(value = "numAdults")
	@SerializedName(value = "numAdults")
	private final Integer numAdults;
	@JsonProperty(value = "numChildren")
	@SerializedName(value = "numChildren")
	private final Integer numChildren;
	@JsonProperty(value = "returnDeparture")
	@SerializedName(value = "returnDeparture")
	private final long returnDeparture;
	@JsonProperty(value = "returnArrival")
	@SerializedName(value = "returnArrival")
	private final long returnArrival;
	@JsonProperty(value = "before")
	@SerializedName(value = "before")
	private final String before;
	@JsonProperty(value = "after")
	@SerializedName(value = "after")
	private final String after;
	@JsonProperty(value = "requestGroupId")
	@SerializedName(value = "requestGroupId")
	private final String requestGroupId;

	/**
	 * Default values for an instance built without arguments. from and to are
	 * RouteRequestPoi.MISSING rather than null because equals and writeToParcel call methods on
	 * both directly.
	 */
	private RoutingRequest()
	{
		this(0, RouteRequestPoi.MISSING, null, RouteRequestPoi.MISSING,
			 false, false, null, 0, 0,
			 false, false, false, null,
			 null, null, null, null, null,
			 0, 0, null, null, null,
			 null
		);
	}

	/**
	 * Collection arguments may be null and then leave the matching set or map empty. Duplicates
	 * collapse in the target sets.
	 */
	private RoutingRequest(final int limit, final RouteRequestPoi from, final RouteRequestPoi via, final RouteRequestPoi to,
						   final boolean excludeCancelled, final boolean direct, final String language, final long arriveBy, final long departAfter,
						   final boolean wheelChairAccessible, final boolean legReplacement, final boolean intermodal,
						   final Collection<String> mobilityServices, final Collection<ModeOfTransport> modes, final Collection<RoutingRequestTransportMode> transportModes,
						   final Integer numAdults, final Integer numChildren, final Map<String, Set<String>> subscriptions, final long returnDeparture, final long returnArrival,
						   final String before, final String after, final String requestGroupId,
						   final Collection<RoutingConstraints> routingConstraints)
	{
		this.limit = limit;

		this.from = from;
		this.via = via;
		this.to = to;

		this.excludeCancelled = excludeCancelled;
		this.direct = direct;
		this.language = language;
		this.arriveBy = arriveBy;
		this.departAfter = departAfter;
		this.wheelChairAccessible = wheelChairAccessible;
		this.legReplacement = legReplacement;
		this.intermodal = intermodal;

		if (mobilityServices != null)
		{
			this.mobilityServices.addAll(mobilityServices);
		}
		if (modes != null)
		{
			this.modes.addAll(modes);
		}
		if (transportModes != null)
		{
			this.transportModes.addAll(transportModes);
		}
		this.numAdults = numAdults;
		this.numChildren = numChildren;
		if (subscriptions != null)
		{
			this.subscriptions.putAll(subscriptions);
		}
		this.returnDeparture = returnDeparture;
		this.returnArrival = returnArrival;
		this.before = before;
		this.after = after;
		this.requestGroupId = requestGroupId;

		if (routingConstraints != null)
		{
			this.routingConstraints.addAll(routingConstraints);
		}
	}

	/**
	 * Reads in the same order as writeToParcel, and the two must change together. from and to use
	 * the required read while via uses the nullable read, matching how each is written.
	 */
	private RoutingRequest(final Parcel in)
	{
		limit = in.readInt();
		from = ParcelUtils.readParcelableNonNull(in, RouteRequestPoi.CREATOR);
		via = ParcelUtils.readParcelable(in, RouteRequestPoi.CREATOR);
		to = ParcelUtils.readParcelableNonNull(in, RouteRequestPoi.CREATOR);

		// Booleans travel as one byte each, 1 for true and 0 for false. Any non-zero byte reads
		// back as true.
		excludeCancelled = in.readByte() != 0;
		direct = in.readByte() != 0;
		language = in.readString();
		arriveBy = in.readLong();
		departAfter = in.readLong();

		wheelChairAccessible = in.readByte() != 0;
		legReplacement = in.readByte() != 0;
		intermodal = in.readByte() != 0;

		numAdults = ParcelUtils.readInteger(in);
		numChildren = ParcelUtils.readInteger(in);

		returnDeparture = in.readLong();
		returnArrival = in.readLong();

		before = in.readString();
		after = in.readString();

		requestGroupId = in.readString();

		// readTypedList needs a List, so the constraints go through a temporary list. They are
		// added in list order, which keeps the written order in the LinkedHashSet.
		final ArrayList<RoutingConstraints> localRoutingConstraints = new ArrayList<>();
		in.readTypedList(localRoutingConstraints, RoutingConstraints.CREATOR);
		routingConstraints.addAll(localRoutingConstraints);

		mobilityServices.addAll(in.createStringArrayList());
		final ArrayList<ModeOfTransport> localModes = new ArrayList<>();
		in.readList(localModes, ModeOfTransport.class.getClassLoader());
		modes.addAll(localModes);
		final ArrayList<RoutingRequestTransportMode> localTransportModes = new ArrayList<>();
		in.readList(localTransportModes, RoutingRequestTransportMode.class.getClassLoader());
		transportModes.addAll(localTransportModes);
		final int subscriptionCount = in.readInt();
		for (int i = 0; i < subscriptionCount; i++)
		{
			final String key = in.readString();
			subscriptions.put(key, new HashSet<>(in.createStringArrayList()));
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeInt(limit);
		// Written without a presence marker, which pairs with readParcelableNonNull. A null from
		// or to throws here.
		from.writeToParcel(dest, flags);
		ParcelUtils.writeParcelable(dest, flags, via);
		to.writeToParcel(dest, flags);

		dest.writeByte((byte) (excludeCancelled ? 1 : 0));
		dest.writeByte((byte) (direct ? 1 : 0));
		dest.writeString(language);
		dest.writeLong(arriveBy);
		dest.writeLong(departAfter);
		dest.writeByte((byte) (wheelChairAccessible ? 1 : 0));
		dest.writeByte((byte) (legReplacement ? 1 : 0));
		dest.writeByte((byte) (intermodal ? 1 : 0));
		ParcelUtils.writeInteger(dest, numAdults);
		ParcelUtils.writeInteger(dest, numChildren);
		dest.writeLong(returnDeparture);
		dest.writeLong(returnArrival);
		dest.writeString(before);
		dest.writeString(after);
		dest.writeString(requestGroupId);

		// A copy is needed because writeTypedList takes a List. The copy follows the
		// LinkedHashSet's insertion order.
		dest.writeTypedList(new ArrayList<>(routingConstraints));

		dest.writeStringList(new ArrayList<>(mobilityServices));
		dest.writeList(new ArrayList<>(modes));
		dest.writeList(new ArrayList<>(transportModes));
		dest.writeInt(subscriptions.size());
		for (final Map.Entry<String, Set<String>> entry : subscriptions.entrySet())
		{
			dest.writeString(entry.getKey());
			dest.writeStringList(new ArrayList<>(entry.getValue()));
		}
	}

	@Override
	public int hashCode()
	{
		// Covers every field. A new field has to be added here, in equals, and in both parcel
		// methods.
		return Objects.hash(limit, from, via, to, excludeCancelled, direct, language, arriveBy, departAfter, wheelChairAccessible, legReplacement, intermodal, mobilityServices, modes, transportModes, numAdults, numChildren, subscriptions, returnDeparture, returnArrival, before, after, requestGroupId,
							routingConstraints
		);
	}

	@Override
	public boolean equals(final Object object)
	{
		if (this == object)
		{
			return true;
		}
		if (object == null || getClass() != object.getClass())
		{
			return false;
		}
		final RoutingRequest that = (RoutingRequest) object;
		return excludeCancelled == that.excludeCancelled && direct == that.direct && wheelChairAccessible == that.wheelChairAccessible && legReplacement == that.legReplacement && intermodal == that.intermodal && limit == that.limit && from.equals(that.from) && Objects.equals(via, that.via) && to
				.equals(that.to) && Objects.equals(language, that.language) && arriveBy == that.arriveBy && departAfter == that.departAfter && mobilityServices.equals(that.mobilityServices) && modes.equals(that.modes) && transportModes.equals(that.transportModes) && Objects
				.equals(numAdults, that.numAdults) && Objects.equals(numChildren, that.numChildren) && subscriptions.equals(that.subscriptions) && returnDeparture == that.returnDeparture && returnArrival == that.returnArrival && Objects.equals(before, that.before) && Objects
				.equals(after, that.after) && Objects.equals(requestGroupId, that.requestGroupId) && routingConstraints.equals(that.routingConstraints);
	}

	@Deprecated(forRemoval = true)
	public boolean excludeCancelled()
	{
		return excludeCancelled;
	}

	public boolean isCancelledExcluded()
	{
		return excludeCancelled;
	}

	public String getAfter()
	{
		return after;
	}

	/**
	 * Returns null for 0 or any negative value, so an explicit 0 cannot be told apart from "not
	 * set"; getArriveByTimestamp returns the raw value.
	 */
	@Deprecated(forRemoval = true)
	public Long getArriveBy()
	{
		return arriveBy > 0 ? arriveBy : null;
	}

	public long getArriveByTimestamp()
	{
		return arriveBy;
	}

	public String getBefore()
	{
		return before;
	}

	@Deprecated(forRemoval = true)
	public Long getDepartAfter()
	{
		return departAfter > 0 ? departAfter : null;
	}

	public long getDepartAfterTimestamp()
	{
		return departAfter;
	}

	public RouteRequestPoi getFrom()
	{
		return from;
	}

	@Deprecated(forRemoval = true)
	public boolean getIntermodal()
	{
		return intermodal;
	}

	public boolean isIntermodal()
	{
		return intermodal;
	}

	public String getLanguage()
	{
		return language;
	}

	@Deprecated(forRemoval = true)
	public boolean getLegReplacement()
	{
		return legReplacement;
	}

	public boolean isLegReplacement()
	{
		return legReplacement;
	}

	/**
	 * 0 means no limit was set, and this returns null for it; build() never lets a set limit be 0
	 * or less.
	 */
	@Deprecated(forRemoval = true)
	public Integer getLimit()
	{
		return limit > 0 ? limit : null;
	}

	public Set<String> getMobilityServices()
	{
		return Collections.unmodifiableSet(mobilityServices);
	}

	public Set<ModeOfTransport> getModes()
	{
		return Collections.unmodifiableSet(modes);
	}

	public Integer getNumAdults()
	{
		return numAdults;
	}

	public Integer getNumChildren()
	{
		return numChildren;
	}

	public String getRequestGroupId()
	{
		return requestGroupId;
	}

	public int getResultLimit()
	{
		return limit;
	}

	@Deprecated(forRemoval = true)
	public Long getReturnArrival()
	{
		return returnArrival > 0 ? returnArrival : null;
	}

	public long getReturnArriveByTimestamp()
	{
		return returnArrival;
	}

	public long getReturnDepartAfterTimestamp()
	{
		return returnDeparture;
	}

	@Deprecated(forRemoval = true)
	public Long getReturnDeparture()
	{
		return returnDeparture > 0 ? returnDeparture : null;
	}

	public Set<RoutingConstraints> getRoutingConstraints()
	{
		return Collections.unmodifiableSet(routingConstraints);
	}

	public Map<String, Set<String>> getSubscriptions()
	{
		return Collections.unmodifiableMap(subscriptions);
	}

	public RouteRequestPoi getTo()
	{
		return to;
	}

	public Set<RoutingRequestTransportMode> getTransportModes()
	{
		return Collections.unmodifiableSet(transportModes);
	}

	public RouteRequestPoi getVia()
	{
		return via;
	}

	public boolean useDirectOnly()
	{
		return direct;
	}

	public boolean withWheelChairAccessibility()
	{
		return wheelChairAccessible;
	}

	/**
	 * Builder for {@link RoutingRequest}.
	 */
	public static class Builder
	{
		private final Set<String> mobilityServices = new HashSet<>();
		private final Set<ModeOfTransport> modes = new HashSet<>();
		private final Set<RoutingRequestTransportMode> transportModes = new HashSet<>();
		private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
		private final Set<RoutingConstraints> routingConstraints = new LinkedHashSet<>();
		private final RouteRequestPoi from;
		private final RouteRequestPoi to;
		private boolean direct;
		private RouteRequestPoi via;
		private Integer limit;
		private String languageCode;
		private Long arrivalTimestamp;
		private Long departureTimestamp;
		private Long returnArrivalTimestamp;
		private Long returnDepartureTimestamp;
		private boolean isWheelChairAccessible;
		private boolean isLegReplacement;
		private boolean isIntermodal;
		private boolean exclude;
		private Integer numAdults;
		private Integer numChildren;
		private String before;
		private String after;
		private String requestGroupId;

		public Builder(final RouteRequestPoi from, final RouteRequestPoi to)
		{
			this.from = from;
			this.to = to;
		}

		@Deprecated(forRemoval = true)
		public Builder addMobilityService(final String operator, final String service)
		{
			return addMobilityServices(operator, service);
		}

		/**
		 * @param operator         Operator prefix.
		 * @param mobilityServices Mobility service IDs, each stored as "operator!service".
		 */
		public Builder addMobilityServices(final String operator, final String... mobilityServices)
		{
			this.mobilityServices.addAll(Arrays
				.stream(mobilityServices)
				.map(service -> operator + "!" + service)
				.collect(Collectors.toSet()));
			return this;
		}

		@Deprecated(forRemoval = true)
		public Builder addMobilityServices(final Collection<String> mobilityServices)
		{
			if (mobilityServices != null)
			{
				this.mobilityServices.addAll(mobilityServices);
			}
			return this;
		}

		@Deprecated(forRemoval = true)
		public Builder addMode(final ModeOfTransport mode)
		{
			modes.add(mode);
			return this;
		}

		@Deprecated(forRemoval = true)
		public Builder addModes(final Collection<ModeOfTransport> modes)
		{
			if (modes != null)
			{
				this.modes.addAll(modes);
			}
			return this;
		}

		@Deprecated(forRemoval = true)
		public Builder addModes(final ModeOfTransport... modes)
		{
			// Like the Collection overload, a HashSet is used, which collapses duplicate modes.
			return addModes(new HashSet<>(Arrays.asList(modes)));
		}

		@Deprecated(forRemoval = true)
		public Builder addRoutingConstraints(final Collection<RoutingConstraints> constraints)
		{
			if (constraints != null)
			{
				this.routingConstraints.addAll(constraints);
			}
			return this;
		}

		@Deprecated(forRemoval = true)
		public Builder addTransportMode(final RoutingRequestTransportMode routingRequestTransportMode)
		{
			return addTransportModes(routingRequestTransportMode);
		}

		@Deprecated(forRemoval = true)
		public Builder addTransportModes(final Collection<RoutingRequestTransportMode> transportModes)
		{
			if (transportModes != null)
			{
				this.transportModes.addAll(transportModes);
			}
			return this;
		}

		@Deprecated(forRemoval = true)
		public Builder addTransportModes(final RoutingRequestTransportMode... transportModes)
		{
			// A HashSet is used, which collapses duplicate arguments.
			this.transportModes.addAll(new HashSet<>(Arrays.asList(transportModes)));
			return this;
		}

		/**
		 * @param inEpochMillis The maximum arrival time of the itinerary. Cannot be combined with the
		 *                      {@link Builder#departAfter} parameter.
		 * @return Builder with the arriveBy timestamp set.
		 */
		public Builder arriveBy(final long inEpochMillis)
		{
			arrivalTimestamp = inEpochMillis;
			return this;
		}

		/**
		 * @param localDateTime The maximum arrival time of the itinerary. Cannot be combined with the
		 *                      {@link Builder#departAfter} parameter.
		 * @return Builder with the arriveBy timestamp set.
		 */
		public Builder arriveBy(final LocalDateTime localDateTime)
		{
			// The wall-clock time is read in the device's default zone and cut to whole seconds.
			// For example, 10:15:30.750 local becomes the epoch milliseconds of 10:15:30.000 in
			// that zone. For a time inside a daylight-saving gap, java.time shifts it forward by
			// the gap length.
			return arriveBy(localDateTime
				.atZone(ZoneId.systemDefault())
				.toInstant()
				.truncatedTo(ChronoUnit.SECONDS)
				.toEpochMilli());
		}

		/**
		 * Checks the option combinations. Any check failure throws IllegalArgumentException and no
		 * request is built.
		 */
		public RoutingRequest build()
		{
			// An unset limit becomes 0. An explicit limitResults(0) or negative value fails here.
			if (limit != null && limit <= 0)
			{
				throw new IllegalArgumentException("Defined limit must be larger than zero");
			}
			// Only presence is checked, not value. arriveBy(0) together with departAfter(x) still
			// throws, even though 0 would be stored as "not set".
			if (arrivalTimestamp != null && departureTimestamp != null)
			{
				throw new IllegalArgumentException("Can only define one of 'arrive by' or 'depart after', not both");
			}
			if (returnArrivalTimestamp != null && returnDepartureTimestamp != null)
			{
				throw new IllegalArgumentException("Can only define one of 'return arrive by' or 'return depart after', not both");
			}
			if (before != null && after != null)
			{
				throw new IllegalArgumentException("Can only request previous page or next page, not both");
			}
			// Null counts are allowed and passed on as null. Only explicit negative counts fail.
			if ((numAdults != null && numAdults < 0) || (numChildren != null && numChildren < 0))
			{
				throw new IllegalArgumentException("Number of passengers cannot be negative");
			}

			// The builder's sets and map are copied by the constructor, so later changes to this
			// builder do not affect the built request.
			return new RoutingRequest(Objects
											  .requireNonNullElse(limit, 0),
									  from, via, to,
									  this.exclude,
									  direct, languageCode,
									  Objects.requireNonNullElse(arrivalTimestamp, 0L),
									  Objects.requireNonNullElse(departureTimestamp, 0L),
									  isWheelChairAccessible, isLegReplacement, isIntermodal,
									  mobilityServices, modes, transportModes, numAdults, numChildren,
									  subscriptions, Objects.requireNonNullElse(returnDepartureTimestamp, 0L),
									  Objects.requireNonNullElse(returnArrivalTimestamp, 0L), before, after,
									  requestGroupId, routingConstraints);
		}

		/**
		 * @param inEpochMillis The minimum departure time of the itinerary. Cannot be combined with the
		 *                      {@link Builder#arriveBy}
		 *                      parameter.
		 * @return Builder with the departAfter timestamp set.
		 */
		public Builder departAfter(final long inEpochMillis)
		{
			departureTimestamp = inEpochMillis;
			return this;
		}

		/**
		 * @param localDateTime The minimum departure time of the itinerary. Cannot be combined with the
		 *                      {@link Builder#arriveBy}
		 *                      parameter.
		 * @return Builder with the departAfter timestamp set.
		 */
		public Builder departAfter(final LocalDateTime localDateTime)
		{
			// Same conversion as arriveBy(LocalDateTime): default zone, then truncated to whole
			// seconds.
			return departAfter(localDateTime
				.atZone(ZoneId.systemDefault())
				.toInstant()
				.truncatedTo(ChronoUnit.SECONDS)
				.toEpochMilli());
		}

		/**
		 * @return Builder with the direct parameter set to true.
		 */
		public Builder directOnly()
		{
			direct = true;
			return this;
		}

		/**
		 * @param direct If true query will be only for direct routes.
		 * @return Builder with the direct parameter set.
		 */
		@Deprecated(forRemoval = true)
		public Builder directOnly(final boolean direct)
		{
			this.direct = direct;
			return this;
		}

		/**
		 * Exclude cancelled connections.
		 *
		 * @return Builder with the exclude option set to true.
		 */
		public Builder excludeCancelled()
		{
			exclude = true;
			return this;
		}

		/**
		 * Exclude cancelled connections.
		 *
		 * @param exclude If true query will exclude cancelled connections.
		 * @return Builder with the exclude option set.
		 */
		@Deprecated(forRemoval = true)
		public Builder excludeCancelled(final boolean exclude)
		{
			this.exclude = exclude;
			return this;
		}

		/**
		 * @return Builder with intermodal query flag set to true.
		 */
		public Builder interModal()
		{
			isIntermodal = true;
			return this;
		}

		/**
		 * @return Builder with intermodal query flag set.
		 */
		@Deprecated(forRemoval = true)
		public Builder interModal(final boolean interModal)
		{
			isIntermodal = interModal;
			return this;
		}

		/**
		 * @param languageCode The user's language code.
		 * @return Builder with the languageCode parameter set.
		 */
		public Builder language(final String languageCode)
		{
			this.languageCode = languageCode;
			return this;
		}

		/**
		 * @return Builder with the legReplacement parameter set to true.
		 */
		public Builder legReplacement()
		{
			// Also adds PUBLIC_TRANSPORT to the transport modes. A later withTransportModes call
			// clears it, so call this method after that one. The deprecated boolean overload only
			// sets the flag.
			isLegReplacement = true;
			transportModes.add(RoutingRequestTransportMode.PUBLIC_TRANSPORT);
			return this;
		}

		/**
		 * @param replacement If true request will be a leg replacement request.
		 * @return Builder with the legReplacement parameter set.
		 */
		@Deprecated(forRemoval = true)
		public Builder legReplacement(final boolean replacement)
		{
			isLegReplacement = replacement;
			return this;
		}

		/**
		 * @return Builder with the result limit set to limit.
		 */
		public Builder limitResults(final int limit)
		{
			// Not checked here; a value of 0 or less fails at build().
			this.limit = limit;

			return this;
		}

		/**
		 * @param number The number of adults.
		 * @return Builder with the numAdults parameter set.
		 */
		@Deprecated(forRemoval = true)
		public Builder numberAdults(final int number)
		{
			numAdults = number;
			return this;
		}

		/**
		 * @param number The number of children.
		 * @return Builder with the numChildren parameter set.
		 */
		@Deprecated(forRemoval = true)
		public Builder numberChildren(final int number)
		{
			numChildren = number;
			return this;
		}

		/**
		 * @param cursor Token indicating that the server should return results for the following
		 *               time interval.
		 * @return Builder with the optional cursor set.
		 */
		public Builder requestNextPage(final String cursor)
		{
			after = cursor;
			return this;
		}

		/**
		 * @param cursor Token indicating that the server should return results for the preceding
		 *               time interval.
		 * @return Builder with the optional cursor set.
		 */
		public Builder requestPreviousPage(final String cursor)
		{
			before = cursor;
			return this;
		}

		/**
		 * @param inEpochMillis The return arrival time.
		 * @return Builder with the return arrival time set.
		 */
		public Builder returnArrivalBy(final long inEpochMillis)
		{
			returnArrivalTimestamp = inEpochMillis;
			return this;
		}

		/**
		 * @param localDateTime The return arrival time.
		 * @return Builder with the return arrival time set.
		 */
		public Builder returnArrivalBy(final LocalDateTime localDateTime)
		{
			// Same conversion as arriveBy(LocalDateTime): default zone, then truncated to whole
			// seconds.
			return returnArrivalBy(localDateTime
				.atZone(ZoneId.systemDefault())
				.toInstant()
				.truncatedTo(ChronoUnit.SECONDS)
				.toEpochMilli());
		}

		/**
		 * @param inEpochMillis The return departure time.
		 * @return Builder with the returnDepartureAfter parameter set.
		 */
		public Builder returnDepartureAfter(final long inEpochMillis)
		{
			returnDepartureTimestamp = inEpochMillis;
			return this;
		}

		/**
		 * @param localDateTime The return departure time.
		 * @return Builder with the returnDepartureAfter parameter set.
		 */
		public Builder returnDepartureAfter(final LocalDateTime localDateTime)
		{
			// Same conversion as arriveBy(LocalDateTime): default zone, then truncated to whole
			// seconds.
			return returnDepartureAfter(localDateTime
				.atZone(ZoneId.systemDefault())
				.toInstant()
				.truncatedTo(ChronoUnit.SECONDS)
				.toEpochMilli());
		}

		/**
		 * @return Builder with the via parameter set.
		 */
		public Builder routeVia(final RouteRequestPoi via)
		{
			this.via = via;
			return this;
		}

		/**
		 * @param via The poi coordinate for the route to pass through.
		 * @return Builder with the via parameter set.
		 */
		@Deprecated(forRemoval = true)
		public Builder setVia(final RouteRequestPoi via)
		{
			this.via = via;
			return this;
		}

		/**
		 * @return Builder with the wheel chair accessibility parameter set to true.
		 */
		public Builder wheelChairAccessible()
		{
			isWheelChairAccessible = true;
			return this;
		}

		/**
		 * @param withModes Remove existing modes to add the new values.
		 * @return Builder with the given set of modes.
		 */
		public Builder withModes(final Collection<ModeOfTransport> withModes)
		{
			// Replaces rather than adds. A null collection leaves the modes empty.
			this.modes.clear();
			if (withModes != null)
			{
				this.modes.addAll(withModes);
			}
			return this;
		}

		/**
		 * @param withModes Remove existing modes to add the new values.
		 * @return Builder with the given set of modes.
		 */
		public Builder withModes(final ModeOfTransport... withModes)
		{
			// A HashSet is used, which collapses duplicate arguments.
			return withModes(new HashSet<>(Arrays.asList(withModes)));
		}

		/**
		 * @param adults   Sets the number of adults.
		 * @param children Sets the number of children.
		 * @return Builder with the number of total passengers set.
		 */
		public Builder withNumberOfPassengers(final int adults, final int children)
		{
			// Negative values are accepted here and rejected at build().
			numAdults = adults;
			numChildren = children;

			return this;
		}

		/**
		 * @param requestGroup Attach a request group ID to the request.
		 * @return Builder with the request group ID set.
		 */
		public Builder withRequestGroupId(final String requestGroup)
		{
			requestGroupId = requestGroup;

			return this;
		}

		/**
		 * @param value set of constraints for use on the routing request
		 * @return Builder with routing constraints set.
		 */
		public Builder withRoutingConstraints(final Collection<RoutingConstraints> value)
		{
			// Replaces any earlier constraints. A null collection leaves them empty.
			routingConstraints.clear();
			if (value != null)
			{
				routingConstraints.addAll(value);
			}

			return this;
		}

		/**
		 * @param values constraints for use on the routing request
		 * @return Builder with routing constraints set.
		 */
		public Builder withRoutingConstraints(final RoutingConstraints... values)
		{
			// A HashSet is used, which collapses duplicate arguments, and its iteration order is
			// unspecified. The argument order is therefore not kept, unlike with the Collection
			// overload given an ordered collection.
			return withRoutingConstraints(new HashSet<>(Arrays.asList(values)));
		}

		public Builder withSubscriptions(Map<String, Set<String>> value)
		{
			// Replaces any earlier subscriptions. A null map leaves them empty; a map holding null
			// keys or values throws.
			subscriptions.clear();
			if (value != null)
			{
				subscriptions.putAll(value);
			}

			return this;
		}

		/**
		 * @param withTransportModes Remove existing modes to add the new values.
		 * @return Builder with the given set of modes.
		 */
		public Builder withTransportModes(final Collection<RoutingRequestTransportMode> withTransportModes)
		{
			// Replaces all transport modes, including PUBLIC_TRANSPORT added by an earlier
			// legReplacement().
			this.transportModes.clear();
			if (withTransportModes != null)
			{
				this.transportModes.addAll(withTransportModes);
			}
			return this;
		}

		/**
		 * @param withTransportModes Remove existing modes to add the new values.
		 * @return Builder with the given set of modes.
		 */
		public Builder withTransportModes(final RoutingRequestTransportMode... withTransportModes)
		{
			// A HashSet is used, which collapses duplicate arguments.
			return withTransportModes(new HashSet<>(Arrays.asList(withTransportModes)));
		}

		/**
		 * @param wheelChairAccessible Whether the connection must be accessible with a wheel chair.
		 * @return Builder with the wheel chair accessibility parameter set.
		 */
		@Deprecated(forRemoval = true)
		public Builder withWheelChairAccessibility(final boolean wheelChairAccessible)
		{
			isWheelChairAccessible = wheelChairAccessible;
			return this;
		}
	}
}
