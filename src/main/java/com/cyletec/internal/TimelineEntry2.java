/*
 * Value holder for one timeline entry: id, waypoint type, duration, start and end instants, origin
 * and destination fixes, a Poi and string tags, all set once in the constructor and exposed
 * through getters.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.timeline.WaypointType;

import java.time.Instant;
import java.util.Map;

public class TimelineEntry2
{
    private final String id;
    private final WaypointType type;
    /**
     * Duration is kept as given and not derived from startTime and endTime, so the two can
     * disagree.
     */
    private final long duration;
    private final Instant startTime, endTime;
    private final LocationFix3 origin, destination;
    private final Poi poi;
    /**
     * The tags map is stored and returned as the caller's own reference, so a change to it made
     * through either side shows in this entry.
     */
    private final Map<String, String> tags;

    public TimelineEntry2(String id, final WaypointType type, final long duration, final Instant startTime,
                          final Instant endTime, final LocationFix3 origin, final LocationFix3 destination,
                          final Poi poi, final Map<String, String> tags)
    {
        this.id = id;
        this.type = type;
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = endTime;
        this.origin = origin;
        this.destination = destination;
        this.poi = poi;
        this.tags = tags;
    }

    public final Map<String, String> getTags()
    {
        return tags;
    }

    public final Instant getStartTime()
    {
        return startTime;
    }

    public final LocationFix3 getOrigin()
    {
        return origin;
    }

    public final long getDuration()
    {
        return duration;
    }

    public final Instant getEndTime()
    {
        return endTime;
    }

    public final String getId()
    {
        return id;
    }

    public final Poi getPoi()
    {
        return poi;
    }

    public final LocationFix3 getDestination()
    {
        return destination;
    }

    public final WaypointType getType()
    {
        return type;
    }
}
