/*
 * Holds one campaign nudge as an immutable value that is read from JSON by Jackson, passed between
 * Android components as a Parcel, and shown in the UI. The JSON type annotations send each object
 * to InfoNudge or OfferNudge by its "type" value. The Parcel constructor and writeToParcel must
 * list the fields in the same order, and OfferNudge appends its offer after them. Title and text
 * keep their raw HTML markup, which equals and the parcel use, and the getters turn that markup
 * into styled text on each call.
 */
package com.cyletec.model.domain.campaign;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriSerializer;
import com.cyletec.internal.EpochMillisDeserializer;
import com.cyletec.internal.LocalDateTimeSerializer;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Jackson picks the subclass from the existing "type" property, so "INFO" gives an InfoNudge and
 * "OFFER" gives an OfferNudge, and the same value is still stored in the type field.
 */
@Immutable
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
@JsonSubTypes({
                      @JsonSubTypes.Type(value = InfoNudge.class, name = "INFO"),
                      @JsonSubTypes.Type(value = OfferNudge.class, name = "OFFER"),
              })
public class Nudge implements Parcelable {

    // Needed for Parcelable support
    public static final Parcelable.Creator<Nudge> CREATOR = new Parcelable.Creator<Nudge>() {
        @Override
        public Nudge createFromParcel(Parcel parcel) {
            return new Nudge(parcel);
        }

        @Override
        public Nudge[] newArray(int size) {
            return new Nudge[size];
        }
    };

    // The bare @JsonInclude means ALWAYS, so the discriminator is still written when a subclass's
    // NON_DEFAULT rule would leave other values out, and the subclass can be chosen again on
    // reading.
    @JsonProperty(value = "type", required = true)
    @JsonInclude
    private final NudgeType type;

    @JsonProperty(value = "id", required = true)
    private final String id;

    @JsonProperty(value = "communityId")
    private final String communityId;

    @JsonProperty(value = "style")
    private final NudgeStyle style;

    @JsonProperty(value = "title", required = true)
    private final String title;

    @JsonProperty(value = "text", required = true)
    private final String text;

    @JsonProperty(value = "animationOverlay")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    private final Uri animationOverlay;

    @JsonProperty(value = "image")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    private final Uri image;

    @JsonProperty(value = "imageDescription")
    private final String imageDescription;

    @JsonProperty(value = "background")
    private final FillContent background;

