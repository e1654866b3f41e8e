/*
 * Jackson-read wrapper for a list of Community values taken from the "data" property. Unknown JSON
 * properties are ignored and the list is exposed read-only.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.campaign.Community;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityList extends BaseRecord {

    @JsonProperty("data")
    private final List<Community> communities = new ArrayList<>();

    private CommunityList() {
        this(0);
    }

    public CommunityList(int i) {
    }

    public final List<Community> getCommunities() {
        // Wraps the list in a read-only view, so callers cannot add or remove communities through
        // it.
        return Collections.unmodifiableList(communities);
    }
}
