package com.cyletec.internal;

/**
 * An interface for any (mostly) enumeration that a) has a label, and b) additional description.
 */
public interface LabelledItem {

    /**
     * Implementations supply both values; nothing here constrains their content or nullness.
     */
    String getLabel();

    String getDescription();
}
