package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import net.jcip.annotations.Immutable;

/**
 * Unknown JSON fields are skipped, and null fields are not written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Immutable
public final class BookmarkKeys {

  /**
   * All three fields are null, so serialising it writes no key, hash or details.
   */
  public static final BookmarkKeys EMPTY = new BookmarkKeys();

  @JsonProperty("key")
  private final String key;

  @JsonProperty("hash")
  private final String hash;

  /**
   * The fields of details are written flat into this object, beside key and hash.
   */
  @JsonUnwrapped
  private final ClientConfig details;

  private BookmarkKeys() {
    this(null, null, null);
  }

  public BookmarkKeys(String key, String hash, ClientConfig details) {
    this.key = key;
    this.hash = hash;
    this.details = details;
  }

  public final ClientConfig getDetails() {
    return details;
  }

  public final String getHash() {
    return hash;
  }

  public final String getKey() {
    return key;
  }
}
