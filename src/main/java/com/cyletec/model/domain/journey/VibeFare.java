/*
 * Describes one purchasable fare: a nullable price and currency, a travel class, a purchase link
 * and a discount flag, plus an ordered list of tariff categories and a string attribute map.
 * Instances come from the Builder, from JSON under the listed keys, or from a parcel. Every
 * constructor ends in the protected one, which copies the given collections into fields the
 * instance owns. Getters hand out unmodifiable views of those collections. writeToParcel and the
 * Parcel constructor share one field order that must stay in step.
 */
package com.cyletec.model.domain.journey;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.cyletec.model.domain.mobility.TariffCategory;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class VibeFare implements Parcelable {
    public static final Creator<VibeFare> CREATOR = new Creator<>() {
        @Override
        public VibeFare createFromParcel(Parcel in) {
            return new VibeFare(in);
        }

        @Override
        public VibeFare[] newArray(int size) {
            return new VibeFare[size];
        }
    };
    /**
     * Currency name e.g. <em>EUR</em>, <em>CHF</em>.
     */
    @JsonProperty("currency")
    @SerializedName("currency")
    private final String currency;
    /**
     * Something like a textual tariff name.
     */
    @JsonProperty("travelClass")
    @SerializedName("travelClass")
    private final String travelClass;
    @JsonProperty("tariffCategories")
    @SerializedName("tariffCategories")
    private final List<TariffCategory> tariffCategories = new ArrayList<>();
    /**
     * Additional attributes of this fare.
     */
    @JsonProperty("attributes")
    @SerializedName("attributes")
    private final Map<String, String> attributes = new ConcurrentHashMap<>();
    /**
     * Price denoted in main currency units.
     */
    @JsonProperty("price")
    @SerializedName("price")
    private final Double price;
    /**
     * Deeplink to buy this specific option remotely.
     */
    @JsonProperty("purchaseDeepLink")
    @SerializedName("purchaseDeepLink")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    @JsonAdapter(UriJsonAdapter.class)
    private final Uri purchaseDeepLink;
    /**
     * Whether this price is discounted.
     */
    @JsonProperty("discounted")
    @SerializedName("discounted")
    private final boolean discounted;

    /**
     * Leaves price, currency, link and class null, discounted false and both collections empty.
     */
    private VibeFare() {
        this(null, null, null, null, false, null, null);
    }

    /**
     * Reads the scalar fields in writeToParcel order and passes null collections, which the
     * delegate leaves empty, so the list and map can be filled from the parcel afterwards.
     */
    private VibeFare(final Parcel in) {
        //noinspection ConstantConditions
        this(ParcelUtils.readDouble(in), in.readString(), ParcelUtils.readParcelable(in, Uri.CREATOR),
                in.readString(), in.readByte() != 0, null, null);

        // Appends into the still empty final list. The categories must have been written by
        // writeTypedList.
        in.readTypedList(tariffCategories, TariffCategory.CREATOR);
        // The count is read once, when the range is built. Each pass then reads a key before its
        // value, because put evaluates its arguments left to right. For a count of 2 the parcel
        // holds 2, k1, v1, k2, v2.
        IntStream.range(0, in.readInt()).forEach(value -> this.attributes.put(in.readString(), in.readString()));
    }

    /**
     * Creates a new instance of {@link VibeFare}.
     *
     * @param price            The price of the customized fare in currency format
     * @param currency         The currency of this price (e.g. <code>EUR</code>, <code>CHF</code>, etc.).
     * @param purchaseDeepLink A link to a website for purchasing this fare
     * @param travelClass      The travel class that this fare belongs to.
     * @param discounted       Boolean indicating whether the customized fare is discounted (true) or not (false).
     */
    @Deprecated
    public VibeFare(final Double price, final String currency,
                    final Uri purchaseDeepLink, final String travelClass,
                    final Boolean discounted) {
        // A null discounted flag counts as false, and the fare gets no tariff categories or
        // attributes.
        this(price, currency, purchaseDeepLink, travelClass, discounted != null && discounted, null, null);
    }

    protected VibeFare(final Double price, final String currency,
                       final Uri purchaseDeepLink, final String travelClass,
                       final boolean discounted, final List<TariffCategory> tariffCategories,
                       final Map<String, String> attributes) {
        super();
        this.price = price;
        this.currency = currency;
        this.purchaseDeepLink = purchaseDeepLink;
        this.travelClass = travelClass;
        this.discounted = discounted;
        // Copies the entries instead of keeping the caller's list, so later changes to the
        // argument, such as a reused Builder, do not reach this fare. A null argument leaves the
        // list empty.
        Optional.ofNullable(tariffCategories).ifPresent(this.tariffCategories::addAll);
        // ConcurrentHashMap refuses null keys and values, so a given map holding either makes
        // putAll throw NullPointerException.
        Optional.ofNullable(attributes).ifPresent(this.attributes::putAll);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@code equals()} check are ordered based on {@link #writeToParcel(Parcel, int)}.
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;
        if (!(object instanceof VibeFare vibe)) return false;

        // Price goes through Double.equals, so NaN equals NaN but 0.0 differs from -0.0.
        // Categories compare by position, while attributes compare regardless of order.
        return Objects.equals(this.price, vibe.price) &&
                Objects.equals(this.currency, vibe.currency) &&
                Objects.equals(this.purchaseDeepLink, vibe.purchaseDeepLink) &&
                Objects.equals(this.travelClass, vibe.travelClass) &&
                this.discounted == vibe.discounted &&
                this.tariffCategories.equals(vibe.tariffCategories) &&
                this.attributes.equals(vibe.attributes);
    }

    public Map<String, String> getAttributes() {
        // Returns a read-only view over the owned map, not a copy, so callers cannot change the
        // fare through it.
        return Collections.unmodifiableMap(this.attributes);
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * @return true if fare is discounted, false otherwise.
     * @deprecated use {@link #isDiscounted()} for a unboxed one.
     */
    @Deprecated
    public Boolean getDiscounted() {
        // Boxes the primitive flag, so the result is never null.
        return this.discounted;
    }

    public Double getPrice() {
        return price;
    }

    public Uri getPurchaseDeepLink() {
        return purchaseDeepLink;
    }

    public List<TariffCategory> getTariffCategories() {
        return Collections.unmodifiableList(this.tariffCategories);
    }

    public String getTravelClass() {
        return travelClass;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal fares hash alike.
        return Objects.hash(price, currency, purchaseDeepLink, travelClass, discounted, tariffCategories, attributes);
    }

    public boolean isDiscounted() {
        return this.discounted;
    }

    /**
     * Serialization happens in same order as {@link #equals(Object)}.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The nullable price and link go through ParcelUtils helpers, whose readers the Parcel
        // constructor calls in this same position.
        ParcelUtils.writeDouble(dest, this.price);
        dest.writeString(this.currency);
        ParcelUtils.writeParcelable(dest, flags, this.purchaseDeepLink);
        dest.writeString(this.travelClass);
        // The flag travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        dest.writeByte((byte) (this.discounted ? 1 : 0));
        dest.writeTypedList(this.tariffCategories);
        // The size comes before the pairs so the reader knows how many to read. The map's
        // iteration order does not matter, because the reader puts the pairs back into a map.
        dest.writeInt(this.attributes.size());
        this.attributes.forEach((key, value) -> {
            dest.writeString(key);
            dest.writeString(value);
        });
    }

    /**
     * Collects fields in mutable state. build passes the builder's own list and map, which the
     * constructor copies, so one builder can produce several independent fares.
     */
    public static class Builder {
        private Double price;
        private String travelClass;
        private String currency;
        private Uri purchaseDeepLink;
        private boolean discounted;
        private final Map<String, String> attributes = new ConcurrentHashMap<>();
        private final List<TariffCategory> tariffCategories = new ArrayList<>();

        public Builder addAttribute(final String key, final String value) {
            // A null key or value makes the ConcurrentHashMap throw NullPointerException, and a
            // repeated key keeps the last value.
            this.attributes.put(key, value);
            return this;
        }

        public Builder addTariffCategories(final TariffCategory... tariffCategories) {
            this.tariffCategories.addAll(Arrays.asList(tariffCategories));
            return this;
        }

        public VibeFare build() {
            return new VibeFare(this.price, this.currency, this.purchaseDeepLink, this.travelClass,
                    this.discounted, this.tariffCategories, this.attributes);
        }

        public Builder withPrice(final double price, final String currency) {
            // Resets discounted to false: withPrice(9.5, "EUR", true) followed by withPrice(9.5,
            // "EUR") builds an undiscounted fare.
            return this.withPrice(price, currency, false);
        }

        public Builder withPrice(final double price, final String currency, final boolean discounted) {
            this.price = price;
            this.currency = currency;
            this.discounted = discounted;
            return this;
        }

        public Builder withPurchaseDeepLink(final Uri purchaseDeepLink) {
            this.purchaseDeepLink = purchaseDeepLink;
            return this;
        }

        public Builder withTravelClass(final String travelClass) {
            this.travelClass = travelClass;
            return this;
        }
    }
}
