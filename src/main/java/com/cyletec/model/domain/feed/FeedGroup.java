/*
 * Describes one feed group: an id, a score, a last-update time, an ordered list of feed items, and
 * optional journey content, carried through Android Parcels and Jackson JSON. Items are copied
 * into an internal list and exposed read-only. getFocusedItemAt scans them to pick the item in
 * focus at a given time. Equality and hashing cover all five fields.
 */
package com.cyletec.model.domain.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.journey.VibeJourney;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class FeedGroup implements Parcelable {
    public static final Creator<FeedGroup> CREATOR = new Creator<>() {
        @Override
        public FeedGroup createFromParcel(Parcel parcel) {
            return new FeedGroup(parcel);
        }

        @Override
        public FeedGroup[] newArray(int i) {
            return new FeedGroup[i];
        }
    };

    @JsonProperty(value = "id")
    private final String id;
    @JsonProperty(value = "score")
    private final double score;
    @JsonProperty(value = "lastUpdated")
    private final long lastUpdated;
    @JsonProperty(value = "items")
    private final List<FeedItem> items = new ArrayList<>();
    @JsonProperty(value = "journeyContent")
    private final VibeJourney journeyContent;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here must match the Parcel constructor: id, score, lastUpdated, items, then
        // journeyContent.
        parcel.writeString(this.id);
        parcel.writeDouble(this.score);
        parcel.writeLong(this.lastUpdated);
        parcel.writeTypedList(this.items);
        parcel.writeParcelable(this.journeyContent, i);
    }

    private FeedGroup() {
        // Defaults to an empty id, zero score and time, no items and no journey content.
        this("", 0.0d, 0L, null, null);
    }

    private FeedGroup(Parcel parcel) {
        // A null id read from the Parcel throws NullPointerException here, since equals relies on
        // id being non-null.
        this.id = Objects.requireNonNull(parcel.readString());
        this.score = parcel.readDouble();
        this.lastUpdated = parcel.readLong();
        parcel.readTypedList(this.items, FeedItem.CREATOR);
        this.journeyContent = ParcelUtils.<VibeJourney>readParcelableByClass(parcel, VibeJourney.class);
    }

    public FeedGroup(String id, double score, long lastUpdated, List<FeedItem> items, VibeJourney journeyContent) {
        this.id = id;
        this.score = score;
        this.lastUpdated = lastUpdated;
        if (items != null) {
            this.items.addAll(items);
        }
        this.journeyContent = journeyContent;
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
        FeedGroup feedGroup = (FeedGroup) obj;
        // Double.compare treats two NaN scores as equal and tells 0.0 apart from -0.0, unlike ==.
        return Double.compare(feedGroup.score, this.score) == 0 && this.lastUpdated == feedGroup.lastUpdated && this.id.equals(feedGroup.id) && this.items.equals(feedGroup.items) && Objects.equals(this.journeyContent, feedGroup.journeyContent);
    }

    // Walks the items from last to first; if none is focused at the given time, the first item's id is returned.
    public String getFocusedItemAt(final long now) {
        final ListIterator<FeedItem> li = this.items.listIterator(this.items.size());
        // Example with items A (focusStart 0), B (100) and C (500) at now 300: C is skipped as 500
        // > 300, B matches as 0 < 100 <= 300, and B's id is returned.
        FeedItem focusedItem = null;
        while (li.hasPrevious()) {
            focusedItem = li.previous();
            // A focusStart of 0 or less counts as unset, so that item never matches.
            if (focusedItem.getFocusStartTimestamp() > 0 && focusedItem.getFocusStartTimestamp() <= now) {
                break;
            }
        }
        // Only an empty item list leaves focusedItem null, which gives an empty string.
        if (focusedItem == null) {
            return "";
        }
        return focusedItem.getId();
    }

    public String getId() {
        return this.id;
    }

    public List<FeedItem> getItems() {
        return Collections.unmodifiableList(this.items);
    }

    public VibeJourney getJourneyContent() {
        return this.journeyContent;
    }

    public long getLastUpdated() {
        return this.lastUpdated;
    }

    public double getScore() {
        return this.score;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, Double.valueOf(this.score), Long.valueOf(this.lastUpdated), this.items, this.journeyContent);
    }
}
