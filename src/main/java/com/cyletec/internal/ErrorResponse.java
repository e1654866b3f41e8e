package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Error body of a failed backend call. Two errors are equal when error and description match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class ErrorResponse {

  @JsonProperty("error")
  private final String error;

  @JsonProperty("error_description")
  private final String description;

  @JsonCreator
  public ErrorResponse(@JsonProperty("error") String error,
                       @JsonProperty("error_description") String description) {
    this.error = error;
    this.description = description;
  }

  public final String getError() {
    return error;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ErrorResponse that = (ErrorResponse) o;
    return Objects.equals(error, that.error) && Objects.equals(description, that.description);
  }

  @Override
  public int hashCode() {
    return Objects.hash(error, description);
  }
}
