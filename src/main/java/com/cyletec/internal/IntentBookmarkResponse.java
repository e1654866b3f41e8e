package com.cyletec.internal;

import com.cyletec.model.domain.bookmark.VibeJourneyIntentBookmark;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * A single intent bookmark under "data". Unknown fields are ignored.
 */
@Immutable
@Deprecated(forRemoval = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntentBookmarkResponse extends BaseRecord {
    @JsonProperty("data")
    private final VibeJourneyIntentBookmark bookmark = null;

    private IntentBookmarkResponse() {
    }

    public final VibeJourneyIntentBookmark toBookmark() {
        return bookmark;
    }
}
