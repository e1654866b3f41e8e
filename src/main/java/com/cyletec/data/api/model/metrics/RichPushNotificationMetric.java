/*
 * Records the title and body of a rich push notification, serialized under the type name
 * RICH_PUSH_NOTIFICATION. The Builder turns null input into empty strings, so metrics it builds
 * never carry a null title or body.
 */
package com.cyletec.data.api.model.metrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
@JsonTypeName("RICH_PUSH_NOTIFICATION")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class RichPushNotificationMetric extends Metric {

  @JsonProperty("title")
  private final String title;

  /**
   * On reading, a "message" key also fills this field; on writing, the key is always "body".
   */
  @JsonProperty("body")
  @JsonAlias("message")
  private final String body;

  /**
   * Empty strings match the Builder's defaults, so with NON_DEFAULT an empty title or body is
   * omitted when writing.
   */
  private RichPushNotificationMetric() {
    this(null, "", "");
  }

  RichPushNotificationMetric(final String comment, final String title, final String body) {
    super(MetricType.RICH_PUSH_NOTIFICATION, comment);
    this.title = title;
    this.body = body;
  }

  public static final class Builder extends BaseBuilder<Builder> {

    private String title = "";

    private String body = "";

    /**
     * Both values are replaced together, and a null for either becomes "".
     */
    public final Builder withTitleAndBody(@Nullable final String title, @Nullable final String body) {
      this.title = Objects.requireNonNullElse(title, "");
      this.body = Objects.requireNonNullElse(body, "");
      return this;
    }

    @NonNull
    public final RichPushNotificationMetric build() {
      return new RichPushNotificationMetric(comment, title, body);
    }
  }
}
