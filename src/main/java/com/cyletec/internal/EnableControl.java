/*
 * Write-only enable switch; it offers no way to read the state back.
 */
package com.cyletec.internal;

public interface EnableControl {
	void setEnabled(boolean enabled);
}
