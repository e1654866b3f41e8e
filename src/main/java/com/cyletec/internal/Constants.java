/*
 * Holds no members; its private constructor prevents any instance from being created.
 */
package com.cyletec.internal;

public final class Constants {
    private Constants() {
        // no instances
    }
}
