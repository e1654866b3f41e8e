package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.jcip.annotations.Immutable;

/**
 * Maps the json returned by the SDK's config, which contains all the info about
 * various url bases.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class ClientConfig {

  public static final String UNKNOWN_BASE_URL = "base url unknown";
  public static final String AGENT_URL_BASE = "http://agent_url_base";
  public static final String WAYPOINTS_URL_BASE = "http://waypoints_url_base";
  public static final String ROUTING_URL_BASE = "http://routing_url_base";
  public static final String ROUTES_URL_BASE = "http://routes_url_base";
  public static final String LIFEGRAPH_URL_BASE = "http://lifegraph_url_base";
  public static final String WALLET_URL_BASE = "http://wallet_url_base";
  public static final String GEOCODING_APP_URL_BASE = "http://geocoding_app_url_base";
  public static final String ROUTING_APP_URL_BASE = "http://routing_app_url_base";
  public static final String USER_PLACE_URL_BASE = "http://user_place_url_base";
  public static final String VEHICLE_URL_BASE = "http://vehicle_url_base";
  public static final String VOUCHER_URL_BASE = "http://voucher_url_base";
  public static final String FACT_URL_BASE = "http://fact_url_base";
  public static final String ATTACH_URL_BASE = "http://attach_url_base";
  public static final String DASHBOARD_URL_BASE = "http://dashboard_url_base";
  public static final String TIMELINE_URL_BASE = "http://timeline_url_base";
  public static final String PROFILE_URL_BASE = "http://profile_url_base";
  public static final String METRICS_URL_BASE = "http://metrics_url_base";
  public static final String BOOKMARK_URL_BASE = "http://bookmark_url_base";
  public static final String AUTH_URL_BASE = "http://auth_url_base";
  public static final String SENSING_URL_BASE = "http://sensing_url_base";
  public static final String DEVICE_URL_BASE = "http://device_url_base";
  public static final String METRICS_APP_URL_BASE = "http://metrics_app_url_base";
  public static final String BROADCAST_URL_BASE = "http://broadcast_url_base";
  /**
   * Strings with this prefix are reduced to their bare key by stripScheme before they reach the
   * map.
   */
  private static final String HTTP_PREFIX = "http://";

  /**
   * A ConcurrentHashMap rejects null keys and values, so a null value from JSON or from the
   * constructor map throws instead of being stored.
   */
  @JsonUnwrapped
  private final Map<String, String> unknownProperties = new ConcurrentHashMap<>();

  @JsonProperty("client_id")
  private final String clientId;

  @JsonProperty("device_identifier_disabled")
  private final boolean deviceIdentifierDisabled;

  @JsonProperty("data")
  private final LegalInfo data;

  /**
   * Used by Jackson.
   */
  private ClientConfig() {
    // Starts with an empty client id, the flag false, and no legal info; Jackson then fills the
    // annotated fields and the unknown keys.
    this("", false, null, null);
  }

  public ClientConfig(String clientId, boolean disableDeviceIdentifier,
      Map<String, String> unknownProperties, LegalInfo legalInfo) {
    this.clientId = clientId;
    this.deviceIdentifierDisabled = disableDeviceIdentifier;
    // A null map leaves the property map empty. Otherwise its entries are copied, so later changes
    // to the caller's map do not show here.
    if (unknownProperties != null) {
      this.unknownProperties.putAll(unknownProperties);
    }
    this.data = legalInfo;
  }

  /**
   * Allows Jackson to populate this json object with unknown properties.
   */
  @JsonAnySetter
  private void putUnknownProperty(String key, String value) {
    // Jackson calls this for each JSON key that has no matching field, for example a
    // "routing_url_base" key read from the JSON.
    this.unknownProperties.put(key, value);
  }

  private String stripScheme(String urlWithPrefix) {
    return urlWithPrefix.replaceFirst("^https?://", "");
  }

  public Map<String, String> getUnknownProperties() {
    // Callers get a read-only view, so they cannot add or remove entries.
    return Collections.unmodifiableMap(this.unknownProperties);
  }

  public boolean hasUrl(String urlWithPrefix) {
    return this.unknownProperties.containsKey(stripScheme(urlWithPrefix));
  }

  public String getClientId() {
    return clientId;
  }

  public String getUrl(String urlWithPrefix) {
    // Returns null when the stripped key is absent. Call hasUrl first to tell a missing key apart
    // from a present one.
    return unknownProperties.get(stripScheme(urlWithPrefix));
  }

  public LegalInfo getLegalInfo() {
    return data;
  }

  public boolean isDeviceIdentifierDisabled() {
    return deviceIdentifierDisabled;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ClientConfig that = (ClientConfig) o;

    // Compares all four fields. The map is compared by its entries, not by its identity.
    return deviceIdentifierDisabled == that.deviceIdentifierDisabled
        && Objects.equals(clientId, that.clientId)
        && unknownProperties.equals(that.unknownProperties)
        && Objects.equals(data, that.data);
  }

  @Override
  public int hashCode() {
    // Leaves out the boolean flag. Configs that differ only in that flag share a hash but still
    // compare unequal.
    return Objects.hash(clientId, unknownProperties, data);
  }
}
