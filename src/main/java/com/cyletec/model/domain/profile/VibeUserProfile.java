package com.cyletec.model.domain.profile;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.cyletec.model.domain.place.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * With NON_DEFAULT inclusion, null fields and false flags are left out of serialized JSON, so
 * readers must treat a missing flag as false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
@Deprecated(forRemoval = true)
public class VibeUserProfile implements Parcelable {
    public static final Creator<VibeUserProfile> CREATOR = new Creator<>() {
        @Override
        public VibeUserProfile createFromParcel(final Parcel source) {
            return new VibeUserProfile(source);
        }

        @Override
        public VibeUserProfile[] newArray(final int size) {
            return new VibeUserProfile[size];
        }
    };
    @JsonProperty("firstName")
    @SerializedName("firstName")
    private final String firstName;
    @JsonProperty("lastName")
    @SerializedName("lastName")
    private final String lastName;
    @JsonProperty("nameVerified")
    @SerializedName("nameVerified")
    private final boolean nameVerified;
    @JsonProperty("email")
    @SerializedName("email")
    private final String email;
    @JsonProperty("emailVerified")
    @SerializedName("emailVerified")
    private final boolean emailVerified;
    @JsonProperty("phoneNumber")
    @SerializedName("phoneNumber")
    private final String phoneNumber;
    @JsonProperty("phoneNumberVerified")
    @SerializedName("phoneNumberVerified")
    private final boolean phoneNumberVerified;
    @JsonProperty("address")
    @SerializedName("address")
    private final Address address;
    @JsonProperty("locale")
    @SerializedName("locale")
    private final String locale;
    @JsonProperty("imageUrl")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    @JsonAdapter(UriJsonAdapter.class)
    @SerializedName("imageUrl")
    private final Uri imageUrl;
    @JsonProperty("ageConfirmed")
    @SerializedName("ageConfirmed")
    private final boolean ageConfirmed;

    /**
     * Used by reflective deserializers. Unlike Builder.build(), this leaves locale null instead of
     * filling in the device locale.
     */
    @SuppressWarnings("unused")
    private VibeUserProfile() {
        this(null, null, false, null, false, null, false, null, null, null, false);
    }

    /**
     * The read order must match writeToParcel field for field. Adding, removing or reordering a
     * field on one side alone shifts every later read.
     */
    private VibeUserProfile(final Parcel source) {
        firstName = source.readString();
        lastName = source.readString();
        // Booleans travel as one byte. Only 1 reads as true and any other byte reads as false.
        nameVerified = source.readByte() == 1;
        email = source.readString();
        emailVerified = source.readByte() == 1;
        phoneNumber = source.readString();
        phoneNumberVerified = source.readByte() == 1;
        // Paired with ParcelUtils.writeParcelable in writeToParcel, so both sides must use the
        // same helper for address and imageUrl.
        address = ParcelUtils.readParcelable(source, Address.CREATOR);
        locale = source.readString();
        imageUrl = ParcelUtils.readParcelable(source, Uri.CREATOR);
        ageConfirmed = source.readByte() == 1;
    }

