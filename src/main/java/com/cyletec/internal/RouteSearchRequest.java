/*
 * Carries one route search as a flat, immutable set of Jackson-annotated fields.
 * RouteSearchRequestBuilder takes a domain RoutingRequest plus an optional region, turns modes
 * into strings and fills in defaults for language and result limit. It passes everything to the
 * protected constructor, which splits coordinates into latitude and longitude and copies the
 * collections. SubscriptionsSerializer then writes the subscriptions map as a single JSON-encoded
 * string rather than as a nested object.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.routing.RouteRequestPoi;
import com.cyletec.model.domain.routing.RoutingConstraints;
import com.cyletec.model.domain.routing.RoutingRequest;
import com.cyletec.model.domain.routing.RoutingRequestTransportMode;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.jcip.annotations.Immutable;

/**
 * With class-level NON_DEFAULT, Jackson compares each property against the instance made by the
 * no-arg constructor and omits equal values, so nulls, zero times and limit, false flags, empty
 * collections and a language equal to the default locale's are left out of the output.
 */
@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class RouteSearchRequest {

  /**
   * HashSet, so mode strings have no fixed order in the output.
   */
  @JsonProperty("modeList")
  private final Set<String> modeList = new HashSet<>();
  @JsonProperty("mobilityServiceList")
  private final Set<String> mobilityServiceList = new HashSet<>();
  /**
   * ConcurrentHashMap, so the given subscriptions must contain no null keys or values, or putAll
   * in the constructor throws NullPointerException.
   */
  @JsonProperty("subscriptions")
  @JsonSerialize(using = SubscriptionsSerializer.class)
  private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
  /**
   * LinkedHashSet keeps the constraints in the order the given set iterates them, with duplicates
   * dropped.
   */
  @JsonProperty("journeyConstraints")
  private final Set<RoutingConstraints> journeyConstraints = new LinkedHashSet<>();


  @JsonProperty("fromId")
  private final String fromId;
  @JsonProperty("fromName")
  private final String fromName;
  /**
   * Boxed so an absent coordinate stays null rather than 0.0, which is itself a valid position.
   */
  @JsonProperty("fromLat")
  private final Double fromLat;
  @JsonProperty("fromLon")
  private final Double fromLon;
  @JsonProperty("fromUIC")
  private final String fromUIC;

  @JsonProperty("viaId")
  private final String viaId;
  @JsonProperty("viaName")
  private final String viaName;
  @JsonProperty("viaLat")
  private final Double viaLat;
  @JsonProperty("viaLon")
  private final Double viaLon;
  @JsonProperty("viaUIC")
  private final String viaUIC;

  @JsonProperty("toId")
  private final String toId;
  @JsonProperty("toName")
  private final String toName;
  @JsonProperty("toLat")
  private final Double toLat;
  @JsonProperty("toLon")
  private final Double toLon;
  @JsonProperty("toUIC")
  private final String toUIC;

  @JsonProperty("arrivalTime")
  private final long arrivalTime;
  @JsonProperty("departureTime")
  private final long departureTime;
  @JsonProperty("returnArrivalTime")
  private final long returnArrivalTime;
  @JsonProperty("returnDepartureTime")
  private final long returnDepartureTime;

  @JsonProperty("numAdults")
  private final Integer numAdults;
  @JsonProperty("numChildren")
  private final Integer numChildren;

  @JsonProperty("accessibility")
  private final String accessibility;

  @JsonProperty("directOnly")
  private final boolean directOnly;
  @JsonProperty("excludeCancelledSearch")
  private final boolean excludeCancelledSearch;
  @JsonProperty("intermodal")
  private final boolean intermodal;
  @JsonProperty("legReplacement")
  private final boolean legReplacement;

  @JsonProperty("language")
  private final String language;
  @JsonProperty("region")
  private final String region;
  @JsonProperty("limit")
  private final int limit;

  @JsonProperty("after")
  private final String after;
  @JsonProperty("before")
  private final String before;

  @JsonProperty("requestGroupId")
  private final String requestGroupId;

  /**
   * Every argument is null, zero or false except language, which takes the default locale's
   * language code, e.g. "en" under an English default locale.
   */
  private RouteSearchRequest() {
    this(null, null, null, null,
        null, null, null, null,
        null, null, null, null,
        null, 0, 0, 0, 0,
        null, null, null, null,
        null, false, false, false, false,
        Locale.getDefault().getLanguage(), null, 0, null, null, null,
        null);
  }

  /**
   * Takes already resolved values; the only derived state is the lat/lon split and the copied
   * collections, and null for any collection leaves that field empty.
   */
  @SuppressWarnings("java:S107")
  protected RouteSearchRequest(String fromId, String fromName, GeoCoordinates fromCoordinates,
                               String fromUIC,
                               String viaId, String viaName, GeoCoordinates viaCoordinates,
                               String viaUIC,
                               String toId, String toName, GeoCoordinates toCoordinates,
                               String toUIC,
                               Set<String> modes,
                               long arrivalTime, long departureTime, long returnArrivalTime,
                               long returnDepartureTime,
                               Set<String> mobilityService,
                               Integer numAdults, Integer numChildren,
                               Map<String, Set<String>> subscriptions,
                               String accessibility,
                               boolean directOnly, boolean excludeCancelledSearch,
                               boolean intermodal, boolean legReplacement,
                               String language, String region, int limit,
                               String after, String before, String requestGroupId,
                               Set<RoutingConstraints> constraints) {
    this.fromId = fromId;
    this.fromName = fromName;

    // Each coordinate pair is split into two Doubles, both null when the GeoCoordinates object is
    // null; e.g. a from point at 52.5, 13.4 yields fromLat 52.5 and fromLon 13.4.
    this.fromLat = fromCoordinates == null ? null : fromCoordinates.getLat();
    this.fromLon = fromCoordinates == null ? null : fromCoordinates.getLon();
    this.fromUIC = fromUIC;

    this.viaId = viaId;
    this.viaName = viaName;

    this.viaLat = viaCoordinates == null ? null : viaCoordinates.getLat();
    this.viaLon = viaCoordinates == null ? null : viaCoordinates.getLon();
    this.viaUIC = viaUIC;

    this.toId = toId;
    this.toName = toName;

    this.toLat = toCoordinates == null ? null : toCoordinates.getLat();
    this.toLon = toCoordinates == null ? null : toCoordinates.getLon();
    this.toUIC = toUIC;

    // Elements are copied into the field's own set, so later changes to the caller's set do not
    // reach this request.
    if (modes != null) {
      this.modeList.addAll(modes);
    }

    this.arrivalTime = arrivalTime;
    this.departureTime = departureTime;
    this.returnArrivalTime = returnArrivalTime;
    this.returnDepartureTime = returnDepartureTime;

    if (mobilityService != null) {
      this.mobilityServiceList.addAll(mobilityService);
    }

    this.numAdults = numAdults;
    this.numChildren = numChildren;

    if (subscriptions != null) {
      this.subscriptions.putAll(subscriptions);
    }

    this.accessibility = accessibility;

    this.directOnly = directOnly;
    this.excludeCancelledSearch = excludeCancelledSearch;
    this.intermodal = intermodal;
    this.legReplacement = legReplacement;

    this.language = language;
    this.region = region;
    this.limit = limit;

    this.after = after;
    this.before = before;

    this.requestGroupId = requestGroupId;

    if (constraints != null) {
      this.journeyConstraints.addAll(constraints);
    }
  }

  /**
   * Writes subscriptions as a JSON string value instead of a nested object, so {"a":["x"]} is
   * written as "{\"a\":[\"x\"]}".
   */
  public static final class SubscriptionsSerializer extends StdSerializer<Object> {
    /**
     * Declares the handled type as Map<String, Set<String>> for Jackson, although serialize
     * accepts any Object and casts it.
     */
    private SubscriptionsSerializer() {
      super(TypeFactory.defaultInstance().constructMapType(Map.class,
          TypeFactory.defaultInstance().constructType(String.class),
          TypeFactory.defaultInstance()
              .constructCollectionType(Set.class, String.class)));
    }

    @Override
    public final void serialize(Object o, JsonGenerator jsonGenerator,
                                SerializerProvider serializerProvider) throws IOException {
      Map<String, Set<String>> subscriptions = (Map<String, Set<String>>) o;
      // A null or empty map is written as JSON null rather than as an empty string or "{}".
      if (subscriptions != null && !subscriptions.isEmpty()) {
        // A fresh ObjectMapper with default settings encodes the map, so the configuration of the
        // mapper serializing the request does not apply to the inner JSON.
        String stringValue = new ObjectMapper().writeValueAsString(subscriptions);
        jsonGenerator.writeString(stringValue);
      } else {
        jsonGenerator.writeNull();
      }
    }
  }

  public static class RouteSearchRequestBuilder {

    private final RoutingRequest request;
    private final int defaultLimit;
    private String region;

    /**
     * Serializes the enum with the given mapper to reuse its Jackson name mapping, falling back to
     * "UNKNOWN" if serialization throws.
     */
    private static String toModeName(ObjectMapper mapper, ModeOfTransport modeOfTransport) {
      String modeName = "UNKNOWN";
      try {
        String values = mapper.writeValueAsString(modeOfTransport);
        // Strips the surrounding quotes of the JSON string, e.g. "\"X\"" of length 3 gives
        // substring(1, 2), which is X.
        modeName = values.substring(1, values.length() - 1);
      } catch (JsonProcessingException ignore) {
        // Use the default
      }
      return modeName;
    }

    /**
     * Same quote-stripping conversion as toModeName, for the transport mode enum.
     */
    private static String toTransportModeName(ObjectMapper mapper,
                                              RoutingRequestTransportMode modeOfTransport) {
      String modeName = "UNKNOWN";
      try {
        String values = mapper.writeValueAsString(modeOfTransport);
        modeName = values.substring(1, values.length() - 1);
      } catch (JsonProcessingException ignore) {
        // Use the default
      }
      return modeName;
    }

    public RouteSearchRequestBuilder(RoutingRequest request) {
      this.request = request;
      // Result limit used whenever the request asks for zero or fewer results.
      this.defaultLimit = 5;
    }

    public final RouteSearchRequestBuilder setRegion(String region) {
      this.region = region;
      return this;
    }

    public final RouteSearchRequest build() {
      final ObjectMapper mapper = new ObjectMapper();

      // Both mode lists are merged into one set, so a name produced by both collapses to one
      // entry; e.g. modes [A] and transport modes [A, B] yield {A, B}.
      final Set<String> modes =
          Stream.concat(this.request.getModes().stream().map(modeOfTransport ->
                      RouteSearchRequestBuilder.toModeName(mapper, modeOfTransport)),
              this.request.getTransportModes().stream().map(modeOfTransport ->
                  RouteSearchRequestBuilder.toTransportModeName(mapper, modeOfTransport)))
              .collect(Collectors.toSet());

      // Only the wheelchair flag is mapped; otherwise accessibility stays null and is omitted from
      // the JSON.
      final String accessibility = request.withWheelChairAccessibility() ? "wheelchair" : null;

      // The fallback equals the no-arg constructor's language, so under NON_DEFAULT a language
      // matching the default locale is left out of the JSON.
      final String language = (request.getLanguage() == null)
          ? Locale.getDefault().getLanguage()
          : request.getLanguage();

      // E.g. a result limit of 0 or -3 becomes 5, while 12 stays 12.
      final int limit =
          (request.getResultLimit() <= 0) ? this.defaultLimit : request.getResultLimit();

      // from and to are dereferenced without checks, so both must be set; via is optional, and
      // when it is absent all four via arguments are null.
      final RouteRequestPoi from = request.getFrom();
      final RouteRequestPoi via = request.getVia();
      final RouteRequestPoi to = request.getTo();

      // region is whatever setRegion last stored, or null if it was never called.
      return new RouteSearchRequest(
          from.getId(), from.getName(), from.getLocation(), from.getUicId(),
          via == null ? null : via.getId(),
          via == null ? null : via.getName(),
          via == null ? null : via.getLocation(),
          via == null ? null : via.getUicId(),
          to.getId(), to.getName(), to.getLocation(), to.getUicId(),
          modes,
          this.request.getArriveByTimestamp(),
          this.request.getDepartAfterTimestamp(),
          this.request.getReturnArriveByTimestamp(),
          this.request.getReturnDepartAfterTimestamp(),
          this.request.getMobilityServices(),
          this.request.getNumAdults(),
          this.request.getNumChildren(),
          this.request.getSubscriptions(),
          accessibility,
          this.request.useDirectOnly(),
          this.request.isCancelledExcluded(),
          this.request.isIntermodal(),
          this.request.isLegReplacement(),
          language,
          region,
          limit,
          this.request.getAfter(),
          this.request.getBefore(),
          this.request.getRequestGroupId(),
          this.request.getRoutingConstraints());
    }
  }
}
