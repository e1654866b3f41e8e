/*
 * Immutable holder of a jwt and vid pair, built by Jackson from JSON in which both fields are
 * required and unknown fields are ignored. When it is serialized, fields that hold default values
 * such as null are left out.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Holds the session's jwt and vid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class JwtSession {
  @JsonProperty("jwt")
  private final String jwt;
  @JsonProperty("vid")
  private final String vid;

  @JsonCreator
  public JwtSession(@JsonProperty(value = "jwt", required = true) String jwt,
                    @JsonProperty(value = "vid", required = true) String vid) {
    this.jwt = jwt;
    this.vid = vid;
  }

  public final String getJwt() {
    return jwt;
  }

  public final String getVid() {
    return vid;
  }

}
