/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.cyletec.capacitor;

public final class VibeSdkPlugin$$ExternalSyntheticBackport0 {
}
