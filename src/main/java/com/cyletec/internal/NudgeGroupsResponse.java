/*
 * Jackson-read response whose "data" object holds two lists, groups and nudge items. Unknown keys
 * are ignored at both levels. Content starts with both lists empty, and callers only get read-only
 * views of them.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
@Deprecated(forRemoval = true)
public class NudgeGroupsResponse extends BaseRecord {
    /**
     * {@link NudgeGroupsResponse}'s inner data.
     */
    @Immutable
    public static class Content {
        /**
         * Initialised to an empty list, so a payload without this key still leaves a non-null
         * list.
         */
        @JsonProperty("groups")
        private final List<ScoredFeedEntry> groups = new ArrayList<>();

        @JsonProperty("nudgeItems")
        private final List<FeedEntry> nudgeItems = new ArrayList<>();

        @SuppressWarnings("unused")
        private Content() { // Required for JSON reading reflection
            // The int argument is ignored, so both constructors produce the same empty content.
            this(0);
        }

        public Content(
                @SuppressWarnings("unused") int junk) {
        }

        /**
         * Get all groups.
         *
         * @return Groups, never null.
         */
        public final List<ScoredFeedEntry> getGroups() {
            // A read-only view over the held list, not a copy.
            return Collections.unmodifiableList(groups);
        }

        /**
         * Get all nudge items.
         *
         * @return Nudge items, never null.
         */
        public final List<FeedEntry> getNudgeItems() {
            return Collections.unmodifiableList(nudgeItems);
        }

    }

    @JsonProperty("data")
    private final Content data;

    @SuppressWarnings("unused")
    private NudgeGroupsResponse() { // Required for JSON reflection
        // Starts with an empty Content, so data is non-null before any payload values are applied.
        this(new Content());
    }

    public NudgeGroupsResponse(Content content) {
        data = content;
    }

    public final Content getData() {
        return data;
    }
}
