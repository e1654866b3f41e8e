/*
 * Keeps a mutable current snapshot and a list of items for a selection.
 */
package com.cyletec.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectionHolder {
    private final ArrayList items = new ArrayList();
    private JourneySnapshot current;

    public final JourneySnapshot getCurrent() {
        return current;
    }

    public final void setCurrent(JourneySnapshot current) {
        this.current = current;
    }

    public final void setItems(ArrayList components) {
        // The list is cleared first, so setItems replaces rather than appends; getItems returns a
        // read-only view that reflects later replacements.
        items.clear();
        items.addAll(components);
    }

    public final List<SessionHolder> getItems() {
        return Collections.unmodifiableList(items);
    }
}
