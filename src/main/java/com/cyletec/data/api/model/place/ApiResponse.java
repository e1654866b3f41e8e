/*
 * Base envelope for the place responses: it reads the "errors" array into ErrorEntry objects, and
 * each subclass adds its own "data" field. Subclasses and nested types give their final fields
 * default values in their declarations, and Jackson fills them by reflection when it reads.
 */
package com.cyletec.data.api.model.place;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse {

  /**
   * Starts empty, so getErrors returns an empty list when the response has no "errors" key.
   */
  @JsonProperty("errors")
  private final List<ErrorEntry> errors = new ArrayList<>();

  protected ApiResponse() {
  }

  @NonNull
  public final List<ErrorEntry> getErrors() {
    // Read-only view over the field itself, not a copy.
    return Collections.unmodifiableList(errors);
  }

  @Immutable
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ErrorEntry {

    /**
     * Null is not a compile-time constant, so getMessage reads the field and sees the value
     * Jackson wrote, not a value inlined by the compiler.
     */
    @JsonProperty("message")
    private final String message = null;

    @JsonProperty("extensions")
    private final ErrorExtensions extensions = null;

    private ErrorEntry() {
      this(0);
    }

    /**
     * The int argument is never read.
     */
    public ErrorEntry(final int ignored) {
    }

    public final String getMessage() {
      return message;
    }
  }

  @Immutable
  @JsonIgnoreProperties(ignoreUnknown = true)
  static class ErrorExtensions {

    @JsonProperty("classification")
    private final ErrorClassification classification = null;

    private ErrorExtensions() {
      this(0);
    }

    ErrorExtensions(final int ignored) {
    }
  }

  /**
   * Each constant is read from the exact string in its JsonProperty, for example "ValidationError"
   * becomes VALIDATION_ERROR.
   */
  public enum ErrorClassification {

    @JsonProperty("InvalidSyntax")
    INVALID_SYNTAX,

    @JsonProperty("ValidationError")
    VALIDATION_ERROR,

    @JsonProperty("DataFetchingException")
    DATA_FETCHING_EXCEPTION,

    @JsonProperty("NullValueInNonNullableField")
    NULL_VALUE_IN_NON_NULLABLE_FIELD,

    @JsonProperty("OperationNotSupported")
    OPERATION_NOT_SUPPORTED,

    @JsonProperty("ExecutionAborted")
    EXECUTION_ABORTED
  }
}
