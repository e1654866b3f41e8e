/*
 * Immutable JSON record of authentication values: a vid with its jwt, an access token with its
 * expiry, and two deprecated rotation fields. Outside Jackson, instances come only from the shared
 * EMPTY token or the Builder, which copies an existing token and replaces fields, so changing a
 * token means building a new one. equals and hashCode both cover all six fields, so tokens can be
 * compared for change or used as map keys.
 */
package com.cyletec.internal;

import com.cyletec.model.api.data.JwtRotationResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Token {
    /**
     * All strings are null and both numbers 0; the no-argument Builder starts from it.
     */
    public static final Token EMPTY = new Token();

    @JsonProperty("accessToken")
    private final String accessToken;
    @JsonProperty("accessTokenExpiration")
    private final long accessTokenExpiration;
    @JsonProperty("identifierRotationTimestamp")
    @Deprecated
    private final long identifierRotationTimestamp;
    @JsonProperty("jwt")
    private final String jwt;
    @JsonProperty("rotationResult")
    @Deprecated
    private final JwtRotationResult rotationResult;
    @JsonProperty("vid")
    private final String vid;

    private Token() {
        this(null, null, 0, null, null, 0);
    }

    private Token(final String vid, final String jwt, final long accessTokenExpiration, final String accessToken,
                 final JwtRotationResult rotationResult, final long identifierRotationTimestamp) {
        this.vid = vid;
        this.jwt = jwt;
        this.accessTokenExpiration = accessTokenExpiration;
        this.accessToken = accessToken;
        this.rotationResult = rotationResult;
        this.identifierRotationTimestamp = identifierRotationTimestamp;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final long getAccessTokenExpiration() {
        return this.accessTokenExpiration;
    }

    @Deprecated
    public final long getIdentifierRotationTimestamp() {
        return this.identifierRotationTimestamp;
    }

    public final String getJwt() {
        return this.jwt;
    }

    @Deprecated
    public final JwtRotationResult getRotationResult() {
        return this.rotationResult;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other != null && this.getClass() == other.getClass()) {
            final var that = (Token) other;
            // Returns false as soon as any of the six fields differs and true only when all match,
            // the deprecated ones included, so two tokens differing only in rotationResult are
            // unequal.
            return !Objects.equals(this.vid, that.vid) || !Objects.equals(this.jwt, that.jwt) || this.accessTokenExpiration != that.accessTokenExpiration || this.identifierRotationTimestamp != that.identifierRotationTimestamp || !Objects.equals(this.accessToken, that.accessToken) || !Objects.equals(this.rotationResult, that.rotationResult) ? false : true;
        }
        return false;
    }

    public final String getVid() {
        return this.vid;
    }

    @Override
    public final int hashCode() {
        // Hashes the same six fields that equals compares, keeping the two consistent.
        return Objects.hash(this.vid, this.jwt, this.accessTokenExpiration, this.accessToken, this.rotationResult, this.identifierRotationTimestamp);
    }

    public static class Builder {
        private String accessToken;
        private long accessTokenExpiration;
        @Deprecated
        private long identifierRotationTimestamp;
        private String jwt;
        @Deprecated
        private JwtRotationResult rotationResult;
        private String vid;

        public Builder() {
            // Starts from EMPTY, so fields left unset build as null or 0.
            this(EMPTY);
        }

        /**
         * Copies every field, deprecated ones included, so a rebuilt token keeps whatever the
         * setters don't replace; for example, new Builder(t).setAccessToken(a, e).build() keeps
         * t's vid and jwt.
         */
        public Builder(final Token token) {
            this.vid = token.vid;
            this.jwt = token.jwt;
            this.accessTokenExpiration = token.accessTokenExpiration;
            this.accessToken = token.accessToken;
            this.rotationResult = token.rotationResult;
            this.identifierRotationTimestamp = token.identifierRotationTimestamp;
        }

        @Deprecated
        public final Builder setIdentifierRotationTimestamp(final long identifierRotationTimestamp) {
            this.identifierRotationTimestamp = identifierRotationTimestamp;
            return this;
        }

        @Deprecated
        public final Builder setRotationResult(final JwtRotationResult rotationResult) {
            this.rotationResult = rotationResult;
            return this;
        }

        /**
         * Token and expiry are set by one call, so a caller cannot replace one without supplying
         * the other.
         */
        public final Builder setAccessToken(final String accessToken, final long accessTokenExpiration) {
            this.accessToken = accessToken;
            this.accessTokenExpiration = accessTokenExpiration;
            return this;
        }

        /**
         * vid and jwt likewise change as a pair.
         */
        public final Builder setVidAndJwt(final String vid, final String jwt) {
            this.vid = vid;
            this.jwt = jwt;
            return this;
        }

        public final Token build() {
            return new Token(this.vid, this.jwt, this.accessTokenExpiration, this.accessToken, this.rotationResult, this.identifierRotationTimestamp);
        }
    }
}
