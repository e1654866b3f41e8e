package com.cyletec.model.domain;

/**
 * Keys of the attributes that the SDK itself sets on its data model objects.
 */
public enum VibeDataModelAttribute {
    BOOKMARK_ID
}
