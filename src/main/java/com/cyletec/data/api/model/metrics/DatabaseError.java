package com.cyletec.data.api.model.metrics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import net.jcip.annotations.Immutable;

/**
 * Database failure.
 */
@Immutable
@JsonTypeName("DATABASE_ERROR")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class DatabaseError extends UnclassifiedError {

  @JsonProperty("database")
  private final String database;

  @JsonProperty("table")
  private final String table;

  /**
   * Gives Jackson an instance to populate, through the int constructor.
   */
  private DatabaseError() {
    this(0);
  }

  /**
   * The int argument only sets this signature apart from the private no-arg one; its value is
   * never read.
   */
  DatabaseError(int ignored) {
    super(Metric.MetricType.DATABASE_ERROR, null, "", null);
    this.database = "";
    this.table = null;
  }

  public static final class Builder extends ErrorBuilder<Builder> {

    protected Builder() {
      super(null);
    }
  }
}
