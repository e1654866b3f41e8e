/*
 * Supplies an OutputStream on each call; opening it may fail with IOException.
 */
package com.cyletec.internal;

import java.io.IOException;
import java.io.OutputStream;

@FunctionalInterface
public interface OutputStreamFactory {
	OutputStream create() throws IOException;
}
