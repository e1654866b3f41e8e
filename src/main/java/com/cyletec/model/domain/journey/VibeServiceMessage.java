package com.cyletec.model.domain.journey;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.cyletec.internal.InstantAdapter;
import com.cyletec.internal.ZoneIdAdapter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * Service message with a category, header, text, info link and custom attributes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
@Immutable
public class VibeServiceMessage implements Parcelable {

    /**
     * Builder class for the {@link VibeServiceMessage}
     */
    public static class Builder {

        private final String extId;

        /**
         * Header and text start empty and the link starts as Uri.EMPTY, so a builder that never
         * calls withMessage or withInfo still produces non-null values for them.
         */
        private String header = "";

        private String text = "";

        private Uri link = Uri.EMPTY;

        private final VibeServiceMessageCategory category;

        /**
         * Stays null until lastUpdatedTime is called; build() then fills in the current time.
         */
        private Instant lastUpdated;

        /**
         * Default constructor for the builder
         *
         * @param extId    custom external identifier
         * @param category message category
         */
        public Builder(String extId, VibeServiceMessageCategory category) {
            this.extId = extId;
            this.category = category;
        }

        /**
         * Stays null unless withCustomAttributes is called; the message constructor treats null as
         * no attributes.
         */
        private Map<String, String> attributes;

        /**
         * Build a {@link VibeServiceMessage} based on the builder fields
         *
         * @return a {@link VibeServiceMessage} based on the builder fields
         */
        public VibeServiceMessage build() {
            // The builder has no setters for timezone or stop indexes, so built messages always
            // have them null. A null lastUpdated is resolved to now on each build, so two builds
            // from one builder can carry different timestamps.
            return new VibeServiceMessage(extId, category, header, text, link,
                    lastUpdated == null ? Instant.now() : lastUpdated, null, null, null, attributes);
        }

        /**
         * Sets the last update time of this vibe service message
         * @param lastUpdated the last update time of this vibe service message
         * @return the builder for the {@link VibeServiceMessage}
         */
        public Builder lastUpdatedTime(Instant lastUpdated) {
            this.lastUpdated = lastUpdated;
            return this;
        }

        /**
         * Sets the custom attributes.
         *
         * @param customAttributes the custom attributes
         * @return same builder instance
         */
        public Builder withCustomAttributes(Map<String, String> customAttributes) {
            // Map.copyOf takes a snapshot, so later changes to the caller's map do not show up
            // here. It throws NullPointerException for a null map or any null key or value. Each
            // call replaces the attributes set by an earlier call.
            this.attributes = Map.copyOf(customAttributes);
            return this;
        }

        /**
         * Sets the info link such as url to a website where additional information for this message
         * can be found.
         *
         * @param link info url
         * @return same builder instance
         */
        public Builder withInfo(android.net.Uri link) {
            this.link = link;
            return this;
        }

        /**
         * Sets the message.
         *
         * @param header message header
         * @param text   message text
         * @return same builder instance
         */
        public Builder withMessage(String header, String text) {
            this.header = header;
            this.text = text;
            return this;
        }
    }

    /**
     * A Parcelable Creator Instance for VibeServiceMessage (implementation of the
     * Parcelable.Creator interface).
     */
    public static final Parcelable.Creator<VibeServiceMessage> CREATOR =
            new Parcelable.Creator<>() {
                @Override
                public VibeServiceMessage createFromParcel(Parcel parcel) {
                    return new VibeServiceMessage(parcel);
                }

                @Override
                public VibeServiceMessage[] newArray(int size) {
                    return new VibeServiceMessage[size];
                }
            };

    /**
     * ConcurrentHashMap rejects null keys and values, so every source that fills this map must
     * supply non-null entries.
     */
    @JsonProperty("attributes")
    @SerializedName("attributes")
    private final Map<String, String> attributes = new ConcurrentHashMap<>();

    /**
     * Overrides the class-level NON_DEFAULT, so extId is left out only when it is null or empty.
     */
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @JsonProperty("extId")
    @SerializedName("extId")
    private final String extId;

    @JsonInclude
    @JsonProperty("category")
    @SerializedName("category")
    private final VibeServiceMessageCategory category;

