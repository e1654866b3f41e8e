package com.cyletec.internal;

import android.location.Location;

import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

public interface LocationService {
  /**
   * Checks whether any previous location updates are matching the given location.
   *
   * @param coordinates reference coordinates
   * @return {@code true} if the coordinates are in close proximity to one of the previous
   *         location updates, {@code false} otherwise
   */
  Single<Boolean> isNearby(GeoCoordinates coordinates);

  /**
   * Matches the given {@link Location} against the list of last know or previous locations in the
   * {@code LocationService}.
   *
   * @param location reference {@code Location}
   * @return Maybe with a {@code Location} that matches the criteria.
   */
  Maybe<Location> matchLocation(Location location);

  /**
   * Returns a Completable instead of blocking, so the caller subscribes to wait. How the long
   * argument is interpreted is up to the implementation.
   */
  Completable waitFor(long location);
}
