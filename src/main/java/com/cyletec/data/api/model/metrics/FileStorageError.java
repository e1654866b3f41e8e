/*
 * Describes a failed file operation as an immutable error metric with type FILE_STORAGE_ERROR that
 * adds a filename to UnclassifiedError's message and stack trace. The Builder takes either a plain
 * message, which leaves the stack trace null, or a Throwable, from which ErrorBuilder derives
 * both. Optional setters add a comment and filename before build() copies everything.
 */
package com.cyletec.data.api.model.metrics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import net.jcip.annotations.Immutable;

/**
 * Failure to access or manipulate a file.
 */
@Immutable
@JsonTypeName("FILE_STORAGE_ERROR")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class FileStorageError extends UnclassifiedError {

  /**
   * Empty string by default, both after JSON reading and in a builder that never had setFilename()
   * called.
   */
  @JsonProperty("filename")
  private final String filename;

  private FileStorageError() {
    this(null, "", null, "");
  }

  FileStorageError(String comment, String errorMessage, String stackTrace, String filename) {
    super(Metric.MetricType.FILE_STORAGE_ERROR, comment, errorMessage, stackTrace);
    this.filename = filename;
  }

  public static final class Builder extends ErrorBuilder<Builder> {

    private String filename = "";

    /**
     * A message with no stack trace.
     */
    public Builder(String message) {
      super(message, null);
    }

    /**
     * The message and stack trace come from the throwable through ErrorBuilder.
     */
    public Builder(Throwable error) {
      super(error);
    }

    /**
     * Writes the comment, not the error message; the error message is final and fixed by the
     * constructor.
     */
    public final Builder setMessage(String message) {
      comment = message;
      return this;
    }

    public final FileStorageError build() {
      // The comment field feeds comment, and the message field feeds errorMessage.
      return new FileStorageError(comment, message, stackTrace, filename);
    }

    public final Builder setFilename(String filename) {
      this.filename = filename;
      return this;
    }

    /**
     * Returns this builder typed as its Metric.BaseBuilder base.
     */
    protected final Metric.BaseBuilder<Builder> self() {
      return this;
    }
  }
}
