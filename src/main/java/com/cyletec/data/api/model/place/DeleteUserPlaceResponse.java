/*
 * Reads the response to a delete request on top of the inherited errors envelope. Its
 * "data.deleteUserPlace" value is read as a plain string.
 */
package com.cyletec.data.api.model.place;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteUserPlaceResponse extends ApiResponse {

  /**
   * Preset so a response without a "data" key still has a data object.
   */
  @JsonProperty("data")
  private final DeleteUserPlaceData data = new DeleteUserPlaceData(0);

  private DeleteUserPlaceResponse() {
    this(0);
  }

  public DeleteUserPlaceResponse(final int ignored) {
  }

  @SuppressWarnings("unused")
  @Immutable
  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class DeleteUserPlaceData {

    /**
     * Holds whatever string the server sends for this key; no accessor in this class returns it.
     */
    @JsonProperty("deleteUserPlace")
    private final String deleteUserPlace = null;

    private DeleteUserPlaceData() {
      this(0);
    }

    public DeleteUserPlaceData(final int ignored) {
    }
  }
}
