/*
 * Jackson-mapped value holding the default ISO 639-1 language and the set of supported language
 * codes. The constructor normalizes its input and always adds the default and English, so the set
 * is never empty. Equality and hashing use both fields.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A value object that centralizes the information about languages supported and default language for some components.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocaleSupport {

    /**
     * Built by the private no-arg constructor, so its supported set is just {"en"}.
     */
    public static final LocaleSupport DEFAULT = new LocaleSupport();

    /**
     * English
     */
    private static final String ENGLISH_ISO = "en";

    /**
     * The set of locales supported by the application/endpoint. Always contains the default locale and English.
     */
    @JsonProperty("supported")
    private final Set<String> supportedLocales = new HashSet<>();

    /**
     * ISO 639-1 language code of the default language.
     */
    @JsonProperty("default")
    private final String defaultLocale;

    /**
     * Only entries of 2 to 8 ASCII letters are kept, lower-cased with the root locale; the default
     * and "en" are then added, and the set drops duplicates. Example: ("FR", "de-CH", "x") gives
     * {"fr", "en"}, because "de-CH" has a hyphen and "x" is one letter long.
     */
    public LocaleSupport(String... supported) {
        String lang = ENGLISH_ISO;
        defaultLocale = lang.matches("^[a-zA-Z]{2,8}$") ? lang.toLowerCase(Locale.ROOT) : ENGLISH_ISO;
        supportedLocales.addAll(Arrays.stream(supported)
                .filter(it -> it.matches("^[a-zA-Z]{2,8}$"))
                .map(it -> it.toLowerCase(Locale.ROOT))
                .collect(Collectors.toList()));
        supportedLocales.add(defaultLocale);
        supportedLocales.add(ENGLISH_ISO);
    }

    private LocaleSupport() {
        this(new String[0]);
    }

    public final String getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Returns a read-only view, so callers cannot change the set after construction.
     */
    public final Set<String> getSupportedLocales() {
        return Collections.unmodifiableSet(supportedLocales);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LocaleSupport that = (LocaleSupport) o;
        // Compares the same two fields that hashCode combines, keeping the two methods consistent.
        return defaultLocale.equals(that.defaultLocale)
                && supportedLocales.equals(that.supportedLocales);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(defaultLocale, supportedLocales);
    }
}
