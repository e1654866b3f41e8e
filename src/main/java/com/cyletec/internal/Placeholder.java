package com.cyletec.internal;

/**
 * Declares no fields or methods, so it adds nothing beyond Object.
 */
public class Placeholder {
}
