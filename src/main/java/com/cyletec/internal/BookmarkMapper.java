/*
 * Reads a response whose "data" object is a journey intent bookmark, passing it to the
 * @JsonCreator constructor. The success flag comes from BaseRecord, and unknown properties are
 * ignored.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.cyletec.model.domain.bookmark.VibeJourneyIntentBookmark;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated(forRemoval = true)
@Immutable
public class BookmarkMapper extends BaseRecord {

    @JsonCreator
    public BookmarkMapper(@JsonProperty("data") @NonNull VibeJourneyIntentBookmark data) {
        bookmark = data;
    }

    @NonNull
    public final VibeJourneyIntentBookmark getBookmark() {
        // Returns the object given to the constructor, without copying it.
        return bookmark;
    }

    @JsonProperty("data")
    @NonNull
    private final VibeJourneyIntentBookmark bookmark;
}
