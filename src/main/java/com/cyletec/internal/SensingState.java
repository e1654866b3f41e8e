package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;

import java.util.Objects;

/**
 * Immutable snapshot of one sensing state; equality covers identity and status, not timing or
 * confidence.
 */
public class SensingState {

  private final String identifier;
  private final String label;
  private final LegEndType kind;
  private final JourneyEventType source;
  private final boolean stationary;
  private final boolean active;
  private final long timestampMillis;
  private final Confidence confidence;
  private final boolean enabled;

  public SensingState(String identifier, String label, LegEndType kind, JourneyEventType source,
                      boolean stationary, boolean active, long timestampMillis, Confidence confidence,
                      boolean enabled) {
    this.identifier = identifier;
    this.label = label;
    this.kind = kind;
    this.source = source;
    this.stationary = stationary;
    this.active = active;
    this.timestampMillis = timestampMillis;
    this.confidence = confidence;
    this.enabled = enabled;
  }

  public final Confidence getConfidence() {
    return confidence;
  }

  public final JourneyEventType getSource() {
    return source;
  }

  public final String getIdentifier() {
    return identifier;
  }

  public final LegEndType getKind() {
    return kind;
  }

  public final String getLabel() {
    return label;
  }

  /**
   * timestampMillis, confidence and enabled are left out, so states differing only in those
   * compare equal.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof keeps equality symmetric if a subclass is ever compared.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SensingState that = (SensingState) o;
    // kind and source are compared by reference; label may be null.
    return !(!identifier.equals(that.identifier)
        || stationary != that.stationary
        || active != that.active
        || !Objects.equals(label, that.label)
        || kind != that.kind
        || source != that.source);
  }

  public final long getTimestampMillis() {
    return timestampMillis;
  }

  public final boolean isStationary() {
    return stationary;
  }

  public final boolean isActive() {
    return active;
  }

  /**
   * Hashes exactly the six fields equals compares; change both together.
   */
  @Override
  public final int hashCode() {
    return Objects.hash(identifier, label, kind, source, stationary, active);
  }

  public final boolean isEnabled() {
    return enabled;
  }
}
