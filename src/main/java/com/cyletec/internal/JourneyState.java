/*
 * Mutable holder of a current FeedGroup2 and a list of VibeJourneyDraft legs.
 */
package com.cyletec.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Journey Informations
 */
@Deprecated
public class JourneyState
{
    private FeedGroup2 current;
    private final ArrayList<VibeJourneyDraft> legs = new ArrayList<>();

    public final FeedGroup2 getCurrent()
    {
        return current;
    }

    public final void setCurrent(final FeedGroup2 current)
    {
        this.current = current;
    }

    public final void setLegs(final ArrayList<VibeJourneyDraft> legs)
    {
        // The legs are copied into the owned list, so later changes to the caller's list don't
        // reach this state; a null argument throws from addAll after the list has been cleared.
        this.legs.clear();
        this.legs.addAll(legs);
    }

    public final List<VibeJourneyDraft> getLegs()
    {
        // Callers get a read-only view that still reflects later setLegs calls.
        return Collections.unmodifiableList(legs);
    }
}
