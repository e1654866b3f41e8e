/*
 * Reads the response to a block request, taking "data.blockUserPlace" as a UserPlace2 on top of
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
public class BlockUserPlaceResponse extends ApiResponse {

  /**
   * Preset so the getter works when "data" is missing; an explicit null "data" leaves it null.
   */
  @JsonProperty("data")
  private final BlockUserPlaceData data = new BlockUserPlaceData(0);

  private BlockUserPlaceResponse() {
    this(0);
  }

  public BlockUserPlaceResponse(final int ignored) {
  }

  @NonNull
  public final UserPlace2 getBlockUserPlace() {
    // Returns null when "data" is null or lacks "blockUserPlace", despite the NonNull annotation.
    return data == null ? null : data.blockUserPlace;
  }

  @Immutable
  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class BlockUserPlaceData {

    @JsonProperty("blockUserPlace")
    private final UserPlace2 blockUserPlace = null;

    private BlockUserPlaceData() {
      this(0);
    }

    public BlockUserPlaceData(final int ignored) {
    }
  }
}
