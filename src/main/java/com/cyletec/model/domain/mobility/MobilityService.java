/*
 * Bundles the display and contact details of a mobility service, including its optional
 * MobilityOperator, into an immutable value. Jackson and Gson map it to the same JSON keys, and it
 * travels between Android components as a Parcelable. Any of the thirteen fields may be null: the
 * public constructor stores its arguments as given, and Jackson leaves null fields out on output.
 * A parcel carries no field names, so writeToParcel and the parcel constructor must walk the
 * fields in the same order. The operator is nested as its own parcelable and read back through its
 * CREATOR.
 */
package com.cyletec.model.domain.mobility;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.ColorDeserializer;
import com.cyletec.data.json.ColorSerializer;
import com.cyletec.internal.ColorGsonAdapter;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A mobility service with its operator and contact details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Immutable
public class MobilityService implements Parcelable {
    /**
     * Android reads this public static CREATOR field when unmarshalling; createFromParcel hands
     * the parcel to the private constructor, and newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<MobilityService> CREATOR = new Creator<>() {
        @Override
        public MobilityService createFromParcel(Parcel parcel) {
            return new MobilityService(parcel);
        }

        @Override
        public MobilityService[] newArray(int size) {
            return new MobilityService[size];
        }
    };

    private static final String DEPRECATION = "deprecation";

    @JsonProperty("sourceId")
    @SerializedName("sourceId")
    private final String sourceId;
    @JsonProperty("sourceName")
    @SerializedName("sourceName")
    private final String sourceName;
    @JsonProperty("name")
    @SerializedName("name")
    private final String name;
    @JsonProperty("description")
    @SerializedName("description")
    private final String description;
    /**
     * Colors are boxed Integer so that a missing color can stay null; the named color classes
     * convert the value in both directions for Jackson, and ColorGsonAdapter does so for Gson.
     */
    @JsonProperty("color")
    @JsonDeserialize(using = ColorDeserializer.class)
    @JsonSerialize(using = ColorSerializer.class)
    @JsonAdapter(ColorGsonAdapter.class)
    @SerializedName("color")
    private final Integer color;
    @JsonProperty("textColor")
    @JsonDeserialize(using = ColorDeserializer.class)
    @JsonSerialize(using = ColorSerializer.class)
    @JsonAdapter(ColorGsonAdapter.class)
    @SerializedName("textColor")
    private final Integer textColor;
    /**
     * The icon and the three link fields below share UriDeserializer, UriSerializer and
     * UriJsonAdapter, so a change to how Uri values are encoded in JSON affects all four together.
     */
    @JsonProperty("icon")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    @JsonAdapter(UriJsonAdapter.class)
    @SerializedName("icon")
    private final Uri icon;
    @JsonProperty("operator")
    @SerializedName("operator")
    private final MobilityOperator operator;
    @JsonProperty("phone")
    @SerializedName("phone")
    private final String phone;
    @JsonProperty("email")
    @SerializedName("email")
    private final String email;
    @JsonProperty("website")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    @JsonAdapter(UriJsonAdapter.class)
    @SerializedName("website")
    private final Uri website;
    @JsonProperty("termsOfService")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    @JsonAdapter(UriJsonAdapter.class)
    @SerializedName("termsOfService")
    private final Uri termsOfService;
    @JsonProperty("privacyPolicy")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    @JsonAdapter(UriJsonAdapter.class)
    @SerializedName("privacyPolicy")
    private final Uri privacyPolicy;

