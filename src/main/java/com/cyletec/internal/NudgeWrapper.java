package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Content of a vibe: the template holding its nudge. Unknown JSON fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class NudgeWrapper {
    /**
     * Shared instance holding VersionedTemplate.EMPTY.
     */
    public static final NudgeWrapper EMPTY = new NudgeWrapper();

    @JsonProperty("template")
    private final VersionedTemplate template;

    /**
     * Used by EMPTY and by Jackson, which replaces the template with the JSON value.
     */
    private NudgeWrapper() {
        this(VersionedTemplate.EMPTY);
    }

    public NudgeWrapper(final VersionedTemplate template) {
        this.template = template;
    }

    public final VersionedTemplate getTemplate() {
        return template;
    }
}
