/*
 * Reads the list of user places from "data.getUserPlaces" on top of the inherited errors. A
 * missing "data" key or list key gives an empty list.
 */
package com.cyletec.data.api.model.place;

import androidx.annotation.NonNull;

import com.cyletec.internal.UserPlace2;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserPlacesResponse extends ApiResponse {

  @JsonProperty("data")
  private final PlacesData data = new PlacesData(0);

  private GetUserPlacesResponse() {
    this(0);
  }

  public GetUserPlacesResponse(final int ignored) {
  }

  /**
   * Returns the stored list itself rather than a copy, and a new empty list when "data" is null.
   * An explicit null "getUserPlaces" value still comes back as null.
   */
  @NonNull
  public final List<UserPlace2> getUserPlaces() {
    if (data == null) {
      return new ArrayList<>();
    }
    return data.userPlaces;
  }

  @Immutable
  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class PlacesData {

    /**
     * The JSON key is "getUserPlaces", not "userPlaces".
     */
    @JsonProperty("getUserPlaces")
    private final List<UserPlace2> userPlaces = new ArrayList<>();

    private PlacesData() {
      this(0);
    }

    public PlacesData(final int ignored) {
    }
  }
}
