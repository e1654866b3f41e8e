/*
 * Base for error metrics: it adds an error message and stack trace to Metric and routes JSON
 * reading to the database, file, network and parsing error classes by "type". ErrorBuilder holds
 * the final message and stack trace for every error builder, and can take them directly or derive
 * both from a Throwable. The public Builder here always produces type UNCLASSIFIED_ERROR, while
 * subclasses call the package-private constructor with their own types.
 */
package com.cyletec.data.api.model.metrics;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Unspecified failure.
 */
@Immutable
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = UnclassifiedError.class, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
    // A "type" string that matches none of these subtypes falls back to UnclassifiedError through
    // defaultImpl.
    @JsonSubTypes.Type(DatabaseError.class),
    @JsonSubTypes.Type(FileStorageError.class),
    @JsonSubTypes.Type(NetworkError.class),
    @JsonSubTypes.Type(ParsingErrorMetric.class),
})
@JsonTypeName(value = "UNCLASSIFIED_ERROR")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class UnclassifiedError extends Metric {

  @JsonProperty("errorMessage")
  private final String errorMessage;

  @JsonProperty("stackTrace")
  private final String stackTrace;

  // Jackson defaults: type UNCLASSIFIED_ERROR, no comment, empty message and no stack trace.
  private UnclassifiedError() {
    this(MetricType.UNCLASSIFIED_ERROR, null, "", null);
  }

  UnclassifiedError(MetricType type, String comment, String errorMessage, String stackTrace) {
    super(type, comment);
    this.errorMessage = errorMessage;
    this.stackTrace = stackTrace;
  }

  protected static abstract class ErrorBuilder<T extends ErrorBuilder<T>> extends Metric.BaseBuilder<T> {

    protected final String message;
    protected final String stackTrace;

    protected ErrorBuilder(String message, String stackTrace) {
      this.message = message;
      this.stackTrace = stackTrace;
    }

    /**
     * A null getMessage() becomes "", and the stack trace text comes from android.util.Log; the
     * error itself must be non-null.
     */
    protected ErrorBuilder(Throwable error) {
      this(Objects.requireNonNullElse(error.getMessage(), ""), Log.getStackTraceString(error));
    }
  }

  public static class Builder extends ErrorBuilder<Builder> {

    public Builder(String message, String stackTrace) {
      super(message, stackTrace);
    }

    public Builder(Throwable error) {
      super(error);
    }

    /**
     * Sets the comment, not the error message, which stays as given to the constructor.
     */
    public final Builder setMessage(String message) {
      comment = message;
      return this;
    }

    /**
     * Always uses UNCLASSIFIED_ERROR, so builders in the subclasses must provide their own
     * build().
     */
    public final UnclassifiedError build() {
      return new UnclassifiedError(MetricType.UNCLASSIFIED_ERROR, comment, message, stackTrace);
    }

    /**
     * Returns this builder typed as its Metric.BaseBuilder base.
     */
    protected final Metric.BaseBuilder<Builder> self() {
      return this;
    }
  }
}
