/*
 * Holds a feed's groups and nudge items as two lists. Both are copied in on construction, handed
 * out only as read-only views, and moved through Android Parcels and Jackson JSON under the names
 * "groups" and "items".
 */
package com.cyletec.model.domain.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class FeedContent implements Parcelable {
    public static final Creator<FeedContent> CREATOR = new Creator<>() {
        @Override
        public FeedContent createFromParcel(Parcel parcel) {
            return new FeedContent(parcel);
        }

        @Override
        public FeedContent[] newArray(int i) {
            return new FeedContent[i];
        }
    };

    @JsonProperty(value = "groups")
    private final List<FeedGroup> feedGroups = new ArrayList<>();
    @JsonProperty(value = "items")
    private final List<NudgeItem> nudgeItems = new ArrayList<>();

    private FeedContent() {
        this(null, null);
    }

    protected FeedContent(Parcel parcel) {
        // Groups are read before items, matching the order writeToParcel uses; swapping either
        // pair would feed one list's data to the other list's creator.
        parcel.readTypedList(this.feedGroups, FeedGroup.CREATOR);
        parcel.readTypedList(this.nudgeItems, NudgeItem.CREATOR);
    }

    public FeedContent(List<FeedGroup> feedGroups, List<NudgeItem> nudgeItems) {
        if (feedGroups != null) {
            // Elements are copied into the internal list, so later changes to the caller's list do
            // not reach this object.
            this.feedGroups.addAll(feedGroups);
        }

        if (nudgeItems != null) {
            this.nudgeItems.addAll(nudgeItems);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<FeedGroup> getFeedGroups() {
        // The view follows the internal list but rejects any change.
        return Collections.unmodifiableList(feedGroups);
    }

    public List<NudgeItem> getNudgeItems() {
        return Collections.unmodifiableList(this.nudgeItems);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(feedGroups);
        parcel.writeTypedList(nudgeItems);
    }
}
