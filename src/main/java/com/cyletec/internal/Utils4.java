package com.cyletec.internal;

/**
 * Private constructor prevents instances; the class has no other members.
 */
public final class Utils4 {

    private Utils4() {
        // this is a utility class; no instance needed
    }
}
