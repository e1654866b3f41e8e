/*
 * Reads the response to an update request, taking "data.updateUserPlace" as a UserPlace2 on top of
 * the inherited errors.
 */
package com.cyletec.data.api.model.place;

import androidx.annotation.NonNull;

import com.cyletec.internal.UserPlace2;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserPlaceResponse extends ApiResponse {

  /**
   * Preset so the getter works when "data" is missing; an explicit null "data" leaves it null.
   */
  @JsonProperty("data")
  private final UpdateUserPlaceData data = new UpdateUserPlaceData(0);

  private UpdateUserPlaceResponse() {
    this(0);
  }

  public UpdateUserPlaceResponse(final int ignored) {
  }

  @NonNull
  public final UserPlace2 getUpdateUserPlace() {
    // Returns null when "data" is null or lacks "updateUserPlace", even though the method is
    // marked NonNull.
    return data == null ? null : data.updateUserPlace;
  }

  @Immutable
  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class UpdateUserPlaceData {

    @JsonProperty("updateUserPlace")
    private final UserPlace2 updateUserPlace = null;

    private UpdateUserPlaceData() {
      this(0);
    }

    public UpdateUserPlaceData(final int ignored) {
    }
  }
}
