package com.cyletec.model.domain.place;

/**
 * Who created a user place: detected by the system or entered by the user.
 */
public enum UserPlaceSource {
    SYSTEM,
    USER
}
