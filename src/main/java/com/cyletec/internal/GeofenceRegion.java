/*
 * Holds an immutable circular region (center coordinates, radius, active flag, label and creation
 * timestamp) whose identity is its regionId alone. New regions come from GeofenceRegionBuilder,
 * whose build() checks coordinates, radius and timestamp before calling the constructor.
 * toBuilder() lets a caller derive a changed copy from an existing region. Equality and hashing
 * both use only regionId, so two regions with the same id but different geometry count as equal in
 * sets and maps.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;

public class GeofenceRegion {

  private final String regionId;
  private final GeoCoordinates coordinates;
  private final float radius;
  private final boolean active;
  private final String label;
  private final long timestamp;

  /**
   * Convenience method to create a builder based on this object (immutable).
   *
   * @return A new, pre-configured builder
   */
  public GeofenceRegionBuilder toBuilder() {
    // Copies every field into the new builder, so for a region that passed build() the copy passes
    // the same checks unless a setter changes them.
    GeofenceRegionBuilder builder = new GeofenceRegionBuilder(regionId);
    builder.label = label;
    builder.coordinates = coordinates;
    builder.radius = radius;
    builder.active = active;
    builder.timestamp = timestamp;
    return builder;
  }

  public static class GeofenceRegionBuilder {

    private final String regionId;
    private GeoCoordinates coordinates;
    private float radius;
    private boolean active;
    /**
     * -1 marks the timestamp as unset; build() rejects any negative value, so withTimestamp must
     * be called with zero or more before building.
     */
    private long timestamp = -1;
    private String label = "unknown";

    public GeofenceRegionBuilder(String regionId) {
      this.regionId = regionId;
    }

    public final GeofenceRegionBuilder withCoordinatesAndRadius(double lat, double lon,
                                                                float radius) {
      this.coordinates = new GeoCoordinates(lat, lon);
      this.radius = radius;
      return this;
    }

    public final GeofenceRegionBuilder withTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public final GeofenceRegionBuilder withCoordinates(GeoCoordinates coordinates) {
      this.coordinates = coordinates;
      // Overwrites any earlier radius with 100, so calling withCoordinates after
      // withCoordinatesAndRadius discards the given radius; call the radius variant last to keep
      // it.
      this.radius = 100;
      return this;
    }

    public final GeofenceRegionBuilder withLabel(String label) {
      this.label = label;
      return this;
    }

    public final GeofenceRegionBuilder withActive(boolean active) {
      this.active = active;
      return this;
    }

    public final GeofenceRegion build() {
      if (coordinates == null) {
        throw new IllegalArgumentException("Coordinates must be given");
      }
      if (radius <= 0) {
        throw new IllegalArgumentException("Circular region radius must be greater than zero");
      }
      if (timestamp < 0) {
        throw new IllegalArgumentException("No creation timestamp provided");
      }
      return new GeofenceRegion(regionId,
          coordinates,
          radius,
          active,
          label,
          timestamp);
    }
  }

  public GeofenceRegion(String regionId,
                        GeoCoordinates coordinates,
                        float radius,
                        boolean active,
                        String label,
                        long timestamp) {
    this.regionId = regionId;
    this.coordinates = coordinates;
    this.radius = radius;
    this.active = active;
    this.label = label;
    this.timestamp = timestamp;
  }

  public String getRegionId() {
    return regionId;
  }

  public GeoCoordinates getCoordinates() {
    return coordinates;
  }

  public float getRadius() {
    return radius;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public boolean equals(Object object) {
    if (object == null) {
      return false;
    }
    // isAssignableFrom also accepts subclasses, and only regionId is compared, which matches
    // hashCode below.
    if (GeofenceRegion.class.isAssignableFrom(object.getClass())) {
      final GeofenceRegion that = (GeofenceRegion) object;
      return this.regionId.equals(that.regionId);
    }
    return false;
  }

  public String getLabel() {
    return label;
  }

  public boolean isActive() {
    return active;
  }

  @Override
  public int hashCode() {
    return regionId.hashCode();
  }
}
