/*
 * Single callback that receives a changed max-age value as a long.
 */
package com.cyletec.internal;

public interface MaxAgeListener {
    void onMaxAgeChanged(long value);
}
