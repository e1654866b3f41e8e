/*
 * Empty class with no fields, methods or behavior.
 */
package com.cyletec.internal;

public class Placeholder3 {
}
