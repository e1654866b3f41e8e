/*
 * Records how one HTTP call performed, as a metric that Jackson serializes under the type name
 * NETWORK_LATENCY. The Builder reads host, path and request size from the OkHttp Call and status
 * code and response size from the Response, takes the timing values through its with-methods, and
 * build copies everything into a new immutable metric. Because of the class-level NON_DEFAULT
 * rule, a field is left out of the JSON when it equals the value the private no-arg constructor
 * gives it.
 */
package com.cyletec.data.api.model.metrics;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.IOException;

import net.jcip.annotations.Immutable;

import okhttp3.Call;
import okhttp3.Response;

@Immutable
@JsonTypeName("NETWORK_LATENCY")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class NetworkLatencyMetric extends Metric {

  @JsonProperty("statusCode")
  private final int statusCode;

  @JsonProperty("host")
  private final String host;

  @JsonProperty("path")
  private final String path;

  @JsonProperty("connectionTime")
  private final long connectionTime;

  @JsonProperty("dnsLookupTime")
  private final long dnsLookupTime;

  @JsonProperty("requestTime")
  private final long requestTime;

  @JsonProperty("totalTime")
  private final long totalTime;

  @JsonProperty("requestSize")
  private final long requestSize;

  @JsonProperty("responseSize")
  private final long responseSize;

  /**
   * Used by Jackson when reading. Its values are also the defaults that NON_DEFAULT compares
   * against: a responseSize of -1 or an empty host is omitted when writing, while a responseSize
   * of 0 (no body) is written.
   */
  private NetworkLatencyMetric() {
    this(null, 0, "", null, 0, 0, 0, 0, -1, -1);
  }

  /**
   * Reached from Builder.build; the metric type is fixed here rather than taken from the caller.
   */
  NetworkLatencyMetric(final String comment, final int statusCode, final String host, final String path,
      final long connectionTime, final long dnsLookupTime, final long requestTime, final long totalTime,
      final long requestSize, final long responseSize) {
    super(MetricType.NETWORK_LATENCY, comment);
    this.statusCode = statusCode;
    this.host = host;
    this.path = path;
    this.connectionTime = connectionTime;
    this.dnsLookupTime = dnsLookupTime;
    this.requestTime = requestTime;
    this.totalTime = totalTime;
    this.requestSize = requestSize;
    this.responseSize = responseSize;
  }

  public final long getTotalTime() {
    return totalTime;
  }

  /**
   * The only public constructor needs both the Call and its Response. A timing that is never set
   * stays 0 in the built metric.
   */
  public static final class Builder extends BaseBuilder<Builder> {

    private final String host;

    private final String path;

    private final long requestSize;

    private int statusCode;

    private long connectionTime;

    private long dnsLookupTime;

    private long requestTime;

    private long totalTime;

    private long responseSize;

    /**
     * Assigns the request-side final fields. encodedPath keeps percent-encoding and excludes the
     * query string, so "/a%20b?x=1" gives "/a%20b".
     */
    private Builder(@NonNull final Call call) {
      final var httpUrl = call.request().url();
      host = httpUrl.host();
      path = httpUrl.encodedPath();
      requestSize = getRequestSize(call);
    }

    /**
     * Delegates to the Call constructor first, so the request-side fields are set before the
     * response-side fields.
     */
    public Builder(@NonNull final Call call, @NonNull final Response response) {
      this(call);
      statusCode = response.code();
      responseSize = getResponseSize(response);
    }

    public final Builder withConnectionTime(final long connectionTime) {
      this.connectionTime = connectionTime;
      return this;
    }

    /**
     * Can be called more than once; each call returns a new metric holding the builder's current
     * values.
     */
    @NonNull
    public final NetworkLatencyMetric build() {
      return new NetworkLatencyMetric(
          comment,
          statusCode,
          host,
          path,
          connectionTime,
          dnsLookupTime,
          requestTime,
          totalTime,
          requestSize,
          responseSize);
    }

    public final Builder withDnsLookupTime(final long dnsLookupTime) {
      this.dnsLookupTime = dnsLookupTime;
      return this;
    }

    public final Builder withRequestTime(final long requestTime) {
      this.requestTime = requestTime;
      return this;
    }

    public final Builder withTotalTime(final long totalTime) {
      this.totalTime = totalTime;
      return this;
    }

    // 0 when there is no body, -1 when its length cannot be determined
    private static long getRequestSize(@NonNull final Call call) {
      try {
        final var requestBody = call.request().body();
        return requestBody == null ? 0 : requestBody.contentLength();
      } catch (final IOException ioException) {
        return -1;
      }
    }

    /**
     * OkHttp's ResponseBody.contentLength returns -1 when the length is unknown, for example with
     * a chunked body; a response without a body gives 0.
     */
    private static long getResponseSize(@NonNull final Response response) {
      final var responseBody = response.body();
      return responseBody == null ? 0 : responseBody.contentLength();
    }
  }
}
