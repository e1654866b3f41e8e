/*
 * Jackson-built wrapper around a CommunityMessage. templateVersionedType and details are both
 * required in the JSON, but only details is stored, and EMPTY offers a ready instance built from
 * CommunityMessage.EMPTY.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Versioned template holding its details; the type is read but not kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class VersionedTemplate {
  public static final VersionedTemplate EMPTY = new VersionedTemplate(
      "",
      CommunityMessage.EMPTY
  );

  private final CommunityMessage details;

  @JsonCreator
  public VersionedTemplate(
      @JsonProperty(value = "templateVersionedType", required = true) String type,
      @JsonProperty(value = "details", required = true) CommunityMessage details) {
    this.details = details;
  }

  public final CommunityMessage getDetails() {
    return details;
  }
}
