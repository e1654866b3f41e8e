/*
 * Immutable Jackson model of a user profile: names, email, phone number, address, locale, image
 * URI or inline image data, an age confirmation flag, and verification flags for name, email and
 * phone. The private constructor leaves every reference null and every flag false. EMPTY is that
 * default instance. With class-level NON_DEFAULT, each property equal to its default-instance
 * value is left out on output, so null strings and false flags are not written.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.cyletec.model.domain.place.Address;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class UserProfile2 {

    /**
     * Shared default instance with every field null or false; it is reusable because its fields
     * are final.
     */
    public static final UserProfile2 EMPTY = new UserProfile2();

    @JsonProperty("address")
    private final Address address;

    @JsonProperty("email")
    private final String email;

    @JsonProperty("firstName")
    private final String firstName;

    @JsonProperty("imageData")
    private final String imageData;

    /**
     * The image address is read from "imageUrl" or "imageURL" and always written as "imageUrl".
     * Converting it to and from Uri in either direction goes through UriSerializer and
     * UriDeserializer.
     */
    @JsonProperty("imageUrl")
    @JsonAlias("imageURL")
    @JsonSerialize(using = UriSerializer.class)
    @JsonDeserialize(using = UriDeserializer.class)
    private final Uri imageUri;

    @JsonProperty("lastName")
    private final String lastName;

    @JsonProperty("locale")
    private final String locale;

    @JsonProperty("phoneNumber")
    private final String phoneNumber;

    @JsonProperty("ageConfirmed")
    private final boolean ageConfirmed;

    @JsonProperty("emailVerified")
    private final boolean emailVerified;

    @JsonProperty("nameVerified")
    private final boolean nameVerified;

    @JsonProperty("phoneNumberVerified")
    private final boolean phoneNumberVerified;

    /**
     * Each value sits next to its verification flag, for example email and then emailVerified,
     * which differs from the field order above, so positional callers must follow this signature.
     * imageUri and imageData cannot be set here; they start null and are filled only from JSON.
     */
    public UserProfile2(String firstName, String lastName, boolean nameVerified, String email, boolean emailVerified,
            String phoneNumber, boolean phoneNumberVerified, Address address, String locale, boolean ageConfirmed) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.nameVerified = nameVerified;
        this.email = email;
        this.emailVerified = emailVerified;
        this.phoneNumber = phoneNumber;
        this.phoneNumberVerified = phoneNumberVerified;
        this.address = address;
        this.locale = locale;
        this.imageUri = null;
        this.imageData = null;
        this.ageConfirmed = ageConfirmed;
    }

    /**
     * Used for EMPTY and by Jackson, which then overwrites the fields that appear in the JSON.
     */
    private UserProfile2() {
        this(null, null, false, null, false, null, false, null, null, false);
    }

    public final Address getAddress() {
        return address;
    }

    public final String getEmail() {
        return email;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getImageData() {
        return imageData;
    }

    public final Uri getImageUri() {
        return imageUri;
    }

    public final String getLastName() {
        return lastName;
    }

    public final String getLocale() {
        return locale;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final boolean isAgeConfirmed() {
        return ageConfirmed;
    }

    public final boolean isEmailVerified() {
        return emailVerified;
    }

    public final boolean isNameVerified() {
        return nameVerified;
    }

    public final boolean isPhoneNumberVerified() {
        return phoneNumberVerified;
    }

}
