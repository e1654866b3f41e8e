package com.cyletec.internal;

import com.cyletec.data.json.InstantSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;

import net.jcip.annotations.Immutable;

@Immutable
public class Timestamps {

  /**
   * Built by the private constructor, so both instants are Instant.EPOCH rather than null.
   */
  public static final Timestamps EMPTY = new Timestamps();

  @JsonProperty("createdAt")
  @JsonSerialize(using = InstantSerializer.class)
  private final Instant createdAt;

  @JsonProperty("sentAt")
  @JsonSerialize(using = InstantSerializer.class)
  private final Instant sentAt;

  private Timestamps() {
    this(Instant.EPOCH, Instant.EPOCH);
  }

  /**
   * Neither argument is checked, so null instants are stored as given.
   */
  public Timestamps(Instant createdAt, Instant sentAt) {
    this.createdAt = createdAt;
    this.sentAt = sentAt;
  }
}
