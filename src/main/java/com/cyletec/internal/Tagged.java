/*
 * Marker interface that declares no members, so implementing it adds no methods.
 */
package com.cyletec.internal;

public interface Tagged {
}
