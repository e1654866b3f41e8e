package com.cyletec.internal;

/**
 * Holds a primary and a secondary value.
 */
public class ServiceHolder {
    /**
     * Mutable and unsynchronized. Both values stay null until set, and callers share the same
     * state.
     */
    private BookmarkRow primary;

    private SelectionHolder secondary;

    /**
     * Get the primary value.
     *
     * @return Primary value, may be null.
     */
    public final BookmarkRow getPrimary() {
        return primary;
    }

    /**
     * Set the secondary value.
     *
     * @param secondary New secondary value.
     */
    public final void setSecondary(SelectionHolder secondary) {
        this.secondary = secondary;
    }

    /**
     * Set the primary value.
     *
     * @param primary New primary value.
     */
    public final void setPrimary(BookmarkRow primary) {
        this.primary = primary;
    }

    /**
     * Get the secondary value.
     *
     * @return Secondary value, may be null.
     */
    public final SelectionHolder getSecondary() {
        return secondary;
    }

}
