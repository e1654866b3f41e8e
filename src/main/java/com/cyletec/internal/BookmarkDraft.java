/*
 * Holds the inputs for a bookmark: a label, an address, an origin, favorite and hidden flags, and
 * an optional date. All fields are final and are set once by a constructor, so an instance never
 * changes after it is built.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.bookmark.Origin;

import java.time.LocalDate;

@Deprecated
public class BookmarkDraft {

  private final String label;
  private final String address;
  private final Origin origin;
  private final boolean favorite;
  private final boolean hidden;
  private final LocalDate date;

  /**
   * The short form leaves favorite and hidden false and the date null.
   */
  public BookmarkDraft(String label, String address, Origin origin) {
    this(label, address, origin, false, false, null);
  }

  public BookmarkDraft(String label, String address, Origin origin,
      boolean favorite, boolean hidden, LocalDate date) {
    this.label = label;
    this.address = address;
    this.origin = origin;
    this.favorite = favorite;
    this.hidden = hidden;
    this.date = date;
  }

  public final String getLabel() {
    return label;
  }

  public final String getAddress() {
    return address;
  }

  /**
   * Returns null for drafts built with the three-argument constructor.
   */
  public final LocalDate getDate() {
    return date;
  }

  public final Origin getOrigin() {
    return origin;
  }

  public final boolean isFavorite() {
    return favorite;
  }

  public final boolean isHidden() {
    return hidden;
  }
}
