/*
 * Declares an empty class with no fields or methods.
 */
package com.cyletec.internal;

public class EmptyBase {
}
