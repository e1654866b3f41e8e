/*
 * Jackson model of a feed item that ignores unknown properties. It holds a required id, vibe type,
 * score, last-updated and expiry values, constraints, a content template, template names and item
 * actions. The private no-arg constructor starts from ContentTemplate.MISSING. List getters return
 * read-only views, and getConstraints never returns null.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.cyletec.model.domain.feed.ItemAction;
import com.cyletec.model.domain.feed.content.ContentTemplate;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Data class for a feed item
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated(forRemoval = true)
@Immutable
public class VibeFeedItem {

    private VibeFeedItem() {
        this(ContentTemplate.MISSING);
    }

    /**
     * @param contentTemplate the content template
     */
    public VibeFeedItem(ContentTemplate contentTemplate) {
        // Starting values: empty strings and zeros. Constraints stay null, and getConstraints
        // replaces a null.
        this.id = "";
        this.score = 0;
        this.lastUpdated = 0;
        this.expires = 0;
        this.vibeType = "";
        this.content = contentTemplate;
        this.constraints = null;
    }

    @NonNull
    public final TimeAndRadiusFilter getConstraints() {
        // A missing "constraints" object yields a filter built from two nulls. A new one is
        // created on each call, so repeated calls return different instances.
        if (this.constraints == null) {
            return new TimeAndRadiusFilter(null, null);
        }
        return constraints;
    }

    @NonNull
    public final ContentTemplate getContent() {
        return content;
    }

    @NonNull
    public final List<String> getContentTemplates() {
        // A read-only view, not a copy. It is empty when "contentTemplates" was absent.
        return Collections.unmodifiableList(contentTemplates);
    }

    public final long getExpires() {
        return expires;
    }

    @NonNull
    public final String getId() {
        return id;
    }

    @NonNull
    public final List<ItemAction> getItemActions() {
        // A read-only view over the item actions. It is empty when "itemActions" was absent.
        return Collections.unmodifiableList(itemActions);
    }

    public final long getLastUpdated() {
        return lastUpdated;
    }

    public final double getScore() {
        return score;
    }

    @NonNull
    public final String getVibeType() {
        return vibeType;
    }

    @JsonProperty(value = "id", required = true)
    private final String id;
    @JsonProperty("vibeType")
    private final String vibeType;
    @JsonProperty("score")
    private final double score;
    @JsonProperty("lastUpdated")
    private final long lastUpdated;
    @JsonProperty("expires")
    private final long expires;
    @JsonProperty("constraints")
    private final TimeAndRadiusFilter constraints;
    @JsonProperty("content")
    private final ContentTemplate content;
    /**
     * Both lists start empty, so a body without these keys leaves them empty.
     */
    @JsonProperty("contentTemplates")
    private final List<String> contentTemplates = new ArrayList<>();
    @JsonProperty("itemActions")
    private final List<ItemAction> itemActions = new ArrayList<>();
}
