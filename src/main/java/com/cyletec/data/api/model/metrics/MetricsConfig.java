/*
 * Holds the switches that decide whether metrics are collected, which MetricTypes are recorded and
 * the minimum network latency. Instances are built either from JSON or through Builder. Builder
 * starts from DEFAULT or from an existing config's values, lets setEnabled() change the master
 * switch, and build() passes everything through the private constructor. That constructor
 * normalises the latency and copies the type collection into the config's own set.
 */
package com.cyletec.data.api.model.metrics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.jcip.annotations.Immutable;

/**
 * Configuration of the metrics to record.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class MetricsConfig {

  /**
   * Disabled, with a 5-second minimum latency and every MetricType enabled; new Builder() starts
   * from these values.
   */
  public static final MetricsConfig DEFAULT = new MetricsConfig();

  /**
   * NON_ABSENT overrides class-level NON_DEFAULT here, so the set is written whenever it is
   * non-null, even when it is empty or holds every type.
   */
  @JsonInclude(JsonInclude.Include.NON_ABSENT)
  @JsonProperty("enabledMetrics")
  private final Set<Metric.MetricType> enabledMetrics = new HashSet<>();

  @JsonProperty("enabled")
  private final boolean enabled;

  @JsonProperty("minNetworkLatency")
  private final Duration minNetworkLatency;

  private MetricsConfig() {
    this(false, Duration.ofSeconds(5), Set.of(Metric.MetricType.values()));
  }

  private MetricsConfig(boolean enabled, Duration minNetworkLatency, Collection<Metric.MetricType> metricTypes) {
    this.enabled = enabled;
    // abs() makes the stored value non-negative, so -3s becomes 3s; a null duration throws
    // NullPointerException here.
    this.minNetworkLatency = minNetworkLatency.abs();
    // A null collection leaves the set empty, so isMetricEnabled() then returns false for every
    // type.
    if (metricTypes != null) {
      this.enabledMetrics.addAll(metricTypes);
    }
  }

  public final Duration getMinNetworkLatency() {
    return minNetworkLatency;
  }

  /**
   * Check whether a given metric type is enabled.
   *
   * @param metricType the metric type to test
   * @return true if value is required to be generated, false otherwise
   */
  public final boolean isMetricEnabled(Metric.MetricType metricType) {
    if (metricType == null) {
      return false;
    }
    // Reads only the type set and ignores the enabled flag; callers needing both must also check
    // isEnabled().
    return enabledMetrics.contains(metricType);
  }

  /**
   * Check whether metrics collection is enabled.
   *
   * @return true if any metrics should be collected
   */
  public final boolean isEnabled() {
    return enabled;
  }

  public final Builder toBuilder() {
    return new Builder(this);
  }

  public static class Builder {

    private boolean      enabled;
    private Duration     minNetworkLatency;
    @SuppressWarnings("rawtypes")
    private Set          enabledMetrics;

    public Builder() {
      this(DEFAULT);
    }

    /**
     * Set.copyOf makes an unmodifiable snapshot, and the constructor copies it again into a new
     * HashSet, so the builder and the built config share no set.
     */
    private Builder(MetricsConfig config) {
      this.enabled = config.enabled;
      this.minNetworkLatency = config.minNetworkLatency;
      this.enabledMetrics = Set.copyOf(config.enabledMetrics);
    }

    public final Builder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    @SuppressWarnings("unchecked")
    public final MetricsConfig build() {
      // Only the enabled flag can differ from the source config, because the latency and types
      // have no setters.
      return new MetricsConfig(
          enabled,
          minNetworkLatency,
          enabledMetrics
      );
    }
  }
}