    /**
     * Create a new instance of user profile object
     *
     * @param firstName first name of the user
     * @param lastName  last name of the user
     * @param email     user's email
     * @param address   user's address
     * @param locale    the locale the customer is in, can be set to {@code null}
     * @param imageUrl  user's profile image url, can be {@code null}
     */
    @Deprecated()
    public VibeUserProfile(final String firstName, final String lastName, final boolean nameVerified, final String email, final boolean emailVerified, final String phoneNumber, final boolean phoneNumberVerified, final Address address, final String locale, final Uri imageUrl, final boolean ageConfirmed) {
        // Values are stored as given. No locale default is applied here, unlike Builder.build().
        this.firstName = firstName;
        this.lastName = lastName;
        this.nameVerified = nameVerified;
        this.email = email;
        this.emailVerified = emailVerified;
        this.phoneNumber = phoneNumber;
        this.phoneNumberVerified = phoneNumberVerified;
        this.address = address;
        this.locale = locale;
        this.imageUrl = imageUrl;
        this.ageConfirmed = ageConfirmed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The returned builder starts from this profile's values. Its build() still replaces a null
     * locale with the device default.
     */
    public Builder edit() {
        return new Builder(this);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final VibeUserProfile that = (VibeUserProfile) o;
        // Compares all eleven fields. hashCode must hash the same set, or equal profiles could
        // land in different hash buckets.
        return nameVerified == that.nameVerified && phoneNumberVerified == that.phoneNumberVerified && emailVerified == that.emailVerified && ageConfirmed == that.ageConfirmed && Objects.equals(firstName, that.firstName) && Objects.equals(lastName, that.lastName) && Objects.equals(email, that.email) && Objects.equals(phoneNumber, that.phoneNumber) && Objects.equals(address, that.address) && Objects.equals(locale, that.locale) && Objects.equals(imageUrl, that.imageUrl);
    }

    /**
     * @return the customer address or {@code null} if address is not specified.
     */
    public Address getAddress() {
        return address;
    }

    /**
     * @return email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return The customer first name or null, if is not set
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @return instance of {@link Uri} referencing the user profile image or {@code null} if none is set
     */
    public Uri getImageUrl() {
        return imageUrl;
    }

    /**
     * @return The customer last name or null, if is not set
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @return the locale user is in or null if locale is not provided
     */
    public String getLocale() {
        return locale;
    }

    /**
     * @return phone number
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares. Keep the two lists in step.
        return Objects.hash(firstName, lastName, nameVerified, email, emailVerified, phoneNumber, phoneNumberVerified, address, locale, imageUrl, ageConfirmed);
    }

    /**
     * @return true only if age has been confirmed
     */
    public boolean isAgeConfirmed() {
        return ageConfirmed;
    }

    /**
     * @return true only if email address is verified
     */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    /**
     * @return true only if name has been verified
     */
    public boolean isNameVerified() {
        return nameVerified;
    }

    /**
     * @return true only if phone number is verified
     */
    public boolean isPhoneNumberVerified() {
        return phoneNumberVerified;
    }

    /**
     * Write order mirrors the Parcel constructor exactly. A new field needs a matching write here
     * and read there at the same position.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        // Booleans are written as 1 or 0 bytes to match the "== 1" check on the reading side.
        dest.writeByte(nameVerified ? (byte) 1 : (byte) 0);
        dest.writeString(email);
        dest.writeByte(emailVerified ? (byte) 1 : (byte) 0);
        dest.writeString(phoneNumber);
        dest.writeByte(phoneNumberVerified ? (byte) 1 : (byte) 0);
        ParcelUtils.writeParcelable(dest, flags, address);
        dest.writeString(locale);
        ParcelUtils.writeParcelable(dest, flags, imageUrl);
        dest.writeByte(ageConfirmed ? (byte) 1 : (byte) 0);
    }

    /**
     * VibeUserProfile builder
     */
    public static final class Builder {
        private String firstName;
        private String lastName;
        private boolean nameVerified;
        private String email;
        private boolean emailVerified;
        private String phoneNumber;
        private boolean phoneNumberVerified;
        private Address address;
        private String locale;
        /**
         * Named imageUri here but passed to the profile's imageUrl field.
         */
        private Uri imageUri;
        private boolean ageConfirmed;

        public Builder() {
        }

        /**
         * Copies field references only, so the Address and Uri objects are shared with the source
         * profile.
         */
        private Builder(final VibeUserProfile profile) {
            firstName = profile.firstName;
            lastName = profile.lastName;
            nameVerified = profile.nameVerified;
            email = profile.email;
            emailVerified = profile.emailVerified;
            phoneNumber = profile.phoneNumber;
            phoneNumberVerified = profile.phoneNumberVerified;
            address = profile.address;
            locale = profile.locale;
            imageUri = profile.imageUrl;
            ageConfirmed = profile.ageConfirmed;
        }

        /**
         * Build profile object reflecting the properties set in the builder
         *
         * @return instance of {@link VibeUserProfile}
         */
        public VibeUserProfile build() {
            // A null locale is replaced by the device default, for example Locale.US gives
            // "en_US". So a builder never produces a null locale, even after withLocale(null). The
            // default is also written back into the builder, so later build() calls reuse it.
            if (this.locale == null) {
                this.locale = Locale.getDefault().toString();
            }
            return new VibeUserProfile(this.firstName, this.lastName, this.nameVerified, this.email, this.emailVerified, this.phoneNumber, this.phoneNumberVerified, this.address, this.locale, this.imageUri, this.ageConfirmed);
        }

        /**
         * Set the address of the person.
         *
         * @param address address
         */
        public Builder withAddress(final Address address) {
            this.address = address;
            return this;
        }

        /**
         * Set whether person's age is confirmed
         *
         * @param ageConfirmed true, if user age is confirmed
         */
        public Builder withAgeConfirmed(final boolean ageConfirmed) {
            this.ageConfirmed = ageConfirmed;
            return this;
        }

        /**
         * Email for the person. Not verified.
         *
         * @param email email
         */
        public Builder withEmail(final String email) {
            // Always marks the email unverified, which resets a flag set earlier by
            // withEmail(email, true).
            return withEmail(email, false);
        }

        /**
         * Email for the person
         *
         * @param email    email
         * @param verified is the email address verified or not
         */
        public Builder withEmail(final String email, final boolean verified) {
            this.email = email;
            this.emailVerified = verified;
            return this;
        }

        /**
         * Set image URI of the consumer
         *
         * @param imageUri image uri
         */
        public Builder withImageUri(final Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder withLocale(final Locale locale) {
            // Stored in Locale.toString() form, for example "de_AT". Null clears it, and build()
            // then applies the device default.
            this.locale = Objects.nonNull(locale) ? locale.toString() : null;
            return this;
        }

        /**
         * Set the name of the person (first, last)
         *
         * @param firstName first name of the person
         * @param lastName  last name of the person
         */
        public Builder withName(final String firstName, final String lastName) {
            // Always marks the name unverified, which resets an earlier verified flag.
            return withName(firstName, lastName, false);
        }

        /**
         * Set the name of the person (first, last)
         *
         * @param firstName first name of the person
         * @param lastName  last name of the person
         * @param verified  bool true if name is verified
         */
        public Builder withName(final String firstName, final String lastName, final boolean verified) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.nameVerified = verified;
            return this;
        }

        /**
         * Set the phone number of the person. Not verified.
         *
         * @param phoneNumber phone number
         */
        public Builder withPhoneNumber(final String phoneNumber) {
            // Always marks the phone number unverified, which resets an earlier verified flag.
            return withPhoneNumber(phoneNumber, false);
        }

        /**
         * Set the phone number of the person.
         *
         * @param phoneNumber phone number
         * @param verified    bool true if phone number is verified
         */
        public Builder withPhoneNumber(final String phoneNumber, final boolean verified) {
            this.phoneNumber = phoneNumber;
            this.phoneNumberVerified = verified;
            return this;
        }
    }
}
