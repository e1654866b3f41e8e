/*
 * Final class with no members, holding neither state nor behavior.
 */
package com.cyletec.internal;

public final class Placeholder2 {
}
