/*
 * Holds no members, and the private constructor prevents any instance from being created.
 */
package com.cyletec.internal;

public final class Constants2 {
    private Constants2() {}
}
