/*
 * Holds a token response that Jackson parses from snake_case JSON keys. Unknown keys are ignored,
 * and on output any field left at its default is skipped. Only the token string and the expiry are
 * exposed.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class AccessToken extends BaseRecord {

  @JsonProperty("access_token")
  private final String accessToken = null;

  @JsonProperty("token_type")
  private final String tokenType = null;

  @JsonProperty("expires_in")
  private final int expiresIn;

  @JsonProperty("scope")
  private final String scope = null;

  /**
   * The no-argument constructor sets the expiry to 0.
   */
  private AccessToken() {
    this(0);
  }

  public AccessToken(final int expiresIn) {
    this.expiresIn = expiresIn;
  }

  public final String getAccessToken() {
    return this.accessToken;
  }

  public final int getExpiresIn() {
    return this.expiresIn;
  }
}
