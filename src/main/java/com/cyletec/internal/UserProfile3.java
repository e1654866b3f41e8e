package com.cyletec.internal;

import com.cyletec.model.domain.place.Address;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The cached user profile, one row of user_profile. The address is kept flattened in the
 * address_* columns; a row without one reads back with a null address.
 */
@Getter
@AllArgsConstructor
public final class UserProfile3 {
    private final String id;
    private final String firstName;
    private final String lastName;
    private final boolean nameVerified;
    private final String email;
    private final boolean emailVerified;
    private final String phoneNumber;
    private final boolean phoneNumberVerified;
    private final Address address;
    private final String locale;
    private final boolean ageConfirmed;
}
