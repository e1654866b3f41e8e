package com.cyletec.internal;

import com.cyletec.model.api.data.MonitoringStrategy;
import com.cyletec.model.domain.account.TermsVersion;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Data class for updating the user's profile data about his device and account.
 */
@JsonIgnoreProperties(
        ignoreUnknown = true)
@JsonInclude(
        value = JsonInclude.Include.NON_NULL)
public class DeviceRegistration {

    /**
     * Empty singleton used to easily treat a null deviceRegistration case.
     */
    public static final DeviceRegistration EMPTY = new DeviceRegistration();

    /**
     * The class-level NON_NULL rule leaves null reference fields out of the JSON. The two
     * primitive flags are always written, and are written as false when never set.
     */
    @JsonProperty(value = "platform")
    private final String platform;

    @JsonProperty(value = "pushToken")
    private final String pushToken;

    @JsonProperty(value = "clientId")
    private final String clientId;

    @JsonProperty(value = "collectLocations")
    private final boolean collectLocations;

    /**
     * Either key is accepted on input, but output always uses enableContextProcessing.
     */
    @JsonAlias(value = {"contextProcessingEnabled"})
    @JsonProperty(value = "enableContextProcessing")
    private final boolean contextProcessingEnabled;

    @JsonProperty(value = "termsAndConditionsVersion")
    private final TermsVersion termsVersion;

    @JsonProperty(value = "language")
    private final String language;

    @JsonProperty(value = "sdkMonitoringStrategy")
    private final MonitoringStrategy monitoringStrategy;

    /**
     * Used for Jackson and for EMPTY. Every reference field is null and both flags are false.
     */
    private DeviceRegistration() {

        this(null, null, null, false, false, null, null, null);
    }

    /**
     * Create a data object which could used for update user profile remotely.
     *
     * @param platform
     *         {@link String} platform name
     * @param pushToken
     *         {@link String} value of token ID
     * @param clientId
     *         {@link String} client ID
     * @param collectLocations
     *         flag inform if location of user should be collected
     * @param contextProcessingEnabled
     *         flag informing if context processing is enabled
     * @param termsVersion
     *         {@link TermsVersion} version of terms and conditions
     * @param language
     *         {@link java.util.Locale#getLanguage()}
     * @param monitoringStrategy
     *         {@link MonitoringStrategy} monitoring strategy of the SDK
     */
    public DeviceRegistration(final String platform, final String pushToken, final String clientId,
                              final boolean collectLocations, final boolean contextProcessingEnabled,
                              final TermsVersion termsVersion, final String language,
                              final MonitoringStrategy monitoringStrategy) {
        this.platform = platform;
        this.pushToken = pushToken;
        this.clientId = clientId;
        this.collectLocations = collectLocations;
        this.contextProcessingEnabled = contextProcessingEnabled;
        this.termsVersion = termsVersion;
        this.language = language;
        this.monitoringStrategy = monitoringStrategy;
    }

    /**
     * Return the client id.
     *
     * @return String with client id
     */
    public final String getClientId() {
        return clientId;
    }

    /**
     * Return the language.
     *
     * @return String with language name
     */
    public final String getLanguage() {
        return language;
    }

    /**
     * Return the monitoring strategy.
     *
     * @return {@link MonitoringStrategy} value
     */
    public final MonitoringStrategy getMonitoringStrategy() {
        return monitoringStrategy;
    }

    /**
     * Return the platform value.
     *
     * @return String with the platform name
     */
    public final String getPlatform() {
        return platform;
    }

    /**
     * Return push token value if set.
     *
     * @return String value of push token
     */
    public final String getPushToken() {
        return pushToken;
    }

