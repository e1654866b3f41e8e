/*
 * Immutable user profile holding names, email and phone, each with a verified flag, plus an
 * address, a locale string, an image Uri and an age-confirmed flag. Jackson maps the fields by
 * their JSON names, uses custom serializers for the Uri, and leaves out properties with default
 * values. New profiles come from Builder, and edit copies an existing profile into a Builder so
 * that a changed copy can be built. writeToParcel and the Parcel constructor share one fixed field
 * order.
 */
package com.cyletec.model.domain.account;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriSerializer;
import com.cyletec.model.domain.place.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Class representing user profile information.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class UserProfile implements Parcelable {
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(final Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(final int size) {
            return new UserProfile[size];
        }
    };
    @JsonProperty("firstName")
    private final String firstName;
    @JsonProperty("lastName")
    private final String lastName;
    @JsonProperty("nameVerified")
    private final boolean nameVerified;
    @JsonProperty("email")
    private final String email;
    @JsonProperty("emailVerified")
    private final boolean emailVerified;
    @JsonProperty("phoneNumber")
    private final String phoneNumber;
    @JsonProperty("phoneNumberVerified")
    private final boolean phoneNumberVerified;
    @JsonProperty("address")
    private final Address address;
    @JsonProperty("locale")
    private final String locale;
    @JsonProperty("imageUrl")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    private final Uri imageUrl;
    @SerializedName("ageConfirmed")
    @JsonProperty("ageConfirmed")
    private final boolean ageConfirmed;

    @SuppressWarnings("unused") // Used through reflection
    private UserProfile() {
        // Every field starts null or false, including the locale; unlike Builder.build, this path
        // fills in no default locale.
        this(null, null, false, null, false, null, false, null, null, null, false);
    }

    /**
     * Each boolean is stored as one byte, and only a byte of exactly 1 reads as true. Address and
     * Uri are read through ParcelUtils with their own creators. The sequence of reads must stay in
     * step with writeToParcel, or later fields will be read from the wrong bytes.
     */
    private UserProfile(final Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        nameVerified = in.readByte() == 1;
        email = in.readString();
        emailVerified = in.readByte() == 1;
        phoneNumber = in.readString();
        phoneNumberVerified = in.readByte() == 1;
        address = ParcelUtils.readParcelable(in, Address.CREATOR);
        locale = in.readString();
        imageUrl = ParcelUtils.readParcelable(in, Uri.CREATOR);
        ageConfirmed = in.readByte() == 1;
    }

    /**
     * The arguments are positional and several share a type (five Strings, four booleans), so
     * changing the parameter order would silently swap values at every call site.
     */
    private UserProfile(final String first, final String last, final boolean isNameVerified, final String mail, final boolean isEmailVerified,
                        final String phone,
                        final boolean isPhoneVerified,
                        final Address userAddress, final String userLocale,
                        final Uri image, final boolean isAgeConfirmed) {
        firstName = first;
        lastName = last;
        nameVerified = isNameVerified;
        email = mail;
        emailVerified = isEmailVerified;
        phoneNumber = phone;
        phoneNumberVerified = isPhoneVerified;
        address = userAddress;
        locale = userLocale;
        imageUrl = image;
        ageConfirmed = isAgeConfirmed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The returned builder starts with all of this profile's values; changing it leaves this
     * instance untouched, and build returns a new profile. If this profile's locale is null,
     * building from the copy fills in the device default.
     */
    public Builder edit() {
        return new Builder(this);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other)
            return true;

        if ((other == null) || (getClass() != other.getClass()))
            return false;

        final UserProfile theOther = (UserProfile) other;
        // All eleven fields take part, and nullable fields go through Objects.equals so that two
        // nulls count as equal. hashCode hashes the same eleven fields, which keeps it consistent
        // with this method.
        return (nameVerified == theOther.nameVerified) && (phoneNumberVerified == theOther.phoneNumberVerified) && (emailVerified == theOther.emailVerified) && (ageConfirmed == theOther.ageConfirmed)
                && Objects.equals(firstName, theOther.firstName) &&
                Objects.equals(lastName, theOther.lastName) &&
                Objects.equals(email, theOther.email) &&
                Objects.equals(phoneNumber,
                        theOther.phoneNumber) &&
                Objects.equals(address, theOther.address) &&
                Objects.equals(locale, theOther.locale) &&
                Objects.equals(imageUrl, theOther.imageUrl);
    }

    public Address getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocale() {
        return locale;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(firstName, lastName, nameVerified, email, emailVerified, phoneNumber, phoneNumberVerified, address, locale, imageUrl, ageConfirmed);
    }

    public boolean isAgeConfirmed() {
        return ageConfirmed;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public boolean isNameVerified() {
        return nameVerified;
    }

    public boolean isPhoneNumberVerified() {
        return phoneNumberVerified;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This sequence is the wire format that the Parcel constructor reads back: name strings,
        // then a flag byte after each of name, email and phone, then address, locale, image and
        // the age byte.
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeByte((byte) (nameVerified ? 1 : 0));
        dest.writeString(email);
        dest.writeByte((byte) (emailVerified ? 1 : 0));
        dest.writeString(phoneNumber);
        dest.writeByte((byte) (phoneNumberVerified ? 1 : 0));
        ParcelUtils.writeParcelable(dest, flags, address);
        dest.writeString(locale);
        ParcelUtils.writeParcelable(dest, flags, imageUrl);
        dest.writeByte((byte) (ageConfirmed ? 1 : 0));
    }

    /**
     * Collects profile values before building; unset fields default to null or false, and the
     * locale is filled in during build.
     */
    public static final class Builder {
        private boolean ageConfirmed;
        private Address address;
        private String email;
        private String firstName;
        private Uri imageUri;
        private String lastName;
        private String locale;
        private boolean nameVerified;
        private String phoneNumber;
        private boolean phoneNumberVerified;

        private boolean emailVerified;

        public Builder() {
        }

        /**
         * The Address and Uri references are shared with the template rather than duplicated.
         */
        private Builder(final UserProfile template) {
            firstName = template.firstName;
            lastName = template.lastName;
            nameVerified = template.nameVerified;
            email = template.email;
            emailVerified = template.emailVerified;
            phoneNumber = template.phoneNumber;
            phoneNumberVerified = template.phoneNumberVerified;
            address = template.address;
            locale = template.locale;
            imageUri = template.imageUrl;
            ageConfirmed = template.ageConfirmed;
        }

        /**
         * Build the user profile.
         *
         * @return the built user profile.
         */
        public UserProfile build() {
            // If the locale was not specified, use the default
            if (locale == null)
                locale = Locale.getDefault().toString();
            // The default locale is written in Locale.toString form, such as "en_GB". Because it
            // is stored in the builder's field, later builds from the same builder reuse that
            // value.
            return new UserProfile(firstName, lastName, nameVerified, email, emailVerified, phoneNumber, phoneNumberVerified, address, locale, imageUri, ageConfirmed);
        }

        public Builder withAddress(final Address userAddress) {
            address = userAddress;
            return this;
        }

        /**
         * @param userIsAdult {@code true} when the user's age is confirmed.
         */
        public Builder withAgeConfirmed(final boolean userIsAdult) {
            ageConfirmed = userIsAdult;
            return this;
        }

        /**
         * Add a (non verified) email address to the profile.
         *
         * @param userEmail the email address.
         * @return the builder.
         */
        public Builder withEmail(final String userEmail) {
            // The one-argument overloads always set the verified flag to false. For example,
            // withEmail(a, true) followed by withEmail(b) leaves the email unverified.
            return withEmail(userEmail, false);
        }

        /**
         * Add a email address to the profile.
         *
         * @param userEmail       the email address.
         * @param isEmailVerified the verification status of the email address.
         * @return the builder.
         */
        public Builder withEmail(final String userEmail, final boolean isEmailVerified) {
            email = userEmail;
            emailVerified = isEmailVerified;
            return this;
        }

        /**
         * Add a profile image to the profile.
         */
        public Builder withImageUri(final Uri image) {
            imageUri = image;
            return this;
        }

        public Builder withLocale(final Locale userLocale) {
            // Passing null clears any earlier locale, so build falls back to the device default;
            // for example, Locale.UK is stored as "en_GB".
            locale = userLocale == null ? null : userLocale.toString();
            return this;
        }

        public Builder withName(final String userFirstName, final String userLastName) {
            // Like the email overload, this marks the name as unverified and replaces any earlier
            // verified flag.
            return withName(userFirstName, userLastName, false);
        }

        /**
         * Add a name to the profile.
         *
         * @param userFirstName  the first name.
         * @param userLastName   the last name.
         * @param isNameVerified the verification status of the name.
         * @return the builder.
         */
        public Builder withName(final String userFirstName, final String userLastName, final boolean isNameVerified) {
            firstName = userFirstName;
            lastName = userLastName;
            nameVerified = isNameVerified;
            return this;
        }

        public Builder withPhoneNumber(final String userPhoneNumber) {
            // This marks the phone number as unverified and overwrites any flag set by an earlier
            // call.
            return withPhoneNumber(userPhoneNumber, false);
        }

        /**
         * Add a phone number to the profile.
         *
         * @param userPhoneNumber the phone number to add to the profile.
         * @param isVerified      the verification status of the phone number.
         * @return the builder.
         */
        public Builder withPhoneNumber(final String userPhoneNumber, final boolean isVerified) {
            phoneNumber = userPhoneNumber;
            phoneNumberVerified = isVerified;
            return this;
        }
    }
}
