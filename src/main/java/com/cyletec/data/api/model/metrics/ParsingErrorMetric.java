/*
 * Records a failure to parse data into a target class, serialized under the type name
 * PARSING_ERROR. The Builder hands the IOException to ErrorBuilder, which supplies the inherited
 * message and stackTrace fields, and build adds the comment and the target class name.
 */
package com.cyletec.data.api.model.metrics;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.IOException;

import net.jcip.annotations.Immutable;

@Immutable
@JsonTypeName("PARSING_ERROR")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class ParsingErrorMetric extends UnclassifiedError {

  @JsonProperty("targetClass")
  private final String targetClass;

  /**
   * Used by Jackson when reading; the empty error message is also the default that NON_DEFAULT
   * leaves out when writing.
   */
  private ParsingErrorMetric() {
    this(null, "", null, null);
  }

  ParsingErrorMetric(final String comment, final String errorMessage, final String stackTrace, final String targetClassName) {
    super(MetricType.PARSING_ERROR, comment, errorMessage, stackTrace);
    this.targetClass = targetClassName;
  }

  public static final class Builder extends UnclassifiedError.ErrorBuilder<Builder> {

    private String targetClassName;

    /**
     * Sets the comment, not the error message taken from the exception.
     */
    public final Builder withMessage(final String comment) {
      this.comment = comment;
      return this;
    }

    public Builder(@NonNull final IOException ioException) {
      super(ioException);
    }

    /**
     * getSimpleName drops the package, so a nested class gives only its own name, and an anonymous
     * class gives an empty string.
     */
    public final Builder withTargetClass(@NonNull final Class<?> clazz) {
      this.targetClassName = clazz.getSimpleName();
      return this;
    }

    /**
     * targetClassName is null unless withTargetClass was called first.
     */
    @NonNull
    public final ParsingErrorMetric build() {
      return new ParsingErrorMetric(comment, message, stackTrace, targetClassName);
    }
  }
}
