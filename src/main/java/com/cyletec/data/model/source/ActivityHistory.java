/*
 * Immutable snapshot of activity counts per type with an end timestamp, serialized by Jackson
 * under the "activity" and "timestamp" properties. The constructor copies the passed list into its
 * own ArrayList, so later changes to the caller's list do not show here, and getActivities returns
 * a read-only view. A private serializer writes the entry list as a JSON object keyed by activity
 * type rather than as an array.
 */
package com.cyletec.data.model.source;

import com.cyletec.internal.ActivityType;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.jcip.annotations.Immutable;

@Immutable
public class ActivityHistory {
  /**
   * EMPTY holds a single UNKNOWN entry with count 0 rather than no entries, so it serializes as a
   * one-key object and not as {}.
   */
  public static final ActivityHistory EMPTY = new ActivityHistory(0, Collections.singletonList(new ActivityEntry(ActivityType.UNKNOWN, 0)));
  @JsonSerialize(using = ActivityListSerializer.class)
  @JsonProperty("activity")
  private final List<ActivityEntry> activities;
  @JsonProperty("timestamp")
  private final long timestamp;

  /**
   * A null list leaves the history with an empty activity list.
   */
  public ActivityHistory(long timestamp, List<ActivityEntry> activities) {
    this.activities = new ArrayList<>();
    this.timestamp = timestamp;
    if (activities != null) {
      this.activities.addAll(activities);
    }
  }

  /**
   * A timestamp indicating the end of the history
   *
   * @return the timestamp
   */
  public final long getTimestamp() {
    return timestamp;
  }

  public final List<ActivityEntry> getActivities() {
    return Collections.unmodifiableList(activities);
  }

  @Immutable
  public static class ActivityEntry {
    private final ActivityType type;
    private final int count;

    public ActivityEntry(ActivityType type, int count) {
      this.type = type;
      this.count = count;
    }

    public final int getCount() {
      return count;
    }

    public final ActivityType getType() {
      return type;
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ActivityEntry that = (ActivityEntry) o;
      return type.equals(that.type) && count == that.count;
    }

    @Override
    public final int hashCode() {
      return Objects.hash(type, count);
    }
  }

  private static class ActivityListSerializer extends StdSerializer {
    protected ActivityListSerializer() {
      // Declares List<ActivityEntry> as the handled type.
      super(TypeFactory.defaultInstance().constructCollectionType(List.class, ActivityEntry.class));
    }

    /**
     * Builds a type-to-count map, so [(WALK,3),(RUN,5)] writes {"WALK":3,"RUN":5} with default
     * enum naming. Two entries with the same type make Collectors.toMap throw
     * IllegalStateException. A null or empty list writes {}.
     */
    public static void writeActivities(List activities, JsonGenerator jg) throws IOException {
      if (activities != null && !activities.isEmpty()) {
        Map<ActivityType, Integer> map = (Map<ActivityType, Integer>) activities.stream()
          .collect(Collectors.toMap(activity -> ((ActivityEntry) activity).getType(), activity -> ((ActivityEntry) activity).getCount()));
        jg.writeObject(map);
      } else {
        jg.writeStartObject();
        jg.writeEndObject();
      }
    }

    @Override
    public final void serialize(Object o, JsonGenerator jg, SerializerProvider serializerProvider) throws IOException {
      List activities = (List) o;
      ActivityListSerializer.writeActivities(activities, jg);
    }
  }
}