    // Public and nullable, and null means the nudge has no expiry; the parcel records that case
    // with a flag byte.
    @JsonDeserialize(using = EpochMillisDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @JsonProperty(value = "expires")
    public final LocalDateTime expiration;

    /**
     * Initialise a Nudge with its type, nudge information and expiration date
     *
     * @param id               the id of the nudge
     * @param title            the title of the nudge
     * @param text             the text of the nudge
     * @param animationOverlay overlay to display over the nudge for animation
     * @param image            image to display on the nudge
     * @param expiration       expiration date of the nudge
     */
    protected Nudge(NudgeType type,
                    final String id,
                    final String communityId,
                    final NudgeStyle style,
                    final String title,
                    final String text, final Uri animationOverlay,
                    final Uri image,
                    final String imageDescription,
                    final FillContent background,
                    final LocalDateTime expiration) {

        this.type = type;
        this.id = id;
        this.communityId = communityId;
        this.style = style;
        this.title = title;
        this.text = text;
        this.animationOverlay = animationOverlay;
        this.image = image;
        this.imageDescription = imageDescription;
        this.background = background;
        this.expiration = expiration;
    }

    /**
     * Wrap a {@link Parcel} and deserialize content
     *
     * @param in the parcel
     */
    protected Nudge(Parcel in) {

        // Fields are read in exactly the order writeToParcel writes them, and OfferNudge reads its
        // offer right after them, so any change to the order must be made on both sides.
        type = ParcelUtils.readEnum(in, NudgeType.values());
        // A parcel whose id, title or text slot holds null makes requireNonNull throw a
        // NullPointerException, which stops a nudge from being built without them.
        id = Objects.requireNonNull(in.readString());
        communityId = in.readString();
        style = ParcelUtils.readEnum(in, NudgeStyle.values());
        title = Objects.requireNonNull(in.readString());
        text = Objects.requireNonNull(in.readString());
        animationOverlay = ParcelUtils.readParcelableNonNull(in, Uri.CREATOR);
        image = ParcelUtils.readParcelableNonNull(in, Uri.CREATOR);
        imageDescription = in.readString();
        background = ParcelUtils.readParcelableNonNull(in, FillContent.CREATOR);
        // A flag byte of 1 is followed by epoch milliseconds, and any other value means no expiry.
        // Both sides convert through the system default zone, so the same local time comes back
        // only while that zone stays the same.
        expiration = in.readByte() == 1
                ? LocalDateTime.ofInstant(Instant.ofEpochMilli(in.readLong()), ZoneId.systemDefault())
                : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // Both enums are written as their ordinal ints and turned back into constants through
        // values() on reading.
        dest.writeInt(type.ordinal());
        dest.writeString(id);
        dest.writeString(communityId);
        dest.writeInt(style.ordinal());
        dest.writeString(title);
        dest.writeString(text);
        animationOverlay.writeToParcel(dest, flags);
        image.writeToParcel(dest, flags);
        dest.writeString(imageDescription);
        background.writeToParcel(dest, flags);
        if (expiration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // Turning the local time into epoch milliseconds drops any part finer than a
            // millisecond, so only whole-millisecond times come back unchanged.
            dest.writeLong(expiration.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) return true;
        // Comparing getClass() means a plain Nudge never equals an InfoNudge with the same fields,
        // and OfferNudge adds its offer check on top of this one.
        if (o == null || getClass() != o.getClass()) return false;
        final Nudge nudge = (Nudge) o;
        return type.equals(nudge.type) &&
                id.equals(nudge.id) &&
                Objects.equals(communityId, nudge.communityId) &&
                style.equals(nudge.style) &&
                title.equals(nudge.title) &&
                text.equals(nudge.text) &&
                animationOverlay.equals(nudge.animationOverlay) &&
                image.equals(nudge.image) &&
                Objects.equals(imageDescription, nudge.imageDescription) &&
                background.equals(nudge.background) &&
                Objects.equals(expiration, nudge.expiration);
    }

    @Override
    public int hashCode() {

        // imageDescription is checked in equals but not hashed here, which still gives equal
        // objects equal hashes, because equals checks every field that is hashed.
        return Objects.hash(type, id, communityId, style, title, text, animationOverlay, image, background, expiration);
    }

    public Uri getAnimationOverlay() {

        return animationOverlay;
    }

    public FillContent getBackground() {

        return background;
    }

    /**
     * Get the community id of the nudge
     *
     * @return String representing the community id
     */
    public String getCommunityId() {

        return communityId;
    }

    /**
     * Get the date and time of the expiration date
     *
     * @return LocalDateTime representing the expiration date
     */
    public LocalDateTime getExpiration() {

        return expiration;
    }

    /**
     * Get the id of the current nudge
     *
     * @return String representing the id
     */
    public String getId() {

        return id;
    }

    public Uri getImage() {

        return image;
    }

    public String getImageDescription() {

        return imageDescription;
    }

    public NudgeStyle getStyle() {

        return style;
    }

    /**
     * Get the nudge text of the current nudge
     *
     * @return SpannableString representing the text
     */
    public SpannableString getText() {

        // The stored markup is parsed again on each call into a new styled string, so
        // "<b>Sale</b>" comes back as "Sale" with a bold span while the field keeps the tags.
        return new SpannableString(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Get the nudge title of the current nudge
     *
     * @return SpannableString representing the title
     */
    public SpannableString getTitle() {

        // Same parsing as getText, applied to the title markup.
        return new SpannableString(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Get the nudge type of the current nudge
     *
     * @return NudgeType representing the type
     */
    public NudgeType getType() {

        return type;
    }


}