    @JsonProperty("header")
    @SerializedName("header")
    private final String header;

    @JsonProperty("text")
    @SerializedName("text")
    private final String text;

    @JsonProperty("url")
    @JsonSerialize(using = UriSerializer.class)
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonAdapter(UriJsonAdapter.class)
    @SerializedName("url")
    private final Uri url;

    @JsonProperty("lastUpdatedTimestamp")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("lastUpdatedTimestamp")
    private final Instant lastUpdated;

    @JsonProperty("lastUpdatedTimezone")
    @JsonAdapter(ZoneIdAdapter.class)
    @SerializedName("lastUpdatedTimezone")
    private ZoneId lastUpdatedTimezone;

    @JsonProperty("stopIndexFrom")
    @SerializedName("stopIndexFrom")
    private Integer stopIndexFrom;

    @JsonProperty("stopIndexTo")
    @SerializedName("stopIndexTo")
    private Integer stopIndexTo;

    /**
     * Fallback values. Instant.EPOCH marks the timestamp as unset, and getLastUpdatedTimestamp
     * reports that as null.
     */
    private VibeServiceMessage() {
        this("", VibeServiceMessageCategory.DISRUPTION, "", "", Uri.EMPTY,
                Instant.EPOCH, null, null, null, null);
    }

    /**
     * Reads in exactly the order writeToParcel writes: extId, category, header, text, url,
     * lastUpdated, then the attribute count and pairs, then timezone and both stop indexes.
     */
    private VibeServiceMessage(Parcel in) {
        extId = Objects.requireNonNull(in.readString());
        // Category travels as its ordinal, so writer and reader must see the same enum order.
        category = ParcelUtils.readEnum(in, VibeServiceMessageCategory.values());
        header = Objects.requireNonNull(in.readString());
        text = Objects.requireNonNull(in.readString());
        url = ParcelUtils.readParcelableNonNull(in, Uri.CREATOR);
        lastUpdated = ParcelUtils.readInstantNonNull(in);
        // The count comes first, and exactly that many key/value pairs follow.
        IntStream.range(0, in.readInt()).forEach(i -> {
            String key = in.readString();
            String value = in.readString();
            attributes.put(key, value);
        });
        String zone = in.readString();
        lastUpdatedTimezone = zone != null ? ZoneId.of(zone) : null;
        stopIndexFrom = (Integer) in.readValue(Integer.class.getClassLoader());
        stopIndexTo = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Attributes are copied into this instance's own map, so the caller's map is not shared. Null
     * means no attributes.
     */
    private VibeServiceMessage(String extId, VibeServiceMessageCategory category, String header,
            String text, Uri url, Instant lastUpdated, ZoneId lastUpdatedTimezone,
            Integer stopIndexFrom, Integer stopIndexTo, Map<String, String> attributes) {
        this.extId = extId;
        this.category = category;
        this.header = header;
        this.text = text;
        this.url = url;
        this.lastUpdated = lastUpdated;
        this.lastUpdatedTimezone = lastUpdatedTimezone;
        this.stopIndexFrom = stopIndexFrom;
        this.stopIndexTo = stopIndexTo;
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    /**
     * Constructor with input arguments.
     *
     * @param extId           external id
     * @param category        message category
     * @param header          title of message
     * @param text            text body of message
     * @param url             optional web link where message details can be read
     * @param attributes      custom attributes
     * @param stopIndexFrom   optional index of the first affected stop
     * @param stopIndexTo     optional index of the last affected stop
     * @param lastUpdated     optional last update timestamp, epoch time in millis
     * @param lastUpdatedZone optional zone id of the last update
     * @deprecated use {@link Builder} instead
     */
    @Deprecated(forRemoval = true)
    public VibeServiceMessage(String extId, VibeServiceMessageCategory category, String header,
            String text, Uri url, Map<String, String> attributes,
            Integer stopIndexFrom, Integer stopIndexTo,
            Long lastUpdated,
            String lastUpdatedZone) {
        // A null url becomes Uri.EMPTY and a null lastUpdated becomes Instant.EPOCH. Millis
        // convert directly, so 1500 becomes 1.5 seconds after the epoch. ZoneId.of throws for an
        // id it cannot resolve.
        this(extId, category, header, text, url != null ? url : Uri.EMPTY, (lastUpdated != null
                ? Instant.ofEpochMilli(lastUpdated) : Instant.EPOCH), lastUpdatedZone != null
                ? ZoneId.of(lastUpdatedZone) : null, stopIndexFrom, stopIndexTo, attributes);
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
        if (!(obj instanceof VibeServiceMessage)) {
            return false;
        }
        var msg = (VibeServiceMessage) obj;
        // Timezone and stop indexes are left out of equality. hashCode uses the same seven fields,
        // which keeps the two consistent.
        return Objects.equals(this.extId, msg.extId) && Objects.equals(this.category, msg.category)
                && Objects.equals(this.header, msg.header) && Objects.equals(this.text, msg.text)
                && Objects.equals(this.url, msg.url) && Objects.equals(
                this.lastUpdated, msg.lastUpdated) && Objects.equals(this.attributes,
                (msg.attributes));
    }

    /**
     * Getter for {@link #attributes}.
     *
     * @return {@link #attributes}
     */
    public Map<String, String> getAttributes() {
        // This is a read-only view of the live map, not a copy.
        return Collections.unmodifiableMap(this.attributes);
    }

    /**
     * Getter for {@link #category}.
     *
     * @return {@link #category}
     */
    public VibeServiceMessageCategory getCategory() {
        return this.category;
    }

    /**
     * Getter for {@link #extId}.
     *
     * @return {@link #extId}
     */
    public String getExtId() {
        return this.extId;
    }

    /**
     * Getter for {@link #header}.
     *
     * @return {@link #header}
     */
    public String getHeader() {
        return this.header;
    }

    /**
     * @return lastUpdated as instant
     */
    public Instant getLastUpdated() {
        return this.lastUpdated;
    }

    /**
     * @return lastUpdated converted to epoch time in millis
     * @deprecated use {@link #getLastUpdated()} instead
     */
    @Deprecated(forRemoval = true)
    public Long getLastUpdatedTimestamp() {
        // Instant.EPOCH stands for unset, so a message really stamped at epoch millis 0 also
        // returns null.
        if (Instant.EPOCH.equals(this.lastUpdated)) {
            return null;
        }
        return this.lastUpdated.toEpochMilli();
    }

    /**
     * @return lastUpdated timezone
     * @deprecated use {@link #getLastUpdated()} instead
     */
    @Deprecated(forRemoval = true)
    public String getLastUpdatedTimezone() {
        if (this.lastUpdatedTimezone == null) {
            return null;
        }
        return this.lastUpdatedTimezone.getId();
    }

    /**
     * Getter for {@link #stopIndexFrom}.
     *
     * @return {@link #stopIndexFrom}
     */
    public Integer getStopIndexFrom() {
        return this.stopIndexFrom;
    }

    /**
     * Getter for {@link #stopIndexTo}.
     *
     * @return {@link #stopIndexTo}
     */
    public Integer getStopIndexTo() {
        return this.stopIndexTo;
    }

    /**
     * Getter for {@link #text}.
     *
     * @return {@link #text}
     */
    public String getText() {
        return this.text;
    }

    /**
     * Getter for {@link #url}.
     *
     * @return {@link #url}
     */
    public Uri getUrl() {
        return this.url;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.extId, this.category, this.header, this.text, this.url,
                this.lastUpdated, this.attributes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.extId);
        // Category is stored by ordinal, and the parcel constructor reads it back by indexing into
        // values().
        dest.writeInt(this.category.ordinal());
        dest.writeString(this.header);
        dest.writeString(this.text);
        (this.url == null ? Uri.EMPTY : this.url).writeToParcel(dest, flags);
        ParcelUtils.writeInstantNonNull(dest, this.lastUpdated);
        // The size comes before the pairs so the reader knows how many to read.
        dest.writeInt(this.attributes.size());
        this.attributes.forEach((k, v) -> {
            dest.writeString(k);
            dest.writeString(v);
        });
        dest.writeString(this.lastUpdatedTimezone != null ? this.lastUpdatedTimezone.getId() : null);
        dest.writeValue(this.stopIndexFrom);
        dest.writeValue(this.stopIndexTo);
    }
}
