package com.cyletec.model.domain.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.ParentPoiTypeAdapter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Information about the parent of the place.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class ParentPoi implements Parcelable {

  /**
   * Parcelable creation helper.
   */
  public static final Parcelable.Creator<ParentPoi> CREATOR = new Parcelable.Creator<ParentPoi>() {

    @Override
    public ParentPoi createFromParcel(Parcel parcel) {
      return new ParentPoi(parcel);
    }

    @Override
    public ParentPoi[] newArray(int size) {
      return new ParentPoi[size];
    }
  };

  /**
   * Parent's POI ID.
   */
  @JsonProperty("parentPoiId")
  @SerializedName("parentPoiId")
  private final String parentPoiId;

  /**
   * Parent's POI type.
   */
  @JsonAdapter(ParentPoiTypeAdapter.class)
  @JsonProperty("type")
  @SerializedName("type")
  private final ParentPoiType parentPoiType;

  @SuppressWarnings("unused")
  private ParentPoi() {
    // Defaults to an empty id and UNKNOWN type rather than nulls.
    this("", ParentPoiType.UNKNOWN);
  }

  private ParentPoi(final Parcel parcel) {
    // The id must be non-null to be read back: a null string here throws NullPointerException. The
    // type follows as an ordinal.
    this.parentPoiId = Objects.requireNonNull(parcel.readString());
    this.parentPoiType = ParcelUtils.readEnum(parcel, ParentPoiType.values());
  }

  /**
   * Creates a {@link ParentPoi}.
   *
   * @param parentPoiId   the parent's POI identifier
   * @param parentPoiType the parent's POI type
   */
  protected ParentPoi(String parentPoiId, ParentPoiType parentPoiType) {
    this.parentPoiId = parentPoiId;
    // A null type becomes UNKNOWN, so writeToParcel can always call ordinal() and equals can
    // compare by identity.
    this.parentPoiType = parentPoiType != null
                         ? parentPoiType
                         : ParentPoiType.UNKNOWN;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (other == null || getClass() != other.getClass()) {
      return false;
    }

    final ParentPoi that = (ParentPoi) other;
    // Enum constants are singletons, so == is enough for the type.
    return Objects.equals(this.parentPoiId, that.parentPoiId)
           && this.parentPoiType == that.parentPoiType;
  }

  /**
   * @return the parent's POI identifier.
   */
  public String getParentPoiId() {
    return parentPoiId;
  }

  /**
   * @return the parent's POI type.
   */
  public ParentPoiType getParentPoiType() {
    return parentPoiType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(parentPoiId, parentPoiType);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.parentPoiId);
    // Stored as an ordinal, so reordering ParentPoiType constants changes what the same parcel
    // decodes to.
    dest.writeInt(this.parentPoiType.ordinal());
  }

  /**
   * A builder to create {@link ParentPoi} objects.
   */
  public static class Builder {

    private final String parentPoiId;
    private final ParentPoiType parentPoiType;

    /**
     * Creates a {@link Builder}.
     *
     * @param parentPoiId   the parent's POI identifier
     * @param parentPoiType the parent's POI type
     */
    public Builder(String parentPoiId, ParentPoiType parentPoiType) {
      this.parentPoiId = parentPoiId;
      // Null is kept as given; build() passes it to the constructor, which maps a null type to
      // UNKNOWN.
      this.parentPoiType = parentPoiType;
    }

    /**
     * Creates a new {@link ParentPoi}.
     */
    public ParentPoi build() {
      return new ParentPoi(this.parentPoiId, this.parentPoiType);
    }

  }

}
