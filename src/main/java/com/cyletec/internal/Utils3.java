/*
 * Declares no members. The private constructor stops instances from being created.
 */
package com.cyletec.internal;

public final class Utils3 {
    private Utils3(){}
}
