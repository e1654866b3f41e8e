/*
 * Mutable holder for a list of ConfigHolder items and an optionally selected Journey. setItems
 * copies the given entries into the list it owns, and getItems returns a read-only view that
 * reflects later calls to setItems.
 */
package com.cyletec.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("checkstyle:VisibilityModifier")
public class ItemSelection {

    private final ArrayList<ConfigHolder> items = new ArrayList<>(); //NOSONAR
    /**
     * Stays null until setSelected is called.
     */
    private Journey selected;

    public final Journey getSelected() {
        return selected;
    }

    public final void setSelected(final Journey selected) {
        this.selected = selected;
    }

    public final void setItems(final ArrayList<ConfigHolder> items) {
        this.items.clear();
        // Copies the entries, so later changes to the caller's list do not affect this selection.
        this.items.addAll(items);
    }

    public final List<ConfigHolder> getItems() {
        return Collections.unmodifiableList(items);
    }

}