    /**
     * Requires an exact class match, so an instance of a subclass never equals a
     * DeviceRegistration. All eight fields take part in the comparison.
     */
    @Override
    public final boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final DeviceRegistration that = (DeviceRegistration) o;
        return collectLocations == that.collectLocations && contextProcessingEnabled == that.contextProcessingEnabled
                && Objects.equals(platform, that.platform) && Objects.equals(pushToken, that.pushToken)
                && Objects.equals(clientId, that.clientId) && Objects.equals(termsVersion, that.termsVersion)
                && Objects.equals(language, that.language) && monitoringStrategy == that.monitoringStrategy;
    }

    /**
     * Get the terms and conditions version data.
     *
     * @return {@link TermsVersion} data class
     */
    public final TermsVersion getTermsVersion() {
        return termsVersion;
    }

    /**
     * Check if context processing is enabled.
     *
     * @return Boolean indicating context processing status
     */
    public final boolean isContextProcessingEnabled() {
        return contextProcessingEnabled;
    }

    /**
     * Hashes the same eight fields that equals compares, which keeps equal instances at equal hash
     * codes.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(platform, pushToken, clientId, collectLocations, contextProcessingEnabled, termsVersion,
                language, monitoringStrategy);
    }

    /**
     * Device registration data builder.
     */
    public static final class Builder {

        private String platform;

        private String pushToken;

        /**
         * The flags are boxed so that merge can tell a flag that was never set (null) from an
         * explicit false.
         */
        private Boolean collectLocations;

        private TermsVersion termsVersion;

        private String language;

        private MonitoringStrategy monitoringStrategy;

        private String clientId;

        private Boolean contextProcessingEnabled;

        /**
         * Sets monitoring strategy.
         *
         * @param monitoringStrategy
         *         instance of {@link MonitoringStrategy}
         *
         * @return instance of {@link Builder}
         */
        public final Builder setMonitoringStrategy(final MonitoringStrategy monitoringStrategy) {
            this.monitoringStrategy = monitoringStrategy;
            return this;
        }

        /**
         * Sets terms version.
         *
         * @param termsVersion
         *         instance of {@link TermsVersion}
         *
         * @return instance of {@link Builder}
         */
        public final Builder setTermsVersion(final TermsVersion termsVersion) {
            this.termsVersion = termsVersion;
            return this;
        }

        /**
         * Sets client id.
         *
         * @param clientId
         *         string client id
         *
         * @return instance of {@link Builder}
         */
        public final Builder setClientId(final String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * Sets contextual processing status.
         *
         * @param contextEnabled
         *         boolean toggle
         *
         * @return instance of {@link Builder}
         */
        public final Builder setContextProcessingEnabled(final boolean contextEnabled) {
            this.contextProcessingEnabled = contextEnabled;
            return this;
        }

        /**
         * Creates a new {@link DeviceRegistration} instance, taking unset values from the given instance.
         *
         * @param constantData
         *         {@link DeviceRegistration} instance of service constant data.
         *
         * @return {@link DeviceRegistration} instance
         */
        public final DeviceRegistration merge(final DeviceRegistration constantData) {
            // Any field still null on this builder is taken from constantData, so values set on
            // the builder win. For example, setPushToken("a") followed by merge(x) keeps "a" and
            // takes platform, clientId and the rest from x. The builder itself is changed, so a
            // second merge on it keeps what the first merge copied in. constantData is read
            // whenever any field is unset, so pass EMPTY rather than null.
            if (platform == null) {
                platform = constantData.platform;
            }

            if (pushToken == null) {
                pushToken = constantData.pushToken;
            }

            if (clientId == null) {
                clientId = constantData.clientId;
            }

            // A primitive flag from constantData is boxed here. Both flags are non-null by the
            // time of the constructor call below, so unboxing them there cannot fail.
            if (collectLocations == null) {
                collectLocations = constantData.collectLocations;
            }

            if (contextProcessingEnabled == null) {
                contextProcessingEnabled = constantData.contextProcessingEnabled;
            }

            if (termsVersion == null) {
                termsVersion = constantData.termsVersion;
            }

            if (language == null) {
                language = constantData.language;
            }

            if (monitoringStrategy == null) {
                monitoringStrategy = constantData.monitoringStrategy;
            }

            // A new instance is built on every call. Earlier results are not affected by later
            // setter calls.
            return new DeviceRegistration(platform, pushToken, clientId, collectLocations, contextProcessingEnabled,
                    termsVersion, language, monitoringStrategy);
        }

        /**
         * Sets language.
         *
         * @param language
         *         string language
         *
         * @return instance of {@link Builder}
         */
        public final Builder setLanguage(final String language) {
            this.language = language;
            return this;
        }

        /**
         * Sets collect locations status.
         *
         * @param collectLocationsEnabled
         *         boolean toggle
         *
         * @return instance of {@link Builder}
         */
        public final Builder setCollectLocations(final boolean collectLocationsEnabled) {
            this.collectLocations = collectLocationsEnabled;
            return this;
        }

        /**
         * Sets platform value.
         *
         * @param platform
         *         {@link String} platform name
         *
         * @return instance of {@link Builder}
         */
        public final Builder setPlatform(final String platform) {
            this.platform = platform;
            return this;
        }

        /**
         * Sets new push token value.
         *
         * @param pushToken
         *         {@link String}
         *
         * @return instance of {@link Builder}
         */
        public final Builder setPushToken(final String pushToken) {
            this.pushToken = pushToken;
            return this;
        }
    }
}
