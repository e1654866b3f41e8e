/*
 * Describes a failed network call as an immutable error metric with type NETWORK_ERROR that adds
 * status code, host and path to UnclassifiedError's fields. Each of the Builder's three
 * constructors fills all three values from a different source: an OkHttp call with its error
 * response, an Android Uri with a status code, or a call that threw IOException. build() then
 * copies these together with the comment, message and stack trace.
 */
package com.cyletec.data.api.model.metrics;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.IOException;
import java.util.Objects;

import net.jcip.annotations.Immutable;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Failure of a network call.
 */
@Immutable
@JsonTypeName("NETWORK_ERROR")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class NetworkError extends UnclassifiedError {

  /**
   * 0 marks a failure with no HTTP response, and it is also the no-arg default.
   */
  @JsonProperty("statusCode")
  private final int statusCode;

  @JsonProperty("host")
  private final String host;

  @JsonProperty("path")
  private final String path;

  private NetworkError() {
    this(null, "", null, 0, "", null);
  }

  NetworkError(String comment, String errorMessage, String stackTrace, int statusCode, String host,
               String path) {
    super(Metric.MetricType.NETWORK_ERROR, comment, errorMessage, stackTrace);
    this.statusCode = statusCode;
    this.host = host;
    this.path = path;
  }

  public static final class Builder extends ErrorBuilder<Builder> {

    private final int    statusCode;
    private final String host;
    private final String path;

    /**
     * Error originated from failure response to a given web request.
     */
    public Builder(Call call, Response response) {
      // Uses the HTTP reason phrase from the response as the error message, with no stack trace.
      super(response.message(), null);
      final HttpUrl url = call.request().url();
      // host() from OkHttp holds the hostname only, without port or user info.
      this.host = (url.host());
      this.path = url.encodedPath();
      statusCode = response.code();
    }

    /**
     * Error originated from a failed request to the given URI.
     */
    public Builder(int statusCode, Uri uri) {
      // Every metric from this constructor carries the same fixed message and no stack trace.
      super("Nudge details request failure", null);
      this.statusCode = statusCode;
      // Uri authority can include user info and port, unlike HttpUrl.host(); a null authority
      // becomes an empty string.
      this.host = Objects.requireNonNullElse(uri.getAuthority(), "");
      // Uri.getPath() may be null, and that is stored as is.
      this.path = uri.getPath();
    }

    /**
     * Error originated from an I/O failure of the given call.
     */
    public Builder(Call call, IOException e) {
      // The message (or "" if the exception had none) and the stack trace text come from the
      // exception.
      super(e);
      final HttpUrl url = call.request().url();
      this.host = url.host();
      this.path = url.encodedPath();
      statusCode = 0;
    }

    /**
     * The comment is null unless a setter on the base builder assigned it.
     */
    public final NetworkError build() {
      return new NetworkError(comment, message, stackTrace, statusCode, host, path);
    }
  }
}
