/*
 * Reads a JSON object's "data" array into a list of VibeJourneyIntentBookmark and exposes it
 * read-only, ignoring any other properties.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.bookmark.VibeJourneyIntentBookmark;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@Deprecated(forRemoval = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntentBookmarkList extends BaseRecord {
    @JsonProperty("data")
    private final List<VibeJourneyIntentBookmark> bookmarks = new ArrayList<>();

    private IntentBookmarkList() {
        this(0);
    }

    /**
     * The argument is unused; the list always starts empty and is filled only by JSON reading.
     */
    public IntentBookmarkList(int ignored) {}

    public final List<VibeJourneyIntentBookmark> getBookmarks() {
        return Collections.unmodifiableList(bookmarks);
    }
}
