/*
 * Carries one voucher record: a subscription status, an active-card flag, an external id, barcode
 * and image URLs, a status string, per-language descriptions and an expiry timestamp. Gson or
 * Jackson fill the annotated fields from JSON. The Parcel constructor rebuilds every field in the
 * exact order that writeToParcel writes them, with the enum stored as its ordinal. getDescription
 * chooses the description by the default locale's language, falling back to English. equals and
 * hashCode compare the same eight fields.
 */
package com.cyletec.model.domain.sidekick;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.model.domain.campaign.SubscriptionStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * Represents a voucher
 *
 */
@Immutable
@Deprecated(forRemoval = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Voucher implements Parcelable {

    /**
     * Voucher status is expired
     */
    public static final String STATUS_EXPIRED = "EXPIRED";

    /**
     * Voucher status is redeemed
     */
    public static final String STATUS_REDEEMED = "REDEEMED";

    /**
     * Voucher status is valid
     */
    public static final String STATUS_VALID = "VALID";

    /**
     * Parcelable creation instance.
     *
     */
    public static final Creator<Voucher> CREATOR = new Creator<>() {
        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("deprecation")
        @Override
        public Voucher createFromParcel(final Parcel in) {
            return new Voucher(in);
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("deprecation")
        @Override
        public Voucher[] newArray(final int size) {
            return new Voucher[size];
        }
    };
    @SerializedName("description")
    @JsonProperty("description")
    private final Map<String, String> descriptionMap = new ConcurrentHashMap<>();
    private final SubscriptionStatus subscriptionStatus;
    private final boolean activeCard;
    @SerializedName("externalId")
    @JsonProperty("externalId")
    private final String externalId;
    @SerializedName("barcodeUrl")
    @JsonProperty("barcodeUrl")
    private final String barcodeUrl;
    @SerializedName("imageUrl")
    @JsonProperty("imageUrl")
    private final String imageUrl;
    @SerializedName("status")
    @JsonProperty("status")
    private final String status;
    private final long expiryTimestamp;

    @SuppressWarnings("unused")
    private Voucher() {
        // SubscriptionStatus.UNKNOWN and the empty strings give non-null defaults if Gson or
        // Jackson builds the instance here. The null map is skipped, leaving the descriptions
        // empty.
        this(SubscriptionStatus.UNKNOWN, false, "", "", "", "", null, 0);
    }

    private Voucher(final Parcel in) {
        // The enum travels as its ordinal, so this index is meaningful only while
        // SubscriptionStatus keeps its constant order. An ordinal outside values() throws
        // ArrayIndexOutOfBoundsException.
        subscriptionStatus = SubscriptionStatus.values()[in.readInt()];
        activeCard = in.readByte() != 0;
        externalId = Objects.requireNonNull(in.readString());
        barcodeUrl = Objects.requireNonNull(in.readString());
        imageUrl = Objects.requireNonNull(in.readString());
        status = Objects.requireNonNull(in.readString());
        // Descriptions arrive as a count followed by that many key and value strings. A count of 1
        // reads two strings, such as "en" and its text.
        IntStream.range(0, in.readInt()).forEach(i -> {
            final String key = in.readString();
            final String value = in.readString();
            //noinspection DataFlowIssue
            this.descriptionMap.put(key, value);
        });
        // Read last because writeToParcel writes the expiry after the descriptions.
        expiryTimestamp = in.readLong();
    }

    @SuppressWarnings("WeakerAccess")
    public Voucher(final SubscriptionStatus subscriptionStatus, final boolean activeCard, final String externalId,
                   final String barcodeUrl, final String imageUrl, final String status,
                   final Map<String, String> descriptionMap, final long expiryTimestamp) {
        this.subscriptionStatus = subscriptionStatus;
        this.activeCard = activeCard;
        this.externalId = externalId;
        this.barcodeUrl = barcodeUrl;
        this.imageUrl = imageUrl;
        this.status = status;
        // A null map is allowed and leaves the field empty. The entries are copied, so the
        // caller's map can change afterwards without affecting this voucher.
        if (descriptionMap != null) {
            this.descriptionMap.putAll(descriptionMap);
        }
        this.expiryTimestamp = expiryTimestamp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Voucher voucher = (Voucher) o;
        // This is true only when all eight fields match. The enum is compared by identity, and the
        // strings and map by equals; map equality ignores entry order.
        return !(activeCard != voucher.activeCard || expiryTimestamp != voucher.expiryTimestamp ||
                subscriptionStatus != voucher.subscriptionStatus || !externalId.equals(voucher.externalId) ||
                !barcodeUrl.equals(voucher.barcodeUrl) || !imageUrl.equals(voucher.imageUrl) ||
                !status.equals(voucher.status) || !descriptionMap.equals(voucher.descriptionMap));
    }

    /**
     * Retrieves the voucher barcode URL
     *
     * @return The voucher barcode URL
     */
    public String getBarcodeUrl() {
        return barcodeUrl;
    }

    /**
     * Retrieves the voucher description in the default locale's language, falling back to English
     *
     * @return The description
     */
    public String getDescription() {
        // The language code alone, for example "de" for any German locale. If neither that code
        // nor "en" is a key, the result is null.
        final String language = Locale.getDefault().getLanguage();
        if (descriptionMap.containsKey(language)) {
            return descriptionMap.get(language);
        } else {
            return descriptionMap.get("en");
        }
    }

    /**
     * Retrieves the voucher expiry date as timestamp
     *
     * @return The expiry timestamp
     */
    public long getExpiryTimestamp() {
        return expiryTimestamp;
    }

    /**
     * Retrieves the voucher external identifier
     *
     * @return The external ID
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * Retrieves the voucher image URL
     *
     * @return The image URL
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Retrieves the voucher status
     *
     * @return The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Retrieves the voucher subscription status
     *
     * @return The subscription status
     */
    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hash(subscriptionStatus, activeCard, externalId, barcodeUrl, imageUrl, status, descriptionMap,
                expiryTimestamp);
    }

    /**
     * Retrieves if the voucher has an active card
     *
     * @return If the voucher has an active card
     */
    public boolean isActiveCard() {
        return activeCard;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The ordinal is written first and must be read first. The order of writes here defines
        // the parcel format that the private constructor follows.
        dest.writeInt(subscriptionStatus.ordinal());
        dest.writeByte((byte) (activeCard ? 1 : 0));
        dest.writeString(externalId);
        dest.writeString(barcodeUrl);
        dest.writeString(imageUrl);
        dest.writeString(status);
        // The map size comes before the pairs so the reader knows how many to read. The pair order
        // is whatever order the map iterates in.
        dest.writeInt(descriptionMap.size());
        descriptionMap.forEach((key, value) -> {
            dest.writeString(key);
            dest.writeString(value);
        });
        dest.writeLong(expiryTimestamp);
    }
}
