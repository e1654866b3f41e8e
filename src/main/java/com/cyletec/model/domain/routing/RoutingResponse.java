package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.InstantAdapter;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.journey.JourneyAlternative;
import com.cyletec.model.domain.journey.VibeJourney;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Immutable because every field is final and the three lists are filled only while constructing.
 * Getters hand out read-only views, so the lists never change after the constructor returns.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class RoutingResponse implements Parcelable {

  /**
   * The list of {@link VibeJourney vibe journeys} returned from a search request.
   */
  @JsonProperty("outboundJourneys")
  @SerializedName("outboundJourneys")
  private final List<VibeJourney> outboundJourneys = new ArrayList<>();
  @JsonProperty("returnJourneys")
  @SerializedName("returnJourneys")
  private final List<VibeJourney> returnJourneys = new ArrayList<>();
  @JsonProperty("journeyAlternatives")
  @SerializedName("journeyAlternatives")
  private final List<JourneyAlternative> journeyAlternatives = new ArrayList<>();
  @JsonProperty("searchId")
  @JsonAlias("searchID")
  @SerializedName(value = "searchId", alternate = "searchID")
  private final String searchId;
  @JsonProperty("searchExpiry")
  @JsonSerialize(using = InstantSerializer.class)
  @JsonDeserialize(using = InstantDeserializer.class)
  @SerializedName("searchExpiry")
  @JsonAdapter(value = InstantAdapter.class)
  private final Instant searchExpiryTime;
  @JsonProperty("fareProvider")
  @SerializedName("fareProvider")
  private final String fareProvider;
  @JsonProperty("fareData")
  @SerializedName("fareData")
  private final String fareData;
  @JsonProperty("pagingContext")
  @SerializedName("pagingContext")
  private final String pagingContext;

  public static final Creator<RoutingResponse> CREATOR = new Creator<RoutingResponse>() {
    @Override
    public RoutingResponse createFromParcel(final Parcel in) {
      return new RoutingResponse(in);
    }

    @Override
    public RoutingResponse[] newArray(final int size) {
      return new RoutingResponse[size];
    }
  };

  /**
   * All-null arguments leave the three lists empty (never null) and every other field null. This
   * keeps equals, hashCode and writeToParcel free of null checks on the lists.
   */
  private RoutingResponse() {
    this(null, null, null, null, null, null, null, null);
  }

  /**
   * Must read fields in exactly the order writeToParcel writes them. Adding, removing or
   * reordering a field means changing both methods together. The field initialisers have already
   * run, so the lists exist for readTypedList to fill.
   */
  private RoutingResponse(final Parcel in) {
    in.readTypedList(outboundJourneys, VibeJourney.CREATOR);
    in.readTypedList(returnJourneys, VibeJourney.CREATOR);
    in.readTypedList(journeyAlternatives, JourneyAlternative.CREATOR);
    searchId = in.readString();
    searchExpiryTime = ParcelUtils.readInstant(in);
    fareProvider = in.readString();
    fareData = in.readString();
    pagingContext = in.readString();
  }

  /**
   * Lists are copied into this object's own ArrayLists, so later changes to the caller's lists do
   * not reach this response. A null list becomes an empty list.
   */
  private RoutingResponse(final List<VibeJourney> outboundJourneys,
          final List<VibeJourney> returnJourneys, final List<JourneyAlternative> journeyAlternatives,
          final String searchId, final Instant searchExpiryTime,
          final String fareProvider, final String fareData, final String pagingContext) {
    if (outboundJourneys != null) {
      this.outboundJourneys.addAll(outboundJourneys);
    }
    if (returnJourneys != null) {
      this.returnJourneys.addAll(returnJourneys);
    }
    if (journeyAlternatives != null) {
      this.journeyAlternatives.addAll(journeyAlternatives);
    }
    this.searchId = searchId;
    this.searchExpiryTime = searchExpiryTime;
    this.fareProvider = fareProvider;
    this.fareData = fareData;
    this.pagingContext = pagingContext;
  }

  /**
   * @deprecated use the {@link Builder} instead.
   */
  @Deprecated(forRemoval = true)
  public RoutingResponse(final List<VibeJourney> outboundJourneys,
          final List<VibeJourney> returnJourneys, final String searchId,
          final Long searchExpiryTime,
          final String fareProvider, final String fareData,
          final String pagingContext) {
    // The Long is read as epoch milliseconds, so 1500L becomes one and a half seconds after the
    // epoch. A null expiry stays null. This path always leaves journeyAlternatives empty.
    this(outboundJourneys, returnJourneys, null, searchId,
            searchExpiryTime == null ? null : Instant.ofEpochMilli(searchExpiryTime),
            fareProvider, fareData, pagingContext);
  }

  /**
   * @return the fare data; may be {@code null}.
   * @see #getFareProvider()
   */
  public String getFareData() {
    return fareData;
  }

  /**
   * @return the fare provider; may be {@code null}.
   */
  public String getFareProvider() {
    return fareProvider;
  }

  /**
   * Returns the journey alternatives.
   *
   * @return an unmodifiable list containing all journey alternatives of the routing request
   */
  public List<JourneyAlternative> getJourneyAlternatives() {
    // Returns a view rather than a copy. That is sufficient only because the backing list is never
    // modified after construction.
    return Collections.unmodifiableList(journeyAlternatives);
  }

  /**
   * Returns the outbound journeys.
   *
   * @return an unmodifiable list containing all outbound journeys of the routing request
   */
  public List<VibeJourney> getOutboundJourneys() {
    return Collections.unmodifiableList(outboundJourneys);
  }

  public String getPagingContext() {
    return pagingContext;
  }

  /**
   * Returns the return journeys.
   *
   * @return an unmodifiable list containing all return journeys of the routing request
   */
  public List<VibeJourney> getReturnJourneys() {
    return Collections.unmodifiableList(returnJourneys);
  }

  /**
   * Returns the search expiry time in epoch milliseconds.
   *
   * @return the time when the search is expired, or {@code null}.
   * @deprecated use {@link #getSearchExpiryTime()} instead.
   */
  @Deprecated(forRemoval = true)
  public Long getSearchExpiry() {
    // toEpochMilli drops anything finer than a millisecond, so 1 s plus 2,500,000 ns gives 1002.
    // It throws ArithmeticException for instants too far from the epoch to fit in a long.
    return searchExpiryTime == null ? null : searchExpiryTime.toEpochMilli();
  }

  /**
   * Returns the search expiry time.
   *
   * @return the time when the search is expired.
   */
  public Instant getSearchExpiryTime() {
    return searchExpiryTime;
  }

  /**
   * Returns the search identifier.
   * <p>
   * Its expiry time can be queried using {@link #getSearchExpiryTime()}.
   *
   * @return the search identifier.
   */
  public String getSearchId() {
    return searchId;
  }

  /**
   * Must hash the same eight fields that equals compares.
   */
  @Override
  public int hashCode() {
    return Objects
            .hash(outboundJourneys, returnJourneys, journeyAlternatives, searchId, searchExpiryTime, fareProvider, fareData, pagingContext);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Write order is a contract with the Parcel constructor; keep the two in step.
   */
  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeTypedList(outboundJourneys);
    dest.writeTypedList(returnJourneys);
    dest.writeTypedList(journeyAlternatives);
    dest.writeString(searchId);
    // Paired with ParcelUtils.readInstant in the Parcel constructor; the two must stay symmetric.
    ParcelUtils.writeInstant(dest, searchExpiryTime);
    dest.writeString(fareProvider);
    dest.writeString(fareData);
    dest.writeString(pagingContext);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    // getClass rather than instanceof, so an instance of a subclass never equals a
    // RoutingResponse.
    if (o == null || getClass() != o.getClass()) return false;
    RoutingResponse response = (RoutingResponse) o;
    // Lists can be compared directly because the constructors never leave them null. List.equals
    // is order-sensitive, so the same journeys in a different order are not equal.
    return outboundJourneys.equals(response.outboundJourneys) && returnJourneys.equals(
            response.returnJourneys) && journeyAlternatives.equals(
            response.journeyAlternatives) && Objects.equals(searchId, response.searchId)
            && Objects.equals(searchExpiryTime, response.searchExpiryTime)
            && Objects.equals(fareProvider, response.fareProvider) && Objects
            .equals(fareData, response.fareData) && Objects.equals(pagingContext, response.pagingContext);
  }

  /**
   * Any value left unset stays null. build passes it on unchanged, and the constructor turns null
   * lists into empty ones.
   */
  public static class Builder {

    private List<VibeJourney> outboundJourneys;
    private List<VibeJourney> returnJourneys;
    private List<JourneyAlternative> journeyAlternatives;
    private String searchId;
    private Instant searchExpiry;
    private String fareProvider;
    private String fareData;
    private String pagingContext;

    /**
     * @param journeyAlternatives The journey alternatives which is supposed to be added. May be {@code null}.
     *
     * @return this.
     */
    public Builder addJourneyAlternatives(final List<JourneyAlternative> journeyAlternatives) {
      // Replaces any list set earlier rather than appending to it. List.copyOf snapshots the
      // argument and throws NullPointerException if an element is null.
      this.journeyAlternatives = journeyAlternatives == null ? null : List.copyOf(journeyAlternatives);
      return this;
    }

    /**
     * @param outboundJourneys The outbound journeys which are supposed to be added. May be {@code null}.
     *
     * @return this.
     */
    public Builder addOutboundJourneys(final List<VibeJourney> outboundJourneys) {
      this.outboundJourneys = outboundJourneys == null ? null : List.copyOf(outboundJourneys);
      return this;
    }

    /**
     * @param returnJourneys The return journeys which are supposed to be added. May be {@code null}.
     *
     * @return this.
     */
    public Builder addReturnJourneys(final List<VibeJourney> returnJourneys) {
      this.returnJourneys = returnJourneys == null ? null : List.copyOf(returnJourneys);
      return this;
    }

    /**
     * Builds a new {@link RoutingResponse}.
     * <p>
     * All parameters are optional and may be {@code null}.
     *
     * @return Returns a new {@link RoutingResponse}.
     */
    public RoutingResponse build() {
      // Safe to call repeatedly. Each response copies the lists again, so built responses share no
      // mutable list.
      return new RoutingResponse(outboundJourneys, returnJourneys, journeyAlternatives, searchId, searchExpiry, fareProvider, fareData, pagingContext);
    }

    /**
     * @param fareData The fare data which is supposed to be set.
     *
     * @return this.
     */
    public Builder withFareData(final String fareData) {
      this.fareData = fareData;
      return this;
    }

    /**
     * @param fareProvider The fare provider which is supposed to be set.
     *
     * @return this.
     */
    public Builder withFareProvider(final String fareProvider) {
      this.fareProvider = fareProvider;
      return this;
    }

    /**
     * @param token The paging context which is supposed to be set.
     *
     * @return this.
     */
    public Builder withPagingContext(final String token) {
      this.pagingContext = token;
      return this;
    }

    /**
     * @param searchExpiryEpochMs The search expiry time which is supposed to be set. May be {@code null}.
     *
     * @return this.
     * @deprecated Please use {@link #withSearchExpiry(Instant)} instead.
     */
    @Deprecated(forRemoval = true)
    public Builder withSearchExpiry(final Long searchExpiryEpochMs) {
      // Handled separately because unboxing a null Long for Instant.ofEpochMilli would throw
      // NullPointerException.
      if (searchExpiryEpochMs == null) {
        searchExpiry = null;
        return this;
      }
      return withSearchExpiry(Instant.ofEpochMilli(searchExpiryEpochMs));
    }

    /**
     * @param searchExpiry The search expiry time which is supposed to be set. May be {@code null}.
     *
     * @return this.
     */
    public Builder withSearchExpiry(final Instant searchExpiry) {
      this.searchExpiry = searchExpiry;
      return this;
    }

    /**
     * @param searchId The search identifier which is supposed to be set. May be {@code null}.
     *
     * @return this.
     */
    public Builder withSearchId(final String searchId) {
      this.searchId = searchId;
      return this;
    }

  }

}