    /**
     * Gives a no-argument constructor with every field null, delegating to the public constructor
     * so that all final fields are assigned.
     */
    private MobilityService() {
        this(null, null, null, null, null, null,
                null, null, null, null, null,
                null, null);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping, adding or removing a
     * step on one side only would shift every later read onto the wrong bytes. Plain strings come
     * straight from readString, while the boxed colors and the parcelable fields go through the
     * ParcelUtils readers that pair with the ParcelUtils writers used there.
     */
    private MobilityService(Parcel parcel) {
        this.sourceId = parcel.readString();
        this.sourceName = parcel.readString();
        this.name = parcel.readString();
        this.description = parcel.readString();
        this.color = ParcelUtils.readInteger(parcel);
        this.textColor = ParcelUtils.readInteger(parcel);
        this.icon = ParcelUtils.readParcelable(parcel, Uri.CREATOR);
        // The operator is read with MobilityOperator.CREATOR, whose parcel constructor rejects a
        // null name.
        this.operator = ParcelUtils.readParcelable(parcel, MobilityOperator.CREATOR);
        this.phone = parcel.readString();
        this.email = parcel.readString();
        this.website = ParcelUtils.readParcelable(parcel, Uri.CREATOR);
        this.termsOfService = ParcelUtils.readParcelable(parcel, Uri.CREATOR);
        this.privacyPolicy = ParcelUtils.readParcelable(parcel, Uri.CREATOR);
    }

    /**
     * Creates a mobility service
     *
     * @param sourceId       the source ID or null if not any
     * @param sourceName     the source name or null if not any
     * @param name           the name or null if not any
     * @param description    the description or null if not any
     * @param color          the color or null if not any
     * @param textColor      the text color or null if not any
     * @param icon           the icon or null if not any
     * @param operator       the Operator or null if not any
     * @param phone          the phone or null if not any
     * @param email          the email or null if not any
     * @param website        the website or null if not any
     * @param termsOfService terms of service or null if not any
     * @param privacyPolicy  the privacy policy or null if not any
     */
    public MobilityService(String sourceId,
            String sourceName,
            String name,
            String description,
            Integer color,
            Integer textColor,
            Uri icon,
            MobilityOperator operator,
            String phone,
            String email,
            Uri website,
            Uri termsOfService,
            Uri privacyPolicy) {

        // Arguments are assigned directly without checks, so any of them may be null and the
        // caller's Uri and operator objects are kept as given.
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.name = name;
        this.description = description;
        this.color = color;
        this.textColor = textColor;
        this.icon = icon;
        this.operator = operator;
        this.phone = phone;
        this.email = email;
        this.website = website;
        this.termsOfService = termsOfService;
        this.privacyPolicy = privacyPolicy;
    }

    /**
     * Returns 0 because no field of this type is a file descriptor, the one special content kind
     * Parcelable flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check lets a subclass instance compare equal to a plain MobilityService
        // when all fields match. All thirteen fields are compared with Objects.equals, so fields
        // that are null on both sides count as equal.
        if (!(o instanceof MobilityService)) return false;
        var that = (MobilityService) o;
        return Objects.equals(this.sourceId, that.sourceId)
                && Objects.equals(this.sourceName, that.sourceName)
                && Objects.equals(this.name, that.name)
                && Objects.equals(this.description, that.description)
                && Objects.equals(this.color, that.color)
                && Objects.equals(this.textColor, that.textColor)
                && Objects.equals(this.icon, that.icon)
                && Objects.equals(this.operator, that.operator)
                && Objects.equals(this.phone, that.phone)
                && Objects.equals(this.email, that.email)
                && Objects.equals(this.website, that.website)
                && Objects.equals(this.termsOfService, that.termsOfService)
                && Objects.equals(this.privacyPolicy, that.privacyPolicy);
    }

    /**
     * Returns a boxed value that is null when no color was given; unboxing it to int without a
     * check throws NullPointerException.
     */
    public Integer getColor() {
        return this.color;
    }

    public String getDescription() {
        return this.description;
    }

    public String getEmail() {
        return this.email;
    }

    public Uri getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public MobilityOperator getOperator() {
        return this.operator;
    }

    public String getPhone() {
        return this.phone;
    }

    public Uri getPrivacyPolicy() {
        return this.privacyPolicy;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public Uri getTermsOfService() {
        return this.termsOfService;
    }

    /**
     * Like getColor, this is null when no text color was set.
     */
    public Integer getTextColor() {
        return this.textColor;
    }

    public Uri getWebsite() {
        return this.website;
    }

    /**
     * Hashes the same thirteen fields that equals compares, so equal services get equal hash
     * codes; a new field must be added here, to equals, and to both parcel methods.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.sourceId, this.sourceName, this.name, this.description, this.color,
                this.textColor, this.icon, this.operator, this.phone, this.email, this.website, this.termsOfService,
                this.privacyPolicy);
    }

    /**
     * Writes the fields in the order the parcel constructor reads them; each parcelable field
     * passes the flags argument i on to ParcelUtils.writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.sourceId);
        parcel.writeString(this.sourceName);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        ParcelUtils.writeInteger(parcel, this.color);
        ParcelUtils.writeInteger(parcel, this.textColor);
        ParcelUtils.writeParcelable(parcel, i, this.icon);
        // The nested operator is written as its own parcelable, which stores only its name.
        ParcelUtils.writeParcelable(parcel, i, this.operator);
        parcel.writeString(this.phone);
        parcel.writeString(this.email);
        ParcelUtils.writeParcelable(parcel, i, this.website);
        ParcelUtils.writeParcelable(parcel, i, this.termsOfService);
        ParcelUtils.writeParcelable(parcel, i, this.privacyPolicy);
    }
}
