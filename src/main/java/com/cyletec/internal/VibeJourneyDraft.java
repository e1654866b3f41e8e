/*
 * Mutable in-memory journey item holding id, type, score, timestamps, constraints, a content
 * template, template names, item actions, title, description, priority and an optional server id.
 * The constructor copies the given lists into its own lists and treats null lists as empty. The
 * list getters hand out those lists themselves, so callers can change a draft's templates and
 * actions in place. Apart from that, only serverId can be changed after construction, through
 * setServerId.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyletec.model.domain.feed.ItemAction;
import com.cyletec.model.domain.feed.content.ContentTemplate;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class VibeJourneyDraft {
    private String title;
    /**
     * Separate from id. Stays null until setServerId, which also accepts null.
     */
    private Long serverId;
    private final String id;
    private final String type;
    private final double score;
    @NonNull
    private final String vibeType;
    private long lastUpdated;
    private final long expires;
    @NonNull
    private TimeAndRadiusFilter constraints;
    @NonNull
    private ContentTemplate content;
    /**
     * Created here so the constructor's addAll always has a target and the getters never return
     * null.
     */
    @NonNull
    private final ArrayList<String> contentTemplates = new ArrayList<>();
    @NonNull
    private final ArrayList<ItemAction> itemActions = new ArrayList<>();
    @Nullable
    private String description;
    private int priority;

    public VibeJourneyDraft(@NonNull String id,
                            @NonNull String type,
                            double score,
                            long lastUpdated,
                            long expires,
                            @NonNull String vibeType,
                            @NonNull TimeAndRadiusFilter constraints,
                            @Nullable List<String> contentTemplates,
                            @NonNull ContentTemplate contentTemplate,
                            @Nullable List<ItemAction> itemActions,
                            @Nullable String title,
                            @Nullable String description,
                            int priority
    ) {
        this.id = id;
        this.type = type;
        this.score = score;
        this.lastUpdated = lastUpdated;
        this.expires = expires;
        this.vibeType = vibeType;
        this.constraints = constraints;
        // A null list leaves the copy empty. Later changes to the caller's list do not reach this
        // draft, since the elements were copied.
        if (contentTemplates != null) {
            this.contentTemplates.addAll(contentTemplates);
        }
        this.content = contentTemplate;
        if (itemActions != null) {
            this.itemActions.addAll(itemActions);
        }
        this.title = title;
        this.description = description;
        this.priority = priority;
    }

    @NonNull
    public final TimeAndRadiusFilter getConstraints() {
        return constraints;
    }

    public final void setServerId(@Nullable Long serverId) {
        this.serverId = serverId;
    }

    @NonNull
    public final ContentTemplate getContent() {
        return content;
    }

    @NonNull
    public final ArrayList<String> getContentTemplates() {
        // Returns the live list, not a copy: adding or removing through it changes this draft.
        return contentTemplates;
    }

    public final long getExpires() {
        return expires;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final Long getServerId() {
        return this.serverId;
    }

    @NonNull
    public final String getType() {
        return this.type;
    }

    @NonNull
    public final String getId() {
        return this.id;
    }

    public final int getPriority() {
        return this.priority;
    }

    @NonNull
    public final ArrayList<ItemAction> getItemActions() {
        // Like getContentTemplates, this is the draft's own list, so changes made through it
        // persist.
        return this.itemActions;
    }

    public final long getLastUpdated() {
        return lastUpdated;
    }

    @Nullable
    public final String getDescription() {
        return description;
    }

    public final double getScore() {
        return score;
    }

    @NonNull
    public final String getVibeType() {
        return vibeType;
    }
}
