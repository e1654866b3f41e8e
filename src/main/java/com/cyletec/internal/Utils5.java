/*
 * Has no members and cannot be instantiated, since its only constructor is private.
 */
package com.cyletec.internal;

public final class Utils5 {
    private Utils5() {
    }
}
