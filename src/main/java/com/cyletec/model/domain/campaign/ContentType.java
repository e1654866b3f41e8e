package com.cyletec.model.domain.campaign;

/**
 * What a {@link FillContent} holds: nothing, an image, a color or a gradient.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum ContentType {
    NONE,
    IMAGE,
    COLOR,
    GRADIENT
}
