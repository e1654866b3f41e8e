/*
 * Enable flag that callers can both read and change.
 */
package com.cyletec.internal;

public interface EnableState {
	boolean isEnabled();

	void setEnabled(boolean enabled);
}
