/*
 * Immutable JSON value that pairs a community id with its Nudge2 content; Jackson maps the two
 * properties, skips unknown ones, and the no-argument constructor backs the EMPTY instance.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class CommunityMessage
{
    public static final CommunityMessage EMPTY = new CommunityMessage();

    @JsonProperty(value = "communityId")
    private final String communityId;

    @JsonProperty(value = "content", required = true)
    private final Nudge2 content;

    /**
     * Leaves the id null and sets the content to Nudge2.EMPTY, so EMPTY has no null content.
     */
    private CommunityMessage()
    {
        this(null, Nudge2.EMPTY);
    }

    public CommunityMessage(final String communityId,
                            final Nudge2 content)
    {
        this.communityId = communityId;
        this.content = content;
    }

    public final String getCommunityId()
    {
        return communityId;
    }

    public final Nudge2 getContent()
    {
        return content;
    }
}
