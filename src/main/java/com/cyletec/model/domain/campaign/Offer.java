/*
 * Holds a campaign offer (title, text, icon, expiry and redeemed state) as an immutable value that
 * is read from JSON, passed through a Parcel, and built in code with Builder. Jackson reads and
 * writes the fields directly and ignores the getters, so the SpannableString getters never reach
 * the JSON. MISSING is a shared empty instance that OfferNudge uses as its default. A null icon
 * counts as Uri.EMPTY in the parcel, equals and hashCode, so instances built with either icon
 * behave the same in all three.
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
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A domain model to represent an offer content
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer implements Parcelable {

    /**
     * Empty title and text, Uri.EMPTY icon, no expiry and not redeemed.
     */
    public static final Offer MISSING = new Offer();

    // Needed for Parcelable support
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel parcel) {
            return new Offer(parcel);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    @JsonProperty("title")
    private final String title;

    @JsonProperty("text")
    private final String text;

    @JsonProperty("icon")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    private final Uri icon;

    @JsonDeserialize(using = EpochMillisDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @JsonProperty("expires")
    public final LocalDateTime expiration;

    /**
     * A plain boolean, so when it is not set it is false.
     */
    @JsonProperty("redeemed")
    private final boolean redeemed;

    private Offer() {
        this("", "", Uri.EMPTY, null, false);
    }

    /**
     * @param title      the title of the offer
     * @param text       the text of the offer
     * @param icon       the icon of the offer
     * @param expiration when the offer is expired
     */
    @Deprecated(forRemoval = true)
    public Offer(
            final String title,
            final String text,
            final Uri icon,
            final LocalDateTime expiration) {

        // Delegates with redeemed set to false, so offers made this way always start unredeemed.
        this(title, text, icon, expiration, false);
    }

    Offer(
            final String title,
            final String text,
            final Uri icon,
            final LocalDateTime expiration,
            final boolean redeemed) {

        this.title = title;
        this.text = text;
        this.icon = icon;
        this.expiration = expiration;
        this.redeemed = redeemed;
    }

    protected Offer(final Parcel in) {

        // Read order must match writeToParcel: title, text, icon, an expiry flag with optional
        // millis, then redeemed.
        title = Objects.requireNonNull(in.readString());
        text = Objects.requireNonNull(in.readString());
        icon = ParcelUtils.readParcelableNonNull(in, Uri.CREATOR);
        // The expiry flag decides whether a long follows, and the millis are turned back into
        // local time through the system default zone.
        expiration = ParcelUtils.readBoolean(in)
                ? LocalDateTime.ofInstant(Instant.ofEpochMilli(in.readLong()), ZoneId.systemDefault())
                : null;
        redeemed = ParcelUtils.readBoolean(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        dest.writeString(title);
        dest.writeString(text);
        // A null icon is written as Uri.EMPTY, so the icon slot always holds a Uri and the read
        // side gets an empty Uri back.
        orEmpty(icon).writeToParcel(dest, flags);
        if (expiration == null) {
            ParcelUtils.writeBoolean(dest, false);
        } else {
            ParcelUtils.writeBoolean(dest, true);
            dest.writeLong(expiration.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        ParcelUtils.writeBoolean(dest, redeemed);
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Offer offer = (Offer) o;
        // Redeemed is ignored here and in hashCode, so two offers that differ only in redeemed
        // state compare equal. A null icon compares as Uri.EMPTY.
        return title.equals(offer.title) &&
                text.equals(offer.text) &&
                orEmpty(icon).equals(orEmpty(offer.icon)) &&
                Objects.equals(expiration, offer.expiration);
    }

    @Override
    public int hashCode() {

        // Hashing orEmpty(icon) gives null and Uri.EMPTY icons the same hash, which matches how
        // equals treats them.
        return Objects.hash(title, text, orEmpty(icon), expiration);
    }

    private static Uri orEmpty(final Uri uri) {
        return uri == null ? Uri.EMPTY : uri;
    }

    /**
     * Get the offers expiration date
     *
     * @return LocalDateTime representing the expiration date of the offer
     */
    public LocalDateTime getExpiration() {

        return expiration;
    }

    /**
     * Get the uri of the icon
     *
     * @return Uri of the icon
     */
    public Uri getIcon() {

        // Can return null for an offer built with a null icon, while a parcelled copy of it holds
        // an empty Uri.
        return icon;
    }

    /**
     * Get the text of the offer
     *
     * @return SpannableString representing the text of the offer
     */
    public SpannableString getText() {

        return new SpannableString(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Get the title of the offer
     *
     * @return SpannableString representing the title of the offer
     */
    public SpannableString getTitle() {

        return new SpannableString(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
    }


    public boolean isRedeemed() {

        return redeemed;
    }

    /**
     * Title, text and icon are fixed when the builder is made, and expiry stays null and redeemed
     * stays false until the setters change them; each build() makes a new Offer from the current
     * values.
     */
    public static class Builder {
        private final String title;
        private final String text;
        private final Uri icon;
        private LocalDateTime expiration;
        private boolean redeemed;

        public Builder(
                final String title,
                final String text,
                final Uri icon) {

            this.title = title;
            this.text = text;
            this.icon = icon;
        }

        public Offer build() {

            return new Offer(
                    title,
                    text,
                    icon,
                    expiration,
                    redeemed);
        }

        /**
         * Turns the instant into local time in the system default zone and keeps null as null; for
         * example, epoch millisecond 0 in a UTC zone becomes midnight at the epoch start.
         */
        public Builder validUntil(final Instant expiration) {

            return validUntil(
                    expiration == null ? null : LocalDateTime.ofInstant(expiration, ZoneId.systemDefault()));
        }

        public Builder validUntil(final LocalDateTime expiration) {

            this.expiration = expiration;
            return this;
        }

        /**
         * Returns this builder so calls can be chained before build().
         */
        public Builder withRedeemedState(final boolean redeemed) {

            this.redeemed = redeemed;
            return this;
        }
    }
}
