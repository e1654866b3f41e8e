/*
 * Reads the response to a create request, taking "data.newUserPlace" as a UserPlace2 on top of the
 * inherited errors.
 */
package com.cyletec.data.api.model.place;

import androidx.annotation.NonNull;

import com.cyletec.internal.UserPlace2;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewUserPlaceResponse extends ApiResponse {

  /**
   * Preset so the getter works when "data" is missing; an explicit null "data" leaves it null.
   */
  @JsonProperty("data")
  private final NewUserPlaceData data = new NewUserPlaceData(0);

  private NewUserPlaceResponse() {
    this(0);
  }

  public NewUserPlaceResponse(final int ignored) {
  }

  @NonNull
  public final UserPlace2 getNewUserPlace() {
    // Returns null when "data" is null or has no "newUserPlace", despite the NonNull annotation.
    return data == null ? null : data.newUserPlace;
  }

  @Immutable
  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class NewUserPlaceData {

    @JsonProperty("newUserPlace")
    private final UserPlace2 newUserPlace = null;

    private NewUserPlaceData() {
      this(0);
    }

    public NewUserPlaceData(final int ignored) {
    }
  }
}
