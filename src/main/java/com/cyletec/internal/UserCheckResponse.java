/*
 * Deserialization target for a user check response: Jackson reads the required "data" field into a
 * UserCheckResult and ignores unknown fields, and getCheckResult returns that result unchanged.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.account.UserCheckResult;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Represents service response about user info.
 * Used for response deserialization
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class UserCheckResponse extends BaseRecord {

  private final UserCheckResult checkResult;

  @JsonCreator
  public UserCheckResponse(
          @JsonProperty(value = "data", required = true) UserCheckResult checkResult) {

    this.checkResult = checkResult;
  }

  public final UserCheckResult getCheckResult() {
    return checkResult;
  }
}
