package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Reply of the feed: the feed groups under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class GroupsResponse extends BaseRecord {
    /**
     * {@link GroupsResponse}'s inner data.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Immutable
    static class Content {
        @JsonProperty("groups")
        private final List<FeedSnapshot> groups = new ArrayList<>();
    }

    /**
     * Starts from an empty Content, so a reply without "data" has no groups.
     */
    @JsonProperty("data")
    private final Content data = new Content();

    /**
     * Get all groups.
     *
     * @return Groups, never null.
     */
    public final List<FeedSnapshot> getGroups() {
        return Collections.unmodifiableList(data.groups);
    }
}
