/*
 * Has no members; the private constructor prevents instantiation.
 */
package com.cyletec.internal;

public final class Utils2 {

    private Utils2() {
        // Utility class
    }
}
