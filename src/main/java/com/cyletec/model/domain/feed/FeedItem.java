/*
 * Describes one feed item: an id and two references, a score, timestamps for last update, focus
 * start and expiry, a vibe type, template names, a content template, and a list of actions. Items
 * are carried through Android Parcels and Jackson JSON. Both lists are copied in and exposed
 * read-only, and the other fields are returned as stored. FeedGroup reads focusStart through
 * getFocusStartTimestamp to choose the item in focus, and there a value of 0 or less counts as
 * unset.
 */
package com.cyletec.model.domain.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.feed.content.ContentTemplate;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class FeedItem implements Parcelable {
    public static final Creator<FeedItem> CREATOR = new Creator<>() {
        @Override
        public FeedItem createFromParcel(Parcel parcel) {
            return new FeedItem(parcel);
        }

        @Override
        public FeedItem[] newArray(int i) {
            return new FeedItem[i];
        }
    };

    @JsonProperty(value = "id")
    private final String id;
    @JsonProperty(value = "score")
    private final double score;
    @JsonProperty(value = "lastUpdated")
    private final long lastUpdated;
    @JsonProperty(value = "focusStart")
    private final long focusStart;
    @JsonProperty(value = "expiry")
    private final long expiry;
    @JsonProperty(value = "vibeType")
    private final String vibeType;
    @JsonProperty(value = "contentTemplates")
    private final List<String> contentTemplates = new ArrayList<>();
    @JsonProperty(value = "content")
    private final ContentTemplate content;
    @JsonProperty(value = "itemActions")
    private final List<ItemAction> itemActions = new ArrayList<>();
    @JsonProperty(value = "focusReference")
    private final String focusReference;
    @JsonProperty(value = "mobilityNudgeReference")
    private final String mobilityNudgeReference;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes eleven values; the Parcel constructor must read them in exactly this order, from
        // id through mobilityNudgeReference, or each later field is read from the wrong slot.
        parcel.writeString(this.id);
        parcel.writeDouble(this.score);
        parcel.writeLong(this.lastUpdated);
        parcel.writeLong(this.focusStart);
        parcel.writeLong(this.expiry);
        parcel.writeString(this.vibeType);
        parcel.writeStringList(this.contentTemplates);
        parcel.writeParcelable(this.content, i);
        parcel.writeTypedList(this.itemActions);
        parcel.writeString(this.focusReference);
        parcel.writeString(this.mobilityNudgeReference);
    }

    private FeedItem() {
        // Defaults to empty strings for id and vibeType, zeros for the score and every timestamp,
        // empty lists, ContentTemplate.MISSING for content and null references, so id and vibeType
        // are non-null as equals requires.
        this("", 0.0d, 0L, 0L, 0L, "", null, ContentTemplate.MISSING, null, null, null);
    }

    private FeedItem(Parcel parcel) {
        // id, vibeType and content are checked with requireNonNull because equals calls methods on
        // them; a null for any of them throws NullPointerException while reading.
        this.id = Objects.requireNonNull(parcel.readString());
        this.score = parcel.readDouble();
        this.lastUpdated = parcel.readLong();
        this.focusStart = parcel.readLong();
        this.expiry = parcel.readLong();
        this.vibeType = Objects.requireNonNull(parcel.readString());
        parcel.readStringList(this.contentTemplates);
        this.content = Objects.requireNonNull(ParcelUtils.<ContentTemplate>readParcelableByClass(parcel, ContentTemplate.class));
        parcel.readTypedList(this.itemActions, ItemAction.CREATOR);
        // The two references are read without a check and may be null.
        this.focusReference = parcel.readString();
        this.mobilityNudgeReference = parcel.readString();
    }

    /**
     * Unlike the Parcel constructor, this one does no null checks, so callers must pass non-null
     * id, vibeType and content for equals to work.
     */
    public FeedItem(String id, double score, long lastUpdated, long focusStart, long expiry, String vibeType, List<String> contentTemplates, ContentTemplate content, List<ItemAction> itemActions, String focusReference, String mobilityNudgeReference) {
        this.id = id;
        this.score = score;
        this.lastUpdated = lastUpdated;
        this.focusStart = focusStart;
        this.expiry = expiry;
        this.vibeType = vibeType;
        if (contentTemplates != null) {
            this.contentTemplates.addAll(contentTemplates);
        }
        this.content = content;
        if (itemActions != null) {
            this.itemActions.addAll(itemActions);
        }
        this.focusReference = focusReference;
        this.mobilityNudgeReference = mobilityNudgeReference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FeedItem feedItem = (FeedItem) obj;
        // Double.compare makes NaN scores equal to each other and keeps 0.0 distinct from -0.0;
        // the list comparisons also depend on element order.
        return Double.compare(feedItem.score, this.score) == 0 && this.lastUpdated == feedItem.lastUpdated && this.focusStart == feedItem.focusStart && this.expiry == feedItem.expiry && this.id.equals(feedItem.id) && this.vibeType.equals(feedItem.vibeType) && this.contentTemplates.equals(feedItem.contentTemplates) && this.content.equals(feedItem.content) && this.itemActions.equals(feedItem.itemActions) && Objects.equals(this.focusReference, feedItem.focusReference) && Objects.equals(this.mobilityNudgeReference, feedItem.mobilityNudgeReference);
    }

    public ContentTemplate getContent() {
        return this.content;
    }

    public List<String> getContentTemplates() {
        // Returns a read-only view of the internal list rather than a copy.
        return Collections.unmodifiableList(this.contentTemplates);
    }

    public long getExpiryTimestamp() {
        return this.expiry;
    }

    public String getFocusReference() {
        return this.focusReference;
    }

    public long getFocusStartTimestamp() {
        return this.focusStart;
    }

    public String getId() {
        return this.id;
    }

    public List<ItemAction> getItemActions() {
        return Collections.unmodifiableList(this.itemActions);
    }

    public long getLastUpdated() {
        return this.lastUpdated;
    }

    public String getMobilityNudgeReference() {
        return this.mobilityNudgeReference;
    }

    public double getScore() {
        return this.score;
    }

    public String getVibeType() {
        return this.vibeType;
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal items always produce equal
        // hash codes.
        return Objects.hash(this.id, Double.valueOf(this.score), Long.valueOf(this.lastUpdated), Long.valueOf(this.focusStart), Long.valueOf(this.expiry), this.vibeType, this.contentTemplates, this.content, this.itemActions, this.focusReference, this.mobilityNudgeReference);
    }
}
