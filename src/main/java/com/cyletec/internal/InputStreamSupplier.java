/*
 * Functional interface that opens an InputStream on demand and may throw IOException while opening
 * it.
 */
package com.cyletec.internal;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
public interface InputStreamSupplier {
    InputStream read() throws IOException;
}
